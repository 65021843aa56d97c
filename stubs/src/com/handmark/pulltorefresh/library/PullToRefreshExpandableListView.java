// Stands in for Android-PullToRefresh's PullToRefreshExpandableListView: a PullToRefreshBase around an
// ExpandableListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context) {
		return new ExpandableListView(context);
	}

	public void setEmptyView(View emptyView) {
		// The list only toggles the view; unlike the library, it is not added to this layout.
		getRefreshableView().setEmptyView(emptyView);
	}
}
