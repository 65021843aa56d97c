/*
 * Lists group names from each map's "gname" entry and marks one chosen row with a check image.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 * @description 分组选择列表
 */
public class GroupChangeAdapter extends BaseListAdapter<Map<String, String>> {

	/**
	 * -1 matches no row, so nothing is marked until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	public GroupChangeAdapter(Context context, List<Map<String, String>> datas) {
		super(context, datas, R.layout.activity_group_change_item);
	}

	/**
	 * Only stores the index; rows pick up the new mark the next time convert runs for them.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public void convert(ViewHolder holder, Map<String, String> t) {
		holder.setText(R.id.tv_group_name, t.get("gname"));
		if (position == selectedPosition) {
			holder.setVisible(R.id.img_choose, true);
		} else {
			holder.setVisible(R.id.img_choose, false);
		}
	}

}
