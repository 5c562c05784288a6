/*
 * Lets the user edit share text and send it to one platform, chosen by the share_type extra: a
 * Tencent post through TAPI (2), an in-app share record (4), Sina (1), QQ (6) or Qzone (7) through
 * ShareManager, or WeChat chat (3) or Moments (5) through the WeChat SDK. initView reads only the
 * extras that type needs into fields. The title-bar share button reaches onClick, which copies the
 * edited text into shareContent and calls startShare. After a success, background tasks post to
 * the server: MooncakeShareTask sends a per-platform type code, ReportShareTask reports the
 * platform and module, and AddShareTask stores the in-app share. The static shareType and module
 * are read by those tasks, so they hold whatever the last initialised instance set.
 */
package com.calmevio.putianapp.activity.bobing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ResultDataBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageUtil2;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.ShareManager;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BobingShareActivity extends BaseActivity implements View.OnClickListener {
	private static final String appID = "YOUR_WECHAT_APP_ID";

	/**
	 * Static, so every instance and each inner task sees the code set by the most recently
	 * initialised activity; codes "1" to "7" choose the branch in initView, startShare,
	 * sendToWeChat and MooncakeShareTask.
	 */
	public static String shareType;
	/**
	 * Taken from the module extra, -1 when absent, and sent unchanged by ReportShareTask.
	 */
	public static int module;

	/**
	 * Limit checked on every text change; above it the share button is disabled.
	 */
	public static final int MAX_TEXT_LENGTH = 140;

	private TitleBar titleBar;
	private EditText contentEditText;

	private String imageUrl;
	private String linkUrl;

	/**
	 * Set as soon as a WeChat share starts; while it is true, MooncakeShareTask shows no server
	 * message.
	 */
	private boolean hasSent = false;

	/**
	 * Defaults to 1 when the extra is absent. When 1, WeChat shares flag App state, and Tencent,
	 * in-app and Weibo-listener results also run MooncakeShareTask; Sina, QQ and Qzone successes
	 * run it whatever this value is.
	 */
	private int isSend = 1;
	/**
	 * Thumbnail source for WeChat webpage messages: the downloaded image when ImageLoadTask got
	 * one, otherwise the logo drawable's bitmap.
	 */
	private Bitmap shareBitmap = null;

	/** 腾讯授权 **/
	private OAuthV2 oauth;
	/** 新浪授权 **/
	private String token;
	private String expiresIn;
	private String shareTitle;
	/** 分享内容 **/
	private String shareContent;
	// 分享关联id
	private int relationId;
	/**
	 * From typeishadurl, default 1: the value 1 sends a webpage message with a thumbnail, and any
	 * other value sends a plain text message; 0 also skips the image download in startShare.
	 */
	private int urlType;

	// 分享关联类型
	private int shareRecordType;

	/**
	 * Created and registered in initView for type 3, and again on each sendToWeChat call, so types
	 * 3 and 5 both have an instance before sending.
	 */
	private IWXAPI wxApi;

	@Override
	protected void initView() {
		setContentView(R.layout.share_layout);

		Intent intent = getIntent();
		isSend = intent.getIntExtra("isSend", 1);
		shareContent = intent.getStringExtra("mContent");
		module = intent.getIntExtra("module", -1);
		shareType = intent.getStringExtra("share_type");

		contentEditText = (EditText) findViewById(R.id.share_app_et);

		initTitleBar();

		// Each type reads only the extras it uses: type 2 takes the serialised OAuthV2 object,
		// type 4 the relation id and record type, and the other types take title, image and link
		// URLs (types 3 and 5 also take urlType).
		if (shareType != null && shareType.equals("2")) {
			if (intent.getExtras() != null) {
				oauth = (OAuthV2) intent.getExtras()
						.getSerializable("oauth");
			}
			titleBar.setTitle("腾讯分享", this);
		} else if (shareType != null && shareType.equals("4")) {
			relationId = intent.getIntExtra("relationId", 0);
			shareRecordType = intent.getIntExtra("type", 0);
			titleBar.setTitle("惠友圈分享", this);
		} else if (shareType != null && shareType.equals("1")) {
			token = intent.getStringExtra("token");
			expiresIn = intent.getStringExtra("expires_in");
			shareTitle = intent.getStringExtra("mShareTitle");
			imageUrl = intent.getStringExtra("imageurl");
			linkUrl = intent.getStringExtra("linkurl");

			titleBar.setTitle("新浪分享", this);
		} else if (shareType != null && shareType.equals("3")) {
			shareTitle = intent.getStringExtra("mShareTitle");
			urlType = intent.getIntExtra("typeishadurl", 1);
			imageUrl = intent.getStringExtra("imageurl");
			linkUrl = intent.getStringExtra("linkurl");
			
			// 通过WXAPIFactory工厂，获取IWXAPI的实例
			wxApi = WXAPIFactory.createWXAPI(this, appID);

			// 将应用的appId注册到微信
			wxApi.registerApp(appID);

			titleBar.setTitle("微信分享", this);

		} else if (shareType != null && shareType.equals("5")) {
			shareTitle = intent.getStringExtra("mShareTitle");
			urlType = intent.getIntExtra("typeishadurl", 1);
			imageUrl = intent.getStringExtra("imageurl");
			linkUrl = intent.getStringExtra("linkurl");
			titleBar.setTitle("微信朋友圈分享", this);
		} else if (shareType != null && shareType.equals("6")) {
			// QQ分享
			titleBar.setTitle("QQ分享", this);
			shareTitle = intent.getStringExtra("mShareTitle");
			imageUrl = intent.getStringExtra("imageurl");
			linkUrl = intent.getStringExtra("linkurl");
		} else if (shareType != null && shareType.equals("7")) {
			// QQ空间
			titleBar.setTitle("QQ空间分享", this);
			shareTitle = intent.getStringExtra("mShareTitle");
			imageUrl = intent.getStringExtra("imageurl");
			linkUrl = intent.getStringExtra("linkurl");
		}

		contentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Example: 150 characters is over the 140 limit, so the text turns red and the
				// share button is disabled; going back to 140 or fewer enables the button again.
				int shareSize = (contentEditText.getText().toString()).length();

				int size = 0;
				if (shareSize <= MAX_TEXT_LENGTH) {
					size = MAX_TEXT_LENGTH - shareSize;
					if (!titleBar.rightButton.isEnabled())
						titleBar.rightButton.setEnabled(true);
				} else {
					size = shareSize - MAX_TEXT_LENGTH;
					contentEditText.setTextColor(Color.RED);

					if (titleBar.rightButton.isEnabled())
						titleBar.rightButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The watcher is added first, so setting the prefilled text already runs the length check
		// and the button state matches the initial text; the cursor is then moved to the end.
		contentEditText.setText(shareContent);
		if (!TextUtils.isEmpty(shareContent)) {
			contentEditText.setSelection(shareContent.length());
		}
	}

	@Override
	protected void onDestroy() {
		if (shareBitmap != null && !shareBitmap.isRecycled()) {
			shareBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setBackButton(this);
		titleBar.setTitle("分享", this);
		// The title set here is replaced by the platform title in initView; onClick matches this
		// button by the id right_titlebar_layout.
		titleBar.setRightButton(this, this, R.drawable.titlebar_icon_share_style_);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_titlebar_layout:
			UiUtils.hideKeyboard(contentEditText);
			// Reads the text as edited, so every platform shares what the user typed rather than
			// the original mContent extra.
			shareContent = contentEditText.getText().toString();

			startShare();

			break;

		default:
			break;
		}
	}

	private void startShare() {

		// The post runs in the background while the activity finishes at once; the task shows its
		// messages through runOnUiThread.
		if (shareType != null && shareType.equals("2")) {
			// 腾讯分享
			new TapiShareTask().execute();

			finish();
		} else if (shareType != null && shareType.equals("4")) {
			// In-app sharing needs a logged-in user with a positive id; otherwise the login screen
			// opens and this screen stays open.
			if (App.currentUser != null && App.currentUser.getUserId() > 0) {
				new AddShareTask(BobingShareActivity.this, R.string.posting_data, R.string.posting_data_fail)
						.execute();
			} else {
				Intent loginIntent = new Intent(BobingShareActivity.this,
						Login.class);
				UiUtils.startIntent(BobingShareActivity.this, loginIntent);
			}

		} else if (shareType != null && shareType.equals("1")) {
			// 新浪分享
			ShareManager.getInstance().setCallback(new ShareManager.ShareCallback() {
				@Override
				public void onSuccess(SHARE_MEDIA platform) {
					// 分享回调
					MooncakeShareTask mooncakeShareTask = new MooncakeShareTask();
					// The activity closes only after the server replies, so the result message and
					// setResult(88) are applied first.
					mooncakeShareTask.finishOnResult = true;
					mooncakeShareTask.execute();

					// 上报分享平台到服务器
					if (App.currentUser != null && App.currentUser.getUserId() > 0) {
						new ReportShareTask()
								.execute(3);
					}
				}

				@Override
				public void onCancel() {
					// 取消回调
					finish();
				}

				@Override
				public void onError() {
					finish();
				}

				@Override
				public void onStart() {

				}
			});

			// Runs after setCallback, so the outcome reaches the callback above. Success posts the
			// Mooncake share, which closes the screen on its reply, and reports platform 3 for a
			// logged-in user; cancel or error just closes the screen.
			ShareManager.getInstance().share(this, shareTitle, shareContent, imageUrl,
					linkUrl, SHARE_MEDIA.SINA);

		} else if (shareType != null && shareType.equals("3")) {
			// 微信分享
			if (urlType != 0 && !TextUtils.isEmpty(imageUrl)) {
				// With an image URL and urlType other than 0, the image is downloaded first and
				// ImageLoadTask then calls sendToWeChat with that bitmap or the logo; otherwise
				// the message is sent at once.
				new ImageLoadTask(BobingShareActivity.this, R.string.share_loading,
						R.string.posting_data_fail).execute(imageUrl);
			} else {
				sendToWeChat(shareContent);

			}

			// Set before any reply, so MooncakeShareTask in this instance shows no server message
			// for WeChat shares.
			hasSent = true;
			// With isSend == 1 the global App state is flagged so the WeChat outcome can be
			// handled elsewhere.
			if (isSend == 1) {
				App.wechatShareType = shareType;
				App.shareStarted = true;
			}
		} else if (shareType != null && shareType.equals("5")) {
			// 微信朋友圈分享
			if (urlType != 0 && !TextUtils.isEmpty(imageUrl)) {
				new ImageLoadTask(BobingShareActivity.this, R.string.share_loading,
						R.string.posting_data_fail).execute(imageUrl);
			} else {
				sendToWeChat(shareContent);
			}
			// Same flow as type 3; sendToWeChat chooses the Moments scene for type 5.
			hasSent = true;
			if (isSend == 1) {
				App.wechatShareType = shareType;
				App.shareStarted = true;
			}
		} else if (shareType != null && shareType.equals("6")) {
			// QQ分享
			ShareManager.getInstance().setCallback(new ShareManager.ShareCallback() {
				@Override
				public void onSuccess(SHARE_MEDIA platform) {
					// 分享回调
					MooncakeShareTask mooncakeShareTask = new MooncakeShareTask();
					mooncakeShareTask.finishOnResult = true;
					mooncakeShareTask.execute();

					// 上报分享平台到服务器
					if (App.currentUser != null && App.currentUser.getUserId() > 0) {
						new ReportShareTask()
								.execute(7);
					}
				}

				@Override
				public void onCancel() {
					// 取消回调
					finish();
				}

				@Override
				public void onError() {
					finish();
				}

				@Override
				public void onStart() {

				}
			});

			// Same callback pattern as the Sina branch, reporting platform 7.
			ShareManager.getInstance().share(this, shareTitle, shareContent, imageUrl,
					linkUrl, SHARE_MEDIA.QQ);
		} else if (shareType != null && shareType.equals("7")) {
			// QQ空间
			ShareManager.getInstance().setCallback(new ShareManager.ShareCallback() {
				@Override
				public void onSuccess(SHARE_MEDIA platform) {
					// 分享回调
					MooncakeShareTask mooncakeShareTask = new MooncakeShareTask();
					mooncakeShareTask.finishOnResult = true;
					mooncakeShareTask.execute();

					// 上报分享平台到服务器
					if (App.currentUser != null && App.currentUser.getUserId() > 0) {
						new ReportShareTask()
								.execute(8);
					}
				}

				@Override
				public void onCancel() {
					// 取消回调
					finish();
				}

				@Override
				public void onError() {
					finish();
				}

				@Override
				public void onStart() {

				}
			});

			// Same callback pattern as the Sina branch, reporting platform 8.
			ShareManager.getInstance().share(this, shareTitle, shareContent, imageUrl,
					linkUrl, SHARE_MEDIA.QZONE);
		}
	}

	// 取图片左上角的正方形区域，缩放成80x80的JPEG缩略图
	private static byte[] compressBitmap(Bitmap bmp, boolean needRecycle) {
		int bitmapWidth = 80;
		int bitmapHeight = 80;

		Bitmap bm = Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bm);
		int bmpWidth, bmpHeight = 0;
		// Uses the shorter side as the square size. Example: a 200x300 image copies its top-left
		// 200x200 area and scales it down into the 80x80 bitmap.
		if (bmp.getHeight() > bmp.getWidth()) {
			bmpWidth = bmp.getWidth();
			bmpHeight = bmp.getWidth();
		} else {
			bmpWidth = bmp.getHeight();
			bmpHeight = bmp.getHeight();
		}

		Rect src = new Rect(0, 0, bmpWidth, bmpHeight);
		Rect dest = new Rect(0, 0, bitmapWidth, bitmapHeight);

		canvas.drawBitmap(bmp, src, dest, null);
		// sendToWeChat passes false because shareBitmap is kept in the field and may be the logo
		// resource's bitmap.
		if (needRecycle) {
			bmp.recycle();
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 keeps all detail, and the 80x80 size keeps the byte array small enough to
		// serve as thumbData.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); // set quality
		bm.recycle();
		byte[] result = baos.toByteArray();
		try {
			baos.close();
		} catch (Exception e) {
			bmpWidth = bmp.getHeight();
			bmpHeight = bmp.getHeight();
		}
		return result;
	}

	private void sendToWeChat(String desc) {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(this, appID);

		// 将应用的appId注册到微信
		wxApi.registerApp(appID);

		// An empty text sends nothing and returns before finish(), so the screen stays open even
		// though startShare has already set hasSent.
		if (desc == null || desc.length() == 0) {
			return;
		}

		WXMediaMessage msg = new WXMediaMessage();

		if (urlType == 1) {
			WXWebpageObject localWXWebpageObject = new WXWebpageObject();
			if (!TextUtils.isEmpty(linkUrl)) {
				localWXWebpageObject.webpageUrl = linkUrl;
			}
			msg.mediaObject = localWXWebpageObject;
			// Only chat shares (type 3) with a title use that title; Moments shares, or chat
			// shares without a title, use the text itself as the page title.
			if (!TextUtils.isEmpty(shareTitle) && shareType != null
					&& shareType.equals("3")) {
				msg.title = shareTitle;
			} else {
				msg.title = desc;
			}

			// Falls back to the logo when no image was loaded, for example when imageUrl was
			// empty.
			if (shareBitmap != null) {
			} else {
				shareBitmap = ((BitmapDrawable) getResources().getDrawable(
						R.drawable.logo)).getBitmap();
			}
			byte[] localObject = compressBitmap(shareBitmap, false);
			msg.thumbData = ((byte[]) localObject);
			msg.description = desc;

		} else {
			WXTextObject textObj = new WXTextObject();
			textObj.text = desc;

			msg.mediaObject = textObj;
			msg.description = desc;
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();

		// 如果是发送文本
		req.transaction = buildTransaction("text");
		// Both message kinds carry desc as their description; the scene below decides chat versus
		// Moments.
		req.message = msg;

		if (shareType != null && shareType.equals("5")) {
			// 发送到朋友圈
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			// 发送到聊天界面
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}

		// 调用api接口发送数据到微信
		wxApi.sendReq(req);

		// Finishes right after the request is handed to WeChat, so this screen does not wait for
		// the outcome.
		finish();
	}

	/**
	 * Appends the current time in milliseconds to the label so each request gets a distinct
	 * transaction id; a null label gives the bare time.
	 */
	private String buildTransaction(final String type) {
		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 晒爆点
	 */
	private class MooncakeShareTask extends
			AsyncTask<Void, Void, ResultBO> {
		/**
		 * Set only by the ShareManager success callbacks; other callers leave the activity open
		 * after the reply.
		 */
		private boolean finishOnResult;

		@Override
		protected ResultBO doInBackground(Void... arg0) {
			return requestMooncake(arg0);
		}

		@Override
		protected void onPostExecute(ResultBO result) {
			onMooncakeResult(result);
		}

		protected ResultBO requestMooncake(Void... arg0) {
			HashMap<String, Object> reqParams = new HashMap<String, Object>();
			// Maps the share code to the server's type: 2 to 5, 1 to 4, 3 to 3, 5 to 2, 4 to 1, 6
			// to 7, 7 to 8; any other code sends no type.
			if (shareType != null && shareType.equals("2")) {
				// 腾讯分享
				reqParams.put("type", 5);
			} else if (shareType != null && shareType.equals("1")) {
				// 新浪分享
				reqParams.put("type", 4);
			} else if (shareType != null && shareType.equals("3")) {
				// 微信分享
				reqParams.put("type", 3);
			} else if (shareType != null && shareType.equals("5")) {
				// 微信朋友圈分享
				reqParams.put("type", 2);
			} else if (shareType != null && shareType.equals("4")) {
				// 惠圈
				reqParams.put("type", 1);
			} else if (shareType != null && shareType.equals("6")) {
				// QQ分享
				reqParams.put("type", 7);
			} else if (shareType != null && shareType.equals("7")) {
				// QQ空间
				reqParams.put("type", 8);
			}

			// postSync blocks until the server answers, which is why it runs in doInBackground; a
			// null result is allowed for in onMooncakeResult.
			ResultBO data = ApiHelper.fromJson(ApiClient.postSync(RequestEncoder.encode(
					ServiceInterface.shareMooncake, reqParams),
					ServiceInterface.shareMooncake), ResultBO.class);
			return data;

		}

		protected void onMooncakeResult(ResultBO result) {
			super.onPostExecute(result);

			if (result != null) {
				if (!TextUtils.isEmpty(result.getResultMsg()) && !hasSent) {
					UiUtils.showMessage(BobingShareActivity.this, result
							.getResultMsg());
				}

				// resultId 1 sets result code 88 for whichever activity started this one for a
				// result.
				if (result.getResultId() == 1) {
					setResult(88);
				}
			}

			if (finishOnResult) {
				finish();
			}
		}
	}

	/**
	 * Downloads the share image off the UI thread with LoadingTask's progress display, then sends
	 * the WeChat message.
	 */
	private class ImageLoadTask extends LoadingTask {

		public ImageLoadTask(Context context, int titleResID, int textResID) {
			super(context, titleResID, textResID);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return loadBitmap((String[]) params);
		}

		@Override
		public void onResult(Object result) {
			onBitmapLoaded((Bitmap) result);
		}

		protected Bitmap loadBitmap(String... params) {

			return ImageUtil2.downloadBitmap(params[0]);

		}

		public void onBitmapLoaded(Bitmap result) {
			// A failed download falls back to the logo, so the WeChat share still goes out.
			if (result != null) {
				shareBitmap = result;
			} else {
				shareBitmap = ((BitmapDrawable) getResources().getDrawable(
						R.drawable.logo)).getBitmap();
			}

			sendToWeChat(shareContent);
		}
	}

	private class AddShareTask extends LoadingTask {

		public AddShareTask(Context context, int titleResID, int textResID) {
			super(context, titleResID, textResID);
		}

		@Override
		protected ResultBO doInBackground(Object... params) {
			return addShare(params);
		}

		@Override
		public void onResult(Object result) {
			handleAddShareResult((ResultBO) result);
		}

		protected ResultBO addShare(Object... params) {

			HashMap<String, Object> reqParams = new HashMap<String, Object>();
			reqParams.put("relationId", relationId);
			// Passes shareRecordType through only for 1 to 9; any other value, including the
			// default 0, sends no shareType.
			if (shareRecordType == 1) {
				reqParams.put("shareType", 1);
			} else if (shareRecordType == 2) {
				reqParams.put("shareType", 2);
			} else if (shareRecordType == 3) {
				reqParams.put("shareType", 3);
			} else if (shareRecordType == 4) {
				reqParams.put("shareType", 4);
			} else if (shareRecordType == 5) {
				reqParams.put("shareType", 5);
			} else if (shareRecordType == 6) {
				reqParams.put("shareType", 6);
			} else if (shareRecordType == 7) {
				reqParams.put("shareType", 7);
			} else if (shareRecordType == 8) {
				reqParams.put("shareType", 8);
			} else if (shareRecordType == 9) {
				reqParams.put("shareType", 9);
			}

			reqParams.put("content", shareContent);

			ResultBO add = ApiHelper.fromJson(ApiClient.postSync(RequestEncoder.encode(
					ServiceInterface.addShare, reqParams),
					ServiceInterface.addShare), ResultBO.class);
			return add;
		}

		public void handleAddShareResult(ResultBO add) {

			if (add != null) {

				// Only resultId 1 counts as success: the keyboard is hidden, the experience gained
				// is shown, and with isSend 1 the Mooncake share (type 1) is posted and platform 6
				// is reported for a logged-in user.
				if (add.getResultId() == 1) {

					UiUtils.toggleKeyboardIfActive(BobingShareActivity.this);
					UiUtils.hideKeyboard(titleBar);

					ResultDataBO data = ApiHelper.fromJson(add.getResultData(),
							ResultDataBO.class);

					// Example: experience_num 5 shows "+5点经验"; 0 shows nothing.
					if (data != null && data.experience_num != 0) {
						UiUtils.showMessage(
								BobingShareActivity.this,
								"+"
										+ data.experience_num
										+ "点经验");
					}

					if (isSend == 1) {
						new MooncakeShareTask().execute();

						if (App.currentUser != null
								&& App.currentUser.getUserId() > 0) {
							new ReportShareTask()
									.execute(6);
						}
					}
				}

				// The server message is shown whether or not the share succeeded.
				if (!TextUtils.isEmpty(add.getResultMsg())) {
					UiUtils.showMessage(BobingShareActivity.this, add.getResultMsg());
				}
			}
		}
	}

	/**
	 * Handles a Weibo API reply: a non-empty reply that does not contain error_code counts as
	 * success.
	 */
	private class WeiboShareListener implements RequestListener {

		private String errorMessage;

		@Override
		public void onComplete(final String response) {
			if (!TextUtils.isEmpty(response)
					&& !response.contains("error_code")) {
				// runOnUiThread posts the toast on the UI thread, whatever thread delivers the
				// reply.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UiUtils.showMessage(BobingShareActivity.this, "分享成功！");
					}
				});
			} else {
				// Any other reply is parsed for its error and error_code; if parsing fails, a
				// JSONException is only logged and the report and Mooncake steps below are skipped
				// too.
				try {
					JSONObject jsonObject = new JSONObject(response);
					String error = jsonObject.getString("error");

					errorMessage = "error_code: "
							+ jsonObject.getString("error_code")
							+ "error_message: " + error;

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UiUtils.showMessage(BobingShareActivity.this,
									errorMessage);
						}
					});

					// 上报分享平台到服务器
					if (App.currentUser != null
							&& App.currentUser.getUserId() > 0) {
						new ReportShareTask().execute(3);
					}

					if (isSend == 1) {
						new MooncakeShareTask().execute();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UiUtils.showMessage(BobingShareActivity.this, "分享失败！");
				}
			});
		}

	}

	/**
	 * 上报分享平台到服务器
	 */
	private class ReportShareTask extends
			AsyncTask<Integer, Void, ResultBO> {
		@Override
		protected ResultBO doInBackground(Integer... arg0) {
			return reportShare(arg0);
		}

		@Override
		protected void onPostExecute(ResultBO result) {
			onReportResult(result);
		}

		protected ResultBO reportShare(Integer... arg0) {
			// Platform codes used by the callers: 3 Sina, 4 Tencent, 6 in-app, 7 QQ, 8 Qzone;
			// relation_id is always sent as 0.
			int platform = arg0[0];
			HashMap<String, Object> reqParams = new HashMap<String, Object>();

			reqParams.put("platform", platform);
			reqParams.put("module", module);
			reqParams.put("relation_id", 0);

			ResultBO data = ApiHelper.fromJson(ApiClient.postSync(RequestEncoder.encode(
					ServiceInterface.ShareCallback, reqParams),
					ServiceInterface.ShareCallback), ResultBO.class);

			return data;

		}

		protected void onReportResult(ResultBO result) {
			super.onPostExecute(result);

			if (result != null) {
				if (!TextUtils.isEmpty(result.getResultMsg())) {
				}

				if (result.getResultId() == 1) {
				}
			}
		}
	}

	private class TapiShareTask extends AsyncTask<Void, Void, ResultBO> {
		@Override
		protected ResultBO doInBackground(Void... arg0) {
			return shareViaTapi(arg0);
		}

		protected ResultBO shareViaTapi(Void... arg0) {
			try {
				TAPI tAPI = new TAPI("2.a");
				String ip = "127.0.0.1";
				String response = tAPI.add(oauth, "json", shareContent, ip);
				JSONObject jsonObject = new JSONObject(response);

				// A reply with a non-null data field counts as success; the report of platform 4,
				// the Mooncake post when isSend is 1, and the message then run on the UI thread.
				if (jsonObject != null && !jsonObject.isNull("data")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 上报分享平台到服务器
							if (App.currentUser != null
									&& App.currentUser.getUserId() > 0) {
								new ReportShareTask().execute(4);
							}
							if (isSend == 1) {
								new MooncakeShareTask().execute();
							}
							UiUtils.showMessage(BobingShareActivity.this, "分享成功！");
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UiUtils.showMessage(BobingShareActivity.this, "分享失败！");
						}
					});
				}
				tAPI.shutdownConnection();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always returns null; results reach the user through the runOnUiThread blocks above,
			// not onPostExecute.
			return null;
		}
	}
}
