// Stands in for PinterestLikeAdapterView's MultiColumnListView (com.huewu.pla.lib): a scrolling view
// that lays the adapter's items out in two columns, each item going to the shorter column; it
// rebuilds the columns whenever the adapter's data changes.
package com.huewu.pla.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

public class MultiColumnListView extends ScrollView {

	/**
	 * There are always two columns here; the library takes the column count from layout
	 * attributes.
	 */
	private final LinearLayout[] columns = new LinearLayout[2];
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout row = new LinearLayout(context);
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new LinearLayout(context);
			columns[i].setOrientation(LinearLayout.VERTICAL);
			row.addView(columns[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	private void fill() {
		int width = (getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels) / 2;
		int[] heights = new int[columns.length];
		for (LinearLayout column : columns) {
			column.removeAllViews();
		}
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			int c = heights[1] < heights[0] ? 1 : 0;
			// Every item is built at once with no view to reuse, unlike the library, which
			// recycles item views as they scroll.
			View item = adapter.getView(i, null, columns[c]);
			item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heights[c] += item.getMeasuredHeight();
			columns[c].addView(item);
		}
	}
}
