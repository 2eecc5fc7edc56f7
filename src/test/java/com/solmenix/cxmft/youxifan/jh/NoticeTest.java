/*
 * Exercises local notices end to end on Robolectric's alarm and notification shadows.
 * push_messages schedules an alarm a given number of seconds ahead. Firing that alarm posts a
 * notification with the text, and del_messages cancels every pending alarm. idle() after each call
 * lets work posted to the main looper run before the shadows are inspected.
 */
package com.solmenix.cxmft.youxifan.jh;

import static com.solmenix.cxmft.youxifan.jh.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Local notices: push_messages sets an alarm, PushReceiver shows the notice, del_messages cancels.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Test
    public void pushedNoticeIsShownWhenItsAlarmFiresAndDeleteCancelsIt() throws Exception {
        AppActivity game = startGame();
        ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
        NotificationManager notifications = game.getSystemService(NotificationManager.class);

        AppActivity.push_messages("体力已回满", 3600);
        idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // 3600 seconds must put the trigger more than 3,500,000 ms past now; the 100 s margin
        // absorbs the time spent between scheduling and this check.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 3500 * 1000L);
        alarms.fireAlarm(alarm);
        idle();
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("体力已回满", shadowOf(shown).getContentText().toString());

        AppActivity.push_messages("明日登录领奖", 7200);
        idle();
        // The fired alarm has left the list, so only the new 7200 s notice is still scheduled.
        assertEquals(1, alarms.getScheduledAlarms().size());
        AppActivity.del_messages();
        idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void noticesSetBeforeARestartKeepTheirAlarmsAndAreStillCancelled() throws Exception {
        AppActivity game = startGame();
        ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
        AppActivity.push_messages("体力已回满", 3600);
        idle();
        // a new process starts the in-memory count again
        AppActivity.noticeCount = 0;
        AppActivity.push_messages("明日登录领奖", 7200);
        idle();
        assertEquals(2, alarms.getScheduledAlarms().size());
        AppActivity.del_messages();
        idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aTimeNotInTheFutureSetsNothing() throws Exception {
        AppActivity game = startGame();
        // A negative delay, 60 seconds in the past, must schedule nothing.
        AppActivity.push_messages("过期", -60);
        idle();
        assertTrue(shadowOf(game.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }
}
