/*
 * Application subclass that, in attachBaseContext, copies the app's manifest meta-data into static
 * ZgSdk fields, derives the channel and ad adapter class names, and then calls
 * ZgChannel.attachBaseContext; onCreate later calls ZgChannel.appCreate. Android calls
 * attachBaseContext before onCreate, so the adapter class name is already set when ZgChannel first
 * loads the adapter.
 */
package com.talsaren.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.talsaren.sdk.utils.CrashCatchHandler;

public class ZgApplication extends Application {


    @Override
    protected void attachBaseContext(Context base) {
        // The base context must be attached first, because getSharedPreferences below depends on
        // it.
        super.attachBaseContext(base);
        //sdk 拥有收集 游戏运行错误的功能
        CrashCatchHandler.getInstance().init(this);

        Bundle bundle = ZgSdk.getApplicationMataData(this);
        // Bundle.getInt yields 0 for a missing key, so an absent id becomes 0 rather than an
        // error.
        ZgSdk.topGameId = bundle.getInt("topGameId");
        ZgSdk.gameId = bundle.getInt("gameId");
        ZgSdk.channelId = bundle.getInt("channelId");
        ZgSdk.channelName = bundle.getString("channelName");
        // For channelName "demo" this gives "com.talsaren.sdk.demo.Adapter". A missing channelName
        // gives "com.talsaren.sdk.null.Adapter".
        ZgSdk.channelFullName = "com.talsaren.sdk." +  ZgSdk.channelName + ".Adapter";
        ZgSdk.channelAdFullName = "com.talsaren.sdk.ad.AdAdapter";

        ZgSdk.sharedPreferences = getSharedPreferences("ZG_LOGINFO", MODE_PRIVATE);

        ZgSdk.mainActivity = bundle.getString("mainActivity","");

        ZgSdk.oaidVer = bundle.getString("msaOaidVer", "1_0_25");
        ZgSdk.isDebug = bundle.getBoolean("isDebug",false);
        ZgSdk.isPrivacy = bundle.getBoolean("isShowPrivacy",true);
        // Passing the current ZgSdk value as the default keeps that value when the manifest lacks
        // the key.
        ZgSdk.privacyUseragreement = bundle.getString("userAgreementUrl",ZgSdk.privacyUseragreement);
        ZgSdk.privacyPrivacypolicy = bundle.getString("privacyUrl",ZgSdk.privacyPrivacypolicy);
        ZgSdk.showPrivacyList = bundle.getString("privacyList",
                "\u5b58\u50a8\u6743\u9650\uff1a\u5b9e\u73b0\u8d26\u53f7\u3001\u56fe\u7247\u7684\u7f13\u5b58\u548c\u4f7f\u7528\uff0c\u56fe\u7247\u7684\u4fdd\u5b58\u548c\u5206\u4eab\uff1b@@@@\u8bbe\u5907\u4fe1\u606f\uff1a\u8bfb\u53d6\u8bbe\u5907\u552f\u4e00\u6807\u8bc6\u7528\u4e8e\u4fdd\u62a4\u8d26\u53f7\u5b89\u5168\u548c\u798f\u5229\u53d1\u653e\uff1b");
        ZgSdk.thirdSdkList = bundle.getString("thirdSdkList","");
        ZgSdk.infoBean.setSdkUrl(this);
        ZgSdk.withAD = bundle.getString("zgWithAD", "no");
        // This must come after channelFullName is set, since it triggers loading the adapter from
        // that name.
        ZgChannel.attachBaseContext(this,this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ZgChannel.appCreate(this);
    }

}
