/*
 * Gives a ViewPager one PagerWidgetGuideItem for each GuideStep, using the list passed in for both
 * the page count and each page's content. As a FragmentStatePagerAdapter it destroys off-screen
 * pages after saving their state, and getItem builds a new fragment each time one is needed.
 */
package com.elnerel.weather.radar.widget_guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class GuidePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * This is the caller's own list object, so changes made to it elsewhere change getCount.
     */
    List<GuideStep> steps;

    public GuidePagerAdapter(FragmentManager fm, List<GuideStep> steps) {
        super(fm);
        this.steps = steps;
    }

    @Override
    public Fragment getItem(int position) {
        return PagerWidgetGuideItem.newInstance(steps.get(position));
    }

    @Override
    public int getCount() {
        return steps.size();
    }
}
