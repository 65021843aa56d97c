/*
 * Sends a POST request carrying the stored token and imei while a non-cancelable progress dialog
 * shows. StatusResponseHandler handles the reply and calls back into handleStatus, doLogin or
 * showReloginDialog. Depending on the status, the JSON goes to the LoadListener, a toast appears,
 * the same request is resent, or an automatic login runs with the saved name and password. After a
 * login, the response handlers store the new token here and call sendRequest again. context,
 * token, prefs and listener are package-visible because those handler classes read and write them.
 */
package com.zenviro.doctor.util;

import android.content.Context;
import android.content.DialogInterface;

import com.lidroid.xutils.http.client.HttpRequest;
import com.zenviro.doctor.view.ui.CustomProgressDialog;

import org.json.JSONObject;

public class LoginController {

	public interface LoadListener {
		public void onLoadSuccess(JSONObject response);

		public void onLoadFailure(String errorMsg);
	}

	/**
	 * The same params object is reused by every resend from this controller, and sendRequest adds
	 * the token and imei to it each time.
	 */
	private com.lidroid.xutils.http.RequestParams params;

	private String url;

	/**
	 * LoadListener
	 */
	LoadListener listener;

	private com.lidroid.xutils.HttpUtils client;

	/**
	 * context activity执行的上下文
	 */
	Context context;

	/**
	 * 登录令牌
	 */
	String token;

	/**
	 * imei值 每次登陆都会对这个东西进行 设置参数 所以先保存
	 */
	private String imei;

	/**
	 * 进度条
	 */
	private CustomProgressDialog progressDialog;
	
	/**
	 * When false, success and error paths leave the dialog up for the caller to close.
	 */
	boolean dismissOnSuccess = true;

	private boolean showProgress = true;

	PreferencesUtil prefs;

	/**
	 * Limits the 1025 status to a single resend per controller instance.
	 */
	private boolean firstRetry = true;
	
	/**
	 * A separate preference store named "savedip"; its "ip" entry is sent as cip on login.
	 */
	private PreferencesUtil ipStore;

	public LoginController(Context context, String url, com.lidroid.xutils.http.RequestParams params,
			LoadListener listener) {
		this.context = context;
		this.url = url;
		if (params != null) {
			this.params = params;
		} else {
			this.params = new com.lidroid.xutils.http.RequestParams();
		}
		this.listener = listener;
		client = new com.lidroid.xutils.HttpUtils(20000);
		progressDialog = new CustomProgressDialog(context);
		progressDialog.setCancelable(false);
		// keyListener is declared further down, but field initializers run before the constructor
		// body, so it is already set here.
		progressDialog.setOnKeyListener(keyListener);
		prefs = new PreferencesUtil(context);
		// Token and imei are read once here; later logins update the token field directly, not
		// this read.
		token = prefs.get("token", String.class);
		imei = prefs.get("imei", String.class);
		ipStore = new PreferencesUtil(context, "savedip");
	}

	/**
	 * 执行网络请求 这个方法是请求入口
	 */
	public void sendRequest() {
		// Reads the current token field, so a token stored by a login handler is used on the
		// resend.
		params.addBodyParameter("token", token);
		params.addBodyParameter("imei", imei);
		if (showProgress && progressDialog != null) {
			progressDialog.show();
		}
		client.send(HttpRequest.HttpMethod.POST, url, params,
				new StatusResponseHandler(this));
	}

