/*
 * ViewPager that lets a TouchImageView page take horizontal drags it can still scroll before the
 * pager turns the page.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context context) {
		super(context);
	}

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// ViewPager's own canScroll recurses into child views through this method, so a
		// TouchImageView nested inside a page is checked too.
		return v instanceof TouchImageView ? ((TouchImageView) v)
				.canScrollHorizontallyFroyo(-dx) : super.canScroll(v, checkV,
				dx, x, y);
	}

}
