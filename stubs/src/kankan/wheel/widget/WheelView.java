// Stands in for Android-wheel's WheelView (kankan.wheel.widget): a picker that shows five items of
// its adapter with the current one in the middle band. Dragging it up or down moves by whole items
// when let go, tapping an item above or below the middle selects it; either way the changing
// listeners hear of the new current item. Cyclic wheels wrap around.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {

	/**
	 * The wheel always shows five items; Android-wheel's setVisibleItems is absent.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private boolean cyclic;
	private boolean drawShadows = true;
	private Drawable foreground;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int touchSlop;
	private float downY;
	/** How far the finger has dragged the items, in pixels. */
	private float offset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(0xFF333333);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = count();
		if (count == 0) {
			return;
		}
		// On a non-cyclic wheel an index out of range is clamped here, whereas Android-wheel
		// ignores it and keeps the current item.
		index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidate();
	}

	/** Whether the top and bottom items are faded. */
	public void setDrawShadows(boolean drawShadows) {
		this.drawShadows = drawShadows;
		invalidate();
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	/** The drawable over the middle band. */
	public void setWheelForeground(int resource) {
		foreground = getResources().getDrawable(resource);
		invalidate();
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private float textPx() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, adapter == null ? 24 : adapter.getTextSize(),
				getResources().getDisplayMetrics());
	}

	private int itemHeight() {
		return (int) (textPx() * 2.2f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(textPx());
		float width = 0;
		for (int i = 0; i < count(); i++) {
			width = Math.max(width, paint.measureText(adapter.getItemText(i).toString()));
		}
		int w = (int) width + getPaddingLeft() + getPaddingRight() + itemHeight();
		int h = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		int itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		if (count > 0) {
			paint.setTextSize(textPx());
			Paint.FontMetrics fm = paint.getFontMetrics();
			int shift = (int) (offset / itemHeight);
			float rest = offset - shift * itemHeight;
			for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
				int index = currentItem - shift + i;
				if (cyclic) {
					index = (index % count + count) % count;
				} else if (index < 0 || index >= count) {
					continue;
				}
				float y = centerY + i * itemHeight + rest;
				canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f,
						y - (fm.ascent + fm.descent) / 2, paint);
			}
		}
		if (foreground != null) {
			foreground.setBounds(0, (int) (centerY - itemHeight / 2f), getWidth(), (int) (centerY + itemHeight / 2f));
			foreground.draw(canvas);
		}
		if (drawShadows) {
			int[] fade = { 0xEEFFFFFF, 0x00FFFFFF };
			GradientDrawable top = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, fade);
			top.setBounds(0, 0, getWidth(), itemHeight * 2);
			top.draw(canvas);
			GradientDrawable bottom = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, fade);
			bottom.setBounds(0, getHeight() - itemHeight * 2, getWidth(), getHeight());
			bottom.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || count() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			offset = event.getY() - downY;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float moved = event.getY() - downY;
			int steps;
			if (Math.abs(moved) <= touchSlop) {
				// A tap moves the wheel to the tapped item here; in Android-wheel a tap only tells
				// the clicking listeners and leaves the current item unchanged.
				steps = Math.round((event.getY() - getHeight() / 2f) / itemHeight());
			} else {
				// Only the release picks the item, and there is no fling. Android-wheel changes
				// the current item, and tells the changing listeners, while the wheel is still
				// scrolling, including after a fling.
				steps = -Math.round(moved / itemHeight());
			}
			offset = 0;
			invalidate();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				setCurrentItem(currentItem + steps);
			}
			break;
		}
		return true;
	}
}
