/*
 * Binds each blog category into a row built from the blog item layout, filling in its title and
 * description. The base list adapter recycles the views and calls convert once per row.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.BlogCategory;

import java.util.List;

public class BlogCategoryAdapter extends BaseListAdapter<BlogCategory> {

	
	public BlogCategoryAdapter(Context context, List<BlogCategory> datas) {
		super(context, datas, R.layout.fragment_blog_item);
	}
	
	@Override
	public void convert(ViewHolder holder, BlogCategory data) {
		holder.setText(R.id.tv_blog_category, data.getTitle())
		.setText(R.id.tv_desc, data.getDescription());
	}

}
