package com.elnerel.weather.radar.widget_guide;

import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v4.app.s;

import java.util.List;

/**
 * One page per GuideStep. Its count follows the shared list's current size.
 */
public class GuidePagerAdapter extends s {
    List<GuideStep> steps;

    public GuidePagerAdapter(n fm, List<GuideStep> steps) {
        super(fm);
        this.steps = steps;
    }

    @Override
    public i a(int position) {
        return PagerWidgetGuideItem.newInstance(steps.get(position));
    }

    @Override
    public int b() {
        return steps.size();
    }
}
