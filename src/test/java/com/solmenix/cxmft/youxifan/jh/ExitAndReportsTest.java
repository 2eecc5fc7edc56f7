/*
 * Drives three paths out of normal play. The first is the back key's confirm dialog, down to the
 * channel SDK's exit and the process kill. The second is an uncaught thread exception that becomes
 * a crash report. The third is a reported event whose JSON body must carry the game, channel,
 * session and device ids. Requests are read back from the local SDK server by path and arrival
 * number.
 */
package com.solmenix.cxmft.youxifan.jh;

import static com.solmenix.cxmft.youxifan.jh.AppDriver.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.TextView;

import com.talsaren.sdk.ZgSdk;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import sdkserver.SdkServer;

/**
 * The back key's exit prompt, the crash report and the event report.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitAndReportsTest {

    @Test
    public void backKeyAsksToExitAndItsConfirmReachesTheChannelsExit() throws Exception {
        AppActivity game = startGame();
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Idling the main looper runs the posted work. After that the script has been told to log
        // out and the prompt dialog exists.
        idle();
        assertTrue(script().contains("g_HttpMgr.SyncLogOut();"));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定退出游戏吗？", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // The confirm button must reach YYReleaseSDK's onSdkExit and then kill the process,
        // checked through the log and ShadowProcess.
        click(prompt, "退出");
        assertTrue(logged("YYReleaseSDK", "onSdkExit"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void uncaughtExceptionPostsACrashReport() throws Exception {
        startGame();
        // The exception is thrown on its own thread, so it is uncaught and goes to whatever
        // default handler the started game has in place. The join waits for that handler before
        // the crash request is awaited.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in a game thread");
        });
        crashing.start();
        crashing.join();
        SdkServer.Request crash = awaitRequest("/crash", 1);
        assertTrue(crash.form.get("crashInfo").contains("IllegalStateException: boom in a game thread"));
    }

    @Test
    public void reportedEventCarriesItsKeyNameIdsAndSession() throws Exception {
        // the report host is fixed in the code: its requests are captured by the local server
        captureHttps(server().port());
        startGame();
        AppActivity.ZgReportEvent("guide.step1", "新手引导", "");
        JSONObject event = null;
        // Other reports may reach the same path first, so requests 1, 2, and so on are parsed in
        // turn until one carries the guide.step1 key.
        for (int n = 1; event == null || !"guide.step1".equals(event.getString("event_key")); n++) {
            event = new JSONObject(awaitRequest("/publish/publish/public/report", n).body);
        }
        assertEquals("新手引导", event.getString("event_name"));
        assertEquals(101, event.getInt("tgid"));
        assertEquals(1001, event.getInt("gid"));
        assertEquals(66, event.getInt("cid"));
        assertEquals(ZgSdk.infoBean.getSessionID(), event.getString("session_id"));
        assertFalse(event.getString("session_id").isEmpty());
        assertEquals(ZgSdk.infoBean.getAndroidId(), event.getString("device_id"));
    }

    private static void captureHttps(int port) {
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier test in this JVM
        }
    }
}
