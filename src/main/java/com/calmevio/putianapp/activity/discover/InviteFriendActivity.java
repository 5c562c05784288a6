/*
 * Lets the user edit a share text of up to 140 characters and send it through the channel chosen
 * by the "share_type" extra: Tencent Weibo ("2"), Sina Weibo ("1"), WeChat chat ("3"), WeChat
 * Moments ("5") or an in-app post ("4"). initView reads the extras and prepares the SDK handle
 * that channel needs. The title bar's send button reaches onClick, which dispatches to the
 * matching path. Background tasks read the activity's content, relationId, contentType and
 * thumbnail fields directly. For a WeChat link share with an image, the thumbnail is downloaded
 * first and shareToWeixin runs only after it arrives, while AddShareTask records external shares
 * with the backend.
 */
package com.calmevio.putianapp.activity.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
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
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class InviteFriendActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * The text watcher enforces this limit: above it the text turns red and the send button is
	 * disabled.
	 */
	public static final int MAX_TEXT_LENGTH = 140;
	
	/**
	 * Channel selector from the "share_type" extra. If it is null or matches no branch, no channel
	 * fields are set and the send click does nothing.
	 */
	private String shareType;
	/**
	 * Starts as the intent's "mContent" extra and is overwritten with the edited text on every
	 * send click. The tasks and shareToWeixin read this field.
	 */
	private  String content="" ;
	private TitleBar titleBar;
	private EditText inputEditText;
	private TextView wordCountView;
	
	private WbShareHandler weiboShareHandler;// 微博分享接口
	private String accessToken;
	private String expiresIn;
	
	private OAuthV2 tapiAuth;// 腾讯腾讯微博接口

	private IWXAPI wxApi;// 微信
	/**
	 * Owned by this activity and recycled in onDestroy. It is set by LoadThumbnailTask or, as a
	 * fallback, decoded from the logo resource.
	 */
	private Bitmap thumbnail=null;
	private int relationId;
	/**
	 * From the "type" extra, default 0. It is sent to the backend as shareType only for the values
	 * PostShareTask (1 to 7) or AddShareTask (1 to 4) match; any other value leaves the key out.
	 */
	private int contentType;//分享的类型
	/**
	 * From the "typeishadurl" extra, where 0 means plain text. onClick downloads a thumbnail for
	 * any non-zero value that has an image URL, but shareToWeixin builds a web page message only
	 * when the value is exactly 1.
	 */
	private int hasLinkFlag;
	private String imageUrl;
	private String linkUrl;
	
	/**
	 * Set on WeChat sends because those paths finish the activity, so AddShareTask's server
	 * message is not shown afterwards.
	 */
	private boolean suppressMessage = false;

	@Override
	protected void initView()
	{
		setContentView(R.layout.invite_friend_layout);

		Intent intent = getIntent();
		shareType = intent.getStringExtra("share_type");
		content = intent.getStringExtra("mContent");	
		relationId=intent.getIntExtra("relationId", 0);
		contentType=intent.getIntExtra("type", 0);//分享时需要上传的类型
		
		initTitleBar();

		// Each branch reads only the extras its channel uses. The Tencent branch keeps the OAuth
		// object passed as the serializable "oauth" extra, which stays null when the intent
		// carries no extras.
		if (shareType != null && shareType.equals("2"))
		{// 腾讯API
			Bundle bundle = intent.getExtras();
			if(bundle != null)
			{
				tapiAuth = (OAuthV2) intent.getExtras().getSerializable("oauth");
			}
			titleBar.setTitle("", this);
		} else if (shareType != null && shareType.equals("1"))
		{// 微博
			accessToken = intent.getStringExtra("token");
			expiresIn = intent.getStringExtra("expires_in");

			// Created and registered only for Sina Weibo. onNewIntent later passes the share
			// result back through this handler.
			weiboShareHandler = new WbShareHandler(this);
			weiboShareHandler.registerApp();
			weiboShareHandler.setProgressColor(0xff33b5e5);

			titleBar.setTitle("", this);
		} else if (shareType != null && shareType.equals("3"))
		{//微信
			hasLinkFlag = intent.getIntExtra("typeishadurl", 0);// 0：纯文本
			imageUrl = intent.getStringExtra("imageurl");
			linkUrl = intent.getStringExtra("linkurl");
			// Prepared only for channel "3". shareToWeixin creates and registers a fresh instance
			// on every call, so channel "5" does not depend on this one.
			wxApi = WXAPIFactory.createWXAPI(this, "");
			wxApi.registerApp("");
			titleBar.setTitle("", this);
			
		} 
		else if (shareType != null && shareType.equals("4"))
		{//APP
			titleBar.setTitle("", this);
		}
		else if (shareType != null && shareType.equals("5"))
		{//朋友圈
			hasLinkFlag = intent.getIntExtra("typeishadurl", 0);
			imageUrl = intent.getStringExtra("imageurl");//图片地址
			linkUrl = intent.getStringExtra("linkurl");//链接
			titleBar.setTitle("", this);
			
		}
		
		wordCountView = (TextView) findViewById(R.id.wenzi_num);
		inputEditText = (EditText) findViewById(R.id.invite_et);
		inputEditText.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence str, int start, int lengthBefore, int lengthAfter)
			{
				// Example: 100 characters shows 40 left with black text; 150 characters turns the
				// text red, disables the button and shows 0, because leftLen stays at 0 past the
				// limit.
				int len = inputEditText.length();
				int leftLen = 0;
				if (len <= MAX_TEXT_LENGTH)
				{
					leftLen = MAX_TEXT_LENGTH - len;
					inputEditText.setTextColor(Color.BLACK);
					if (!titleBar.rightButton.isEnabled())
					{
						titleBar.rightButton.setEnabled(true);
					}
				} else
				{
					inputEditText.setTextColor(Color.RED);
					if (titleBar.rightButton.isEnabled())
					{
						titleBar.rightButton.setEnabled(false);
					}
				}
				
				// This runs after the branch above and overrides it, so an empty text always
				// leaves the send button disabled.
				if( inputEditText.length()==0)
				{
					titleBar.rightButton.setEnabled(false);
				}
				
				wordCountView.setText("" +leftLen + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}

		});
		
		// Setting the prefilled text fires onTextChanged, so the counter and button state match
		// the initial text. The cursor is then moved to the end.
		if(!TextUtils.isEmpty(content))
		{
			inputEditText.setText(content);
			inputEditText.setSelection(inputEditText.length());
		}

	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
	    super.onNewIntent(intent);

	    // Sina Weibo returns its share result to this activity as a new intent. doResultIntent
	    // reads it and calls one of the three callbacks. Each callback shows a message and
	    // finishes, and only success records the share through AddShareTask.
	    weiboShareHandler.doResultIntent(intent, new WbShareCallback() 
	    {
	      public void onWbShareSuccess()
	      {
			InviteFriendActivity.this.runOnUiThread(new Runnable()
			{

				public void run()
				{
					//上传分享的记录到后端
					new AddShareTask().execute();
							
					UiUtils.showMessage(InviteFriendActivity.this, "");
					InviteFriendActivity.this.finish();
				}
			});
	  
	      }

	      public void onWbShareCancel() 
	      {
	    	  InviteFriendActivity.this.runOnUiThread(new Runnable()
			{

				
				public void run()
				{
					
					UiUtils.showMessage(InviteFriendActivity.this, "");
					InviteFriendActivity.this.finish();
				}
			});
	      }

	      public void onWbShareFail()
	      {
	    	  InviteFriendActivity.this.runOnUiThread(new Runnable()
			{

				
				public void run()
				{
					UiUtils.showMessage(InviteFriendActivity.this, "");
					InviteFriendActivity.this.finish();
				}
			});
	      }
	    });
	}

	@Override
	protected void onDestroy()
	{
	
		// Frees the thumbnail's pixel memory and drops the reference so the recycled bitmap is not
		// reused.
		if (thumbnail != null)
		{
			thumbnail.recycle();
			thumbnail = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		 
	}

	private void initTitleBar()
	{
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setBackButton(this);
		titleBar.setRightButton(this, this, R.drawable.titlebar_icon_share_style_);// 顶部右上角分享按钮
	}

	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.right_titlebar_layout:
				UiUtils.hideKeyboard(inputEditText);
				// Captured before dispatch because every task reads the content field rather than
				// taking the text as an argument.
				content = inputEditText.getText().toString();

				if (shareType != null && shareType.equals("2"))
				{							
					// The activity finishes at once, so the Tencent post and the backend record
					// both complete in the background after it closes.
					new TapiShareTask().execute();
					finish();
					
					//上传分享的记录到后端
					new AddShareTask().execute();
					
				} else if (shareType != null && shareType.equals("1"))
				{// 微博
					WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
					
					TextObject textObject = new TextObject();
					textObject.text = content;
					weiboMessage.textObject = textObject;
					// The share result comes back later through onNewIntent, which is also where
					// this share gets recorded.
					weiboShareHandler.shareMessage(weiboMessage,false);
				} else if (shareType != null && (shareType.equals("3") || shareType.equals("5")))
				{// 微信、朋友圈
					// With a link flag and an image URL, sharing waits for LoadThumbnailTask to
					// download the image. Otherwise it shares at once, using the held thumbnail or
					// the logo.
					if(hasLinkFlag != 0&& !TextUtils.isEmpty(imageUrl))
					{
						new LoadThumbnailTask(this, R.string.share_loading, R.string.posting_data_fail).execute(new String[]{imageUrl});
					}else
					{
						shareToWeixin(content);
					}
					suppressMessage = true;
					
					//上传分享的记录到后端
					new AddShareTask().execute();
					
				} 
				else if(shareType!=null&&shareType.equals("4"))
				{
					 //APP 分享
					if ((App.currentUser != null) && (App.currentUser.getUserId() > 0)) 
					{
						new PostShareTask(this,R.string.posting_data,R.string.posting_data_fail).execute();
					} else 
					{
						UiUtils.startIntent(this, new Intent(this, Login.class));
					}
				}

		}

	}

	/**
	 * 将图片裁剪为正方形并缩放成80x80的JPEG缩略图
	 */
	private static byte[] compressThumbnail(Bitmap imageBmp, boolean needRecycle)
	{
		byte[] sendbuf = null;
		// 缩小图片
		int scale_width = 80;
		int scale_height = 80;

		Bitmap posterimage = Bitmap.createBitmap(scale_width, scale_height, Bitmap.Config.RGB_565);
		Canvas cans = new Canvas(posterimage);

		// Takes a square whose side is the shorter dimension, anchored at the top-left corner, and
		// scales it to 80x80. Example: a 300x200 image uses source rect (0,0,200,200).
		int src_width2;
		int src_height2;
		if (imageBmp.getHeight() > imageBmp.getWidth())
		{
			src_width2 = imageBmp.getWidth();
			src_height2 = imageBmp.getWidth();
		} else
		{
			src_width2 = imageBmp.getHeight();
			src_height2 = imageBmp.getHeight();
		}

		Rect src_poster2 = new Rect(0, 0, src_width2, src_height2);
		Rect dst_poster2 = new Rect(0, 0, scale_width, scale_height);
		cans.drawBitmap(imageBmp, src_poster2, dst_poster2, null);
		// The source is recycled only on request. shareToWeixin passes false because the thumbnail
		// field keeps the bitmap until onDestroy.
		if (needRecycle) imageBmp.recycle();

		ByteArrayOutputStream outStream_poster2 = new ByteArrayOutputStream();
		// Only the JPEG bytes are needed, so the RGB_565 canvas bitmap is recycled right after
		// compressing.
		posterimage.compress(Bitmap.CompressFormat.JPEG, 100, outStream_poster2);
		posterimage.recycle();

		sendbuf = outStream_poster2.toByteArray();
		try
		{
			// Closing a ByteArrayOutputStream has no effect, so any exception is ignored.
			outStream_poster2.close();
		} catch (Exception e)
		{
			
		}

		return sendbuf;
	}

	private void shareToWeixin(String text)
	{
		// Recreated on every call, so the channel "5" path works even though initView never
		// created the API for it.
		wxApi = WXAPIFactory.createWXAPI(this, "");
		wxApi.registerApp("");

		// Empty text returns here without sending anything and without finishing the activity.
		if (text == null || text.length() == 0) return;

		WXMediaMessage msg = new WXMediaMessage();

		// Only flag 1 builds a link card with a title, a thumbnail and a description. Any other
		// value sends a plain text object, even if a thumbnail was downloaded.
		if(hasLinkFlag==1)
		{
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = linkUrl;
			msg.mediaObject = webpage;
			msg.title = text;
			
			if(thumbnail==null)
			{
				thumbnail=BitmapFactory.decodeResource(getResources(), R.drawable.logo);
			}
			msg.thumbData = compressThumbnail(thumbnail,false);
			msg.description = text;
		}else
		{
			WXTextObject textObject = new WXTextObject();
			textObject.text = text;
			msg.mediaObject = textObject;
			msg.description = text;
		}
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is "text" followed by the current millisecond count, which keeps the
		// ids of successive requests distinct.
		req.transaction = buildTransactionId("text");
		req.message = msg;
		
		// Channel "5" posts to Moments; channel "3" and any other value send to a chat.
		if(shareType!=null&&shareType.equals("5"))
		{
			req.scene = SendMessageToWX.Req.WXSceneTimeline;//分享到朋友圈
		}else
		{
			req.scene = SendMessageToWX.Req.WXSceneSession;//分享给微信好友
		}
		

		wxApi.sendReq(req);

		// The activity closes right after the request is handed to WeChat, whether or not the user
		// completes the share.
		finish();
	}

	private String buildTransactionId(String tx)
	{
		// A null prefix yields only the millisecond count.
		return tx == null ? String.valueOf(System.currentTimeMillis()) : (tx + System.currentTimeMillis());
	}

	/**
	 * Handles a Sina Weibo request response: a non-empty body without "error_code" counts as
	 * success and runs an empty UI action, and anything else is parsed for its error fields and
	 * shown.
	 */
	private class WeiboRequestListener implements RequestListener
	{
		private String errorText;

		@Override
		public void onComplete(String response)
		{
			if (!TextUtils.isEmpty(response) && !response.contains("error_code"))
			{
				InviteFriendActivity.this.runOnUiThread(new Runnable()
				{

					
					public void run()
					{
					}
				});

			} else
			{
				try
				{
					// A body that is not JSON, or that lacks either key, throws here and is only
					// logged.
					final JSONObject json = new JSONObject(response);
					String error = json.getString("error");
					final String errorCode = json.getString("error_code");
					errorText = "error_code: " + errorCode + "error_message: " + error;
					
					InviteFriendActivity.this.runOnUiThread(new Runnable()
					{

						public void run()
						{
							UiUtils.showMessage(InviteFriendActivity.this, errorText);
						}
					});
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException arg0)
		{
		}

	}

	private class TapiShareTask extends AsyncTask<Void, Void, ResultBO>
	{

		@Override
		protected ResultBO doInBackground(Void... params)
		{
			try
			{
				TAPI tapi = new TAPI("");
				// Posts the content through the Tencent API in "json" format. A response with a
				// non-null "data" field counts as success, and any other response shows the other
				// message.
				String response = tapi.add(tapiAuth, "json", content, "");
				JSONObject jsonObj = new JSONObject(response);
				if (jsonObj != null && !jsonObj.isNull("data"))
				{
					
					InviteFriendActivity.this.runOnUiThread(new Runnable()
					{

						public void run()
						{
							UiUtils.showMessage(InviteFriendActivity.this, "");
						}
					});
				} else
				{
					InviteFriendActivity.this.runOnUiThread(new Runnable()
					{

						public void run()
						{
							UiUtils.showMessage(InviteFriendActivity.this, "");
						}
					});
				}
				tapi.shutdownConnection();

			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// Always returns null; all user feedback comes from the runOnUiThread calls above.
			return null;
		}

	}
	
	/**
	 * Downloads the share image, then continues the WeChat share with the loaded bitmap, or with
	 * the logo if the download returns null.
	 */
	private class LoadThumbnailTask extends LoadingTask
	{
		public LoadThumbnailTask(Context context, int resTitleId, int resMessageId)
		{
			super(context, resTitleId, resMessageId);
		}
		
		@Override
		protected Object doInBackground(Object[] params)
		{
			return loadBitmap((String[])params);
		}

		@Override
		public void onResult(Object result)
		{
			Bitmap bitmap = (Bitmap)result;
			onBitmapLoaded(bitmap);
		}

		protected Bitmap loadBitmap(String ... params)
		{
			// Only the first URL is used.
			return ImageUtil2.downloadBitmap(params[0]);
		}
		
		public void onBitmapLoaded(Bitmap result)
		{
			if(result!=null)
			{
				thumbnail = result;
			}else
			{
				thumbnail=BitmapFactory.decodeResource(getResources(), R.drawable.logo);
			}
			
			shareToWeixin(content);
		}
	}
	
	/**
	 * Posts an in-app share of the edited content to the addShare service, tied to relationId.
	 */
	private class PostShareTask extends LoadingTask
	{

		@Override
		public void onResult(Object result)
		{
			ResultBO bo = (ResultBO)result;
			showResult(bo);
		}

		public PostShareTask(Context context, int resTitleId, int resMessageId)
		{
			super(context, resTitleId, resMessageId);
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			return requestShare(params);
		}

		protected ResultBO requestShare(Object ... params)
		{
			ServiceInterface requestUrl = ServiceInterface.addShare;
			HashMap<String, Object> paraMap = new HashMap<String, Object>();
			paraMap.put("relationId", relationId);
			// Copies contentType 1 to 7 through unchanged as shareType (for example 3 becomes 3).
			// A value of 0 or 8 leaves the key out.
			if(contentType==1)
			{
				paraMap.put("shareType", 1);
			}else if(contentType==2)
			{
				paraMap.put("shareType", 2);
			}else if(contentType==3)
			{
				paraMap.put("shareType", 3);
			}
			else if(contentType==4)
			{
				paraMap.put("shareType", 4);
			}
			else if(contentType==5)
			{
				paraMap.put("shareType", 5);
			}
			else if(contentType==6)
			{
				paraMap.put("shareType", 6);
			}
			else if(contentType==7)
			{
				paraMap.put("shareType", 7);
			}
			paraMap.put("content", content);
			// The request is encoded, posted synchronously on the background thread, and the reply
			// is parsed into a ResultBO.
			String jsonParam = RequestEncoder.encode(requestUrl,paraMap);
			String result = ApiClient.postSync(jsonParam, requestUrl);
			return ApiHelper.fromJson(result, ResultBO.class);
		}

		public void showResult(ResultBO bo)
		{
			if (bo != null)
			{
				// Result id 1 counts as success. The keyboard is hidden, and any non-zero
				// experience gain from the result data is shown. The server message that follows
				// is shown either way.
				if (bo.getResultId() == 1)
				{

					UiUtils.toggleKeyboardIfActive(InviteFriendActivity.this);
					UiUtils.hideKeyboard(inputEditText);
					ResultDataBO dataBo = ApiHelper.fromJson(bo.getResultData(), ResultDataBO.class);
					if (dataBo != null && dataBo.experience_num != 0)
					{
						UiUtils.showMessage(InviteFriendActivity.this, "+" + dataBo.experience_num + "");
					}
				}

				if (!TextUtils.isEmpty(bo.getResultMsg()))
				{
					UiUtils.showMessage(InviteFriendActivity.this, bo.getResultMsg());
				}

			}

		}

	}
	
	/**
	 * 上传分享的记录到后端
	 *
	 */
	private class AddShareTask extends AsyncTask<Void, Void, ResultBO>
	{

		@Override
		protected ResultBO doInBackground(Void... params)
		{
			// Records an external share with addShareOther. The request carries only shareType,
			// and only for contentType 1 to 4; it sends neither relationId nor the text.
			ServiceInterface requestUrl = ServiceInterface.addShareOther;
			HashMap<String, Object> paraMap = new HashMap<String, Object>();
			if(contentType==1)
			{
				paraMap.put("shareType", 1);
			}else if(contentType==2)
			{
				paraMap.put("shareType", 2);
			}else if(contentType==3)
			{
				paraMap.put("shareType", 3);
			}else if(contentType==4)
			{
				paraMap.put("shareType", 4);
			}

			String jsonParam = RequestEncoder.encode(requestUrl,paraMap);
			String result = ApiClient.postSync(jsonParam, requestUrl);
			return ApiHelper.fromJson(result, ResultBO.class);
		}
		
		@Override
		protected void onPostExecute(ResultBO result)
		{
			showShareResult(result);
		}

		protected void showShareResult(ResultBO bo) 
		{
			// Calls AsyncTask's default onPostExecute. The server message is then shown unless a
			// WeChat send set suppressMessage.
			super.onPostExecute(bo);
			
			if (bo != null)
			{
				if (!TextUtils.isEmpty(bo.getResultMsg()))
				{
					if(!suppressMessage)
					{
						UiUtils.showMessage(InviteFriendActivity.this, bo.getResultMsg());
					}
				}

			}
	

		}

	}
}
