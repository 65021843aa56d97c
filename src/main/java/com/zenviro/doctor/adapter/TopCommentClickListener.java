/*
 * Passes a tap on the post's comment area to the detail adapter's listener with the captured row.
 * BlogDetailAdapter creates this listener only for row 0, so the row is always 0.
 */
package com.zenviro.doctor.adapter;

import android.view.View;

class TopCommentClickListener implements View.OnClickListener {

	final BlogDetailAdapter adapter;
	private final int position;

	TopCommentClickListener(BlogDetailAdapter blogDetailAdapter, int position) {
		super();
		adapter = blogDetailAdapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.listener.getPosition(position);
	}
}
