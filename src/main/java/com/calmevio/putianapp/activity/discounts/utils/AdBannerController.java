/*
 * Runs an endlessly scrolling ad banner. It copies the ad list, gives a ShufflingAdapter to the
 * gallery and builds one indicator dot per ad, then advances the banner by itself. A Timer runs
 * AutoScrollTask every 3 s. The task posts message 1 to the handler, and the handler fakes a
 * scroll and a right key press on the gallery. A watcher thread wakes every 1.5 s while stopped is
 * false and can release a paused task. The gallery's selection listener sets that pause through
 * the task's running flag. Adapter position callbacks move the focused dot and notify the page
 * listener.
 */
package com.calmevio.putianapp.activity.discounts.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.AdBO;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 广告页控制 (可无限循环)
 */
public class AdBannerController {

	/**
	 * Rebuilt by setupBanner and updateAds whenever there is at least one ad; stays null if the
	 * banner never had ads.
	 */
	private ShufflingAdapter adapter;

	/** 当前选中的指示点位置 */
	private int currentIndex = 0;

	/** 上下文 */
	private Context context;

	/** 自动滚动的线程 */
	private Thread scrollThread = null;

	/** 是否可以自动滚动 */
	public boolean canAutoScroll = true;

	/**
	 * Ends the watcher loop when true. setupBanner, updateAds and startAutoScroll clear it, and
	 * stopAutoScroll and destroy set it.
	 */
	private boolean stopped = false;

	/** Gallary布局 */
	public GuideGallery gallery;

	/** 广告数据 */
	private List<AdBO> adList = null;

	/** 自动滚动定时任务 */
	public AutoScrollTask scrollTask = null;

	/** Gallery选择 */
	int selectedPosition = 0;

	/**
	 * Holds one ImageView per ad; the child at currentIndex carries the focus drawable.
	 */
	private LinearLayout pointContainer;

	/**
	 * Replaced by startAutoScroll and set to null once cancelled, so stop and destroy can each run
	 * more than once without harm.
	 */
	Timer timer = new Timer();

	private GuideGallery.ContextSelectionListener selectionListener = null;

	private AdapterView.OnItemClickListener itemClickListener = null;

	private PageChangeListener pageListener = null;

	/**
	 * ShufflingAdapter reports positions already reduced modulo the ad count, so the index here is
	 * always a real ad index.
	 */
	private ShufflingAdapter.OnPositionChangeListener adapterListener = new ShufflingAdapter.OnPositionChangeListener() {

		@Override
		public void onPositionChanged(int position) {
			// 更新状态
			if (pageListener != null) {
				pageListener.onPageSelected(position);
			}
			updateIndicator(position);
		}
	};

	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the gallery is only
	 * touched on that thread and never on the timer thread.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Only code 1 does anything; other codes are ignored.
			switch (msg.what) {
			case 1:
				gallery.onScroll(null, null, 1.0f, 0.0f);
				gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null); // 模拟向右切换
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 构造函数
	 */
	public AdBannerController(View contentView, Context context, List<AdBO> ads,
			AdapterView.OnItemClickListener onItemClickListener,
			PageChangeListener pageListener) {
		this.context = context;

		// contentView must contain image_wall_gallery, which must be a GuideGallery, and
		// gallery_point_linear, which must be a LinearLayout.
		this.gallery = (GuideGallery) contentView
				.findViewById(R.id.image_wall_gallery);
		gallery.setParentView(contentView);
		this.pointContainer = (LinearLayout) contentView
				.findViewById(R.id.gallery_point_linear);
		this.selectionListener = new GuideGallery.ContextSelectionListener() {

			@Override
			public void onSelectionReset(boolean autoScroll) {
				canAutoScroll = autoScroll;
			}

			@Override
			public void onSelectionChanged(boolean running) {
				// scrollTask is null until startAutoScroll runs and again after stopAutoScroll, so
				// this callback skips the update in those windows.
				AutoScrollTask task = scrollTask;
				if (task != null) {
					task.running = running;
					// A paused task is woken by the watcher thread on its next pass.
					canAutoScroll = running;
				}
			}
		};
		this.itemClickListener = onItemClickListener;
		this.pageListener = pageListener;

		gallery.setContextSelectionListener(selectionListener);

		// With null or empty ads, adList stays null and setupBanner builds no adapter and no dots.
		if (ads != null && ads.size() > 0) {
			adList = new ArrayList<AdBO>();
			adList.addAll(ads);
		}

		// The constructor does not start auto-scroll; call startAutoScroll for that.
		setupBanner();
	}

	public void setPageListener(PageChangeListener pl) {
		this.pageListener = pl;
	}

