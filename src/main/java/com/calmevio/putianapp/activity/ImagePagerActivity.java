/*
 * Shows a swipeable gallery of image URIs or local paths passed in the launching intent, with a
 * page counter, an optional caption per image and an optional button that saves the current image
 * under DCIM. onCreate reads the extras, configures the shared image loader, and wires the pager,
 * indicator and adapter; it also registers the activity as the indicator's ImagePagerListener.
 * onPageSelected keeps currentIndex, the counter and the caption in step with the page. Saving
 * runs on a background thread that reports outcomes as message codes to a handler on the main
 * thread, and pendingSaveIndex marks a save in progress.
 */
package com.calmevio.putianapp.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.photoview.CirclePageIndicator;
import com.calmevio.putianapp.photoview.HackyViewPager;
import com.calmevio.putianapp.photoview.ImagePagerListener;
import com.calmevio.putianapp.photoview.PageIndicator;
import com.calmevio.putianapp.photoview.PhotoView;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.ImageUtil2;
import com.calmevio.putianapp.util.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ImagePagerActivity extends BaseCommonActivity implements ImagePagerListener {

	/**
	 * Bundle key under which the visible page is kept across recreation.
	 */
	private static final String statePositionKey = "STATE_POSITION";

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions;

	private ImageView backButton;
	private ImageView rightButton;

	HackyViewPager viewPager;

	private TextView titleView;
	private TextView contentView;
	PageIndicator pageIndicator;

	private List<String> images;
	private List<String> contents;

	private int currentIndex = 0;
	/**
	 * Index of the image being saved, or -1 when no save is running; a second tap on the same
	 * index gets a wait message instead of a new thread.
	 */
	private int pendingSaveIndex = -1;
	/**
	 * Read from the "had_save" extra, default 1; only the value 1 shows and wires the save button.
	 */
	private int saveEnabled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		Bundle bundle = getIntent().getExtras();

		images = getIntent().getStringArrayListExtra("images");
		contents = getIntent().getStringArrayListExtra("content");
		// Starting page comes from "image_index", default 0; a saved instance state overrides it
		// below.
		currentIndex = bundle.getInt("image_index", 0);
		saveEnabled = bundle.getInt("had_save", 1);

		backButton = (ImageView) findViewById(R.id.left_titlebar_iv);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtils.closeActivity(ImagePagerActivity.this);
			}
		});

		rightButton = (ImageView) findViewById(R.id.right_titlebar_iv);
		if(saveEnabled == 1) {
			rightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					saveCurrentImage();
				}
			});
		} else {
			rightButton.setVisibility(View.GONE);
		}

		titleView = (TextView) findViewById(R.id.title_tv);
		contentView = (TextView) findViewById(R.id.content_tv);
		initImageLoader(this);

		// An absent or empty image list closes the screen and returns before the pager is built.
		if (images == null || images.size() == 0) {
			UiUtils.closeActivity(ImagePagerActivity.this);
			UiUtils.showMessage(ImagePagerActivity.this, "初始化数据失败，请重新进入！");
			return;
		}

		if (savedInstanceState != null) {
			currentIndex = savedInstanceState.getInt(statePositionKey);
		}

		// The counter is one-based: index 2 in a list of five shows "3/5".
		titleView.setText((currentIndex + 1) + "/" + images.size());

		// Captions are indexed like images, so when a "content" list is given it needs an entry
		// for every page that can be shown.
		if (contents != null) {
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(contents.get(currentIndex));
		} else {
			contentView.setVisibility(View.GONE);
		}

		// Empty or failed loads show the loading drawable, RGB_565 uses two bytes per pixel
		// instead of four, and each image fades in over 300 ms.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.loding)
				.showImageOnFail(R.drawable.loding).resetViewBeforeLoading(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		viewPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter adapter = new ImagePagerAdapter(images, this);
		viewPager.setAdapter(adapter);

		viewPager.setCurrentItem(currentIndex);

		pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		pageIndicator.setViewPager(viewPager,currentIndex);
		pageIndicator.setImagePagerListenerInterface(this);
	}

	/**
	 * Configures the global ImageLoader singleton: worker threads run at priority 3 (normal 5
	 * minus 2), disc cache files are named by an MD5 of the URI, and queued tasks run last-in
	 * first-out, so the most recently requested page loads first.
	 */
	public void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the pager's current item, which onCreate reads back into currentIndex when the
		// activity is recreated.
		outState.putInt(statePositionKey, viewPager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}

	/**
	 * 保存图片
	 */
	private synchronized void saveCurrentImage(){
		// Codes sent to messageHandler: 1 means no bitmap, 2 means saved, 3 means a storage or
		// write failure, and 4 means a save is already running for this image.
		if(pendingSaveIndex == currentIndex) {
			Message msg = new Message();
			msg.what = 4;
			messageHandler.sendMessage(msg);
		}else{
			pendingSaveIndex = currentIndex;
			// Decoding and file writing run off the main thread; results reach the UI only through
			// messageHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = null;
					FileOutputStream fos = null;
					try{
						try{
							String uri = images.get(currentIndex);
							if(!TextUtils.isEmpty(uri)){
								// Only URIs starting with "http:" or "https:" are downloaded;
								// anything else is treated as a local path. Local files are tried at
								// full size first, then with the 512x512 loader if that returns null.
								if(uri.startsWith("http:") || uri.startsWith("https:")){
									bitmap = ImageUtil2.downloadBitmap(uri);
								}else{
									bitmap = ImageUtil2.decodeSampledBitmap(uri,0,0);
									if (bitmap == null){
										bitmap = ImageUtil2.decodeSampledBitmap(uri, 512, 512);									
									}
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						// A null bitmap covers an empty URI, a failed download or decode, and an
						// exception caught above.
						if (bitmap == null) {
							Message msg = new Message();
							msg.what = 1;
							messageHandler.sendMessage(msg);
							return;
						}
						String sdStatus = Environment.getExternalStorageState();
						// Without mounted external storage, nothing is written and code 3 is
						// reported.
						if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
							Message msg = new Message();
							msg.what = 3;
							messageHandler.sendMessage(msg);
							return;
						}

						// The file name is putian_tuxiu_ followed by the current time in
						// yyyyMMdd_hhmmss form and .jpg; it is written under DCIM on external
						// storage, and that folder is created if absent.
						String fileName = "putian_tuxiu_" + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
						File root =  new File(Environment.getExternalStorageDirectory() + "/DCIM");
						if(!root.exists()) {
							root.mkdirs();
						}
						fos = new FileOutputStream(root.getPath() + "/" + fileName);
						if (null != bitmap) {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
									fos);
						}
						Message msg = new Message();
						msg.what = 2;
						messageHandler.sendMessage(msg);
						AppUtils.scanMediaFile(root.getPath() + "/" + fileName, ImagePagerActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 3;
						messageHandler.sendMessage(msg);
					}
					finally {
						// Cleared on every exit path, including the early returns, so the next tap
						// starts a new save; the bitmap is local to this thread and is recycled
						// here.
						pendingSaveIndex = -1;
						if (bitmap != null) {
							bitmap.recycle();
						}
						if (fos != null) {
							try {
								fos.flush();
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Created with the activity on the main thread, so messages sent from the save thread are
	 * handled on the main thread, where UI messages can be shown.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					UiUtils.showMessage(ImagePagerActivity.this, "保存失败，请重试");
					break;
				case 2:
					UiUtils.showMessage(ImagePagerActivity.this, "已为您保存至手机相册");
					break;
				case 3:
					UiUtils.showMessage(ImagePagerActivity.this, "保存失败");
					break;
				case 4:
					UiUtils.showMessage(ImagePagerActivity.this, "正在保存，请等待");
					break;

				default:
					break;
			}
		};
	};

	@Override
	public void onPageSelected(int position) {
		// Keeps currentIndex, the counter and the caption in step with the page; the save button
		// and the save thread read currentIndex.
		currentIndex = position;
		titleView.setText((currentIndex + 1) + "/" + images.size());
		if (contents != null) {
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(contents.get(currentIndex));
		} else {
			contentView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the closing animation and returns true, so the default back handling
		// does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Creates one zoomable page per image path and shows a progress bar while the loader works;
	 * the view returned from instantiateItem is itself the page key.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private List<String> images;
		private LayoutInflater inflater;
		private Context context;

		ImagePagerAdapter(List<String> images, Context context) {
			this.images = images;
			this.context = context;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view,
					false);
			PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.loading);

			String image = images.get(position);
			if (!image.startsWith("http:") && !image.startsWith("https:")) {
				image = "file://" + image;
			}

			imageLoader.displayImage(image, imageView, displayOptions,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							String message = null;
							// Each failure type maps to a short toast, and the progress bar is
							// hidden on failure just as on success.
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "Input/Output error";
								break;
							case DECODING_ERROR:
								message = "Image can't be decoded";
								break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
							}
							Toast.makeText(ImagePagerActivity.this, message,
									Toast.LENGTH_SHORT).show();

							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
						}
					});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their own view, which matches the object returned from
			// instantiateItem.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
