/*
 * Shows one floor reply, passed in as a serialized intent extra, in a single-item ListView and
 * lets the user post comments on it, toggle support on it, or report it. The reply target
 * (threadId, replyWho, isLouceng, replyUserId) is shared state: initView, prepareReply and the
 * join_layout click set it, and the comment button reads it when it builds the posted text.
 * ReplyTask posts the comment off the UI thread and, on success, appends a local copy to replyBo
 * so the list updates without a reload. Keyboard and emoji-panel state come from layout resize
 * messages routed through uiHandler. Back returns the possibly changed replyBo with result code
 * 1188.
 */
package com.calmevio.putianapp.activity.showputian2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.showputian.ShowPutianReportActivity;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.text.EmojiData;
import com.calmevio.putianapp.text.EmojiGridAdapter;
import com.calmevio.putianapp.text.EmojiSpanBuilder;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowDetialCommentBO;
import com.calmevio.putianapp.model.ShowDetialReplyBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.KeyboardHeightWatcher;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TextAndTimeUtils;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.ResizeLayout;
import com.calmevio.putianapp.widget.praiseView.ThumbsUpCountView;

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
 * Handles its own view clicks through onClick, switching on the clicked view's id.
 */
public class ShowPutianReplyListDetialActivityNew extends BaseActivity implements View.OnClickListener {

	// region 定义成员变量

	private int threadId;

	/**
	 * The floor reply being shown; locally posted comments are added to its threadReplyList, and
	 * it is returned to the caller on back.
	 */
	private ShowDetialReplyBO replyBo;

	/**
	 * Compared with 1, together with replyUserId == louzhuId, to decide whether the reply hint and
	 * prefix say "回复匿名用户：" or use replyWho.
	 */
	private int isAnonymous;

	private int louzhuId;

	private int loucengId;

	/**
	 * User id of the current reply target; sent as by_reply_member_id when posting.
	 */
	private int replyUserId;

	/**
	 * When true, no "回复…：" prefix is added to the posted text; the join_layout click sets it.
	 */
	private boolean isLouceng;

	private String replyWho;

	// 标题
	private ImageView backIcon;
	private TextView titleNameTv;
	private TextView reportTv;
	/**
	 * Must be present in the intent, because initTitleBar calls replace on it; "3楼" shows as "3F".
	 */
	private String floorNumber;
	// 内容
	private ListView replyListView;
	private ReplyListAdapter2 replyAdapter;
	/**
	 * The adapter's backing list; it always holds just replyBo, which appendLocalReply clears and
	 * re-adds.
	 */
	private List<ShowDetialReplyBO> threads = new ArrayList<ShowDetialReplyBO>();

	// 底部
	private LinearLayout joinLayout;
	private LinearLayout replyLayout;
	private EditText replyEditText;

	private Button commentButton;
	/****** 表情设置 ****/
	public ResizeLayout resizeLayout;
	// 表情按钮展开图标
	private Button emojiButton;

	/**
	 * Screen size, used by the half-screen keyboard check and passed to each emoji grid adapter.
	 */
	private DisplayMetrics metrics;

	// 表情区域的页面
	private ArrayList<GridView> emojiPages;

	// 表情区域的ViewPager
	private ViewPager emojiPager;

	private RelativeLayout emojiLayout;

	private Context context;

	// 键盘高度
	private int keyboardHeight;

	/**
	 * Visible window height, recorded only when it is within 8% of half the screen height;
	 * scrollForKeyboard uses it.
	 */
	public int visibleFrameHeight;

	/**
	 * Opens the keyboard shortly after start; cancelled in onDestroy.
	 */
	private Timer focusTimer;

	/**
	 * Set before leaving for the emoji panel or Login, so onResume restores the reply box, cursor
	 * and panel or keyboard.
	 */
	private boolean pendingRefocus = false;

	private boolean replyPosted = false;

	private boolean keyboardHidden;

	private boolean emojiShown;

	private boolean keyboardOpen = false;

	/**
	 * The first +1 tip uses offset -105; after one successful support it switches to -42.
	 */
	private boolean tipAtTop = true;

