/*
 * Binds expert article comments to rows showing the commenter's avatar with rounded corners, name,
 * time and reply text.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.ExpertArticleComment;

import java.util.List;

public class ExpertArticleCommentAdapter extends
		BaseListAdapter<ExpertArticleComment> {
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(200))
			.build();
	public ExpertArticleCommentAdapter(Context context,
			List<ExpertArticleComment> comments) {
		super(context, comments, R.layout.activity_expert_article_comment_item);
	}

	@Override
	public void convert(ViewHolder holder, ExpertArticleComment info) {
		// The avatar value is appended to a fixed server base to form the image URL.
		String headstr = "https://www.medical-app.example/" + info.getAvator();
		
		// The default head is set before loading starts so a reused row does not keep the previous
		// commenter's picture until the new one arrives.
		holder
				.setImageResource(R.id.iv_head, R.drawable.iv_head_default_praise)
				.loadImage(R.id.iv_head, headstr,
						displayOptions)
				.setText(R.id.tv_name, info.getName())
				.setText(R.id.tv_time, info.getCreate_time())
				.setText(R.id.tv_reply, info.getContent());

	}
}
