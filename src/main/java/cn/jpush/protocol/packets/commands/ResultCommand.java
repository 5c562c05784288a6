package cn.jpush.protocol.packets.commands;

/** A packet with a result code (type 19). */
public class ResultCommand extends Command {
	private final int code;

	public ResultCommand(int type, int code) {
		super(type);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
