package com.elnerel.weather.radar.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.i;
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
import com.c.a.c_2;
import com.c.a.g.e;
import com.c.a.g_2;
import com.utility.DebugLog;

/**
 * One pager page. It shows a single GuideStep's description and image.
 */
public class PagerWidgetGuideItem extends i {
    Unbinder unbinder;
    @BindView(R.id.tv_step_description)
    TextView tvStepDescription;
    @BindView(R.id.iv_step_of_guide)
    AppCompatImageView ivStepOfGuide;

    private GuideStep guideStep;


    public static PagerWidgetGuideItem newInstance(GuideStep guideStep) {

        Bundle args = new Bundle();
        // The key "widgetGuide" must match the one read back where the arguments are unpacked.
        args.putParcelable("widgetGuide", guideStep);
        PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
        fragment.g(args);
        return fragment;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // With no arguments, guideStep stays null, and the view setup below dereferences it.
        if (i() != null) {
            guideStep = i().getParcelable("widgetGuide");
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_guide_item, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        tvStepDescription.setText(guideStep.description);
        loadStepImage(k(), guideStep.drawableRes, ivStepOfGuide);
    }

    /**
     * The same drawable id is passed both as the image source and into the request options. Any
     * exception thrown while building the request is logged and swallowed, so the image view keeps
     * its current content.
     */
    public void loadStepImage(Context context, int drawableId, ImageView imResult) {
        try {
            c_2.b(context).a(Integer.valueOf(drawableId)).a(new e().h().a(drawableId).a(g_2.IMMEDIATE)).a(imResult);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    @Override
    public void g() {
        super.g();
        unbinder.unbind();
    }
}
