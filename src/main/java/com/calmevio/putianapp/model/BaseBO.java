package com.calmevio.putianapp.model;

import java.io.Serializable;

/**
 * 所有数据模型的基类：可序列化（用于 Intent 传递和本地保存）。
 */
public class BaseBO implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The server's message for the request that produced this model (not part of its JSON). */
	private transient String resultMsg;

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
}
