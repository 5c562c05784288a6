package cn.jpush.proto.common.command;

/** A request queued for the push server: its type, head (request id) and body. */
public class Command {
	private final int commandType;
	private final Head head;
	private byte[] body;
	private int interval;
	private long serverTime;

	public Command(int commandType, long rid, byte[] body) {
		this.commandType = commandType;
		this.head = new Head(rid);
		this.body = body;
	}

	public int getCommandType() {
		return commandType;
	}

	public Head getHead() {
		return head;
	}

	public byte[] getBody() {
		return body;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	@Override
	public String toString() {
		return "Command[type=" + commandType + ", rid=" + head.getRid() + ", interval=" + interval + ", serverTime="
				+ serverTime + "]";
	}

	/** The head of a request. */
	public static class Head {
		private final Long rid;

		public Head(long rid) {
			this.rid = rid;
		}

		public Long getRid() {
			return rid;
		}
	}
}
