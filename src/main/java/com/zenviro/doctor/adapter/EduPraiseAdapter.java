/*
 * Shows the users who praised an article, each as an avatar loaded from the fixed host with the
 * item's avatar path appended. Images are cached in memory and on disc.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.EduPraise;

import java.util.List;

public class EduPraiseAdapter extends BaseListAdapter<EduPraise>{
	
	/**
	 * Built once per adapter and reused for every row, with a large corner radius of 200 px passed
	 * to the rounded displayer.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)					// 设置下载的图片是否缓存
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(200))
			.build();
	
	public EduPraiseAdapter(Context context, List<EduPraise> list) {
		super(context, list, R.layout.activity_expertarticle_item);
	}

	@Override
	public void convert(ViewHolder holder, final EduPraise item) {
		// 将头像链接拼接成完整个路径
		String url = "https://www.clinic.example/" + item.getAvator();
		
		// The default drawable is set before the load starts, so a recycled row does not show the
		// previous user's avatar while the new one downloads.
		holder.setImageResource(R.id.iv_head, R.drawable.iv_head_default_praise)
			.loadImage(R.id.iv_head, url, imageOptions);
			
	}
	
}
