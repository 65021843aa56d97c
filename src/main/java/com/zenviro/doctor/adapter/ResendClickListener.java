/*
 * Tapping resend passes the button's tag, the message send time set in getView, to onResendClick.
 */
package com.zenviro.doctor.adapter;

import android.view.View;

class ResendClickListener implements View.OnClickListener {
	final ChatMsgAdapter adapter;

	ResendClickListener(ChatMsgAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		adapter.listener.onResendClick((String) view.getTag());
	}
}
