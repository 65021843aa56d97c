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
		int id = (int) view.getTag();
		SBMsg s = (SBMsg) adapter.messages.get(id);
		int idt = s.getMsgid();
		adapter.listener.text((TextView) view, idt);
		return false;
	}
}
