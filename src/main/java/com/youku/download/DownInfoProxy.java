/*
 * Plain holder of one download's public details: video id, name, total bytes, total seconds,
 * requested quality and m3u8 path. It has only getters and setters, with no checks, and
 * InnerDownInfo extends it with the per-file items and byte counters.
 */
package com.youku.download;

/**
 * 获取到的文件信息代理类
 * 
 */
public class DownInfoProxy {
	
	/**
	 * Video id; DownLoadTask reads it from an InnerDownInfo and passes it to every listener
	 * callback.
	 */
	private String vid;

	// 视频名称
	private String name;

	// 总的字节数
	private long totalByte;

	// 总的秒数
	private int totalSec;

	// 当次请求的视频质量
	private int videoQuality;

	// m3u8文件路径
	private String m3u8Path;
	

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTotalByte() {
		return totalByte;
	}

	public void setTotalByte(long totalByte) {
		this.totalByte = totalByte;
	}

	public int getTotalSec() {
		return totalSec;
	}

	public void setTotalSec(int totalSec) {
		this.totalSec = totalSec;
	}

	public int getVideoQuality() {
		return videoQuality;
	}

	public void setVideoQuality(int videoQuality) {
		this.videoQuality = videoQuality;
	}

	public String getM3u8Path() {
		return m3u8Path;
	}

	public void setM3u8Path(String m3u8Path) {
		this.m3u8Path = m3u8Path;
	}
}
