/*
 * A TouchImageView built from a Context alone, without XML attributes.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;

/**
 * 预览图片用的可缩放ImageView
 */
public class PhotoView extends TouchImageView {

	public PhotoView(Context context) {
		super(context);
	}
}
