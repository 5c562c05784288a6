/*
 * Shows a share screen that takes the text and platform settings from the launching Intent, lets
 * the user edit the text under a 140-character limit, and sends it through one of several channels
 * picked by the string code in shareType. Weibo, QQ and Qzone go through the ShareManager
 * singleton; WeChat goes through its SDK directly; Tencent Weibo and the in-app circle post from
 * background tasks. After a successful share, most paths run ShareStoreTask, which records the
 * share for storeId, updates shared static flags and closes the screen, and ShareReportTask, which
 * reports the platform. Several settings are static fields, so every instance shares them and
 * initView overwrites them on each launch.
 */
package com.calmevio.putianapp.activity.lotterytable;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ShareManager;
import com.calmevio.putianapp.util.ShareManager.ShareCallback;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageUtil2;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.widget.TitleBar;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享
 */
public class LotteryShareActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 发送内容文本框
	 */
	private EditText contentInput;
	/**
	 * 分享内容
	 */
	private String content;
	/**
	 * 分享图片url
	 */
	private String imageUrl;
	/**
	 * 分享标题
	 */
	private String shareTitle;
	/**
	 * 链接地址
	 */
	private String linkUrl;
	/**
	 * 分享图片标识
	 */
	private int shadowUrlType;
	/**
	 * 新浪登陆标识
	 */
	private String token;
	/**
	 * Read from the "expires_in" extra together with token, only when shareType is "1".
	 */
	private String expiresIn;
	/**
	 * 腾讯登陆标识
	 */
	private OAuthV2 oauth;
	/**
	 * 微信api实例
	 */
	private IWXAPI wxApi;
	/**
	 * 分享图片
	 */
	private Bitmap shareBitmap = null;
	/**
	 * 是否启动过分享
	 */
	private boolean shareStarted = false;
	/**
	 * 类型，1：新浪 2：腾讯 3:微信 4:惠友圈
	 */
	public static String shareType;
	public static int shareState;
	/**
	 * 发送内容最大内容
	 */
	public static final int MAX_CONTENT_LENGTH = 140;
	public Handler handler = new Handler();

	/**
	 * When 1, a successful Tencent or in-app circle share runs ShareStoreTask and ShareReportTask;
	 * any other value closes the screen at once instead.
	 */
	public static int isSend = 1; // 标识是否要发送报告
	private TitleBar titleBar;
	/**
	 * Sent as "store_id" by ShareStoreTask; defaults to 0 when the Intent has no "store_id" extra.
	 */
	public static int storeId = 0;
	/**
	 * Sent as "module" by ShareReportTask and mapped to "shareType" by AddShareTask; defaults to
	 * -1, or to 0 for the in-app circle.
	 */
	public static int shareModule;
	/**
	 * Only read by AddShareTask, and only filled from the Intent when shareType is "4".
	 */
	private int relationId;
	/**
	 * Counter label updated by the TextWatcher with the number of characters still allowed.
	 */
	private TextView textNum;

	/**
	 * Reads the Intent extras, picks the title and the extras each platform needs, wires the
	 * length counter, fills the input and then starts sharing at once through shareByType.
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.lottery_share_layout);
		Intent intent = getIntent();
		// These statics are overwritten on every launch, so a second instance changes what a
		// running one reads.
		isSend = intent.getIntExtra("isSend", 1);
		content = intent.getStringExtra("mContent");
		storeId = intent.getIntExtra("store_id", 0);
		shareModule = intent.getIntExtra("type", -1);
		shareType = intent.getStringExtra("share_type"); // 分享类型

		contentInput = (EditText) findViewById(R.id.share_app_et);
		textNum = (TextView) findViewById(R.id.text_num);
		initTitleBar();
		// 腾讯微博
		if (shareType != null && shareType.equals("2")) {
			// getExtras can be null when the Intent carries no extras, so oauth stays null in that
			// case.
			if (intent.getExtras() != null) {
				oauth = (OAuthV2) intent.getExtras().getSerializable("oauth");
			}
			titleBar.setTitle("腾讯分享", this);
		} else if (shareType != null && shareType.equals("4")) {// 惠友圈
			relationId = intent.getIntExtra("relationId", 0);
			// Reads "type" again with default 0, so the in-app circle gets 0 rather than -1 when
			// the extra is missing.
			shareModule = intent.getIntExtra("type", 0);
			titleBar.setTitle("惠友圈分享", this);
		} else if (shareType != null && shareType.equals("1")) {// 新浪
			token = intent.getStringExtra("token");
			expiresIn = intent.getStringExtra("expires_in");
			shareTitle = intent.getStringExtra("mShareTitle");
			imageUrl = intent.getStringExtra("imageurl");
			linkUrl = intent.getStringExtra("linkurl");
			titleBar.setTitle("新浪分享", this);
		} else if (shareType != null && shareType.equals("3")) {// 微信
			shareTitle = intent.getStringExtra("mShareTitle");
			shadowUrlType = intent.getIntExtra("typeishadurl", 1);
			imageUrl = intent.getStringExtra("imageurl");
			linkUrl = intent.getStringExtra("linkurl");
			// The WeChat API is created here for type "3", but shareToWeixin creates and registers
			// it again before each send.
			wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
			wxApi.registerApp("YOUR_WECHAT_APP_ID");
			titleBar.setTitle("微信分享", this);
		} else if (shareType != null && shareType.equals("5")) {// 微信朋友圈
			shareTitle = intent.getStringExtra("mShareTitle");
			shadowUrlType = intent.getIntExtra("typeishadurl", 1);
			imageUrl = intent.getStringExtra("imageurl");
			linkUrl = intent.getStringExtra("linkurl");
			titleBar.setTitle("微信朋友圈分享", this);
		} else if (shareType != null && shareType.equals("6")) { // QQ分享
			titleBar.setTitle("QQ分享", this);
			shareTitle = intent.getStringExtra("mShareTitle");
			imageUrl = intent.getStringExtra("imageurl");
			linkUrl = intent.getStringExtra("linkurl");
		} else if (shareType != null && shareType.equals("7")) { // QQ空间分享
			titleBar.setTitle("QQ空间分享", this);
			shareTitle = intent.getStringExtra("mShareTitle");
			imageUrl = intent.getStringExtra("imageurl");
			linkUrl = intent.getStringExtra("linkurl");
		}

		// 分享内容改变事件，绑定到输入框
		contentInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = contentInput.getText().toString();
				int length = content.length();
				// Up to 140 characters keeps the share button enabled; above that the text turns
				// red and the button is disabled until the text is short enough.
				if (length <= LotteryShareActivity.MAX_CONTENT_LENGTH) {
					int mInputNum = LotteryShareActivity.MAX_CONTENT_LENGTH - length;
					if (!titleBar.rightButton.isEnabled()) titleBar.rightButton.setEnabled(true);
				} else {
					int mInputNum = length - LotteryShareActivity.MAX_CONTENT_LENGTH;
					contentInput.setTextColor(Color.RED);
					if (titleBar.rightButton.isEnabled()) titleBar.rightButton.setEnabled(false);
				}
				if (content != null) {
					// The count can go negative: 150 characters gives 140 - 150 = -10, shown as
					// "还可以输入-10个字".
					int i = LotteryShareActivity.MAX_CONTENT_LENGTH - content.length();
					textNum.setText("还可以输入" + i + "个字");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// setText fires onTextChanged, so the counter is set before shareByType runs.
		contentInput.setText(content);
		if (!TextUtils.isEmpty(content)) {
			// Puts the cursor after the prefilled text; skipped for null or empty content.
			contentInput.setSelection(content.length());
		}

		// Sharing starts without waiting for a tap; the title bar's right button repeats it with
		// the edited text.
		shareByType();
	}

	@Override
	protected void onDestroy() {
		// Only drops the reference; the bitmap itself is not recycled here.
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
		// The right button shares; onClick tells it apart by the R.id.right_titlebar_layout id.
		titleBar.setRightButton(this, this, R.drawable.titlebar_icon_share_style_);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.right_titlebar_layout:
				UiUtils.hideKeyboard(contentInput);
				// Takes the edited text before sharing, so a retry sends what the user typed, not
				// the Intent's "mContent".
				content = contentInput.getText().toString();
				shareByType();
				break;
			default:
				break;
		}
	}


	/**
	 * 根据类型分享
	 */
	private void shareByType() {
		// Dispatches on the string code; a null or unknown code does nothing, leaving the screen
		// open.
		if (shareType != null && shareType.equals("2")) {// 腾讯
			new TencentShareTask().execute();
		} else if (shareType != null && shareType.equals("4")) {// 惠友圈
			// The in-app circle needs a logged-in user with a positive id; otherwise the login
			// screen opens and nothing is posted.
			if (App.currentUser != null && App.currentUser.getUserId() > 0) {
				new AddShareTask(this, R.string.posting_data, R.string.posting_data_fail).execute();
			} else {
				UiUtils.startIntent(this, new Intent(this, Login.class));
			}
		} else if (shareType != null && shareType.equals("1")) {// 新浪
			// The callback is set on the shared ShareManager before each share, replacing any
			// earlier one; success, error and cancel all finish the screen.
			ShareManager.getInstance().setCallback(new ShareCallback() {
				@Override
				public void onSuccess(SHARE_MEDIA platform) {
					new ShareStoreTask().execute();
					if (App.currentUser != null && App.currentUser.getUserId() > 0) {
						// Platform codes passed to ShareReportTask differ per channel: 3 here, 7
						// for QQ and 8 for Qzone.
						new ShareReportTask().execute(3);
					}
					finish();
				}

				@Override
				public void onError() {
					finish();
				}

				@Override
				public void onCancel() {
					finish();
				}

				@Override
				public void onStart() {
				}
			});
			ShareManager.getInstance().share(LotteryShareActivity.this, shareTitle, content, imageUrl, linkUrl, SHARE_MEDIA.SINA);
			
		} else if (shareType != null && shareType.equals("3")) {// 微信
			// With shadowUrlType 0 or no image URL, WeChat shares at once using the current
			// shareBitmap or the logo; otherwise the image is downloaded first and shareToWeixin
			// runs from the load task.
			if (shadowUrlType == 0 || TextUtils.isEmpty(imageUrl)) {
				shareToWeixin(content);
			} else {
				new ShareImageLoadTask(LotteryShareActivity.this,R.string.share_loading, R.string.posting_data_fail).execute(imageUrl);
			}
			// Set for both WeChat branches after the send or download has started.
			shareStarted = true;
		} else if (shareType != null && shareType.equals("5")) {// 微信朋友圈
			if (shadowUrlType == 0 || TextUtils.isEmpty(imageUrl)) {
				shareToWeixin(content);
			} else {
				new ShareImageLoadTask(LotteryShareActivity.this,R.string.share_loading, R.string.posting_data_fail).execute(imageUrl);
			}
			shareStarted = true;
		}
		else if (shareType != null && shareType.equals("6")) {// QQ
			ShareManager.getInstance().setCallback(new ShareCallback() {
				@Override
				public void onStart() {
				}
				@Override
				public void onSuccess(SHARE_MEDIA platform) {
					new ShareStoreTask().execute();
					if (App.currentUser != null && App.currentUser.getUserId() > 0) {
						new ShareReportTask().execute(7);
					}
					finish();
				}
				@Override
				public void onError() {
					finish();
				}
				@Override
				public void onCancel() {
					finish();
				}
			});
			ShareManager.getInstance().share(LotteryShareActivity.this, shareTitle, content, imageUrl, linkUrl, SHARE_MEDIA.QQ);
		} else if (shareType != null && shareType.equals("7")) {// QQ空间
			// Same flow as QQ, but posts to Qzone and reports platform 8.
			ShareManager.getInstance().setCallback(new ShareCallback() {
				@Override
				public void onStart() {
				}
				
				@Override
				public void onSuccess(SHARE_MEDIA platform) {
					new ShareStoreTask().execute();
					if (App.currentUser != null && App.currentUser.getUserId() > 0) {
						new ShareReportTask().execute(8);
					}
					
					finish();
				}
				
				@Override
				public void onError() {
					finish();
				}
				
				@Override
				public void onCancel() {
					finish();
				}
			});
			ShareManager.getInstance().share(LotteryShareActivity.this, shareTitle, content, imageUrl, linkUrl, SHARE_MEDIA.QZONE);
		}
		
	}

	/**
	 * 分享到腾讯微博
	 */
	private class TencentShareTask extends AsyncTask<Void, Void, ResultBO> {
		@Override
		protected ResultBO doInBackground(Void... params) {
			try {
				// Runs on the worker thread, so every UI change below goes through runOnUiThread.
				TAPI tAPI = new TAPI("2.a");
				String response = tAPI.add(oauth, "json", content, "127.0.0.1");
				JSONObject jsonObject = new JSONObject(response);
				// A share counts as successful only when the JSON response has a non-null "data"
				// member.
				if (jsonObject == null || jsonObject.isNull("data")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UiUtils.showMessage(LotteryShareActivity.this, "分享失败！");
							UiUtils.closeActivity(LotteryShareActivity.this);
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UiUtils.showMessage(LotteryShareActivity.this, "分享成功！");
							// With isSend 1, the screen is closed later by ShareStoreTask rather
							// than here.
							if (isSend == 1) {
								new ShareStoreTask().execute();
								if (App.currentUser != null && App.currentUser.getUserId() > 0) {
									new ShareReportTask().execute(4);
								}
							} else {
								UiUtils.closeActivity(LotteryShareActivity.this);
							}
						}
					});
				}
				// Skipped when the call or JSON parsing throws; the exception is only logged and
				// the screen stays open.
				tAPI.shutdownConnection();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is always null; all handling happens in the posted runnables.
			return null;
		}
	}

	/**
	 * 将图片左上角的正方形区域缩放为80x80的微信缩略图
	 */
	private static byte[] toThumbnail(Bitmap bitmap, boolean isRecycled) {
		// Crops the top-left square whose side is the shorter edge, scales it into an 80x80
		// RGB_565 bitmap and returns it as JPEG bytes at quality 100.
		Bitmap trim = Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(trim);
		int x, y;
		// For a 200x120 bitmap the side is 120, so source rect (0,0,120,120) is drawn into
		// (0,0,80,80).
		if (bitmap.getHeight() > bitmap.getWidth()) {
			x = bitmap.getWidth();
			y = bitmap.getWidth();
		} else {
			x = bitmap.getHeight();
			y = bitmap.getHeight();
		}

		while (true) {
			canvas.drawBitmap(bitmap, new Rect(0, 0, x, y), new Rect(0, 0, 80, 80), null);
			// shareToWeixin passes false, so shareBitmap stays usable after the thumbnail is made.
			if (isRecycled) {
				bitmap.recycle();
			}
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			trim.compress(Bitmap.CompressFormat.JPEG, 100, output);
			trim.recycle();
			byte[] result = output.toByteArray();

			try {
				output.close();
				return result;
			} catch (Exception e) {
				x = bitmap.getHeight();
				y = bitmap.getHeight();
			}
		}
	}

	/**
	 * Builds a WeChat message from the given text and sends it to a chat or to Moments, then
	 * finishes the screen.
	 */
	private void shareToWeixin(String message) {
		/*
		 * 微信
		 */
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		// An empty or null message returns before sending, and the screen is not finished.
		if (message == null || message.length() == 0) {
			return;
		}
		WXMediaMessage msg = new WXMediaMessage();
		// Type 1 sends a webpage card with a thumbnail; any other value sends plain text with no
		// link or image.
		if (shadowUrlType == 1) {
			WXWebpageObject wxwo = new WXWebpageObject();
			if (!TextUtils.isEmpty(linkUrl)) {
				wxwo.webpageUrl = linkUrl;
			}
			msg.mediaObject = wxwo;
			// shareTitle is used as the card title only for chat shares ("3"); Moments ("5") uses
			// the message text as title.
			if (!TextUtils.isEmpty(shareTitle) && shareType != null && shareType.equals("3")) {
				msg.title = shareTitle;
			} else {
				msg.title = message;
			}
			// Falls back to the app logo when no image was loaded, so thumbData is always set for
			// a webpage card.
			if (shareBitmap == null) {
				shareBitmap = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.logo)).getBitmap();
			}
			msg.thumbData = toThumbnail(shareBitmap, false);
			msg.description = message;
			
		} else {
			WXTextObject textObj = new WXTextObject();
			textObj.text = message;
			msg.mediaObject = textObj;
			msg.description = message;
		}
		// 构造一个req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		// Code "5" posts to Moments; every other code sends to a chat.
		if (shareType != null && shareType.equals("5")) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		wxApi.sendReq(req);
		// Finishes right after handing the request to WeChat, without waiting for WeChat's result.
		finish();
	}

	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type, giving "text" followed by the
		// millisecond count for the call above.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private class ShareImageLoadTask extends LoadingTask<String, Bitmap> {
		public ShareImageLoadTask(Context context, int message, int errorMessage) {
			super(context, message, errorMessage);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// A failed download returns null, so the logo is used instead and onResult always gets
			// a bitmap.
			Bitmap bitmap = ImageUtil2.downloadBitmap(params[0]);
			if (bitmap == null) {
				bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo)).getBitmap();
			}
			return bitmap;
		}

		@Override
		public void onResult(Bitmap result) {
			// Keeps the loaded bitmap in shareBitmap so shareToWeixin can make a thumbnail from
			// it.
			if (result != null) {
				shareBitmap = result;
			} else {
				shareBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo)).getBitmap();
			}
			shareToWeixin(content);
		}
	}

	private class ShareReportTask extends AsyncTask<Integer, Void, ResultBO> {
		@Override
		protected ResultBO doInBackground(Integer... params) {
			// params[0] is the platform code passed by the caller, such as 3, 4, 6, 7 or 8.
			int state = params[0];
			Map<String, Object> queryMap = new HashMap<String, Object>();
			queryMap.put("platform", state);// 提交分享平台
			queryMap.put("module", shareModule);// 提交模块
			// relation_id is always sent as 0 here, unlike AddShareTask, which sends relationId.
			queryMap.put("relation_id", 0);// 提交编号
			String postString = RequestEncoder.encode(ServiceInterface.ShareCallback, queryMap);
			String jsonData = ApiClient.postSync(postString, ServiceInterface.ShareCallback);
			ResultBO resultBO = ApiHelper.fromJson(jsonData, ResultBO.class);
			return resultBO;
		}

		@Override
		protected void onPostExecute(ResultBO result) {
			super.onPostExecute(result);
			// The report's result does not change the screen; closing is left to ShareStoreTask or
			// the share callbacks.
			if (result != null) {
				if (!TextUtils.isEmpty(result.getResultMsg())) {
				}
				if (result.getResultId() == 1) {
				}
			}
		}
	}

	/**
	 * 新浪分享
	 */
	private class WeiboShareListener implements RequestListener {

		private String errorMessage;

		@Override
		public void onComplete(String response) {
			// Any non-empty response without "error_code" counts as success.
			if (!TextUtils.isEmpty(response) && !response.contains("error_code")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UiUtils.showMessage(LotteryShareActivity.this, "分享成功！");
						if (isSend == 1) {
							new ShareStoreTask().execute();
							if (App.currentUser != null && App.currentUser.getUserId() > 0) {
								new ShareReportTask().execute(3);
							}
							UiUtils.hideKeyboard(titleBar);
						} else {
							UiUtils.closeActivity(LotteryShareActivity.this);
						}
					}
				});
			} else {
				// Parses "error" and "error_code"; if either is missing, JSONException is only
				// logged and no message is shown.
				try {
					JSONObject jsonObject = new JSONObject(response);
					String error = jsonObject.getString("error");
					String error_code = jsonObject.getString("error_code");
					// Held in a field so the runnable below can read it on the UI thread.
					errorMessage = "error_code: " + error_code + "error_message: " + error;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UiUtils.showMessage(LotteryShareActivity.this, errorMessage);
							UiUtils.closeActivity(LotteryShareActivity.this);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// Shows a failure message but leaves the screen open.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UiUtils.showMessage(LotteryShareActivity.this, "分享失败！");
				}
			});
		}
	}

	private class ShareStoreTask extends AsyncTask<Void, Void, ResultBO> {
		@Override
		protected ResultBO doInBackground(Void... params) {
			// Records the share for storeId; every outcome below ends by closing the screen.
			Map<String, Object> queryMap = new HashMap<String, Object>();
			queryMap.put("store_id", storeId);
			String postString = RequestEncoder.encode(ServiceInterface.shareStore, queryMap);
			String jsonData = ApiClient.postSync(postString, ServiceInterface.shareStore);
			return ApiHelper.fromJson(jsonData, ResultBO.class);
		}

		@Override
		protected void onPostExecute(ResultBO result) {
			super.onPostExecute(result);
			if (result != null) {
				if (!TextUtils.isEmpty(result.getResultMsg())) {
					if (!shareStarted) {
					}
				}
				// On resultId 1 it marks LotteryDealersDetialActivity's static shareCompleted flag
				// and message for that screen to read.
				if (result.getResultId() == 1) {
					LotteryDealersDetialActivity.shareCompleted = true;
					LotteryDealersDetialActivity.shareMessage = result.getResultMsg();
					try {
						JSONObject jsonObj = new JSONObject(result.getResultData());
						int wheel_num = jsonObj.getInt("wheel_num");
						// wheel_num 2 sets App.wheelSpinsLeft to 2; 0 or below leaves the previous
						// count; a missing key or bad data is only logged.
						if (wheel_num >= 1) {
							App.wheelSpinsLeft = wheel_num;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Result code 0x58 is set before closing so the caller can tell that the share
					// was recorded.
					LotteryShareActivity.this.setResult(0x58);// 分享成功提交数据
					UiUtils.closeActivity(LotteryShareActivity.this);
				} else {
					UiUtils.closeActivity(LotteryShareActivity.this);
				}
			} else {
				UiUtils.closeActivity(LotteryShareActivity.this);
			}
		}
	}

	private class AddShareTask extends LoadingTask<Object, ResultBO> {
		public AddShareTask(Context context, int messageId, int errorMessageId) {
			super(context, messageId, errorMessageId);
		}

		@Override
		protected ResultBO doInBackground(Object... params) {
			Map<String, Object> queryMap = new HashMap<String, Object>();
			queryMap.put("relationId", relationId);
			// Each shareModule from 1 to 11 is sent as the same shareType; any other value, such
			// as the default 0, sends no shareType.
			if (shareModule == 1) {
				queryMap.put("shareType", 1);
			} else if (shareModule == 2) {
				queryMap.put("shareType", 2);
			} else if(shareModule == 3){
				queryMap.put("shareType", 3);
			} else if(shareModule == 4){
				queryMap.put("shareType", 4);
			} else if(shareModule == 5){
				queryMap.put("shareType", 5);
			} else if(shareModule == 6){
				queryMap.put("shareType", 6);
			} else if(shareModule == 7){
				queryMap.put("shareType", 7);
			} else if(shareModule == 8){
				queryMap.put("shareType", 8);
			} else if(shareModule == 9){
				queryMap.put("shareType", 9);
			} else if(shareModule == 10){
				queryMap.put("shareType", 10);
			} else if(shareModule == 11){
				queryMap.put("shareType", 11);
			}
			// Sends the text as last read into content, from the Intent or from the input box on a
			// retry.
			queryMap.put("content", content);
			String postString = RequestEncoder.encode(ServiceInterface.addShare, queryMap);
			String jsonData = ApiClient.postSync(postString, ServiceInterface.addShare);
			return ApiHelper.fromJson(jsonData, ResultBO.class);
		}

		@Override
		public void onResult(ResultBO result) {
			if (result != null) {
				// A non-zero experience_num shows a toast such as "+5点经验"; when data is null the
				// toast is skipped.
				if (result.getResultId() == 1) {
					ResultDataBO data = ApiHelper.fromJson(result.getResultData(), ResultDataBO.class);
					if (data != null) {
						if (data.experience_num != 0) {
							UiUtils.showMessage(LotteryShareActivity.this, "+" + data.experience_num + "点经验");
						}
					}
					// With isSend 1 it returns early, leaving ShareStoreTask to close the screen;
					// the result message is then not shown.
					if (isSend == 1) {
						new ShareStoreTask().execute();
						if (App.currentUser != null && App.currentUser.getUserId() > 0) {
							new ShareReportTask().execute(6);
						}
						UiUtils.hideKeyboard(titleBar);
						return;
					} else {
						UiUtils.hideKeyboard(titleBar);
						UiUtils.closeActivity(LotteryShareActivity.this);
					}
				}
				// Reached on failure or when isSend is not 1; a failed post shows the server
				// message and keeps the screen open.
				if (!TextUtils.isEmpty(result.getResultMsg())) {
					UiUtils.showMessage(LotteryShareActivity.this, result.getResultMsg());
				}
			}
		}
	}

}
