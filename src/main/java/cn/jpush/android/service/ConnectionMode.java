package cn.jpush.android.service;

/** The two connection modes ServiceInterface can ask the push service for. */
public enum ConnectionMode {
	/**
	 * Reordering these changes their ordinal() values.
	 */
	a, b
}
