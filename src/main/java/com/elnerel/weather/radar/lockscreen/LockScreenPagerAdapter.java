/*
 * Builds the two pages of a weather lock screen shown from a Service: page 0 is a banner with a
 * clock, current conditions, an hourly strip, an unlock bar and settings and camera buttons, and
 * page 1 is a details view with daily and hourly lists. The constructor stores the weather and
 * address, turns the forecast's hour offset into milliseconds, registers with three observers and
 * a minute-tick receiver. instantiateItem inflates and binds each page into a LockScreenViews
 * holder, and setAddress, hideRateButton and updateTime later patch pages that are already bound.
 * Clicks go to the OnWeatherItemClickListener and touches and unlocks go to the
 * LockScreenController. The settings dialog writes preferences and may stop the lock service, and
 * the owner must call unregisterTimeTick when finished.
 */
package com.elnerel.weather.radar.lockscreen;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.models.Precipitation;
import com.elnerel.weather.radar.models.Pressure;
import com.elnerel.weather.radar.models.weather.Currently;
import com.elnerel.weather.radar.models.weather.DataDay;
import com.elnerel.weather.radar.models.weather.DataHour;
import com.elnerel.weather.radar.models.weather.WeatherEntity;
import com.elnerel.weather.radar.service.ServiceLockScreen;
import com.elnerel.weather.radar.util.DateFormatter;
import com.elnerel.weather.radar.util.NotificationPermissionChecker;
import com.elnerel.weather.radar.util.NotificationScheduler;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.weather.listener.alert.AlertCallback;
import com.elnerel.weather.radar.weather.listener.banner.BannerListener;
import com.elnerel.weather.radar.weather.listener.details.DetailsListener;
import com.elnerel.weather.radar.weather.customview.UnlockBar;
import com.elnerel.weather.radar.weather.listener.LockScreenController;
import com.elnerel.weather.radar.weather.listener.OnWeatherItemClickListener;
import com.elnerel.weather.radar.weather.listener.WeatherListener;
import com.elnerel.weather.radar.weather.observer.TemperatureUnitObserver;
import com.elnerel.weather.radar.weather.observer.TimeFormatObserver;
import com.elnerel.weather.radar.weather.observer.WeatherDataObserver;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Pager adapter with exactly two pages whose views are built by hand, so each page's own view
 * object is also the key that instantiateItem returns.
 */
