/*
 * Sends a like for the blog at the row index tagged on the tapped view, with isReply set to 0. It
 * passes the row's holder and index on to BlogPraiseResponseListener, which updates the row on
 * success.
 */
package com.zenviro.doctor.adapter;

import android.view.View;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.util.HttpRequest;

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
		int position = (Integer) v.getTag();

		String qid = String.valueOf(adapter.blogs.get(position).getId());

		RequestParams params = new RequestParams();
		params.put("qid", qid);
		params.put("isReply", "0");
		HttpRequest request = new HttpRequest(adapter.context, "https://www.medapp.example/app/mobilequestionsgood.do", params, false, false, new BlogPraiseResponseListener(this, holder, position));
		request.execute();
	}
}
