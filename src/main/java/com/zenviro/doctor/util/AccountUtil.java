/*
 * Deletes this account's cached patient list file and patient group database from app-private
 * storage at logout.
 */
package com.zenviro.doctor.util;

import android.content.Context;

public class AccountUtil {

	/**
	 * 退出登录时删除本账号的本地缓存：患者列表缓存文件和患者分组数据库
	 */
	public static void clearAccount(Context context) {
		context.deleteFile("patients.json");
		context.deleteDatabase("patientgroup.db");
	}
}
