// Stands in for Android-wheel's ArrayWheelAdapter (kankan.wheel.widget.adapters): the items a
// WheelView shows, as text, and their text size in sp.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {

	private final T[] items;
	private int textSize = 24;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextSize() {
		return textSize;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		// An index out of range throws here; Android-wheel returns null.
		return String.valueOf(items[index]);
	}
}
