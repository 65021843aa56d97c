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
		TextView t = (TextView) view.getTag();
		int id = (int) view.getTag(R.id.rl_bg);
		SBMsg s = (SBMsg) adapter.messages.get(id);
		int idt = s.getMsgid();
		adapter.listener.text(t, idt);
		return false;
	}
}
