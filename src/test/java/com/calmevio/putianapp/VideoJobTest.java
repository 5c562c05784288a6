/*
 * Runs the short-video path in Robolectric: recording on DroidShortVideoActivity, picking a file
 * through PostVideoActivity, submitting on PostVideoEditActivity, the upload that leaves a post in
 * the backend, and playback in the editor's preview and in a feed row. Robolectric has no real
 * media, so describeVideo registers metadata, frames and player info for one path.
 * MediaStoreProvider serves a single video row. Each of these must be in place before the screen
 * that reads it is built. The tests step the main looper by hand and poll backend state with
 * waitFor.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;

import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.ui.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calmevio.putianapp.ui.PlayVideoFragment;
import com.calmevio.putianapp.ui.post.DroidShortVideoActivity;
import com.calmevio.putianapp.ui.post.PostVideoActivity;
import com.calmevio.putianapp.ui.post.PostVideoEditActivity;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.views.SspVideoTextureView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qiniu.pili.droid.shortvideo.PLUploadSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

/** Record and publish a short video from the feed's "+", and play a video. */
public class VideoJobTest extends BackendTestBase {

	private void login() {
		loginAs("13800000001", "123456");
	}

	/** The device's media reader knows the recorded file: a 6 s, 360x640 video with one frame each second. */
	private static void describeVideo(String path) {
		// Every entry below is keyed by the same DataSource built from this path, so the shadows
		// answer only when the code opens exactly this path string.
		DataSource source = DataSource.toDataSource(path);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "360");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640");
		for (int i = 0; i < 6; i++) {
			// Frame times are in microseconds: 0, 1000000 … 5000000, giving one frame per second
			// of the 6000 ms duration.
			ShadowMediaMetadataRetriever.addFrame(source, i * 1000000L, Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888));
		}
		// MediaInfo(6000, 0) means a 6000 ms duration and no preparation delay, so the shadow
		// player is prepared at once and reaches its end after 6 s of looper time.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(6000, 0));
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// A single event whose down time and event time are both now, at point (10, 10) of the
		// view; a press needs a separate DOWN and UP.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	@Test
	public void recordedVideoIsPublishedUploadedAndBecomesAVideoPost() throws Exception {
		// The controller is kept so that the main activity can be paused and resumed once the
		// editor has sent the user back to it.
		ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainController.get();
		login();
		// The default upload URL is set to the backend's /Qiniu/upload path before anything starts
		// an upload.
		PLUploadSetting.setDefaultUploadUrl(ApiClient.baseUrl + "/Qiniu/upload");
		main.findViewById(R.id.showputian_titlebar_image_rightadd).performClick();
		main.findViewById(R.id.post_video_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The recorder is built from this intent, so the extras it carries reach
		// DroidShortVideoActivity.
		Intent record = shadowOf(main).getNextStartedActivity();
		assertEquals(DroidShortVideoActivity.class.getName(), record.getComponent().getClassName());

		final DroidShortVideoActivity recorder = Robolectric.buildActivity(DroidShortVideoActivity.class, record).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View recordButton = recorder.findViewById(R.id.record_iv);
		// The record button must be enabled after setup. DOWN and UP are sent with 300 ms of real
		// time between them, not looper time.
		assertTrue(recordButton.isEnabled());
		touch(recordButton, MotionEvent.ACTION_DOWN);
		Thread.sleep(300);
		touch(recordButton, MotionEvent.ACTION_UP);
		recorder.findViewById(R.id.post_iv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent edit = shadowOf(recorder).getNextStartedActivity();
		assertEquals(PostVideoEditActivity.class.getName(), edit.getComponent().getClassName());
		// The editor's intent carries the file's path in videoUrl, and a non-empty file shows that
		// the recording wrote data.
		File video = new File(edit.getStringExtra("videoUrl"));
		assertTrue(video.length() > 0);

		// The media shadows are given the recorded path before the editor is built, so they can
		// answer from its first read.
		describeVideo(video.getPath());
		final PostVideoEditActivity editor = Robolectric.buildActivity(PostVideoEditActivity.class, edit).setup().get();
		waitFor(() -> editor.findViewById(R.id.recyclerview).getVisibility() == View.VISIBLE);
		((EditText) editor.findViewById(R.id.title_et)).setText("木兰溪的傍晚");
		viewWithText(editor.getWindow().getDecorView(), "提交").performClick();
		// Polls until the editor has started MainActivity after the submit press.
		waitFor(() -> MainActivity.class.getName().equals(nextStarted(editor)));

		// Back on the main screen: the feed's video tab gets a token and uploads the file.
		mainController.pause().resume();
		waitFor(() -> {
			// Each poll first advances the looper by 200 ms so that the resumed screen's posted
			// and delayed work can run, then looks for the post by its title.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return videoPost() != null;
		});
		JsonObject post = videoPost();
		assertEquals(7, post.get("cid").getAsInt());
		assertEquals(1, post.get("userId").getAsInt());
		// The post's key_name must serve exactly the recorded bytes. The buffer has one spare
		// byte, so a served file longer than the video could show up as a larger count.
		InputStream served = new URL(post.get("key_name").getAsString()).openStream();
		byte[] bytes = new byte[(int) video.length() + 1];
		int read = served.read(bytes);
		served.close();
		assertEquals(video.length(), read);
		assertEquals(1, post.getAsJsonArray("pics").size());
	}

	/**
	 * Returns the first backend post with the test's title, or null while none exists yet, which
	 * is the condition the poll above waits on.
	 */
	private JsonObject videoPost() {
		for (JsonElement e : backend.list("posts")) {
			if ("木兰溪的傍晚".equals(e.getAsJsonObject().get("title").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The device's media store: one video in the camera folder. */
	public static class MediaStoreProvider extends android.content.ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; it must be set before
		 * setupContentProvider and before any query.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) {
			// The cursor takes whatever columns the caller asked for, and only a URI containing
			// "video" gets the one row of path, a second value and 5000. That 5000 is the duration
			// the picker shows as 5秒. addRow throws unless the projection has exactly three
			// columns.
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
			if (uri.toString().contains("video")) {
				cursor.addRow(new Object[] {path, 1765600000L, 5000L});
			}
			return cursor;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		/**
		 * Writes are not served: insert gives null, and delete and update report zero rows.
		 */
		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aPickedVideoFileGoesToTheEditor() throws Exception {
		// The picked file holds three bytes; the test only checks that its path comes through
		// unchanged.
		File file = File.createTempFile("camera", ".mp4");
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		MediaStoreProvider.path = file.getPath();
		// "media" is the MediaStore authority, so queries on the platform's media URIs reach this
		// provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		DroidShortVideoActivity recorder = Robolectric.buildActivity(DroidShortVideoActivity.class).setup().get();
		recorder.findViewById(R.id.photograph_tv).performClick();
		Intent pick = shadowOf(recorder).getNextStartedActivity();
		assertEquals(PostVideoActivity.class.getName(), pick.getComponent().getClassName());

		final PostVideoActivity picker = Robolectric.buildActivity(PostVideoActivity.class, pick).setup().get();
		final android.support.v7.widget.RecyclerView grid = (android.support.v7.widget.RecyclerView) picker.findViewById(R.id.recyclerview);
		// Waits for both the item count and the laid-out child, since the duration text is read
		// from the child view.
		waitFor(() -> grid.getAdapter().getItemCount() == 1 && grid.getChildCount() == 1);
		assertEquals("5秒", ((android.widget.TextView) grid.getChildAt(0).findViewById(R.id.tv_duration)).getText().toString());
		// Selecting the row's content layout and then pressing 提交 must pass the picked path on in
		// videoUrl as it was given.
		grid.getChildAt(0).findViewById(R.id.content_layout).performClick();
		viewWithText(picker.getWindow().getDecorView(), "提交").performClick();
		Intent edit = shadowOf(picker).getNextStartedActivity();
		assertEquals(PostVideoEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(file.getPath(), edit.getStringExtra("videoUrl"));
	}

	@Test
	public void nothingRecordedIsNotPublished() throws Exception {
		DroidShortVideoActivity recorder = Robolectric.buildActivity(DroidShortVideoActivity.class).setup().get();
		// With nothing recorded, pressing post starts no activity, so the next started intent is
		// null.
		recorder.findViewById(R.id.post_iv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(recorder).getNextStartedActivity());
	}

	@Test
	public void previewPlaysTheVideoToItsEnd() throws Exception {
		File file = File.createTempFile("clip", ".mp4");
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		describeVideo(file.getPath());
		Intent edit = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PostVideoEditActivity.class).putExtra("videoUrl", file.getPath());
		PostVideoEditActivity editor = Robolectric.buildActivity(PostVideoEditActivity.class, edit).setup().get();
		PlayVideoFragment play = (PlayVideoFragment) editor.getSupportFragmentManager().findFragmentById(R.id.video_frame_layout);
		// Playback is asked for first and the surface is supplied afterwards, at 360x640 to match
		// describeVideo.
		play.startPlayback();
		SspVideoTextureView videoView = (SspVideoTextureView) play.getView().findViewById(R.id.video_texture_view);
		// The screen's texture gets its surface, as on a device.
		android.view.TextureView texture = (android.view.TextureView) videoView.getChildAt(0);
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 360, 640);
		View replay = play.getView().findViewById(R.id.cover_stop_play);
		// The replay cover stays hidden while the clip plays.
		assertEquals(View.GONE, replay.getVisibility());
		// After 2000 ms the 6000 ms clip is playing and at least 1000 ms in. Another 5000 ms
		// brings the clock to 7000 ms, past the end, so playback has stopped and the replay cover
		// shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(videoView.isPlaying());
		assertTrue(videoView.getCurrentPosition() >= 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertTrue(!videoView.isPlaying());
		assertEquals(View.VISIBLE, replay.getVisibility());
	}

	@Test
	public void aFeedVideoRowPlaysItsServedVideoAndCountsThePlay() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> viewWithText(main.getWindow().getDecorView(), "木兰溪边的晚霞") != null);
		// rowView gives the feed row at position 2. The play count checked later is read from
		// index 2 of the backend's posts.
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.show_main_pulltorefreshlistview)).getRefreshableView();
		View row = PostFeedRowJobTest.rowView(list, 2);
		// the device's player knows the video the row's post names
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ApiClient.baseUrl + "/files/post_103.mp4"),
				new ShadowMediaPlayer.MediaInfo(15000, 0));
		// Collects every shadow player created from now on, so the last one, the row's player, can
		// be made to fire its info listener.
		final java.util.List<ShadowMediaPlayer> players = new java.util.ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		try {
			row.findViewById(R.id.cover_stop_play).performClick();
			SspVideoTextureView videoView = (SspVideoTextureView) row.findViewById(R.id.video_texture_view);
			android.view.TextureView texture = (android.view.TextureView) videoView.getChildAt(0);
			texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 360, 640);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
			assertTrue(videoView.isPlaying());
			// the first frame is drawn, as the device's player announces it
			players.get(players.size() - 1).invokeInfoListener(3, 0);
			// Polls until the backend's play_num for that post reaches 31 after the first-frame
			// info.
			waitFor(() -> backend.list("posts").get(2).getAsJsonObject().get("play_num").getAsInt() == 31);
		} finally {
			// The create listener is static in ShadowMediaPlayer, so it is cleared in finally to
			// keep it out of other tests.
			ShadowMediaPlayer.setCreateListener(null);
		}
	}
}
