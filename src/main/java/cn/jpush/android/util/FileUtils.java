package cn.jpush.android.util;

import java.io.File;

public final class FileUtils {
	/** The last part of a path or URL. */
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		int slash = path.lastIndexOf('/');
		// "a/b/c.png" gives "c.png"; a path ending in '/' gives "".
		return slash < 0 ? path : path.substring(slash + 1);
	}

	/** Deletes a file, or a folder with all it holds. */
	public static boolean delete(String path) {
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		// Null for a plain file or a folder that cannot be listed; then only the item itself is
		// deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// Results for the children are ignored; a folder with a child left in it then
				// fails to delete.
				delete(child);
			}
		}
		return file.delete();
	}
}
