package com.elnerel.weather.radar.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.SystemWork;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.Preference;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.location.Geometry;
import com.elnerel.weather.radar.models.location.Location;
import com.elnerel.weather.radar.service.OngoingNotificationService;
import com.elnerel.weather.radar.util.NotificationScheduler;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.evernote.android.job.JobManager;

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

    @Before
    public void setUp() throws Exception {
        WebServices.start();
    }

    @Test
    public void drawerToggleShowsTheFirstLocationsTemperatureAndClearsEverythingWhenOff() throws Exception {
        // Not the first launch, current location off: the first location is the saved Paris,
        // whose cache (77 °F, just fetched) is fresh.
        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, context);
        Address paris = new Address();
        paris.setFormatted_address("Paris, France");
        paris.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        Preference.saveAddress(context, paris);
        ApplicationModules.getInstants().saveWeatherData(context, "Paris, France", WeatherFormatter.parseWeatherEntity(
                "{\"currently\":{\"temperature\":77.0,\"summary\":\"Clear\",\"icon\":\"clear-day\"}}"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        activity.findViewById(R.id.tg_notifi_ongoing).performClick();

        assertTrue(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context));
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").size());
        assertEquals(1, SystemWork.run(OngoingNotificationService.class));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1122);
        TextView temperature = notification.contentView.apply(context, null).findViewById(R.id.tv_temperature);
        assertEquals("25\u00b0C (" + context.getString(R.string.summary_clear) + ")", temperature.getText().toString());

        // Below O the app also keeps alarm 102; turning the toggle off clears it with the rest
        // (cancelling its PendingIntent is what removes the alarm).
        NotificationScheduler.start(context);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarm = shadowOf(alarms).peekNextScheduledAlarm().operation;
        activity.findViewById(R.id.tg_notifi_ongoing).performClick();
        assertNull(shadowOf(manager).getNotification(1122));
        assertTrue(JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").isEmpty());
        assertTrue(shadowOf(alarm).isCanceled());
    }
}
