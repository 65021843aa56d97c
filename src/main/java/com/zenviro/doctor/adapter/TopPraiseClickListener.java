package com.zenviro.doctor.adapter;

import android.view.View;

/**
 * BlogDetailAdapter attaches this to the post's like area. A tap there runs no code.
 */
class TopPraiseClickListener implements View.OnClickListener {
	final BlogDetailAdapter adapter;

	TopPraiseClickListener(BlogDetailAdapter blogDetailAdapter) {
		super();
		adapter = blogDetailAdapter;
	}

	@Override
	public void onClick(View v) {
	}
}
