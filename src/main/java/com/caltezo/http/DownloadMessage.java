/*
 * Mutable holder for one download report: the progress percentage, the saved file's full path, a
 * title, a caller-supplied path and an error text. The downloader fills it, and the Handler reads
 * it back for each message.
 */
package com.caltezo.http;

public class DownloadMessage {
	
	private int progress;
	private String fileName;
	private String title;
	private String path;
	private String error;
	
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}
}
