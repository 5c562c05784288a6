// Stand-in for PictureSelector's Luban compressor (not served): Luban.with(ctx).load(file).get() scales
// each image down (longest side at most 1280 px) and writes it as a JPEG (quality 60) to the cache dir;
// a file that is not a decodable image, or is already small, is returned as it is.
package com.luck.picture.lib.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {
	private static final int MAX_SIDE = 1280;
	private static final long SMALL_BYTES = 100 * 1024;

	private final Context context;
	private final List<File> files = new ArrayList<>();

	private Luban(Context context) {
		this.context = context;
	}

	public static Luban with(Context context) {
		return new Luban(context);
	}

	public Luban load(File file) {
		files.add(file);
		return this;
	}

	public List<File> get() throws IOException {
		List<File> out = new ArrayList<>();
		for (File file : files) {
			out.add(compress(file));
		}
		return out;
	}

	private File compress(File file) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		int width = bounds.outWidth;
		int height = bounds.outHeight;
		if (width <= 0 || height <= 0 || (file.length() <= SMALL_BYTES && Math.max(width, height) <= MAX_SIDE)) {
			return file;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (Math.max(width, height) / (options.inSampleSize * 2) >= MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null) {
			return file;
		}
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side > MAX_SIDE) {
			float scale = (float) MAX_SIDE / side;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		File dir = new File(context.getCacheDir(), "luban");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File target = new File(dir, System.currentTimeMillis() + "_" + file.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
		OutputStream os = new FileOutputStream(target);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
		} finally {
			os.close();
			bitmap.recycle();
		}
		return target;
	}
}
