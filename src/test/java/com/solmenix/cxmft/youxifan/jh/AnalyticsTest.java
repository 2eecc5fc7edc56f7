/*
 * Checks that AppActivity's analytics entries reach the local server as records inside /sync
 * request bodies. awaitRecord scans every /sync body seen so far, so order of arrival doesn't
 * matter, only that a matching record arrives within five seconds.
 */
package com.solmenix.cxmft.youxifan.jh;

import static com.solmenix.cxmft.youxifan.jh.AppDriver.*;
import static org.junit.Assert.*;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

/**
 * The ThinkingAnalytics calls of the game script reach the analytics server.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void scriptCallsReachTheServerAsRecords() throws Exception {
        startGame();
        String distinctId = AppActivity.GetTADistinctID();
        assertFalse(distinctId.isEmpty());
        // The install and start events are sent on their own when the game starts.
        assertNotNull(awaitRecord("track", "ta_app_install"));
        assertNotNull(awaitRecord("track", "ta_app_start"));

        // An event with an empty name; the final loop checks that it never reached the server.
        AppActivity.TrackTA("", "{\"unsent\":1}");
        AppActivity.TrackTALogin("acct-7");
        AppActivity.SetTASuperProperties("{\"channel\":\"gamefan\",\"vip\":1}");
        // Event properties override super properties of the same name: vip 2 wins over the super
        // value 1, while channel comes from the super properties.
        AppActivity.TrackTA("level_up", "{\"vip\":2,\"level\":5}");
        JSONObject levelUp = awaitRecord("track", "level_up");
        assertEquals(distinctId, levelUp.getString("#distinct_id"));
        // The account id from TrackTALogin goes with later events alongside the distinct id.
        assertEquals("acct-7", levelUp.getString("#account_id"));
        JSONObject properties = levelUp.getJSONObject("properties");
        assertEquals("gamefan", properties.getString("channel"));
        assertEquals(2, properties.getInt("vip"));
        assertEquals(5, properties.getInt("level"));

        AppActivity.UserSetTA("{\"nickname\":\"hero\"}");
        AppActivity.UserAddTA("{\"gold\":10}");
        AppActivity.UserSetOnceTA("{\"first_server\":\"s1\"}");
        assertEquals("hero", awaitRecord("user_set", null).getJSONObject("properties").getString("nickname"));
        assertEquals(10, awaitRecord("user_add", null).getJSONObject("properties").getInt("gold"));
        assertEquals("s1", awaitRecord("user_setOnce", null).getJSONObject("properties").getString("first_server"));

        AppActivity.ClearTASuperProperties();
        AppActivity.CalibrateTimeTA(1577880000); // 2020-01-01 12:00 UTC
        AppActivity.TrackTA("logout", "");
        JSONObject logout = awaitRecord("track", "logout");
        // After the clear, a later event no longer carries channel.
        assertFalse(logout.getJSONObject("properties").has("channel"));
        assertTrue(logout.getString("#time"), logout.getString("#time").startsWith("2020-01-01"));
        // Puts the clock back to real time, so later events in this process aren't dated by the
        // calibration.
        AppActivity.CalibrateTimeTA((int) (System.currentTimeMillis() / 1000));

        // Checked last, once every other awaited record has arrived.
        for (SdkServer.Request sync : server().requests("/sync")) {
            assertFalse(sync.body.contains("unsent"));
        }
    }

    private static JSONObject awaitRecord(String type, String eventName) throws Exception {
        // Returns the first record whose #type matches and, when eventName is given, whose
        // #event_name matches too; null keeps await polling.
        return await(type + " record " + eventName, () -> {
            for (SdkServer.Request sync : server().requests("/sync")) {
                JSONArray records = new JSONObject(sync.body).getJSONArray("data");
                for (int j = 0; j < records.length(); j++) {
                    JSONObject record = records.getJSONObject(j);
                    if (type.equals(record.getString("#type"))
                            && (eventName == null || eventName.equals(record.optString("#event_name")))) {
                        return record;
                    }
                }
            }
            return null;
        });
    }
}
