// Plain stand-in (not rebuilt) for the JPush client's JPushInterface (cn.jpush.android.api), a push
// service: it sends and receives nothing. It keeps, in the app's SharedPreferences file "jpush", whether
// push is stopped, the alias and tags it was given and the latest-notification number.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class JPushInterface {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean("stopped", true).apply();
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("stopped", false).apply();
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean("stopped", false);
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		prefs(context).edit().putString("alias", alias).putStringSet("tags", tags).apply();
	}

	public static void setLatestNotificationNumber(Context context, int maxNum) {
		prefs(context).edit().putInt("latestNotificationNumber", maxNum).apply();
	}

	/** Activity resume and pause hooks (the push service counts them); nothing to do here. */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
