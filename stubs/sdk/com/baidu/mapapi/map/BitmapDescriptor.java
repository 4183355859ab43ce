// Stand-in for the Baidu map SDK's BitmapDescriptor: names the image a marker is drawn with, here
// the drawable resource it came from.
package com.baidu.mapapi.map;

public class BitmapDescriptor
{
    private final int mResourceId;

    BitmapDescriptor(int resourceId)
    {
        mResourceId = resourceId;
    }
}
