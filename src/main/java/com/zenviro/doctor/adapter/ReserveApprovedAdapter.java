/*
 * Lists approved reservations, each with an avatar, real name, the scheduled date and requested
 * time joined by a space, and the medical description. All setters chain on the ViewHolder. The
 * default avatar is set before the image load, so a recycled row shows no stale picture.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.Reserve;

import java.util.List;

public class ReserveApprovedAdapter extends BaseListAdapter<Reserve>{
	
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)					// 设置下载的图片是否缓存
	.cacheOnDisc(true)
	.build();
	
	public ReserveApprovedAdapter(Context context, List<Reserve> list) {
		super(context, list, R.layout.fragment_reserve_approved_passed_item);
	}

	@Override
	public void convert(ViewHolder holder, Reserve item) {
		// The avatar field holds a path that is appended to the fixed host.
		String url = "https://www.clinic.example/" + item.getAvator();
		
		holder.setImageResource(R.id.iv_head, R.drawable.head_default)
			.loadImage(R.id.iv_head, url, imageOptions)
			.setText(R.id.tv_name, item.getRealname())
			.setText(R.id.tv_time, "预约时间："+item.getScheduledata()+" "+item.getRequesttime())
			.setText(R.id.tv_desc, item.getMedicaldesc());
	}
	
}
