/*
 * Wires AppWidgetSettingActivity to its layout. It looks up the toolbar, three switches, the ad
 * container, the dark background image, the arrow and four labels. It also routes each switch's
 * check change and the opacity row's click to the activity's handlers. The switches and the row
 * are kept in fields as well, because unbind needs them to detach listeners after the activity's
 * own fields are cleared. Every lookup is required, so a missing id fails at bind time, and the
 * error message names the field or method that needed the view.
 */
package com.elnerel.weather.radar.widget_guide;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnerel.weather.radar.R;

public class AppWidgetSettingActivity_ViewBinding implements Unbinder {
  private AppWidgetSettingActivity target;

  /**
   * Kept only so that unbind can still remove the check listener after the activity's own field
   * has been nulled.
   */
  private View viewSwitchShowSettingOnWidget;

  private View viewSwitchOpenCalendar;

  private View viewSwitchOpenAlarm;

  /**
   * The opacity row has no field in the activity, so this reference is the only way unbind can
   * reach it.
   */
  private View viewChangeOpacity;

  public AppWidgetSettingActivity_ViewBinding(final AppWidgetSettingActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // One lookup serves both the field and the listener, and castView then checks that the view is
    // a SwitchCompat. The description names both uses, so an error for a missing view reports each
    // of them.
    view = Utils.findRequiredView(source, R.id.switch_show_setting_on_widget, "field 'switchShowSettingOnWidget' and method 'onCheckedChangeShowSetting'");
    target.switchShowSettingOnWidget = Utils.castView(view, R.id.switch_show_setting_on_widget, "field 'switchShowSettingOnWidget'", SwitchCompat.class);
    viewSwitchShowSettingOnWidget = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onCheckedChangeShowSetting(button, checked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_open_calendar, "field 'switchOpenCalendar' and method 'onCheckedChangeOpenCalendar'");
    target.switchOpenCalendar = Utils.castView(view, R.id.switch_open_calendar, "field 'switchOpenCalendar'", SwitchCompat.class);
    viewSwitchOpenCalendar = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onCheckedChangeOpenCalendar(button, checked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_open_alarm, "field 'switchOpenAlarm' and method 'onCheckedChangeOpenAlarm'");
    target.switchOpenAlarm = Utils.castView(view, R.id.switch_open_alarm, "field 'switchOpenAlarm'", SwitchCompat.class);
    viewSwitchOpenAlarm = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onCheckedChangeOpenAlarm(button, checked);
      }
    });
    target.frAdsContainer = Utils.findRequiredViewAsType(source, R.id.fr_ads_container, "field 'frAdsContainer'", FrameLayout.class);
    target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
    target.ivArrowWidgetOpacity = Utils.findRequiredViewAsType(source, R.id.iv_arrow_widget_opacity, "field 'ivArrowWidgetOpacity'", AppCompatImageView.class);
    target.tvChangeOpacity = Utils.findRequiredViewAsType(source, R.id.tv_change_opacity, "field 'tvChangeOpacity'", TextView.class);
    target.tvShowSettingOption = Utils.findRequiredViewAsType(source, R.id.tv_show_setting_option, "field 'tvShowSettingOption'", TextView.class);
    target.tvOpenCalendar = Utils.findRequiredViewAsType(source, R.id.tv_open_calendar, "field 'tvOpenCalendar'", TextView.class);
    target.tvOpenAlarm = Utils.findRequiredViewAsType(source, R.id.tv_open_alarm, "field 'tvOpenAlarm'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_change_opacity, "method 'onChangeOpacity'");
    viewChangeOpacity = view;
    // DebouncingOnClickListener ignores further clicks until the first one has been handled and
    // the main thread has moved on. A fast double tap therefore reaches onChangeOpacity only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeOpacity();
      }
    });
  }

  @Override
  public void unbind() {
    AppWidgetSettingActivity target = this.target;
    // Calling unbind twice throws here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.switchShowSettingOnWidget = null;
    target.switchOpenCalendar = null;
    target.switchOpenAlarm = null;
    target.frAdsContainer = null;
    target.ivDarkBackground = null;
    target.ivArrowWidgetOpacity = null;
    target.tvChangeOpacity = null;
    target.tvShowSettingOption = null;
    target.tvOpenCalendar = null;
    target.tvOpenAlarm = null;

    ((CompoundButton) viewSwitchShowSettingOnWidget).setOnCheckedChangeListener(null);
    viewSwitchShowSettingOnWidget = null;
    ((CompoundButton) viewSwitchOpenCalendar).setOnCheckedChangeListener(null);
    viewSwitchOpenCalendar = null;
    ((CompoundButton) viewSwitchOpenAlarm).setOnCheckedChangeListener(null);
    viewSwitchOpenAlarm = null;
    viewChangeOpacity.setOnClickListener(null);
    viewChangeOpacity = null;
  }
}
