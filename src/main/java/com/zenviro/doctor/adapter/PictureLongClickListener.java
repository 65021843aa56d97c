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
		int id = (int) view.getTag();
		SBMsg s = (SBMsg) adapter.messages.get(id);
		int idt = s.getMsgid();
		adapter.listener.text(null, idt);
		return true;
	}
}
