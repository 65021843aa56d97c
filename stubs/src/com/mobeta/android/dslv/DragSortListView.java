// Stands in for DragSortListView (com.mobeta.android.dslv): a ListView whose rows can be dragged to a
// new place. A drag starts when a finger put down on a row's drag handle moves up or down: the view
// with the id given by the layout attribute "drag_handle_id" (an app attribute, if the app declares
// it), or the whole row when none is given; a handle that is not shown starts no drag. The row
// follows the finger, drag(from, to) is called as it passes other rows and drop(from, to) when it is
// let go, where to is the row under the finger.
package com.mobeta.android.dslv;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class DragSortListView extends ListView {

	/**
	 * remove(which) is the app's own removal; this list never calls it.
	 */
	public interface DragSortListener {
		void drag(int from, int to);

		void drop(int from, int to);

		void remove(int which);
	}

	private DragSortListener listener;
	private int handleId;
	private final int touchSlop;
	private int from = -1;
	private int to;
	private View dragRow;
	private float downY;
	private boolean dragging;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		int handleAttr = getResources().getIdentifier("drag_handle_id", "attr", context.getPackageName());
		if (handleAttr != 0 && attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { handleAttr });
			handleId = a.getResourceId(0, 0);
			a.recycle();
		}
	}

	public void setDragSortListener(DragSortListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			pick(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && startDrag(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging && ev.getAction() == MotionEvent.ACTION_MOVE && startDrag(ev)) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!dragging) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The row itself moves while the other rows keep their places, unlike the library,
			// which floats a copy of the row, shifts the other rows to make room and scrolls near
			// the edges.
			dragRow.setTranslationY(ev.getY() - downY);
			int target = rowAt(ev.getY());
			if (target != to) {
				to = target;
				if (listener != null) {
					listener.drag(from, to);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			dragRow.setTranslationY(0);
			if (ev.getAction() == MotionEvent.ACTION_UP && listener != null) {
				// The positions passed to drag and drop here count any header rows, while the
				// library subtracts the header count first.
				listener.drop(from, to);
			}
			from = -1;
			break;
		}
		return true;
	}

	private void pick(MotionEvent ev) {
		from = -1;
		dragging = false;
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = handleId == 0 ? row : row.findViewById(handleId);
		if (handle == null || !handle.isShown()) {
			return;
		}
		Rect rect = new Rect();
		handle.getDrawingRect(rect);
		offsetDescendantRectToMyCoords(handle, rect);
		if (rect.contains(x, y)) {
			from = position;
			to = position;
			dragRow = row;
			downY = ev.getY();
		}
	}

	private boolean startDrag(MotionEvent ev) {
		if (from < 0 || Math.abs(ev.getY() - downY) <= touchSlop) {
			return false;
		}
		dragging = true;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	/** The position of the row whose laid-out place holds y (rows keep their place while dragged). */
	private int rowAt(float y) {
		int last = getChildCount() - 1;
		for (int i = 0; i < last; i++) {
			if (y < getChildAt(i).getBottom()) {
				return getFirstVisiblePosition() + i;
			}
		}
		return getFirstVisiblePosition() + last;
	}
}
