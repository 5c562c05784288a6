/*
 * Shows images from URLs in ImageViews through the Universal Image Loader singleton, which must be
 * initialised before any call here. Each display method builds its DisplayImageOptions into a
 * static field and passes URL, view and options to ImageLoader.getInstance().displayImage. The
 * default and rounded option sets are created on first use and reused after that. The placeholder
 * set is rebuilt on every call from the caller's drawable ids. displayImageOrPlaceholder checks
 * the disk cache to choose between loading and a fixed gray drawable.
 */
package com.calmevio.putianapp.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.calmevio.putianapp.R;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片加载工具类
 */
public class ImageLoaderHelper {

	/**
	 * 首次加载完成时的淡入动画监听
	 */
	private static ImageLoadingListener fadeInListener = new FadeInImageListener();

	/**显示图片默认设置*/
	private static DisplayImageOptions defaultOptions;

	/**
	 * (图片)显示丢失和错误图片
	 */
	private static DisplayImageOptions loadingOptions;

	/**当转化为圆角图片的设置*/
	private static DisplayImageOptions roundedOptions;

	/**
	 * True when the disk cache holds a file for this URI; findInCache returns null otherwise, and
	 * no network request is made.
	 */
	private static boolean isImageCached(String uri) {
		File file = DiskCacheUtils.findInCache(uri, ImageLoader.getInstance().getDiskCache());
		if (file != null) {
			return true;
		}
		return false;
	}

	/**
	 * @param imgUrl
	 * @param imgView
	 * @description 获取图片地址，并显示到ImageView上
	 */
	public static void displayImage2(String imgUrl, ImageView imgView) {
		initDefaultOptions();
		ImageLoader.getInstance().displayImage(imgUrl, imgView, defaultOptions);
	}

	public static void displayImage(String imgUrl, ImageView imgView) {
		displayImage2(imgUrl, imgView);
	}

	/**
	 * @param imgUrl
	 * @param imgView
	 * @param loadingWhenDisplay
	 * @param loadingWhenError
	 * @description 当图片正在加载和图片加载失败时显示的图片地址，并显示到ImageView上
	 */
	public static void displayImageWithPlaceholders(String imgUrl, ImageView imgView, int loadingWhenDisplay,
													int loadingWhenError) {
		initLoadingOptions(loadingWhenDisplay, loadingWhenError);
		ImageLoader.getInstance().displayImage(imgUrl, imgView, loadingOptions);
	}

	/**
	 * @param imgUrl
	 * @param imgView
	 * @param listener
	 * @description 使用默认设置显示图片并传入加载监听
	 */
	public static void displayImageWithListener(String imgUrl, ImageView imgView, ImageLoadingListener listener) {
		// The listener gets this request's start, failure and completion callbacks on top of the
		// default options.
		initDefaultOptions();
		ImageLoader.getInstance().displayImage(imgUrl, imgView, defaultOptions, listener);
	}

	/**
	 * @param imgUrl
	 * @param imgView
	 * @param radius
	 * @description 设置ImageView圆角显示
	 */
	public static void displayRoundedImage(String imgUrl, ImageView imgView, int radius) {
		initRoundedOptions(radius);
		ImageLoader.getInstance().displayImage(imgUrl, imgView, roundedOptions);
	}

	/**
	 * @param imageUrl
	 * @param imageView
	 * @param mandatory
	 * @description 强制加载或本地磁盘已有缓存时展示图片，否则显示默认图片
	 */
	public static void displayImageOrPlaceholder(String imageUrl, ImageView imageView, boolean mandatory) {
		// With mandatory false, only images already in the disk cache are loaded; uncached ones
		// get the gray drawable and no download starts.
		if (mandatory || isImageCached(imageUrl)) {
			displayImage2(imageUrl, imageView);
		} else {
			imageView.setImageResource(R.drawable.loding_gray);
		}
	}

	private static void initDefaultOptions() {
		if (defaultOptions == null) {
			// Uses the gray drawable for loading, empty URI and failure, and caches in memory and
			// on disk. It also applies EXIF orientation and decodes as RGB_565, which takes two
			// bytes per pixel instead of four but has no alpha.
			defaultOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loding_gray)
					.showImageForEmptyUri(R.drawable.loding_gray).showImageOnFail(R.drawable.loding_gray)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
	}

	/**
	 * @param loadingWhenDisplay
	 * @param loadingWhenError
	 * @description 设置(图片)显示丢失和错误时的默认图片加载
	 */
	private static void initLoadingOptions(int loadingWhenDisplay, int loadingWhenError) {
		// Built anew on every call because the drawable ids come from the caller; the error
		// drawable covers both an empty URI and a failed load.
		loadingOptions = new DisplayImageOptions.Builder().showImageOnLoading(loadingWhenDisplay)
				.showImageForEmptyUri(loadingWhenError).showImageOnFail(loadingWhenError).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	private static void initRoundedOptions(int radius) {
		if (roundedOptions == null) {
			// Same placeholders and caching as the default set, but without RGB_565;
			// RoundedBitmapDisplayer clips the corners when the bitmap is shown.
			roundedOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loding_gray)
					.showImageForEmptyUri(R.drawable.loding_gray).showImageOnFail(R.drawable.loding_gray)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(radius)).build();
		}
	}

	/**
	 * 继承SimpleImageLoadingListener,图片首次加载完成时淡入显示
	 */
	private static class FadeInImageListener extends SimpleImageLoadingListener {

		static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				// Only the first completed load of each URI fades in, over 3000 ms; later loads of
				// that URI, for example when a list row is rebound, appear at once. view must be
				// an ImageView or the cast throws.
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 3000);
					loadedUrls.add(imageUri);
				}
			}
		}
	}

}
