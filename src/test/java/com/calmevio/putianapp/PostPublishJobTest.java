/*
 * Publishes posts end to end against the test backend. The simple post screen and the rich editor
 * save a local draft and start ShowPutianPostIntentServiceNew; each test then runs that service
 * itself and checks the post the backend stored. pictureOnDevice writes a real JPEG for
 * SelectedPhotos.paths, which each screen is paused and resumed around. uploadStarted drains the
 * started services to find the upload. Other tests cover a post with no picture, the older
 * editor's back prompt, a failed draft re-sent from the 见闻 tab, and preview with and without
 * login.
 */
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

/** Publish a photo post from the main screen's "+": saved locally, uploaded by the service, shown in the feed. */
public class PostPublishJobTest extends BackendTestBase {

	/**
	 * Writes a 40x30 ARGB bitmap as a quality-90 JPEG into the app's external files dir and
	 * returns its absolute path; reusing a name overwrites the file.
	 */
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
		// getNextStartedService removes each started service in order, so the loop also consumes
		// any service started ahead of the upload, and a later call sees only services started
		// afterwards.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(ShowPutianPostIntentServiceNew.class.getName())) {
				return started;
			}
		}
		// Null when no upload was started, which the no-picture test expects.
		return null;
	}

	@Test
	public void photoPostIsSavedUploadedAndShownInTheFeed() throws Exception {
		// Credentials are remembered rather than logged in, so MainActivity's own start performs
		// the sign-in.
		PostFeedRowJobTest.remember("13800000001", "123456");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> App.currentUser.getSessionKey() != null);
		// The "+" opens a chooser whose image-text entry starts the simple post screen.
		main.findViewById(R.id.showputian_titlebar_image_rightadd).performClick();
		main.findViewById(R.id.post_imagetxt_layout).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowPutianSimplePostActivity.class.getName(), intent.getComponent().getClassName());

		// setup runs create through resume; the pause and resume around the add let the screen
		// meet the new picture path on resume.
		ActivityController<ShowPutianSimplePostActivity> controller = Robolectric.buildActivity(ShowPutianSimplePostActivity.class, intent).setup();
		ShowPutianSimplePostActivity post = controller.get();
		controller.pause();
		// SelectedPhotos.paths is static, so entries persist into later code unless cleared, as
		// the rich editor tests do.
		SelectedPhotos.paths.add(pictureOnDevice("sunset.jpg"));
		controller.resume();
		((EditText) post.findViewById(R.id.show_simplepost_edit_titlename)).setText("东圳水库");
		((EditText) post.findViewById(R.id.show_simplepost_edit_content)).setText("水库边的步道很安静。");
		// Posting saves a draft with send status 1 and starts the upload service; after the
		// service runs the same draft holds status 3.
		post.findViewById(R.id.post_tv).performClick();

		List<ShowPutianMainBO> drafts = App.database.findAllByWhere(ShowPutianMainBO.class, "title='东圳水库'");
		assertEquals(1, drafts.size());
		assertEquals(1, drafts.get(0).getSendStatus());
		Intent upload = uploadStarted();
		assertEquals(ShowPutianPostIntentServiceNew.class.getName(), upload.getComponent().getClassName());
		// The service is built from the captured intent and handled on this thread, so the upload
		// is complete before the asserts below.
		Robolectric.buildIntentService(ShowPutianPostIntentServiceNew.class, upload).create().handleIntent();

		assertEquals(3, App.database.findAllByWhere(ShowPutianMainBO.class, "title='东圳水库'").get(0).getSendStatus());
		// The new post is the last backend entry: cid 2 for a plain photo post, with one picture.
		JsonObject stored = backend.list("posts").get(backend.list("posts").size() - 1).getAsJsonObject();
		assertEquals("东圳水库", stored.get("title").getAsString());
		assertEquals(2, stored.get("cid").getAsInt());
		assertEquals(1, stored.getAsJsonArray("pics").size());

		// A fresh MainActivity reloads the feed, which must now show the uploaded title.
		final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> viewWithText(again.getWindow().getDecorView(), "东圳水库") != null);
	}

	@Test
	public void secondHandPostGetsItsCategoryAndAreaAndIsSent() throws Exception {
		PostDetailJobTest.login("13800000001", "123456");
		ActivityController<ShowPutianSimplePostActivity> controller = Robolectric.buildActivity(ShowPutianSimplePostActivity.class).setup();
		final ShowPutianSimplePostActivity post = controller.get();
		// The form's scroll content becomes visible only after the screen has loaded, so pictures
		// and fields are set after that.
		waitFor(() -> post.findViewById(R.id.show_simplepost_scroll_content).getVisibility() == android.view.View.VISIBLE);
		controller.pause();
		SelectedPhotos.paths.add(pictureOnDevice("bike.jpg"));
		controller.resume();
		((EditText) post.findViewById(R.id.show_simplepost_edit_titlename)).setText("自行车转让");
		((EditText) post.findViewById(R.id.show_simplepost_edit_content)).setText("骑了一年。");
		((android.widget.CompoundButton) post.findViewById(R.id.show_simplepost_switchButton_secondhand)).setChecked(true);
		((EditText) post.findViewById(R.id.show_simplepost_edit_price)).setText("200");
		((EditText) post.findViewById(R.id.show_simplepost_edit_old)).setText("八成新");
		// Category and area are picked by tapping the shown dialog's entry with that text; the
		// stored post then has cid 5, price 200, goods_category 1 and goods_area_id 2.
		post.findViewById(R.id.show_simplepost_text_sort).performClick();
		viewWithText(shownDialogWith("交通工具").getWindow().getDecorView(), "交通工具").performClick();
		post.findViewById(R.id.show_simplepost_text_area).performClick();
		viewWithText(shownDialogWith("荔城区").getWindow().getDecorView(), "荔城区").performClick();
		post.findViewById(R.id.post_tv).performClick();

		Intent upload = uploadStarted();
		Robolectric.buildIntentService(ShowPutianPostIntentServiceNew.class, upload).create().handleIntent();
		JsonObject stored = backend.list("posts").get(backend.list("posts").size() - 1).getAsJsonObject();
		assertEquals("自行车转让", stored.get("title").getAsString());
		assertEquals(5, stored.get("cid").getAsInt());
		assertEquals(200, stored.get("goods_price").getAsInt());
		assertEquals(1, stored.get("goods_category").getAsInt());
		assertEquals(2, stored.get("goods_area_id").getAsInt());
	}

	@Test
	public void postWithoutPictureIsRefused() throws Exception {
		PostDetailJobTest.login("13800000001", "123456");
		ShowPutianSimplePostActivity post = Robolectric.buildActivity(ShowPutianSimplePostActivity.class).setup().get();
		((EditText) post.findViewById(R.id.show_simplepost_edit_titlename)).setText("没有图");
		((EditText) post.findViewById(R.id.show_simplepost_edit_content)).setText("只有文字");
		// Without a picture nothing starts: no upload, no local draft with this title, and the
		// backend still holds its 6 posts.
		post.findViewById(R.id.post_tv).performClick();
		assertEquals(null, uploadStarted());
		for (ShowPutianMainBO draft : App.database.findAll(ShowPutianMainBO.class)) {
			assertTrue(!"没有图".equals(draft.getTitle()));
		}
		assertEquals(6, backend.list("posts").size());
	}

	@Test
	public void backOnAStartedOlderPostAsksBeforeClosing() throws Exception {
		com.calmevio.putianapp.activity.showputian.ShowPutianPostNewsActivity post =
				Robolectric.buildActivity(com.calmevio.putianapp.activity.showputian.ShowPutianPostNewsActivity.class).setup().get();
		((EditText) post.findViewById(R.id.title_et)).setText("东圳水库");
		// Key down and up together make a full back press; the screen shows the discard prompt and
		// stays open.
		post.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		post.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		org.junit.Assert.assertNotNull(shownDialogWith("确定放弃此次编辑吗？"));
		assertTrue(!post.isFinishing());
	}

	@Test
	public void failedPostIsSentAgainFromTheFeed() throws Exception {
		PostFeedRowJobTest.remember("13800000001", "123456");
		// The draft is built as a local post (is_bd true) with send status 2, a seq made unique by
		// nanoTime and a real picture file as thumbnail.
		ShowPutianMainBO draft = new ShowPutianMainBO();
		draft.setType(1);
		draft.setCid(2);
		draft.setTitle("失败重发");
		draft.setContent("第二次发送");
		draft.setUserName("13800000001");
		draft.setIs_bd(true);
		draft.setSendStatus(2);
		draft.setSeq("retry" + System.nanoTime());
		draft.setPostTime((int) System.currentTimeMillis());
		draft.setThumbnailUrl(pictureOnDevice("retry.jpg"));
		App.database.save(draft);

		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> App.currentUser.getSessionKey() != null);
		((android.support.v4.view.ViewPager) main.findViewById(R.id.showputian_main_viewpager_pager)).setCurrentItem(2);
		// The list loads asynchronously, so the test waits until the saved draft is among its
		// posts.
		waitFor(() -> {
			for (ShowPutianMainBO shown : posts(main)) {
				if ("失败重发".equals(shown.getTitle())) {
					return true;
				}
			}
			return false;
		});
		// The draft's position among the posts isn't fixed, so it is looked up by title.
		int index = 0;
		while (!"失败重发".equals(PostFeedJobTest.row(newsList(main), index).getTitle())) {
			index++;
		}
		// The failed-post layout opens a dialog whose "发布" button starts the upload again;
		// afterwards the backend's seventh post carries the draft's title.
		PostFeedRowJobTest.rowView(newsList(main), index).findViewById(R.id.post_faild_layout).performClick();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		viewWithText(dialog.getWindow().getDecorView(), "发布").performClick();
		Intent upload = uploadStarted();
		Robolectric.buildIntentService(ShowPutianPostIntentServiceNew.class, upload).create().handleIntent();
		assertEquals("失败重发", backend.list("posts").get(6).getAsJsonObject().get("title").getAsString());
	}

	@Test
	public void richEditorPreviewsThePostThenSendsIt() throws Exception {
		PostDetailJobTest.login("13800000001", "123456");
		// Clears the static picture list so paths from earlier tests don't join this post.
		SelectedPhotos.paths.clear();
		ShowPutianSimplePostActivity simple = Robolectric.buildActivity(ShowPutianSimplePostActivity.class).setup().get();
		// iv_change hands over to the rich editor.
		simple.findViewById(R.id.iv_change).performClick();
		Intent intent = shadowOf(simple).getNextStartedActivity();
		assertEquals(com.calmevio.putianapp.activity.showputian2.ShowPutianPressPostActivityNew.class.getName(), intent.getComponent().getClassName());

		com.calmevio.putianapp.activity.showputian2.ShowPutianPressPostActivityNew editor =
				writeRichPost(intent, "rich.jpg", "古谯楼", "城里最老的城楼。");
		// Preview starts the detail screen; built from that intent it shows the typed title.
		editor.findViewById(R.id.show_post_titlebar_image_preview).performClick();
		Intent preview = shadowOf(editor).getNextStartedActivity();
		assertEquals(com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew.class.getName(), preview.getComponent().getClassName());
		android.app.Activity shown = Robolectric.buildActivity(com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew.class, preview).setup().get();
		org.junit.Assert.assertNotNull(viewWithText(shown.getWindow().getDecorView(), "古谯楼"));

		editor.findViewById(R.id.post_tv).performClick();
		Intent upload = uploadStarted();
		Robolectric.buildIntentService(ShowPutianPostIntentServiceNew.class, upload).create().handleIntent();
		assertEquals("古谯楼", backend.list("posts").get(6).getAsJsonObject().get("title").getAsString());
	}

	@Test
	public void richEditorPreviewWhenLoggedOutAsksForTheLogin() throws Exception {
		SelectedPhotos.paths.clear();
		com.calmevio.putianapp.activity.showputian2.ShowPutianPressPostActivityNew editor =
				writeRichPost(null, "gate.jpg", "古城门", "城门还在。");
		editor.findViewById(R.id.show_post_titlebar_image_preview).performClick();
		// Logged out, preview starts Login instead of the detail screen.
		assertEquals(com.calmevio.putianapp.activity.Login.class.getName(), nextStarted(editor));
	}

	/** Opens the rich editor, adds one picture and types the title and the first paragraph. */
	private com.calmevio.putianapp.activity.showputian2.ShowPutianPressPostActivityNew writeRichPost(Intent intent,
			String picture, String title, String text) throws Exception {
		ActivityController<com.calmevio.putianapp.activity.showputian2.ShowPutianPressPostActivityNew> controller =
				Robolectric.buildActivity(com.calmevio.putianapp.activity.showputian2.ShowPutianPressPostActivityNew.class, intent).setup();
		final com.calmevio.putianapp.activity.showputian2.ShowPutianPressPostActivityNew editor = controller.get();
		final android.widget.ListView list = (android.widget.ListView) editor.findViewById(R.id.show_putian_presspost_listview);
		// The editor's list becomes visible only once loaded, so the picture is added after that.
		waitFor(() -> list.getVisibility() == android.view.View.VISIBLE);
		controller.pause();
		SelectedPhotos.paths.add(pictureOnDevice(picture));
		controller.resume();
		((EditText) editor.findViewById(R.id.show_post_edit_titlename)).setText(title);
		// Adapter position 1 holds the paragraph's edit box.
		EditText message = (EditText) list.getAdapter().getView(1, null, list).findViewById(R.id.item_show_pressPost_eidt_edit_message);
		// A tap with down and up plus the focus callback stand in for a user entering the box, so
		// the editor's touch and focus handling runs before the text is set.
		message.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		message.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		message.getOnFocusChangeListener().onFocusChange(message, true);
		message.setText(text);
		return editor;
	}

	/** The 见闻 tab's list. */
	private static android.widget.ListView newsList(MainActivity main) {
		// Picks the pager child whose list is not empty and holds only cid 2 posts; empty pages
		// are skipped, and null is returned when no page matches.
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.showputian_main_viewpager_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			android.view.View page = pager.getChildAt(i);
			com.handmark.pulltorefresh.library.PullToRefreshListView pull =
					(com.handmark.pulltorefresh.library.PullToRefreshListView) page.findViewById(R.id.show_main_pulltorefreshlistview);
			android.widget.ListView list = pull.getRefreshableView();
			boolean news = !postsOf(list).isEmpty();
			for (ShowPutianMainBO p : postsOf(list)) {
				news &= p.cid == 2;
			}
			if (news) {
				return list;
			}
		}
		return null;
	}

	private static List<ShowPutianMainBO> postsOf(android.widget.ListView list) {
		List<ShowPutianMainBO> out = new java.util.ArrayList<ShowPutianMainBO>();
		// A null list yields an empty result.
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof ShowPutianMainBO) {
				out.add((ShowPutianMainBO) list.getAdapter().getItem(i));
			}
		}
		return out;
	}

	private static List<ShowPutianMainBO> posts(MainActivity main) {
		return postsOf(newsList(main));
	}
}
