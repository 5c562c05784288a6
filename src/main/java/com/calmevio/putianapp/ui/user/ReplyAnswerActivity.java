/*
 * Shows a reply box that posts the typed text for a message id, with an optional emoji panel and a
 * photo path that uploads pictures as an answer. init reads the intent extras, binds the views
 * and, unless the type is 1, builds three emoji pages shown through EmojiPagerAdapter. The send
 * button runs sendComment, which posts asynchronously and closes the screen on success. The photo
 * button asks for permissions, opens the album with request code 99, and onActivityResult passes
 * the chosen paths through selectedImagePaths and submitAnswer to PostAnswerTask. resizeHandler
 * receives layout-size messages and hides the emoji panel when the layout shrinks.
 */
package com.calmevio.putianapp.ui.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caltezo.util.KeyboardUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.photoalbumshow2.PhotoAlbumShowActivity;
import com.calmevio.putianapp.basenew.BaseActivity;
import com.calmevio.putianapp.text.EmojiData;
import com.calmevio.putianapp.text.EmojiGridAdapter;
import com.calmevio.putianapp.text.EmojiSpanBuilder;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ResultDataBO;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.observer.EmptyObserver;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.TextAndTimeUtils;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageUtil;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.views.ResizeLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 回复
 */
public class ReplyAnswerActivity extends BaseActivity implements android.view.View.OnClickListener {
	private ImageView photoButton;
	// 输入框
	private EditText replyEditText;
	private String replyWho;
	// 表情按钮
	private Button emojiButton;
	// 表情布局
	private RelativeLayout emojiLayout;
	/**
	 * Pager that shows the three GridView pages from emojiPages. It is only set up when replyType
	 * is not 1.
	 */
	private ViewPager emojiPager;
	// 显示表情
	private ArrayList<GridView> emojiPages;
	// 发送
	private Button sendButton;
	// 新闻id
	private int newsId = -1;
	// 被回复用户的id
	private int replyUserId = -1;
	// 帖子id
	private int threadId = -1;
	// 是否是楼主回复
	private boolean isFloorReply;
	/**
	 * Value of the "type" extra, read in init. 1 hides the emoji button and skips building the
	 * emoji panel; any other value enables it.
	 */
	private int replyType;
	/**
	 * Sent as the "id" parameter by sendComment. It defaults to 0 when the extra is absent.
	 */
	private int messageId;
	/**
	 * -1 means no answer id; sendAnswer only adds "answerId" to the request when the value differs
	 * from -1.
	 */
	private int answerId = -1;
	private int questionId = -1;
	/**
	 * Reports its size changes, which init forwards to resizeHandler as what=1 messages.
	 */
	public ResizeLayout mainLayout;

