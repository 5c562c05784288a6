/*
 * Sets up process-wide services when the process starts and holds the state that screens share
 * through static fields. onCreate initialises the API client first, so its base URL can feed the
 * short-video upload address. It then initialises the HTTP library, the image loader, the two
 * local stores and the network helper. Next it copies the stored switch into networkReady and
 * starts push last. The static helpers go through the instance saved in onCreate, so they depend
 * on it having run. Every other field is plain shared memory with no locking, which screens set
 * and read to signal each other.
 */
package com.calmevio.putianapp;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.caltezo.http.HttpManager;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.TextAndTimeUtils;
import com.lzy.okgo.OkGo;
import com.qiniu.pili.droid.shortvideo.PLUploadSetting;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import net.tsz.afinal.FinalDb;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimeZone;

import cn.jpush.android.api.JPushInterface;

/**
 * The application: start-up initialisation (image loader, local databases, push) and the
 * process-wide state that the screens share through static fields.
 */
public class App extends Application {

	/**
	 * Set in onCreate. getAppContext returns null until then, and the request helpers pass this
	 * value to HttpManager.getInstance.
	 */
	private static App instance;

	/** The logged-in (or empty guest) user. */
	public static UserBO currentUser;

	/** Local ORM store (post cache, cart rows). */
	public static FinalDb database;
	/** Local SQLite store of the friend circle (dynamics, contacts). */
	public static PutianDatabase localCache;
	/** Network state. */
	public static NetworkState networkState;
	public static ImageLoader imageLoader;

	/** Whether the new tabbed navigation (ui.MainActivity) is used instead of the old Home. */
	public static boolean isGuideEnabled = true;
	/** Gate for loading pictures from the network; follows the stored push/picture switch. */
	public static boolean networkReady = true;
	public static boolean loadImages = true;
	public static boolean isOnlineStore = false;
	public static boolean showOnlineStore = false;
	public static boolean directPost = false;
	public static boolean skipLocalMerge = false;
	public static boolean resendDisabled = false;
	/**
	 * Taken from the generated BuildConfig when the class loads, so it matches the installed
	 * build.
	 */
	public static String versionName = BuildConfig.VERSION_NAME;
	/**
	 * Begins with File.separator, so it can be appended straight to a directory path without
	 * adding a separator.
	 */
	public static String storageDir = File.separator + "shopapp";

	// request identity
	public static String deviceId;
	public static String sessionKey;
	/**
	 * These two start as empty strings rather than null, so readers can call equals or isEmpty on
	 * them without a null check.
	 */
	public static String registrationId = "";
	public static String pendingLinkUrl = "";
	public static boolean isDebug;

	// location
	public static double latitude;
	public static double longitude;
	public static String locationAddress;
	public static String locationCity;

	// navigation and push
	public static int pushType;
	/**
	 * These four start at -1 instead of Java's default 0, so code checking for a pending target
	 * should compare against -1.
	 */
	public static int pendingMainTab = -1;
	public static int pendingHomePage = -1;
	public static int pendingModule = -1;
	public static int pendingRelationId = -1;
	public static int sessionExpired;
	public static int guideState;
	public static int tabIndex;
	public static int postChannel;
	public static int mainTabIndex;
	public static int sceneType;
	public static int bobingScoresLoaded;
	public static int suggestionPosted;
	public static int historyQuestionType;

	// start-up flags
	public static boolean homeOpened;
	public static boolean splashClicked;
	public static boolean splashTargetClosed;
	public static boolean mainScreenOpen;

	// cross-screen flags
	public static boolean postReplied;
	public static boolean postVisited;
	public static boolean centerDetailOpened;
	public static boolean postLiked;
	public static boolean favoriteRemoved;
	public static boolean messagesRead;
	public static boolean lotteryLoginPending;
	public static boolean isLoadingMore;
	public static boolean isShareEnabled;
	public static boolean videoUploadPending;
	public static boolean needRefresh;
	public static boolean returnPending;
	public static boolean returned;
	public static boolean returnHandled;
	public static boolean replyCountChanged;
	public static boolean visitCountChanged;
	public static boolean questionStateChanged;
	public static boolean questionReplied;
	public static boolean questionVisited;
	public static boolean questionResolved;
	public static boolean replyAdded;
	public static boolean detailVisited;
	public static boolean answerAdopted;
	public static boolean isOwnCenter;
	public static boolean answerAccepted;
	public static boolean isPlaying;
	public static boolean isPosting;
	public static boolean myPostReplied;
	public static boolean myPostVisited;
	public static boolean answerListAccepted;
	public static boolean personalCenterFlag;
	public static int addedReplyCount;
	public static int myPostAddedReplyCount;
	public static int wheelSpinsLeft;
	public static int coinDescReload;
	public static int cartChanged;
	public static int shareRelationId;

