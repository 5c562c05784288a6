// Stand-in for the JPush SDK's MessageTypeHelper, which knows the push server's internal message
// types. The server and its protocol can't be had: no type is known as internal.
package cn.jpush.android.helpers;

public final class MessageTypeHelper {
	public static boolean isInternal(int type) {
		return false;
	}
}
