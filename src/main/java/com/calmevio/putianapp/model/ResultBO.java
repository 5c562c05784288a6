/*
 * Holds the shared result returned by the add-question calls and the draw calls: an id, a message,
 * data as a string and the draws left.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;

/**
 * 爱问新增成功失败接口返回时所有公用返回数据结构
 * <p/>
 * <p/>
 * 类描述：结果类
 */
public class ResultBO implements Serializable {
    private static final long serialVersionUID = 701726191828601378L;
    private int resultId;    //结果编号
    private String resultMsg; //结果消息
    /**
     * Public and without an accessor, unlike the other fields. It is not touched by the chained
     * setters.
     */
    public int restTryCount; //抽奖剩余次数

    private String resultData; //返回数据

    public int getResultId() {
        return resultId;
    }

    /**
     * Returns this so that calls can be chained, e.g. new
     * ResultBO().setResultId(1).setResultMsg(msg).
     */
    public ResultBO setResultId(int resultId) {
        this.resultId = resultId;
        return this;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public ResultBO setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
        return this;
    }

    public String getResultData() {
        return resultData;
    }

    /**
     * Returns void, unlike the other setters, so it cannot sit in the middle of a chain.
     */
    public void setResultData(String resultData) {
        this.resultData = resultData;
    }
}
