/*
 * Wheel picker popup that takes its items from Constants.patientCountNames, so it needs only a
 * context.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;

import com.zenviro.doctor.base.Constants;

/**
 * 门诊人数选择器
 */
public class PersonNumPopupWindow extends BaseWheelViewPopupWindow {
    public PersonNumPopupWindow(Context context) {
        super(context, Constants.patientCountNames);
    }
}
