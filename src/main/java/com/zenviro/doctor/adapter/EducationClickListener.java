/*
 * Handles a tap on a video item according to the adapter's mode. Mode 0 opens the preview activity
 * with the item's id and counts. Mode 1 reports the item's id to the adapter's listener so the
 * item can be picked. Any other mode does nothing.
 */
package com.zenviro.doctor.adapter;

import android.content.Intent;
import android.view.View;

import com.zenviro.doctor.domain.Education;
import com.zenviro.doctor.view.FFmpegPreviewActivity;

class EducationClickListener implements View.OnClickListener {
	final VideoListAdapter adapter;
	private final Education education;

	EducationClickListener(VideoListAdapter videoListAdapter, Education item) {
		super();
		adapter = videoListAdapter;
		education = item;
	}

	@Override
	public void onClick(View v) {

		switch (adapter.mode) {
		case 0:
			// play the video
			Intent intent = new Intent(adapter.context, FFmpegPreviewActivity.class);
			// The id is sent as a string and the counts as the item returns them. The receiving
			// activity must read them by these same keys.
			intent.putExtra("eduid", String.valueOf(education.getEduid()));
			intent.putExtra("commentCount", education.getCommentcount());
			intent.putExtra("priaseCount", education.getGoodcount());
			intent.putExtra("clickCount", education.getClick());
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			adapter.context.startActivity(intent);
			break;
		case 1:
			// pick the video
			adapter.listener.selectItem(education.getEduid());
			break;
		}
	}
	
}
