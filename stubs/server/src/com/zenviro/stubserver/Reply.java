// Stand-in for the platform's HTTP server: an answer (HTTP code, content type, body).
package com.zenviro.stubserver;

import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Reply {
	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

	final int code;
	final String type;
	final byte[] body;

	public Reply(int code, String type, byte[] body) {
		this.code = code;
		this.type = type;
		this.body = body;
	}

	public static Reply json(JsonElement json) {
		return text("application/json;charset=UTF-8", GSON.toJson(json));
	}

	public static Reply text(String type, String text) {
		return new Reply(200, type, text.getBytes(StandardCharsets.UTF_8));
	}

	/** {"status":1,"success":value}; value may be a JsonElement, a String, a number or a bean. */
	public static Reply ok(Object value) {
		return json(envelope(1, value));
	}

	/** {"status":1,"success":value} as an object, for answers that carry more top-level fields. */
	public static JsonObject envelope(int status, Object value) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.add("success", GSON.toJsonTree(value));
		return o;
	}

	/** {"status":status,"error":error}. */
	public static Reply fail(int status, String error) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("error", error);
		return json(o);
	}

	public static Reply notFound(String what) {
		return new Reply(404, "text/plain;charset=UTF-8", ("not found: " + what).getBytes(StandardCharsets.UTF_8));
	}
}
