/*
 * Shows a dialog with a group name field. Cancel just closes it, while confirm passes the trimmed
 * text to the listener and then closes it.
 */
package com.zenviro.doctor.view.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.zenviro.doctor.R;

/**
 * 添加分组的对话框：输入分组名，确定后交给AddGroupDialogListener
 */
public class AddGroupDialog extends Dialog {

	/**
	 * The listener must not be null, because confirm calls it without a check.
	 */
	public AddGroupDialog(Context context, final AddGroupDialogListener listener) {
		super(context, R.style.UiDialog);
		setContentView(R.layout.dialog_add_group);
		final EditText et_group_name = (EditText) findViewById(R.id.et_group_name);
		// Cancel never calls the listener.
		findViewById(R.id.bt_add_group_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.bt_add_group_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is handed back trimmed; an empty one is left to the listener.
				listener.backGroupName(et_group_name.getText().toString().trim());
				dismiss();
			}
		});
	}

	public interface AddGroupDialogListener {
		void backGroupName(String group);
	}
}
