package com.zenviro.doctor.adapter;

import android.view.View;

import com.b.a.a.ab;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.util.HttpRequest;

/**
 * Sends a praise request for the row whose position is tagged on the clicked view.
 */
class BlogPraiseClickListener implements View.OnClickListener {
	
	final BlogListAdapter adapter;
	private final ViewHolder holder;

	BlogPraiseClickListener(BlogListAdapter blogListAdapter, ViewHolder viewHolder) {
		super();
		adapter = blogListAdapter;
		holder = viewHolder;
	}

	@Override
	public void onClick(View v) {
		// The tag was set in convert. A view without an Integer tag would throw here.
		int position = (Integer) v.getTag();

		String qid = String.valueOf(adapter.blogs.get(position).getId());

		ab params = new ab();
		params.a("qid", qid);
		// "0" goes with the qid.
		params.a("isReply", "0");
		// The holder is passed so the response updates the views of the row that was clicked.
		HttpRequest request = new HttpRequest(adapter.context, "http://www.medapp.example/app/mobilequestionsgood.do", params, false, false, new BlogPraiseResponseListener(this, holder, position));
		request.execute();
	}
}
