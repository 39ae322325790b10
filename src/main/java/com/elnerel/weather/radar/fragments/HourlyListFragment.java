/*
 * Shows hourly weather that the caller has already loaded, together with that location's day data,
 * as a list. onCreateView inflates the hourly layout, and initViews reads the hourly list, day
 * list, time zone, offset and address from the arguments Bundle. It copies the hours into an
 * Object list and builds a WeatherDetailsAdapter in hourly mode, taking the moon phase from the
 * first day. No network or cache access happens here. Temperature, wind-speed and time-format
 * changes each replace the adapter because their flags are fixed when it is constructed.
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
import com.elnerel.weather.radar.models.weather.DataDay;
import com.elnerel.weather.radar.models.weather.DataHour;
import com.elnerel.weather.radar.util.AdsHelper;
import com.elnerel.weather.radar.weather.WeatherAds;
import com.utility.SharedPreference;

import java.util.ArrayList;

public class HourlyListFragment extends UnitSettingsBaseFragment {

    private View rootView;
    private Toolbar toolbar;
    private TextView addressText;
    private TextView timeText;
    private ListView listView;
    private WeatherDetailsAdapter adapter;
    private LinearLayout bannerBottom;
    /**
     * Untyped copy of hourly that is passed to the adapter; copyHourly refills it in place.
     */
    private ArrayList<Object> hourlyItems = new ArrayList<>();
    /**
     * Replaced wholesale by the Bundle's KEY_DAY list in initViews, so the empty initial list is
     * only a placeholder.
     */
    private ArrayList<Object> dayItems = new ArrayList<>();
    private ArrayList<DataHour> hourly = new ArrayList<>();
    /**
     * Defaults to 0 when KEY_OFFSET is absent from the Bundle.
     */
    private int offset = 0;
    private ImageView darkBackground;
    private String timeZone;
    private String addressName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        // Same static counter the other list fragments raise on each view creation.
        WeatherAds.createdCount++;
        initViews();
        return rootView;
    }

    /**
     * Keeps hourlyItems as it was when the Bundle held no KEY_HOURLY; on first load that means an
     * empty list and the empty-state branch.
     */
    private void copyHourly() {
        if (hourly == null) {
            return;
        }
        hourlyItems.clear();
        hourlyItems.addAll(hourly);
    }

    private void initViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressText = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeText = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bannerBottom = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        darkBackground = (ImageView) rootView.findViewById(R.id.iv_dark_background);

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        updateBannerVisibility();

        // The arguments must be present; every value below comes from them.
        Bundle bundle = getArguments();
        hourly = (ArrayList<DataHour>) bundle.getSerializable("KEY_HOURLY");
        dayItems = (ArrayList<Object>) bundle.getSerializable("KEY_DAY");
        // Must run after hourly is assigned; before that, hourly is the empty default list.
        copyHourly();
        timeZone = bundle.getString("KEY_TIMEZONE");
        offset = bundle.getInt("KEY_OFFSET");
        addressName = bundle.getString("KEY_ADDRESS_NAME");
        addressText.setText(addressName);
        timeText.setText(getContext().getString(R.string.title_hourly_weather));

        adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, dayItems,
                timeZone,
                offset,
                WeatherAds.TYPE_HOURLY,
                isFahrenheit(),
                isTwelveHourFormat());
        // Requires a non-null, non-empty day list; a missing or empty KEY_DAY list makes this call
        // throw before the list is shown.
        adapter.setMoonPhase(((DataDay) dayItems.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        // Notified before the visibility check, so an empty adapter is still attached while the
        // list is hidden.
        adapter.notifyDataSetChanged();
        // The empty state depends only on the hours, not on the day list.
        if (hourlyItems.size() == 0) {
            listView.setVisibility(View.GONE);
            // Switches the host activity's home background to the search-location drawable.
            mainActivity.setHomeBackgroundRes(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }

        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // The preference defaults to false, so a missing setting hides the overlay.
        boolean enable = SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!enable) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    public void updateBannerVisibility() {
        // Places the shared static banner view into the bottom container.
        AdsHelper.showBanner(bannerBottom, WeatherAds.bannerAdView);
    }

    /**
     * MainActivity.refreshViews calls this: re-reads the dark background and re-attaches the banner.
     */
    public void refreshView() {
        updateDarkBackground();
        updateBannerVisibility();
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // The temperature flag only reaches the adapter through its constructor, so the adapter is
        // replaced and the list re-bound. Unlike initViews, the moon phase is not set on this new
        // adapter.
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, dayItems,
                timeZone,
                offset,
                WeatherAds.TYPE_HOURLY,
                isFahrenheit(),
                isTwelveHourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        // Same rebuild for a wind-speed change.
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, dayItems,
                timeZone,
                offset,
                WeatherAds.TYPE_HOURLY,
                isFahrenheit(),
                isTwelveHourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();

        // Rebuilt so the new 12-hour setting reaches the adapter through its constructor.
        adapter = new WeatherDetailsAdapter(getActivity(), hourlyItems, dayItems,
                timeZone,
                offset,
                WeatherAds.TYPE_HOURLY,
                isFahrenheit(),
                isTwelveHourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
