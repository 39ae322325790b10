/*
 * Keeps the app's local data in shared preferences as JSON: saved and current addresses, bundled
 * lists of local and famous cities, past geocoding search results, and cached current and hourly
 * weather. Address lookups build one list from the current-location entry plus the list Preference
 * stores. getAddressById and getAddressByName match against the ids that getAddressId produces.
 * searchLocal runs on an RxJava io thread and merges three sources in order, all filtered by
 * isMatch: entries saved by saveAddressSearched, then famous cities, then local cities. Hourly
 * weather entries carry their start time in the key, and clearOldDataOfHourlyWeather uses it to
 * drop past ones.
 */
package com.elnerel.weather.radar.database;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Context;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.models.FamousCity;
import com.elnerel.weather.radar.models.LocalCity;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.location.Geometry;
import com.elnerel.weather.radar.models.location.Location;
import com.elnerel.weather.radar.models.search.SearchAddress;
import com.elnerel.weather.radar.models.search.SearchAddressEntity;
import com.elnerel.weather.radar.models.weather.WeatherEntity;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DataUtils;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationModules {
    /**
     * Preference keys. ADDRESS_SEARCHED maps a "<lat>ll<lon>" key to a saved search result.
     * ADDRESS_NAME_SEARCH and ADDRESS_KEY_SEARCH map a normalized address name or query to that
     * same key.
     */
    private static final String LOCAL_CITIES = "LOCAL_CITIES_DATA";
    private static final String FAMOUS_CITIES = "FAMOUS_CITIES_DATA";
    private static final String ADDRESS_SEARCHED = "ADDRESS_SEARCHED";
    /**
     * Each of these two keys holds a single JSON object with one entry per address, or per start
     * time and address for the hourly one.
     */
    private static final String WEATHER_DATA = "com.elnerel.weather.radarWEATHER_DATA";
    private static final String HOURLY_WEATHER_DATA_BY_TIME = "com.elnerel.weather.radarHOURLY_WEATHER_DATA_BY_TIME";
    private static final String ADDRESS_NAME_SEARCH = "ADDRESS_NAME_SEARCH";
    private static final String ADDRESS_KEY_SEARCH = "ADDRESS_KEY_SEARCH";



    private static ApplicationModules applicationModules;

    /**
     * Created on the first call and reused afterwards; the static helpers in this class do not
     * need it.
     */
    public static ApplicationModules getInstants() {
        if (applicationModules == null) {
            applicationModules = new ApplicationModules();
        }
        return applicationModules;
    }

    /**
     * Gives "CURRENT_ADDRESS" for the current-location entry and the trimmed formatted address
     * otherwise, which are the values getAddressById and getAddressByName accept. An exception,
     * such as a null address, is logged and yields an empty string.
     */
    public static String getAddressId(Address address) {
        try {
            StringBuilder sb = new StringBuilder();
            if (address.isCurrentAddress) {
                sb.append("CURRENT_ADDRESS");
            } else {
                sb.append(address.getFormatted_address());
            }
            return sb.toString().trim();
        }catch (Exception e){
            DebugLog.loge(e);
        }
        return "";

    }

    public static List<Address> getAddressList(Context context) {
        List<Address> mListAddress = new ArrayList<>();
        try {
            // The current-location entry comes first, and only while the KEY_CURRENT_LOCATION flag
            // is on.
            if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
                Address mCurrentLocation = ApplicationModules.getCurrentAddress(context);
                // With no stored current address, or one without geometry, the list still gets a
                // first entry carrying only the localized label and the current flag, with no
                // coordinates.
                if (mCurrentLocation == null || mCurrentLocation.getGeometry() == null) {
                    mCurrentLocation = new Address();
                    mCurrentLocation.setFormatted_address(context.getString(R.string.txt_current_location));
                    mCurrentLocation.isCurrentAddress = true;
                }
                mListAddress.add(mCurrentLocation);

            }
            mListAddress.addAll(Preference.getAddressList(context));
            DebugLog.logd("mListAddress: " + mListAddress.size());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure drops the whole list, current entry included, rather than returning part
            // of it.
            return new ArrayList<>();
        }
        return mListAddress;
    }

    /**
     * Name matching is exact on the formatted address. The literal "CURRENT_ADDRESS" matches only
     * the flagged current entry, which getAddressList includes only while the current-location
     * flag is on. Returns null on null input or no match.
     */
    public static Address getAddressByName(Context mContext, String address) {
        if (mContext == null || address == null) {
            return null;
        }
        List<Address> addresses = ApplicationModules.getAddressList(mContext);
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }
        for (Address addressObj : addresses) {
            // The try around each item means one bad entry does not end the search.
            try {
                if (addressObj != null && address.equals(addressObj.getFormatted_address())) {
                    return addressObj;
                } else if (addressObj != null && addressObj.isCurrentAddress && address.equals("CURRENT_ADDRESS")) {
                    return addressObj;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Address getAddressById(Context context, String currentAddressID) {
        if (context == null || currentAddressID == null) {
            return null;
        }
        List<Address> addresses = getAddressList(context);
        // Case-insensitive here, and the current address is read straight from storage. It can
        // therefore be null even when getAddressList would have supplied the labelled entry
        // without geometry.
        if (currentAddressID.equalsIgnoreCase("CURRENT_ADDRESS")) {
            return ApplicationModules.getCurrentAddress(context);
        } else {
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            for (Address addressObj : addresses) {
                // Exact, case-sensitive match on the formatted address; the first match wins.
                if (currentAddressID.equals(addressObj.getFormatted_address())) {
                    return addressObj;
                }
            }
            return null;
        }
    }

    /**
     * Reads the address stored under KEY_OBJECT_ADDRESS and marks it as current on every read, so
     * getAddressId gives "CURRENT_ADDRESS" for it. Returns null when nothing is stored or reading
     * fails.
     */
    public static Address getCurrentAddress(Context context) {
        try {
            Address currentLocation = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
            }.getType(), context);
            if (currentLocation != null) {
                currentLocation.isCurrentAddress = true;
            }
            return currentLocation;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the whole stored list with the given one as JSON; a null context or list leaves
     * storage untouched.
     */
    public void insertLocalCities(Context context, List<LocalCity> localCities) {
        if (context != null && localCities != null) {
            Gson gson = new Gson();
            String json = gson.toJson(localCities);
            SharedPreference.setString(context, LOCAL_CITIES, json);
        }
    }

    /**
     * Same whole-list overwrite as insertLocalCities, under its own key.
     */
    public void insertFamousCity(Context context, List<FamousCity> famousCities) {
        if (context != null && famousCities != null) {
            Gson gson = new Gson();
            String json = gson.toJson(famousCities);
            DebugLog.logd("cities: " + famousCities.size());
            SharedPreference.setString(context, FAMOUS_CITIES, json);
        }
    }

    /**
     * Returns an empty list when nothing is stored. A JsonSyntaxException is swallowed and also
     * gives the empty list.
     */
    public List<LocalCity> getLocalCities(Context context) {
        List<LocalCity> cities = new ArrayList<>();
        if (context != null) {
            try {

                String json = SharedPreference.getString(context, LOCAL_CITIES, "");
                if (!json.isEmpty()) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<LocalCity>>() {
                    }.getType();
                    cities = gson.fromJson(json, listType);
                    return cities;
                }
            } catch (JsonSyntaxException e) {

            }
        }
        return cities;
    }

    /**
     * Unlike getLocalCities, any exception is caught and logged, and the empty list is returned.
     */
    public List<FamousCity> getFamousCities(Context context) {
        List<FamousCity> cities = new ArrayList<>();
        if (context != null) {
            try {
                String json = SharedPreference.getString(context, FAMOUS_CITIES, "");
                if (!json.isEmpty()) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<FamousCity>>() {
                    }.getType();
                    cities = gson.fromJson(json, listType);
                    return cities;
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        return cities;
    }

    /**
     * Work runs on the io scheduler and the listener is called on the main thread. On error the
     * listener still gets onSuccess with an empty list, so callers never see a failure. Results
     * from the three sources are appended without removing duplicates, so the same place can
     * appear more than once.
     */
    @SuppressLint("CheckResult")
    public void searchLocal(Context context, final String keySearch, final SearchLocalListener listener) {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                List<Address> addresses = new ArrayList<>();
                // Past searches go first so they lead the result list; this helper catches its own
                // errors.
                searchAddressHaveBeenSearchedInLocal(context, keySearch, addresses);
                int i = 0;
                List<FamousCity> famousCities = getFamousCities(context);
                List<LocalCity> localCities = getLocalCities(context);
                for (i = 0; i < famousCities.size(); i++) {
                    // Cities match on their search_name, while the result shows address_name and
                    // carries the city's coordinates.
                    if (isMatch(famousCities.get(i).search_name, WeatherFormatter.normalizeKeyword(keySearch))) {
                        Address address = new Address();
                        Location location = new Location(famousCities.get(i).latitude, famousCities.get(i).longitude);
                        address.setFormatted_address(famousCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        addresses.add(address);
                    }
                }
                for (i = 0; i < localCities.size(); i++) {
                    if (isMatch(localCities.get(i).search_name, WeatherFormatter.normalizeKeyword(keySearch))) {
                        Address address = new Address();
                        Location location = new Location(localCities.get(i).latitude, localCities.get(i).longitude);
                        address.setFormatted_address(localCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        addresses.add(address);
                    }
                }
                emitter.onNext(addresses);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (listener != null) {
                        listener.onSuccess(keySearch, (List<Address>) o);
                    }
                }, throwable -> {
                    if (listener != null) {
                        listener.onSuccess(keySearch, new ArrayList<>());
                    }
                });
    }

    /**
     * Collects the coordinate keys whose stored name or stored query matches the keyword. Each
     * stored result for those keys becomes an Address appended to the caller's list. The set stops
     * a place found through both maps from being added twice. Any failure is printed and leaves
     * whatever was already appended.
     */
    private void searchAddressHaveBeenSearchedInLocal(Context context, String keySearch, List<Address> addresses) {
        try {
            JSONObject rootData = getAddressSearched(context);
            Set<String> hashSet = new HashSet<>();
            try {
                String mapAddressJson = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
                String mapKeySearchJson = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");
                JSONObject mapAddressName = new JSONObject(mapAddressJson);
                JSONObject mapKeySearch = new JSONObject(mapKeySearchJson);
                Iterator<String> iterator = mapAddressName.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (isMatch(key, WeatherFormatter.normalizeKeyword(keySearch))) {
                        hashSet.add(mapAddressName.getString(key));
                    }
                }

                iterator = mapKeySearch.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (isMatch(key, WeatherFormatter.normalizeKeyword(keySearch))) {
                        hashSet.add(mapKeySearch.getString(key));
                    }
                }
                DebugLog.loge("hashSet: " + hashSet);

                for (String key : hashSet) {
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<SearchAddressEntity>() {
                        }.getType();
                        // getJSONObject throws JSONException for a key missing from rootData; the
                        // catch skips just that key.
                        SearchAddressEntity addressEntity = gson.fromJson(String.valueOf(rootData.getJSONObject(key)), type);
                        Address address = new Address();
                        Location location = new Location(addressEntity.latitude, addressEntity.longitude);
                        address.setFormatted_address(addressEntity.address_name);
                        address.setGeometry(new Geometry(location));
                        addresses.add(address);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True when keySearch, trimmed and lowercased, starts a word of key. Example: key "New York"
     * becomes " new york"; "york" gives " york" and matches, while "ork" gives " ork" and does
     * not. A blank keySearch gives " ", which matches every key because the padded key always
     * starts with a space.
     */
    private boolean isMatch(String key, String keySearch) {
        String paddedKey = " " + key.toLowerCase();
        return (paddedKey.contains(" " + keySearch.toLowerCase().trim()));
    }

    /**
     * Returns a cold Observable, or null when context or addressSearch is null; nothing is written
     * until it is subscribed. It emits true even when results is null, and errors from JSON
     * parsing or storage go to onError.
     */
    public Observable saveAddressSearched(Context context, SearchAddress addressSearch) {
        if (context != null && addressSearch != null) {
            return Observable.create((ObservableOnSubscribe<Object>) emitter -> {
                try {

                    if (addressSearch.results != null) {
                        // address
                        String rootJson = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                        String mapAddressJson = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
                        String mapKeySearchJson = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");
                        JSONObject rootData = new JSONObject(rootJson);
                        JSONObject mapAddressName = new JSONObject(mapAddressJson);
                        JSONObject mapKeySearch = new JSONObject(mapKeySearchJson);
                        // Each result is stored under "<latitude>ll<longitude>". For example,
                        // 21.03 and 105.85 give "21.03ll105.85", so a later search that returns
                        // the same spot replaces the entry instead of adding one.
                        for (int i = 0; i < addressSearch.results.size(); i++) {
                            Gson gson = new Gson();
                            String addressJson = gson.toJson(addressSearch.results.get(i));
                            StringBuilder sb = new StringBuilder();
                            sb.append(addressSearch.results.get(i).latitude);
                            sb.append("ll");
                            sb.append(addressSearch.results.get(i).longitude);
                            rootData.put(sb.toString().trim(), new JSONObject(addressJson));
                            mapAddressName.put(WeatherFormatter.normalizeKeyword(addressSearch.results.get(i).address_name), sb.toString().trim());
                            // The query key is the same for every result, so after the loop it
                            // points at the last result's coordinates only. Earlier results stay
                            // reachable through their names.
                            mapKeySearch.put(WeatherFormatter.normalizeKeyword(addressSearch.key), sb.toString().trim());
                        }
                        DebugLog.logd("rootData: " + rootData);
                        DebugLog.logd("mapAddressName: " + mapAddressName);
                        DebugLog.logd("mapKeySearch: " + mapKeySearch);
                        SharedPreference.setString(context, ADDRESS_SEARCHED, rootData.toString());
                        SharedPreference.setString(context, ADDRESS_NAME_SEARCH, mapAddressName.toString());
                        SharedPreference.setString(context, ADDRESS_KEY_SEARCH, mapKeySearch.toString());
                        // end address

                    }
                    emitter.onNext(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
                emitter.onComplete();
            });
        }
        return null;
    }

    public interface SearchLocalListener {
        void onSuccess(String keySearch, List<Address> addresses);
    }

    /**
     * Falls back to an empty object on a null context or unparsable stored JSON, so the search
     * loop finds no entries.
     */
    private JSONObject getAddressSearched(Context context) {
        try {
            if (context != null) {
                String rootJson = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                return new JSONObject(rootJson);
            }
        } catch (Exception e) {

        }
        return new JSONObject();
    }

    /**
     * Stores the entity under addressName inside one JSON object that holds every address's
     * weather, reading and rewriting the whole object each time. The entity's updated time is set
     * to now before serializing, which also changes the caller's object. OutOfMemoryError is
     * caught as well as exceptions, so an oversized cache drops the save instead of crashing.
     */
    public void saveWeatherData(Context context, String addressName, WeatherEntity weatherData) {
        if (context == null || weatherData == null) {
            return;
        }
        String json = null;
        try {
            json = SharedPreference.getString(context, WEATHER_DATA, "{}");
            JSONObject jsonObject = new JSONObject(json);
            DebugLog.loge("saveWeatherData: " + addressName);
            weatherData.setUpdatedTime(System.currentTimeMillis());
            Gson gson = new Gson();
            String dataJson = gson.toJson(weatherData);
            // The value goes in as a JSON string, not a nested object. getWeatherData reads it
            // back through String.valueOf, which handles either form.
            jsonObject.put(addressName, dataJson);
            SharedPreference.setString(context, WEATHER_DATA, jsonObject.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        } catch (OutOfMemoryError outOfMemoryError){
            DebugLog.loge(outOfMemoryError);
        }

    }

    /**
     * Returns null for a null context, an unknown address or any parse failure. Whether the data
     * is stale is left to the caller, through the updated time.
     */
    public WeatherEntity getWeatherData(Context context, String addressName) {
        try {
            if (context != null) {
                String json = SharedPreference.getString(context, WEATHER_DATA, "{}");
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has(addressName)) {
                    DebugLog.logd("Exist data for: " + addressName);
                    return DataUtils.parserObject(String.valueOf(jsonObject.get(addressName)), WeatherEntity.class);
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        } catch (OutOfMemoryError outOfMemoryError){
            DebugLog.loge(outOfMemoryError);
        }
        return null;
    }

    /**
     * The key joins start's string form and the address; for example, start 3600 and "Paris" give
     * "3600_Paris". clearOldDataOfHourlyWeather reads the part before the first underscore as
     * seconds. start must therefore print as a whole number of seconds, or the entry is dropped at
     * the next cleanup.
     */
    public void saveHourlyWeatherData(Context context, Object start, String addressName, WeatherEntity data) {
        if (context == null || data == null) {
            return;
        }
        String json;
        try {
            json = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
            JSONObject jsonObject = new JSONObject(json);
            String key = start + "_" + addressName;
            DebugLog.logd("saveWeatherData: " + key);
            Gson gson = new Gson();
            String dataJson = gson.toJson(data);
            // Stored as a nested object, which clearOldDataOfHourlyWeather relies on:
            // getJSONObject fails on a string value, so such an entry would not be copied over.
            jsonObject.put(key, new JSONObject(dataJson));
            SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, jsonObject.toString());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * addressID must be the same string passed as addressName when saving, or the key will not
     * match. Every failure yields null without logging.
     */
    public WeatherEntity getHourlyWeatherData(Context context, Object start, String addressID) {
        try {
            if (context != null) {
                String json = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                JSONObject jsonObject = new JSONObject(json);
                String key = start + "_" + addressID;
                if (jsonObject.has(key)) {
                    DebugLog.logd("Exist data for: " + key);
                    Gson gson = new Gson();
                    Type type = new TypeToken<WeatherEntity>() {
                    }.getType();
                    return gson.fromJson(String.valueOf(jsonObject.get(key)), type);
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Rebuilds the hourly cache on the io scheduler, keeping only entries whose start time is now
     * or later. The result and any error are only logged.
     */
    @SuppressLint("CheckResult")
    public void clearOldDataOfHourlyWeather(Context context) {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            try {
                String json = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                JSONObject jsonObject = new JSONObject(json);
                JSONObject newJSONObject = new JSONObject();
                Iterator<String> iterator = jsonObject.keys();
                long currentTime = WeatherFormatter.getCurrentTimeMillis();
                while (iterator.hasNext()) {
                    try {
                        // Keys look like "<start time in seconds>_<address>"
                        String key = iterator.next();
                        String startTimeKey = key.split("\\_")[0];
                        // Converts seconds to milliseconds before comparing with the current time.
                        // For example, "3600_Paris" gives 3,600,000 ms and is removed once the
                        // clock passes that.
                        long startTime = Long.parseLong(startTimeKey) * 1000;
                        if (startTime >= currentTime) {
                            newJSONObject.put(key, jsonObject.getJSONObject(key));
                        } else {
                            DebugLog.loge("Remove old data: " + key);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Writes the new object even when it is empty, replacing the stored map in one
                // step.
                SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, newJSONObject.toString());
                emitter.onNext(true);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object -> {

            DebugLog.loge("success: " + object);

        }, throwable -> {
            DebugLog.loge(throwable.getMessage());
        });
    }
}
