/*
 * Drives sign-in and account switching through AppActivity's static entries, as the game script
 * does, against a local SdkServer. Success is judged by the script calls logged under the bridge's
 * tag and by the requests the server saw: the first LoginMHA call must carry the server's user.
 * The failure cases stop or replace the server, then expect LoginMHAFailed with no user signed in.
 */
package com.solmenix.cxmft.youxifan.jh;

import static com.solmenix.cxmft.youxifan.jh.AppDriver.*;
import static org.junit.Assert.*;

import android.content.Context;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServer;

/**
 * Sign-in and account switch, as the game script calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Signs in as the script does and gives the SDK server's user. */
    static JSONObject signIn() throws Exception {
        AppActivity.Signin(AppActivity.MessageType.SignInTalsaRen);
        return loggedIn(1);
    }

    /** The user of the n-th sign-in that reached the script. */
    static JSONObject loggedIn(int n) throws Exception {
        // Waits for the script call first and then takes the answer to the matching /login
        // request, so the n-th call pairs with the n-th request.
        awaitLog(Cocos2dxJavascriptJavaBridge.TAG, "g_HttpMgr.LoginMHA(", n);
        return new JSONObject(awaitRequest("/login", n).answer).getJSONObject("data");
    }

    @Test
    public void signInTellsTheScriptTheServersUser() throws Exception {
        startGame();
        assertFalse(AppActivity.IsUserLogin());
        JSONObject user = signIn();
        assertEquals("g_HttpMgr.LoginMHA(\"" + user.getString("token") + "\",\"" + user.getInt("uid") + "\",\""
                + user.getString("uname") + "\",\"" + user.getInt("gid") + "\");", script().get(0));
        assertEquals(1001, user.getInt("gid"));
        assertTrue(AppActivity.IsUserLogin());
    }

    @Test
    public void aUserNameWithQuotesReachesTheScriptAsOneArgument() throws Exception {
        startGame();
        // the install's channel account, as the channel SDK keeps it
        RuntimeEnvironment.getApplication().getSharedPreferences("yy_release_account", Context.MODE_PRIVATE)
                .edit().putString("pid", "阿\"飞\\").commit();
        JSONObject user = signIn();
        String call = script().get(0);
        // Drops the call prefix and the closing ");" (two characters) and parses the rest as a
        // JSON array. A name escaped badly shows up as a parse error or a wrong count.
        JSONArray args = new JSONArray("[" + call.substring("g_HttpMgr.LoginMHA(".length(), call.length() - 2) + "]");
        assertEquals(4, args.length());
        assertEquals(user.getString("uname"), args.getString(2));
        assertEquals(user.getString("token"), args.getString(0));
    }

    @Test
    public void signInWithTheServerDownTellsTheScriptItFailed() throws Exception {
        startGame();
        // The finally block restarts the server so that later tests find it.
        SdkServer.stop();
        try {
            AppActivity.Signin(AppActivity.MessageType.SignInTalsaRen);
            awaitScript("g_HttpMgr.LoginMHAFailed();");
            assertFalse(AppActivity.IsUserLogin());
        } finally {
            SdkServer.start();
        }
    }

    @Test
    public void signInWithAServerThatNeverAnswersTellsTheScriptItFailed() throws Exception {
        startGame();
        int port = server().port();
        SdkServer.stop();
        // takes the connection and the request, and answers nothing
        try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            AppActivity.Signin(AppActivity.MessageType.SignInTalsaRen);
            idle();
            Thread.sleep(5000);
            awaitScript("g_HttpMgr.LoginMHAFailed();");
        } finally {
            SdkServer.start();
        }
    }

    @Test
    public void switchAccountLogsOutThenSignsInAgain() throws Exception {
        startGame();
        JSONObject first = signIn();
        AppActivity.SwitchAccount(AppActivity.MessageType.SwitchAccount);
        JSONObject second = loggedIn(2);
        // The script hears LogOut before the second LoginMHA.
        assertEquals("g_HttpMgr.LogOut();", script().get(1));
        assertTrue(script().get(2).startsWith("g_HttpMgr.LoginMHA(\"" + second.getString("token")));
        // A new token shows that a second login took place rather than a reuse of the first.
        assertNotEquals(first.getString("token"), second.getString("token"));
        // one channel account per install: the same user comes back
        assertEquals(first.getInt("uid"), second.getInt("uid"));
        assertTrue(AppActivity.IsUserLogin());
    }
}
