// Stands in for xUtils' HttpRequest (com.lidroid.xutils.http.client.HttpRequest), kept under the
// shrunk package name the app uses: only its HttpMethod enum is used, to choose the method for
// HttpUtils.send.
package com.a.a.c.b;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
