/*
 * Renders one nested reply as a single line of text. The line holds the author's name, then
 * optionally "回复" (replied to) and the target's name, then a full-width colon and the content.
 * Both names are coloured.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseListAdapter;
import com.zenviro.doctor.base.ViewHolder;
import com.zenviro.doctor.domain.BlogReplyHF;

import java.util.List;

public class ReplyHfAdapter extends BaseListAdapter<BlogReplyHF> {
	public ReplyHfAdapter(Context context, List<BlogReplyHF> datas) {
		super(context, datas, R.layout.activity_blog_detail_item_body_item);
	}

	@Override
	public void convert(ViewHolder holder, BlogReplyHF data) {
		SpannableStringBuilder text;
		// With no target, name Ann and content hi give Ann：hi. With target Bob they give
		// Ann回复Bob：hi. TextUtils.isEmpty treats a null target the same as an empty one.
		String nameAndTname = TextUtils.isEmpty(data.getTname()) ? data.getName() + "：" : data.getName() + "回复" + data.getTname() + "：";
		String replyText = nameAndTname + data.getContent().replace("&lt;", "<").replace("&gt;", ">");
		text = new SpannableStringBuilder(replyText);
		ForegroundColorSpan nameColorSpan = new ForegroundColorSpan(0xFF2599BF);
		// Two span objects are needed because setting the same span object again moves it instead
		// of adding a second one.
		ForegroundColorSpan tnameColorSpan = new ForegroundColorSpan(0xFF2599BF);
		
		// Colours the range from 0 to the name's length, e.g. 0 to 3 for Ann. 0xFF2599BF is an
		// opaque ARGB colour.
		text.setSpan(nameColorSpan, 0, data.getName().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// The search starts after the name, so in Ann回复Bob：hi it finds Bob at 5 and colours 5 to
		// 8, even when the name itself contains the target's name.
		if(data.getTname() != null && data.getTname().length() > 0)
		text.setSpan(tnameColorSpan,replyText.indexOf(data.getTname(), data.getName().length()),replyText.indexOf(data.getTname(), data.getName().length()) + data.getTname().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		
		holder.setSpannableText(R.id.tv_item, text);
	}
}
