/*
 * Lets the user edit a message of at most 140 characters and send it to the target picked by the
 * "share_type" extra. Targets are a Tencent Weibo post through TAPI, the in-app circle through the
 * addShare service, WeChat session or timeline through the WeChat API, or Sina, QQ and QZone
 * through ShareManager. initView copies the intent extras into fields. The title bar's share
 * button reaches onClick, which takes the edited text and dispatches through startShare. When a
 * share is reported as successful, ShareTypeTask posts the share kind, and for a logged-in user
 * ShareCountTask posts a platform number (3 Sina, 4 Tencent, 6 circle, 7 QQ, 8 QZone).
 */
package com.calmevio.putianapp.activity;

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
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ResultDataBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ImageUtil2;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.ShareManager;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Registered in initTitleBar as the click listener of the title bar's right button, so taps on it
 * arrive in onClick.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener 
{  
	private TitleBar titleBar;
	private EditText shareEdit;
	/**
	 * Static, so it holds the value from the most recent initView; startShare and shareToWeixin
	 * both read it.
	 */
	public static String shareType;
	
	/**
	 * Only set for type "2", from the "oauth" serializable extra; TapiShareTask passes it to
	 * TAPI.add.
	 */
	private OAuthV2 oauth;
	
	private String title;
	private int relationId;
	private String content;
	/**
	 * Read from the "type" extra with default 0. Values 1 to 8 are forwarded as "shareType" by
	 * ShareTypeTask and ShareTask; any other value sends no shareType key.
	 */
	private int shareKind;
	/**
	 * WeChat thumbnail, filled by BitmapLoadTask or by the logo fallback in shareToWeixin.
	 */
	private Bitmap thumbnail = null;
	private IWXAPI wxApi;
	private String imageUrl;
	/**
	 * From "typeishadurl", default 1. A nonzero value with an image URL triggers an image download
	 * first. Only the value 1 makes shareToWeixin send a webpage card; any other value sends plain
	 * text.
	 */
	private int hasUrlType;	
	private String linkUrl;
	/**
	 * Static, from the "module" extra with default -1; ShareCountTask sends it as "module".
	 */
	public static int module;
	/**
	 * Starts true. TapiShareTask clears it on success so that ShareTypeTask shows the server
	 * message once, then sets it back.
	 */
	private boolean resultPending = true;
	private String token;
	private String expiresIn;
	/**
	 * Limit enforced by the text watcher below, which disables the share button past 140
	 * characters.
	 */
	public static final int MAX_TEXT_LENGTH = 140;
	
	
    @Override
    protected void initView () {
    	setContentView(R.layout.share_layout);   
    	Intent intent = getIntent();
    	shareType = intent.getStringExtra("share_type");
        content = intent.getStringExtra("mContent");		
        relationId = intent.getIntExtra("relationId", 0);
        shareKind =	intent.getIntExtra("type", 0);
        module = intent.getIntExtra("module", -1);  
        App.shareKind = shareKind;
    	shareEdit = (EditText)findViewById(R.id.share_app_et);
    	initTitleBar();
        // share_type picks the target: "1" Sina, "2" Tencent, "3" WeChat session, "4" the in-app
        // circle, "5" WeChat timeline, "6" QQ, "7" QZone; any other value leaves the generic title
        // and startShare does nothing.
        if(shareType != null && shareType.equals("2")) {
        	// getExtras can be null when the intent carries no extras, so the cast is skipped and
        	// oauth stays null.
        	if (intent.getExtras() != null) {
        		oauth = (OAuthV2) intent.getExtras().getSerializable("oauth");
        	}
        	titleBar.setTitle("腾讯分享", this);
        } else if(shareType != null && shareType.equals("4")) { // 惠友圈
        	titleBar.setTitle("惠友圈分享", this);
        } else if(shareType != null && shareType.equals("1")){ // 新浪
        	token = intent.getStringExtra("token");
        	expiresIn = intent.getStringExtra("expires_in");
			title = getIntent().getStringExtra("title");
            imageUrl = intent.getStringExtra("imageurl");
            linkUrl = intent.getStringExtra("linkurl");
            titleBar.setTitle("新浪分享", this);
        } else if(shareType != null && shareType.equals("3")) { // 微信
        	hasUrlType = intent.getIntExtra("typeishadurl", 1);// 默认包含有url
			title = getIntent().getStringExtra("title");
            imageUrl = intent.getStringExtra("imageurl");
            linkUrl = intent.getStringExtra("linkurl");
            // shareToWeixin creates and registers the API again before sending, so type "5" works
            // without this step.
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
   		 	wxApi.registerApp("YOUR_WX_APP_ID");
        	titleBar.setTitle("微信分享", this);
        } else if(shareType != null && shareType.equals("5")) { // 微信朋友圈
        	hasUrlType = intent.getIntExtra("typeishadurl", 1);// 默认包含有url
			title = getIntent().getStringExtra("title");
            imageUrl = intent.getStringExtra("imageurl");
            linkUrl = intent.getStringExtra("linkurl");
        	titleBar.setTitle("微信朋友圈分享", this);
        } else if(shareType != null && shareType.equals("6")) { // QQ
        	titleBar.setTitle("QQ分享", this);
        	title = getIntent().getStringExtra("title");
            imageUrl = intent.getStringExtra("imageurl");
            linkUrl = intent.getStringExtra("linkurl");
        } else if(shareType != null && shareType.equals("7")) { // QQ空间
        	titleBar.setTitle("QQ空间分享", this);
        	title = getIntent().getStringExtra("title");
            imageUrl = intent.getStringExtra("imageurl");
            linkUrl = intent.getStringExtra("linkurl");
        }   
        shareEdit.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {// 字符改变时调用：检查输入字数是否超过140
				// Counts the whole edit box on every change. For example, 141 characters disable
				// the right button, and trimming back to 140 enables it again.
				int length=shareEdit.getText().toString().length();// 获取用户输入的字数
				if (length<=MAX_TEXT_LENGTH) {
					int num=MAX_TEXT_LENGTH - length;
					if (!titleBar.rightButton.isEnabled()) {
						titleBar.rightButton.setEnabled(true);
					}
				} else {
					int num=length - MAX_TEXT_LENGTH;
					shareEdit.setTextColor(Color.RED);
					if (titleBar.rightButton.isEnabled()) {
						titleBar.rightButton.setEnabled(false);
					}
				}     						
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }	
			public void afterTextChanged(Editable s) { }
		});  
        // Set after the watcher is attached, so prefilled content longer than 140 characters
        // disables sharing at once.
        shareEdit.setText(content);
        if (!TextUtils.isEmpty(content)) {
        	// Puts the cursor after the prefilled text.
        	shareEdit.setSelection(content.length());
		}
    }
    
    @Override  
    protected void onDestroy() {
	   // Only the reference is cleared and recycle is not called, so a bitmap taken from the logo
	   // drawable is left intact.
	   if (thumbnail!= null && !thumbnail.isRecycled()) {
		   thumbnail = null;
	   }
	   super.onDestroy();
    }
   
	@Override
	protected void onPause() {
		super.onPause();
	}

    @Override
    protected void onResume(){
        super.onResume();
    }

    private void initTitleBar () {
    	titleBar = (TitleBar) findViewById(R.id.titlebar);
    	titleBar.setBackButton(this);
    	// Generic title; initView replaces it for each known share type.
    	titleBar.setTitle("分享", this);
    	titleBar.setRightButton(this, this, R.drawable.titlebar_icon_share_style_);
    }
    
	/**
	 * Reports the share kind to the addShareOther service off the UI thread and handles the reply
	 * on the UI thread.
	 */
	private class ShareTypeTask extends AsyncTask<Void, Void, ResultBO>{

		@Override
		protected ResultBO doInBackground(Void... params) {
			return requestShareType(params);
		}

		protected ResultBO requestShareType(Void... params) {
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			// Copies shareKind unchanged for 1 to 8. For example, a shareKind of 0 leaves dataMap
			// empty.
			if(shareKind == 1)
				dataMap.put("shareType",1);
			else if(shareKind == 2)
	        	dataMap.put("shareType",2);
			else if(shareKind == 3)
				dataMap.put("shareType", 3);
			else if(shareKind == 4)
				dataMap.put("shareType", 4);
			else if(shareKind == 5)
				dataMap.put("shareType", 5);
			else if(shareKind == 6)
				dataMap.put("shareType", 6);
			else if(shareKind == 7)
				dataMap.put("shareType", 7);
			else if(shareKind == 8)
				dataMap.put("shareType", 8);
			String data = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.addShareOther, dataMap), ServiceInterface.addShareOther);
			ResultBO r = ApiHelper.fromJson(data, ResultBO.class);
			return r;
		}
		@Override
		protected void onPostExecute(ResultBO result) {
			super.onPostExecute(result);
			if (result != null) {
				// The message shows only while resultPending is false, which only the Tencent path
				// sets; resetting it keeps later replies silent.
				if(!TextUtils.isEmpty(result.getResultMsg()) && !resultPending) {
					UiUtils.showMessage(ShareActivity.this, result.getResultMsg());
					resultPending = true;
				}
				// A resultId of 1 marks success. The resultData JSON then yields experience_num,
				// and a value of 5, for example, shows "+5点经验".
				if (result.getResultId() == 1) {
					ResultDataBO mi = ApiHelper.fromJson(result.getResultData(), ResultDataBO.class);
					if (mi != null) {
						if (mi.experience_num != 0)
							UiUtils.showMessage(ShareActivity.this, "+" + mi.experience_num + "点经验");
					}
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the share button's layout id is acted on; every other id falls through with no
		// effect.
		switch (v.getId()) {
		case R.id.right_titlebar_layout:
			UiUtils.hideKeyboard(shareEdit);
			// Re-read from the edit box so the user's edits, not the intent's "mContent", are what
			// gets shared.
			content = shareEdit.getText().toString();
			startShare();
			break;
		default:
			break;
		}
	}

    /**
     * Posts the text to Tencent Weibo with the stored oauth on a background thread.
     */
    private class TapiShareTask extends AsyncTask<Void, Void, ResultBO>{

		@Override
		protected ResultBO doInBackground(Void... params) {
			return publishViaTapi(params);
		}

		protected ResultBO publishViaTapi(Void... params){
			
			try {
				//实例化TAPI对象
				TAPI tAPI = new TAPI("2.a");
				
				//调用API接口 add方法 发布一条腾讯微博
				String response = tAPI.add(oauth, "json", content, "127.0.0.1");
				// The reply is parsed as JSON; a non-null "data" field counts as success.
				JSONObject jsStr = new JSONObject(response);
				if (jsStr != null && !jsStr.isNull("data")) {
					resultPending = false;
					// Follow-up AsyncTasks are started through runOnUiThread because this code
					// runs inside doInBackground.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new ShareTypeTask().execute();
					        if (App.currentUser != null && App.currentUser.getUserId() > 0)
					        	new ShareCountTask().execute(4);
						}
					});
				}  
				// Reached only when add and parsing did not throw.
				tAPI.shutdownConnection();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The activity finishes whether the post succeeded, failed or threw, and the task
			// yields null.
			finish();
	        return null;
		}
		

    }
    
    private void startShare() {
    	// Each share type starts its own sending path; types outside "1" to "7", or a null type,
    	// do nothing.
    	if(shareType != null && shareType.equals("2")) { //腾讯
    		new TapiShareTask().execute();
		} else if(shareType != null && shareType.equals("4")){ // 惠友圈
			// The in-app circle needs a logged-in user with a positive id; otherwise the Login
			// screen opens instead.
			if (App.currentUser != null && App.currentUser.getUserId() > 0)
				new ShareTask(ShareActivity.this, R.string.posting_data, R.string.posting_data_fail).execute();
			else
				UiUtils.startActivity(ShareActivity.this, new Intent(ShareActivity.this,Login.class));
        } else if(shareType != null && shareType.equals("1")) { // 新浪
            // The callback is set before share so ShareManager reports this share's outcome to
            // SinaListener.
            ShareManager.getInstance().setCallback(new SinaListener());
        	ShareManager.getInstance().share(this, title, content, imageUrl, linkUrl, SHARE_MEDIA.SINA);
        } else if(shareType != null && shareType.equals("3")) { // 微信
			// With a URL card and an image URL, the image is downloaded first and BitmapLoadTask
			// then calls shareToWeixin. Otherwise the message is sent right away, using the logo
			// as thumbnail when it is a card.
			if (hasUrlType != 0 && !TextUtils.isEmpty(imageUrl)) {
				new BitmapLoadTask(this, R.string.share_loading, R.string.posting_data_fail).execute(new String[]{imageUrl});
			} else {
				shareToWeixin(content);
			}
		} else if(shareType != null && shareType.equals("5")) { // 微信朋友圈
			if (hasUrlType != 0 && !TextUtils.isEmpty(imageUrl)) {
				new BitmapLoadTask(this, R.string.share_loading, R.string.posting_data_fail).execute(new String[]{imageUrl});
			} else {
				shareToWeixin(content);
			}
		} else if(shareType != null && shareType.equals("6")) { // QQ
			// Same flow as Sina, with QQListener and the QQ platform.
			ShareManager.getInstance().setCallback(new QQListener());
			ShareManager.getInstance().share(this, title, content, imageUrl, linkUrl, SHARE_MEDIA.QQ);
        } else if(shareType != null && shareType.equals("7")) { // QQ空间
        	// Same flow, with QZoneListener and the QZone platform.
        	ShareManager.getInstance().setCallback(new QZoneListener());
        	ShareManager.getInstance().share(this, title, content, imageUrl, linkUrl, SHARE_MEDIA.QZONE);
		}
    }
    //将Bitmap裁剪缩放为80x80的缩略图，并压缩成JPEG字节数组。
    private static byte[] compressBitmap (Bitmap bitmap, boolean recycleBitmap) { 	
		// Side of the square thumbnail in pixels; the target uses RGB_565, so transparency is
		// dropped.
		final int targetRectSize = 80;
		Bitmap target = Bitmap.createBitmap(targetRectSize, targetRectSize, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(target);
		int sourceRectWidth;
		int sourceRectHeight;
		// Takes the top-left square whose side is the shorter dimension. For example, a 300x500
		// image uses 300x300, scaled down to 80x80.
		if (bitmap.getHeight() > bitmap.getWidth()) { // long pic
			sourceRectWidth = bitmap.getWidth();
			sourceRectHeight = bitmap.getWidth();
		} else {
			sourceRectWidth = bitmap.getHeight(); 
			sourceRectHeight = bitmap.getHeight();
		}
		
		// 关闭输出流失败时以高度为边长重试
		while (true) {
			canvas.drawBitmap(bitmap,
					new Rect(0, 0, sourceRectWidth, sourceRectHeight),
					new Rect(0, 0, targetRectSize, targetRectSize),
					null);
			// Recycles the source only on request; shareToWeixin passes false because the
			// thumbnail field keeps the bitmap.
			if (recycleBitmap) {
				bitmap.recycle();
			}
			
			// 压缩成JPEG字节数组
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// JPEG at quality 100; the byte array is taken before target is recycled.
			target.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			target.recycle();
			byte[] result = baos.toByteArray();
							
			// Returns on the first pass unless close throws; only in that case does the loop set a
			// square from the height and draw again.
			try {
			    baos.close();
			    return result;
			} catch (Exception e) {
				    sourceRectWidth =  bitmap.getHeight();
				    sourceRectHeight = bitmap.getHeight();
			}
		}
	}
	    
    private void shareToWeixin(String text) {
    	wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
	   	wxApi.registerApp("YOUR_WX_APP_ID");    	
		// Empty or null text returns early, with no message sent and the activity left open.
		if (text == null || text.length() == 0) {
			return;
		}
		// This local title, read again from the intent, shadows the field.
		String title = getIntent().getStringExtra("title");	
		WXMediaMessage msg = new WXMediaMessage();
		// A value of 1 builds a webpage card from linkUrl, the title, the thumbnail and the text;
		// any other value sends the text alone.
		if(hasUrlType == 1) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = linkUrl;
			msg.mediaObject = webpage;
			// Falls back to the message text when no title was passed.
			if(!TextUtils.isEmpty(title) && shareType != null)
				msg.title = title;
			else
				msg.title = text;
			// The logo's bitmap is used when no image was downloaded or none was requested.
			if(thumbnail == null) // 当图片为null时，使用默认图片
				thumbnail = ((BitmapDrawable)getResources().getDrawable(R.drawable.logo)).getBitmap();
			msg.thumbData = compressBitmap(thumbnail,false);
			msg.description = text;
		}else {
			WXTextObject textObj = new WXTextObject();
			textObj.text = text;
			msg.mediaObject = textObj;
			msg.description = text;
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Produces "text" followed by the current milliseconds, for example "text12345" at 12345
		// ms.
		req.transaction = buildTransactionId("text");
		req.message = msg;
		// Type "5" posts to the timeline; every other type, including "3", goes to a chat session.
		if(shareType != null && shareType.equals("5")) { // 朋友圈
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}else
		    req.scene = SendMessageToWX.Req.WXSceneSession;	
		wxApi.sendReq(req);
		// Finishes right after sendReq without waiting for any WeChat response.
		finish();
	}
    
    private String buildTransactionId(String type) {
		// A null type gives the bare millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	

	/**
	 * Downloads the WeChat thumbnail behind the LoadingTask tips, then continues the WeChat share.
	 */
	private class BitmapLoadTask extends LoadingTask {

		public BitmapLoadTask(Context context, int loadingTipsID, int emptyTipsID) {
			super(context, loadingTipsID, emptyTipsID);
		}
		@Override
		protected Object doInBackground(Object[] params){
			return loadBitmap((String[])params);
		}
		protected Bitmap loadBitmap(String... params) {
			// Uses only the first URL passed to execute.
			return ImageUtil2.downloadBitmap(params[0]);
		}
        @Override
        public void onResult(Object result) {
            onBitmapLoaded((Bitmap)result);
        }
		public void onBitmapLoaded(Bitmap bitmap) {
			// A failed download (null) falls back to the logo, so the share still goes out with a
			// thumbnail.
			if (bitmap != null) {
				thumbnail = bitmap;
			} else {
				thumbnail = ((BitmapDrawable)getResources().getDrawable(R.drawable.logo)).getBitmap();
			}
			shareToWeixin(content);
		}
	}
	
	/**
	 * Handles Weibo request callbacks by posting all follow-up work to the UI thread.
	 */
	private class WeiboShareListener implements RequestListener {

		@Override
		public void onComplete(String response) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					new ShareTypeTask().execute();
			        if (App.currentUser != null && App.currentUser.getUserId() > 0)
			        	new ShareCountTask().execute(3);
					UiUtils.showMessage(ShareActivity.this, "分享成功");
				}
			});
		}

		@Override
		public void onWeiboException(final WeiboException e) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The failure text is the exception message appended to "分享失败".
					UiUtils.showMessage(ShareActivity.this, "分享失败" + e.getMessage());
				}
			});
		}
		
	}
	
	/**
	 * Reports a completed share to the ShareCallback service; each caller passes exactly one
	 * platform number.
	 */
	private class ShareCountTask extends AsyncTask<Integer, Void, ResultBO>{

		@Override
		protected ResultBO doInBackground(Integer... params) {
			return postShareCount(params);
		}

		@Override
		protected void onPostExecute(ResultBO result) {
			handleResult(result);
		}
		
		protected ResultBO postShareCount(Integer... params){
			int type = params[0];				        
	        HashMap<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("platform", type);
			dataMap.put("module", module);
			// relation_id is taken from App.shareRelationId, not from the relationId field used by
			// ShareTask.
			dataMap.put("relation_id", App.shareRelationId);
			String data = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.ShareCallback, dataMap), ServiceInterface.ShareCallback);
			ResultBO resultBO = ApiHelper.fromJson(data, ResultBO.class);
			return resultBO;
		}
		
		protected void handleResult(ResultBO result) {
			// Runs the base onPostExecute from here, because onPostExecute above delegates to this
			// method.
			super.onPostExecute(result);
			if (result != null) {		
				String msg = result.getResultMsg();			
				if(!TextUtils.isEmpty(msg)){
				}
				int resultId = result.getResultId();
				if(resultId == 1)  {
				}		
			}
		}
	}

	/**
	 * Posts the edited text to the in-app circle through addShare, behind the LoadingTask tips.
	 */
	private class ShareTask extends LoadingTask {
		public ShareTask(Context context, int loadingTipsID, int emptyTipsID) {
			super(context, loadingTipsID, emptyTipsID);
		}
		@Override
		protected Object doInBackground(Object[] params){
			return requestShare(params);
		}

		protected ResultBO requestShare(Object... params) {
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("relationId", relationId);
			if(shareKind == 1)
				dataMap.put("shareType",1);
			else if(shareKind == 2)
	        	dataMap.put("shareType",2);
			else if(shareKind == 3)
				dataMap.put("shareType", 3);
			else if(shareKind == 4)
				dataMap.put("shareType", 4);
			else if(shareKind == 5)
				dataMap.put("shareType", 5);
			else if(shareKind == 6)
				dataMap.put("shareType", 6);
			else if(shareKind == 7)
				dataMap.put("shareType", 7);
			else if(shareKind == 8)
				dataMap.put("shareType", 8);
			// Holds the text taken from the edit box in onClick.
			dataMap.put("content", content);
			String data = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.addShare, dataMap), ServiceInterface.addShare);
			ResultBO r = ApiHelper.fromJson(data, ResultBO.class);
			return r;
		}

		@Override
		public void onResult(Object result) {
			// A null reply is ignored, so no message is shown and the activity stays open.
			if(result != null) {
				handleResult((ResultBO)result);
			}
		}
		public void handleResult(ResultBO result) {
			int resultId = result.getResultId();
			// On success, starts ShareTypeTask and the platform 6 count, closes the activity and
			// shows any experience points earned.
			if(resultId == 1)  {
				new ShareTypeTask().execute();
		        if (App.currentUser != null && App.currentUser.getUserId() > 0)
		        	new ShareCountTask().execute(6);
				UiUtils.closeActivity(ShareActivity.this);
				UiUtils.hideKeyboard(titleBar);
				ResultDataBO mi = ApiHelper.fromJson(result.getResultData(), ResultDataBO.class);
				if (mi != null) {
					if (mi.experience_num != 0)
						UiUtils.showMessage(ShareActivity.this, "+" + mi.experience_num + "点经验");
				}
			}		
			// The server message is shown whatever the resultId, including after a success.
			String msg = result.getResultMsg();			
			if(!TextUtils.isEmpty(msg)){
				UiUtils.showMessage(ShareActivity.this, result.getResultMsg());
			}
		}		
	}
	

	/**
	 * On success, starts ShareTypeTask and, for a logged-in user, reports platform 3. Success,
	 * error and cancel all finish the activity, and onStart does nothing.
	 */
	private class SinaListener implements ShareManager.ShareCallback { // 新浪

		@Override
		public void onSuccess(SHARE_MEDIA media) {
			new ShareTypeTask().execute();
	        if (App.currentUser != null && App.currentUser.getUserId() > 0)
	        	new ShareCountTask().execute(3);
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

	}
	
	/**
	 * Same as SinaListener, but reports platform 7.
	 */
	private class QQListener implements ShareManager.ShareCallback { // QQ

		@Override
		public void onSuccess(SHARE_MEDIA media) {
			new ShareTypeTask().execute();
	        if (App.currentUser != null && App.currentUser.getUserId() > 0)
	        	new ShareCountTask().execute(7);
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
	}
	
	/**
	 * Same as SinaListener, but reports platform 8.
	 */
	private class QZoneListener implements ShareManager.ShareCallback { // QQ空间

		@Override
		public void onSuccess(SHARE_MEDIA media) {
			new ShareTypeTask().execute();
	        if (App.currentUser != null && App.currentUser.getUserId() > 0)
	        	new ShareCountTask().execute(8);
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
	}
}