	// games
	public static boolean isBoBingLoaded;
	public static boolean shareStarted;
	public static String wechatShareType;
	public static int shareKind;

	// photo picking
	public static int photoPickLimit;
	public static int selectedCount;

	// other
	public static List<Integer> coinDigits;
	/**
	 * Unlike postCache, coinDigits and timers are never created here and stay null until other
	 * code assigns them.
	 */
	public static Map<Integer, Timer> timers;
	public static List<ShowPutianMainBO> postCache = new ArrayList<ShowPutianMainBO>();
	public static Bitmap defaultBitmap;
	public static Bitmap shareBitmap;
	public static String weiboName;
	public static String nickName;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Runs first because the next line reads ApiClient.baseUrl.
		ApiClient.init(this);
		// The short-video upload endpoint is the API base URL followed by the fixed path
		// /Qiniu/upload.
		PLUploadSetting.setDefaultUploadUrl(ApiClient.baseUrl + "/Qiniu/upload");
		OkGo.getInstance().init(this);

		// Loader threads run at NORM_PRIORITY - 2 (5 - 2 = 3), below the UI thread. Each image is
		// kept in the memory cache at one size only. Disk cache files are named by the MD5 of the
		// image URI. LIFO order loads the most recently requested images first, such as rows just
		// scrolled into view.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		// The singleton must be initialised before any screen asks it to display; imageLoader then
		// refers to that same singleton.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();

		// Opens or creates the ORM database file putianapp.db in the app's private storage.
		database = FinalDb.create(this, "putianapp.db");
		localCache = new PutianDatabase(this);
		networkState = new NetworkState(this);

		// Read only here in this class, at start-up; a later change to the stored switch reaches
		// this field only if other code assigns it.
		networkReady = TencentTokenStore.isPushEnabled(this);

		JPushInterface.init(this);
	}

	public static Context getAppContext() {
		return instance;
	}

	/** A guest is a visitor without a logged-in user id. */
	public static boolean isGuest() {
		// A missing user and a stored user with id 0 or below both count as guests, for example
		// the empty guest user.
		return currentUser == null || currentUser.getUserId() <= 0;
	}

	/** Unix seconds as "yyyy-MM-dd HH:mm:ss" in China time. */
	public static String formatDateTime(long time) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
		// input is in seconds and is multiplied by 1000 for Date. For example, 0 gives "1970-01-01
		// 08:00:00", because the zone is fixed at GMT+8 whatever the device's zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return format.format(new Date(time * 1000));
	}

	public static String formatDate(long time) {
		return TextAndTimeUtils.formatDate(time);
	}

	public static String formatTime(long time) {
		return TextAndTimeUtils.formatShortDateTime(time);
	}

	/**
	 * Registers the listener with the shared HttpManager for requests identified by what.
	 */
	public static void addRequestCallback(HttpManager.ResultListener listener, int what) {
		HttpManager.getInstance(instance).addListener(listener, what);
	}

	public static void removeRequestCallback(HttpManager.ResultListener listener) {
		HttpManager.getInstance(instance).removeListener(listener);
	}

	/**
	 * Cancels queued or running requests carrying this tag through the shared HttpManager.
	 */
	public static void cancelRequest(int tag) {
		HttpManager.getInstance(instance).cancelTag(tag);
	}

	/** Whether the device has a usable network connection. */
	public static class NetworkState {
		private final Context context;

		NetworkState(Context context) {
			// Keeps the application context rather than the caller's, so a passed activity is not
			// held for the life of the process.
			this.context = context.getApplicationContext();
		}

		/**
		 * True only when an active network exists and is connected; a missing ConnectivityManager
		 * or no active network gives false.
		 */
		public boolean isOnline() {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}

		/**
		 * Unlike isOnline, this reports whether the active network is available, which can be true
		 * while it is still connecting.
		 */
		public boolean isAvailable() {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isAvailable();
		}
	}
}
