package com.elnerel.weather.radar.weather.customview;

import android.support.v4.view.ViewPager;

import com.elnerel.weather.radar.lockscreen.LocationPagerAdapter;
import com.elnerel.weather.radar.models.location.Address;

import java.util.ArrayList;

/**
 * Page changes of the home address pager. LocationPagerAdapter is circular: with n > 1
 * addresses, page 0 copies the last address and page n + 1 the first. When the pager comes to
 * rest on a copy, it jumps without animation to the real page, so swiping goes round. Every event
 * is passed on to the listener set with setPageSelectedListener.
 */
public class AddressPageController implements ViewPager.OnPageChangeListener {

    private final ViewPager viewPager;
    private final LocationPagerAdapter pagerAdapter;
    private final ArrayList<Address> addresses;
    private ViewPager.OnPageChangeListener pageSelectedListener;
    private int currentPage;

    public AddressPageController(ViewPager viewPager, LocationPagerAdapter pagerAdapter, ArrayList<Address> addresses) {
        this.viewPager = viewPager;
        this.pagerAdapter = pagerAdapter;
        this.addresses = addresses;
        this.currentPage = viewPager.getCurrentItem();
    }

    public void setPageSelectedListener(ViewPager.OnPageChangeListener listener) {
        this.pageSelectedListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageSelectedListener != null) {
            pageSelectedListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        if (pageSelectedListener != null) {
            pageSelectedListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && addresses.size() > 1) {
            if (currentPage == 0) {
                viewPager.setCurrentItem(addresses.size(), false);
            } else if (currentPage == pagerAdapter.getCount() - 1) {
                viewPager.setCurrentItem(1, false);
            }
        }
        if (pageSelectedListener != null) {
            pageSelectedListener.onPageScrollStateChanged(state);
        }
    }
}
