/*
 * Base behaviour shared by the app's weather home-screen widgets: subclasses supply the layout,
 * row count, provider class and the actual drawing, while this class handles the widget lifecycle
 * broadcasts and shared formatting. Resizes store the reported maximum height per row count in
 * shared preferences, and the three height checks compare that stored value against fixed
 * thresholds. Click targets are broadcast PendingIntents aimed back at the concrete provider, and
 * onReceive dispatches them to address paging, refresh, list paging or settings screens. onUpdate
 * sets the unit fields before calling drawWidget for each id, and several helpers read those
 * fields.
 */
package com.elnerel.weather.radar.widgets.base;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.elnerel.weather.radar.MainActivity;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.activities.SettingActivity;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.util.AutoStartHelper;
import com.elnerel.weather.radar.util.DateFormatter;
import com.elnerel.weather.radar.util.LocaleHelper;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.util.WidgetBackgrounds;
import com.elnerel.weather.radar.models.Event;
import com.elnerel.weather.radar.models.WindSpeed;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.weather.WeatherEntity;
import com.elnerel.weather.radar.service.WidgetService;
import com.elnerel.weather.radar.custom.BlurredBitmap;
import com.elnerel.weather.radar.widgets.WidgetAddressNavigator;
import com.elnerel.weather.radar.widgets.WidgetSettings;
import com.elnerel.weather.radar.widgets.WidgetStorage;
import com.elnerel.weather.radar.widgets.transparent.WidgetTransparentDailyService;
import com.elnerel.weather.radar.widgets.hourly.WidgetHourlyService;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public abstract class WeatherWidgetProvider extends AppWidgetProvider {
    /**
     * Defaults hold only until updateUnitFormats runs; the empty-view builders read timeFormat, so
     * it should be refreshed first.
     */
    protected String temperatureUnit = "C";
    protected String timeFormat = "12h";
    protected WidgetAddressNavigator navigator;
    /**
     * Set in onUpdate from the size of the stored address list, before any widget is drawn.
     */
    protected int addressCount = 0;

    /**
     * Called by onUpdate once per widget id with the locale-applied context; any exception it
     * throws is caught there so the remaining ids still draw.
     */
    public abstract void drawWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    public abstract Class getWidgetClass();

    /**
     * Also used by updateRefreshIcon to build a partial update, so the returned layout must
     * contain the refresh and refresh-animation views.
     */
    public abstract int getLayoutRes(Context context);

    /**
     * Selects which stored height key and which thresholds apply; any value outside 1 to 4 stores
     * nothing on resize and makes every height check return false.
     */
    public abstract int getRowCount();

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        if (AutoStartHelper.shouldShowEnableAutoStart(context)) {
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (AutoStartHelper.shouldShowEnableAutoStart(context)) {
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Context localizedContext = LocaleHelper.applyLocale(context);
        // The option value is read as an Integer and unboxed, so the bundle must carry the max
        // height; a missing key would throw here before anything is stored.
        int maxHeight = (Integer) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // The large-resolution flag is one global setting, so whichever widget was resized last
        // decides it. Example: a two-row widget reporting 230 stores 230 under the two-row key and
        // sets large resolution true because 230 >= 224.
        if (getRowCount() == 1) {
            SharedPreference.setInt(localizedContext, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);
            if (maxHeight >= 100) {
                WidgetStorage.setLargeResolution(localizedContext, true);
            } else {
                WidgetStorage.setLargeResolution(localizedContext, false);
            }
        } else if (getRowCount() == 2) {
            SharedPreference.setInt(localizedContext, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            if (maxHeight >= 224) {
                WidgetStorage.setLargeResolution(localizedContext, true);
            } else {
                WidgetStorage.setLargeResolution(localizedContext, false);
            }
        } else if (getRowCount() == 3) {
            SharedPreference.setInt(localizedContext, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            if (maxHeight >= 345) {
                WidgetStorage.setLargeResolution(localizedContext, true);
            } else {
                WidgetStorage.setLargeResolution(localizedContext, false);
            }
        } else if (getRowCount() == 4) {
            SharedPreference.setInt(localizedContext, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            if (maxHeight >= 468) {
                WidgetStorage.setLargeResolution(localizedContext, true);
            } else {
                WidgetStorage.setLargeResolution(localizedContext, false);
            }
        }
        // Redraws all widgets so layouts pick up the new stored height and resolution flag.
        WeatherFormatter.updateWidgets(localizedContext);
        DebugLog.loge("\n---------------\n" +
                "Row: " + getRowCount() + "\n" +
                "maxHeight: " + maxHeight + "\n" +
                "---------------");
    }

    /**
     * Lowest of three size tiers; the default of 1 means that before any resize has been recorded
     * this returns false, except that one- and two-row widgets pass whenever the device model
     * starts with the listed prefix. Example: a stored two-row height of 210 passes because 210 >=
     * 198.
     */
    protected boolean isMinHeightMet(Context context) {
        String modelName = Build.MODEL;
        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 89 || modelName.startsWith("SM-G950F");
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 198 || modelName.startsWith("SM-G950F");
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 308;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 417;
        }
        return false;
    }

    /**
     * Middle tier, using the same thresholds that onAppWidgetOptionsChanged uses for the
     * large-resolution flag. Example: a stored two-row height of 250 passes (250 >= 224) but fails
     * isMaxHeightMet (250 < 270).
     */
    protected boolean isHeightMet(Context context) {
        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 100;
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 224;
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 345;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 468;
        }
        return false;
    }

    /**
     * Highest tier; as with the other checks, an unrecorded height defaults to 1 and fails.
     */
    protected boolean isMaxHeightMet(Context context) {
        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 125;
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 270;
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 415;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 560;
        }
        return false;
    }

    /**
     * Builds the date line by prepending the short weekday only when the formatted date does not
     * already begin with it. Example: weekday "Mon" and date "3 Jun" give "Mon, 3 Jun", while a
     * date of "Mon, 3 Jun" is returned unchanged.
     */
    protected String formatDateLine(Context context, String currentTimeZone) {
        StringBuilder builder = new StringBuilder();
        String dow = WeatherFormatter.formatTime(System.currentTimeMillis(), "EEE");
        String dateTime = DateFormatter.formatDateInTimeZone(context, System.currentTimeMillis(), currentTimeZone);
        if (!dateTime.startsWith(dow)) {
            builder.append(dow).append(", ");
        }

        builder.append(dateTime);
        return builder.toString().trim();
    }

    /**
     * Converts the raw speed according to the stored unit preference, which defaults to km/h, then
     * rounds it to a whole number and appends the localized unit label.
     */
    protected String formatWindSpeed(Context context, double windSpeed) {
        StringBuilder builder = new StringBuilder();
        if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            builder.append(String.valueOf(Math.round(WeatherFormatter.toKmh(windSpeed)))).append(" ").append(context.getString(R.string.distance_km));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
            builder.append(String.valueOf(Math.round(WeatherFormatter.toMetersPerSecond(windSpeed)))).append(" ").append(context.getString(R.string.distance_ms));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
            builder.append(String.valueOf(Math.round(WeatherFormatter.toKnots(windSpeed)))).append(" ").append(context.getString(R.string.distance_knot));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
            builder.append(String.valueOf(Math.round(WeatherFormatter.toFeetPerSecond(windSpeed)))).append(" ").append(context.getString(R.string.distance_fts));
        } else {
            builder.append(String.valueOf(Math.round(windSpeed))).append(" ").append(context.getString(R.string.distance_mi));
        }
        return builder.toString().trim();
    }

    /**
     * The icon name picks the drawable; an icon string containing "Humid" overrides it with the
     * humidity drawable. The icon argument must not be null.
     */
    protected int getWeatherIcon(String icon, String iconName) {
        int weatherIcon = WeatherFormatter.getWeatherIcon(iconName);
        if (icon.contains("Humid")) {
            weatherIcon = R.drawable.humidity;
        }
        return weatherIcon;
    }

    /**
     * Enqueues a refresh only when all three hold: the address is flagged for refresh, the device
     * has a network connection, and the data is at least 30 minutes old (1,800,000 ms). Example:
     * data updated 40 minutes ago gives 2,400,000 ms, which passes. The absolute value makes a
     * timestamp in the future count by its distance too.
     */
    protected void refreshIfStale(Context context, Address address, WeatherEntity weatherEntity) {
        if (context == null || address == null || weatherEntity == null) {
            return;
        }

        String addressId = ApplicationModules.getAddressId(address);
        if (WidgetStorage.shouldRefreshAddress(addressId)
                && UtilsLib.isNetworkConnect(context)
                && Math.abs(System.currentTimeMillis() - weatherEntity.getUpdatedTime()) >= 1800000L) {
            startWidgetRefresh(context, address);
        }
    }

    protected int getBackgroundRes(Context context, String icon) {
        int backgroundRes = WidgetBackgrounds.getWidgetBackground(icon);
        // When the dark background preference is on it replaces the weather-based background
        // regardless of the icon.
        if (SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false)) {
            backgroundRes = R.drawable.dark_widget_bg;
        }
        return backgroundRes;
    }

    /**
     * Returns the display offset in milliseconds. The entity's offset string is parsed as hours,
     * for example "5.5" becomes 5.5 × 3,600,000 = 19,800,000 ms. During daylight time both
     * branches return the zone's raw offset plus its DST savings; otherwise they return the parsed
     * value. Any exception, such as an unparseable or null offset, is logged and yields 0.
     */
    protected int getTimezoneOffset(Address address, WeatherEntity weatherEntity) {
        try {

            int millis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            // The device's current-location address uses the device default zone; saved addresses
            // use the zone ID stored on the weather entity.
            if (address.isCurrentAddress) {
                int timeZoneOffset = TimeZone.getDefault().getRawOffset();
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    int timeZoneDSTOffset = timeZoneOffset + TimeZone.getDefault().getDSTSavings();
                    // is Daylight savings time
                    if (millis == timeZoneDSTOffset) return millis;
                    else return timeZoneDSTOffset;
                } else {
                    return millis;
                }
            } else {
                // Per TimeZone.getTimeZone, an unknown ID falls back to GMT, which never observes
                // daylight time, so such entities get the parsed offset.
                TimeZone timeZone = TimeZone.getTimeZone(weatherEntity.getTimezone());
                int timeZoneOffset = timeZone.getRawOffset();
                if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                    int timeZoneDSTOffset = timeZoneOffset + timeZone.getDSTSavings();
                    // is Daylight savings time
                    if (millis == timeZoneDSTOffset) return millis;
                    else return timeZoneDSTOffset;
                } else {
                    return millis;
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            return 0;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // When widgets are switched off globally, nothing is drawn and the superclass update is
        // skipped as well.
        if (!WeatherFormatter.isWidgetEnabled(context)) {
            return;
        }
        Context localizedContext = LocaleHelper.applyLocale(context);
        final List<Address> addresses = ApplicationModules.getAddressList(localizedContext);

        addressCount = addresses.size();

        // Must run before the loop, since drawWidget and the empty-view builders read timeFormat
        // and temperatureUnit.
        updateUnitFormats(localizedContext);
        for (int appWidgetId : appWidgetIds) {
            DebugLog.logd("appWidgetId: " + appWidgetId);

            // A failure on one widget is printed and the loop moves on to the next id.
            try {
                drawWidget(localizedContext, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onUpdate(localizedContext, appWidgetManager, appWidgetIds);
    }

    /**
     * Wires every tappable area of a full widget layout. address must be non-null because its
     * formatted address is read below.
     */
    protected void bindClickIntents(Context context, RemoteViews widgetView, int appWidgetId, Address address) {
        PendingIntent nextIntent = createActionIntent(context, appWidgetId, "com.elnerel.weather.radarWIDGET_NEXT");
        PendingIntent previousIntent = createActionIntent(context, appWidgetId, "com.elnerel.weather.radarWIDGET_PREVIOUS");
        PendingIntent refreshIntent = createActionIntent(context, appWidgetId, "com.elnerel.weather.radarWIDGET_REFRESH");
        // This intent is shared by all widgets through the fixed id 11; its "fake" action matches
        // no branch in onReceive, so tapping the animation view only logs the action.
        PendingIntent refreshIntentAnimation = createActionIntent(context, 11, "fake");
        widgetView.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
        widgetView.setOnClickPendingIntent(R.id.iv_previous_widget, previousIntent);
        widgetView.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
        widgetView.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, refreshIntentAnimation);

        PendingIntent hourlyNextIntent = createActionIntent(context, appWidgetId, "com.elnerel.weather.radar.WIDGET_HOURLY_NEXT");
        PendingIntent dailyNextIntent = createActionIntent(context, appWidgetId, "com.elnerel.weather.radar.WIDGET_DAILY_NEXT");
        // The list templates carry the paging actions; onReceive records the widget id for hourly
        // or daily paging and asks the list to reload.
        widgetView.setPendingIntentTemplate(R.id.widget_hourly_list, hourlyNextIntent);
        widgetView.setPendingIntentTemplate(R.id.widget_daily_list, dailyNextIntent);
        bindDateTimeClicks(context, widgetView, appWidgetId);
        Intent settingIntent = new Intent(context, SettingActivity.class);
        // Using the widget id as the action keeps each widget's settings intent distinct, since
        // intent equality ignores extras.
        settingIntent.setAction(String.valueOf(appWidgetId));
        settingIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        widgetView.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent openMainIntent = new Intent(context, MainActivity.class);
        // The settings icon opens the main activity with a marker extra rather than the settings
        // activity directly.
        openMainIntent.putExtra("OPEN_WIDGET_SETTINGS", "OPEN_WIDGET_SETTINGS");
        openMainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        widgetView.setOnClickPendingIntent(R.id.iv_widget_setting, PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, openMainIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // The settings icon's visibility follows the preference at the time the views are bound.
        if (WidgetSettings.isShowSettingOnWidget(context)) {
            widgetView.setViewVisibility(R.id.iv_widget_setting, View.VISIBLE);
        } else {
            widgetView.setViewVisibility(R.id.iv_widget_setting, View.GONE);
        }
    }

    /**
     * Date and time taps broadcast back to this provider, so whether they open the calendar, the
     * alarm or the settings screen is decided in onReceive by the preferences at tap time.
     */
    private void bindDateTimeClicks(Context context, RemoteViews rv, int appWidgetId) {
        PendingIntent openCalendarIntent = createActionIntent(context, appWidgetId, "WIDGET_OPEN_CALENDAR");
        PendingIntent openAlarmIntent = createActionIntent(context, appWidgetId, "WIDGET_OPEN_ALARM");
        rv.setOnClickPendingIntent(R.id.tv_widget_date, openCalendarIntent);
        rv.setOnClickPendingIntent(R.id.tv_widget_hour, openAlarmIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass routes the standard widget broadcasts to onUpdate, onEnabled and the
        // other callbacks; these carry no custom action extra, so widgetAction stays empty and
        // nothing below runs for them.
        super.onReceive(context, intent);
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            String widgetAction = "";
            // Stays -1 when the broadcast carries no widget id.
            int appWidgetId = -1;
            if (bundle.containsKey("com.elnerel.weather.radarWIDGET_ACTION")) {
                widgetAction = bundle.getString("com.elnerel.weather.radarWIDGET_ACTION", "");
            }

            if (bundle.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }

            if (!widgetAction.isEmpty()) {
                DebugLog.loge("[" + appWidgetId + "]: " + widgetAction);
                // Created lazily on the first custom action this instance receives.
                if (navigator == null) {
                    navigator = new WidgetAddressNavigator();
                }
                if (widgetAction.equals("com.elnerel.weather.radarWIDGET_NEXT")) {
                    navigator.showNextAddress(context, appWidgetId, getWidgetClass());
                }

                if (widgetAction.equals("com.elnerel.weather.radarWIDGET_PREVIOUS")) {
                    navigator.showPreviousAddress(context, appWidgetId, getWidgetClass());
                }

                if (widgetAction.equals("com.elnerel.weather.radarWIDGET_REFRESH")) {
                    // Marks the widget's stored address as refreshed, then resolves the Address
                    // from that id. An address that cannot be found leaves the widget unchanged.
                    String addressId = WidgetStorage.getWidgetAddressId(context, appWidgetId);
                    WidgetStorage.markAddressRefreshed(addressId);

                    DebugLog.loge("address_id: " + addressId);
                    Address address = ApplicationModules.getAddressByName(context, addressId);

                    if (address != null) {
                        // The widget is bound to the address before updateRefreshIcon runs, so the
                        // icon check there sees an address and shows the animation view.
                        WidgetStorage.setAddressForWidget(appWidgetId, ApplicationModules.getAddressId(address));
                        startWidgetRefresh(context, address);
                        updateRefreshIcon(context, appWidgetId);
                    }
                }
                if (widgetAction.equals("com.elnerel.weather.radar.WIDGET_HOURLY_NEXT")) {
                    // Ids are kept as strings in shared collections; notifyWidgetListChanged then
                    // makes that widget's list reload so the next page can be shown.
                    WidgetStorage.hourlyNextWidgetIds.add(String.valueOf(appWidgetId));
                    WeatherFormatter.notifyWidgetListChanged(context, appWidgetId);
                }

                if (widgetAction.equals("com.elnerel.weather.radar.WIDGET_DAILY_NEXT")) {
                    WidgetStorage.dailyNextWidgetIds.add(String.valueOf(appWidgetId));
                    WeatherFormatter.notifyWidgetListChanged(context, appWidgetId);
                }

                if (widgetAction.equals("WIDGET_OPEN_CALENDAR")) {
                    // A date tap opens the calendar if the preference allows it; otherwise it
                    // opens the widget's settings screen.
                    if (WidgetSettings.isOpenCalendarOnDateClick(context)) {
                        WeatherFormatter.openCalendar(context);
                    } else {
                        openSettingsFor(context, appWidgetId);
                    }
                }

                if (widgetAction.equals("WIDGET_OPEN_ALARM")) {
                    if (WidgetSettings.isOpenAlarmOnTimeClick(context)) {
                        WeatherFormatter.openAlarm(context);
                    } else {
                        openSettingsFor(context, appWidgetId);
                    }
                }
            }
        }
    }

    /**
     * Opens the settings screen for a widget from a broadcast context, which is why
     * FLAG_ACTIVITY_NEW_TASK is set. This path puts the stored address id under the location key.
     * Any failure to start the activity is only printed.
     */
    private void openSettingsFor(Context context, int appWidgetId) {
        try {
            String addressId = WidgetStorage.getWidgetAddressId(context, appWidgetId);
            Intent intent = new Intent(context, SettingActivity.class);
            intent.setAction(String.valueOf(appWidgetId));
            intent.putExtra("KEY_LOCATION_WIDGET", addressId);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout for a widget with no resolved location: shows the not-found label, today's date in
     * the device zone, the current time in the stored time format, and the non-dark background
     * chosen for an empty icon name. Tapping the root opens settings with the widget id as an
     * extra.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        RemoteViews emptyView = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        emptyView.setTextViewText(R.id.tv_location_not_found, context.getString(R.string.lbl_location_not_found));
        emptyView.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
        emptyView.setImageViewResource(R.id.iv_background_widget_empty, getBackgroundRes(context, ""));
        if (timeFormat.equals("12h")) {
            emptyView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            emptyView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        bindDateTimeClicks(context, emptyView, appWidgetId);
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        emptyView.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return emptyView;
    }

    /**
     * Transparent variant of the empty layout without a background image; it also binds the full
     * click set for the default address, so WidgetSettings.getDefaultAddress must return a
     * non-null address.
     */
    public RemoteViews buildTransparentEmptyViews(Context context, int appWidgetId) {
        RemoteViews emptyView = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_empty);
        emptyView.setTextViewText(R.id.tv_location_not_found, context.getString(R.string.lbl_location_not_found));
        emptyView.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID()));
        if (timeFormat.equals("12h")) {
            emptyView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            emptyView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        bindDateTimeClicks(context, emptyView, appWidgetId);
        bindClickIntents(context, emptyView, appWidgetId, WidgetSettings.getDefaultAddress(context));

        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        emptyView.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return emptyView;
    }

    /**
     * Connects the daily and hourly lists to their RemoteViewsService classes. Writing the intent
     * into its own data URI makes each widget's intent differ by more than extras, so the system
     * does not reuse one list factory for different widget ids.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void bindRemoteAdapters(Context context, RemoteViews rv, int appWidgetId) {
        Intent dailyListIntent = new Intent(context, WidgetTransparentDailyService.class);
        dailyListIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        dailyListIntent.setData(Uri.parse(dailyListIntent.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setRemoteAdapter(R.id.widget_daily_list, dailyListIntent);
        rv.setEmptyView(R.id.widget_daily_list, R.layout.view_widget_empty);

        Intent hourlyIntent = new Intent(context, WidgetHourlyService.class);
        hourlyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        hourlyIntent.setData(Uri.parse(hourlyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setRemoteAdapter(R.id.widget_hourly_list, hourlyIntent);

        rv.setEmptyView(R.id.widget_hourly_list, R.layout.view_widget_empty);
    }

    /**
     * Renders the background as a bitmap: a gradient of two identical colours, that is a solid
     * colour, with alpha scaled from 0 to 1 onto 0 to 255 (0.6 gives 153), blurred with radius 50
     * onto its own bitmap. Only a missing resource is caught; it is logged and the background is
     * left as it was.
     */
    protected void setBackgroundAlpha(Context context, RemoteViews widgetView, int appWidgetId, float alpha) {
        try {
            Drawable gradientDrawable = createGradient(context, R.color.dark, R.color.dark);
            int alphaValue = Math.round(alpha * 255);

            gradientDrawable.setAlpha(alphaValue);
            Bitmap bitmap = BlurredBitmap.toBitmap(gradientDrawable);
            Canvas canvas = new Canvas(bitmap);
            BlurredBitmap blurredBitmap = new BlurredBitmap(bitmap);
            blurredBitmap.setRadius(50);
            blurredBitmap.draw(canvas);
            widgetView.setImageViewBitmap(R.id.iv_background_widget, bitmap);
        } catch (Resources.NotFoundException e) {
            DebugLog.loge(e);
        }
    }

    private GradientDrawable createGradient(Context context, int color1, int color2) {
        int[] colors = {ContextCompat.getColor(context, color1), ContextCompat.getColor(context, color2)};

        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
    }

    /**
     * Copies the user's 12/24-hour and Fahrenheit/Celsius preferences into the fields that drawing
     * code reads.
     */
    protected void updateUnitFormats(Context context) {
        if (WeatherFormatter.isTwelveHourFormat(context)) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }

        if (WeatherFormatter.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
    }

    /**
     * Builds a broadcast that returns to the runtime subclass, because getClass is the concrete
     * provider, so onReceive sees the action extra and the widget id.
     */
    protected PendingIntent createActionIntent(Context context, int appWidgetId, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.elnerel.weather.radarWIDGET_ACTION", action);
        // The action string includes the widget id, for example
        // "com.elnerel.weather.radarWIDGET_NEXT42". Intent equality ignores extras, so with
        // request code 0 and FLAG_UPDATE_CURRENT, a bare action would make every widget share one
        // PendingIntent and the last widget's id would win.
        intent.setAction(action + appWidgetId);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Hands the refresh to WidgetService as queued work, passing the address id and the refresh
     * marker extra; any failure to enqueue is logged and the widget is left unchanged.
     */
    protected void startWidgetRefresh(Context context, Address address) {
        try {
            String addressId = ApplicationModules.getAddressId(address);
            DebugLog.loge("");
            Intent refreshIntent = new Intent(context, WidgetService.class);
            refreshIntent.putExtra("com.elnerel.weather.radarWIDGET_REFRESH", "com.elnerel.weather.radarWIDGET_REFRESH");
            refreshIntent.putExtra("ADDRESS_ID", addressId);
            WidgetService.enqueueWork(context, refreshIntent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Builds a fresh RemoteViews carrying only visibility changes; partiallyUpdateAppWidget merges
     * them into the existing widget, so the rest of the content stays. With an address bound, the
     * static refresh icon is swapped for the animation view; without one, the static icon is
     * shown.
     */
    protected void updateRefreshIcon(Context context, int appWidgetId) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutRes(context));
        if (WidgetStorage.hasAddressForWidget(appWidgetId)) {
            rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }

        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, rv);
    }
}
