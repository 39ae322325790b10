/*
 * Builds the side drawer's settings and navigation panel and keeps its toggles (lock screen, daily
 * notification, ongoing notification, daily news, dark background) in step with stored
 * preferences. The panel turns toggle changes into scheduling, service and preference calls,
 * routes row clicks to the host activity, store helpers and dialogs, and picks a language from a
 * country found first from the SIM or network and then from a cached or remote lookup. State is
 * shared through the ignoreChanges and initializing flags, which mute listeners during
 * programmatic updates, and through static drawer references that setupDrawer fills in. The host
 * must be a MainActivity that implements NavigationDrawerCallbacks. It must call setupDrawer
 * before drawer actions take effect, and setLockStateListener before the lock toggle is used.
 */
package com.elnerel.weather.radar.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elnerel.weather.radar.BuildFlags;
import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.models.Event;
import com.elnerel.weather.radar.network.HttpFetcher;
import com.elnerel.weather.radar.news.NewsHelper;
import com.elnerel.weather.radar.notification.OngoingNotificationJob;
import com.elnerel.weather.radar.service.ServiceLockScreen;
import com.elnerel.weather.radar.util.AutoStartHelper;
import com.elnerel.weather.radar.util.AppStoreHelper;
import com.elnerel.weather.radar.util.LocaleHelper;
import com.elnerel.weather.radar.util.NotificationPermissionChecker;
import com.elnerel.weather.radar.util.NotificationScheduler;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.weather.listener.WeatherSettingsListener;
import com.elnerel.weather.radar.widget_guide.AppWidgetsGuideActivity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends UnitSettingsBaseFragment implements View.OnClickListener, WeatherSettingsListener {
    /**
     * Preference key tracking whether the user has opened the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Loaded in onCreate from the default preferences; becomes true and is written back the first
     * time the drawer is opened.
     */
    private boolean drawerLearned;
    private ToggleButton lockScreenToggle;
    private ToggleButton alarmToggle;
    private ToggleButton ongoingToggle;
    private ToggleButton dailyNewsToggle;
    private ToggleButton darkBackgroundToggle;
    private LinearLayout rateLayout;
    private NotificationPermissionChecker notificationStatus;
    /**
     * Static, so it is shared by every instance and outlives the fragment; it is null until
     * setupDrawer runs, and the Location row uses it without a null check.
     */
    public static DrawerLayout drawerLayout;
    /**
     * True until one second after setupViews posts markInitialized; while set, the ongoing
     * toggle's listener returns early, so the setChecked calls made during setup neither schedule
     * nor clear the notification.
     */
    private boolean initializing = true;
    private String lastSource;
    /**
     * Set around programmatic setChecked calls on lockScreenToggle so its listener skips the
     * confirm and permission flow; only that listener reads it, and it clears the flag on the
     * first change it swallows.
     */
    private boolean ignoreChanges = false;
    /**
     * Called without a null check when the lock toggle or its dialog changes state, so it must be
     * set before the user can touch the toggle.
     */
    private WeatherSettingsListener settingsListener;
    /**
     * Cached in onCreate so the same Context that registers unlockReceiver also unregisters it in
     * onDestroy.
     */
    private MainActivity mainActivity;
    private View fullVersionLayout;
    /**
     * Produced by ButterKnife.bind in onCreateView and released in onDestroyView, which resets the
     * bound views to null.
     */
    Unbinder unbinder;
    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * Sets the receiver of lock state changes made from this drawer, tagged with the source
     * "LOCK_SETTINGS".
     */
    public void setLockStateListener(WeatherSettingsListener settingsListener) {
        this.settingsListener = settingsListener;
    }

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private static ActionBarDrawerToggle drawerToggle;
    /**
     * The fragment's container view, found by the id passed to setupDrawer; closeDrawer and
     * selectPosition close this view.
     */
    public static View drawerView;
    /**
     * Inflated in onCreateView; setupViews looks up every row and toggle through it, so it must
     * not be called earlier.
     */
    private View rootView;

    /**
     * Currently selected drawer position.
     */
    private int selectedPosition = 1;

    /**
     * Re-reads every toggle from storage so changes made outside the drawer show up. The
     * ignoreChanges wrap only mutes the lock toggle; the other toggles' listeners still fire
     * whenever the stored value differs from the shown one.
     */
    @Override
    public void onResume() {
        super.onResume();
        ignoreChanges = true;
        // The daily flag is stored as the string "true" or "false"; a missing value or any other
        // text parses to false.
        alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        dailyNewsToggle.setChecked(NewsHelper.isDailyNewsEnabled(getContext()));
        darkBackgroundToggle.setChecked(SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false));
        ignoreChanges = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view exists because setupViews and the alarm and ongoing listeners
        // ask it whether notifications are enabled.
        notificationStatus = new NotificationPermissionChecker(getContext());
        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        drawerLearned = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        // The host must be a MainActivity; any other activity throws ClassCastException here.
        mainActivity = (MainActivity) getActivity();
        // Listens for the unlock broadcast so the toggles can be refreshed from storage; paired
        // with the unregister in onDestroy.
        mainActivity.registerReceiver(unlockReceiver, new IntentFilter("com.elnerel.weather.radar.weather.unlock"));
        // A retained fragment keeps its fields across configuration changes, and onCreate and
        // onDestroy run once instead of on every rotation, which keeps the receiver and bus
        // registrations paired.
        setRetainInstance(true);
        // Registration works because this class has a @Subscribe method (onMessageEvent); it is
        // undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Uses the cached mainActivity rather than getActivity() so the receiver is removed from
        // the same Context it was registered on.
        mainActivity.unregisterReceiver(unlockReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Handles only WEATHER_NEWS_STATUS_CHANGED, delivered on the main thread; an event can arrive
     * before onCreateView has created the toggle, hence the null check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {

        switch (event) {
            case WEATHER_NEWS_STATUS_CHANGED:
                if (dailyNewsToggle != null) {
                    dailyNewsToggle.setChecked(NewsHelper.isDailyNewsEnabled(getContext()));
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back, so the drawer position survives process or state
        // recreation.
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Binding must come before setupViews, which hides rlAutoStartManager through the bound
        // field.
        unbinder = ButterKnife.bind(this, rootView);
        setRetainInstance(true);
        setupViews();
        // Registers with the activity so lock changes made elsewhere reach onLockStateChanged and
        // move the toggle without firing its side effects.
        mainActivity.setLockStateListener(this);
        return rootView;
    }

    /**
     * Row holding the auto-start warning; injected by ButterKnife and null again after unbind.
     */
    @BindView(R.id.ll_auto_start_manager)
    LinearLayout llAutoStartManager;
    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;

    /**
     * Finds every row and toggle, hides rows that do not apply, wires click and check listeners,
     * seeds the toggles from storage, and finally schedules the end of the initializing window.
     */
    @SuppressLint("ObsoleteSdkInt")
    public void setupViews() {
        TextView version = (TextView) rootView.findViewById(R.id.tv_version);
        // If the package lookup fails, the version label keeps its layout text.
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            version.setText(getResources().getString(R.string.app_version) + " " + pInfo.versionName);
        } catch (Exception ignored) {
        }

        LinearLayout llNavigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = (LinearLayout) rootView.findViewById(R.id.llHome);
        LinearLayout llShare = (LinearLayout) rootView.findViewById(R.id.llShare);
        LinearLayout llReport = (LinearLayout) rootView.findViewById(R.id.ll_report_problem);
        LinearLayout llMoreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = (LinearLayout) rootView.findViewById(R.id.llLocation);
        LinearLayout ll_get_full_version = (LinearLayout) rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llWeatherRadar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout ll_weather_widgets = (LinearLayout) rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout unitSettings = (LinearLayout) rootView.findViewById(R.id.ll_unit_settings);
        LinearLayout languagesSettings = (LinearLayout) rootView.findViewById(R.id.ll_languages_settings);
        rateLayout = (LinearLayout) rootView.findViewById(R.id.llRate);
        View rl_dark_background = rootView.findViewById(R.id.rl_dark_background);
        // The dark background row is always hidden here; onResume still syncs its toggle from
        // storage.
        rl_dark_background.setVisibility(View.GONE);

        // The auto-start warning starts hidden; showAutoStartManager reveals it and
        // updateAutoStartManager or hideAutoStartWarning hide it again.
        rlAutoStartManager.setVisibility(View.GONE);
        fullVersionLayout = rootView.findViewById(R.id.rl_get_full_version);
        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        alarmToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        ongoingToggle = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);
        dailyNewsToggle = (ToggleButton) rootView.findViewById(R.id.tg_daily_weather_news);
        darkBackgroundToggle = (ToggleButton) rootView.findViewById(R.id.tg_dark_background);

        // The radar row is hidden below API 21 (Lollipop).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            llWeatherRadar.setVisibility(View.GONE);
        }

        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llReport.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        ll_get_full_version.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        ll_weather_widgets.setOnClickListener(this);
        unitSettings.setOnClickListener(this);
        languagesSettings.setOnClickListener(this);
        rootView.findViewById(R.id.iv_auto_start_description).setOnClickListener(this);

        // The daily alarm toggle accepts taps only while app notifications are enabled.
        if (notificationStatus.isNotificationEnabled()) {
            alarmToggle.setClickable(true);
            ongoingToggle.setChecked(true);
        } else {
            alarmToggle.setClickable(false);
            ongoingToggle.setChecked(false);
        }
        // Seeds the toggles from storage while initializing is still true, so the ongoing listener
        // ignores these calls.
        alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));

        // Turning off asks for confirmation first. Turning on saves, notifies and starts the
        // service only if overlay permission is held. Otherwise the permission screen opens and
        // ignoreChanges is set so the next programmatic change is skipped. Every path then asks
        // the activity to re-check the auto-start warning.
        lockScreenToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The flag is used up by one event. Example: onLockStateChanged sets it, setChecked
            // fires this listener, which clears it and returns, and the caller clears it again
            // afterwards.
            if (ignoreChanges) {
                ignoreChanges = false;
                return;
            }

            if (!isChecked) {
                confirmLockScreenOff();
            } else {
                if (WeatherFormatter.canDrawOverlays(getActivity())) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                    settingsListener.onLockStateChanged(true, "LOCK_SETTINGS");
                    startLockScreenService();
                } else {
                    ignoreChanges = true;
                    WeatherFormatter.requestOverlayPermission(getActivity());
                }
            }
            ((MainActivity) getContext()).checkAutoStartManager();
        });

        // With notifications disabled the change only shows a toast and nothing is stored.
        // Otherwise the alarms are scheduled or cancelled and the flag is saved as the strings
        // "true"/"false" that onResume parses.
        alarmToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (notificationStatus.isNotificationEnabled()) {
                if (isChecked) {
                    NotificationScheduler.scheduleDailyNotifications(getContext());
                    PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
                } else {
                    NotificationScheduler.cancelNotificationAlarms(getContext());
                    PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
                }
                ((MainActivity) getContext()).checkAutoStartManager();
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });
        // Ignored during the first second after setup; after that it behaves like the alarm toggle
        // and needs notifications to be enabled.
        ongoingToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (initializing) return;
            if (notificationStatus.isNotificationEnabled()) {
                if (isChecked) {
                    // The background job is scheduled only if none is scheduled yet, so turning
                    // the toggle on repeatedly does not queue extra jobs; the notification is
                    // shown at once either way.
                    if (!WeatherFormatter.isOngoingNotificationScheduled(getContext())) {
                        OngoingNotificationJob.scheduleOngoingNotification();
                    }
                    NotificationScheduler.startOngoingNotification(getContext());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                } else {
                    NotificationScheduler.clearOngoingNotification(getContext());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                }
                ((MainActivity) getContext()).checkAutoStartManager();
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });

        // Each branch acts only when the stored flag disagrees with the new state, so programmatic
        // syncs from onResume or onMessageEvent cause no work. Turning on stores the flag and
        // shows the activity's permission dialog. Turning off either applies at once or asks for
        // confirmation.
        dailyNewsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (!NewsHelper.isDailyNewsEnabled(getContext())) {
                    NewsHelper.setDailyNewsEnabled(getContext(), true);
                    ((MainActivity) getContext()).showNewsPermissionDialog(false);
                }
            } else {
                if (NewsHelper.isDailyNewsEnabled(getContext())) {
                    // When the activity has flagged that it opened the settings screen, the news
                    // is turned off without a dialog and the activity flag is cleared so the next
                    // change asks again.
                    if (((MainActivity) getContext()).openSettingsRequested) {
                        NewsHelper.setDailyNewsEnabled(getContext(), false);
                        // Re-entrant: this fires the listener again, but the stored flag is
                        // already false, so it does nothing.
                        dailyNewsToggle.setChecked(false);
                        ((MainActivity) getContext()).openSettingsRequested = false;
                    } else {
                        // The dialog first re-checks the toggle; the listener fires with true,
                        // finds the flag still enabled, and does nothing.
                        showTurnOffNewsDialog();
                    }
                }
            }
        });

        // Stores the choice and posts the same event for both states, so subscribers must read
        // KEY_DARK_BACKGROUND_ENABLE to learn the value; then signals a settings change.
        darkBackgroundToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", true);
                EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
            } else {
                SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
                EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
            }
            WeatherFormatter.notifySettingsChanged(getContext());
        });

        // Needs fullVersionLayout, assigned earlier in this method.
        updateFullVersionVisibility();

        // The Handler is created on the main thread (onCreateView), so markInitialized runs there
        // after 1000 ms.
        new Handler().postDelayed(this::markInitialized, 1000);
    }

    /**
     * Ends the window in which the ongoing toggle's listener ignores changes.
     */
    private void markInitialized() {
        initializing = false;
    }

    /**
     * Safe to call before the view is bound or after unbind; it then does nothing.
     */
    public void showAutoStartManager() {

        if (rlAutoStartManager != null) {
            rlAutoStartManager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike updateAutoStartManager, hides the row whatever is running.
     */
    public void hideAutoStartWarning() {
        if (rlAutoStartManager != null) {
            rlAutoStartManager.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the warning only when all four background features (ongoing, daily alarm, lock screen,
     * daily news) are off; if any one is on, it logs and leaves the row as it was.
     */
    public void updateAutoStartManager() {
        if (!WeatherFormatter.isOngoingNotificationScheduled(getContext()) && !WeatherFormatter.isDailyNotificationRunning(getContext()) && !PreferenceHelper.isLockScreenEnable(getContext()) && !NewsHelper.isDailyNewsEnabled(getContext())) {
            if (rlAutoStartManager != null) {
                rlAutoStartManager.setVisibility(View.GONE);
            }
        } else {
            DebugLog.loge("RETURN when has at less one background running function have enabled");
        }
    }

    /**
     * Does nothing before setupViews has found the row.
     */
    public void setRateLayoutHidden(boolean isHidden) {
        if (rateLayout != null) {
            if (isHidden) {
                rateLayout.setVisibility(View.GONE);
            } else {
                rateLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Forces the toggle back on, so it stays on unless the user confirms. The negative button
     * turns the feature off; the positive one only dismisses the dialog.
     */
    public void showTurnOffNewsDialog() {
        dailyNewsToggle.setChecked(true);
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative((dialog, which) -> {
                    // The flag is cleared before the toggle changes, so the listener that fires at
                    // setChecked(false) sees it disabled and does nothing.
                    NewsHelper.setDailyNewsEnabled(getContext(), false);
                    dailyNewsToggle.setChecked(false);
                })
                .positiveText(R.string.txt_keep)
                .build()
                .show();
    }

    /**
     * Hides the purchase row only for full builds; it never makes the row visible again.
     */
    public void updateFullVersionVisibility() {
        if (BuildFlags.isFullVersion) {
            fullVersionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a toast and starts the lock screen service; called only after overlay permission has
     * been confirmed.
     */
    private void startLockScreenService() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(intent);
    }

    /**
     * The dialog cannot be cancelled, so the user must choose one of its two buttons.
     */
    private void confirmLockScreenOff() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getContext().getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Attempts to stop an Intent started via
                // context.startService(Intent) for the same component
                getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                // Persisted only after the service is stopped, then the listener and the
                // auto-start check are told.
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                settingsListener.onLockStateChanged(false, "LOCK_SETTINGS");
                ((MainActivity) getContext()).checkAutoStartManager();
            }
        });

        builder.setNegativeButton(getContext().getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Re-checking the toggle would otherwise re-enter the enable path; the flag makes
                // the listener swallow this one change.
                ignoreChanges = true;
                lockScreenToggle.setChecked(true);
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Any fragment already tagged "dialog" is removed in the same transaction, so at most one such
     * dialog is open; the transaction is handed to the dialog 500 ms later.
     */
    private void showUnitSettings() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);
        new Handler().postDelayed(() -> showSettingsFragment(ft), 500);
    }

    /**
     * DialogFragment.show(ft, tag) adds the fragment and commits the transaction built in
     * showUnitSettings.
     */
    private static void showSettingsFragment(FragmentTransaction ft) {
        UnitSettingsFragment settingsFragment = UnitSettingsFragment.newInstance();
        settingsFragment.show(ft, "dialog");
    }

    /**
     * Builds the list as "Auto" at 0, English at 1, then the SIM country's language if it is
     * supported and not English, then the rest sorted by their own display names. Example: codes
     * {en, fr, de, pt-BR} with simLanguage fr give Auto, English, French, German, Portuguese
     * (Brazil). simLanguage is used without a null check.
     */
    private void showLanguageDialog(String simCountry) {
        String[] languages = getContext().getResources().getStringArray(R.array.key_language_support);
        boolean isSimLanguageExist = false;
        List<String> items = new ArrayList<>();
        // Starts as the Auto label, so if the stored language matches no entry, index 0 (Auto) is
        // preselected.
        String currentLanguage = getContext().getString(R.string.lbl_auto);
        String simLanguage = WeatherFormatter.getLanguageForCountry(getContext(), simCountry);
        for (String language : languages) {
            // Codes like "pt-BR" split into language and region; plain codes build a language-only
            // Locale.
            String[] lang = language.split("-");
            Locale display;
            if (lang.length > 1) {
                display = new Locale(lang[0], lang[1]);
            } else {
                display = new Locale(language);
            }
            // Each name is shown in its own language, and the selected match compares ignoring
            // case because list items are capitalized and this value is not.
            if (language.equalsIgnoreCase(LocaleHelper.getLanguage(getContext()))) {
                currentLanguage = display.getDisplayName(display);
            }
            // English and the SIM country's language are left out here and inserted at fixed places
            // below.
            if (!language.equalsIgnoreCase("en")) {
                if (language.equalsIgnoreCase(simLanguage)) {
                    isSimLanguageExist = true;
                } else {
                    items.add(WeatherFormatter.capitalize(display.getDisplayName(display)));
                }
            }
        }

        Collections.sort(items);
        if (!simLanguage.equalsIgnoreCase("en") && isSimLanguageExist) {
            Locale display = new Locale(simLanguage);
            items.add(0, WeatherFormatter.capitalize(display.getDisplayName(display)));
        }
        Locale display = new Locale("en");
        items.add(0, WeatherFormatter.capitalize(display.getDisplayName(display)));
        items.add(0, WeatherFormatter.capitalize(getContext().getString(R.string.lbl_auto)));

        // find current language selected
        int selectedIndex = 0;
        // Finds the preselected row; it stays 0 when nothing matches.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equalsIgnoreCase(currentLanguage)) {
                selectedIndex = i;
                break;
            }
        }
        LocaleHelper.getLanguage(getContext());
        int initialSelect = selectedIndex;
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_select_language)
                .items(items)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, text) -> { return true; })
                .positiveText(R.string.Done)
                .onPositive((dialog, which) -> {
                    // Pressing Done on an unchanged selection does nothing; row 0 stores "auto"
                    // instead of a code.
                    if (dialog.getSelectedIndex() == initialSelect) return;
                    if (dialog.getSelectedIndex() == 0) {
                        LocaleHelper.setLanguage(getContext(), "auto");
                        restartPromptAfterLanguage();
                        return;
                    }
                    // Maps the chosen label back to a code by rebuilding each supported code's
                    // display name; the first case-insensitive match is stored, and a label that
                    // matches none changes nothing.
                    String currentLang = items.get(dialog.getSelectedIndex());
                    for (String language : languages) {
                        String[] lang = language.split("-");
                        Locale display1;
                        if (lang.length > 1) {
                            display1 = new Locale(lang[0], lang[1]);
                        } else {
                            display1 = new Locale(language);
                        }
                        if (currentLang.equalsIgnoreCase(display1.getDisplayName(display1))) {
                            LocaleHelper.setLanguage(getContext(), language);
                            restartPromptAfterLanguage();
                            break;
                        }
                    }
                }).show();
    }

    /**
     * Shows a dialog that cannot be dismissed, then restarts after 3000 ms.
     */
    private void restartPromptAfterLanguage() {
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .content(R.string.msg_restart_to_change_config)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
        new Handler().postDelayed(() -> restartApp(dialog), 3000);
    }

    /**
     * Re-posts the ongoing notification if its toggle is on and signals a settings change. It then
     * launches MainActivity with NEW_TASK and CLEAR_TASK, which clears the current task so the app
     * starts fresh.
     */
    private void restartApp(MaterialDialog dialog) {
        dialog.dismiss();
        if (ongoingToggle.isChecked()) {
            NotificationScheduler.startOngoingNotification(getContext());
        }
        WeatherFormatter.notifySettingsChanged(getContext());
        Intent restartIntent = new Intent(getContext(), MainActivity.class);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getContext().startActivity(restartIntent);
    }

    /**
     * concat subscribes to the IP lookup only after the SIM source completes without a non-empty
     * code; first() takes the first non-empty value and falls back to "US" if none arrives. The
     * work runs on the io scheduler and results arrive on the main thread; an error also falls
     * back to "US".
     */
    @SuppressLint("CheckResult")
    void showLanguageChooser() {
        Observable
                .concat(simCountryObservable(), countryByIpObservable())
                .filter(NavigationDrawerFragment::isNotEmpty)
                .first("US")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCountryDetected, this::onCountryDetectFailed);
    }

    private static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    private void onCountryDetected(String simCountry) {
        showLanguageDialog(simCountry);
    }

    private void onCountryDetectFailed(Throwable throwable) {
        showLanguageDialog("US");
    }

    public Observable<String> countryByIpObservable() {
        return Observable.create(this::emitCountryByIp);
    }

    /**
     * A cached code from an earlier lookup is emitted as stored, without a network call; a failure
     * while reading the cache emits "", which the filter drops.
     */
    private void emitCountryByIp(ObservableEmitter<String> emitter) {
        try {
            String countryCode = SharedPreference.getString(getContext(), "KEY_COUNTRY_CODE_BY_IP", "");
            if (!countryCode.isEmpty()) {
                emitter.onNext(countryCode);
                emitter.onComplete();
                return;
            }
        } catch (Exception e) {
            emitter.onNext("");
            emitter.onComplete();
            return;
        }

        try {
            // Blocking network call; it runs on the io thread chosen by subscribeOn.
            String content = new HttpFetcher().fetch("http://gsp1.apple.com/pep/gcc");
            if (content != null && !content.isEmpty()) {
                // Only a non-empty response is cached, and it is cached as received; the emitted
                // value is lower-cased.
                SharedPreference.setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", content);
            }
            // A null response throws here; the catch emits nothing, so the chain falls back to its
            // default.
            emitter.onNext(content.toLowerCase(Locale.US));
        } catch (Exception e) {
        }
        emitter.onComplete();
    }

    private Observable<String> simCountryObservable() {
        return Observable.create(this::emitSimCountry);
    }

    /**
     * Prefers a two-letter SIM country. Otherwise it uses the network country, except on CDMA
     * phones. If neither gives two letters it emits nothing, and an exception emits "". Both cases
     * let the chain move on.
     */
    private void emitSimCountry(ObservableEmitter<String> emitter) {
        try {
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) {
                emitter.onNext(simCountry.toLowerCase(Locale.US));
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    emitter.onNext(networkCountry.toLowerCase(Locale.US));
                }
            }
        } catch (Exception e) {
            emitter.onNext("");
        }
        emitter.onComplete();
    }

    /**
     * Does nothing until setupDrawer has stored the static layout.
     */
    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    /**
     * Most rows close the drawer before acting; the auto-start info icon leaves it open.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llRate:
                closeDrawer();
                AppStoreHelper.openStorePage(getContext());
                break;
            case R.id.llShare:
                closeDrawer();
                AppStoreHelper.shareApp(getActivity());
                break;
            case R.id.ll_report_problem:
                closeDrawer();
                AppStoreHelper.sendFeedbackEmail(getContext());
                break;
            case R.id.llHome:
                // Home is position 1, the same as the default selectedPosition.
                selectPosition(1, true);
                closeDrawer();
                break;
            case R.id.llMoreApp:
                closeDrawer();
                // rateApp asks the more-apps service and opens the store at its answer.
                AppStoreHelper.rateApp(getContext());
                break;
            case R.id.llWeatherRadar:
                closeDrawer();
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            case R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettings();
                break;
            case R.id.ll_weather_widgets:
                closeDrawer();
                Intent intent = new Intent(getContext(), AppWidgetsGuideActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_get_full_version:
                closeDrawer();
                AppStoreHelper.openAppPage(getContext());
                break;
            case R.id.llLocation:
                closeDrawer();
                // Locks the drawer closed while position 0 is shown; it stays locked until the
                // lock mode is changed again.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectPosition(0, true);
                break;
            case R.id.ll_languages_settings:
                closeDrawer();
                showLanguageChooser();
                break;
            case R.id.iv_auto_start_description:
                showAutoStartDescription();
                break;
            default:
                break;
        }
    }

    private void showAutoStartDescription() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it)
                .build()
                .show();
    }

    /**
     * Called by the host once the fragment is attached; it stores the static drawer references and
     * builds the toggle. Both callbacks return early when the fragment is no longer added, because
     * getActivity() would then be null.
     */
    public void setupDrawer(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {

        drawerView = getActivity().findViewById(fragmentId);
        NavigationDrawerFragment.drawerLayout = drawerLayout;

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                // Writes the learned flag only once; later openings skip the preference write.
                if (!drawerLearned) {
                    drawerLearned = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().supportInvalidateOptionsMenu();
            }
        };

        // Posted so it runs after the layout is attached; it turns off the toggle's drawer
        // indicator and syncs its state with the drawer.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any host that does not implement the interface fails fast with a clearer message.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so selectPosition stops notifying a detached activity.
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // drawerToggle is static and set only in setupDrawer, so this line needs that call to have
        // happened.
        if (drawerToggle.onOptionsItemSelected(item)) {
            // The action bar home/up action should open or close the drawer. ActionBarDrawerToggle
            // will take care of this.

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the selected position, optionally closes the drawer and notifies the callbacks.
     */
    public void selectPosition(int position, boolean shouldCloseDrawer) {
        selectedPosition = position;
        // shouldCloseDrawer decides whether the drawer is closed. callbacks is null after onDetach, so then
        // only the position is stored.
        if (drawerLayout != null && shouldCloseDrawer) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onDrawerItemSelected(position);
        }
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onDrawerItemSelected(int position);
    }

    /**
     * Re-reads the lock toggle under ignoreChanges so no dialog or service start runs, then syncs
     * the alarm toggle, whose listener does not read the flag.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ignoreChanges = true;
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
            ignoreChanges = false;
            alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        }

    };

    /**
     * Entry point for lock changes made outside this drawer; the wrap keeps the listener from
     * treating the change as a user tap, and the source is kept in lastSource.
     */
    @Override
    public void onLockStateChanged(boolean newValue, String source) {
        ignoreChanges = true;
        lockScreenToggle.setChecked(newValue);
        ignoreChanges = false;
        lastSource = source;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the ButterKnife fields are null, which is why showAutoStartManager and
        // hideAutoStartWarning check for null.
        unbinder.unbind();
    }

    /**
     * Opens the auto-start dialog with the activity's listener; requireNonNull throws if the
     * fragment has no Context.
     */
    @OnClick(R.id.iv_share)
    public void onViewClicked() {
        AutoStartHelper.showAutoStartDialog(getContext(), ((MainActivity) Objects.requireNonNull(getContext())).dialogClickListener);
    }
}
