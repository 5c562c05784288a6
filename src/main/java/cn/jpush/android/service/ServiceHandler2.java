/*
 * Handles the worker-thread messages for PushServiceThread. 7401 registers a new command and sends
 * or queues it; 7402 matches a server reply by rid and clears its tracking; 7403 ends a task whose
 * overall timeout expired; 7404 resends a task whose reply did not arrive; 7405 flushes the ready
 * queue after a reconnect. The thread is held only weakly, so messages that arrive after it has
 * been collected are dropped. The changes made here run on that thread's looper.
 */
package cn.jpush.android.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jpush.android.helpers.ImHelper;
import cn.jpush.android.util.LogUtil;
import cn.jpush.proto.common.command.Command;
import cn.jpush.proto.common.command.CommandResponse;
import cn.jpush.proto.common.command.MessageCommand;

import java.lang.ref.WeakReference;

final class ServiceHandler2 extends Handler {
	/**
	 * Weak so that pending delayed messages do not keep the thread object alive.
	 */
	private WeakReference<PushServiceThread> owner;

	public ServiceHandler2(Looper looper, PushServiceThread owner) {
		super(looper);
		this.owner = new WeakReference<PushServiceThread>(owner);
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		long tid = Thread.currentThread().getId();
		new StringBuilder(strings[3]).append(tid);
		LogUtil.verbose();

		PushServiceThread that = owner.get();
		if (that == null) {
			LogUtil.debug();
			return;
		}

		switch (msg.what) {
		case 7401:
			if (msg.obj == null) {
				LogUtil.w(strings[1], strings[4]);
				break;
			}

			Command command = (Command) msg.obj;
			int timeout = msg.arg1;

			LogUtil.d(PushServiceThread.strings[5], PushServiceThread.strings[13]
					+ ConnectionThread.connectionId.get() + PushServiceThread.strings[15]
					+ timeout + PushServiceThread.strings[14]
					+ Thread.currentThread().getId());
			command.toString();
			LogUtil.verbose();

			Long rid = command.getHead().getRid();

			// commands that get no reply are not tracked as sessions
			boolean imActionOrder = (command.getCommandType() == 100
					&& ImHelper.isNoResponse(((MessageCommand) command).getMessage().getType()));

			PushTask task = new PushTask(command, timeout);
			if (!imActionOrder) {
				that.sessions.put(rid, task);
			}

			// An overall deadline is set only for timeouts above 10000 ms. For example, a timeout
			// of 30000 posts 7403 after 30000 ms, while a timeout of 5000 relies on the 7404
			// resend path alone.
			if (timeout > 10000) {
				LogUtil.verbose();
				rid = task.command.getHead().getRid();
				msg = Message.obtain(that.workHandler, 7403, rid);
				that.workHandler.sendMessageDelayed(msg, task.timeout);
			}

			// While the connection is closing or down, the task waits at the back of readyQueue
			// until 7405 sends it.
			if (ConnectionThread.closing.get() || !that.connected) {
				LogUtil.info();
				that.readyQueue.offerLast(task);
			} else {
				task.markSent();
				that.sendToServer(task);
			}
			break;

		case 7402:
			Bundle objBundle = msg.getData();
			long connId = objBundle.getLong(strings[2]);
			CommandResponse response = (CommandResponse) msg.obj;
			new StringBuilder(PushServiceThread.strings[21]).append(connId)
					.append(PushServiceThread.strings[22]).append(response.toString());
			LogUtil.debug();

			// A reply from an older connection is logged but still processed.
			if (connId != ConnectionThread.connectionId.get()) {
				LogUtil.warn();
			}

			rid = response.getHead().getRid();
			// Removes the waiting entry and cancels its resend timer, so a reply that arrives
			// within 9800 ms stops the resend.
			PushTask task2 = that.removeWaiting(rid);
			if (task2 == null) {
				LogUtil.warn();
			} else {
				rid = task2.command.getHead().getRid();
				new StringBuilder(PushServiceThread.strings[20]).append(rid);
				LogUtil.debug();

				that.workHandler.removeMessages(7404, rid);
			}

			// rid comes from the waiting task when one matched, and otherwise from the response
			// itself.
			task2 = that.sessions.get(rid);
			if (task2 != null) {
				that.removeSession(task2);
			} else {
				LogUtil.warn();
			}
			break;
		case 7403:
			rid = (Long) msg.obj;
			task = that.sessions.get(rid);
			if (task == null) {
				LogUtil.warn();
				break;
			} else {
				// The overall deadline has passed while the task is still open, so it is ended and
				// its failure is reported.
				that.dispatchFinished(task);
			}
			break;
		case 7404:
			rid = (Long) msg.obj;
			task = that.sessions.get(rid);
			if (task == null) {
				LogUtil.warn();
				break;
			}

			new StringBuilder(PushServiceThread.strings[18]).append(task.toString());
			LogUtil.verbose();

			// Takes the task out of waitQueue first, so the resend's enqueueWait can add it again.
			that.removeWaiting(task.command.getHead().getRid());

			// A positive timeout means retry: send now, or put the task at the front of readyQueue
			// while disconnected. Once sendCount reaches 2, message 1005 is posted to the main
			// handler after 2000 ms.
			if (task.timeout > 0) {
				if (that.connected) {
					new StringBuilder(PushServiceThread.strings[19]).append(task.toString());
					LogUtil.verbose();
					task.markSent();
					that.sendToServer(task);
				} else {
					LogUtil.verbose();
					that.readyQueue.offerFirst(task);
				}
				if (task.sendCount >= 2) {
					that.mainHandler.sendEmptyMessageDelayed(1005, 2000);
				}
			} else {
				that.dispatchFinished(task);
			}
			break;
		case 7405:

			new StringBuilder(PushServiceThread.strings[2]).append(that.readyQueue.size());
			LogUtil.debug();

			that.logWaitQueue();
			that.logSessions();
			while (true) {
				task = that.readyQueue.pollFirst();
				if (task == null) {
					break;
				}
				// queued heartbeats are stale after reconnecting
				if (task.command.getCommandType() == 2) {
					that.readyQueue.remove(task);
					that.sessions.remove(task.command.getHead().getRid());
					continue;
				}
				task.markSent();
				that.sendToServer(task);
			}
			break;
		default:
			new StringBuilder(strings[0]).append(msg.what);
			LogUtil.warn();
			break;
		}

	}

