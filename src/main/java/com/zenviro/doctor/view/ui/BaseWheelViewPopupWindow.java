/*
 * Offers one wheel of strings in a bottom popup with a title and a confirm button. The rows come
 * from the constructor or, when that array is null, from getSinglData, and mPosition tracks the
 * last reported row. Wheel changes, setShowKey and confirm all go through onChanged, which a
 * subclass can override to turn the row into its own value.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenviro.doctor.R;

import java.util.Arrays;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 单个滚轮的选择器。Each change of the wheel, and the confirm button with the row the wheel shows, is
 * reported through onChanged, which by default hands the row's text to the OnWheelViewSelectedListener.
 */
public class BaseWheelViewPopupWindow extends BasePopupWindow implements OnWheelChangedListener {

	private String[] items;
	private WheelView whv_wheel_items = (WheelView) view.findViewById(R.id.whv_wheel_items);
	private OnWheelViewSelectedListener listener;

	/** Index of the selected row. */
	protected int mPosition;

	/**
	 * The rows come from getSinglData, which the subclass overrides.
	 */
	public BaseWheelViewPopupWindow(Context context) {
		this(context, null, null);
	}

	public BaseWheelViewPopupWindow(Context context, String[] items) {
		this(context, items, null);
	}

	/**
	 * title is shown above the wheel, e.g. "请选择身高（cm）".
	 */
	public BaseWheelViewPopupWindow(Context context, String[] items, String title) {
		super(context, R.layout.popup_wheel_view, R.id.pop_wheel_view);
		// getSinglData runs during this constructor, before the subclass's own fields are
		// initialised, so an override must not depend on them.
		this.items = items != null ? items : getSinglData();
		whv_wheel_items.setViewAdapter(new ArrayWheelAdapter<String>(context, this.items));
		whv_wheel_items.addChangingListener(this);
		((TextView) view.findViewById(R.id.tv_wheel_title)).setText(title);
		view.findViewById(R.id.tv_wheel_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm reports the wheel's current row again even when it is unchanged, so the
				// listener always sees the final choice.
				onChanged(whv_wheel_items, mPosition, whv_wheel_items.getCurrentItem());
				dismiss();
			}
		});
	}

	public void setListener(OnWheelViewSelectedListener listener) {
		this.listener = listener;
	}

	public String[] getSinglData() {
		return items;
	}

	/**
	 * Turns the wheel to the row equal to key, or to the first row when none is, and reports that
	 * row as a change would. Callers pass the field's empty text to fill in the first row.
	 */
	public void setShowKey(String key) {
		// For rows {"160","170"}, key "170" gives row 1, while "" gives -1, which is clamped to
		// row 0.
		mPosition = Math.max(0, Arrays.asList(items).indexOf(key));
		whv_wheel_items.setCurrentItem(mPosition);
		onChanged(whv_wheel_items, mPosition, mPosition);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		mPosition = newValue;
		if (listener != null) {
			// newValue must be a valid index into items.
			listener.onWheelViewSelected(items[newValue]);
		}
	}

	public interface OnWheelViewSelectedListener {
		void onWheelViewSelected(String value);
	}
}
