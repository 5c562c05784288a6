// Stand-in for net.tsz.afinal.FinalBitmap (afinal, not served): loads a picture from a URL into a
// view (ImageView source, else background), showing the loading picture meanwhile and the
// failure picture when it cannot be had. Backed by Universal Image Loader (served). The
// obfuscated jar's short names (a, b, c, d) are kept beside the plain ones.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class FinalBitmap {

	protected final Context context;
	private int loadingImage;
	private int loadfailImage;
	private int maxWidth;
	private int maxHeight;

	protected FinalBitmap(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Each call returns a new instance with its own loading picture, failure picture and size
	 * limits. afinal's create keeps one shared instance, so settings made through any caller's
	 * create apply to every later display. Here they apply only to the instance they were set on.
	 */
	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public static FinalBitmap a(Context context) {
		return create(context);
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public FinalBitmap a(int resId) {
		return configLoadingImage(resId);
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = resId;
		return this;
	}

	public FinalBitmap b(int resId) {
		return configLoadfailImage(resId);
	}

	public FinalBitmap configBitmapMaxWidth(int width) {
		maxWidth = width;
		return this;
	}

	public FinalBitmap c(int width) {
		return configBitmapMaxWidth(width);
	}

	public FinalBitmap configBitmapMaxHeight(int height) {
		maxHeight = height;
		return this;
	}

	public FinalBitmap d(int height) {
		return configBitmapMaxHeight(height);
	}

	public void display(final View view, String uri) {
		if (view == null) {
			return;
		}
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context));
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImage)
				.showImageForEmptyUri(loadfailImage)
				.showImageOnFail(loadfailImage)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageSize size = maxWidth > 0 || maxHeight > 0
				? new ImageSize(maxWidth > 0 ? maxWidth : maxHeight, maxHeight > 0 ? maxHeight : maxWidth) : null;
		if (view instanceof ImageView) {
			loader.displayImage(uri, new ImageViewAware((ImageView) view), options, size, null, null);
			return;
		}
		if (loadingImage != 0) {
			view.setBackgroundResource(loadingImage);
		}
		loader.loadImage(uri, size, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
				view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
			}

			@Override
			public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
				if (loadfailImage != 0) {
					view.setBackgroundResource(loadfailImage);
				}
			}
		});
	}

	public void a(View view, String uri) {
		display(view, uri);
	}
}
