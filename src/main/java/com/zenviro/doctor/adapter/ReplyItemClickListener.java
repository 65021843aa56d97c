/*
 * Passes a tap on a nested reply to the detail adapter's listener. It reports the outer reply row,
 * captured when that row was bound, and the tapped index within the reply's inner list.
 */
package com.zenviro.doctor.adapter;

import android.view.View;
import android.widget.AdapterView;

	class ReplyItemClickListener implements AdapterView.OnItemClickListener {
		final BlogDetailAdapter adapter;
		private final int position;

		ReplyItemClickListener(BlogDetailAdapter blogDetailAdapter, int position) {
			super();
			adapter = blogDetailAdapter;
			this.position = position;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
			adapter.listener.getItemPosition(position,itemPosition);
		}

	}
