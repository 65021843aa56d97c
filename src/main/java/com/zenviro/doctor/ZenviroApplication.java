package com.zenviro.doctor;

import android.app.Application;
import android.os.Environment;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.c.a.a.a.a.b;
import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.zenviro.doctor.util.CrashHandler;
import com.zenviro.doctor.util.PreferencesUtil;

import java.io.File;

/**
 * Runs once per process. Order: image config, crash handler, push init, then push on or off from
 * the saved ids.
 */
public class ZenviroApplication extends Application {

	@Override
	public void onCreate() {
		// 初始化ImageLoader
		e_2 config = new e_2.a_2(
				this)
				.a(
						new b(new File(Environment
								.getExternalStorageDirectory() + File.separator
								+ "medapp" + File.separator)))
				.a();
		d_2.a().a(config);

		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());

		// 初始化 JPush
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		
		//检查是否保存了appid和docid
	  	PreferencesUtil preferences = new PreferencesUtil(this);
	  	String appid = (String) preferences.getValue("appid", String.class);
	  	String docid = (String) preferences.getValue("docid", String.class);
	  	// Push stays on only while both appid and docid are stored; a missing or empty one stops
	  	// it.
	  	if(TextUtils.isEmpty(appid) || TextUtils.isEmpty(docid)){
	  		//停止推送
	  		if(!JPushInterface.isPushStopped(this)){
	  			JPushInterface.stopPush(this);
	  		}
	  	}else{
	  		if(JPushInterface.isPushStopped(this)){
	  			//恢复推送
	  			 JPushInterface.resumePush(this);
	  		}
	  	}
		
		super.onCreate();

	}

}