	// 根据布局尺寸变化记录键盘状态
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 messages from the resize listener are handled; arg1 2 means the
			// layout shrank and 1 means it grew.
			if (msg.what == 1) {
				if (msg.arg1 == 1) {
					keyboardOpen = false;
					if (!replyPosted) {
						replyPosted = true;
					}
				} else if (msg.arg1 == 2) {
					// A shrinking layout is taken to mean the keyboard opened, so the emoji panel
					// is closed and its button icon reset.
					keyboardOpen = true;
					emojiLayout.setVisibility(View.GONE);
					emojiButton.setBackgroundResource(R.drawable.ic_emoji);
				}
			}
			super.handleMessage(msg);
		}
	};

	// endregion

	@Override
	protected void initView() {
		setContentView(R.layout.show_putian_reply_detial_layout_new);
		context = this;
		metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		KeyboardHeightWatcher.attach(this);
		// On a missing extra the activity closes before any view is set up, so no other field may
		// be used after this return.
		replyBo = (ShowDetialReplyBO) this.getIntent().getSerializableExtra("showDetialReplyBo");
		if (null == replyBo) {
			UiUtils.showMessage(this, "操作失败，请重试！");
			UiUtils.closeActivity(this);
			return;
		}

		this.threadId = replyBo.threadId;
		// Seeds the adapter list with the one reply before the adapter is created in
		// initMainViews.
		threads.add(replyBo);
		this.floorNumber = this.getIntent().getStringExtra("floorNumber");
		this.isAnonymous = this.getIntent().getIntExtra("isAnonymous", 0);
		this.louzhuId = this.getIntent().getIntExtra("louzhu_id", 0);
		this.loucengId = this.getIntent().getIntExtra("louceng_id", 0);
		this.replyUserId = this.getIntent().getIntExtra("reply_user_id", 0);
		this.isLouceng = this.getIntent().getBooleanExtra("isLouceng", false);
		this.replyWho = this.getIntent().getStringExtra("replay_who");

		initTitleBar();

		// 初始化内容
		initMainViews();

		// Hint priority: anonymous owner first, then the passed replyWho, else a generic prompt.
		if (replyUserId == louzhuId && isAnonymous == 1) {
			// 如果当前要回复的是楼主，且楼主是匿名用户
			replyEditText.setHint("回复匿名用户：");
		} else {
			if (!TextUtils.isEmpty(replyWho)) {
				replyEditText.setHint("回复" + replyWho + "：");
			} else {
				replyEditText.setHint("写点评论吧");
			}
		}
		replyEditText.requestFocus();

		// The delay gives the focused field time to attach before showSoftInput is called from the
		// timer thread.
		focusTimer = new Timer();
		focusTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 自动打开键盘
				InputMethodManager imm = (InputMethodManager) replyEditText.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(replyEditText, 0);
			}
		}, 300);
	}

	@Override
	protected void onResume() {
		// Runs only after an emoji toggle or login redirect set the flag; it reopens the emoji
		// panel if it was shown, otherwise the keyboard.
		if (pendingRefocus) {
			pendingRefocus = false;
			joinLayout.setVisibility(View.GONE);
			replyLayout.setVisibility(View.VISIBLE);
			replyEditText.requestFocus();
			replyEditText.setSelection(replyEditText.getText().toString().length());

			if (emojiShown) {
				emojiLayout.setVisibility(View.VISIBLE);
			} else {
				UiUtils.toggleKeyboardIfActive(this);
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the pending keyboard task so it does not run after the activity is gone.
		if (focusTimer != null) {
			focusTimer.cancel();
			focusTimer = null;
		}
		super.onDestroy();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		backIcon = (ImageView) findViewById(R.id.titlebarback_iv);
		backIcon.setOnClickListener(this);
		titleNameTv = (TextView) findViewById(R.id.titlename_tv);
		titleNameTv.setText(floorNumber.replace("楼", "F"));
		reportTv = (TextView) findViewById(R.id.titlebarreport_tv);
		reportTv.setOnClickListener(this);
	}

	/**
	 * 初始化内容
	 */
	private void initMainViews() {
		resizeLayout = (ResizeLayout) findViewById(R.id.main_layout);
		resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				// Converts a size change into a message so keyboard state is updated on the
				// handler's thread.
				int change = h < oldh ? 2 : 1;
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = change;
				uiHandler.sendMessage(msg);
			}
		});

		// ListView
		replyListView = (ListView) findViewById(R.id.reply_lv);
		// The adapter gets louzhuId, isAnonymous and loucengId so it can label rows itself.
		replyAdapter = new ReplyListAdapter2(this, threads, louzhuId, isAnonymous, loucengId);
		replyListView.setAdapter(replyAdapter);
		// joinLayout
		joinLayout = (LinearLayout) findViewById(R.id.join_layout);
		joinLayout.setOnClickListener(this);
		// replyLayout
		replyLayout = (LinearLayout) findViewById(R.id.reply_layout);
		replyEditText = (EditText) findViewById(R.id.reply_et);
		commentButton = (Button) findViewById(R.id.comment_btn);
		commentButton.setOnClickListener(this);

		// On every layout pass, compares the root view height with the visible frame to measure
		// the keyboard.
		resizeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				// r will be populated with the coordinates of your view that
				// area still visible.
				resizeLayout.getWindowVisibleDisplayFrame(r);

				final int screenHeight = resizeLayout.getRootView().getHeight();
				// Example: root height 1920 and visible frame 0 to 960 give a keyboardHeight of
				// 960.
				int heightDifference = screenHeight - (r.bottom - r.top);
				keyboardHeight = heightDifference;

				int visibleDisplayHeight = r.bottom - r.top;
				// With heightPixels 1920, half is 960 and the tolerance is 153.6, so a visible
				// height of 960 passes and is stored.
				if (Math.abs(metrics.heightPixels / 2 - visibleDisplayHeight) < metrics.heightPixels * 0.08) {
					visibleFrameHeight = visibleDisplayHeight;
					// keyboardShown is an adapter flag consumed once here, so the list scrolls
					// only once per request, to the adapter's recorded Y position.
					if (replyAdapter.keyboardShown) {
						scrollForKeyboard(replyAdapter.screenLocation[1]);
						replyAdapter.keyboardShown = false;
					}
				}
			}
		});

		// 表情按钮
		emojiButton = (Button) findViewById(R.id.btn_emoji);
		emojiButton.setOnClickListener(this);
		// 表情区域设置
		emojiLayout = (RelativeLayout) findViewById(R.id.emoji_layout);
		initEmojiPages();
		// 表情区域的ViewPager
		initEmojiPager();
	}

	/**
	 * 将刚刚发布的回复添加到ReplyList 中
	 * 
	 * @param threadId
	 * @param replyMessage
	 * @param byReplyMemberId
	 */
	private void appendLocalReply(int threadId, String replyMessage, int byReplyMemberId) {
		// Builds a comment from the current user and marks it local, so it can show before any
		// server reload.
		ShowDetialCommentBO commentBo = new ShowDetialCommentBO();
		commentBo.thread_id = threadId;
		commentBo.reply_member_id = App.currentUser.getUserId();
		commentBo.reply_member_name = App.currentUser.getUserName();
		commentBo.reply_member_avatar = App.currentUser.getUserAvatar();
		commentBo.reply_message = replyMessage;
		commentBo.isLocal = true;
		// The timestamp uses the same "yyyy.MM.dd HH:mm" text form as the other comment dates.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		commentBo.reply_dateline = dateFormatter.format(new Date());

		// Creates the nested list when the reply arrived with none.
		if (replyBo.threadReplyList != null) {
			this.replyBo.threadReplyList.add(commentBo);
		} else {
			this.replyBo.threadReplyList = new ArrayList<ShowDetialCommentBO>();
			this.replyBo.threadReplyList.add(commentBo);
		}

		// Re-adds the same object so the adapter list still holds exactly one item.
		threads.clear();
		threads.add(this.replyBo);

		replyAdapter.notifyDataSetChanged();
		// The delay lets the list lay out the new row, then scrolls by the largest distance so it
		// ends at the bottom.
		uiHandler.postDelayed(new Runnable() {
			public void run() {
				replyListView.smoothScrollBy(Integer.MAX_VALUE, 500);
			}
		}, 500);
	}

	/**
	 * 准备回复楼层内回复
	 * 
	 * @param threadId
	 * @param replyWho
	 * @param isLouceng
	 * @param replyUserId
	 */
	public void prepareReply(int threadId, String replyWho, boolean isLouceng, int replyUserId) {
		// Switches the reply target to a nested comment, clears the input and shows the reply bar
		// instead of the join bar.
		this.threadId = threadId;
		this.replyWho = replyWho;
		this.isLouceng = isLouceng;
		this.replyUserId = replyUserId;
		joinLayout.setVisibility(View.GONE);

		replyLayout.setVisibility(View.VISIBLE);
		replyEditText.setText("");
		replyEditText.requestFocus();
		if (replyUserId == louzhuId && isAnonymous == 1) {
			// 如果当前要回复的是楼主，且楼主是匿名用户
			replyEditText.setHint("回复匿名用户：");
		} else {
			replyEditText.setHint("回复" + replyWho + "：");
		}

		// 自动打开键盘
		if (!keyboardOpen) {
			UiUtils.toggleKeyboardIfActive(this);
		}
	}

	/*
	 * 点击事件
	 * 
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 表情按钮
		case R.id.btn_emoji:
			// Marks that focus must be restored, since hiding the keyboard or opening the panel
			// may trigger onResume-style recovery.
			pendingRefocus = true;
			replyPosted = false;
			// Shows the panel and hides the keyboard, or the reverse, swapping the button icon
			// between keyboard and emoji.
			if (emojiLayout.getVisibility() == View.GONE) {
				emojiShown = true;
				emojiLayout.setVisibility(View.VISIBLE);
				UiUtils.hideKeyboard(v);
				emojiButton.setBackgroundResource(R.drawable.ic_keyboard);
			} else {
				emojiShown = false;
				emojiLayout.setVisibility(View.GONE);
				UiUtils.toggleKeyboardIfActive(this);
				emojiButton.setBackgroundResource(R.drawable.ic_emoji);
			}
			break;
		// 回复按钮
		case R.id.comment_btn:
			// Invalid XML characters are removed first, so input made only of such characters
			// counts as empty.
			String replyContent = TextAndTimeUtils.stripInvalidXmlChars(replyEditText.getText().toString());
			if (!TextUtils.isEmpty(replyContent)) {
				if (App.currentUser != null && App.currentUser.getUserId() > 0) {
					String head = "";
					// The prefix is added only for non-louceng targets; replyWho "abc" with text
					// "hi" posts "回复abc：hi".
					if (!isLouceng) {
						if (replyUserId == louzhuId && isAnonymous == 1) {
							// 如果当前要回复的是楼主，且楼主是匿名用户
							head = "回复匿名用户：";
						} else if (!isLouceng) {
							head = "回复" + replyWho + "：";
						}
					}

					replyContent = head + replyContent;

					// Captures threadId, text and target now, so later target changes do not
					// affect this post.
					ReplyTask replyTask = new ReplyTask(this, R.string.posting_data, R.string.posting_data_fail,
							threadId, replyContent, replyUserId);
					replyTask.execute();

					if (emojiShown) {
						emojiShown = false;
						emojiLayout.setVisibility(View.GONE);
					}

					// The post is underway, so the emoji panel, focus restore and keyboard are all
					// closed.
					pendingRefocus = false;
					replyPosted = true;

					UiUtils.hideKeyboard(v);

				} else {
					// Not logged in: the Login screen opens, and onResume restores the reply box
					// on return.
					pendingRefocus = true;
					replyPosted = false;
					intent = new Intent(this, Login.class);
					UiUtils.startIntent(this, intent);
					UiUtils.showMessage(this, "请先登录");
				}
			} else {
				// Tells apart a truly empty field from one whose text was stripped to nothing.
				if ("".equals(replyEditText.getText().toString())) {
					UiUtils.showMessage(this, "请输入回复内容");
				} else {
					UiUtils.showMessage(this, "输入文字才能发布哦");
				}
			}
			break;
		// JoinLayout
		case R.id.join_layout:
			// Targets the floor reply's author itself, using loucengId as the member id and no
			// text prefix.
			this.threadId = replyBo.threadId;
			this.replyWho = replyBo.userName;
			this.replyUserId = loucengId;
			this.isLouceng = true;

			joinLayout.setVisibility(View.GONE);
			replyLayout.setVisibility(View.VISIBLE);
			replyEditText.setText("");
			replyEditText.requestFocus();
			if (replyBo.userId == louzhuId && isAnonymous == 1) {
				// 如果当前要回复的是楼主，且楼主是匿名用户
				replyEditText.setHint("回复匿名用户：");
			} else {
				replyEditText.setHint("回复" + replyBo.userName + "：");
			}

			// 自动打开键盘
			UiUtils.toggleKeyboardIfActive(this);

			// Scrolls by the most negative distance after layout so the list ends at the top.
			uiHandler.postDelayed(new Runnable() {
				public void run() {
					replyListView.smoothScrollBy(Integer.MIN_VALUE, 500);
				}
			}, 500);
			break;
		// 返回按钮
		case R.id.titlebarback_iv:
			// Returns replyBo, including any locally added comments, so the caller can update its
			// copy.
			intent = new Intent();
			intent.putExtra("showDetialReplyBo", replyBo);
			setResult(1188, intent);
			UiUtils.closeActivity(this);
			break;
		// Report按钮
		case R.id.titlebarreport_tv:
			intent = new Intent(this, ShowPutianReportActivity.class);
			intent.putExtra("report_content", this.getIntent().getStringExtra("report_content"));
			intent.putExtra("report_module", 1);
			intent.putExtra("report_type", 2);
			intent.putExtra("relation_id", replyBo.threadId);
			intent.putExtra("report_who", replyBo.userName);
			UiUtils.startIntent(this, intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and gives the same result as the title back icon; other keys go to
		// the superclass.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Clears App.splashClicked and sets App.splashTargetClosed before closing.
			if (App.splashClicked) {
				App.splashClicked = false;
				App.splashTargetClosed = true;
			}
			Intent intent = new Intent();
			intent.putExtra("showDetialReplyBo", replyBo);
			setResult(1188, intent);
			UiUtils.closeActivity(this);
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public void scrollForKeyboard(int initialY) {
		// Scrolls the list so initialY lands 90 px above the visible frame bottom; initialY 1200
		// and visibleFrameHeight 960 give 330, applied as 165 + 165, and an odd 331 splits as 165
		// + 166.
		int remainingY = initialY - (visibleFrameHeight - 80 - 10);
		scrollListViewBy(replyListView, this, remainingY / 2);
		scrollListViewBy(replyListView, this, remainingY - remainingY / 2);
	}

	public void scrollListViewBy(final ListView listView, Activity activity, final int i) {

		if (listView != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Calls the list's trackMotionScroll by reflection with the distance negated
					// for both arguments, moving content up for a positive i.
					invokeMethod(listView, "trackMotionScroll", new Object[] { -i, -i }, new Class[] {
							int.class, int.class
					});
				}
			});
		}
	}

	/**
	 * Looks up the method from the object's class up the superclass chain, stopping before Object;
	 * the first class that declares it wins. Each class without it prints a stack trace, and null
	 * is returned when the method is not found or the call fails.
	 */
	public Object invokeMethod(Object object, String methodName, Object[] params, Class[] types) {

		if (object != null) {
			Class owner = object.getClass();
			Method method = null;

			for (Class cls = owner; cls != Object.class; cls = cls.getSuperclass()) {
				try {
					method = cls.getDeclaredMethod(methodName, types);
					break;
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}

			if (method != null) {
				// Needed because the found method may not be public.
				method.setAccessible(true);
				try {
					return method.invoke(object, params);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * Posts one comment with the loading and failure messages passed to LoadingTask, then hands
	 * the parsed result to handleReply.
	 */
	private class ReplyTask extends LoadingTask {

		private int threadId;

		private String replyMessage;

		private int byReplyMemberId;

		public ReplyTask(Context context, int msgId, int msgFailId, int threadId, String replyMessage,
				int byReplyMemberId) {
			super(context, msgId, msgFailId);
			this.threadId = threadId;
			this.replyMessage = replyMessage;
			this.byReplyMemberId = byReplyMemberId;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return requestReply(params);
		}

		/**
		 * Runs in the background: encodes the three fields, posts synchronously, decodes a
		 * non-empty reply, and parses it into a ResultBO.
		 */
		protected ResultBO requestReply(Object... params) {
			ServiceInterface si = ServiceInterface.replyThread;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("thread_id", threadId);
			map.put("reply_message", replyMessage);
			map.put("by_reply_member_id", byReplyMemberId);
			String param = RequestEncoder.encode(si, map);
			String result = ApiClient.postSync(param, si);
			if (!TextUtils.isEmpty(result)) {
				result = RequestEncoder.decode(result);
			}
			ResultBO resultBo = ApiHelper.fromJson(result, ResultBO.class);
			return resultBo;
		}

		@Override
		public void onResult(Object obj) {
			handleReply((ResultBO) obj);
		}

		/**
		 * Result id 1 clears the input, sets App.postReplied and appends the comment locally; 0
		 * shows the server message; -10 shows it and opens Login; other ids do nothing. A null
		 * result means the request or parse failed.
		 */
		public void handleReply(ResultBO resultBo) {
			if (resultBo != null) {
				if (resultBo.getResultId() == 1) {

					UiUtils.showMessage(ShowPutianReplyListDetialActivityNew.this, "✔评论成功");
					App.postReplied = true;

					replyEditText.setText("");

					// 手动添加一个
					appendLocalReply(this.threadId, this.replyMessage, this.byReplyMemberId);

				} else if (resultBo.getResultId() == 0) {
					UiUtils.showMessage(ShowPutianReplyListDetialActivityNew.this, resultBo.getResultMsg());
				} else if (resultBo.getResultId() == -10) {
					UiUtils.showMessage(ShowPutianReplyListDetialActivityNew.this, resultBo.getResultMsg());
					Intent intent = new Intent(ShowPutianReplyListDetialActivityNew.this, Login.class);
					UiUtils.startIntent(ShowPutianReplyListDetialActivityNew.this, intent);
				}
			} else {
				UiUtils.showMessage(ShowPutianReplyListDetialActivityNew.this, "网络刚才在开小差，检查后再试吧");
			}
		}
	}

	/**
	 * Builds three emoji grids; each has 20 emoji slots, and the code treats position 20, and
	 * position 9 on the third page, as delete.
	 */
	private void initEmojiPages() {
		emojiPages = new ArrayList<GridView>();
		emojiPages.clear();

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		GridView gridView;
		for (int i = 0; i < 3; i++) {
			gridView = (GridView) layoutInflater.inflate(R.layout.emoji_gridview, null, false);
			gridView.setAdapter(new EmojiGridAdapter(this, i, metrics));
			emojiPages.add(gridView);
			final int emojiPagePosition = i;
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 如果是最后一个（删除按钮）
					if (position == 20 || (emojiPagePosition == 2 && position == 9)) {
						// 删除文本
						String replyContent = replyEditText.getText().toString();
						int start = replyEditText.getSelectionStart();
						// Deletes only when there is text and the cursor is not at the start.
						if (!TextUtils.isEmpty(replyContent) && start > 0) {
							String subStr = replyContent.substring(0, start);
							// If the text before the cursor ends with "]" and has a "[", the whole
							// bracketed code is removed: "hi[ab]" with the cursor at 6 leaves
							// "hi". Otherwise one character is removed.
							if (subStr.lastIndexOf("]") == subStr.length() - 1 && subStr.lastIndexOf("[") >= 0) {
								int lastStartIdx = subStr.lastIndexOf("[");
								replyEditText.getEditableText().delete(lastStartIdx, start);
							} else {
								replyEditText.getEditableText().delete(subStr.length() - 1, start);
							}
						}
					} else {
						// Index into the shared code table: page 1, position 5 gives index 25.
						String emoji = EmojiData.emojiCodes[emojiPagePosition * 20 + position];

						int cursorPostion = replyEditText.getSelectionStart();
						replyEditText.getText().insert(cursorPostion, emoji);

						String html = replyEditText.getText().toString();
						// After insertion the whole text is rebuilt into spans and set again, so
						// the cursor is restored to just after the inserted code.
						SpannableString spanString = EmojiSpanBuilder.build(context, html,
								20);
						replyEditText.setText(spanString);
						replyEditText.setSelection(cursorPostion + emoji.length());
					}
				}
			});
		}
	}

	private void initEmojiPager() {
		emojiPager = (ViewPager) findViewById(R.id.emoji_vp);
		PagerAdapter pagerAdapter = new EmojiPagerAdapter();
		emojiPager.setAdapter(pagerAdapter);
	}

	/**
	 * Serves the prebuilt grids, adding or removing the same GridView instances as the pager asks.
	 */
	private class EmojiPagerAdapter extends PagerAdapter {

		/**
		 * 页面数量
		 */
		@Override
		public int getCount() {
			return emojiPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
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

	/** 点赞+1 提示 */
	private com.ufreedom.uikit.g plusOneTip;


	/**
	 * 显示+1
	 */
	private void showPlusOne() {
		// Builds a new tip on each call; the vertical offset argument is -105 while tipAtTop is
		// true, else -42.
		plusOneTip = new com.ufreedom.uikit.g.a(this)
				.c(Color.parseColor("#208BDD"))
				.d(40)
				.a("+1")
				.a(16)
				.b(tipAtTop ? -105 : -42)
				.a(new com.ufreedom.uikit.a.d())
				.i();

		plusOneTip.a();
	}

	/**
	 * 操作点赞
	 *
	 * @param bo
	 *            回复
	 */
	public void toggleSupport(final ShowDetialReplyBO bo, final ThumbsUpCountView thumbsUpCountView) {

		// Not logged in sends the user to Login; otherwise the same endpoint is called with the
		// reply's threadId whether adding or removing support.
		if (App.currentUser != null && App.currentUser.getUserId() > 0) {

			// The direction is fixed before the request: is_support 0 means this call adds
			// support.
			final boolean isSupport = bo.is_support == 0;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", bo.threadId);
			ServiceInterface si = ServiceInterface.PostSupportPostThread;
			String param = RequestEncoder.encode(si, map);
			ApiClient.postAsync(param, si, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String s) {
					super.onSuccess(s);
					if (!TextUtils.isEmpty(s)) {
						s = RequestEncoder.decode(s);
					}
					ResultBO resultBO = ApiHelper.fromJson(s, ResultBO.class);
					if (resultBO != null) {
						if (resultBO.getResultId() == 1) {
							// Only on success are the flag and count changed locally; adding also
							// shows the +1 tip, anchored to the thumbs view.
							if (isSupport) {
								bo.is_support = 1;
								bo.support_num = bo.support_num + 1;
								showPlusOne();
								tipAtTop = false;
								plusOneTip.a(thumbsUpCountView);
							} else {
								bo.is_support = 0;
								bo.support_num = (bo.support_num - 1);
							}
							// Redraws both the count view and the list after the local change.
							thumbsUpCountView.refresh();
							replyAdapter.notifyDataSetChanged();
						} else if (resultBO.getResultId() == 0) {
							UiUtils.showMessage(context, resultBO.getResultMsg());
						} else if (resultBO.getResultId() == -10) {
							UiUtils.showMessage(context, resultBO.getResultMsg());
							Intent intent = new Intent(context, Login.class);
							UiUtils.startIntent((Activity) context, intent);
						}
					} else {
						UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
					}
				}

				@Override
				public void onFailure(Throwable throwable, String s) {
					super.onFailure(throwable, s);
					// A failed request leaves is_support and support_num as they were.
					UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
				}
			});
		} else {
			Intent intent = new Intent(context, Login.class);
			UiUtils.startIntent((Activity) context, intent);
			UiUtils.showMessage(context, "请先登录");
		}
	}
}
