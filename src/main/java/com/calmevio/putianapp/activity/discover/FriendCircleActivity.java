/*
 * Shows a paged feed of friends' posts ("dynamics") under a header with the user's background
 * image, avatar and a new-message banner, and lets the user like, comment on, reply to and delete
 * comments inline. checkLoginAndLoad either replays the last saved response when offline or posts
 * a page request; parseDynamicResult decodes a ResultBO whose data is a UserBO carrying one page,
 * and updateHeader merges that page into dynamicList and writes it to the local cache. pageIndex
 * and hasMore are shared by the scroll listener, pull-to-refresh and onActivityResult to drive
 * paging. selectedPosition and selectedDynamic must be set by showZanPopup or onCommentClick
 * before giveOrCancelGood or postComment use them. Changing the background goes from the bottom
 * popup through a permission request and a photo picker (request code 99) to PostDynamicImageTask,
 * which uploads whatever imagePath holds.
 */
package com.calmevio.putianapp.activity.discover;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.photoalbumshow2.PhotoAlbumShowActivity;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.cropImage.CropImageActivity;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.model.CommentBO;
import com.calmevio.putianapp.model.DynamicBO;
import com.calmevio.putianapp.model.GoodBO;
import com.calmevio.putianapp.model.NoticeBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.observer.EmptyObserver;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.util.ImageUtil;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.InputDialog;
import com.calmevio.putianapp.widget.TitleBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All feed, selection, comment and photo state lives in instance fields shared by the listeners
 * and tasks below; in every server reply handled here, result id 1 means success and -10 sends the
 * user to Login.
 */
public class FriendCircleActivity extends BaseCommonActivity {
	private TitleBar titleBar;
	private View headerView;
	private ImageView headerBackgroundImage;
	private TextView userNameText;
	private TextView msgCountText;
	private RelativeLayout msgLayout;
	private ImageView headerAvatarImage;

	private ImageView zanImage;
	private ImageView commentImage;

