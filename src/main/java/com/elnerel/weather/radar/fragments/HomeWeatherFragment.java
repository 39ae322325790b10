/*
 * Shows the weather for one address as a pager page, or an ad page when the address is an ad slot.
 * newInstance stores the Address in the arguments, onCreateView binds the views and reads it back,
 * and setAddress picks the layout and draws cached weather or calls fetchWeather. Network results
 * reach onSuccess through WeatherFetcher and are drawn by updateUI, which fills the text views,
 * rebuilds the hourly and daily adapters and redraws both charts. Once weather exists, a radar
 * WebView loads after a delay, and the paused, pageLoading and pageLoaded flags track it across
 * the lifecycle. The unit and format callbacks redraw from the fields updateUI last set.
 */
package com.elnerel.weather.radar.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.lockscreen.ChartDailyAdapter;
import com.elnerel.weather.radar.lockscreen.DailyAdapter;
import com.elnerel.weather.radar.lockscreen.HourlyListAdapter;
import com.elnerel.weather.radar.custom.ChartValueFormatter;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.Preference;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.helper.radarlayers.OverlayLayers;
import com.elnerel.weather.radar.models.BarChartItem;
import com.elnerel.weather.radar.models.Precipitation;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.weather.Currently;
import com.elnerel.weather.radar.models.weather.DataDay;
import com.elnerel.weather.radar.models.weather.DataHour;
import com.elnerel.weather.radar.models.weather.WeatherEntity;
import com.elnerel.weather.radar.network.RequestType;
import com.elnerel.weather.radar.network.WeatherFetcher;
import com.elnerel.weather.radar.util.AdsHelper;
import com.elnerel.weather.radar.util.AppStoreHelper;
import com.elnerel.weather.radar.util.DateFormatter;
import com.elnerel.weather.radar.util.DisplayUtils;
import com.elnerel.weather.radar.util.NotificationScheduler;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.weather.WeatherAds;
import com.elnerel.weather.radar.weather.listener.OnItemClickListener;
import com.elnerel.weather.radar.weather.listener.OnWeatherItemClickListener;
import com.elnerel.weather.radar.weather.listener.WeatherListener;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

/**
 * A single instance is the refresh listener, click listener, adapter item listener and
 * WeatherFetcher result listener, so every callback reads and writes the same fields.
 */
public class HomeWeatherFragment extends UnitSettingsBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OnItemClickListener, OnWeatherItemClickListener, WeatherListener {

    private TextView dateText, hourText, chanceOfRainText, temperatureText, windText, summaryText,
            humidityText, precipitationText, apparentTempText, sunriseText, dewPointText,
            cloudCoverText, pressureText, sunsetText, temperatureUnitText, maxTemperatureText,
            minTemperatureText, hourTypeText, uvIndexText, rainProbabilityText, moonPhaseText, currentlyDetailText, weatherDetailText;
    private RecyclerView dailyRecycler, hourlyRecycler, chartDailyRecycler;
    private ImageView weatherIcon, precipTypeIcon, moonPhaseIcon, rateIcon, shareIcon;
    private RelativeLayout adsLayout;
    private LinearLayout weatherLayout, nativeAdLayout, bottomAdLayout, nativeHomeLayout, adsTwoLayout,
            locationClickLayout, nativeAdBottomLayout, currentlyLayout, weatherDetailLayout;
    private LineChart hourlyChart;
    private HourlyListAdapter hourlyAdapter;
    private DailyAdapter dailyAdapter;
    /**
     * address, currently and today start as empty instances and are replaced by onCreateView and
     * updateUI. Callbacks that run before any weather is drawn, such as onTemperatureUnitChanged
     * or the detail dialogs, read these empty objects.
     */
    private Address address = new Address();
    private Currently currently = new Currently();
    private WeatherEntity weatherEntity;
    private DataDay today = new DataDay();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private ArrayList<DataDay> dailyData = new ArrayList<>();
    private String timezone;
    /**
     * Offset of the shown location from UTC in milliseconds, set by updateUI and passed to every
     * date formatter and adapter. For example, an API offset of "5.5" gives 5.5 × 3,600,000 =
     * 19,800,000.
     */
    private int timezoneOffset = 0;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set true in onPause and false in onResume. loadRadarPage checks it because its delayed post
     * is not cancelled by onPause.
     */
    private volatile boolean paused = false;
    /**
     * True from onPageFinished until onRadarError or stopRadar resets it. Together with
     * pageLoading it decides whether updateRadarVisibility starts a load, shows the page or hides
     * it.
     */
    private volatile boolean pageLoaded;
    private ProgressBar radarProgress;
    private WebView radarWebView;
    /**
     * True from onPageStarted until onPageFinished, onRadarError, stopRadar or pageReadyRunnable
     * clears it. While it is true, updateRadarVisibility keeps the WebView hidden instead of
     * starting another load.
     */
    private volatile boolean pageLoading = false;
    /**
     * Static, so all pages share it. Each onCreate overwrites it, and the most recently created
     * fragment's screen check applies to every page's hourly list. It is used only in 12-hour
     * mode.
     */
    public static int adapterItemWidthDp = 70;

    private View radarContainer;

    private TextView radarOverlay;
    private ImageView fakeRadarMap;
    private WeatherDetailDialogs detailDialog;
    private ScrollView weatherScroll;
    private ScrollView adsScroll;
    private Handler handler;
    private WeatherFetcher weatherFetcher;
    /**
     * Set only by setAddress. When it is true, updateUI also writes the weather entity to
     * preferences under a fixed key.
     */
    private boolean saveToDatabase;
    private View rootView;
    /**
     * Copied from MainActivity.hideRate in onCreateView and applied at the end of bindViews.
     * setRateIconHidden updates it later.
     */
    private boolean rateHidden = false;
    private ImageView radarAddressButton;

