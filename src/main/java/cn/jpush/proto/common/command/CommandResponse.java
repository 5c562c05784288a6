package cn.jpush.proto.common.command;

/** The server's answer to a request; its head carries the request's id. */
public class CommandResponse extends Command {
	public CommandResponse(int commandType, long rid) {
		super(commandType, rid, null);
	}
}
