/*
 * Bridges a WebView's file requests to the system chooser. The chrome client keeps the page's
 * callback in filePathCallback and starts the chooser, and onActivityResult answers that callback
 * with the parsed result. Only one request is kept pending at a time.
 */
package com.calmevio.putianapp.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Fragment whose web page may ask for a file: its FileChooserChromeClient opens the system chooser
 * and hands the picked files back to the page.
 */
public class RealizePutianFragment extends Fragment {
	private static final int REQUEST_FILE_CHOOSER = 1;

	private ValueCallback<Uri[]> filePathCallback;

	class FileChooserChromeClient extends WebChromeClient {
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
			// An older pending request is answered with null first, so it does not wait forever.
			if (filePathCallback != null) {
				filePathCallback.onReceiveValue(null);
			}
			filePathCallback = callback;
			try {
				startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
			} catch (ActivityNotFoundException e) {
				// When no app can handle the intent, the callback is dropped and false tells
				// WebView that no chooser opened.
				filePathCallback = null;
				return false;
			}
			return true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_FILE_CHOOSER && filePathCallback != null) {
			filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
			// Cleared so that a later result cannot answer the same request twice.
			filePathCallback = null;
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
