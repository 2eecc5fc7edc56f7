/*
 * Abstract hook for an ad adapter that ZgChannel loads by reflection. It receives activity
 * creation, reward-video requests and an optional destroy.
 */
package com.talsaren.sdk;

import android.app.Activity;

import com.talsaren.sdk.entity.RewardVideoOrder;
import com.talsaren.sdk.listener.RewardVideoListener;

public abstract class ChannelAdAdapter {

    protected abstract void activityCreate(Activity activity);

    protected abstract void showRewardVideo(Activity activity, RewardVideoOrder rewardVideoOrder, RewardVideoListener rewardVideoListener);

    protected void onDestroy(Activity activity){}
}
