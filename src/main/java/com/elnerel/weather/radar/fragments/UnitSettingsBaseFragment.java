/*
 * Gives subclasses one fragment type that answers every weather-result, banner, forecast, hourly,
 * alert, details, Volley error and unit-change callback, each with a no-op body, so a subclass
 * overrides only the events it needs. onCreate() stores the hosting activity as the context,
 * builds a WeatherFetcher that reports back to this fragment, and registers the fragment with five
 * change observers. onDestroy() unregisters it from the same five before the superclass runs. The
 * format helpers read string preferences through getContext(), so they depend on onCreate() having
 * run first.
 */
package com.elnerel.weather.radar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.network.RequestType;
import com.elnerel.weather.radar.network.WeatherCallback;
import com.elnerel.weather.radar.weather.listener.alert.AlertCallback;
import com.elnerel.weather.radar.weather.listener.banner.BannerListener;
import com.elnerel.weather.radar.weather.listener.details.DetailsListener;
import com.elnerel.weather.radar.weather.listener.forecast.ForecastCallback;
import com.elnerel.weather.radar.weather.listener.hourly.HourlyCallback;
import com.elnerel.weather.radar.weather.observer.PrecipitationUnitObserver;
import com.elnerel.weather.radar.weather.observer.PressureUnitObserver;
import com.elnerel.weather.radar.weather.observer.TemperatureUnitObserver;
import com.elnerel.weather.radar.weather.observer.TimeFormatObserver;
import com.elnerel.weather.radar.weather.observer.WeatherDataObserver;
import com.elnerel.weather.radar.network.WeatherFetcher;

public class UnitSettingsBaseFragment extends Fragment
    implements
      WeatherCallback,
      BannerListener,
      ForecastCallback,
      HourlyCallback,
      AlertCallback,
      DetailsListener,
      Response.ErrorListener
{

  /**
   * Set when the fragment object is constructed, from whatever MainActivity.getInstance() returns
   * at that moment, not when the fragment attaches to an activity.
   */
  public MainActivity mainActivity = MainActivity.getInstance();

  private WeatherFetcher weatherFetcher;
  protected Context context;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // getContext() returns this field, so it yields null until this line has run.
    context = getActivity();
    weatherFetcher = new WeatherFetcher(this);
    // Each of these five registrations has a matching unregister in onDestroy(). Adding an observer here
    // without removing it there leaves this fragment registered.
    TemperatureUnitObserver.register(this);
    WeatherDataObserver.register(this);
    TimeFormatObserver.register(this);
    PressureUnitObserver.register(this);
    PrecipitationUnitObserver.register(this);
  }

  @Override
  public void onDestroy()
  {
    TemperatureUnitObserver.unregister(this);
    WeatherDataObserver.unregister(this);
    TimeFormatObserver.unregister(this);
    PressureUnitObserver.unregister(this);
    PrecipitationUnitObserver.unregister(this);
    super.onDestroy();
  }

  @Override
  public Context getContext()
  {
    return context;
  }

  /**
   * Boolean.parseBoolean returns true only for "true" in any letter case, so a missing or
   * differently spelled stored string reads as false; the setting is kept as text, not as a
   * boolean.
   */
  public boolean isTwelveHourFormat()
  {
    return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
  }

  public boolean isFahrenheit()
  {
    return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getContext()));
  }

  /**
   * From here down the bodies are empty, which makes every callback optional; a subclass that
   * needs a result, error or change event must override the matching method.
   */
  @Override
  public void onSuccess(RequestType requestType, String dataRaw, String locationText)
  {
  }

  @Override
  public void onError(RequestType requestType, int errorCode, String errorMessage)
  {

  }

  @Override
  public void onErrorResponse(VolleyError error)
  {

  }

  public void showToast(String msg)
  {
    // Appending "" turns a null message into the text "null" rather than passing null. The toast
    // is built on the MainActivity instance, not on this fragment's context.
    Toast.makeText(MainActivity.getInstance(), msg + "", Toast.LENGTH_LONG).show();

  }

  @Override
  public void onTimeFormatChanged()
  {

  }

  @Override
  public void onDateFormatChanged()
  {

  }

  @Override
  public void onTemperatureUnitChanged()
  {

  }

  @Override
  public void onWindSpeedUnitChanged()
  {

  }

  @Override
  public void onPressureUnitChanged()
  {

  }

  @Override
  public void onPrecipitationUnitChanged()
  {

  }

  @Override
  public void onWeatherDataChanged()
  {

  }

}
