/*
 * Lets the user position an image under the ClipView square and saves what lies inside it.
 * onCreate decodes the image from the intent uri and upright-rotates it with ImageUtil, then
 * scales and centres it through imageMatrix. Drag, pinch and rotate gestures edit imageMatrix,
 * with savedMatrix holding the snapshot taken when a gesture starts. rotation records quarter
 * turns so isInsideImage and moveToBounds can tell which image corner the matrix translation
 * points at. On OK the window is captured, the square region is cut out and written as JPEG to
 * savePath, whose path is returned under "imagePath".
 */
package com.calmevio.putianapp.cropImage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.discover.FriendCircleActivity;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

public class CropImageActivity extends BaseCommonActivity implements
		View.OnClickListener, View.OnTouchListener {

	private static final String logTag = "11";

	private ImageView imageView; // 显示图片
	private Button okButton;
	private Button cancelButton;
	private Button rotateButton;
	private ClipView clipView; // 裁剪区域

	private Bitmap sourceBitmap; // 资源位图
	private int screenWidth; // 界面宽高
	private int screenHeight;
	
	/**
	 * Filled by reflection in onCreate, where it stays 0 on failure; measureBarHeights overwrites
	 * it before each crop.
	 */
	private int statusBarHeight = 0;
	private int titleBarHeight = 0;

	/**
	 * Drawable bounds in bitmap pixels; while null, isInsideImage returns false, so no drag or
	 * zoom can start.
	 */
	private Rect imageBounds;

	/**
	 * rotateCount only grows; rotation is its value modulo 4, each step being one -90 degree turn.
	 */
	private int rotateCount = 0; // 旋转图片的次数
	private int rotation = 0; // 当前旋转状态 (0-3)
	
	Matrix imageMatrix = new Matrix(); // 变换矩阵，存储对图像的变换信息
	Matrix savedMatrix = new Matrix(); // 备份矩阵

	static final int MODE_NONE = 0; // 触屏模式
	static final int MODE_DRAG = 1;
	static final int MODE_ZOOM = 2;

	int touchMode = MODE_NONE; // 触屏状态，初始状态为 MODE_NONE
	PointF startPoint = new PointF(); // 前一次触屏的位置
	PointF midPoint = new PointF(); // 中点
	/**
	 * Pixel threshold both for starting a pinch and for applying a scale during one.
	 */
	static final float minPinchDistance = 10f; // 两指间的距离须大于 10 个象素

	/**
	 * Lower bound on the scale factor while zooming, set by fitImageToScreen.
	 */
	float minScale; // 最小缩放比例
	/**
	 * Finger spacing when the second finger landed; the zoom ratio is measured against it.
	 */
	float oldDist = 1f; // 改变前两手指间的距离，初始值1f

	DisplayMetrics displayMetrics;

	private String savePath = FriendCircleActivity.TEMP_PHOTO_FULL_PATH;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before bindListeners, since the listeners are attached to the views
		// it looks up.
		setContentView(R.layout.crop_image_layout);
		initViews();
		bindListeners();
		Uri uri = getIntent().getData(); // 获得uri
		if (uri != null) {
			sourceBitmap = loadBitmap(uri);
			if (sourceBitmap != null) {
				imageView.setImageBitmap(sourceBitmap);
			}
		}
		DebugLogger.debug("uri", uri + "============");
		initStatusBarHeight();
		// Needs sourceBitmap, so the activity closes if the uri was missing or could not be loaded.
		if (sourceBitmap == null) {
			finish();
			return;
		}
		// Scaling first lets centerImage measure the already scaled image when computing its
		// offset.
		fitImageToScreen();
		centerImage();
		imageView.setImageMatrix(imageMatrix);
	}

	@Override
	protected void onDestroy() {
		// The bitmap is recycled here because it is not shared outside this activity.
		if(sourceBitmap!=null){
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 获取图片的边界
		imageBounds = imageView.getDrawable().getBounds();
	}

	/**
	 * 通过反射读取状态栏高度
	 */
	private void initStatusBarHeight() {
		// Looks up the internal status_bar_height dimen id and converts it to pixels; any
		// exception leaves statusBarHeight unchanged.
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 从指定uri中加载图片
	 */
	private Bitmap loadBitmap(Uri uri) {
		Bitmap resultBitmap = null;
		try {
			// Decodes the full image, then reads its rotation from the file path; a positive angle
			// yields a rotated copy and the original is recycled. Any exception returns null,
			// which makes onCreate finish.
			resultBitmap = MediaStore.Images.Media.getBitmap(
					this.getContentResolver(), uri);
			String path = ImageUtil.getPathFromUri(uri, this);
			int rotationDegree = ImageUtil.getRotationDegree(path);
			if (rotationDegree > 0 && resultBitmap != null) {
				// 将需要旋转的照片旋转至正常的角度
				Matrix matrix = new Matrix();
				matrix.postRotate(rotationDegree);
				Bitmap oldBm = resultBitmap;
				resultBitmap = Bitmap.createBitmap(resultBitmap, 0, 0,
						resultBitmap.getWidth(), resultBitmap.getHeight(),
						matrix, true);
				oldBm.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultBitmap = null;
		}
		return resultBitmap;
	}

	/**
	 * 初始化组件 以及获取屏幕宽度
	 */
	private void initViews() {
		imageView = (ImageView) findViewById(R.id.imageView);
		cancelButton = (Button) findViewById(R.id.cancel_btn);
		okButton = (Button) findViewById(R.id.ok_btn);
		rotateButton = (Button) findViewById(R.id.rotate_btn);
		clipView = (ClipView) findViewById(R.id.clipview);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The screen size read here is later used for the crop geometry in getCroppedScreenshot.
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		imageView.setImageMatrix(imageMatrix);
	}

	/**
	 * 绑定事件
	 */
	private void bindListeners() {
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		rotateButton.setOnClickListener(this);
		imageView.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			this.finish();
			break;
		case R.id.ok_btn:
			// Crops the square, creates the parent directory and writes the result as JPEG at
			// quality 100.
			Bitmap bitamp = getCroppedScreenshot();
			if (bitamp != null) {
				FileOutputStream out = null;
				try {
					new File(savePath).getParentFile().mkdirs();
					out = new FileOutputStream(savePath);
					bitamp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						bitamp.recycle();
						out.flush();
						out.close();
					} catch (Exception e) {
					}
				}
			}
			// The result is set after the write attempt, whether or not it produced a file.
			Bundle bundle = new Bundle();
			bundle.putString("imagePath", savePath);
			DebugLogger.error("===============", "2");
			setResult(
					RESULT_OK,
					new Intent().setAction("inline-data")
							.putExtras(bundle));
			DebugLogger.error("===============", "3");
			finish();
			break;
		case R.id.rotate_btn:
			// For example, five presses give rotation 1; the live matrix turns about the view
			// centre.
			rotateCount++;
			rotation = rotateCount % 4;
			imageMatrix.postRotate(-90.0f, imageView.getWidth() / 2,
					imageView.getHeight() / 2);
			savedMatrix.postRotate(-90.0f);
			imageView.setImageMatrix(imageMatrix);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// Masking removes the pointer index bits, so POINTER_DOWN and POINTER_UP match for any
		// finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) { // (触屏动作)
		case MotionEvent.ACTION_DOWN:
			// Later MOVE events rebuild imageMatrix from this snapshot plus the total offset from
			// startPoint, so offsets never accumulate.
			savedMatrix.set(imageMatrix); // 备份当前矩阵
			startPoint.set(event.getX(), event.getY()); // 记录当前位置
			// 如果图片区域包含屏幕点击点，进入拖拽模式
			if (isInsideImage(event.getX(), event.getY())) {
				DebugLogger.debug(logTag, "mode=DRAG"); // 拖动模式
				touchMode = MODE_DRAG; // 设置拖拽模式
			} else {
				touchMode = MODE_NONE;
			}

			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			touchMode = MODE_NONE; // 设置触屏模式为 无触屏
			DebugLogger.debug(logTag, "mode=NONE");
			break;
		case MotionEvent.ACTION_POINTER_DOWN: // 多点触摸
			// Zoom starts only when the fingers are more than minPinchDistance apart and the first
			// finger is on the image.
			oldDist = getFingerSpacing(event);
			boolean isInside = isInsideImage(event.getX(), event.getY());
			DebugLogger.debug(logTag, "oldDist=" + oldDist);
			// 手指间距离与接触点是否在图片内
			if (oldDist > minPinchDistance && isInside) {
				savedMatrix.set(imageMatrix);
				computeMidPoint(midPoint, event); // 计算两点的中点
				touchMode = MODE_ZOOM; // 设置缩放模式
				DebugLogger.debug(logTag, "mode=ZOOM");
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == MODE_DRAG) {
				imageMatrix.set(savedMatrix);

				// 加上新的位移量，图片平移
				imageMatrix.postTranslate(event.getX() - startPoint.x,
						event.getY() - startPoint.y);

			} else if (touchMode == MODE_ZOOM) { // 如果是缩放模式
				float newDist = getFingerSpacing(event); // 计算出当前两点间的距离
				DebugLogger.debug(logTag, "newDist=" + newDist);
				// 两点距离大于 minPinchDistance像素才开始放大或缩小
				if (newDist > minPinchDistance) { // 设置缩放比例
					imageMatrix.set(savedMatrix); // 赋值矩阵，进行缩放
					// The ratio is relative to the gesture start; spacing growing from 100 to 150
					// pixels scales the snapshot by 1.5 about the midpoint.
					float scale = (newDist / oldDist); // 缩放比例
					imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}
			break;
		}

		view.setImageMatrix(imageMatrix);
		// 限制缩放 WARNING: This method mutates imageMatrix
		constrainZoom();
		return true; // indicate event was handled
	}

	/**
	 * 计算欧拉距离
	 */
	private float getFingerSpacing(MotionEvent event) {
		// Reads pointers 0 and 1, so it is only called once a second finger is down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 计算两手指中点
	 */
	private void computeMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * 判断是否在图片内
	 */
	private boolean isInsideImage(float tx, float ty) {
		if (imageBounds == null) {
			return false;
		}
		float[] matrixValues = new float[9];
		imageMatrix.getValues(matrixValues);
		// After quarter turns the scale moves into the skew entries, so the larger absolute value
		// of the two gives the scale.
		float scale = Math.max(Math.abs(matrixValues[Matrix.MSCALE_X]),
				Math.abs(matrixValues[Matrix.MSKEW_X]));
		RectF imageRect = null;
		// The translation marks a different image corner per turn: top-left (0), bottom-left (1),
		// bottom-right (2), top-right (3). For example, with rotation 1, translation (100, 900),
		// bounds 400x300 and scale 1, the rect is left 100, top 500, right 400, bottom 900.
		switch (rotation) {
		case 0:
			imageRect = new RectF(matrixValues[Matrix.MTRANS_X],
					matrixValues[Matrix.MTRANS_Y], matrixValues[Matrix.MTRANS_X]
							+ imageBounds.width() * scale,
					matrixValues[Matrix.MTRANS_Y] + imageBounds.height()
							* scale);
			break;
		case 1:
			imageRect = new RectF(matrixValues[Matrix.MTRANS_X],
					matrixValues[Matrix.MTRANS_Y] - imageBounds.width()
							* scale, matrixValues[Matrix.MTRANS_X]
							+ imageBounds.height() * scale,
					matrixValues[Matrix.MTRANS_Y]);
			break;
		case 2:
			imageRect = new RectF(matrixValues[Matrix.MTRANS_X]
					- imageBounds.width() * scale, matrixValues[Matrix.MTRANS_Y]
					- imageBounds.height() * scale, matrixValues[Matrix.MTRANS_X],
					matrixValues[Matrix.MTRANS_Y]);
			break;
		case 3:
			imageRect = new RectF(matrixValues[Matrix.MTRANS_X]
					- imageBounds.height() * scale, matrixValues[Matrix.MTRANS_Y],
					matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y]
							+ imageBounds.width() * scale);
			break;
		}
		if (imageRect != null && imageRect.contains(tx, ty)) {
			return true;
		}
		return false;
	}

	/**
	 * 第一次放到适当大小
	 */
	private void fitImageToScreen() {
		// 宽度缩放成屏幕宽度的1/2
		float xscale = ((float) displayMetrics.widthPixels
				/ sourceBitmap.getWidth() / 2);
		// 高度缩放成屏幕宽度的1/2
		float yscale = ((float) displayMetrics.widthPixels
				/ sourceBitmap.getHeight() / 2);
		// Each scale is half of screen width over that bitmap side; below 0.5, a side is wider
		// than the screen.
		minScale = Math.min(xscale, yscale);
		if (minScale < 0.5) {
			xscale = (float) displayMetrics.widthPixels
					/ sourceBitmap.getWidth();
			yscale = (float) displayMetrics.widthPixels
					/ sourceBitmap.getHeight();
			// The larger factor makes the shorter side match the screen width. For example, a
			// 1080-wide screen and a 3000x4000 bitmap give max(0.36, 0.27) = 0.36, so the image
			// becomes 1080x1440 while minScale stays 0.135.
			float scale = Math.max(xscale, yscale);
			imageMatrix.postScale(scale, scale);
		} else {
			// Images no wider than the screen in either side keep scale 1, which also becomes the
			// zoom floor.
			minScale = 1;
		}
	}

	/**
	 * 限制缩放
	 */
	private void constrainZoom() {
		float[] matrixValues = new float[9];
		imageMatrix.getValues(matrixValues);
		float scale = Math.max(Math.abs(matrixValues[Matrix.MSCALE_X]),
				Math.abs(matrixValues[Matrix.MSKEW_X]));
		// Only applies during a pinch; drags never change the scale.
		if (touchMode == MODE_ZOOM) {
			if (scale < minScale) {
				// setScale discards translation and rotation; centerImage restores the position
				// and reapplies rotation.
				imageMatrix.setScale(minScale, minScale);
				centerImage();
			}
			if (scale > minPinchDistance) {
				imageMatrix.set(savedMatrix);
			}
		}
	}

	/**
	 * 给矩阵添加移动
	 */
	private void centerImage() {
		moveToBounds(true, true);
	}

	protected void moveToBounds(boolean horizontalCentering,
			boolean verticalCentering) {
		float deltaX = 0;
		float deltaY = 0;

		// A copy is mapped so the bitmap rectangle can be measured without changing imageMatrix.
		Matrix testMatrix = new Matrix();
		testMatrix.set(imageMatrix);
			RectF bitmapRect = new RectF(0, 0, sourceBitmap.getWidth(),
					sourceBitmap.getHeight());
		testMatrix.mapRect(bitmapRect);
		float height = bitmapRect.height();
		float width = bitmapRect.width();

		if (verticalCentering) {
			// A shorter image is centred in the height left after the status bar. For example, a
			// height of 1920, an image height of 1440 at top 0 and a status bar of 60 give deltaY
			// 210. A taller image has its gap at the top or bottom closed.
			if (height < displayMetrics.heightPixels) {
				deltaY = (displayMetrics.heightPixels - height-statusBarHeight)
						/ 2 - bitmapRect.top;
			} else if (bitmapRect.top > 0) {
				deltaY = -bitmapRect.top;
			} else if (bitmapRect.bottom < displayMetrics.heightPixels) {
				deltaY = imageView.getHeight() - bitmapRect.bottom;
			}
		}

		if (horizontalCentering) {
			// A narrower image is centred, a gap on the left is closed, and an image overhanging
			// the right is re-centred.
			if (width < displayMetrics.widthPixels) {
				deltaX = (displayMetrics.widthPixels - width) / 2
						- bitmapRect.left;
			} else if (bitmapRect.left > 0) {
				deltaX = -bitmapRect.left;
			} else if (bitmapRect.right > displayMetrics.widthPixels) {
				deltaX = (displayMetrics.widthPixels - width) / 2
						- bitmapRect.left;
			}
		}

		imageMatrix.postTranslate(deltaX, deltaY);

		// The offset above is computed on the unrotated image, so the current quarter turns are
		// applied afterwards about the view centre.
		if (rotation % 4 != 0) {
			imageMatrix.postRotate((rotation % 4) * (-90),
					imageView.getWidth() / 2, imageView.getHeight() / 2);
		}
	}

	/**
	 * 获取屏幕上当前剪辑区域的图片
	 */
	private Bitmap getCroppedScreenshot() {
		measureBarHeights();
		DebugLogger.error("===============", "-1");
		Bitmap screenShoot = this.captureScreen();
		// For example, a 1080x1920 screen with a status bar of 60 and a title bar of 0 gives (840
		// + 60) / 2 + 1 = 451. cropWidth is then 1080 - 10 - 1 = 1069.
		int top =  (screenHeight- screenWidth  +
		  this.statusBarHeight + this.titleBarHeight) / 2  + 1; 
		int cropWidth = screenWidth - 2 * ClipView.sideMargin - 1 ;
		int cropHeight = cropWidth; 
		// The height and top are clamped so the requested region stays inside the captured bitmap.
		if(cropHeight > screenShoot.getHeight()){
			cropHeight = screenShoot.getHeight();
		}
		if (top < 0) {
			top = 0;
		}
		Bitmap ssbCropped = Bitmap.createBitmap(screenShoot, 6 ,
				top, cropWidth, cropHeight);
		if (screenShoot != null) {
			DebugLogger.error("===============", "1");
			DebugLogger.error("===============", "bitmap width-" + screenShoot.getWidth() 
					+ "height-" + screenShoot.getHeight());
			DebugLogger.error("===============", "bitmap width-" + ssbCropped.getWidth() 
					+ "height-" + ssbCropped.getHeight());
			screenShoot.recycle();
		}

		return ssbCropped;
	}

	/**
	 * 测量状态栏、标题栏高度
	 */
	private void measureBarHeights() {
		Rect rectangle = new Rect();
		Window window = getWindow();
		View view = window.getDecorView();
		view.getWindowVisibleDisplayFrame(rectangle);
		// The visible frame's top is the status bar height, and the content view's top minus that
		// is the title bar height.
		statusBarHeight = rectangle.top;
		int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT)
				.getTop();
		titleBarHeight = contentViewTop - statusBarHeight;
		DebugLogger.verbose(logTag, "statusBarHeight = " + statusBarHeight
				+ ", titleBarHeight = " + titleBarHeight);
	}

	/**
	 * 获取屏幕
	 */
	private Bitmap captureScreen() {
		View cv = getWindow().getDecorView();
		// Returns the decor view's drawing cache, which holds everything drawn in the window,
		// including the ClipView mask and outline.
		cv.setDrawingCacheEnabled(true);
		cv.buildDrawingCache();
		return cv.getDrawingCache();
	}

}
