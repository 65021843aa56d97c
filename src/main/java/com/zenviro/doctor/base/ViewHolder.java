/*
 * Row view holder for adapters. It inflates a row layout once and stores itself in the row view's
 * tag, so a recycled row yields the same holder. It caches child views by id so repeated binds
 * skip the tree search. Each setter fetches its child through findView, applies one change and
 * returns the holder so calls can chain.
 */
package com.zenviro.doctor.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenviro.doctor.util.GridUtils;
import com.zenviro.doctor.view.ui.DefineGridView;

public class ViewHolder {
	private SparseArray<View> views;
	private View convertView;
	private int position;
	private Context context;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.context = context;
		this.position = position;
		this.views = new SparseArray<View>();
		// Inflating against parent with attachToRoot false applies the parent's layout params and
		// leaves attaching the view to the adapter.
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is what lets get recover this holder from a recycled convertView.
		convertView.setTag(this);
	}
	
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int position, int layoutId) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder(context, parent, layoutId, position);
		} else {
			// Only the position is refreshed; the cached children still belong to this same
			// convertView, so they stay valid.
			holder = (ViewHolder) convertView.getTag();
			holder.position = position;
		}
		return holder;
	}
	
	/**
	 * 根据viewId获得convertView的子view
	 * @param viewId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			// A cache miss searches the row once and stores the result. The unchecked cast means a
			// wrong target type fails with ClassCastException at the caller's assignment.
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}
	
	public View getConvertView() {
		return convertView;
	}

	/**
	 * 设置文字
	 * @param viewId
	 * @param text
	 */
	public ViewHolder setText(int viewId, String text) {
		TextView view = findView(viewId);
		view.setText(text);
		return this;
	}
	
	/**
	 * 设置带有不同颜色的文字
	 * @param viewId
	 * @param sb
	 * @return
	 */
	public ViewHolder setSpannableText(int viewId, SpannableStringBuilder sb) {
		TextView view = findView(viewId);
		view.setText(sb);
		return this;
	}
	
	/**
	 * 设置文字颜色
	 * @param viewId
	 * @param color
	 * @return
	 */
	public ViewHolder setTextColorRes(int viewId, int color) {
		TextView view = findView(viewId);
		// color is a color resource id, resolved here to the actual color value.
		view.setTextColor(context.getResources().getColor(color));
		return this;
	}

	public ViewHolder setTag(int viewId, int key, Object tag) {
		View view = findView(viewId);
		view.setTag(key, tag);
		return this;
	}

	public ViewHolder setTag(int viewId, Object tag) {
		View view = findView(viewId);
		view.setTag(tag);
		return this;
	}

	public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
		View view = findView(viewId);
		view.setOnClickListener(listener);
		return this;
	}

	public ViewHolder setCompoundDrawable(int viewId, String direction, int drawableId) {
		Drawable drawable = context.getResources().getDrawable(drawableId);
		// setCompoundDrawables needs explicit bounds, so the drawable's minimum size is applied
		// first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		TextView view = findView(viewId);
		// A null or empty direction clears all four drawables. "left", "top", "right" and "down"
		// each pick one side, and any other string leaves the view unchanged.
		if (direction == null || direction.length() == 0) {
			view.setCompoundDrawables(null, null, null, null);
		} else {
			if ("left".equals(direction)) {
				view.setCompoundDrawables(drawable, null, null, null);
			} else if ("top".equals(direction)) {
				view.setCompoundDrawables(null, drawable, null, null);
			} else if ("right".equals(direction)) {
				view.setCompoundDrawables(null, null, drawable, null);
			} else if ("down".equals(direction)) {
				view.setCompoundDrawables(null, null, null, drawable);
			}
		}
		return this;
	}

	public ViewHolder loadImage(int viewId, String uri, DisplayImageOptions option) {
		ImageView iv = findView(viewId);
		// Goes through the shared ImageLoader instance and can finish after this returns; the
		// given options control caching.
		ImageLoader.getInstance().displayImage(uri, iv, option);
		return this;
	}
	
	/**
	 * 设置图片
	 * @param viewId
	 * @param bitmap
	 * @return
	 */
	public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
		ImageView iv = findView(viewId);
		iv.setImageBitmap(bitmap);
		return this;
	}
	
	/**
	 * 设置图片
	 * @param viewId
	 * @param rid
	 * @return
	 */
	public ViewHolder setImageResource(int viewId, int rid) {
		ImageView iv = findView(viewId);
		iv.setImageDrawable(context.getResources().getDrawable(rid));
		return this;
	}
	
	/**
	 * 设置适配器
	 * @param viewId
	 * @param adapter
	 * @return
	 */
	public ViewHolder setAdapter(int viewId, BaseAdapter adapter) {
		// The target must be a GridView, or the cast fails.
		GridView view = findView(viewId);
		view.setAdapter(adapter);
		return this;
	}

	public ViewHolder setGridColumns(int viewId, int columns) {
		DefineGridView view = findView(viewId);

		GridUtils.setGridColumns(view, columns);
		return this;
	}

	/**
	 * 设置是否可以点击
	 * @param viewId
	 * @param clickable
	 * @return
	 */
	public ViewHolder setClickable(int viewId, boolean clickable) {
		View view = findView(viewId);
		view.setClickable(clickable);
		return this;
	}

	public ViewHolder setEnabled(int viewId, boolean enabled) {
		View view = findView(viewId);
		view.setEnabled(enabled);
		return this;
	}

	/**
	 * 设置是否按下
	 * @param viewId
	 * @param pressed
	 * @return
	 */
	public ViewHolder setPressed(int viewId, boolean pressed) {
		View view = findView(viewId);
		view.setPressed(pressed);
		return this;
	}

	public ViewHolder setBackgroundRes(int viewId, int resid) {
		View view = findView(viewId);
		view.setBackgroundResource(resid);
		return this;
	}

	public ViewHolder setVisible(int viewId, boolean visible) {
		View view = findView(viewId);
		if (visible) {
			view.setVisibility(View.VISIBLE);
		} else {
			// false uses GONE, so the view also gives up its layout space, unlike INVISIBLE.
			view.setVisibility(View.GONE);
		}
		return this;
	}
	
	public ViewHolder setVisibility(int viewId, int visibility) {
		View view = findView(viewId);
		// Any other value is ignored and the view keeps its current visibility.
		if (visibility == View.VISIBLE || visibility == View.INVISIBLE || visibility == View.GONE) {
			view.setVisibility(visibility);
		}
		return this;
	}

}
