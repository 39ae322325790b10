/*
 * Keeps a persistent status-bar notification showing current weather for the first saved address.
 * A queued job calls refreshWeather, which loads the address and any cached weather, draws the
 * notification at once, and then either reuses data younger than 15 minutes or posts a network
 * fetch on the handler. The refreshing flag is shared between the worker thread, which spins in
 * onHandleWork until it clears, and the handler callbacks (stopRefresh, onSuccess and the error
 * paths), which clear it and redraw. updateNotification reads weatherEntity, formattedAddress and
 * refreshing, so callers set those before drawing.
 */
package com.elnerel.weather.radar.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationManagerCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.activities.SettingActivity;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.weather.Currently;
import com.elnerel.weather.radar.models.weather.WeatherEntity;
import com.elnerel.weather.radar.network.RequestType;
import com.elnerel.weather.radar.network.WeatherCallback;
import com.elnerel.weather.radar.network.WeatherFetcher;
import com.elnerel.weather.radar.receiver.ClockReceiver;
import com.elnerel.weather.radar.util.LocaleHelper;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class OngoingNotificationService extends JobIntentService implements Response.ErrorListener, WeatherCallback {

  private Address address = new Address();
  private WeatherEntity weatherEntity;
  private String formattedAddress;
  /**
   * Volatile because handler callbacks on the main looper clear it while the worker thread reads
   * it in the onHandleWork loop; without it that loop might never see the change.
   */
  private volatile boolean refreshing = false;
  /**
   * Created at field initialisation with no looper argument, so it binds to the thread that
   * constructs the service and posted work runs there, not on the job's worker thread.
   */
  private Handler handler = new Handler();

  public static void enqueueWork(Context context, Intent intent) {
    // JobIntentService needs the same job id, here 121, on every enqueue for this class.
    enqueueWork(context, OngoingNotificationService.class, 121, intent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    DebugLog.loge("");
  }

  @Override
  protected void onHandleWork(@NonNull Intent intent) {
    // refreshWeather only posts work, so the empty loop below keeps the job alive until a callback
    // clears refreshing; if refreshWeather returns before setting it (no address or no
    // coordinates), the loop exits at once.
    refreshWeather();
    // Giu service chay cho den khi lam moi xong
    while (refreshing) {}
  }

  /** Ham duoc goi khi service duoc gan vao 'Context'. */
  @Override
  protected void attachBaseContext(Context newBase) {
    // Wraps the base context so resources resolve in the locale chosen by the app.
    super.attachBaseContext(LocaleHelper.applyLocale(newBase));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    DebugLog.loge("OngoingNotificationService onDestroy");
  }

  /** Ham làm mới dữ liệu. */
  public void refreshWeather() {
    try {
      // Reset first so an address from an earlier run is not reused when the saved list is now
      // empty.
      address = null;
      List<Address> addressList = ApplicationModules.getAddressList(this);
      if (addressList != null && !addressList.isEmpty()) {
        address = addressList.get(0);
      }

      // With no saved address, notification 1122 is removed and refreshing stays false.
      if (address == null) {
        NotificationManagerCompat.from(this).cancel(1122);
        return;
      }

      if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
        formattedAddress = address.getFormatted_address();
        double lat = address.getGeometry().getLocation().getLat();
        double lng = address.getGeometry().getLocation().getLng();

        // Kiem tra trong DB co chua
        weatherEntity = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(address));
        // Set before the first draw so the notification shows the refresh animation instead of the
        // button.
        refreshing = true;
        if (weatherEntity != null) {
          updateNotification();
          // Freshness check: data updated 10 minutes ago gives 600000 < 900000 ms, so the cache is
          // used and stopRefresh runs 1.5 s later; data 20 minutes old falls through to a fetch.
          if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 15 * DateUtils.MINUTE_IN_MILLIS) {
            DebugLog.loge(
                "\nUse data in DB - Data updated: "
                    + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
            handler.postDelayed(() -> stopRefresh(), 1500);
            return;
          }
        } else {
          updateNotification();
        }
        // The result comes back through onSuccess, onError or onErrorResponse, each of which
        // clears refreshing.
        handler.post(() -> fetchWeather(lat, lng));
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      // On any failure the flag is cleared and the notification redrawn with the refresh button
      // before stopping.
      refreshing = false;
      updateNotification();
      stopSelf();
    }
  }

  /** Ham huy phiên service. */
  private void stopRefresh() {
    refreshing = false;
    updateNotification();
    stopSelf();
  }

  private void fetchWeather(double latitude, double longitude) {
    new WeatherFetcher(RequestType.NOTIFI_TEMP_WEATHER, this).getWeatherData(latitude, longitude, -1);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void updateNotification() {
    // When the user turns the setting off, the existing notification is removed and nothing is
    // drawn.
    if (!WeatherFormatter.isOngoingNotificationEnabled(this)) {
      NotificationManagerCompat.from(this).cancel(1122);
      return;
    }

    Context localizedContext = LocaleHelper.applyLocale(this);
    Notification.Builder builder = new Notification.Builder(this);
    RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_custom_notification);
    String shortTime = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
    remoteViews.setTextViewText(R.id.tv_time_system, use12HourFormat() ? UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a") : shortTime);
    remoteViews.setTextViewText(R.id.tv_address_name, formattedAddress);

    if (weatherEntity != null) {
      Currently currently = weatherEntity.getCurrently();
      int temp = 0;
      String temperature;
      // Stored as a string; Boolean.parseBoolean gives false for null or anything other than
      // "true", so Celsius is the default.
      boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
      // Nhiet do am duoc doi sang level rieng cua icon
      if (isFahrenheit) {
        temp = (int) Math.round(currently.getTemperature());
        temperature = temp + "\u00b0F (" + WeatherFormatter.translateSummary(currently.getSummary(), localizedContext) + ")";
        // Negative readings map to icon levels above the positive ones, so the displayed text
        // keeps the real value: -5 °F becomes level 145 and -130 °F level 270; values outside the
        // range keep their own value.
        if (-130 <= temp && temp <= -1) {
          temp = 140 - temp;
        }
      }
      else {
        temp = (int) Math.round(WeatherFormatter.toCelsius(currently.getTemperature()));
        temperature = temp + "\u00b0C (" + WeatherFormatter.translateSummary(currently.getSummary(), localizedContext) + ")";
        // Same mapping in Celsius: -1 becomes level 61 and -5 level 65.
        if (-60 <= temp && temp <= -1) {
          temp = 60 - temp;
        }
      }

      if (isFahrenheit) {
        // The second argument picks the level within the level-list drawable.
        builder.setSmallIcon(R.drawable.temp_image_f, temp);
      }
      else {
        builder.setSmallIcon(R.drawable.temp_image_c, temp);
      }

      int resId = WeatherFormatter.getWeatherIcon(currently.getSummary(), currently.getIcon(), false);
      remoteViews.setTextViewText(R.id.tv_temperature, temperature);
      remoteViews.setImageViewResource(R.id.iv_large_weather, resId);
    }
    else {
      // Without weather data a dash and a generic cloud icon are shown.
      remoteViews.setTextViewText(R.id.tv_temperature, "--");
      remoteViews.setImageViewResource(R.id.iv_large_weather, R.drawable.ic_cloudy_min);
      builder.setSmallIcon(R.drawable.ic_cloudy_min);
    }

    Intent intent = new Intent(this, SettingActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Tapping the notification opens SettingActivity; FLAG_UPDATE_CURRENT replaces the extras of
    // an existing matching PendingIntent.
    builder.setContentIntent(PendingIntent.getActivity(this, PendingIntent.FLAG_UPDATE_CURRENT, intent, PendingIntent.FLAG_UPDATE_CURRENT));

    Intent intentRefresh = new Intent(this, ClockReceiver.class);
    intentRefresh.setAction("REFRESH_ONGOING_NOTIFICATION");
    // The refresh button broadcasts REFRESH_ONGOING_NOTIFICATION to ClockReceiver.
    remoteViews.setOnClickPendingIntent(R.id.iv_refresh_notification, PendingIntent.getBroadcast(this, PendingIntent.FLAG_UPDATE_CURRENT, intentRefresh, PendingIntent.FLAG_UPDATE_CURRENT));

    builder.setAutoCancel(true);
    builder.setContent(remoteViews);
    builder.setOngoing(true);
    builder.setOnlyAlertOnce(true);

    // While refreshing, the animated view replaces the refresh button so it cannot be pressed
    // again.
    if (refreshing) {
      remoteViews.setViewVisibility(R.id.iv_refresh_notification, View.INVISIBLE);
      remoteViews.setViewVisibility(R.id.iv_refresh_notification_animation, View.VISIBLE);
    }
    else {
      remoteViews.setViewVisibility(R.id.iv_refresh_notification, View.VISIBLE);
      remoteViews.setViewVisibility(R.id.iv_refresh_notification_animation, View.INVISIBLE);
    }

    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    assert nm != null;

    // Android O and later need a channel; creating an existing channel again does not change its
    // importance.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel notificationChannel = new NotificationChannel("weather_ongoing_notification", getString(R.string.txt_notification), NotificationManager.IMPORTANCE_HIGH);
      builder.setChannelId("weather_ongoing_notification");
      nm.createNotificationChannel(notificationChannel);
    }

    Notification notification = builder.build();
    // With setOngoing, this keeps "clear all" from removing the notification.
    notification.flags |= Notification.FLAG_NO_CLEAR;

    // Reusing id 1122 replaces the previous notification rather than adding another.
    nm.notify(1122, notification);
  }

  public boolean use12HourFormat() {
    return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
  }

  @Override
  public void onSuccess(RequestType requestType, String response, String locationText) {
    // Cleared first so the redraw shows the refresh button and the loop in onHandleWork can end.
    refreshing = false;
    if (requestType.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
      // A null parse result is redrawn as the placeholder, and nothing is saved.
      weatherEntity = WeatherFormatter.parseWeatherEntity(response);
      updateNotification();

      if (weatherEntity != null) {
        // The timestamp lets the next run within 15 minutes reuse this entry instead of fetching.
        weatherEntity.setUpdatedTime(System.currentTimeMillis());
        if (address != null) {
          weatherEntity.setAddressFormatted(address.getFormatted_address());
          ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(address), weatherEntity);
        }
      }
    }
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    // Waits one second before clearing the flag and redrawing.
    handler.postDelayed(() -> onFailureRefresh(), 1000);
  }

  /** Ham xu ly khi lam moi khong thanh cong do request bi loi. */
  private void onFailureRefresh() {
    refreshing = false;
    updateNotification();
  }

  @Override
  public void onError(RequestType requestType, int errorCode, String errorMessage) {
    handler.postDelayed(() -> onErrorRefreshDone(), 1000);
  }

  /** Ham xu ly khi lam moi khong thanh cong voi onError. */
  private void onErrorRefreshDone() {
    refreshing = false;
    updateNotification();
  }
}
