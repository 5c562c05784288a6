/*
 * Shows one store comment with its replies and lets the user post a reply to that comment or to a
 * reply inside it. initView reads the comment and reply target from the Intent, binds the views
 * and opens the keyboard after a short delay. A posted reply goes to the server through
 * ReplyCommentTask, and on success addReply puts it into the comment's reply list on screen.
 * Layout resize events reach uiHandler as messages, which switch between the collapsed join bar,
 * the input bar and the emoji panel using the flags resumeReply, replyPosted, keyboardShown and
 * emojiShown.
 */
package com.calmevio.putianapp.activity.onlinestore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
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

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.text.EmojiData;
import com.calmevio.putianapp.text.EmojiGridAdapter;
import com.calmevio.putianapp.text.EmojiSpanBuilder;
import com.calmevio.putianapp.model.OnlineStoreReplyBO;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OnlineStoreActivitiesDetailReplyActivity extends BaseActivity implements View.OnClickListener{

	private Activity activity;
	private ImageView backButton;
	private TextView titleView;
	private ImageView rightIcon;
	private ListView replyListView;
	/**
	 * Holds only replyBO, so the list shows a single entry whose nested reply_list grows as
	 * replies are added.
	 */
	private List<OnlineStoreReplyBO> replyItems = new ArrayList<OnlineStoreReplyBO>();
	private OnlineStoreReplyAdapter2 replyAdapter;
	private LinearLayout joinLayout;
	private LinearLayout replyLayout;
	private EditText replyInput;
	private Button commentButton;
	private String floorNumber;
	private int anonymous;
	private int posterId;
	private int floorId;
	/**
	 * Also returned to the caller with result code 1188 when the screen closes, so it carries any
	 * replies added here.
	 */
	private OnlineStoreReplyBO replyBO;
	/**
	 * Target of the next post; it starts as the comment's own comment_id and is changed by
	 * setReplyTarget and the join bar click.
	 */
	private int commentId;
	private int replyIndex;
	
	private int keyboardHeight;
	private DisplayMetrics displayMetrics;
	
	private boolean emojiShown;
	private boolean emojiToggled;
	private Button emojiButton;
	private RelativeLayout emojiLayout;
	private ViewPager emojiPager;
	private ArrayList<GridView> emojiGridViews;
	
	/**
	 * Set when leaving for the login screen or after an emoji toggle, so onResume reopens the
	 * input bar instead of the join bar.
	 */
	private boolean resumeReply = false;
	/**
	 * Read by uiHandler: when the keyboard hides and this is true, the input bar collapses back
	 * into the join bar.
	 */
	private boolean replyPosted = false;
	private boolean keyboardShown = false;
	private Timer inputTimer;
	
	private int replyUserId;
	private String replyTo;
	/**
	 * When false, the posted text is prefixed with the reply target's name, so a reply to a reply
	 * names who it answers.
	 */
	private boolean isFloorReply;
	
	@Override
	protected void initView() {
		setContentView(R.layout.onlinestore_reply_detial_layout);
		activity = this;
		displayMetrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);
		
		// A missing comment closes the screen at once, and none of the views are bound.
		replyBO = (OnlineStoreReplyBO)getIntent().getSerializableExtra("onlineStoreReplyBO");
		if(replyBO == null) {
			UiUtils.showMessage(activity, "操作失败，请重试！");
			UiUtils.closeActivity(this);
		} else {
			commentId = replyBO.comment_id;
		
			replyItems.add(replyBO);		
			floorNumber = getIntent().getStringExtra("floorNumber");
			anonymous = getIntent().getIntExtra("isAnonymous", 0);
			posterId = getIntent().getIntExtra("louzhu_id", 0);
			floorId = getIntent().getIntExtra("louceng_id", 0);
			replyUserId = getIntent().getIntExtra("reply_user_id", 0);
			isFloorReply = getIntent().getBooleanExtra("isLouceng", false);
			replyTo = getIntent().getStringExtra("replay_who");
			// bindViews assigns replyInput, so it must run before the hint and focus calls.
			initTitleBar();
			bindViews();
			if(!TextUtils.isEmpty(replyTo))
				replyInput.setHint("回复"+replyTo+"：");
			else 
				replyInput.setHint("评论...");
			replyInput.requestFocus();
			
			//延时弹出软键盘
		    inputTimer = new Timer();
		    // showSoftInput runs after 300 ms on the timer's own thread, giving the layout time to
		    // settle. onDestroy cancels the timer in case it has not fired yet.
		    inputTimer.schedule(new TimerTask() {
		        @Override
		        public void run() {
		        	InputMethodManager inputManager = 
		        			(InputMethodManager) replyInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		        	inputManager.showSoftInput(replyInput, 0);
		        }
		    }, 300);
		}
	}
	
	@Override
	protected void onResume() {
		// Runs once per return, because the flag is cleared here. The cursor goes to the end of
		// the kept text, and either the emoji panel or the keyboard is shown again, based on which
		// one was active.
		if(resumeReply){
			resumeReply = false;
			joinLayout.setVisibility(View.GONE);
			replyLayout.setVisibility(View.VISIBLE);
			replyInput.requestFocus();
			replyInput.setSelection(replyInput.getText().toString().length());
			if(emojiShown)
				emojiLayout.setVisibility(View.VISIBLE);
			else
				UiUtils.toggleKeyboardIfActive(this);
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if(inputTimer != null) {
			inputTimer.cancel();
			inputTimer = null;
		}
		super.onDestroy();
	}

	private void initTitleBar() {
		backButton = (ImageView)findViewById(R.id.titlebarback_iv);
		backButton.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.titlename_tv);
		titleView.setText(floorNumber);
	}
	
	public ResizeLayout mainLayout;
	public int visibleHeight;
	
	private void bindViews() {
		mainLayout = (ResizeLayout)findViewById(R.id.main_layout);
		// The listener may run outside a handler, so it only posts MSG_RESIZE and lets uiHandler
		// change the views.
		mainLayout.setOnResizeListener(new ResizeLayout.OnResizeListener(){
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
            	// A shrinking layout is reported as IME_VISIBILITY_SHOW and a growing one as
            	// IME_VISIBILITY_HIDE. The handler does the view changes on the main thread.
            	int change = IME_VISIBILITY_HIDE;
                if ( h < oldh ){
                	change = IME_VISIBILITY_SHOW;
                } else {
                	change = IME_VISIBILITY_HIDE;
                }
                
                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                uiHandler.sendMessage(msg);
            }
        });
		
		replyListView = (ListView)findViewById(R.id.reply_lv);
		// posterId, anonymous and floorId come from the Intent and go only to the adapter.
		replyAdapter = new OnlineStoreReplyAdapter2(activity, replyItems,posterId,anonymous,floorId);
		replyListView.setAdapter(replyAdapter);

		joinLayout = (LinearLayout)findViewById(R.id.join_layout);
		joinLayout.setOnClickListener(this);
		replyLayout = (LinearLayout)findViewById(R.id.reply_layout);
		replyInput = (EditText)findViewById(R.id.reply_et);
		commentButton = (Button)findViewById(R.id.comment_btn);
		commentButton.setOnClickListener(this);
		
		//根据可见区域高度判断软键盘是否弹出
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

		    @Override
		    public void onGlobalLayout() {

		        // The visible frame height is compared with the physical screen height. For
		        // example, with heightPixels 1920 the half is 960 and the band is ±153.6, so only
		        // a visible height between about 806 and 1114 counts as keyboard open.
		        Rect r = new Rect();
		        mainLayout.getWindowVisibleDisplayFrame(r);

		        int screenHeight = mainLayout.getRootView().getHeight();

		        int heightDifference = screenHeight - (r.bottom - r.top);
		        keyboardHeight = heightDifference;

		        int visibleHeight = r.bottom - r.top;
		        //唤出键盘
		        if (Math.abs(displayMetrics.heightPixels/2 - visibleHeight) < 0.08 * displayMetrics.heightPixels) {
		        	//记录可见高度
		        	OnlineStoreActivitiesDetailReplyActivity.this.visibleHeight = visibleHeight;
		        	// When the adapter has raised its keyboardVisible flag, the list scrolls by
		        	// the adapter's screenLocation[1]. The flag is then cleared, so one request
		        	// gives one scroll.
		        	if(replyAdapter.keyboardVisible) {
		        		scrollListOffset(replyAdapter.screenLocation[1]);
		        		replyAdapter.keyboardVisible = false;
		        	}
		        }
		    }
		});
		
		emojiButton = (Button)findViewById(R.id.btn_emoji);
		emojiButton.setOnClickListener(this);
		emojiLayout = (RelativeLayout)findViewById(R.id.emoji_layout);
		initEmojiPanel();
		initEmojiPager();
	}
	
	/**
	 * Builds a local reply from the current user and inserts it at index 0 of replyBO.reply_list,
	 * creating the list if it is null. The list view is then refreshed from the single replyBO.
	 * The new entry's reply_id is the target commentId and its time is a fixed text, because no
	 * server response data is used.
	 */
	private void addReply(int commentId, String content,int replyUserId){
		OnlineStoreReplyBO holder = new OnlineStoreReplyBO();
		OnlineStoreReplyBO.OnlineStoreReply reply2 = holder.new OnlineStoreReply();

		reply2.reply_id=commentId;
		reply2.reply_member_id=App.currentUser.getUserId();
		reply2.member_name=App.currentUser.getUserName();
		reply2.reply_message=content;
		reply2.reply_time = "0分钟前";
		
		if(replyBO.reply_list!=null){
			replyBO.reply_list.add(0,reply2);
		}
		else {
			replyBO.reply_list = new ArrayList<OnlineStoreReplyBO.OnlineStoreReply>();
			replyBO.reply_list.add(0,reply2);
		}

		replyItems.clear();
		replyItems.add(OnlineStoreActivitiesDetailReplyActivity.this.replyBO);
		replyAdapter.notifyDataSetChanged();
		// Integer.MAX_VALUE scrolls as far as possible toward the bottom. The 500 ms delay lets
		// the refreshed rows lay out first.
		uiHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				replyListView.smoothScrollBy(Integer.MAX_VALUE, 500);
			}
		}, 500);
	}
	
	//收到点击楼层的回调
	public void setReplyTarget(int commentId, String replyWho, boolean isLouzhu, int replyUserId) {
		this.commentId = commentId;
		this.replyTo = replyWho;
		this.isFloorReply = isLouzhu;
		this.replyUserId = replyUserId;
		joinLayout.setVisibility(View.GONE);
		replyLayout.setVisibility(View.VISIBLE);
		replyInput.setText("");
		replyInput.requestFocus();
		replyInput.setHint("回复"+replyWho+"：");
		
		// The keyboard is only toggled while keyboardShown is false.
		if(!keyboardShown) UiUtils.toggleKeyboardIfActive(this);
	}

	/**
	 * Copies the comment id, text and user id when it is built, so later changes to the activity's
	 * reply target do not change a request already started.
	 */
	private class ReplyCommentTask extends LoadingTask {
		private int commentId;
		private String replyMessage;
		private int replyUserId;
		
		public ReplyCommentTask(Context context, int loadingTextResourceId, int failedTextResourceId,int comment_id,String reply_message,int reply_member_id) {
			super(context, loadingTextResourceId, failedTextResourceId);
			commentId = comment_id;
			replyMessage = reply_message;
			replyUserId = reply_member_id;
		}

		@Override
		protected Object doInBackground(Object[] args) {
			return fetchResult(args);
		}

		protected ResultBO fetchResult(Object... args) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("comment_id", commentId);
			params.put("reply_message", replyMessage);
			params.put("reply_member_id", replyUserId);

			// The request is encoded before sending. The response is decoded only when it is
			// non-empty, so an empty or null response goes straight to fromJson.
			String json = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.replyComment, params), ServiceInterface.replyComment);
			json = TextUtils.isEmpty(json) ? json : RequestEncoder.decode(json);

			return ApiHelper.fromJson(json, ResultBO.class);
		}

		@Override
		public void onResult(Object object) {
			handleResult((ResultBO) object);
		}

		/**
		 * Result id 1 clears the input and adds the reply locally. Id 0 shows the server message,
		 * and id -10 also opens the login screen. Any other id does nothing, and a null result
		 * shows a network error message.
		 */
		public void handleResult(ResultBO resultBO) {
			if (resultBO != null) {
				if (resultBO.getResultId() == 1) {
					UiUtils.showMessage(activity, "您的评论已提交，谢谢您的支持");
					replyInput.setText("");
					addReply(commentId, replyMessage, replyUserId);
				} else if (resultBO.getResultId() == 0) {
					UiUtils.showMessage(activity, resultBO.getResultMsg());
				} else if (resultBO.getResultId() == -10) { // 未登录
					UiUtils.showMessage(activity, resultBO.getResultMsg());
					UiUtils.startIntent(activity, new Intent(activity, Login.class));
				}
			}else{
				UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		//返回
		case R.id.titlebarback_iv:
			Intent onlineIntent = new Intent();
			// Returns the possibly updated comment to the caller under result code 1188, just as
			// the back key does in onKeyDown.
			onlineIntent.putExtra("onlineStoreReplyBO", replyBO);
			setResult(1188, onlineIntent);
			UiUtils.closeActivity(activity);
			break;
		//点击评论之后的跳转
		case R.id.join_layout:
			// Resets the target to the top comment and its author. isFloorReply is true here, so
			// no name prefix is added to the posted text.
			commentId = replyBO.comment_id;
			replyTo = replyBO.member_name;
			replyUserId = replyBO.member_id;
			isFloorReply = true;
			joinLayout.setVisibility(View.GONE);
			replyLayout.setVisibility(View.VISIBLE);
			replyInput.setText("");
			replyInput.requestFocus();
			replyInput.setHint("回复"+replyBO.member_name+"：");
			UiUtils.toggleKeyboardIfActive(this);
			uiHandler.postDelayed(new Runnable(){

				@Override
				public void run() {
					// Integer.MIN_VALUE scrolls as far as possible toward the top after 500 ms.
					replyListView.smoothScrollBy(Integer.MIN_VALUE, 500);
				}
			}, 500);
			break;
		//输入完毕之后点击评论按钮
		case R.id.comment_btn:
			// The text is checked after stripping invalid XML characters. If the raw text is
			// non-empty but nothing is left after stripping, the second message below is shown
			// instead of the first.
			String content = TextAndTimeUtils.stripInvalidXmlChars(replyInput.getText().toString());
			if (!TextUtils.isEmpty(content)) { 
				// A user counts as logged in only with a non-null current user whose id is
				// positive.
				if (App.currentUser != null && App.currentUser.getUserId() > 0) {
					String replyDoubleString = "";
					if(!isFloorReply) replyDoubleString = "回复"+replyTo+"：";
					content = replyDoubleString + content;
					new ReplyCommentTask(activity, R.string.posting_data, R.string.posting_data_fail, commentId, content,replyUserId).execute();
					if(emojiShown) {
						emojiShown = false;
						emojiLayout.setVisibility(View.GONE);
						joinLayout.setVisibility(View.VISIBLE);
						replyLayout.setVisibility(View.GONE);
					}
					resumeReply = false;
					replyPosted = true;
					UiUtils.hideKeyboard(v);
				} else { //没有登录
					// Keeps the typed text and marks the reply for restoring, so onResume reopens
					// the input bar when login returns here.
					resumeReply = true;
					replyPosted = false;
					Intent loginIntent = new Intent(activity, Login.class);
					UiUtils.startIntent(activity, loginIntent);
					UiUtils.showMessage(activity, "请先登录");
				}
			} else if("".equals(replyInput.getText().toString())){
				UiUtils.showMessage(activity, "请输入回复内容");
			} else {
				UiUtils.showMessage(activity, "输入文字才能发布哦");
			}
			break;
		case R.id.btn_emoji:
			// replyPosted is cleared so the keyboard hiding because of this toggle does not
			// collapse the input bar.
			resumeReply = true;
			replyPosted = false;
			// The button icon swaps between keyboard and emoji to show which input the next tap
			// gives.
			if(emojiLayout.getVisibility()==View.GONE){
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
		}
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// On back, App.splashClicked is cleared and App.splashTargetClosed set before closing.
        	if (App.splashClicked) {
                App.splashClicked = false;
                App.splashTargetClosed = true;
            }
        	Intent onlineIntent = new Intent();
			onlineIntent.putExtra("onlineStoreReplyBO", replyBO);
			setResult(1188, onlineIntent);
            UiUtils.closeActivity(activity);
        }else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
	
	/**
	 * Scrolls so the item at screen position offset sits just above the visible area, allowing an
	 * 80 px top padding and a 10 px margin. For example, visibleHeight 900 and offset 1200 give
	 * dragDiff 1200 - 810 = 390, applied as 195 and then 195. An odd 391 gives 195 and 196.
	 */
	public void scrollListOffset(int offset) {
		int paddingTop = 80;
		int dragDiff = offset - (visibleHeight - paddingTop - 10);
		smoothScrollList(replyListView,this,dragDiff/2);
		smoothScrollList(replyListView,this,dragDiff - dragDiff/2);
	}

	/**
	 * Calls the ListView's trackMotionScroll(int, int) by reflection with -dragDiff for both
	 * arguments, on the UI thread.
	 */
	public void smoothScrollList(final ListView dragSortLV, Activity activity, final int dragDiff) {
		if(dragSortLV != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Object[] params = {
							-dragDiff, -dragDiff
					};
					Class<?>[] paramTypes ={
							Integer.TYPE,Integer.TYPE
					};
					invokeMethod(dragSortLV,"trackMotionScroll",params,paramTypes);
				}
			});
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Object invokeMethod (Object object, String methodName, Object[] params,Class[] types) {
		if(object == null) {
			return null;
		}
		Class owner = object.getClass();
		Method method = null;
		for(Class<?> clazz = owner; clazz != Object.class; clazz = clazz.getSuperclass()) {
			try {
				method = clazz.getDeclaredMethod ( methodName,types );
				break;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		Object result = null;
		if(method != null) {
			method.setAccessible(true);
			try {

				result = method.invoke ( object, params );
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	private void initEmojiPanel(){
		emojiGridViews = new ArrayList<GridView>();
		emojiGridViews.clear();
		LayoutInflater inflater = LayoutInflater.from(this);

		// Builds three pages, one per adapter page index. Each has its own click listener that
		// captures its page number.
		for (int i = 0; i < 3; i++) {
			GridView view = (GridView) inflater.inflate(R.layout.emoji_gridview, null, false);
			view.setAdapter(new EmojiGridAdapter(this,i,displayMetrics));
			emojiGridViews.add(view);

			final int page = i;
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// These positions act as the delete key, and every other position inserts an
					// emoji. If the text is empty or the cursor is at 0, nothing is deleted.
					if(position == 20 || (page==2&&position==9)) {
						//点击了删除
						String text = replyInput.getText().toString();
						if(TextUtils.isEmpty(text) || replyInput.getSelectionStart() <= 0) {

						} else {
							int selection = replyInput.getSelectionStart();
							String subString = text.substring(0, selection);
							// If the text right before the cursor ends with ']' and has a '['
							// before it, it is treated as one emoji code. Everything back to the
							// nearest '[' is removed as a unit.
							if(subString.lastIndexOf("]") == subString.length() -1 && subString.lastIndexOf("[") >= 0) {
								//选中的是个表情，并整体删除之
								int emojiPosition = subString.lastIndexOf("[");
								Editable editable = replyInput.getEditableText();
								editable.delete(emojiPosition, selection);
							} else {
								//选中的是一个字符串，删除其最后一个字符
								replyInput.getEditableText().delete(subString.length()-1, selection);
							}
						}
					} else {
						// Each page holds 20 codes, so page 1 position 3 maps to index 23 of
						// EmojiData.emojiCodes.
						int index = page * 20 + position;
						String content = EmojiData.emojiCodes[index];
						int cursorPos = replyInput.getSelectionStart();
						replyInput.getText().insert(cursorPos, content);
						String text = replyInput.getText().toString();
						// The whole text is rebuilt as spans after each insert. setText moves the
						// cursor, so it is put back just after the inserted code.
						SpannableString spannableString = EmojiSpanBuilder.build(activity, text, 20);
						replyInput.setText(spannableString);
						replyInput.setSelection(cursorPos + content.length());
					}
				}
			});
		}
	}

	/**
	 * Must run after initEmojiPanel, because the pager adapter reads emojiGridViews for its count
	 * and pages.
	 */
	private void initEmojiPager(){
		emojiPager = (ViewPager) findViewById(R.id.emoji_vp);
		emojiPager.setAdapter(new EmojiPagerAdapter());
	}

	/**
	 * 表情适配器
	 */
	private class EmojiPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return emojiGridViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are the GridView instances themselves, so identity is enough to match a view
			// to its page key.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same prebuilt GridView is added to and removed from the container each time,
			// never inflated again.
			container.addView(emojiGridViews.get(position));
			return emojiGridViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
								Object object) {
			container.removeView(emojiGridViews.get(position));
		}
	}

	protected static final int MSG_RESIZE = 1;    
    /**
     * IME_VISIBILITY_HIDE shares the value 1 with MSG_RESIZE without conflict, since it is
     * compared with arg1 and not with what.
     */
    protected static final int IME_VISIBILITY_HIDE = 1;
    protected static final int IME_VISIBILITY_SHOW = 2;
    
    Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_RESIZE:
					// When a hide follows a post, the input bar collapses into the join bar.
					// Otherwise replyPosted is set, so the next hide does collapse it. A show
					// always closes the emoji panel and resets its button icon.
					if(msg.arg1 == IME_VISIBILITY_HIDE) {
						keyboardShown = false;
						if(replyPosted){
							joinLayout.setVisibility(View.VISIBLE);
							replyLayout.setVisibility(View.GONE);
						} else {
							replyPosted = true;
						}
					} else if(msg.arg1 == IME_VISIBILITY_SHOW) {
						keyboardShown = true;
						emojiLayout.setVisibility(View.GONE);
						emojiButton.setBackgroundResource(R.drawable.ic_emoji);
					}
					break;
			}
			super.handleMessage(msg);
		}
    };
    

}
