// Stands in for xUtils' HttpUtils (not served by a registry): sends a request or downloads a file with
// HttpURLConnection on a background thread and calls the RequestCallBack on the main thread. Every
// address goes through ServerAddress.resolve.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zenviro.doctor.util.ServerAddress;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private final int timeout;
	private final Handler main = new Handler(Looper.getMainLooper());

	public HttpUtils() {
		this(15000);
	}

	/**
	 * connTimeout is in milliseconds and limits both connecting and each read.
	 */
	public HttpUtils(int connTimeout) {
		timeout = connTimeout;
	}

	/**
	 * Sends the params as the request body; the answer body reaches onSuccess as a String, or
	 * onFailure for an HTTP error status or a network error.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		// Each call starts its own thread and returns nothing to cancel with, unlike xUtils, which
		// runs requests on a shared pool and returns an HttpHandler.
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = open(url);
					conn.setRequestMethod(method.name());
					conn.setDoOutput(true);
					params.writeTo(conn);
					int code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							body.write(buf, 0, n);
						}
						in.close();
					}
					String text = body.toString("UTF-8");
					if (code < 300) {
						success(callBack, new ResponseInfo<String>(text));
					} else {
						// Here msg is the response body, while xUtils passes the status line's
						// reason phrase.
						failure(callBack, new HttpException("HTTP " + code, null), text);
					}
				} catch (IOException e) {
					failure(callBack, new HttpException(e.toString(), e), e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * Saves the answer to target (creating its folder), reporting progress through onLoading; a
	 * failed download leaves no file behind. The callers only download files that are missing, so
	 * autoResume has nothing to resume.
	 */
	public void download(final String url, final String target, boolean autoResume,
			final RequestCallBack<File> callBack) {
		new Thread() {
			@Override
			public void run() {
				File file = new File(target);
				try {
					HttpURLConnection conn = open(url);
					int code = conn.getResponseCode();
					if (code >= 300) {
						failure(callBack, new HttpException("HTTP " + code, null), conn.getResponseMessage());
						return;
					}
					long total = conn.getContentLength();
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						long current = 0;
						long reported = 0;
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							current += n;
							if (current - reported >= 65536) {
								// Progress is posted after each 64 KiB read rather than at xUtils'
								// timed rate.
								loading(callBack, total > 0 ? total : current, current);
								reported = current;
							}
						}
						loading(callBack, total > 0 ? total : current, current);
					} finally {
						out.close();
						in.close();
					}
					success(callBack, new ResponseInfo<File>(file));
				} catch (IOException e) {
					file.delete();
					failure(callBack, new HttpException(e.toString(), e), e.getMessage());
				}
			}
		}.start();
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(ServerAddress.resolve(url)).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		return conn;
	}

	private <T> void success(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private void failure(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	private void loading(final RequestCallBack<?> callBack, final long total, final long current) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}
}
