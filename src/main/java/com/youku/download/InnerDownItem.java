package com.youku.download;

import java.io.Serializable;

/**
 * One file of a download (InnerDownInfo): where it is saved, its URL and its length in bytes.
 */
public class InnerDownItem implements Serializable {
	/**
	 * Fixed at 1, so changing it makes items serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String fileName;

	private String url;

	private long contentLength;

	/**
	 * No checks are made, so a null name or URL or a negative length is kept as given.
	 */
	public InnerDownItem(String fileName, String url, long contentLength) {
		this.fileName = fileName;
		this.url = url;
		this.contentLength = contentLength;
	}

	public String getFileName() {
		return fileName;
	}

	public String getUrl() {
		return url;
	}

	public long getContentLength() {
		return contentLength;
	}
}
