/*
 * Measures and empties the app's cache folders. Sizes add up file lengths recursively and are
 * shown with two decimals in the largest unit below 1024. Clearing deletes everything inside a
 * folder but keeps the folder itself. The external cache is touched only when external storage is
 * mounted.
 */
package com.calmevio.putianapp.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * The app's caches: their total size and clearing them.
 */
public class CacheCleaner {

	/** Size of the internal and external cache folders, e.g. "1.25MB". */
	public static String getTotalCacheSize(Context context) {
		// Only the two cache folders are counted, not the extra folders that clearAll takes.
		long size = folderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += folderSize(context.getExternalCacheDir());
		}
		return formatSize(size);
	}

	/** Clears the internal and external caches and the given folders. */
	public static void clearAll(Context context, String[] folders) {
		clearInternalAndExternal(context);
		if (folders != null) {
			for (String folder : folders) {
				deleteContents(new File(folder));
			}
		}
	}

	public static void clearInternalAndExternal(Context context) {
		deleteContents(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// A directory is emptied first because File.delete fails on a directory that still has
			// entries.
			if (file.isDirectory()) {
				deleteContents(file);
			}
			file.delete();
		}
	}

	private static long folderSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		// listFiles gives null for a folder it cannot read, which then counts as 0.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += folderSize(file);
			}
		}
		return size;
	}

	private static String formatSize(long bytes) {
		double kb = bytes / 1024.0;
		// Below 1024 bytes the result is "0K". For example, 1,310,720 bytes is 1280 KB, which is
		// 1.25 MB, so the result is "1.25MB".
		if (kb < 1) {
			return "0K";
		}
		double mb = kb / 1024.0;
		if (mb < 1) {
			return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gb = mb / 1024.0;
		if (gb < 1) {
			return new BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		return new BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}
}
