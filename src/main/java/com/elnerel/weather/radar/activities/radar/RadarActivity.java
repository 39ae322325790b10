/*
 * Shows a radar map page in a WebView centred on a selected address, and lets the user step
 * through saved addresses, switch overlay layers from a drop-down menu and leave with the current
 * address as the result. The first selected address loads the full page with coordinates and
 * overlay in its query string; later selections and reloads only run JavaScript on the page to
 * move the map and change the layer, as decided by initialLoadDone. Page start and finish
 * callbacks toggle a progress panel and a 90-second load timeout on one shared Handler. Weather
 * data callbacks inherited from BaseActivity re-apply the metric for the saved layer.
 */
package com.elnerel.weather.radar.activities.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elnerel.weather.radar.BuildFlags;
import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.activities.MyLocationActivity;
import com.elnerel.weather.radar.activities.radar.dropmenu.DropMenuView;
import com.elnerel.weather.radar.base.BaseActivity;
import com.elnerel.weather.radar.database.PreferenceHelper;
import com.elnerel.weather.radar.fragments.NavigationMenuRadar;
import com.elnerel.weather.radar.models.location.Address;
import com.elnerel.weather.radar.models.radar.RadarType;
import com.elnerel.weather.radar.util.AdsHelper;
import com.elnerel.weather.radar.util.FragmentNavigator;
import com.elnerel.weather.radar.util.NavigationActions;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.helper.radarlayers.OverlayLayers;
import com.elnerel.weather.radar.helper.radarlayers.OverlayLayers.LayerType;
import com.elnerel.weather.radar.weather.WeatherAds;
import com.utility.DebugLog;
import com.utility.UtilsLib;

/**
 * Radar screen around a WebView map. AddressPresenter picks the address. Every exit path except
 * the fragment back stack goes through finishWithAddress, which returns RESULT_OK with the
 * current address.
 */
public class RadarActivity extends BaseActivity implements RadarView {

   @BindView(R.id.tv_address_radar)
   TextView tvAddressRadar;
   @BindView(R.id.tv_type_radar)
   TextView tvTypeRadar;
   @BindView(R.id.iv_drop_menu)
   ImageView ivDropMenu;
   @BindView(R.id.iv_close_radar)
   ImageView ivCloseRadar;
   @BindView(R.id.web_view_radar)
   WebView webViewRadar;
   @BindView(R.id.tv_progress)
   TextView tvProgress;
   @BindView(R.id.rl_progress)
   RelativeLayout rlProgress;
   @BindView(R.id.fr_drop_menu_radar)
   FrameLayout frDropMenuRadar;

   /**
    * Set to this activity in onCreate, then used as the Context for preferences, toasts, intents
    * and overlay calls.
    */
   private Context context;
   /**
    * Tracks whether the overlay drop-down is shown; toggleDropMenu flips it, and
    * onRadarTypeSelected resets it because hideDropMenu leaves it alone.
    */
   private boolean dropMenuOpen = false;

   /**
    * Starts as the ADDRESS_ID extra, or null when absent, and is overwritten with the formatted
    * address text on every selection; finishWithAddress returns it as ADDRESS_NAME.
    */
   private String addressId;

   private AddressPresenter presenter;


   @BindView(R.id.ll_ads_radar)
   LinearLayout llAdsRadar;
   @BindView(R.id.drawer_layout_radar)
   DrawerLayout drawerLayoutRadar;
   @BindView(R.id.iv_previous_radar)
   ImageView ivPreviousRadar;
   @BindView(R.id.iv_next_radar)
   ImageView ivNextRadar;

