/*
 * HTTP callback for the crash-log upload. On failure it rescans the crash folder and sends again
 * whenever files remain. On success it deletes the listed files and clears the service's running
 * flag.
 */
package com.zenviro.doctor.service;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.ResponseInfo;

class CrashUploadCallback extends RequestCallBack<String> {
final PostCrashService service;


CrashUploadCallback(PostCrashService service){
	this.service=service;
}
	@Override
	public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {

		if (service.hasCrashFiles()) {
service.uploadCrashFiles();
		}

	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {

		service.deleteCrashFiles();
		service.running=false;


	}

}
