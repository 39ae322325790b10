/*
 * Shows a single guide page: a caption and an image loaded with Glide. newInstance stores the
 * GuideStep in the argument Bundle under "widgetGuide", and onCreate reads it back. onViewCreated
 * then applies it to the views bound in onCreateView. Keeping the step in the arguments lets it
 * come back when the pager recreates the fragment.
 */
package com.elnerel.weather.radar.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elnerel.weather.radar.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.utility.DebugLog;

public class PagerWidgetGuideItem extends Fragment {
    Unbinder unbinder;
    @BindView(R.id.tv_step_description)
    TextView tvStepDescription;
    @BindView(R.id.iv_step_of_guide)
    AppCompatImageView ivStepOfGuide;

    private GuideStep guideStep;


    public static PagerWidgetGuideItem newInstance(GuideStep guideStep) {

        Bundle args = new Bundle();
        args.putParcelable("widgetGuide", guideStep);
        PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there are no arguments, guideStep stays null; newInstance always supplies them.
        if (getArguments() != null) {
            guideStep = getArguments().getParcelable("widgetGuide");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_guide_item, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvStepDescription.setText(guideStep.description);
        loadStepImage(getContext(), guideStep.drawableRes, ivStepOfGuide);
    }

    public void loadStepImage(Context context, int drawableId, ImageView imageView) {
        try {
            // The same drawable serves as its own placeholder, so it shows at once while Glide
            // loads. fitCenter scales it to fit inside the view keeping its aspect ratio, and
            // IMMEDIATE puts this request ahead of lower-priority ones.
            Glide.with(context).load(drawableId).apply(new RequestOptions().fitCenter().placeholder(drawableId).priority(Priority.IMMEDIATE)).into(imageView);
        } catch (Exception ex) {
            // Failures are logged and swallowed, leaving the image view as it was while the
            // caption still shows.
            DebugLog.loge(ex);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the two bound view fields, so they must not be used after the view is destroyed.
        unbinder.unbind();
    }
}
