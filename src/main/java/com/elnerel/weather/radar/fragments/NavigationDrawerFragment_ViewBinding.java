/*
 * Connects a NavigationDrawerFragment to views inside a given source view and sends clicks on the
 * auto-start row to the fragment's onViewClicked(). The constructor finds each view by id, casts
 * it and stores it on the fragment's fields. unbind() reverses this. Bindings can be cleared only
 * once: a second unbind() finds the fragment reference already null and throws
 * IllegalStateException.
 */
package com.elnerel.weather.radar.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnerel.weather.radar.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder
{
  private NavigationDrawerFragment fragment;

  private View llAutoStartManagerView;

  public NavigationDrawerFragment_ViewBinding(final NavigationDrawerFragment fragment, View source)
  {
    this.fragment = fragment;

    View view;
    view = Utils.findRequiredView(source, R.id.ll_auto_start_manager,
        "field 'llAutoStartManager' and method 'onViewClicked'");
    fragment.llAutoStartManager = Utils.castView(view, R.id.ll_auto_start_manager, "field 'llAutoStartManager'",
        LinearLayout.class);
    // Kept so unbind() can still detach the click listener after the fragment's own field has been
    // set to null.
    llAutoStartManagerView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        fragment.onViewClicked();
      }
    });
    fragment.rlAutoStartManager = Utils.findRequiredViewAsType(source, R.id.rl_auto_start_manager, "field 'rlAutoStartManager'",
        RelativeLayout.class);
  }

  @Override
  public void unbind()
  {
    NavigationDrawerFragment fragment = this.fragment;
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.llAutoStartManager = null;
    fragment.rlAutoStartManager = null;

    llAutoStartManagerView.setOnClickListener(null);
    llAutoStartManagerView = null;
  }
}
