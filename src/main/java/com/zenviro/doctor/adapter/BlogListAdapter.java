/*
 * Binds the blog feed. Each row shows the author, time, shortened text, like and comment counts,
 * avatar and a picture grid. The row's like, comment and trash areas are wired to listener classes
 * in this package. Those listeners reach back into this adapter's package-visible fields (blogs,
 * listener and the inherited context) and into deleteBlog, and they find their row from the index
 * stored as a view tag while binding. A delete sends a server request; on success the item is
 * removed from blogs and the list is redrawn.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.BlogImage;
import com.zenviro.doctor.domain.BlogItem;
import com.zenviro.doctor.util.HttpRequest;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class BlogListAdapter extends BaseListAdapter<BlogItem> {

	/**
	 * The list passed to the constructor, kept so that the listeners can read and remove items by
	 * row index.
	 */
	List<BlogItem> blogs;
	BlogItem currentBlog;
	private DisplayImageOptions imageOptions;
	BlogListListener listener;

	public interface BlogListListener {
		void call(int position);
	}

	public BlogListAdapter(Context context, List<BlogItem> datas, BlogListListener listener) {
		super(context, datas, R.layout.activity_blog_list_item);
		blogs = datas;
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();
		this.listener = listener;
	}

	@Override
	public void convert(ViewHolder holder, BlogItem data) {

		currentBlog = data;

		// The default head image is set before loading so that a recycled row does not keep the
		// old avatar while the new one loads.
		holder.setText(R.id.tv_name, data.getRealname()).setText(R.id.tv_time, data.getCreatetime())
				.setText(R.id.tv_content, data.getContentshort().replace("&lt;", "<").replace("&gt;", ">"))
				.setText(R.id.tv_praise, String.valueOf(data.getGoodcount())).setText(R.id.tv_comment, String.valueOf(data.getReplycount()))
				.setImageResource(R.id.iv_head, R.drawable.head_default);
		holder.loadImage(R.id.iv_head, "https://www.medapp.example/" + data.getAvator(), imageOptions);
		
		//图片
		List<BlogImage> img = data.getImg();
		ArrayList<String> imageUrls = new ArrayList<String>();
		for (BlogImage blogImage : img) {
			imageUrls.add("https://www.medapp.example/" + blogImage.getUrl());
		}

		// The liked flag arrives as a string. Only "1" shows the liked icon; any other value, null
		// included, shows the unliked one.
		if("1".equals(data.getIsgood())){
			holder.setCompoundDrawable(R.id.tv_praise,"left", R.drawable.ic_be_praised);
		}else{
			holder.setCompoundDrawable(R.id.tv_praise,"left", R.drawable.ic_unpraise);
		}

		// The grid is disabled so that the pictures do not take taps. The row index is stored on
		// the like area for BlogPraiseClickListener to read.
		holder.setAdapter(R.id.gv_pictures, new GridImageAdapter(context, imageUrls))
				.setGridColumns(R.id.gv_pictures, 3)
				.setClickable(R.id.gv_pictures, false)
				.setPressed(R.id.gv_pictures, false)
				.setEnabled(R.id.gv_pictures, false)
				.setTag(R.id.rl_praise, position);
		// This listener also holds the row's holder, so that a successful like can update this
		// row's count and icon in place.
		holder.findView(R.id.rl_praise).setOnClickListener(new BlogPraiseClickListener(this, holder));
			

		// The comment area and the trash icon get the row index as their tag, which their click
		// listeners read back.
		holder.setTag(R.id.rl_comment, position);
		holder.setOnClickListener(R.id.rl_comment, new BlogCommentClickListener(this));
		// 删除
		holder.findView(R.id.iv_trash).setTag(position);
		holder.findView(R.id.iv_trash).setOnClickListener(new BlogDeleteClickListener(this));

	}

	/**
	 * Sends the post's id as qid. The position is captured now, and the response listener removes
	 * that row only when status is 1 and success is "ok".
	 */
	final void deleteBlog(int position) {
		String qid = String.valueOf(blogs.get(position).getId());
		RequestParams params = new RequestParams();
		params.put("qid", qid);
		HttpRequest request = new HttpRequest(context, "https://www.medapp.example/app/mobilequestionsdelete.do", params, new DeleteResponseListener(this, position));
		request.execute();
	}

}
