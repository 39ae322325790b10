/*
 * Checks that the boot-completed broadcast brings back every feature stored as enabled: the
 * ongoing notification, the daily notification jobs, the lock-screen receiver and the news
 * service. SystemWork is installed as a shadow, and its run count shows how often
 * OngoingNotificationService's work ran. The saved place and the feature preferences are all
 * stored before the broadcast is sent.
 */
package com.elnerel.weather.radar.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elnerel.weather.radar.Fixtures;
import com.elnerel.weather.radar.SystemWork;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.news.NewsService;
import com.elnerel.weather.radar.service.OngoingNotificationService;
import com.evernote.android.job.JobManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemWork.class)
public class BootUpReceiverTest {

    @Test
    public void bootBringsBackEachEnabledFeature() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Fixtures.savePlace(context, "Paris, France", 48.8566, 2.3522, true);
        // Each feature stored as its switch stores it; the news is on by default.
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, context);
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
        // Overlay drawing is granted so that the lock-screen feature can be brought back.
        ShadowSettings.setCanDrawOverlays(true);
        // Clears the services started during setup, so the last check sees only what the boot
        // started.
        shadowOf(context).clearStartedServices();

        // setPackage makes the broadcast explicit to this app; idling the main looper then
        // delivers it and runs the work the receiver posts.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SystemWork.run(OngoingNotificationService.class) > 0);
        // The ongoing notification must be posted under id 1122.
        assertNotNull(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1122));
        // Exactly one job per daily tag, so the boot does not schedule duplicates.
        for (String tag : Fixtures.DAILY_TAGS) {
            assertEquals(1, JobManager.instance().getAllJobRequestsForTag(tag).size());
        }
        assertTrue(shadowOf(context).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).stream()
                .anyMatch(receiver -> receiver instanceof LockScreenReceiver));
        // The first service started after the clear is NewsService, even though no news preference
        // was set.
        assertEquals(NewsService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
    }
}
