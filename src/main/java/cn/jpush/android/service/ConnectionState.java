/*
 * States of the push connection; these two are the only values.
 */
package cn.jpush.android.service;

public enum ConnectionState {
	CONNECTED, DISCONNECTED
}
