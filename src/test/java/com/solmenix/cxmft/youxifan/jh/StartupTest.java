/*
 * Follows the launcher's splash sequence under Robolectric. launch starts the splash, dialogs are
 * answered by button label, and permission requests are answered through answer. startMain returns
 * the AppActivity the splash goes on to. ZgSdk's static settings are set before launch to steer
 * each path. The @After empties addPermissionList so a list set by one test does not reach the
 * next.
 */
package com.solmenix.cxmft.youxifan.jh;

import static com.solmenix.cxmft.youxifan.jh.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Process;
import android.widget.TextView;

import com.talsaren.sdk.ZgSdk;
import com.talsaren.sdk.utils.Utils;

import java.util.Arrays;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The launcher's splash flow: parameter check, privacy consent, permissions, device id, then the
 * game's main activity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private static final String PRIVACY = "zgsdk_privacy_fragment";

    @After
    public void restore() {
        ZgSdk.addPermissionList = new String[0];
    }

    @Test
    public void firstStartAsksConsentThenStartsTheGame() throws Exception {
        Activity splash = launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertNotNull(find(privacy.getWindow().getDecorView(), "个人信息保护指引"));
        click(privacy, "同意");
        // After consent the splash goes on to the game's activity, which must then be m_Instance.
        AppActivity game = startMain(splash);
        assertSame(game, AppActivity.m_Instance);
        // the device id came from the MSA service through the 1_0_23 provider
        assertFalse(ZgSdk.oaid.isEmpty());
        // The oaid is also saved under my_oaid_data in the SDK's shared preferences.
        assertEquals(ZgSdk.oaid, ZgSdk.sharedPreferences.getString("my_oaid_data", ""));

        // On a second launch consent is remembered: no privacy fragment is added and the splash
        // goes straight to AppActivity.
        Activity again = launch();
        assertNull(again.getFragmentManager().findFragmentByTag(PRIVACY));
        assertEquals(AppActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningAsksToConfirmAndExitEndsTheProcess() throws Exception {
        Activity splash = launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // Declining opens a second dialog. "我再看看" closes it and leaves the privacy dialog showing,
        // while "退出游戏" kills the process and starts no activity.
        click(privacy, "不同意");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotSame(privacy, confirm);
        click(confirm, "我再看看");
        assertFalse(confirm.isShowing());
        assertTrue(privacy.isShowing());

        click(privacy, "不同意");
        click(ShadowDialog.getLatestDialog(), "退出游戏");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aDeviceIdServiceThatCannotLoadStillStartsTheGame() throws Exception {
        // the 2_ layouts load the service's native library, which this device lacks
        ZgSdk.oaidVer = "2_5_0";
        // The device id lookup failing must not stop startup: the permission is still asked and
        // answered, and oaid stays empty.
        ZgSdk.addPermissionList = new String[] {Manifest.permission.CAMERA};
        Activity splash = launch();
        click(ShadowDialog.getLatestDialog(), "同意");
        answer(splash, true);
        AppActivity game = startMain(splash);
        assertSame(game, AppActivity.m_Instance);
        assertTrue(ZgSdk.oaid.isEmpty());
    }

    @Test
    public void missingMetaDataShowsABlockingAlertAndStartsNothing() throws Exception {
        // A topGameId of 0 makes the alert name that key. Even after 3 s of idling, no privacy
        // fragment is added and no activity is started.
        ZgSdk.topGameId = 0;
        Activity splash = launch();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        TextView message = alert.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("topGameId"));
        idleFor(3000);
        assertNull(splash.getFragmentManager().findFragmentByTag(PRIVACY));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void privacyDialogGrowsByOneLineForEachListedEntry() throws Exception {
        // Three entries separated by @@@@ give three extra rows. The height is a base of 275 dp in
        // landscape or 260 dp otherwise, plus 23 dp per entry, each converted with Utils.dip2px.
        ZgSdk.showPrivacyList = "存储权限@@@@设备信息@@@@网络权限";
        launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        int base = ZgSdk.infoBean.getOri() == Configuration.ORIENTATION_LANDSCAPE ? Utils.dip2px(275) : Utils.dip2px(260);
        assertEquals(base + 3 * Utils.dip2px(23), privacy.getWindow().getAttributes().height);
    }

    @Test
    public void permissionListFollowsTheGameAndChannelRules() throws Exception {
        String phone = Manifest.permission.READ_PHONE_STATE;
        String write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String read = Manifest.permission.READ_EXTERNAL_STORAGE;
        ZgSdk.addPermissionList = new String[] {Manifest.permission.CAMERA, phone, write, read};
        // a game below topGameId 3 on a storage-free channel keeps the phone state only
        ZgSdk.topGameId = 2;
        ZgSdk.channelName = "vivo";
        Activity splash = launch();
        click(ShadowDialog.getLatestDialog(), "同意");
        // With topGameId 2 and channel vivo, both storage permissions are dropped, and CAMERA and
        // READ_PHONE_STATE stay in the order given.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, phone), requested(splash));
        answer(splash, false);
        startMain(splash);

        // channel 18 drops the phone state and keeps storage
        ZgSdk.topGameId = 2;
        ZgSdk.channelName = "gamefan";
        ZgSdk.channelId = 18;
        // No consent click is needed on this launch, because the first run's consent is
        // remembered.
        splash = launch();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, write, read), requested(splash));
        answer(splash, true);
        startMain(splash);

        // topGameId 3 or more never asks for the phone state
        ZgSdk.topGameId = 3;
        ZgSdk.channelId = 66;
        // With only READ_PHONE_STATE listed and topGameId 3 the list ends up empty, so no request
        // is made at all.
        ZgSdk.addPermissionList = new String[] {phone};
        splash = launch();
        assertNull(shadowOf(splash).getLastRequestedPermission());
        startMain(splash);
    }

    @Test
    public void permissionsAreNotAskedAgainWithinTheInterval() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Sets requestPermissionIntervalHour to 24 in the app's meta-data, so a second launch
        // within that window skips the request even though the first was denied.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putInt("requestPermissionIntervalHour", 24);
        ZgSdk.addPermissionList = new String[] {Manifest.permission.CAMERA};
        Activity splash = launch();
        click(ShadowDialog.getLatestDialog(), "同意");
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), requested(splash));
        answer(splash, false);
        startMain(splash);

        splash = launch();
        assertNull(shadowOf(splash).getLastRequestedPermission());
        startMain(splash);
    }

    private static java.util.List<String> requested(Activity splash) {
        // Reads the permissions of the most recent request only.
        return Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions);
    }

    private static void answer(Activity splash, boolean granted) {
        String[] permissions = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[permissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Delivers one result per requested permission, all granted or all denied, through the
        // splash's own callback.
        splash.onRequestPermissionsResult(235, permissions, results);
    }
}
