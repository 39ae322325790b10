/*
 * Keeps the overlay state in pager and pagerAdapter: both are non-null exactly while a lock screen
 * window is attached or being attached, which makes showLockScreen run at most once at a time and
 * closeLockScreen do nothing when no overlay is up. A receiver registered in onCreate and removed
 * in onDestroy turns screen-off into showLockScreen and the unlock action into closeLockScreen.
 * The adapter gets this service in three listener roles, so button taps and touch hand-offs come
 * back here. On O and later the service stays in the foreground with a minimal notification.
 */
package com.elnerel.weather.radar.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.lockscreen.LockScreenPagerAdapter;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.weather.WeatherEntity;
import com.elnerel.weather.radar.util.AppStoreHelper;
import com.elnerel.weather.radar.util.NotificationPermissionChecker;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.weather.listener.LockScreenController;
import com.elnerel.weather.radar.weather.listener.OnWeatherItemClickListener;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;

import java.util.List;

/**
 * The weather lock screen. While the setting is on the service runs and, when the screen goes
 * off (or it is started while the device is locked), shows the pages of LockScreenPagerAdapter
 * in an overlay window above the keyguard. The overlay closes on the unlock bar and on the
 * unlock broadcast.
 */
public class ServiceLockScreen extends Service implements LockScreenController, OnWeatherItemClickListener,
        LockScreenPagerAdapter.ScreenListener {

    /**
     * Custom action handled by screenReceiver; broadcasting it closes the overlay.
     */
    private static final String ACTION_UNLOCK = "com.elnerel.weather.radar.weather.unlock";
    private static final String CHANNEL_ID = "weather_lock_screen";
    /**
     * Differs from NewsService's 1144, so the two foreground notifications do not replace each
     * other.
     */
    private static final int NOTIFICATION_ID = 1133;

    private WindowManager windowManager;
    private ViewPager pager;
    private LockScreenPagerAdapter pagerAdapter;

    /**
     * Held in a field so onDestroy unregisters the same instance that onCreate registered.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                showLockScreen();
            } else if (ACTION_UNLOCK.equals(intent.getAction())) {
                closeLockScreen();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched once and shared by showLockScreen and closeLockScreen, which add and remove the
        // same view.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(ACTION_UNLOCK);
        // Screen-off reaches only receivers registered at runtime.
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // LockScreenReceiver starts this with startForegroundService on O and later, which needs
        // startForeground for every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, buildNotification());
        }
        // When started while the screen is off or the keyguard is up, the overlay appears at once
        // instead of waiting for the next screen-off.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (!WeatherFormatter.isScreenOn(this)
                || (keyguardManager != null && keyguardManager.isKeyguardLocked())) {
            showLockScreen();
        }
        // Sticky, so after the process is killed the system restarts the service and onCreate
        // registers the receiver again; the intent may then be null, which this method never
        // reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The window is removed first; unregisterReceiver throws for a receiver that is not
        // registered, hence the catch.
        closeLockScreen();
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        super.onDestroy();
    }

    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
            }
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_lock_home)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.msg_lock_screen_on))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();
    }

    /** Shows the first saved address with its stored weather (null when none is stored). */
    private void showLockScreen() {
        // A second screen-off while the overlay is up returns here, so at most one window is
        // attached; without the overlay permission nothing is shown.
        if (pager != null || !RuntimePermissions.checkOverlayPermission(this)) {
            return;
        }
        // Both stay null when no address is saved, and the adapter is then built with null weather
        // and name.
        String addressName = null;
        WeatherEntity weather = null;
        List<Address> addresses = ApplicationModules.getAddressList(this);
        if (!addresses.isEmpty()) {
            Address address = addresses.get(0);
            addressName = address.getFormatted_address();
            weather = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(address));
        }

        pager = new ViewPager(this);
        // This service fills the adapter's controller, item click and screen listener roles, so
        // the page callbacks below reach it.
        pagerAdapter = new LockScreenPagerAdapter(this, weather, addressName, this, this, this,
                new NotificationPermissionChecker(this), pager);
        pager.setAdapter(pagerAdapter);

        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Full screen and laid out over the whole display; FLAG_SHOW_WHEN_LOCKED puts it above the
        // keyguard. Without FLAG_NOT_FOCUSABLE it takes touches and keys, unlike the news card.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        // On failure the state is released so the next screen-off can try again rather than being
        // blocked by a non-null pager.
        try {
            windowManager.addView(pager, params);
        } catch (Exception e) {
            DebugLog.loge(e);
            releasePager();
        }
    }

    /** Removing the adapter destroys its pages, which unregisters them from the observers. */
    private void releasePager() {
        // The adapter must still be referenced for unregisterTimeTick, so the fields are cleared
        // last, which lets showLockScreen run again.
        pager.setAdapter(null);
        pagerAdapter.unregisterTimeTick();
        pager = null;
        pagerAdapter = null;
    }

    @Override
    public void closeLockScreen() {
        // Returns early when no overlay is up, so repeated unlock broadcasts and the call from
        // onDestroy do nothing.
        if (pager == null) {
            return;
        }
        try {
            // removeView can throw if the window is already gone; releasePager still runs so the
            // state is reset.
            windowManager.removeView(pager);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        releasePager();
    }

    @Override
    public void onListTouched() {
        // Stops the pager from treating the drag as a page swipe while a list is being scrolled.
        if (pager != null) {
            pager.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public void onUnlockBarTouched() {
        // Same hand-off while the unlock bar is being dragged.
        if (pager != null) {
            pager.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Camera, share and rate open another app, so the lock screen closes for it. The settings
     * button and its Done are handled by the adapter's dialog.
     */
    @Override
    public void onViewClicked(View view, boolean isCurrentAddress) {
        // Ids other than the three below are ignored here.
        int id = view.getId();
        if (id == R.id.iv_camera_lock) {
            Intent camera = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            // NEW_TASK is needed to start an activity from a service context; a missing camera app
            // is only logged.
            camera.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(camera);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // The overlay closes even when the camera failed to open.
            closeLockScreen();
        } else if (id == R.id.iv_share_details_lock) {
            AppStoreHelper.shareApp(this);
            closeLockScreen();
        } else if (id == R.id.iv_rate_details_lock) {
            AppStoreHelper.openStorePage(this);
            closeLockScreen();
        }
    }
}
