package com.calmevio.putianapp.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture files: compression of picked photos before upload, file types, gallery updates.
 */
public class ImageUtil {

	/** Longest side of a compressed picture, in pixels. */
	private static final int MAX_SIDE = 1280;

	private static File workDir;

	/** Chooses the folder where compressed copies are written. */
	public static void init(Context context) {
		File base = context.getExternalCacheDir();
		if (base == null) {
			base = context.getCacheDir();
		}
		workDir = new File(base, "compress");
		if (!workDir.exists()) {
			workDir.mkdirs();
		}
	}

	public static void prepare(Context context) {
		init(context);
	}

	private static File outputDir() {
		if (workDir == null) {
			workDir = new File(Environment.getExternalStorageDirectory(), "shopapp/compress");
		}
		if (!workDir.exists()) {
			workDir.mkdirs();
		}
		return workDir;
	}

	/**
	 * Writes a scaled-down JPEG/PNG copy of the picture at srcPath under fileName, at the given
	 * quality, and returns the copy's path.
	 */
	public static String compressImage(String srcPath, String fileName, int quality) throws FileNotFoundException {
		Bitmap bitmap = decodeFile(srcPath);
		if (bitmap == null) {
			throw new FileNotFoundException(srcPath);
		}
		File out = new File(outputDir(), fileName);
		FileOutputStream stream = new FileOutputStream(out);
		try {
			Bitmap.CompressFormat format = "png".equalsIgnoreCase(getExtension(fileName))
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, quality, stream);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bitmap.recycle();
		}
		try {
			String orientation = new ExifInterface(srcPath).getAttribute(ExifInterface.TAG_ORIENTATION);
			if (orientation != null) {
				ExifInterface exif = new ExifInterface(out.getAbsolutePath());
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
				exif.saveAttributes();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.getAbsolutePath();
	}

	public static String compress(String srcPath, String fileName, int quality) throws FileNotFoundException {
		return compressImage(srcPath, fileName, quality);
	}

	public static String compressToFile(String srcPath, String fileName, int quality) throws FileNotFoundException {
		return compressImage(srcPath, fileName, quality);
	}

	public static String compressAndSave(String srcPath, String fileName, int quality) throws FileNotFoundException {
		return compressImage(srcPath, fileName, quality);
	}

	/** Compresses a camera picture in place. */
	public static void compressImage(String path) {
		Bitmap bitmap = decodeFile(path);
		if (bitmap == null) {
			return;
		}
		try {
			String orientation = new ExifInterface(path).getAttribute(ExifInterface.TAG_ORIENTATION);
			FileOutputStream stream = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
			stream.close();
			if (orientation != null) {
				ExifInterface exif = new ExifInterface(path);
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
				exif.saveAttributes();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			bitmap.recycle();
		}
	}

	/** A freshly taken camera picture: shrink it in place. */
	public static void handleCapturedImage(String path) {
		compressImage(path);
	}

	/** Decodes a picture file, scaled so that its longest side is at most MAX_SIDE. */
	public static Bitmap decodeFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap loadBitmap(String path) {
		return decodeFile(path);
	}

	/** The file name extension without the dot ("jpg"), or "" when there is none. */
	public static String getExtension(String path) {
		if (path == null) {
			return "";
		}
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		if (dot < 0 || dot < slash) {
			return "";
		}
		String ext = path.substring(dot + 1);
		int query = ext.indexOf('?');
		return query >= 0 ? ext.substring(0, query) : ext;
	}

	public static String getFileExtension(String path) {
		return getExtension(path);
	}

	public static String getFileType(String path) {
		return getExtension(path);
	}

	public static String getImageExtension(String path) {
		return getExtension(path);
	}

	public static String getImageSuffix(String path) {
		return getExtension(path);
	}

	public static String getImageType(String path) {
		return getExtension(path);
	}

	public static String getSuffix(String path) {
		return getExtension(path);
	}

	/** The file path behind a content or file Uri. */
	public static String getPathFromUri(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/** The rotation the camera recorded for the picture, in degrees. */
	public static int getRotationDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/** Tells the gallery about a new picture file. */
	public static void notifyGallery(Context context, File file) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	public static void refreshGallery(Context context, File file) {
		notifyGallery(context, file);
	}

	public static void notifyMediaScan(String path) {
		Context context = com.calmevio.putianapp.App.getAppContext();
		if (context != null && path != null) {
			notifyGallery(context, new File(path));
		}
	}

	/** Removes a picture file from the gallery's index. */
	public static void removeFromMediaStore(Context context, File file) {
		context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
	}
}
