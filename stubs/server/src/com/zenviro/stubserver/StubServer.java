// Stand-in for the platform's HTTP server: starts it, routes each request by its path, checks tokens.
package com.zenviro.stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Routes by the last path segment only ("/service/mobiledoctorlogin.do" -> "mobiledoctorlogin.do",
 * "/doctor.xml" -> "doctor.xml"): the hosts and folders in the app's addresses differ only by
 * anonymisation. A path with no route is served from the stored files, else 404.
 */
public class StubServer {
	/** The areas' handler classes in this package; one that is missing is skipped. */
	static final String[] AREAS = { "CoreArea", "PatientsArea", "RecordsArea", "ChatArea", "BlogArea", "ReserveArea", "ProfileArea", "SettingsArea" };

	private final HttpServer http;
	private final Core core;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, Boolean> open = new HashMap<String, Boolean>();

	private StubServer(int port) throws IOException {
		core = new Core();
		for (String name : AREAS) {
			Class<?> area;
			try {
				area = Class.forName(StubServer.class.getPackage().getName() + "." + name);
			} catch (ClassNotFoundException e) {
				continue;
			}
			try {
				((Area) area.getDeclaredConstructor().newInstance()).register(this);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	/** Starts the server from the seed on the port (0 = a free one). */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The data, for tests that set up or check a state. */
	public Core core() {
		return core;
	}

	/** Registers a route that needs a valid token; req.doctor is set when it runs. */
	public void route(String key, Route route) {
		add(key, route, false);
	}

	/** Registers a route that takes no token (login, the version file, ...). */
	public void openRoute(String key, Route route) {
		add(key, route, true);
	}

	private void add(String key, Route route, boolean isOpen) {
		if (routes.put(key, route) != null) {
			throw new IllegalStateException("two routes for " + key);
		}
		open.put(key, isOpen);
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try (InputStream in = ex.getRequestBody()) {
			String path = ex.getRequestURI().getPath();
			Request req = new Request(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
					ex.getRequestHeaders().getFirst("Host"), ex.getRequestHeaders().getFirst("Content-Type"), Core.readAll(in));
			String key = path.substring(path.lastIndexOf('/') + 1);
			Route route = routes.get(key);
			synchronized (core) {
				if (route == null) {
					byte[] file = core.file(path);
					reply = file != null ? new Reply(200, contentType(path), file) : Reply.notFound(path);
				} else {
					reply = open.get(key) ? null : core.checkToken(req);
					if (reply == null) {
						reply = route.handle(req);
					}
				}
			}
			if (reply.code == 404) {
				System.err.println("stub server: no route or file for " + path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private static String contentType(String path) {
		String p = path.toLowerCase();
		return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
				: p.endsWith(".gif") ? "image/gif" : p.endsWith(".mp3") ? "audio/mpeg" : p.endsWith(".mp4") ? "video/mp4"
				: p.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
	}

	/** Starts on the port given (default 8765) and prints the base URL. */
	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println(server.baseUrl());
	}
}
