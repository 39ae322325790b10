/*
 * Refreshes weather for one widget's address when queued with the refresh key. onHandleWork
 * resolves the address id, calls refreshAddress, then spins until refreshing clears or 120 s pass.
 * refreshAddress either reuses data younger than 30 minutes, detects the current location first,
 * or requests hourly weather; responses return through onSuccess, which parses and saves them on
 * an io thread with RxJava and handles the result on the main thread. The outcomes end in
 * updateWidget, which clears the flag and redraws the widgets, with address and addressId shared
 * across these steps.
 */
package com.elnerel.weather.radar.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.format.DateUtils;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.models.LocationNetwork;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.location.Geometry;
import com.elnerel.weather.radar.models.location.Location;
import com.elnerel.weather.radar.models.weather.WeatherEntity;
import com.elnerel.weather.radar.network.LocationDetector;
import com.elnerel.weather.radar.network.RequestType;
import com.elnerel.weather.radar.network.WeatherCallback;
import com.elnerel.weather.radar.network.WeatherFetcher;
import com.elnerel.weather.radar.util.PermissionHelper;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.widgets.WidgetStorage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

public class WidgetService extends JobIntentService implements WeatherCallback {

  private Context context;
  private Address address;
  /**
   * Key from the intent extras, used for the refresh bookkeeping in WidgetStorage.
   */
  private String addressId = "";
  private LocationDetector locationDetector;
  private WeatherFetcher weatherFetcher;
  private Handler handler = new Handler();
  /**
   * Volatile because main-thread callbacks clear it while the worker thread polls it.
   */
  private volatile boolean refreshing = false;
  /**
   * Start of the current session, measured against the 120 s timeout.
   */
  private long refreshStartTime = 0L;

