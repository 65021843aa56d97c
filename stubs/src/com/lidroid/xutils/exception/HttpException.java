// Stands in for xUtils' HttpException (not served by a registry): the error handed to
// RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	/**
	 * There is no status code here; xUtils' getExceptionCode is absent.
	 */
	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
