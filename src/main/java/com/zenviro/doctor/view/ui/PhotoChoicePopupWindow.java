/*
 * Shows a popup inflated from popup_photo_choice with three text actions. The cancel action
 * dismisses the popup itself. The photo and select actions share the caller's single listener,
 * which can tell them apart by view id.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenviro.doctor.R;

/**
 * 弹出拍照窗口
 */
public class PhotoChoicePopupWindow extends BasePopupWindow {
    /**
     * Java runs these field initializers after the base constructor returns, so they look up views
     * in the base class's view.
     */
    private TextView tv_photo = (TextView) (view.findViewById(R.id.tv_photo));
    private TextView tv_select = (TextView) (view.findViewById(R.id.tv_select));
    private TextView tv_cancel = (TextView) (view.findViewById(R.id.tv_cancel));

    public PhotoChoicePopupWindow(Context context, View.OnClickListener listener) {
        super(context, R.layout.popup_photo_choice, R.id.pop_photo_choice);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_photo.setOnClickListener(listener);
        tv_select.setOnClickListener(listener);
    }
}
