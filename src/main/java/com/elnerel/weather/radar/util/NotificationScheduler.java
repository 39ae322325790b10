/*
 * Starts, refreshes and cancels the ongoing notification, and schedules three daily notification
 * jobs. The ongoing notification is started by enqueuing work on OngoingNotificationService. It is
 * refreshed by a repeating broadcast alarm with request code 102. It is cleared by removing
 * notification 1122, cancelling its job and cancelling that alarm. Daily scheduling first cancels
 * service alarms 111 to 113 and the three tagged jobs, then schedules the three jobs again.
 */
package com.elnerel.weather.radar.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.elnerel.weather.radar.notification.DailyNotificationJob;
import com.elnerel.weather.radar.notification.OngoingNotificationJob;
import com.elnerel.weather.radar.receiver.AlarmOngoingNotification;
import com.elnerel.weather.radar.service.AlarmService;
import com.elnerel.weather.radar.service.OngoingNotificationService;
import com.evernote.android.job.JobManager;

public class NotificationScheduler {

    public static void startOngoingNotification(Context context) {
        Intent ongoingIntent = new Intent();
        // The enqueued Intent carries no action or extras.
        OngoingNotificationService.enqueueWork(context, ongoingIntent);
    }

    /**
     * Sets alarm 102, which refreshes the ongoing notification through AlarmOngoingNotification
     * every 15 minutes, the first time at once. clearOngoingNotification cancels it.
     */
    public static void start(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmOngoingNotification.class);
        // Request code 102 together with an Intent for AlarmOngoingNotification identifies this
        // alarm; cancelOngoingAlarm must build the same pair for the cancel to match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 102, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC alarms do not wake a sleeping device, and inexact repeating lets the system shift
        // the firing time to batch alarms.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }

    public static void clearOngoingNotification(Context context) {

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Removes the notification shown under id 1122.
        notificationManager.cancel(1122);

        OngoingNotificationJob.cancelOngoingNotification();

        // Cancel alarm manager ongoing notification
        cancelOngoingAlarm(context);
    }

    private static void cancelOngoingAlarm(Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmOngoingNotification.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 102,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
            assert alarmManager != null;
            alarmManager.cancel(pendingIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void scheduleDailyNotifications(Context context) {
        // Cancel previous schedules
        cancelNotificationAlarms(context);

        // Schedule the daily notification jobs, at hours 6, 12 and 18
        // These tags must stay identical to the ones passed to cancelAllForTag, or rescheduling
        // leaves old jobs running beside the new ones.
        DailyNotificationJob.scheduleDailyNotification("DailyNotificationJob_1", 6);

        DailyNotificationJob.scheduleDailyNotification("DailyNotificationJob_2", 12);

        DailyNotificationJob.scheduleDailyNotification("DailyNotificationJob_3", 18);
    }

    /**
     * Each cancel matches on the AlarmService intent plus request codes 111, 112 and 113, so any
     * alarm set with another code or intent is left in place.
     */
    public static void cancelNotificationAlarms(Context context) {
        Intent myIntent = new Intent(context, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // First schedule
        PendingIntent pendingIntent = PendingIntent.getService(context, 111, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        assert alarmManager != null;
        alarmManager.cancel(pendingIntent);

        // Second schedule
        pendingIntent = PendingIntent.getService(context, 112, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);

        // Third schedule
        pendingIntent = PendingIntent.getService(context, 113, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);

        // Get an instance of the JobManager
        JobManager jobManager = JobManager.instance();
        jobManager.cancelAllForTag("DailyNotificationJob_1");
        jobManager.cancelAllForTag("DailyNotificationJob_2");
        jobManager.cancelAllForTag("DailyNotificationJob_3");
    }
}
