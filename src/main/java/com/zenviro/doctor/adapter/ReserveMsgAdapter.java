/*
 * Lists incoming reservation requests with an avatar, name, requested time and description. An
 * icon shows the reservation type, and a colored label shows whether the request has been handled.
 * Each branch writes both its icon or text and its color, so recycled rows carry nothing over.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.Reserve;

import java.util.List;

public class ReserveMsgAdapter extends BaseListAdapter<Reserve> {

	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();
	
	public ReserveMsgAdapter(Context context, List<Reserve> list) {
		super(context, list, R.layout.activity_reserve_msg_item);
	}

	@Override
	public void convert(ViewHolder holder, Reserve item) {
		String url = "https://www.clinic.example/" + item.getAvator();
		
		holder.setImageResource(R.id.iv_head, R.drawable.head_default)//此处涉及到复用图片问题，设置默认图片
			.loadImage(R.id.iv_head, url, imageOptions)
			.setText(R.id.tv_name, item.getRealname())
			.setText(R.id.tv_time, "预约时间："+item.getScheduledata()+" "+item.getRequesttime())
			.setText(R.id.tv_desc, item.getMedicaldesc());
		
		// 1为门诊预约，否则为电话预约
		if (item.getType() == 1) {
			// Both branches set an icon, so a recycled row's type icon is always replaced.
			holder.setImageResource(R.id.iv_rev_type, R.drawable.ic_rev_type_outp);
		}
		else {
			holder.setImageResource(R.id.iv_rev_type, R.drawable.ic_rev_type_phone);
		}
		
		// confirm为0显示未处理，否则显示已处理
		if (item.getConfirm() == 0) {
			holder.setText(R.id.tv_confirm, "未处理");
			
			TextView tv_confirm = holder.findView(R.id.tv_confirm);
			// The color is set in both branches, because a recycled TextView keeps the text color
			// of the row it last showed.
			tv_confirm.setTextColor(context.getResources().getColor(R.color.main_color));
		}
		else {
			holder.setText(R.id.tv_confirm, "已处理");
			
			TextView tv_confirm = holder.findView(R.id.tv_confirm);
			tv_confirm.setTextColor(context.getResources().getColor(R.color.deep_gray));
		}
	}
	
}
