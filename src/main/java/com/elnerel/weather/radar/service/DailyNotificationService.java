/*
 * Runs the daily weather notification as a JobIntentService job. onHandleWork compares the
 * scheduled hour with the clock, formatted with Joda-Time, and checks a per-day-and-hour sent
 * flag. fetchWeather then chooses an address, shows a notification from stored weather, and asks
 * the network for new data when the stored copy is missing or at least 15 minutes old. onSuccess
 * shows the notification again and stores the parsed weather under the address id, using the
 * address and weather fields that fetchWeather set.
 */
package com.elnerel.weather.radar.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.JobIntentService;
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
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DailyNotificationService extends JobIntentService implements Response.ErrorListener, WeatherCallback {

    private String formattedAddress;
    private Address address = new Address();
    private WeatherEntity weather;
    private Handler handler = new Handler();
    private String sentFlag;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The service works through the context returned by LocaleHelper.applyLocale, so the
        // resources it fetches come from that context.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        DebugLog.loge("");
        // Only work that carries HOUR_OF_DAY is acted on; any other intent does nothing.
        if (intent.getExtras() != null && intent.getExtras().containsKey("HOUR_OF_DAY")) {
            int hour = intent.getExtras().getInt("HOUR_OF_DAY");
            int currentHour = Integer.parseInt(formatDate(System.currentTimeMillis(), "HH"));
            int currentMinutes = Integer.parseInt(formatDate(System.currentTimeMillis(), "mm"));
            DebugLog.loge("hour: " + hour);
            DebugLog.loge("currentHour: " + currentHour);
            DebugLog.loge("currentMinutes: " + currentMinutes);
            sentFlag = formatDate(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;
            // A notification goes out only from minute 0 through minute 5 of the scheduled hour:
            // hour 7 at 07:05 passes, and at 07:10 it is skipped.
            if (hour == currentHour && currentMinutes <= 5) {
                // A stored flag equal to today's date plus this hour means the slot was already
                // handled; writing the flag before the fetch keeps a second run from sending
                // again.
                if (!SharedPreference.getString(this, "com.elnerel.weather.radar.DAILY_NOTIFICATION_FLAG", "").equals(sentFlag)) {
                    SharedPreference.setString(this, "com.elnerel.weather.radar.DAILY_NOTIFICATION_FLAG", sentFlag);
                    fetchWeather();
                }
            }
        }
    }

    /**
     * Formats epoch milliseconds with a Joda-Time pattern in the default time zone; with "mm" at
     * 07:05 it returns "05", which parses to 5.
     */
    private String formatDate(long value, String format) {
        DateTimeFormatter dtf = DateTimeFormat.forPattern(format);
        dtf.withLocale(Locale.ENGLISH);
        return dtf.print(value);
    }

    private void showWeatherNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (weather != null) {
            Currently currently = weather.getCurrently();
            // The title is the rounded Celsius value plus the translated summary; when the
            // Fahrenheit setting, stored as a string, parses to true, the raw temperature with °F
            // is used instead.
            String title = Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) + "\u00b0C (" + WeatherFormatter.translateSummary(currently.getSummary(), this) + ")";
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
            if (isFahrenheit) {
                title = Math.round(currently.getTemperature()) + "\u00b0F (" + WeatherFormatter.translateSummary(currently.getSummary(), this) + ")";
            }
            int icon = WeatherFormatter.getWeatherIcon(currently.getSummary(), currently.getIcon(), true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setContentTitle(formattedAddress)
                    .setContentText(title)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setSmallIcon(icon);

            //Versions O and above cannot display notification without it
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating the channel on every show reuses any existing channel with this id
                // rather than adding a second one.
                NotificationChannel mChannel = new NotificationChannel("weather_daily_notification",
                        getString(R.string.txt_notification), NotificationManager.IMPORTANCE_HIGH);
                builder.setChannelId("weather_daily_notification");
                assert notificationManager != null;
                notificationManager.createNotificationChannel(mChannel);
            }
            Notification notifi = builder.build();
            // This assignment replaces all of the builder's flags with auto-cancel alone.
            notifi.flags = Notification.FLAG_AUTO_CANCEL;
            assert notificationManager != null;
            // The fixed id 1100 makes each new notification replace the previous one and lets
            // fetchWeather cancel it.
            notificationManager.notify(1100, notifi);
        }
    }

    private void fetchWeather() {
        Type mType = new TypeToken<Address>() {
        }.getType();
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // Reset first, so the address never comes from an earlier job on this instance.
        address = null;
        if (isCurrentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", mType, this);
        } else if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
            address = Preference.getAddressList(this).get(0);
        }

        // Without an address, the previous notification is cancelled and no new one is shown.
        if (address == null) {
            NotificationManagerCompat nm = NotificationManagerCompat.from(this);
            nm.cancel(1100);
        }

        // An address without geometry or location coordinates ends the run, and in that case the
        // old notification is not cancelled.
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            formattedAddress = address.getFormatted_address();
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();
            weather = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(address));
            showWeatherNotification();
            // Stored data younger than 900000 ms (15 minutes) is reused: updated 14 minutes ago,
            // 840000 < 900000, so no request is made, while data 16 minutes old triggers one if
            // the network is up.
            if (weather != null && System.currentTimeMillis() - weather.getUpdatedTime() < 900000L) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                return;
            }

            if (WeatherFormatter.isNetworkConnected(this)) {
                // The request is posted to the Handler's looper, the main thread on which the
                // service was created, instead of being made on the job's worker thread.
                handler.post(() -> requestWeather(lat, lng));
            }
        }
    }

    private void requestWeather(double latitude, double longitude) {
        new WeatherFetcher(RequestType.NOTIFI_WEATHER, this).getWeatherData(latitude, longitude, 0L);
    }

    @Override
    public void onSuccess(RequestType type, String response, String requestData) {
        if (type.equals(RequestType.NOTIFI_WEATHER)) {
            // If parsing yields null, showWeatherNotification shows nothing and nothing is saved.
            weather = WeatherFormatter.parseWeatherEntity(response);
            showWeatherNotification();
            if (weather != null) {
                // Stamped with the current time, so the 15-minute freshness check in fetchWeather
                // applies to this copy.
                weather.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weather.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(address), weather);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.loge("");
    }

    /**
     * Request failures are dropped, and any notification built from stored data remains.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onError(RequestType type, int errorCode, String data) {

    }
}
