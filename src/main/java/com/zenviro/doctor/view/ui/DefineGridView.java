/*
 * Replaces only the height spec that GridView measures with; width and layout stay GridView's own.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * GridView that takes the height of all its rows, for use inside lists and scroll views.
 */
public class DefineGridView extends GridView {

	public DefineGridView(Context context) {
		super(context);
	}

	public DefineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DefineGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Same as DefineListView: AT_MOST with the largest size lets every row be measured.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		// A MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the
		// largest size it can carry. The grid then reports the summed height of its rows rather
		// than being cut to the parent's limit.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
