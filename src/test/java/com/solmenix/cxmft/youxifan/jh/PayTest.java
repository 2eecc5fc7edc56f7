/*
 * Covers payment from the script. MHAPay sends the order to the SDK server's /paySign and passes
 * the returned pay_sign to YYReleaseSDK.doPay. It then logs the channel's unpaid or paid answer.
 * The test channel's answer is switched with setPaid, and the @After sets it back to unpaid so
 * later tests start the same way. The pay tests sign in first through AccountTest.signIn, whose
 * channel account appears in the order's ext_info.
 */
package com.solmenix.cxmft.youxifan.jh;

import static com.solmenix.cxmft.youxifan.jh.AppDriver.*;
import static org.junit.Assert.*;

import com.yaoyue.release.YYReleaseSDK;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

/**
 * MHAPay: the SDK server signs the order, then the channel takes the payment.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The price is in yuan: 6.0 reaches the server as amount "6" and the channel as 600.
     * anOrderMissingAKeyStartsNoPayment removes vip from this order to show that each key is
     * required.
     */
    private static final String ORDER = "{\"goodsName\":\"60 钻石\",\"goodsId\":\"diamond_60\",\"roleId\":\"r1001\","
            + "\"roleName\":\"#勇者\",\"price\":6.0,\"serverId\":\"s1\",\"serverName\":\"一区\",\"level\":\"12\","
            + "\"vip\":\"3\",\"cpOrderId\":\"cp-0001\"}";

    @After
    public void unpaid() {
        YYReleaseSDK.setPaid(false);
    }

    @Test
    public void signedOrderReachesTheChannelWhichAnswersUnpaidThenPaid() throws Exception {
        startGame();
        AccountTest.signIn();
        AppActivity.MHAPay(ORDER);
        SdkServer.Request sign = awaitRequest("/paySign", 1);
        assertEquals("cp-0001", sign.form.get("orderId"));
        assertEquals("6", sign.form.get("amount"));
        // the channel's order info names the channel account, without the uname's prefix
        JSONObject extInfo = new JSONObject(sign.form.get("ext_info"));
        // The channel uid must equal the platformId sent on the first /login, which ties the order
        // to the signed-in account.
        assertEquals(awaitRequest("/login", 1).form.get("platformId"), extInfo.getString("uid"));
        assertEquals(600, extInfo.getInt("amount"));
        assertEquals(20001, extInfo.getLong("appId"));

        String paySign = new JSONObject(sign.answer).getJSONObject("data").getString("pay_sign");
        String doPay = awaitLog("YYReleaseSDK", "doPay", 1);
        // money is 600, the 6.0 price times 100. The doPay log line is matched on fragments
        // because it also holds other order fields.
        assertTrue(doPay, doPay.contains("cpOrderId='cp-0001', money='600'"));
        assertTrue(doPay, doPay.contains("sign='" + paySign + "'"));
        assertEquals("支付失败 unpaid: cp-0001", awaitLog("zgsdk", "支付失败", 1));

        YYReleaseSDK.setPaid(true);
        AppActivity.MHAPay(ORDER);
        assertEquals("支付成功 orderId = cp-0001", awaitLog("zgsdk", "支付成功", 1));
    }

    @Test
    public void anOrderMissingAKeyStartsNoPayment() throws Exception {
        startGame();
        AccountTest.signIn();
        JSONObject order = new JSONObject(ORDER);
        order.remove("vip");
        AppActivity.MHAPay(order.toString());
        // the store-style entry gives only an order and a product
        AppActivity.Pay("cp-0002", "diamond_60");
        idle();
        assertTrue(logged("MH3[AppActivity]", "pay: {\"cpOrderId\":\"cp-0002\",\"goodsId\":\"diamond_60\"}"));
        // Gives any request MHAPay might still send asynchronously time to arrive before asserting
        // that none did.
        Thread.sleep(300);
        idle();
        assertTrue(server().requests("/paySign").isEmpty());
        assertFalse(logged("YYReleaseSDK", "doPay"));
    }

    @Test
    public void purchaseReportReachesTheChannelInWholeYuan() throws Exception {
        startGame();
        // SyncPurchase gets 600 and the channel is told amount 6, so the value is divided by 100
        // into whole yuan.
        AppActivity.SyncPurchase(600);
        assertTrue(logged("zgsdk", "【cp call ZgChannel.onPurchase method, amount:6】"));
        assertTrue(logged("zgsdk", "call Init.onPurchase method"));
    }
}
