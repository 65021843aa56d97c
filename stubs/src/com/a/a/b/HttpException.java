// Stands in for xUtils' HttpException (com.lidroid.xutils.exception.HttpException), kept under the
// shrunk package name the app uses: the error handed to RequestCallBack.onFailure.
package com.a.a.b;

public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
