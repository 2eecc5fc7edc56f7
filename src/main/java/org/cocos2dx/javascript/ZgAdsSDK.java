/*
 * Connects the game script to the channel's reward video. showAd builds an order with a fresh
 * cpOrderId and hands it to ZgChannel.showRewardVideo, and the listener's answer goes back to the
 * script as a JavaScript call. Both outcomes are posted to the GL thread through the activity.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.talsaren.sdk.ZgChannel;
import com.talsaren.sdk.entity.RewardVideoOrder;
import com.talsaren.sdk.listener.RewardVideoListener;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Reward video ads: each showAd is one order, and its reward or failure goes back to the script.
 */
public class ZgAdsSDK {
    private final static String TAG = "MH3 [ZG ADS]";
    // scene: the ad offered at login, or one played in the game
    private final static int SCENE_LOGIN = 1;
    private final static int SCENE_GAME = 2;

    public AppActivity mActivity;

    public ZgAdsSDK(AppActivity activity) {
        this.mActivity = activity;
    }

    public void showAd(String playId, String serverId, boolean isLogin) {
        RewardVideoOrder order = new RewardVideoOrder();
        order.setPlayerId(playId);
        order.setServerId(serverId);
        // A random UUID without its dashes, 32 hex characters, so every showAd is a new order.
        order.setCpOrderId(UUID.randomUUID().toString().replace("-", ""));
        order.setScene(isLogin ? SCENE_LOGIN : SCENE_GAME);
        Log.d(TAG, "show ad: " + order);
        ZgChannel.showRewardVideo(mActivity, order, new RewardVideoListener() {
            @Override
            public void onAdReward(final RewardVideoOrder order) {
                // The bridge's evalString has to run on the GL thread, not on the thread the
                // channel calls back on.
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // JSONObject.quote turns the bill number into a JavaScript string literal
                        // with quotes and backslashes escaped, so it stays one argument.
                        Cocos2dxJavascriptJavaBridge.evalString("g_HttpMgr.AdReward(" + JSONObject.quote(order.getBillno()) + ");");
                    }
                });
            }

            @Override
            public void onAdFailed(final int errorCode, String errorMsg, RewardVideoOrder order) {
                Log.d(TAG, "ad failed: " + errorCode + " " + errorMsg);
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // The code goes as a quoted string; for example, -1 becomes "-1".
                        Cocos2dxJavascriptJavaBridge.evalString("g_HttpMgr.AdFailed(" + JSONObject.quote(String.valueOf(errorCode)) + ");");
                    }
                });
            }
        });
    }
}
