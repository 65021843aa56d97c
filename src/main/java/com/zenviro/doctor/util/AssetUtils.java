/*
 * Converts between text and byte streams, always encoding with UTF-8 and decoding with the charset
 * the caller names.
 */
package com.zenviro.doctor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class AssetUtils {

	/**
	 * 把文本按 UTF-8 转成输入流
	 */
	public static InputStream toInputStream(String text) {
		return new ByteArrayInputStream(text.getBytes(Charset.forName("UTF-8")));
	}

	/**
	 * 按给定编码读出流中的全部文本并关闭流；读取出错时返回 null
	 */
	public static String readStream(InputStream is, String charset) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Copies in 1 KB chunks until read returns -1. The stream is closed only on this
			// success path.
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			is.close();
			// An unknown charset name raises UnsupportedEncodingException, which is an
			// IOException, so the method returns null for it as well.
			return out.toString(charset);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
