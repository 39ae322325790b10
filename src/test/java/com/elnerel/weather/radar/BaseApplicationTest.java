/*
 * Checks what the application does on a cold start below Android O. ColdStart sets the
 * ongoing-notification preference and the overlay permission, then fakes SDK_INT as 7.1 while
 * BaseApplication.onCreate runs. The test then checks four things: the ongoing-notification job
 * succeeds, a ClockReceiver hears the minute tick, NewsService was started, and a repeating alarm
 * targets AlarmOngoingNotification.
 */
package com.elnerel.weather.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.news.NewsService;
import com.elnerel.weather.radar.notification.OngoingNotificationJob;
import com.elnerel.weather.radar.receiver.AlarmOngoingNotification;
import com.elnerel.weather.radar.receiver.ClockReceiver;
import com.evernote.android.job.Job;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplicationTest.ColdStart.class, shadows = SystemWork.class)
public class BaseApplicationTest {

    /** The app started on Android 7.1 with the ongoing notification on and the overlay granted. */
    public static class ColdStart extends BaseApplication {
        @Override
        public void onCreate() {
            // The preference and the overlay grant are set before super.onCreate, so the startup
            // code sees them when it decides what to start.
            PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, this);
            ShadowSettings.setCanDrawOverlays(true);
            int sdk = Build.VERSION.SDK_INT;
            // SDK_INT is a static field shared by the whole run, so finally puts the real value
            // back even when onCreate throws.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
            try {
                super.onCreate();
            } finally {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            }
        }
    }

    @Test
    public void startRegistersJobsClockAndNewsAndSetsTheOngoingAlarmBelowO() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // The job is scheduled and then run by its tag, and its result must be SUCCESS.
        OngoingNotificationJob.scheduleOngoingNotification();
        assertEquals(Job.Result.SUCCESS, SystemWork.runJob("job_ongoing_notification_tag"));

        assertTrue(shadowOf(context).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).stream()
                .anyMatch(receiver -> receiver instanceof ClockReceiver));
        assertEquals(NewsService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmOngoingNotification.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The request code and the fifteen-minute interval are checked exactly, so changing either
        // in the application breaks this test.
        assertEquals(102, shadowOf(alarm.operation).getRequestCode());
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());
    }
}
