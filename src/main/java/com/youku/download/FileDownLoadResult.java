package com.youku.download;

/**
 * Result of FileDownLoader.run: 0 done, 1 timeout, 2 I/O error, 3 URL expired, 4 cancelled.
 */
public class FileDownLoadResult {
	/**
	 * Starts at 0, which means done, until setCode is called.
	 */
	private int code;

	private Exception exception;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
