/*
 * Runs one MainActivity through three system broadcasts against the web-services stub. A minute
 * tick must rewrite the shown page's hour text and send a widget update. Losing the network must
 * show the no-network toast, and getting it back must reload the saved places into the pager. A
 * locale change followed by recreation must start MainActivity again with FLAG_ACTIVITY_CLEAR_TASK
 * and finish the old activity. Each step relies on the state the one before leaves.
 */
package com.elnerel.weather.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.weather.WeatherAds;
import com.elnerel.weather.radar.widgets.WidgetHost;
import com.elnerel.weather.radar.widgets.WidgetProvider_4x2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import webstub.WebServices;

@RunWith(RobolectricTestRunner.class)
public class ClockNetworkLocaleTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void tickRedrawsClockAndWidgetsNetworkBackReloadsAndLocaleChangeRestartsTheTask() throws Exception {
        WebServices.start();
        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, context);
        Fixtures.savePlace(context, "Paris, France", 48.8566, 2.3522, false);
        // clockListener is static, so any value left by an earlier test is cleared; the wait below
        // then sees only this launch.
        WeatherAds.clockListener = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The shown page takes the clock (here once swiped to the next page and back) and loads.
        ViewPager pager = controller.get().findViewById(R.id.pager);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(2);
        pager.setCurrentItem(1);
        TestSupport.waitFor(() -> WeatherAds.clockListener != null
                && ApplicationModules.getInstants().getWeatherData(context, "Paris, France") != null, 30);

        // Minute tick: the shown page's clock and the placed widgets are redrawn.
        TextView hour = ((Fragment) WeatherAds.clockListener).getView().findViewById(R.id.tvHour);
        // The hour text is blanked, so only a redraw after the tick can make it match two-digit
        // hours and minutes.
        hour.setText("");
        WidgetHost.install(context).createWidget(WidgetProvider_4x2.class, R.layout.view_widget_4x2);
        // Earlier broadcasts are cleared, so widgetsUpdated sees only updates sent after the tick.
        shadowOf(context).clearBroadcastIntents();
        broadcast(Intent.ACTION_TIME_TICK);
        TestSupport.waitFor(() -> hour.getText().toString().matches("\\d\\d:\\d\\d") && widgetsUpdated(), 20);

        // Offline: a toast. Back online: the saved list (one more place meanwhile) is reloaded.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(context.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        Fixtures.savePlace(context, "Rome, Italy", 41.9028, 12.4964, false);
        // The page count is read after Rome is saved but before the network returns, so only the
        // reload on reconnect can add the extra page.
        int pages = pager.getAdapter().getCount();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(pages + 1, pager.getAdapter().getCount());

        // Locale change: when the system relaunches the screen, the whole task restarts.
        broadcast(Intent.ACTION_LOCALE_CHANGED);
        // Started activities are cleared, so the next started one must come from the recreation.
        shadowOf(context).clearNextStartedActivities();
        controller.recreate();
        Intent restart = shadowOf(context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(controller.get().isFinishing());
    }

    private void broadcast(String action) {
        context.sendBroadcast(new Intent(action));
        // Idling the main looper runs the receivers the broadcast queued before the caller's
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean widgetsUpdated() {
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        // The list is read under its own lock, since waitFor polls it while the app may still be
        // sending broadcasts.
        synchronized (sent) {
            return sent.stream().anyMatch(intent -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()));
        }
    }
}
