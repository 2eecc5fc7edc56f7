/*
 * Static facade that turns each SDK call into a logged call on a channel adapter loaded by
 * reflection. The main ChannelAdapter class is named by ZgSdk.channelFullName and is created on
 * first use, so ZgApplication.attachBaseContext must set that name before any method here runs. A
 * second, optional ChannelAdAdapter named by ZgSdk.channelAdFullName is created only when
 * ZgSdk.isWithAD() is true. It receives activityCreate and showRewardVideo, and every other call
 * goes to the main adapter. Both adapters are held in volatile static fields filled by
 * double-checked locking and are never cleared here.
 */
package com.talsaren.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.talsaren.sdk.entity.PurchaseInfo;
import com.talsaren.sdk.entity.ReportingLogInfo;
import com.talsaren.sdk.entity.RewardVideoOrder;
import com.talsaren.sdk.listener.CallBackListener;
import com.talsaren.sdk.listener.LoginListener;
import com.talsaren.sdk.listener.LogoutListener;
import com.talsaren.sdk.listener.RewardVideoListener;
import com.talsaren.sdk.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ZgChannel {
    /**
     * Volatile so that, together with the double-checked locking below, no thread sees a partly
     * built adapter; once set, it is kept.
     */
    private static volatile ChannelAdapter channel;
    /**
     * Stays null while ads are off or loading has failed, in which case each getChannelAdAdapter
     * call tries again.
     */
    private static volatile ChannelAdAdapter channelAdAdapter;

    /**
     * Creates the adapter on first use from ZgSdk.channelFullName, so that name must be set first.
     * If loading fails, an IllegalStateException carrying the cause is thrown, and the next call
     * retries.
     */
    private static ChannelAdapter getChannelAdapter() {
        // The first check skips the lock once the adapter exists; the second, inside the lock,
        // stops two threads that both saw null from creating two instances.
        if (channel == null) {
            synchronized (ZgChannel.class) {
                if (channel == null) {
                    try {
                        // The named class needs a public no-argument constructor; a class that is
                        // not a ChannelAdapter fails at the cast with ClassCastException, which is
                        // also wrapped below.
                        Class<?> channelClass = Class.forName(ZgSdk.channelFullName);
                        channel = (ChannelAdapter) channelClass.newInstance();
                    } catch (Exception e) {
                        throw new IllegalStateException("channel adapter " + ZgSdk.channelFullName + " cannot be created", e);
                    }
                }
            }
        }
        return channel;
    }

    /**
     * Unlike getChannelAdapter, a load failure is printed and swallowed, returning null, and with
     * ads off nothing is loaded at all; callers must therefore check for null, as activityCreate
     * and showRewardVideo do.
     */
    private static ChannelAdAdapter getChannelAdAdapter() {
        if (channelAdAdapter == null) {
            synchronized (ZgChannel.class) {
                if (channelAdAdapter == null) {
                    try {
                        if (ZgSdk.isWithAD()) {
                            // Loaded only when ads are on; the class name is fixed by
                            // ZgApplication as com.talsaren.sdk.ad.AdAdapter.
                            Class<?> channelAdClass = Class.forName(ZgSdk.channelAdFullName);
                            channelAdAdapter = (ChannelAdAdapter) channelAdClass.newInstance();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return channelAdAdapter;
    }

    /**
     * 渠道进行初始化
     */
    public static void appCreate(Context context) {
        LogUtil.i("【cp call ZgChannel.appCreate method】");
        // If the attach call from ZgApplication succeeded, the adapter already exists and this
        // call reuses it.
        getChannelAdapter().appCreate(context);
    }

    /**
     * @param context application的 attachBaseContext
     */
    public static void attachBaseContext(Context context) {
        LogUtil.i("【cp call ZgChannel.attachBaseContext method】");
        getChannelAdapter().attachBaseContext(context);
    }

    public static void attachBaseContext(Context context, Application application) {
        LogUtil.i("【cp call ZgChannel.attachBaseContext method】");
        // The base ChannelAdapter version of this overload logs and then calls
        // attachBaseContext(Context), so an adapter that overrides neither gets the one-argument
        // hook.
        getChannelAdapter().attachBaseContext(context, application);
    }

    /**The activity onCreate method callback at the beginning of the Activity's onCreate
     *
     * @param activity
     * @param savedInstanceState
     */
    public static void activityCreate(Activity activity, Bundle savedInstanceState) {
        LogUtil.i("\u3010cp call ZgChannel.activityCreate method\u3011");
        getChannelAdapter().activityCreate(activity,savedInstanceState);
        // The channel adapter always runs first; the ad adapter is created here on first use and
        // is skipped when null.
        if (getChannelAdAdapter() != null) {
            getChannelAdAdapter().activityCreate(activity);
        }
    }


    /**
     * The activity onCreate method callback at the beginning of the Activity's onCreate
     *
     * @param activity
     */
    public static void activityCreate(Activity activity) {
        LogUtil.i("【cp call ZgChannel.activityCreate method】");
        // Same order as the Bundle form, but the channel's one-argument activityCreate is called
        // directly.
        getChannelAdapter().activityCreate(activity);
        if (getChannelAdAdapter() != null) {
            getChannelAdAdapter().activityCreate(activity);
        }
    }

    /**
     * Main Activity's OnDestroy method callback
     */
    public static void onDestroy(Activity activity) {
        LogUtil.i("【cp call ZgChannel.onDestroy method】");
        getChannelAdapter().onDestroy(activity);
    }


    /**
     * Callback in OnPause methods of Main Activity
     */
    public static void onPause(Activity activity) {
        LogUtil.i("【cp call ZgChannel.onPause method】");
        getChannelAdapter().onPause(activity);
    }


    /**
     * pass login event to channel
     */
    public static void onLoginSucc(Activity activity) {

        LogUtil.i("【cp call ZgChannel.onLoginSucc method】");
        getChannelAdapter().onLoginSucc(activity);
    }


    /**
     * pass the purchase event to channel
     *
     * @param amount purchase amount
     */
    public static void onPurchase(Activity activity,int amount) {
        LogUtil.i("【cp call ZgChannel.onPurchase method, amount:"+amount+"】");
        // amount is passed through as given; no range check is made here.
        getChannelAdapter().onPurchase(activity,amount);

    }


    /**
     * Main Activity's OnStart method callback
     *
     * @param activity
     */
    public static void onStart(Activity activity) {
        LogUtil.i("【cp call ZgChannel.onStart method, activity:"+activity+"】");
        getChannelAdapter().onStart(activity);
    }


    /**
     * Main Activity's OnRestart method callback
     *
     * @param activity
     */
    public static void onRestart(Activity activity) {
        LogUtil.i("【cp call ZgChannel.onRestart method, activity:"+activity+"】");
        getChannelAdapter().onRestart(activity);
    }


    /**
     * Main Activity's OnResume method callback
     *
     * @param activity
     */
    public static void onResume(Activity activity) {
        LogUtil.i("【cp call ZgChannel.onResume method, activity:"+activity+"】");
        getChannelAdapter().onResume(activity);
    }


    /**
     * Main Activity's OnStop method callback
     */
    public static void onStop(Activity activity){
        LogUtil.i("【cp call ZgChannel.onStop method, activity:"+activity+"】");
        getChannelAdapter().onStop(activity);
    }

    /**
     * Main Activity's OnKeyDown method callback
     */
    public static boolean onKeyDown(Activity activity,int keyCode, KeyEvent event) {
        LogUtil.i("【cp call ZgChannel.onKeyDown method, activity:"+activity+",keyCode:"+keyCode+"】");
        // The channel adapter's result is returned unchanged for the Activity to pass on.
        return getChannelAdapter().onKeyDown(activity,keyCode,event);
    }




    public static void onWindowFocusChanged(Activity activity, boolean hasFocus){
        LogUtil.i("【cp call ZgChannel.onWindowFocusChanged method, activity:"+activity+",hasFocus:"+hasFocus+"】");
        getChannelAdapter().onWindowFocusChanged(activity,hasFocus);
    }


    /**
     *  Callback of the Main Activity's onActivityResult method
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        LogUtil.i("【cp call ZgChannel.onActivityResult method, requestCode:"+requestCode+",resultCode:"+resultCode+",intent:"+intent+"】");
        getChannelAdapter().onActivityResult(activity,requestCode,resultCode,intent);
    }


    /**
     * Main Activity onNewIntent callback
     *
     * @param activity
     * @param intent
     */
    public static void onNewIntent(Activity activity, Intent intent) {
        LogUtil.i("【cp call ZgChannel.onNewIntent method, intent:"+intent+"】");
        getChannelAdapter().onNewIntent(activity,intent);
    }

    /**
     * OnConfigurationChanged callback
     *
     * @param activity
     * @param configuration
     */
    public static void onConfigurationChanged(Activity activity, Configuration configuration) {
        LogUtil.i("【cp call ZgChannel.onConfigurationChanged method, activity:"+activity+", configuration:"+configuration+"】");
        getChannelAdapter().onConfigurationChanged(activity,configuration);
    }

    /**
     * used to SAVE data
     * @param activity
     * @param bundle
     */
    public static void onSaveInstanceState(Activity activity,Bundle bundle){
        LogUtil.i("【cp call ZgChannel.onSaveInstanceState method, activity:"+activity+",bundle:"+bundle+"】");
        getChannelAdapter().onSaveInstanceState(activity,bundle);
    }

    public static void onRestoreInstanceState(Bundle bundle){
        LogUtil.i("【cp call ZgChannel.onRestoreInstanceState method, ,bundle:"+bundle+"】");
        getChannelAdapter().onRestoreInstanceState(bundle);
    }


    /**
     * Main Activity onRequestPermissionsResult callback
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static void onRequestPermissionsResult(Activity activity,int requestCode, String[] permissions, int[] grantResults){
        // Arrays concatenate as their identity strings, so the log shows no permission names or
        // grant values.
        LogUtil.i("【cp call ZgChannel.onRequestPermissionsResult method, requestCode:"+requestCode+",permissions:"+permissions+",grantResults:"+grantResults+"】");
        getChannelAdapter().onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
    }

    /**
     * Game purchase interface
     */
    public static void gamePurchase(Activity activity,PurchaseInfo bean) {
        // bean.toString() is evaluated before the adapter is reached, so a null bean throws
        // NullPointerException here.
        LogUtil.i("【cp call ZgChannel.gamePurchase method, bean:"+bean.toString()+"】");
        getChannelAdapter().gamePurchase(activity,bean);
    }


    /**
     * User Game Login interface
     */
    public static void gameLogin(Activity activity, LoginListener loginListener) {
        LogUtil.i("【cp call ZgChannel.gameLogin method, activity:"+activity+",listener:"+loginListener+"】");
        // The listener goes straight to the adapter; how and when it is called depends on the
        // channel's gameLogin.
        getChannelAdapter().gameLogin(activity,loginListener);
    }


    /**
     * User Game Logout interface
     */
    public static void gameLogout(Activity activity, LogoutListener logoutListener) {
        LogUtil.i("【cp call ZgChannel.gameLogout method, listener:"+logoutListener+"】");
        getChannelAdapter().gameLogout(activity,logoutListener);
    }


    /**
     * Game behaviour log interface
     */
    public static void gameLog(Activity activity, ReportingLogInfo bean) {
        // As in gamePurchase, the bean must be non-null because its toString() is logged.
        LogUtil.i("【cp call ZgChannel.gameLog method, bean:"+bean.toString()+"】");
        getChannelAdapter().gameLog(activity,bean);
    }

    /**
     * 设置应用级别注销监听
     */
    public static void setAppLogoutListener(Activity activity,LogoutListener appLogoutListener){
        LogUtil.i("【cp call ZgChannel.setAppLogoutListener method, activity:"+activity+",listener:"+appLogoutListener+"】");
        // The listener is handed to the adapter as is; ZgChannel keeps no reference to it.
        getChannelAdapter().setAppLogoutListener(activity,appLogoutListener);
    }


    /**
     * Application level logout
     */
    public static void appLogout(Activity activity) {
        LogUtil.i("【cp call ZgChannel.appLogout method, activity:"+activity+"】");
        getChannelAdapter().appLogout(activity);
    }

    public static JSONObject getPurchaseExtInfo(PurchaseInfo purchaseBean) {

        LogUtil.i("【cp call ZgChannel.getPurchaseExtInfo method, purchaseBean:"+purchaseBean.toString()+"】");
        // The base ChannelAdapter returns null unless the channel overrides getPurchaseExtInfo.
        return getChannelAdapter().getPurchaseExtInfo(purchaseBean);
    }

    public static boolean isSupport(String method) {
        // The adapter is asked before logging so that its answer can be logged; the base
        // implementation answers false for every method name.
        boolean isSupport = getChannelAdapter().isSupport(method);
        LogUtil.i("【cp call ZgChannel.isSupport method, type:"+method+", isSupport:"+isSupport+"】");
        return isSupport;
    }

    public static void logoff(Activity activity) {
        LogUtil.i("【cp call ZgChannel.logoff method, activity:"+activity+"】");
        getChannelAdapter().logoff(activity);
    }

    public static void openCommunity(Activity activity){
        LogUtil.i("【cp call ZgChannel.openCommunity method, activity:"+activity+"】");
        getChannelAdapter().openCommunity(activity);
    }

    public static void showRewardVideo(final Activity activity, RewardVideoOrder rewardVideoOrder, final RewardVideoListener rewardVideoListener){
        LogUtil.i("【cp call ZgChannel.showRewardVideo method, activity:"+activity+", order:"+rewardVideoOrder +"】");

        // With an ad adapter present, it handles the video; otherwise the channel adapter does,
        // and its base version reports failure -1 when ads are off, or else creates an order
        // through ZgSdk and rewards on success. For example, with ads on but the ad class failing
        // to load, the request goes down the else branch.
        if(getChannelAdAdapter() != null){
            // The ad adapter, once created, is kept, so this re-check still makes each request
            // depend on ZgSdk.isWithAD().
            if (!ZgSdk.isWithAD()) {
                rewardVideoListener.onAdFailed(-1, "当前游戏不支持广告视频", rewardVideoOrder);
                return;
            }
            getChannelAdAdapter().showRewardVideo(activity,rewardVideoOrder,rewardVideoListener);
        }else {
            getChannelAdapter().showRewardVideo(activity,rewardVideoOrder,rewardVideoListener);
        }
    }

    public static void callExtendMethod(final Activity activity, String methodName, HashMap<String, String> jsonObject, final CallBackListener<String> callBackListener){
        LogUtil.i("【cp call ZgChannel.callExtendMethod method, activity:"+activity+", methodName:" + methodName + "】");
        // The base implementation only logs and never invokes callBackListener, so callers get no
        // reply unless the channel overrides it.
        getChannelAdapter().callExtendMethod(activity, methodName, jsonObject, callBackListener);
    }
}
