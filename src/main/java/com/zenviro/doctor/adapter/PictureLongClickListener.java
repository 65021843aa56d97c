/*
 * Handles a long press on a picture by looking up the message at the position in the view's plain
 * tag. It passes a null text view and the message id to the listener.
 */
package com.zenviro.doctor.adapter;

import android.view.View;

import com.zenviro.doctor.domain.SBMsg;

class PictureLongClickListener implements View.OnLongClickListener {
	final ChatMsgAdapter adapter;

	PictureLongClickListener(ChatMsgAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onLongClick(View view) {
		int position = (int) view.getTag();
		SBMsg message = adapter.messages.get(position);
		int msgId = message.getMsgid();
		adapter.listener.onMessageLongClick(null, msgId);
		// Returning true consumes the press, so the picture's click handler that opens the gallery
		// does not also fire on release.
		return true;
	}
}
