// Stand-in for the ShareSDK platform class cn.sharesdk.wechat.friends.Wechat (WeChat chats):
// only the static NAME the app passes to OnekeyShare.setPlatform and compares against.
package cn.sharesdk.wechat.friends;

public class Wechat
{
    public static final String NAME = "Wechat";
}
