/*
 * Application subclass that publishes itself as the static instance and context in onCreate and
 * draws a random UUID. It then initializes storage settings, OS helpers, the HTTP client, the
 * database, the share SDK, the Baidu map SDK and the location manager, in that order. It also
 * keeps the current city and area, which are chosen elsewhere and set through plain setters. The
 * static getters return null until onCreate has run.
 */
package cc.pelnotra.androidapp;

import android.app.Application;
import android.content.Context;

import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.sqlite.DBManager;
import cc.pelnotra.androidapp.utils.LocationManager;
import cc.pelnotra.baseframe.util.StorageSettings;
import cc.pelnotra.baseframe.util.SysOSAPI;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.SDKInitializer;

import java.util.UUID;

/**
 * 
 * Application类 初始化、上下文、全局变量控制
 * 
 */
public class ApplicationManager extends Application
{
    private static ApplicationManager mInstance;
    private static Context mContext;

    private String mAreaName;

    private String mAreaID;

    private String mCityName;

    public static String uuid;

    public static String count = "0";
    public static String Area_CurrentID; // 当前页面所在地区的地区ID

    static private String deviceId;

    public static ApplicationManager getInstance()
    {
        return mInstance;
    }

    public static Context getContext()
    {
        return mContext;
    }

    /**
     * 初始化调用初始化参数
     */
    public void onCreate()
    {
        super.onCreate();
        // Set first so that the initializers below, and anything they start, can already reach the
        // instance and context through the static getters.
        mInstance = this;

        mContext = this;

        // getUuid builds a new random UUID on each call, so this value differs on every process
        // start and from any later getUuid result.
        uuid = getUuid();

        StorageSettings.getInstance().initialize(this);

        SysOSAPI.init(this);

        HttpClientWrapper.getInstance().init(this);

        DBManager.getInstance().init(this);

        // 初始化分享SDK
        ShareSDK.initSDK(this);

        // 初始化百度地图SDK
        SDKInitializer.initialize(this);

        LocationManager.getInstance().initialize(this);
        
    }

    public void setCityName(String cityName)
    {
        mCityName = cityName;
    }

    public String getCityName()
    {
        return mCityName;
    }

    public void setArea(String id, String areaName)
    {
        mAreaID = id;
        mAreaName = areaName;
    }

    public String getAreaID()
    {
        return mAreaID;
    }

    public String getAreaName()
    {
        return mAreaName;
    }

    public static String getUuid()
    {

        return UUID.randomUUID().toString();
    }

}
