package com.seldevik.app.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;

/**
 * 可序列化的 Map 包装，用于通过 Bundle 传递
 */
public class SerializableMap implements Serializable {
	private HashMap<String, Objects> map;

	public HashMap<String, Objects> getMap() {
		return map;
	}

	public void setMap(HashMap<String, Objects> map) {
		this.map = map;
	}
}
