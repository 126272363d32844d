/*
 * Joins a dictation result into plain text by taking the first candidate word of each entry in
 * "ws".
 */
package com.seldevik.app.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析讯飞听写结果
 */
public class JsonParser {

	/**
	 * 结果形如 {"ws":[{"cw":[{"w":"..."}]}]}，取每个词的第一个候选拼接成文字
	 */
	public static String parseIatResult(String json) {
		StringBuilder text = new StringBuilder();
		try {
			JSONArray ws = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < ws.length(); i++) {
				JSONArray cw = ws.getJSONObject(i).getJSONArray("cw");
				// For {"ws":[{"cw":[{"w":"你"}]},{"cw":[{"w":"好"}]}]} this appends "你" and then
				// "好", giving "你好".
				text.append(cw.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			// On malformed JSON the text gathered so far is returned, which may be empty.
			e.printStackTrace();
		}
		return text.toString();
	}
}
