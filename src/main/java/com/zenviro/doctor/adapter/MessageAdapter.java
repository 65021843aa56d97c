/*
 * Feeds the message list: three fixed rows come first, a search entry, an appointment message
 * entry and an evaluation message entry, and each chat conversation follows at its index plus 3.
 * The two counters on the fixed rows come from preferences, while conversation rows show avatar,
 * unread badge, display name, relative time and a preview chosen by message kind. Fixed rows are
 * inflated anew on every call, and only conversation rows reuse views.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenviro.doctor.R;
import com.zenviro.doctor.domain.ChatMessage;
import com.zenviro.doctor.util.DateUtils;
import com.zenviro.doctor.util.PreferencesUtil;

import java.text.ParseException;
import java.util.List;

/**
 * 消息适配器
 */
public class MessageAdapter extends BaseAdapter {
	private List<ChatMessage> messages;
	private Context context;
	private View.OnClickListener clickListener;
	private PreferencesUtil preferences;

	private DisplayImageOptions imageOptions;

	public MessageAdapter(Context context, List<ChatMessage> messages) {
		this.context = context;
		this.messages = messages;
		preferences = new PreferencesUtil(context);
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		// The three fixed rows are always present, so an empty message list still yields 3 rows.
		return messages.size() + 3;
	}

	@Override
	public Object getItem(int position) {
		// Valid only for positions 3 and up; position 3 maps to messages.get(0).
		return messages.get(position - 3);
	}

	@Override
	public long getItemId(int position) {
		return position - 3;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			convertView = View.inflate(context, R.layout.fragment_msg_top_item,
					null);

			LinearLayout searchItem = (LinearLayout) convertView
					.findViewById(R.id.ll_search);
			// The search row gets a click handler only when clickListener is non-null.
			if (clickListener != null) {
				searchItem.setOnClickListener(clickListener);
			}
		} else if (position == 1) {
			convertView = View.inflate(context,
					R.layout.fragment_msg_item_top_3, null);
			// 头像
			((ImageView) convertView.findViewById(R.id.iv_head))
					.setImageResource(R.drawable.ic_appoint_msg);
			// 名字
			((TextView) convertView.findViewById(R.id.tv_item)).setText("预约消息");

			TextView newMsgCountView = (TextView) convertView
					.findViewById(R.id.tv_new_msg);
			// A zero or negative count hides the badge with INVISIBLE, which keeps its space in
			// the layout.
			if (this.getNewReservationCount() > 0) {
				newMsgCountView.setVisibility(View.VISIBLE);
				newMsgCountView.setText(String
						.valueOf(this.getNewReservationCount()));
			} else {
				newMsgCountView.setVisibility(View.INVISIBLE);
			}

		} else if (position == 2) {
			convertView = View.inflate(context,
					R.layout.fragment_msg_item_top_3, null);
			// 头像
			((ImageView) convertView.findViewById(R.id.iv_head))
					.setImageResource(R.drawable.ic_judge_msg);
			// 名字
			((TextView) convertView.findViewById(R.id.tv_item)).setText("评价消息");

			TextView newMsgCountView = (TextView) convertView
					.findViewById(R.id.tv_new_msg);
			if (this.getEvaluationCount() > 0) {
				newMsgCountView.setVisibility(View.VISIBLE);
				newMsgCountView.setText(String.valueOf(this
						.getEvaluationCount()));
			} else {
				newMsgCountView.setVisibility(View.INVISIBLE);
			}

		} else {
			ViewHolder holder = null;

			// Fixed rows set no tag, so a recycled fixed-row view fails this check and a fresh
			// conversation view is inflated instead.
			if (convertView != null
					&& convertView.getTag() instanceof ViewHolder) {
				// 有可复用的ConvertView
				holder = (ViewHolder) convertView.getTag();
			} else {
				// 没有可复用的ConvertView，需要创建一个新的
				convertView = View.inflate(context,
						R.layout.fragment_msg_item, null);
				holder = new ViewHolder();
				holder.headView = (ImageView) convertView
						.findViewById(R.id.iv_head);
				holder.newMsgCountView = (TextView) convertView
						.findViewById(R.id.tv_news_num);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.tv_msg);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			}
			holder.headView.setImageResource(R.drawable.head_default);

			// Position 5, for example, reads messages.get(2); the default head shows until the
			// avatar loads.
			String avatarUrl = "https://www.medical-app.example/"
					+ messages.get(position - 3).getAvator();
			ImageLoader.getInstance().displayImage(avatarUrl, holder.headView, imageOptions);
			int newMsgCount = messages.get(position - 3).getNewMsgCount();
			// Unlike the fixed rows, the badge here uses GONE, so it takes no space when there are
			// no new messages.
			if (newMsgCount <= 0) {
				holder.newMsgCountView.setVisibility(View.GONE);

			} else {
				holder.newMsgCountView.setVisibility(View.VISIBLE);
				holder.newMsgCountView.setText(String.valueOf(newMsgCount));
			}
			
			// The real name is preferred; a null or empty one falls back to the nickname.
			if((messages.get(position - 3).getRealname() == null || messages.get(position - 3).getRealname().length() <= 0)){
				holder.nameView.setText(messages.get(position - 3).getNickname());
			}else{
				holder.nameView.setText(messages.get(position - 3).getRealname());
			}

			try {
				// The time string is parsed to milliseconds and shown as a relative label; a
				// ParseException is only printed, and the time view keeps its previous text.
				holder.timeView.setText(DateUtils.getTimeAgo(DateUtils
						.parseDateTimeMillis(messages.get(position - 3)
								.getNewTime())));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			String newMessage = messages.get(position - 3).getNewMessage();
			// Kind 1 shows an image marker text, 0 the message itself and 2 a case record marker;
			// any other value leaves the preview unchanged.
			if(messages.get(position - 3).getOlmold() == 1){
				holder.contentView.setText("[图片]");
			}else if(messages.get(position - 3).getOlmold() == 0){
				holder.contentView.setText(newMessage);
			}else if(messages.get(position - 3).getOlmold() == 2){
				holder.contentView.setText("[病例]");
			}
		}

		return convertView;
	}

	/**
	 * 获取有多少条新预约
	 */
	private int getNewReservationCount() {
		// Reads the count stored under this preference key and unboxes it to int.
		return preferences.get("NewreservationNum",Integer.class);
	}

	/**
	 * 获取有多少条评价
	 */
	private int getEvaluationCount() {
		return preferences.get("EvaluationPatients",Integer.class);
	}

	static class ViewHolder {
		ImageView headView;
		TextView newMsgCountView;
		TextView nameView;
		TextView contentView;
		TextView timeView;
	}
}
