/*
 * Shows a location's daily forecast as a list inside a fragment. onCreateView inflates the layout,
 * and initViews then reads the day list, time offset, time zone and address from the arguments
 * Bundle. It copies the days into an Object list and hands that list to a WeatherDetailsAdapter in
 * daily mode. The unit-change callbacks rebuild the adapter because the Fahrenheit and 12-hour
 * flags are fixed when it is constructed. refreshView re-applies the dark-background preference
 * and the banner.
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

import com.elnerel.weather.radar.BuildFlags;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.lockscreen.WeatherDetailsAdapter;
import com.elnerel.weather.radar.models.weather.DataDay;
import com.elnerel.weather.radar.util.AdsHelper;
import com.elnerel.weather.radar.weather.WeatherAds;
import com.utility.SharedPreference;

import java.util.ArrayList;

public class DailyWeatherFragment extends UnitSettingsBaseFragment {

    private View rootView;
    private Toolbar toolbar;
    private TextView addressText;
    private ListView listView;
    private WeatherDetailsAdapter adapter;
    private LinearLayout bannerBottom;
    /**
     * Untyped copy of days that the adapter receives as its day list; it is refilled in place by
     * prepareItems.
     */
    private ArrayList<Object> dayItems = new ArrayList<>();
    private ArrayList<DataDay> days = new ArrayList<>();
    /**
     * Left at 0 when the Bundle has no KEY_OFFSET, since getInt returns 0 for a missing key.
     */
    private int offset = 0;
    private ImageView darkBackground;
    private String timeZone;
    private String addressName;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
        // Static counter shared across fragments, raised once per view creation, including each
        // re-creation after the view is destroyed.
        WeatherAds.createdCount++;
        initViews();
        return rootView;
    }

    /**
     * Clears before adding so a repeated call does not duplicate the days. days must be non-null
     * here, which means the arguments must carry KEY_DAY.
     */
    private void prepareItems() {
        dayItems.clear();
        dayItems.addAll(days);

        boolean adsEnabled = BuildFlags.ADS_ENABLED;
    }

    private void initViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_daily);
        addressText = (TextView) rootView.findViewById(R.id.tv_address_name);
        listView = (ListView) rootView.findViewById(R.id.lvDay);
        bannerBottom = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        darkBackground = (ImageView) rootView.findViewById(R.id.iv_dark_background);

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Runs before the arguments are read, so the banner is attached even if reading the Bundle
        // fails later.
        updateBannerVisibility();

        // getArguments must be non-null; the fragment has no fallback when it is created without a
        // Bundle.
        Bundle bundle = getArguments();
        days = (ArrayList<DataDay>) bundle.getSerializable("KEY_DAY");
        offset = bundle.getInt("KEY_OFFSET");
        timeZone = bundle.getString("KEY_TIMEZONE");
        addressName = bundle.getString("KEY_ADDRESS_NAME");
        addressText.setText(addressName);

        prepareItems();
        // The hourly list is null because this screen shows days only; the unit flags are captured
        // now and are not updated later.
        adapter = new WeatherDetailsAdapter(getActivity(), null, dayItems,
                timeZone,
                offset,
                WeatherAds.TYPE_DAILY,
                isFahrenheit(),
                isTwelveHourFormat());
        listView.setAdapter(adapter);
        // With no days, the list is hidden and the host activity's home background is switched to
        // the search-location drawable.
        if (dayItems.size() == 0) {
            listView.setVisibility(View.GONE);
            mainActivity.setHomeBackgroundRes(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();

        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // The preference defaults to false, so the overlay stays hidden until the setting has been
        // stored as true.
        boolean enable = SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!enable) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    public void updateBannerVisibility() {
        // Places the shared static banner view into this fragment's bottom container.
        AdsHelper.showBanner(bannerBottom, WeatherAds.bannerAdView);
    }

    /**
     * MainActivity.refreshViews calls this: re-reads the dark background and re-attaches the banner.
     */
    public void refreshView() {
        updateDarkBackground();
        updateBannerVisibility();
    }

    /**
     * The adapter is rebuilt rather than just notified, because isFahrenheit is only passed
     * through its constructor.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        adapter = new WeatherDetailsAdapter(getActivity(), null, dayItems,
                timeZone,
                offset,
                WeatherAds.TYPE_DAILY,
                isFahrenheit(),
                isTwelveHourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilt for the same reason: the adapter only picks up unit settings when it is constructed.
     */
    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        adapter = new WeatherDetailsAdapter(getActivity(), null, dayItems,
                timeZone,
                offset,
                WeatherAds.TYPE_DAILY,
                isFahrenheit(),
                isTwelveHourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
