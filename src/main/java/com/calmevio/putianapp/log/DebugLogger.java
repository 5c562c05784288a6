package com.calmevio.putianapp.log;

import android.os.Environment;
import android.util.Log;

import com.calmevio.putianapp.BuildConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug log: messages go to logcat in debug builds; writeLogToFile appends to a text file on the
 * external storage.
 */
public class DebugLogger {

	private static final String LOG_FILE = "shopapp" + File.separator + "log.txt";

	public static void verbose(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void debug(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void error(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void errorWithThrowable(String tag, String msg, Throwable tr) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg), tr);
		}
	}

	/** The current local time, "yyyy-MM-dd HH:mm:ss". */
	public static String getTimestamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/** Appends "title content" as a line to the log file (debug builds only). */
	public static void writeLogToFile(String title, String content) {
		if (!BuildConfig.DEBUG || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}
		File file = new File(Environment.getExternalStorageDirectory(), LOG_FILE);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileWriter writer = null;
		try {
			writer = new FileWriter(file, true);
			writer.write(title + content + "\n");
		} catch (IOException e) {
			Log.e("DebugLogger", "writeLogToFile", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}
}
