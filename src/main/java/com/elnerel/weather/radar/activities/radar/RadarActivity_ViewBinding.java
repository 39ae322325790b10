/*
 * Connects RadarActivity's annotated view fields and click methods to the views under a given
 * layout root. The constructor looks up each required view, casts it into the activity field where
 * one exists, and installs a debouncing click listener that calls the matching activity method;
 * every view that receives a listener is also kept in a private field here. unbind may run only
 * once: it nulls the activity's view fields and removes every installed listener.
 */
package com.elnerel.weather.radar.activities.radar;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnerel.weather.radar.R;

public class RadarActivity_ViewBinding implements Unbinder {
  /**
   * Cleared to null by unbind, which is how a second unbind is detected.
   */
  private RadarActivity target;

  /**
   * These fields hold the clicked views only so that unbind can remove their listeners; the menu,
   * forecast and reload buttons have no field on the activity at all.
   */
  private View viewTvAddressRadar;

  private View viewIvDropMenu;

  private View viewIvCloseRadar;

  private View viewIvNextRadar;

  private View viewIvPreviousRadar;

  private View viewBtnMenuRadar;

  private View viewFabWeatherForecast;

  private View viewBtnRadarReload;

  /**
   * findRequiredView throws when the id is absent under source, and the description string names
   * the field and method for that error; castView likewise reports a view of the wrong type.
   */
  public RadarActivity_ViewBinding(final RadarActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_address_radar, "field 'tvAddressRadar' and method 'onOpenMyLocation'");
    target.tvAddressRadar = Utils.castView(view, R.id.tv_address_radar, "field 'tvAddressRadar'", TextView.class);
    viewTvAddressRadar = view;
    // Butter Knife's debouncing listener ignores a further click that arrives before the previous
    // one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOpenMyLocation();
      }
    });
    target.tvTypeRadar = Utils.findRequiredViewAsType(source, R.id.tv_type_radar, "field 'tvTypeRadar'", TextView.class);
    // The drop-menu icon and the close icon both route to onShowMenuRadarOverlayType, which
    // toggles the menu.
    view = Utils.findRequiredView(source, R.id.iv_drop_menu, "field 'ivDropMenu' and method 'onShowMenuRadarOverlayType'");
    target.ivDropMenu = Utils.castView(view, R.id.iv_drop_menu, "field 'ivDropMenu'", ImageView.class);
    viewIvDropMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowMenuRadarOverlayType();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close_radar, "field 'ivCloseRadar' and method 'onShowMenuRadarOverlayType'");
    target.ivCloseRadar = Utils.castView(view, R.id.iv_close_radar, "field 'ivCloseRadar'", ImageView.class);
    viewIvCloseRadar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowMenuRadarOverlayType();
      }
    });
    // Views without click handlers are looked up and cast in a single step.
    target.webViewRadar = Utils.findRequiredViewAsType(source, R.id.web_view_radar, "field 'webViewRadar'", WebView.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.rlProgress = Utils.findRequiredViewAsType(source, R.id.rl_progress, "field 'rlProgress'", RelativeLayout.class);
    target.frDropMenuRadar = Utils.findRequiredViewAsType(source, R.id.fr_drop_menu_radar, "field 'frDropMenuRadar'", FrameLayout.class);
    target.llAdsRadar = Utils.findRequiredViewAsType(source, R.id.ll_ads_radar, "field 'llAdsRadar'", LinearLayout.class);
    target.drawerLayoutRadar = Utils.findRequiredViewAsType(source, R.id.drawer_layout_radar, "field 'drawerLayoutRadar'", DrawerLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_previous_radar, "field 'ivPreviousRadar' and method 'onPreviousAddress'");
    target.ivPreviousRadar = Utils.castView(view, R.id.iv_previous_radar, "field 'ivPreviousRadar'", ImageView.class);
    viewIvPreviousRadar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPreviousAddress();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_next_radar, "field 'ivNextRadar' and method 'onNextAddress'");
    target.ivNextRadar = Utils.castView(view, R.id.iv_next_radar, "field 'ivNextRadar'", ImageView.class);
    viewIvNextRadar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextAddress();
      }
    });
    // Only a listener is attached here, since the activity keeps no field for this button.
    view = Utils.findRequiredView(source, R.id.btn_menu_radar, "method 'onMenuClicked'");
    viewBtnMenuRadar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMenuClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_weather_forecast, "method 'onShowWeatherForecast'");
    viewFabWeatherForecast = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShowWeatherForecast();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_radar_reload, "method 'onReload'");
    viewBtnRadarReload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReload();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying and then clearing target makes any second call throw IllegalStateException.
    RadarActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments, RadarActivity's null checks on webViewRadar and rlProgress take
    // their null branch.
    target.tvAddressRadar = null;
    target.tvTypeRadar = null;
    target.ivDropMenu = null;
    target.ivCloseRadar = null;
    target.webViewRadar = null;
    target.tvProgress = null;
    target.rlProgress = null;
    target.frDropMenuRadar = null;
    target.llAdsRadar = null;
    target.drawerLayoutRadar = null;
    target.ivPreviousRadar = null;
    target.ivNextRadar = null;

    // Removing the listeners drops the references to the activity that the anonymous listeners
    // hold through target.
    viewTvAddressRadar.setOnClickListener(null);
    viewTvAddressRadar = null;
    viewIvDropMenu.setOnClickListener(null);
    viewIvDropMenu = null;
    viewIvCloseRadar.setOnClickListener(null);
    viewIvCloseRadar = null;
    viewIvPreviousRadar.setOnClickListener(null);
    viewIvPreviousRadar = null;
    viewIvNextRadar.setOnClickListener(null);
    viewIvNextRadar = null;
    viewBtnMenuRadar.setOnClickListener(null);
    viewBtnMenuRadar = null;
    viewFabWeatherForecast.setOnClickListener(null);
    viewFabWeatherForecast = null;
    viewBtnRadarReload.setOnClickListener(null);
    viewBtnRadarReload = null;
  }
}
