/*
 * Treats an EditText as empty when its text, once trimmed, is empty, so whitespace-only input
 * counts as empty.
 */
package com.zenviro.doctor.util;

import android.text.TextUtils;
import android.widget.EditText;

public class EditTextUtils {

	public static boolean isEmpty(EditText edittext) {
		return TextUtils.isEmpty(edittext.getText().toString().trim());
	}

}
