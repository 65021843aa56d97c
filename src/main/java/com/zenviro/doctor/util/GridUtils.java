/*
 * Sets how many columns a DefineGridView lays out.
 */
package com.zenviro.doctor.util;

import com.zenviro.doctor.view.ui.DefineGridView;

public class GridUtils {

	/**
	 * 设置列数；DefineGridView 自己按全部行的高度测量，所有行都能显示
	 */
	public static void setGridColumns(DefineGridView gridView, int columns) {
		gridView.setNumColumns(columns);
	}
}
