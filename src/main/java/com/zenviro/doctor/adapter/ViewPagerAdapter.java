/*
 * Supplies a ViewPager with ready-made views. Page position p maps to views.get(p % size), so
 * positions past the end wrap around. getItemPosition returns POSITION_NONE, so every
 * notifyDataSetChanged rebuilds all pages, which lets setViews swap the whole list.
 */
package com.zenviro.doctor.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zenviro.doctor.view.ui.ViewPagerFixed;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	
	private List<View> views;

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}
	
	public void setViews(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// A null list is reported as zero pages.
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the view itself, since instantiateItem returns that same view.
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// The view is inserted at index 0. An exception is only printed, and the view is still
		// returned as the page key.
		try {
			((ViewPagerFixed) container).addView(views.get(position%views.size()), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return views.get(position%views.size());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPagerFixed) container).removeView(views.get(position%views.size()));
	}


	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
	}

}
