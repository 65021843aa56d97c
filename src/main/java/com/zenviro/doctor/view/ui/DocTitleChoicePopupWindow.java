/*
 * Wheel picker over the doctor title strings the caller supplies.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;

public class DocTitleChoicePopupWindow extends BaseWheelViewPopupWindow {

	public DocTitleChoicePopupWindow(Context context, String[] docTitle) {
		super(context, docTitle);
	}
}
