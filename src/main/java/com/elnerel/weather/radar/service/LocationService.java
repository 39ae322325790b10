/*
 * Runs in the background to track the device's location and turn it into a saved current address.
 * A start command connects a Google Play services client. Each connection asks for one
 * high-accuracy fix and sets a 180-second handler loop, which reconnects while the screen is on.
 * Each fix is stored in lastLocation and sent to FetchAddressIntentService, which replies through
 * AddressResultReceiver. An empty or failed reply falls back to an HTTP geocoding request whose
 * JSON is parsed on an io thread. Success saves an Address to preferences, broadcasts the service
 * action and notifies listeners; failures broadcast the same action with DETECT_LOCATION false.
 */
package com.elnerel.weather.radar.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.network.ApiUrls;
import com.elnerel.weather.radar.network.WeatherCallback;
import com.elnerel.weather.radar.network.RequestType;
import com.elnerel.weather.radar.network.RequestSender;
import com.elnerel.weather.radar.util.CityStore;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.models.Event;
import com.elnerel.weather.radar.models.GeoPlace;
import com.elnerel.weather.radar.models.address.AddressLocation;
import com.elnerel.weather.radar.models.address.Components;
import com.elnerel.weather.radar.models.address.CurrentLocation;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.location.Geometry;
import com.google.gson.JsonObject;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class LocationService extends Service implements Response.ErrorListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, WeatherCallback {

    /**
     * Set to the service itself in onCreate; onConnected returns early while it is null.
     */
    private Context context;
    /**
     * Stays null when Play services report anything but SUCCESS or building throws;
     * restartLocationUpdates retries the build on each start command.
     */
    private GoogleApiClient apiClient;

    /**
     * Latest fix from onLocationChanged. It is passed to the fetch-address service and read back
     * for the saved geometry and CityStore coordinates.
     */
    protected Location lastLocation;
    private AddressResultReceiver resultReceiver;
    /**
     * Set true by startAddressFetch and cleared when the receiver gets a result; if still true
     * when the client connects, onConnected fetches again.
     */
    protected boolean isFetchingAddress = false;

    /**
     * Created with the service, so the interval runnable runs on that thread's looper.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        context = LocationService.this;
        // The Handler makes onReceiveResult run on the thread that created the service.
        resultReceiver = new AddressResultReceiver(new Handler());
        buildApiClient();

        // Reacts to location providers being toggled; paired with unregisterReceiver in onDestroy.
        registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    protected synchronized void buildApiClient() {
        try {
            int googlePlayStatus = getGooglePlayStatus();
            boolean hasGooglePlayService = googlePlayStatus == ConnectionResult.SUCCESS;
            if (hasGooglePlayService) {
                apiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this).addApi(LocationServices.API)
                        .build();
            }
        } catch (Exception e) {
            // The failure here broadcasts the plain service action, without a DETECT_LOCATION
            // extra.
            sendBroadcast(new Intent("com.elnerel.weather.radarBROADCAST_LOCATION_SERVICE_ACTION"));
        }
    }

    private int getGooglePlayStatus() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    /**
     * Disconnecting first lets connect() run onConnected again, which makes a new one-shot request
     * and re-arms the interval. Without Play services nothing connects and no location is
     * requested.
     */
    private void restartLocationUpdates() {
        disconnectApiClient();
        if (apiClient == null) {
            buildApiClient();
        }
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    private void disconnectApiClient() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        restartLocationUpdates();
        // START_STICKY lets the system recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(locationReceiver);
        disconnectApiClient();
        if (handler != null) {
            // Drops any pending tick so a tick cannot reconnect a destroyed service.
            handler.removeCallbacks(intervalRunnable);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (context == null) {
            return;
        }
        try {
            if (hasLocationPermission(context)) {
                // The loop is armed before the request, so it keeps running even if no fix ever
                // arrives.
                scheduleIntervalDelay();
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // setNumUpdates(1) limits each request to one fix; repeat fixes come only from the
                // interval loop reconnecting every 180000 ms (3 minutes), not from this interval.
                locationRequest.setInterval(180000L);
                locationRequest.setFastestInterval(30000L);
                locationRequest.setNumUpdates(1);
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest,
                        this);
            } else {
                DebugLog.loge("Location permission not granted");
            }
            // A fetch with no result yet is started again for the current lastLocation, with or
            // without the permission.
            if (isFetchingAddress) {
                startAddressFetch();
            }
        } catch (Exception e) {
            // nothing
        }
    }

    @TargetApi(23)
    public boolean hasLocationPermission(Context ctx) {
        int fineLoc = ContextCompat.checkSelfPermission(ctx,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLoc = ContextCompat.checkSelfPermission(ctx,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return fineLoc == PackageManager.PERMISSION_GRANTED
                && coarseLoc == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Any connection failure is reported with DETECT_LOCATION false.
        disconnectApiClient();
        broadcastLocationFailure();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored; lastLocation is replaced before the fetch reads it.
        if (location != null) {
            DebugLog.logd("\n----\nlatitude: " + location.getLatitude()
                    + "\nlongitude: "
                    + location.getLongitude() + "\n----");
            lastLocation = location;
            startAddressFetch();
        }
    }

    private void scheduleIntervalDelay() {
        if (handler == null) {
            handler = new Handler();
        }
        // Removing first keeps at most one tick pending; a second call within 3 minutes restarts
        // the countdown instead of queueing a second tick.
        handler.removeCallbacks(intervalRunnable);
        handler.postDelayed(intervalRunnable, 180000L);
    }

    private void onIntervalTick() {
        // With the screen off the loop re-arms itself without asking for a location, so it still
        // wakes every 180 s.
        boolean screenOn = WeatherFormatter.isScreenOn(this);
        if (screenOn) {
            DebugLog.logd("Screen is ON -> update location");
            restartLocationUpdates();
        } else {
            DebugLog.logd("Screen is OFF -> do nothing -> start interval delay");
            scheduleIntervalDelay();
        }
    }

    private Runnable intervalRunnable = this::onIntervalTick;


    // location providers changed
    BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // GPS on restarts updates; GPS off reuses the last fix, if any, to refresh the
            // address.
            if (isGpsEnabled()) {
                restartLocationUpdates();
            } else {
                fetchAddressIfLocated();
            }
        }
    };

    private void fetchAddressIfLocated() {
        if (lastLocation != null) {
            startAddressFetch();
        }
    }

    /**
     * Any exception, such as a missing system service, counts as GPS disabled.
     */
    public boolean isGpsEnabled() {
        try {
            LocationManager manager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    private void fetchAddressFromLatLng(double latitude, double longitude) {
        try {
            // When offline no request is sent and no failure is broadcast, so listeners get
            // nothing.
            if (WeatherFormatter.isNetworkConnected(this)) {
                // The reply comes back through onSuccess or onError with
                // RequestType.ADDRESS_DETAILS.
                new RequestSender().requestWithStatus(ApiUrls.geocodeLatLngUrl(latitude, longitude),
                        "GET_ADDRESS_FROM_LAT_LNG", true,
                        LocationService.this, RequestType.ADDRESS_DETAILS);
            }
        } catch (Exception e) {
            // nothing
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        broadcastLocationFailure();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onSuccess(RequestType requestType, final String response, String locationText) {
        // Other request types and null or empty bodies are dropped without a broadcast.
        if (requestType == RequestType.ADDRESS_DETAILS) {
            if (response != null && !response.isEmpty()) {
                // parse the address response asynchronously
                Observable.create((ObservableOnSubscribe<Object>) e -> handleAddressResponse(response, e))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                t -> ignoreResult(t),
                                e -> onAddressError(e));
            }
        }
    }

    private static void ignoreResult(Object t) {
        // ignore
    }

    /**
     * Every path ends with emitter.onComplete(). A null parse or an empty result list is passed
     * to emitter.onError as an exception, and nothing is saved or broadcast here.
     */
    private void handleAddressResponse(String response, ObservableEmitter emitter) {
        CurrentLocation currentLocation = parseCurrentLocation(response);

        if (currentLocation == null || currentLocation.getResults().isEmpty()) {
            emitter.onError(new NullPointerException(""));
            emitter.onComplete();
            return;
        }

        try {
            // Only the first geocoding result is used, for both the full and the short form.
            String fullAddress = currentLocation.getResults().get(0).getFormatted_address();
            String shortAddress = formatAddress(currentLocation.getResults().get(0));
            // A user setting picks which form is stored as the current address.
            String currentAddress = WeatherFormatter.isFullAddress(context) ? fullAddress : shortAddress;
            // The stored geometry comes from the device fix, not from the geocoded result.
            Geometry geometry = new Geometry(
                    new com.elnerel.weather.radar.models.location.Location(lastLocation.getLatitude(),
                            lastLocation.getLongitude()));

            Address address = new Address();
            address.setFormatted_address(currentAddress);
            address.setGeometry(geometry);
            address.isCurrentAddress = true;
            // Overwrites any address saved earlier under this key.
            PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
            notifyAddressChanged();
            sendBroadcast(new Intent("com.elnerel.weather.radarBROADCAST_LOCATION_SERVICE_ACTION"));

            // Rounds to at most four decimals and drops trailing zeros, so 12.345678 becomes
            // "12.3457" and 10.5 becomes "10.5". The separator follows the default locale.
            DecimalFormat df = new DecimalFormat("#.####");
            GeoPlace place = new GeoPlace();
            place.latitude = df.format(lastLocation.getLatitude());
            place.longitude = df.format(lastLocation.getLongitude());
            place.full_address_name = currentAddress;
            place.short_address_name = shortAddress;
            // save current location to City Store
            CityStore.savePlace(this, place);
            emitter.onNext(true);
        }
        catch (Exception e) {
            DebugLog.loge(e);
            // After onError, the onComplete below is ignored by the RxJava emitter.
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private void onAddressError(Throwable e) {
        broadcastLocationFailure();
    }

    /**
     * Builds "state, country" from components typed administrative_area_level_1 and country, in
     * component order. California then United States gives "California, United States". A country
     * alone gives "United States", and neither gives "". An exception while reading components
     * falls back to the full formatted address.
     */
    private String formatAddress(AddressLocation addressLocation) {
        if (addressLocation == null) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            ArrayList<Components> address_components = addressLocation.address_components;
            for (int i = 0; i < address_components.size(); i++) {
                if (address_components.get(i).types
                        .contains("administrative_area_level_1")) {
                    sb.append(address_components.get(i).long_name);
                }
                if (address_components.get(i).types.contains("country")) {
                    if (sb.length() > 0)
                        sb.append(", ");
                    sb.append(address_components.get(i).long_name);
                }
            }
            return sb.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
            return addressLocation.getFormatted_address();
        }
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String errorMessage) {
        // Errors for other request types are ignored.
        if (requestType == RequestType.ADDRESS_DETAILS) {
            broadcastLocationFailure();
        }
    }

    private void broadcastLocationFailure() {
        // DETECT_LOCATION false tells receivers that detection failed; the success broadcasts
        // leave it out.
        Intent intent = new Intent("com.elnerel.weather.radarBROADCAST_LOCATION_SERVICE_ACTION");
        intent.putExtra("DETECT_LOCATION", false);
        sendBroadcast(intent);
    }

    private CurrentLocation parseCurrentLocation(String response) {
        try {
            Gson gson = new Gson();
            // Parses to a JSON tree first, then maps the tree to CurrentLocation. Malformed JSON
            // or a mapping error returns null, which handleAddressResponse reports as an error.
            JsonObject jsonTree = gson.fromJson(response, JsonObject.class);
            Type type = new TypeToken<CurrentLocation>() {
            }.getType();
            return gson.fromJson(jsonTree, type);
        } catch (Exception e) {
            return null;
        }
    }

    class AddressResultReceiver extends ResultReceiver {
        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Cleared first so a later onConnected does not repeat the fetch.
            isFetchingAddress = false;
            String mAddressOutput = resultData
                    .getString("com.elnerel.weather.radar.RESULT_DATA_KEY");
            // Without a fix there are no coordinates to fall back on, so the result is dropped.
            if (lastLocation != null) {
                // Code 0 with text is saved directly. Code 0 with empty text, or any other code,
                // falls back to HTTP geocoding from lastLocation.
                if (resultCode == 0) {
                    if (mAddressOutput == null || mAddressOutput.isEmpty()) {
                        fetchAddressFromLatLng(lastLocation.getLatitude(),
                                lastLocation.getLongitude());
                    } else {
                        Address address = new Address();
                        address.setFormatted_address(mAddressOutput);
                        address.isCurrentAddress = true;
                        address.setGeometry(new Geometry(
                                new com.elnerel.weather.radar.models.location.Location(lastLocation.getLatitude(),
                                        lastLocation.getLongitude())));
                        PreferenceHelper.saveObjectSPR(address,
                                "KEY_OBJECT_ADDRESS", context);
                        Intent intent = new Intent("com.elnerel.weather.radarBROADCAST_LOCATION_SERVICE_ACTION");
                        // The broadcast goes out before notifyAddressChanged, the reverse of
                        // handleAddressResponse's order.
                        LocationService.this.sendBroadcast(intent);
                        notifyAddressChanged();
                    }
                } else {
                    DebugLog.loge("ERROR: " + mAddressOutput);
                    fetchAddressFromLatLng(lastLocation.getLatitude(),
                            lastLocation.getLongitude());
                }
            }
        }
    }

    public void startAddressFetch() {
        // The flag is set before the start so that, if starting the service throws and is
        // swallowed, the next onConnected tries again.
        isFetchingAddress = true;
        startFetchAddressService();
    }

    protected void startFetchAddressService() {
        try {
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            intent.putExtra("com.elnerel.weather.radar.RECEIVER", resultReceiver);
            // Location is Parcelable, so the current fix travels in the intent. The reply comes to
            // resultReceiver.
            intent.putExtra("com.elnerel.weather.radar.LOCATION_DATA_EXTRA", lastLocation);
            context.startService(intent);
        } catch (Exception e) {
            // nothing
        }
    }

    public void notifyAddressChanged() {
        WeatherFormatter.notifyAddressListChanged(context);
        // The ongoing-notification work is queued only below API 26 (Android O) and only when the
        // user setting is on.
        if (WeatherFormatter.isOngoingNotificationEnabled(this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            OngoingNotificationService.enqueueWork(context, new Intent());
        }

        // Sent on every address change, whichever path saved the address.
        EventBus.getDefault().post(Event.CURRENT_ADDRESS_CHANGED);
    }
}
