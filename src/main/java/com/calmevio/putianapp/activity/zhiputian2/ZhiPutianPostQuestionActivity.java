/*
 * Gathers a question's title, body, reward and anonymity flag plus up to nine photos, and sends
 * them to the server when the user taps post. The photo grid mirrors the shared
 * SelectedPhotos.paths list. The picker, the camera result and removeImage all change that list,
 * and refreshImages rebuilds gridPaths from it after each change and on every resume. onClick
 * checks the input, builds one encoded form, then posts it either plainly through ApiClient or as
 * a multipart upload on a worker thread; both routes end in handleReply on the main thread, which
 * clears the posting flag.
 */
package com.calmevio.putianapp.activity.zhiputian2;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.caltezo.util.event.BaseEvent;
import com.caltezo.util.event.EventBusHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ImagePagerActivity;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.photoalbumshow2.PhotoAlbumShowActivity;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提问: title, content and the reward in coins (default from the extra "defaultGold"), sent as
 * postQuestion {title, content, rewards, isShare, isAnonymous, seq}, with up to 9 picked photos as
 * multipart parts attachs0..n (the shared SelectedPhotos list, which callers clear first). Callers
 * start it for request 939 and reload on RESULT_OK; the Q&A tab reloads on the event it posts.
 */
public class ZhiPutianPostQuestionActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private EditText titleEdit;
	private EditText contentEdit;
	private EditText rewardEdit;
	private CheckBox anonymousCheck;
	private Button postButton;
	/**
	 * Set once a post starts and cleared in handleReply or when a plain post fails; while it is
	 * true, taps on the post button are ignored, so one question is not sent twice.
	 */
	private boolean posting = false;
	private static final int MAX_IMAGES = 9;
	private GridView imageGrid;
	/** The picked photos plus an empty add cell while fewer than MAX_IMAGES are picked. */
	private List<String> gridPaths = new ArrayList<String>();
	private PostImageAdapter imageAdapter;

	@Override
	protected void initView() {
		setContentView(R.layout.zhi_putian_post_question_activity);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens_ask_title), this);
		titleEdit = (EditText) findViewById(R.id.ask_title_et);
		contentEdit = (EditText) findViewById(R.id.ask_content_et);
		rewardEdit = (EditText) findViewById(R.id.ask_reward_et);
		anonymousCheck = (CheckBox) findViewById(R.id.ask_anonymous_cb);
		postButton = (Button) findViewById(R.id.ask_post_btn);
		// If the caller gave no "defaultGold", the reward field starts at 0.
		rewardEdit.setText(String.valueOf(getIntent().getIntExtra("defaultGold", 0)));
		postButton.setOnClickListener(this);
		imageGrid = (GridView) findViewById(R.id.ask_image_gv);
		imageAdapter = new PostImageAdapter(this, gridPaths);
		imageGrid.setAdapter(imageAdapter);
		refreshImages();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The picker writes its selection into SelectedPhotos.paths.
		refreshImages();
	}

	/**
	 * Rebuilds from the shared list instead of editing gridPaths in place, so the grid always
	 * matches SelectedPhotos.paths. With 3 photos the grid gets 4 cells, the last being the empty
	 * add cell; with 9 it gets exactly 9 cells and no add cell.
	 */
	private void refreshImages() {
		gridPaths.clear();
		gridPaths.addAll(SelectedPhotos.paths);
		if (gridPaths.size() < MAX_IMAGES) {
			gridPaths.add("");
		}
		imageAdapter.notifyDataSetChanged();
	}

	/** A picked photo opens the big-picture viewer; the add cell opens the picker. */
	public void onImageItemClick(int position) {
		// A position at or past the photo count can only be the add cell: with 3 photos, position
		// 3 opens the picker.
		if (position >= SelectedPhotos.paths.size()) {
			addImage();
			return;
		}
		Intent intent = new Intent(this, ImagePagerActivity.class);
		// A copy of the list is passed, so the viewer gets the photos as they stand now.
		intent.putStringArrayListExtra("images", new ArrayList<String>(SelectedPhotos.paths));
		intent.putExtra("image_index", position);
		intent.putExtra("had_save", 0);
		UiUtils.startIntent(this, intent);
	}

	public void removeImage(int position) {
		// The guard skips the add cell, whose position equals the photo count.
		if (position < SelectedPhotos.paths.size()) {
			SelectedPhotos.paths.remove(position);
			refreshImages();
		}
	}

	public void addImage() {
		if (SelectedPhotos.paths.size() >= MAX_IMAGES) {
			UiUtils.showMessage(this, getString(R.string.p2c_ask_max_images, MAX_IMAGES));
			return;
		}
		// The picker reads this global limit, so it is set just before each launch.
		App.photoPickLimit = MAX_IMAGES;
		UiUtils.startIntentForResult(this, new Intent(this, PhotoAlbumShowActivity.class), 99);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A camera capture comes back as 9999 with "capturePath"; a pick from the album is already
		// in SelectedPhotos.paths.
		if (requestCode == 99 && resultCode == 9999 && data != null) {
			String capturePath = data.getStringExtra("capturePath");
			// A capture is dropped when the path is empty or nine photos are already picked.
			if (!TextUtils.isEmpty(capturePath) && SelectedPhotos.paths.size() < MAX_IMAGES) {
				SelectedPhotos.paths.add(capturePath);
			}
		}
		// Runs on every result, including album picks and cancels, because the picker may have
		// changed the shared list directly.
		refreshImages();
	}

	@Override
	public void onClick(View v) {
		// The same listener is also given to the title bar; only the post button is handled here,
		// and only while no post is in flight.
		if (v.getId() != R.id.ask_post_btn || posting) {
			return;
		}
		// The post needs a user id for seq, so a logged-out user is sent to the login screen
		// instead.
		if (!isLoggedIn()) {
			UiUtils.startIntent(this, new Intent(this, Login.class));
			return;
		}
		String title = titleEdit.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			UiUtils.showMessage(this, getString(R.string.screens_ask_need_title));
			return;
		}
		// An empty or non-numeric reward field sends 0 rather than stopping the post.
		int rewards = 0;
		try {
			rewards = Integer.parseInt(rewardEdit.getText().toString().trim());
		} catch (NumberFormatException e) {
			rewards = 0;
		}
		// The flag is raised only after every check passes, so an early return never leaves the
		// button locked.
		posting = true;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("title", title);
		params.put("content", contentEdit.getText().toString().trim());
		params.put("rewards", rewards);
		params.put("isShare", 0);
		params.put("isAnonymous", anonymousCheck.isChecked() ? 1 : 0);
		// seq joins the current milliseconds and the user id as text: a time of 1000 and user 42
		// give "100042".
		params.put("seq", System.currentTimeMillis() + "" + App.currentUser.getUserId());
		// The same encoded form serves both the multipart and the plain post.
		final String form = RequestEncoder.encode(ServiceInterface.postQuestion, params);
		if (!SelectedPhotos.paths.isEmpty()) {
			final Map<String, File> files = new HashMap<String, File>();
			// Part names follow the list order: the first photo is attachs0 and the third is
			// attachs2.
			for (int i = 0; i < SelectedPhotos.paths.size(); i++) {
				files.put("attachs" + i, new File(SelectedPhotos.paths.get(i)));
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					// postMultipart returns the reply string directly, so it runs on its own
					// thread, and the result comes back through runOnUiThread because handleReply
					// touches views.
					final String response = ApiHelper.postMultipart(ApiClient.buildUrl(ServiceInterface.postQuestion), form, files);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							handleReply(response);
						}
					});
				}
			}).start();
			// Keeps the plain post below from also being sent.
			return;
		}
		ApiClient.postAsync(form, ServiceInterface.postQuestion,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						handleReply(response);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// Clears the flag so the user can tap post again after a network failure.
						posting = false;
						UiUtils.showNetworkError(ZhiPutianPostQuestionActivity.this);
					}
				});
	}

	private void handleReply(String response) {
		// Cleared first, so every outcome below, success or not, lets the user post again.
		posting = false;
		ResultBO resultBO = ApiHelper.parseResult(response);
		// A reply that parses to nothing is shown as a network error.
		if (resultBO == null) {
			UiUtils.showNetworkError(this);
			return;
		}
		if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
			UiUtils.showMessage(this, resultBO.getResultMsg());
		}
		// -10 sends the user to log in and 1 means success; any other id only shows the server
		// message and leaves the screen open with its input.
		if (resultBO.getResultId() == -10) {
			UiUtils.startIntent(this, new Intent(this, Login.class));
		} else if (resultBO.getResultId() == 1) {
			// Clearing the shared list on success keeps these photos out of the next screen that
			// uses SelectedPhotos.
			SelectedPhotos.paths.clear();
			// ZhiPTFragment reloads its list on event type 2.
			EventBusHelper.post(new BaseEvent(2, null, null, null));
			setResult(RESULT_OK);
			UiUtils.closeActivity(this);
		}
	}
}
