// Stands in for xUtils' RequestCallBack (not served by a registry). HttpUtils calls it on the main
// thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/**
	 * xUtils also calls onStart and onCancelled, which this class lacks.
	 */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	/**
	 * Download progress in bytes; isUploading is always false here.
	 */
	public void onLoading(long total, long current, boolean isUploading) {
	}
}
