/*
 * Wraps a HashMap in a Serializable holder so the map can travel in a Bundle.
 */
package com.seldevik.app.util;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 可序列化的 Map 包装，用于通过 Bundle 传递
 */
public class SerializableMap implements Serializable {
	/**
	 * Every value in the map must itself be Serializable, or serializing the wrapper throws.
	 */
	private HashMap<String, Object> map;

	public HashMap<String, Object> getMap() {
		return map;
	}

	public void setMap(HashMap<String, Object> map) {
		this.map = map;
	}
}
