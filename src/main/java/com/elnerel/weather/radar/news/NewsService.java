/*
 * Runs as a short-lived service that adds one non-focusable text card to the top of the screen as
 * an overlay window, then records today's date under KEY_LAST_NEWS_DAY so
 * NewsHelper.startNewsService skips later starts that day. onStartCommand promotes the service to
 * foreground on O and later, then builds the card once through showNews; when that fails the
 * service stops itself. The card and the WindowManager are kept in fields so onDestroy can remove
 * the window however the service was stopped.
 */
package com.elnerel.weather.radar.news;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.weather.Currently;
import com.elnerel.weather.radar.models.weather.WeatherEntity;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.List;

/**
 * Draws today's weather news over other apps: address, summary and temperature of the first
 * saved address from its stored weather. A tap closes it. Without stored weather nothing is shown
 * and the day is not used up.
 */
public class NewsService extends Service {

    private static final String CHANNEL_ID = "weather_news";
    private static final int NOTIFICATION_ID = 1144;

    private WindowManager windowManager;
    private TextView newsView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // NewsHelper starts this with startForegroundService on O and later, which requires
        // startForeground promptly, so it comes before any other work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, buildNotification());
        }
        // A repeat start while the card is up does nothing, keeping a single window; a failed
        // first show stops the service.
        if (newsView == null && !showNews()) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.lbl_daily_weather_news), NotificationManager.IMPORTANCE_MIN));
            }
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_cloudy_min)
                .setContentTitle(getString(R.string.lbl_today_weather_news))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();
    }

    /**
     * Returns true only once the window is added; every false return leaves newsView null and
     * KEY_LAST_NEWS_DAY untouched.
     */
    private boolean showNews() {
        // Checked again because the permission can be revoked after NewsHelper checked it.
        if (!RuntimePermissions.checkOverlayPermission(this)) {
            return false;
        }
        List<Address> addresses = ApplicationModules.getAddressList(this);
        if (addresses.isEmpty()) {
            return false;
        }
        Address address = addresses.get(0);
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(address));
        if (weather == null || weather.getCurrently() == null) {
            return false;
        }
        // Math.round gives whole degrees, e.g. a stored 72.4 shows as 72°F, or as 22°C if
        // toCelsius returns 22.44.
        Currently currently = weather.getCurrently();
        // Stored temperatures are in Fahrenheit.
        String temperature = WeatherFormatter.isFahrenheit(this)
                ? Math.round(currently.getTemperature()) + "\u00b0F"
                : Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) + "\u00b0C";

        newsView = new TextView(this);
        newsView.setText(getString(R.string.lbl_today_weather_news) + "\n" + address.getFormatted_address() + "\n"
                + WeatherFormatter.translateSummary(currently.getSummary(), this) + ", " + temperature);
        newsView.setTextColor(0xFFFFFFFF);
        // Alpha 0xCC is about 80% opaque, so the white text stays readable over any app.
        newsView.setBackgroundColor(0xCC000000);
        int padding = UtilsLib.convertDPtoPixel(this, 16);
        newsView.setPadding(padding, padding, padding, padding);
        // Stopping the service makes onDestroy remove the window.
        newsView.setOnClickListener(view -> stopSelf());

        // TYPE_SYSTEM_ALERT cannot be used for app overlays from O on, which take
        // TYPE_APPLICATION_OVERLAY instead.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Full width, content height; FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // On failure the field is reset so onDestroy does not try to remove a view that was never
        // attached.
        try {
            windowManager.addView(newsView, params);
        } catch (Exception e) {
            DebugLog.loge(e);
            newsView = null;
            return false;
        }
        // Written only after the card is on screen, so a failed attempt can be retried the same
        // day.
        SharedPreference.setString(this, NewsHelper.KEY_LAST_NEWS_DAY,
                UtilsLib.getDateTime(System.currentTimeMillis(), "yyyyMMdd"));
        return true;
    }

    @Override
    public void onDestroy() {
        if (newsView != null) {
            try {
                // removeView can throw if the window is already gone; logging it lets
                // super.onDestroy still run.
                windowManager.removeView(newsView);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            newsView = null;
        }
        super.onDestroy();
    }
}
