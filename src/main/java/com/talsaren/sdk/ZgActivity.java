/*
 * Static entry points that the game's main Activity calls from each of its own lifecycle methods,
 * passing itself in. onCreate first stores the activity's FragmentManager in ZgSdk and runs
 * ZgSdk.initScale, initOri and checkInit. Only then does it hand the activity to ZgChannel, which
 * forwards it to the channel adapter and, when one exists, the ad adapter. onDestroy calls
 * ZgSdk.onDestory before ZgChannel.onDestroy. Every other method passes straight through to the
 * ZgChannel method of the same name.
 */
package com.talsaren.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

public final class ZgActivity {
    /**
     * The ZgSdk setup runs before ZgChannel.activityCreate, so the channel and ad adapters start
     * only after ZgSdk holds this activity's FragmentManager.
     */
    public static void onCreate(Activity activity) {
        ZgSdk.fragmentManager = activity.getFragmentManager();
        ZgSdk.initScale(activity);
        ZgSdk.initOri(activity);
        ZgSdk.checkInit(activity);
        ZgChannel.activityCreate(activity);
    }

    /**
     * Same setup as the one-argument form, but the saved state reaches
     * ChannelAdapter.activityCreate(Activity, Bundle), whose default logs and calls the
     * one-argument hook; the ad adapter still gets only the activity.
     */
    public static void onCreate(Activity activity,Bundle savedInstanceState){
        ZgSdk.fragmentManager = activity.getFragmentManager();
        ZgSdk.initScale(activity);
        ZgSdk.initOri(activity);
        ZgSdk.checkInit(activity);
        ZgChannel.activityCreate(activity,savedInstanceState);
    }

    public static void onDestroy(Activity activity) {
        ZgSdk.onDestory();
        ZgChannel.onDestroy(activity);
    }

    public static void onPause(Activity activity) {
        ZgChannel.onPause(activity);
    }

    public static void onStart(Activity activity) {
        ZgChannel.onStart(activity);
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        ZgChannel.onConfigurationChanged(activity, newConfig);
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        ZgChannel.onWindowFocusChanged(activity, hasFocus);
    }

    /**
     * 配置并需责成实现 activity的 onSaveInstanceState方法
     * @param activity
     * @param outState
     */
    public static void onSaveInstanceState(Activity activity,Bundle outState){
        ZgChannel.onSaveInstanceState(activity,outState);
    }

    /**
     * 配置并需责成实现 activity的 onRestoreInstanceState方法
     * @param bundle
     */
    public static void onRestoreInstanceState(Bundle bundle){
        // Unlike the save call, no activity is passed, so the adapter's onRestoreInstanceState
        // sees only the bundle.
        ZgChannel.onRestoreInstanceState(bundle);
    }

    /**
     * sdk已兼容 但需继承重写 activity的 onRestart方法,并再次调用 super.onRestart
     * @param activity
     */
    public static void onRestart(Activity activity){
        ZgChannel.onRestart(activity);
    }

    public static void onResume(Activity activity){
        ZgChannel.onResume(activity);
    }

    public static void onStop(Activity activity){
        ZgChannel.onStop(activity);
    }

    /**
     * The host's onKeyDown should use this return value, which is whatever the channel adapter's
     * onKeyDown returns.
     */
    public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return ZgChannel.onKeyDown(activity, keyCode, event);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ZgChannel.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        ZgChannel.onNewIntent(activity, intent);
    }

    /**
     * sdk已兼容 但需继承重写 activity的 onRequestPermissionsResult方法,并再次调用 super.onRequestPermissionsResult
     * @param activity
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static void onRequestPermissionsResult(Activity activity,
                                           int requestCode,
                                           String[] permissions,
                                           int[] grantResults){
        ZgChannel.onRequestPermissionsResult(activity,requestCode,permissions,grantResults);

    }
}
