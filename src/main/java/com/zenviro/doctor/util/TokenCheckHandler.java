/*
 * Handles a JSON login reply for JsonRequestController. Status 1 saves success.token and resends.
 * Status 0 quits to LoginActivity and clears preferences. For other statuses, success.type 0 quits
 * with a toast, and any other type saves success.data.token and resends. Failures close the
 * progress dialog and report the throwable's message, or the HTTP status code when there is no
 * throwable.
 */
package com.zenviro.doctor.util;

import android.content.Intent;

import com.zenviro.doctor.view.LoginActivity;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

class TokenCheckHandler extends com.loopj.android.http.JsonHttpResponseHandler {
	final JsonRequestController controller;
	TokenCheckHandler(JsonRequestController controller) {
		this.controller = controller;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		// optInt yields 0 for a missing or non-numeric status, so such a reply takes the logout
		// branch.
		int status = response.optInt("status");
		if(1 == status) {
			JSONObject success = response.optJSONObject("success");
        	controller.token = success.optString("token");
        	// Storing the token in preferences as well as on the controller lets later controllers
        	// read it at startup.
        	controller.prefs.put("token", controller.token);
        	controller.sendRequest();
		} else if(0 == status) {
			Intent i = new Intent("com.zenviro.doctor.quit");  
	        controller.context.sendBroadcast(i);  
            Intent intent = new Intent(controller.context, LoginActivity.class);  
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
            controller.context.startActivity(intent);
            controller.prefs.clear();
		} else {
			JSONObject success = response.optJSONObject("success");
        	// optInt also turns a string "0" into 0, so both forms select the logout path.
        	if(success.optInt("type") == 0) {
        		Intent i = new Intent("com.zenviro.doctor.quit");  
		        controller.context.sendBroadcast(i);  
        		UiUtils.showShortToast(controller.context, "用户名或密码错误,重新进行登录");
        		Intent intent = new Intent(controller.context, LoginActivity.class);  
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		        controller.context.startActivity(intent);
		        controller.prefs.clear();
        	} else {
        		JSONObject data = success.optJSONObject("data");
            	controller.token = data.optString("token");
            	controller.prefs.put("token", controller.token);
            	controller.sendRequest();
        	}
		}
		// The base class receives the reply only after the branch above has run.
		super.onSuccess(statusCode, headers, response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		controller.dismissProgress();
		// Example: with no throwable and status code 500, the listener receives "500".
		controller.listener.onLoadFailure(throwable != null ? throwable.getMessage() + "" : String.valueOf(statusCode));
	}
}
