/*
 * Stand-in for the gamefan channel SDK (com.yaoyue.release), a sign-in and billing service that
 * can't be had here. It answers each call the way the channel does, with no server behind it:
 * one channel account per install, billing that answers unpaid unless a test's own call has
 * switched it to paid, and a plain exit prompt. Every call is logged under the tag "YYReleaseSDK".
 */
package com.yaoyue.release;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.yaoyue.release.inter.OnKeyPress;
import com.yaoyue.release.model.GameInfo;
import com.yaoyue.release.model.GamePayInfo;
import com.yaoyue.release.model.UserInfoModel;
import com.yaoyue.release.util.SDKUtils;

import java.util.Random;
import java.util.UUID;

public final class YYReleaseSDK {
    private static final String TAG = "YYReleaseSDK";
    private static final YYReleaseSDK INSTANCE = new YYReleaseSDK();
    private static boolean paid;
    private String loginTime;

    public static YYReleaseSDK getInstance() {
        return INSTANCE;
    }

    /**
     * For tests only: whether doPay answers paid. The app never calls it, so it always answers
     * unpaid.
     */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public void onAppAttachBaseContext(Context base, Application application) {
    }

    public void onAppCreate(Application application) {
    }

    public void showSplash(Activity activity) {
    }

    public void onCreate(Activity activity) {
    }

    public void sdkInit(Activity activity, ICallback callback) {
        Log.i(TAG, "sdkInit appId=" + SDKUtils.getAppId(activity));
        callback.initSuccess();
    }

    /**
     * The install's one channel account is made on the first login and kept in the app's
     * preferences; each login gets a fresh session.
     */
    public void sdkLogin(Activity activity, ICallback callback) {
        SharedPreferences preferences = activity.getSharedPreferences("yy_release_account", Context.MODE_PRIVATE);
        String pid = preferences.getString("pid", null);
        if (pid == null) {
            pid = String.valueOf(100000 + new Random().nextInt(900000));
            preferences.edit().putString("pid", pid).apply();
        }
        UserInfoModel userInfoModel = new UserInfoModel();
        userInfoModel.pid = pid;
        userInfoModel.sessionId = UUID.randomUUID().toString();
        userInfoModel.appId = SDKUtils.getAppId(activity);
        loginTime = String.valueOf(System.currentTimeMillis() / 1000);
        Log.i(TAG, "sdkLogin pid=" + pid);
        callback.loginSuccess(userInfoModel);
    }

    public void onSdkLogOut(Activity activity, GameInfo gameInfo, ICallback callback) {
        Log.i(TAG, "onSdkLogOut " + gameInfo);
        loginTime = null;
        callback.logoutSuccess();
    }

    public void setGameInfo(Activity activity, GameInfo gameInfo, boolean enterGame, ICallback callback) {
        Log.i(TAG, "setGameInfo " + gameInfo);
        callback.setGameInfoSuccess(loginTime);
    }

    public void createRole(Activity activity, GameInfo gameInfo, ICallback callback) {
        Log.i(TAG, "createRole " + gameInfo);
        callback.createRoleSuccess();
    }

    public void levelUpdate(Activity activity, GameInfo gameInfo) {
        Log.i(TAG, "levelUpdate " + gameInfo);
    }

    public void doPay(Activity activity, GameInfo gameInfo, GamePayInfo payInfo, ICallback callback) {
        Log.i(TAG, "doPay " + payInfo + " role " + gameInfo);
        if (paid) {
            callback.paySuccess(payInfo.getCpOrderId());
        } else {
            callback.onError(3, "unpaid: " + payInfo.getCpOrderId());
        }
    }

    public void onBackKey(Activity activity, final OnKeyPress onKeyPress) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> onKeyPress.exitGame())
                .setNegativeButton("取消", null)
                .show();
    }

    public void onSdkExit(Activity activity, GameInfo gameInfo, ICallback callback) {
        Log.i(TAG, "onSdkExit " + gameInfo);
        callback.exitSuccess();
    }

    public void onSdkStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onSdkResume(Activity activity) {
    }

    public void onSdkPause(Activity activity) {
    }

    public void onSdkStop(Activity activity) {
    }

    public void onSdkDestory(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }
}
