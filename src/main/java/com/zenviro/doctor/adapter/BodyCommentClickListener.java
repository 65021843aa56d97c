package com.zenviro.doctor.adapter;

import android.view.View;

/**
 * Reports the reply row's position, then the row together with the blog's id.
 */
class BodyCommentClickListener   implements View.OnClickListener{
	final BlogDetailAdapter adapter;
	private final int position;

	BodyCommentClickListener(BlogDetailAdapter blogDetailAdapter, int position) {
		super();
		adapter = blogDetailAdapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.listener.getPosition(position);
		adapter.listener.onItemOnclick(position,adapter.blogId);
		
	}
	}
