/*
 * Obtains the device position through the Baidu location SDK and broadcasts each fix on the
 * default EventBus. Callers take the singleton, call initialize with a Context to create the
 * client, register this object as its listener and apply options, then call startLoc. Each
 * callback copies the fix into one shared LocationResultEntity and posts a LocationReceivedEvent
 * carrying it. The client is stopped once a fix has both latitude and longitude nonzero.
 */
package cc.pelnotra.androidapp.utils;

import android.content.Context;

import cc.pelnotra.androidapp.event.LocationReceivedEvent;
import cc.pelnotra.baseframe.util.SSLog;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import de.greenrobot.event.EventBus;

public class LocationManager implements BDLocationListener{

    private LocationClient mLocationClient = null;

    private static LocationManager mInstance = null;

    /**
     * One instance is reused for every fix, so every posted event refers to the same object and
     * its values change when the next fix arrives.
     */
    private LocationResultEntity mLocationResult;

    /**
     * A non-static inner class, so the outer manager can assign its private fields directly while
     * callers only get the getters.
     */
    public class LocationResultEntity{
        private double latitude;
        private double longitude;
        private String timeStamp;
        private float radius;
        private int locType;
        private float speed;
        private int satelliteNum;
        private String address;
        private float direction;
        private int operators;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public float getRadius() {
            return radius;
        }

        public int getLocType() {
            return locType;
        }

        public float getSpeed() {
            return speed;
        }

        public int getSatelliteNum() {
            return satelliteNum;
        }

        public String getAddress() {
            return address;
        }

        public float getDirection() {
            return direction;
        }

        public int getOperators() {
            return operators;
        }
    }

    public LocationResultEntity getLocationResult() {
        return mLocationResult;
    }

    public static LocationManager getInstance(){
        if (null == mInstance){
            mInstance = new LocationManager();
        }
        return mInstance;
    }

    public void initialize(Context context){
        // initialize must run before startLoc, because startLoc and onReceiveLocation use the
        // client and result object created here.
        mLocationResult = new LocationResultEntity();
        mLocationClient = new LocationClient(context);
        mLocationClient.registerLocationListener(this);
        InitLocation();
    }

    private void InitLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(50);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        // The options are applied to the client here, before any start, so the first request
        // already uses them.
        mLocationClient.setLocOption(option);
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        mLocationResult.latitude = bdLocation.getLatitude();
        mLocationResult.longitude = bdLocation.getLongitude();
        mLocationResult.locType = bdLocation.getLocType();
        mLocationResult.radius = bdLocation.getRadius();
        mLocationResult.timeStamp = bdLocation.getTime();
        mLocationResult.address = bdLocation.getAddrStr();
        // Speed, satellite count and direction are copied only for GPS fixes and operators only
        // for network fixes; for other types these fields keep what an earlier fix left.
        if (bdLocation.getLocType() == BDLocation.TypeGpsLocation){
            mLocationResult.speed = bdLocation.getSpeed();
            mLocationResult.satelliteNum = bdLocation.getSatelliteNumber();
            mLocationResult.direction = bdLocation.getDirection();
        }else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation){
            mLocationResult.operators = bdLocation.getOperators();
        }

        LocationReceivedEvent event = new LocationReceivedEvent();
        event.entity = mLocationResult;
        EventBus.getDefault().post(event);

        // Logs the location type on every callback, whether or not the fix succeeded.
        SSLog.e("loc error:" + bdLocation.getLocType());

        // stop once a real position has been obtained
        if (bdLocation.getLatitude() != 0 && bdLocation.getLongitude() != 0) {
            // While either coordinate is zero the client keeps running, so further callbacks keep
            // arriving and overwriting the shared result.
            stopLoc();
        }
    }

    public void startLoc(){
        mLocationClient.start();
    }

    public void stopLoc(){
        mLocationClient.stop();
    }

    public LocationClient getLocationClient() {
        return mLocationClient;
    }

    public void setLocationClient(LocationClient mLocationClient) {
        // Swapping the client here does not register this listener or apply options, so callbacks
        // reach this manager only if the caller has done both.
        this.mLocationClient = mLocationClient;
    }
}