	/**
	 * Takes effect on the gallery at once, while setPageListener only changes who hears the next
	 * position callback.
	 */
	public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
		this.gallery.setOnItemClickListener(this.itemClickListener);
	}

	private void setupBanner() {
		currentIndex = 0;
		stopped = false;
		canAutoScroll = true;
		if (adList != null && adList.size() > 0) {
			adapter = new ShufflingAdapter(context, adList, adapterListener);
			gallery.setShufflingAdapter(adapter);

			if (pointContainer.getChildCount() > 0) {
				pointContainer.removeAllViews();
			}
			gallery.setOnItemClickListener(itemClickListener);
			// With a single ad the dots are hidden.
			if (adList.size() > 1) {
				pointContainer.setVisibility(View.VISIBLE);
				for (int i = 0; i < adList.size(); i++) {
					ImageView image = new ImageView(context);
					if (i == 0) {
						image.setBackgroundResource(R.drawable.banner_dian_focus);
					} else {
						image.setBackgroundResource(R.drawable.banner_dian_blur);
					}
					pointContainer.addView(image);
					gallery.setOnItemClickListener(itemClickListener);
				}
			} else {
				pointContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * ads must not be null, since addAll would throw. An empty list builds no new adapter or dots,
	 * but auto-scroll is still restarted.
	 */
	public void updateAds(List<AdBO> ads) {
		stopAutoScroll();
		if (adList == null) {
			adList = new ArrayList<AdBO>();
		}
		adList.clear();
		adList.addAll(ads);
		currentIndex = 0;
		stopped = false;
		canAutoScroll = true;
		if (adList != null && adList.size() > 0) {
			adapter = new ShufflingAdapter(context, adList, adapterListener);
			gallery.setShufflingAdapter(adapter);

			if (pointContainer.getChildCount() > 0) {
				pointContainer.removeAllViews();
			}
			gallery.setOnItemClickListener(itemClickListener);
			if (adList.size() > 1) {
				pointContainer.setVisibility(View.VISIBLE);
				for (int i = 0; i < adList.size(); i++) {
					ImageView image = new ImageView(context);
					if (i == 0) {
						image.setBackgroundResource(R.drawable.banner_dian_focus);
					} else {
						image.setBackgroundResource(R.drawable.banner_dian_blur);
					}
					pointContainer.addView(image);
					gallery.setOnItemClickListener(itemClickListener);
				}
			} else {
				pointContainer.setVisibility(View.GONE);
			}
		}

		startAutoScroll();
	}

	/**
	 * 开始自动滚动广告
	 */
	public void startAutoScroll() {
		stopped = false;
		canAutoScroll = true;
		scrollTask = new AutoScrollTask();
		timer = new Timer();
		// The first step comes 3 s after the call, then one every 3 s at a fixed rate.
		timer.scheduleAtFixedRate(scrollTask, 3 * 1000, 3 * 1000);

		// 另起线程进行定时停止
		if (scrollThread != null) {
			// After a stop and a quick restart, a watcher still in its 1.5 s sleep sees stopped
			// false again and carries on, so no second watcher is started.
			if (!scrollThread.isAlive()) {
				createScrollThread();
				scrollThread.start();
			}
		} else {
			createScrollThread();
			scrollThread.start();
		}

	}

	/**
	 * Only creates the thread; the caller must start it.
	 */
	public void createScrollThread() {
		scrollThread = new Thread() {

			@Override
			public void run() {
				while (!stopped) {
					try {
						// 配置停止休眠
						sleep(1500);

					} catch (InterruptedException e) {
						// An interruption is only logged, and the loop goes on to its next check.
						e.printStackTrace();
					}
					if (scrollTask != null) {
						synchronized (scrollTask) {
							// Every 1.5 s, a canAutoScroll of false marks the task running and
							// wakes it, and the flag is then reset to true.
							if (!canAutoScroll) {
								scrollTask.running = true;
								scrollTask.notifyAll();
							}
						}
					}
					canAutoScroll = true;
				}
			}
		};
	}

	/**
	 * 停止滚动
	 */
	public void stopAutoScroll() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (scrollTask != null) {
			scrollTask.cancel();
			// A task waiting for the watcher is woken, so its timer thread can end.
			synchronized (scrollTask) {
				scrollTask.running = true;
				scrollTask.notifyAll();
			}
			scrollTask = null;
		}
		// The watcher ends after its current sleep.
		stopped = true;
	}

	/**
	 * 当前选择广告位置记录
	 * 
	 * @param newPos
	 */
	public void updateIndicator(int newPos) {
		// 更新状态
		View oldChild = pointContainer.getChildAt(currentIndex);
		// getChildAt returns null for an index with no child. So with one ad and no dots, nothing
		// changes. Example: currentIndex 0 and newPos 2 blur dot 0, focus dot 2 and store 2.
		View newChild = pointContainer.getChildAt(newPos);
		if (oldChild != null && newChild != null) {
			ImageView image = (ImageView) oldChild;
			ImageView image2 = (ImageView) newChild;
			image.setBackgroundResource(R.drawable.banner_dian_blur);
			image2.setBackgroundResource(R.drawable.banner_dian_focus);
			currentIndex = newPos;
		}
	}

	/**
	 * 资源释放
	 */
	public void destroy() {
		pointContainer.removeAllViews();
		stopped = true;

		// The task is woken but stays in scrollTask; cancelling the timer below stops any further
		// runs.
		if (scrollTask != null) {
			synchronized (scrollTask) {
				scrollTask.running = true;
				scrollTask.notifyAll();
			}
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 广告页自动滚动
	 */
	public class AutoScrollTask extends TimerTask {
		/**
		 * The task waits only while running is false and posts a step when running is true.
		 */
		public volatile boolean running = true;

		@Override
		public void run() {
			// running and wait/notifyAll share this task's monitor, so a waker must set running
			// true before notifying or the loop waits again.
			synchronized (this) {
				// 标志为 false 时等待唤醒
				while (!running) {
					try {
						Thread.sleep(100);
						wait();
					} catch (InterruptedException e) {
						// Clears the interrupt flag, and the loop checks running again.
						Thread.interrupted();
					}
				}
			}
			try {
				// Only the position is read on the timer thread; the step itself happens in the
				// handler on the gallery's thread.
				selectedPosition = gallery.getSelectedItemPosition() + 1;
				Message msg = new Message();
				msg.arg1 = selectedPosition;
				msg.what = 1;
				handler.sendMessage(msg);
			} catch (Exception e) {
				// Catching here stops one failure from throwing out of run, which would end the
				// Timer's thread.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 广告页切换接口
	 */
	public interface PageChangeListener {

		public void onPageSelected(int index);
	}
}
