/*
 * Parses the reply to sendRequest and dispatches on its status field. Status 1 passes the JSON to
 * the listener, 2 triggers doLogin, and 3 shows the relogin dialog with the decoded error text.
 * Any other status hands the error field to handleStatus as a code.
 */
package com.zenviro.doctor.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class StatusResponseHandler extends com.lidroid.xutils.http.callback.RequestCallBack<String> {
	final LoginController controller;
	StatusResponseHandler(LoginController controller) {
		this.controller = controller;
	}

	@Override
	public void onFailure(com.lidroid.xutils.exception.HttpException t, String msg) {
		controller.listener.onLoadFailure(msg + "");
		controller.dismissProgress();
	}

	@Override
	public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
		String result = responseInfo.result;
		// An empty body calls nothing, so the listener is not told and the dialog stays up.
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);
				if(1 == json.optInt("status")) {
					//成功
					controller.listener.onLoadSuccess(json);
					if(controller.dismissOnSuccess) {
						controller.dismissProgress();
					}
				} else if(2 == json.optInt("status")) {
					controller.doLogin();
				} else if(3 == json.optInt("status")) {
					String error = json.optString("error");
					controller.showReloginDialog(StringUtils.decode(error));
				} else {
					String error = json.optString("error");
					// optString returns "" for a missing key, never null. handleStatus then fails
					// to parse "" and hands the response to the listener as success.
					if(error != null) {
						controller.handleStatus(error, json);
					}
				}    
				
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse error closes the dialog whatever dismissOnSuccess says.
				controller.dismissProgress();
				StringUtils.handleJsonError(controller.context);
			}
		}
	}

}
