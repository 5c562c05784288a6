package cn.jpush.android.api;

/** Kinds of request whose result the push service broadcasts. */
public enum ActionType {
	/**
	 * The only constant; renaming it changes name() and any text built from it.
	 */
	tagAlias
}
