package cn.jpush.android.api;

import java.util.Set;

/** A pending setTags/setAlias call: what was asked and whom to answer. */
public class TagAliasParams {
	/**
	 * Public fields set as given; null checks are left to the caller.
	 */
	public TagAliasCallback callback;
	public String alias;
	public Set<String> tags;

	public TagAliasParams(String alias, Set<String> tags, TagAliasCallback callback) {
		this.alias = alias;
		this.tags = tags;
		this.callback = callback;
	}
}
