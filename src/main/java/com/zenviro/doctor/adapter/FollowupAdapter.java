/*
 * Binds follow-up records to rows showing the patient's avatar with slightly rounded corners,
 * name, event, reminder time and content.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.Followup;

import java.util.List;

public class FollowupAdapter extends BaseListAdapter<Followup> {
	/**
	 * Images are cached in memory and on disk, and the displayer rounds corners with a radius of
	 * 10 pixels.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))
			.build();

	public FollowupAdapter(Context context, List<Followup> followups) {
		super(context, followups, R.layout.activity_followup_item);
	}

	@Override
	public void convert(ViewHolder holder, Followup followup) {
		String imageUrl = "https://www.medical-app.example/" + followup.getAvator();

		// Setting the default head before loadImage keeps a recycled row from showing another
		// patient's avatar while the new one downloads.
		holder.setImageResource(R.id.iv_head, R.drawable.head_default)
				.loadImage(R.id.iv_head, imageUrl, displayOptions)
				.setText(R.id.tv_name, followup.getFollowusername())
				.setText(R.id.tv_medical_type, followup.getFollowevent())
				.setText(R.id.tv_time, followup.getFollowremindertime())
				.setText(R.id.tv_content, followup.getFollowcontext());
	}
}
