/*
 * Reads and writes widget display options through SharedPreference, one key per option with a
 * fixed default when unset. Also supplies a fallback address for widgets when no address is saved.
 */
package com.elnerel.weather.radar.widgets;

import android.content.Context;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.models.location.Address;
import com.utility.SharedPreference;

import java.util.List;

public class WidgetSettings {

    /**
     * Opacity of the transparent widget style; an unset value reads as 0.05f.
     */
    public static  void setTransparentOpacity(Context context, float value) {
        SharedPreference.setFloat(context, "TRANSPARENT_WIDGET_OPACITY", value);
    }

    public static float getTransparentOpacity(Context context) {
        return SharedPreference.getFloat(context, "TRANSPARENT_WIDGET_OPACITY", 0.05f);
    }

    /**
     * Unset reads as true, so the setting control is on by default.
     */
    public static void setShowSettingOnWidget(Context context, boolean value) {
        SharedPreference.setBoolean(context, "SHOW_SETTING_ON_WIDGET", value);
    }

    public static boolean isShowSettingOnWidget(Context context) {
        return SharedPreference.getBoolean(context, "SHOW_SETTING_ON_WIDGET", true);
    }

    /**
     * The calendar and alarm click options both read as false when unset.
     */
    public static void setOpenCalendarOnDateClick(Context context, boolean value) {
        SharedPreference.setBoolean(context, "OPEN_CALENDAR_WHEN_CLICK_DATE", value);
    }

    public static boolean isOpenCalendarOnDateClick(Context context) {
        return SharedPreference.getBoolean(context, "OPEN_CALENDAR_WHEN_CLICK_DATE", false);
    }

    public static void setOpenAlarmOnTimeClick(Context context, boolean value) {
        SharedPreference.setBoolean(context, "OPEN_ALARM_WHEN_CLICK_TIME", value);
    }

    public static boolean isOpenAlarmOnTimeClick(Context context) {
        return SharedPreference.getBoolean(context, "OPEN_ALARM_WHEN_CLICK_TIME", false);
    }

    /**
     * The first saved address, or the current-location placeholder when none is saved, so the
     * result is never null.
     */
    public static Address getDefaultAddress(Context context) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (!addresses.isEmpty()) {
            return addresses.get(0);
        }
        // Only the name and the isCurrentAddress flag are set on this placeholder.
        Address address = new Address();
        address.setFormatted_address(context.getString(R.string.txt_current_location));
        address.isCurrentAddress = true;
        return address;
    }
}
