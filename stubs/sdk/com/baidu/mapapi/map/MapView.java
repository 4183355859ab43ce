// Stand-in for the Baidu map SDK's MapView: a plain View (it draws no map tiles) holding the
// BaiduMap that getMap() returns. The lifecycle calls have no engine to pause; onDestroy clears
// the map's overlays.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View
{
    private final BaiduMap mMap = new BaiduMap();

    public MapView(Context context)
    {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BaiduMap getMap()
    {
        return mMap;
    }

    /** The stand-in has no zoom buttons to show or hide. */
    public void showZoomControls(boolean show)
    {
    }

    public void onResume()
    {
    }

    public void onPause()
    {
    }

    public void onDestroy()
    {
        mMap.clear();
    }
}
