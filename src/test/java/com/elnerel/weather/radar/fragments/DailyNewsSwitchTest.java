/*
 * Robolectric test of the daily weather news opt-in, run with overlay drawing refused at first.
 * The permission dialog is refused on two launches, after which a third launch no longer asks and
 * news stays off. Tapping the switch turns news on and asks again, and the dialog's positive
 * button opens the overlay permission settings. Once drawing is allowed, an unlock broadcast
 * starts NewsService. Running that service adds a window whose text begins with the news label and
 * names the first saved place.
 */
package com.elnerel.weather.radar.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.elnerel.weather.radar.HomeLaunch;
import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.TestSupport;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.news.NewsHelper;
import com.elnerel.weather.radar.news.NewsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DailyNewsSwitchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void offAfterTwoRefusalsThenTheSwitchAsksAgainAndTheNewsShowsAtTheNextUnlock() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        // Each launch refuses the permission dialog with its negative button, then closes the home
        // screen before the next launch.
        for (int launch = 1; launch <= 2; launch++) {
            ActivityController<MainActivity> home = HomeLaunch.launch();
            HomeLaunch.showingDialog(app, R.string.lbl_description_today_weather_news_permission)
                    .getActionButton(DialogAction.NEGATIVE).performClick();
            HomeLaunch.close(home);
        }
        MainActivity activity = HomeLaunch.launch().get();
        assertNull(HomeLaunch.showingDialog(app, R.string.lbl_description_today_weather_news_permission));
        assertFalse(NewsHelper.isDailyNewsEnabled(app));
        ToggleButton newsSwitch = activity.findViewById(R.id.tg_daily_weather_news);
        assertFalse(newsSwitch.isChecked());

        // Clears earlier launches, so the next started activity read below is the one the dialog's
        // positive button opens.
        shadowOf(activity).clearNextStartedActivities();
        newsSwitch.performClick();
        // The news flag is on as soon as the switch is tapped, before overlay permission exists.
        assertTrue(NewsHelper.isDailyNewsEnabled(app));
        HomeLaunch.showingDialog(app, R.string.lbl_description_today_weather_news_permission)
                .getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        // Granted there; the news of the first location comes at the next unlock.
        ShadowSettings.setCanDrawOverlays(true);
        // The news text needs the first place's weather, so the broadcast is sent only once that
        // weather is available.
        TestSupport.waitFor(() -> HomeLaunch.firstWeather(app) != null, 20);
        // Cleared so the next started service is the one caused by the unlock broadcast.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NewsService.class.getName(), start.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the test creates one from the
        // captured intent and delivers start command 1.
        Robolectric.buildService(NewsService.class, start).create().startCommand(0, 1);
        List<View> windows = HomeLaunch.windows(app);
        // The news is read from the most recently added window.
        String news = ((TextView) windows.get(windows.size() - 1)).getText().toString();
        assertTrue(news, news.startsWith(app.getString(R.string.lbl_today_weather_news)));
        assertTrue(news, news.contains(ApplicationModules.getAddressList(app).get(0).getFormatted_address()));
    }
}
