/*
 * Fills an InfoBean with the Android ID and a user-agent string, plus the device and app details
 * the agent is built from. init runs initAndroidId, then initAgent; each does its work only while
 * the bean's field is still an empty string, so repeated calls keep the first values. The Android
 * ID is cached in ZgSdk.sharedPreferences. The agent combines the network type from IntenetUtil,
 * package version data, Build values, orientation and screen size.
 */
package com.talsaren.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.talsaren.sdk.ZgSdk;
import com.talsaren.sdk.entity.InfoBean;

/**
 * 获取设备信息的方法
 */
public class DeviceUtils {

    private static DeviceUtils deviceUtils;

    private DeviceUtils() {

    }

    public static DeviceUtils getInstance() {
        // The whole check runs under the class lock, so only the first call creates the instance.
        synchronized (DeviceUtils.class) {
            if (deviceUtils == null) {
                synchronized (DeviceUtils.class) {
                    deviceUtils = new DeviceUtils();
                }
            }
            return deviceUtils;
        }
    }

    public void init(Context context, InfoBean infoBean){
        initAndroidId(context, infoBean);
        initAgent(context, infoBean);
    }

    /**
     * 获取AndroidId
     *
     * @param mContext 上下文
     */
    private static void initAndroidId(Context mContext, InfoBean infoBean) {
        // A null android id fails this equals check too, so neither the cache nor Settings is
        // consulted then.
        if ("".equals(infoBean.getAndroidId())) {
            // A cached value wins over the system setting, so the id stays the same across runs
            // even if the setting later changes.
            String android_id_data = ZgSdk.sharedPreferences.getString("my_android_id_data", "");
            if (android_id_data != null && !android_id_data.equals("")) {
                // 本地存储提取androidId
                infoBean.setAndroidId(android_id_data);
            } else {
                try {
                    // The stored copy is trimmed, but the bean gets the value exactly as read; a
                    // null result leaves both untouched.
                    String android_id = Settings.System.getString(mContext.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    if (android_id != null) {
                        ZgSdk.sharedPreferences.edit().putString("my_android_id_data", android_id.trim()).apply();
                        infoBean.setAndroidId(android_id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 组织agent
     *
     * @param mContext 上下文
     */
    public static void initAgent(Context mContext, InfoBean infoBean) {
        // Every field below is set only on this first build, so network is a snapshot taken when
        // the agent was first made.
        if ("".equals(infoBean.getAgent())) {
            String network;
            int state = IntenetUtil.getNetworkState(mContext);
            switch (state) {
                case 0:
                    network = "未连接";
                    break;
                case 1:
                    network = "WIFI";
                    break;
                case 2:
                    network = "2G";
                    break;
                case 3:
                    network = "3G";
                    break;
                case 4:
                    network = "4G";
                    break;
                case 5:
                    network = "5G";
                    break;
                case 10:
                    network = "有线";
                    break;
                // Any state outside 0 to 5 and 10, e.g. 6, maps to the unknown label.
                default:
                    network = "未知";
            }
            DisplayMetrics dm = infoBean.getMetrics();
            // AppVersionCode
            int code = getVersionCode(mContext);
            // AppVersionName
            String name = getVersionName(mContext);
            // Produces text such as sdkVersion/1.0.0 appName/Demo appVersionCode/12
            // appVersionName/2.1 (android/13; manufacturer/M; model/X; network/WIFI; ori/<getOri
            // value>; resolution/1080*2400); getMetrics must not return null.
            String agent = "sdkVersion/" + "1.0.0" +
                    " appName/" + getAppName(mContext) +
                    " appVersionCode/" + code +
                    " appVersionName/" + name +
                    " (android/" + Build.VERSION.RELEASE +
                    "; manufacturer/" + Build.MANUFACTURER +
                    "; model/" + Build.MODEL +
                    "; network/" + network +
                    "; ori/" + infoBean.getOri() +
                    "; resolution/" + dm.widthPixels + "*" + dm.heightPixels +
                    ")";

            infoBean.setOsSystem(Build.VERSION.RELEASE);
            infoBean.setAppVersionCode(code);
            infoBean.setAppVersionName(name);
            infoBean.setManufacturer(Build.MANUFACTURER);
            infoBean.setModel(Build.MODEL);
            infoBean.setNetwork(network);

            infoBean.setAgent(agent);
        }
    }

    /**
     * 获取app的名称
     *
     * @param context 上下文
     * @return app的名称
     */
    private static String getAppName(Context context) {
        String appname;
        try {
            // labelRes is 0 when the manifest label is a plain string rather than a resource, so
            // getString throws and the name falls back to an empty string.
            int labelRes = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            Resources resource = context.getResources();
            appname = resource.getString(labelRes);
        } catch (Exception e) {
            appname = "";
        }
        return appname;
    }

    /**
     * 获取app的version code
     *
     * @param context 上下文
     * @return app的version code
     */
    private static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        // 0 is returned when the package lookup fails.
        int version = 0;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取app的version name
     *
     * @param context 上下文
     * @return app的version name
     */
    private static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // versionName may itself be null, which the agent then shows as the text null; the
            // empty default covers only a failed lookup.
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

}
