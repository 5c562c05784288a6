/*
 * Creates the player UI, download and statistics implementations by instantiating classes from a
 * plugin APK through a DexClassLoader. Building the singleton starts a background task that copies
 * the bundled plugin asset into the private "plugin" directory and makes a loader for it. Each
 * getter waits up to 15 seconds for that task. Two preference keys shared with UpdatePluginUtil
 * decide whether a downloaded plugin file replaces the bundled one, and the bundled one stays the
 * fallback.
 */
package com.youku.cloud.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.youku.cloud.player.IYoukuPlayer;
import com.youku.cloud.statistic.IStatisticDelegate;
import com.youku.download.IDownLoadDelegate;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlayerUiUtile {

	private static final String TAG = "plugin";
	/**
	 * Set by the background task and replaced in getDexClass; reading it after initDexTask.get
	 * sees the task's write.
	 */
	private ClassLoader dexClassLoader;
	private FutureTask<Void> initDexTask;
	private static final String defaultPluginName = "PlayerUIApk.apk";
	/**
	 * Same key strings as UpdatePluginUtil: that class writes the prepared version after a
	 * verified download, and getDexClass promotes it to current once a class loads from it.
	 */
	private static final String KEY_CURRENT_PLUGIN_VERSION_CODE="cloud_plugin_code";
	private static final String KEY_PREPARE_PLUGIN_VERSION_CODE="cloud_pre_plugin_code";

	private PlayerUiUtile() {
		initDex();
	}

	/**
	 * Holder idiom: the instance and its copy task are created on the first call, not when this
	 * class loads.
	 */
	public static final PlayerUiUtile getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		private static final PlayerUiUtile INSTANCE = new PlayerUiUtile();
	}

	/**
	 * Only the first call creates and starts the task; the constructor makes that call, so later
	 * calls do nothing.
	 */
	public void initDex() {
		if (null == initDexTask) {
			initDexTask = new FutureTask<Void>(new Callable<Void>() {

				public Void call() throws Exception {
					// A loader is built only when the copy succeeded; otherwise dexClassLoader
					// stays null and getDexClass tries the host loader first.
					if (copyPlugin(SdkApplication.getContext())) {
						dexClassLoader = getDexClassLoader(defaultPluginName);
					}
					return null;
				}
			});
			
		new Thread(this.initDexTask).start();
		}
	}

	private static boolean copyPlugin(Context context) {
		long start = System.currentTimeMillis();
		File dexFile = context.getDir(TAG, 0);
		final File dex = new File(dexFile, defaultPluginName);
		// The old copy is deleted, so length() below reads 0 and the asset is rewritten on each
		// process start whenever available() reports a nonzero size.
		if (dex.exists()) {
			dex.delete();
		}

		try {
			InputStream is = context.getAssets().open(defaultPluginName);
			int fileLen = is.available();
			if (dex.length() != fileLen) {
				FileOutputStream output = new FileOutputStream(dex);
				byte[] buffer = new byte[1024 * 4];
				int read;
				while ((read = is.read(buffer)) != -1) {
					output.write(buffer, 0, read);
				}
				output.close();
			}

			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.d(TAG, "dex copy error");
			return false;
		}

		Logger.e(TAG, "copy plugin time: " + (System.currentTimeMillis() - start));
		return true;
	}

	private DexClassLoader getDexClassLoader(String pluginName) {
		DexClassLoader dexClassLoader = null;
		try {
			long start = System.currentTimeMillis();

			// Optimized output goes to the "dex" directory; the APK is read from the directory
			// named by TAG, the same one copyPlugin and UpdatePluginUtil write to.
			File dexDir = SdkApplication.getContext().getDir("dex", 0);
			File pluginDir = SdkApplication.getContext().getDir(TAG, 0);

			File dexPath = new File(pluginDir, pluginName);
			if (dexPath.exists()) {
				ApplicationInfo applicationInfo = SdkApplication.getContext().getApplicationInfo();
				String nativeLibraryDir;
				// Before API 9 ApplicationInfo lacks nativeLibraryDir, so the lib path is built
				// from the package name.
				if (Build.VERSION.SDK_INT > 8) {
					nativeLibraryDir = applicationInfo.nativeLibraryDir;
				} else {
					nativeLibraryDir = "/data/data/" + applicationInfo.packageName + "/lib/";
				}
				
				// The host loader is the parent and is asked first, so interfaces such as
				// IYoukuPlayer resolve to the host's types and the getters' casts match.
				dexClassLoader = new DexClassLoader(dexPath.getAbsolutePath(), dexDir.getAbsolutePath(),
						nativeLibraryDir, SdkApplication.getContext().getClassLoader());

				Logger.e(TAG, "get " + pluginName + " error");
			}

		} catch (Exception e) {
			Logger.e(TAG, "get " + pluginName + " null");
		}

		// Null when the plugin file is missing or construction throws.
		return dexClassLoader;
	}

	public IDownLoadDelegate getDownLoadDelegate() {
		String classPath = "com.youku.cloud.download.DownLoadDelegate";
		// Each getter returns a new instance per call; a class not implementing the interface
		// fails with ClassCastException at this cast, since getDexClass's own cast is unchecked.
		return (IDownLoadDelegate) getDexClass(classPath);
	}

	public IYoukuPlayer getYoukuPlayer() {
		String classPath = "com.youku.cloud.base.YoukuPlayerBaseView";
		return (IYoukuPlayer) getDexClass(classPath);
	}

	public IStatisticDelegate getStatisticDelegate() {
		String classPath = "com.youku.cloud.base.StatisticDelegate";
		return (IStatisticDelegate) getDexClass(classPath);
	}

	private <T> T getDexClass(String classPath) {

		try {
			// On interruption, failure or timeout it only logs and continues with whatever loader
			// exists.
			initDexTask.get(15, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Logger.e(TAG, "initDexTask error", e);
		} catch (ExecutionException e) {
			Logger.e(TAG, "initDexTask error", e);
		} catch (TimeoutException e) {
			Logger.e(TAG, "initDexTask error", e);
		}

		// 插件未加载时先尝试从宿主的类加载器获取
		if (null == dexClassLoader) {
			T t = getClassByName(SdkApplication.getContext().getClassLoader(), classPath);
			if (null != t) {
                Logger.e(TAG, "get " + classPath + " by systemclassloader success");
				return t;
			}
			Logger.e(TAG, "get " + classPath + " by systemclassloader fail");
		}
		
		// Both default to 13. Example: current 13 and prepared 15 load PlayerUIApk15.apk and, once
		// a class instantiates, save 15 as current; since 15 > 13, later calls keep loading that
		// file. With both at 13 the loader from initDex is kept.
		int current = PreferenceUtil.getPreferenceInt(KEY_CURRENT_PLUGIN_VERSION_CODE,13);
		int nextVersion=PreferenceUtil.getPreferenceInt(KEY_PREPARE_PLUGIN_VERSION_CODE,13);
		if (current!=nextVersion||current>13) {
			// A missing file leaves the loader null, which sends control to the fallback below.
			dexClassLoader=getDexClassLoader("PlayerUIApk"+nextVersion+".apk");
        }

		T t=null;
		if (dexClassLoader!=null) {
			t = getClassByName(this.dexClassLoader, classPath);
		}
		
		if (t != null) {
			PreferenceUtil.savePreference(KEY_CURRENT_PLUGIN_VERSION_CODE, nextVersion);
			Log.e("dev", "version:"+nextVersion);
            Logger.e(TAG, "get " + classPath + " by dexclassloader success");
        }else {
            Logger.e(TAG, "get " + classPath + " by dexclassloader fail");
            // Falls back to the bundled copy by rebuilding its loader; if that also fails, null is
            // returned.
            dexClassLoader = getDexClassLoader(defaultPluginName);
            t = getClassByName(this.dexClassLoader, classPath);
		}
		
		return t;
	}

	/**
	 * Needs a public no-argument constructor; a null loader or any load or instantiation failure
	 * gives null.
	 */
	private <T> T getClassByName(ClassLoader classLoader, String classPath) {
		try {
			if (classLoader != null) {
				Class<?> loadClass=classLoader.loadClass(classPath);
				T t = (T) loadClass.newInstance();
				return t;
			}
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage());
		}
		return null;
	}
	
}
