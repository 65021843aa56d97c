package com.zenviro.doctor.service;

import com.a.a.c.a.d;
import com.a.a.c.e;

class CrashUploadCallback extends d<String> {
final PostCrashService service;


CrashUploadCallback(PostCrashService service){
	this.service=service;
}
	@Override
	public void onFailure(com.a.a.b.b arg0, String arg1) {

		if (service.hasCrashFiles()) {
service.uploadCrashFiles();
		}

	}

	@Override
	public void onSuccess(e<String> arg0) {

		service.deleteCrashFiles();
		service.running=false;


	}

}
