/*
 * Runs the home screen: a splash and loading overlay, a pager of saved locations, a navigation
 * drawer and the exit flow. onCreate registers five broadcast receivers, builds the views in
 * initViews and starts a CountDownTimer that waits for the open-app interstitial. onSplashTimeout
 * then either shows that ad and leaves initLocationFlow to the ad's onAdOpened callback, or runs
 * initLocationFlow at once. Location updates arrive through locationReceiver and through
 * onLocationReceived and onLocationError; LocationService and LocationDetector are started from
 * here. Each of these paths refills the shared addressList from storage, moves or adds the single
 * ad entry at its end with ensureAdEntry, and then rebuilds or notifies the LocationPagerAdapter.
 * Back presses pop pushed fragments first, then close the drawer, then lead to an exit dialog that
 * may be preceded by an interstitial.
 */
package com.elnerel.weather.radar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.elnerel.lib.ExitAppManager;
import com.elnerel.lib.LibInitializer;
import com.elnerel.weather.radar.activities.AdsActivity;
import com.elnerel.weather.radar.activities.MyLocationActivity;
import com.elnerel.weather.radar.activities.radar.RadarActivity;
import com.elnerel.weather.radar.lockscreen.LocationPagerAdapter;
import com.elnerel.weather.radar.custom.CustomViewPager;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.database.Preference;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.fragments.DailyWeatherFragment;
import com.elnerel.weather.radar.fragments.HourlyListFragment;
import com.elnerel.weather.radar.fragments.HourlyWeatherFragment;
import com.elnerel.weather.radar.fragments.NavigationDrawerFragment;
import com.elnerel.weather.radar.models.Event;
import com.elnerel.weather.radar.models.FamousCity;
import com.elnerel.weather.radar.models.LiveBackgroundRes;
import com.elnerel.weather.radar.models.LocationNetwork;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.location.Geometry;
import com.elnerel.weather.radar.models.location.Location;
import com.elnerel.weather.radar.network.LocationDetector;
import com.elnerel.weather.radar.network.RequestType;
import com.elnerel.weather.radar.news.NewsHelper;
import com.elnerel.weather.radar.service.LocationService;
import com.elnerel.weather.radar.service.OngoingNotificationService;
import com.elnerel.weather.radar.service.ServiceLockScreen;
import com.elnerel.weather.radar.util.AdsHelper;
import com.elnerel.weather.radar.util.AppStoreHelper;
import com.elnerel.weather.radar.util.AutoStartHelper;
import com.elnerel.weather.radar.util.CityStore;
import com.elnerel.weather.radar.util.LocaleHelper;
import com.elnerel.weather.radar.util.NotificationScheduler;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.video.VideoBackground;
import com.elnerel.weather.radar.weather.WeatherAds;
import com.elnerel.weather.radar.weather.customview.AddressPageController;
import com.elnerel.weather.radar.weather.indicator.CirclePageIndicator;
import com.elnerel.weather.radar.weather.listeners.ClickListener;
import com.elnerel.weather.radar.weather.listener.WeatherSettingsListener;
import com.elnerel.weather.radar.widget_guide.AppWidgetSettingActivity;
import com.google.android.gms.ads.InterstitialAd;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Besides its own lifecycle, this activity receives permission results, drawer item selections and
 * lock-state changes through the interfaces listed here, and reacts to EventBus events in
 * onMessageEvent.
 */
public class MainActivity extends AdsActivity implements android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback, NavigationDrawerFragment.NavigationDrawerCallbacks, WeatherSettingsListener {

    /**
     * Detail fragments, together with the next two fields, are set while such a screen is pushed;
     * refreshViews refreshes whichever is non-null, and handleBack sets all three to null when it
     * pops the back stack.
     */
    public DailyWeatherFragment dailyWeatherFragment;

    public HourlyListFragment hourlyListFragment;

    public HourlyWeatherFragment hourlyWeatherFragment;

    private Toolbar toolbar;

    private LinearLayout titleToolbarLayout;

    /**
     * Set to this in onCreate; other classes reach the live activity through this field or
     * getInstance.
     */
    public static MainActivity instance;

    private TextView titleText;

    private LinearLayout locationLayout;

    /**
     * Bound by ButterKnife.bind in onCreate, so it is null before that call; updateDarkBackground
     * shows it only when KEY_DARK_BACKGROUND_ENABLE is true.
     */
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;
    /**
     * Full-screen loading overlay, visible from startSplashTimer until onSplashTimeout or the ad's
     * onAdOpened hides it; while it is visible handleBack returns without doing anything, and
     * fakeClick swallows taps on it.
     */
    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;
    private ConnectivityManager connectivityManager;
    /**
     * The open-app interstitial; it stays null when ads are disabled or there is no network, and
     * it is set back to null once loading fails with no retry left, which the splash timer reads
     * as nothing to wait for.
     */
    private InterstitialAd interstitialAd;
    private CirclePageIndicator pageIndicator;
    /**
     * Page-change controller created in setupViewPager and attached to the indicator; it wraps the
     * listener that forwards selections to pagerAdapter.selectPage.
     */
    private AddressPageController pageChangeListener;

    private RelativeLayout videoLayout;

    /**
     * Saved addresses followed by one ad entry at the end, as arranged by ensureAdEntry; it is
     * handed to the adapter and page controller in setupViewPager, and the methods that clear and
     * refill it in place follow up with notifyDataSetChanged or setupViewPager.
     */
    private ArrayList<Address> addressList = new ArrayList<Address>();
    /**
     * Minimum splash time in milliseconds; it is also the delay after which onSplashFinished
     * initializes the library and loads banners.
     */
    private static int splashDelay = 2000;
    private boolean lockScreenOn;
    /**
     * Static reference to the drawer fragment looked up in initViews; most callers check it for
     * null because receivers and events can fire before or after it exists.
     */
    public static NavigationDrawerFragment navigationFragment;
    private android.support.v7.app.AlertDialog exitDialog;
    private ProgressDialog progressDialog;
    private View splashView;
    /**
     * Mirrors KEY_FIRT_SETTINGS: true until the one-time GPS prompt has been used, after which
     * initLocationFlow starts LocationService even with GPS off.
     */
    private boolean firstSettings = false;
    /**
     * Set by onLocationClick so that, when a location result arrives, the pager jumps to page 1;
     * cleared when the user cancels the low-accuracy dialog, denies permission, or after
     * onLocationReceived has moved the pager.
     */
    private boolean waitingForLocation = false;

    private RelativeLayout optionHomeLayout;

    private com.afollestad.materialdialogs.MaterialDialog proVersionDialog;
    private com.afollestad.materialdialogs.MaterialDialog newsPermissionDialog;

    private String title;
    /**
     * Set by showNoLocation; when true handleBack skips the ExitAppManager dialog, and openRadar
     * passes it on as HIDE_RATE.
     */
    public boolean hideRate = false;
    /**
     * Address name and flag read from the launch intent in initViews; while hasWidget is true,
     * reloadAddresses, onLocationReceived and selectWidgetAddress move the pager to this name, and
     * onLocationClick clears the flag.
     */
    private String widgetLocation;
    private boolean hasWidget;
    private LinearLayout lockHomeLayout;
    private TextView lockText;
    /**
     * Set through setLockStateListener; onLockClick, showLockOffDialog and the request 1102 result
     * call it directly, so it has to be set before any of them runs.
     */
    private WeatherSettingsListener lockStateListener;
    /**
     * Set by checkOpenAppSettings when the intent carries OPEN_APP_SETTINGS; it makes
     * openMenuIfRequested open the drawer and keeps scheduleProVersionPrompt from counting.
     */
    public boolean openSettingsRequested = false;
    private CustomViewPager viewPager;
    private ImageView homeImage;
    private ImageView locationImage;
    private ImageView giftImage;
    private ImageView lockImage;
    private LocationPagerAdapter pagerAdapter;

    /**
     * Copy of KEY_CURRENT_LOCATION taken in loadLocationData.
     */
    private boolean currentLocationEnabled;

    /**
     * Holds a drawable id in image mode (setLiveBackground passes it to setImageResource) and a
     * color value in live mode (passed to setBackgroundColor); setBackgroundMode and
     * openDrawerOrBack reuse it according to the same mode check.
     */
    private int backgroundRes;
    /**
     * stopped is true between onStop and onResume and keeps onSplashTimeout from showing the
     * interstitial; active becomes false in onDestroy so late IP location callbacks are ignored.
     */
    public volatile boolean stopped = false;
    /**
     * Static so the flag set by localeReceiver survives until onRestoreInstanceState of a
     * recreated instance reads and clears it.
     */
    public static volatile boolean localeChanged = false;
    public volatile boolean active = true;

    /**
     * Retry counters for the four ad slots: each banner and the open-app interstitial try two
     * alternate ids before resetting to 0, while the gift ad repeats the same request up to three
     * times.
     */
    private int giftAdRetryCount = 0;
    private int bannerRetryCount = 0;
    private int bannerPageRetryCount = 0;
    private int exitBannerRetryCount = 0;
    private int interstitialRetries = 0;

    private android.support.v7.app.AlertDialog locationSettingsDialog;

    private LocationDetector locationDetector;

    /**
     * Number of back-stack pops seen by maybeShowInterstitial, which shows an ad only when the
     * count before incrementing is 0 or a multiple of 3.
     */
    private int adShowCounter = 0;
    /**
     * Created on the thread that constructs the activity and used to poll for exit confirmation;
     * exitRunnable sets it to null after finishing.
     */
    private Handler uiHandler = new Handler();
    /**
     * Set when maybeShowInterstitial shows the ad; showInterstitialOrExit then goes straight to
     * the exit dialog rather than showing an interstitial a second time.
     */
    public volatile boolean adDisplayed = false;
    /**
     * Set just before the splash interstitial is shown; onAdOpened consumes it to hide the overlay
     * and run initLocationFlow, so the location flow runs once for the splash.
     */
    private volatile boolean pendingInterstitialLoad = false;
    /**
     * Set before an exit interstitial is shown; onAdClosed consumes it and opens the exit dialog
     * once the ad is dismissed.
     */
    private volatile boolean pendingExitAd = false;
    private CountDownTimer splashTimer;

