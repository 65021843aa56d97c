/*
 * Lists selectable reservation addresses and marks the row at selectedPosition with a check image.
 * A value of -1 means no row is marked.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;
import android.view.View;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.ReservesAddress;

import java.util.List;

public class ReservesAddressAdapter extends BaseListAdapter<ReservesAddress> {

	public ReservesAddressAdapter(Context context, List<ReservesAddress> list) {
		super(context, list, R.layout.activity_out_call_setting_address_item);
	}
	
	private int selectedPosition = -1;

	@Override
	public void convert(ViewHolder holder, ReservesAddress item) {
		holder.setText(R.id.tv_address, item.getContent());

		// position is inherited from BaseListAdapter. INVISIBLE rather than GONE keeps every row
		// the same size whether or not it is marked.
		if (selectedPosition == position) {
			holder.setVisibility(R.id.iv_selected, View.VISIBLE);
		} else {
			holder.setVisibility(R.id.iv_selected, View.INVISIBLE);
		}
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Only stores the index; the caller must refresh the list so that the mark moves.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}


}
