// Stand-in for the platform's HTTP server: one area's handler class registers its paths here.
package com.zenviro.stubserver;

/**
 * An area's handler class, e.g. CoreArea. StubServer.AREAS names the classes; one that is missing
 * is skipped.
 */
public interface Area {
	void register(StubServer server);
}
