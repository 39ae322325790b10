package com.elnerel.weather.radar.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentNavigator {

    public static void replaceFragment(Fragment fragment, boolean addToBackStack, String tag, FragmentManager fragmentManager, int containerId)
    {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, fragment, tag);
        // Without a back-stack entry, existing entries are popped before commit() runs on the new
        // transaction.
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        } else {
            popAllFragments(fragmentManager);
        }

        transaction.commit();
    }

    public static void popAllFragments(FragmentManager fragmentManager) {
        // getBackStackEntryCount() is re-read on every pass, so this loop can end with entries
        // left. The check below handles what remains.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStackImmediate();
        }

        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
