package com.calmevio.putianapp.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 轮询，每3秒回调一次已注册的对象
 */
public class PeriodicRefreshThread extends Thread{

	/**
	 * A static synchronized map; the loop copies its values under the map's lock before calling them.
	 */
	public static Map<Integer,AutoPlayable> callbacks=Collections.synchronizedMap(new HashMap<Integer,AutoPlayable>());
	private AutoPlayable currentTask;

	@Override
	public void run() {
		while (true){
			try {
				sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			List<AutoPlayable> snapshot;
			synchronized (callbacks){
				snapshot=new ArrayList<>(callbacks.values());
			}
			for (AutoPlayable value:snapshot){
				if (value!=null){
					value.autoPlay();
				}
			}
		}
	}
}
