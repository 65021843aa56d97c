/*
 * Handles a long press on a message text view. It reads the row position from the view's plain
 * tag, set in getView, and passes the view and that message's id to the listener.
 */
package com.zenviro.doctor.adapter;

import android.view.View;
import android.widget.TextView;

import com.zenviro.doctor.domain.SBMsg;

class MessageLongClickListener implements View.OnLongClickListener {
	final ChatMsgAdapter adapter;

	MessageLongClickListener(ChatMsgAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onLongClick(View view) {
		int position = (int) view.getTag();
		SBMsg message = adapter.messages.get(position);
		int msgId = message.getMsgid();
		adapter.listener.onMessageLongClick((TextView) view, msgId);
		// Returning false leaves the long press unconsumed, so the view still performs a click
		// when released.
		return false;
	}
}
