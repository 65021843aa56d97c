// Stands in for SwipeMenuListView (com.baoyz.swipemenulistview): a ListView whose rows, once a menu
// creator is set, slide left under a horizontal swipe to show the menu buttons behind them; tapping
// a button closes the row and reports (position, menu, button index).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator creator;
	private OnMenuItemClickListener menuListener;
	private final int touchSlop;
	private float downX;
	private float downY;
	private float startOffset;
	private boolean swiping;
	/** The row under the finger, if it has a menu, and the row whose menu is open. */
	private MenuRow touchRow;
	private MenuRow openRow;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			down(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swiping && ev.getAction() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		float offset = Math.max(-touchRow.menuWidth, Math.min(0, startOffset + ev.getX() - downX));
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			touchRow.slide(offset);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			if (offset < -touchRow.menuWidth / 2f) {
				touchRow.slide(-touchRow.menuWidth);
				openRow = touchRow;
			} else {
				touchRow.slide(0);
			}
			break;
		}
		return true;
	}

	private void down(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		swiping = false;
		int position = pointToPosition((int) downX, (int) downY);
		View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
		touchRow = row instanceof MenuRow && ((MenuRow) row).menu != null ? (MenuRow) row : null;
		if (openRow != null && (openRow != touchRow || downX < openRow.getWidth() - openRow.menuWidth)) {
			openRow.slide(0);
			openRow = null;
		}
	}

	private boolean startSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (touchRow == null || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
			return false;
		}
		swiping = true;
		startOffset = touchRow.content.getTranslationX();
		downX = ev.getX();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	/** One list row: the adapter's view over the menu buttons, which sit at the right. */
	private class MenuRow extends FrameLayout {
		View content;
		SwipeMenu menu;
		LinearLayout menuView;
		int menuWidth;
		int position;

		MenuRow(Context context) {
			super(context);
			if (creator == null) {
				return;
			}
			menu = new SwipeMenu();
			creator.create(menu);
			menuView = new LinearLayout(context);
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				TextView button = new TextView(context);
				button.setGravity(Gravity.CENTER);
				button.setText(item.title);
				button.setTextSize(item.titleSize);
				button.setTextColor(item.titleColor);
				button.setBackgroundDrawable(item.background);
				final int index = i;
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						slide(0);
						openRow = null;
						if (menuListener != null) {
							menuListener.onMenuItemClick(position, menu, index);
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
				menuWidth += item.width;
			}
			menuView.setVisibility(INVISIBLE);
			addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
					Gravity.RIGHT));
		}

		void slide(float x) {
			content.setTranslationX(x);
			if (menuView != null) {
				menuView.setVisibility(x < 0 ? VISIBLE : INVISIBLE);
			}
		}
	}

	/** Hands the app's adapter views to the list inside MenuRows. */
	private class MenuAdapter extends BaseAdapter {
		final ListAdapter inner;

		MenuAdapter(ListAdapter inner) {
			this.inner = inner;
		}

		@Override
		public int getCount() {
			return inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return inner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return inner.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return inner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return inner.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			inner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			inner.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
			View content = inner.getView(position, row.content, parent);
			if (content != row.content) {
				if (row.content != null) {
					row.removeView(row.content);
				}
				row.content = content;
				row.addView(content);
			}
			row.position = position;
			if (row == openRow) {
				openRow = null;
			}
			row.slide(0);
			return row;
		}
	}
}
