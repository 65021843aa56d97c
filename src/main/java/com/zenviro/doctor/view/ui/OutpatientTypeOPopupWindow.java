/*
 * Wheel picker popup that fills its wheel from the shared Constants.clinicTypeNames array.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;

import com.zenviro.doctor.base.Constants;

/**
 * 门诊类型选择弹出框 门诊类型选择器
 */
public class OutpatientTypeOPopupWindow extends BaseWheelViewPopupWindow {
    public OutpatientTypeOPopupWindow(Context context, String[] data) {
        super(context, Constants.clinicTypeNames);
    }
}
