// Stand-in for the ShareSDK platform class cn.sharesdk.sina.weibo.SinaWeibo (Sina Weibo):
// only the static NAME the app passes to OnekeyShare.setPlatform and compares against.
package cn.sharesdk.sina.weibo;

public class SinaWeibo
{
    public static final String NAME = "SinaWeibo";
}
