// Stands in for xUtils' RequestCallBack (com.lidroid.xutils.http.callback.RequestCallBack), kept
// under the shrunk package name the app uses. HttpUtils calls it on the main thread.
package com.a.a.c.a;

import com.a.a.b.HttpException;
import com.a.a.c.ResponseInfo;

public abstract class RequestCallBack<T> {

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	/**
	 * Download progress in bytes; isUploading is always false here.
	 */
	public void onLoading(long total, long current, boolean isUploading) {
	}
}
