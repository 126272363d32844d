/*
 * Saves one object to a file in a directory with Java serialization and reads it back. read
 * returns null when the file is absent.
 */
package com.seldevik.app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 用 Java 序列化把对象保存到本地文件
 */
public class ObjectSave {

	public static void write(String dir, Object obj, String fileName) throws Exception {
		// This replaces any existing file of that name. obj must be Serializable, or writeObject
		// throws.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, fileName)));
		out.writeObject(obj);
		out.close();
	}

	/**
	 * 文件不存在时返回 null
	 */
	public static Object read(String dir, String fileName) throws Exception {
		File file = new File(dir, fileName);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		// The caller casts the result to the type that was written.
		Object obj = in.readObject();
		in.close();
		return obj;
	}
}
