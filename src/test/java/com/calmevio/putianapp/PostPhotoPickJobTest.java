/*
 * Lets the album screens read pictures from a content provider registered under the media store
 * authority. That provider returns whatever rows the test adds to a static cursor. One test picks
 * a picture through the newer album screen opened from the simple post screen. The other goes
 * through the older bucket grid and image grid opened from the news post screen. Both check the
 * picker's result code and the static `SelectedPhotos.paths` list that carries the pick back to
 * the post screen.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.calmevio.putianapp.activity.photoalbumshow2.PhotoAlbumShowActivity;
import com.calmevio.putianapp.activity.showputian.ShowPutianPostNewsActivity;
import com.calmevio.putianapp.activity.showputian2.ShowPutianSimplePostActivity;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Pick a picture on the device from the photo post screen's album. */
public class PostPhotoPickJobTest extends BackendTestBase {

	/** The device's media store, holding the pictures the test puts on the device. */
	public static class DeviceImages extends ContentProvider {
		/**
		 * The cursor is static, so rows added by one test stay visible to later queries in the
		 * same JVM. Each row holds the id, bucket id, bucket name, file path and modified time.
		 */
		static final MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_MODIFIED});

		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the uri, selection, arguments and sort order. Every stored row is copied into a
		 * new cursor limited to the requested columns, with each value read as a string.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor out = new MatrixCursor(projection);
			// The static cursor is rewound to before its first row, because an earlier query left
			// its position at the end.
			for (rows.moveToPosition(-1); rows.moveToNext(); ) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					row[i] = rows.getString(rows.getColumnIndex(projection[i]));
				}
				out.addRow(row);
			}
			return out;
		}
		/**
		 * The provider only answers queries. Its write methods change nothing and report no rows
		 * or uri.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void albumPicksAPictureForThePost() throws Exception {
		// The picture is given a real file on the device, so the path stored in the media row
		// points at something the album can load.
		String path = PostPublishJobTest.pictureOnDevice("harbour.jpg");
		DeviceImages.rows.addRow(new Object[] {"1", "camera", "Camera", path, "1765600000"});
		Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
		PostDetailJobTest.login("13800000001", "123456");
		// `SelectedPhotos.paths` is static and may hold an earlier test's pick, so it is cleared
		// before picking.
		SelectedPhotos.paths.clear();

		ActivityController<ShowPutianSimplePostActivity> controller = Robolectric.buildActivity(ShowPutianSimplePostActivity.class).setup();
		controller.get().findViewById(R.id.add_image_iv).performClick();
		// The add-image button starts the album for a result. The album is built from that intent,
		// just as the post screen would open it.
		Intent intent = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		assertEquals(PhotoAlbumShowActivity.class.getName(), intent.getComponent().getClassName());

		PhotoAlbumShowActivity album = Robolectric.buildActivity(PhotoAlbumShowActivity.class, intent).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.album_gv);
		// With one picture in the store, the grid shows two cells, and the picture is the cell at
		// position 1 tapped below.
		assertEquals(2, grid.getAdapter().getCount());
		album.findViewById(R.id.center_titlebar_tv).performClick();
		PopupWindow buckets = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Idling the looper lets the bucket popup finish showing before the touch is sent to it.
		shadowOf(Looper.getMainLooper()).idle();
		// An ACTION_UP at (0, 0) on the popup's content must close it without a bucket being
		// chosen.
		buckets.getContentView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertFalse(buckets.isShowing());
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.photo_iv).performClick();
		album.findViewById(R.id.right_titlebar_tv).performClick();
		// Confirming the selection finishes the album with result code 8888 and leaves the picked
		// path first in the shared list.
		assertEquals(8888, shadowOf(album).getResultCode());
		assertEquals(path, SelectedPhotos.paths.get(0));

		// Pausing and resuming the post screen must not clear the picked path.
		controller.pause().resume();
		assertTrue(SelectedPhotos.paths.contains(path));
	}

	@Test
	public void olderPickerOpensTheAlbumAndPicksFromIt() throws Exception {
		String path = PostPublishJobTest.pictureOnDevice("temple.jpg");
		DeviceImages.rows.addRow(new Object[] {"2", "pictures", "Pictures", path, "1765700000"});
		Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
		SelectedPhotos.paths.clear();
		App.photoPickLimit = 0; // no album opened since the app started
		// External storage is reported as mounted before the post screen is built and its picture
		// button is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShowPutianPostNewsActivity post = Robolectric.buildActivity(ShowPutianPostNewsActivity.class).setup().get();
		post.findViewById(R.id.select_picture_iv).performClick();
		com.calmevio.putianapp.activity.photoalbumshow.PhotoShowActivity albums = Robolectric.buildActivity(
				com.calmevio.putianapp.activity.photoalbumshow.PhotoShowActivity.class, shadowOf(post).getNextStartedActivityForResult().intent).setup().get();
		GridView buckets = (GridView) albums.findViewById(R.id.gridview);
		// The order of the buckets is not fixed, so the loop looks for the "Pictures" bucket by
		// name. If no such bucket exists, it runs past the adapter's end.
		int bucket = 0;
		while (!"Pictures".equals(((com.calmevio.putianapp.photoalbumshow.ImageBucket) buckets.getAdapter().getItem(bucket)).bucketName)) {
			bucket++;
		}
		buckets.performItemClick(null, bucket, 0);
		Intent intent = shadowOf(albums).getNextStartedActivity();
		// The bucket is passed on by its BUCKET_ID value, "pictures", not by its display name.
		assertEquals("pictures", intent.getStringExtra("bucketId"));

		com.calmevio.putianapp.activity.photoalbumshow.ImageGridActivity grid =
				Robolectric.buildActivity(com.calmevio.putianapp.activity.photoalbumshow.ImageGridActivity.class, intent).setup().get();
		GridView images = (GridView) grid.findViewById(R.id.gridview);
		images.getAdapter().getView(0, null, images).performClick();
		grid.findViewById(R.id.right_titlebar_layout).performClick();
		// The older image grid reports a finished pick with result code 18, and the picked path
		// comes first in the shared list.
		assertEquals(18, shadowOf(grid).getResultCode());
		assertEquals(path, SelectedPhotos.paths.get(0));
	}
}
