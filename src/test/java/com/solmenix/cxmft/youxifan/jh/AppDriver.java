/*
 * Helpers for Robolectric tests that run the real app on a fake main looper against a local
 * SdkServer. launch and startGame go through the steps a first start takes. The await helpers
 * poll: each round idles the main looper so posted work and callbacks run, then checks the log or
 * the server for the wanted line or request. What the app told the script is read back from the
 * log under the bridge's tag, so tests assert on those lines.
 */
package com.solmenix.cxmft.youxifan.jh;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

/**
 * Drives the app as a player and the game script do: the launcher, the privacy dialog, then the
 * game's main activity, whose static entries the tests call as the script does.
 */
final class AppDriver {

    static SdkServer server() throws Exception {
        // Each call goes through SdkServer.start, which tests also use to bring a stopped server
        // back.
        return SdkServer.start();
    }

    /** Starts the launcher activity through the launcher intent and runs past the splash delays. */
    static Activity launch() throws Exception {
        // Otherwise requests from an earlier test would count toward awaitRequest's numbers.
        server().clearRequests();
        Context context = RuntimeEnvironment.getApplication();
        // an installed app is signed: the host gives the package a signing certificate
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature("308201a2")};
        // Uses the manifest's launcher activity rather than a named class, so the test follows
        // whatever the app declares.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // Fake looper time only; no real waiting happens here.
        idleFor(2100);
        return splash;
    }

    /** A first start: launcher, 同意 in the privacy dialog, then the main activity it starts. */
    static AppActivity startGame() throws Exception {
        Activity splash = launch();
        // Takes the latest dialog as the privacy dialog; a launch that shows none makes click
        // fail.
        click(ShadowDialog.getLatestDialog(), "同意");
        return startMain(splash);
    }

    /** Starts the activity the splash asked for, as the system would. */
    static AppActivity startMain(Activity splash) {
        // Idles first, so that a start posted by the splash is recorded before it is read.
        idle();
        // Robolectric only records the intent; the test builds the activity itself from it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash started nothing", next);
        AppActivity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        idle();
        return game;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What the app told the game script so far. */
    static List<String> script() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** Runs the main looper until found gives a value, for up to five seconds. */
    static <T> T await(String what, Callable<T> found) throws Exception {
        // 500 rounds with a 10 ms sleep make the five seconds, not counting the time spent in idle
        // and in found.
        for (int i = 0; i < 500; i++) {
            idle();
            T value = found.call();
            if (value != null) {
                return value;
            }
            // Real time, so background threads such as HTTP calls can make progress between
            // rounds.
            Thread.sleep(10);
        }
        throw new AssertionError("none in five seconds: " + what);
    }

    /** The n-th log line under tag that starts with prefix. */
    static String awaitLog(String tag, String prefix, int n) throws Exception {
        return await("log " + n + " under " + tag + " starting " + prefix, () -> {
            int seen = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                // ++seen counts only matching lines and n is 1-based, so n = 2 returns the second
                // match.
                if (item.msg.startsWith(prefix) && ++seen == n) {
                    return item.msg;
                }
            }
            return null;
        });
    }

    /** The n-th request to path. */
    static SdkServer.Request awaitRequest(String path, int n) throws Exception {
        return await("request " + n + " to " + path, () -> {
            List<SdkServer.Request> found = server().requests(path);
            // n is 1-based: n = 1 gives found.get(0).
            return found.size() >= n ? found.get(n - 1) : null;
        });
    }

    static String awaitScript(String prefix) throws Exception {
        return awaitLog(Cocos2dxJavascriptJavaBridge.TAG, prefix, 1);
    }

    static boolean logged(String tag, String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The latest dialog, once it is showing text. */
    static Dialog awaitDialog(String text) throws Exception {
        return await("dialog showing " + text, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The text must be somewhere in the dialog's views, so a dialog that is still showing
            // older content isn't taken.
            boolean shown = dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
            return shown ? dialog : null;
        });
    }

    static void click(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " on screen", view);
        // idle runs whatever the click posted before the caller looks again.
        view.performClick();
        idle();
    }

    static View find(View view, String text) {
        // Matches the whole text exactly; a partial or differently spaced text isn't found.
        return find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Casting null gives null, so a missing view yields null rather than an exception.
        return type.cast(find(view, type::isInstance));
    }

    /**
     * Depth-first, parent before children, returning the first match; null when no view in the
     * tree matches.
     */
    static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private AppDriver() {
    }
}
