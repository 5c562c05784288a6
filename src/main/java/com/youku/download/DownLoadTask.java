/*
 * Downloads the files of one InnerDownInfo strictly in list order, one FileDownLoader per item, on
 * the AsyncTask background thread. A Handler-driven ticker runs each second beside it: it reads
 * the current loader's byte count, turns it into overall progress and speed, and delivers any stop
 * request by cancelling the loaders. When the background loop ends, the last loader's result code
 * picks which DownLoadTaskListener event fires. setTaskListener must be called before execution,
 * since onPreExecute calls the listener.
 */
package com.youku.download;

import android.os.Handler;
import android.util.Log;

import com.youku.cloud.utils.http.async.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务类，按顺序下载一个视频的各个文件
 */
public class DownLoadTask extends AsyncTask<Void, Double, FileDownLoadResult> {

	private DownLoadTaskListener taskListener;

	private List<FileDownLoader> fileDownLoaders;

	private InnerDownInfo downLoadInfo;

	private String vid;

	/**
	 * Prefix sums of item content lengths: for items of 100 and 200 bytes this is [0, 100, 300],
	 * so mtotalBytes[i] is the byte count of all files before file i.
	 */
	private long[] mtotalBytes;

	/**
	 * Index of the loader now running; written by doInBackground and read by the ticker to pick
	 * the base offset and the loader to poll.
	 */
	private int curinx = 0;

	/**
	 * Set through setStoped and acted on only by the ticker, so a stop reaches the loaders up to
	 * one second later.
	 */
	private boolean stoped = false;

	private long totalByte;

	private Handler mHandler;

	private Runnable mRunnable;

	private long lastByte;

	private long msec;

	public DownLoadTask(InnerDownInfo downLoadInfo) {
		this.downLoadInfo = downLoadInfo;

		fileDownLoaders = new ArrayList<FileDownLoader>();
		mtotalBytes = new long[this.downLoadInfo.getDownLoadItems().size() + 1];
		mtotalBytes[0] = 0;
		for (int i = 0; i < this.downLoadInfo.getDownLoadItems().size(); i++) {
			FileDownLoader fileDownLoader = new FileDownLoader(this.downLoadInfo.getDownLoadItems().get(i));
			fileDownLoaders.add(fileDownLoader);
			// 获取文件总字节数
			totalByte = totalByte + this.downLoadInfo.getDownLoadItems().get(i).getContentLength();
			mtotalBytes[i + 1] = mtotalBytes[i] + this.downLoadInfo.getDownLoadItems().get(i).getContentLength();
		}
		vid = this.downLoadInfo.getVid();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Handler bound to the looper of the thread running onPreExecute; the ticker reschedules
		// itself on it until onPostExecute removes it.
		mHandler = new Handler();
		mRunnable = new Runnable() {

			@Override
			public void run() {
				if (stoped) {
					for (FileDownLoader fileDownLoader : fileDownLoaders) {
						try {
							fileDownLoader.setCancelled(true);
						} catch (Exception e) {
						}
					}
				}

				// 当前文件之前所有文件的字节数
				long base = mtotalBytes[curinx];
				// 所有文件的总进度
				long t_dowloadbyte = base + fileDownLoaders.get(curinx).getCurrentbyte();

				// On the first tick lastByte and msec are still 0, so this tick only records a
				// baseline and the first progress comes a second later.
				if (t_dowloadbyte > 0 && lastByte > 0 && msec > 0) {
					downLoadInfo.setHasdownByte(t_dowloadbyte);
					// 计算进度，并刷新UI
					double differentByte = t_dowloadbyte - lastByte;
					double time = (System.currentTimeMillis() - msec) / 1000.0;
					// Progress values are fraction done, speed in KB per second, and absolute
					// bytes: for example 51200 new bytes over 1.0 s gives 50.0.
					if (time > 0) {
						// 发送更新进度
						publishProgress(t_dowloadbyte / (double) totalByte, (differentByte / 1024) / time, (double) t_dowloadbyte);
					}
				}
				lastByte = t_dowloadbyte;
				msec = System.currentTimeMillis();
				// Reposting here keeps the one-second cycle going.
				mHandler.postDelayed(mRunnable, 1000);
			}
		};
		mHandler.postDelayed(mRunnable, 1000);
		taskListener.onStart(vid);
	}

	@Override
	protected FileDownLoadResult doInBackground(Void... params) {
		FileDownLoadResult result = new FileDownLoadResult();
		//开始下载
		for (int i = 0; i < fileDownLoaders.size(); i++) {
			curinx = i;
			result = fileDownLoaders.get(i).run();
			// Stops at the first non-zero code, so later files are not started and that failing
			// result is what onPostExecute sees.
			if (result.getCode() == 0) {
				taskListener.onIndexUpdate(vid, i, fileDownLoaders.size(), fileDownLoaders.get(i).getTotalbyte());
			} else {
				break;
			}
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Double... values) {
		super.onProgressUpdate(values);
		// Only positive fractions reach the listener; the third value, absolute bytes, is not
		// forwarded.
		if (values[0] != null && values[0] > 0) {
			Log.e("dservice", curinx+":"+values[0]);
			taskListener.onProgress(vid, values[0], values[1]);
		}
	}

	@Override
	protected void onPostExecute(FileDownLoadResult result) {
		super.onPostExecute(result);

		// 关闭
		mHandler.removeCallbacks(mRunnable);
		// Nulled after removing callbacks so the ticker and handler are not reused.
		mRunnable = null;
		mHandler = null;
		int code = result.getCode();
		// Codes match FileDownLoader.run: 1 timeout, 2 I/O or size error, 3 HTTP 403/404, 4
		// cancelled, 0 all files done.
		if (code == 1) {
			taskListener.onTimeout(vid);
		} else if (code == 2) {
			taskListener.onError(vid, -1, result.getException());
		} else if (code == 3) {
			taskListener.onUrlGone(vid);
		} else if (code == 4) {
			taskListener.onCancelled(vid);
		} else if (code == 0) {
			taskListener.onFinshed(vid);
		}
	}

	public void setTaskListener(DownLoadTaskListener taskListener) {
		this.taskListener = taskListener;
	}

	public void setStoped(boolean stoped) {
		this.stoped = stoped;
	}
}
