/*
 * Handles the server's answer to a like. Status 1 with success 0, or status 2 or 3, tells the user
 * the post was already liked. Status 1 with any other success value adds one to the shown count,
 * switches to the liked icon and records both on the blog item. Any other status shows the
 * server's error text, and a network failure shows a generic data-failure message.
 */
package com.zenviro.doctor.adapter;

import android.widget.TextView;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.UiUtils;

import org.json.JSONObject;

class BlogPraiseResponseListener implements HttpRequest.OnLoadListener {
	final BlogPraiseClickListener praiseClick;
	private final ViewHolder holder;
	private final int position;

	BlogPraiseResponseListener(BlogPraiseClickListener blogPraiseClickListener, ViewHolder viewHolder, int position) {
		super();
		praiseClick = blogPraiseClickListener;
		holder = viewHolder;
		this.position = position;
	}

	@Override
	public void onLoadSuccess(JSONObject result) {
		// optInt returns 0 for a missing key, so an answer without a status falls through to the
		// error branch.
		if (1 == result.optInt("status")) {
			if (result.optInt("success") == 0) {
				UiUtils.showShortToast(praiseClick.adapter.context, R.string.praised_already);
			} else {
				// 赞+1
				int praiseCount = Integer.parseInt(((TextView) holder.findView(R.id.tv_praise)).getText().toString()) + 1;
				((TextView) holder.findView(R.id.tv_praise)).setText(String.valueOf(praiseCount));
				// The new count was read back from the label text, so "7" becomes 8. This needs
				// the label to hold only the number, as BlogListAdapter sets it.
				holder.setCompoundDrawable(R.id.tv_praise,"left", R.drawable.ic_be_praised);
				
				// The item is updated too, so a later bind shows the new count and icon.
				praiseClick.adapter.blogs.get(position).setGoodcount(praiseCount);
				praiseClick.adapter.blogs.get(position).setIsgood("1");
				UiUtils.showShortToast(praiseClick.adapter.context, R.string.praised);
			}
		} else if (2 == result.optInt("status") || 3 == result.optInt("status")) {
			UiUtils.showShortToast(praiseClick.adapter.context, R.string.praised_already);
		} else {
			UiUtils.showShortToast(praiseClick.adapter.context, result.optString("error"));
		}
	}

	@Override
	public void onLoadFailure(String error) {
		UiUtils.showShortToast(praiseClick.adapter.context, R.string.get_data_failure);
	}
}
