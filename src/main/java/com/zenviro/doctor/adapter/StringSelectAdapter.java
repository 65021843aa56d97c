/*
 * Shows a list of strings with a check image on the single row whose index was given to
 * setSelectedPosition.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;

import java.util.List;

/**
 * @description String选择列表
 */
public class StringSelectAdapter extends BaseListAdapter<String> {

	/**
	 * Starts at -1, so no row is checked until a position is set.
	 */
	private int selectedPosition = -1;

	public StringSelectAdapter(Context context, List<String> datas) {
		super(context, datas, R.layout.list_view_item_img);
	}

	/**
	 * Only stores the index; each row reads it the next time convert binds it.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public void convert(ViewHolder holder, String t) {
		holder.setText(R.id.tv_item, t);
		if (position == selectedPosition) {
			holder.setVisible(R.id.iv_item, true);
		} else {
			holder.setVisible(R.id.iv_item, false);
		}
	}

}
