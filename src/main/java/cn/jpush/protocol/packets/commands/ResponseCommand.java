package cn.jpush.protocol.packets.commands;

import cn.jpush.protocol.packets.messages.PushMessage;

/** A packet carrying a message (type 100). */
public class ResponseCommand extends Command {
	private final PushMessage message;

	public ResponseCommand(int type, PushMessage message) {
		super(type);
		this.message = message;
	}

	public PushMessage getMessage() {
		return message;
	}
}
