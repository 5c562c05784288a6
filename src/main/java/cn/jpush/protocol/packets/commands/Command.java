package cn.jpush.protocol.packets.commands;

/** A packet read from the push connection. */
public class Command {
	protected int type;
	public int errorCode;
	public String errorMessage;

	public Command(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		return "Command[type=" + type + ", errorCode=" + errorCode + "]";
	}
}
