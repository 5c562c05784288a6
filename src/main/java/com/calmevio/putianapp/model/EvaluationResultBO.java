package com.calmevio.putianapp.model;

/**
 * 评价列表的返回结果：ResultBO 的字段加上评价统计
 */
public class EvaluationResultBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	private int resultId;
	private String resultMsg;
	private String resultData;
	private int resultCount;
	private String resultAverage;
	private String resultPoint;

	public int getResultId() {
		return resultId;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public String getResultData() {
		return resultData;
	}

	public int getResultCount() {
		return resultCount;
	}

	public String getResultAverage() {
		return resultAverage;
	}

	public String getResultPoint() {
		return resultPoint;
	}
}
