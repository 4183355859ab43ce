// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: fromResource(int) makes the descriptor
// of a drawable resource.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory
{
    public static BitmapDescriptor fromResource(int resourceId)
    {
        return new BitmapDescriptor(resourceId);
    }
}
