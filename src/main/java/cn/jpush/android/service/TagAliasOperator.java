package cn.jpush.android.service;

import android.content.Context;

import cn.jpush.android.api.TagAliasParams;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The setTags/setAlias calls waiting for their result, by request id. */
public class TagAliasOperator {
	private static final TagAliasOperator INSTANCE = new TagAliasOperator();
	/**
	 * ConcurrentHashMap: adds and removes from different threads need no lock, and a null key or
	 * value throws.
	 */
	private final Map<Long, TagAliasParams> operations = new ConcurrentHashMap<Long, TagAliasParams>();
	private Context context;

	public static TagAliasOperator getInstance() {
		return INSTANCE;
	}

	public void addOperation(Long sequence, TagAliasParams params) {
		operations.put(sequence, params);
	}

	public TagAliasParams removeOperation(long sequence) {
		// Null for an unknown sequence or one already removed, so each result is handed out only
		// once.
		return operations.remove(sequence);
	}

	/** Keeps the app's context for the results the push service reports. */
	public synchronized void registerReceiver(Context context) {
		// Only the first context is kept, and as the application context, so no activity is held.
		if (this.context == null) {
			this.context = context.getApplicationContext();
		}
	}
}
