/*
 * Wraps one POST. The constructors build a JsonRequestController carrying the context, address,
 * parameters, progress settings and listener, and execute starts the send. Nothing goes out until
 * execute is called.
 */
package com.zenviro.doctor.util;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 网络请求入口：POST url，自动带上登录的 token 和 imei，返回的 json 交给 OnLoadListener。
 * 具体工作由 JsonRequestController 完成（含 token 过期后的自动登录）。
 */
public class HttpRequest {

	public interface OnLoadListener {
		public void onLoadSuccess(JSONObject response);

		public void onLoadFailure(String errorMsg);
	}

	private JsonRequestController controller;

	/**
	 * 显示可取消的进度条
	 */
	public HttpRequest(Context context, String url, RequestParams params,
			OnLoadListener listener) {
		// The short form shows the progress dialog and lets the user cancel it.
		this(context, url, params, true, true, listener);
	}

	/**
	 * @param showProgress 是否显示进度条
	 * @param cancelable 进度条能否取消
	 */
	public HttpRequest(Context context, String url, RequestParams params,
			boolean showProgress, boolean cancelable, OnLoadListener listener) {
		controller = new JsonRequestController(context, url, params,
				showProgress, cancelable, listener);
	}

	/**
	 * 执行网络请求
	 */
	public void execute() {
		controller.sendRequest();
	}
}
