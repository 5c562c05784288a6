/*
 * Checked exception carrying a message, a cause, or both; each of its four constructors passes
 * straight to the matching Exception constructor.
 */
package com.youku.download;

/**
 * 如果在返回M3U8的过程中出现错误，需要抛出异常
 */
public class DownInfoException extends Exception {
	public DownInfoException() {
		super();
	}
	
	public DownInfoException(String message) {
		super(message);
	}
	
	public DownInfoException(Throwable cause) {
		super(cause);
	}
	
	public DownInfoException(String message, Throwable cause) {
		super(message, cause);
	}
	
	private static final long serialVersionUID = -3898110882232589693L;
}
