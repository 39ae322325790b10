/*
 * Lets the user toggle three widget options and open an opacity editor. onCreate binds the views,
 * copies the stored values into the switches with loadSwitchStates, and then applies the dark
 * background preference. Each switch change is written straight back through WidgetSettings. Only
 * the show-setting switch also asks WeatherFormatter to refresh the widgets. The opacity editor is
 * a fragment placed in fragment_container; the toolbar title changes when it opens and is restored
 * in onBackPressed.
 */
package com.elnerel.weather.radar.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.elnerel.weather.radar.BuildFlags;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.util.AdsHelper;
import com.elnerel.weather.radar.util.FragmentNavigator;
import com.elnerel.weather.radar.util.LocaleHelper;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.weather.WeatherAds;
import com.elnerel.weather.radar.widgets.WidgetSettings;
import com.utility.SharedPreference;

/**
 * Activity for configuring widget settings
 */
public class AppWidgetSettingActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.switch_show_setting_on_widget)
    SwitchCompat switchShowSettingOnWidget;
    @BindView(R.id.switch_open_calendar)
    SwitchCompat switchOpenCalendar;
    @BindView(R.id.switch_open_alarm)
    SwitchCompat switchOpenAlarm;
    @BindView(R.id.fr_ads_container)
    FrameLayout frAdsContainer;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;
    @BindView(R.id.iv_arrow_widget_opacity)
    AppCompatImageView ivArrowWidgetOpacity;
    @BindView(R.id.tv_change_opacity)
    TextView tvChangeOpacity;
    @BindView(R.id.tv_show_setting_option)
    TextView tvShowSettingOption;
    @BindView(R.id.tv_open_calendar)
    TextView tvOpenCalendar;
    @BindView(R.id.tv_open_alarm)
    TextView tvOpenAlarm;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper before the activity uses it, so resources and
        // strings load in the locale that helper supplies.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_widget_settings);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This must follow ButterKnife.bind, which has already attached the switch listeners. A
        // setChecked here that changes a switch's state fires its handler, which writes the same
        // value back. For the show-setting switch it also refreshes the widgets.
        loadSwitchStates();
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // The default is false, so a missing preference hides the dark image. When the flag is on,
        // the four labels turn white and the arrow switches to its white icon.
        boolean isDarkModeOn = SharedPreference.getBoolean(this, "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!isDarkModeOn) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
            tvChangeOpacity.setTextColor(Color.WHITE);
            tvShowSettingOption.setTextColor(Color.WHITE);
            tvOpenCalendar.setTextColor(Color.WHITE);
            tvOpenAlarm.setTextColor(Color.WHITE);
            ivArrowWidgetOpacity.setImageResource(R.drawable.ic_arrow_right_white_24dp);
        }
    }

    public void loadSwitchStates() {
        switchShowSettingOnWidget.setChecked(WidgetSettings.isShowSettingOnWidget(this));
        switchOpenCalendar.setChecked(WidgetSettings.isOpenCalendarOnDateClick(this));
        switchOpenAlarm.setChecked(WidgetSettings.isOpenAlarmOnTimeClick(this));
    }

    @OnClick(R.id.rl_change_opacity)
    void onChangeOpacity() {
        // The title is set before the fragment swap, and onBackPressed puts it back when the
        // fragment is popped.
        getSupportActionBar().setTitle(R.string.lbl_change_opacity);
        FragmentNavigator.replaceFragment(
                ChangeOpacityFragment.newInstance(),
                true,
                "ChangeOpacityFragment",
                getSupportFragmentManager(),
                R.id.fragment_container);
    }

    @OnCheckedChanged(R.id.switch_show_setting_on_widget)
    void onCheckedChangeShowSetting(CompoundButton button, boolean checked) {
        WidgetSettings.setShowSettingOnWidget(this, checked);
        // The widgets show this option, so they are refreshed at once. The calendar and alarm
        // options are only stored.
        WeatherFormatter.updateWidgets(this);
    }

    @OnCheckedChanged(R.id.switch_open_calendar)
    void onCheckedChangeOpenCalendar(CompoundButton button, boolean checked) {
        WidgetSettings.setOpenCalendarOnDateClick(this, checked);
    }

    @OnCheckedChanged(R.id.switch_open_alarm)
    void onCheckedChangeOpenAlarm(CompoundButton button, boolean checked) {
        WidgetSettings.setOpenAlarmOnTimeClick(this, checked);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (BuildFlags.ADS_ENABLED) {
            // This runs on every resume, so the banner held by WeatherAds is placed into this
            // screen's container each time the screen comes back to the front.
            AdsHelper.showBanner(frAdsContainer, WeatherAds.bannerAdView);
        }
    }

    @Override
    public void onBackPressed() {
        // The title is reset only while a fragment, such as the opacity editor, is on the back
        // stack, and this happens before super pops it.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportActionBar().setTitle(R.string.lbl_widget_settings);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through the same back handling, so the title is restored the same way.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
