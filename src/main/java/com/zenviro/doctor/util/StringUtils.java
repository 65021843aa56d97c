/*
 * Groups network checks and the settings screen, short error toasts, the full-screen window flag,
 * and UTF-8 URL encoding and decoding of text exchanged with the server.
 */
package com.zenviro.doctor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.WindowManager;

import com.zenviro.doctor.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 字符串与网络的常用方法。
 * 与服务器往来的中文都按 UTF-8 做 URL 编码：发送前 encode，显示前 decode。
 */
public class StringUtils {

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 打开系统的网络设置界面
	 */
	public static void openNetworkSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// NEW_TASK lets this start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 提示网络不可用
	 */
	public static void showNetworkError(Context context) {
		UiUtils.showShortToast(context, "网络不可用，请检查网络设置！");
	}

	/**
	 * 提示数据解析错误
	 */
	public static void handleJsonError(Context context) {
		UiUtils.showShortToast(context, R.string.json_error);
	}

	/**
	 * 设置或取消全屏
	 */
	public static void setFullScreenFlag(Activity activity, boolean fullScreen) {
		if (fullScreen) {
			// Only FLAG_FULLSCREEN is added or cleared; other window flags are left as they are.
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * 发送前按 UTF-8 做 URL 编码，空串返回""
	 */
	public static String encode(String text) {
		return UrlEncoder.encodeUrl(text);
	}

	/**
	 * 显示前按 UTF-8 做 URL 解码，null 返回""；不是合法 URL 编码的文字原样返回
	 */
	public static String decode(String text) {
		if (text == null) {
			return "";
		}
		try {
			// Decodes %XX sequences as UTF-8 and turns + into a space, so a%20b+c becomes a b c.
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			// UTF-8 is always supported, so this catch in practice handles malformed input. For
			// example, 100% has a lone percent sign and comes back unchanged.
			return text;
		}
	}

	/**
	 * null 返回""，其余原样返回
	 */
	public static String nullToEmpty(String text) {
		return text == null ? "" : text;
	}
}
