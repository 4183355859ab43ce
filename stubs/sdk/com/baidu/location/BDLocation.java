// Stand-in for the Baidu location SDK's BDLocation: one fix, made by LocationClient from a
// platform android.location.Location. getLocType() tells TypeGpsLocation from TypeNetWorkLocation;
// TypeNone (0, coordinates 0) means no fix was to be had. The time reads "yyyy-MM-dd HH:mm:ss";
// there is no reverse geocoding (address null) and no carrier lookup (operators 0).
package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation
{
    public static final int TypeNone = 0;
    public static final int TypeGpsLocation = 1;
    public static final int TypeNetWorkLocation = 2;

    private final Location mFix;
    private final int mLocType;

    BDLocation(Location fix, int locType)
    {
        mFix = fix;
        mLocType = fix == null ? TypeNone : locType;
    }

    public int getLocType() { return mLocType; }

    public double getLatitude() { return mFix == null ? 0 : mFix.getLatitude(); }

    public double getLongitude() { return mFix == null ? 0 : mFix.getLongitude(); }

    public float getRadius() { return mFix == null ? 0 : mFix.getAccuracy(); }

    public float getSpeed() { return mFix == null ? 0 : mFix.getSpeed(); }

    public float getDirection() { return mFix == null ? 0 : mFix.getBearing(); }

    public int getSatelliteNumber()
    {
        return mFix == null || mFix.getExtras() == null ? 0 : mFix.getExtras().getInt("satellites");
    }

    public String getTime()
    {
        long time = mFix == null ? System.currentTimeMillis() : mFix.getTime();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    public String getAddrStr() { return null; }

    public int getOperators() { return 0; }
}
