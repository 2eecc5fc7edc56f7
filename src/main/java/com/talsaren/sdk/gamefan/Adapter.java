/*
 * Channel adapter that forwards the SDK's lifecycle, login, payment, logging and logout calls to
 * Init's static methods, one call each. Configuration, permission-result and save-state events are
 * accepted but do nothing, and restore-state only logs. It has logic of its own in only two
 * places. onKeyDown decides whether key presses reach Init. onLoginSucc stops an exception from
 * Init reaching its caller.
 */
package com.talsaren.sdk.gamefan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.talsaren.sdk.ChannelAdapter;
import com.talsaren.sdk.ZgSdk;
import com.talsaren.sdk.entity.PurchaseInfo;
import com.talsaren.sdk.entity.ReportingLogInfo;
import com.talsaren.sdk.listener.LoginListener;
import com.talsaren.sdk.listener.LogoutListener;
import com.talsaren.sdk.utils.LogUtil;

import java.util.Arrays;

import org.json.JSONObject;

public class Adapter extends ChannelAdapter {

    /**
     * Lists the methods this adapter routes to Init; onKeyDown checks the list for its own name.
     */
    private String[] supportedMethods = {"onKeyDown"};

    @Override
    public void appCreate(Context context) {
        Init.appCreate(context);
    }

    @Override
    public void attachBaseContext(Context context) {
        Init.attachBaseContext(context);
    }

    @Override
    public void activityCreate(Activity activity) {
        Init.activityCreate(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        Init.onDestroy(activity);
    }

    @Override
    public void onPause(Activity activity) {
        Init.onPause(activity);
    }

    @Override
    public void onLoginSucc(Activity activity) {
        LogUtil.i("onLoginSucc");
        try {
            // An exception thrown here is logged and swallowed, so the login flow that called this
            // carries on.
            Init.onLoginSucc(activity);
        } catch (Exception e) {
            LogUtil.i("onLoginSucc has exception");
            LogUtil.e(e.toString());
            e.printStackTrace();
        }
        LogUtil.i("onLoginSucc finish");
    }

    @Override
    public void onPurchase(Activity activity, int purchaseResult) {
        Init.onPurchase(activity, purchaseResult);
    }

    @Override
    public void onStart(Activity activity) {
        Init.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        Init.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        Init.onResume(activity);
    }

    @Override
    public void onStop(Activity activity) {
        Init.onStop(activity);
    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {

        // 判断游戏是否有用于接收退出事件的自定义接口
        boolean hasExitView = ZgSdk.getApplicationMataData(activity)
                .getBoolean("has_game_exit_view", false);

        // 如果游戏没有实现启用该接口(默认为false)
        if (Arrays.asList(supportedMethods).contains("onKeyDown") && !hasExitView) {
            // 交由渠道SDK处理按键
            return Init.onKeyDown(activity, keyCode, event);
        }

        // false reports the key as not handled by this adapter.
        return false;
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        Init.onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Init.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Init.onNewIntent(activity, intent);
    }

    /**
     * Empty override: configuration changes are not passed to Init.
     */
    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtil.i("onRestoreInstanceState");
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void gamePurchase(Activity activity, PurchaseInfo purchaseBean) {
        Init.gamePurchase(activity, purchaseBean);
    }

    @Override
    public void gameLogin(Activity activity, LoginListener loginListener) {
        Init.gameLogin(activity, loginListener);
    }

    @Override
    public void gameLogout(Activity activity, LogoutListener logoutListener) {
        Init.gameLogout(activity, logoutListener);
    }

    @Override
    public void gameLog(Activity activity, ReportingLogInfo logInfo) {
        Init.gameLog(activity, logInfo);
    }

    @Override
    public void setAppLogoutListener(Activity activity, LogoutListener logoutListener) {
        Init.setAppLogoutListener(activity, logoutListener);
    }

    @Override
    public void appLogout(Activity activity) {
        Init.appLogout(activity);
    }

    @Override
    public JSONObject getPurchaseExtInfo(PurchaseInfo purchaseBean) {
        return Init.getPurchaseExtInfo(purchaseBean);
    }

}
