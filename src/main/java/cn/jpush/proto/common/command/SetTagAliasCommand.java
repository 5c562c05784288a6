package cn.jpush.proto.common.command;

/** A set tags/alias request (type 10). */
public class SetTagAliasCommand extends Command {
	private final String action;

	public SetTagAliasCommand(long rid, String action) {
		super(10, rid, null);
		this.action = action;
	}

	public String getAction() {
		return action;
	}
}
