/*
 * Combines two TextViews inflated from ui_text_with_text. XML attributes can set both TextViews.
 * In code, setText and getText reach only the second TextView, so the label is fixed by XML or the
 * layout.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenviro.doctor.R;

/**
 * TextView+TextView组合布局，抽取成自定义控件
 */
public class TextTextView extends RelativeLayout {
    private TextView mTextView;
    private TextView mTextView2;

    public TextTextView(Context context) {
        super(context, null);
    }

    public TextTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ui_text_with_text, this, true);
        mTextView = (TextView) findViewById(R.id.mTextView);
        mTextView2 = (TextView) findViewById(R.id.mTextView2);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.text_with_text);

        // The label fills the first TextView and the text fills the second. Absent values keep the
        // layout text.
        String text = a.getString(R.styleable.text_with_text_label);
        if (text != null)
            mTextView.setText(text);
        text = a.getString(R.styleable.text_with_text_text);
        if (text != null)
            mTextView2.setText(text);
        a.recycle();
    }

    /**
     * Only the second TextView changes; the label keeps its text.
     */
    public void setText(String text) {
        mTextView2.setText(text);
    }

    public CharSequence getText() {
        return mTextView2.getText();
    }
}
