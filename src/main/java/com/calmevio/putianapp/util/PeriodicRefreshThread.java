package com.calmevio.putianapp.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 轮询，每3秒回调一次已注册的对象
 */
public class PeriodicRefreshThread extends Thread{

	/**
	 * A static plain HashMap that is read here without locking; changing it from another thread
	 * while the loop runs can throw ConcurrentModificationException.
	 */
	public static Map<Integer,AutoPlayable> callbacks=new HashMap<>();
	private AutoPlayable currentTask;

	@Override
	public void run() {
		while (true){
			try {
				sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			for (Map.Entry<Integer,AutoPlayable> entry:callbacks.entrySet()){
				if (entry.getValue()!=null){
					entry.getValue().autoPlay();
				}
			}
		}
	}
}
