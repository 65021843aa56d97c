// Stands in for xUtils' RequestParams (not served by a registry): the body fields of a request, sent as
// a form, or as multipart/form-data when a File is among them.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	/** Values are Strings or Files. A name given again takes the new value (LoginController re-adds the token before each retry). */
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public void addBodyParameter(String name, String value) {
		put(name, value);
	}

	public void addBodyParameter(String name, File file) {
		put(name, file);
	}

	/**
	 * A null value drops the name, and a repeated String name replaces the earlier value, whereas
	 * xUtils keeps repeated String names as separate pairs.
	 */
	private void put(String name, Object value) {
		if (value == null) {
			params.remove(name);
		} else {
			params.put(name, value);
		}
	}

	/**
	 * Sets the content type and writes the body of a request to the connection.
	 */
	public void writeTo(HttpURLConnection conn) throws IOException {
		boolean multipart = false;
		for (Object value : params.values()) {
			multipart |= value instanceof File;
		}
		if (!multipart) {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode((String) e.getValue(), "UTF-8"));
			}
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return;
		}
		String boundary = "----xutils" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setChunkedStreamingMode(8192);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"";
			if (e.getValue() instanceof File) {
				File file = (File) e.getValue();
				head += "; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
				out.write(head.getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				in.close();
			} else {
				head += "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n";
				out.write((head + e.getValue()).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}
}
