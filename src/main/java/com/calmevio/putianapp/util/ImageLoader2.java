package com.calmevio.putianapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * Loads pictures (network URLs or local file paths) into image views through the app's image
 * loader. The last int argument of a call is either a placeholder drawable (a resource id) or a
 * corner radius in dp (a small number).
 */
public class ImageLoader2 {

	/** Resource ids start at 0x01000000; anything smaller is a corner radius. */
	private static final int FIRST_RESOURCE_ID = 0x01000000;

	/**
	 * Shared by every blurred load. It keeps no state.
	 */
	private static final BitmapProcessor BLUR = new BitmapProcessor() {
		@Override
		public Bitmap process(Bitmap bitmap) {
			return blur(bitmap);
		}
	};

	private static void show(Context context, String url, ImageView imageView, int extra, boolean blur) {
		if (imageView == null) {
			return;
		}
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
		if (extra >= FIRST_RESOURCE_ID) {
			// A resource id is shown while loading, for an empty URI and on failure.
			builder.showImageOnLoading(extra).showImageForEmptyUri(extra).showImageOnFail(extra);
		} else if (extra > 0) {
			float density = context.getResources().getDisplayMetrics().density;
			// A radius in dp converted to px with rounding: 8 dp at density 3 gives 24 px. Zero or
			// a negative value applies neither option.
			builder.displayer(new RoundedBitmapDisplayer((int) (extra * density + 0.5f)));
		}
		if (blur) {
			builder.postProcessor(BLUR);
		}
		ImageLoader.getInstance().displayImage(toUri(url), imageView, builder.build());
	}

	/** Local paths become file URIs; URLs stay as they are. */
	private static String toUri(String url) {
		// Only paths starting with "/" are changed. URIs that already have a scheme pass
		// unchanged.
		if (url != null && url.startsWith("/")) {
			return "file://" + url;
		}
		return url;
	}

	/** A soft blur: shrink the picture and stretch it back with filtering. */
	private static Bitmap blur(Bitmap source) {
		// Scales to 1/8 size with at least 1 px, so 800x600 goes to 100x75 and back.
		int width = Math.max(1, source.getWidth() / 8);
		int height = Math.max(1, source.getHeight() / 8);
		Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
		Bitmap result = Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
		// createScaledBitmap can return its input when the size is unchanged. The check keeps the
		// result from being recycled.
		if (small != result) {
			small.recycle();
		}
		return result;
	}

	public static void displayImage(Context context, String url, ImageView imageView) {
		show(context, url, imageView, 0, false);
	}

	public static void displayImage(Context context, String url, ImageView imageView, int extra) {
		show(context, url, imageView, extra, false);
	}

	public static void load(Context context, String url, ImageView imageView) {
		show(context, url, imageView, 0, false);
	}

	public static void load(Context context, String url, ImageView imageView, int extra) {
		show(context, url, imageView, extra, false);
	}

	public static void loadImage(Context context, String url, ImageView imageView) {
		show(context, url, imageView, 0, false);
	}

	public static void loadImage(Context context, String url, ImageView imageView, int extra) {
		show(context, url, imageView, extra, false);
	}

	public static void loadBlurImage(Context context, String url, ImageView imageView, int extra) {
		show(context, url, imageView, extra, true);
	}

}
