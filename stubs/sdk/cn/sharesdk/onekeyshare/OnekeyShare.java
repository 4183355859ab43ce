// Stand-in for the ShareSDK OnekeyShare: collects the share the app builds with its setters, and
// show(Context) hands it to Android as an ACTION_SEND chooser (text/plain) instead of the vendor's
// platform clients. Intent extras: EXTRA_SUBJECT = title; EXTRA_TEXT = text, followed on a new
// line by the link (url, else titleUrl) when the text does not hold it already; EXTRA_IMAGE_URL,
// EXTRA_IMAGE_PATH and EXTRA_PLATFORM below when set. The chooser's title is the share's title; it
// gets FLAG_ACTIVITY_NEW_TASK when started from a context that is not an Activity.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare
{
    public static final String EXTRA_IMAGE_URL = "cn.sharesdk.extra.IMAGE_URL";
    public static final String EXTRA_IMAGE_PATH = "cn.sharesdk.extra.IMAGE_PATH";
    public static final String EXTRA_PLATFORM = "cn.sharesdk.extra.PLATFORM";

    private String mTitle, mTitleUrl, mText, mUrl, mImageUrl, mImagePath, mPlatform;

    public void setTitle(String title) { mTitle = title; }

    public void setTitleUrl(String titleUrl) { mTitleUrl = titleUrl; }

    public void setText(String text) { mText = text; }

    public void setUrl(String url) { mUrl = url; }

    public void setImageUrl(String imageUrl) { mImageUrl = imageUrl; }

    public void setImagePath(String imagePath) { mImagePath = imagePath; }

    /** The platform the app aims at; Android's chooser lets the user pick the target anyway. */
    public void setPlatform(String platform) { mPlatform = platform; }

    // The next calls steer the vendor's own edit page, login and QZone fields. The chooser has no
    // edit page and no login, so they change nothing here.
    public void setSilent(boolean silent) { }

    public void setDialogMode() { }

    public void disableSSOWhenAuthorize() { }

    public void setComment(String comment) { }

    public void setSite(String site) { }

    public void setSiteUrl(String siteUrl) { }

    public void show(Context context)
    {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (mTitle != null)
            send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        StringBuilder text = new StringBuilder(mText == null ? "" : mText);
        String link = mUrl != null ? mUrl : mTitleUrl;
        if (link != null && text.indexOf(link) < 0)
            text.append(text.length() > 0 ? "\n" : "").append(link);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (mImageUrl != null)
            send.putExtra(EXTRA_IMAGE_URL, mImageUrl);
        if (mImagePath != null)
            send.putExtra(EXTRA_IMAGE_PATH, mImagePath);
        if (mPlatform != null)
            send.putExtra(EXTRA_PLATFORM, mPlatform);

        Intent chooser = Intent.createChooser(send, mTitle);
        if (!(context instanceof Activity))
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
