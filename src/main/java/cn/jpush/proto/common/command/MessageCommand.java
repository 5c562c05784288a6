package cn.jpush.proto.common.command;

import cn.jpush.protocol.packets.messages.PushMessage;

/** An IM request (type 100). */
public class MessageCommand extends Command {
	private final PushMessage message;

	public MessageCommand(long rid, PushMessage message, byte[] body) {
		super(100, rid, body);
		this.message = message;
	}

	public PushMessage getMessage() {
		return message;
	}
}
