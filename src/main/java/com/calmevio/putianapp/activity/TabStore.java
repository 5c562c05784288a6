/*
 * Shows one store as a tab screen: a store-info tab always, plus product and discount tabs when
 * the store's flags equal 1, each tab an activity that receives the StoreBO as the "storeBO"
 * extra. The store arrives in the intent as a serialized StoreBO or as an int id; when it has no
 * name, loadStoreInfo fetches it and updates the title and share text, but does not rebuild the
 * tabs. The title bar's share button opens a popup whose choices launch ShareActivity, an SMS
 * composer, or, when no usable Tencent or Sina Weibo token is held, an OAuth login. That login's
 * result comes back through onActivityResult or WeiboAuthListener and then starts sharing.
 */
package com.calmevio.putianapp.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.showputian.ShowPutianSharePopup;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.StoreBO;
import com.calmevio.putianapp.util.ActivityRegistry;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.SinaTokenStore;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动对应的选项卡内容.
 * 
 */
public class TabStore extends TabActivity implements TabHost.OnTabChangeListener{
	/**
	 * Obtained in onCreate only after setContentView; setupTabs and addTab rely on it being set.
	 */
	private TabHost tabHost;
	private TitleBar titleBar;
	private ShowPutianSharePopup shareDialog;
	/**
	 * Replaced by a successful loadStoreInfo response, but tabs already built keep the instance
	 * they were given.
	 */
	private StoreBO storeBO;
	/**
	 * Read from the "postion" extra, default 0; onCreate selects a tab when it is above 0,
	 * setupTabs only when it is -1.
	 */
	private int tabPosition = 0;
	//判断是在主页面还是在购物车
	private int shoppingTabFlag = 0;
	/**分享内容*/
	private String shareText;
	
	private String downloadUrl = "http://www.app-download.example/download/main/download.action";
	private String clientId = "";
	private String clientSecret = "";
	/**
	 * tencentOAuth is the unauthorized config sent to the authorize web view and then replaced by
	 * its result; tencentOAuthToken is the stored one reread in onStart and used directly when its
	 * status is 0.
	 */
	private OAuthV2 tencentOAuth,tencentOAuthToken;
	//sina weibo
	public static Oauth2AccessToken sinaAccessToken;
	//新浪微博SDK提供的验证类
	private SsoHandler ssoHandler;
	
	/**
	 * Registered through WbSdk.install in onCreate, before any SsoHandler is created by the share
	 * listener.
	 */
	private AuthInfo weiboAuthInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "storeBO" extra may be a serialized StoreBO or an int id; an int makes the cast
		// throw, so the catch builds a StoreBO from the id, while an absent extra leaves storeBO
		// null, which initTitleBar and setupTabs test for.
		try{
			storeBO = (StoreBO)this.getIntent().getSerializableExtra("storeBO");
		}catch(Exception e){
			storeBO = new StoreBO();
			// 传入的是店铺ID
			if (this.getIntent().getIntExtra("storeBO", -1)>0) {
				storeBO.setStoreId(this.getIntent().getIntExtra("storeBO", -1));
			}
		}
		
		tabPosition = this.getIntent().getIntExtra("postion", 0);
		shoppingTabFlag = this.getIntent().getIntExtra("ShoppingFragment", 0);
		// The layout must be set before initTitleBar finds the title bar and getTabHost finds the
		// tab host.
		this.setContentView(R.layout.tab_store_activity);
		ActivityRegistry.getInstance().addActivity(this);
		initTitleBar();
		tabHost = getTabHost();
		setupTabs();
		
		// Tabs are added as info, product, discount, so with both flags set index 2 is the
		// discount tab; otherwise index 1 is whichever second tab exists.
		if(tabPosition > 0){
			if(storeBO.getIsHadDiscount() > 0 && storeBO.getIsHadGood() > 0){
				tabHost.setCurrentTab(2);
			}else{
				tabHost.setCurrentTab(1);
			}
		}
		// Built from the name known now and rebuilt when loadStoreInfo succeeds; the Sina and
		// Tencent login callbacks and ShareTask send this text, while the popup choices send
		// storeBO.getShareText().
		shareText = "我在12580惠生活客户端发现一家给力的的店铺——"+ storeBO.getStoreName()
				+ "，点击下载安装 http://api.app-download.example/putianapp_latest.apk 和我一起购物吧！";
		tencentOAuth = new OAuthV2(downloadUrl);
		tencentOAuth.setClientId(clientId);
		tencentOAuth.setClientSecret(clientSecret);
		OAuthV2Client.getQHttpClient().shutdownConnection();
		
