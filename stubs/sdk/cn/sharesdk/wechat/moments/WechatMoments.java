// Stand-in for the ShareSDK platform class cn.sharesdk.wechat.moments.WechatMoments (WeChat moments):
// only the static NAME the app passes to OnekeyShare.setPlatform and compares against.
package cn.sharesdk.wechat.moments;

public class WechatMoments
{
    public static final String NAME = "WechatMoments";
}
