/*
 * Serves a fixed list of fragments as ViewPager pages, taking tab titles from a separate array.
 */
package com.zenviro.doctor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	private String[] titles;

	public TabPagerAdapter(FragmentManager fm, List<Fragment> list, String[] tabtitles) {
		super(fm);
		fragments = list;
		titles = tabtitles;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles wrap with modulo, so 4 pages and 2 titles give titles 0, 1, 0, 1.
		return titles[position % titles.length];
	}
}
