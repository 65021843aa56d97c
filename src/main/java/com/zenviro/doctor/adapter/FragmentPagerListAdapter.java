/*
 * Serves a view pager from a caller-supplied list of fragments, taking the page count and each
 * page straight from that list.
 */
package com.zenviro.doctor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * FragmentPagerAdapter 列表适配器
 */
public class FragmentPagerListAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public FragmentPagerListAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is kept by reference, so changes the caller makes to it change what the pager
        // reports.
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

}