		// sina weibo
		weiboAuthInfo = new AuthInfo(this, "", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,"
				+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,"
				+ "invitation_write");
		// Must run before the first SsoHandler is created in the share listener.
		WbSdk.install(this, weiboAuthInfo);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate so the registry drops this activity when it is
		// destroyed.
		ActivityRegistry.getInstance().removeActivity(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Reread every time the activity becomes visible, so tokens saved while it was in the
		// background are picked up before the next share.
		tencentOAuthToken = TencentTokenStore.readOAuth(this);
		sinaAccessToken = SinaTokenStore.getSinaToken(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Applies the close animation as the activity leaves the foreground.
		this.overridePendingTransition(R.anim.activity_close_enter,R.anim.activity_close_exit);
	}
	
	private void initTitleBar(){
		titleBar = (TitleBar)this.findViewById(R.id.titlebar);
		// With a name the title is set at once; without one the title waits for loadStoreInfo.
		if(storeBO != null){
			if(storeBO.getStoreName() != null && storeBO.getStoreName().length()>0){
				titleBar.setTitle(storeBO.getStoreName(), this);
			}else{
				loadStoreInfo(storeBO.getStoreId());
			}
		}
		titleBar.setBackButton(this);
		titleBar.setRightButton(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is built once and reused; touching outside its choices dismisses it.
				if(shareDialog==null){
					shareDialog= new ShowPutianSharePopup( 
						TabStore.this,shareClickListener, 
						new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								//取消分享
								shareDialog.dismiss();
								return false;	
							}},false);
				}
				String smsShareText="";
				if(storeBO!=null&&storeBO.getShareText()!=null){
					smsShareText = storeBO.getShareText();
				}
				shareDialog.setShareInfo(0,
						4,
						4,
						"",
						smsShareText,//短信
						"",
						"",
						0,
						1
				);
				shareDialog.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}, R.drawable.title_share);
	}
	
	/**
	 * Posts the encoded store id; on resultId 1 it parses resultData into a StoreBO, replaces the
	 * field, rebuilds shareText and sets the title, otherwise it shows resultMsg; a null parse
	 * result is ignored.
	 */
	public void loadStoreInfo(int storeId){
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("storeId", storeId);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getStoreInfo, params),
				ServiceInterface.getStoreInfo, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// Empty content skips decoding and goes to fromJson unchanged.
						if(!TextUtils.isEmpty(content))
						{
							content = RequestEncoder.decode(content);
						}
						ResultBO result  = ApiHelper.fromJson(content, ResultBO.class);
						if(result != null){
							if(result.getResultId() == 1){
								// This local shadows the field, so the field is assigned through
								// TabStore.this.
								StoreBO storeBO = ApiHelper.fromJson(result.getResultData(), StoreBO.class);
								if(storeBO != null){
									TabStore.this.storeBO = storeBO;
									shareText = "我在12580惠生活客户端发现一家给力的的店铺——"+ storeBO.getStoreName()
											+ "，点击下载安装 http://api.app-download.example/putianapp_latest.apk 和我一起购物吧！";
									titleBar.setTitle(storeBO.getStoreName(), TabStore.this);
								}
							}else{
								UiUtils.showMessage(TabStore.this, result.getResultMsg());
							}
						}
					}
		});
	}
	
	/**
	* 点击分享按钮事件
	*/
	private View.OnClickListener shareClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every choice closes the popup first; the target is then picked by the clicked view's
			// id.
			shareDialog.dismiss();
			switch(v.getId()) { 
			case R.id.layout_weixinFriend:
				//微信好友
				Intent intent5 = new Intent(TabStore.this, ShareActivity.class);
				intent5.putExtra("share_type", "5");
				intent5.putExtra("mContent", storeBO.getShareText());
				UiUtils.startIntent(TabStore.this,intent5);
				shareDialog.dismiss();
			break;
			case R.id.layout_weixin:
				Intent intent3 = new Intent(TabStore.this, ShareActivity.class);
				intent3.putExtra("share_type", "3");
				intent3.putExtra("mContent", storeBO.getShareText());
				UiUtils.startIntent(TabStore.this,intent3);
				shareDialog.dismiss();
			break; 
			case R.id.layout_duanxin:
				// An smsto: URI with no recipient opens the SMS composer with the body prefilled.
				Uri smsuri = Uri.parse("smsto:");
				Intent intentDuanxin = new Intent(Intent.ACTION_SENDTO, smsuri);
				intentDuanxin.putExtra("sms_body", storeBO.getShareText());
				UiUtils.startIntent(TabStore.this,intentDuanxin);
				break; 
			case R.id.layout_tencent://分享到腾讯微博
				// Status 0 counts as authorized; otherwise the authorize web view starts with
				// request code 2, which onActivityResult handles.
				if(tencentOAuthToken != null && tencentOAuthToken.getStatus() == 0){
					Intent intent = new Intent(TabStore.this, ShareActivity.class);
					intent.putExtra("mContent", storeBO.getShareText());
					intent.putExtra("share_type", "2");
					intent.putExtra("oauth", tencentOAuthToken);
					UiUtils.startIntent(TabStore.this,intent);
				}else{
					Intent intent = new Intent(TabStore.this , OAuthV2AuthorizeWebView.class);
					intent.putExtra("oauth", tencentOAuth);
					startActivityForResult(intent, 2);
				}
			break;
			case R.id.layout_friend:
				Intent intentWeChat = new Intent(TabStore.this, ShareActivity.class);
				intentWeChat.putExtra("share_type", "4");
				intentWeChat.putExtra("mContent",  storeBO.getShareText());
				// Unlike the other ShareActivity targets, this one also passes the store id and
				// type 4.
				intentWeChat.putExtra("relationId", storeBO.getStoreId());
				intentWeChat.putExtra("type", 4);
				UiUtils.startIntent(TabStore.this,intentWeChat);
				shareDialog.dismiss();
				break;
			case R.id.layout_sina://分享到新浪微博
				// The token and expiry sent to ShareActivity come from the "sina_values"
				// preferences, not from sinaAccessToken itself.
				if(sinaAccessToken.isSessionValid()){
						SharedPreferences settings = getSharedPreferences(
								"sina_values", Context.MODE_APPEND);
						String token = settings.getString("token", "");
						String expires_in = settings.getString("expires_in", "");
						Intent intentSina = new Intent(TabStore.this, ShareActivity.class);
						intentSina.putExtra("mContent", storeBO.getShareText());
						intentSina.putExtra("token", token);
						intentSina.putExtra("expires_in", expires_in);
						intentSina.putExtra("share_type", "1");
						UiUtils.startIntent(TabStore.this,intentSina);
				}else{
					// Kept in a field so onActivityResult can forward the login result to it.
					ssoHandler = new SsoHandler(TabStore.this);
					//认证回调
					ssoHandler.authorize(new WeiboAuthListener());
				}
				break;
			}
		}
	};
	
	/**
	 * On success it rebuilds the token from the returned bundle and, if valid, starts a nickname
	 * lookup, saves token, values and uid, then opens ShareActivity with shareText; cancel and
	 * failure do nothing.
	 */
	private class WeiboAuthListener implements WbAuthListener {

		@Override
		public void onSuccess(final Oauth2AccessToken accessToken) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bundle values =accessToken.getBundle();
					String token = values.getString("access_token");
					String expires_in = values.getString("expires_in");
					
					sinaAccessToken = new Oauth2AccessToken(token, expires_in);
					String uid = values.getString("uid");
					if(sinaAccessToken.isSessionValid()){
						// The lookup runs asynchronously; its reply goes to weiboRequestListener,
						// so sharing starts without waiting for the name.
						new  UsersAPI(TabStore.this, "",
								sinaAccessToken).show(Long.parseLong(uid),
								weiboRequestListener);
						// 保存sina token
						SinaTokenStore.saveSinaToken(TabStore.this, sinaAccessToken);
						
						SinaTokenStore.saveSinaValues(TabStore.this, token, expires_in);
						// 保存sina uid
						SinaTokenStore.saveSinaUid(TabStore.this, uid);
						
						Intent intentSina = new Intent(TabStore.this,
								ShareActivity.class);
						intentSina.putExtra("mContent", shareText);
						intentSina.putExtra("token", token);
						intentSina.putExtra("expires_in", expires_in);
						intentSina.putExtra("share_type", "1");
						UiUtils.startIntent(TabStore.this, intentSina);
					}
				}
			});
		}

		@Override
		public void cancel() {
		}

		@Override
		public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
			
		}
	}
	/** 微博 OpenAPI 回调接口，读取用户昵称 */
	RequestListener weiboRequestListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// Empty replies are skipped; a reply without "name" only logs the JSON error and
			// leaves App.weiboName unchanged.
			if (!response.equals("")) {
				try {
					JSONObject json = new JSONObject(response);

					App.weiboName = json.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException arg0) {
		}
	};
	/**
	 * Every result goes to ssoHandler once a Sina login has been started; only request code 2 with
	 * result code 2 is treated as the Tencent web view's reply.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (requestCode == 2 && resultCode == 2) {
			tencentOAuth = (OAuthV2) data.getExtras().getSerializable("oauth");
			if (tencentOAuth.getStatus() == 0) {
				// The nickname fetch runs in the background while the token is saved and sharing
				// starts at once.
				new FetchNicknameTask().execute(tencentOAuth);
				// 保存腾讯微博authtoken
				TencentTokenStore.saveOAuth(TabStore.this, tencentOAuth);
				Intent intent = new Intent(TabStore.this,
						ShareActivity.class);
				intent.putExtra("mContent", shareText);
				intent.putExtra("share_type", "2");
				intent.putExtra("oauth", tencentOAuth);
				UiUtils.startIntent(TabStore.this, intent);
			}
		}
	}
	
	/**
	 * Tab order fixes the indexes: info is 0, product is 1 when present, discount follows. With
	 * tabPosition -1 on the main page, both flags select index 2 and only goods selects index 1;
	 * from the shopping cart (flag 1) goods selects index 1.
	 */
	private void setupTabs() {
		//商家信息
		addTab("", StoreInfoTab.class);
		if(storeBO != null){
			if(storeBO.getIsHadGood() == 1){
				//产品
				addTab("", ProductTab.class);
			}
			if(storeBO.getIsHadDiscount() == 1){
				//优惠
				addTab("", StoreDiscountTab.class);
			}
			if (shoppingTabFlag == 0) {
				if (storeBO.getIsHadGood() == 1
						&& storeBO.getIsHadDiscount() == 1 && tabPosition == -1) {
					tabHost.setCurrentTab(2);
				} else {
					if (storeBO.getIsHadGood() == 1 && tabPosition == -1) {
						tabHost.setCurrentTab(1);
					}
				}
			} else {
				if (shoppingTabFlag == 1 && storeBO.getIsHadGood() == 1 && tabPosition == -1) {
					tabHost.setCurrentTab(1);
				}
			}
		}
	}
	
	/**
	 * Every tab's content is an activity started with the current storeBO; the tag is "tab" plus
	 * the title.
	 */
	private void addTab(String title,Class<?>  clazz){
		Intent intent = new Intent(this,clazz);
		intent.putExtra("storeBO", storeBO);
		final TabHost.TabSpec spec = tabHost.newTabSpec("tab"+title);
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
		TextView titleBottom = (TextView)tabIndicator.findViewById(R.id.title);
		titleBottom.setText(title);
		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		tabHost.addTab(spec);
	}

	@Override
	public void onTabChanged(String tabId) {
		if(tabId.equals("xxx")){
		}
	}
	
	/**
	 * Runs addShareRecord off the UI thread and hands its ResultBO to onShareResult.
	 */
	private class ShareTask extends LoadingTask {
		
		public ShareTask(Context context,int drawableId, int decoratorId) {
			super(context, drawableId, decoratorId);
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			return addShareRecord(params);
		}

		@Override
		public void onResult(Object result) {
			onShareResult((ResultBO)result);
		}

		/**
		 * The params are ignored; the store id, share type 4 and shareText are posted
		 * synchronously and the reply is parsed into a ResultBO.
		 */
		protected ResultBO addShareRecord(Object... params){
			HashMap<String,Object> param = new HashMap<String,Object>();
			param.put("relationId", storeBO.getStoreId());//店铺ID
			param.put("shareType", 4);
			param.put("content", shareText);
			String jsonData = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.addShare, param),
					ServiceInterface.addShare);
			return ApiHelper.fromJson(jsonData, ResultBO.class);
		}
		
		public  void onShareResult(ResultBO result){
			// resultId 1 closes the popup; any non-empty message is shown whatever the outcome.
			if(result!=null){
				if(result.getResultId()==1){
					//操作成功. 分享成功， 关闭分享页面
					shareDialog.dismiss();
				}
				if(!TextUtils.isEmpty(result.getResultMsg())){
					UiUtils.showMessage(TabStore.this, result.getResultMsg());
				}
			}
		}
	}
	/**
	 * Reads the Tencent user's "nick" from the "data" object of the info reply; any exception
	 * leaves an empty name, the connection is shut down either way, and onPostExecute stores the
	 * result in App.nickName.
	 */
	private class FetchNicknameTask extends AsyncTask<OAuthV2, Void, String> {
		@Override
		protected String doInBackground(OAuthV2... params) {
			String nickName = "";
			UserAPI userAPI = new UserAPI("");
			try {
				String jsonData = userAPI.info(params[0], "json");
				JSONObject jsonObjectSrc = new JSONObject(jsonData);
				JSONObject jsonObjectData = new JSONObject(
						jsonObjectSrc.getString("data"));
				nickName = jsonObjectData.getString("nick");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			userAPI.shutdownConnection();
			return nickName;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			App.nickName = result;
		}

	}
	

}
