/*
 * Tests SDK classes directly, without starting the game. It covers HttpHelper.post's answer codes,
 * both against the local server and with it stopped. It also covers how ZgRewardVideoHandler maps
 * handler messages to listener calls. Finally it checks how InfoBean.setSdkUrl reads
 * zg_config.json from a context's assets. Contexts with chosen assets are built by packing a
 * temporary zip and adding it to a fresh AssetManager.
 */
package com.solmenix.cxmft.youxifan.jh;

import static com.solmenix.cxmft.youxifan.jh.AppDriver.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Message;

import com.talsaren.sdk.ZgRewardVideoOrder;
import com.talsaren.sdk.entity.InfoBean;
import com.talsaren.sdk.entity.RespInfo;
import com.talsaren.sdk.entity.RewardVideoOrder;
import com.talsaren.sdk.listener.Listener;
import com.talsaren.sdk.utils.HttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

/**
 * The rules and error paths that the jobs rest on: HttpHelper's answer codes, the reward order's
 * answers and the SDK url setting.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    @Test
    public void httpHelperAnswersOneForANon200AndTwoWhenTheServerIsDown() throws Exception {
        // Called only so the local server is up before posting.
        server();
        RespInfo notFound = post("nosuch");
        assertEquals(1, notFound.getCode());
        // A path the server does not know gives code 1, with a message ending in the HTTP status,
        // here 404.
        assertTrue(notFound.getMsg(), notFound.getMsg().endsWith("404"));
        // With the server stopped the connection fails, which HttpHelper reports as code 2. The
        // finally block restarts the server so later tests find it up.
        SdkServer.stop();
        try {
            assertEquals(2, post("login").getCode());
        } finally {
            SdkServer.start();
        }
    }

    @Test
    public void rewardOrderAnswersPassTheServerCodeOrFailWithMinusOne() {
        RewardVideoOrder order = new RewardVideoOrder();
        List<Integer> codes = new ArrayList<>();
        ZgRewardVideoOrder.ZgRewardVideoHandler handler = new ZgRewardVideoOrder.ZgRewardVideoHandler(
                new Listener<ZgRewardVideoOrder.OrderContext>() {
                    @Override
                    public void onSuccess(ZgRewardVideoOrder.OrderContext context) {
                        codes.add(0);
                    }

                    @Override
                    public void onFailed(int code, String msg, ZgRewardVideoOrder.OrderContext context) {
                        assertSame(order, context.order);
                        codes.add(code);
                    }
                }, order);
        // what 0 carries a response body and what 1 a failure. {"code":7} passes 7 to onFailed, a
        // non-JSON body fails with -1, and a what 1 message fails with -1. Code 0 with data.billno
        // calls onSuccess and stores B1 on the order.
        handler.handleMessage(Message.obtain(null, 0, "{\"code\":7}"));
        handler.handleMessage(Message.obtain(null, 0, "not json"));
        handler.handleMessage(Message.obtain(null, 1, "500"));
        handler.handleMessage(Message.obtain(null, 0, "{\"code\":0,\"data\":{\"billno\":\"B1\"}}"));
        assertEquals(List.of(7, -1, -1, 0), codes);
        assertEquals("B1", order.getBillno());
    }

    @Test
    public void sdkUrlKeepsItsDefaultWithoutAGoodConfig() throws Exception {
        String defaultUrl = new InfoBean().getSdkUrl();
        InfoBean configured = new InfoBean();
        // A non-empty baseUrl in the config replaces the default.
        configured.setSdkUrl(withConfig("{\"baseUrl\":\"http://localhost:9/\"}"));
        assertEquals("http://localhost:9/", configured.getSdkUrl());

        // A missing file, unparsable JSON and an empty baseUrl must each leave the default.
        // String.valueOf(config) names the failing case in the message, printing "null" for the
        // first.
        for (String config : new String[] {null, "{not json", "{\"baseUrl\":\"\"}"}) {
            InfoBean bean = new InfoBean();
            bean.setSdkUrl(withConfig(config));
            assertEquals(String.valueOf(config), defaultUrl, bean.getSdkUrl());
        }
    }

    /** A context whose assets hold the given zg_config.json, or none for null. */
    private static Context withConfig(String config) throws Exception {
        // deleteOnExit removes the temporary apk when the JVM ends, not when this test does.
        File apk = File.createTempFile("config", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // For null a differently named entry is written, so the zip is still valid but holds
            // no zg_config.json.
            zip.putNextEntry(new ZipEntry(config == null ? "assets/other.json" : "assets/zg_config.json"));
            zip.write(config == null ? new byte[0] : config.getBytes("UTF-8"));
        }
        // AssetManager's public constructor and addAssetPath are hidden Android API, so they are
        // reached by reflection. addAssetPath mounts the zip so its assets entries become
        // readable.
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    private static RespInfo post(String type) throws Exception {
        AtomicReference<RespInfo> answer = new AtomicReference<>();
        // The answer arrives through a callback, so it is stored in an AtomicReference and await
        // polls until it is set.
        HttpHelper.getInstance().post(type, "&probe=1", answer::set);
        return await("answer to " + type, answer::get);
    }
}
