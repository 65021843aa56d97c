/*
 * ListView that ignores the parent's height limit and measures itself tall enough to hold all its
 * rows.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class DefineListView extends ListView {

	public DefineListView(Context context) {
		super(context);
	}

	public DefineListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DefineListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by two keeps the value inside the bits MeasureSpec reserves for size. With
		// AT_MOST, ListView adds up its children's heights up to that bound instead of using the
		// parent's height.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
