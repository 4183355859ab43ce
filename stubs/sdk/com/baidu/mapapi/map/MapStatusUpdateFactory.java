// Stand-in for the Baidu map SDK's MapStatusUpdateFactory: newLatLngBounds makes the update that
// fits the map to an area.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory
{
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds)
    {
        return new MapStatusUpdate(bounds);
    }
}
