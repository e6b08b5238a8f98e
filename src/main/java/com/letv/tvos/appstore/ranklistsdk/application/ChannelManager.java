/*
 * Holds channel and device name constants and reads this app's manifest meta-data to identify the
 * device channel. getDeviceChannelNameWithLetvManager reads the tvos_devicename key once and
 * caches it in DEVICE_CHANNEL_NAME; getDeviceExactName, the package/cpid/channel string and the
 * same-device checks all go through that cached value. getCpid returns a fixed value without
 * looking at the context, while getMetaDate and getVersionCode query the PackageManager for any
 * given package.
 */
package com.letv.tvos.appstore.ranklistsdk.application;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ChannelManager {
    
    /**
     * Meta-data keys for the manifest; of these, only CHANNELMANAGER_MODEL is read by the code
     * here.
     */
    static public String CHANNELMANAGER_CPID = "tvos_cpid";
    static public String CHANNELMANAGER_MODEL = "tvos_devicename";//modelname
    static public String CHANNELMANAGER_MODEL_EXACT = "tvos_devicename_exact";//devicename
    
    static public String CHANNEL_LETV = "20";
    static public String CHANNEL_LETV_CNTV="40";

    static public String DEVICE_CHANNEL_X60 = "x60";
    static public String DEVICE_CHANNEL_S50 = "S50";
    static public String DEVICE_CHANNEL_XX60="XX60";
    static public String DEVICE_CHANNEL_S40UI15="S40UI15";
    static public String DEVICE_CHANNEL_S40UI20="S40UI20";
    static public String DEVICE_CHANNEL_S40="S40";
    static public String DEVICE_CHANNEL_CC1="CC1";
    static public String DEVICE_CHANNEL_CC1A="CC1A";
    static public String DEVICE_CHANNEL_CC1B="CC1B";
    static public String DEVICE_CHANNEL_S2_50="S2_50";
    static public  String DEVICE_CHANNEL_S50Air="S50Air";
    static public  String DEVICE_CHANNEL_X50Air="X50Air";
    static public  String DEVICE_CHANNEL_S40Air=    "S40Air";
    static public String DEVICE_CHANNEL_MAX_70="Max70";
    static public String DEVICE_CHANNEL_C2 = "C2";



    /**
     * A second name set; it differs from the DEVICE_CHANNEL ones in spelling or case for some
     * models, such as X60 here against x60 above.
     */
    static public String LETV_MANAGER_CHANNEL_X60 = "X60";
    static public String LETV_MANAGER_CHANNEL_S50 = "S50";
    static public String LETV_MANAGER_CHANNEL_S40 = "S40";
    static public String LETV_MANAGER_CHANNEL_C1 = "C1";
    static public String LETV_MANAGER_CHANNEL_C1S = "C1S";
    static public String LETV_MANAGER_CHANNEL_C1A = "C1A";
    static public String LETV_MANAGER_CHANNEL_C1B = "C1B";
    static public String LETV_MANAGER_CHANNEL_T1S = "T1S";
    static public String LETV_MANAGER_CHANNEL_NEWC1S = "NEWC1S";
    static public String LETV_MANAGER_CHANNEL_S50Air = "S250F";
    static public String LETV_MANAGER_CHANNEL_X50Air = "S250U";
    static public String LETV_MANAGER_CHANNEL_S40Air =    "S240F";
    static public String LETV_MANAGER_CHANNEL_MAX_70 = "MAX70";
    static public String LETV_MANAGER_CHANNEL_C2 = "C2";


    
    private static String CPID = null;
    
    private static String DEVICE_CHANNEL_NAME = null;
    
    private static String DEVICE_EXACT_NAME = null;
    
    /**
     * Looks up this app's own package with GET_META_DATA so metaData is filled in; returns null if
     * the package can't be found.
     */
    private static ApplicationInfo getApplicationInfo(Context context){
        ApplicationInfo appinfo = null;
        try {
            appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appinfo;
    }
    
    private static ApplicationInfo getApplicationInfo(Context context,String packageName){
        ApplicationInfo appinfo = null;
        try {
            appinfo = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appinfo;
    }
    
    static public String getCpid(Context context){
        return "900";
    }
    
    static public String getDeviceChannelNameInXml(Context context){
        String result = "";
        ApplicationInfo appinfo = getApplicationInfo(context);
        if(appinfo != null){
            // Concatenating onto "" turns a missing meta-data bundle or key into the string
            // "null", not an empty string.
            result+=appinfo.metaData == null ? null : appinfo.metaData.get(CHANNELMANAGER_MODEL);
        }
        return result;
    }
    
    static public String getDeviceChannelNameWithLetvManager(Context context){
        // The cached name is reused only when non-empty; an empty or never-stored value makes the
        // lookup run again.
        if(DEVICE_CHANNEL_NAME != null && !"".equals(DEVICE_CHANNEL_NAME)){
            return DEVICE_CHANNEL_NAME;
        }else{
            String result = "";
            ApplicationInfo appinfo = getApplicationInfo(context);
            if(appinfo != null){
                result+=appinfo.metaData == null ? null : appinfo.metaData.get(CHANNELMANAGER_MODEL);
                // Cached only when the package lookup succeeded; if the key is absent the cached
                // value is "null", which is non-empty and so is returned on every later call.
                DEVICE_CHANNEL_NAME = result;
            }
            return result;
        }
    }
    
    static public String getDeviceExactName(Context context){
        return getDeviceChannelNameWithLetvManager(context);
    }
    
    /**
     * The cast is unchecked: a T that doesn't match the stored value's type fails with
     * ClassCastException at the caller, not here. Null comes back when the package or its
     * meta-data is missing.
     */
    static public <T> T getMetaDate(Context context,String packageName,String keyName){
        ApplicationInfo appinfo = getApplicationInfo(context, packageName);
        if(appinfo != null && appinfo.metaData != null){
            return (T) appinfo.metaData.get(keyName);
        }
        return null;
    }
    
    static public String getPackageNameAndCpidAndDeviceChannel(Context context){
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(context.getPackageName());
        sBuilder.append(".");
        sBuilder.append(getCpid(context));
        sBuilder.append(".");
        // For example, package p with meta value S50 gives "p.900.S50".
        sBuilder.append(getDeviceChannelNameWithLetvManager(context));
        return sBuilder.toString();
    }
    
    static public int getVersionCode(Context context,String packageName){
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // 0 is returned when the package isn't installed.
        return versionCode;
    }
    
    static public boolean isLetvChannel(Context context){
        // getCpid returns "900", so this compares "20" with "900".
        return CHANNEL_LETV.equalsIgnoreCase(getCpid(context));
    }
    
    static public boolean isSameDeviceChannelName(Context context,String channel){
        // Null or empty input is rejected first; otherwise the match ignores case, so "s50" equals
        // a cached "S50".
        if(channel == null || "".equalsIgnoreCase(channel)){
            return false;
        }
        return channel.equalsIgnoreCase(getDeviceChannelNameWithLetvManager(context));
    }
    
    static public boolean isSameDevice(Context context,String device){
        if(device == null || "".equalsIgnoreCase(device)){
            return false;
        }
        // getDeviceExactName returns the same cached channel name, so this check and
        // isSameDeviceChannelName give the same answer for the same non-empty input.
        return device.equalsIgnoreCase(getDeviceExactName(context));
    }
}
