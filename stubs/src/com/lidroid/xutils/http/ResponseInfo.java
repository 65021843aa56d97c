// Stands in for xUtils' ResponseInfo (not served by a registry): carries the answer (a String body or a
// downloaded File) in `result`.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/**
	 * Only the result is held; xUtils' status code, reason phrase and content length are absent.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
