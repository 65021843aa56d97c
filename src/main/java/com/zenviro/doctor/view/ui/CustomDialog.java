/*
 * Builds a styled alert dialog. Builder collects a title, a message and up to two buttons with
 * their listeners; create then inflates the layout, fills it and wires the buttons. A button click
 * either goes to its DialogInterface listener, with the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE, or just dismisses. A CustomDialog made directly has no content; only create
 * produces a complete one.
 */
package com.zenviro.doctor.view.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenviro.doctor.R;

/**
 * 自定义的提示对话框，由Builder创建
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.UiDialog);
	}

	/**
	 * A new Builder over this dialog's context.
	 */
	public Builder intanceBundler() {
		// The returned Builder is independent of this dialog, and its create makes a new
		// CustomDialog.
		return new Builder(getContext());
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			// The int overloads resolve a string resource through the builder's context and then
			// store it like the String form.
			return setPositiveButton(context.getString(textId), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(textId), listener);
		}

		/**
		 * An empty title is hidden, and so is a button that was never set. A button with a
		 * listener leaves closing the dialog to that listener; one without just closes it.
		 */
		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context);
			View layout = View.inflate(context, R.layout.custom_dialog, null);
			TextView tv_dialog_title = (TextView) layout.findViewById(R.id.tv_dialog_title);
			if (TextUtils.isEmpty(title)) {
				tv_dialog_title.setVisibility(View.GONE);
			} else {
				tv_dialog_title.setText(title);
			}
			((TextView) layout.findViewById(R.id.tv_dialog_message)).setText(message);
			setButton(dialog, (Button) layout.findViewById(R.id.bt_dialog_positive), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.bt_dialog_negative), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Only a null text hides the button; an empty string still shows a button with no
			// label.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// which tells a shared listener which of the two buttons was pressed.
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
