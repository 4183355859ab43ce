// Stand-in for the Baidu location SDK's LocationClient: start() reads the platform
// android.location.LocationManager's last known fix (GPS provider first, then NETWORK) and hands
// it to every registered listener as a BDLocation; with no fix (or no location permission) the
// listeners get a TypeNone location. One fix per start(), so nothing keeps running for stop() to end.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient
{
    private final Context mContext;
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();

    public LocationClient(Context context)
    {
        mContext = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option)
    {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener)
    {
        mListeners.add(listener);
    }

    public void start()
    {
        LocationManager platform = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        BDLocation location = new BDLocation(null, BDLocation.TypeNone);
        try
        {
            Location fix = platform.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix != null)
                location = new BDLocation(fix, BDLocation.TypeGpsLocation);
            else if ((fix = platform.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)) != null)
                location = new BDLocation(fix, BDLocation.TypeNetWorkLocation);
        }
        catch (SecurityException noPermission)
        {
            // no permission: the listeners hear that there is no fix
        }
        // a copy: a listener may register another while being told
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners))
            listener.onReceiveLocation(location);
    }

    public void stop()
    {
    }
}
