/*
 * Shows the daily weather notification when an alarm fires for a scheduled hour. onHandleIntent
 * checks that the current time is within the first five minutes of that hour and that a
 * per-day-and-hour flag is not yet stored. fetchWeather then picks the address and shows a
 * notification from cached weather. When that cache is missing or 15 minutes old and the network
 * is up, it also requests fresh data. onSuccess parses the reply, shows the notification again and
 * saves the weather under the address id; the address and weather fields carry the state from the
 * fetch to this callback.
 */
package com.elnerel.weather.radar.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.Preference;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.network.RequestType;
import com.elnerel.weather.radar.network.WeatherCallback;
import com.elnerel.weather.radar.network.WeatherFetcher;
import com.elnerel.weather.radar.util.LocaleHelper;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.weather.Currently;
import com.elnerel.weather.radar.models.weather.WeatherEntity;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

public class AlarmService extends IntentService implements Response.ErrorListener, WeatherCallback {

    private String formattedAddress;
    private Address address = new Address();
    private WeatherEntity weather;
    private Handler handler = new Handler();
    private String sentFlag;
    private static String notificationChannelId = "weather_daily_notification";
    private static int notificationChannelImportance = NotificationManager.IMPORTANCE_HIGH;

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleHelper.applyLocale, so resources read by this
        // service come from the returned context.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            if (intent.getExtras() != null && intent.getExtras().containsKey("HOUR_OF_DAY")) {
                int hour = intent.getExtras().getInt("HOUR_OF_DAY");
                // The HH pattern yields an hour from 00 to 23, so "08" parses to 8 and can be
                // compared with the alarm's hour.
                int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
                int currentMinutes = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));
                DebugLog.loge("hour: " + hour);
                DebugLog.loge("currentHour: " + currentHour);
                DebugLog.loge("currentMinutes: " + currentMinutes);
                // The flag joins the day/month/year date with the scheduled hour, so each hour
                // slot is sent at most once a day, even if the alarm fires twice.
                sentFlag = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;
                // For example, an alarm for hour 8 that runs at 08:03 passes (3 <= 5), while one
                // that runs at 08:06 or at 07:59 sends nothing.
                if (hour == currentHour && currentMinutes <= 5) {
                    if (!SharedPreference.getString(this, "com.elnerel.weather.radar.DAILY_NOTIFICATION_FLAG", "").equals(sentFlag)) {
                        // The flag is stored before the fetch, so a fetch that fails still counts
                        // the slot as sent.
                        SharedPreference.setString(this, "com.elnerel.weather.radar.DAILY_NOTIFICATION_FLAG", sentFlag);
                        fetchWeather();
                    }
                }
            }
        }
    }

    private void showWeatherNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (weather != null) {
            Currently currently = weather.getCurrently();
            String title = Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) + "\u00b0C (" + WeatherFormatter.translateSummary(currently.getSummary(), this) + ")";
            // The unit setting is stored as a string; when it parses to true, the raw temperature
            // is shown with °F, and otherwise the Celsius title built above is kept.
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
            if (isFahrenheit) {
                title = Math.round(currently.getTemperature()) + "\u00b0F (" + WeatherFormatter.translateSummary(currently.getSummary(), this) + ")";
            }
            int icon = WeatherFormatter.getWeatherIcon(currently.getSummary(), currently.getIcon(), true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Tapping the notification opens MainActivity; FLAG_CANCEL_CURRENT cancels any earlier
            // pending intent with request code 0, so the new one carries this intent.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setContentTitle(formattedAddress)
                    .setContentText(title)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setSmallIcon(icon);

            //Versions O and above cannot display notification without it
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(notificationChannelId,
                        getString(R.string.txt_notification), notificationChannelImportance);
                builder.setChannelId(notificationChannelId);
                notificationManager.createNotificationChannel(mChannel);
            }
            Notification notifi = builder.build();
            // This plain assignment replaces the builder's flags with auto-cancel alone, so a tap
            // dismisses the notification.
            notifi.flags = Notification.FLAG_AUTO_CANCEL;
            // Id 1100 is also used by the cancel in fetchWeather and by the second show from
            // onSuccess, so each of these replaces or removes the same notification.
            notificationManager.notify(1100, notifi);
        }
    }

    private void fetchWeather() {
        Type mType = new TypeToken<Address>() {
        }.getType();
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        address = null;
        if (isCurrentLocation) {
            // With current location on, the address saved under KEY_OBJECT_ADDRESS is used;
            // otherwise the first saved address is used, if the list is not empty.
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", mType, this);
        } else if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
            address = Preference.getAddressList(this).get(0);
        }

        if (address == null) {
            NotificationManagerCompat nm = NotificationManagerCompat.from(this);
            nm.cancel(1100);
        }

        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            formattedAddress = address.getFormatted_address();
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();
            // The cached weather is shown right away, before the code decides whether to refresh
            // it.
            weather = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(address));
            showWeatherNotification();
            // 900000 ms is 15 minutes: data updated 10 minutes ago (600000 ms) is kept and no
            // request is sent, while data 20 minutes old is refreshed.
            if (weather != null && System.currentTimeMillis() - weather.getUpdatedTime() < 900000L) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                return;
            }

            if (WeatherFormatter.isNetworkConnected(this)) {
                // The request is posted to the Handler created with the service, which runs on the
                // main thread's looper, because onHandleIntent runs on a worker thread.
                handler.post(() -> requestWeather(lat, lng));
            }
        }
    }

    private void requestWeather(double latitude, double longitude) {
        new WeatherFetcher(RequestType.NOTIFI_WEATHER, this).getWeatherData(latitude, longitude, 0L);
    }

    @Override
    public void onSuccess(RequestType type, String response, String requestData) {
        // The parsed reply rebuilds the notification; it is then stamped with the current time and
        // saved under the address id, so a later run within 15 minutes reuses it.
        if (type.equals(RequestType.NOTIFI_WEATHER)) {
            weather = WeatherFormatter.parseWeatherEntity(response);
            showWeatherNotification();
            if (weather != null) {
                weather.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weather.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(address), weather);
                }
            }
        }
    }

    /**
     * Request failures are ignored, and any notification already shown from cached data stays as
     * it is.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onError(RequestType type, int errorCode, String data) {

    }
}
