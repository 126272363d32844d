/*
 * Builds GET connections with a UTF-8 encoded query string and request headers, and reads a
 * response stream into a string. A caller gets the unconnected connection from sendGetRequest,
 * reads its input stream, then hands that stream to read2String.
 */
package com.seldevik.app.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * GET 请求工具
 */
public class HttpRequestUtil {

	/**
	 * 返回尚未连接的连接，params 以 UTF-8 编码后拼到 url 的查询串，headers 作为请求头
	 */
	public static URLConnection sendGetRequest(String url, Map<String, String> params, Map<String, String> headers) throws Exception {
		StringBuilder sb = new StringBuilder(url);
		if (params != null && !params.isEmpty()) {
			sb.append("?");
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
			}
			// Removes the '&' left after the last entry.
			sb.deleteCharAt(sb.length() - 1);
		}
		URLConnection conn = new URL(sb.toString()).openConnection();
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				// Headers are set here, before the caller's first read connects the connection.
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		return conn;
	}

	/**
	 * 把输入流按 UTF-8 读成字符串
	 */
	public static String read2String(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// All bytes are collected before decoding, so a multi-byte character split across two
		// 1024-byte reads still decodes correctly.
		return new String(out.toByteArray(), "UTF-8");
	}
}
