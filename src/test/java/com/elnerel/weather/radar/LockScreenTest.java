package com.elnerel.weather.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.models.weather.WeatherEntity;
import com.elnerel.weather.radar.receiver.BootUpReceiver;
import com.elnerel.weather.radar.service.ServiceLockScreen;
import com.elnerel.weather.radar.util.WeatherFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void lockButtonTurnsOnTheLockScreenShownAtScreenOnWithTheFirstLocationsWeather() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = HomeLaunch.launch().get();
        TestSupport.waitFor(() -> HomeLaunch.firstWeather(app) != null, 20);
        WeatherEntity weather = HomeLaunch.firstWeather(app);

        activity.findViewById(R.id.ll_lock_home).performClick();
        assertTrue(PreferenceHelper.isLockScreenEnable(app));
        assertEquals(app.getString(R.string.msg_lock_screen_on), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_lock_home,
                shadowOf(((ImageView) activity.findViewById(R.id.iv_lock_home)).getDrawable()).getCreatedFromResId());
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // After a boot the screen events reach LockScreenReceiver, which starts the service from
        // its audio focus callback.
        new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ServiceLockScreen.class.getName(), start.getComponent().getClassName());

        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        Robolectric.buildService(ServiceLockScreen.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = windows();
        View lockScreen = windows.get(windows.size() - 1);
        assertEquals(ApplicationModules.getAddressList(app).get(0).getFormatted_address(), ((TextView) lockScreen.findViewById(R.id.tv_address_lock)).getText().toString());
        assertEquals(Math.round(WeatherFormatter.toCelsius(weather.getCurrently().getTemperature())),
                Integer.parseInt(((TextView) lockScreen.findViewById(R.id.tv_temperature_lock)).getText().toString()));

        View unlockBar = lockScreen.findViewById(R.id.iv_unlock);
        drag(unlockBar, 0, unlockBar.getWidth());
        assertFalse(windows().contains(lockScreen));
    }

    @Test
    public void withoutOverlayPermissionTheSettingsScreenIsAskedAndTheSwitchGoesBack() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = HomeLaunch.launch().get();
        shadowOf(activity).clearNextStartedActivities();

        activity.findViewById(R.id.ll_lock_home).performClick();
        answerOverlayRequest(activity);
        assertFalse(PreferenceHelper.isLockScreenEnable(app));
        assertEquals(R.drawable.ic_unlock_home,
                shadowOf(((ImageView) activity.findViewById(R.id.iv_lock_home)).getDrawable()).getCreatedFromResId());

        ToggleButton drawerSwitch = activity.findViewById(R.id.tg_lock_screen);
        drawerSwitch.performClick();
        answerOverlayRequest(activity);
        assertFalse(drawerSwitch.isChecked());
        assertFalse(PreferenceHelper.isLockScreenEnable(app));

        // Granted in the settings screen: the switch stays on and the lock screen is on.
        drawerSwitch.performClick();
        ShadowSettings.setCanDrawOverlays(true);
        answerOverlayRequest(activity);
        assertTrue(drawerSwitch.isChecked());
        assertTrue(PreferenceHelper.isLockScreenEnable(app));
    }

    @Test
    public void settingsDialogTurnsOnTheDailyNotificationAndOffTheLockScreen() {
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        Robolectric.buildService(ServiceLockScreen.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View lockScreen = windows().get(windows().size() - 1);

        lockScreen.findViewById(R.id.iv_setting_lock).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ToggleButton notification = dialog.findViewById(R.id.tg_notifi_screen_menu);
        ToggleButton lock = dialog.findViewById(R.id.tg_lock_screen_menu);
        assertFalse(notification.isChecked());
        assertTrue(lock.isChecked());
        notification.performClick();
        lock.performClick();
        dialog.findViewById(R.id.tvDoneLock).performClick();

        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));
        assertTrue(WeatherFormatter.isDailyNotificationRunning(app));
        assertFalse(PreferenceHelper.isLockScreenEnable(app));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(windows().contains(lockScreen));
    }

    private List<View> windows() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private static void answerOverlayRequest(Activity activity) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
