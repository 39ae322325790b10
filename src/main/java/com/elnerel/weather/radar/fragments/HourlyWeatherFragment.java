/*
 * Shows one day's hourly weather for a location, loading it from a local cache or, on a cache
 * miss, from the network. newInstance packs the address, time zone, coordinates and time into
 * arguments, and onCreate unpacks them and creates a WeatherFetcher bound to this fragment.
 * onCreateView builds the views and calls loadWeather. That method either shows cached data at
 * once or starts a request whose reply arrives in onSuccess, where it is parsed, shown and saved
 * to the cache. loadPending and hourlyItems together decide whether a second banner fills the
 * empty-result area.
 */
package com.elnerel.weather.radar.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.lockscreen.WeatherDetailsAdapter;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.network.RequestType;
import com.elnerel.weather.radar.network.WeatherFetcher;
import com.elnerel.weather.radar.util.AdsHelper;
import com.elnerel.weather.radar.util.DateFormatter;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.models.weather.DataDay;
import com.elnerel.weather.radar.models.weather.DataHour;
import com.elnerel.weather.radar.models.weather.WeatherEntity;
import com.elnerel.weather.radar.weather.WeatherAds;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class HourlyWeatherFragment extends UnitSettingsBaseFragment {

    private View rootView;
    private Toolbar toolbar;
    private TextView addressText;
    private TextView timeText;
    private ListView listView;
    private WeatherDetailsAdapter adapter;
    private LinearLayout bannerBottom;
    private LinearLayout emptyBanner;
    private ArrayList<Object> hourlyItems = new ArrayList<>();
    private String addressName;
    private double latitude;
    private double longitude;
    private View progressBar;
    private long time;
    private int offset = 0;
    private WeatherFetcher fetcher;
    private DataDay day;
    /**
     * When true, the cache key becomes CURRENT_ADDRESS instead of the address name, for both
     * lookup and save.
     */
    private boolean useCurrentAddress = false;
    private String timeZone;
    /**
     * Stays true until data is shown or a reply arrives; while true, updateBannerVisibility leaves
     * the empty-state banner alone.
     */
    private boolean loadPending = true;
    private ImageView darkBackground;

    /**
     * Must be called before the view is created, since loadWeather runs from onCreateView and
     * reads this flag.
     */
    public void setCurrentAddress(boolean currentAddress) {
        useCurrentAddress = currentAddress;
    }

    /**
     * Only supplies the moon phase; showWeather skips it when this has not been set.
     */
    public void setDay(DataDay day) {
        this.day = day;
    }

    public static HourlyWeatherFragment newInstance(String addressName, String timeZone, double latitude,
                                                    double longitude, long time) {
        HourlyWeatherFragment f = new HourlyWeatherFragment();

        Bundle args = new Bundle();
        // The address is logged on creation and again in onCreate.
        DebugLog.loge("address_name: " + addressName);
        args.putString("address_name", addressName);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        // Without an address_name argument, none of the fields are set and fetcher stays null.
        if (arg != null) {
            if (arg.containsKey("address_name")) {
                addressName = arg.getString("address_name");
                timeZone = arg.getString("timeZone");
                latitude = arg.getDouble("latitude");
                longitude = arg.getDouble("longitude");
                time = arg.getLong("time");
                fetcher = new WeatherFetcher(this);
                DebugLog.loge("address_name: " + addressName);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment built without address_name falls back to the superclass view, so initViews
        // and loadWeather never run and the view fields stay null.
        if (addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            initViews();
            // Runs after initViews because loadWeather and the replies it triggers use
            // progressBar, the text views and listView.
            loadWeather();
            return rootView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressText = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeText = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bannerBottom = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        emptyBanner = (LinearLayout) rootView.findViewById(R.id.ll_banner_empty);
        darkBackground = (ImageView) rootView.findViewById(R.id.iv_dark_background);

        // loadPending is still true at this point, so only the bottom banner is attached.
        updateBannerVisibility();
        progressBar.setVisibility(View.VISIBLE);
        addressText.setText(addressName);
        // time is in seconds and is scaled to milliseconds here. offset is still 0, so this first
        // title ignores the location's offset until showWeather rewrites it.
        timeText.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateFormatter.formatDateLocalized(
                context,
                time * 1000,
                offset,
                WeatherFormatter.getDateFormat(getContext())));

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        updateDarkBackground();
    }

    public void updateDarkBackground() {
        boolean enable = SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!enable) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    public void loadWeather() {
        String key = addressName;
        // The key must match the one onSuccess uses to save, or a later lookup will not find the
        // saved data.
        if (useCurrentAddress) {
            key = "CURRENT_ADDRESS";
        }

        WeatherEntity w = ApplicationModules.getInstants().getHourlyWeatherData(getContext(), time, key);
        // A cache hit shows the data immediately without using the network.
        if (w != null) {
            loadPending = false;
            progressBar.setVisibility(View.GONE);
            showWeather(w);
        } else {
            // When offline, the spinner is hidden but loadPending stays true, so the empty-state
            // banner is not shown.
            if (!UtilsLib.isNetworkConnect(getContext())) {
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                progressBar.setVisibility(View.GONE);
                return;
            }

            // The reply is delivered asynchronously through onSuccess or onError.
            fetcher.requestHourlyWeather(latitude, longitude, time);
        }
    }

    public void updateBannerVisibility() {
        AdsHelper.showBanner(bannerBottom, WeatherAds.bannerAdView);
        // The empty-area banner is only attached once loading has finished with no hours, for
        // example a reply whose hourly data is empty.
        if (!loadPending && hourlyItems.isEmpty()) {
            AdsHelper.showBanner(emptyBanner, WeatherAds.bannerAdView);
        }
    }

    /**
     * MainActivity.refreshViews calls this: re-reads the dark background and re-attaches the banner.
     */
    public void refreshView() {
        updateDarkBackground();
        updateBannerVisibility();
    }

    /**
     * A null list leaves hourlyItems unchanged rather than clearing it.
     */
    private void setHourlyItems(List<DataHour> hours) {
        if (hours == null) {
            return;
        }
        hourlyItems.clear();
        hourlyItems.addAll(hours);
    }

    public void showWeather(WeatherEntity w) {
        loadPending = false;
        if (w != null) {
            try {
                // offset is given in hours, converted to milliseconds
                offset = (int) (Float.parseFloat(w.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException ignore) {
            }
            timeText.setText(getContext().getString(R.string.title_hourly_weather) + " "
                    + DateFormatter.formatDateWithPreference(getActivity(), time * 1000, offset));
            // Runs after the offset is set, so the title above and the adapter below both use the
            // location's offset.
            setHourlyItems(w.getHourly().getData());
            timeZone = w.getTimezone();
            // The day list is null because this screen only has hourly data.
            adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, null, w.getTimezone(),
                    offset, WeatherAds.TYPE_HOURLY, isFahrenheit(), isTwelveHourFormat());
            if (day != null) {
                adapter.setMoonPhase(day.getMoonPhase());
            }

            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            if (hourlyItems.size() == 0) {
                listView.setVisibility(View.GONE);
                // updateBannerVisibility follows because loadPending is now false and the list is
                // empty, so the empty-area banner is attached.
                mainActivity.setHomeBackgroundRes(R.drawable.bg_search_location);
                updateBannerVisibility();
            } else {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSuccess(RequestType type, String message, String key) {
        super.onSuccess(type, message, key);
        // The spinner is hidden for every request type, before the type is checked.
        progressBar.setVisibility(View.GONE);
        loadPending = false;
        if (type.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            // The pending state is cleared only for hourly replies.
            fetcher.setPending(false);
            WeatherEntity w = WeatherFormatter.parseWeatherEntity(message);
            if (w != null) {
                try {
                    // Entities without current data are neither shown nor cached.
                    if (w.getCurrently() != null) {
                        showWeather(w);
                        String cacheKey = addressName;
                        if (useCurrentAddress) {
                            cacheKey = "CURRENT_ADDRESS";
                        }
                        // Saved after showing, under both the request key and the address or
                        // CURRENT_ADDRESS key; an exception thrown while showing skips the save.
                        ApplicationModules.getInstants().saveHourlyWeatherData(getContext(), key, cacheKey, w);
                    }
                } catch (Exception e) {
                    // Parsing is outside this try, but failures in displaying or saving are caught
                    // here and only logged.
                    DebugLog.loge(e);
                }
            }
        }
    }

    @Override
    public void onError(RequestType type, int code, String message) {
        super.onError(type, code, message);
        // loadPending is not cleared here, so a failed request does not bring up the empty-state
        // banner.
        progressBar.setVisibility(View.GONE);
    }
}
