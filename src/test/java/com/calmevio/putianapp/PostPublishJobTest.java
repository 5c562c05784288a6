package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.calmevio.putianapp.activity.showputian2.ShowPutianPostIntentServiceNew;
import com.calmevio.putianapp.activity.showputian2.ShowPutianSimplePostActivity;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.ui.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Job 7: publish a photo post from the main screen's "+": saved locally, uploaded by the service, shown in the feed. */
public class PostPublishJobTest extends BackendTestBase {

	static String pictureOnDevice(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getAbsolutePath();
	}

	/** The upload service the post screen started, or null. */
	static Intent uploadStarted() {
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(ShowPutianPostIntentServiceNew.class.getName())) {
				return started;
			}
		}
		return null;
	}

	@Test
	public void photoPostIsSavedUploadedAndShownInTheFeed() throws Exception {
		PostFeedRowJobTest.remember("13800000001", "123456");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> App.currentUser.getSessionKey() != null);
		main.findViewById(R.id.showputian_titlebar_image_rightadd).performClick();
		main.findViewById(R.id.post_imagetxt_layout).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowPutianSimplePostActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<ShowPutianSimplePostActivity> controller = Robolectric.buildActivity(ShowPutianSimplePostActivity.class, intent).setup();
		ShowPutianSimplePostActivity post = controller.get();
		controller.pause();
		SelectedPhotos.paths.add(pictureOnDevice("sunset.jpg"));
		controller.resume();
		((EditText) post.findViewById(R.id.show_simplepost_edit_titlename)).setText("东圳水库");
		((EditText) post.findViewById(R.id.show_simplepost_edit_content)).setText("水库边的步道很安静。");
		post.findViewById(R.id.post_tv).performClick();

		List<ShowPutianMainBO> drafts = App.database.findAllByWhere(ShowPutianMainBO.class, "title='东圳水库'");
		assertEquals(1, drafts.size());
		assertEquals(1, drafts.get(0).getSendStatus());
		Intent upload = uploadStarted();
		assertEquals(ShowPutianPostIntentServiceNew.class.getName(), upload.getComponent().getClassName());
		Robolectric.buildIntentService(ShowPutianPostIntentServiceNew.class, upload).create().handleIntent();

		assertEquals(3, App.database.findAllByWhere(ShowPutianMainBO.class, "title='东圳水库'").get(0).getSendStatus());
		JsonObject stored = backend.list("posts").get(backend.list("posts").size() - 1).getAsJsonObject();
		assertEquals("东圳水库", stored.get("title").getAsString());
		assertEquals(2, stored.get("cid").getAsInt());
		assertEquals(1, stored.getAsJsonArray("pics").size());

		final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> viewWithText(again.getWindow().getDecorView(), "东圳水库") != null);
	}

	@Test
	public void postWithoutPictureIsRefused() throws Exception {
		PostDetailJobTest.login("13800000001", "123456");
		ShowPutianSimplePostActivity post = Robolectric.buildActivity(ShowPutianSimplePostActivity.class).setup().get();
		((EditText) post.findViewById(R.id.show_simplepost_edit_titlename)).setText("没有图");
		((EditText) post.findViewById(R.id.show_simplepost_edit_content)).setText("只有文字");
		post.findViewById(R.id.post_tv).performClick();
		assertEquals(null, uploadStarted());
		for (ShowPutianMainBO draft : App.database.findAll(ShowPutianMainBO.class)) {
			assertTrue(!"没有图".equals(draft.getTitle()));
		}
		assertEquals(6, backend.list("posts").size());
	}
}
