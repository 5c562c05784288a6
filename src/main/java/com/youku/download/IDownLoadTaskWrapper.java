/*
 * Lifecycle contract for one download over an InnerDownInfo: init and listener setup, preparation,
 * m3u8 generation, start, stop, forced stop and retry, plus state queries.
 */
package com.youku.download;

/**
 * 下载任务的包装类
 */
public abstract class IDownLoadTaskWrapper {

	public abstract void init(InnerDownInfo downInfo);

	public abstract void setListener(DownLoadTaskListener listener);

	public abstract boolean start();
	
	public abstract void forceStop();

	public abstract boolean stop();

	public abstract boolean retry();

	public abstract int genrateM3U8();

	public abstract void prepare();

	public abstract boolean isStop();

	public abstract boolean isPrepared();

}