   /**
    * Taken from the HIDE_RATE extra and handed once to the navigation menu fragment.
    */
   private boolean hideRate = false;
   /**
    * Becomes true once MyLocationActivity reports a changed address list and then stays true, so
    * finishWithAddress passes the flag on to the caller.
    */
   private boolean addressListChanged = false;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_radar);

      ButterKnife.bind(this);
      context = this;

      // Read before any address is selected, so the first page URL built in loadRadarPage uses the
      // saved layer rather than the field default.
      radarType = PreferenceHelper.getRadarType(context);
      readIntentExtras();

      // Created after readIntentExtras because it needs addressId; the view is attached before
      // selectSavedAddress so the selection can be delivered back to this activity.
      presenter = new AddressPresenter(context, addressId);
      presenter.attachView(this);
      presenter.selectSavedAddress();
      loadAds();
      tvTypeRadar.setText(OverlayLayers.getLayerLabel(context, radarType));

      // The fragment receives hideRate at creation, and with this activity as its listener, menu
      // taps arrive in onItemSelected.
      NavigationMenuRadar navigationMenuRadar = NavigationMenuRadar.newInstance(hideRate);
      FragmentNavigator.replaceFragment(navigationMenuRadar, false, "TAG_NAVIGATION_MENU", getSupportFragmentManager(), R.id.fr_navigation_menu_radar);
      navigationMenuRadar.setMenuListener(this);
   }

   private void readIntentExtras() {
      // With no extras, or with a key missing, addressId stays null and hideRate stays false.
      Bundle bundle = getIntent().getExtras();
      if (bundle == null) {
         return;
      }
      if (bundle.containsKey("ADDRESS_ID")) {
         addressId = getIntent().getStringExtra("ADDRESS_ID");
      }
      if (bundle.containsKey("HIDE_RATE")) {
         hideRate = bundle.getBoolean("HIDE_RATE");
      }
   }

   @OnClick(R.id.btn_menu_radar)
   void onMenuClicked() {
      drawerLayoutRadar.openDrawer(Gravity.START);
   }


   @OnClick(R.id.tv_address_radar)
   void onOpenMyLocation() {
      // Request code 110 is shared with the MANAGER_LOCATION menu item, so both results go through
      // the same branch of onActivityResult.
      Intent intent = new Intent(context, MyLocationActivity.class);
      startActivityForResult(intent, 110);
   }

   @OnClick(R.id.iv_next_radar)
   void onNextAddress() {
      // Offline, only a toast is shown and the address does not change; the same guard precedes
      // the previous-address and forecast actions.
      if (!UtilsLib.isNetworkConnect(context)) {
         UtilsLib.showToast(context, context.getString(R.string.network_not_found));
         return;
      }
      presenter.selectNextAddress();
   }

   @OnClick(R.id.iv_previous_radar)
   void onPreviousAddress() {
      if (!UtilsLib.isNetworkConnect(context)) {
         UtilsLib.showToast(context, context.getString(R.string.network_not_found));
         return;
      }
      presenter.selectPreviousAddress();
   }

   @OnClick(R.id.fab_weather_forecast)
   void onShowWeatherForecast() {
      if (!UtilsLib.isNetworkConnect(context)) {
         UtilsLib.showToast(context, context.getString(R.string.network_not_found));
         return;
      }
      finishWithAddress();
   }

   @OnClick(R.id.btn_radar_reload)
   void onReload() {
      // Re-centres on the last coordinates and re-applies the current layer by JavaScript instead
      // of reloading the whole page.
      setMapLocation(latitude, longitude);
      hideDropMenu();
   }

   /**
    * Both the open icon and the close icon call this; showDropMenu and hideDropMenu swap which of
    * the two is visible.
    */
   @OnClick({R.id.iv_drop_menu, R.id.iv_close_radar})
   void onShowMenuRadarOverlayType() {
      toggleDropMenu();
   }


   @Override
   public void onRadarTypeSelected(RadarType radarType) {
      // Reset here because hideDropMenu does not touch the flag; without it the next tap on the
      // icon would take the closing branch and leave the menu hidden.
      dropMenuOpen = false;
      tvTypeRadar.setText(radarType.title);
      hideDropMenu();
      // Only the field changes here; the saved preference read by the data callbacks and by
      // onAddressSelected is not written in this method.
      this.radarType = radarType.type;
      OverlayLayers.changeLayer(context, webViewRadar, radarType.type);
   }

   /**
    * Each data callback below re-applies a metric only when the saved layer matches: hourly data
    * for temperature, alerts for wind, clouds and waves, current weather for pressure, forecast
    * for rain and snow.
    */
   @Override
   public void onHourlyLoaded() {
      super.onHourlyLoaded();
      if (PreferenceHelper.getRadarType(context).equals(OverlayLayers.LayerType.TEMPERATURE.toString())) {
         OverlayLayers.changeMetric(context, webViewRadar, LayerType.TEMPERATURE.toString());
      }
   }

   @Override
   public void onAlertsLoaded() {
      super.onAlertsLoaded();
      // The saved layer name itself is passed on, so one call serves any of the three matching
      // layers.
      if (PreferenceHelper.getRadarType(context).equals(OverlayLayers.LayerType.WIND.toString()) || PreferenceHelper.getRadarType(context).equals(OverlayLayers.LayerType.CLOUDS.toString()) || PreferenceHelper.getRadarType(context).equals(OverlayLayers.LayerType.WAVES.toString())) {
         OverlayLayers.changeMetric(context, webViewRadar, PreferenceHelper.getRadarType(context));
      }
   }

   @Override
   public void onCurrentWeatherLoaded() {
      super.onCurrentWeatherLoaded();
      if (PreferenceHelper.getRadarType(context).equals(OverlayLayers.LayerType.PRESSURE.toString())) {
         OverlayLayers.changeMetric(context, webViewRadar, LayerType.PRESSURE.toString());
      }
   }

   @Override
   public void onForecastLoaded() {
      super.onForecastLoaded();
      if (PreferenceHelper.getRadarType(context).equals(OverlayLayers.LayerType.RAIN_SNOW.toString())) {
         OverlayLayers.changeMetric(context, webViewRadar, LayerType.RAIN_SNOW.toString());
      }
   }

   @Override
   public void onAddressSelected(Address address) {
      // The formatted address text, not an id, becomes addressId and is what finishWithAddress
      // returns.
      addressId = address.getFormatted_address();
      tvAddressRadar.setText(address.getFormatted_address());

      tvTypeRadar.setText(OverlayLayers.getLayerLabel(context, PreferenceHelper.getRadarType(context)));

      latitude = address.getGeometry().getLocation().getLat();
      longitude = address.getGeometry().getLocation().getLng();

      // Until the first page has finished loading, every selection loads the full page; afterwards
      // only the map is moved.
      if (!initialLoadDone) {
         loadRadarPage();
      } else {
         setMapLocation(latitude, longitude);
      }
   }

   @Override
   public void setAddressNavigationVisible(boolean visible) {
      // Hidden arrows use GONE rather than INVISIBLE, so they take no layout space.
      if (visible) {
         ivNextRadar.setVisibility(View.VISIBLE);
         ivPreviousRadar.setVisibility(View.VISIBLE);
      } else {
         ivNextRadar.setVisibility(View.GONE);
         ivPreviousRadar.setVisibility(View.GONE);
      }
   }

   /**
    * False until the first onPageFinished; it chooses between a full page load and JavaScript
    * re-centring, and allows the delayed layer refresh to be scheduled once.
    */
   private boolean initialLoadDone = false;

   /**
    * Stores the coordinates first so onReload and the delayed refreshes reuse them, then runs a
    * JavaScript call on the loaded page; for 52.5 and 13.4 the script argument becomes
    * [52.5,13.4]. The layer is re-applied after each move, and any exception is printed and
    * swallowed.
    */
   public void setMapLocation(double newLat, double newLng) {
      try {
         latitude = newLat;
         longitude = newLng;

         webViewRadar.loadUrl("javascript:W.maps.setView([" + newLat + "," + newLng + "])");
         OverlayLayers.changeLayer(context, webViewRadar, radarType);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }


   /**
    * Both start at 0.0 and are replaced by each selected address.
    */
   private double latitude = 0.0;
   private double longitude = 0.0;
   /**
    * Created lazily by startLoadTimeout or onPageFinished; the same instance posts and cancels
    * timeoutRunnable.
    */
   private Handler handler;
   /**
    * Runs 90 seconds after a page starts unless onPageFinished removes it first; it stops the load
    * and hides the progress panel.
    */
   Runnable timeoutRunnable = new Runnable() {
      public void run() {
         // Kill it
         if (webViewRadar != null) {
            webViewRadar.stopLoading();
            rlProgress.setVisibility(View.GONE);
         }
      }
   };

   /**
    * Layer key string; it holds DEFAULT_OVERLAY only until onCreate replaces it with the saved
    * preference.
    */
   private String radarType = OverlayLayers.DEFAULT_OVERLAY;

   @Override
   public void onItemSelected(NavigationActions.MenuItem item) {
      // The drawer is closed even when the item is null.
      if (drawerLayoutRadar.isDrawerOpen(Gravity.START)) {
         drawerLayoutRadar.closeDrawer(Gravity.START);
      }
      if (item == null) {
         return;
      }

      // Items other than the three below are ignored once the drawer has closed.
      if (item == NavigationActions.MenuItem.HOME) {
         // HOME returns the presenter's first address instead of the one on screen.
         addressId = presenter.getFirstAddressText();
         finishWithAddress();
      } else if (item == NavigationActions.MenuItem.MANAGER_LOCATION) {
         Intent intent = new Intent(context, MyLocationActivity.class);
         startActivityForResult(intent, 110);

      } else if (item == NavigationActions.MenuItem.WEATHER_FORECAST) {
         finishWithAddress();

      }
   }

   /**
    * The list-changed extra is only ever set with its own key as value, matching the presence test
    * that onActivityResult applies to the same key coming from MyLocationActivity.
    */
   public void finishWithAddress() {
      Intent intent = new Intent();
      intent.putExtra("ADDRESS_NAME", addressId);
      if (addressListChanged) {
         intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
      }
      setResult(RESULT_OK, intent);
      finish();
   }

   @SuppressLint("SetJavaScriptEnabled")
   public void loadRadarPage() {
      String radarPage = "https://radar.weather-app.example/en/radar-mobile";

      webViewRadar.getSettings().setJavaScriptEnabled(true);

      webViewRadar.loadUrl(radarPage + "?lat=" + latitude + "&lng=" + longitude
         + "&overlay=" + OverlayLayers.toLayerKey(radarType));

      webViewRadar.setBackgroundColor(Color.TRANSPARENT);
      webViewRadar.getSettings().setGeolocationEnabled(true);

      WebSettings webSettings = webViewRadar.getSettings();
      webSettings.setSupportZoom(true);
      webViewRadar.getSettings().setAllowContentAccess(true);
      try {
         webViewRadar.onResume();
      } catch (Exception e) {
         e.printStackTrace();
      }
      webViewRadar.setWebChromeClient(new WebChromeClient() {
         @Override
         @SuppressLint("DefaultLocale")
         public void onProgressChanged(WebView view, int newProgress) {
            try {
               // A progress of 42 is shown as 42%; exceptions from the view are ignored.
               tvProgress.setText(String.format("%d%%", newProgress));
            } catch (Exception e) {
               // Ignore
            }

         }

         @Override
         public boolean onJsTimeout() {
            // Hides the map and shows the offline toast before returning the default result.
            if (webViewRadar != null) {
               webViewRadar.setVisibility(View.GONE);
               UtilsLib.showToast(getActivityContext(), R.string.network_not_found);
            }
            return super.onJsTimeout();
         }
      });

      webViewRadar.setWebViewClient(new WebViewClient() {
         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            webViewRadar.setVisibility(View.INVISIBLE);
            rlProgress.setVisibility(View.VISIBLE);
            startLoadTimeout();
            DebugLog.loge("\n" + url);
         }

         @Override
         public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DebugLog.loge("\n" + url);
            try {
               // Created here as well in case no handler exists yet; the delayed refresh below
               // posts to the same instance.
               if (handler == null) {
                  handler = new Handler();
               }
               handler.removeCallbacks(timeoutRunnable);
            } catch (Exception e) {
               // Ignore
            }
            // The null check skips this once the binding has been cleared by unbind.
            if (rlProgress != null) {
               rlProgress.setVisibility(View.GONE);
               webViewRadar.setVisibility(View.VISIBLE);
            }
            // On the first finish only: after 2.5 s, reloadLayers sets the temperature layer's metric
            // and re-centres.
            // After another 1.5 s, the map is re-centred again, 4 s after the finish in total.
            if (!initialLoadDone) {
               initialLoadDone = true;
               // After the first load, re-apply the overlay and map position once the page has settled
               handler.postDelayed(() -> reloadLayers(), 2500);
            }
         }

         // Does nothing once rlProgress has been cleared by unbind. The temperature test uses the
         // field radarType ignoring case, whereas the data callbacks compare the saved preference
         // exactly.
         private void reloadLayers() {
            if (rlProgress != null) {
               if (radarType.equalsIgnoreCase(LayerType.TEMPERATURE.toString())) {
                  OverlayLayers.changeMetric(context, webViewRadar, LayerType.TEMPERATURE.toString());
               }
               setMapLocation(latitude, longitude);
               // A new Handler on the current thread posts the second re-centre.
               new Handler().postDelayed(() -> reloadLocation(), 1500);
            }
         }

         private void reloadLocation() {
            setMapLocation(latitude, longitude);
         }

         @Override
         public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            handler.cancel();
         }

         @Override
         public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            DebugLog.loge("");
         }

         @Override
         public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            DebugLog.loge("");
         }
      });
   }

   private void toggleDropMenu() {
      // The network check applies only when opening: offline with the menu closed, a toast shows
      // and the flag stays false, while closing always works.
      if (!dropMenuOpen) {
         if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
         }
      }
      dropMenuOpen = !dropMenuOpen;
      if (dropMenuOpen) {
         showDropMenu();
      } else {
         hideDropMenu();
      }

   }


   /**
    * A new DropMenuView, given this activity, is added on every open; hideDropMenu removes all
    * children so repeated opens do not pile views up.
    */
   private void showDropMenu() {
      frDropMenuRadar.setVisibility(View.VISIBLE);
      ivCloseRadar.setVisibility(View.VISIBLE);
      ivDropMenu.setVisibility(View.GONE);
      if (frDropMenuRadar != null) {
         DropMenuView menuView = new DropMenuView(getActivityContext(), this);
         frDropMenuRadar.addView(menuView);
      }

   }

   private void hideDropMenu() {
      frDropMenuRadar.removeAllViews();
      frDropMenuRadar.setVisibility(View.GONE);
      ivCloseRadar.setVisibility(View.GONE);
      ivDropMenu.setVisibility(View.VISIBLE);
   }

   private void startLoadTimeout() {
      // Removing any pending run first means only the latest page start counts: a second start 30
      // s after the first moves the stop to 90 s after the second.
      if (handler == null) {
         handler = new Handler();
      }
      handler.removeCallbacks(timeoutRunnable);
      handler.postDelayed(timeoutRunnable, 1000 * 90);
   }

   /**
    * Only with ads enabled and a network. A failed load hides the shared banner and a loaded one
    * shows it.
    */
   public void loadAds() {
      if (!BuildFlags.ADS_ENABLED) {
         return;
      }
      if (UtilsLib.isNetworkConnect(context)) {
         // The banner is stored in the shared WeatherAds.adView field, and the listener reads that
         // field rather than a reference captured here.
         WeatherAds.adView = AdsHelper.createBanner(getActivityContext(), new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
               super.onAdFailedToLoad(errorCode);
               if (WeatherAds.adView != null) {
                  WeatherAds.adView.setVisibility(View.GONE);
               }
            }

            @Override
            public void onAdLoaded() {
               super.onAdLoaded();
               if (WeatherAds.adView != null) {
                  WeatherAds.adView.setVisibility(View.VISIBLE);
               }
            }
         });
         AdsHelper.showBanner(llAdsRadar, WeatherAds.adView);
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Only request 110 with RESULT_OK is handled. A changed list sets addressListChanged and
      // reselects the current addressId; a returned formatted address is selected afterwards, so
      // it is the last one requested when both extras are present.
      if (resultCode == RESULT_OK && requestCode == 110) {
         if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
            addressListChanged = true;
            presenter.selectAddress(addressId);
            WeatherFormatter.notifyAddressListChanged(this);
         }
         if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
            String formattedAddress = data.getStringExtra("KEY_FORMATTED_ADDRESS");
            presenter.selectAddress(formattedAddress);
         }
      }
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      // Closing the drawer takes priority over both popping a fragment and finishing.
      if (drawerLayoutRadar.isDrawerOpen(Gravity.START)) {
         drawerLayoutRadar.closeDrawer(Gravity.START);
      } else {
         if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
         } else {
            finishWithAddress();
         }
      }
   }

   @Override
   protected void onDestroy() {
      // Detaches the presenter from this view and stops the page load; any exception is ignored so
      // that super.onDestroy still runs.
      try {
         presenter.detachView();
         webViewRadar.stopLoading();
      } catch (Exception e) {
         // Ignore
      }
      super.onDestroy();
   }
}
