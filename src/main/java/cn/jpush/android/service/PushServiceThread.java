/*
 * Runs a background looper thread that follows outgoing push commands from queuing until a reply
 * arrives or they time out. Callers post work through enqueue, sendDelayedResponse, resumeTasks
 * and pause, and the handler on this thread calls sendToServer. sendToServer writes a heartbeat,
 * tag/alias or IM command through PushProtocol; when a reply is expected, it parks the task in
 * waitQueue and starts a resend timer. Tasks are keyed by the rid in their command head across
 * sessions, readyQueue and waitQueue. While the thread is disconnected, new tasks wait in
 * readyQueue until resumeTasks flushes them.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.jpush.android.AppConfig;
import cn.jpush.android.PushConstants;
import cn.jpush.android.api.ActionType;
import cn.jpush.android.helpers.ConnectingHelper;
import cn.jpush.android.helpers.ImHelper;
import cn.jpush.android.util.LogUtil;
import cn.jpush.android.util.PushUtil;
import cn.jpush.proto.common.command.Command;
import cn.jpush.proto.common.command.MessageCommand;
import cn.jpush.proto.common.command.SetTagAliasCommand;

import java.util.Deque;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

public final class PushServiceThread extends HandlerThread {
	/**
	 * Receives message 1005 from the handler once a task has been resent repeatedly.
	 */
	Handler mainHandler;
	/**
	 * Bound to this thread's looper, so every 7401–7405 message posted here is processed on this
	 * thread, one at a time.
	 */
	Handler workHandler;
	/**
	 * Every task that expects a reply, keyed by rid, from the time it is enqueued until
	 * removeSession; the timers look tasks up here by rid.
	 */
	Map<Long, PushTask> sessions = new ConcurrentHashMap<Long, PushTask>();
	/**
	 * Tasks held while the thread is disconnected or closing; message 7405 drains it from the
	 * front.
	 */
	Deque<PushTask> readyQueue = new LinkedBlockingDeque<PushTask>();
	/**
	 * Tasks already sent and awaiting a reply; enqueueWait keeps at most one entry per rid.
	 */
	private Deque<PushTask> waitQueue = new LinkedBlockingDeque<PushTask>();
	/**
	 * Set by resumeTasks and cleared by pause; decides whether a task is sent now or queued.
	 */
	boolean connected = false;
	private Context context;
	/**
	 * Copied from AppConfig on resume and reset to 0 on pause; it goes out with each heartbeat,
	 * tag/alias and IM command.
	 */
	private int interval = 0;

	public PushServiceThread(Context context, Handler mainHandler) {
		super(strings[5]);
		this.context = context;
		this.mainHandler = mainHandler;
		// start() must come before getLooper(), which returns null for a thread that has not been
		// started, leaving the handler without a looper.
		start();
		workHandler = new ServiceHandler2(this.getLooper(), this);
	}

	/**
	 * Scans the whole queue and removes every task whose rid matches, returning the last one found
	 * or null. It is synchronized together with enqueueWait so the scan and the dedupe check do
	 * not interleave.
	 */
	synchronized PushTask removeWaiting(Long rid) {
		LogUtil.debug();
		PushTask task;
		PushTask rmTask = null;
		Iterator<PushTask> iter = waitQueue.iterator();

		while (iter.hasNext()) {
			task = iter.next();
			long mid = task.command.getHead().getRid();
			// rid is unboxed here, so a null argument throws NullPointerException.
			if (rid == mid) {
				iter.remove();
				rmTask = task;
			}
		}

		return rmTask;
	}

	/**
	 * Ends a task that has given up, after the overall timeout or a resend with a timeout of zero
	 * or less. The session is removed first so later timers for this rid find nothing; the failure
	 * is then reported according to the command type.
	 */
	void dispatchFinished(PushTask task) {
		new StringBuilder(strings[27]).append(task.toString());
		LogUtil.debug();

		int type = task.command.getCommandType();
		Long rid = task.command.getHead().getRid();
		removeSession(task);
		switch (type) {
		case 2:
			// heartbeat: nothing to report
			break;
		// Tag/alias failures are broadcast with the package category and the rid, so the receiver
		// can match the failure to its request.
		case 10: {
			Command command = task.command;
			LogUtil.debug();

			Intent intent = new Intent();
			intent.addCategory(PushConstants.category);
			intent.setAction(strings[28]);
			intent.putExtra(strings[31], ActionType.tagAlias);
			intent.putExtra(strings[24], command.getHead().getRid().longValue());
			context.sendBroadcast(intent);
			break;
		}
		// For IM messages of type 1, ImHelper.handleTimeout also runs before the internal
		// broadcast that carries the rid and message type.
		case 100: {
			int imType = ((MessageCommand) task.command).getMessage().getType();
			new StringBuilder(strings[26]).append(imType);
			LogUtil.debug();
			if (imType == 1) {
				ImHelper.handleTimeout(PushConstants.appContext);
			}

			Bundle bundle = new Bundle();
			bundle.putBoolean(strings[30], true);
			bundle.putLong(strings[25], rid);
			bundle.putInt(strings[29], imType);
			PushUtil.sendInternalBroadcast(context, strings[23], bundle);
			break;
		}
		default:
			LogUtil.debug();
			break;
		}
	}

	/**
	 * Sends the command over the current connectionId, stamped with the current interval and
	 * server time. result ends up true only when no reply is expected, and then the task is not
	 * tracked for a resend.
	 */
	final void sendToServer(PushTask task) {
		LogUtil.d(strings[5], strings[6]);
		LogUtil.v(strings[5], task.toString());

		// true when the server sends no reply to wait for
		boolean result = true;
		Long rid;
		int type;
		Command command = task.command;
		rid = command.getHead().getRid();
		type = command.getCommandType();
		long sTime = AppConfig.getServerTime();
		LogUtil.d(strings[5], strings[4] + type
				+ strings[7] + interval + strings[3] + sTime);

		switch (type) {
		case 2:
			short imLogin = ConnectingHelper.getIMLoginFlag();
			new StringBuilder(strings[8]).append(imLogin);
			LogUtil.debug();
			PushProtocol.HbJPush(
				ConnectionThread.connectionId.get(),
				rid, interval,
				sTime, imLogin);
			result = false;
			break;

		case 10:
			PushProtocol.TagAlias(
				ConnectionThread.connectionId.get(),
				rid, interval, sTime,
				PushConstants.appKey, ((SetTagAliasCommand) command).getAction());
			result = false;
			break;

		case 100:
			command.setInterval(interval);
			command.setServerTime(sTime);
			PushProtocol.IMProtocol(
				ConnectionThread.connectionId.get(),
				command.getBody(), 0);
			// For IM messages, ImHelper.isNoResponse decides by message type whether a reply will
			// come back.
			result = ImHelper.isNoResponse(((MessageCommand) command).getMessage().getType());
			break;

		default:
			// Unknown command types are treated as expecting a reply, so they also get a
			// wait-queue entry and a resend timer.
			result = false;
			LogUtil.warn();
			break;
		}
		if (!result) {
			enqueueWait(task);
			LogUtil.debug();

			// resend if no reply arrives in time
			Message msg = Message.obtain(workHandler, 7404, rid);
			// Example: a heartbeat with rid 42 is sent at t=0; if no 7402 reply removes the timer
			// for rid 42 by 9800 ms, message 7404 resends or requeues it.
			workHandler.sendMessageDelayed(msg, 9800);

		} else {
			LogUtil.verbose();
		}
	}

	/**
	 * Logs the size of readyQueue and each task it holds, in order.
	 */
	final void logWaitQueue() {
		int nqueue = readyQueue != null ? readyQueue.size() : 0;
		new StringBuilder(strings[1]).append(nqueue);
		LogUtil.verbose();
		int idx = 0;
		Iterator<PushTask> it = readyQueue.iterator();
		while (it.hasNext()) {
			PushTask t = it.next();
			idx++;
			new StringBuilder().append(idx).append("").append(nqueue).append(strings[0]).append(t.toString());
			LogUtil.verbose();
		}
	}

	/**
	 * Adds the task only if no waiting task has the same rid, so a resend of rid 42 leaves the
	 * single existing entry in place.
	 */
	private synchronized void enqueueWait(PushTask task) {
		LogUtil.debug();
		boolean exist = false;
		long mid;
		long nid = task.command.getHead().getRid();
		Iterator<PushTask> it = waitQueue.iterator();
		while (it.hasNext()) {
			mid = it.next().command.getHead().getRid();
			if (mid == nid) {
				exist = true;
				break;
			}
		}
		if (!exist) {
			waitQueue.offerLast(task);
			if (waitQueue != null) {
				int size = waitQueue.size();
				new StringBuilder(strings[17]).append(size);
				LogUtil.verbose();
			}
		}
	}

	/**
	 * Logs how many sessions are open and each of their tasks.
	 */
	final void logSessions() {
		int nqueue = (sessions != null) ? sessions.size() : 0;
		new StringBuilder(strings[16]).append(nqueue);
		LogUtil.verbose();
		int idx = 0;
		Iterator<PushTask> it = sessions.values().iterator();
		while (it.hasNext()) {
			PushTask t = it.next();
			idx++;
			new StringBuilder().append(idx).append("").append(nqueue).append(strings[0]).append(t.toString());
			LogUtil.verbose();
		}
	}

	/**
	 * Drops the task's session and its readyQueue entry and cancels its 7403 overall timeout. The
	 * wait-queue entry and the 7404 resend timer are left to the caller.
	 */
	final void removeSession(PushTask task) {
		LogUtil.verbose();
		Long rid = task.command.getHead().getRid();
		PushTask rmTask = sessions.remove(rid);
		if (rmTask == null) {
			LogUtil.warn();
		}
		readyQueue.remove(task);
		workHandler.removeMessages(7403, rid);
	}

	/**
	 * connected and interval are set before 7405 is posted, so the tasks flushed by that message
	 * are sent with the new interval.
	 */
	public final void resumeTasks() {
		LogUtil.d(strings[5], strings[12]);
		this.connected = true;
		this.interval = AppConfig.getInterval();
		workHandler.sendEmptyMessage(7405);
	}

	/**
	 * Passes the server response to ConnectingHelper as a 7402 message, which the handler matches
	 * to its task by rid.
	 */
	public final void sendDelayedResponse(long timeout, Object message) {
		Message msg = Message.obtain(workHandler, 7402, message);
		ConnectingHelper.sendConnectionToHandler(msg, timeout);
	}

	public final void enqueue(Command command, int timeout) {
		// The timeout travels in arg1 and the command in obj, so registration and sending happen
		// on the worker thread.
		Message msg = Message.obtain(workHandler, 7401, timeout, 0, command);
		msg.sendToTarget();
	}

	public final void pause() {
		LogUtil.v(strings[5], strings[9]);

		// Clears the closing flag and drops the connection state before requeuing.
		ConnectionThread.closing.set(false);
		this.interval = 0;
		this.connected = false;
		new StringBuilder(strings[10]).append(waitQueue.size());
		LogUtil.debug();

		// Cancels every pending resend timer, since waiting tasks are moved back to readyQueue and
		// are sent again on resume.
		workHandler.removeMessages(7404);
		// unanswered tasks go back to the front of the ready queue
		PushTask task;
		// Polling from the back and offering at the front keeps the order. For example, waiting
		// [A,B,C] puts C at the front, then B, then A, giving [A,B,C] ahead of the tasks already
		// ready.
		while ((task = waitQueue.pollLast()) != null) {
			readyQueue.offerFirst(task);
		}
		logWaitQueue();
		logSessions();
	}

	@Override
	public final void run() {
		new StringBuilder(strings[11]).append(Thread.currentThread().getId());
		LogUtil.debug();

		// super.run() prepares the looper and blocks in its loop; without it no message to
		// workHandler is ever handled.
		super.run();
	}

	/**
	 * Text used for log tags, log messages, intent actions and extra keys, looked up by fixed
	 * index and filled once by the static block below.
	 */
	static final String[] strings;
	static {
		String key = "";
		int keyInt = -1;
		String[] array = new String[32];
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
							mask = 51;
							break;
						case 1:
							mask = 67;
							break;
						case 2:
							mask = 76;
							break;
						case 3:
							mask = 124;
							break;
						default:
							mask = 74;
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
							key = "";
							array[4] = value;
							keyInt = 4;
							continue outer;
						case 4:
							key = "";
							array[5] = value;
							keyInt = 5;
							continue outer;
						case 5:
							key = "";
							array[6] = value;
							keyInt = 6;
							continue outer;
						case 6:
							key = "";
							array[7] = value;
							keyInt = 7;
							continue outer;
						case 7:
							key = "";
							array[8] = value;
							keyInt = 8;
							continue outer;
						case 8:
							key = "";
							array[9] = value;
							keyInt = 9;
							continue outer;
						case 9:
							key = "";
							array[10] = value;
							keyInt = 10;
							continue outer;
						case 10:
							key = "";
							array[11] = value;
							keyInt = 11;
							continue outer;
						case 11:
							key = "";
							array[12] = value;
							keyInt = 12;
							continue outer;
						case 12:
							key = "";
							array[13] = value;
							keyInt = 13;
							continue outer;
						case 13:
							key = "";
							array[14] = value;
							keyInt = 14;
							continue outer;
						case 14:
							key = "";
							array[15] = value;
							keyInt = 15;
							continue outer;
						case 15:
							key = "";
							array[16] = value;
							keyInt = 16;
							continue outer;
						case 16:
							key = "";
							array[17] = value;
							keyInt = 17;
							continue outer;
						case 17:
							key = "";
							array[18] = value;
							keyInt = 18;
							continue outer;
						case 18:
							key = "";
							array[19] = value;
							keyInt = 19;
							continue outer;
						case 19:
							key = "";
							array[20] = value;
							keyInt = 20;
							continue outer;
						case 20:
							key = "";
							array[21] = value;
							keyInt = 21;
							continue outer;
						case 21:
							key = "";
							array[22] = value;
							keyInt = 22;
							continue outer;
						case 22:
							key = "";
							array[23] = value;
							keyInt = 23;
							continue outer;
						case 23:
							key = "";
							array[24] = value;
							keyInt = 24;
							continue outer;
						case 24:
							key = "";
							array[25] = value;
							keyInt = 25;
							continue outer;
						case 25:
							key = "";
							array[26] = value;
							keyInt = 26;
							continue outer;
						case 26:
							key = "";
							array[27] = value;
							keyInt = 27;
							continue outer;
						case 27:
							key = "";
							array[28] = value;
							keyInt = 28;
							continue outer;
						case 28:
							key = "";
							array[29] = value;
							keyInt = 29;
							continue outer;
						case 29:
							key = "";
							array[30] = value;
							keyInt = 30;
							continue outer;
						case 30:
							array[31] = value;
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
