/*
 * Lets the user set widget background opacity with a seek bar and preview it over a background
 * image. The bar's progress is treated as a percent and divided by 100, while WidgetSettings
 * stores the fraction. onCreateView loads the stored value into the bar and the preview alpha, and
 * the change listener keeps the preview in step while dragging. Only the apply button saves,
 * refreshes the widgets and shows a toast. refreshDarkBackground shows or hides an overlay image
 * according to a shared-preference flag.
 */
package com.elnerel.weather.radar.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.elnerel.weather.radar.R;
import com.elnerel.weather.radar.util.WeatherFormatter;
import com.elnerel.weather.radar.widgets.WidgetSettings;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

public class ChangeOpacityFragment extends Fragment {
    Unbinder unbinder;
    @BindView(R.id.iv_background_preview)
    ImageView ivBackgroundPreview;
    @BindView(R.id.iv_background)
    ImageView ivBackground;
    @BindView(R.id.seek_bar_opacity)
    AppCompatSeekBar seekBarOpacity;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;

    private Context context;

    public static ChangeOpacityFragment newInstance() {

        Bundle args = new Bundle();
        ChangeOpacityFragment fragment = new ChangeOpacityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_widget_opacity, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The stored fraction is scaled and truncated into progress; for example 0.555 becomes 55.
        seekBarOpacity.setProgress((int) (WidgetSettings.getTransparentOpacity(context) * 100));
        // Uses the stored fraction directly, so the preview matches it even when the truncated bar
        // position does not.
        ivBackgroundPreview.setAlpha(WidgetSettings.getTransparentOpacity(context));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Float division maps progress to an alpha from 0.0 to 1.0, for example 40 becomes
                // 0.4. Dragging changes only the preview and saves nothing.
                ivBackgroundPreview.setAlpha((float) seekBarOpacity.getProgress() / 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The flag is read on each call, so calling this again after the preference changes
        // updates the overlay.
        refreshDarkBackground();
    }

    public void refreshDarkBackground() {
        // A missing key counts as false and hides the overlay.
        if (!SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false)) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btn_apply)
    void onApply() {
        // The value is saved before updateWidgets runs, so a widget refresh that reads the setting
        // sees the new fraction.
        WidgetSettings.setTransparentOpacity(context, (float) seekBarOpacity.getProgress() / 100);
        WeatherFormatter.updateWidgets(context);
        UtilsLib.showToast(context, context.getString(R.string.msg_set_opacity_successfully));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Its presence makes the root container clickable, so stray taps on it are consumed here.
     */
    @OnClick(R.id.rl_container)
    void fakeClick() {

    }
}
