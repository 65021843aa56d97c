/*
 * Lays every row of an adapter out side by side in one horizontal LinearLayout, the scroll view's
 * only child. setAdapter stores the adapter, registers the observer and fills the row. After that,
 * each change or invalidation of the data removes all child views and asks the adapter for every
 * row again.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向滚动的列表。Shows every row of its adapter side by side and rebuilds them when the adapter's
 * data changes.
 */
public class CustomHorizontalListView extends HorizontalScrollView {

	private LinearLayout container;
	private ListAdapter adapter;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public CustomHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container);
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fillViews();
	}

	/**
	 * setAdapter must run first, because this reads adapter. Each refill passes null as the
	 * convertView, so no row view is ever reused.
	 */
	private void fillViews() {
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			container.addView(adapter.getView(i, null, container));
		}
	}
}