  public static void enqueueWork(Context context, Intent intent) {
    // Job id 114 must stay the same on every enqueue for this class.
    enqueueWork(context, WidgetService.class, 114, intent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    this.context = this;
    locationDetector = new LocationDetector(this);
    weatherFetcher = new WeatherFetcher(this);
  }

  @Override
  protected void onHandleWork(@NonNull Intent intent) {
    if (intent.getExtras() != null) {
      try {
        // Session refresh timeout
        refreshStartTime = System.currentTimeMillis();
        Bundle bundle = intent.getExtras();
        // Only intents carrying this key start a refresh; others leave refreshing false, so the
        // loop below ends at once.
        if (bundle.containsKey("com.elnerel.weather.radarWIDGET_REFRESH")) {
          addressId = bundle.getString("ADDRESS_ID");
          address = ApplicationModules.getAddressByName(context, addressId);
          // The address itself may be null; refreshAddress then schedules updateWidget after 1.5
          // s.
          if (addressId != null) {
            refreshAddress(address);
          }
        }
      }
      catch (Exception e) {
        DebugLog.loge(e);
      }

      // Polls until a callback clears refreshing; if 120000 ms pass first, updateWidget runs on
      // this worker thread to end the session.
      while (refreshing) {
        // Neu qua 120 giay khong lam moi dc
        if (System.currentTimeMillis() - refreshStartTime >= 120000L) {
          DebugLog.loge("TIME_OUT");
          updateWidget();
        }
      }
    }
  }

  /**
   * Clears the flag, drops the stored widget entry for this address and redraws every widget.
   */
  private void updateWidget() {
    try {
      DebugLog.loge("Address: " + ApplicationModules.getAddressId(address));
      refreshing = false;
      WidgetStorage.removeWidgetForAddress(ApplicationModules.getAddressId(address));
      WeatherFormatter.updateWidgets(context);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** Ham lam moi widget. */
  public void refreshAddress(Address address) {
    // Set before any branch so the loop in onHandleWork waits for the outcome.
    refreshing = true;
    if (UtilsLib.isNetworkConnect(context) && address != null) {
      DebugLog.loge("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
      // With widgets turned off the session ends straight away.
      if (!WeatherFormatter.isWidgetEnabled(context)) {
        updateWidget();
        return;
      }

      // Bat dich vu dinh vi neu co quyen
      if (PermissionHelper.getInstance().hasLocationPermission(context) && WeatherFormatter.isLocationProviderEnabled(context)) {
        try {
          context.startService(new Intent(context, LocationService.class));
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }

      // Kiem tra neu la dia chi hien tai
      if (address.isCurrentAddress && address.getGeometry() == null) {
        handler.post(() -> requestLocation());
      }
      else {
        double lat = address.getGeometry().getLocation().getLat();
        double lng = address.getGeometry().getLocation().getLng();

        // Kiem tra trong DB
        WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
        // A zero latitude or longitude stops here with refreshing still set, so the session ends
        // through the 120 s timeout.
        if (lat == 0 || lng == 0) {
          return;
        }

        // Cached data 20 minutes old gives 1200000 < 1800000 ms, so the widget is redrawn after 3
        // s with no request.
        if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 30 * DateUtils.MINUTE_IN_MILLIS) {
          handler.postDelayed(() -> updateWidget(), 3000);
          return;
        }

        // Send Request
        weatherFetcher.setLocationText(address.getFormatted_address());
        handler.post(() -> requestWeather(lat, lng));
      }
    }
    else {
      handler.postDelayed(() -> updateWidget(), 1500);
    }
  }


  /** Access Location. */
  private void requestLocation() {
    locationDetector.detectLocation(context);
  }

  /** Ham xu ly request du lieu. */
  private void requestWeather(double latitude, double longitude) {
    weatherFetcher.getHourlyWeatherData(latitude, longitude, 0L);
  }

  /** Ham xu ly luu thong tin vào DB. */
  @SuppressLint("CheckResult")
  private void loadWeather(@NonNull String response) {
    // Parsing and saving run on the io scheduler; the result is handled on the main thread.
    Observable.create((ObservableOnSubscribe<Object>) emitter -> saveWeatherResponse(response, emitter))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> onWeatherSaved(result), error -> onWeatherError(error));
  }

  /** Ham luu ket qua phan hoi request weather. */
  private void saveWeatherResponse(@NonNull String response, ObservableEmitter emitter) {
    try {
      WeatherEntity weatherEntity = WeatherFormatter.parseWeatherEntity(response);
      if (weatherEntity != null) {
        weatherEntity.setUpdatedTime(System.currentTimeMillis());
        ApplicationModules.getInstants().saveWeatherData(context, ApplicationModules.getAddressId(address), weatherEntity);
        // true means the response was parsed and saved, false that it could not be parsed.
        emitter.onNext(true);
      }
      else {
        emitter.onNext(false);
      }
    }
    catch (Exception e) {
      DebugLog.loge(e);
      emitter.onError(e);
    }
    // After onError the emitter is already terminated and ignores this call.
    emitter.onComplete();
  }

  /** Ham xu ly ket qua phan hoi request weather. */
  private void onWeatherSaved(Object result) {
    // Either result redraws the widgets one second later.
    if ((Boolean) result) {
      WidgetStorage.clearRefreshTime(addressId);
    }
    else {
      WidgetStorage.markAddressRefreshed(addressId);
    }
    handler.postDelayed(() -> updateWidget(), 1000);
  }

  /** Ham xu ly ket qua phan hoi request weather, loi. */
  private void onWeatherError(Throwable error) {
    WidgetStorage.markAddressRefreshed(addressId);
    handler.postDelayed(() -> updateWidget(), 1000);
  }

  /** Ham xu ly thong tin dia chi tu request location. */
  @SuppressLint("CheckResult")
  private void loadCurrentLocation(@NonNull String response) {
    Observable.create((ObservableOnSubscribe<Object>) emitter -> resolveLocation(response, emitter))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(result -> onLocationResolved(result), error -> onLocationError(error));
  }

  /** Ham luu ket qua phan hoi request location tren background. */
  private void resolveLocation(@NonNull String response, ObservableEmitter emitter) {
    try {
      // A null result makes getCity throw below, so the fallback label is used with no geometry,
      // and onLocationResolved then resets the widget.
      LocationNetwork locationNetwork = parseLocationNetwork(response);
      Address address = new Address();
      address.isCurrentAddress = true;

      try {
        String city = locationNetwork.getCity() == null ? "" : locationNetwork.getCity();
        // City "Paris" and country "FR" give "Paris,FR"; a missing city gives ",FR".
        String formatted = String.format("%s,%s", city, locationNetwork.getCountry());
        address.setFormatted_address(formatted);
        Geometry geo = new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude()));
        address.setGeometry(geo);
        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
      }
      catch (Exception ex) {
        address.setFormatted_address(context.getString(R.string.txt_current_location));
      }
      emitter.onNext(address);
    }
    catch (Exception e) {
      DebugLog.loge(e);
      emitter.onError(e);
    }
    emitter.onComplete();
  }

  /** Ham xu ly step sau khi lay duoc thong tin dia chi hien tai. */
  private void onLocationResolved(Object result) {
    Address address = (Address) result;
    // Without coordinates no weather request can be made, so the session is reset.
    if (address.getGeometry() == null) {
      resetWidget();
      return;
    }

    WeatherFormatter.updateWidgets(context);
    // The resolved address now has geometry, so refreshAddress goes to the cache check or weather
    // request instead of detecting again.
    refreshAddress(address);
  }

  /** Ham xu ly khi lay dia chi that bai. */
  private void onLocationError(Throwable error) {
    resetWidget();
  }

  /** Ham reset widget. */
  private void resetWidget() {
    // Marks the address as refreshed, then ends the session after one second.
    WidgetStorage.markAddressRefreshed(addressId);
    handler.postDelayed(() -> updateWidget(), 1000);
  }

  @Override
  @SuppressLint("CheckResult")
  public void onSuccess(RequestType requestType, String response, String locationText) {
    // First: Kiem tra con dang lam moi
    if (!refreshing) {
      return;
    }

    // Second: Kiem tra request type
    if (requestType.equals(RequestType.WEATHER_REQUEST)) {
      loadWeather(response);
    }
    else if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
      loadCurrentLocation(response);
    }
  }

  /**
   * Ham doc thong tin dia chi thong qua Network.
   * @return LocationNetwork
   */
  private LocationNetwork parseLocationNetwork(@NonNull String response) {
    try {
      Gson gson = new Gson();
      // Parses the string into a JsonObject, then maps it to LocationNetwork; any failure returns
      // null.
      JsonObject json = gson.fromJson(response, JsonObject.class);
      Type type = new TypeToken<LocationNetwork>() {}.getType();
      return gson.fromJson(json, type);
    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  @Override
  public void onError(RequestType requestType, int errorCode, String errorMessage) {
    DebugLog.loge("\nTAG: " + requestType + "\naddress_id: " + addressId);
    // Any request error resets the widget and ends the session after one second.
    resetWidget();
  }

  @Override
  public void onDestroy() {
    DebugLog.loge("");
    super.onDestroy();
  }
}
