/*
 * Input row that inflates a layout holding an EditText and a label TextView, then sets both once
 * from the edit_with_text attributes (hint, label text, input type code). After that, callers read
 * and write the field's text, attach watchers and toggle editing through these methods, or reach
 * the EditText directly.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenviro.doctor.R;

/**
 * 带键盘编辑的自定义
 */
public class CustomEditText extends RelativeLayout {

	public CustomEditText(Context context) {
		super(context, null);
	}
	
	private EditText mEditText;
	private TextView mTextView;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching with true makes this layout the parent, so the findViewById calls below find
		// the inflated children.
		LayoutInflater.from(context).inflate(R.layout.ui_edit_with_text, this, true);
		
		mEditText = (EditText) findViewById(R.id.mEditText);
		mTextView = (TextView) findViewById(R.id.mTextView);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.edit_with_text);

		String hint = a.getString(R.styleable.edit_with_text_hint);
		if(hint != null){
			mEditText.setHint(hint);
		}
		
		String text = a.getString(R.styleable.edit_with_text_text);
		if(text != null){
			mTextView.setText(text);
		}
		
		// Code 0 is the default when the attribute is absent and keeps the layout's own input
		// type. Code 1 selects numbers, 2 selects phone, and 3 selects phone limited to digits and
		// x, X, y, Y.
		int inputType = a.getInt(R.styleable.edit_with_text_inputType,0);
		switch (inputType) {
		case 1:
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case 2:
			mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case 3:
			mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			// setInputType installs its own key listener, so this call must come after it or the
			// character limit would be replaced.
			mEditText.setKeyListener(DigitsKeyListener.getInstance("1234567890xXyY"));
			break;
		default:
			break;
		}

		a.recycle();
	}
	
	public void setText(String text){
		mEditText.setText(text);
	}
	
	public CharSequence getText(){
		return mEditText.getText();
	}
	
	public void setEdiTextEnable(boolean enable){
		mEditText.setFocusable(enable);
		mEditText.setFocusableInTouchMode(enable);
		// Enabling switches to plain text, which replaces any type chosen from the attribute.
		// Disabling uses TYPE_NULL, so no soft keyboard opens.
		if(enable){
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			mEditText.requestFocus();
			mEditText.requestFocusFromTouch();
		}else{
			mEditText.setInputType(InputType.TYPE_NULL);
		}
	}
	
	public void addTextChangedListener(TextWatcher watcher){
		if(watcher != null){
			mEditText.addTextChangedListener(watcher);
		}
	}
	
	/**
	 * get EditText
	 * @return
	 */
	public EditText getEditText(){
		return mEditText;
	}
}
