/*
 * Handles the confirm button of the delete dialog. It asks the list adapter to delete the post at
 * the row index captured when the trash icon was tapped.
 */
package com.zenviro.doctor.adapter;

import android.content.DialogInterface;

class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
	final BlogDeleteClickListener parent;
	private final int position;

	DeleteConfirmListener(BlogDeleteClickListener blogDeleteClickListener, int position) {
		super();
		parent = blogDeleteClickListener;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.adapter.deleteBlog(position);
	}
}
