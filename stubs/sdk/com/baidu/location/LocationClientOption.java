// Stand-in for the Baidu location SDK's LocationClientOption: the settings LocationManager makes.
// The stand-in client keeps them but works the same for all of them: one fix per start(), GPS
// before network, coordinates as the platform gives them, no street address.
package com.baidu.location;

public class LocationClientOption
{
    public enum LocationMode
    {
        Hight_Accuracy
    }

    LocationMode mode = LocationMode.Hight_Accuracy;
    String coorType;
    int scanSpan;
    boolean needAddress, needDeviceDirect;

    public void setLocationMode(LocationMode mode) { this.mode = mode; }

    public void setCoorType(String coorType) { this.coorType = coorType; }

    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }

    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }

    public void setNeedDeviceDirect(boolean needDeviceDirect) { this.needDeviceDirect = needDeviceDirect; }
}