    @BindView(R.id.iv_warning_auto_start_manager)
    AppCompatImageView ivWarningAutoStartManager;

    /**
     * videoRes is the last live video applied, replayed by setBackgroundMode and openDrawerOrBack;
     * backgroundName lets setLiveBackground skip changeVideo when the same name is applied again.
     */
    private int videoRes = 0;
    private String backgroundName = null;
    /**
     * Created only in initViews when the live background is enabled, which is why onResume,
     * onPause and the other users check isLiveBackgroundEnabled before touching it.
     */
    private VideoBackground videoBackground;

    /**
     * Registered in onCreate for the location-service broadcast action; an intent carrying
     * DETECT_LOCATION asks for IP detection, any other intent means stored addresses changed and
     * the pager is refreshed from storage.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("DETECT_LOCATION")) {
                requestIpLocation(true);
            } else {
                dismissProgressDialog();
                // Refills the same list object in place so an existing adapter sees the new data
                // after notifyDataSetChanged.
                List<Address> addresses = ApplicationModules.getAddressList(context);
                addressList.clear();
                addressList.addAll(addresses);
                ensureAdEntry(addressList);
                // The adapter is null here only if setupViewPager has not yet succeeded, for
                // example when an earlier call threw and was swallowed.
                if (pagerAdapter == null) {
                    setupViewPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
                // selectAddressByName maps list index i to page i + 1, so page 1 shows the first
                // saved address; unlike onLocationReceived, this path leaves waitingForLocation
                // set.
                if (viewPager != null && addressList.size() >= 2 && waitingForLocation) {
                    viewPager.setCurrentItem(1);
                }
                // Page 1 is asked to reload its address so it shows the newly stored location.
                if (viewPager.getCurrentItem() == 1) {
                    pagerAdapter.updateAddress(1);
                }
            }
        }
    };

    /**
     * Only raises the static flag; the restart happens in onRestoreInstanceState.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            localeChanged = true;
        }
    };

    /**
     * Registered for CONNECTIVITY_ACTION, so it runs on each connectivity change; an exception
     * from the network check leaves connected false and is handled as offline.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = false;
            try {
                connected = WeatherFormatter.isNetworkConnected(MainActivity.this);
            } catch (Exception e) {
            }
            try {
                if (connected) {
                    // Coming back online closes the network settings dialog that
                    // showNetworkSettingsDialog may have left open.
                    if (locationSettingsDialog != null && locationSettingsDialog.isShowing()) {
                        locationSettingsDialog.dismiss();
                    }
                    boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                    // With current location enabled but no stored current address, the location is
                    // detected by IP; otherwise the pager is rebuilt from the saved list.
                    if (ApplicationModules.getCurrentAddress(getActivityContext()) == null && currentLocation) {
                        requestIpLocation(true);
                    } else {
                        reloadAddresses();
                    }
                } else {
                    // Going offline closes any detection progress dialog and shows the
                    // network-not-found toast; the second catch drops any failure while doing so.
                    dismissProgressDialog();
                    Toast.makeText(getActivityContext(),
                            getActivityContext().getString(R.string.network_not_found), Toast.LENGTH_LONG)
                            .show();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Registered for the unlock broadcast; it re-reads KEY_LOCK_SCREEN so the home lock icon
     * follows changes made outside this screen, then lets the drawer fragment refresh itself
     * through onResume.
     */
    private BroadcastReceiver lockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                lockImage.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockImage.setImageResource(R.drawable.ic_unlock_home);
            }
            if (navigationFragment != null) {
                navigationFragment.onResume();
            }
        }
    };

    /**
     * Registered for ACTION_TIME_TICK, which the system sends each minute; it forwards the tick to
     * whichever page has set WeatherAds.clockListener.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // No page has taken the clock before the first address is shown.
            if (WeatherAds.clockListener != null) {
                WeatherAds.clockListener.updateTime();
            }
        }
    };

    /**
     * Returns the instance stored by onCreate when one exists.
     */
    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    /**
     * The given listener is told about lock-state changes made from the home lock button and the
     * overlay-permission result.
     */
    public void setLockStateListener(WeatherSettingsListener weatherSettingsListener) {
        lockStateListener = weatherSettingsListener;
    }


    // Intentionally empty click handler.
    @OnClick({R.id.progress_loading, R.id.rl_splash})
    void fakeClick() {

    }

    /**
     * Created lazily in scheduleTitleMarquee; keeping one handler lets removeCallbacks cancel the
     * marquee runnable posted earlier.
     */
    Handler handler;

    /**
     * Startup order matters: views must be bound and locationDetector created before initViews,
     * and initViews must run before startSplashTimer, which uses splashView and mProgressLoading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null rather than savedInstanceState means the activity does not restore saved
        // fragment state on recreation.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        // Binds the @BindView fields; initViews and checkAutoStartManager rely on them being
        // non-null.
        ButterKnife.bind(this);

        // Stores the current UI language for the exit-dialog library.
        ExitAppManager.language = LocaleHelper.getLocale(getResources()).getLanguage();

        // Marks the home screen as alive for the rest of the app; onDestroy clears it.
        BaseApplication.mainActivityAlive = true;

        UtilsLib.preventCrashError(this);

        // Created before initViews because loadLocationData may already call requestIpLocation,
        // which uses the detector.
        locationDetector = new LocationDetector(this);

        // First launch: the one-time GPS prompt is still due and the current location is on.
        if (!getSharedPreferences("KEY_FIRT_SETTINGS", MODE_PRIVATE).contains("KEY_FIRT_SETTINGS")) {
            PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, this);
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
        }
        // After the first-launch block above, this reads the stored flag; initLocationFlow and the
        // 1004 permission result later store false.
        firstSettings = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);
        // Each of the five receivers registered here is unregistered in onDestroy; adding one here
        // needs a matching unregister there.
        registerReceiver(networkReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(
                localeReceiver,
                new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(locationReceiver, new IntentFilter(
                "com.elnerel.weather.radarBROADCAST_LOCATION_SERVICE_ACTION"));
        registerReceiver(lockReceiver, new IntentFilter("com.elnerel.weather.radar.weather.unlock"));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        // Published only after the receivers are in place.
        instance = this;

        connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);

        // Loads addresses, builds the pager and drawer and binds every view that later steps use.
        initViews();

        // Shows or hides the auto-start warning before the splash ends.
        checkAutoStartManager();
        // run() is called directly, so the interstitial request is made on this same main thread
        // before the splash timer is created.
        new Thread(() -> loadInterstitialOpenApp()).run();

        // Starts the countdown that ends in onSplashTimeout.
        startSplashTimer();

        openWidgetSettingsIfRequested();

        // Seeds the famous-city table in the background when it is empty.
        loadFamousCities();
        // Library setup and banner loads start once the splash minimum has passed.
        new Handler().postDelayed(() -> onSplashFinished(), splashDelay);

        // Clear old hourly weather data after 3 seconds.
        scheduleClearHourlyData();

        // Must match the unregister call in onDestroy; events are handled in onMessageEvent.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        // Offline at launch: hides rating prompts through showNoLocation.
        if (!UtilsLib.isNetworkConnect(this)) {
            showNoLocation();
        }
    }

    /**
     * First step of the interstitial chain; failures move to the retry ids inside
     * loadInterstitial.
     */
    private void loadInterstitialOpenApp() {
        loadInterstitial(getString(R.string.interstitial_open_app));
    }

    /**
     * Runs splashDelay milliseconds after onCreate.
     */
    private void onSplashFinished() {
        initLibrary();
        loadAds();
    }

    /**
     * Delivered on the main thread; only the four listed event values are acted on, any other
     * value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event == Event.DARK_BACKGROUND_ENABLE) {
            updateDarkBackground();
        } else if (event == Event.RECREATE_APP) {
            recreate();
        } else if (event == Event.OPEN_NAV_MENU) {
            openDrawerOrBack();
        } else if (event == Event.CHECK_AUTO_START_MANAGER) {
            checkAutoStartManager();
        }
    }

    /**
     * The warning matters only while a background feature is on: the ongoing notification, the
     * daily notification, weather alerts or the lock screen; otherwise both warnings are hidden.
     */
    public void checkAutoStartManager() {
        if (WeatherFormatter.isOngoingNotificationEnabled(getActivityContext())
                || WeatherFormatter.isDailyNotificationEnabled(getActivityContext())
                || WeatherFormatter.isWeatherAlertEnabled(getActivityContext())
                || PreferenceHelper.isLockScreenEnable(getActivityContext())) {
            // Returns early when the home warning is already showing, leaving the current state
            // unchanged.
            if (ivWarningAutoStartManager != null && ivWarningAutoStartManager.getVisibility() == View.VISIBLE) {
                return;
            }
            // AutoStartHelper decides whether the warning is due and whether it goes on the home
            // screen or in the drawer.
            boolean shouldShowEnableAutoStart = AutoStartHelper.shouldShowEnableAutoStart(getActivityContext());
            if (shouldShowEnableAutoStart) {
                DebugLog.loge("shouldShowEnableAutoStart");
                boolean showOnHome = AutoStartHelper.canShowWarningOnHome(getActivityContext());
                // Otherwise the warning is shown in the navigation drawer.
                if (!showOnHome) {
                    if (navigationFragment != null) {
                        navigationFragment.showAutoStartManager();
                    }
                } else {
                    ivWarningAutoStartManager.setVisibility(View.VISIBLE);
                }
            } else {
                // No warning due: both the home icon and the drawer entry are hidden.
                ivWarningAutoStartManager.setVisibility(View.GONE);
                if (navigationFragment != null) {
                    navigationFragment.hideAutoStartWarning();
                }
            }
        } else {
            /** No background running function is enabled, so the Auto Start Manager warning is hidden */
            DebugLog.loge("RETURN when do not any background running function have enabled");
            if (ivWarningAutoStartManager != null) {
                ivWarningAutoStartManager.setVisibility(View.GONE);
            }
            if (navigationFragment != null) {
                navigationFragment.hideAutoStartWarning();
            }
        }
    }

    /**
     * Runs once after the splash, from onSplashTimeout or the interstitial's onAdOpened; online
     * with location permission it starts LocationService when GPS is on or the first-run prompt is
     * used up, otherwise it spends the one-time prompt on the GPS settings dialog; without
     * permission it asks for it.
     */
    private void initLocationFlow() {
        if (WeatherFormatter.isNetworkConnected(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                if (isGpsEnabled() || !firstSettings) {
                    startLocationService();
                } else if (firstSettings) {
                    // Both the field and the stored flag are cleared, so the GPS dialog appears on
                    // the first run only.
                    firstSettings = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
                    showGpsSettingsDialog();
                }
            } else {
                /** Checking Permission to access location*/
                RuntimePermissions.requestLocationPermission(getActivityContext());
            }
        }
        // These steps run whether or not there is a network: lock-screen service state, the
        // open-settings request, the pro-version counter and the news overlay prompt.
        updateLockScreenService();
        checkOpenAppSettings();
        scheduleProVersionPrompt();
        showNewsPermissionDialog(true);
    }

    /**
     * This is the single place that starts initLocationFlow after the splash. If an interstitial
     * is shown, the flow is deferred through pendingInterstitialLoad to the listener's onAdOpened
     * callback, which also hides mProgressLoading. If the activity is stopped, the ad is skipped
     * and the flow runs now.
     */
    private void onSplashTimeout() {
        // The ad is shown only while the activity is in the foreground and the ad has finished
        // loading.
        if (!stopped && interstitialAd != null && interstitialAd.isLoaded()) {
            pendingInterstitialLoad = true;
            interstitialAd.show();
        } else {
            initLocationFlow();
            mProgressLoading.setVisibility(View.GONE);
        }
        // The splash artwork is hidden in both branches; the loading overlay in the ad branch
        // stays until onAdOpened.
        splashView.setVisibility(View.GONE);
    }

    /**
     * Timing: minDuration is splashDelay (2000 ms). maxDuration adds 5000 ms outside debug builds,
     * for 7000 ms total, and is ticked every 100 ms. A tick ends the wait early when there is no
     * interstitial, or when it is loaded while BaseApplication.isActivityVisible(). After
     * 2000 ms the splash view is hidden but loading continues until the timer finishes.
     */
    private void startSplashTimer() {
        splashView.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.VISIBLE);
        long minDuration = splashDelay;
        // BuildFlags.DEBUG drops the extra wait, so debug builds end the splash after 2000 ms at
        // the latest.
        long maxDuration = minDuration + (BuildFlags.DEBUG ? 0 : 5000);
        // Ticks every 100 ms; each tick checks whether the wait can end early.
        splashTimer = new CountDownTimer(maxDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (interstitialAd == null || (interstitialAd != null && interstitialAd.isLoaded() && BaseApplication.isActivityVisible())) {
                    // Cancelled before calling onSplashTimeout so onFinish cannot run it a second
                    // time.
                    splashTimer.cancel();
                    onSplashTimeout();
                } else {
                    // maxDuration - millisUntilFinished is the elapsed time. Example: at 4800 of
                    // 7000 left, 2200 ms have passed, so the splash view is hidden.
                    if ((maxDuration - millisUntilFinished) >= minDuration) {
                        splashView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFinish() {
                // Reached when the ad never became ready in time; onSplashTimeout then shows the
                // ad only if it has loaded by now.
                onSplashTimeout();
            }
        };
        splashTimer.start();
    }

    /**
     * Opens the widget settings screen when the launch intent asks for it.
     */
    public void openWidgetSettingsIfRequested() {
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("OPEN_WIDGET_SETTINGS")) {
                Intent appWidgeLauncher = new Intent(getActivityContext(), AppWidgetSettingActivity.class);
                startActivity(appWidgeLauncher);
                getIntent().getExtras().remove("OPEN_WIDGET_SETTINGS");
            }
        }
    }

    /**
     * Must run before scheduleProVersionPrompt, which reads openSettingsRequested; the drawer
     * check is posted 200 ms later.
     */
    public void checkOpenAppSettings() {
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
                openSettingsRequested = true;
            }
        }

        new Handler().postDelayed(() -> openMenuIfRequested(), 200);
    }

    /**
     * Opens the drawer only when the launch intent asked for settings.
     */
    private void openMenuIfRequested() {
        // Show Navigation Menu here
        if (openSettingsRequested) {
            openDrawerOrBack();
        }
    }


    /**
     * With a loaded interstitial not yet shown by maybeShowInterstitial, the ad comes first and
     * onAdClosed opens the exit dialog through pendingExitAd; otherwise the exit dialog opens at
     * once.
     */
    public void showInterstitialOrExit() {
        if (interstitialAd != null && interstitialAd.isLoaded() && !adDisplayed) {
            pendingExitAd = true;
            interstitialAd.show();
        } else {
            showExitDialog();
        }
    }

    /**
     * Counts how often the news overlay prompt was cancelled; the count is kept in
     * SharedPreference under the key below.
     */
    private void incrementOverlayCancelCount() {
        int countCancelRequestPermissionOverlay = SharedPreference.getInt(this, "com.elnerel.weather.radarCOUNT_CANCEL_OVERLAY_PERMISSION", 0);
        SharedPreference.setInt(this, "com.elnerel.weather.radarCOUNT_CANCEL_OVERLAY_PERMISSION", countCancelRequestPermissionOverlay + 1);
    }

    /**
     * Two cancellations reach the limit: counts 0 and 1 allow the prompt, 2 or more do not.
     */
    private boolean isOverlayCancelLimitReached() {
        int countCancelRequestPermissionOverlay = SharedPreference.getInt(this, "com.elnerel.weather.radarCOUNT_CANCEL_OVERLAY_PERMISSION", 0);
        return countCancelRequestPermissionOverlay >= 2;
    }

    /**
     * Acts only when daily news is enabled but the app cannot draw overlays; an already-visible
     * dialog is left as it is.
     */
    public void showNewsPermissionDialog(boolean checkOverLayCount) {

        if (NewsHelper.isDailyNewsEnabled(getActivityContext()) && !WeatherFormatter.canDrawOverlays(this)) {
            if (newsPermissionDialog != null && newsPermissionDialog.isShowing()) return;
            // After two cancellations and with checkOverLayCount true, daily news is switched off
            // instead of asking again; with false the dialog is shown regardless of the count.
            if (isOverlayCancelLimitReached() && checkOverLayCount) {
                NewsHelper.setDailyNewsEnabled(getActivityContext(), false);
            } else {
                newsPermissionDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivityContext())
                        .title(R.string.lbl_today_weather_news)
                        .content(R.string.lbl_description_today_weather_news_permission)
                        .negativeText(R.string.button_cancel).onNegative((dialog, which) -> {
                            // Each cancel adds one; example: two cancels make the next call from
                            // initLocationFlow disable daily news.
                            incrementOverlayCancelCount();
                        })
                        .positiveText(R.string.lbl_grant).onPositive((dialog, which) -> {
                            // Granting opens the system overlay permission request.
                            RuntimePermissions.requestOverlayPermission(this);
                        }).build();
                newsPermissionDialog.show();
            }
        }
    }

    /**
     * Each call replaces interstitialAd with a new ad for the given id; nothing is loaded when ads
     * are disabled or offline, leaving the field unchanged.
     */
    private void loadInterstitial(String adsId) {
        if (BuildFlags.ADS_ENABLED && UtilsLib.isNetworkConnect(getActivityContext())) {
            interstitialAd = AdsHelper.createInterstitialWithId(getActivityContext(), adsId, new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // When retries are not allowed, the ad is dropped at once, which lets the
                    // splash timer end on its next tick.
                    if (!WeatherFormatter.shouldRetryLoadAds()) {
                        interstitialAd = null;
                        return;
                    }
                    DebugLog.loge("\n---" +
                            "\nadsId: " + adsId +
                            "\ntryToReloadInterstitialOPA: " + interstitialRetries +
                            "\n---");
                    // Retry chain: first failure loads retry id 1 with the count at 1, second
                    // failure loads retry id 2 with the count at 2, third failure drops the ad and
                    // resets the count to 0.
                    if (interstitialRetries < 2) {
                        interstitialRetries++;
                        if (interstitialRetries == 1) {
                            loadInterstitial(getString(R.string.interstitial_open_app_retry_1));
                        } else if (interstitialRetries == 2) {
                            loadInterstitial(getString(R.string.interstitial_open_app_retry_2));
                        }
                    } else {
                        interstitialAd = null;
                        interstitialRetries = 0;
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (pendingExitAd) {
                        pendingExitAd = false;
                        showExitDialog();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (pendingInterstitialLoad) {
                        pendingInterstitialLoad = false;
                        mProgressLoading.setVisibility(View.GONE);
                        initLocationFlow();
                    }
                }
            });
        }
    }

    /**
     * Posted on the main thread; the hourly cleanup runs there 3000 ms later.
     */
    private void scheduleClearHourlyData() {
        new Handler().postDelayed(() -> clearOldHourlyWeather(), 3000);
    }

    private void clearOldHourlyWeather() {
        ApplicationModules.getInstants().clearOldDataOfHourlyWeather(getActivityContext());
    }

    /**
     * Skipped in debug builds and when the app was opened to show settings; otherwise the counter
     * runs 500 ms later.
     */
    private void scheduleProVersionPrompt() {
        if (BuildFlags.DEBUG || openSettingsRequested) {
            return;
        }
        new Handler().postDelayed(() -> countProVersionPrompt(), 500);
    }
    /**
     * Counts launches until the prompt is disabled: counts 1 and 2 do nothing, count 3 is stored
     * as 5 and shows the prompt, then 6 to 9 do nothing and 10, 15, 20 show it again.
     */
    private void countProVersionPrompt() {
        if (!SharedPreference.getBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", false)) {
            int count = SharedPreference.getInt(getActivityContext(), "GET_PRO_APP_VERSION", 0);
            count++;
            SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", count);
            if (count > 0) {
                if (count == 3 || count % 5 == 0) {
                    if (count == 3) {
                        SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", 5);
                    }
                    showProVersionDialog();
                }
            }
        }
    }

    /**
     * Built at most once per activity instance because the field is never reset; Later only
     * dismisses, while OK and No thanks store GET_PRO_APP_VERSION_DISABLE so countProVersionPrompt
     * stops.
     */
    public void showProVersionDialog() {
        if (proVersionDialog != null) return;
        proVersionDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .content(R.string.lbl_get_pro_version_title)
                .negativeText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok)).onPositive((dialog, which) -> {
                    SharedPreference.setBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                    AppStoreHelper.openAppPage(getActivityContext());
                })
                .neutralText(getString(R.string.lbl_no_thanks)).onNeutral((dialog, which) -> {
                    SharedPreference.setBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                })
                .build();
        try {
            // Showing is wrapped because it can throw when the activity window is no longer valid.
            proVersionDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    //Start service location
    public boolean startLocationService() {
        if (!isLocationEnabled() && isGpsEnabled()) {
            showGpsLowAccuracyDialog();
        }
        Intent intent = new Intent(this, LocationService.class);
        startService(intent);
        return true;
    }

    //Return true if Locatioin mode is high accuracy
    public boolean isLocationEnabled() {
        int locationMode = 0;
        String locationProviders;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                locationMode = Settings.Secure.getInt(getActivityContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else {
            locationProviders = Settings.Secure.getString(getActivityContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Not cancelable; Cancel clears waitingForLocation and closes the progress dialog, Settings
     * opens location settings with request 116, handled in onActivityResult.
     */
    private void showGpsLowAccuracyDialog() {
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivityContext())
                .content(R.string.lbl_alert_gps_low_accuracy_mode)
                .cancelable(false)
                .negativeText(R.string.button_cancel).onNegative((dialog, which) -> {
                    waitingForLocation = false;
                    dismissProgressDialog();
                })
                .positiveText(R.string.settings).onPositive((dialog, which) ->
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 116)
        ).build().show();
    }

    /**
     * Refreshes the current pager page and any detail fragment that is present; each is checked
     * because they exist only in some states.
     */
    private void refreshViews() {
        if (pagerAdapter != null && viewPager != null) {
            pagerAdapter.refreshFragment(viewPager.getCurrentItem());
        }
        if (dailyWeatherFragment != null) {
            dailyWeatherFragment.refreshView();
        }
        if (hourlyListFragment != null) {
            hourlyListFragment.refreshView();
        }
        if (hourlyWeatherFragment != null) {
            hourlyWeatherFragment.refreshView();
        }
    }

    /**
     * Marks the activity as running again, updates the lock icon from preferences and refreshes
     * and resumes the current page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (WeatherFormatter.isLiveBackgroundEnabled()) {
            // videoBackground exists only when the live background was enabled in initViews, hence
            // the same check here.
            videoBackground.resume();
        }
        stopped = false;
        // BaseApplication.activityResumed() and activityPaused() bracket the visible period. The
        // splash timer's early exit also checks BaseApplication.isActivityVisible().
        BaseApplication.activityResumed();
        refreshLockIcon();
        refreshViews();
        if (pagerAdapter != null) {
            pagerAdapter.resumeFragment(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.activityPaused();
        if (WeatherFormatter.isLiveBackgroundEnabled()) {
            videoBackground.pause();
        }
    }

    /**
     * stopped is set before super.onStop so a splash tick arriving now will not show the
     * interstitial.
     */
    @Override
    protected void onStop() {
        stopped = true;
        WeatherFormatter.toggleKeyboard(this, false);

        super.onStop();
    }

    /**
     * active is cleared first so IP location callbacks stop touching views; the timer is cancelled
     * so no tick calls onSplashTimeout after this.
     */
    @Override
    protected void onDestroy() {
        active = false;
        if (splashTimer != null) splashTimer.cancel();
        // Unregisters each of the five receivers from onCreate and the EventBus subscription.
        unregisterReceiver(locationReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(networkReceiver);
        unregisterReceiver(lockReceiver);
        unregisterReceiver(timeTickReceiver);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

        BaseApplication.mainActivityAlive = false;
        super.onDestroy();
    }

    /**
     * When localeReceiver saw a language change, a fresh MainActivity is started in a cleared task
     * and this one finishes; the static flag is reset first so the new instance does not restart
     * again.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        if (localeChanged) {
            localeChanged = false;
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

    }

    /**
     * The three run() calls execute one after another on the current thread, which is the main
     * thread when posted from onCreate.
     */
    private void loadAds() {
        if (BuildFlags.ADS_ENABLED) {
            new Thread(() -> loadBannerAds()).run();
            new Thread(() -> loadBannerPageAds()).run();
            new Thread(() -> loadExitBannerAds()).run();
        }
    }

    private void loadBannerAds() {
        loadBannerAd(getActivityContext().getResources().getString(R.string.banner_ads));
    }

    private void loadBannerPageAds() {
        loadBannerPageAd(getString(R.string.banner_medium_ads_page));
    }

    private void loadExitBannerAds() {
        loadExitBannerAd(getString(R.string.banner_medium_exit_dialog));
    }

    /**
     * The banner is stored in the static WeatherAds.bannerAdView for pages to display; on failure
     * it is hidden and detached from its parent before the retry id replaces it, and each retry
     * makes a new view.
     */
    private void loadBannerAd(String adsId) {


        /** Banner Ad Home Screen*/
        WeatherAds.bannerAdView = AdsHelper.createAdaptiveBanner(getActivityContext(), adsId, new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                if (WeatherAds.bannerAdView != null) {
                    WeatherAds.bannerAdView.setVisibility(View.GONE);
                }
                if (!WeatherFormatter.shouldRetryLoadAds()) return;
                DebugLog.loge("\n---" +
                        "\nadsId: " + adsId +
                        "\ntryToReloadBannerAds: " + bannerRetryCount +
                        "\n---");

                // Retry chain: first failure uses retry id 1, second uses retry id 2, third only
                // resets the counter to 0.
                if (bannerRetryCount < 2) {
                    if (WeatherAds.bannerAdView != null && WeatherAds.bannerAdView.getParent() != null) {
                        ((ViewGroup) WeatherAds.bannerAdView.getParent()).removeView(WeatherAds.bannerAdView);
                    }

                    bannerRetryCount++;
                    if (bannerRetryCount == 1) {
                        loadBannerAd(getString(R.string.banner_ads_retry_1));
                    } else if (bannerRetryCount == 2) {
                        loadBannerAd(getString(R.string.banner_ads_retry_2));
                    }
                } else {
                    bannerRetryCount = 0;
                }

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A load resets the retry count, and refreshViews lets the current page attach the
                // new banner.
                bannerRetryCount = 0;
                WeatherAds.bannerAdView.setVisibility(View.VISIBLE);
                refreshViews();
            }
        });
    }

    /**
     * Same retry pattern as loadBannerAd, stored in WeatherAds.mediumBannerAdView for the pages.
     */
    private void loadBannerPageAd(String adsId) {
        /** Medium Banner Ad Home Screen*/
        WeatherAds.mediumBannerAdView = AdsHelper.createBannerWithId(getActivityContext(), adsId, new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                WeatherAds.mediumBannerAdView.setVisibility(View.GONE);
                if (!WeatherFormatter.shouldRetryLoadAds()) return;
                DebugLog.loge("\n---" +
                        "\nadsId: " + adsId +
                        "\ntryToReloadBannerAdsPage: " + bannerPageRetryCount +
                        "\n---");

                if (bannerPageRetryCount < 2) {
                    if (WeatherAds.mediumBannerAdView != null && WeatherAds.mediumBannerAdView.getParent() != null) {
                        ((ViewGroup) WeatherAds.mediumBannerAdView.getParent()).removeView(WeatherAds.mediumBannerAdView);
                    }

                    bannerPageRetryCount++;
                    if (bannerPageRetryCount == 1) {
                        loadBannerPageAd(getString(R.string.banner_medium_ads_page_retry_1));
                    } else if (bannerPageRetryCount == 2) {
                        loadBannerPageAd(getString(R.string.banner_medium_ads_page_retry_2));
                    }
                } else {
                    bannerPageRetryCount = 0;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerPageRetryCount = 0;
                WeatherAds.mediumBannerAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds the banner that showExitDialog places in its dialog through AdsHelper.showBanner;
     * same two-retry pattern as the other banners.
     */
    private void loadExitBannerAd(String adsId) {
        if (!BuildFlags.ADS_ENABLED) {
            return;
        }
        /** Medium Banner Ad Exit Dialog*/
        WeatherAds.exitDialogAdView = AdsHelper.createBannerWithId(this, adsId, new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (WeatherAds.exitDialogAdView != null) {
                    WeatherAds.exitDialogAdView.setVisibility(View.VISIBLE);
                }
                exitBannerRetryCount = 0;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                if (WeatherAds.exitDialogAdView != null) {
                    WeatherAds.exitDialogAdView.setVisibility(View.GONE);
                }
                if (!WeatherFormatter.shouldRetryLoadAds()) return;
                DebugLog.loge("\n---" +
                        "\nadsId: " + adsId +
                        "\ntryToReloadBannerDialogQuitApp: " + exitBannerRetryCount +
                        "\n---");

                if (exitBannerRetryCount < 2) {
                    if (WeatherAds.exitDialogAdView != null && WeatherAds.exitDialogAdView.getParent() != null) {
                        ((ViewGroup) WeatherAds.exitDialogAdView.getParent()).removeView(WeatherAds.exitDialogAdView);
                    }

                    exitBannerRetryCount++;
                    if (exitBannerRetryCount == 1) {
                        loadExitBannerAd(getString(R.string.banner_medium_exit_dialog_retry_1));
                    } else if (exitBannerRetryCount == 2) {
                        loadExitBannerAd(getString(R.string.banner_medium_exit_dialog_retry_2));
                    }
                } else {
                    exitBannerRetryCount = 0;
                }


            }
        });


    }

    /**
     * The gift icon appears only once the gift interstitial's onAdLoaded fires. It stays hidden
     * when ads are off or there is no network.
     */
    private void loadGiftAd() {
        giftImage.setVisibility(View.GONE);
        if (!(BuildFlags.ADS_ENABLED && UtilsLib.isNetworkConnect(this))) {
            return;
        }
        // Stored in the static WeatherAds.giftInterstitial, which showGiftAd reads.
        WeatherAds.giftInterstitial = AdsHelper.createGiftInterstitial(getActivityContext());
        WeatherAds.giftInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                giftImage.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                giftImage.setVisibility(View.GONE);
                // After onAdOpened the icon is hidden and a new request starts at once, so
                // the gift can be offered again.
                giftAdRetryCount = 0;
                WeatherAds.giftInterstitial.loadAd(AdsHelper.buildAdRequest(getActivityContext()));
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                giftImage.setVisibility(View.GONE);
                // Up to three further requests with the same ad request: counts 0, 1 and 2 retry,
                // then the count resets to 0 and loading stops until the next gift click.
                if (giftAdRetryCount < 3) {
                    WeatherAds.giftInterstitial.loadAd(AdsHelper.buildAdRequest(getActivityContext()));
                    giftAdRetryCount++;
                } else {
                    giftAdRetryCount = 0;
                }
            }
        });
    }

    /**
     * True only when the GPS provider is enabled; network location is not considered.
     */
    public boolean isGpsEnabled() {
        LocationManager mLocMan = (LocationManager) getSystemService(LOCATION_SERVICE);
        return mLocMan.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * Not cancelable; Settings opens location settings with request 116, Cancel falls back to IP
     * detection when the user tapped the location button, otherwise starts LocationService anyway.
     */
    private void showGpsSettingsDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(i, 116);

            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (waitingForLocation) {
                    requestIpLocation(true);
                } else {
                    Intent intent = new Intent(MainActivity.this, LocationService.class);
                    startService(intent);
                }
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 1004 handles location permission; an empty grantResults array is treated as a
        // denial.
        switch (requestCode) {
            case 1004:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Granted with GPS off: the settings dialog is shown and the stored first-run
                    // flag is cleared; granted with GPS on starts LocationService.
                    if (!isGpsEnabled()) {
                        showGpsSettingsDialog();
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
                    } else {
                        startLocationService();
                    }
                } else {
                    // Denied: the location button wait is dropped and IP detection is used.
                    waitingForLocation = false;
                    requestIpLocation(true);
                }
                break;

            // Request 1010 concerns READ_PHONE_STATE; on denial a toast explains it only when the
            // system would show a rationale.
            case 1010:
                // Denied: show an explanation if the system allows it.
                if (!((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                        && android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
                }

                break;
        }
    }

    //Open wifi network setting
    public boolean openWifiSettingsIfOffline() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return false;
        }
        Intent intentWifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivityForResult(intentWifi, 115);
        return true;
    }

    /**
     * Starts or stops ServiceLockScreen to match KEY_LOCK_SCREEN.
     */
    private void updateLockScreenService() {
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startLockScreenService();
        } else {
            stopLockScreenService();
        }

    }

    private void startLockScreenService() {
        Intent intent = new Intent(this, ServiceLockScreen.class);
        startService(intent);
    }

    private void stopLockScreenService() {
        Intent intent = new Intent(this, ServiceLockScreen.class);
        stopService(intent);
    }

    /**
     * Any exception from the library setup is printed and ignored so startup continues.
     */
    private void initLibrary() {
        try {
            LibInitializer.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any previous dialog is dismissed first, so at most one is tracked; it cannot be cancelled by
     * the user and closes only through dismissProgressDialog.
     */
    private void showProgressDialog(String message) {
        try {
            dismissProgressDialog();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * Loads the saved addresses with the ad entry. If the current location is enabled but has no
     * geometry yet, it is requested by IP; without network the network settings dialog is shown.
     */
    private void loadLocationData() {
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getActivityContext()));
        ensureAdEntry(addressList);

        // Stored for later reads; the branches below use the same value.
        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);

        if (WeatherFormatter.isNetworkConnected(this) && currentLocationEnabled) {
            Address currentAddress = ApplicationModules.getCurrentAddress(getActivityContext());
            if (currentAddress == null || currentAddress.getGeometry() == null) {
                requestIpLocation(true);
            }
        } else if (!WeatherFormatter.isNetworkConnected(this)) {
            showNetworkSettingsDialog();
        }
    }

    /**
     * Does nothing while a detection is running, when offline, or when current location is
     * disabled; the progress dialog appears only when a request is actually made.
     */
    private void requestIpLocation(boolean showProgress) {
        if (locationDetector.isLocating()) return;

        if (WeatherFormatter.isNetworkConnected(this) && (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this))) {
            DebugLog.loge("requestLocationIP");

            if (showProgress) {
                showProgressDialog(getString(R.string.alert_detecting_data));
            }
            // onLocationReceived and onLocationError act only on RequestType.CURRENT_LOCATION_IP
            // results and close the progress dialog shown above.
            locationDetector.detectLocation(getActivityContext());
        }
    }

    /**
     * Each call builds a new dialog; the field keeps the latest so networkReceiver and the request
     * 115 result can close it once the network returns.
     */
    private void showNetworkSettingsDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openWifiSettingsIfOffline();
                dialog.dismiss();

            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        locationSettingsDialog = builder.create();
        locationSettingsDialog.show();
    }

    /*Set adapter*/
    private void setupViewPager() {
        try {
            pagerAdapter = new LocationPagerAdapter(getSupportFragmentManager(), addressList);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
            // Indicator dot radius is 5 dp converted to pixels, for example 10 px at density 2.0.
            pageIndicator.setRadius(getResources().getDisplayMetrics().density * 5.0F);
            pageChangeListener = new AddressPageController(viewPager, pagerAdapter, addressList);
            pageChangeListener.setPageSelectedListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (pagerAdapter != null) {
                        pagerAdapter.selectPage(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            pageIndicator.setOnPageChangeListener(pageChangeListener);
            // With at least one saved address plus the ad entry, page 1, the first address, is
            // shown.
            if (addressList.size() >= 2) {
                viewPager.setCurrentItem(1);
            }
            // ensureAdEntry leaves at least the ad entry in the list, so index 0 exists; with no
            // saved addresses the title is the advertisement label and page 0 is updated.
            setTitle(addressList.get(0).getFormatted_address());
            if (addressList.size() == 1) {
                pagerAdapter.updateAddress(0);
            }

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Each page change resets the home background color and hides the video
                    // layout.
                    int color = android.support.v4.content.ContextCompat.getColor(MainActivity.this, R.color.color_bg_partly_cloudy_day);
                    homeImage.setBackgroundColor(color);
                    videoLayout.clearAnimation();
                    videoLayout.setVisibility(View.GONE);

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Selects the page of the address with the given name.
     * @param name
     */
    private void selectAddressByName(String name) {
        // Matches case-insensitively and stops at the first hit; list index i becomes page i + 1,
        // for example [Paris, Rome, ad] with "rome" selects page 2. A null name matches nothing.
        if (viewPager == null) {
            return;
        }
        for (int i = 0; i < addressList.size(); i++) {
            if (addressList.get(i).getFormatted_address().equalsIgnoreCase(name)) {
                viewPager.setCurrentItem(i + 1);
                break;
            }
        }
    }

    /**
     * Builds a fresh list instead of refilling the old one, then setupViewPager gives it to a new
     * adapter; a widget launch reapplies its address afterwards.
     */
    public void reloadAddresses() {
        ArrayList<Address> addresses = new ArrayList<>(ApplicationModules.getAddressList(getActivityContext()));
        ensureAdEntry(addresses);
        addressList = addresses;
        setupViewPager();
        if (hasWidget) {
            selectAddressByName(widgetLocation);
        }
    }

    /**
     * Addresses are loaded first so setupViewPager, called after the pager and indicator are
     * found, has data; everything after that binds the toolbar, background, drawer and click
     * handlers.
     */
    private void initViews() {
        boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        loadLocationData();

        widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        viewPager = (CustomViewPager) findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicatorHome);
        setupViewPager();
        // Widget selection runs 1000 ms later, after the pager has been set up.
        new Handler().postDelayed(() -> selectWidgetAddress(), 1000);

        splashView = findViewById(R.id.rl_splash);

        locationLayout = (LinearLayout) findViewById(R.id.llLocation);
        // Find the drawer view
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View drawerView = findViewById(R.id.navigation_drawer);
        optionHomeLayout = (RelativeLayout) findViewById(R.id.rl_option_home);
        titleToolbarLayout = (LinearLayout) findViewById(R.id.llTitleToolbar);
        homeImage = (ImageView) findViewById(R.id.ivHome);
        locationImage = (ImageView) findViewById(R.id.ivLocation);
        giftImage = (ImageView) findViewById(R.id.iv_gift_home);
        lockImage = (ImageView) findViewById(R.id.iv_lock_home);
        lockHomeLayout = (LinearLayout) findViewById(R.id.ll_lock_home);
        lockText = (TextView) findViewById(R.id.tv_lock_home);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        assert toolbar != null;

        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleText = (TextView) toolbar.findViewById(R.id.tvTitle);
        // The advertisement label stays as the title until setTitle is called with an address.
        titleText.setText(getString(R.string.txt_advertisement));
        titleText.setSelected(true);


        giftImage.setVisibility(View.GONE);
        videoLayout = (RelativeLayout) findViewById(R.id.rll_video);
        // The live background is decided once here; videoBackground exists only in this branch.
        if (WeatherFormatter.isLiveBackgroundEnabled()) {
            VideoView videoView = (VideoView) findViewById(R.id.videoViewHome);
            videoBackground = new VideoBackground(videoView, getPackageName());
            videoBackground.prepare();
            int colorBackgroundRes = android.support.v4.content.ContextCompat.getColor(this, R.color.color_bg_partly_cloudy_day);
            homeImage.setBackgroundColor(colorBackgroundRes);
            videoLayout.setBackgroundColor(colorBackgroundRes);
            videoLayout.setVisibility(View.VISIBLE);
        } else {
            WeatherFormatter.loadBackground(this, R.drawable.bg1, homeImage);
        }

        // Hidden at start; checkAutoStartManager in onCreate decides whether to show it.
        ivWarningAutoStartManager.setVisibility(View.GONE);
        navigationFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // The drawer fragment reports lock-state changes back through onLockStateChanged.
        navigationFragment.setLockStateListener(this);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        assert drawerView != null;
        // Drawer width is 80% of the screen width, for example 864 px on a 1080 px screen.
        drawerView.getLayoutParams().width = (width * 8) / 10;

        if (currentLocation) {
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
        // Set up the drawer.
        splashView.setVisibility(View.VISIBLE);
        navigationFragment.setupDrawer(R.id.navigation_drawer,
                drawerLayout,
                toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);


        // The pager is made non-clickable while the drawer is open and clickable again when it
        // closes.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                viewPager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                viewPager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        toolbar.setNavigationOnClickListener(view -> onMenuClick(view));
        titleToolbarLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // Clicks are ignored while drawerLayout.isDrawerOpen(Gravity.START) is true.
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START))
                    return;
                if (WeatherFormatter.isNetworkConnected(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    // The drawer stays locked closed while the location screen is open; handleBack
                    // and openDrawerOrBack unlock it.
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkSettingsDialog();
                }
            }
        });
        assert locationLayout != null;
        locationImage.setOnClickListener(view -> onLocationClick(view));
        giftImage.setOnClickListener(view -> onGiftClick(view));
        lockHomeLayout.setOnClickListener(view -> onLockClick(view));
        // The lock icon reflects KEY_LOCK_SCREEN from the start.
        refreshLockIcon();

        /*Handle Dark Background*/
       updateDarkBackground();
    }

    /**
     * Runs 1000 ms after initViews and moves the pager to the widget's address.
     */
    private void selectWidgetAddress() {
        if (hasWidget) {
            selectAddressByName(widgetLocation);
        }
    }

    /**
     * The toolbar menu icon toggles the drawer or pops a pushed screen.
     */
    private void onMenuClick(View view) {
        openDrawerOrBack();
    }

    /**
     * Clears hasWidget so later results do not jump to the widget address, and sets
     * waitingForLocation so the result selects page 1; GPS on shows progress and starts the
     * service, GPS off shows the settings dialog.
     */
    private void onLocationClick(View view) {
        hasWidget = false;
        waitingForLocation = true;
        if (WeatherFormatter.isNetworkConnected(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                if (isGpsEnabled()) {
                    showProgressDialog(getString(R.string.alert_detecting_data));
                    startLocationService();
                } else {
                    showGpsSettingsDialog();
                }
            } else {
                /** Checking Permission to access location*/
                RuntimePermissions.requestLocationPermission(getActivityContext());
            }
        } else {
            showNetworkSettingsDialog();
        }
    }

    /**
     * Click on the gift icon.
     * @param view ViewByID: IvGiftHome
     */
    private void onGiftClick(View view) {
        // Offline gift clicks open Wi-Fi settings instead.
        if (WeatherFormatter.isNetworkConnected(getActivityContext())) {
            showGiftAd();
        } else {
            openWifiSettingsIfOffline();
        }
    }

    /**
     * Toggles the lock screen: turning it on needs overlay permission and otherwise requests it;
     * turning it off goes through a confirmation dialog. The lock-screen ad flag is reset either
     * way.
     */
    private void onLockClick(View view) {
        lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivityContext());
        WeatherAds.lockScreenAdShown = false;
        if (!lockScreenOn) {
            if (WeatherFormatter.canDrawOverlays(this)) {
                // Order here: store the preference, update the icon, tell the listener, toast,
                // start the service, then recheck the auto-start warning, since the lock screen
                // counts as a background feature.
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivityContext());
                lockImage.setImageResource(R.drawable.ic_lock_home);
                lockStateListener.onLockStateChanged(true, "LOCK_HOME");
                Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockScreenService();

                checkAutoStartManager();
            } else {
                WeatherFormatter.requestOverlayPermission(this);
            }
        } else {
            showLockOffDialog();
        }
    }

    /**
     * Shows the dark overlay only when KEY_DARK_BACKGROUND_ENABLE is true; EventBus
     * DARK_BACKGROUND_ENABLE reruns it.
     */
    public void updateDarkBackground() {
        if (!SharedPreference.getBoolean(getActivityContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    public TextView getLockTextView() {
        return lockText;
    }

    @OnClick(R.id.iv_warning_auto_start_manager)
    void showDialogAutoStartManager() {
        // Any dialog button hides both auto-start warnings through dialogClickListener.
        AutoStartHelper.showAutoStartDialog(getActivityContext(), dialogClickListener);
    }

    public com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback dialogClickListener = new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
            ivWarningAutoStartManager.setVisibility(View.GONE);
            if (navigationFragment != null) {
                navigationFragment.hideAutoStartWarning();
            }
        }
    };

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button.
        handleBack();
        return super.onSupportNavigateUp();
    }

    /**
     * Not cancelable; Turn off clears KEY_LOCK_SCREEN, updates the icon and listener, stops the
     * service and rechecks the auto-start warning, while Keep changes nothing.
     */
    private void showLockOffDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivityContext());
                lockImage.setImageResource(R.drawable.ic_unlock_home);
                lockStateListener.onLockStateChanged(false, "LOCK_HOME");
                stopLockScreenService();

                checkAutoStartManager();
            }
        });

        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Reads KEY_LOCK_SCREEN into lockScreenOn and sets the icon to match.
     */
    private void refreshLockIcon() {
        lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivityContext());
        if (lockScreenOn) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    public void setNavigationClickable(boolean clickable) {
        locationLayout.setClickable(clickable);
        titleToolbarLayout.setClickable(clickable);
    }


    public void setNavigationIcon(Drawable drawable) {
        toolbar.setNavigationIcon(drawable);
    }

    /**
     * The title is also kept so handleBack and openDrawerOrBack can restore it after a pushed
     * screen pops.
     */
    public void setTitle(String title) {
        titleText.setText(title);
        scheduleTitleMarquee();
        this.title = title;
    }

    /**
     * A repeat limit of -1 makes the marquee scroll without end.
     */
    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleText.setMarqueeRepeatLimit(-1);
            titleText.setSingleLine(true);
            titleText.setFocusable(true);
        }
    };

    /**
     * Schedule a runnable to start marquee if the title doesn't change for 3 seconds
     */
    public void scheduleTitleMarquee() {
        // Ellipsis is applied at once; for example, titles set at 0 s and 2 s give one marquee
        // start at 5 s, since the earlier post is removed.
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setSingleLine(true);
        titleText.setFocusable(true);
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(marqueeRunnable);
        handler.postDelayed(marqueeRunnable, 3 * 1000);
    }


    /**
     * Switches the home background.
     *
     * @param mode true shows the search background,
     *             false restores the weather background
     */
    public void setBackgroundMode(boolean mode) {
        if (!mode) {
            if (!WeatherFormatter.isLiveBackgroundEnabled()) {
                if (backgroundRes != 0) {
                    homeImage.setBackgroundResource(backgroundRes);
                } else {
                    homeImage.setBackgroundResource(R.drawable.bg1);
                }
            } else {
                videoBackground.playVideo(videoRes);
                videoLayout.setBackgroundColor(backgroundRes);
                homeImage.setBackgroundColor(backgroundRes);
            }
        } else {
            homeImage.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setHomeBackgroundRes(int res) {
        homeImage.setBackgroundResource(res);
        locationImage.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        optionHomeLayout.setVisibility(View.GONE);
    }

    /**
     * Applies the image or live video background for the given background name.
     * @param name
     */
    public void setLiveBackground(String name) {
        if (!WeatherFormatter.isLiveBackgroundEnabled()) {
            backgroundRes = WeatherFormatter.getBackgroundRes(name);
            homeImage.setImageResource(backgroundRes);
        } else {
            LiveBackgroundRes liveBackgroundRes = WeatherFormatter.getLiveBackgroundRes(name, this);
            // An unknown name yields null and leaves the background unchanged.
            if (liveBackgroundRes != null) {
                if (!TextUtils.equals(backgroundName, name)) {
                    backgroundName = name;
                    if (TextUtils.equals(name, "DEFAULT_BACKGROUND")) {
                        backgroundRes = liveBackgroundRes.getColorBackgroundRes();
                        homeImage.setBackgroundColor(backgroundRes);
                        videoLayout.setBackgroundColor(backgroundRes);
                        videoLayout.setVisibility(View.GONE);
                    } else {
                        backgroundRes = liveBackgroundRes.getColorBackgroundRes();
                        homeImage.setBackgroundColor(backgroundRes);
                        videoLayout.setBackgroundColor(backgroundRes);
                        videoLayout.setVisibility(View.VISIBLE);
                        videoRes = liveBackgroundRes.getVideoBackgroundRes();
                        videoBackground.changeVideo(videoRes);
                    }
                } else {
                    videoLayout.setVisibility(View.VISIBLE);
                    backgroundRes = liveBackgroundRes.getColorBackgroundRes();
                    homeImage.setBackgroundColor(backgroundRes);
                    videoLayout.setBackgroundColor(backgroundRes);
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // Request 115 is the Wi-Fi settings screen; back online, the network dialog is closed and,
        // on first run with GPS off, the GPS dialog follows.
        if (requestCode == 115) {
            Address currentAddress = ApplicationModules.getCurrentAddress(this);
            if (WeatherFormatter.isNetworkConnected(this)) {
                if (locationSettingsDialog != null && locationSettingsDialog.isShowing()) {
                    locationSettingsDialog.dismiss();
                }
                if (RuntimePermissions.checkAccessLocationPermission(getActivityContext()) && currentLocation) {
                    if (!isGpsEnabled() && firstSettings) {
                        showGpsSettingsDialog();
                    }
                }

                // Reads as (stored address with geometry) or (current location disabled): then
                // only the current page is reloaded; otherwise location is requested through the
                // service or by IP.
                if (currentAddress != null && currentAddress.getGeometry() != null || !currentLocation) {
                    if (pagerAdapter != null) {
                        pagerAdapter.updateAddress(viewPager.getCurrentItem());
                    }
                } else {
                    if (WeatherFormatter.isLocationProviderEnabled(getActivityContext()) && RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                        startLocationService();
                    } else {
                        requestIpLocation(true);
                    }
                }
            } else {
                showNetworkSettingsDialog();
            }
        }

        if (resultCode == RESULT_OK) {
            // Request 110 is the location list screen; a changed list is reloaded, the pager
            // rebuilt and listeners notified, then the chosen address is selected.
            if (requestCode == 110) {
                updateLocationButtons();
                if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    refreshAddressList();
                    setupViewPager();
                    WeatherFormatter.notifyAddressListChanged(getActivityContext());
                }
                if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                    String mFormattedAddress = data.getStringExtra("KEY_FORMATTED_ADDRESS");
                    selectAddressByName(mFormattedAddress);
                }
            }
        }

        // Request 116 is location settings; the result code is ignored and GPS is checked again,
        // falling back to IP detection.
        if (requestCode == 116) {
            if (isGpsEnabled()) {
                showProgressDialog(getString(R.string.alert_detecting_data));
                startLocationService();
            } else {
                requestIpLocation(true);
            }
        }
        // On return from request 1102 the overlay permission is checked again: granted turns the
        // lock screen on as in onLockClick, refused reports false to the listener.
        if (requestCode == 1102) {
            if (!WeatherFormatter.canDrawOverlays(this)) {
                lockStateListener.onLockStateChanged(false, "LOCK_HOME");
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivityContext());
                lockImage.setImageResource(R.drawable.ic_lock_home);
                lockStateListener.onLockStateChanged(true, "LOCK_HOME");
                Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockScreenService();

                checkAutoStartManager();
            }
            refreshLockIcon();
        }
        // Request 888 is RadarActivity; an ADDRESS_NAME extra selects that address, after
        // reloading the list when it changed.
        if (resultCode == RESULT_OK && requestCode == 888 && data.getExtras() != null) {
            if (data.getExtras().containsKey("ADDRESS_NAME")) {
                if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    refreshAddressList();
                    setupViewPager();
                    WeatherFormatter.notifyAddressListChanged(getActivityContext());
                }
                selectAddressByName(data.getExtras().getString("ADDRESS_NAME"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Refills addressList in place; callers rebuild the pager afterwards. A current-location entry
     * without geometry in first place triggers IP detection.
     */
    private void refreshAddressList() {
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getActivityContext()));
        ensureAdEntry(addressList);
        if (!addressList.isEmpty() && addressList.get(0).isCurrentAddress &&
                addressList.get(0).getGeometry() == null) {
            requestIpLocation(true);
        }
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext())) {
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the field to null after dismissing, so a second call does nothing; failures are printed
     * and ignored.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the pager from the list held by Preference, used when IP detection fails and no
     * usable address is stored.
     */
    private void reloadSavedAddresses() {
        try {
            dismissProgressDialog();
            addressList.clear();
            if (Preference.getAddressList(this) != null) {
                addressList.addAll(Preference.getAddressList(this));
            }
            ensureAdEntry(addressList);
            setupViewPager();
        } catch (Exception e) {

        }

    }


    /**
     * A failed location request hides rating prompts and closes the progress dialog.
     */
    @Override
    public void onLocationFailed(VolleyError error) {
        super.onLocationFailed(error);
        showNoLocation();
        dismissProgressDialog();
    }

    @Override
    public void onLocationError(RequestType requestType, int retCode, String error) {
        super.onLocationError(requestType, retCode, error);
        // Only IP detection errors are handled, and only while the activity is alive; the saved
        // list and the error toast are used only when no stored address with geometry exists.
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && active) {
            showNoLocation();
            dismissProgressDialog();
            Address address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new com.google.gson.reflect.TypeToken<Address>() {
            }.getType(), getActivityContext());
            if (address == null || address.getGeometry() == null) {
                reloadSavedAddresses();
                UtilsLib.showToast(this, error);
            }
        }
    }

    @Override
    public void onLocationReceived(RequestType requestType, String response, String city) {
        super.onLocationReceived(requestType, response, city);
        try {
            // The answer is accepted only for IP detection on a live activity and when it contains
            // country_code; anything else hides rating prompts.
            if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && active && response.contains("country_code")) {
                locationImage.setVisibility(View.VISIBLE);
                LocationNetwork ipModel = parseLocationNetwork(response);
                Address currentAddress = ApplicationModules.getCurrentAddress(getActivityContext());
                if (currentAddress == null) {
                    // With no stored current address, a new one marked as current is built.
                    currentAddress = new Address();
                    currentAddress.isCurrentAddress = true;
                }
                try {
                    // The name becomes "city,country", for example "Lyon,France"; if parsing or
                    // these setters throw, the name falls back to the current-location label when
                    // empty.
                    currentAddress.setFormatted_address(ipModel.getCity() + "," + ipModel.getCountry());
                    currentAddress.setGeometry(new Geometry(new Location(ipModel.getLatitude(), ipModel.getLongitude())));
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
                } catch (Exception ex) {
                    if (currentAddress.getFormatted_address() == null || currentAddress.getFormatted_address().isEmpty()) {
                        currentAddress.setFormatted_address(getString(R.string.txt_current_location));
                    }

                }
                // This current-address check runs before the save below.
                if (WeatherFormatter.isOngoingNotificationEnabled(this) && ApplicationModules.getCurrentAddress(this) == null) {
                    NotificationScheduler.startOngoingNotification(this);
                }
                PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", getActivityContext());
                if(WeatherFormatter.isOngoingNotificationEnabled(getActivityContext())) {
                    if(!WeatherFormatter.isNullOrEmpty(addressList) || addressList.get(0).isAdView()) {
                        OngoingNotificationService.enqueueWork(getActivityContext(), new Intent());
                    }
                }
                // The list is rebuilt from storage after the save, with the ad entry moved to the
                // end.
                addressList.clear();
                addressList.addAll(ApplicationModules.getAddressList(getActivityContext()));
                ensureAdEntry(addressList);
                dismissProgressDialog();
                if (pagerAdapter == null) {
                    setupViewPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
                // A location-button request moves the pager to page 1 and clears the wait flag.
                if (viewPager != null && addressList.size() >= 2 && waitingForLocation) {
                    waitingForLocation = false;
                    viewPager.setCurrentItem(1);
                }
                if (viewPager.getCurrentItem() == 1) {
                    pagerAdapter.updateAddress(1);
                }
                if (hasWidget) {
                    selectAddressByName(widgetLocation);
                }

                // Local cities for the detected country are added to the city store.
                CityStore.seedLocalCities(this, ipModel.getCountry());
            } else {
                showNoLocation();
            }
        } catch (Exception e) {
            dismissProgressDialog();
            showNoLocation();
        }
    }

    /**
     * Parses the response into a JsonObject first and maps it to LocationNetwork; malformed input
     * is printed and yields null.
     */
    private LocationNetwork parseLocationNetwork(String response) {
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            com.google.gson.JsonObject rootJson = gson.fromJson(response, com.google.gson.JsonObject.class);
            return gson.fromJson(rootJson, new com.google.gson.reflect.TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the content of fragment_container and adds a back-stack entry only when asked;
     * commit can throw once the activity has saved its state, and such failures are dropped.
     */
    public void showFragment(android.support.v4.app.Fragment fragment, boolean addToBackStack) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        } catch (Exception e) {
        }

    }

    /**
     * The counter starts at 0 and is checked before it is incremented. Calls 1, 4, 7, and so on
     * may show the ad; the others only count. An ad shows only if interstitialAd.isLoaded() at
     * that moment, but the counter advances either way.
     */
    private void maybeShowInterstitial() {
        if (BuildFlags.ADS_ENABLED) {
            if (adShowCounter == 0 || adShowCounter % 3 == 0) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    // Marking the ad as shown makes showInterstitialOrExit skip the interstitial
                    // on exit.
                    adDisplayed = true;
                }
            }
            adShowCounter++;
        }
    }

    @Override
    public synchronized void onBackRequested() {
        handleBack();
    }

    /**
     * Order: ignore while loading, pop a pushed screen and restore the home view, close an open
     * drawer, otherwise start an exit flow; refreshViews runs after each case.
     */
    public void handleBack() {
        try {
            if (mProgressLoading != null
                    && mProgressLoading.getVisibility() == View.VISIBLE) {
                return;
            }
            // With back-stack entries, the pushed screen is popped and the home view is restored:
            // pager, options, background, title and menu icon.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                try {
                    dailyWeatherFragment = null;
                    hourlyListFragment = null;
                    hourlyWeatherFragment = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                viewPager.setVisibility(View.VISIBLE);
                optionHomeLayout.setVisibility(View.VISIBLE);
                WeatherFormatter.toggleKeyboard(this, false);
                maybeShowInterstitial();
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                setBackgroundMode(false);
                setTitle(title);
                setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                updateLocationButtons();
                optionHomeLayout.setVisibility(View.VISIBLE);
                setLocationButtonsEnabled(false);
            } else {
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
                } else {
                    // When hideRate is true ExitAppManager is not called at all; when it shows its
                    // dialog, postExitDelayed waits for confirmation.
                    boolean handled = !hideRate && ExitAppManager.showExitDialog(this, 1, WeatherAds.exitDialogData, getString(R.string.app_name));
                    if (!handled) {
                        SharedPreferences preferencesExitDialog = getSharedPreferences("com.elnerel.weather.radar.EXIT_APP_PREF",
                                Context.MODE_PRIVATE);
                        // The never-show-again box from showExitDialog makes back finish directly.
                        boolean isCheckNeverShowAgain = preferencesExitDialog.getBoolean("EXIT_APP_SEL", false);

                        if (!isCheckNeverShowAgain) {
                            showInterstitialOrExit();
                        } else {
                            finish();
                        }

                    } else {
                        postExitDelayed();
                    }
                }
            }
            refreshViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Polls until the exit dialog has been confirmed, then finishes.
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            if (ExitAppManager.isExitConfirmed()) {
                ExitAppManager.setExitConfirmed(false);
                uiHandler.removeCallbacks(exitRunnable);
                exitRunnable = null;
                uiHandler = null;
                finish();
            } else {
                uiHandler.postDelayed(this, 100);
            }
        }
    };

    private void postExitDelayed() {
        uiHandler.postDelayed(exitRunnable, 100);
    }

    /**
     * Re-enables the title bar and shows the location button only when current location is
     * enabled.
     */
    private void updateLocationButtons() {
        titleToolbarLayout.setEnabled(true);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            locationImage.setEnabled(true);
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }

    }


    /**
     * The exit banner is placed in the dialog's container, and the checkbox stores EXIT_APP_SEL,
     * which handleBack reads on the next back press; errors while building are logged.
     */
    private void showExitDialog() {
        try {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.msg_exit_app);
            View v = getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
            RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.ll_ads_container_exit);
            AdsHelper.showBanner(rl, WeatherAds.exitDialogAdView);

            CheckBox cb = (CheckBox) v.findViewById(R.id.cb_never_show_again);
            cb.setOnCheckedChangeListener((button, isChecked) -> onNeverShowAgainChanged(button, isChecked));

            builder.setView(v);
            builder.setPositiveButton(R.string.btn_yes, (dialog, which) -> onExitConfirmed(dialog, which));
            builder.setNegativeButton(R.string.btn_no, (dialog, which) -> onExitCancelled(dialog, which));

            exitDialog = builder.create();
            exitDialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void onNeverShowAgainChanged(CompoundButton button, boolean isChecked) {
        SharedPreferences preferencesExitDialog = getSharedPreferences("com.elnerel.weather.radar.EXIT_APP_PREF",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferencesExitDialog.edit();
        editor.putBoolean("EXIT_APP_SEL", isChecked);
        editor.apply();
    }

    /**
     * Finishing is posted 150 ms later through postFinish.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        exitDialog.dismiss();
        postFinish();
    }

    private static void onExitCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Shows the gift interstitial if it is loaded, otherwise loads it.
     */
    public void showGiftAd() {
        // When no gift ad is ready, clicking starts loading one, and the icon appears once it
        // loads.
        if (WeatherAds.giftInterstitial != null && WeatherAds.giftInterstitial.isLoaded()) {
            WeatherAds.giftInterstitial.show();
        } else {
            loadGiftAd();
        }
    }


    private void postFinish() {
        new Handler().postDelayed(() -> finishActivity(), 150);
    }

    private void finishActivity() {
        finish();
    }



    /**
     * Used by the menu icon and events: with pushed screens it pops one and restores background
     * and controls, otherwise it toggles the drawer.
     */
    public void openDrawerOrBack() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                optionHomeLayout.setVisibility(View.VISIBLE);

                if (!WeatherFormatter.isLiveBackgroundEnabled()) {
                    homeImage.setBackgroundResource(backgroundRes);
                } else {
                    videoBackground.playVideo(videoRes);
                    homeImage.setBackgroundColor(backgroundRes);
                    videoLayout.setBackgroundColor(backgroundRes);
                }
                WeatherFormatter.toggleKeyboard(this, false);
                // With more than one entry left, the back icon stays and the home controls are not
                // reset.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setBackgroundMode(false);
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    updateLocationButtons();
                    setTitle(title);
                    setLocationButtonsEnabled(false);
                    optionHomeLayout.setVisibility(View.VISIBLE);
                }

            } else {
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
                } else {
                    NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //Navigation drawer click listener
    @Override
    public void onDrawerItemSelected(int position) {

        // Position 0 opens the location list when online, position 1 shows the first saved
        // address; other positions are ignored.
        switch (position) {
            case 0:
                if (WeatherFormatter.isNetworkConnected(this)) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkSettingsDialog();
                }
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Unlike drawer item 0, this opens the location list without a network check.
     */
    public void openMyLocation() {
        Intent intent = new Intent(this, MyLocationActivity.class);
        startActivityForResult(intent, 110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * true makes both layouts non-clickable and false makes them clickable; the back paths pass
     * false to make them clickable again.
     */
    public void setLocationButtonsEnabled(boolean enabled) {
        if (enabled) {
            locationLayout.setClickable(false);
            titleToolbarLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleToolbarLayout.setClickable(true);

        }
    }

    // Moves the ad entry to the end of the list, adding one if missing.
    private void ensureAdEntry(ArrayList<Address> addresses) {
        // A null argument only creates a local list, so the caller's reference stays null.
        try {
            if (addresses == null) {
                addresses = new ArrayList<>();
            }
            Address adAddress = null;
            // Only the first ad entry is moved; example: [ad, A, B] becomes [A, B, ad], and [A]
            // becomes [A, new ad].
            for (int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);
                if (address.isAdView()) {
                    adAddress = addresses.remove(i);
                    break;
                }
            }
            if (adAddress != null) {
                addresses.add(adAddress);
            } else {
                adAddress = new Address(getString(R.string.txt_advertisement), true);
                addresses.add(adAddress);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    /**
     * Sets the home lock icon to match the state reported by the drawer fragment.
     */
    @Override
    public void onLockStateChanged(boolean locked, String fragmentType) {
        if (locked) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }


    /**
     * The city check runs on the IO scheduler and the result is observed on the main thread; the
     * value is ignored and errors are only logged, and the returned Disposable is not kept.
     */
    @SuppressLint("CheckResult")
    public void loadFamousCities() {
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> fetchFamousCities(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(value -> noOp(value), error -> logError(error));
    }

    /**
     * Inserts the bundled famous-city list only when the table is empty; after onError, RxJava
     * ignores the following onComplete.
     */
    private void fetchFamousCities(ObservableEmitter<Boolean> emitter) {
        try {
            List<FamousCity> cities = ApplicationModules.getInstants().getFamousCities(MainActivity.this);
            if (cities == null || cities.isEmpty()) {
                String famousCities = WeatherFormatter.readAssetFile(MainActivity.this, "Famous_Cities");
                CityStore.insertFamousCities(MainActivity.this, famousCities);
            }
            emitter.onNext(true);
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private static void noOp(Boolean value) {
    }

    private static void logError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    /**
     * Hides rating prompts here, in the drawer and in the pager, and makes handleBack skip the
     * ExitAppManager dialog.
     */
    public void showNoLocation() {
        hideRate = true;
        if (navigationFragment != null) {
            navigationFragment.setRateLayoutHidden(true);
        }
        if (pagerAdapter != null) {
            pagerAdapter.setHideRate(true);
        }
    }

    /**
     * Needs a network, at least one saved address and an adapter; the chosen address is sent as
     * ADDRESS_ID with request 888.
     */
    public void openRadar() {
        if (!UtilsLib.isNetworkConnect(this)) {
            UtilsLib.showToast(this, getString(R.string.network_not_found));
            return;
        }
        List<Address> addresses = ApplicationModules.getAddressList(this);
        if (WeatherFormatter.isNullOrEmpty(addresses)) {
            UtilsLib.showToast(this, R.string.lbl_location_not_found);
            return;
        }
        if (pagerAdapter == null) {
            return;
        }
        try {
            // getRealPosition turns the pager index into an addressList index. If that lands on
            // the ad entry, the first address is used instead, provided there is one.
            int currentItem = pagerAdapter.getRealPosition(viewPager.getCurrentItem());
            Address mAddress = addressList.get(currentItem);
            // If the current page is the ad entry and a real address exists, the first address is
            // used instead.
            if (mAddress.isAdView() && addressList.size() >= 2) {
                mAddress = addressList.get(0);
            }
            // An address without geometry or location gets a Location built from (0.0, 0.0) before
            // its id is computed.
            if (mAddress == null || mAddress.getGeometry() == null || mAddress.getGeometry().getLocation() == null) {
                if (mAddress == null) {
                    mAddress = new Address();
                }
                Location mLocation = new Location(0.0, 0.0);
                mAddress.setGeometry(new Geometry(mLocation));
            }

            String addressId = ApplicationModules.getAddressId(mAddress);

            Intent intent = new Intent(getActivityContext(), RadarActivity.class);
            intent.putExtra("ADDRESS_ID", addressId);
            intent.putExtra("HIDE_RATE", hideRate);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 888);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }
}
