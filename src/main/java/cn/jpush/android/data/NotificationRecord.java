/*
 * Row holder whose fields are package-private so NotificationStore.readRecord can fill them;
 * elsewhere it is read through getters, and flag has none.
 */
package cn.jpush.android.data;

/** One row of the local-notification table. */
public class NotificationRecord {
	long id;
	int count;
	int state;
	int flag;
	String content;
	long broadcastTime;
	long addTime;

	public long getId() {
		return id;
	}

	public int getCount() {
		return count;
	}

	public int getState() {
		return state;
	}

	public String getContent() {
		return content;
	}

	public long getBroadcastTime() {
		return broadcastTime;
	}

	public long getAddTime() {
		return addTime;
	}
}
