/*
 * Feeds a ViewPager with Fragment pages taken in list order from a caller-supplied list.
 * FragmentPagerAdapter asks getItem for a position only when that fragment is not already held by
 * the FragmentManager.
 */
package com.zenviro.doctor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MultimediaPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept by reference, not copied. Its order sets the page order.
     */
    private List<Fragment> fragments;

    public MultimediaPagerAdapter(FragmentManager fm,
            List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Position must lie within the list bounds; an out-of-range position throws from List.get.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
