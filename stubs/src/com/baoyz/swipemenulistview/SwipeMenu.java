// Stands in for SwipeMenuListView's SwipeMenu (com.baoyz.swipemenulistview): the buttons of one row's
// swipe menu, in the order they were added (the order is the index passed to OnMenuItemClickListener).
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
