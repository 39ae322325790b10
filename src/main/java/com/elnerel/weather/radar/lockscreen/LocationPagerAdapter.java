/*
 * Pages through saved addresses in a loop. With more than one address the pager adds two pages:
 * page 0 repeats the last address and the final page repeats the first. Fragments are built lazily
 * in getItem and cached by page index in fragments. The other methods use that cache to push
 * address changes, selection mode, rate-icon state, refreshes and preloads to built pages. A
 * selection made before its fragment exists is held in unbuiltSelection until finishUpdate finds
 * the fragment's view.
 */
package com.elnerel.weather.radar.lockscreen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.elnerel.weather.radar.fragments.HomeWeatherFragment;
import com.elnerel.weather.radar.models.location.Address;
import com.utility.DebugLog;

import java.util.ArrayList;

public class LocationPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Address> addresses = new ArrayList<>();
    private boolean circular = true;

    /**
     * One slot per page index, keys 0 to getCount()-1, so loops up to size() visit every page. A
     * slot stays null until getItem builds its fragment.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();
    /**
     * -1 means no pending selection; fragments.get(-1) is null, so finishUpdate then does nothing.
     */
    private int unbuiltSelection = -1;

    public LocationPagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);
        this.addresses = addresses;
        if (this.addresses == null) {
            this.addresses = new ArrayList<>();
        }
        initFragments();
    }

    /**
     * Three addresses give five null slots, one address gives one, and none gives none.
     */
    private void initFragments() {
        fragments.clear();
        int count = addresses.size();
        if (count > 1) {
            count += 2; // first dummy and last dummy
        }
        for (int i = 0; i < count; i++) {
            fragments.put(i, null);
        }
    }

    @Override
    public Fragment getItem(int position) {
        int realPosition = getRealPosition(position);

        if (fragments.get(position) == null) {
            // The second argument is false only for page 1, the first real page.
            fragments.put(position, HomeWeatherFragment.newInstance(addresses.get(realPosition), position != 1));
        }
        // When isAdded() is true, a new fragment is returned and the cached one is not replaced.
        return fragments.get(position).isAdded() ? HomeWeatherFragment.newInstance(addresses.get(realPosition),
                position != 1)
                : fragments.get(position);
    }

    /**
     * With three addresses, page 0 maps to 2, page 4 to 0 and page 2 to 1. With one address, page
     * 0 maps to 0.
     */
    public int getRealPosition(final int position) {
        int realPosition = position;

        int posOffset = addresses.size();
        int realCount = posOffset;

        if (realPosition == 0) {
            realPosition = realCount - 1;
        } else if (realPosition == posOffset + 1) {
            realPosition = 0;
        } else {
            realPosition -= 1;
        }

        return realPosition;
    }

    @Override
    public int getCount() {

        int posOffset = addresses.size();
        int realCount = posOffset;
        // A single address gets one page and no copies.
        if (realCount > 1) {
            realCount += 2;
        }

        return realCount;
    }

    public void refreshFragment(int position) {

        int posOffset = addresses.size();

        boolean isNew = false;
        // Only real pages are refreshed. The two copy pages at the ends are skipped; a single
        // address has none, so its page 0 is real.
        if (posOffset == 1 || (position != 0 && position != posOffset + 1)) {
            isNew = true;
        }
        if (fragments.get(position) != null && isNew) {
            ((HomeWeatherFragment) fragments.get(position)).refreshData();
        }

    }

    /**
     * Pushes the mode to every built page, copy pages included.
     */
    public void setSelectionMode(boolean isSelectionMode) {
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                HomeWeatherFragment fragment = (HomeWeatherFragment) fragments.get(i);
                if (fragment != null) {
                    fragment.setSelectionMode(isSelectionMode);
                }
            }
        }
    }

    // Cached pages only; pages built later read MainActivity.hideRate themselves.
    public void setHideRate(boolean isHide) {
        for (int i = 0; i < fragments.size(); i++) {
            HomeWeatherFragment fragment = (HomeWeatherFragment) fragments.get(i);
            if (fragment != null) {
                fragment.setRateIconHidden(isHide);
            }
        }
    }

    // A newly shown page takes its address (title, background) and the page after it preloads.
    public void selectPage(int position) {
        updateAddressAt(position);
        resumeNext(position);
    }

    /**
     * Like updateAddressAt, but it also reloads data, and only on real pages, or on page 0 when
     * there is one address. posRel == 0 flags the first address.
     */
    public void updateAddress(int position) {
        int posOffset = addresses.size();
        boolean isNew = false;
        int posRel = 0;
        if (position == 0) {
            posRel = posOffset - 1;
        } else if (position == posOffset + 1) {
            posRel = 0;
        } else {
            posRel = position - 1;
            isNew = true;
        }
        if (fragments.get(position) != null && (isNew || posOffset == 1)) {
            HomeWeatherFragment fragment = (HomeWeatherFragment) fragments.get(position);
            fragment.setAddress(addresses.get(posRel), posRel == 0);
            fragment.refreshData();
        }

    }


    /**
     * Sets the address without reloading, and copy pages get it too. If the page has no fragment
     * yet, the position is saved for finishUpdate.
     */
    public void updateAddressAt(int position) {
        DebugLog.loge("position: " + position);

        int posOffset = addresses.size();
        int posRel = 0;
        if (position == 0) {
            posRel = posOffset - 1;
        } else if (position == posOffset + 1) {
            posRel = 0;
        } else {
            posRel = position - 1;
        }
        if (fragments.get(position) != null) {
            HomeWeatherFragment fragment = (HomeWeatherFragment) fragments.get(position);
            fragment.setAddress(addresses.get(posRel), posRel == 0);
        } else {
            unbuiltSelection = position;
        }

    }

    /** A page selected before its fragment was built takes its address once the fragment's views exist. */
    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        // Acts only when the saved page is the one showing and its fragment's view exists;
        // otherwise the position stays saved for a later pass.
        int position = unbuiltSelection;
        if (position == ((ViewPager) container).getCurrentItem() && fragments.get(position) != null
                && fragments.get(position).getView() != null) {
            unbuiltSelection = -1;
            updateAddressAt(position);
        }
    }

    /**
     * The bound uses fragments.size(), so the last page has no next page to preload. Errors are
     * printed, not thrown.
     */
    public void resumeNext(int position) {
        try {
            if (position + 1 < fragments.size()) {
                if (fragments.get(position + 1) != null) {
                    ((HomeWeatherFragment) fragments.get(position + 1)).preloadData();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reloads the cached fragment's data only if that page has been built.
     */
    public void resumeFragment(int position) {
        try {
            if (fragments.get(position) != null) {
                ((HomeWeatherFragment) fragments.get(position)).resumeData();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counts addresses, not pages: three addresses give 3 here but 5 from getCount.
     */
    public int getAddressCount() {
        if (addresses == null) {
            return 0;
        } else {
            return addresses.size();
        }
    }
}
