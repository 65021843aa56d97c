/*
 * Row of two TextViews filled from the text_with_text attributes: the hint goes to the first view
 * and the text attribute to the second. After construction, setText and getText act on the first
 * view only, so the second keeps the label set from the attribute.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenviro.doctor.R;

public class CustomTextView extends RelativeLayout {

	public CustomTextView(Context context) {
		super(context, null);
	}
	
	private TextView mTextView1;
	private TextView mTextView2;

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ui_text_with_text_line, this, true);
		
		mTextView1 = (TextView) findViewById(R.id.mTextView1);
		mTextView2 = (TextView) findViewById(R.id.mTextView2);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.text_with_text);

		String hint = a.getString(R.styleable.text_with_text_hint);
		if(hint != null){
			mTextView1.setHint(hint);
		}
		
		String text = a.getString(R.styleable.text_with_text_text);
		if(text != null){
			mTextView2.setText(text);
		}

		a.recycle();
	}
	
	public void setText(String text){
		mTextView1.setText(text);
	}
	
	public CharSequence getText(){
		return mTextView1.getText();
	}
}
