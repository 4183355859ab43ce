// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of what the map shows, made by
// MapStatusUpdateFactory; it records the area to fit (the only change the app asks for).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate
{
    private final LatLngBounds mBounds;

    MapStatusUpdate(LatLngBounds bounds)
    {
        mBounds = bounds;
    }

    public LatLngBounds getBounds()
    {
        return mBounds;
    }
}
