/*
 * Shows the signed-in user's messages in pages of 10 and routes each tapped message to its own
 * screen. initView sets up the list, the footer and the listeners, then loadMessages fetches page
 * 1 asynchronously. MessageLoadTask appends later pages, started either by an idle scroll with the
 * footer in view or by a tap on the footer. Both paths share page and isLoading and stop once the
 * footer reads FooterText.NO_MORE. A tap marks the message read on the server and locally, then
 * picks a target screen by messageType. Type 11 first fetches thread details through
 * ThreadDetailTask, and a -10 result from page or thread replies leads to Login.
 */
package com.calmevio.putianapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.bobing.BoBingHomePageActivity;
import com.calmevio.putianapp.activity.discover.MoneyTreeActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryMainActivity;
import com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew;
import com.calmevio.putianapp.activity.showputian2.ShowPutianReplyListDetialActivityNew;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.adapter.MessageAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.MessageBO;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowDetialReplyBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户消息列表
 */
public class Message extends BaseActivity {

	// Title
	private TitleBar titleBar;

	private LinearLayout progressLayout;
	// listView
	private ListView listView;
	/**
	 * The adapter shares this list object, so it is only changed with clear and addAll followed by
	 * notifyDataSetChanged.
	 */
	private List<MessageBO> messages = new ArrayList<MessageBO>();
	private MessageAdapter adapter;
	/**
	 * Page 1 is loaded by loadMessages, and later pages are requested with a page size of 10.
	 */
	private int page = 1;
	// footer
	private View footerView;
	private LinearLayout footerLayout;
	private ProgressBar footerProgress;
	private TextView footerMoreText;
	/**
	 * Captured from the inflated layout before any load. MessageLoadTask uses it to restore the
	 * footer after it showed FooterText.LOADING.
	 */
	private CharSequence footerMoreDefault;
	/**
	 * A value of 1 marks a load in flight, and onPostExecute resets it to 0. The footer click path
	 * also checks and sets it.
	 */
	private int isLoading = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_message);
		// 初始化标题栏
		initTitleBar();
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		listView = (ListView) findViewById(R.id.message_lv);
		adapter = new MessageAdapter(Message.this, messages);
		footerView = LayoutInflater.from(Message.this).inflate(R.layout.list_footer, null);
		footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
		footerMoreDefault = footerMoreText.getText();
		listView.addFooterView(footerView);// 添加底部自动加载
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			Intent intent = null;
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 标记为已读，再按消息类型跳转
				MessageBO messageInfo = messages.get(position);
				// The server update is sent without waiting for its reply. The local flag is set
				// at once so that notifyDataSetChanged redraws the row as read.
				markAsRead(messageInfo.getMessage_id());
				messageInfo.setIs_read(1);
				adapter.notifyDataSetChanged();
				// Each type passes getRelationId under a different extra key for its target
				// screen. Types 8 and 10 pass nothing, and any other type is only marked read.
				if (messageInfo.getMessageType() == 1) {
					intent = new Intent(Message.this, OrderInfo.class);
					intent.putExtra("orderId", messageInfo.getRelationId());
					UiUtils.startIntent(Message.this, intent);
				} else if (messageInfo.getMessageType() == 2) {
					intent = new Intent(Message.this, ShowPutianDetialActivityNew.class);
					intent.putExtra("data", messageInfo.getRelationId());
					UiUtils.startIntent(Message.this, intent);
				} else if (messageInfo.getMessageType() == 3) {
					intent = new Intent(Message.this,
							ZhiPutianDetailActivityNew.class);
					QuestionBO bo = new QuestionBO();
					bo.setId(messageInfo.getRelationId());
					intent.putExtra("data", bo);
					UiUtils.startIntent(Message.this, intent);
				} else if (messageInfo.getMessageType() == 4) {
					intent = new Intent(Message.this, DiscountInfo.class);
					intent.putExtra("discountId", messageInfo.getRelationId());
					UiUtils.startIntent(Message.this, intent);
				} else if (messageInfo.getMessageType() == 5) {
					intent = new Intent(Message.this, CoinChartsInfo.class);
					intent.putExtra("coincharts_id", messageInfo.getRelationId());
					UiUtils.startIntent(Message.this, intent);
				} else if (messageInfo.getMessageType() == 6) {
					intent = new Intent(Message.this, ActiveInfo.class);
					intent.putExtra("discountId", messageInfo.getRelationId());
					UiUtils.startIntent(Message.this, intent);
				} else if (messageInfo.getMessageType() == 7) {
					intent = new Intent(Message.this, TabStore.class);
					intent.putExtra("storeBO", messageInfo.getRelationId());
					UiUtils.startIntent(Message.this, intent);
				} else if (messageInfo.getMessageType() == 8) {
					intent = new Intent(Message.this, MoneyTreeActivity.class);
					UiUtils.startIntent(Message.this, intent);
				} else if (messageInfo.getMessageType() == 9) {
					// Before opening the lottery screen, the App-wide flags wheelSpinsLeft, lotteryLoginPending and
					// isLoadingMore are reset to 0 and false.
					App.wheelSpinsLeft = 0;
					App.lotteryLoginPending = false;
					App.isLoadingMore = false;
					intent = new Intent(Message.this, LotteryMainActivity.class);
					intent.putExtra("should_get_lottery_bmp", 1);
					UiUtils.startIntent(Message.this, intent);
				} else if (messageInfo.getMessageType() == 10) {
					intent = new Intent(Message.this, BoBingHomePageActivity.class);
					UiUtils.startIntent(Message.this, intent);
				} else if (messageInfo.getMessageType() == 11) {
					// The relation id becomes the thread id and is boxed to Integer because
					// fetchThread casts params[0] to Integer.
					new ThreadDetailTask(Message.this, R.string.lodding, R.string.lodding_fail).execute(Integer.valueOf(messageInfo.getRelationId()));
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer row, so this fires when the footer is the last
				// visible row after scrolling stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					String str = footerMoreText.getText().toString().trim();
					if (!str.equals(FooterText.NO_MORE) && isLoading == 0) {
						page++;
						footerLayout.setVisibility(View.VISIBLE);
						footerProgress.setVisibility(View.VISIBLE);
						MessageLoadTask task = new MessageLoadTask();
						task.execute();
						// Setting the flag after execute is still in time, because onPostExecute,
						// the only place that clears it, also runs on the UI thread and cannot run
						// before this handler returns.
						isLoading = 1;
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});
		footerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = footerMoreText.getText().toString().trim();
				if (!str.equals(FooterText.NO_MORE) && isLoading == 0) {
					page++;
					footerProgress.setVisibility(View.VISIBLE);
					// This path shows FooterText.LOADING, which MessageLoadTask replaces with
					// footerMoreDefault when a non-empty page arrives.
					footerMoreText.setText(FooterText.LOADING);
					MessageLoadTask task = new MessageLoadTask();
					task.execute();
					isLoading = 1;
				}
			}
		});
		// Called last because its callback uses progressLayout, adapter and messages, which are
		// assigned above.
		loadMessages();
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
		titleBar.setTitle("我的消息", this);
		titleBar.setBackButton(this);
	}

	/**
	 * Loads the first page of messages. A non-empty first page
	 * replaces the list contents.
	 */
	private void loadMessages() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("prePage", 10);
		ApiClient.postAsync(
				RequestEncoder.encode(ServiceInterface.getMessageList, params),
				ServiceInterface.getMessageList, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						String responseStr = content;
						if (!TextUtils.isEmpty(responseStr))
							responseStr = RequestEncoder.decode(responseStr);
						ResultBO result = ApiHelper.fromJson(responseStr,
								ResultBO.class);
						if (result != null) {
							if (result.getResultId() == 1) {
								// App.messagesRead is set on any result of 1, even when the page
								// holds no messages.
								App.messagesRead = true;
								List<MessageBO> messageList = ApiHelper
										.fromJsonList(
												result.getResultData(),
												new TypeToken<List<MessageBO>>() {
												}.getType());
								// An empty first page keeps whatever rows were already there,
								// while the spinner is still hidden below.
								if (messageList != null
										&& messageList.size() > 0) {
									messages.clear();
									messages.addAll(messageList);
									adapter.notifyDataSetChanged();
								}
								progressLayout.setVisibility(View.GONE);
							} else {
								// Any result other than 1 hides the spinner and shows the server
								// message. A -10 result also opens Login and closes this screen.
								progressLayout.setVisibility(View.GONE);
								UiUtils.showMessage(Message.this,
										result.getResultMsg());
								if (result.getResultId() == -10) {
									Intent loginIntent = new Intent(
											Message.this, Login.class);
									UiUtils.startIntent(Message.this,
											loginIntent);
									UiUtils.closeActivity(Message.this);
								}
							}
						} else {
							// A reply that cannot be parsed hides the spinner without any message.
							progressLayout.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// Transport failures arrive here rather than in onSuccess, and they get
						// the network toast.
						super.onFailure(error, content);
						progressLayout.setVisibility(View.GONE);
						UiUtils.showMessage(Message.this, "网络刚才在开小差，检查后再试吧");
					}
				});
	}

	/**
	 * 修改消息是否已读
	 * 
	 * @param messageId
	 */
	private void markAsRead(final int messageId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("message_id", messageId);
		// The handler is null, so the reply is ignored and a failed update shows nothing. The row
		// stays marked read locally either way.
		ApiClient.postAsync(
				RequestEncoder.encode(ServiceInterface.changeMessageState, params),
				ServiceInterface.changeMessageState, null);
	}

	private class ThreadDetailTask extends LoadingTask {

		private int threadId;

		@Override
		public void onResult(Object result) {
			showThreadDetail((ResultBO) result);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return fetchThread(params);
		}

		public ThreadDetailTask(Context context, int message, int failMessage) {
			super(context, message, failMessage);
		}

		protected ResultBO fetchThread(Object... params) {
			threadId = (Integer) params[0];
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("thread_id", threadId);
			String result = ApiClient.postSync(
					RequestEncoder
							.encode(ServiceInterface.ajaxThreadList, paramMap),
					ServiceInterface.ajaxThreadList);
			// This runs off the main thread, so the inherited progressDialog is dismissed through
			// runOnUiThread. The empty result still goes to fromJson, and whatever that returns is
			// passed on.
			if (TextUtils.isEmpty(result)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				});
			}
			ResultBO reault = ApiHelper.fromJson(result, ResultBO.class);
			return reault;
		}

		public void showThreadDetail(ResultBO resultBo) {
			if (resultBo != null) {
				// Any positive result id counts as success here, whereas the page loads accept
				// only 1.
				if (resultBo.getResultId() > 0) {
					ShowDetialReplyBO replyBO = ApiHelper.fromJson(
							resultBo.getResultData(), ShowDetialReplyBO.class);
					Intent intent = new Intent(Message.this, ShowPutianDetialActivityNew.class);
					// The post screen is started first and the reply floor screen second, so the
					// floor screen opens on top of the post.
					intent.putExtra("data", replyBO.post_id);
					UiUtils.startIntent(Message.this, intent);
					// 跳转到楼层焦点页
					Intent intent2 = new Intent(Message.this,
							ShowPutianReplyListDetialActivityNew.class);
					intent2.putExtra("showDetialReplyBo", replyBO);
					intent2.putExtra("report_content", replyBO.content);
					// The floor label is the floor number followed by a fixed suffix.
					intent2.putExtra("floorNumber", replyBO.floor + "楼");
					intent2.putExtra("isAnonymous", false);
					intent2.putExtra("isLouceng", true);
					intent2.putExtra("louceng_id", replyBO.userId);

					intent2.putExtra("reply_user_id", replyBO.userId);
					intent2.putExtra("replay_who", replyBO.userName);
					intent2.putExtra("isLouceng", true);

					// The floor screen is started for a result, with 0x76 as the request code.
					UiUtils.startIntentForResult(Message.this, intent2, 0x76);
				} else {
					// Zero or negative results show the server message, and -10 also opens Login
					// without closing this screen.
					UiUtils.showMessage(Message.this, resultBo.getResultMsg());
					if (resultBo.getResultId() == -10) {
						Intent loginIntent = new Intent(Message.this,
								Login.class);
						UiUtils.startIntent(Message.this, loginIntent);
					}
				}
			} else {
				UiUtils.showMessage(Message.this, "服务器繁忙，请重试！");
			}
		}
	}

	private class MessageLoadTask extends AsyncTask<Object, Object, ResultBO> {

		@Override
		protected ResultBO doInBackground(Object... params) {


			Map<String, Object> paramMap = new HashMap<String, Object>();
			// page is read from the field when the background work runs. The callers increment it
			// before execute, so this is already the next page.
			paramMap.put("page", page);
			paramMap.put("prePage", 10);

			String result = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.getMessageList,paramMap), ServiceInterface.getMessageList);
			ResultBO resultBO = ApiHelper.fromJson(result, ResultBO.class);
			return resultBO;
		}

		@Override
		protected void onPostExecute(ResultBO result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getResultId() == 1) {
					List<MessageBO> messageLists = ApiHelper.fromJsonList(result.getResultData(),new TypeToken<List<MessageBO>>() {
							}.getType());
					if (messageLists != null && messageLists.size() > 0) {
						// A non-empty page hides the footer spinner and restores its default text
						// before appending the new rows.
						footerProgress.setVisibility(View.GONE);
						footerMoreText.setText(footerMoreDefault);
						messages.addAll(messageLists);
						adapter.notifyDataSetChanged();
					} else {
						// A result of 1 with no rows only shows a toast, leaving the footer
						// spinner and text as they were.
						UiUtils.showMessage(Message.this, "暂无数据");
					}
				} else if (result.getResultId() == 0) {
					// A 0 result ends paging: the footer switches to NO_MORE, which both load
					// paths check.
					footerProgress.setVisibility(View.GONE);
					footerMoreText.setText(FooterText.NO_MORE);
					adapter.notifyDataSetChanged();
				} else if (result.getResultId() == -10) {
					UiUtils.showMessage(Message.this, result.getResultMsg());
					Intent loginIntent = new Intent(Message.this, Login.class);
					UiUtils.startIntent(Message.this, loginIntent);
				}
			} else {
				// A missing reply also sets NO_MORE, so paging stops after a network failure.
				footerProgress.setVisibility(View.GONE);
				footerMoreText.setText(FooterText.NO_MORE);
				adapter.notifyDataSetChanged();
				UiUtils.showMessage(Message.this, "网络刚才在开小差，检查后再试吧");

			}
			// Cleared after every branch, so the next scroll or tap may start another load unless
			// the footer now reads NO_MORE.
			isLoading = 0;
		}

	}
}
