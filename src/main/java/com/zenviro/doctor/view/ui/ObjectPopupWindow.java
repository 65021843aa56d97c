/*
 * Wheel picker popup built from an array of object names, with one name passed as the checked
 * choice.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;

public class ObjectPopupWindow extends BaseWheelViewPopupWindow {
    public ObjectPopupWindow(Context context, String[] objectNames, String checkName) {
        super(context, objectNames, checkName);
    }
}
