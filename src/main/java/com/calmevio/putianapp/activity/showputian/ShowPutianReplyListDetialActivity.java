package com.calmevio.putianapp.activity.showputian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowDetialCommentBO;
import com.calmevio.putianapp.model.ShowDetialReplyBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TextAndTimeUtils;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.ResizeLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 评论、回复详情页
 */
public class ShowPutianReplyListDetialActivity extends BaseActivity
		implements View.OnClickListener {

	private String floorNumber;

	private ImageView backImage;
	private TextView titleView;
	private ImageView reportImage;

	private ListView replyListView;
	private ShowPutianReplyAdapter2 replyAdapter;
	private List<ShowDetialReplyBO> replyList = new ArrayList<ShowDetialReplyBO>();
	private LinearLayout joinLayout;
	private LinearLayout replyLayout;
	public ResizeLayout resizeLayout;
	public int visibleHeight;
	private DisplayMetrics displayMetrics;
	private int keyboardHeight;
	private EditText replyEditText;
	private Button commentButton;
	private int louzhuId;
	private int loucengId;
	private boolean pendingLogin = false;
	private boolean hideReplyOnKeyboardClose = false;
	private int threadId;
	private int replyUserId;
	private boolean isLouceng;
	private String replayWho;
	private int isAnonymous;
	private ShowDetialReplyBO replyBo;
	private boolean keyboardShown = false;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// arg1 comes from onResize: 1 means the layout grew or kept its height, 2 means it
				// shrank.
				if (msg.arg1 == 1) { // 关闭键盘
					keyboardShown = false;
					// The first close after a login redirect only re-arms the flag and leaves the
					// reply box open. Later closes swap back to the join bar.
					if (hideReplyOnKeyboardClose) {
						joinLayout.setVisibility(View.VISIBLE);
						replyLayout.setVisibility(View.GONE); // 隐藏回复布局
					} else {
						hideReplyOnKeyboardClose = true;
					}
				} else if (msg.arg1 == 2) { // 开启键盘
					keyboardShown = true;
				}
			}
			super.handleMessage(msg);
		};
	};
	private Timer timer;
	
	@Override
	protected void onResume() {
		// 回复登录成功后，再弹出键盘
		if (pendingLogin) {
			pendingLogin = false;
			joinLayout.setVisibility(View.GONE);
			replyLayout.setVisibility(View.VISIBLE);
			replyEditText.requestFocus();
			int txtLen = replyEditText.getText().toString().length();
			replyEditText.setSelection(txtLen);
			UiUtils.toggleKeyboardIfActive(this);
		}
		// super.onResume runs after the UI restore here, so the reply box is already visible when
		// the base class resumes.
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.show_putian_reply_detial_layout);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		replyBo = (ShowDetialReplyBO) getIntent().getSerializableExtra(
				"showDetialReplyBo");
		// Without the reply object none of the other fields can be filled, so the activity closes
		// right away. The timer is not started in that case.
		if (replyBo == null) {
			UiUtils.showMessage(this, "操作失败，请重试！");
			UiUtils.closeActivity(ShowPutianReplyListDetialActivity.this);
		} else {
			threadId = replyBo.threadId;
			// The list always holds exactly this one reply object; its nested threadReplyList
			// carries the comments.
			replyList.add(replyBo);
			floorNumber = getIntent().getStringExtra("floorNumber");
			isAnonymous = getIntent().getIntExtra("isAnonymous", 0);
			louzhuId = getIntent().getIntExtra("louzhu_id", 0);
			loucengId = getIntent().getIntExtra("louceng_id", 0);
			replyUserId = getIntent().getIntExtra("reply_user_id", 0);
			isLouceng = getIntent().getBooleanExtra("isLouceng", false);
			replayWho = getIntent().getStringExtra("replay_who");
			// Must run before the hint and focus calls below, because it and initViews are what
			// look up the views.
			initTitleBar();
			initViews();

			if (!TextUtils.isEmpty(replayWho)) {
				replyEditText.setHint("回复" + replayWho + "：");
			} else {
				replyEditText.setHint("评论...");
			}
			replyEditText.requestFocus();
			// Showing the soft input is delayed 300 ms, presumably so the window and focus are
			// ready. The timer is cancelled in onDestroy so this does not fire on a destroyed
			// activity.
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) replyEditText
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(replyEditText, 0);
				}
			}, 300);
		}
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	private void initTitleBar() {
		backImage = (ImageView) findViewById(R.id.titlebarback_iv);
		backImage.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.titlename_tv);
		titleView.setText(floorNumber);

		reportImage = (ImageView) findViewById(R.id.titlebarreport_iv);
		reportImage.setOnClickListener(this);
	}

	private void initViews() {
		resizeLayout = (ResizeLayout) findViewById(R.id.main_layout);
		resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				// 1：键盘收起，2：键盘弹出
				int change = 1;
				// Only a shrink counts as the keyboard opening; an equal height is reported as a
				// close.
				if (h < oldh) {
					change = 2;
				}
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = change;
				handler.sendMessage(msg);
			}
		});
		replyListView = (ListView) findViewById(R.id.reply_lv);
		replyAdapter = new ShowPutianReplyAdapter2(this, replyList, louzhuId,
				isAnonymous, loucengId);
		replyListView.setAdapter(replyAdapter);

		joinLayout = (LinearLayout) findViewById(R.id.join_layout);
		joinLayout.setOnClickListener(this);

		replyLayout = (LinearLayout) findViewById(R.id.reply_layout);

		replyEditText = (EditText) findViewById(R.id.reply_et);

		commentButton = (Button) findViewById(R.id.comment_btn);
		commentButton.setOnClickListener(this);
		resizeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						resizeLayout.getWindowVisibleDisplayFrame(r);
						int screenHeight = resizeLayout.getRootView()
								.getHeight();
						// The keyboard height is the root view height minus the visible frame
						// height.
						keyboardHeight = screenHeight - (r.bottom - r.top);
						int height = r.bottom - r.top;
						double alpha = 0.08;
						// Treats the layout as settled only when the visible height is within 8%
						// of half the screen height. On a 2000 px screen, any height from 841 to
						// 1159 px counts; only then is visibleHeight stored and a pending scroll
						// applied.
						if (Math
								.abs(displayMetrics.heightPixels / 2 - height) < alpha
								* displayMetrics.heightPixels) {
							visibleHeight = height;
							// The adapter raises keyboardOpen and records screenLocation. The flag
							// is cleared here so that each request causes exactly one scroll
							// adjustment.
							if (replyAdapter.keyboardOpen) {
								adjustListScroll(replyAdapter.screenLocation[1]);
								replyAdapter.keyboardOpen = false;
							}
						}
					}
				});
	}

	private void addLocalReply(int threadId, String replyMessage,
			int byReplyMemberId) {
		ShowDetialCommentBO showDetialCommentBO = new ShowDetialCommentBO();
		showDetialCommentBO.thread_id = threadId;
		showDetialCommentBO.reply_member_id = App.currentUser.getUserId();
		showDetialCommentBO.reply_member_name = App.currentUser.getUserName();
		showDetialCommentBO.reply_member_avatar = App.currentUser.getUserAvatar();

		showDetialCommentBO.reply_message = replyMessage;
		showDetialCommentBO.isLocal = true;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		showDetialCommentBO.reply_dateline = sdf.format(new Date());
		// Adds the posted comment locally, flagged isLocal, instead of reloading from the server.
		// The whole list is then rebuilt from replyBo.
		if (replyBo.threadReplyList != null) {
			replyBo.threadReplyList.add(showDetialCommentBO);
		} else {
			replyBo.threadReplyList = new ArrayList<>();
			replyBo.threadReplyList.add(showDetialCommentBO);
		}
		replyList.clear();
		replyList.add(replyBo);
		replyAdapter.notifyDataSetChanged();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Integer.MAX_VALUE scrolls as far down as possible, so the new comment comes into
				// view. The 500 ms delay lets the adapter re-lay out first.
				replyListView.smoothScrollBy(Integer.MAX_VALUE, 500);
			}
		}, 500);
	}

	public void setReplyTarget(int threadId, String replayWho,
			boolean isLouceng, int replyUserId) {
		this.threadId = threadId;
		this.replayWho = replayWho;
		this.isLouceng = isLouceng;
		this.replyUserId = replyUserId;
		joinLayout.setVisibility(View.GONE);
		replyLayout.setVisibility(View.VISIBLE);
		// 让回复框直接获取焦点
		replyEditText.setText("");
		replyEditText.requestFocus();
		replyEditText.setHint("回复" + replayWho + "：");
		// This call is made only when the keyboard is not already up; onResize updates
		// keyboardShown.
		if (!keyboardShown) {
			UiUtils.toggleKeyboardIfActive(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_btn:
			// 发布回复
			String tempReplyString = replyEditText.getText().toString();
			tempReplyString = TextAndTimeUtils
					.stripInvalidXmlChars(tempReplyString);
			if (TextUtils.isEmpty(tempReplyString) == false) {
				// A user id of 0 or below counts as not logged in. The typed text is kept so it
				// can be sent after login.
				if (App.currentUser == null || App.currentUser.getUserId() <= 0) {
					pendingLogin = true;
					hideReplyOnKeyboardClose = false;
					UiUtils.startIntent(this,
							new Intent(this, Login.class));
					UiUtils.showMessage(this, "请先登录");
					return;
				}
				String replyMessage = "";
				// Replies to a floor are sent as plain text. Replies to a person get a "回复name："
				// prefix baked into the message.
				if (!isLouceng) {
					replyMessage = "回复" + replayWho + "：";
				}
				replyMessage += tempReplyString;
				new PostReplyTask(ShowPutianReplyListDetialActivity.this,
						R.string.posting_data, R.string.posting_data_fail,
						threadId, replyMessage, replyUserId).execute();
				UiUtils.hideKeyboard(v);
			} else {
				// Reached when the text is empty after invalid XML characters are stripped. The
				// raw text tells apart "typed nothing" from "typed only characters that were
				// stripped".
				if ("".equals(replyEditText.getText().toString())) {
					UiUtils.showMessage(this, "请输入回复内容");
				} else {
					UiUtils.showMessage(this, "输入文字才能发布哦");
				}
				return;
			}
			break;
		case R.id.join_layout:
			// Resets the target to the floor itself: its thread, author name and loucengId as the
			// user being replied to.
			threadId = replyBo.threadId;
			replayWho = replyBo.userName;
			this.replyUserId = loucengId;
			isLouceng = true;
			joinLayout.setVisibility(View.GONE);
			replyLayout.setVisibility(View.VISIBLE);
			// 让回复框直接获取焦点
			replyEditText.setText("");
			replyEditText.requestFocus();
			replyEditText.setHint("回复" + replyBo.userName + "：");
			UiUtils.toggleKeyboardIfActive(this);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Integer.MIN_VALUE scrolls to the top, where the floor post sits.
					replyListView.smoothScrollBy(Integer.MIN_VALUE, 500);
				}
			}, 500);
			break;
		case R.id.titlebarback_iv:
			Intent intent = new Intent();
			intent.putExtra("showDetialReplyBo", replyBo);
			// Result code 1188 returns the possibly updated replyBo, including locally added
			// comments, to the caller. The back key below does the same.
			setResult(1188, intent);
			UiUtils.closeActivity(ShowPutianReplyListDetialActivity.this);
			break;
		case R.id.titlebarreport_iv:
			Intent intent1 = new Intent(this,
					ShowPutianReportActivity.class);
			intent1.putExtra("report_content",
					getIntent().getStringExtra("report_content"));
			intent1.putExtra("report_module", 1);
			intent1.putExtra("report_type", 2);
			intent1.putExtra("relation_id", replyBo.threadId);
			intent1.putExtra("report_who", replyBo.userName);
			UiUtils.startIntent(this, intent1);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (App.splashClicked) {
				App.splashClicked = false;
				App.splashTargetClosed = true;
			}
			Intent intent = new Intent();
			intent.putExtra("showDetialReplyBo", replyBo);
			setResult(1188, intent);
			UiUtils.closeActivity(ShowPutianReplyListDetialActivity.this);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public void adjustListScroll(int viewHeight) {
		// Subtracts a fixed 80 + 10 px from the visible height. The offset is how far the target
		// row sits below that limit; a negative offset scrolls the other way.
		int actualHeight = visibleHeight - 80 - 10;
		int offset = viewHeight - actualHeight;
		// Applies the offset in two halves that always add up to the full amount. An odd offset of
		// 7 is split as 3 then 4.
		scrollListBy(replyListView, this, offset / 2);
		scrollListBy(replyListView, this, offset - offset / 2);
	}

	public void scrollListBy(final ListView listView, Activity activity,
			final int offset) {
		if (listView == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// trackMotionScroll is not public on ListView, so it is looked up by name and
				// called through reflection. If it is not found, invokeMethod returns null and
				// nothing scrolls.
				invokeMethod(
						listView,
						"trackMotionScroll",
						new Object[] { Integer.valueOf(-offset),
								Integer.valueOf(-offset) }, new Class[] {
								int.class, int.class });
			}
		});
	}

	/**
	 * 动态调用对象的方法
	 */
	public Object invokeMethod(Object object, String methodName,
			Object args[], Class[] parameterTypes) {
		Object invoke = null;
		if (object != null) {
			Method method = null;
			// Walks up from the runtime class because getDeclaredMethod sees only methods declared
			// on that exact class. The loop stops before Object, so methods declared on Object are
			// never found.
			for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz
					.getSuperclass()) {
				try {
					method = clazz.getDeclaredMethod(methodName, parameterTypes);
					break;
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
			if (method != null) {
				// Without this, invoking a non-public method throws IllegalAccessException, which
				// is only printed here.
				method.setAccessible(true);// 跳过访问修饰符的检查
				try {
					invoke = method.invoke(object, args);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		return invoke;
	}

	private class PostReplyTask extends LoadingTask {
		private int threadId;
		private String replyMessage;
		private int byReplyMemberId;

		public PostReplyTask(Context context, int showMessageId,
				int toastMsgId, int threadId, String replyMessage, int byReplyMemberId) {
			super(context, showMessageId, toastMsgId);
			this.threadId = threadId;
			this.replyMessage = replyMessage;
			this.byReplyMemberId = byReplyMemberId;
		}

		protected ResultBO sendRequest(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("thread_id", threadId);
			map.put("reply_message", replyMessage);
			map.put("by_reply_member_id", byReplyMemberId);
			String param = RequestEncoder.encode(
					ServiceInterface.replyThread, map);
			
			String str = ApiClient.postSync(param, ServiceInterface.replyThread);
			if (!TextUtils.isEmpty(str)) {
				str = RequestEncoder.decode(str);
			}
			return ApiHelper.fromJson(str, ResultBO.class);
		}

		@Override
		public void onResult(Object object) {
			handleResult((ResultBO) object);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return sendRequest(params);
		}

		public void handleResult(ResultBO resultBo) {
			if (resultBo != null) {
				// 1 means success and the comment is shown locally; 0 shows the server message;
				// -10 also sends the user to login. Any other id is ignored silently.
				if (resultBo.getResultId() == 1) {
					UiUtils.showMessage(ShowPutianReplyListDetialActivity.this,
							"您的评论已提交，谢谢您的支持");
					App.postReplied = true;
					replyEditText.setText("");
					addLocalReply(threadId, replyMessage, byReplyMemberId);
				} else if (resultBo.getResultId() == 0) {
					UiUtils.showMessage(ShowPutianReplyListDetialActivity.this,
							resultBo.getResultMsg());
				} else if (resultBo.getResultId() == -10) {
					UiUtils.showMessage(ShowPutianReplyListDetialActivity.this,
							resultBo.getResultMsg());
					UiUtils.startIntent(ShowPutianReplyListDetialActivity.this,
							new Intent(ShowPutianReplyListDetialActivity.this,
									Login.class));
				}
			} else {
				UiUtils.showMessage(ShowPutianReplyListDetialActivity.this,
						"网络刚才在开小差，检查后再试吧");
			}
		}
	}
}
