/*
 * Wheel picker popup whose items are the given string array.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;

public class OfficeWheelPopupWindow extends BaseWheelViewPopupWindow {
    public OfficeWheelPopupWindow(Context context, String[] data) {
        super(context, data);
    }
}
