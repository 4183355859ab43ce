/*
 * Reports whether the device has a connected network and sorts the active connection into one of
 * the NET_MODE codes. Both public methods go through getActiveNetworkInfo. As a result, a missing
 * ConnectivityManager, no active network and a network that is not yet connected all read as no
 * connection. Sorting looks at the transport type first and, for mobile data alone, at the radio
 * subtype.
 */
package cc.pelnotra.baseframe.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state. getCurrentNetModeInInteger reports the active connection as one of the NET_MODE
 * codes below; HttpClientWrapper folds them into the request's nt value (1 wifi, 2 2G, 3 3G,
 * 4 4G and later, 0 none or unknown).
 */
public class NetworkUtil {

    private static final int NET_MODE_NONE = 0;
    private static final int NET_MODE_WIFI = 1;
    private static final int NET_MODE_GPRS = 2;
    /**
     * This code covers two cases: transports other than wifi, ethernet and mobile, and mobile
     * subtypes not listed in the second switch.
     */
    private static final int NET_MODE_UNKNOWN = 3;
    private static final int NET_MODE_LTE = 4;
    private static final int NET_MODE_EDGE = 5;
    private static final int NET_MODE_CDMA = 6;
    private static final int NET_MODE_UMTS = 7;
    private static final int NET_MODE_EVDO = 8;
    private static final int NET_MODE_HSPA = 9;
    private static final int NET_MODE_NR = 10;

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both callers treat a null here as not connected, so a missing service does not throw.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static int getCurrentNetModeInInteger(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is still connecting reports 0, the same as having no network
        // at all.
        if (info == null || !info.isConnected()) {
            return NET_MODE_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            // Ethernet shares the wifi code, so a wired connection reports 1.
            case ConnectivityManager.TYPE_ETHERNET:
                return NET_MODE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                // Mobile goes on to the subtype switch; for example, a phone on LTE ends at
                // NET_MODE_LTE, which is 4.
                break;
            default:
                return NET_MODE_UNKNOWN;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return NET_MODE_GPRS;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return NET_MODE_EDGE;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NET_MODE_CDMA;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return NET_MODE_UMTS;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NET_MODE_EVDO;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            // TD_SCDMA is grouped with the HSPA family and reports 9.
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NET_MODE_HSPA;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE and reports 4.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NET_MODE_LTE;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NET_MODE_NR;
            default:
                // Any mobile subtype not named above reports 3, the same code as an unrecognised
                // transport.
                return NET_MODE_UNKNOWN;
        }
    }
}
