/*
 * Forwards a Runnable to View.postOnAnimation, which runs it on the next animation frame.
 */
package com.zenviro.doctor.view.ui;

import android.annotation.TargetApi;
import android.view.View;

/**
 * 对SDK16及以上才有的API进行了兼容性处理
 */
@TargetApi(16)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
}
