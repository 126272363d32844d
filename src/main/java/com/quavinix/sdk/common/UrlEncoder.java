/*
 * Percent-encodes strings with java.net.URLEncoder, a space becoming "+"; null input or an
 * unsupported encoding gives an empty string.
 */
package com.quavinix.sdk.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncoder {
	//UTF-8
	public static final String encodeUtf8(String s) {
		return encode(s, "UTF-8");
	}
	
	public static final String encode(String s, String encoding) {
		String result = "";
		if(s == null || encoding == null) return result;
		
		try {
			result = URLEncoder.encode(s, encoding);
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}
}
