/*
 * Binds each Patient row of a searchable list. Each row shows a rounded avatar, the decoded name
 * with the search keyword colored, a gender badge holding the age, an origin line and the
 * diagnosis text. keyword comes only from setKeyword and is read on every convert call, so it has
 * to be set before rows are bound. After a change, the list must be refreshed for the new
 * highlight to show.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.Patient;
import com.zenviro.doctor.util.StringUtils;

import java.util.List;

public class PatientAdapter extends BaseListAdapter<Patient>{
	
	private String keyword;
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)					// 设置下载的图片是否缓存
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(10))//设置成圆角图片
			.build();
	
	public PatientAdapter(Context context, List<Patient> list) {
		super(context, list, R.layout.patients_item);
	}
	
	@Override
	public void convert(ViewHolder holder, final Patient item) {
		
		holder.setImageResource(R.id.iv_head, R.drawable.head_default);//一定要先设置默认才去加载网络图片
		
		// 将头像链接拼接成完整个路径
		String url = "https://www.clinic.example/" + item.getAvator();
		holder.loadImage(R.id.iv_head, url, imageOptions);
		
		// 设置搜索关键字高亮显示
		String text = StringUtils.decode(item.getName());
		// The span covers the first match of keyword: for name "Wang Fang" and keyword "Fang" it
		// runs from 5 to 9.
		SpannableStringBuilder style = new SpannableStringBuilder(text); 
		style.setSpan(new ForegroundColorSpan(0xff25b7ee), text.indexOf(keyword), 
				text.indexOf(keyword) + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		TextView textView = holder.findView(R.id.tv_item_name);
		textView.setText(style);
		
		// gender为1代表 男,gender为2代表 女
		if (item.getGender() == 2) {
			holder.setCompoundDrawable(R.id.tv_item_age, "left", R.drawable.ic_gender_female)
					.setBackgroundRes(R.id.tv_item_age, R.drawable.bg_gender_female);
		} else {
			holder.setCompoundDrawable(R.id.tv_item_age, "left", R.drawable.ic_gender_male)
					.setBackgroundRes(R.id.tv_item_age, R.drawable.bg_gender_male);
		}
		
		String from = item.getFrom();
		if(!TextUtils.isEmpty(from)){
			// The origin is decoded and prefixed with a fixed label. A missing origin still writes
			// a single space, which clears the recycled row's old text.
			holder.setText(R.id.tv_item_from, "来自："+StringUtils.decode(from));
		}else{
			holder.setText(R.id.tv_item_from, " ");
		}
		holder.setText(R.id.tv_item_desc, item.getDiagnosisresults());
		
		int age = item.getAge();
		// An age of 0 or below clears the badge text, leaving only the gender icon; age 34 shows
		// "34".
		if (age > 0) {
			holder.setText(R.id.tv_item_age, String.valueOf(age));
		} else {
			holder.setText(R.id.tv_item_age, "");
		}
	}
	
	/**
	 * Must be called before the first bind, because convert reads keyword for every row.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
}
