/*
 * Passes a tap on a blog row's comment area to the list adapter's listener. It uses the row index
 * that BlogListAdapter stored as the view's tag.
 */
package com.zenviro.doctor.adapter;

import android.view.View;

class BlogCommentClickListener implements View.OnClickListener {
	final BlogListAdapter adapter;

	BlogCommentClickListener(BlogListAdapter blogListAdapter) {
		super();
		adapter = blogListAdapter;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		adapter.listener.call(position);
	}
}
