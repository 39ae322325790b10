/*
 * Saves the user's address list as one JSON array under WEATHER_LIST in a private preferences
 * file, and notifies through WeatherFormatter after every change. Each change reads the whole
 * list, edits it and writes it back through saveDataBase.
 */
package com.elnerel.weather.radar.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preference {

    public static final String PREFS_NAME = "com.droidteam.weather.WEATHER_APP";
    public static final String WEATHER_LIST = "WEATHER_LIST";


    public static void saveDataBase(Context context, List<Address> addressList) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        Gson gson = new Gson();
        String jsonList = gson.toJson(addressList);
        editor.putString(WEATHER_LIST, jsonList);
        // commit writes to disk before returning, so the list is persisted by the time listeners
        // are notified.
        editor.commit();
        WeatherFormatter.notifyAddressListChanged(context);
    }


    /**
     * Appends with no duplicate check. notifyAddressListChanged runs twice, once inside
     * saveDataBase and once here.
     */
    public static void saveAddress(Context context, Address address) {
        List<Address> addressList = getAddressList(context);
        if (addressList == null) {
            addressList = new ArrayList<>();
        }
        addressList.add(address);
        saveDataBase(context, addressList);
        WeatherFormatter.notifyAddressListChanged(context);
    }

    public static void removeDataBase(Context context, int index) {
        List<Address> addressList = getAddressList(context);

        if (addressList != null) {
            // index must be within the stored list, or remove throws. Since saveDataBase already
            // notifies, a successful removal notifies twice.
            addressList.remove(index);
            saveDataBase(context, addressList);
        }
        WeatherFormatter.notifyAddressListChanged(context);
    }

    public static void removeAddressInDB(Context context, String addressName) {
        List<Address> addressList = getAddressList(context);

        if (addressList != null) {
            for (int i = 0; i < addressList.size(); i++) {
                // Only the first entry with that exact name is removed, and the list is rewritten
                // even when nothing matched.
                if (addressList.get(i).getFormatted_address().equals(addressName)) {
                    addressList.remove(i);
                    break;
                }

            }
            saveDataBase(context, addressList);
        }

    }

    public static ArrayList<Address> getAddressList(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings.contains(WEATHER_LIST)) {
            String jsonFavorites = settings.getString(WEATHER_LIST, null);

            Gson gson = new Gson();
            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that
            // callers can add to and remove from.
            Address[] cities = gson.fromJson(jsonFavorites, Address[].class);
            List<Address> cityList = Arrays.asList(cities);
            return new ArrayList<>(cityList);
        }
        return new ArrayList<>();
    }


}
