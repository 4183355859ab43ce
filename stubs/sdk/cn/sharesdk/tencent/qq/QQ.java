// Stand-in for the ShareSDK platform class cn.sharesdk.tencent.qq.QQ (QQ):
// only the static NAME the app passes to OnekeyShare.setPlatform and compares against.
package cn.sharesdk.tencent.qq;

public class QQ
{
    public static final String NAME = "QQ";
}
