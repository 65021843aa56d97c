/*
 * Handles a tap on a row's trash icon by asking the user to confirm. The row index read from the
 * view's tag is handed to the confirm listener, which does the delete.
 */
package com.zenviro.doctor.adapter;

import android.view.View;

import com.zenviro.doctor.util.UiUtils;

class BlogDeleteClickListener implements View.OnClickListener {

	final BlogListAdapter adapter;

	BlogDeleteClickListener(BlogListAdapter blogListAdapter) {
		super();
		adapter = blogListAdapter;
	}

	@Override
	public void onClick(View v) {
		final int position = (Integer) v.getTag();

		// The dialog is titled "删除" (delete) and asks whether to delete this post. Cancelling
		// leaves the list unchanged.
		UiUtils.showConfirmDialog(adapter.context, "删除", "确定要删除该帖子吗？", new DeleteConfirmListener(this, position),
				new DeleteCancelListener(this));
	}
}
