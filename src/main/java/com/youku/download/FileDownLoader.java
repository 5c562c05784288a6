/*
 * Downloads one InnerDownItem over HTTP GET into a local file, writing a fixed header first when
 * crypt is set and resuming a partial file with a Range request. run blocks and returns a
 * FileDownLoadResult code: 0 done or already complete, 1 timeout, 2 I/O or size error, 3 HTTP
 * 403/404, 4 cancelled. While it runs, another thread may poll getCurrentbyte and call
 * setCancelled.
 */
package com.youku.download;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 单个文件下载任务
 */
public class FileDownLoader {

	private RandomAccessFile threadfile;

	private HttpURLConnection http;

	/**
	 * Checked once per block read, so cancellation takes effect at the next block.
	 */
	private boolean cancelled = false;

	private int blocksize = 1024 * 4;

	private InnerDownItem downLoadItem;

	private long currentbyte;

	private long totalbyte;

	/**
	 * Must equal the length of crypthead, which is 34 bytes.
	 */
	private int headsize = 34;

	private boolean crypt = true;

	private byte[] crypthead = new byte[] { 89, 75, 34, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 2 };

	public FileDownLoader(InnerDownItem item) {
		this.downLoadItem = item;
	}

	public FileDownLoadResult run() {
		// 执行
		FileDownLoadResult result = new FileDownLoadResult();
		result.setCode(0);
		if (crypt) {
			headsize = 34;
		} else {
			headsize = 0;
		}
		try {
			// 判断下载到的文件大于文件大小时是否已下载，如果已经完整下载则不进行下载
			threadfile = new RandomAccessFile(downLoadItem.getFileName(), "rw");
			// A file already holding header plus full content is treated as complete: nothing is
			// fetched and the code stays 0.
			if (threadfile.length() >= downLoadItem.getContentLength() + headsize) {
				threadfile.close();
			} else {
				// 资源未下载完，计算续传位置；文件过小时从头写入文件头
				long localLength = threadfile.length();
				long rangeStart = 0;
				long seek = 0;
				// Larger files resume four blocks back to overwrite a possibly bad tail: with
				// headsize 34 and length 100034, rangeStart is 83616 and seek is 83650, so remote
				// offset plus header equals file position.
				if (localLength > blocksize * 6) {
					rangeStart = localLength - blocksize * 4 - headsize;
					seek = localLength - blocksize * 4;
				} else {
					seek = 0;
					rangeStart = 0;
					threadfile.seek(seek);
					if (crypt) {
						threadfile.write(crypthead);
					}
					seek = headsize;
				}
				// Guards against negative offsets.
				if (seek < 0 || rangeStart < 0) {
					result.setCode(2);
					result.setException(new Exception("文件大小计算错误，请重试"));
					return result;
				}
				// 创建连接
				http = (HttpURLConnection) new URL(downLoadItem.getUrl()).openConnection();
				http.setConnectTimeout(1000 * 5);
				http.setReadTimeout(1000 * 5);
				http.setRequestMethod("GET");
				http.setRequestProperty("Connection", "Keep-Alive");
				http.setRequestProperty("Range", "bytes=" + rangeStart + "-" + downLoadItem.getContentLength());

				// 写文件
				threadfile.seek(seek);

				int httpcode = http.getResponseCode();
				if (httpcode == 404 || httpcode == 403) {
					// URL过期
					result.setCode(3);
					threadfile.close();
				} else {
					InputStream inStream = http.getInputStream(); // 通过输入流获取下载数据
					// A 200 means the server sent the whole body despite the Range header, so
					// writing restarts just after the header.
					if (httpcode == HttpURLConnection.HTTP_OK) {
						threadfile.seek(headsize);
					}
					byte[] buffer = new byte[blocksize];
					int offset = 0;
					// Starts from the file position, so the count includes the header and any
					// resumed bytes.
					currentbyte = threadfile.getFilePointer();
					totalbyte = downLoadItem.getContentLength();
					while ((offset = inStream.read(buffer, 0, blocksize)) != -1) {
						// The block just read is not written once cancelled is seen.
						if (cancelled) {
							result.setCode(4);
							break;
						}
						threadfile.write(buffer, 0, offset);
						currentbyte = currentbyte + offset;
					}
					threadfile.close(); // 关闭流
					inStream.close();
					http.disconnect(); // 关闭Http连接
				}
			}

		} catch (SocketTimeoutException e) {
			// 超时
			try {
				// Any exception from these closes is ignored, including when http was never
				// opened.
				threadfile.close();
				http.disconnect();
			} catch (Exception e1) {
			}
			result.setCode(1);
			result.setException(e);
		} catch (IOException e) {
			try {
				threadfile.close();
				http.disconnect();
			} catch (Exception e1) {
			}
			result.setCode(2);
			result.setException(e);
		}

		return result;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancled) {
		this.cancelled = cancled;
	}

	public long getCurrentbyte() {
		return currentbyte;
	}

	public long getTotalbyte() {
		// Includes the header so it matches the local file length of a complete download.
		return totalbyte + headsize;
	}
}
