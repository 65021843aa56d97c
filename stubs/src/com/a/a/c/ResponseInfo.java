// Stands in for xUtils' ResponseInfo (com.lidroid.xutils.http.ResponseInfo), kept under the shrunk
// package name the app uses: carries the answer (a String body or a downloaded File) in `result`.
package com.a.a.c;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
