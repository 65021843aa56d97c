/*
 * Shows one blog post and its replies in a list. Row 0 is the post itself, with author, text,
 * time, like and comment counts and a picture grid. Each later row is one top-level reply, with
 * that reply's nested replies in an inner list. All rows come from the single BlogDetail given at
 * construction, so the reply at row n is reply n-1. Taps are not handled here: small listener
 * classes relay them to the BlogDetailListener by reading this adapter's listener and blogId
 * fields, which is why those two fields are package-visible.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenviro.doctor.R;
import com.zenviro.doctor.domain.BlogDetail;
import com.zenviro.doctor.domain.BlogImage;
import com.zenviro.doctor.util.DateUtils;
import com.zenviro.doctor.util.GridUtils;
import com.zenviro.doctor.view.ui.DefineGridView;
import com.zenviro.doctor.view.ui.DefineListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BlogDetailAdapter extends BaseAdapter {

	private Context context;
	private static final int TYPE_TOP = 0;
	private static final int TYPE_BODY = 1;
	private BlogDetail detail;
	BlogDetailListener listener;
	/**
	 * Avatars are cached in memory and on disk and drawn with rounded corners of radius 10.
	 */
	private DisplayImageOptions imageOptions;
	/**
	 * The blog's id, passed back to the listener as the second argument of onItemOnclick.
	 */
	int blogId;

	/**
	 * The host supplies these callbacks. getPosition gets the tapped row from the post's comment
	 * area or from a reply's comment button. getTextView gets the post's like label each time row
	 * 0 is bound. onItemOnclick follows getPosition for a reply's comment button. getItemPosition
	 * gets the reply row and the index of the tapped nested reply.
	 */
	public interface BlogDetailListener{
		void getPosition(int position);
		TextView getTextView(TextView praiseView);
		void onItemOnclick(int position,int blogId);
		void getItemPosition(int position,int itemPosition);
		
	}
	
	public BlogDetailAdapter(Context context, int blogId,BlogDetail detail,BlogDetailListener listener) {
		super();
		this.context = context;
		this.detail = detail;
		this.listener = listener;
		this.blogId = blogId;
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();
	}

	@Override
	public int getCount() {
		// Adds one row for the post ahead of the replies, so a post with no replies has a count of
		// 1. getReply() must not be null.
		return detail.getReply().size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Row 0 maps to the post's content string and row n to reply n-1; for example, row 3
		// returns getReply().get(2).
		return position == 0 ? detail.getContent() : detail.getReply().get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		if (position == 0) {
			type = TYPE_TOP;
		} else if (position == 1) {
			type = TYPE_BODY;
		} else {
			type = super.getItemViewType(position);
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			final TopViewHolder holder;
			// A recycled view is reused only when its tag is a TopViewHolder. Otherwise a fresh
			// top layout is inflated, so a reply row's view is never filled as the post.
			if (convertView != null && convertView.getTag() instanceof TopViewHolder) {
				holder = (TopViewHolder) convertView.getTag();
			} else {
				holder = new TopViewHolder();
				convertView = View.inflate(context, R.layout.activity_blog_detail_item_top, null);
				holder.headView = (ImageView) convertView.findViewById(R.id.iv_top_head);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_top_name);
				holder.contentView = (TextView) convertView.findViewById(R.id.tv_top_content);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_top_time);
				holder.praiseView = (TextView) convertView.findViewById(R.id.tv_top_praise);
				holder.commentView = (TextView) convertView.findViewById(R.id.tv_top_comment);
				holder.picturesGrid = (DefineGridView) convertView.findViewById(R.id.gv_top_pictures);
				holder.praiseLayout = (RelativeLayout) convertView.findViewById(R.id.ll_top_praise);
				holder.commentLayout = (RelativeLayout) convertView.findViewById(R.id.ll_top_comment);
				convertView.setTag(holder);
			}

			// Runs on every bind of the post row, so the host always holds the label of the view
			// now on screen, including a newly inflated one.
			listener.getTextView(holder.praiseView);
			// New listeners are created on each bind and replace any left over from the view's
			// earlier use.
			holder.praiseLayout.setOnClickListener(new TopPraiseClickListener(this));
			holder.commentLayout.setOnClickListener(new TopCommentClickListener(this,position));
			// The default head image is set first so that a recycled view does not show the
			// previous avatar while the image loader fetches the new one.
			holder.headView.setImageDrawable(context.getResources().getDrawable(R.drawable.head_default));
			String avator = detail.getAvator();
			// The avatar path from the server is relative and is appended to the server's base
			// address.
			ImageLoader.getInstance().displayImage("https://www.medapp.example/" + avator, holder.headView, imageOptions);
			holder.nameView.setText(detail.getRealname());
			// Only the &lt; and &gt; entities are turned back into angle brackets; any other
			// escaped characters are shown as they are.
			holder.contentView.setText(detail.getContent().replace("&lt;", "<").replace("&gt;", ">"));
			// The relative time from DateUtils is prefixed with "发表于" (posted).
			holder.timeView.setText("发表于" + DateUtils.getTimeAgo(detail.getTime()));
			// With 5 likes the label reads 赞5; with none it reads just 赞, with no zero. The
			// comment label below works the same way with 评论：.
			if(detail.getGood() != 0){
				holder.praiseView.setText("赞" + String.valueOf(detail.getGood()));
			}else{
				holder.praiseView.setText("赞");
			}
			if(detail.getAllCount() != 0){
				holder.commentView.setText("评论：" + String.valueOf(detail.getAllCount()));
			}else{
				holder.commentView.setText("评论");
			}
			// The base address is put in front of each picture path. The grid gets three columns
			// and is disabled so that it does not react to taps.
			List<BlogImage> img = detail.getImg();
			ArrayList<String> imageUrls = new ArrayList<String>();
			for (BlogImage blogImage : img) {
				imageUrls.add("https://www.medapp.example/" + blogImage.getUrl());
			}
			holder.picturesGrid.setAdapter(new GridImageAdapter(context, imageUrls));
			GridUtils.setGridColumns(holder.picturesGrid, 3);
			holder.picturesGrid.setClickable(false);
			holder.picturesGrid.setPressed(false);
			holder.picturesGrid.setEnabled(false);
		} else {
			final BodyViewHolder holder;
			// Same recycling check as the post row: only a view tagged with a BodyViewHolder is
			// reused.
			if (convertView != null && convertView.getTag() instanceof BodyViewHolder) {
				holder = (BodyViewHolder) convertView.getTag();
			} else {
				holder = new BodyViewHolder();
				convertView = View.inflate(context, R.layout.activity_blog_detail_item_body, null);
				holder.headView = (ImageView) convertView.findViewById(R.id.iv_head);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
				holder.commentButton = (ImageView) convertView.findViewById(R.id.iv_comment);
				holder.repliesList = (DefineListView) convertView.findViewById(R.id.lv_reply);
				convertView.setTag(holder);
			}
			
			// The listener captures this row's position and replaces the one set when the view
			// showed another row.
			holder.commentButton.setOnClickListener(new BodyCommentClickListener(this,position));
			holder.headView.setImageDrawable(context.getResources().getDrawable(R.drawable.head_default));
			// Row n shows reply n-1; for example, row 1 shows the first reply.
			String avator = detail.getReply().get(position-1).getAvator();
			ImageLoader.getInstance().displayImage("https://www.medapp.example/" + avator, holder.headView, imageOptions);
			holder.nameView.setText(detail.getReply().get(position-1).getRealname());
			holder.contentView.setText(detail.getReply().get(position-1).getContent().replace("&lt;", "<").replace("&gt;", ">"));
			holder.timeView.setText(DateUtils.getTimeAgo(detail.getReply().get(position-1).getTime()));
			// Each reply's nested replies get their own ReplyHfAdapter. A tap on one reports this
			// row and the tapped index through ReplyItemClickListener.
			holder.repliesList.setAdapter(new ReplyHfAdapter(context, detail.getReply().get(position-1).getReplyHF()));
			holder.repliesList.setOnItemClickListener(new ReplyItemClickListener(this,position));
		}
		return convertView;
	}

	/**
	 * Holds the post row's child views so that a recycled view skips the findViewById lookups.
	 */
	static class TopViewHolder {
		ImageView headView;
		TextView nameView;
		TextView contentView;
		TextView timeView;
		DefineGridView picturesGrid;
		TextView praiseView;
		TextView commentView;
		RelativeLayout praiseLayout;
		RelativeLayout commentLayout;
	}

	/**
	 * Does the same for a reply row; repliesList shows that reply's nested replies.
	 */
	static class BodyViewHolder {
		ImageView headView;
		TextView nameView;
		TextView contentView;
		TextView timeView;
		ImageView commentButton;
		DefineListView repliesList;
	}

}
