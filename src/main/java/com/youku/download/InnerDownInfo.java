/*
 * Adds the per-file items and two byte counters to DownInfoProxy. Being Serializable lets
 * DownLoadUtils.save write it with an ObjectOutputStream.
 */
package com.youku.download;

import java.io.Serializable;
import java.util.List;

/**
 * 真正需要下载的版本管理类
 * 
 */
public class InnerDownInfo extends DownInfoProxy implements Serializable{
	private static final long serialVersionUID = 3387566243343479679L;

	/**
	 * List order is download order: DownLoadTask builds one FileDownLoader per item in this order.
	 */
	private List<InnerDownItem> downLoadItems;
	
	//已经提供给用户的下载字节数
	private long sendedByte;

	// 已经下载的字节
	private long hasdownByte;

	public long getSendedByte() {
		return sendedByte;
	}

	public void setSendedByte(long sendedByte) {
		this.sendedByte = sendedByte;
	}

	public List<InnerDownItem> getDownLoadItems() {
		return downLoadItems;
	}

	public void setDownLoadItems(List<InnerDownItem> downLoadItems) {
		this.downLoadItems = downLoadItems;
	}

	public long getHasdownByte() {
		return hasdownByte;
	}

	/**
	 * DownLoadTask sets this every second with the overall byte position across all files.
	 */
	public void setHasdownByte(long hasdownByte) {
		this.hasdownByte = hasdownByte;
	}

}
