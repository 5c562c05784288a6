/*
 * Checks editing a member's own post. myPostDetail fetches the post through an encoded synchronous
 * request, and the result is parsed into a MyPostDetailBO. That object goes to the editor in the
 * intent together with isModify and post_id. Saving from the editor is then checked on the stored
 * record itself.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.calmevio.putianapp.activity.showputian2.ShowPutianPressPostActivityNew;
import com.calmevio.putianapp.model.MyPostDetailBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** Edit my post: its detail for editing (getMyPostDetail) opens the editor with isModify, which saves it (editPost). */
public class PostEditJobTest extends BackendTestBase {

	private static String myPostDetail(int postId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("post_id", postId);
		// Runs synchronously and returns the raw response text that parseResult reads.
		return ApiClient.postSync(RequestEncoder.encode(ServiceInterface.getMyPostDetail, params), ServiceInterface.getMyPostDetail);
	}

	@Test
	public void myPostIsReloadedEditedAndSaved() throws Exception {
		PostDetailJobTest.login("13800000001", "123456");
		// a post of My posts kept by the member part ("memberPosts"), not by the feed
		final JsonObject post = new com.google.gson.JsonParser().parse("{\"post_id\": 6, \"member_id\": 1, \"media\": 1, \"title\": \"湄洲岛一日游\", \"content\": \"妈祖故里\", \"post_pic\": \"post_6.png\", \"create_time\": \"2026-12-12 08:00\", \"cid\": 2}").getAsJsonObject();
		backend.list("memberPosts").add(post);
		// Reads back the detail of the record just added, with its one picture.
		MyPostDetailBO detail = ApiHelper.fromJson(ApiHelper.parseResult(myPostDetail(6)).getResultData(), MyPostDetailBO.class);
		assertEquals("湄洲岛一日游", detail.getPost_subject());
		assertEquals(1, detail.getPic_list().size());
		for (MyPostDetailBO.PostPicBO pic : detail.getPic_list()) {
			// Each picture gets a local file, edit_0.jpg for the first, so the editor has an image
			// on the device to send.
			pic.setLocalImageUrl(PostPublishJobTest.pictureOnDevice("edit_" + detail.getPic_list().indexOf(pic) + ".jpg"));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPutianPressPostActivityNew.class);
		intent.putExtra("isModify", true);
		intent.putExtra("MyPostDetailBO", detail);
		intent.putExtra("post_id", 6);
		final ShowPutianPressPostActivityNew editor = Robolectric.buildActivity(ShowPutianPressPostActivityNew.class, intent).setup().get();
		final EditText title = (EditText) editor.findViewById(R.id.show_post_edit_titlename);
		waitFor(() -> "湄洲岛一日游".equals(title.getText().toString()));
		title.setText("湄洲岛两日游");
		editor.findViewById(R.id.post_tv).performClick();
		waitFor(() -> "湄洲岛两日游".equals(post.get("title").getAsString()));
		// After saving, post_pic is expected to match the first entry of pics.
		assertEquals(post.getAsJsonArray("pics").get(0).getAsString(), post.get("post_pic").getAsString());
	}

	@Test
	public void someoneElsesPostIsNotOpenedForEditing() {
		PostDetailJobTest.login("13800000001", "123456");
		// For a post that is not member 1's own, the answer carries result id 0.
		assertEquals(0, ApiHelper.parseResult(myPostDetail(101)).getResultId());
	}
}
