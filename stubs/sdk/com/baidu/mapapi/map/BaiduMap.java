// Stand-in for the Baidu map SDK's BaiduMap, the map model behind a MapView: it keeps the overlays
// added, in order, and the last map status applied; clear() removes the overlays. Tests read what
// the map shows through getOverlays() and getMapStatus().
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap
{
    private final List<OverlayOptions> mOverlays = new ArrayList<OverlayOptions>();
    private MapStatusUpdate mMapStatus;

    BaiduMap()
    {
    }

    public void addOverlay(OverlayOptions options)
    {
        mOverlays.add(options);
    }

    public void clear()
    {
        mOverlays.clear();
    }

    /** No tiles to move here, so the animated change is applied at once. */
    public void animateMapStatus(MapStatusUpdate update)
    {
        mMapStatus = update;
    }

    public List<OverlayOptions> getOverlays()
    {
        return Collections.unmodifiableList(mOverlays);
    }

    public MapStatusUpdate getMapStatus()
    {
        return mMapStatus;
    }
}
