package com.zenviro.doctor.util;

/**
 * 对话框的状态标记；对话框本身由 UiUtils.showCustomDialog 显示
 */
public class DialogUtil {

	/**
	 * 用户已对下线通知作出选择
	 */
	public static boolean handled;

	/**
	 * 启动页的对话框已被操作
	 */
	public static boolean isDialogShowing;
}
