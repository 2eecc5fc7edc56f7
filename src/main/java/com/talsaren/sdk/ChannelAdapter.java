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
import com.talsaren.sdk.listener.Listener;
import com.talsaren.sdk.listener.LoginListener;
import com.talsaren.sdk.listener.LogoutListener;
import com.talsaren.sdk.listener.RewardVideoListener;
import com.talsaren.sdk.utils.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 基类实现
 */
public abstract class ChannelAdapter {

    /**
     * Forwards to the one-argument form and drops application. A channel that needs the
     * Application overrides this method.
     */
    public void attachBaseContext(Context context, Application application) {
        LogUtil.i("call ChannelAdapter.attachBaseContext(Context context, Application application) method");
        this.attachBaseContext(context);
    }


    /**
     * Forwards to the one-argument form and drops savedInstanceState. Override this overload to
     * read the restored state.
     */
    public void activityCreate(Activity activity,Bundle savedInstanceState) {
        LogUtil.i("call ChannelAdapter.activityCreate(Activity activity, Bundle savedInstanceState) method");
        this.activityCreate(activity);
    }


    /**
     * 初始化
     */
    protected abstract void appCreate(Context context);

    /**
     * 初始化
     *
     * @param context
     */
    protected abstract void attachBaseContext(Context context);

    /**
     * activity onCreate方法调用
     */
    protected abstract void activityCreate(Activity activity);


    /**
     * 主Activity的onDestroy方法回调
     *
     * @param activity
     */
    protected abstract void onDestroy(Activity activity);


    /**
     * 在主Activity的onPause方法回调
     *
     * @param activity
     */
    protected abstract void onPause(Activity activity);


    /**
     * 渠道登录回调，需渠道主动调用
     *
     * @param activity
     */
    protected abstract void onLoginSucc(Activity activity);


    /**
     * game支付回调，需渠道主动调用
     *
     * @param activity
     * @param amount
     */
    protected abstract void onPurchase(Activity activity, int amount);


    /**
     * 支付接口，由game主动调用
     *
     * @param activity
     * @param bean
     */
    protected abstract void gamePurchase(Activity activity, PurchaseInfo bean);


    /**
     * 主Activity onStart方法的回调
     *
     * @param activity
     */
    protected abstract void onStart(Activity activity);


    /**
     * 主Activity onRestart方法的回调
     *
     * @param activity
     */
    protected abstract void onRestart(Activity activity);


    /**
     * 主Activity onResume方法的回调
     *
     * @param activity
     */
    protected abstract void onResume(Activity activity);


    /**
     * 主Activity onStop方法的回调
     *
     * @param activity
     */
    protected abstract void onStop(Activity activity);


    /**
     * 主Activity onKeyDown方法的回调
     *
     * @param activity
     * @param keyCode
     * @param event
     */
    protected abstract boolean onKeyDown(Activity activity, int keyCode, KeyEvent event);

    /**
     * onWindowFocusChanged方法的回调
     *
     * @param activity
     * @param hasFocus
     */
    protected abstract void onWindowFocusChanged(Activity activity, boolean hasFocus);

    /**
     * 主Activity onActivityResult的回调
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    protected abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

    /**
     * 主Activity onNewIntent的回调
     *
     * @param activity
     * @param intent
     */
    protected abstract void onNewIntent(Activity activity, Intent intent);

    /**
     * 游戏登录接口，由game主动调用
     *
     * @param activity
     * @param loginListener
     */
    protected abstract void gameLogin(Activity activity, LoginListener loginListener);

    /**
     * onConfigurationChanged方法的回调
     *
     * @param activity
     * @param configuration
     */
    protected abstract void onConfigurationChanged(Activity activity, Configuration configuration);

    /**
     * game登出接口，由game主动调用
     *
     * @param activity
     * @param logoutListener
     */
    protected abstract void gameLogout(Activity activity, LogoutListener logoutListener);

    /**
     * 游戏行为日志接口, 由game角色主动调用
     *
     * @param activity
     * @param bean
     */
    protected abstract void gameLog(Activity activity, ReportingLogInfo bean);

    /**
     * 应用级登出监听
     *
     * @param activity
     * @param logoutListener
     */
    protected abstract void setAppLogoutListener(Activity activity, LogoutListener logoutListener);


    /**
     * 应用级注销
     */
    protected abstract void appLogout(Activity activity);

    /**
     * 主Activity onRequestPermissionsResult的回调
     */
    protected abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    /**
     * 主Activity onRestoreInstanceState的回调
     */
    protected abstract void onRestoreInstanceState(Bundle bundle);

    /**
     * 主Activity onSaveInstanceState的回调
     */
    protected abstract void onSaveInstanceState(Activity activity, Bundle bundle);


    /**
     * 支付扩展信息，默认返回null
     *
     * @param purchaseBean
     * @return
     */
    protected JSONObject getPurchaseExtInfo(PurchaseInfo purchaseBean) {

        // The default gives no extra purchase data, so callers of ZgChannel.getPurchaseExtInfo
        // must accept null.
        return null;
    }

    /**
     * 判断渠道是否支持某项功能，由game主动调用
     *
     * @param method
     * @return
     */
    protected boolean isSupport(String method) {
        // The default reports every feature as unsupported, including a null or empty method name.
        // A channel overrides this to opt in.
        return false;
    }

    /**
     * 游戏账号注销接口
     */
    protected void logoff(Activity activity){

    }


    /**
     * 打开社区
     *
     * @param activity
     */
    protected void openCommunity(Activity activity) {
        // The default only logs and opens nothing.
        LogUtil.i("non community");
    }

    /**
     * 扩展接口
     *
     * @param activity
     * @param methodName
     * @param jsonObject
     * @param callBackListener
     */
    protected void callExtendMethod(final Activity activity, String methodName, HashMap<String, String> jsonObject, final CallBackListener<String> callBackListener) {
        // The default only logs and never invokes callBackListener. A caller waiting on it gets no
        // reply unless the channel overrides this.
        LogUtil.i("non extend:" + methodName);
    }

    /**
     * 广告
     *
     * @param activity
     * @param rewardVideoOrder
     * @param rewardVideoListener
     */
    protected void showRewardVideo(final Activity activity, RewardVideoOrder rewardVideoOrder, final RewardVideoListener rewardVideoListener) {
        // This is the fallback used when no ad adapter was loaded. No video is shown, and the
        // reward comes from the SDK order flow alone.
        LogUtil.i("non reward video");
        // Fails at once with code -1 when the game has ads off, and no order is created.
        if (!ZgSdk.isWithAD()) {
            rewardVideoListener.onAdFailed(-1, "当前游戏不支持广告视频", rewardVideoOrder);
            return;
        }

        ZgSdk.createRewardVideoOrder(rewardVideoOrder, new Listener<ZgRewardVideoOrder.OrderContext>() {
            @Override
            public void onSuccess(ZgRewardVideoOrder.OrderContext retObj) {
                // The order is checked before the game receives onAdReward, so the check always
                // runs first.
                ZgSdk.checkRewardVideoOrder(retObj.order);
                rewardVideoListener.onAdReward(retObj.order);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage, ZgRewardVideoOrder.OrderContext failObj) {
                // failObj.order is read without a null check, so every failure report must carry
                // an OrderContext.
                rewardVideoListener.onAdFailed(errorCode, errorMessage, failObj.order);
            }
        });
    }

}
