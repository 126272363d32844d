/*
 * Sends one file as the "file" part of a multipart/form-data POST to the URL given at
 * construction. It returns the response body as a UTF-8 string only for status 200, and an empty
 * string otherwise. The file streams in 4096-byte chunks between a part header and a closing
 * boundary. I/O errors propagate to the caller.
 */
package com.seldevik.app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 以 multipart/form-data 上传一个文件（表单字段 "file"）
 */
public class UploadFile {
	private String uploadUrl;

	public UploadFile(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	/**
	 * 返回服务器应答；状态码不是 200 时返回 ""
	 */
	public String uploadMethod(File file) throws Exception {
		// The boundary comes from the current time. The header and the final delimiter must use
		// this same value.
		String boundary = "----" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		OutputStream out = conn.getOutputStream();
		// For a file a.jpg, the part begins "--<boundary>", then the Content-Disposition line
		// naming "file" and "a.jpg", then the Content-Type line, then a blank line before the raw
		// bytes.
		String head = "--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n";
		out.write(head.getBytes("UTF-8"));
		FileInputStream in = new FileInputStream(file);
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// The CRLF ends the file bytes, and the trailing "--" marks the boundary as the last one.
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();

		String result = "";
		// Reading the response code completes the request. A non-200 body is not read.
		if (conn.getResponseCode() == 200) {
			InputStream is = conn.getInputStream();
			result = HttpRequestUtil.read2String(is);
			is.close();
		}
		conn.disconnect();
		return result;
	}
}
