/*
 * Handles the cancel button of the delete confirmation. It does nothing, so the post and the list
 * stay as they are.
 */
package com.zenviro.doctor.adapter;

import android.content.DialogInterface;

class DeleteCancelListener implements android.content.DialogInterface.OnClickListener {
	final BlogDeleteClickListener parent;

	DeleteCancelListener(BlogDeleteClickListener blogDeleteClickListener) {
		super();
		parent = blogDeleteClickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
