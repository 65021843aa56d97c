/*
 * Sends one POST carrying the stored token and imei, shows an optional progress dialog, and routes
 * the JSON reply by its status field. Status 2 triggers a login with the saved credentials whose
 * reply goes to TokenCheckHandler, and status 3 shows a sign-out dialog. Everything else goes to
 * onLoadSuccess, including a missing status, which reads as 0. The token and imei are read from
 * preferences once, in the constructor. The context, prefs, token and listener fields are
 * package-private, so other classes in this package can reach them.
 */
package com.zenviro.doctor.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.view.LoginActivity;
import com.zenviro.doctor.view.ui.CustomProgressDialog;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * HttpRequest 的 loopj 实现（LoginController 的 loopj 版）：
 * 带上 token 和 imei POST 请求；status 2（token 过期）时用保存的账号密码自动登录，
 * 由 TokenCheckHandler 保存新 token 并重发；status 3（被挤下线）时弹出下线通知，
 * 重新登录由 TokenRefreshHandler 处理；其余结果交给调用者。
 */
class JsonRequestController {

	private static final String LOGIN_URL = "https://www.doctor-service.example/app/mobiledoctorlogin.do";

	/**
	 * 每个请求自己的 client（同 PatientGroupChangeActivity）：共用一个时，同时发出的请求偶尔拿到已关闭的连接
	 * （Connection has been shut down），请求失败
	 */
	private final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * context activity执行的上下文
	 */
	Context context;

	PreferencesUtil prefs;

	/**
	 * 登录令牌
	 */
	String token;

	private String imei;

	private String url;

	private RequestParams params;

	HttpRequest.OnLoadListener listener;

	/**
	 * 进度条，不显示时为 null
	 */
	private CustomProgressDialog progressDialog;

	JsonRequestController(Context context, String url, RequestParams params,
			boolean showProgress, boolean cancelable, HttpRequest.OnLoadListener listener) {
		this.context = context;
		this.url = url;
		// A null params becomes an empty set, so sendRequest can always add token and imei.
		if (params != null) {
			this.params = params;
		} else {
			this.params = new RequestParams();
		}
		this.listener = listener;
		if (showProgress) {
			progressDialog = new CustomProgressDialog(context);
			progressDialog.setCancelable(cancelable);
		}
		prefs = new PreferencesUtil(context);
		token = prefs.get("token", String.class);
		imei = prefs.get("imei", String.class);
	}

	/**
	 * 发送请求（重发时 token 换成新的）
	 */
	void sendRequest() {
		// put replaces earlier values. Calling sendRequest again after the token field has changed
		// therefore sends the new token rather than a second copy.
		params.put("token", token);
		params.put("imei", imei);
		// The isShowing check stops a resend from showing the dialog a second time while it is
		// still up.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		client.post(context, ServerAddress.resolve(url), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				handleResponse(responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dismissProgress();
				// A null exception message becomes the text null through the string concatenation.
				// With no exception, the status code is passed as text, such as 500.
				listener.onLoadFailure(error != null ? error.getMessage() + "" : String.valueOf(statusCode));
			}
		});
	}

	final void handleResponse(byte[] responseBody) {
		JSONObject json;
		try {
			// An empty, non-JSON or null body lands in the catch and is reported as a failure.
			json = new JSONObject(new String(responseBody, "UTF-8"));
		} catch (Exception e) {
			dismissProgress();
			listener.onLoadFailure(e.getMessage() + "");
			return;
		}
		int status = json.optInt("status");
		// The dialog is left up here, so it stays visible through the login and the resend.
		if (2 == status) {
			// token 过期，自动登录后重发
			doLogin();
		} else if (3 == status) {
			dismissProgress();
			showReloginDialog(StringUtils.decode(json.optString("error")));
		} else {
			dismissProgress();
			listener.onLoadSuccess(json);
		}
	}

	/**
	 * 自动登录，成功后 TokenCheckHandler 重发请求
	 */
	final void doLogin() {
		String loginname = prefs.get("loginname", String.class);
		String password = prefs.get("password", String.class);
		// Both saved values must be non-empty. Otherwise the dialog is closed and a toast is
		// shown, and the listener gets no callback for this request.
		if (loginname != null && loginname.length() > 0 && password != null
				&& password.length() > 0) {
			RequestParams loginParams = new RequestParams();
			loginParams.put("docname", loginname);
			loginParams.put("password", password);
			loginParams.put("imei", imei);
			loginParams.put("sysinfo", "Android");
			client.post(context, ServerAddress.resolve(LOGIN_URL), loginParams,
					new TokenCheckHandler(this));
		} else {
			dismissProgress();
			UiUtils.showShortToast(context, "用户名或密码错误！");
		}
	}

	/**
	 * 下线通知：重新登录或退出
	 */
	final void showReloginDialog(String message) {
		UiUtils.showCustomDialog(context, "下线通知", message, "重新登录", "退出",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The first button logs in again with the stored name and password and
						// hands the reply, with this controller, to TokenRefreshHandler.
						RequestParams loginParams = new RequestParams();
						loginParams.put("docname", prefs.get("loginname", String.class));
						loginParams.put("password", prefs.get("password", String.class));
						loginParams.put("imei", imei);
						client.post(context, ServerAddress.resolve(LOGIN_URL), loginParams,
								new TokenRefreshHandler(JsonRequestController.this));
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The second button broadcasts the quit action and opens the login screen
						// in a new task. It then clears every default preference, including the
						// saved token and credentials.
						context.sendBroadcast(new Intent("com.zenviro.doctor.quit"));
						Intent intent = new Intent(context, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						prefs.clear();
					}
				});
	}

	final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