	/**
	 * Text for log tags, messages and the bundle key read by 7402, filled once by the static block
	 * below.
	 */
	private static final String[] strings;
	static {
		String key = "";
		int keyInt = -1;
		String[] array = new String[5];
		outer:
		while (true) {
			char[] chars = key.toCharArray();
			int pos = 0;
			int len = chars.length;
			boolean checkEnd = (len > 1) ? true : false;

			while (true) {
				if (!checkEnd) {
					int keyIndex = pos;
					char[] buf = chars;
					while (true) {
						char ch = buf[pos];
						int mask;
						switch (keyIndex % 5) {
						case 0:
							mask = 41;
							break;
						case 1:
							mask = 1;
							break;
						case 2:
							mask = 71;
							break;
						case 3:
							mask = 67;
							break;
						default:
							mask = 70;
						}

						buf[pos] = (char) (ch ^ mask);
						keyIndex++;
						pos++;
						if (len != 0)
							break;

						buf = chars;
						keyIndex = pos;
					}
					checkEnd = true;
				} else {
					if (len <= pos) {

						String value = new String(chars).intern();
						switch (keyInt) {
						case 0:
							key = "";
							array[1] = value;
							keyInt = 1;
							continue outer;
						case 1:
							key = "";
							array[2] = value;
							keyInt = 2;
							continue outer;
						case 2:
							key = "";
							array[3] = value;
							keyInt = 3;
							continue outer;
						case 3:
							array[4] = value;
							strings = array;
							break outer;
						default:
							key = "";
							array[0] = value;
							keyInt = 0;
							continue outer;
						}
					}
					checkEnd = false;
				}
			}
		}
	}
}
