/*
 * Builds a navigation drawer with menu links and with toggles for daily notification, ongoing
 * notification, lock screen, daily news and dark background, whose handlers update settings and
 * call the matching scheduler, service or event bus. onCreateView inflates and binds the layout,
 * then initViews restores each toggle's state before attaching its listener, and onResume and a
 * broadcast receiver later re-sync the toggles from stored values. The shared flag
 * ignoreLockScreenChange lets code set the lock-screen toggle without its listener opening a
 * dialog or starting the service. Menu taps reach the host through OnMenuItemSelectedListener. The
 * language entry first resolves a country code from the SIM or by IP off the main thread, then
 * shows a picker that saves the choice and restarts MainActivity.
 */
package com.elnerel.weather.radar.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elnerel.weather.radar.BuildFlags;
import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.models.Event;
import com.elnerel.weather.radar.models.Settings;
import com.elnerel.weather.radar.network.HttpFetcher;
import com.elnerel.weather.radar.news.NewsHelper;
import com.elnerel.weather.radar.notification.OngoingNotificationJob;
import com.elnerel.weather.radar.service.ServiceLockScreen;
import com.elnerel.weather.radar.util.AutoStartHelper;
import com.elnerel.weather.radar.util.AppStoreHelper;
import com.elnerel.weather.radar.util.LocaleHelper;
import com.elnerel.weather.radar.util.NavigationActions.MenuItem;
import com.elnerel.weather.radar.util.NotificationPermissionChecker;
import com.elnerel.weather.radar.util.NotificationScheduler;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.widget_guide.AppWidgetsGuideActivity;
import com.google.gson.reflect.TypeToken;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class NavigationMenuRadar extends UnitSettingsBaseFragment implements View.OnClickListener {
    @BindView(R.id.ll_auto_start_manager)
    LinearLayout llAutoStartManager;
    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;
    /**
     * Set in onCreateView and released in onDestroyView, so the ButterKnife-bound views are only
     * valid between those two calls.
     */
    Unbinder unbinder;
    private ToggleButton dailyNewsToggle, darkBackgroundToggle;
    private OnMenuItemSelectedListener menuListener;
    // set before a programmatic change of the lock screen toggle so its listener skips it once
    private boolean ignoreLockScreenChange = false;
    private boolean hideRate = false;
    private NotificationPermissionChecker notificationState;
    private View rootView;
    private ToggleButton dailyNotificationToggle;
    private ToggleButton ongoingNotificationToggle;
    private ToggleButton lockScreenToggle;
    private View fullVersionView;
    private MaterialDialog dialog;

    /**
     * Re-reads the lock-screen and daily-notification values when the unlock broadcast arrives.
     * The lock-screen update is wrapped in the guard flag so its listener neither asks to confirm
     * turning off nor starts the service. The daily toggle is set unguarded, so a real change runs
     * its listener, which reschedules or cancels alarms and stores the same value again.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ignoreLockScreenChange = true;
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
            ignoreLockScreenChange = false;
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        }
    };

    /**
     * The flag travels in the arguments bundle so it is read back in onCreate after the framework
     * recreates the fragment.
     */
    public static NavigationMenuRadar newInstance(boolean hideRate) {

        Bundle bundle = new Bundle();
        bundle.putBoolean("hideRate", hideRate);
        NavigationMenuRadar navigationMenuRadar = new NavigationMenuRadar();
        navigationMenuRadar.setArguments(bundle);
        return navigationMenuRadar;
    }

    public void setMenuListener(OnMenuItemSelectedListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            hideRate = getArguments().getBoolean("hideRate");
        }

        notificationState = new NotificationPermissionChecker(getActivity());

        // A retained instance keeps fields such as hideRate and notificationState across
        // configuration changes; onCreateView and initViews still run again for each new view
        // hierarchy.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container,

                false);
        unbinder = ButterKnife.bind(this, rootView);
        initViews();
        try {
            // Registered on each view creation; the try swallows any failure so the drawer still
            // opens.
            getActivity().registerReceiver(unlockReceiver, new IntentFilter("com.elnerel.weather.radar.weather.unlock"));
        } catch (Exception ignored) {
        }

        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // These setChecked calls run after initViews has attached listeners, so any value that
        // differs from the toggle's current state fires that toggle's handler. Only the
        // lock-screen toggle is guarded.
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        ignoreLockScreenChange = true;
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        // The flag is cleared here as well because setChecked fires no listener when the state is
        // unchanged, and a flag left true would swallow the user's next tap.
        ignoreLockScreenChange = false;
        dailyNewsToggle.setChecked(NewsHelper.isDailyNewsEnabled(getActivity()));
        darkBackgroundToggle.setChecked(SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false));
    }

    public void initViews() {
        TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_version);

        // getPackageInfo can throw when the package name is not found; the version text is then
        // left as the layout sets it.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + pInfo.versionName);
        } catch (Exception e) {
        }

        LinearLayout llNavigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = (LinearLayout) rootView.findViewById(R.id.llHome);
        LinearLayout llShare = (LinearLayout) rootView.findViewById(R.id.llShare);
        LinearLayout llRate = (LinearLayout) rootView.findViewById(R.id.llRate);
        LinearLayout llMoreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = (LinearLayout) rootView.findViewById(R.id.llLocation);
        LinearLayout ll_get_full_version = (LinearLayout) rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llWeatherRadar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout ll_unit_settings = (LinearLayout) rootView.findViewById(R.id.ll_unit_settings);
        LinearLayout ll_report_problem = (LinearLayout) rootView.findViewById(R.id.ll_report_problem);
        LinearLayout ll_weather_widgets = (LinearLayout) rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout ll_languages_settings = (LinearLayout) rootView.findViewById(R.id.ll_languages_settings);
        View ivAutoStartDescription = rootView.findViewById(R.id.iv_auto_start_description);


        rlAutoStartManager.setVisibility(View.GONE);

        if (hideRate) llRate.setVisibility(View.GONE);

        fullVersionView = rootView.findViewById(R.id.rl_get_full_version);
        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);
        dailyNewsToggle = (ToggleButton) rootView.findViewById(R.id.tg_daily_weather_news);
        darkBackgroundToggle = (ToggleButton) rootView.findViewById(R.id.tg_dark_background);


        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        ll_get_full_version.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        ll_unit_settings.setOnClickListener(this);
        ll_report_problem.setOnClickListener(this);
        ll_weather_widgets.setOnClickListener(this);
        ll_languages_settings.setOnClickListener(this);
        ivAutoStartDescription.setOnClickListener(this);

        llWeatherRadar.setVisibility(View.GONE);
        rootView.findViewById(R.id.rl_dark_background).setVisibility(View.GONE);


        // Settings are stored as JSON and read back through a Gson TypeToken; a missing entry
        // yields null, which falls back to a default Settings object.
        Settings settings = (Settings) PreferenceHelper.getObjectSPR(
                "KEY_SETTINGS", new TypeToken<Settings>() {
                }.getType(), getActivity());
        if (settings == null)
            settings = new Settings();
        // Boolean.parseBoolean returns false for null or any text other than "true" in any case,
        // so an unset key selects the Settings branch below.
        boolean rememberSetting = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));

        // When system notifications are off, the daily toggle stops accepting taps. The checked
        // state of the ongoing toggle set here is replaced by either branch below, so only the
        // clickability remains from this block.
        if (notificationState.isNotificationEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }
        // States are restored before any listener is attached, so restoring them schedules nothing
        // and shows no dialog.
        if (rememberSetting) {
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));

            ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));

            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {
            dailyNotificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }

        // Unchecking asks for confirmation, and the preference and service stay on until the user
        // picks Turn off. Checking stores the value and starts the service only when overlay
        // drawing is allowed. Otherwise it requests the permission, and onActivityResult finishes
        // or reverts the change.
        lockScreenToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The flag covers one programmatic change and is reset here on first use.
            if (ignoreLockScreenChange) {
                ignoreLockScreenChange = false;
                return;
            }

            if (!isChecked) {
                showLockScreenOffDialog();
            } else {
                if (WeatherFormatter.canDrawOverlays(getActivity())) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                    startLockScreenService();
                } else {
                    WeatherFormatter.requestOverlayPermission(getActivity());
                }
            }
        });


        // Values are stored as the strings "true" and "false" to match the parseBoolean reads
        // elsewhere. When notifications are disabled only a toast appears and nothing is stored.
        dailyNotificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (notificationState.isNotificationEnabled()) {
                if (isChecked) {
                    NotificationScheduler.scheduleDailyNotifications(getActivity());
                    PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
                } else {
                    NotificationScheduler.cancelNotificationAlarms(getActivity());
                    PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
                }
            } else
                Toast.makeText(getActivity(), R.string.txt_enable_notification,
                        Toast.LENGTH_LONG).show();

        });


        ongoingNotificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (notificationState.isNotificationEnabled()) {
                if (isChecked) {

                    // schedule ongoing notification

                    if (!WeatherFormatter.isOngoingNotificationScheduled(getContext())) {
                        OngoingNotificationJob.scheduleOngoingNotification();
                    }
                    NotificationScheduler.startOngoingNotification(getActivity());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                } else {
                    NotificationScheduler.clearOngoingNotification(getActivity());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                }
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification,
                        Toast.LENGTH_LONG).show();
            }
        });

        // Acts only when the stored news flag differs from the toggle. This is what keeps the
        // setChecked calls in showTurnOffNewsDialog from looping back into this listener.
        dailyNewsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (!NewsHelper.isDailyNewsEnabled(getActivity())) {
                    NewsHelper.setDailyNewsEnabled(getActivity(), true);
                    if (!RuntimePermissions.checkOverlayPermission(getActivity())) {
                        showOverlayPermissionDialog();
                    }
                }
            } else if (NewsHelper.isDailyNewsEnabled(getActivity())) {
                showTurnOffNewsDialog();
            }

        });


        // Both branches post the same event, so receivers have to read KEY_DARK_BACKGROUND_ENABLE
        // to learn the new state.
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

        updateFullVersionVisibility();

    }

    /**
     * Returns early when news is off or overlay drawing is already allowed. The dialog field stops
     * a second prompt from stacking on one that is still showing.
     */
    public void showOverlayPermissionDialog() {
        if (!NewsHelper.isDailyNewsEnabled(getActivity()) || WeatherFormatter.canDrawOverlays(getActivity())) {
            return;
        }
        if (dialog != null && dialog.isShowing())
            return;
        dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_today_weather_news)
                .content(R.string.lbl_description_today_weather_news_permission)
                .negativeText(R.string.button_cancel)
                .positiveText(R.string.lbl_grant)
                .onPositive((materialDialog, dialogAction) -> RuntimePermissions.requestOverlayPermission(getActivity()))
                .build();

        dialog.show();
    }

    /**
     * The toggle is put back to checked first so it stays on unless the user confirms. That call
     * reaches the news listener with isChecked true while news is still enabled, so nothing
     * happens. On Turn off, news is disabled before the toggle is unchecked, so the listener sees
     * it already off and shows no second dialog.
     */
    public void showTurnOffNewsDialog() {
        dailyNewsToggle.setChecked(true);
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative((materialDialog, dialogAction) -> {
                    NewsHelper.setDailyNewsEnabled(getActivity(), false);
                    dailyNewsToggle.setChecked(false);
                })
                .positiveText(R.string.txt_keep)
                .build().show();
    }

    public void updateFullVersionVisibility() {
        if (BuildFlags.isFullVersion) {
            fullVersionView.setVisibility(View.GONE);
        }
    }

    private void startLockScreenService() {
        Toast.makeText(getActivity(), R.string.msg_lock_screen_on,
                Toast.LENGTH_LONG).show();

        Intent i = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(i);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one button. Keep re-checks the toggle
     * under the guard flag so no service restart or new dialog follows.
     */
    private void showLockScreenOffDialog() {
        new MaterialDialog.Builder(getActivity())
                .cancelable(false)
                .content(R.string.txt_off_lock_screen)
                .positiveText(R.string.txt_turn_off)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                    }
                })
                .negativeText(R.string.txt_keep)
                .onNegative(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        ignoreLockScreenChange = true;
                        lockScreenToggle.setChecked(true);

                    }
                })
                .build()
                .show();
    }


    /**
     * Does nothing when no listener has been set.
     */
    private void navigateTo(MenuItem item) {
        if (menuListener != null) menuListener.onItemSelected(item);
    }

    /**
     * Any fragment already tagged "dialog" is removed in the same transaction, and the transaction
     * is added to the back stack so Back closes the new dialog. The Handler belongs to the calling
     * main thread and shows the dialog 500 ms later, and show() commits the transaction.
     */
    private void showUnitSettingsDialog() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");

        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack("dialog");
        new Handler().postDelayed(() -> {
            UnitSettingsFragment.newInstance().show(transaction, "dialog");
        }, 500);
    }

    /**
     * Builds the list as Auto at index 0, English at index 1, then the detected country's language
     * when it is supported and not English, then every supported non-English language sorted by
     * display name. The country language therefore appears both near the top and in the sorted
     * part.
     */
    private void showLanguageDialog(String countryCode) {
        String[] languageKey = getContext().getResources().getStringArray(R.array.key_language_support);
        List<String> languages = new ArrayList<>();
        int index = 0;

        String systemLanguage = getContext().getString(R.string.lbl_auto);
        String countryLanguage = WeatherFormatter.getLanguageForCountry(getContext(), countryCode);
        boolean countryContain = false;
        for (String language : languageKey) {
            String[] split = language.split("-");
            Locale languageLocale;
            // A key such as pt-BR becomes a locale with language pt and country BR. A key without
            // a dash is treated as a bare language code.
            if (split.length > 1) {
                languageLocale = new Locale(split[0], split[1]);
            } else {
                languageLocale = new Locale(language);
            }
            // systemLanguage starts as the Auto label and is replaced by the display name of the
            // saved language when one of the keys matches it.
            if (language.equalsIgnoreCase(LocaleHelper.getLanguage(getContext()))) {
                systemLanguage = languageLocale.getDisplayName(languageLocale);
            }
            if (!language.equalsIgnoreCase("en")) {
                if (language.equalsIgnoreCase(countryLanguage)) {
                    countryContain = true;
                }
                languages.add(WeatherFormatter.capitalize(languageLocale.getDisplayName(languageLocale)));
            }
        }
        Collections.sort(languages);
        //add local country language to code above always to first position
        if (!countryLanguage.equalsIgnoreCase("en") && countryContain) {
            languages.add(0, WeatherFormatter.capitalize(new Locale(countryLanguage).getDisplayName(new Locale(countryLanguage))));
        }
        // add English language to the first position
        languages.add(0, WeatherFormatter.capitalize(new Locale("en").getDisplayName(new Locale("en"))));
        // add auto language to first position
        languages.add(0, WeatherFormatter.capitalize(getContext().getString(R.string.lbl_auto)));

        // The first entry whose text matches systemLanguage, ignoring case, is preselected. When
        // no key matched the saved language, the Auto entry at index 0 matches.
        for (int i = 0; i < languages.size(); ++i) {
            if (languages.get(i).equalsIgnoreCase(systemLanguage)) {
                //override with new found index
                index = i;
                break;
            }
        }

        String languageSaved = LocaleHelper.getLanguage(getContext());
        // Lambdas need an effectively final copy of index so they can compare it with the final
        // selection.
        final int indexSaved = index;

        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_select_language)
                .items(languages)
                .itemsCallbackSingleChoice(index, NavigationMenuRadar::isLanguageSelectable)
                .positiveText(R.string.Done)
                .onPositive((dialog, which) -> {
                    // Leaving the preselected entry unchanged does nothing. Index 0 stores "auto".
                    // Any other index is mapped back to a key by comparing display names, ignoring
                    // case, so either copy of the country language resolves to the same key.
                    if (dialog.getSelectedIndex() != indexSaved) {
                        if (dialog.getSelectedIndex() == 0) {
                            LocaleHelper.setLanguage(getContext(), "auto");
                            showRestartDialog();
                        } else {
                            String languageName = languages.get(dialog.getSelectedIndex());
                            for (String language : languageKey) {
                                String[] split = language.split("-");
                                Locale languageLocale;
                                if (split.length > 1) {
                                    languageLocale = new Locale(split[0], split[1]);
                                } else {
                                    languageLocale = new Locale(language);
                                }
                                if (languageName.equalsIgnoreCase(languageLocale.getDisplayName(languageLocale))) {
                                    LocaleHelper.setLanguage(getContext(), language);
                                    showRestartDialog();
                                    break;
                                }
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Returning true accepts every choice in the single-choice list.
     */
    private static boolean isLanguageSelectable(MaterialDialog dialog, View view, int position, CharSequence charSequence) {
        return true;
    }

    /**
     * Shows a dialog the user cannot cancel for 3000 ms. It then re-posts the ongoing notification
     * if its toggle is on, reports a settings change and relaunches MainActivity with CLEAR_TASK,
     * which removes the activities already in the task.
     */
    private void showRestartDialog() {
        MaterialDialog restartDialog = new MaterialDialog.Builder(getContext())
                .content(R.string.msg_restart_to_change_config)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();

        new Handler().postDelayed(() -> {
            restartDialog.dismiss();
            if (ongoingNotificationToggle.isChecked()) {
                NotificationScheduler.startOngoingNotification(getContext());
            }
            WeatherFormatter.notifySettingsChanged(getContext());

            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);
        }, 3000);
    }

    @SuppressLint("CheckResult")
    void detectCountryAndShowLanguages() {
        // concat subscribes to the IP source only when the SIM source completes with no non-empty
        // value, because first takes the first value that passes the filter and then disposes the
        // chain. If neither source yields a value, the result falls back to "US". Both sources run
        // on the io scheduler, and the result is delivered on the main thread.
        Observable.concat(
                createCountryCodeBySimObservable(),
                createCountryCodeByIpObservable())
                .filter(s -> !TextUtils.isEmpty(s))
                .first("US")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCountryDetected, this::onCountryError);
    }

    private void onCountryDetected(String countryCode) {
        this.showLanguageDialog(countryCode);
    }

    /**
     * Any error in either source still opens the picker, using "US" as the country.
     */
    private void onCountryError(Throwable e) {
        this.showLanguageDialog("US");
    }

    /**
     * A cached code is emitted as it is stored. Otherwise the code is fetched over HTTP, cached
     * only when non-empty, and emitted in lower case. If the fetch throws, nothing is emitted
     * before onComplete, so the chain uses its "US" default.
     */
    public Observable<String> createCountryCodeByIpObservable() {
        return Observable.create((ObservableOnSubscribe<String>) emitter -> {
            try {
                String countryCode = SharedPreference.getString(getContext(), "KEY_COUNTRY_CODE_BY_IP", "");

                if (!countryCode.isEmpty()) {
                    emitter.onNext(countryCode);
                } else {
                    try {
                        countryCode = new HttpFetcher().fetch("http://gsp1.apple.com/pep/gcc");
                        if (countryCode != null && !countryCode.isEmpty()) {
                            SharedPreference.setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", countryCode);
                        }

                        emitter.onNext(countryCode.toLowerCase(Locale.US));
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                emitter.onNext("");
            }
            emitter.onComplete();
        });
    }

    /**
     * Emits the SIM country when it has exactly two characters. Failing that, it emits the network
     * country, except on CDMA phones, where that value is not read. Any exception emits an empty
     * string, which the filter drops.
     */
    private Observable<String> createCountryCodeBySimObservable() {
        return Observable.create((ObservableOnSubscribe<String>) emitter -> {
            try {
                TelephonyManager manager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                String countryCode = manager.getSimCountryIso();
                if (countryCode != null && countryCode.length() == 2) {
                    // SIM country code is available
                    emitter.onNext(countryCode.toLowerCase(Locale.US));
                } else if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    countryCode = manager.getNetworkCountryIso();
                    if (countryCode != null && countryCode.length() == 2) {
                        // network country code is available
                        emitter.onNext(countryCode.toLowerCase(Locale.US));
                    }
                }
            } catch (Exception e) {
                emitter.onNext("");
            }
            emitter.onComplete();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A denied overlay permission reverts the lock-screen toggle under the guard flag, so
        // unchecking it does not open the turn-off dialog. A granted permission stores the setting
        // and starts the service.
        if (requestCode == 1102) {
            if (!WeatherFormatter.canDrawOverlays(getActivity())) {
                UtilsLib.showToast(getActivity(), getActivity().getString(R.string.lbl_alert_overlay_permission_denied));
                this.ignoreLockScreenChange = true;
                this.lockScreenToggle.setChecked(false);
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                startLockScreenService();
            }
        }

    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering a receiver that is not registered throws, which the empty catch
            // absorbs.
            getActivity().unregisterReceiver(unlockReceiver);
        } catch (Exception ignored) {

        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Most entries call navigateTo with null before acting, so the host listener is notified
        // of the tap without a destination item. The auto-start info icon only shows its dialog.
        switch (v.getId()) {
            case R.id.llHome:
                navigateTo(MenuItem.HOME);
                break;


            case R.id.llShare:
                navigateTo(null);
                AppStoreHelper.shareApp(getActivity());
                break;
            case R.id.llRate:
                navigateTo(null);
                AppStoreHelper.openStorePage(getActivity());
                break;
            case R.id.llMoreApp:
                navigateTo(null);
                AppStoreHelper.openStorePageWithQuery(getActivity());
                break;
            case R.id.llLocation:
                navigateTo(MenuItem.MANAGER_LOCATION);
                break;
            case R.id.ll_get_full_version:
                navigateTo(null);
                AppStoreHelper.openAppPage(getActivity());
                break;
            case R.id.llWeatherRadar:
                navigateTo(MenuItem.WEATHER_FORECAST);
                break;
            case R.id.ll_unit_settings:
                navigateTo(null);
                this.showUnitSettingsDialog();
                break;
            case R.id.ll_report_problem:
                navigateTo(null);
                AppStoreHelper.sendFeedbackEmail(getContext());
                break;
            case R.id.ll_languages_settings:
                navigateTo(null);
                detectCountryAndShowLanguages();

                break;
            case R.id.ll_weather_widgets:
                navigateTo(null);
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
            case R.id.iv_auto_start_description:
                showAutoStartDescription();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings, so llAutoStartManager and rlAutoStartManager must not
        // be used after this point.
        unbinder.unbind();
    }

    @OnClick(R.id.ll_auto_start_manager)
    public void onViewClicked() {
        AutoStartHelper.showAutoStartDialog(getContext(), null);
    }

    private void showAutoStartDescription() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it)
                .build().show();
    }

    /**
     * Implemented by the host to react to drawer taps. The item may be null for entries that open
     * a dialog, screen or external page instead of a destination.
     */
    public interface OnMenuItemSelectedListener {
        void onItemSelected(MenuItem item);
    }
}