	/**
	 * 处理返回的状态
	 */
	final void handleStatus(String errorNo, JSONObject response) {
		try {
			// An error value that is not numeric, including an empty one, lands in the catch below
			// and counts as success. A number with no case does nothing, leaving the dialog as it
			// is.
			switch (Integer.parseInt(errorNo)) {
			
			case 1000:
				UiUtils.showShortToast(context, "请输入全部内容");
				hideProgressIfNeeded();
				break;
			case 1001:
				UiUtils.showShortToast(context, "输入的内容不正确");
				hideProgressIfNeeded();
				break;
			case 1002:
				// 成功返回数据
				listener.onLoadSuccess(response);
				hideProgressIfNeeded();
				break;
			case 1022:
				listener.onLoadSuccess(response);
				hideProgressIfNeeded();
				break;
			case 1018:
				showToast("图片超过限制张数");
				hideProgressIfNeeded();
				break;
			case 1019:
				showToast("图片大小不能大于10M");
				hideProgressIfNeeded();
				break;
			// Adds the stored appid to the shared params before resending.
			case 1003:
				String appId = prefs.get("appid", String.class);
				params.addBodyParameter("appid", appId);
				sendRequest();
				break;
			case 1020:
				sendRequest();
				break;
			case 1025:
				// 只重试一次
				if (firstRetry) {
					firstRetry = false;
					sendRequest();
				} else {
					listener.onLoadSuccess(response);
					hideProgressIfNeeded();
				}
				break;
			case 1023:
				doLogin();
				break;
			case 1024:
				listener.onLoadSuccess(response);
				hideProgressIfNeeded();
				break;
			case 1021://非图片上传
				showToast("您上传的不是图片,请选择图片上传!");
				hideProgressIfNeeded();
				break;
			case 1028:
				doLogin();
				break;
			default:
				break;
			}
		} catch (NumberFormatException e) {
			listener.onLoadSuccess(response);
			hideProgressIfNeeded();
		}
	}

	private void hideProgressIfNeeded() {
		// Used by error branches as well, so dismissOnSuccess also governs whether error toasts
		// close the dialog.
		if(dismissOnSuccess)
			dismissProgress();
	}

	/**
	 * 内部工作的 tost
	 */
	private void showToast(String msg) {
		UiUtils.showLongToast(context, msg);
	}

	/**
	 * 自动登录
	 */
	final void doLogin() {
		// A local params object shadows the field, so the login body does not carry the original
		// request's parameters.
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		String loginname = prefs.get("loginname", String.class);
		String password = prefs.get("password", String.class);

		// 判断将得到的账号密码，一旦有，登录
		if (loginname != null && loginname.length() > 0 && password != null
				&& password.length() > 0) {
			params.addBodyParameter("docname", loginname);
			params.addBodyParameter("password", password);
			params.addBodyParameter("imei", imei);
			params.addBodyParameter("cip", ipStore.get("ip", String.class));
			params.addBodyParameter("sysinfo", "Android");
			client.send(
					HttpRequest.HttpMethod.POST,
					"https://www.doctor-service.example/app/mobiledoctorlogin.do",
					params, new LoginResponseHandler(this));
		} else {
			// 账号密码错误（没账号密码 也 是错）
			hideProgressIfNeeded();
			UiUtils.showShortToast(context, "用户名或密码错误！");
		}
	}

	/**
	 * Unlike doLogin, this sends no sysinfo, skips the empty check, and hands the reply to
	 * TokenResponseHandler instead of LoginResponseHandler.
	 */
	final void loginSilently() {
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		// 取出密码 开始执行请求
		String loginname = prefs.get("loginname", String.class);
		String password = prefs.get("password", String.class);
		params.addBodyParameter("docname", loginname);
		params.addBodyParameter("password", password);
		params.addBodyParameter("imei", imei);
		params.addBodyParameter("cip", ipStore.get("ip", String.class));
		client.send(
				HttpRequest.HttpMethod.POST,
				"https://www.doctor-service.example/app/mobiledoctorlogin.do",
				params, new TokenResponseHandler(this));
	}

	/**
	 * The positive button runs loginSilently through RetryClickListener; the negative one logs out
	 * through LogoutClickListener.
	 */
	final void showReloginDialog(String message) {
		UiUtils.showCustomDialog(context, "下线通知",
				message, "重新登录", "退出", new RetryClickListener(this),
				new LogoutClickListener(this));
	}

	/**
	 * CancelKeyListener
	 */
	private DialogInterface.OnKeyListener keyListener = new CancelKeyListener(this);

	/**
	 * 隐藏进度条
	 */
	final void dismissProgress() {
		// The isShowing check makes repeated calls do nothing after the first dismissal.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
