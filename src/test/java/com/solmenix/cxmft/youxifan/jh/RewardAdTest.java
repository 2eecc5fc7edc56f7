/*
 * Covers reward ads. With ads on, PlayAd or LoginPlayAd asks the SDK server's /rewardAd for an
 * order with act=order. The returned billno goes to the script through g_HttpMgr.AdReward, and a
 * checkOrder for the same billno follows. The role synced beforehand supplies player_id and
 * server_id, and the sign-in supplies uid.
 */
package com.solmenix.cxmft.youxifan.jh;

import static com.solmenix.cxmft.youxifan.jh.AppDriver.*;
import static org.junit.Assert.*;

import com.talsaren.sdk.ZgSdk;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

/**
 * Reward ads: with zgWithAD yes the order comes from the SDK server and the script gets the reward.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardAdTest {

    @Test
    public void playAdRewardsTheScriptWithTheServersBillno() throws Exception {
        startGame();
        JSONObject user = AccountTest.signIn();
        AppActivity.syncPlayerInfo(RoleSyncTest.role(2));
        assertTrue(AppActivity.IsAdLoaded());
        AppActivity.PlayAd();

        SdkServer.Request order = awaitRequest("/rewardAd", 1);
        assertEquals("order", order.form.get("act"));
        assertEquals("r1001", order.form.get("player_id"));
        assertEquals("s1", order.form.get("server_id"));
        // PlayAd is scene 2, while LoginPlayAd below is scene 1.
        assertEquals("2", order.form.get("scene"));
        assertEquals(String.valueOf(user.getInt("uid")), order.form.get("uid"));
        String billno = new JSONObject(order.answer).getJSONObject("data").getString("billno");
        assertEquals("g_HttpMgr.AdReward(\"" + billno + "\");", awaitScript("g_HttpMgr.AdReward("));

        SdkServer.Request check = awaitRequest("/rewardAd", 2);
        assertEquals("checkOrder", check.form.get("act"));
        assertEquals(billno, check.form.get("billno"));
        assertEquals(0, new JSONObject(check.answer).getInt("code"));
    }

    @Test
    public void loginAdIsItsOwnScene() throws Exception {
        startGame();
        AccountTest.signIn();
        // a merged server's id
        AppActivity.syncPlayerInfo(RoleSyncTest.role(2).replace("\"s1\"", "\"1+2\""));
        AppActivity.LoginPlayAd();
        SdkServer.Request order = awaitRequest("/rewardAd", 1);
        assertEquals("1", order.form.get("scene"));
        assertEquals("1+2", order.form.get("server_id"));
        awaitScript("g_HttpMgr.AdReward(");
    }

    @Test
    public void withAdsOffTheScriptIsToldFailureMinusOne() throws Exception {
        startGame();
        // With withAD set to "no", IsAdLoaded is false and PlayAd fails at once with -1 without
        // contacting the server.
        ZgSdk.withAD = "no";
        assertFalse(AppActivity.IsAdLoaded());
        AppActivity.PlayAd();
        assertEquals("g_HttpMgr.AdFailed(\"-1\");", awaitScript("g_HttpMgr.AdFailed("));
        assertTrue(server().requests("/rewardAd").isEmpty());
    }
}
