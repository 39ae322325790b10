/*
 * Follows the lock-screen feature through MainActivity, the boot and screen broadcasts,
 * ServiceLockScreen and the overlay permission screen under Robolectric. The first test drives
 * each step itself: it calls BootUpReceiver directly, broadcasts screen events, invokes the audio
 * focus listener, builds ServiceLockScreen from the recorded start intent and marks the keyguard
 * locked. The lock-screen view is always read as the last window that HomeLaunch.windows lists.
 * The second test denies overlay permission and sends a canceled result back from the settings
 * screen.
 */
package com.elnerel.weather.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.receiver.BootUpReceiver;
import com.elnerel.weather.radar.service.ServiceLockScreen;
import com.elnerel.weather.radar.util.WeatherFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void lockButtonTurnsOnTheLockScreenShownAtScreenOnWithTheFirstLocationsWeather() throws Exception {
        // With overlay permission granted, the lock button turns the feature on instead of asking
        // for the settings screen.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = HomeLaunch.launch().get();
        // The temperature shown later is compared with this first location's weather, so that
        // weather must have loaded.
        TestSupport.waitFor(() -> HomeLaunch.firstWeather(app) != null, 20);

        // One click stores the setting, swaps the home icon to the lock drawable and starts
        // ServiceLockScreen straight away.
        activity.findViewById(R.id.ll_lock_home).performClick();
        assertTrue(PreferenceHelper.isLockScreenEnable(app));
        assertEquals(R.drawable.ic_lock_home, lockIcon(activity));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // After a boot, screen-on reaches LockScreenReceiver, which starts the service from its
        // audio focus callback.
        new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Cleared so that the service start read next comes from the screen-on path and not from
        // the lock button.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Calls the listener of the latest focus request with AUDIOFOCUS_GAIN. The service start
        // intent is read right after this.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ServiceLockScreen.class.getName(), start.getComponent().getClassName());
        // The keyguard is marked locked before the service runs. startCommand(0, 1) passes no
        // flags and start id 1.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        Robolectric.buildService(ServiceLockScreen.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        View lockScreen = lockScreen();
        assertEquals(ApplicationModules.getAddressList(app).get(0).getFormatted_address(), text(lockScreen, R.id.tv_address_lock));
        // The shown value is the rounded Celsius temperature: for example, a converted 21.6 must
        // read 22.
        assertEquals(Math.round(WeatherFormatter.toCelsius(HomeLaunch.firstWeather(app).getCurrently().getTemperature())),
                Integer.parseInt(text(lockScreen, R.id.tv_temperature_lock)));
        View unlockBar = lockScreen.findViewById(R.id.iv_unlock);
        long now = android.os.SystemClock.uptimeMillis();
        // A swipe across the unlock bar: DOWN at x 0, then MOVE and UP at the bar's full width,
        // all at half its height with one timestamp. The view must then be gone from the window
        // list.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float x = action == MotionEvent.ACTION_DOWN ? 0 : unlockBar.getWidth();
            unlockBar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, unlockBar.getHeight() / 2f, 0));
        }
        assertFalse(HomeLaunch.windows(app).contains(lockScreen));

        // Shown again at screen-off; its settings turn the daily notification on and itself off.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Read again as the last window, since the view shown at screen-off is looked up afresh.
        lockScreen = lockScreen();
        lockScreen.findViewById(R.id.iv_setting_lock).performClick();
        // Clicks on the latest dialog, in this order: the notification toggle, the lock-screen
        // toggle, then Done.
        for (int id : new int[]{R.id.tg_notifi_screen_menu, R.id.tg_lock_screen_menu, R.id.tvDoneLock}) {
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
        }
        // The settings must leave the daily notification both enabled and running, and the lock
        // screen both disabled and removed.
        assertTrue(WeatherFormatter.isDailyNotificationEnabled(app) && WeatherFormatter.isDailyNotificationRunning(app));
        assertFalse(PreferenceHelper.isLockScreenEnable(app));
        assertFalse(HomeLaunch.windows(app).contains(lockScreen));
    }

    @Test
    public void withoutOverlayPermissionTheSwitchAsksTheSettingsScreenAndGoesBack() throws Exception {
        // Without overlay permission, clicking the switch asks for the settings screen instead of
        // enabling the feature.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = HomeLaunch.launch().get();
        shadowOf(activity).clearNextStartedActivities();

        ToggleButton drawerSwitch = activity.findViewById(R.id.tg_lock_screen);
        drawerSwitch.performClick();
        // Returning canceled must leave the switch unchecked, the setting off and the home icon
        // unlocked.
        returnFromOverlaySettings(activity);
        assertFalse(drawerSwitch.isChecked());
        assertFalse(PreferenceHelper.isLockScreenEnable(app));
        assertEquals(R.drawable.ic_unlock_home, lockIcon(activity));
    }

    private View lockScreen() {
        // The newest window. This throws IndexOutOfBoundsException if no window is listed.
        return HomeLaunch.windows(app).get(HomeLaunch.windows(app).size() - 1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int lockIcon(Activity activity) {
        // Compares icons by the resource id their drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_lock_home)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Asserts that the pending for-result start is the overlay permission screen, delivers
     * RESULT_CANCELED with no data, then drains the looper so the activity handles the result.
     */
    private static void returnFromOverlaySettings(Activity activity) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
