/*
 * Combines a label TextView and an EditText inflated from ui_text_with_edit. XML attributes can
 * set the label, the hint and a numeric input type. Callers read and write only the EditText's
 * content.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenviro.doctor.R;

/**
 * TextView+EditText组合布局，抽取成自定义控件
 */
public class TextEditView extends RelativeLayout {
    private TextView mTextView;
    private EditText mEditText;

    public TextEditView(Context context) {
        super(context, null);
    }

    public TextEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ui_text_with_edit, this, true);
        mTextView = (TextView) findViewById(R.id.mTextView);
        mEditText = (EditText) findViewById(R.id.mEditText);

        // Absent strings keep the layout's values.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.text_with_edit);

        String text = a.getString(R.styleable.text_with_edit_text);
        if (text != null)
            mTextView.setText(text);
        text = a.getString(R.styleable.text_with_edit_hint);
        if (text != null)
            mEditText.setHint(text);

        // Mapping: 1 selects number input and 2 selects phone input. 0, which is also the value
        // when the attribute is absent, and any other value keep the input type from the layout.
        int inputType = a.getInt(R.styleable.text_with_edit_inputType, 0);
        switch (inputType) {
            case 1:
                mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);// 数字
                break;
            case 2:
                mEditText.setInputType(InputType.TYPE_CLASS_PHONE);// 电话号码
                break;
        }
        // The TypedArray must be recycled after its last read so it can be reused.
        a.recycle();
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public CharSequence getText() {
        // Returns the EditText's Editable content, so later typing is reflected in the returned
        // object.
        return mEditText.getText();
    }

    public EditText getEditText() {
        return mEditText;
    }
}
