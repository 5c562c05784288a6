package cn.jpush.protocol.packets.messages;

/** A message of the push protocol: its type and body. */
public class PushMessage {
	private final int type;
	private final String body;

	public PushMessage(int type, String body) {
		this.type = type;
		this.body = body;
	}

	public int getType() {
		return type;
	}

	public String getBody() {
		return body;
	}
}
