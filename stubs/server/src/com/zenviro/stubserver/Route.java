// Stand-in for the platform's HTTP server: one answer of the stub server, given the parsed request.
package com.zenviro.stubserver;

public interface Route {
	Reply handle(Request req) throws Exception;
}
