/*
 * Wheel picker popup showing the given string items.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;

/**
 * 教师职称选择器
 */
public class TeacherTitleChoicePopupWindow extends BaseWheelViewPopupWindow {

    public TeacherTitleChoicePopupWindow(Context context, String[] items) {
        super(context, items);
    }
}
