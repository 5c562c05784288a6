/*
 * Persists and restores one object with Java serialization in the app's private file storage,
 * under the given name plus a ".cs" suffix. Both methods swallow every exception.
 */
package com.youku.download;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DownLoadUtils {
	
	/**
	 * Appends ".cs" to the name; returns false on any failure, and the streams are closed afterwards.
	 */
	public static boolean save(Object object, String filename, Context context) {
		boolean saved = false;
		try (FileOutputStream fos = context.openFileOutput(filename + ".cs", Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos)) {
			os.writeObject(object);
			os.flush();
			saved = true;
		} catch (Exception e) {
		}
		return saved;
	}

	/**
	 * Reads the object written by save under the same name; returns null on any failure, such as a
	 * missing file or a class mismatch.
	 */
	public static Object get(String filename, Context context) {
		// Always replaced, either by the read object or by null in the catch.
		Object object = new Object();
		try (FileInputStream fis = context.openFileInput(filename + ".cs");
			ObjectInputStream is = new ObjectInputStream(fis)) {
			object = is.readObject();
		} catch (Exception e) {
			object = null;
		}
		return object;
	}
}
