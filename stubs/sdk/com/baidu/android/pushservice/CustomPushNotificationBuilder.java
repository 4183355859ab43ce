// Stand-in for the Baidu push SDK's CustomPushNotificationBuilder: the look of the app's push
// notifications (layout and its icon/title/text view ids, flags, defaults, icons, sound), as
// NavigationActivity sets it before handing it to PushManager.setNotificationBuilder.
package com.baidu.android.pushservice;

public class CustomPushNotificationBuilder
{
    final int layoutId, iconId, titleId, textId;
    int flags, defaults, statusbarIcon, layoutDrawable;
    String sound;

    public CustomPushNotificationBuilder(int layoutId, int iconId, int titleId, int textId)
    {
        this.layoutId = layoutId;
        this.iconId = iconId;
        this.titleId = titleId;
        this.textId = textId;
    }

    public void setNotificationFlags(int flags) { this.flags = flags; }

    public void setNotificationDefaults(int defaults) { this.defaults = defaults; }

    public void setStatusbarIcon(int icon) { this.statusbarIcon = icon; }

    public void setLayoutDrawable(int drawable) { this.layoutDrawable = drawable; }

    public void setNotificationSound(String sound) { this.sound = sound; }
}
