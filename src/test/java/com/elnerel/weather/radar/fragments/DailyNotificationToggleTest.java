package com.elnerel.weather.radar.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.SystemWork;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.Preference;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.location.Geometry;
import com.elnerel.weather.radar.models.location.Location;
import com.elnerel.weather.radar.service.DailyNotificationService;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.evernote.android.job.JobManager;

import org.joda.time.DateTimeZone;
import org.junit.After;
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
public class DailyNotificationToggleTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DateTimeZone zone = DateTimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        WebServices.start();
    }

    @After
    public void tearDown() {
        DateTimeZone.setDefault(zone);
    }

    /** Puts the device in a time zone where it is now hour:minute. */
    static void setClock(int hour, int minute) {
        long day = TimeUnit.DAYS.toMillis(1);
        long offset = Math.floorMod(TimeUnit.MINUTES.toMillis(hour * 60 + minute) - System.currentTimeMillis() % day, day);
        DateTimeZone.setDefault(DateTimeZone.forOffsetMillis((int) (offset > day / 2 ? offset - day : offset)));
    }

    @Test
    public void drawerToggleSchedulesTheSlotsAndTheNoonJobPostsTheTemperature() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, context);
        Address paris = new Address();
        paris.setFormatted_address("Paris, France");
        paris.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        Preference.saveAddress(context, paris);
        ApplicationModules.getInstants().saveWeatherData(context, "Paris, France", WeatherFormatter.parseWeatherEntity(
                "{\"currently\":{\"temperature\":77.0,\"summary\":\"Clear\",\"icon\":\"clear-day\"}}"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        activity.findViewById(R.id.tg_alarm).performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context));
        for (String tag : new String[]{"DailyNotificationJob_1", "DailyNotificationJob_2", "DailyNotificationJob_3"}) {
            assertEquals(1, JobManager.instance().getAllJobRequestsForTag(tag).size());
        }

        setClock(12, 2);
        SystemWork.runJob("DailyNotificationJob_2");
        assertEquals(1, SystemWork.run(DailyNotificationService.class));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("25\u00b0C (" + context.getString(R.string.summary_clear) + ")",
                shadowOf(shadowOf(manager).getNotification(1100)).getContentText().toString());
    }
}
