/*
 * Tests the ongoing temperature notification, id 1122, together with the drawer toggle that turns
 * it on and off. Turning it on stores the setting, schedules a job and shows the cached
 * temperature. Turning it off removes the notification, the job and an alarm. A refresh broadcast
 * fetches again only when the cached forecast is at least 15 minutes old. The SystemWork shadow
 * runs the service's work on demand, and the shown helper reads the notification's text through
 * its inflated content view.
 */
package com.elnerel.weather.radar.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elnerel.weather.radar.Fixtures;
import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.SystemWork;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.receiver.ClockReceiver;
import com.elnerel.weather.radar.service.OngoingNotificationService;
import com.elnerel.weather.radar.util.NotificationScheduler;
import com.evernote.android.job.JobManager;
import com.utility.SharedPreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import webstub.WebServices;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemWork.class)
public class OngoingNotificationToggleTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The cached fixture of 77 °F, shown in Celsius as 25 with the clear-sky summary.
     */
    private final String cached = "25\u00b0C (" + context.getString(R.string.summary_clear) + ")";

    @Before
    public void setUp() throws Exception {
        WebServices.start();
    }

    /** Runs the service's work; returns the temperature the notification then shows. */
    private String shown() throws Exception {
        // Asserts that SystemWork.run returns a positive number before the notification is read.
        assertTrue(SystemWork.run(OngoingNotificationService.class) > 0);
        // Applying the RemoteViews inflates a real view, so the temperature text can be read.
        TextView temperature = shadowOf(manager).getNotification(1122).contentView.apply(context, null).findViewById(R.id.tv_temperature);
        return temperature.getText().toString();
    }

    @Test
    public void drawerToggleShowsTheFirstLocationsTemperatureAndClearsEverythingWhenOff() throws Exception {
        // Not the first launch and current location off: the first location is Paris, cached 77 °F.
        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, context);
        Fixtures.savePlace(context, "Paris, France", 48.8566, 2.3522, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper for two seconds lets the startup work that is posted with a delay
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        activity.findViewById(R.id.tg_notifi_ongoing).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context));
        // Turning on schedules exactly one job under the ongoing-notification tag.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").size());
        assertEquals(cached, shown());

        // Below O the app also keeps alarm 102; turning the toggle off clears it with the rest
        // (cancelling its PendingIntent is what removes the alarm).
        NotificationScheduler.start(context);
        // The alarm's PendingIntent is captured before the toggle is turned off, so its
        // cancellation can be checked afterwards.
        PendingIntent alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation;
        activity.findViewById(R.id.tg_notifi_ongoing).performClick();
        assertNull(shadowOf(manager).getNotification(1122));
        assertTrue(JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").isEmpty());
        // A cancelled PendingIntent is how the alarm is shown to be gone.
        assertTrue(shadowOf(alarm).isCanceled());
    }

    @Test
    public void refreshButtonFetchesOnlyWhenTheCacheIsFifteenMinutesOld() throws Exception {
        // The notification setting is on, so the refresh broadcast is acted on.
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, context);
        Fixtures.savePlace(context, "Paris, France", 48.8566, 2.3522, false);
        // An explicit intent, so the broadcast reaches ClockReceiver.
        Intent refresh = new Intent("REFRESH_ONGOING_NOTIFICATION").setClass(context, ClockReceiver.class);
        // 14 and 15 minutes sit on either side of the limit; 15 minutes already counts as old.
        for (int age : new int[]{14, 15}) {
            long updated = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(age);
            SharedPreference.setString(context, "com.elnerel.weather.radarWEATHER_DATA", new JSONObject()
                    .put("Paris, France", Fixtures.CLEAR_77F + ",\"updatedTime\":" + updated + "}").toString());
            context.sendBroadcast(refresh);
            // Idling delivers the broadcast before the work runs.
            shadowOf(Looper.getMainLooper()).idle();
            String temperature = shown();
            // each refresh updates the notification without alerting again
            assertTrue((shadowOf(manager).getNotification(1122).flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
            long now = ApplicationModules.getInstants().getWeatherData(context, "Paris, France").getUpdatedTime();
            // At 14 minutes the cached text and timestamp stay; at 15 a fetch replaces both with
            // newer values.
            if (age < 15) {
                assertEquals(cached, temperature);
                assertEquals(updated, now);
            } else {
                assertNotEquals(cached, temperature);
                assertTrue(now > updated);
            }
        }
    }
}
