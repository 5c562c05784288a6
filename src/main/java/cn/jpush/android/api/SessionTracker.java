/*
 * Measures how long each activity or named page stays open and groups those durations into
 * sessions. A start call records startTime and queues a task that runs loadCachedDataFlush, which
 * checks whether the gap since the last end exceeds timeoutSeconds and, if so, queues a
 * session-start JSON together with any cached data from the previous session. A stop call or flush
 * appends an ActivityDuration and queues saveSessionData, which merges the records into the cached
 * JSON, adds the session length and writes the result to the cache file and preferences. The
 * sessionStarted flag makes starts and stops alternate. cachedData and activityRecords are shared
 * between the caller thread and the executor, and the executor-side methods replace them only
 * while holding lock.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;

import cn.jpush.android.AppConfig;
import cn.jpush.android.util.DateUtil;
import cn.jpush.android.util.JsonStorage;
import cn.jpush.android.util.LogUtil;
import cn.jpush.android.util.PreferenceStore;
import cn.jpush.android.util.PushUtil;
import cn.jpush.android.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于统计启动用户的活跃度和Session时长
 */
public class SessionTracker {

	/**
	 * A single thread runs the queued tasks one at a time in submission order, so a save never
	 * overlaps a load-and-flush.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Holds the caller's class name on the activity path and the page name on the page path; the
	 * matching stop call must present the same value.
	 */
	private String currentActivity = null;
	
	/**
	 * 每次Session的标识，由appKey + deviceId + StartTime生成
	 */
	String sessionKey = null;
	
	/**
	 * Holds durations in whole seconds. Stop calls and flush append to it; saveSessionData puts
	 * cached entries in front; it is reset after cached data is reported.
	 */
	ArrayList<ActivityDuration> activityRecords = new ArrayList<ActivityDuration>();
	
	/**
	 * Session过期时间（秒）
	 */
	long timeoutSeconds = 30;
	
	/**
	 * 页面启动的时间点
	 */
	long startTime = 0;
	/**
	 * 页面退出的时间点
	 */
	long endTime = 0;
	/**
	 * 页面退出后再回来，大于最大过期时间则需要上报
	 */
	boolean shouldReport = false; 
	
	/**
	 * On the first check, endTime is still 0 in this process, so loadCachedDataFlush compares
	 * against the end time persisted in preferences instead.
	 */
	boolean firstLaunch = true;
	
	/**
	 * Makes saveSessionData merge the previously cached activity list into activityRecords at most
	 * once per instance.
	 */
	boolean needLoadCache = true;
	
	private static SessionTracker instance = null;



	/**
	 * 启动后，只能从一个页面开始，调用对应的tracker
	 */
	private boolean sessionStarted = false;
	
	/**
	 * 是否开启页面统计
	 */
	private boolean enabled = true;
	
	/**
	 * Set to true once a valid activity start or stop passes checkValidCaller.
	 */
	public static boolean activityStarted;
	public static boolean activityStopped;
	
	static
	{
		activityStarted = false;
		activityStopped = false;
	}
	
	private SessionTracker() {
	}

	/**
	 * Creates the shared tracker lazily. The second null check inside the class lock stops two
	 * racing first callers from each creating an instance.
	 */
	public static SessionTracker getInstance() {
		if (instance == null) {
			synchronized (SessionTracker.class) {
				if (instance == null) {
					instance = new SessionTracker();
				}
			}
		}
			
		return instance;
	}

	/**
	 * Set the Session expired time, default seconds is 30s
	 *
	 * @param seconds the expired time in seconds
	 */
	public final void setTimeoutSeconds(long seconds) {
		timeoutSeconds = seconds;
	}

	/**
	 * Strings used below as log tags and messages, preference and file keys, JSON field names and
	 * a charset name. Each entry is decoded once at class load by XORing each char with a key that
	 * cycles through five values by position.
	 */
	final static String[] lookupStrings;

