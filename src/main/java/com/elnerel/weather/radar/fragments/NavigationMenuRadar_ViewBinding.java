/*
 * Binds a NavigationMenuRadar's auto-start row and layout fields to views looked up by id in the
 * source view. Clicks on the row reach the fragment's onViewClicked() through a debouncing
 * listener. unbind() nulls both fragment fields, removes that listener and marks the binding
 * cleared, so any later unbind() call throws IllegalStateException.
 */
package com.elnerel.weather.radar.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnerel.weather.radar.R;

public class NavigationMenuRadar_ViewBinding implements Unbinder
{
  private NavigationMenuRadar fragment;

  private View llAutoStartManagerView;

  public NavigationMenuRadar_ViewBinding(final NavigationMenuRadar fragment, View source)
  {
    this.fragment = fragment;

    View view;
    view = Utils.findRequiredView(source, R.id.ll_auto_start_manager,
        "field 'llAutoStartManager' and method 'onViewClicked'");
    fragment.llAutoStartManager = Utils.castView(view, R.id.ll_auto_start_manager, "field 'llAutoStartManager'",
        LinearLayout.class);
    // Held separately from the fragment field so the listener can be removed in unbind() even
    // after that field is nulled.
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
    NavigationMenuRadar fragment = this.fragment;
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.llAutoStartManager = null;
    fragment.rlAutoStartManager = null;

    llAutoStartManagerView.setOnClickListener(null);
    llAutoStartManagerView = null;
  }
}
