/*
 * Prepares shared services when the app process starts: the global image loader with its disk
 * cache and URI rewriting, the crash handler, a service that sends logs left by an earlier crash,
 * and the push client. Push delivery is then stopped unless both appid and docid hold non-empty
 * values in preferences, and resumed when both are present but push is stopped.
 */
package com.zenviro.doctor;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.zenviro.doctor.service.PostCrashService;
import com.zenviro.doctor.util.CrashHandler;
import com.zenviro.doctor.util.PreferencesUtil;
import com.zenviro.doctor.util.ServerAddress;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs once per process. Order: image config, crash handler and the upload of earlier crash logs,
 * push init, then push on or off from the saved ids.
 */
public class ZenviroApplication extends Application {

	@Override
	public void onCreate() {
		// 初始化ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.diskCache(
						new UnlimitedDiskCache(new File(Environment
								.getExternalStorageDirectory() + File.separator
								+ "medapp" + File.separator)))
				.imageDownloader(new BaseImageDownloader(this) {
					@Override
					protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
						// Only network fetches pass through ServerAddress.resolve; the base
						// downloader sends http and https URIs here, so file, asset and drawable
						// URIs are not rewritten.
						return super.getStreamFromNetwork(ServerAddress.resolve(imageUri), extra);
					}
				})
				.build();
		ImageLoader.getInstance().init(config);

		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		// 上传上次崩溃留下的日志
		startService(new Intent(this, PostCrashService.class));

		// 初始化 JPush
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		
		//检查是否保存了appid和docid
	  	PreferencesUtil preferences = new PreferencesUtil(this);
	  	String appid = preferences.get("appid", String.class);
	  	String docid = preferences.get("docid", String.class);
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
