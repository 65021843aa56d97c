/*
 * Finishes a blog delete. When the server answers status 1 with success "ok", the item at the
 * captured row index is removed and the list is redrawn. A network failure shows a delete-failure
 * message.
 */
package com.zenviro.doctor.adapter;

import com.zenviro.doctor.R;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.UiUtils;

import org.json.JSONObject;

class DeleteResponseListener implements HttpRequest.OnLoadListener {
	final BlogListAdapter adapter;
	private final int position;

	DeleteResponseListener(BlogListAdapter blogListAdapter, int position) {
		super();
		adapter = blogListAdapter;
		this.position = position;
	}

	@Override
	public void onLoadSuccess(JSONObject result) {
		int status = result.optInt("status");
		String success = result.optString("success");
		// Any other answer leaves the list as it is and shows nothing to the user.
		if (status == 1 && "ok".equals(success)) {
			adapter.blogs.remove(position);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadFailure(String error) {
		UiUtils.showShortToast(adapter.context, R.string.blog_delete_failure);
	}
}
