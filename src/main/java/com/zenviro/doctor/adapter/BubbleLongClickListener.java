/*
 * Forwards a long press on a chat bubble to the adapter's listener, passing along the row's
 * message text view and the id of the message at that row.
 */
package com.zenviro.doctor.adapter;

import android.view.View;
import android.widget.TextView;

import com.zenviro.doctor.R;
import com.zenviro.doctor.domain.SBMsg;

class BubbleLongClickListener implements View.OnLongClickListener {
	final ChatMsgAdapter adapter;

	BubbleLongClickListener(ChatMsgAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onLongClick(View view) {
		// ChatMsgAdapter.getView sets both tags, and only on type 1 rows: the plain tag holds the
		// row's message view and the rl_bg key holds its list position.
		TextView textView = (TextView) view.getTag();
		int position = (int) view.getTag(R.id.rl_bg);
		SBMsg message = adapter.messages.get(position);
		int msgId = message.getMsgid();
		adapter.listener.onMessageLongClick(textView, msgId);
		return false;
	}
}
