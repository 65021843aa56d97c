/*
 * Generic list adapter base. Items come from a list the caller supplies, each row view comes from
 * ViewHolder.get so views are recycled, and subclasses fill rows in convert.
 */
package com.zenviro.doctor.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected LayoutInflater inflater;

	/**
	 * Index of the row getView is binding right now. convert may read it, but every getView call
	 * overwrites it, so it is only valid during convert.
	 */
	protected int position;
	public Context context;
	protected List<T> items;
	protected int layoutId;

	public BaseListAdapter(Context context, List<T> items, int layoutId) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		this.position = position;
		
		ViewHolder holder = ViewHolder.get(context, convertView, parent, position, layoutId);
		T item = getItem(position);
		convert(holder, item);
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder holder, T item);
}