	static {
		String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 5) {
					case 0:
						key = 39;
						break;
					case 1:
						key = 47;
						break;
					case 2:
						key = 47;
						break;
					case 3:
						key = 1;
						break;
					default:
						key = 14;
						break;
				}
				chars[j] = (char) (key ^ chars[j]);
				j++;
			} while (j < chars.length);
			encoded[i] = new String(chars).intern();
		}
		lookupStrings = encoded;
	}


	/**
	 * Returns true only when tracking is enabled, context is non-null and not the Application, and
	 * the call stack shows funcName reached from an Activity subclass. A failed stack check throws
	 * SecurityException instead of returning false.
	 */
	private boolean checkValidCaller(Context context, String funcName) {
		if (!enabled) {
			LogUtil.info();
		} else if (context == null) {
			LogUtil.info();
		} else if (context instanceof Application) {
			LogUtil.error(
					lookupStrings[0],
					new StringBuilder(lookupStrings[14]).append(funcName).toString());
		} else if (!isCalledFromActivity(funcName)) {
			throw new SecurityException(lookupStrings[13]);
		} else {
			return true;
		}
		return false;
	}
	
	public final void onActivityStart(Context context) {
		if (checkValidCaller(context, lookupStrings[23])) {

		
	    	activityStarted = true;	    	
	    	
	    	// 先创建一个Activity实例
	    	boolean isTab = false;
	    	// Instantiates a new object of the caller's class through reflection only to test
	    	// whether it is a TabActivity. If construction fails, the trace is printed and isTab
	    	// stays false.
	    	try {
	    		Class<?> clazz = Class.forName(context.getClass().getName());
	    		Object obj = clazz.newInstance();
	    		if (obj instanceof TabActivity) {
	    			isTab = true;
	    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	
	    	// A second start while a session is open is logged and ignored, unless the caller is a
	    	// TabActivity, which restarts the timing.
	    	if (sessionStarted && !isTab) {
				LogUtil.error(lookupStrings[0], lookupStrings[22]);
			} else {
				sessionStarted = true;
				startTime = System.currentTimeMillis();
		    	currentActivity = context.getClass().getName();
		    	
		    	// A rejected submit is swallowed, so the start is still recorded in memory but no
		    	// report check runs.
		    	try {
		    		executor.execute(new ActivityStartTask(this, context));
		    	} catch (Exception e) {
		    	}
	    	}
	    	
	    	
		}
	}
	
	/**
	 * Manual page variant with no enabled or caller check. funcName becomes the page name that
	 * onPageEnd must pass back.
	 */
	public final void onPageStart(Context context, String funcName) {
		if (sessionStarted) {
			LogUtil.error(lookupStrings[0], lookupStrings[15]);
		} else {
			sessionStarted = true;
			currentActivity = funcName;
			startTime = System.currentTimeMillis();
			
			try {
				executor.execute(new PageStartTask(this, context));
			} catch (Exception e) {
			}
			
		}
	}

	/**
	 * 设置是否启用统计功能，默认是启用的
	 * @param enabled, false is disable, true is enable.
	 */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	} 
		
	/**
	 * @return is this tool enabled.
	 */
	public final boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Stores startTime as the session start. It derives sessionKey by hashing appKey + deviceId +
	 * start, skipping empty parts, and stores the key too. The only caller passes startTime, so
	 * the stored start and the hashed start match. It returns null when AppConfig is not ready or
	 * a JSON put fails, yet the key and start are already persisted by then.
	 */
	private JSONObject buildSessionJson(Context context, long start) {
		PreferenceStore.getInstance().putLong(context, lookupStrings[16], startTime);
		
		StringBuilder sb = new StringBuilder();
		String appKey = PushUtil.getAppKey(context);
		if (!StringUtils.isEmpty(appKey))
			sb.append(appKey);
		String deviceId = PushUtil.getDeviceId(context);
		if (!StringUtils.isEmpty(deviceId))
			sb.append(deviceId);
		sb.append(start);
			
		sessionKey = PushUtil.hash(sb.toString());
		PreferenceStore.getInstance().putString(context, lookupStrings[3], sessionKey);
		
		JSONObject obj = new JSONObject();
		try {
			if (!AppConfig.isReady()) {
				LogUtil.warn();
				return null;
			}
			
			putDeviceInfo(obj);
			obj.put(lookupStrings[6], AppConfig.getVersion());
			obj.put(lookupStrings[3], sessionKey);
			obj.put(lookupStrings[4], lookupStrings[17]);

		} catch (JSONException e) {
			return null;
		}
		
		return obj;
	}
	
	/**
	 * Splits DateUtil's current timestamp into a date part and a time part and stores each under
	 * its own key.
	 */
	private static void putDeviceInfo(JSONObject obj) 
			throws JSONException {
		String dateStr = DateUtil.currentTime();
		String date = dateStr.split("")[0];
		String time = dateStr.split("")[1];
		
		obj.put(lookupStrings[11], date);
		obj.put(lookupStrings[12], time);
		
	}
	
	/*
	 * 检查调用栈中名为methodName的方法是否由Activity的直接子类调用
	 */
	private static boolean isCalledFromActivity(String methodName) {
		boolean pass = false;
		Throwable throwable = new Throwable();
		StackTraceElement[] elements = throwable.getStackTrace();
		if (elements.length < 2)
			pass = false;
		else {
			try {

	            for(int i = 0; i < elements.length; i++) { 
	            	StackTraceElement element = elements[i];
	                if(element.getMethodName().equals(methodName)) { 
	                    String callerClassName = element.getClassName();
	                    Class<?> clazz = Class.forName(callerClassName);
	                    while (true) {
	                    	if (clazz.getSuperclass() == null)
	                    		break;
	                    	else if (clazz.getSuperclass() == Activity.class) {
	                    		pass = true;
	                    		break;
	                    	} else
	                    		clazz = clazz.getSuperclass();
	                    }              
	                } 
	            } 

			} catch (Exception e) {
			}
		}
		
		return pass;
	}


	/**
	 * Decides shouldReport from the gap between this start and the last end. Example with
	 * timeoutSeconds 30 and a last end at 100000 ms: a start at 135000 gives 35000 > 30000, so a
	 * report is sent; a start at 120000 gives 20000, so the session continues with the stored key.
	 * On the first launch, a missing stored end (-1) always reports.
	 */
	static void loadCachedDataFlush(SessionTracker instance, Context context) {
		if (!AppConfig.isReady()) {
			LogUtil.warn();
		} else {
			// 根据时间总量来判断是否上报
			if (instance.firstLaunch) {
				instance.firstLaunch = false;
				LogUtil.debug();
				long value = PreferenceStore.getInstance().getLong(context,
						lookupStrings[7], -1L);
				long timeout = instance.startTime - value;
				if (value == -1
						|| timeout > instance.timeoutSeconds * 1000) {
					instance.shouldReport = true;
				} else {
					instance.shouldReport = false;
				}
			} else if (instance.startTime - instance.endTime > instance.timeoutSeconds * 1000) {
				instance.shouldReport = true;
			} else {
				instance.shouldReport = false;
			}

			if (instance.shouldReport) {
				LogUtil.debug();
				// if necessary, generate the session start json
				JSONArray array = new JSONArray();

				JSONObject obj = instance.buildSessionJson(context, instance.startTime);
				if (obj != null) {
					array.put(obj);
				}

				JSONObject jsonObject = null;
				// Reads the previous session's cached data and clears the file, cachedData and
				// activityRecords under lock, so a concurrent save cannot write the old data back
				// in between.
				synchronized (instance.lock) {
					jsonObject = instance.loadCachedData(context);
					if (jsonObject != null && jsonObject.length() > 0) {
						try {
							// Marks the cached object with its type and the current version before
							// it is queued. A failed put is ignored and the object is still sent.
							jsonObject.put(lookupStrings[4], lookupStrings[5]);
							jsonObject.put(lookupStrings[6], 
									AppConfig.getVersion());
						} catch (Exception e) {

						}
						JsonStorage.writeFile(context, lookupStrings[8], null);
						instance.cachedData = null;
						instance.activityRecords = new ArrayList<ActivityDuration>();
					}
				} // synchronized
				if (jsonObject != null && jsonObject.length() > 0) {
					array.put(jsonObject);
				}
				// Queues the session-start object and the previous session's data together in one
				// array.
				JsonStorage.cacheArrayAsync(context, array);
				
			} else {
				// When no report is due, the session continues under the key stored when it began.
				instance.sessionKey = PreferenceStore.getInstance().getString(
						context, lookupStrings[3], null);
			}
		}
	}

	/**
	 * Persists endTime under two preference keys. It then rebuilds the cached object's activity
	 * list from activityRecords, adds the session length, version, key and date/time, trims the
	 * cache and writes the file. It returns at once when context is null.
	 */
	static void saveSessionData(SessionTracker instance, Context context) {
		if (context == null)
			return;

		synchronized (instance.lock) {

			// caching session end into pref.
			PreferenceStore.getInstance()
					.putLong(context, lookupStrings[7], instance.endTime);
			PreferenceStore.getInstance().putLong(
					context, lookupStrings[21], instance.endTime);
			
			if (instance.needLoadCache) {
				instance.needLoadCache = false;
				// Merges only when this start did not open a new report, because a report has just
				// cleared the cache. Cached entries go first, followed by records from this run.
				if (!instance.shouldReport && instance.loadCachedData(context) != null) {
					JSONArray array = instance.loadCachedData(context)
							.optJSONArray(lookupStrings[20]);
					
					ArrayList<ActivityDuration> oldList = null;
					if (array != null) {
						oldList = new ArrayList<ActivityDuration>();
						for (int i = 0; i < array.length(); i++) {
							try {
								JSONObject object = array.optJSONObject(i);
								if (object == null)
									continue;
								
								Iterator<String> keys = object.keys();
								// Each cached entry has the form {name: seconds}, and only its
								// first key is read. Entries that are not objects are skipped;
								// entries whose value is not a long are logged and dropped.
								if (keys.hasNext()) {
									String vstring = keys.next();
									long value = object.getLong(vstring);
									ActivityDuration activityDuration = new ActivityDuration(
											vstring, value);
									oldList.add(activityDuration);
								}
							} catch (Exception e) {
								e.getMessage();
								LogUtil.error();
							}
						}
						oldList.addAll(instance.activityRecords);
						instance.activityRecords = new ArrayList<ActivityDuration>();
						instance.activityRecords.addAll(oldList);
					}
				}
			}

			JSONObject jsonObject = instance.loadCachedData(context);
			if (jsonObject == null) {
				jsonObject = new JSONObject();
			}

			JSONArray data = new JSONArray();

			for (int i = 0; i < instance.activityRecords.size(); i++) {
				ActivityDuration ad = instance.activityRecords.get(i);
				JSONObject obj = new JSONObject();
				try {
					obj.put(ad.activityName, ad.duration);
					data.put(obj);
				} catch (JSONException e) {

				}

			}

			if (data.length() > 0) {
				try {
					jsonObject.put(lookupStrings[20], data);
				} catch (JSONException e) {

				}
			}

			if (jsonObject.length() > 0) {
				try {
					// Sessions have a default length of 10 s. With no stored start, the length is
					// endTime − lastSavedTime when positive, and lastSavedTime becomes the stored
					// start. Otherwise it is endTime − stored start; for example, 160500 − 100000
					// gives 60 s.
					long duration = 10;
					long sessionStart = PreferenceStore.getInstance().getLong(context,
							lookupStrings[16], 0L);
					if (sessionStart == 0) {
						// Session end time - last saved time
						long elapsed = instance.endTime - instance.lastSavedTime;
						if (elapsed > 0) {
							duration = elapsed / 1000;
						}
						PreferenceStore.getInstance().putLong(context,
								lookupStrings[16], instance.lastSavedTime);
					} else {
						duration = (instance.endTime - sessionStart) / 1000;
					}
					
					jsonObject.put(lookupStrings[19], duration);
					jsonObject.put(lookupStrings[6],
							AppConfig.getVersion());
					jsonObject.put(lookupStrings[3],
							instance.sessionKey);

					putDeviceInfo(jsonObject);
				} catch (Exception e) {

				}
				// Keeps the rebuilt object as the in-memory cache, so later loadCachedData calls
				// return it without reading the file.
				instance.cachedData = jsonObject;
				
				// 按缓存数据的字节长度整理缓存
				if (instance.cachedData != null) {
					try {
						// Trims the cache by the byte length of the serialized object in the
						// charset named by lookupStrings[18]. Errors are ignored and the write
						// still happens.
						JsonStorage.trimCache(context, instance.cachedData.toString()
								.getBytes(lookupStrings[18]).length);
					} catch (UnsupportedEncodingException uee) {

					} catch (Exception e) {
						e.getMessage();
						LogUtil.error();
					}
					
				}
				JsonStorage.writeFile(context, lookupStrings[8],
						jsonObject);

			}
		}
	}
	
	/**
	 * Reads the cache file only while cachedData is null and keeps the result, so later calls
	 * return the same object until loadCachedDataFlush nulls it.
	 */
	final JSONObject loadCachedData(Context context) {
		if (cachedData == null) {
			cachedData = JsonStorage.readCacheFile(context, lookupStrings[8]);
		}
		
		return cachedData;
	}

	private WeakReference<JSONObject> cacheRef = null;
	
	/**
	 * Set to startTime on each recorded activity stop. saveSessionData uses it as the session
	 * start when none is stored.
	 */
	long lastSavedTime = 0;
	
	public final void onActivityStop(Context context) {
		if (checkValidCaller(context, lookupStrings[9])) {

	        activityStopped = true;
	        
	        // 先创建一个Activity实例
	    	boolean isTab = false;
	    	try {
	    		Class<?> clazz = Class.forName(context.getClass().getName());
	    		Object obj = clazz.newInstance();
	    		if (obj instanceof TabActivity) {
	    			isTab = true;
	    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}

	    	// A stop is accepted when a session is open or the caller is a TabActivity.
	    	// sessionStarted is cleared even when the class name does not match, so an unmatched
	    	// stop records nothing.
	    	if (!sessionStarted && !isTab) {
				LogUtil.error(lookupStrings[0], lookupStrings[10]);
			} else {
			
				sessionStarted = false;
				if (currentActivity == null || !currentActivity.equals(context.getClass().getName())) {
					LogUtil.info();
				} else {
					endTime = System.currentTimeMillis();
					// Integer division rounds the duration down to whole seconds; for example, a
					// start at 10000 ms and an end at 12999 ms give 2.
					long duration = (endTime - startTime) / (1000);
					ActivityDuration ad = new ActivityDuration(currentActivity, duration);
					activityRecords.add(ad);
					
					lastSavedTime = startTime;
					
					try {
						executor.execute(new ActivityStopTask(this, context));
					} catch (Exception e) {
					}
					
				}
			}
		}
		
	}
		
	
	/**
	 * Page counterpart of onActivityStop with no caller check. A name mismatch is logged, and
	 * sessionStarted is still cleared.
	 */
	public final void onPageEnd(Context context, String funcName) {
		if (!sessionStarted) {
			LogUtil.error(lookupStrings[0], lookupStrings[1]);
		} else {
			sessionStarted = false;
			if (currentActivity == null || !currentActivity.equals(funcName)) {
				LogUtil.error(lookupStrings[0], lookupStrings[2]);
			} else {
				endTime = System.currentTimeMillis();
				long duration = (endTime - startTime) / (1000);
				
				ActivityDuration ad = new ActivityDuration(currentActivity, duration);
				activityRecords.add(ad);
				
				try {
					executor.execute(new PageEndTask(this, context));
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Records the open activity's elapsed time and queues a save, but leaves sessionStarted and
	 * startTime unchanged. Any exception, including a rejected submit, is swallowed.
	 */
	public final void flush(Context context) {
		try {
			if (currentActivity != null && sessionStarted) {
				endTime = System.currentTimeMillis();
				long duration = (endTime - startTime) / (1000);
				
				ActivityDuration ad = new ActivityDuration(currentActivity, duration);
				activityRecords.add(ad);

				executor.execute(new FlushTask(this, context));
				
			}
		} catch (Exception e) {
		}
	}

	/**
	 * In-memory copy of the cache file; null makes the next loadCachedData read the file again.
	 */
	JSONObject cachedData = null;
	
	/**
	 * Held by the executor-side methods while they read, clear or replace cachedData and
	 * activityRecords.
	 */
	Object lock = new Object();
	
}
