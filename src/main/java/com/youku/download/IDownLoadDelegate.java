package com.youku.download;

import com.youku.cloud.player.VideoDefinition;

import java.util.List;

/**
 * 下载前台的接口
 * 
 */
public abstract class IDownLoadDelegate {
	
	/**
	 * 设置下载监听器
	 */
	public abstract void setDownLoaderListener(DownLoaderListener listener);

	/**
	 * @return 当前添加的所有下载任务
	 */
	public abstract List<DownInfoProxy> getDownInfos();

	/**
	 * 设置存储下载文件的路径
	 */
	public abstract void setSaveAbsolutePath(String path);

	/**
	 * @return 当前存储下载文件的路径
	 */
	public abstract String getSaveAbsolutePath();

	/**
	 * 设置准备完成后是否自动开始下载
	 */
	public abstract void setStartWhenPrepared(boolean isStart);

	/**
	 * 添加公开的视频任务
	 * @param vid 视频id
	 * @param password 密码
	 * @param name 视频名称
	 * @param videoQuality 视频清晰度
	 */
	public abstract boolean addNewDownLoad(String vid, String password, String name, VideoDefinition videoQuality);

	/**
	 * 添加私有视频任务
	 * @param vid 视频id
	 * @param password 密码
	 * @param isVid 设置第一个参数是否为vid
	 * @param name 视频名称
	 * @param videoQuality 视频清晰度
	 */
	public abstract boolean addNewPrivateDownLoad(String vid, String password, boolean isVid, String name, VideoDefinition videoQuality);

	/**
	 * 开始下载视频
	 * 
	 * @param m3u8Path 视频文件路径
	 * @return 是否存在
	 */
	public abstract boolean startDownLoad(String m3u8Path);

	/**
	 * 停止指定下载视频
	 * 
	 * @param m3u8Path 视频文件路径
	 * @return 是否存在
	 */
	public abstract boolean stopDownLoad(String m3u8Path);

	/**
	 * 删除指定下载任务
	 */
	public abstract boolean deleteDownLoad(String m3u8Path);

	/**
	 * 重试指定下载任务
	 */
	public abstract boolean retryDownLoad(String m3u8Path);

	/**
	 * 获取指定下载任务信息
	 */
	public abstract DownInfoProxy getDownInfoByVid(String m3u8File);

}
