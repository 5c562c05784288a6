/*
 * Makes a timestamped JPEG path in the app's pictures folder, reports it through the callback,
 * then asks a camera app to write the photo there through a FileProvider URI. The path is reported
 * before the photo exists, so a cancelled capture leaves a path with no file behind it.
 */
package com.calmevio.putianapp.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Starts the camera to take one picture into a new file. The callback gets the file's path before
 * the camera opens; the caller handles request code {@link #REQUEST_CAPTURE} in onActivityResult.
 */
public class CameraUtil {

	public static final int REQUEST_CAPTURE = 1100;

	private static final String AUTHORITY = "com.calmevio.putianapp.fileprovider";

	public interface CaptureCallback {
		void onCaptured(String imagePath);
	}

	public static void takePhoto(Activity activity, CaptureCallback callback) {
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			// Falls back to internal storage when the external files folder is unavailable.
			dir = new File(activity.getFilesDir(), "pictures");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		if (callback != null) {
			callback.onCaptured(file.getAbsolutePath());
		}
		// The authority must match a provider in the manifest whose paths cover this folder, or
		// getUriForFile throws IllegalArgumentException.
		Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivityForResult(intent, REQUEST_CAPTURE);
	}

	public static void startCapture(Activity activity, CaptureCallback callback) {
		takePhoto(activity, callback);
	}

	public static void openCamera(Activity activity, CaptureCallback callback) {
		takePhoto(activity, callback);
	}
}
