/*
 * Checks how syncPlayerInfo routes a role JSON by its type field. Type 2 calls
 * YYReleaseSDK.setGameInfo, 3 calls createRole and 4 calls levelUpdate, each logged with the same
 * GameInfo. Other types make no channel call. role(type) builds that JSON and is shared with
 * RewardAdTest.
 */
package com.solmenix.cxmft.youxifan.jh;

import static com.solmenix.cxmft.youxifan.jh.AppDriver.*;
import static org.junit.Assert.*;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * syncPlayerInfo: the role reaches the channel by report type.
 */
@RunWith(RobolectricTestRunner.class)
public class RoleSyncTest {

    static String role(int type) {
        return "{\"type\":" + type + ",\"roleId\":\"r1001\",\"roleName\":\"勇者\",\"playerTime\":1700000000,"
                + "\"serverId\":\"s1\",\"serverName\":\"一区\",\"roleLevel\":\"12\",\"vipLevel\":\"3\",\"rolePower\":8800}";
    }

    @Test
    public void eachReportTypeReachesItsChannelCall() throws Exception {
        startGame();
        AccountTest.signIn();
        // serverId fills both zoneId and serverId, serverName becomes zoneName, and playerTime
        // does not appear.
        String expected = "GameInfo{roleId='r1001', roleLevel='12', roleName='勇者', zoneId='s1', serverId='s1', "
                + "zoneName='一区', vipLevel='3', rolePower='8800'}";

        AppActivity.syncPlayerInfo(role(2));
        assertEquals("setGameInfo " + expected, awaitLog("YYReleaseSDK", "setGameInfo", 1));
        assertTrue(logged("zgsdk", "调用进入游戏 setGameInfo Success"));

        AppActivity.syncPlayerInfo(role(3));
        assertEquals("createRole " + expected, awaitLog("YYReleaseSDK", "createRole", 1));
        assertTrue(logged("zgsdk", "创建角色成功"));

        AppActivity.syncPlayerInfo(role(4));
        assertEquals("levelUpdate " + expected, awaitLog("YYReleaseSDK", "levelUpdate", 1));

        // other types only update the role the channel keeps
        int calls = ShadowLog.getLogsForTag("YYReleaseSDK").size();
        AppActivity.syncPlayerInfo(role(1));
        assertEquals(calls, ShadowLog.getLogsForTag("YYReleaseSDK").size());
    }
}
