/*
 * Binds follow-up records to the list item layout with a plain, unrounded avatar, the patient
 * name, event, reminder time and remarks.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.Followup;

import java.util.List;

public class FollowupListAdapter extends BaseListAdapter<Followup> {
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.build();

	public FollowupListAdapter(Context context, List<Followup> followups) {
		super(context, followups, R.layout.activity_followup_list_me_item);
	}

	@Override
	public void convert(ViewHolder holder, Followup followup) {
		// The image URL is the fixed server base followed by the record's avatar value.
		String imageUrl = "https://www.medical-app.example/" + followup.getAvator();

		// The remarks view gets getFollowcontext, and the default head shows until the avatar
		// download completes.
		holder.setImageResource(R.id.iv_head, R.drawable.head_default)
				.loadImage(R.id.iv_head, imageUrl, displayOptions)
				.setText(R.id.tv_name, followup.getFollowusername())
				.setText(R.id.tv_medical_type, followup.getFollowevent())
				.setText(R.id.tv_time, followup.getFollowremindertime())
				.setText(R.id.tv_remarks, followup.getFollowcontext());
	}
}
