package cn.jpush.android.util;

import android.content.Context;

import org.json.JSONArray;

/** Adds reports to the report cache off the caller's thread. */
public final class CacheWriteTask implements Runnable {
	private final Context context;
	private final JSONArray jsonArray;

	public CacheWriteTask(Context context, JSONArray jsonArray) {
		this.context = context;
		this.jsonArray = jsonArray;
	}

	@Override
	public void run() {
		// jsonArray is read when this runs, so changes made before then are written too.
		JsonStorage.processCache(context, jsonArray);
	}
}
