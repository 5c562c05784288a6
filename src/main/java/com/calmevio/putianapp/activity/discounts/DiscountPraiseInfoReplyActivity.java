/*
 * Shows one comment with its reply thread and a bottom bar for posting replies. initView reads the
 * intent extras, binds the views and focuses the input. It also shows the soft keyboard after 300
 * ms and then calls loadComments, which fetches the comment and puts it into the list the adapter
 * renders. The join bar or showReplyBox sets the reply-target fields that the comment button reads
 * when it starts ReplyCommentTask; on success addLocalReply inserts the new reply locally.
 * Keyboard state reaches keyboardVisible and keyboardWasShown through handler messages sent by
 * ResizeLayout, and a global-layout listener records the visible height that scrollForKeyboard
 * uses.
 */
package com.calmevio.putianapp.activity.discounts;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.discounts.praise.DiscountPraiseInfoAdapter;
import com.calmevio.putianapp.activity.showputian.ShowPutianReportActivity;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.DiscountPraiseInfoBO;
import com.calmevio.putianapp.model.DiscountPraiseStoreCommentReplyBO;
import com.calmevio.putianapp.model.ResultBO;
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

public class DiscountPraiseInfoReplyActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout progressLayout;
	private RelativeLayout noDataLayout;

	/**
	 * Read from the "comment_id" extra; the default 0 is treated as missing and closes the screen
	 * before any view is bound.
	 */
	private int commentId;
	private String floorNumber;
	/**
	 * isAnonymous, louzhuId and loucengId are read once from the intent and handed to the adapter
	 * constructor; loucengId also becomes replyUserId when the join bar is clicked.
	 */
	private int isAnonymous;
	private int louzhuId;
	private int loucengId;
    /**
     * replyUserId, replyWho and isLouceng describe the current reply target: replyUserId is sent
     * as reply_member_id, replyWho fills the hint and message prefix, and isLouceng decides
     * whether that prefix is added.
     */
    private int replyUserId;
    private String replyWho;
    private boolean isLouceng;

	private ImageView titleBackView;
	private TextView titleNameView;
	private ImageView reportView;

	private ListView replyListView;
	private DiscountPraiseInfoAdapter replyAdapter;
	private RelativeLayout wantAnswerLayout;
	private LinearLayout joinLayout;
	private LinearLayout replyLayout;
	private EditText replyEditText;
	private Button commentButton;
	
	
	/**
	 * Shared by reference with replyAdapter, so it must be changed in place and followed by
	 * notifyDataSetChanged; it holds only praiseInfo, because loadComments runs once and
	 * addLocalReply clears the list before re-adding.
	 */
	private List<DiscountPraiseInfoBO> comments = new ArrayList<DiscountPraiseInfoBO>();

	private DiscountPraiseInfoBO praiseInfo;
	
	/**
	 * Starts as commentId and is retargeted by the join bar or showReplyBox; ReplyCommentTask
	 * posts to this id.
	 */
	private int replyTargetCommentId;
	
	private DisplayMetrics displayMetrics;
	
	// 记录评论是否有变化
	private int isChangeComment = 0;
	
	// 是需要回复窗口
	private boolean needsReplyOnResume = false;
	
	// 标记软键盘是否显示过
	private boolean keyboardWasShown = false;

	// 记录键盘是否出现
	private boolean keyboardVisible = false; 
	
	/**
	 * Its resize callback is the only source of the keyboard up/down messages handled below.
	 */
	public ResizeLayout resizeLayout;
	
	/**
	 * Root view height minus the visible frame height, recomputed on every global layout pass.
	 */
	private int keyboardHeight;
	
	/**
	 * Updated only when the visible frame is within 8% of half the screen height, and read by
	 * scrollForKeyboard as the bottom edge the tapped item must stay above.
	 */
	public int visibleHeight;
	
	/**
	 * 定时器，用来打开输入框时候弹开键盘
	 */
	private Timer inputTimer;
	
	/**
	 * Created on the main thread as a field initializer, so keyboard state and bar visibility
	 * change on the UI thread. For what 1, arg1 1 means the layout grew and arg1 2 means it
	 * shrank. The first growth after creation or after a login round trip only arms
	 * keyboardWasShown; later ones swap the reply bar back to the join bar.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 键盘变化完成时
				if(msg.arg1 == 1){
					keyboardVisible = false;
					if(keyboardWasShown){
						joinLayout.setVisibility(View.VISIBLE);
						replyLayout.setVisibility(View.GONE);
					} else {
						keyboardWasShown = true;
					}
				}else if(msg.arg1 == 2){
					keyboardVisible = true;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_discount_praise_info_reply);
		
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		// Without a valid id nothing can be loaded, so the screen closes; the return keeps the
		// rest of setup from running.
		commentId = getIntent().getIntExtra("comment_id", 0);
		if(commentId == 0){
			UiUtils.showMessage(this, "操作失败，请重试！");
			
			UiUtils.closeActivity(this);
			
			return;
		}
		
		replyTargetCommentId = commentId;
		
		floorNumber = getIntent().getStringExtra("floorNumber");
		isAnonymous = getIntent().getIntExtra("isAnonymous", 0);
        louzhuId = getIntent().getIntExtra("louzhu_id", 0);
        loucengId = getIntent().getIntExtra("louceng_id", 0);
        replyUserId = getIntent().getIntExtra("reply_user_id", 0);
        isLouceng = getIntent().getBooleanExtra("isLouceng", false);
        // The extra key is "replay_who", so callers must use that exact spelling.
        replyWho = getIntent().getStringExtra("replay_who");
		
		initTitleBar();
		
		initViews();
		 
        // initViews must run before this, because it is what binds replyEditText.
        if(!TextUtils.isEmpty(replyWho)){
            replyEditText.setHint("回复" + replyWho + "：");
        }else{
        	replyEditText.setHint("评价...");
        }
        
        // Focus is requested first so that the delayed showSoftInput targets a focused field.
        replyEditText.requestFocus();
		
        // The keyboard is requested 300 ms later on the Timer's own thread, after the window has
        // had time to lay out; onDestroy cancels this timer.
        inputTimer = new Timer();
		inputTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				((InputMethodManager)replyEditText.getContext().
						getSystemService(Context.INPUT_METHOD_SERVICE)).
						showSoftInput(replyEditText, 0);
			}
		}, 300);
		
		loadComments();
	}
	
	@Override
	protected void onResume() {
		// Set when the user was sent to log in from the comment button. This reopens the reply bar
		// and keeps the unsent text, with the cursor moved to its end.
		if (needsReplyOnResume) {
			needsReplyOnResume = false;
			
			joinLayout.setVisibility(View.GONE);
			replyLayout.setVisibility(View.VISIBLE);
			replyEditText.requestFocus();
			
			replyEditText.setSelection(replyEditText.getText().toString()
					.length());
			
			UiUtils.toggleKeyboardIfActive(this);
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 页面销毁前取消弹出键盘的定时器
	 */
	@Override
	protected void onDestroy() {
		// Cancelling stops a still-pending keyboard task from running against a destroyed
		// activity.
		if(inputTimer != null){
			inputTimer.cancel();
			inputTimer = null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * 标题栏设置
	 */
	private void initTitleBar() {
		
		titleBackView = (ImageView) findViewById(R.id.titlebarback_iv);
		titleBackView.setOnClickListener(this);
		
		titleNameView = (TextView) findViewById(R.id.titlename_tv);
        // Falls back to the generic title when no floorNumber extra was passed.
        if (!TextUtils.isEmpty(floorNumber)) {
            titleNameView.setText(floorNumber);
        } else {
            titleNameView.setText("楼层");
        }

        reportView = (ImageView) findViewById(R.id.titlebarreport_iv);
        reportView.setOnClickListener(this);
        // Stays disabled until loadComments succeeds, because the report click reads praiseInfo
        // fields.
        reportView.setEnabled(false);
	}

	/**
	 * 初始化页面
	 */
	private void initViews() {
		
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		noDataLayout = (RelativeLayout) findViewById(R.id.layout_no_data);
		
		resizeLayout = (ResizeLayout) findViewById(R.id.main_layout);
		
		// A smaller new height means the keyboard came up (status 2), anything else means it went
		// down (status 1). For example, 1800 to 1100 gives 2 and 1100 to 1800 gives 1. The result
		// is posted to handler rather than applied here.
		resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void onResize(int width, int height, int oleWidth, int oleHeight) {
				int status;

				// 2: 键盘弹出, 1: 键盘收起
				if (height < oleHeight) {
					status = 2;
				} else {
					status = 1;
				}

				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = status;

				handler.sendMessage(msg);
			}
		});

		replyListView = (ListView) findViewById(R.id.reply_lv);
		
        // The adapter receives the comments list itself, which is why later code mutates that list
        // instead of replacing it.
        replyAdapter = new DiscountPraiseInfoAdapter(this, comments,
        		louzhuId, isAnonymous, loucengId, displayMetrics);
        replyListView.setAdapter(replyAdapter);

        wantAnswerLayout = (RelativeLayout) findViewById(R.id.want_anwser_ll);
        
		joinLayout = (LinearLayout) findViewById(R.id.join_layout);
		joinLayout.setOnClickListener(this);
		
		replyLayout = (LinearLayout) findViewById(R.id.reply_layout);
		
		replyEditText = (EditText) findViewById(R.id.reply_et);
		
		commentButton = (Button) findViewById(R.id.comment_btn);
		commentButton.setOnClickListener(this);
		
		// On each layout pass this measures the visible window frame. If it is close to half the
		// screen, it treats the keyboard as up and scrolls the item the adapter flagged.
		resizeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
					resizeLayout.getWindowVisibleDisplayFrame(r);
					int screenHeight = resizeLayout.getRootView()
							.getHeight();
					// r.bottom is the position above soft keypad or device
					// button.
					// if keypad is shown, the r.bottom is smaller than that before.
					keyboardHeight = screenHeight - (r.bottom - r.top);
					
					int mVisibleHeight = r.bottom - r.top;

					// Example with heightPixels 1920: half is 960 and the tolerance is 153.6. A
					// visible height of 900 differs by 60 and is accepted; 1800 differs by 840 and
					// is ignored.
					if (Math.abs(displayMetrics.heightPixels / 2 - mVisibleHeight)
							< 0.08 * displayMetrics.heightPixels) {
						visibleHeight = mVisibleHeight;
						
						// The adapter sets keyboardShown and screenLocation; resetting the flag
						// makes the scroll happen once per request.
						if(replyAdapter.keyboardShown){
							scrollForKeyboard(replyAdapter.screenLocation[1]);
							replyAdapter.keyboardShown = false;
						}
					}
				}
			}
		);
	}

	/**
	 * 从网络获取信息
	 */
	private void loadComments() {
		// Only the progress view is shown while the request is in flight; each outcome below
		// reveals the matching layout.
		progressLayout.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		replyListView.setVisibility(View.GONE);
		wantAnswerLayout.setVisibility(View.GONE);
		
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("comment_id", commentId);
		
		String params = RequestEncoder.encode(ServiceInterface.getCommentReplyList, hashMap);
		
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				
				progressLayout.setVisibility(View.GONE);
				
				String result = content;
				if (!TextUtils.isEmpty(result)) {
					// The body is decoded only when non-empty; an empty or undecodable body ends
					// in the network-error branch if fromJson yields null.
					result = RequestEncoder.decode(result);
				}

				ResultBO resultBO = ApiHelper.fromJson(result, ResultBO.class);
				if (resultBO != null) {
					// 1 is success, 0 shows the server message with the empty state, and -10 sends
					// the user to Login and closes this screen. Any other id leaves only the
					// progress view hidden.
					if (resultBO.getResultId() == 1) {
						praiseInfo = ApiHelper.fromJson(resultBO.getResultData(), 
									DiscountPraiseInfoBO.class);
						
						if(praiseInfo != null){
							replyListView.setVisibility(View.VISIBLE);
							wantAnswerLayout.setVisibility(View.VISIBLE);
							reportView.setEnabled(true);
							
							// The comment list and the answer bar appear only together with data.
							comments.add(praiseInfo);
							
							replyAdapter.notifyDataSetChanged();
						} else {
							noDataLayout.setVisibility(View.VISIBLE);
							UiUtils.showMessage(DiscountPraiseInfoReplyActivity.this,
									"暂无数据");
						}
					} else if (resultBO.getResultId() == 0) {
						noDataLayout.setVisibility(View.VISIBLE);
						UiUtils.showMessage(DiscountPraiseInfoReplyActivity.this,
								resultBO.getResultMsg());
					} else if (resultBO.getResultId() == -10) {
						UiUtils.showMessage(DiscountPraiseInfoReplyActivity.this,
								resultBO.getResultMsg());

						Intent userloginIntent = new Intent(
								DiscountPraiseInfoReplyActivity.this,
								Login.class);
						UiUtils.startIntent(DiscountPraiseInfoReplyActivity.this,
								userloginIntent);

						UiUtils.closeActivity(DiscountPraiseInfoReplyActivity.this);
					}
				} else {
					noDataLayout.setVisibility(View.VISIBLE);
					UiUtils.showMessage(DiscountPraiseInfoReplyActivity.this,
							"网络刚才在开小差，检查后再试吧");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				
				progressLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				UiUtils.showMessage(DiscountPraiseInfoReplyActivity.this,
						"网络刚才在开小差，检查后再试吧");
			}
		};
		ApiClient.postAsync(params, ServiceInterface.getCommentReplyList, responseHandler);
	}
	
    /**
     * 本地增加数据，包含最新的回复和评论
     */
    private void addLocalReply(int commentId, String replyMessage,
    		int replyMemberId){
    	// Marks the thread as changed for the result sent back. It then builds a reply from the
    	// current user's id and name, timestamped with the "yyyy.MM.dd HH:mm" pattern and flagged
    	// as local.
    	isChangeComment = 1;
    	
    	DiscountPraiseStoreCommentReplyBO reply = new DiscountPraiseStoreCommentReplyBO();
    	
    	reply.comment_id = commentId;
    	reply.reply_member_id = App.currentUser.getUserId();
    	reply.reply_message = replyMessage;
    	reply.reply_member_name = App.currentUser.getUserName();
    	reply.isLocal = true;
    	
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        reply.reply_time = timeFormat.format(new Date());
        
    	// The new reply is inserted at index 0, ahead of the replies already in the list; a null
    	// reply list is created first.
    	if(praiseInfo.StoreCommentReplyList != null){
    		praiseInfo.StoreCommentReplyList.add(0, reply);
    	}else{
    		praiseInfo.StoreCommentReplyList = new ArrayList<DiscountPraiseStoreCommentReplyBO>();
    		praiseInfo.StoreCommentReplyList.add(reply);
    	}
    	
    	// Clearing and re-adding keeps praiseInfo as the single element while forcing the adapter
    	// to redraw the updated reply list.
    	comments.clear();
    	
    	comments.add(praiseInfo);
    	replyAdapter.notifyDataSetChanged();
    	
    	// Waits 500 ms for the list to re-lay out, then scrolls with a huge negative distance,
    	// which moves the list toward its top over 500 ms.
    	handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				replyListView.smoothScrollBy(Integer.MIN_VALUE, 500);
			}
		}, 500);
    }

    /**
     * 按钮点击事件
     */
	public void onClick(View view) {
		switch (view.getId()) {
		/* 标题栏返回键 */
		case R.id.titlebarback_iv:
			// Result code 1188 carries is_change_comment and praiseInfo back; onKeyDown sends the
			// same result, so both must be kept in step.
			Intent intent = new Intent();
			
			intent.putExtra("is_change_comment", isChangeComment);
			intent.putExtra("discountPraiseInfoBo", praiseInfo);
			setResult(1188, 
					intent);
			
			UiUtils.closeActivity(this);
			break;

		/* 标题栏举报键 */
		case R.id.titlebarreport_iv:

			Intent reportIntent = new Intent(this,
					ShowPutianReportActivity.class);
			// report_content is forwarded from this screen's intent, while relation_id and
			// report_who come from the loaded praiseInfo.
			reportIntent.putExtra("report_content",
					getIntent().getStringExtra("report_content"));
			reportIntent.putExtra("report_module", 1);
			reportIntent.putExtra("report_type", 2);
			reportIntent.putExtra("relation_id", praiseInfo.comment_id);
			reportIntent.putExtra("report_who", praiseInfo.comment_membername);

			UiUtils.startIntent(this, reportIntent);
			break;
			
		/* 加入讨论按钮 */
		case R.id.join_layout:
            // Joining targets the top comment itself with isLouceng true, so the message is sent
            // without the "回复…：" prefix and reply_member_id becomes loucengId.
            replyTargetCommentId = praiseInfo.comment_id;
            replyWho = praiseInfo.comment_membername;
            
            replyUserId = loucengId;;
            isLouceng = true;

            joinLayout.setVisibility(View.GONE);
            replyLayout.setVisibility(View.VISIBLE);
            replyEditText.setText("");
            replyEditText.requestFocus();
            replyEditText.setHint("回复" + praiseInfo.comment_membername + "：");
            
            UiUtils.toggleKeyboardIfActive(DiscountPraiseInfoReplyActivity.this);
            
            // Same delayed upward scroll as after a local reply, so the thread top is in view
            // while typing.
            handler.postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				replyListView.smoothScrollBy(Integer.MIN_VALUE, 500);
    			}
    		}, 500);
			break;

		/* 正式提交回复按钮 */
		case R.id.comment_btn:
			// 判断提交的内容是否合法
			String replyMessage = TextAndTimeUtils.stripInvalidXmlChars(replyEditText.getText().toString());
			// replyMessage has invalid XML characters removed. If that leaves nothing, the
			// branches below tell apart an empty field from one that held only stripped
			// characters.
			if (!TextUtils.isEmpty(replyMessage)) {
				// 判断是否已登录
				if (App.currentUser == null || App.currentUser.getUserId() <= 0) {
					// Makes onResume reopen the reply bar after login. Resetting keyboardWasShown
					// means the next keyboard collapse is ignored instead of hiding the bar.
					needsReplyOnResume = true;
					keyboardWasShown = false;
					
					UiUtils.startIntent(DiscountPraiseInfoReplyActivity.this,
							new Intent(DiscountPraiseInfoReplyActivity.this,
									Login.class));
					
					UiUtils.showMessage(this, "请先登录");
				} else {
					// For a non-floor reply to "A" with text "hi", the posted message becomes
					// "回复A：hi".
					String flagMessage = replyMessage;
		            if(!isLouceng){
		            	flagMessage = "回复" + replyWho + "：" + replyMessage;
		            }
		            
		            // The target id and user id are copied into the task at click time.
		            ReplyCommentTask replyCommentTask = new ReplyCommentTask(this,
		    				R.string.posting_data, R.string.posting_data_fail,
		    				replyTargetCommentId, flagMessage, replyUserId);
		    		replyCommentTask.execute();
					
					UiUtils.hideKeyboard(view);
				}
			} else if ("".equals(replyEditText.getText().toString())) {
				UiUtils.showMessage(this, "请输入回复内容");
			} else {
				UiUtils.showMessage(this, "输入文字才能发布哦");
			}
			break;
		default:
			break;
		}
	}
	
    /**
     * 返回键返回时带回评论是否有变化的结果
     */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back is always consumed here. It clears App.splashClicked into App.splashTargetClosed
        // and returns the same result as the title back button.
        boolean isReturn = false;

        if(keyCode == KeyEvent.KEYCODE_BACK){
            isReturn = true;
            if(App.splashClicked){
                App.splashClicked = false;
                App.splashTargetClosed = true;

            }
			Intent intent = new Intent();
			
			intent.putExtra("is_change_comment", isChangeComment);
			intent.putExtra("discountPraiseInfoBo", praiseInfo);
			setResult(1188, 
					intent);
            
			UiUtils.closeActivity(this);
        }else{
            isReturn = super.onKeyDown(keyCode, event);
        }
        
        return isReturn;
    }
	
	/**
	 * 评论异步更新
	 */
	private class ReplyCommentTask extends LoadingTask {

		/**
		 * Captured at construction, so retargeting the reply bar while the post runs does not
		 * change what is sent or added locally.
		 */
		private int commentId;
		private String replyMessage;
		private int replyMemberId;

		public ReplyCommentTask(Context context, int progressResId,
				int errorResId, int commentId, String replyMessage, int replyMemberId) {
			super(context, progressResId, errorResId);
			this.commentId = commentId;
			this.replyMessage = replyMessage;
			this.replyMemberId = replyMemberId;
		}

		/**
		 * Runs from doInBackground with a synchronous post; the body is decoded only when
		 * non-empty, and handleReply treats a null result as a network error.
		 */
		protected ResultBO sendReply(Object... arg0) {
			
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("comment_id", commentId);
			hashMap.put("reply_message", replyMessage);
			hashMap.put("reply_member_id", replyMemberId);

			String params = RequestEncoder.encode(ServiceInterface.replyComment, hashMap);

			String result = ApiClient.postSync(params,
					ServiceInterface.replyComment);
			if (!TextUtils.isEmpty(result)) {
				result = RequestEncoder.decode(result);
			}

			return ApiHelper.fromJson(result, ResultBO.class);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return sendReply(params);
		}

		@Override
		public void onResult(Object result) {
			handleReply((ResultBO) result);
		}

		public void handleReply(ResultBO result) {
			
			if (result != null) {
				// On success the input is cleared and the message as sent, including any prefix,
				// is added locally without reloading.
				if (result.getResultId() == 1) {
					UiUtils.showMessage(DiscountPraiseInfoReplyActivity.this,
							"您的评价已提交，谢谢您的支持");
					
					// Sets the global App.postReplied flag after every successful reply.
					App.postReplied = true;

					replyEditText.setText("");
					
					addLocalReply(commentId, replyMessage, replyMemberId);
					
				} else if (result.getResultId() == 0) {
					UiUtils.showMessage(DiscountPraiseInfoReplyActivity.this,
							result.getResultMsg());
				} else if (result.getResultId() == -10) {
					UiUtils.showMessage(DiscountPraiseInfoReplyActivity.this,
							result.getResultMsg());
					
					UiUtils.startIntent(DiscountPraiseInfoReplyActivity.this,
							new Intent(
							DiscountPraiseInfoReplyActivity.this, Login.class));
				}
			} else {
				UiUtils.showMessage(DiscountPraiseInfoReplyActivity.this,
						"网络刚才在开小差，检查后再试吧");
			}
		}
	}
	
    /**显示回复框，focus到回复输入框
     * @param commentId 回复的评论id
     * @param username 被回复的用户名
     * @param isLouceng 是否回复楼层
     * @param userId 被回复的用户id
     */
    public void showReplyBox(int commentId, String username, boolean isLouceng, int userId){
    	// Sets the same reply-target fields as the join bar, so the next comment button press
    	// posts to this comment and user.
    	replyTargetCommentId = commentId;
    	
        replyWho = username;
        this.isLouceng = isLouceng;

        this.replyUserId = userId;
        
        joinLayout.setVisibility(View.GONE);
        replyLayout.setVisibility(View.VISIBLE);
        
        replyEditText.setText("");
        replyEditText.requestFocus();
        replyEditText.setHint("回复" + username + "：");
        
        // When the keyboard is already up, nothing further is done here; otherwise
        // UiUtils.toggleKeyboardIfActive is called.
        if(!keyboardVisible){
        	UiUtils.toggleKeyboardIfActive(DiscountPraiseInfoReplyActivity.this);
        }
    }
    

    /**
     * @param ayPoint 布局中y轴点
     */
	public void scrollForKeyboard(int ayPoint) {
		// keyboard overlay comment View
		int py = ayPoint - (visibleHeight - 80 - 10);
		// py is how far the item sits below visibleHeight minus 90 px. For example, ayPoint 1000
		// with visibleHeight 900 gives 190, scrolled as 95 and 95. An odd 191 becomes 95 and 96,
		// so the two parts always sum to py.
		scrollListBy(replyListView, this, py / 2);
		scrollListBy(replyListView, this, py - py / 2);
	}

    /**
     * 在UI线程中将列表滚动y像素
     */
	public void scrollListBy(final ListView listView,
			final Activity context, final int y) {
		// A null list does nothing; otherwise the scroll is posted to the UI thread because the
		// list may only be moved there.
		if (null != listView) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Calls AbsListView's non-public trackMotionScroll with -y for both deltas, so
					// a positive y moves the content upward.
					Object[] objects = { -y, -y };

					Class[] classes = { int.class, int.class };
					
					invokeMethod(listView, "trackMotionScroll", objects, classes);
				}
			});
		}
	}
	
    /**
     * 通过反射调用Method
     * @return 方法返回值，失败时为null
     */
	public Object invokeMethod(Object object, final String methodName,
			final Object[] parameters, final Class[] parameterTypes) {

		// Walks from the object's runtime class up toward Object and uses the first class that
		// declares methodName with exactly these parameter types. A miss in a class prints a stack
		// trace and goes on upward.
		Object value = null;
		
		if (null == object) {
			return value;
		}

		Class<? extends Object> c = object.getClass();
		Method method = null;
		
		for (; c != Object.class; c = c.getSuperclass()) {
			try {
				method = c.getDeclaredMethod(methodName, parameterTypes);
				break;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		
		// setAccessible lets non-public methods be called; any lookup or invocation failure leaves
		// the return value null.
		if (null != method) {
			method.setAccessible(true);
			try {
				value = method.invoke(object, parameters);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		
		return value;
	}
	
}
