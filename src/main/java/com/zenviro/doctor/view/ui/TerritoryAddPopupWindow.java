/*
 * Shows a popup with one text field and an add button. The caller supplies the button's click
 * listener, text watchers and enabled state, and reads the typed text back.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenviro.doctor.R;

public class TerritoryAddPopupWindow extends BasePopupWindow {

    private EditText et_add_tag = (EditText) view.findViewById(R.id.et_add_tag);
    private Button bt_add_tag = (Button) view.findViewById(R.id.bt_add_tag);

    public TerritoryAddPopupWindow(Context context) {
        super(context, R.layout.popup_territory_add, R.id.ll_territory_add);

        et_add_tag.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Pressing back inside the field dismisses the popup. Returning false lets the key
                // event continue to other handlers.
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });
    }

    public void setOnClickListener(View.OnClickListener listener) {
        // A null listener is ignored, so any earlier listener stays attached.
        if (listener != null)
            bt_add_tag.setOnClickListener(listener);
    }

    public void setText(String txt) {
        // Appending "" turns a null argument into the text "null".
        et_add_tag.setText(txt + "");
    }

    public String getText() {
        return et_add_tag.getText().toString();
    }

    public EditText getEditText() {
        return et_add_tag;
    }

    public void setButtonEnable(boolean enable) {
        bt_add_tag.setEnabled(enable);
    }

    public void addTextWatcher(TextWatcher watcher) {
        et_add_tag.addTextChangedListener(watcher);
    }

}
