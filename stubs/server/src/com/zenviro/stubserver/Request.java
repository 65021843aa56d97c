// Stand-in for the platform's HTTP server: a parsed request (query, form-urlencoded or multipart body).
package com.zenviro.stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

public class Request {
	/** One file part of a multipart body. */
	public static class Upload {
		public String name, filename, type;
		public byte[] data;
	}

	public final String method, path, host;
	/** Every value sent under each name, in order (query first, then body). */
	public final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
	public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
	/** Set by StubServer for routes that need a token: the session row and its doctor row. */
	public JsonObject session, doctor;

	Request(String method, String path, String query, String host, String contentType, byte[] body) {
		this.method = method;
		this.path = path;
		this.host = host;
		parseForm(query);
		String type = contentType == null ? "" : contentType.toLowerCase();
		if (type.startsWith("multipart/")) {
			parseMultipart(body, contentType.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** The first value sent under name, or null. */
	public String param(String name) {
		List<String> values = params.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	/** The first value sent under name, or def when absent or empty. */
	public String param(String name, String def) {
		String v = param(name);
		return v == null || v.length() == 0 ? def : v;
	}

	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(param(name, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The doctor's docid of a route that needs a token. */
	public int docid() {
		return Core.num(doctor, "docid");
	}

	private void add(String name, String value) {
		List<String> values = params.get(name);
		if (values == null) {
			values = new ArrayList<String>();
			params.put(name, values);
		}
		values.add(value);
	}

	private void parseForm(String text) {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			try {
				add(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			} catch (IllegalArgumentException e) {
				add(pair, "");
			}
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = headerEnd < 0 ? -1 : indexOf(body, sep, headerEnd + 4);
			if (next < 0) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] data = new byte[Math.max(0, next - 2 - (headerEnd + 4))];
			System.arraycopy(body, headerEnd + 4, data, 0, data.length);
			String name = headerValue(headers, "name");
			String filename = headerValue(headers, "filename");
			if (filename == null) {
				add(name, new String(data, StandardCharsets.UTF_8));
			} else {
				Upload u = new Upload();
				u.name = name;
				u.filename = filename;
				u.data = data;
				for (String line : headers.split("\r\n")) {
					if (line.toLowerCase().startsWith("content-type:")) {
						u.type = line.substring(13).trim();
					}
				}
				files.put(name, u);
			}
			pos = next;
		}
	}

	/** The value of key="..." in the part headers (Content-Disposition). */
	private static String headerValue(String headers, String key) {
		int i = (" " + headers).indexOf(" " + key + "=\"");
		if (i < 0) {
			i = headers.indexOf(";" + key + "=\"") + 1;
			if (i <= 0) {
				return null;
			}
		}
		int start = i + key.length() + 2;
		return headers.substring(start, headers.indexOf('"', start));
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
