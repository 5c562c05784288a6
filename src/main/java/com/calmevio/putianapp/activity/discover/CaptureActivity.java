/*
 * Turns a picked or photographed picture into a zxing Result and opens the matching screen.
 * onClick starts either the album picker or CameraUtil, whose callback stores the file path that
 * the camera result is read from. onActivityResult chooses the matching URI, and decode runs
 * MultiFormatReader on the pixels of a picture that loadBitmap has scaled down. On a hit the next
 * screen starts and this one finishes; a picture without a code leaves the screen open with a
 * message.
 */
package com.calmevio.putianapp.activity.discover;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ScanProductBO;
import com.calmevio.putianapp.util.CameraUtil;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: reads a QR code or barcode (zxing) from a picture that the camera takes or one chosen in the album. A QR code is a user's card and opens
 * AddFriendActivity; any other barcode opens ProductInfoActivity. Both get the code as ScanProductBO.BARCODE.
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the album pick; the camera uses CameraUtil.REQUEST_CAPTURE instead.
	 */
	private static final int REQUEST_PICK_IMAGE = 1;
	/** Pictures are scaled down to at most this many pixels a side before decoding. */
	private static final int MAX_SIDE = 1024;

	private TitleBar titleBar;
	private Button pickButton;
	/** Where the camera puts the picture it takes. */
	private String cameraPath;

	@Override
	protected void initView() {
		setContentView(R.layout.capture_activity);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens2_capture_title), this);
		titleBar.setBackButton(this);
		pickButton = (Button) findViewById(R.id.capture_pick_btn);
		pickButton.setOnClickListener(this);
		findViewById(R.id.capture_camera_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.capture_pick_btn) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK_IMAGE);
		} else if (v.getId() == R.id.capture_camera_btn) {
			CameraUtil.takePhoto(this, new CameraUtil.CaptureCallback() {
				@Override
				public void onCaptured(String imagePath) {
					cameraPath = imagePath;
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri picture;
		// Cancelled results, and camera results with no stored path, end here without any message.
		if (requestCode == CameraUtil.REQUEST_CAPTURE && resultCode == RESULT_OK && cameraPath != null) {
			picture = Uri.fromFile(new File(cameraPath));
		} else if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			picture = data.getData();
		} else {
			return;
		}
		Result result = decode(picture);
		if (result == null) {
			UiUtils.showMessage(this, getString(R.string.screens2_capture_not_found));
			return;
		}
		// Only QR_CODE counts as a user card; every other format goes to the product screen.
		Intent intent = new Intent(this, result.getBarcodeFormat() == BarcodeFormat.QR_CODE
				? AddFriendActivity.class : ProductInfoActivity.class);
		intent.putExtra(ScanProductBO.BARCODE, result.getText());
		UiUtils.startIntent(this, intent);
		// This screen closes after a hit, so going back skips it.
		finish();
	}

	/** The code in the picture at {@code uri}, or null when the picture can't be read or holds none. */
	private Result decode(Uri uri) {
		Bitmap bitmap = loadBitmap(uri);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One ARGB int per pixel, so a 1024 × 768 picture needs 786,432 ints.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER spends more time searching the picture, and the text is read as UTF-8.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
		} catch (ReaderException e) {
			return null;
		}
	}

	private Bitmap loadBitmap(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size, without pixels, to choose the sample factor.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// Doubles the factor until the longer side fits. For 4000 × 3000: 4000/1 and 4000/2
			// are over 1024, while 4000/4 = 1000 fits, so the sample is 4.
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			// New options, because the first pass left inJustDecodeBounds set. The stream is
			// opened again because the first one was read and closed.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			// Null when BitmapFactory can't decode the data as an image.
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
}
