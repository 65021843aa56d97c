/*
 * Binds each ChatMessage row of a conversation list. Each row shows an avatar, a display name with
 * the search keyword colored, an unread-count badge, the relative time of the latest message and a
 * preview of it. BaseListAdapter calls convert once per visible row with a recycled ViewHolder, so
 * every shown field is set again on each call. keyword is shared by all rows and is read on every
 * bind, so a new value from setKeyword shows once rows are rebound.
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
import com.zenviro.doctor.domain.ChatMessage;
import com.zenviro.doctor.util.DateUtils;
import com.zenviro.doctor.util.StringUtils;

import java.text.ParseException;
import java.util.List;

public class ChatMessageAdapter extends BaseListAdapter<ChatMessage> {

	private DisplayImageOptions imageOptions;
	private String keyword;
	
	/**
	 * Only stored here; rows already on screen keep their old highlight until the list is
	 * refreshed and convert runs again.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public ChatMessageAdapter(Context context, List<ChatMessage> list, String keyword) {
		super(context, list, R.layout.fragment_msg_item);
		this.keyword = keyword;
		// One options object is shared by every avatar load: images are cached in memory and on
		// disc and drawn with corners rounded at radius 10 px.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
	}

	@Override
	public void convert(ViewHolder holder, ChatMessage item) {

		holder.setImageResource(R.id.iv_head, R.drawable.head_default);// 此处涉及到复用图片问题，设置默认图片

		// The avatar field holds a path that is appended to the fixed host to build the full URL.
		String url = "https://www.clinic.example/" + item.getAvator();
		holder.loadImage(R.id.iv_head, url, imageOptions);

		// The real name wins over the nickname; with neither the name stays empty.
		String name = "";
		if (!TextUtils.isEmpty(item.getRealname())) {
			name = StringUtils.decode(item.getRealname());
		} else if (!TextUtils.isEmpty(item.getNickname())) {
			name = StringUtils.decode(item.getNickname());
		}

		// Colors the first occurrence of keyword in the name: for name "Li Ming" and keyword
		// "Ming" the span runs from 3 to 7.
		SpannableStringBuilder style = new SpannableStringBuilder(name);
		style.setSpan(new ForegroundColorSpan(0xff25b7ee), name.indexOf(keyword),
				name.indexOf(keyword) + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		((TextView) holder.findView(R.id.tv_name)).setText(style);

		// Zero or negative counts hide the badge; a count of 5 shows the badge with "5".
		int msgNum = item.getNewMsgCount();
		if (msgNum <= 0) {
			holder.setVisible(R.id.tv_news_num, false);
		} else {
			holder.setVisible(R.id.tv_news_num, true).setText(R.id.tv_news_num,
					String.valueOf(msgNum));
		}

		// time falls back to empty when the field is empty or fails to parse, and tv_time is
		// always written, so a recycled row never shows another row's time.
		String time = "";
		if (!TextUtils.isEmpty(item.getNewTime())) {
			long timeMillis;
			try {
				timeMillis = DateUtils.parseDateTimeMillis(item.getNewTime());
				time = DateUtils.getTimeAgo(timeMillis);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		holder.setText(R.id.tv_time, time);

		// Kinds 1 and 2 show a fixed bracketed label instead of content, and kind 0 shows the
		// message text; other values write nothing to tv_msg.
		if (item.getOlmold() == 1) {
			holder.setText(R.id.tv_msg, "[图片]");
		} else if (item.getOlmold() == 0) {
			holder.setText(R.id.tv_msg, item.getNewMessage());
		} else if(item.getOlmold() == 2) {
			holder.setText(R.id.tv_msg, "[病例]");
		}
		

	}

}
