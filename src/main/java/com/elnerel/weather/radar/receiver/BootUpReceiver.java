/*
 * Restores background features after the device boots, each behind its own preference: the news
 * service, the ongoing notification, the daily notification schedule, the lock-screen receiver and
 * service, and, on releases before O, the location service. The steps run in order inside one try
 * block, so an exception in one step skips every step after it.
 */
package com.elnerel.weather.radar.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.util.NotificationScheduler;
import com.elnerel.weather.radar.news.NewsHelper;
import com.elnerel.weather.radar.service.LocationService;
import com.elnerel.weather.radar.service.ServiceLockScreen;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;

public class BootUpReceiver extends BroadcastReceiver {

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.loge("BootUpReceiver");

        try {
            //Start news after restart devices if news service is enable in Settings
            if (NewsHelper.isDailyNewsEnabled(context)) {
                // The news service starts only when the app may draw over other apps; without that
                // permission it stays off even when it is enabled.
                if (RuntimePermissions.checkOverlayPermission(context)) {
                    NewsHelper.startNewsService(context);
                }
            }

            //Start ongoing notification after restart devices if enable in Settings
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
                NotificationScheduler.startOngoingNotification(context);
            }

            // This setting is stored as a string, and parseBoolean is true only for "true" in any
            // letter case, so a missing or other value leaves the schedule off.
            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context))) {
                NotificationScheduler.scheduleDailyNotifications(context);
            }

            if (PreferenceHelper.isLockScreenEnable(context)) {
                registerLockScreenReceiver(context);
                // From O on, a background app is restricted from using startService, so the
                // lock-screen service is started here only on older releases.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // LockScreenService;
                    Intent lockIntent = new Intent(context, ServiceLockScreen.class);
                    context.startService(lockIntent);
                }
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                //Start service get current location
                Intent service = new Intent(context, LocationService.class);
                context.startService(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerLockScreenReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // Registered on the application context because a manifest receiver's own context may
            // not register receivers, and screen on/off broadcasts reach only receivers registered
            // at runtime.
            context.getApplicationContext().registerReceiver(new LockScreenReceiver(), filter);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