public class LockScreenPagerAdapter extends PagerAdapter implements WeatherListener, BannerListener,
        AlertCallback, DetailsListener {
    /**
     * Clock views taken from the banner page by bindBannerView; updateTime does nothing while
     * either is still null.
     */
    private TextView timeText, ampmText;
    private ScreenListener listener;
    private Context context;
    private OnWeatherItemClickListener itemClickListener;
    private LockScreenController controller;
    /**
     * Forecast to display; it may be null, in which case neither bind method fills in any weather
     * values.
     */
    private WeatherEntity weather;
    private String address;
    /**
     * Forecast's UTC offset in milliseconds; it is used for sunrise, sunset and the hourly lists
     * but not for the banner clock.
     */
    private int timeOffset = 0;
    private NotificationPermissionChecker permissionChecker;
    /**
     * Root views and holders for the two pages; they stay null until instantiateItem has built
     * that page, which is why setAddress and hideRateButton check them first.
     */
    View homeView, bannerView;
    LockScreenViews homeViews, bannerViews;
    private ViewPager pager;

    /**
     * The Service is used as the Context for inflating, registering the receiver, showing dialogs
     * and starting or stopping services.
     */
    public LockScreenPagerAdapter(Service context, WeatherEntity weather,
                                  String address, OnWeatherItemClickListener itemClickListener,
                                  ScreenListener listener, LockScreenController controller, NotificationPermissionChecker permissionChecker,ViewPager pager) {
        this.context = context;
        this.weather = weather;
        this.itemClickListener = itemClickListener;
        this.listener = listener;
        this.controller = controller;
        this.address = address;
        TemperatureUnitObserver.register(this);
        WeatherDataObserver.register(this);
        TimeFormatObserver.register(this);
        this.permissionChecker = permissionChecker;
        this.pager =pager;
        // The timeTickReceiver field is already set here, because field initializers run before
        // the constructor body. ACTION_TIME_TICK can only be received by a receiver registered at
        // runtime.
        this.context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        // Offset is given in hours as a string. For example "5.5" gives 5.5 × 3,600,000 =
        // 19,800,000 ms and "-7" gives -25,200,000. A value that doesn't parse leaves the offset
        // at 0, so times are shown as UTC.
        if (weather != null) {
            try {
                this.timeOffset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException ignored) {

            }
        }
    }

    /**
     * Must be called by the owner when the lock screen goes away, because the receiver registered
     * in the constructor is not removed anywhere else.
     */
    public void unregisterTimeTick() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // a second call only prints a stack trace.
            this.context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Position 0 is the banner page and position 1 is the details page. Each call creates a
        // new holder for that page, which replaces the one before, and any other position returns
        // null.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0:
                assert inflater != null;
                bannerView = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                // The view is inserted at the child index equal to its position, and the same view
                // is returned as the page key that isViewFromObject compares by identity.
                container.addView(bannerView,0);
                bannerViews = new LockScreenViews();
                bindBannerView(bannerView,bannerViews);
                return bannerView;
            case 1:
                assert inflater != null;
                homeView = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                container.addView(homeView,1);
                homeViews = new LockScreenViews();
                bindDetailsView(homeView,homeViews);
                return homeView;
            default:
                return null;
        }
    }

    /**
     * Stores the address so pages bound later show it, then updates the address text on any page
     * that is already built.
     */
    public void setAddress(String address) {
        this.address = address;
        try {
            DebugLog.loge(address);
            if (bannerViews != null) {
                // If the holder has no address view yet, it is looked up again from the page root.
                // Any exception along the way is logged rather than thrown.
                if (bannerViews.addressText == null)
                    bannerViews.addressText = bannerView.findViewById(R.id.tv_address_lock);
                bannerViews.addressText.setText(address);
            }
            if (homeViews != null) {
                if (homeViews.nameText == null)
                    homeViews.nameText = homeView.findViewById(R.id.tv_name_lock);
                homeViews.nameText.setText(address);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    /**
     * Only affects the details page, and only once it has been bound. A null rate button is caught
     * and logged.
     */
    public void hideRateButton() {
        try {
            if (homeViews != null) {
                homeViews.rateButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Fills the details page from the forecast and the user's unit and time preferences; with no
     * forecast the layout keeps its defaults.
     */
    @SuppressLint({"DefaultLocale", "ClickableViewAccessibility"})
    private void bindDetailsView(@NonNull View view,@NonNull LockScreenViews views ) {

        if (weather != null) {
            // When the summary contains "Humid", the humidity drawable replaces the icon chosen
            // from the icon code, both here and on the banner page.
            int weatherImage = WeatherFormatter.getWeatherIcon(weather.getCurrently().getIcon());
            if (weather.getCurrently().getSummary().contains("Humid")) {
                weatherImage = R.drawable.humidity;
            }
            // When KEY_FORMAT_TIME_12H parses as true, is12Hour is true and the 12-hour "hh:mm a"
            // patterns are used.
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean is12Hour = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));


            // These ad containers are only looked up and stored; nothing else in this class fills
            // them.
            views.adsBannerLayout = view.findViewById(R.id.ll_ads_banner_lock_screen);
            views.nativeAdTopLayout = view.findViewById(R.id.ll_native_adview_lock_top);
            views.nativeAdBottomLayout = view.findViewById(R.id.ll_native_adview_lock_botton);


            views.temperatureText = view.findViewById(R.id.tv_temperature_lock_details);
            views.temperatureUnitText = view.findViewById(R.id.tv_type_temperature_details);

            views.maxTemperatureText = view.findViewById(R.id.tv_temperature_max_lock_details);
            views.minTemperatureText = view.findViewById(R.id.tv_temperature_min_lock_details);
            views.windDirectionText = view.findViewById(R.id.tv_wind_details);
            views.windSpeedText = view.findViewById(R.id.tv_wind_speed_details);
            views.summaryText = view.findViewById(R.id.tv_summary_details);
            views.precipTypeIcon = view.findViewById(R.id.iv_precip_type_lock_details);

            views.dayRecycler = view.findViewById(R.id.rv_day_lock_details);
            views.hourRecycler = view.findViewById(R.id.rv_hour_lock_details);

            views.nameText = view.findViewById(R.id.tv_name_lock);

            views.humidityText = view.findViewById(R.id.tvHumidity);

            views.precipitationText = view.findViewById(R.id.tvPrecipitation);

            views.apparentTemperatureText = view.findViewById(R.id.tvWillHome);
            views.sunriseText = view.findViewById(R.id.tvSunrise);
            views.dewPointText = view.findViewById(R.id.tvDewPoint);
            views.cloudCoverText = view.findViewById(R.id.tvCloudCover);
            views.pressureText = view.findViewById(R.id.tvPressure);
            views.sunsetText = view.findViewById(R.id.tvSunset);
            views.chanceOfRainText = view.findViewById(R.id.tv_chance_of_rain);
            views.uvIndexText = view.findViewById(R.id.tv_uv_index);
            views.moonPhaseText = view.findViewById(R.id.tv_moon_phases);
            views.moonPhaseIcon = view.findViewById(R.id.iv_moon_phases);
            views.weatherIcon = view.findViewById(R.id.ivWeatherHome);
            views.shareButton = view.findViewById(R.id.iv_share_details_lock);
            views.rateButton = view.findViewById(R.id.iv_rate_details_lock);
            // With no network connection the rate button starts hidden, and hideRateButton can
            // also hide it later.
            if (!UtilsLib.isNetworkConnect(context)) {
                views.rateButton.setVisibility(View.GONE);
            }
            Currently currently = weather.getCurrently();
            ArrayList<DataDay> days = weather.getDaily().getData();
            ArrayList<DataHour> hours = weather.getHourly().getData();
            // Index 0 of the daily data is taken as today, so an empty daily list fails here.
            DataDay today = weather.getDaily().getData().get(0);
            String timezone = weather.getTimezone();
            views.nameText.setText(address);
            views.nameText.setSelected(true);

            views.shareButton.setOnClickListener(view1 -> onShareClick(view1));
            views.rateButton.setOnClickListener(view1 -> onRateClick(view1));

            // Cloud cover comes as a fraction: 0.734 × 100 rounds to 73 and shows as "73 %", and
            // the doubled percent sign in the format gives a literal "%".
            views.cloudCoverText.setText(String.format("%s %%", String.valueOf(Math.round(currently.getCloudCover() * 100.0))));

            views.precipTypeIcon.setImageResource(weatherImage);

            views.weatherIcon.setImageResource(weatherImage);

            views.humidityText.setText(String.format("%s %%", String.valueOf(Math.round(currently.getHumidity() * 100.0))));
            views.summaryText.setText(WeatherFormatter.translateSummary(currently.getSummary(), context));

            views.windDirectionText.setText(WeatherFormatter.getWindDirection(currently.getWindBearing(), context));
            views.uvIndexText.setText(WeatherFormatter.formatUvIndex(context, currently.getUvIndex()));

            // Moon phase is stored as a string and parsed to double; text that can't be parsed
            // throws NumberFormatException, which this method does not catch.
            views.moonPhaseText.setText(WeatherFormatter.formatMoonPhase(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase()), context));
            views.moonPhaseIcon.setImageResource(WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));

            // Builds "(label) N%". A probability string of "0.35" gives "(label) 35%", a null
            // probability is treated as "0", and text that can't be parsed gives "(label) 0%".
            StringBuilder st = new StringBuilder();
            st.append("(");
            st.append(WeatherFormatter.getPrecipTypeLabel(context, currently.getPrecipType()));
            st.append(")");
            try {
                st.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100));
            } catch (NumberFormatException ignore) {
                st.append(" 0");
            }
            st.append("%");
            views.chanceOfRainText.setText(st.toString().trim());
            if (!is12Hour) {
                // Sunrise and sunset are in epoch seconds, so multiplying by 1000L gives
                // milliseconds, and then the forecast offset is applied before formatting.
                views.sunriseText.setText(DateFormatter.formatDateWithOffset(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "HH:mm"));
                views.sunsetText.setText(DateFormatter.formatDateWithOffset(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "HH:mm"));
            } else {
                views.sunriseText.setText(DateFormatter.formatDateWithOffset(weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "hh:mm a"));
                views.sunsetText.setText(DateFormatter.formatDateWithOffset(weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "hh:mm a"));
            }


            // The pressure unit defaults to the mbar name. mmHg and inHg go through conversions,
            // while hPa and mbar show the same rounded number with different unit labels.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                views.pressureText.setText(String.valueOf(Math.round(WeatherFormatter.toMmHg(currently.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                views.pressureText.setText(String.valueOf(Math.round(WeatherFormatter.toInHg(currently.getPressure()))) + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString()))
                views.pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_hPa));
            else
                views.pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_mbar));


            // The pattern shows up to six decimals with no trailing zeros, so 0.0400 shows as
            // "0.04" and 0 shows as "0".
            DecimalFormat decimalFormat = new DecimalFormat("#0.######");
            views.windSpeedText.setText(WeatherFormatter.formatWindSpeed(context, currently.getWindSpeed()));

            // The precipitation preference defaults to mm, which converts the raw intensity with
            // toMm. Any other value shows the raw number labelled as inches.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                views.precipitationText.setText(String.valueOf(decimalFormat.format(WeatherFormatter.toMm(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else
                views.precipitationText.setText(String.format("%s %s", String.valueOf(decimalFormat.format(currently.getPrecipIntensity())), context.getString(R.string.unit_in)));

            if (isFahrenheit) {
                // apparentTemperatureText (tvWillHome) receives the apparent temperature. Values are
                // shown unconverted when Fahrenheit is selected and converted to Celsius
                // otherwise.
                views.apparentTemperatureText.setText(String.format("%d", Math.round(currently.getApparentTemperature())));
                views.temperatureUnitText.setText("f");
                views.temperatureText.setText(String.format("%d", Math.round(currently.getTemperature())));

                views.minTemperatureText.setText(String.format("%d", Math.round(today.getTemperatureMin())));
                views.maxTemperatureText.setText(String.format("%d", Math.round(today.getTemperatureMax())));

                views.dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
            } else {
                views.apparentTemperatureText.setText(String.format("%d", Math.round((WeatherFormatter.toCelsius(currently.getApparentTemperature())))));
                views.temperatureUnitText.setText("c");

                // Single-digit positive temperatures get a leading zero
                if ((Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) < 10) & (Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) > 0)) {
                    views.temperatureText.setText(String.format("0%d", Math.round(WeatherFormatter.toCelsius(currently.getTemperature()))));
                } else {
                    views.temperatureText.setText(String.format("%d", Math.round((WeatherFormatter.toCelsius(currently.getTemperature())))));
                }

                views.minTemperatureText.setText(String.format("%d", Math.round((WeatherFormatter.toCelsius(today.getTemperatureMin())))));
                views.maxTemperatureText.setText(String.format("%d", Math.round((WeatherFormatter.toCelsius(today.getTemperatureMax())))));
                views.dewPointText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(currently.getDewPoint()))));
            }
            // The adapter takes the same offset, unit and clock flags as this page, so its rows
            // match these headers, and the pager adapter passes itself as the last argument.
            HourlyForecastAdapter hourlyAdapter =
                    new HourlyForecastAdapter(context, hours, timeOffset, isFahrenheit, is12Hour, null, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            views.hourRecycler.setLayoutManager(layoutManager);
            views.hourRecycler.setItemAnimator(new DefaultItemAnimator());
            views.hourRecycler.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();

            DayForecastAdapter dayAdapter = new DayForecastAdapter(context, days, timezone, isFahrenheit, null, null);
            LinearLayoutManager daysLayout = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            views.dayRecycler.setLayoutManager(daysLayout);
            views.dayRecycler.setItemAnimator(new DefaultItemAnimator());
            views.dayRecycler.setNestedScrollingEnabled(false);
            // On API 23 and above, the day list is given a minimum height of 600 pixels, and
            // nested scrolling is turned off so it scrolls with its parent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                views.dayRecycler.setMinimumHeight(600);
            views.dayRecycler.setAdapter(dayAdapter);
            dayAdapter.notifyDataSetChanged();

            // Touches on the hourly list first tell the controller, then go to the list's own
            // onTouchEvent, whose result decides whether the touch is consumed.
            views.hourRecycler.setOnTouchListener((view1, motionEvent) -> onDetailsTouch(views,view1, motionEvent));
        }
    }


    /**
     * Share and rate both report the clicked view to the item listener with true; the listener
     * tells them apart by the view.
     */
    private void onShareClick(@NonNull View view) {
        itemClickListener.onViewClicked(view, true);
    }

    private void onRateClick(@NonNull View view) {
        itemClickListener.onViewClicked(view, true);
    }
    private boolean onDetailsTouch(LockScreenViews views, View view1, MotionEvent motionEvent) {
        if (controller != null) {
            controller.onListTouched();
        }
        return views.hourRecycler.onTouchEvent(motionEvent);
    }

    /**
     * Fills the banner page. All listeners are attached before the weather check, so the unlock
     * bar, settings and camera buttons work even without a forecast.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindBannerView(View view, LockScreenViews views) {
        // Every exception is swallowed, so a failure partway through leaves the banner only partly
        // bound, with no log entry.
        try {
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean is12Hour = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));


            views.leftLayout = view.findViewById(R.id.ll_native_lock_left);

            views.lockSummaryText = view.findViewById(R.id.tv_summary_lock);

            views.temperatureUnitLockText = view.findViewById(R.id.tv_type_temperate_lock);
            views.hourTimeText = view.findViewById(R.id.tv_time_hour_lock);
            views.homeTimeTypeText = view.findViewById(R.id.tv_type_time_lock_home);
            views.dayTimeText = view.findViewById(R.id.tv_time_day_lock);
            views.lockTemperatureText = view.findViewById(R.id.tv_temperature_lock);
            views.lockMaxTemperatureText = view.findViewById(R.id.tv_temperature_max_lock);
            views.lockMinTemperatureText = view.findViewById(R.id.tv_temperature_min_lock);
            views.lockWindSpeedText = view.findViewById(R.id.tv_wind_speed);

            views.thumbnailIcon = view.findViewById(R.id.iv_thumbnail_weather);
            views.lockHourRecycler = view.findViewById(R.id.rv_hour_weather);


            views.settingsButton = view.findViewById(R.id.iv_setting_lock);
            views.cameraButton = view.findViewById(R.id.iv_camera_lock);
            views.addressText = view.findViewById(R.id.tv_address_lock);
            views.unlockBar = view.findViewById(R.id.iv_unlock);

            // These fields let the minute-tick receiver refresh this page's clock after binding.
            timeText = views.hourTimeText;
            ampmText = views.homeTimeTypeText;

            // The bar is reset before its unlock listener is attached, so each new banner page
            // starts with a fresh slider.
            views.unlockBar.reset();
            views.unlockBar.setOnUnlockListener(() -> onUnlock());

            views.unlockBar.setOnTouchListener((view1, motionEvent) -> onUnlockTouch(view1, motionEvent));

            views.settingsButton.setOnClickListener(view1 -> onSettingsClick(views,view1));

            views.cameraButton.setOnClickListener(view1 -> onCameraClick(view1));

            views.lockHourRecycler.setOnTouchListener((view1, motionEvent) -> onHourListTouch(views,view1, motionEvent));

            if (weather != null) {
                final Currently c = weather.getCurrently();
                final DataDay currentDay = weather.getDaily().getData().get(0);
                int weatherImage = WeatherFormatter.getWeatherIcon(c.getIcon());
                int thumbnailImage;
                if (c.getSummary().contains("Humid")) {
                    weatherImage = R.drawable.humidity;
                }
                thumbnailImage = weatherImage;

                views.unlockBar.setContentDescription("Gif");
                views.addressText.setText(address);
                // The banner date uses the device's current time, not the forecast offset.
                views.dayTimeText.setText(WeatherFormatter.formatDate(context, System.currentTimeMillis()));
                views.lockSummaryText.setText(WeatherFormatter.translateSummary(c.getSummary(), context));
                views.thumbnailIcon.setImageResource(thumbnailImage);
                // Called here so the clock is correct at once instead of waiting up to a minute
                // for the next tick.
                updateTime();
                views.lockWindSpeedText.setText(WeatherFormatter.formatWindSpeed(context, c.getWindSpeed()));

                if (isFahrenheit) {

                    views.lockTemperatureText.setText(String.valueOf(Math.round(c.getTemperature())));
                    views.lockMinTemperatureText.setText(String.valueOf(Math.round(currentDay.getTemperatureMin())));
                    views.lockMaxTemperatureText.setText(String.valueOf(Math.round(currentDay.getTemperatureMax())));
                    views.temperatureUnitLockText.setText("f");
                } else {
                    views.temperatureUnitLockText.setText("c");
                    if ((Math.round(WeatherFormatter.toCelsius(c.getTemperature())) < 10) & (Math.round(WeatherFormatter.toCelsius(c.getTemperature())) > 0)) {
                        views.lockTemperatureText.setText("0" + Math.round(WeatherFormatter.toCelsius(c.getTemperature())));
                    } else {
                        views.lockTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(c.getTemperature()))));
                    }

                    views.lockMinTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(currentDay.getTemperatureMin()))));
                    views.lockMaxTemperatureText.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(currentDay.getTemperatureMax()))));
                }

                ArrayList<DataHour> hours = weather.getHourly().getData();

                // This is the same hourly adapter setup as on the details page, but shown in the
                // banner's own list.
                HourlyForecastAdapter adapter =
                        new HourlyForecastAdapter(context, hours, timeOffset, isFahrenheit, is12Hour, null,this);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

                views.lockHourRecycler.setLayoutManager(layoutManager);
                views. lockHourRecycler.setItemAnimator(new DefaultItemAnimator());
                views.lockHourRecycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Called by the unlock bar once it reports an unlock; it closes the lock screen through the
     * controller when one is set.
     */
    private void onUnlock() {
        if (controller != null) {
            controller.closeLockScreen();
        }
    }

    /**
     * Returning false lets the unlock bar still handle the touch itself after the controller has
     * been told.
     */
    private boolean onUnlockTouch(View view1, MotionEvent motionEvent) {
        controller.onUnlockBarTouched();
        return false;
    }

    /**
     * The click is reported before the dialog opens, so the listener sees it even if building the
     * dialog fails.
     */
    private void onSettingsClick(LockScreenViews views, View view1) {
        itemClickListener.onViewClicked(view1, true);
        showSettingsDialog(views, view1);
    }

    private void onCameraClick(View view1) {
        itemClickListener.onViewClicked(view1, true);
    }

    /**
     * Works the same as onDetailsTouch, but for the banner's hourly list.
     */
    private boolean onHourListTouch(LockScreenViews views, View view1, MotionEvent motionEvent) {
        if (controller != null) {
            controller.onListTouched();
        }
        return views.lockHourRecycler.onTouchEvent(motionEvent);
    }


    /**
     * The dialog is built once per banner holder and reused; the toggles are read from preferences
     * again each time it opens.
     */
    private void showSettingsDialog( LockScreenViews views, View view1) {
        if (views.settingsDialog == null) {
            views.settingsDialog = new Dialog(context);
            // Color 0 is fully transparent, so only the inflated layout's own background shows.
            Objects.requireNonNull(views.settingsDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
            assert inflater != null;
            View dSettingsView = inflater.inflate(R.layout.dialog_lock_screen_settings, null);
            // requestFeature has to run before setContentView, which is why the title is removed
            // before the content is set.
            views.settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // The dialog is shown from a service over the lock screen, so it needs an overlay window type
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                views.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                views.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            views.settingsDialog.setContentView(dSettingsView);
            views.settingsDialog.setCancelable(true);
            // The two number arguments are passed straight to the resize helper.
            WeatherFormatter.resizeView(context, dSettingsView, 90, -1);

        }

        ToggleButton tgLockScreen = views.settingsDialog.findViewById(R.id.tg_lock_screen_menu);
        ToggleButton tgNotifiScreen = views.settingsDialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView tvDone = views.settingsDialog.findViewById(R.id.tvDoneLock);

        // Daily notifications are stored as the string "true" or "false", but the lock-screen flag
        // uses the boolean preference calls, so each key must be read and written with its
        // matching call.
        tgNotifiScreen.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        tgLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        // The notification toggle only accepts taps while the permission checker reports
        // notifications as enabled, but it still shows the stored value.
        if (permissionChecker.isNotificationEnabled()) {
            tgNotifiScreen.setClickable(true);
        } else {
            tgNotifiScreen.setClickable(false);
        }
        // A new Done listener is set on each opening, capturing the toggles of this dialog.
        tvDone.setOnClickListener(doneView -> onSettingsDone(views, tgNotifiScreen, tgLockScreen, doneView));

        views.settingsDialog.show();
    }

    /**
     * Called from Done: it reports the click with false, dismisses the dialog and sends the unlock
     * broadcast before applying either toggle.
     */
    private void onSettingsDone( LockScreenViews views, ToggleButton tgNotifiScreen, ToggleButton tgLockScreen, View doneView) {
        itemClickListener.onViewClicked(doneView, false);

        views.settingsDialog.dismiss();
        sendUnlockBroadcast();
        // Without notification permission the stored flag stays as it was and a toast is shown,
        // whatever the toggle says.
        if (permissionChecker.isNotificationEnabled()) {
            if (tgNotifiScreen.isChecked()) {
                NotificationScheduler.scheduleDailyNotifications(context);
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
            } else {
                NotificationScheduler.cancelNotificationAlarms(context);
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", context);

            }
        } else {
            Toast.makeText(context,R.string.txt_enable_notification,Toast.LENGTH_LONG).show();
        }

        // Turning the lock screen off saves false, stops the lock service and closes the screen.
        // Leaving it on writes nothing.
        if (!tgLockScreen.isChecked()) {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
            stopLockService();
            controller.closeLockScreen();
        }
    }
    private void stopLockService() {
        context.stopService(new Intent(context, ServiceLockScreen.class));
    }

    /**
     * Sends a broadcast with an action string that receivers in the app must match exactly.
     */
    private void sendUnlockBroadcast() {
        context.sendBroadcast(new Intent("com.elnerel.weather.radar.weather.unlock"));
    }

    /**
     * Receives ACTION_TIME_TICK once a minute and refreshes the banner clock.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    /**
     * Besides removing the page, this unregisters the adapter from all three observers, so after
     * any page is destroyed the adapter gets no more unit, data or time-format callbacks.
     */
    @Override
    public void destroyItem( @NonNull ViewGroup container,  int position,  Object object) {
        container.removeView((View) object);
        TemperatureUnitObserver.unregister(this);
        WeatherDataObserver.unregister(this);
        TimeFormatObserver.unregister(this);
    }

    /**
     * Fixed at two, matching the two positions instantiateItem handles.
     */
    @Override
    public int getCount() {

        return 2;
    }

    @Override
    public void updateTime() {

        if (timeText != null && ampmText != null) {
            try {
                if (!Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context))) {
                    timeText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    ampmText.setText("");
                } else {
                    String currentTime = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                    String amOrPm = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                    timeText.setText(currentTime);
                    ampmText.setText(amOrPm);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * These listener lifecycle callbacks are left empty, so nothing is refreshed on resume, pause,
     * start or destroy.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {

    }
    @Override
    public void onStart() {}

    @Override
    public void onDestroy() {

    }
    public interface ScreenListener {

    }

    /**
     * Holds the views of one page. The details page fills the first group of fields and the banner
     * page fills the lock fields and the settings dialog, so the fields of the other group stay
     * null in each holder.
     */
    private class LockScreenViews{

        /**
         * Created lazily by showSettingsDialog and kept so it can be shown again without inflating
         * it again.
         */
        private Dialog settingsDialog;

            TextView nameText;
            TextView apparentTemperatureText;

            RecyclerView dayRecycler;
            RecyclerView hourRecycler;
            TextView temperatureText;
            TextView temperatureUnitText;
            TextView maxTemperatureText;
            TextView minTemperatureText;
            LinearLayout leftLayout;
            TextView windSpeedText;
            ImageView weatherIcon;
            TextView humidityText;
            TextView precipitationText;
            TextView sunriseText;
            TextView windDirectionText;
            TextView dewPointText;
            TextView cloudCoverText;
            TextView pressureText;
            TextView sunsetText;
            TextView summaryText;
            TextView chanceOfRainText;
            TextView uvIndexText;
            TextView moonPhaseText;
            ImageView moonPhaseIcon;
            ImageView precipTypeIcon;
            ImageView shareButton;
            ImageView rateButton;
            LinearLayout adsBannerLayout;
            LinearLayout nativeAdTopLayout;
            LinearLayout nativeAdBottomLayout;

         TextView lockSummaryText;

         TextView hourTimeText;
         TextView homeTimeTypeText;
         TextView dayTimeText;
        TextView temperatureUnitLockText;
         TextView lockTemperatureText;
         TextView lockMaxTemperatureText;
         TextView lockMinTemperatureText;
         TextView lockWindSpeedText;
         ImageView thumbnailIcon;
         RecyclerView lockHourRecycler;
         ImageView settingsButton;
         ImageView cameraButton;
         TextView addressText;
         UnlockBar unlockBar;
    }
}
