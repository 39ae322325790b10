/*
 * Stores geocoded places as one JSON object in the GEO_PLACES preference. Each place is keyed by
 * "latitude,longitude" and read back with loadPlace. It also parses delimited city text into
 * FamousCity or LocalCity records and passes them to ApplicationModules for insertion. Each public
 * insert or save call runs its Sync counterpart on the RxJava io scheduler and delivers the result
 * to an empty handler on the main thread. seedLocalCities starts a local-city import only when the
 * country code is listed and no local cities are stored yet.
 */
package com.elnerel.weather.radar.util;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;

import com.elnerel.weather.radar.database.ApplicationModules;
import com.elnerel.weather.radar.models.FamousCity;
import com.elnerel.weather.radar.models.GeoPlace;
import com.elnerel.weather.radar.models.LocalCity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CityStore {

    /**
     * Returns at once. The result is handed to onPlaceSaved, which ignores it.
     */
    public static void savePlace(final Context context, final GeoPlace place) {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> savePlaceSync(context, place, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    onPlaceSaved(value);
                });
    }

    /**
     * static synchronized locks on the class, so two saves cannot both read GEO_PLACES and then
     * each write it back, losing one entry. For latitude 51.5 and longitude -0.12 the key is
     * "51.5,-0.12". A place whose key already exists is not overwritten.
     */
    private static synchronized void savePlaceSync(Context context, GeoPlace place, ObservableEmitter emitter){
        String placesData = SharedPreference.getString(context, "GEO_PLACES", "{}");
        try {
            JSONObject places = new JSONObject(placesData);
            StringBuilder location = new StringBuilder();
            location.append(place.latitude);
            location.append(",");
            location.append(place.longitude);
            if (!places.has(location.toString().trim())){
                JSONObject geoPlace = new JSONObject(new Gson().toJson(place));
                DebugLog.loge("Save Place:\n" + geoPlace.toString());
                places.put(location.toString().trim(), geoPlace);
                SharedPreference.setString(context, "GEO_PLACES", places.toString());
            }
            // Emits true whether or not a new entry was written.
            emitter.onNext(true);
        } catch (Exception ex) {
            DebugLog.loge(ex);
            emitter.onError(ex);
        }
        emitter.onComplete();
    }

    /**
     * The key is built from the strings exactly as given, so they must match the text written when
     * saving: "51.50" does not find an entry stored under "51.5". Returns null when no entry
     * matches or when parsing fails.
     */
    public static GeoPlace loadPlace(Context context, String latitude, String longitude){
        StringBuilder location = new StringBuilder();
        String placesData = SharedPreference.getString(context, "GEO_PLACES", "{}");
        location.append(latitude);
        location.append(",");
        location.append(longitude);

        try {
            JSONObject places = new JSONObject(placesData);
            if (places.has(location.toString().trim())) {
                JSONObject geoPlace = places.getJSONObject(location.toString().trim());
                // A TypeToken of a plain class gives the same Type as GeoPlace.class.
                final Type type = new TypeToken<GeoPlace>() {}.getType();
                GeoPlace place = new Gson().fromJson(String.valueOf(geoPlace), type);
                DebugLog.loge("Get Place:\n" + geoPlace);
                return place;
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }

        return null;
    }

    /**
     * The country check and the stored-city query run on the caller's thread, and only the
     * insertion is asynchronous. The loop stops at the first matching code, and any exception is
     * logged and swallowed.
     */
    public static void seedLocalCities(Context context, String countryCode) {
        try {
            if (context != null && countryCode != null && !countryCode.isEmpty()) {
                // Import local city data
                for (int i = 0; i < LocalCityCountries.CODES.length; i++) {
                    if (LocalCityCountries.CODES[i].equalsIgnoreCase(countryCode)) {
                        List<LocalCity> localCities = ApplicationModules.getInstants().getLocalCities(context);
                        if (localCities == null || localCities.isEmpty()) {
                            // Get local cities
                            String localCitiesData = WeatherFormatter.loadLocalCitiesData(context, countryCode);
                            // Insert local cities
                            insertLocalCities(context, localCitiesData);
                        }
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    public static void insertFamousCities(Context context, String data) {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> insertFamousCitiesSync(data, context, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    onFamousCitiesInserted(value);
                });
    }

    private static void insertFamousCitiesSync(String data, Context context, ObservableEmitter emitter){
        try {
            DebugLog.logd("insertFamousCities: \n" + data);
            if (context != null && data != null && !data.isEmpty()) {
                // Records are separated by "[dev]" and fields by ";", with quotes removed. Fields
                // 1 to 4 are country, city, latitude and longitude, and field 0 is not read. The
                // record 0;"France";"Paris";"48.85";"2.35" yields the address "Paris, France".
                String[] items = data.split("\\[dev\\]");
                List<FamousCity> cities = new ArrayList<>();

                for (int i = 0; i < items.length; i++) {
                    try {
                        String[] local_data = items[i].split("\\;");

                        // A record with fewer than five fields or a non-numeric coordinate is
                        // logged and skipped, and the remaining records are still parsed.
                        String countryName = local_data[1].replaceAll("\"", "");
                        String cityName = local_data[2].replaceAll("\"","");
                        String address_name = cityName + ", " + countryName;
                        double latitude = Double.parseDouble(local_data[3].replaceAll("\"",""));
                        double longitude = Double.parseDouble(local_data[4].replaceAll("\"",""));
                        // When city and country are the same, for example Singapore;Singapore, the
                        // address is the country name alone.
                        if(cityName.equals(countryName))
                            address_name = countryName;

                        FamousCity city = new FamousCity();
                        city.address_name = address_name;
                        city.search_name = WeatherFormatter.normalizeKeyword(address_name);
                        city.city_name = cityName;
                        city.country_name = countryName;
                        city.latitude = latitude;
                        city.longitude = longitude;
                        cities.add(city);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException exception) {
                        DebugLog.loge(exception);
                    }
                }

                // Called even when every record was skipped, in which case it receives an empty
                // list.
                ApplicationModules.getInstants().insertFamousCity(context, cities);
            }

            emitter.onNext(true);
        } catch (Exception ex) {
            DebugLog.loge(ex);
            emitter.onError(ex);
        }
        emitter.onComplete();
    }

    public static void insertLocalCities(final Context context, final String data) {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> insertLocalCitiesSync(context, data, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    onLocalCitiesInserted(value);
                });
    }

    private static void insertLocalCitiesSync(Context context, String data, ObservableEmitter emitter){
        try {
            if (context != null && data != null && !data.isEmpty()) {
                String[] items = data.split("\\[dev\\]");
                List<LocalCity> cities = new ArrayList<>();

                for (int i = 0; i < items.length; i++) {
                    try {
                        // Same record format as for famous cities, but the address always joins
                        // city and country, even when the two names are equal.
                        String[] local_data = items[i].split("\\;");

                        String countryName = local_data[1].replaceAll("\"", "");
                        String cityName = local_data[2].replaceAll("\"","");
                        String address_name = cityName + ", " + countryName;
                        double latitude = Double.parseDouble(local_data[3].replaceAll("\"",""));
                        double longitude = Double.parseDouble(local_data[4].replaceAll("\"",""));

                        LocalCity city = new LocalCity();
                        city.address_name = address_name;
                        city.search_name = WeatherFormatter.normalizeKeyword(address_name);
                        city.city_name = cityName;
                        city.country_name = countryName;
                        city.latitude = latitude;
                        city.longitude = longitude;
                        cities.add(city);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException exception) {
                        DebugLog.loge(exception);
                    }
                }

                ApplicationModules.getInstants().insertLocalCities(context, cities);
            }

            emitter.onNext(true);
        } catch (Exception ex) {
            DebugLog.loge(ex);
            emitter.onError(ex);
        }
        emitter.onComplete();
    }

    /**
     * The three handlers below receive the emitted value and do nothing with it.
     */
    private static void onLocalCitiesInserted(Object object) {
    }

    private static void onFamousCitiesInserted(Object object) {
    }

    private static void onPlaceSaved(Object object) {
    }
}
