/*
 * Feature-introduction screen that shows a static layout. From processLogic it sends a request
 * with no parameters to the about endpoint through the app's HttpRequest helper. The JSON reply is
 * only written to the debug log and failures are ignored, so what the user sees comes entirely
 * from the layout.
 */
package com.zenviro.doctor.view;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.LogUtils;

import org.json.JSONObject;

public class AboutZenviroActivity extends BaseActivity{

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_about_zenviro);
		setShownTitle(R.string.function_introduce);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		
	}

	@Override
	protected void addListener() {
		
	}

	@Override
	protected void processLogic() {
		getDataFromServer();
	}

	/**
	 * 从服务器获取关于我们的信息
	 */
	protected void getDataFromServer() {
		RequestParams params = new RequestParams();
		new HttpRequest(this, "https://www.app.example/app/mobileabout.do", params, new HttpRequest.OnLoadListener() {
			
			@Override
			public void onLoadSuccess(JSONObject jsonObject) {
				LogUtils.log("AppDebug", jsonObject.toString());
			}
			
			@Override
			public void onLoadFailure(String response) {
				
			}
		}).execute();
		
	}
}
