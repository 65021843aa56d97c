/*
 * On resume, unless a download is recorded as running, fetches an XML version descriptor, binds it
 * into versionInServer and compares its version code with the installed one. An equal or older
 * server version leads to the login or guide screen once 2500 ms have passed since the request
 * began. A newer one installs a package already on disk or, after the user agrees, enqueues it
 * with DownloadManager. Progress reaches the screen through a ContentObserver on the downloads
 * provider, registered in onResume and removed in onPause, and completion through a receiver
 * registered in processLogic and removed in onDestroy. Every install first requires the file's
 * package name and signatures to match this app's.
 */
package com.zenviro.doctor.view;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.VersionInServer;
import com.zenviro.doctor.util.AppUtil;
import com.zenviro.doctor.util.AssetUtils;
import com.zenviro.doctor.util.DialogUtil;
import com.zenviro.doctor.util.PreferencesUtil;
import com.zenviro.doctor.util.ServerAddress;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.util.xml.XmlBinder;

import java.io.File;
import java.util.Arrays;

import cz.msebera.android.httpclient.Header;

/**
 * Splash screen: checks the server for a newer version code, then either moves on after a minimum
 * stay or downloads and installs the newer package. Download progress survives restarts through
 * the "isDownloading", "lastDownloadId" and "fileName" preferences.
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Loaded from the "lastDownloadId" preference in processLogic; the observer prefers it over
	 * lastDownloadId unless it is -1.
	 */
	private long id;// 记录下载返回的ID

	/**
	 * Expected package location in the public Downloads directory, set by the version check or,
	 * while a download is recorded, rebuilt in onResume from the stored file name.
	 */
	File file;
	/**
	 * Root of the downloads provider; the observer is registered on it with descendants included,
	 * so any download change triggers a status query.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://downloads");
	private DownloadChangeObserver downloadObserver;

	/**
	 * Mirrors the "isDownloading" preference and is reloaded in every onResume; true skips the
	 * version check.
	 */
	private boolean isDownloading = false;

	/**
	 * Request code for the installer launch; onActivityResult finishes the splash when it comes
	 * back with it.
	 */
	private static final int DOWNLOAD = 1991;

	// 下载对话框－－进度条
	ProgressBar pb_progress;

	// 进度条值
	TextView tv_progress;
	/**
	 * Filled in place by XmlBinder; when parsing fails its fields can stay null, and a null
	 * version code then counts as 0.
	 */
	VersionInServer versionInServer = new VersionInServer();
 
	/**
	 * "SampleApp_" plus the server version code, e.g. SampleApp_12.apk for code 12; used as the
	 * download destination and stored so file can be rebuilt after a restart.
	 */
	String fileName = "";
	// 检查下载
	PreferencesUtil spUtil;

	DownloadManager downloadmanager = null;
	/**
	 * Id from the latest enqueue in this instance, 0 until then; queryDownloadStatus writes it to
	 * the "lastDownloadId" preference.
	 */
	long lastDownloadId = 0;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it may
	 * touch views.
	 */
	private Handler handler = new Handler();

	// 广播接收者对象
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent
					.getAction())) {
				sharedPreferencesUtil.put("lastDownloadId", -1L);
				long finishDownloadId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// queryDownloadStatus also writes the lastDownloadId field under "lastDownloadId",
				// so it runs after, and overrides, the -1 written above.
				queryDownloadStatus(finishDownloadId);
				// Uses the file chosen during the version check, or after a restart the name stored
				// with the download; it matches the download destination set in showVersionUpdate.
				downComplete(file);

			} else if (intent.getAction().equals(
					DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
				UiUtils.showLongToast(SplashActivity.this, "示例应用正在下载");
			}
		}
	};

	@Override
	protected void loadViewLayout() {
		setAllowFullScreen(true);
		setContentView(R.layout.activity_splash);
	}

	@Override
	protected void findViews() {
		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
	}

	@Override
	protected void addListener() {

	}

	@Override
	protected void processLogic() {
		// A separate "version" preference file holds isDownloading, fileName and versionCode;
		// lastDownloadId and versionInServerUrl go through sharedPreferencesUtil.
		spUtil = new PreferencesUtil(SplashActivity.this, "version");
		id = sharedPreferencesUtil.get("lastDownloadId", Long.class);
		downloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		// Makes sure the Downloads directory exists before a request targets it; for an existing
		// directory mkdir just returns false.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdir();// 创建文件夹

		// Built without a Handler, so onChange is not posted to a Looper; see the text update in
		// queryCursor.
		downloadObserver = new DownloadChangeObserver(null);
		pb_progress.setVisibility(View.GONE);
		// 动态注册广播接收者
		registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		// 判断是否正在下载
		isDownloading = Boolean.valueOf(spUtil.get("isDownloading",
				Boolean.class));
		// 注册下载管理器的状态监听者
		getContentResolver().registerContentObserver(
				CONTENT_URI, true,
				downloadObserver);

		// 网络判断
		if (StringUtils.isNetworkAvailable(SplashActivity.this)) {
			// While a download is recorded, only the file path is restored and the progress bar
			// shown; observer callbacks then update it.
			if (!isDownloading) {
				checkVersionFromServer();
			} else {
				file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS
						+ File.separator + spUtil.get("fileName", String.class));
				pb_progress.setVisibility(View.VISIBLE);
			}
		} else {
			// Without a network the flow stops here: the first button opens network settings, the
			// second finishes the activity.
			UiUtils.showCustomDialog(SplashActivity.this, "网络异常", "请检查您的网络！", "设置",
					"取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 打开系统设置中网络设置界面
							StringUtils.openNetworkSettings(SplashActivity.this);
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		}

		super.onResume();
	}

	/**
	 * 网络请求从远程服务器取得最新的版本
	 */
	private void checkVersionFromServer() {

		com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
		// 开始时间
		final long last = System.currentTimeMillis();
		String url = "https://203.0.113.1:8088/doctor.xml";
		client.get(ServerAddress.resolve(url), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				String res = new String(responseBody);

				// 流文本处理
				try {
					// Deletes every whitespace run that contains a line break, so indentation
					// between tags goes while spaces inside one line stay; "<a>  \n  <b>" becomes
					// "<a><b>".
					String resTrim = res.replaceAll(
							"[\\s&&[^\r\n]]*(?:[\r\n][\\s&&[^\r\n]]*)+", "");

					XmlBinder.parse(AssetUtils.toInputStream(resTrim),
							versionInServer);

				} catch (Exception e) {
					// Parse errors are only logged; the comparison below still runs with whatever
					// fields were bound.
					e.printStackTrace();
				}

				// 获取当前版本号
				int oldVersion = AppUtil.getVersionCode(SplashActivity.this);
				// Stays 0 without a version code, so for any installed code of 0 or more the
				// server counts as not newer and no update starts.
				int newVersion = 0;
				if (versionInServer.getVersionCode() != null) {
					newVersion = Integer.parseInt(versionInServer
							.getVersionCode());
				}

				fileName = "SampleApp_" + newVersion + ".apk";

				file = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS
								+ File.separator + fileName);

				// The 2500 ms stay counts from the request start: a reply after 800 ms waits 1700
				// ms more, one after 3000 ms gives -500, which doSplash treats as 0.
				if (oldVersion >= newVersion) {// 新老版本号比较,最新的版本号不大于当前的版本号
					doSplash(2500 - (System.currentTimeMillis() - last));
				} else {
					// apk片段文件存在
					if (file.exists()) {
						// A package left by an earlier download of this version is installed
						// without a new download or dialog.
						downComplete(file);
					} else {
						// 弹出版本更新提示对话框
						showVersionUpdate();
					}

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				UiUtils.showShortToast(SplashActivity.this, "网络错误，请稍候重试！");
				// An HTTP failure ends the splash instead of moving on to the next screen.
				finish();
			}
		});

	}

	/**
	 * 启动操作
	 */
	final void doSplash(final long waitTime) {// 停留在启动页时间
		long stayTime = 0;
		if (waitTime > 0) {
			stayTime = waitTime;
		}
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Equal stored "versionCode" and installed version code lead to login; a different
				// value leads to the guide page.
				if (spUtil.get("versionCode", Integer.class) == AppUtil
						.getVersionCode(SplashActivity.this)) {
					// 进入登录主页面
					Intent intent = new Intent(SplashActivity.this,
							LoginActivity.class);
					startActivity(intent);

				} else {
					// 进入指引页
					Intent intent = new Intent(SplashActivity.this,
							GuidePageActivity.class);
					startActivity(intent);
					// 删除文件
					if (file.exists()) {
						file.delete();
					}
				}
				finish();
			}
		}, stayTime);
	}

	/**
	 * 版本升级提示对话框
	 */
	final void showVersionUpdate() {
		// 打开对话框
		UiUtils.showCustomDialog(this, "版本更新",
				versionInServer.getDesc(), "更新", "退出",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DialogUtil.isDialogShowing = true;

						pb_progress.setVisibility(View.VISIBLE);

						sharedPreferencesUtil.put("versionInServerUrl",
								versionInServer.getUrl());

						Uri url = Uri.parse(versionInServer.getUrl());
						Request request = new Request(url);

						// 设置允许使用的网络类型，这里是移动网络和wifi都可以
						request.setAllowedNetworkTypes(Request.NETWORK_MOBILE
								| Request.NETWORK_WIFI);

						// 下载中显示通知栏
						request.setNotificationVisibility(
								DownloadManager.Request.VISIBILITY_VISIBLE);

						request.setAllowedOverRoaming(false);

						// The destination name is the fileName stored just below, so onResume
						// rebuilds file to this same path after a restart.
						request.setDestinationInExternalPublicDir(
								Environment.DIRECTORY_DOWNLOADS, fileName);
						spUtil.put("fileName", fileName);

						request.setTitle("更新");

						request.setDescription("示例应用正在下载");

						// Kept only in memory here; it reaches the preference when
						// queryDownloadStatus runs, and isDownloading turns true once the observer
						// sees the running download.
						lastDownloadId = downloadmanager.enqueue(request);

					}

				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// System.exit(0) after finish ends the whole process, not just this
						// screen.
						DialogUtil.isDialogShowing = true;

						// 退出当前界面
						finish();
						// 退出程序
						System.exit(0);
					}

				});
	}

	final void downComplete(File file) {
		DialogUtil.isDialogShowing = true;

		// Cleared before the signature check, so a rejected file does not make the next launch
		// believe a download is still running.
		isDownloading = false;

		spUtil.put("isDownloading", isDownloading);

		// A rejected file is deleted so the next check shows the update dialog instead of finding
		// the file and trying it again.
		if (!isSignedLikeThisApp(file)) {
			if (file.exists()) {
				file.delete();
			}
			UiUtils.showShortToast(SplashActivity.this, "网络错误，请稍候重试！");
			finish();
			return;
		}

		// 安装apk
		Intent intent = new Intent();

		intent.setAction(Intent.ACTION_VIEW);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// The reply arrives in onActivityResult under DOWNLOAD, which finishes the splash.
		startActivityForResult(intent, DOWNLOAD);
	}

	/**
	 * True only when the archive parses, has signatures, carries this app's package name and its
	 * signature array equals the installed app's element by element in order; a missing own
	 * package gives false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, own.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 可以通过查询每条下载任务的状态等来判断是否下载完成 根据downloadId查找下载任务对应的记录
	 */
	final void queryDownloadStatus(Long downloadId) {
		Query query = new Query();
		query.setFilterById(downloadId);
		// Stores the field lastDownloadId, not the queried downloadId.
		sharedPreferencesUtil.put("lastDownloadId", lastDownloadId);
		Cursor cursor = downloadmanager.query(query);

		queryCursor(cursor);
	}

	private void queryCursor(Cursor cursor) {
		// No row means DownloadManager no longer knows the id; the else branch then clears the
		// downloading flag.
		if (cursor != null && cursor.moveToFirst()) {

				pb_progress.setVisibility(View.VISIBLE);
				int bytesIdx = cursor
						.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
				final int total = cursor.getInt(bytesIdx);

				int currentIdx = cursor
						.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
				final int current = cursor.getInt(currentIdx);
				// Percentage in float: 3,000,000 of 12,000,000 bytes gives 0.25 * 100 = 25.
				pb_progress.setProgress((int) ((float) current / total * 100));

			// The text goes through the main-thread handler because this can run from the
			// observer, whose callbacks are not posted to a Looper.
			handler.post(new Runnable() {

				@Override
				public void run() {
					tv_progress.setText((int) ((float) current / total * 100)
							+ "%");
				}
			});

				// Written before the status switch, so states other than successful and running,
				// such as pending or paused, leave the flag true.
				spUtil.put("isDownloading", true);

			final int status = cursor.getInt(cursor
					.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			case DownloadManager.STATUS_SUCCESSFUL:
				isDownloading = false;
				spUtil.put("isDownloading", false);
				break;
			case DownloadManager.STATUS_RUNNING:
				isDownloading = true;
				spUtil.put("isDownloading", true);
				break;
			}
		} else {
			UiUtils.showLongToast(this, "下载任务被移除！");
			isDownloading = false;
			spUtil.put("isDownloading", false);
		}

	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);

		// Paired with the registration in onResume, so no status queries run while the screen is
		// paused.
		getContentResolver().unregisterContentObserver(downloadObserver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Paired with registerReceiver in processLogic.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case DOWNLOAD:
			finish();
			break;
		}
	}

	/**
	 * Turns each change under the downloads provider into a status query; it has no state of its
	 * own and reads the activity's id fields.
	 */
	class DownloadChangeObserver extends ContentObserver {

		public DownloadChangeObserver(Handler handler) {
			super(handler);
		}

		/**
		 * 当所监听的Uri发生改变时，就会回调此方法
		 */
		@Override
		public void onChange(boolean selfChange) {

			// The preference id wins so a download started before a restart is still followed; -1
			// falls back to this session's lastDownloadId.
			if (id != -1) {
				queryDownloadStatus(id);
			} else {
				queryDownloadStatus(lastDownloadId);
			}
		}

	}

}
