/*
 * Keeps per-widget state in two forms. Static in-memory maps hold widget-to-address ids and last
 * refresh times per address, and they last only as long as the process. One SharedPreference key
 * holds a JSON object recording each widget's address id and list position. The navigator and
 * providers read and write positions through saveWidgetAddress and getWidgetAddressPosition, and
 * the refresh-time map throttles weather refreshes. It also registers and unregisters the receiver
 * for time ticks and locale changes.
 */
package com.elnerel.weather.radar.widgets;

import android.content.Context;
import android.content.IntentFilter;

import com.elnerel.weather.radar.receiver.ClockReceiver;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetStorage {

    /**
     * In-memory only and separate from the JSON stored by saveWidgetAddress.
     */
    private static Map<Integer, String> widgetAddressIds = new HashMap<>();
    private static Map<String, Long> refreshTimes = new HashMap<>();

    public static List<String> hourlyNextWidgetIds = new ArrayList<>();
    public static List<String> dailyNextWidgetIds = new ArrayList<>();

    // Receiver registered by registerClockReceiver, kept so that it can be unregistered later.
    private static ClockReceiver clockReceiver;

    public static boolean hasAddressForWidget(int appWidgetId){
        // An entry that holds an empty id counts as having no address.
        return (widgetAddressIds.containsKey(appWidgetId) && !widgetAddressIds.get(appWidgetId).isEmpty());
    }

    public static void removeWidgetForAddress(String addressId) {
        // Only the first widget found with this id is removed. The break leaves the loop before
        // the key-set iterator can advance after the removal.
        for (Integer widgetId : widgetAddressIds.keySet()) {
            if (widgetAddressIds.get(widgetId).equals(addressId)) {
                widgetAddressIds.remove(widgetId);
                break;
            }
        }
    }

    public static void setAddressForWidget(int widgetId, String addressId) {
        widgetAddressIds.put(widgetId, addressId);
    }

    // An address may be refreshed again once two minutes have passed since the last refresh.
    public static boolean shouldRefreshAddress(String addressId) {
        if (refreshTimes.containsKey(addressId)) {
            long refreshTime = refreshTimes.get(addressId);
            // Math.abs also allows a refresh after the clock is set back. For example, a last
            // refresh at t with now at t minus 3 minutes gives 180000, which is at least 120000.
            return Math.abs(System.currentTimeMillis() - refreshTime) >= 120000;
        }

        return true;
    }

    public static void markAddressRefreshed(String addressId) {
        refreshTimes.put(addressId, System.currentTimeMillis());
    }


    public static void clearRefreshTime(String addressId) {
        if (refreshTimes.containsKey(addressId)) {
            refreshTimes.remove(addressId);
        }
    }

    /**
     * Reads the whole JSON object, replaces only this widget's entry and writes it back; other
     * widgets' entries are kept. An entry looks like
     * {"12":{"address_id":"a","address_position":0}}. An exception before the write leaves the
     * stored string unchanged.
     */
    public static void saveWidgetAddress(Context context, int widgetId, String addressId, int addressPosition) {
        try {
            String json = SharedPreference.getString(context, "com.elnerel.weather.radar.WIDGET_APP_IDS", "");
            if (json.isEmpty()) {
                json = "{}";
            }
            JSONObject jsonObject = new JSONObject(json);
            JSONObject mDetail = new JSONObject();
            mDetail.put("address_id", addressId);
            mDetail.put("address_position", addressPosition);
            jsonObject.put(String.valueOf(widgetId), mDetail);
            SharedPreference.setString(context, "com.elnerel.weather.radar.WIDGET_APP_IDS", jsonObject.toString());
        } catch (Exception e) {

        }
    }

    public static String getWidgetAddressId(Context context, int widgetId) {
        try {
            String json = SharedPreference.getString(context, "com.elnerel.weather.radar.WIDGET_APP_IDS","");
            if (json.isEmpty()) {
                json = "{}";
            }
            JSONObject jsonObject = new JSONObject(json);
            // A widget with no entry makes getJSONObject throw, so the result is "".
            return jsonObject.getJSONObject(String.valueOf(widgetId)).getString("address_id");
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    public static int getWidgetAddressPosition(Context context, int widgetId) {
        try {
            String json = SharedPreference.getString(context, "com.elnerel.weather.radar.WIDGET_APP_IDS","");
            if (json.isEmpty()) {
                json = "{}";
            }
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.getJSONObject(String.valueOf(widgetId)).getInt("address_position");

        } catch (Exception e) {

        }
        // -1 means there is no entry or the JSON is unreadable; selectAddress clamps it to 0 and
        // showNextAddress moves it to 0.
        return  -1;
    }


    public static void setLargeResolution(Context context, boolean value){
        SharedPreference.setBoolean(context, "com.elnerel.weather.radarLARGE_RESOLUTION", value);
    }

    public static boolean isLargeResolution(Context context){
        return SharedPreference.getBoolean(context, "com.elnerel.weather.radarLARGE_RESOLUTION", false);
    }


    // App start: the widget clocks need the runtime-registered TIME_TICK receiver.
    public static void init(Context context) {
        registerClockReceiver(context);
    }

    // App start: redraws every widget from the stored data.
    public static void update(Context context) {
        WeatherFormatter.updateWidgets(context);
    }

    public static void registerClockReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            // TIME_TICK fires each minute and reaches only receivers registered at runtime, as
            // this one is.
            filter.addAction("android.intent.action.TIME_TICK");
            filter.addAction("android.intent.action.LOCALE_CHANGED");
            clockReceiver = new ClockReceiver();
            context.registerReceiver(clockReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void unregisterClockReceiver(Context context) {
        try {
            if (clockReceiver != null) {
                // Nulling the field after unregistering makes repeated calls a no-op.
                // Unregistering a receiver that is not registered throws, and the catch prints it.
                context.unregisterReceiver(clockReceiver);
                clockReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




}
