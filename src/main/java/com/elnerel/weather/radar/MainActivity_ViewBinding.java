/*
 * Connects MainActivity's views to its fields and click handlers. The constructor finds each
 * required view under source, assigns the typed ones to target fields and attaches debounced
 * listeners, and unbind undoes all of it. The three private View fields keep the clicked views so
 * that unbind can detach their listeners.
 */
package com.elnerel.weather.radar;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View viewProgressLoading;

  private View viewSplash;

  private View viewWarningAutoStartManager;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method in the error raised when the view is
    // absent from source.
    view = Utils.findRequiredView(source, R.id.progress_loading, "field 'mProgressLoading' and method 'fakeClick'");
    target.mProgressLoading = Utils.castView(view, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
    viewProgressLoading = view;
    // DebouncingOnClickListener ignores a click that follows the previous one too closely, so one
    // burst of taps runs fakeClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.fakeClick();
      }
    });
    target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager' and method 'showDialogAutoStartManager'");
    target.ivWarningAutoStartManager = Utils.castView(view, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager'", AppCompatImageView.class);
    viewWarningAutoStartManager = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showDialogAutoStartManager();
      }
    });
    // The splash container is bound only for its click; no field of the activity receives it.
    view = Utils.findRequiredView(source, R.id.rl_splash, "method 'fakeClick'");
    viewSplash = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressLoading = null;
    target.ivDarkBackground = null;
    target.ivWarningAutoStartManager = null;

    // Listeners are removed so the views no longer reach the activity through their click
    // handlers.
    viewProgressLoading.setOnClickListener(null);
    viewProgressLoading = null;
    viewWarningAutoStartManager.setOnClickListener(null);
    viewWarningAutoStartManager = null;
    viewSplash.setOnClickListener(null);
    viewSplash = null;
  }
}