	/**
	 * Only puts "type" and "message_id" into the intent, so every other extra read in init takes
	 * its default (for example newsId and threadId stay -1). The a5 enter animation pairs with the
	 * a3 exit animation used in closeWithAnimation.
	 */
	public static void start(Activity activity, int type, int messageId) {
		Intent intent = new Intent(activity, ReplyAnswerActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("message_id", messageId);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.a5, 0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_reply_answer;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		setTitleBarVisible(false);
		// The extra keys must match the callers' spelling exactly, including "isLouceng" and
		// "replay_who"; a key that is absent silently yields the default shown.
		replyType = getIntent().getIntExtra("type", 0);
		messageId = getIntent().getIntExtra("message_id", 0);
		newsId = getIntent().getIntExtra("newsId", -1);
		replyUserId = getIntent().getIntExtra("reply_user_id", -1);
		threadId = getIntent().getIntExtra("thread_id", -1);
		isFloorReply = getIntent().getBooleanExtra("isLouceng", false);
		replyWho = getIntent().getStringExtra("replay_who");
		answerId = getIntent().getIntExtra("answerId", -1);
		questionId = getIntent().getIntExtra("questionId", -1);

		mainLayout = (ResizeLayout)findViewById(R.id.main_layout);
		// A shrinking height sends arg1=2 and anything else sends 1, for example h=800 and
		// oldh=1400 gives 2. Only 2 causes resizeHandler to act, so a layout squeezed by something
		// such as the soft keyboard closes the emoji panel.
		mainLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				// 高度变小时为 2，否则为 1
				int change = 1;
				if (h < oldh) {
					change = 2;
				}
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = change;
				resizeHandler.sendMessage(msg);
			}
		});
		topView=findViewById(R.id.top_v);
		topView.setOnClickListener(this);
		photoButton = (ImageView) findViewById(R.id.zhi_anwser_detail_image_photo);
		photoButton.setOnClickListener(this);
		replyEditText = (EditText) findViewById(R.id.reply_et);
		emojiButton = (Button) findViewById(R.id.btn_emoji);

		sendButton = (Button) findViewById(R.id.comment_btn);
		sendButton.setOnClickListener(this);

		// For type 1, emojiLayout and emojiPages are never assigned and stay null. resizeHandler
		// checks emojiLayout for null for this reason.
		if (replyType == 1) {
			photoButton.setVisibility(View.GONE);
			emojiButton.setVisibility(View.GONE);
			sendButton.setText("回复");
		} else {
			photoButton.setVisibility(View.GONE);
			emojiButton.setVisibility(View.VISIBLE);
			sendButton.setText("回复");
			emojiButton.setOnClickListener(this);
			emojiLayout = (RelativeLayout) findViewById(R.id.emoji_layout);
			initEmojiPages();
			initEmojiPager();
		}
		// Posted through resizeHandler, so the keyboard toggle runs on the main thread 100 ms
		// after init returns.
		resizeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				UiUtils.toggleKeyboardIfActive(context);//自动弹出软键盘
			}
		},100);
	}

	/**
	 * 表情：具体implement
	 */
	private void initEmojiPages() {
		emojiPages = new ArrayList<GridView>();
		emojiPages.clear();
		LayoutInflater inflater = LayoutInflater.from(this);
		// Builds exactly three pages. Each adapter is given its page index, and the index is
		// captured in page so the click listener can map a cell to a code.
		for (int i = 0; i < 3; i++) {
			GridView view = (GridView) inflater.inflate(
					R.layout.emoji_gridview, null, false);
			view.setAdapter(new EmojiGridAdapter(this, i,displayMetrics));

			emojiPages.add(view);
			final int page = i;
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					/**
					 * position=20 以及第三页的 position=9 是删除键，不是表情
					 */
					if (position == 20 || (page == 2 && position == 9)) {
						String content = replyEditText.getText().toString();
						if (TextUtils.isEmpty(content)) {
							return;
						} else {
							// 获取当前光标的位置
							int cursorPostion = replyEditText
									.getSelectionStart();
							// 光标前没有内容时无可删除
							if (cursorPostion <= 0) {
								return;
							}
							// 表示是点击了最后一排的删除按钮
							String str = content.substring(0, cursorPostion);
							// When the character just before the cursor is "]" and a "[" comes
							// before it, the whole bracketed code back to the last "[" is deleted
							// as one unit.
							if (str.lastIndexOf("]") == str.length() - 1 && str.lastIndexOf("[") >= 0) {
								// Example: text "ab[smile]" with the cursor at 9 gives str ending
								// in "]" and lastIndexOf("[")=2, so characters 2..9 are removed
								// and "ab" remains.
								int zhen = str.lastIndexOf("[");
								Editable editable = replyEditText.getEditableText();
								editable.delete(zhen, cursorPostion);
							} else {
								// Otherwise only the single character before the cursor is
								// removed; with "abc" and the cursor at 3, range 2..3 is deleted,
								// leaving "ab".
								Editable editable = replyEditText.getEditableText();
								editable.delete(str.length() - 1,
										cursorPostion);
							}
							return;
						}
					}
					// The flat index is page * PAGE_SIZE + position, so cells on later pages
					// continue the numbering of earlier pages.
					String emojiCode = EmojiData.emojiCodes[page * EmojiData.PAGE_SIZE + position];
					int index = replyEditText.getSelectionStart();
					replyEditText.getText().insert(index, emojiCode);
					String text = replyEditText.getText().toString();
					// The whole text is rebuilt as spans at size 20 so every code renders as an
					// image. setText resets the cursor, so the next line moves it to just after
					// the inserted code; for example, index 4 and a code of length 6 puts the
					// cursor at 10.
					SpannableString ss = EmojiSpanBuilder.build(context, text, 20);
					replyEditText.setText(ss);
					replyEditText.setSelection(index + emojiCode.length());
				}

			});
		}
	}

	/**
	 * 表情：具体implement
	 */
	private void initEmojiPager() {
		emojiPager = (ViewPager) findViewById(R.id.emoji_vp);
		emojiPager.setAdapter(new EmojiPagerAdapter());
	}

	/**
	 * 表情：internal classes
	 */
	private class EmojiPagerAdapter extends PagerAdapter {

		/**
		 * Pages are reused from emojiPages rather than inflated here. instantiateItem returns the
		 * view itself, so isViewFromObject can compare by identity.
		 */
		@Override
		public int getCount() {
			return emojiPages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(emojiPages.get(position));
			return emojiPages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(emojiPages.get(position));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_emoji:
				// Toggles between panel and keyboard. Opening the panel hides the keyboard first,
				// then shows the panel and the keyboard icon 100 ms later. Closing it hides the
				// panel at once, then brings the keyboard back with the emoji icon. A keyboard
				// that shrinks the layout also closes the panel through resizeHandler.
				if (emojiLayout.getVisibility() == View.GONE) {
					UiUtils.hideKeyboard(v);
					resizeHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							emojiLayout.setVisibility(View.VISIBLE);
							emojiButton.setBackgroundResource(R.drawable.ic_keyboard);
						}
					},100);
				} else {
					emojiLayout.setVisibility(View.GONE);
					resizeHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							UiUtils.toggleKeyboardIfActive(context);
							emojiButton.setBackgroundResource(R.drawable.ic_emoji);
						}
					},100);
				}
				break;
			case R.id.comment_btn:
				// Invalid XML characters are removed before sending. If the raw text is non-empty
				// but nothing survives, the else branch shows the second hint instead of the
				// "enter content" hint.
				String str = TextAndTimeUtils.stripInvalidXmlChars(replyEditText.getText()
						.toString());
				if (!TextUtils.isEmpty(str)) {
					// A user counts as logged in only when currentUser exists and its id is above
					// 0; otherwise the login screen opens and nothing is sent.
					if (null != App.currentUser
							&& 0 < App.currentUser.getUserId()) {
						UiUtils.hideKeyboard(v);
						sendComment(str);
					} else {
						Intent intent = new Intent(activity, Login.class);
						UiUtils.startIntent(activity, intent);
						UiUtils.showMessage(activity, "请先登录");

					}
				} else {
					if ("".equals(replyEditText.getText().toString())) {
						UiUtils.showMessage(activity, "请输入回复内容");
					} else {
						UiUtils.showMessage(activity, "输入文字才能发布哦");
					}
				}
				break;
			case R.id.top_v:
				closeWithAnimation();
				break;
			case R.id.zhi_anwser_detail_image_photo://拍照或者添加图片
				if(null!=App.currentUser&&App.currentUser.getUserId()>0){
					// RxPermissions emits one Boolean for a multi-permission request, which is
					// true only when all three permissions are granted.
					new RxPermissions(activity).request(Manifest.permission.CAMERA,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new EmptyObserver() {
						@Override
						public void onNext(Object o) {
							handlePermission((Boolean) o);
						}
						public void handlePermission(Boolean granted) {
							if (granted) {
								// App.photoPickLimit is set to 1 and the shared selection is cleared
								// before the album opens, so photos picked earlier are not sent
								// again.
								App.photoPickLimit = 1;
								if (SelectedPhotos.paths != null){
									SelectedPhotos.paths.clear();
								}
								Intent intent = new Intent(context, PhotoAlbumShowActivity.class);
								intent.putExtra("issend", true);
								// Request code 99 is the case that onActivityResult handles.
								UiUtils.startIntentForResult(activity, intent, 99);
							} else {
								UiUtils.showMessage(context, context.getString(R.string.permission_err, "照相机相关"));
							}
						}
					});
				}else{
					Intent intent1 = new Intent(context, Login.class);
					UiUtils.startIntent((Activity) context, intent1);
					UiUtils.showMessage(context, "请先登录");
				}

				break;
			default:
				break;
		}
	}

	/**
	 * Posts "id" and "content" asynchronously and also passes hashCode() to ApiClient. An empty
	 * body skips decoding. resultId 1 shows success, adding experience points when they are
	 * non-zero, and closes the screen. -10 shows the server message and opens login. Any other id
	 * shows the server message, and an unparsable body shows a failure toast.
	 */
	private void sendComment(String content) {
		showLoading();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", messageId);
		params.put("content", content);
		ApiClient.postWithCallback(params, ServiceInterface.MessageReplyMessage, hashCode(), new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					dismissLoading();
					ResultBO resultBO;
					String result = response.body();

					result = TextUtils.isEmpty(result) ? result : RequestEncoder.decode(result);
					resultBO = ApiHelper.fromJson(result,
							ResultBO.class);
					if (resultBO != null) {
						if (resultBO.getResultId() == 1) {
							ResultDataBO resultDataBO = ApiHelper.fromJson(
									resultBO.getResultData(), ResultDataBO.class);
							if( resultDataBO!=null&&resultDataBO.experience_num!=0){
								UiUtils.showMessage(activity, "回复成功，+"+resultDataBO.experience_num+"经验值");
							}else{
								showToast("回复成功");
							}
							closeWithAnimation();
						} else if (resultBO.getResultId() == -10) {
							showToast( resultBO.getResultMsg());
							Intent intent = new Intent(context, Login.class);
							UiUtils.startIntent(activity, intent);
						} else {
							showToast(resultBO.getResultMsg());
						}
					} else {
						showToast("操作失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				try {
					dismissLoading();
					showToast("网络刚才在开小差，检查后再试吧");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 回复帖子
	 */
	private class ReplyThreadTask extends LoadingTask {
		private int threadId;
		private String replyText;
		private int replyMemberId;

		@Override
		public void onResult(Object result) {
			handleResult((ResultBO) result);
		}

		@Override
		protected ResultBO doInBackground(Object... params) {
			return sendReplyThread(params);
		}

		public ReplyThreadTask(Context context, int resStartedText,
				int resFailedText, int id, String str, int s) {
			super(context, resStartedText, resFailedText);
			this.threadId = id;
			this.replyText = str;
			this.replyMemberId = s;
		}

		protected ResultBO sendReplyThread(Object... params) {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("thread_id", threadId);
			paramsMap.put("reply_message", replyText);
			paramsMap.put("by_reply_member_id", replyMemberId);
			// The request body is built by RequestEncoder.encode from the service and map, and a
			// non-empty response is decoded before parsing.
			String result = ApiClient.postSync(
					RequestEncoder.encode(ServiceInterface.replyThread, paramsMap),
					ServiceInterface.replyThread);
			result = TextUtils.isEmpty(result) ? result : RequestEncoder.decode(result);
			return ApiHelper.fromJson(result, ResultBO.class);
		}

		public void handleResult(ResultBO resultBO) {
			if (resultBO != null) {
				if (resultBO.getResultId() == 1) {
					UiUtils.showMessage(ReplyAnswerActivity.this, "回复成功");
					closeWithAnimation();
				} else if (resultBO.getResultId() == 0) {
					UiUtils.showMessage(ReplyAnswerActivity.this, resultBO.getResultMsg());
				} else if (resultBO.getResultId() == -10) {
					UiUtils.showMessage(ReplyAnswerActivity.this, resultBO.getResultMsg());
					UiUtils.startIntent(ReplyAnswerActivity.this, new Intent(ReplyAnswerActivity.this, Login.class));
				}
			} else {
				UiUtils.showMessage(ReplyAnswerActivity.this, "网络刚才在开小差，检查后再试吧");
			}
		}
	}

	/**
	 * 回复新闻
	 */
	private class ReplyNewsTask extends LoadingTask {
		private int newsId;
		private String content;

		@Override
		public void onResult(Object result) {
			handleResult((ResultBO) result);
		}

		@Override
		protected ResultBO doInBackground(Object... params) {
			return sendReplyNews(params);
		}

		public ReplyNewsTask(Context context, int resStartedText,
				int resFailedText, int i, String str) {
			super(context, resStartedText, resFailedText);
			this.newsId = i;
			this.content = str;
		}

		protected ResultBO sendReplyNews(Object... params) {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("newsId", newsId);
			paramsMap.put("content", content);
			String result = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.replyNews, paramsMap), ServiceInterface.replyNews);
			result = TextUtils.isEmpty(result) ? result : RequestEncoder.decode(result);
			return ApiHelper.fromJson(result,
					ResultBO.class);
		}

		public void handleResult(ResultBO resultBO) {
			if (resultBO != null) {
				if (resultBO.getResultId() == 1) {
					ResultDataBO resultDataBO = ApiHelper.fromJson(resultBO.getResultData(), ResultDataBO.class);
					if (resultDataBO != null && resultDataBO.experience_num != 0) {
						UiUtils.showMessage(ReplyAnswerActivity.this, "回复成功，+" + resultDataBO.experience_num + "经验值");
					} else {
						UiUtils.showMessage(ReplyAnswerActivity.this, "回复成功");
					}
					closeWithAnimation();
				} else if (resultBO.getResultId() == 0) {
					UiUtils.showMessage(ReplyAnswerActivity.this, resultBO.getResultMsg());
				} else if (resultBO.getResultId() == -10) {
					UiUtils.showMessage(ReplyAnswerActivity.this, resultBO.getResultMsg());
					UiUtils.startIntent(ReplyAnswerActivity.this, new Intent(ReplyAnswerActivity.this, Login.class));
				}
			} else {
				UiUtils.showMessage(ReplyAnswerActivity.this, "网络刚才在开小差，检查后再试吧");
			}
		}
	}


	/**
	 * A static cached pool shared by every instance, used to run PostAnswerTask on API 11 and
	 * above.
	 */
	private static ExecutorService threadPool = Executors.newCachedThreadPool();
	/**
	 * 发表答案
	 */
	private class PostAnswerTask extends LoadingTask {
		public PostAnswerTask(Context context, int resStartedText,int resFailedText) {
			super(context, resStartedText, resFailedText);
		}

		@Override
		protected ResultBO doInBackground(Object... params) {
			return sendAnswer(params);
		}

		protected ResultBO sendAnswer(Object... params) {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("questionId", questionId);
			if (answerId != -1) {
				paramsMap.put("answerId", answerId);
			}
			paramsMap.put("content", content);
			Map<String, File> files = new HashMap<String, File>();
			// Each image is compressed at quality 70 into a file named from the current time and
			// the original type, and a failed compression is skipped. Keys keep the loop index, so
			// if the second of three images fails the keys are attachs0 and attachs2.
			if (selectedImagePaths.size() > 0) {
				for (int i = 0; i < selectedImagePaths.size(); i++) {
					String type = ImageUtil.getImageType(selectedImagePaths.get(i));
					String compreesImagePath = null;
					try {
						compreesImagePath = ImageUtil.compressImage(selectedImagePaths.get(i),System.currentTimeMillis() + "." + type,70);//开始压缩
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					if (compreesImagePath != null) {
						files.put("attachs" + i, new File(compreesImagePath));
					}
				}
			}
			ServiceInterface api = ServiceInterface.postAskOrAnswer;
			String result = ApiHelper.postMultipart(ApiClient.buildUrl(api), RequestEncoder.encode(api,paramsMap), files);
			// 请求失败时关闭进度框
			if (TextUtils.isEmpty(result)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PostAnswerTask.this.progressDialog.dismiss();
					}
				});
			}
			result = TextUtils.isEmpty(result) ? result : RequestEncoder.decode(result);
			ResultBO resultBO = ApiHelper.fromJson(result, ResultBO.class);
			// The compressed copies are deleted after the request, whether or not the server
			// succeeded.
			for (Map.Entry<String, File> file : files.entrySet()) {
				if (file != null) {
					file.getValue().delete();
				}
			}
			files.clear();
			return resultBO;
		}

		@Override
		public void onResult(Object result) {
			handleResult((ResultBO) result);
		}

		public void handleResult(ResultBO resultBO) {
			// The selection is cleared before the result is checked, so the next submission starts
			// with no images.
			selectedImagePaths.clear();
			if (resultBO!=null) {
				if (resultBO.getResultId() == 1) {
					ResultDataBO dataBO = ApiHelper.fromJson(resultBO.getResultData(), ResultDataBO.class);
					// The success message is the server's own text, followed by the experience
					// gain when it is non-zero.
					if(null==dataBO||0==dataBO.experience_num){
						UiUtils.showMessage(ReplyAnswerActivity.this.context, resultBO.getResultMsg());
					}else {
						UiUtils.showMessage(ReplyAnswerActivity.this.context, resultBO.getResultMsg()+ "，+"+dataBO.experience_num+"经验值");
					}
					closeWithAnimation();
				} else {
					UiUtils.showMessage(ReplyAnswerActivity.this.context, resultBO.getResultMsg());
					if(resultBO.getResultId()==-10){
						UiUtils.startIntent(activity, new Intent(ReplyAnswerActivity.this.context, Login.class));
					}
				}
			} else {
				UiUtils.showMessage(ReplyAnswerActivity.this.context, "服务器繁忙，请重试！");
			}
		}
	}

	/** 发表评论的内容 **/
	private String content;
	// 存放选定图片的路径
	private ArrayList<String> selectedImagePaths = new ArrayList<String>();
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// resultCode 9999 marks a camera capture, whose path is added to the shared
			// SelectedPhotos.paths. For any result code the shared list is then copied into
			// selectedImagePaths, and an upload starts only when at least one path exists.
			case 99:
				if (resultCode == 9999) {
					try {
						if (data != null) {
							String image = data.getStringExtra("capturePath"); // 照相机以后赋予照相图片的地址
							if (!TextUtils.isEmpty(image)) {
								SelectedPhotos.paths.add(image);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				selectedImagePaths.clear();
				selectedImagePaths.addAll(SelectedPhotos.paths);
				// 加载图片并且上传
				if (selectedImagePaths.size() > 0) {
					submitAnswer(true);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 回答协助消息
	 *
	 * @param isAddPicture
	 *            是否是从添加图片后上传
	 */
	private void submitAnswer(boolean isAddPicture) {
		// From the picture path the text is sent as "", so only the images make up the answer.
		if (isAddPicture) {
			content = "";
		} else {
			content = replyEditText.getText().toString().trim();
		}
		if (null != App.currentUser
				&& 0 < App.currentUser.getUserId()) {
			// Nothing is sent when there is neither text nor an image.
			if (TextUtils.isEmpty(content) && selectedImagePaths.size() == 0) {
				UiUtils.showMessage(context, "不能发送空信息！");
				return;
			}
			UiUtils.hideKeyboard(replyEditText);
			// Below API 11 execute() is used; from 11 on the task runs on the shared threadPool.
			if (Build.VERSION.SDK_INT < 11) {
				new PostAnswerTask(context, R.string.posting_data,R.string.posting_data_fail).execute();
			} else {
				new PostAnswerTask(context, R.string.posting_data,R.string.posting_data_fail).executeOnExecutor(threadPool);
			}
		} else {
			// 先去登录
			Intent intent1 = new Intent(context, Login.class);
			UiUtils.startIntent((Activity) context, intent1);
			UiUtils.showMessage(context, "请先登录");
		}
	}

	@Override
	public void onBackPressed() {
		closeWithAnimation();
	}
	/**
	 * Every exit path goes through here: the soft input is hidden before finishing, and the a3
	 * exit animation replaces the default transition.
	 */
	private void closeWithAnimation() {
		KeyboardUtils.hideSoftInput(this);
		finish();
		overridePendingTransition(0,R.anim.a3);
	}
	private View topView;
	/**
	 * Created with the no-argument constructor while init runs, so its messages and posted
	 * runnables run on the main thread. For what=1 with arg1=2, the emoji panel is hidden and the
	 * icon is reset to emoji. Both views are null when replyType is 1, so the check skips them.
	 */
	Handler resizeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// arg1 为 2 表示布局高度变小
					if (msg.arg1 == 2) {
						if(emojiLayout != null && emojiButton != null){
							//防止空指针
							emojiLayout.setVisibility(View.GONE);
							emojiButton.setBackgroundResource(R.drawable.ic_emoji);
						}
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
}
