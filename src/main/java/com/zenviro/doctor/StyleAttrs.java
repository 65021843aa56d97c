package com.zenviro.doctor;

/**
 * Attribute sets of the compound views in view.ui (attrs.xml). Each array lists its attributes in
 * the order the view reads them by index.
 */
public class StyleAttrs {

	public static final class TextStyleable {
		/** CustomEditText: hint, text, inputType */
		public static final int[] edit_with_text = { R.attr.hint, R.attr.text, R.attr.inputType };
		/** TextEditView: text, hint, inputType */
		public static final int[] text_with_edit = { R.attr.text, R.attr.hint, R.attr.inputType };
		/** CustomTextView (hint, text) and TextTextView (label, text) */
		public static final int[] text_with_text = { R.attr.hint, R.attr.text, R.attr.label };
	}
}
