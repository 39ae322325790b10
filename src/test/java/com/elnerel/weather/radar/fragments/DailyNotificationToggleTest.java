/*
 * Robolectric tests of the daily notification slots, using the SystemWork shadow to run a
 * scheduled job by tag and then count the service runs it triggers. runAt moves Joda's default
 * zone so the device's local time is a chosen hour and minute, and tearDown puts the zone back.
 * The first test turns the slots on from the drawer toggle and checks the noon slot's text. The
 * second test checks that a slot posts only in its first five minutes, only once, and not without
 * a saved place.
 */
package com.elnerel.weather.radar.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.elnerel.weather.radar.Fixtures;
import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.SystemWork;
import com.elnerel.weather.radar.database.Preference;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.service.DailyNotificationService;
import com.elnerel.weather.radar.util.NotificationScheduler;
import com.evernote.android.job.JobManager;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemWork.class)
public class DailyNotificationToggleTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The zone is captured when the test is created because runAt changes the global default,
     * which tearDown restores after each test.
     */
    private final DateTimeZone zone = DateTimeZone.getDefault();

    @After
    public void tearDown() {
        DateTimeZone.setDefault(zone);
    }

    /**
     * Runs the slot's job with the device (Joda's default zone, which the service reads) where it
     * is now hour:minute; true when 1100 is then shown.
     */
    private boolean runAt(String tag, int hour, int minute) throws Exception {
        long day = TimeUnit.DAYS.toMillis(1);
        // The target time of day minus the current UTC time of day, reduced into the range 0 to
        // one day. For example, at 20:00 UTC with a 12:02 target, floorMod turns minus 7 h 58 min
        // into 16 h 02 min.
        long offset = Math.floorMod(TimeUnit.MINUTES.toMillis(hour * 60 + minute) - System.currentTimeMillis() % day, day);
        // Offsets over half a day are shifted back by a day, so 16 h 02 min becomes minus 7 h 58
        // min; the result stays within twelve hours either side and fits in an int.
        DateTimeZone.setDefault(DateTimeZone.forOffsetMillis((int) (offset > day / 2 ? offset - day : offset)));
        SystemWork.runJob(tag);
        // Each job run must start DailyNotificationService exactly once.
        assertEquals(1, SystemWork.run(DailyNotificationService.class));
        return shadowOf(manager).getNotification(1100) != null;
    }

    @Test
    public void drawerToggleSchedulesTheSlotsAndTheNoonJobPostsTheTemperature() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, context);
        Fixtures.savePlace(context, "Paris, France", 48.8566, 2.3522, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two idle seconds let startup work finish before the toggle is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        activity.findViewById(R.id.tg_alarm).performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context));
        // The toggle must create exactly one job request for each slot tag.
        for (String tag : Fixtures.DAILY_TAGS) {
            assertEquals(1, JobManager.instance().getAllJobRequestsForTag(tag).size());
        }
        // 12:02 falls inside the noon slot's window, and the posted text is the stub's temperature
        // with the clear-sky summary.
        assertTrue(runAt("DailyNotificationJob_2", 12, 2));
        assertEquals("25\u00b0C (" + context.getString(R.string.summary_clear) + ")",
                shadowOf(shadowOf(manager).getNotification(1100)).getContentText().toString());
    }

    @Test
    public void postsOncePerSlotInItsFirstFiveMinutesAndNoneWithoutALocation() throws Exception {
        Fixtures.savePlace(context, "Paris, France", 48.8566, 2.3522, true);
        NotificationScheduler.scheduleDailyNotifications(context);

        // 11:59 is before the window and 12:06 is past it, while 12:05 is still inside, so the
        // window covers minutes 0 through 5.
        assertFalse(runAt("DailyNotificationJob_2", 11, 59));
        assertFalse(runAt("DailyNotificationJob_2", 12, 6));
        assertTrue(runAt("DailyNotificationJob_2", 12, 5));
        manager.cancelAll();
        // After the notice is cancelled, a second run in the same slot posts nothing, so each slot
        // posts once.
        assertFalse(runAt("DailyNotificationJob_2", 12, 2));

        // Another slot posts again; at 18:00, with the place removed, that notice is taken away.
        assertTrue(runAt("DailyNotificationJob_1", 6, 0));
        // Removes the only saved place, at index 0.
        Preference.removeDataBase(context, 0);
        assertFalse(runAt("DailyNotificationJob_3", 18, 0));
    }
}
