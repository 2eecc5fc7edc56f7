/*
 * Turns an alarm's broadcast into a system notification titled with the app's label and showing
 * the text from the intent extras.
 */
package org.cocos2dx.javascript;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Shows a notice set by AppActivity.pushMessage when its alarm fires.
 */
public class PushReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "push_messages";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing noticeId gives 0. Notices with the same id replace each other rather than
        // stack.
        int noticeId = intent.getIntExtra("noticeId", 0);
        String noticeStr = intent.getStringExtra("noticeStr");
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android 8 on a notification needs a channel; creating one that already exists
        // changes nothing, so it is done on every broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The app's own icon serves as the small icon, and auto-cancel removes the notice once it
        // is tapped.
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(appName)
                .setContentText(noticeStr)
                .setAutoCancel(true);
        manager.notify(noticeId, builder.build());
    }
}
