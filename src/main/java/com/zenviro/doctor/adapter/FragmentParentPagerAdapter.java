/*
 * Pages through a caller-supplied fragment list like the plain list pager, but takes its fragment
 * manager from a given fragment.
 */
package com.zenviro.doctor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * FragmentPagerAdapter 列表适配器
 */
public class FragmentParentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public FragmentParentPagerAdapter(Fragment fragment, List<Fragment> fragments) {
        // Uses the manager the given fragment itself belongs to, not that fragment's child
        // manager.
        super(fragment.getFragmentManager());
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
