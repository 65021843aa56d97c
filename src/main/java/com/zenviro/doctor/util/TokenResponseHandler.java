/*
 * Handles the reply to loginSilently, which runs after the relogin dialog's retry button. Status 1
 * stores the new token, broadcasts the quit action and reopens LoginActivity with CLEAR_TOP,
 * keeping preferences. Status 0, and success.type 0 for other statuses, log out to LoginActivity
 * and clear preferences. Any other type saves success.data.token and resends the original request.
 * Network failures go to the listener and close the progress dialog.
 */
package com.zenviro.doctor.util;

import android.content.Intent;

import com.zenviro.doctor.view.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

class TokenResponseHandler extends com.lidroid.xutils.http.callback.RequestCallBack<String> {
	final LoginController controller;
	TokenResponseHandler(LoginController controller) {
		this.controller = controller;
	}

	@Override
	public void onFailure(com.lidroid.xutils.exception.HttpException t, String msg) {
		// Appending an empty string turns a null message into "null" for the listener.
		controller.listener.onLoadFailure(msg + "");
		controller.dismissProgress();
	}

	@Override
	public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
		String result = responseInfo.result;
		// 返回得到的json数据
		try {
			JSONObject json = new JSONObject(result);
			// optInt gives 0 when status is missing or not numeric, which sends the reply down the
			// logout branch.
			int status = json.optInt("status");
			// 登陆成功 进行跳转
			if (1 == status) {
				JSONObject success = json.optJSONObject("success");
				controller.token = success.optString("token");
				controller.prefs.put(
						"token", controller.token);
				Intent i = new Intent("com.zenviro.doctor.quit");  
	            controller.context.sendBroadcast(i); 
	            Intent intent = new Intent(controller.context, 
	            		LoginActivity.class);  
	            // Unlike the status 0 branch, preferences are not cleared here, so the token just
	            // stored survives.
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
	            controller.context.startActivity(intent);
			} else if(status == 0) {
				Intent i = new Intent("com.zenviro.doctor.quit");  
	            controller.context.sendBroadcast(i); 
	            Intent intent = new Intent(controller.context, LoginActivity.class);  
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	            controller.context.startActivity(intent);
	            controller.prefs.clear();
			} else {
				JSONObject success = json.optJSONObject("success");
				// The type is read with optInt here, so a string "0" and a missing type both count
				// as 0 and log out.
				int type = success.optInt("type");
				if (0 == type) {
					Intent i = new Intent("com.zenviro.doctor.quit");  
		            controller.context.sendBroadcast(i);
					UiUtils.showShortToast(controller.context, "用户名或密码错误,重新进行登录");
					Intent intent = new Intent(controller.context, LoginActivity.class);  
		            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		            controller.context.startActivity(intent);
		            controller.prefs.clear();
				} else {
					// 保存新的token并重新请求
					JSONObject data = success.optJSONObject("data");
					// optString returns "" when data has no token, and that empty token is then
					// stored and sent.
					controller.token = data.optString("token");
					controller.prefs.put("token", controller.token);
					controller.sendRequest();
				}
			}
		} catch (JSONException e) {
			// Malformed JSON is only printed; the listener is not told and the dialog is not
			// dismissed.
			e.printStackTrace();
		}
	}
}