    /**
     * The address travels as a Serializable argument under "Address", which onCreateView reads
     * back, so it survives the fragment being recreated.
     */
    public static HomeWeatherFragment newInstance(Address address, boolean saveToDatabase) {

        HomeWeatherFragment fragment = new HomeWeatherFragment();
        Bundle args = new Bundle();
        args.putBoolean("Load", saveToDatabase);
        args.putSerializable("Address", address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The threshold is strict. A width of 1440 gives 50 dp items, and a width of exactly 1080
        // gives 65 dp. Without an activity the value is also 65.
        if (getActivity() != null && DisplayUtils.getScreenWidth(getActivity()) > 1080) {
            adapterItemWidthDp = 50;
        } else {
            adapterItemWidthDp = 65;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        try {
            // This is read before bindViews because bindViews finishes with
            // setRateIconHidden(rateHidden). If the host is not a MainActivity, the cast throws,
            // the exception is ignored and rateHidden stays false.
            rateHidden = ((MainActivity) Objects.requireNonNull(getContext())).hideRate;
        } catch (Exception ignore) {
        }
        bindViews();
        // The lock text is visible with up to three saved addresses and hidden from four onward.
        // The same rule is repeated in setAddress.
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            mainActivity.getLockTextView().setVisibility(View.GONE);
        } else {
            mainActivity.getLockTextView().setVisibility(View.VISIBLE);
        }
        assert getArguments() != null;
        // bindViews has already run at this point, so radar checks triggered from it saw the
        // initial empty Address. weatherEntity is still null then, so no radar load was queued.
        address = (Address) getArguments().getSerializable("Address");
        // The fetcher reports back to this fragment through onSuccess, onError and
        // onErrorResponse.
        weatherFetcher = new WeatherFetcher(this);
        pageLoading = false;
        return rootView;
    }

    /**
     * Can be called again on an existing page to switch its address. It needs bindViews to have
     * run, because it touches the layouts and scroll views directly.
     */
    public void setAddress(Address address, boolean saveToDatabase) {
        this.address = address;
        this.saveToDatabase = saveToDatabase;
        boolean isAdView = this.address.isAdView();
        assert mainActivity != null;
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            mainActivity.getLockTextView().setVisibility(View.GONE);
        } else {
            mainActivity.getLockTextView().setVisibility(View.VISIBLE);
        }
        // A current-location entry with no name gets the localized "current location" string
        // before it becomes the activity title and the cache entry's label.
        if ((this.address.getFormatted_address() == null ||
                this.address.getFormatted_address().isEmpty())
                && this.address.isCurrentAddress) {
            this.address.setFormatted_address(getString(R.string.txt_current_location));
        }
        mainActivity.setTitle(this.address.getFormatted_address());
        // The shown page's clock follows MainActivity's minute tick.
        WeatherAds.clockListener = this;

        // Ad pages hide the weather layout, show the ad layout scrolled to the top and get a fixed
        // background. No weather is fetched for them.
        if (isAdView) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
            mainActivity.setLiveBackground("ADD_LOCATION_BACKGROUND");
        } else {
            weatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            if (this.address != null && this.address.getGeometry() != null) {
                // The cache is keyed by the address id, the same key onSuccess saves under.
                WeatherEntity savedWeather = ApplicationModules.getInstants().getWeatherData(getContext(), ApplicationModules.getAddressId(this.address));
                if (savedWeather != null) {
                    // The background is set from the cached icon at once, so it does not wait for
                    // a possible refetch.
                    mainActivity.setLiveBackground(savedWeather.getCurrently().getIcon());
                    // The limit is 30 × 60 × 1000 = 1,800,000 ms. fetchWeather itself treats only
                    // data younger than 15 minutes as fresh, so anything past 30 minutes always
                    // goes to the network when one is available.
                    if (System.currentTimeMillis() - savedWeather.getUpdatedTime() > 30 * 60 * 1000) {// older than 30 minutes
                        fetchWeather();
                    }
                    // Cached data is drawn even when a fetch was just started. The network result
                    // then replaces it through onSuccess and updateUI.
                    updateUI(savedWeather);
                } else {
                    fetchWeather();
                }
            }
        }
    }

    /**
     * Pager hooks (LocationPagerAdapter). refreshData reloads this page's weather, from the cache
     * while it is fresh; preloadData does the same for the page next to the shown one.
     */
    public void refreshData() {
        // Both hooks share fetchWeather's 15-minute cache rule and do nothing while the fragment
        // has no context or the address has no coordinates.
        fetchWeather();
    }

    public void preloadData() {
        fetchWeather();
    }

    /**
     * The shown page is back in front: the shared ad views move onto it and the radar resumes.
     */
    public void resumeData() {
        showAdLayout();
        updateRadarVisibility();
    }

    /**
     * In selection mode the page cannot be pulled to refresh. Pages whose views are not built yet
     * are skipped.
     */
    public void setSelectionMode(boolean isSelectionMode) {
        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(!isSelectionMode);
        }
    }

    /**
     * The banner views are static in WeatherAds and shared by every page. AdsHelper.showBanner
     * puts them into this page's containers, so the page shown last holds them. An ad page gets
     * the medium and standard banners, and a weather page gets the standard banner at the bottom.
     */
    public void showAdLayout() {
        if (address.isAdView()) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            AdsHelper.showBanner(nativeHomeLayout, WeatherAds.mediumBannerAdView);
            AdsHelper.showBanner(adsTwoLayout, WeatherAds.bannerAdView);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        } else {
            AdsHelper.showBanner(bottomAdLayout, WeatherAds.bannerAdView);
        }
    }


    public void setRateIconHidden(boolean isHide) {
        // The flag is stored only when the icon exists. A call made before bindViews is dropped,
        // and the value read in onCreateView applies instead.
        if (rateIcon != null) {
            rateHidden = isHide;
            if (isHide) {
                rateIcon.setVisibility(View.GONE);
            } else {
                rateIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private void fetchWeather() {

        // The fetch needs a context and full coordinates. Without them it returns silently and
        // leaves the refresh spinner as it was.
        if (getContext() == null) return;
        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null)
            return;
        double lng = address.getGeometry().getLocation().getLng();
        double lat = address.getGeometry().getLocation().getLat();
        DebugLog.logd("\nlatitude, longitude: " + lat + "," + lng);
        try {
            WeatherEntity savedWeather = ApplicationModules.getInstants().getWeatherData(getContext(), ApplicationModules.getAddressId(address));
            // The freshness window is 3,600,000 / 4 = 900,000 ms, which is 15 minutes. Cached data
            // that age or younger skips the network.
            if (savedWeather != null &&
                    (System.currentTimeMillis() - savedWeather.getUpdatedTime() < 3600000L / 4)) {
                DebugLog.logd("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(savedWeather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                // Cached data is drawn only when nothing has been drawn yet, so a page already
                // showing weather is not redrawn by a refresh inside the window.
                if (weatherEntity == null) {
                    updateUI(savedWeather);
                }
                // This stops the spinner that onRefresh started, and re-enables navigation as
                // onSuccess and onError do on the network path.
                swipeRefresh.setRefreshing(false);
                mainActivity.setNavigationClickable(true);
            } else {
                if (WeatherFormatter.isNetworkConnected(getContext())) {
                    // A loading dialog is shown here and hidden by onSuccess or onError when the
                    // request ends.
                    WeatherFormatter.showLoading(getContext(), getContext().getString(R.string.alert_loading_data));
                    weatherFetcher.getWeatherData(lat, lng, 0L);
                } else {
                    // With no network, the page falls back to the default background and a toast,
                    // and the cached data stays on screen.
                    mainActivity.setLiveBackground("DEFAULT_BACKGROUND");
                    swipeRefresh.setRefreshing(false);
                    UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                }
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is set explicitly, and fetchWeather turns it off on both the cache path and
        // the offline path.
        swipeRefresh.setRefreshing(true);
        fetchWeather();
        mainActivity.setNavigationClickable(true);
    }

    /**
     * Must run after rootView is inflated. It binds the views, wires the click and scroll
     * listeners and hides the optional sections until weather or ads decide their visibility.
     */
    public void bindViews() {
        radarContainer = rootView.findViewById(R.id.fl_container_radar);
        locationClickLayout = (LinearLayout) rootView.findViewById(R.id.ll_click_location);
        locationClickLayout.setOnClickListener(this::onLocationClick);
        nativeHomeLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_home_page);
        adsTwoLayout = (LinearLayout) rootView.findViewById(R.id.ll_ads_two);
        nativeAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_adview);
        bottomAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_AdView_Botton);
        nativeAdBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_adview_bottom);
        weatherLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_weather);
        adsLayout = (RelativeLayout) rootView.findViewById(R.id.ll_adsview);
        weatherLayout.setVisibility(View.VISIBLE);
        radarWebView = (WebView) rootView.findViewById(R.id.web_radar_address);
        fakeRadarMap = (ImageView) rootView.findViewById(R.id.iv_fake_radar_map);
        radarProgress = (ProgressBar) rootView.findViewById(R.id.progress_bar_radar);
        radarAddressButton = (ImageView) rootView.findViewById(R.id.btn_radar_address);
        hourlyChart = (LineChart) rootView.findViewById(R.id.line_chart_hourly);
        chartDailyRecycler = (RecyclerView) rootView.findViewById(R.id.rvChartDaily);
        radarOverlay = (TextView) rootView.findViewById(R.id.tv_overlay_web_radar);
        currentlyLayout = (LinearLayout) rootView.findViewById(R.id.ll_detail_currently);
        weatherDetailLayout = (LinearLayout) rootView.findViewById(R.id.ll_detail_weather_detail);
        weatherLayout.setVisibility(View.VISIBLE);
        // The currently detail row starts hidden, and updateCurrentlyVisibility shows it after
        // layout if any summary text is cut off.
        currentlyLayout.setVisibility(View.GONE);
        weatherDetailLayout.setVisibility(View.VISIBLE);
        currentlyDetailText = (TextView) rootView.findViewById(R.id.tv_detail_currently);
        weatherDetailText = (TextView) rootView.findViewById(R.id.tv_detail_weather_detail);
        chanceOfRainText = (TextView) rootView.findViewById(R.id.tv_chance_of_rain);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);

        weatherScroll = (ScrollView) rootView.findViewById(R.id.scrollWeather);
        adsScroll = (ScrollView) rootView.findViewById(R.id.scroll_page_ads);

        assert mainActivity != null;
        hourTypeText = (TextView) rootView.findViewById(R.id.tvHourType);
        dateText = (TextView) rootView.findViewById(R.id.tvDate);
        hourText = (TextView) rootView.findViewById(R.id.tvHour);
        temperatureText = (TextView) rootView.findViewById(R.id.tvTemperature);
        temperatureUnitText = (TextView) rootView.findViewById(R.id.tvTypeTemperature);
        maxTemperatureText = (TextView) rootView.findViewById(R.id.tvMaxTemperature);
        minTemperatureText = (TextView) rootView.findViewById(R.id.tvMinTemperature);
        windText = (TextView) rootView.findViewById(R.id.tvWind);
        rainProbabilityText = (TextView) rootView.findViewById(R.id.tv_rain_probability);
        summaryText = (TextView) rootView.findViewById(R.id.tvSummary);
        precipTypeIcon = (ImageView) rootView.findViewById(R.id.ivPrecipType);
        rateIcon = (ImageView) rootView.findViewById(R.id.iv_rate_home);
        shareIcon = (ImageView) rootView.findViewById(R.id.iv_share_home);

        humidityText = (TextView) rootView.findViewById(R.id.tvHumidity);
        precipitationText = (TextView) rootView.findViewById(R.id.tvPrecipitation);
        apparentTempText = (TextView) rootView.findViewById(R.id.tvWillHome);
        sunriseText = (TextView) rootView.findViewById(R.id.tvSunrise);
        dewPointText = (TextView) rootView.findViewById(R.id.tvDewPoint);
        cloudCoverText = (TextView) rootView.findViewById(R.id.tvCloudCover);
        uvIndexText = (TextView) rootView.findViewById(R.id.tv_uv_index);
        pressureText = (TextView) rootView.findViewById(R.id.tvPressure);
        sunsetText = (TextView) rootView.findViewById(R.id.tvSunset);
        weatherIcon = (ImageView) rootView.findViewById(R.id.ivWeatherHome);
        moonPhaseText = (TextView) rootView.findViewById(R.id.tv_moon_phases);
        moonPhaseIcon = (ImageView) rootView.findViewById(R.id.iv_moon_phases);

        dailyRecycler = (RecyclerView) rootView.findViewById(R.id.rvDay);
        hourlyRecycler = (RecyclerView) rootView.findViewById(R.id.rvHour);
        TextView llMoreHour = (TextView) rootView.findViewById(R.id.llMoreHour);
        TextView llMoreDay = (TextView) rootView.findViewById(R.id.llMoreDay);

        // The ad containers on the weather layout start hidden.
        nativeAdLayout.setVisibility(View.GONE);
        nativeAdBottomLayout.setVisibility(View.GONE);
        bottomAdLayout.setVisibility(View.GONE);

        radarProgress.setVisibility(View.GONE);
        // The transparent background lets the page show through until the radar page paints.
        radarWebView.setBackgroundColor(0);
        // Hide the radar container where the web radar is not used
        if ("com.elnerel.weather.radar".startsWith("com.weather.forecast.hourlyweather")
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                || WeatherFormatter.isProVersion()) {
            // updateRadarVisibility checks the same conditions, so a hidden container never gets a
            // radar load.
            radarContainer.setVisibility(View.GONE);
        }

        llMoreHour.setOnClickListener(this);
        llMoreDay.setOnClickListener(this);
        hourlyRecycler.setOnClickListener(this);
        dailyRecycler.setOnClickListener(this);

        radarAddressButton.setOnClickListener(this);
        radarOverlay.setOnClickListener(this);

        currentlyDetailText.setOnClickListener(this);
        weatherDetailText.setOnClickListener(this);

        // weatherScroll is bound by now, so the null guard in resetScrollPositions passes and the
        // scrolls and radar check run.
        resetScrollPositions();

        // Pull-to-refresh works only when the weather scroll is at the very top. Otherwise an
        // upward scroll inside the content would start a refresh.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(this::updateRefreshOnScroll);
        shareIcon.setOnClickListener(this::onShareClick);
        rateIcon.setOnClickListener(this::onRateClick);
        setRateIconHidden(rateHidden);
    }

    private void onLocationClick(View view) {
        mainActivity.openMyLocation();
    }

    private void updateRefreshOnScroll() {
        // For example, scrollY 0 enables the swipe and scrollY 120 disables it. This listener can
        // re-enable a swipe that setSelectionMode turned off.
        if (weatherScroll.getScrollY() == 0) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setEnabled(false);
        }
    }

    private void onShareClick(View view) {
        AppStoreHelper.shareApp(getActivity());
    }

    private void onRateClick(View view) {
        AppStoreHelper.openStorePage(getContext());
    }

    public void updateChartMargins() {
        // The cast requires the chart's parent to be a LinearLayout. The margins follow the time
        // format, which is also the setting that decides how wide the hourly list items are:
        // adapterItemWidthDp in 12-hour mode and 50 dp in 24-hour mode.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hourlyChart.getLayoutParams();
        if (isTwelveHourFormat()) {
            layoutParams.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
            layoutParams.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
        } else {
            layoutParams.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
            layoutParams.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
        }
        hourlyChart.setLayoutParams(layoutParams);
    }


    @Override
    public void onSuccess(RequestType requestType, String result, String locationText) {
        Log.e(this.getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        WeatherFormatter.hideLoading();
        swipeRefresh.setRefreshing(false);

        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            // Clearing the pending flag lets the fetcher accept the next request for this page.
            weatherFetcher.setPending(false);
            // A result that does not parse leaves the screen and the cache unchanged, though the
            // spinner and navigation are still released below.
            WeatherEntity weather = WeatherFormatter.parseWeatherEntity(result);
            if (weather != null) {
                weather.setAddressFormatted(address.getFormatted_address());
                // Stamping the current time is what the 15-minute and 30-minute checks in
                // fetchWeather and setAddress measure against.
                weather.setUpdatedTime(System.currentTimeMillis());
                updateUI(weather);
                if (address != null) {
                    // The cache is written after updateUI, under the same address id that
                    // setAddress and fetchWeather read.
                    ApplicationModules.getInstants().saveWeatherData(context, ApplicationModules.getAddressId(address), weather);
                    // When the ongoing notification is on, it is restarted for the current
                    // location. For another address it is restarted only when widgets are enabled
                    // and this address's name matches the first saved address.
                    if (WeatherFormatter.isOngoingNotificationEnabled(context)) {
                        if (address.isCurrentAddress) {
                            NotificationScheduler.startOngoingNotification(context);
                        } else {// NON AUTO ADDRESS
                            List<Address> addressList = ApplicationModules.getAddressList(context);
                            if (WeatherFormatter.isWidgetEnabled(context)) {
                                // Only update if this is the first saved address.
                                if (!WeatherFormatter.isNullOrEmpty(addressList) &&
                                        address.getFormatted_address()
                                                .equals(addressList.get(0).getFormatted_address())) {
                                    NotificationScheduler.startOngoingNotification(context);
                                }
                            }
                        }
                    }
                }
                // Widgets are refreshed after every successfully parsed weather result.
                WeatherFormatter.updateWidgets(getContext());
            }
            swipeRefresh.setRefreshing(false);
            mainActivity.setNavigationClickable(true);
            // The radar waits for weatherEntity. A page that had no weather when the radar check
            // first ran starts its radar load here.
            if (!pageLoaded && !pageLoading) updateRadarVisibility();
        }
        super.onSuccess(requestType, result, locationText);
    }

    public void resetScrollPositions() {
        // weatherScroll is set only by bindViews, so the guard skips calls made before the views
        // exist. The scrolls are posted so they run after the next layout pass.
        if (weatherScroll != null) {
            weatherScroll.post(this::scrollWeatherToTop);
            adsScroll.post(this::scrollAdsToTop);
            updateRadarVisibility();
        }
    }

    private void scrollWeatherToTop() {
        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
    }

    private void scrollAdsToTop() {
        adsScroll.fullScroll(ScrollView.FOCUS_UP);
    }

    @SuppressLint("DefaultLocale")
    private void updateUI(WeatherEntity weather) {
        if (weather == null) return;
        DebugLog.logd("updateUI");
        weatherEntity = weather;
        try {
            // The API offset is in hours, so "-3.5" gives -12,600,000 ms. Text that does not parse
            // keeps the previous offset.
            timezoneOffset = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
        } catch (NumberFormatException ignore) {
        }
        if (saveToDatabase) {
            PreferenceHelper.saveObjectSPR(weather, "KEY_ADD_DATABASE_WEATHER", getContext());
        }

        // For the current location the device's default zone is used. Only while that zone is in
        // daylight saving does its raw offset plus DST savings replace the API offset, for example
        // 3,600,000 + 3,600,000 = 7,200,000. Outside DST the API offset stays.
        if (address.isCurrentAddress) {
            int offset = TimeZone.getDefault().getRawOffset();
            boolean inDaylight = TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime());
            if (inDaylight) {
                offset += TimeZone.getDefault().getDSTSavings();
                if (timezoneOffset != offset) {// DLS is active
                    timezoneOffset = offset;
                }
            }
        } else {
            // Other addresses use the zone id from the response. An unknown id gives GMT, which
            // has no daylight time, so the API offset is kept.
            TimeZone tz = TimeZone.getTimeZone(weather.getTimezone());
            int offset = tz.getRawOffset();
            boolean inDaylight = tz.inDaylightTime(Calendar.getInstance().getTime());
            if (inDaylight) {
                offset += tz.getDSTSavings();
                if (timezoneOffset != offset) {// DLS is active
                    timezoneOffset = offset;
                }
            }
        }

        currently = weather.getCurrently();
        timezone = weather.getTimezone();

        int weatherIconResource = WeatherFormatter.getWeatherIcon(currently.getIcon());
        // The check is case-sensitive, and only a summary containing "Humid" switches to the
        // humidity drawable. The chosen icon is also used for the precipitation icon further down.
        if (currently.getSummary().contains("Humid")) {
            weatherIconResource = R.drawable.humidity;
        }

        dateText.setText(DateFormatter.formatDateHeader(getContext(), timezoneOffset));
        // hourText first gets the observation time, and updateTime below replaces it with the
        // current time at the location.
        hourText.setText(DateFormatter.formatDateLocalized(getContext(), currently.getTime() * 1000L,
                timezoneOffset, "HH:mm"));

        summaryText.setText(WeatherFormatter.translateSummary(currently.getSummary(), getContext()));

        hourlyData = weather.getHourly().getData();
        dailyData = weather.getDaily().getData();
        // today is the first daily entry. An empty daily list throws here and stops the rest of
        // updateUI.
        today = dailyData.get(0);

        if (!isTwelveHourFormat()) {
            sunriseText.setText(DateFormatter.formatDateLocalized(getContext(), weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "HH:mm"));
            sunsetText.setText(DateFormatter.formatDateLocalized(getContext(), weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "HH:mm"));
        } else {
            // In 12-hour mode the dots are stripped from the formatted time, so a result like
            // "6:12 a.m." becomes "6:12 am".
            sunriseText.setText(DateFormatter.formatDateLocalized(getContext(), weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "hh:mm a").replaceAll("\\.", ""));
            sunsetText.setText(DateFormatter.formatDateLocalized(getContext(), weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "hh:mm a").replaceAll("\\.", ""));
        }
        updateTime();
        // Fahrenheit shows the raw values, so the data is in Fahrenheit and Celsius goes through
        // toCelsius. In Celsius, a rounded current temperature from 1 to 9 gets a leading zero, so
        // 7.4 shows as "07". Zero, negative values and values of 10 or more are shown unpadded.
        if (isFahrenheit()) {
            temperatureText.setText(String.format("%d", Math.round(currently.getTemperature())));
            minTemperatureText.setText(String.format("%d", Math.round(today.getTemperatureMin())));
            maxTemperatureText.setText(String.format("%d", Math.round(today.getTemperatureMax())));
            temperatureUnitText.setText("F");
        } else {
            temperatureText.setText(
                    Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) < 10
                            & Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) > 0 ?
                            String.format("0%d", Math.round(WeatherFormatter.toCelsius(currently.getTemperature()))) :
                            String.format("%d", Math.round(WeatherFormatter.toCelsius(currently.getTemperature()))));
            minTemperatureText.setText(String.format("%d", Math.round(WeatherFormatter.toCelsius(today.getTemperatureMin()))));
            maxTemperatureText.setText(String.format("%d", Math.round(WeatherFormatter.toCelsius(today.getTemperatureMax()))));
            temperatureUnitText.setText("C");
        }
        weatherIcon.setImageResource(weatherIconResource);

        // Cloud cover and humidity arrive as fractions, so 0.43 shows as "43%".
        cloudCoverText.setText(String.format("%d%%", Math.round(currently.getCloudCover() * 100)));
        humidityText.setText(String.format("%d%%", Math.round(currently.getHumidity() * 100)));
        // The moon phase is a numeric string. Text that does not parse throws
        // NumberFormatException here and stops updateUI.
        moonPhaseText.setText(WeatherFormatter.formatMoonPhase(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase()), getContext()));
        moonPhaseIcon.setImageResource(WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));

        // The number is truncated and the label is derived from the full value, so a UV index of
        // 6.7 shows as "6 (label)".
        int uvi = (int) currently.getUvIndex();
        String uv = WeatherFormatter.formatUvIndex(getContext(), currently.getUvIndex());
        uvIndexText.setText(uvi + " (" + uv + ")");

        // The builder produces "(type) NN%". A probability of "0.4" gives "(type) 40%", a null
        // probability counts as 0, and text that does not parse appends " 0", giving two spaces
        // before the zero. trim only removes spaces at the ends.
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        builder.append(WeatherFormatter.getPrecipTypeLabel(getContext(), currently.getPrecipType()));
        builder.append(")");
        builder.append(" ");
        try {
            String prob = currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability();
            builder.append((int) (Float.parseFloat(prob) * 100));
        } catch (NumberFormatException e) {
            builder.append(" 0");
        }
        builder.append("%");
        chanceOfRainText.setText(builder.toString().trim());
        // rainProbabilityText keeps this text only until updateWindSpeed below writes the wind
        // speed into it.
        rainProbabilityText.setText(builder.toString().trim());

        // The pattern keeps up to six decimals and drops trailing zeros, so 0.0123 gives "0.0123"
        // and 2.0 gives "2".
        DecimalFormat df = new DecimalFormat("#0.######");
        if (isFahrenheit()) {
            dewPointText.setText(String.format("%d", Math.round(currently.getDewPoint())));
            apparentTempText.setText(String.format("%d", Math.round(currently.getApparentTemperature())));
        } else {
            dewPointText.setText(String.format("%d", Math.round(WeatherFormatter.toCelsius(currently.getDewPoint()))));
            apparentTempText.setText(String.format("%d", Math.round(WeatherFormatter.toCelsius(currently.getApparentTemperature()))));
        }
        updateWindSpeed();
        windText.setText(WeatherFormatter.getWindDirection(currently.getWindBearing(), getContext()));

        // The unit setting defaults to millimetres. Millimetres are converted through toMm, and
        // inches show the raw intensity.
        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString())
                .equals(Precipitation.mm.toString())) {

            precipitationText.setText(df.format(WeatherFormatter.toMm(currently.getPrecipIntensity())) +
                    " " + getContext().getString(R.string.unit_mm));

        } else {

            precipitationText.setText(String.format("%s %s", df.format(currently.getPrecipIntensity()), getContext().getString(R.string.unit_in)));

        }

        pressureText.setText(WeatherFormatter.formatPressure(getContext(), currently.getPressure()));

        // Both adapters are rebuilt on every redraw because they take the offset and unit flags
        // when constructed. Building them also redraws the hourly and daily charts.
        setupHourlyAdapter();
        setupDailyAdapter();

        precipTypeIcon.setImageResource(weatherIconResource);

        mainActivity.setLiveBackground(currently.getIcon());
        // This adds one more listener with the same top-only rule as the one added in bindViews.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(this::updateRefreshOnScrollAlt);
        updateRadarVisibility();
        // Posted so truncation is measured after the new text has been laid out.
        summaryText.post(this::updateCurrentlyVisibility);
        hideDetailsThenCheck();
    }

    private void updateRefreshOnScrollAlt() {
        if (weatherScroll.getScrollY() == 0) {
            swipeRefresh.setEnabled(true);
        } else {
            swipeRefresh.setEnabled(false);
        }
    }

    private void updateCurrentlyVisibility() {
        // The row is shown when any of the three texts is cut off, and hidden when all of them
        // fit.
        if (!WeatherFormatter.isTextTruncated(summaryText) && !WeatherFormatter.isTextTruncated(windText) && !WeatherFormatter.isTextTruncated(rainProbabilityText)) {
            currentlyLayout.setVisibility(View.GONE);
        } else {
            currentlyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideDetailsThenCheck() {
        // The row is hidden first and the check is posted to the main looper, so truncation is
        // measured on the freshly laid-out texts. Nothing else hides this row, so each redraw
        // starts from hidden.
        weatherDetailLayout.setVisibility(View.GONE);
        new Handler().post(this::showWeatherDetailIfNeeded);
    }

    private void showWeatherDetailIfNeeded() {
        // The detail row appears if any one of these eleven texts is truncated.
        if (WeatherFormatter.isTextTruncated(humidityText)
                || WeatherFormatter.isTextTruncated(chanceOfRainText)
                || WeatherFormatter.isTextTruncated(moonPhaseText)
                || WeatherFormatter.isTextTruncated(precipitationText)
                || WeatherFormatter.isTextTruncated(apparentTempText)
                || WeatherFormatter.isTextTruncated(sunriseText)
                || WeatherFormatter.isTextTruncated(dewPointText)
                || WeatherFormatter.isTextTruncated(cloudCoverText)
                || WeatherFormatter.isTextTruncated(uvIndexText)
                || WeatherFormatter.isTextTruncated(pressureText)
                || WeatherFormatter.isTextTruncated(sunsetText)
        ) {
            weatherDetailLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateWindSpeed() {
        // It writes the wind speed in the current unit into rainProbabilityText.
        // onWindSpeedUnitChanged calls it too.
        if (currently == null) return;
        rainProbabilityText.setText(WeatherFormatter.formatWindSpeed(getContext(), currently.getWindSpeed()));
    }

    public void updateRadarVisibility() {
        // In the pro version the radar is never loaded or shown.
        if (WeatherFormatter.isProVersion()) return;
        if (!"com.elnerel.weather.radar".startsWith("com.weather.forecast.hourlyweather")
                && !address.isAdView()
                && !WeatherFormatter.isProVersion() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // When the page has neither loaded nor started loading, a load is posted for 2000 ms
            // later, but only if there is a network and weather to take coordinates from.
            // Otherwise the spinner is hidden. A page that is loaded is shown and resumed, and one
            // still loading stays hidden until onPageFinished.
            if (!pageLoaded && !pageLoading) {
                if (!UtilsLib.isNetworkConnect(getContext()) || weatherEntity == null) {
                    radarProgress.setVisibility(View.GONE);
                    return;
                }
                // The post goes to a new Handler, not the handler field, so onPause cannot cancel
                // it; loadRadarPage checks paused instead.
                new Handler().postDelayed(this::loadRadarPage, 2000L);
            } else {
                if (pageLoaded) {
                    radarWebView.setVisibility(View.VISIBLE);
                    radarWebView.onResume();
                } else {
                    radarWebView.setVisibility(View.GONE);
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadRadarPage() {
        try {
            // Skips a load posted before onPause that fires while paused. onResume posts a fresh
            // one.
            if (paused) return;
            // Coordinates come from the weather response strings, not from the Address. Text that
            // does not parse is caught below, and the method returns before the WebView is
            // resumed.
            double latitude = Double.parseDouble(weatherEntity.getLatitude());
            double longitude = Double.parseDouble(weatherEntity.getLongitude());

            radarWebView.getSettings().setJavaScriptEnabled(true);
            radarWebView.getSettings().setAppCacheEnabled(true);

            radarWebView.loadUrl("https://weathermap.example/en/radar-mobile?lat=" + latitude + "&lng=" + longitude);

            // A JavaScript timeout is treated like a load error and resets the radar flags.
            radarWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsTimeout() {
                    onRadarError();
                    return super.onJsTimeout();
                }
            });


            radarWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if (radarProgress != null) {
                        radarProgress.setVisibility(View.VISIBLE);
                    }
                    pageLoading = true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Both flags are set before the visibility changes, so a later
                    // updateRadarVisibility shows and resumes this page instead of reloading it.
                    pageLoaded = true;
                    pageLoading = false;
                    if (radarProgress != null) {
                        radarProgress.setVisibility(View.GONE);
                    }
                    if (radarWebView != null) {
                        radarWebView.setVisibility(View.VISIBLE);
                    }
                    // With no network by the time the page finishes, the page is hidden even
                    // though pageLoaded stays true.
                    if (!UtilsLib.isNetworkConnect(getContext()) && radarWebView != null) {
                        radarWebView.setVisibility(View.GONE);
                    }
                    // The default overlay layer is applied twice, 2500 ms after the page finishes
                    // and again 1000 ms later, 3500 ms in total.
                    new Handler().postDelayed(() -> applyOverlay(), 2500L);
                }

                private void applyOverlay() {
                    OverlayLayers.changeLayer(context, radarWebView, OverlayLayers.DEFAULT_OVERLAY);
                    new Handler().postDelayed(() -> applyOverlayDelayed(), 1000L);
                }

                private void applyOverlayDelayed() {
                    OverlayLayers.changeLayer(context, radarWebView, OverlayLayers.DEFAULT_OVERLAY);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    onRadarError();
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    onRadarError();
                }


            });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // Resumes the WebView in case an earlier pause left it paused. Any failure is ignored.
            radarWebView.onResume();
        } catch (Exception ignore) {
        }

    }

    private void onRadarError() {
        try {
            DebugLog.loge("");
            // Clearing both flags lets the next updateRadarVisibility, for example from onResume
            // or the next successful fetch, start a fresh load.
            radarWebView.setVisibility(View.GONE);
            radarProgress.setVisibility(View.GONE);
            pageLoading = false;
            pageLoaded = false;

        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    /**
     * Ad pages have no radar and are left alone. The WebView stops loading, and both flags reset so
     * a later load is allowed; it is destroyed with the fragment.
     */
    private void stopRadar() {
        try {
            // The address must be set. A null address throws here, and the exception is caught
            // below.
            if (address.isAdView()) return;
            DebugLog.loge("\naddress: " + address.getFormatted_address());
            pageLoaded = false;
            pageLoading = false;
            if (radarWebView != null) {
                radarWebView.stopLoading();
            }
            if (radarProgress != null) {
                radarProgress.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeRadarCallbacks() {
        // The handler is created lazily. removeCallbacks takes only pageReadyRunnable off this one
        // handler, and the radar loads posted through separate new Handler instances are not
        // touched.
        if (handler == null) handler = new Handler();
        handler.removeCallbacks(pageReadyRunnable);
    }

    /**
     * This is only removed in onPause. If it runs while a page is still loading and unfinished,
     * the WebView is cleared and the static map shown.
     */
    private Runnable pageReadyRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The static map is made visible on every run, whether or not the page finished.
                fakeRadarMap.setVisibility(View.VISIBLE);
                radarProgress.setVisibility(View.GONE);
                if (!pageLoaded && pageLoading && radarWebView != null) {
                    pageLoading = false;
                    clearWebView(radarWebView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Outside the pro version, the radar WebView is cleared on every start.
        if (!WeatherFormatter.isProVersion()) clearWebView(radarWebView);
    }

    /**
     * The WebView is only destroyed in onDestroy, since later loads reuse it. The null check makes
     * repeated calls harmless.
     */
    private void clearWebView(WebView webView) {

        if (webView != null) {
            // The blank URL replaces the current page before loading is stopped and history and
            // child views are cleared. clearCache(true) also removes the disk cache, and that
            // cache is shared by every WebView in the app.
            webView.loadUrl("");
            webView.stopLoading();
            webView.setTag(null);
            webView.clearHistory();
            webView.removeAllViews();
            webView.clearCache(true);
        }

    }

    /**
     * Builds one bar item per day from rounded temperatures, converted first when Celsius is
     * selected. Nothing is drawn when there is no weather or the daily list is empty.
     */
    public void updateDailyChart() {
        if (weatherEntity == null || weatherEntity.getDaily() == null) return;
        if (weatherEntity.getDaily().getData().isEmpty()) return;

        ArrayList<BarChartItem> chartItemList = new ArrayList<>();

        int i = 0;
        int max = 0;
        int min = 0;
        int maxProgressRange = 0;

        for (DataDay day : weatherEntity.getDaily().getData()) {
            double maxTemp = day.getTemperatureMax();
            double minTemp = day.getTemperatureMin();
            if (!isFahrenheit()) {
                maxTemp = (WeatherFormatter.toCelsius(day.getTemperatureMax()));
                minTemp = (WeatherFormatter.toCelsius(day.getTemperatureMin()));
            }

            maxTemp = Math.round(maxTemp);
            minTemp = Math.round(minTemp);
            // The first day seeds both extremes from its maximum. After that, max and min track
            // the highest and lowest daily maxima, not the daily minima.
            if (i == 0) {
                max = (int) maxTemp;
                min = (int) maxTemp;
            }
            // Each item's own bar length is that day's spread, for example a high of 24 and a low
            // of 15 give 9.
            int progress = (int) Math.abs(maxTemp - minTemp);

            if (maxProgressRange < progress) {
                maxProgressRange = progress;
            }

            if (max < maxTemp) {
                max = (int) maxTemp;
            }

            if (min > maxTemp) {
                min = (int) maxTemp;
            }

            BarChartItem chartItem = new BarChartItem(progress, (int) minTemp, (int) maxTemp);
            chartItemList.add(chartItem);
            i++;
        }

        // The shared scale is the spread of the daily maxima plus 2, replacing the value found in
        // the loop. For example, maxima of 20, 24 and 18 give max 24, min 18 and progressMax 8.
        maxProgressRange = Math.abs(max - min) + 2;

        // Every item gets the same min, max and progressMax, so the adapter draws all days against
        // one common scale.
        for (i = 0; i < chartItemList.size(); i++) {
            chartItemList.get(i).progressMax = maxProgressRange;
            chartItemList.get(i).min = min;
            chartItemList.get(i).max = max;
        }

        setDailyChartData(chartItemList);
    }

    public void setDailyChartData(ArrayList<BarChartItem> chartItemList) {

        // A new adapter and layout manager are created on every call, replacing the previous
        // chart.
        ChartDailyAdapter adapter = new ChartDailyAdapter(getContext(), chartItemList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        chartDailyRecycler.setLayoutManager(layoutManager);
        chartDailyRecycler.setItemAnimator(new DefaultItemAnimator());
        chartDailyRecycler.setAdapter(adapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24, the row is at least 56 dp per day, for example 8 days × 56 = 448 dp. It
            // uses dailyData, the list updateUI set.
            chartDailyRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
        }

    }

    /**
     * Hourly Temperature Chart
     */
    public void subscribeHourlyTemperatures() {
        // The temperatures are built on the io scheduler and delivered to setupHourlyChart on the
        // main thread. The subscription is not kept, so it is not disposed when the fragment goes
        // away.
        createHourlyTemperatureObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createHourlyTemperatureObserver());
    }

    public Observable<ArrayList<Integer>> createHourlyTemperatureObservable() {
        // With no weather or no hourly data, it emits an empty list, which setupHourlyChart
        // ignores. Values are rounded after converting to Celsius when that unit is selected.
        return Observable.create((ObservableOnSubscribe<ArrayList<Integer>>) emitter -> {
            ArrayList<Integer> temperatures = new ArrayList<>();
            if (weatherEntity != null && !weatherEntity.getHourly().getData().isEmpty()) {
                for (DataHour hourly : weatherEntity.getHourly().getData()) {
                    int temp = (int) Math.round(hourly.getTemperature());
                    if (!isFahrenheit()) {
                        temp = (int) Math.round(WeatherFormatter.toCelsius(hourly.getTemperature()));
                    }
                    temperatures.add(temp);
                }
            }

            // A disposed subscriber gets neither the list nor the completion.
            if (!emitter.isDisposed()) {
                emitter.onNext(temperatures);
                emitter.onComplete();
            }
        });
    }

    private void applyChartAxisRange(ArrayList<Integer> temperatureList, YAxis chartYAxis) {
        // The list is sorted as a copy, so the caller's list keeps the hourly order the chart
        // needs.
        ArrayList<Integer> temps = new ArrayList<>(temperatureList);
        Collections.sort(temps);
        // Extra space above and below the values
        if (!temps.isEmpty()) {
            // The axis gets 2 degrees of space above the highest value and 5 below the lowest, so
            // temperatures from 12 to 19 give an axis from 7 to 21. An empty list leaves the axis
            // as it was.
            float maxTemp = temps.get(temps.size() - 1) + 2;
            float minTemp = temps.get(0) - 5;
            chartYAxis.setAxisMaximum(maxTemp);
            chartYAxis.setAxisMinimum(minTemp);
        }
    }

    public void setupHourlyChart(ArrayList<Integer> temperatures) {
        // An empty list leaves the previous chart in place.
        if (hourlyChart == null || temperatures.isEmpty()) return;
        // The margins are set first, so the chart matches the current time format's item width.
        updateChartMargins();

        hourlyChart.getDescription().setEnabled(false);
        hourlyChart.setDragEnabled(false);
        hourlyChart.setScaleEnabled(false);
        hourlyChart.setPinchZoom(false);
        // All interaction is off, because the chart only decorates the scrollable hourly list
        // above it.
        hourlyChart.setTouchEnabled(false);
        hourlyChart.setDrawGridBackground(false);
        hourlyChart.setDragDecelerationEnabled(false);

        setHourlyChartData(temperatures);

        hourlyChart.getLegend().setEnabled(false);
        XAxis xAxis = hourlyChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisLineColor(0);
        hourlyChart.getXAxis().setEnabled(false);
    }

    public void setHourlyChartData(ArrayList<Integer> temperatures) {
        YAxis leftAxis = hourlyChart.getAxisLeft();
        // The range is applied before the data, so the line is drawn within the padded axis.
        applyChartAxisRange(temperatures, leftAxis);

        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setEnabled(false);

        hourlyChart.getAxisRight().setEnabled(false);
        ArrayList<Entry> yValues = new ArrayList<>();

        for (int i = 0; i < temperatures.size(); i++) {

            // The x value is the list index, one point per hourly entry in list order.
            yValues.add(new Entry(i, temperatures.get(i), null));
        }

        // An existing chart keeps its first dataset and styling and only swaps in the values. Both
        // the data and the chart must be notified, or the old values stay drawn.
        if (hourlyChart.getData() != null &&
                hourlyChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) hourlyChart.getData().getDataSetByIndex(0);
            set1.setValues(yValues);
            hourlyChart.getData().notifyDataChanged();
            hourlyChart.notifyDataSetChanged();
        } else {
            // create a dataset
            LineDataSet set1 = new LineDataSet(yValues, "");
            set1.setDrawCircles(false);
            set1.setDrawFilled(true);
            set1.setColor(Color.parseColor("#e6424d"));
            set1.setLineWidth(2.0f);
            set1.setValueTextSize(14f);
            set1.setValueTextColor(Color.WHITE);
            set1.setValueFormatter(new ChartValueFormatter(getContext()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                set1.setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.fade_white));
            } else {
                set1.setFillColor(Color.WHITE);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            data.setHighlightEnabled(false);
            // set data
            hourlyChart.setData(data);
        }

        hourlyChart.invalidate();
    }

    public Observer<ArrayList<Integer>> createHourlyTemperatureObserver() {
        return new Observer<ArrayList<Integer>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(ArrayList<Integer> temperatures) {
                onHourlyTemperatures(temperatures);
            }

            private void onHourlyTemperatures(ArrayList<Integer> temperatures) {
                setupHourlyChart(temperatures);
            }

            @Override
            public void onComplete() {
            }

            // Errors are ignored, so a failure in the observable leaves the previous chart on
            // screen.
            @Override
            public void onError(Throwable error) {
            }
        };
    }

    public void setupHourlyAdapter() {
        try {
            // The adapter takes the offset, the unit flag and the time format when it is built,
            // which is why every related setting change rebuilds it. Both click listeners point
            // back to this fragment.
            hourlyAdapter = new HourlyListAdapter(getContext(), hourlyData, timezoneOffset, isFahrenheit(), isTwelveHourFormat(), this, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            hourlyRecycler.setLayoutManager(layoutManager);
            hourlyRecycler.setItemAnimator(new DefaultItemAnimator());
            hourlyRecycler.setAdapter(hourlyAdapter);
            // Chart
            subscribeHourlyTemperatures();
            // minWidth
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 the list is given a minimum width of items × item width, for example
                // 24 items × 65 dp = 1560 dp in 12-hour mode and 24 × 50 = 1200 dp in 24-hour
                // mode.
                if (isTwelveHourFormat()) {
                    hourlyRecycler.setMinimumWidth(hourlyAdapter.getItemCount() * UtilsLib.convertDPtoPixel(getContext(), adapterItemWidthDp));
                } else {
                    hourlyRecycler.setMinimumWidth(hourlyAdapter.getItemCount() * UtilsLib.convertDPtoPixel(getContext(), 50));
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public void setupDailyAdapter() {
        try {
            // The daily adapter takes the zone id, not the offset, so only temperature-unit
            // changes and redraws rebuild it.
            dailyAdapter = new DailyAdapter(getContext(), dailyData, timezone, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dailyRecycler.setLayoutManager(layoutManager);
            dailyRecycler.setItemAnimator(new DefaultItemAnimator());
            dailyRecycler.setAdapter(dailyAdapter);
            // Chart
            updateDailyChart();
            // minWidth
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dailyRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onTemperatureUnitChanged() {
        // It redraws from the last currently and today, which are empty objects before the first
        // updateUI. It uses the same leading-zero rule for Celsius as updateUI.
        super.onTemperatureUnitChanged();
        if (isFahrenheit()) {
            apparentTempText.setText(Math.round(currently.getApparentTemperature()) + "");
            temperatureText.setText(Math.round(currently.getTemperature()) + "");
            minTemperatureText.setText(Math.round(today.getTemperatureMin()) + "");
            maxTemperatureText.setText(Math.round(today.getTemperatureMax()) + "");
            temperatureUnitText.setText("F");
            dewPointText.setText(Math.round(currently.getDewPoint()) + "");
        } else {
            dewPointText.setText(Math.round(WeatherFormatter.toCelsius(currently.getDewPoint())) + "");
            apparentTempText.setText(Math.round(WeatherFormatter.toCelsius(currently.getApparentTemperature())) + "");
            minTemperatureText.setText(Math.round(WeatherFormatter.toCelsius(today.getTemperatureMin())) + "");
            maxTemperatureText.setText(Math.round(WeatherFormatter.toCelsius(today.getTemperatureMax())) + "");
            temperatureUnitText.setText("C");
            temperatureText.setText(Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) < 10
                    & Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) > 0 ?
                    "0" + Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) :
                    Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) + "");
        }
        // Rebuilding both adapters also redraws both charts in the new unit.
        setupHourlyAdapter();
        setupDailyAdapter();

        // The radar page's metric is switched only once the page has finished loading. A page
        // still loading keeps its previous metric.
        if (radarWebView != null && pageLoaded) {
            OverlayLayers.changeMetric(context, radarWebView, OverlayLayers.LayerType.TEMPERATURE.toString());
        }
    }

    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        updateWindSpeed();
        if (radarWebView != null && pageLoaded) {
            OverlayLayers.changeMetric(context, radarWebView, OverlayLayers.LayerType.WIND.toString());
        }
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // timezone is set only by updateUI, so a non-null value means weatherEntity has daily data
        // to read. These times keep any dots that updateUI strips.
        if (timezone != null) {
            if (!isTwelveHourFormat()) {
                sunriseText.setText(DateFormatter.formatDateLocalized(getContext(), weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "HH:mm"));
                sunsetText.setText(DateFormatter.formatDateLocalized(getContext(), weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "HH:mm"));
            } else {
                sunriseText.setText(DateFormatter.formatDateLocalized(getContext(), weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "hh:mm a"));
                sunsetText.setText(DateFormatter.formatDateLocalized(getContext(), weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "hh:mm a"));
            }
            updateTime();
            // The hourly list is rebuilt because its labels and item width depend on the time
            // format. The daily list does not depend on it.
            setupHourlyAdapter();
        }
    }

    @Override
    public void onDateFormatChanged() {
        super.onDateFormatChanged();
        // Only the date header depends on the date format.
        dateText.setText(DateFormatter.formatDateHeader(getContext(), timezoneOffset));
    }

    @Override
    public void onPrecipitationUnitChanged() {
        super.onPrecipitationUnitChanged();
        // Uses the same six-decimal format and the same millimetre default as updateUI.
        DecimalFormat df = new DecimalFormat("#0.######");
        if (SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString())
                .equals(Precipitation.mm.toString())) {

            precipitationText.setText(df.format(WeatherFormatter.toMm(currently.getPrecipIntensity())) +
                    " " + getContext().getString(R.string.unit_mm));
        } else {
            precipitationText.setText(String.format("%s %s", df.format(currently.getPrecipIntensity()), getContext().getString(R.string.unit_in)));
        }
    }

    @Override
    public void onPressureUnitChanged() {
        super.onPressureUnitChanged();
        pressureText.setText(WeatherFormatter.formatPressure(getContext(), currently.getPressure()));
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String message) {
        WeatherFormatter.hideLoading();
        swipeRefresh.setRefreshing(false);
        Log.e(this.getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherFetcher.setPending(false);
            mainActivity.setNavigationClickable(true);
            // An error code of -101 keeps the current background, and every other code resets it
            // to the default.
            if (errorCode != -101) {
                mainActivity.setLiveBackground("DEFAULT_BACKGROUND");
            }
            swipeRefresh.setRefreshing(false);
            // An empty message shows no toast.
            if (!message.isEmpty())
                showToast(message);
        }
        super.onError(requestType, errorCode, message);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        // Volley-level failures always reset the background and stop the spinner.
        mainActivity.setLiveBackground("DEFAULT_BACKGROUND");
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(final View v) {
        // Views without a case fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.btn_radar_address: {
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            }
            case R.id.llMoreDay: {
                // Both "more" links open only after updateUI has filled hourlyData. Both check
                // hourlyData, even the daily link.
                if (hourlyData.size() != 0) {
                    mainActivity.dailyWeatherFragment = new DailyWeatherFragment();
                    final Bundle args = new Bundle();
                    args.putSerializable("KEY_DAY", dailyData);
                    args.putString("KEY_TIMEZONE", timezone);
                    args.putInt("KEY_OFFSET", timezoneOffset);
                    args.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.dailyWeatherFragment.setArguments(args);
                    // The drawer is locked closed before the detail fragment is shown.
                    NavigationDrawerFragment.drawerLayout
                            .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.dailyWeatherFragment, true);
                }
                break;
            }
            case R.id.llMoreHour: {
                if (hourlyData.size() != 0) {
                    mainActivity.hourlyListFragment = new HourlyListFragment();
                    final Bundle args = new Bundle();
                    args.putSerializable("KEY_HOURLY", hourlyData);
                    args.putSerializable("KEY_DAY", dailyData);
                    args.putString("KEY_TIMEZONE", timezone);
                    args.putInt("KEY_OFFSET", timezoneOffset);
                    args.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.hourlyListFragment.setArguments(args);
                    NavigationDrawerFragment.drawerLayout
                            .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.hourlyListFragment, true);
                }
                break;
            }
            case R.id.tv_detail_currently: {
                // The dialog helper is created once and reused. Before any weather is drawn, the
                // dialogs get the empty currently and today objects, and a null weatherEntity.
                if (detailDialog == null) {
                    detailDialog = new WeatherDetailDialogs();
                }
                detailDialog.showCurrentlyDialog(getContext(), currently, timezoneOffset, today);
                break;
            }
            case R.id.tv_detail_weather_detail: {
                if (detailDialog == null) {
                    detailDialog = new WeatherDetailDialogs();
                }
                detailDialog.showWeatherDetailDialog(getContext(), weatherEntity, currently, timezoneOffset);
                break;
            }
            case R.id.tv_overlay_web_radar: {
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            }
            default: {
                break;
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // paused is cleared before the radar check, so the load it posts is not skipped.
        paused = false;

        if (radarWebView != null) updateRadarVisibility();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Setting paused first makes any radar load still waiting in a handler skip itself when it
        // fires.
        paused = true;

        if (!WeatherFormatter.isProVersion()) {
            // The pending runnable is removed before the WebView is stopped.
            removeRadarCallbacks();

            stopRadar();
        }
    }

    @Override
    public void onViewClicked(View view, boolean isCurrentAddress) {
        switch (view.getId()) {
            // Opens the same screens as the "more" links, but without the non-empty check.
            case R.id.ll_day: {
                mainActivity.dailyWeatherFragment = new DailyWeatherFragment();
                final Bundle args = new Bundle();
                args.putSerializable("KEY_DAY", dailyData);
                args.putString("KEY_TIMEZONE", timezone);
                args.putInt("KEY_OFFSET", timezoneOffset);
                args.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.dailyWeatherFragment.setArguments(args);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.dailyWeatherFragment, true);
                break;
            }
            case R.id.ll_hour: {
                mainActivity.hourlyListFragment = new HourlyListFragment();
                final Bundle args = new Bundle();
                args.putSerializable("KEY_HOURLY", hourlyData);
                args.putSerializable("KEY_DAY", dailyData);
                args.putString("KEY_TIMEZONE", timezone);
                args.putInt("KEY_OFFSET", timezoneOffset);
                args.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.hourlyListFragment.setArguments(args);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.hourlyListFragment, true);
                break;
            }
            default: {
                break;
            }
        }

    }

    @Override
    public void onItemClick(View view, int position, boolean isCurrentAddress) {
        switch (view.getId()) {
            // The tapped position indexes the daily data, and that day's time and entry are passed
            // to the hourly screen. A missing geometry or an index out of range is caught and
            // logged.
            case R.id.tv_day_of_week: {
                try {
                    if (weatherEntity != null) {
                        final String name = address.getFormatted_address();
                        double latitude = address.getGeometry().getLocation().getLat();
                        double longitude = address.getGeometry().getLocation().getLng();
                        long time = weatherEntity.getDaily().getData().get(position).getTime();
                        mainActivity.hourlyWeatherFragment = HourlyWeatherFragment.newInstance(name, timezone, latitude, longitude, time);
                        mainActivity.hourlyWeatherFragment.setDay(weatherEntity.getDaily().getData().get(position));
                        mainActivity.hourlyWeatherFragment.setCurrentAddress(address.isCurrentAddress);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        mainActivity.showFragment(mainActivity.hourlyWeatherFragment, true);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }

                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed only here, so nothing may use radarWebView afterwards.
        if (radarWebView != null) radarWebView.destroy();
    }

    @Override
    public void updateTime() {
        try {
            if (!isTwelveHourFormat()) {
                hourText.setText(DateFormatter.formatNowLocalized(getContext(), timezoneOffset, "HH:mm"));
                hourTypeText.setText("");
            } else {
                hourText.setText(DateFormatter.formatNowLocalized(getContext(), timezoneOffset, "hh:mm"));
                hourTypeText.setText(DateFormatter.formatNowLocalized(getContext(), timezoneOffset, "a"));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