	/**
	 * 动态列表控件
	 */
	private PullToRefreshListView dynamicListView;
	/**
	 * 动态列表内部的ListView
	 */
	private ListView listView;
	/**
	 * 动态列表适配器
	 */
	private DynamicAdapter dynamicAdapter;
	/**
	 * Unread message count taken from the launching intent's "msgCount" extra, 0 when absent;
	 * initHeaderView shows it in the banner.
	 */
	private int msgCount;
	private RelativeLayout commentLayout;
	private EditText commentEdit;
	private ImageView postImage;
	/**
	 * 动态列表数据
	 */
	private List<DynamicBO> dynamicList = new ArrayList<DynamicBO>();
	private PopupWindow zanPopup;
	/**
	 * 当前页码，首次打开该页面，默认为1
	 */
	private int pageIndex = 1;
	/**
	 * Number of dynamics requested per page, sent to the server as "prePage".
	 */
	private int pageSize = 10;
	/**
	 * 是否还有下一页
	 */
	private boolean hasMore = true;
	/**
	 * 当前选中的动态位置
	 */
	private int selectedPosition = -1;
	/**
	 * User being replied to; null means a plain comment on the dynamic. Set by onCommentClick and
	 * cleared by resetCommentInput, so its value at send time decides whether "commentOnUserId" is
	 * added.
	 */
	public UserBO commentReplyUser;
	private UserBO pendingUser;
	private PopupWindow bottomPopup;
	private Button selectImageBtn;
	private Button takePhotoBtn;
	private Button cancelBtn;
	/**
	 * Points at TEMP_PHOTO_FULL_PATH; the file is deleted in onDestroy.
	 */
	private File tempFile;
	private DisplayMetrics displayMetrics;
	/**
	 * Bitmap decoded from a crop result and shown in the header; recycled in onDestroy so its
	 * pixels are released with the activity.
	 */
	private Bitmap croppedBitmap;
	private final int REQUEST_CODE_CROP = 1002;
	public static final String TEMP_PHOTO_PATH = "calmevio/temp_photo.jpg";
	/**
	 * Computed once when the class loads: the external storage root, a separator, then
	 * TEMP_PHOTO_PATH.
	 */
	public static final String TEMP_PHOTO_FULL_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + TEMP_PHOTO_PATH;
	/**
	 * Dynamic the like popup or comment bar currently acts on; stays in step with
	 * selectedPosition, which indexes the same item in dynamicList.
	 */
	private DynamicBO selectedDynamic;
	/**
	 * Local path of the image PostDynamicImageTask uploads; it must be assigned before the task
	 * starts, and an empty value makes the upload go out with no file attached.
	 */
	private String imagePath = "";
	public static final int REQUEST_CODE_ADD_DYNAMIC = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_circle);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Read before initHeaderView, which passes it to showMessageCount.
		msgCount = getIntent().getIntExtra("msgCount", 0);
		initTitleBar();
		initHeaderView();
		// Must follow initHeaderView: loading writes into the header views and notifies
		// dynamicAdapter, both of which are created there.
		checkLoginAndLoad();
		initTempFile();
	}

	@Override
	protected void onDestroy() {
		// Recycling then nulling means a second call, or a later check, cannot touch a recycled
		// bitmap.
		if (croppedBitmap != null) {
			croppedBitmap.recycle();
			croppedBitmap = null;
		}
		if (tempFile != null) {
			tempFile.delete();
			tempFile = null;
		}
		super.onDestroy();
	}

	private void initTempFile() {
		tempFile = new File(TEMP_PHOTO_FULL_PATH);
		DebugLogger.error("filePath", TEMP_PHOTO_FULL_PATH + "-----------");
	}

	/**
	 * Appends every dynamic from the local cache to the list and refreshes the adapter; an empty
	 * or null cache changes nothing.
	 */
	private void loadCachedDynamics() {
		List<DynamicBO> tmp = App.localCache.getAllDynamics();
		if (tmp != null && tmp.size() > 0) {
			dynamicList.addAll(tmp);
			dynamicAdapter.notifyDataSetChanged();
		}
	}

	private void checkLoginAndLoad() {
		// Only a logged-in user whose id is 0 or less is stopped here; when App.currentUser is
		// null the test fails and loading goes on through the branches below.
		if (App.currentUser != null && App.currentUser.getUserId() <= 0) {
			UiUtils.showMessage(FriendCircleActivity.this, "惠友圈功能需要登录，请先登录！");
		}
		else if (!App.networkState.isAvailable()) {
			// Offline, the last raw response saved by loadFriendDynamicList is fed through the
			// same parser as a live one.
			String dynamic = TencentTokenStore.getDynamicCache(this);
			parseDynamicResult(dynamic);
		}
		else {
			loadFriendDynamicList();
		}
	}

	/**
	 * Posts the current pageIndex and pageSize; on success the response is parsed first and then
	 * saved as the offline cache, so the cache always holds the last page received.
	 */
	private void loadFriendDynamicList() {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", pageIndex);
		params.put("prePage", pageSize);
		ApiClient.postAsyncWithParams(params, ServiceInterface.getFriendDynamiclist,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						parseDynamicResult(content);
						TencentTokenStore.saveDynamicCache(FriendCircleActivity.this, content);
					}
				});
	}

	/**
	 * Result id 1 carries a UserBO JSON whose dynamic list is the page. Any other id sets hasMore
	 * to false, which stops the scroll listener from asking for more pages, and shows the server
	 * message; -10 additionally opens Login and closes this activity. A reply that does not parse
	 * shows a network error.
	 */
	private void parseDynamicResult(String content) {
		ResultBO rst = ApiHelper.fromJson(content, ResultBO.class);
		if (rst != null) {
			if (rst.getResultId() == 1) {
				UserBO user = ApiHelper.fromJson(rst.getResultData(), UserBO.class);
				if (user != null) {
					updateHeader(user);
				}
				else {
					UiUtils.showNetworkError(FriendCircleActivity.this);
				}
				return;
			}

			hasMore = false;

			UiUtils.showMessage(FriendCircleActivity.this, rst.getResultMsg());

			if (rst.getResultId() == -10) {
				Intent mIntent = new Intent(FriendCircleActivity.this, Login.class);
				UiUtils.startIntent(FriendCircleActivity.this, mIntent);
				UiUtils.closeActivity(FriendCircleActivity.this);
			}
		}
		else {
			UiUtils.showNetworkError(FriendCircleActivity.this);
		}
	}

	/**
	 * Header images are refreshed from the server, and mirrored into App.currentUser, only for
	 * page 1. A non-empty page 1 replaces the list, while later pages append: with 20 items shown
	 * and pageIndex 3 returning 10, the list grows to 30. An empty page leaves the list and cache
	 * untouched.
	 */
	private void updateHeader(UserBO user) {
		if (pageIndex == 1) {
			ImageLoader.getInstance().displayImage(user.getBackImageUrl(), headerBackgroundImage);
			ImageLoader.getInstance().displayImage(user.getUserAvatar(), headerAvatarImage);
			if (App.currentUser != null) {
				App.currentUser.setBackImageUrl(user.getBackImageUrl());
				App.currentUser.setUserAvatar(user.getUserAvatar());
			}
		}

		List<DynamicBO> moreList = user.getDynamicList();

		if (moreList != null && moreList.size() > 0) {
			if (pageIndex == 1) {
				dynamicList.clear();
			}

			dynamicList.addAll(moreList);
			dynamicAdapter.notifyDataSetChanged();
			// Cache writing runs off the UI thread; the task reads pageIndex to decide whether to
			// clear the old cache first.
			new SaveDynamicCacheTask().execute(moreList);
		}
	}

	/**
	 * Any scroll state change hides the comment bar and drops a pending reply target. Paging
	 * triggers when scrolling stops (state 0, idle) with the last row visible; getCount includes
	 * the header row, so with the header plus 10 items the count is 11 and last visible position
	 * 10 requests page 2.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			commentLayout.setVisibility(View.GONE);
			resetCommentInput();
			if (scrollState == 0 && view.getLastVisiblePosition() == view.getCount() - 1
					&& hasMore) {
				pageIndex++;
				loadFriendDynamicList();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {

		}
	};

	/**
	 * The header is inflated without a parent and filled from App.currentUser at once, so the name
	 * and cached images appear before any network reply. It is added to the ListView before
	 * setAdapter, the order older Android versions require for header views.
	 */
	private void initHeaderView() {
		headerView = LayoutInflater.from(FriendCircleActivity.this).inflate(
				R.layout.friend_circle_header_view, null);
		headerBackgroundImage = (ImageView) headerView.findViewById(R.id.user_background_iv);
		headerAvatarImage = (ImageView) headerView.findViewById(R.id.user_header_iv);
		userNameText = (TextView) headerView.findViewById(R.id.user_name_tv);
		if (App.currentUser != null) {
			userNameText.setText(App.currentUser.getUserName());
			ImageLoader.getInstance().displayImage(App.currentUser.getBackImageUrl(),
					headerBackgroundImage);
			ImageLoader.getInstance().displayImage(App.currentUser.getUserAvatar(),
					headerAvatarImage);
		}
		headerBackgroundImage.setOnClickListener(clickListener);

		msgCountText = (TextView) headerView.findViewById(R.id.msg_count);
		msgLayout = (RelativeLayout) headerView.findViewById(R.id.msg_layout);
		msgLayout.setOnClickListener(clickListener);
		showMessageCount(msgCount);

		commentLayout = (RelativeLayout) findViewById(R.id.comment_layout);
		commentEdit = (EditText) findViewById(R.id.comment_et);
		postImage = (ImageView) findViewById(R.id.post_iv);
		postImage.setOnClickListener(clickListener);
		dynamicListView = (PullToRefreshListView) findViewById(R.id.my_dynamic_listview);
		// Pull-to-refresh stamps the "last updated" label with the current date and time, then
		// hands the reload to RefreshTask.
		dynamicListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do work to refresh the list here.
				new RefreshTask().execute();
			}
		});
		listView = dynamicListView.getRefreshableView();
		registerForContextMenu(listView);
		listView.addHeaderView(headerView);
		dynamicAdapter = new DynamicAdapter(FriendCircleActivity.this, dynamicList);
		listView.setAdapter(dynamicAdapter);
		listView.setOnScrollListener(scrollListener);
	}

	/**
	 * A positive count shows the banner, e.g. 3 becomes "3条新消息"; zero or a negative count hides
	 * it.
	 */
	private void showMessageCount(int count) {
		if (count > 0) {
			msgLayout.setVisibility(View.VISIBLE);
			msgCountText.setText(count + "条新消息");
		}
		else {
			msgLayout.setVisibility(View.GONE);
		}
	}

	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("惠友圈", FriendCircleActivity.this);
		titleBar.setBackButton(FriendCircleActivity.this);
		// Taps on the title bar's right button go to the shared clickListener.
		titleBar.setRightButton(FriendCircleActivity.this, clickListener, R.drawable.titlebar_add_btn);
	}

	/**
	 * Asks the server for the unread count. Id 1 with a NoticeBO shows its newMessageNum; -10
	 * hides the banner, shows the message and opens Login without closing this activity; anything
	 * else hides the banner.
	 */
	private void checkNewMessage() {
		ApiClient.postAsyncWithParams(new HashMap<String, Object>(),
				ServiceInterface.getNewMessage, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						ResultBO rst = ApiHelper.fromJson(content, ResultBO.class);
						if (rst != null && rst.getResultId() == 1) {
							NoticeBO notice = ApiHelper
									.fromJson(rst.getResultData(), NoticeBO.class);
							if (notice != null) {
								showMessageCount(notice.newMessageNum);
							}

						}
						else if (rst != null && rst.getResultId() == -10) {
							showMessageCount(0);
							UiUtils.showMessage(FriendCircleActivity.this, rst.getResultMsg());
							UiUtils.startIntent(FriendCircleActivity.this, new Intent(
									FriendCircleActivity.this, Login.class));
						}
						else {
							showMessageCount(0);
						}
					}
				});
	}

	/**
	 * The popup is built once and reused. It is not focusable, so the list keeps input, and the
	 * empty BitmapDrawable background is what lets an outside touch dismiss it. A position past
	 * the end of dynamicList keeps the previous selection but still shows the popup; the like icon
	 * shows the pressed state only when isSupport is 1.
	 */
	public void showZanPopup(int position, View drawView) {
		if (zanPopup == null) {
			View view = LayoutInflater.from(FriendCircleActivity.this).inflate(
					R.layout.friend_circle_popwindow, null);
			zanImage = (ImageView) view.findViewById(R.id.add_zan_iv);
			commentImage = (ImageView) view.findViewById(R.id.add_comment_iv);
			zanPopup = new PopupWindow(view);
			zanPopup.setWidth(LayoutParams.WRAP_CONTENT);
			zanPopup.setHeight(LayoutParams.WRAP_CONTENT);
			zanPopup.setFocusable(false);
			zanPopup.setBackgroundDrawable(new BitmapDrawable());
			zanPopup.setOutsideTouchable(true);
			zanImage.setOnClickListener(clickListener);
			commentImage.setOnClickListener(clickListener);
		}
		if (position < dynamicList.size()) {
			selectedPosition = position;
			selectedDynamic = dynamicList.get(position);
			if (selectedDynamic.getIsSupport() == 1) {
				zanImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.pop_zan_pre));
			}
			else {
				zanImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.pop_zan_nor));
			}
		}

		// Shown below the tapped view, shifted 60 px right and 50 px up.
		zanPopup.showAsDropDown(drawView, 60, -50);
	}

	private void dismissZanPopup() {
		if (zanPopup != null) {
			zanPopup.dismiss();
		}
	}

	/**
	 * One listener serves the header, title bar, post button and both popups, dispatching on the
	 * clicked view's id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.msg_layout:
				msgLayout.setVisibility(View.GONE);
				Intent mIntent = new Intent(FriendCircleActivity.this, ViewMessageActivity.class);
				UiUtils.startIntent(FriendCircleActivity.this, mIntent);
				break;
			case R.id.add_zan_iv:
				dismissZanPopup();
				giveOrCancelGood();
				break;
			case R.id.add_comment_iv:
				dismissZanPopup();
				commentLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.post_iv:
				postComment();
				break;
			case R.id.right_titlebar_layout:
				if (SelectedPhotos.paths != null) {
					// SelectedPhotos.paths is static, so it is cleared before opening a picker to
					// keep earlier selections out of the new one.
					SelectedPhotos.paths.clear();
				}
				Intent mIntent2 = new Intent(FriendCircleActivity.this, AddDynamicActivity.class);
				UiUtils.startIntentForResult(FriendCircleActivity.this, mIntent2,
						REQUEST_CODE_ADD_DYNAMIC);
				break;
			case R.id.user_background_iv:
				showBottomPopup();
				break;
			case R.id.take_photo_btn:
				dismissBottomPopup();
				// RxPermissions emits a single Boolean for a multi-permission request, true only
				// when all three permissions are granted.
				RxPermissions rxPermissions = new RxPermissions(FriendCircleActivity.this);
			    rxPermissions.request(
			            Manifest.permission.CAMERA,
			            Manifest.permission.READ_EXTERNAL_STORAGE,
			            Manifest.permission.WRITE_EXTERNAL_STORAGE)
			            .subscribe(new EmptyObserver<Boolean>() {
								@Override
								public void onNext(Boolean permission) {
									handlePermission(permission);
								}

								public void handlePermission(Boolean permission) {
									if (permission) {
										// Limits the picker to one photo, since only one
										// background image is uploaded.
										App.photoPickLimit = 1;
										if (SelectedPhotos.paths != null) {
											SelectedPhotos.paths.clear();
										}
										Intent mIntent2 = new Intent(FriendCircleActivity.this,
												PhotoAlbumShowActivity.class);
										// The "camera" extra opens the picker in capture mode; its
										// result comes back under request code 99 with result code
										// 9999.
										mIntent2.putExtra("camera", true);
										UiUtils.startIntentForResult(FriendCircleActivity.this,
												mIntent2, 99);
									}else {
										UiUtils.showMessage(FriendCircleActivity.this, getString(R.string.permission_err, "照相机相关"));
									}
								}
					});
				break;
			// Same permission flow as taking a photo, but opens the album without the camera
			// extra; a pick comes back under code 99 with result code 8888.
			case R.id.select_image_btn:
				dismissBottomPopup();
				RxPermissions rxPermissions2 = new RxPermissions(FriendCircleActivity.this);
				rxPermissions2.request(
			                Manifest.permission.CAMERA,
			                Manifest.permission.READ_EXTERNAL_STORAGE,
			                Manifest.permission.WRITE_EXTERNAL_STORAGE)
			                .subscribe(new EmptyObserver<Boolean>() {

								@Override
								public void onNext(Boolean permission) {
									handlePermission(permission);
								}

								public void handlePermission(Boolean permission) {
									if (permission) {
										App.photoPickLimit = 1;
										if (SelectedPhotos.paths != null) {
											SelectedPhotos.paths.clear();
										}
										Intent mIntent2 = new Intent(FriendCircleActivity.this,
												PhotoAlbumShowActivity.class);
										UiUtils.startIntentForResult(FriendCircleActivity.this,
												mIntent2, 99);
									}else {
										UiUtils.showMessage(FriendCircleActivity.this, getString(R.string.permission_err, "照相机相关"));
									}
								}
					});
				break;
			case R.id.cancle:
				dismissBottomPopup();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A crop result carries "imagePath" in its extras, which is decoded, shown and uploaded. A
	 * successful new post resets paging to page 1 and reloads. Code 99 uses its result code to
	 * tell a camera capture (9999, path in "capturePath") from an album pick (8888, path in
	 * SelectedPhotos.paths).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_CROP:
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// imagePath is set before the upload task starts because the task reads the
					// field, not a parameter.
					imagePath = extras.getString("imagePath");
					croppedBitmap = ImageUtil.decodeFile(imagePath);
					headerBackgroundImage.setImageBitmap(croppedBitmap);
					new PostDynamicImageTask(this, R.string.posting_image,
							R.string.posting_image_fail).execute();
				}
			}
			break;
		case REQUEST_CODE_ADD_DYNAMIC:
			if (resultCode == RESULT_OK) {
				pageIndex = 1;
				hasMore = true;
				checkLoginAndLoad();
			}
			break;
		case 99:
			if (data != null) {
				if (resultCode == 9999) {
					try {
						String capturePath = data.getStringExtra("capturePath");
						if (!TextUtils.isEmpty(capturePath)) {
							imagePath = capturePath;
							ImageLoaderHelper.displayImage2("file:///" + capturePath,
									headerBackgroundImage);
							new PostDynamicImageTask(this, R.string.posting_image,
									R.string.posting_image_fail).execute();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if (resultCode == 8888) {
					try {
						String capturePath = "";
						// If paths is non-null but empty, get(0) throws; the catch below absorbs
						// it and nothing is uploaded.
						if (SelectedPhotos.paths != null)
							capturePath = SelectedPhotos.paths.get(0);
						if (!TextUtils.isEmpty(capturePath)) {
							imagePath = capturePath;
							ImageLoaderHelper.displayImage2("file:///" + capturePath,
									headerBackgroundImage);
							new PostDynamicImageTask(this, R.string.posting_image,
									R.string.posting_image_fail).execute();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the photo URI to CropImageActivity as JPEG data; the result arrives in
	 * onActivityResult under REQUEST_CODE_CROP.
	 */
	private void cropImage(Uri photoUri) {
		// And crop it...
		Intent intent = new Intent(FriendCircleActivity.this, CropImageActivity.class);
		intent.setDataAndType(photoUri, "image/jpeg");
		startActivityForResult(intent, REQUEST_CODE_CROP);
	}

	/**
	 * Copies the content behind the URI into tempFile; any failure is printed and logged with its
	 * throwable instead of being thrown.
	 */
	private void copyToTempFile(Uri photoUri) {
		try {
			InputStream in = getContentResolver().openInputStream(photoUri);
			FileOutputStream out = new FileOutputStream(tempFile);
			copyStream(in, out);
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			DebugLogger.errorWithThrowable("FriendCircleActivity", "Error while creating temp file", e);
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, e.g. 2500 bytes go out as 1024, 1024 and
	 * 452; neither stream is closed here, so the caller owns them.
	 */
	public void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024]; // Adjust if you want
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Built once on first use. It spans the full width at the bottom of the window and is
	 * focusable and outside-touchable, so a back press or an outside tap dismisses it.
	 */
	private void showBottomPopup() {
		if (bottomPopup == null) {
			View layout = LayoutInflater.from(FriendCircleActivity.this).inflate(
					R.layout.change_image_bottom_popup_layout, null);
			selectImageBtn = (Button) layout.findViewById(R.id.select_image_btn);
			takePhotoBtn = (Button) layout.findViewById(R.id.take_photo_btn);
			cancelBtn = (Button) layout.findViewById(R.id.cancle);
			selectImageBtn.setOnClickListener(clickListener);
			takePhotoBtn.setOnClickListener(clickListener);
			cancelBtn.setOnClickListener(clickListener);

			bottomPopup = new PopupWindow(FriendCircleActivity.this);
			bottomPopup.setContentView(layout);
			bottomPopup.setWidth(LayoutParams.FILL_PARENT);
			bottomPopup.setHeight(LayoutParams.WRAP_CONTENT);
			bottomPopup.setBackgroundDrawable(new BitmapDrawable());
			bottomPopup.setTouchable(true);
			bottomPopup.setFocusable(true);
			bottomPopup.setOutsideTouchable(true);
			// 动画效果的播放。
			bottomPopup.setAnimationStyle(R.style.popuStyle);
		}

		bottomPopup.showAtLocation(headerBackgroundImage, Gravity.BOTTOM, 0, 0);
	}

	private void dismissBottomPopup() {
		if (bottomPopup != null) {
			bottomPopup.dismiss();
		}
	}

	/**
	 * Toggles the current user's like on selectedDynamic; any nonzero type is sent as dynamicType
	 * 1. On success, isSupport flips between 0 and 1, and the server message decides the local
	 * change: one containing "取消" removes the current user's likes, otherwise a new GoodBO is
	 * added. selectedPosition is read when the reply arrives, not when the request was sent.
	 */
	private void giveOrCancelGood() {
		if (selectedDynamic != null) {
			final Map<String, Object> params = new HashMap<String, Object>();
			params.put("dynamicId", selectedDynamic.getDynamicId());
			params.put("dynamicType", selectedDynamic.getType() == 0 ? 0 : 1);
			ApiClient.postAsyncWithParams(params, ServiceInterface.giveCancelGood,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							ResultBO rst = ApiHelper.fromJson(content, ResultBO.class);
							if (rst != null && rst.getResultId() == 1) {
								UiUtils.showMessage(FriendCircleActivity.this, rst.getResultMsg());
								dynamicList.get(selectedPosition)
										.setIsSupport(
												dynamicList.get(selectedPosition).getIsSupport() == 0 ? 1
														: 0);
								List<GoodBO> list = dynamicList.get(selectedPosition).getGoodList();
								if (rst.getResultMsg().contains("取消")) {
									// Matches likes by user id, skipping entries whose liker is
									// missing or when no one is logged in.
									for (int i = 0; i < list.size(); i++) {
										if (list.get(i) != null
												&& list.get(i).getGoodByWho() != null
												&& App.currentUser != null
												&& list.get(i).getGoodByWho().getUserId() == App.currentUser
														.getUserId()) {
											dynamicList.get(selectedPosition).getGoodList()
													.remove(list.get(i));
										}
									}
								}
								else {
									GoodBO bo = new GoodBO();
									// The like time is kept in seconds: milliseconds divided by
									// 1000.
									bo.setGiveGoodTime(System.currentTimeMillis() / 1000);
									bo.setGoodByWho(App.currentUser);
									// A dynamic with no like list gets an empty one before the new
									// like is added.
									if (dynamicList.get(selectedPosition).getGoodList() != null) {
										dynamicList.get(selectedPosition).getGoodList().add(bo);
									}
									else {
										dynamicList.get(selectedPosition).setGoodList(
												new ArrayList<GoodBO>());
										dynamicList.get(selectedPosition).getGoodList().add(bo);
									}
								}
								dynamicAdapter.notifyDataSetChanged();
							}
							else if (rst != null
									&& rst.getResultId() == -10) {
								UiUtils.showMessage(FriendCircleActivity.this, rst.getResultMsg());
								UiUtils.startIntent(FriendCircleActivity.this, new Intent(
										FriendCircleActivity.this, Login.class));
							}
						}
					});
		}
	}

	/**
	 * Needs a selected dynamic and non-blank trimmed text, or it returns without sending.
	 * "commentOnUserId" is sent only in reply mode. On success a CommentBO is built locally from
	 * the returned commentId, the current user and the edit box text, then appended to the
	 * selected dynamic's comments so the list updates without a reload.
	 */
	private void postComment() {
		if (selectedDynamic == null
				|| TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
			return;
		}
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("dynamicId", selectedDynamic.getDynamicId());
		params.put("dynamicType", selectedDynamic.getType() == 0 ? 0 : 1);
		params.put("publishUserId", selectedDynamic.getPublishByWho().getUserId());
		params.put("comment", commentEdit.getText().toString().trim());
		if (commentReplyUser != null) {
			params.put("commentOnUserId", commentReplyUser.getUserId());
		}
		ApiClient.postAsyncWithParams(params, ServiceInterface.commentOnDynamic,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						ResultBO rst = ApiHelper.fromJson(content, ResultBO.class);
						if (rst != null && rst.getResultId() == 1) {
							UiUtils.showMessage(FriendCircleActivity.this, rst.getResultMsg());
							UiUtils.hideKeyboard(commentEdit);
							try {
								JSONObject data = new JSONObject(rst.getResultData());
								if (data != null) {
									CommentBO bo = new CommentBO();
									bo.setCommentByWho(App.currentUser);
									// The text is read again from the edit box here, so it must
									// not be cleared before the reply arrives; the stored text is
									// untrimmed.
									bo.setComment(commentEdit.getText().toString());
									bo.setCommentId(data.getInt("commentId"));
									bo.setDynamicId(selectedDynamic.getDynamicId());
									bo.setCommentTime(System.currentTimeMillis() / 1000);
									if (commentReplyUser != null) {
										bo.setCommentOnWho(commentReplyUser);
									}
									dynamicList.get(selectedPosition).getCommentsList().add(bo);
									dynamicAdapter.notifyDataSetChanged();
									// Runs after the CommentBO is built, because it clears both
									// commentReplyUser and the text the comment was built from.
									resetCommentInput();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						else if (rst != null
								&& rst.getResultId() == -10) {
							UiUtils.showMessage(FriendCircleActivity.this, rst.getResultMsg());
							UiUtils.startIntent(FriendCircleActivity.this, new Intent(
									FriendCircleActivity.this, Login.class));
						}
					}
				});

	}

	/**
	 * Tapping one's own comment asks to confirm deletion; tapping anyone else's switches the
	 * comment bar into reply mode aimed at that commenter and selects the dynamic and position
	 * passed in. A null comment or commenter does nothing.
	 */
	public void onCommentClick(final CommentBO comment, DynamicBO bo, final int pos) {
		// The type is captured before the null check so the delete listener can use it later.
		final int type = bo.getType();
		if (comment == null || comment.getCommentByWho() == null) {
			return;
		}
		if (App.currentUser != null
				&& comment.getCommentByWho().getUserId() == App.currentUser.getUserId()) {
			confirmDialog = new InputDialog(FriendCircleActivity.this, "确定删除该评论吗?", "", "", "",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteComment(comment, type, pos);
							confirmDialog.dismiss();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							confirmDialog.dismiss();
						}
					});
			confirmDialog.show();
		}
		else {
			commentReplyUser = comment.getCommentByWho();
			commentEdit.setHint("回复" + comment.getCommentByWho().getUserName() + ":");
			commentLayout.setVisibility(View.VISIBLE);
			selectedDynamic = bo;
			selectedPosition = pos;
		}
	}

	/**
	 * Held in a field so the dialog's own button listeners can dismiss it.
	 */
	private InputDialog confirmDialog;

	/**
	 * On success the comment object is removed from the comment list of dynamicList at the given
	 * position, then the adapter refreshes.
	 */
	public void deleteComment(final CommentBO comment, int type, final int position) {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("commentId", comment.getCommentId());
		params.put("dynamicType", type == 0 ? 0 : 1);
		ApiClient.postAsyncWithParams(params, ServiceInterface.deleteCommentOnDynamic,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						ResultBO rst = ApiHelper.fromJson(content, ResultBO.class);
						if (rst != null && rst.getResultId() == 1) {
							UiUtils.showMessage(FriendCircleActivity.this, "删除成功！");
							dynamicList.get(position).getCommentsList().remove(comment);
							dynamicAdapter.notifyDataSetChanged();
						}
						else if (rst != null
								&& rst.getResultId() == -10) {
							UiUtils.showMessage(FriendCircleActivity.this, rst.getResultMsg());
							UiUtils.startIntent(FriendCircleActivity.this, new Intent(
									FriendCircleActivity.this, Login.class));
						}
					}
				});
	}

	/**
	 * Leaves reply mode, hides the bar and restores the default hint, so the next comment goes to
	 * the dynamic itself.
	 */
	private void resetCommentInput() {
		commentReplyUser = null;
		commentLayout.setVisibility(View.GONE);
		commentEdit.setText("");
		commentEdit.setHint("评论...");
	}

	/**
	 * 上传朋友圈背景图片
	 */
	private class PostDynamicImageTask extends LoadingTask {

		/**
		 * The two string ids are passed to LoadingTask as its loading and failure messages.
		 */
		public PostDynamicImageTask(Context host, int ldStrId, int errStrId) {
			super(host, ldStrId, errStrId);
		}

		@Override
		public void onResult(Object result) {
			ResultBO r = (ResultBO) result;
			onPostResult(r);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return uploadPost(params);
		}

		/**
		 * Runs on a background thread. The image at imagePath is compressed at quality 70 into a
		 * file named from the current milliseconds plus the original suffix, sent as the "attachs"
		 * part of a multipart post, and then deleted. A failed compression just leaves the file
		 * out of the upload. Returns the parsed reply, or null when it does not parse.
		 */
		protected ResultBO uploadPost(Object... params) {
			ResultBO rst = null;
			Map<String, Object> uploadParams = new HashMap<String, Object>();
			if (App.currentUser != null) {
				// userId is sent only when someone is logged in.
				uploadParams.put("userId", App.currentUser.getUserId());
			}
			Map<String, File> upLoadFiles = new HashMap<String, File>();
			if (!TextUtils.isEmpty(imagePath)) {
				String suffix = ImageUtil.getSuffix(imagePath);

				String tmpFile = null;
				try {
					tmpFile = ImageUtil.compressImage(imagePath, System.currentTimeMillis() + "." + suffix,
							70);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				if (tmpFile != null) {
					upLoadFiles.put("attachs", new File(tmpFile));
				}
			}

			final String requestUrl = ApiClient.buildUrl(ServiceInterface.changeFriendCirclePage);
			String jsonData = RequestEncoder
					.encode(ServiceInterface.changeFriendCirclePage, uploadParams);

			String content = ApiHelper.postMultipart(requestUrl, jsonData, upLoadFiles);
			rst = ApiHelper.fromJson(content, ResultBO.class);

			// Only the compressed copy is deleted; the file at imagePath is left in place.
			for (Map.Entry<String, File> entry : upLoadFiles.entrySet()) {
				File f = entry.getValue();
				if (f != null) {
					f.delete();
				}
			}
			upLoadFiles.clear();

			return rst;
		}

		/**
		 * Any positive result id counts as success: the new "backImageUrl" from the reply data is
		 * stored on App.currentUser, shown in the header and persisted through saveUser. Other ids
		 * show the server message, and -10 also opens Login; a null reply asks the user to retry.
		 */
		public void onPostResult(ResultBO rst) {
			if (rst != null) {
				if (rst.getResultId() > 0) {
					UiUtils.showMessage(FriendCircleActivity.this, rst.getResultMsg());
					try {
						JSONObject data = new JSONObject(rst.getResultData());
						if (data != null && App.currentUser != null) {
							App.currentUser.setBackImageUrl(data.getString("backImageUrl"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ImageLoader.getInstance().displayImage(App.currentUser.getBackImageUrl(),
							headerBackgroundImage);
					TencentTokenStore.saveUser(FriendCircleActivity.this, App.currentUser, true);
				}
				else {
					UiUtils.showMessage(FriendCircleActivity.this, rst.getResultMsg());
					if (rst.getResultId() == -10) {
						UiUtils.startIntent(FriendCircleActivity.this, new Intent(
								FriendCircleActivity.this, Login.class));
					}
				}
			}
			else {
				UiUtils.showMessage(FriendCircleActivity.this, "服务器繁忙，请重试！");
			}
		}
	}

	/**
	 * Writes feed pages to the local cache off the UI thread.
	 */
	private class SaveDynamicCacheTask extends AsyncTask<List<DynamicBO>, Enum<?>, Boolean> {

		@Override
		protected Boolean doInBackground(List<DynamicBO>... lstDynamic) {
			return saveDynamics(lstDynamic);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			onSaved(result);
		}

		/**
		 * Page 1 clears the old cache before writing. The list passed in only decides whether
		 * anything is written; the rows inserted are the activity's whole dynamicList.
		 */
		protected Boolean saveDynamics(List<DynamicBO>... lstDynamic) {
			boolean ret = false;
			List<DynamicBO> lstDb = lstDynamic[0];
			if (lstDb != null && lstDb.size() > 0) {
				// 第一页时先清空旧缓存
				if (pageIndex == 1) {
					App.localCache.clearDynamics();
				}

				ret = App.localCache.insertDynamics(dynamicList);
			}
			return ret;
		}

		protected void onSaved(Boolean val) {
			if (val) {

			}
		}
	}

	/**
	 * Finishes a pull-to-refresh: the background step only waits, and the real reload starts from
	 * onPostExecute on the UI thread.
	 */
	private class RefreshTask extends AsyncTask<Void, Enum<?>, ResultBO> {

		@Override
		protected ResultBO doInBackground(Void... params) {
			return fetchRefreshData(params);
		}

		@Override
		protected void onPostExecute(ResultBO result) {
			super.onPostExecute(result);
			onRefreshDone(result);
		}

		protected ResultBO fetchRefreshData(Void... params) {
			try {
				// A one-second pause on the background thread, so the refresh indicator stays on
				// screen at least that long.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// Ignore...
			}
			return new ResultBO();
		}

		/**
		 * Resets paging to the first page and re-enables paging, then refreshes the unread count
		 * and reloads page 1.
		 */
		protected void onRefreshDone(ResultBO result) {
			pageIndex = 1;
			hasMore = true;
			checkNewMessage();
			loadFriendDynamicList();
			dynamicListView.f();
		}

	}

}
