package cn.jpush.protocol.packets.commands;

/** A packet the app sends to the push server. */
public class RequestCommand extends Command {
	public RequestCommand(int type) {
		super(type);
	}
}
