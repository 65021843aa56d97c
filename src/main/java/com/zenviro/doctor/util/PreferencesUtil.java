/*
 * Stores and reads typed values in either the default preferences or a named private file. The
 * Editor method is chosen from the value's class, and the getter from the requested class.
 */
package com.zenviro.doctor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences 的封装：默认存储或指定文件名的存储。
 * 值按其运行时类型保存（String / Integer / Long / Boolean）；读取时给出类型。
 * 不存在的 String 读出 null，不存在的数字读出 0，布尔读出 false。
 */
public class PreferencesUtil {

	private SharedPreferences sp;

	public PreferencesUtil(Context context) {
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public PreferencesUtil(Context context, String fileName) {
		sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/**
	 * 保存数据
	 */
	public void put(String key, Object value) {
		SharedPreferences.Editor editor = sp.edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			// Any value that is not Integer, Long or Boolean is cast to String, so a Float or any
			// other type throws ClassCastException here.
			editor.putString(key, (String) value);
		}
		// commit writes synchronously before returning.
		editor.commit();
	}

	/**
	 * 读取数据
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key, Class<T> type) {
		Object value;
		if (type == Integer.class) {
			// Missing Integer and Long keys read as -1, missing Boolean keys as false, and missing
			// String keys as null. A key stored under another type makes the getter throw
			// ClassCastException.
			value = sp.getInt(key, -1);
		} else if (type == Long.class) {
			value = sp.getLong(key, -1L);
		} else if (type == Boolean.class) {
			value = sp.getBoolean(key, false);
		} else {
			value = sp.getString(key, null);
		}
		return (T) value;
	}

	/**
	 * 清空全部数据
	 */
	public void clear() {
		// Removes every key in this store.
		sp.edit().clear().commit();
	}
}
