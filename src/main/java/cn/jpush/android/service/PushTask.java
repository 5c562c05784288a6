package cn.jpush.android.service;

import cn.jpush.proto.common.command.Command;

/** A queued request: the command, how long to wait for its answer, how often it was sent. */
public class PushTask {
	final Command command;
	final int timeout;
	/**
	 * Starts at 0 and grows with each markSent; the task itself sets no cap.
	 */
	int sendCount;

	public PushTask(Command command, int timeout) {
		this.command = command;
		this.timeout = timeout;
	}

	void markSent() {
		sendCount++;
	}

	@Override
	public String toString() {
		return "PushTask[" + command + ", timeout=" + timeout + ", sent=" + sendCount + "]";
	}
}
