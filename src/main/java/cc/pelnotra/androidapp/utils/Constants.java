/*
 * Shared constants: preference keys for the stored uid, token and avatar, two order status values,
 * and request and result codes prefixed ADDR.
 */
package cc.pelnotra.androidapp.utils;

public class Constants {

    public static final String SHARE_PREFERENCE_KEY_UID = "preference_uid";
    public static final String SHARE_PREFERENCE_KEY_TOKEN = "preference_token";
    public static final String SHARE_PREFERENCE_KEY_AVATAR = "preference_avatar";

    public static final int ORDER_STATUS_SENDING = 3;
    public static final int ORDER_STATUS_FINISH = 4;

    public static final int ADDR_REQUEST_CODE = 1;
    public static final int ADDR_RESULT_CODE_CHANGED = 0;
    public static final int ADDR_RESULT_CODE_NO_CHANGE = 1;
}
