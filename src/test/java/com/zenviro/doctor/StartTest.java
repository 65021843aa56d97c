/*
 * Checks the splash screen's routing and version handling. It must show the guide on first run, go
 * straight to login when the stored versionCode is known, and offer an update when the server
 * serves a higher version. Tests seed the "version" PreferencesUtil store, which holds versionCode
 * and isDownloading, before launching the splash. DeviceEnvironment replaces Robolectric's
 * public-folder lookup in the download test only.
 */
package com.zenviro.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.support.v4.view.ViewPager;

import com.zenviro.doctor.util.PreferencesUtil;
import com.zenviro.doctor.view.GuidePageActivity;
import com.zenviro.doctor.view.LoginActivity;
import com.zenviro.doctor.view.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** S1 start and version check, S2 the guide on first run. */
public class StartTest extends AppTestSupport {

	@Test
	public void firstRunGoesFromSplashThroughTheGuideToLogin() {
		SplashActivity splash = launch(SplashActivity.class);
		// The splash either starts a screen or finishes, and the wait ends on either; next then
		// checks which screen was started.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null || splash.isFinishing());
		GuidePageActivity guide = next(splash, GuidePageActivity.class);

		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		// Moves to page index 4 without animation. Every page's image then gets a down at x 300
		// and moves to 290 and 280, a 20 px drag to the left over 20 ms at y 100. One of these
		// drags must lead to login.
		pager.setCurrentItem(4, false);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i).findViewById(R.id.iv_guide_item);
			page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
			page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 290, 100, 0));
			page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 280, 100, 0));
		}
		next(guide, LoginActivity.class);
		// Exactly one activity may be started: no second intent follows LoginActivity.
		assertNull(nextIntent(guide));
		// Leaving the guide stores versionCode 1, the value knownVersionGoesStraightToLogin seeds
		// in order to skip the guide.
		assertEquals(Integer.valueOf(1), new PreferencesUtil(guide, "version").get("versionCode", Integer.class));
	}

	@Test
	public void knownVersionGoesStraightToLogin() {
		new PreferencesUtil(RuntimeEnvironment.getApplication(), "version").put("versionCode", 1);
		SplashActivity splash = launch(SplashActivity.class);
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null || splash.isFinishing());
		next(splash, LoginActivity.class);
	}

	/** As on a device: asking for a public folder doesn't create it (Robolectric's Environment does). */
	@Implements(Environment.class)
	public static class DeviceEnvironment extends ShadowEnvironment {
		@Implementation
		protected static File getExternalStoragePublicDirectory(String type) {
			// Builds the path only and never calls mkdirs.
			return new File(Environment.getExternalStorageDirectory(), type);
		}
	}

	@Test
	@Config(shadows = DeviceEnvironment.class)
	public void newerServedVersionOffersTheUpdateAndDownloadsIt() {
		// versionCode is added as the string "2", one above the 1 the guide stores. versionDesc is
		// the text the dialog must show. finally removes versionCode.
		server.core().settings.addProperty("versionCode", "2");
		server.core().settings.addProperty("versionDesc", "修复若干问题");
		try {
			SplashActivity splash = launch(SplashActivity.class);
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(texts(dialog.getWindow().getDecorView()).contains("修复若干问题"));
			Button update = (Button) dialog.findViewById(R.id.bt_dialog_positive);
			assertEquals("更新", update.getText().toString());
			update.performClick();
			DownloadManager dm = (DownloadManager) splash.getSystemService(Context.DOWNLOAD_SERVICE);
			assertNotNull(shadowOf(dm).getRequest(0));
			// The first download request's URI must end in the version-2 package name.
			assertTrue(shadowOf(shadowOf(dm).getRequest(0)).getUri().toString().endsWith("SampleApp_2.apk"));

			// The app restarts while the download runs; its completion is then checked (not an apk here).
			new PreferencesUtil(splash, "version").put("isDownloading", true);
			SplashActivity restarted = launch(SplashActivity.class);
			// Sends the completion broadcast for download id 0, and idle(100) lets the receiver
			// run and show its toast. The completed file is not a package here, so the result is
			// the network error toast and the restarted splash finishes.
			restarted.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
			idle(100);
			assertEquals("网络错误，请稍候重试！", ShadowToast.getTextOfLatestToast());
			assertTrue(restarted.isFinishing());
		} finally {
			server.core().settings.remove("versionCode");
		}
	}
}
