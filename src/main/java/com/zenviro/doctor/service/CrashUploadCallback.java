package com.zenviro.doctor.service;

import com.a.a.c.a.RequestCallBack;
import com.a.a.c.ResponseInfo;

class CrashUploadCallback extends RequestCallBack<String> {
final PostCrashService service;


CrashUploadCallback(PostCrashService service){
	this.service=service;
}
	@Override
	public void onFailure(com.a.a.b.HttpException arg0, String arg1) {

		if (service.hasCrashFiles()) {
service.uploadCrashFiles();
		}

	}

	@Override
	public void onSuccess(ResponseInfo<String> arg0) {

		service.deleteCrashFiles();
		service.running=false;


	}

}
