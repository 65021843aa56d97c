// Stands in for SwipeMenuListView's SwipeMenuCreator (com.baoyz.swipemenulistview): fills the swipe
// menu of each row the list makes.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
