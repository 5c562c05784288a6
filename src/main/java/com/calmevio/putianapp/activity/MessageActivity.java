/*
 * Shows the user's messages as a paged list, marks a message read when it is tapped, and opens the
 * screen that matches the message's type. initView builds the list with a footer and calls
 * loadMessages, which fetches page 1 asynchronously and replaces the list contents. Later pages
 * come from PageLoadTask, which is started by the scroll listener or a footer click and appends
 * its results. The page and loading fields coordinate this: a caller increments page and sets
 * loading to 1, and handlePage resets loading to 0 after every response. A title-bar button
 * toggles a popup whose "all read" item posts to the server and then reloads from page 1.
 */
package com.calmevio.putianapp.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActiveInfo;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActivitiesDetailActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreCoinChartsDetailActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreCouponDetailActivity;
import com.calmevio.putianapp.activity.personalcenter.PersonalCenterMainActivity;
import com.calmevio.putianapp.activity.personalcenter.PersonalCenterPrivateLetterActivity;
import com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew;
import com.calmevio.putianapp.activity.showputian2.ShowPutianReplyListDetialActivityNew;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianAnwserDetailActivityNew;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.adapter.MessageAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.MessageBO;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowDetialReplyBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private LinearLayout progressLayout;
	private ListView messageList;
	private MessageAdapter messageAdapter;
	private View footerView;
	private LinearLayout footerLayout;
	private ProgressBar footerProgress;
	private TextView footerMoreText;

	/**
	 * The adapter holds this same list object, so loadMessages (clear then addAll) and handlePage
	 * (addAll) change what it shows without creating a new adapter.
	 */
	private List<MessageBO> messages = new ArrayList<MessageBO>();
	/**
	 * One-based page number. It is incremented before PageLoadTask starts, decremented on a null
	 * response and reset to 1 by the all-read action; for example, the first scroll to the bottom
	 * moves it from 1 to 2 and requests page 2.
	 */
	private int page = 1;
	/**
	 * Used as a 0/1 flag that blocks a second page request while one is still running.
	 */
	private int loading = 0;
	/**
	 * Null whenever no popup is meant to be showing; togglePopupWindow relies on this to decide
	 * between dismissing and showing.
	 */
	private PopupWindow popupWindow;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_message);

		initTitleBar();
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);

		messageList = (ListView) findViewById(R.id.message_lv);
		messageAdapter = new MessageAdapter(this, messages);
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer,
				null);
		footerLayout = (LinearLayout) footerView
				.findViewById(R.id.list_footer);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.listview_foot_progress);
		footerMoreText = (TextView) footerView
				.findViewById(R.id.listview_foot_more_tv);
		// The footer is added before setAdapter; on older platform levels ListView accepts footers
		// only in that order.
		messageList.addFooterView(footerView);
		messageList.setAdapter(messageAdapter);

		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private Intent intent = null;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has no header, so the row position indexes messages directly.
				MessageBO bo = messages.get(position);
				// The read state changes locally at once; markMessageRead passes no response
				// handler, so the server's answer is never checked.
				markMessageRead(bo.getMessage_id());
				bo.setIs_read(1);
				messageAdapter.notifyDataSetChanged();
				// Each branch tests the type for equality, so their order does not matter; a type
				// not listed here, such as 12, only marks the message read.
				if (bo.getMessageType() == 1) {
					intent = new Intent(MessageActivity.this, OrderInfo.class);
					intent.putExtra("orderId", bo.getRelationId());
					UiUtils.startIntent(MessageActivity.this, intent);
				} else if (bo.getMessageType() == 2) {
					// 转跳到赏谱圈详情
					intent = new Intent(MessageActivity.this,
							ShowPutianDetialActivityNew.class);
					intent.putExtra("data", bo.getRelationId());
					UiUtils.startIntent(MessageActivity.this, intent);

				} else if (bo.getMessageType() == 3) {
					// 跳转至提问详情
					intent = new Intent(MessageActivity.this,
							ZhiPutianDetailActivityNew.class);
					QuestionBO bo1 = new QuestionBO();
					bo1.setId(bo.getRelationId());
					intent.putExtra("data", bo1);
					UiUtils.startIntent(MessageActivity.this, intent);

				} else if (bo.getMessageType() == 4) {
					// 优惠券详情
					if (App.isGuideEnabled) {
						intent = new Intent(MessageActivity.this,
								OnlineStoreCouponDetailActivity.class);
						intent.putExtra("discountId", bo.getRelationId());
						UiUtils.startIntent(MessageActivity.this, intent);
					} else {
						intent = new Intent(MessageActivity.this,
								DiscountInfo.class);
						intent.putExtra("discountId", bo.getRelationId());
						UiUtils.startIntent(MessageActivity.this, intent);
					}

				} else if (bo.getMessageType() == 5) {
					// 泡币详情页
					if (App.isGuideEnabled) {
						intent = new Intent(MessageActivity.this,
								OnlineStoreCoinChartsDetailActivity.class);
						intent.putExtra("coincharts_id", bo.getRelationId());
						UiUtils.startIntent(MessageActivity.this, intent);
					} else {
						intent = new Intent(MessageActivity.this,
								CoinChartsInfo.class);
						intent.putExtra("coincharts_id", bo.getRelationId());
						UiUtils.startIntent(MessageActivity.this, intent);
					}

				} else if (bo.getMessageType() == 6) {
					// 福利详情
					if (App.isGuideEnabled) {
						intent = new Intent(MessageActivity.this,
								OnlineStoreActiveInfo.class);
						intent.putExtra("discountId", bo.getRelationId());
						UiUtils.startIntent(MessageActivity.this, intent);
					} else {
						intent = new Intent(MessageActivity.this,
								ActiveInfo.class);
						intent.putExtra("discountId", bo.getRelationId());
						UiUtils.startIntent(MessageActivity.this, intent);
					}

				} else if (bo.getMessageType() == 7) {
					// 积分商城详情
					if (App.isGuideEnabled) {
						intent = new Intent(MessageActivity.this,
								OnlineStoreActivitiesDetailActivity.class);
						// Type 7 is the one case where the two branches use different extra keys,
						// store_id here and storeBO below.
						intent.putExtra("store_id", bo.getRelationId());
					} else {
						intent = new Intent(MessageActivity.this,
								TabStore.class);
						intent.putExtra("storeBO", bo.getRelationId());
					}
					UiUtils.startIntent(MessageActivity.this, intent);

				} else if (bo.getMessageType() == 8) {
					// 摇钱树详情
					intent = new Intent(MessageActivity.this,
							MoneyTreeActivity.class);
					UiUtils.startIntent(MessageActivity.this, intent);

				} else if (bo.getMessageType() == 9) {
					// Three shared App fields are reset to zero or false before the lottery screen
					// opens with should_get_lottery_bmp set to 1.
					App.wheelSpinsLeft = 0;
					App.lotteryLoginPending = false;
					App.isLoadingMore = false;
					intent = new Intent(MessageActivity.this,
							LotteryMainActivity.class);
					intent.putExtra("should_get_lottery_bmp", 1);
					UiUtils.startIntent(MessageActivity.this, intent);

				} else if (bo.getMessageType() == 10) {
					// 转到薄饼春秋首页
					intent = new Intent(MessageActivity.this,
							BoBingHomePageActivity.class);
					UiUtils.startIntent(MessageActivity.this, intent);

				} else if (bo.getMessageType() == 14) {
					// 直接跳转至回复详情
					intent = new Intent(MessageActivity.this,
							ZhiPutianAnwserDetailActivityNew.class);
					intent.putExtra("data", bo.getRelationId());
					UiUtils.startIntent(MessageActivity.this, intent);

				} else if (bo.getMessageType() == 11) {
					// 转跳到赏谱圈详情，再跳往楼层详情
					new LoadingTask(MessageActivity.this, R.string.lodding,
							R.string.lodding_fail).execute(bo.getRelationId());

				} else if (bo.getMessageType() == 24) {
					// 个人详情，消息中心
					intent = new Intent(MessageActivity.this,
							PersonalCenterMainActivity.class);
					// The current user's id is passed here, not the message's relation id.
					intent.putExtra("member_id", App.currentUser.getUserId());
					intent.putExtra("item", 2);// 跳转至消息列表
					UiUtils.startIntent(MessageActivity.this, intent);

				} else if (bo.getMessageType() == 25) {
					// 私信详情,消息中心
					intent = new Intent(MessageActivity.this,
							PersonalCenterPrivateLetterActivity.class);
					intent.putExtra("private_id", bo.getRelationId());
					intent.putExtra("isMsgEnter", true);
					UiUtils.startIntent(MessageActivity.this, intent);

				}
			}
		});
		messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 判断是否滚动到底部
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// getCount includes the footer, so this matches when the footer row is
					// visible; with 10 messages the count is 11 and the check fires at position
					// 10.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// The footer text doubles as the end-of-data flag. Once it reads
						// NO_MORE_DATA, scrolling requests no page until a reload. The loading check
						// keeps repeated idle events from starting overlapping requests.
						if (!footerMoreText.getText().toString().trim()
								.equals(FooterText.NO_MORE_DATA) && loading == 0) {
							page++;
							// Unlike the footer-click path, this path shows the progress bar but
							// leaves the footer text unchanged.
							footerLayout.setVisibility(View.VISIBLE);
							footerProgress.setVisibility(View.VISIBLE);
							new PageLoadTask().execute();
							loading = 1;
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		footerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!footerMoreText.getText().toString().trim()
						.equals(FooterText.NO_MORE_DATA) && loading == 0) {
					// This uses the same guard and the same page and loading bookkeeping as the
					// scroll path, so a footer tap and a scroll cannot both start a request.
					page++;
					footerProgress.setVisibility(View.VISIBLE);
					footerMoreText.setText(FooterText.LOADING);
					new PageLoadTask().execute();
					loading = 1;
				}
			}
		});
		// The first fetch runs with page still at 1.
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
		// 标题栏
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("我的消息", this);
		titleBar.setBackButton(this);
		titleBar.setRightButton(this, this, R.drawable.title_choice); // 选择
	}

	private void loadMessages() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("page", page);
		// Ten messages are requested per page; PageLoadTask sends the same size so pages line up.
		data.put("prePage", 10);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getMessageList,
				data), ServiceInterface.getMessageList,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// Only a non-empty body is decoded; an empty one goes straight to
						// fromJson.
						if (!TextUtils.isEmpty(content)){//判断请求回来的数据是否为空
							content = RequestEncoder.decode(content);
						}
						ResultBO result = ApiHelper
								.fromJson(content, ResultBO.class);
						if (result != null) {
							// A result id of 1 means success. An empty page leaves the current
							// list untouched instead of clearing it.
							if (result.getResultId() == 1) {
								App.messagesRead = true;
								List<MessageBO> messageBOs = ApiHelper
										.fromJsonList(result.getResultData(),
												new TypeToken<List<MessageBO>>() {
												}.getType());
								if (messageBOs != null && messageBOs.size() > 0) {
									messages.clear();
									messages.addAll(messageBOs);
									messageAdapter.notifyDataSetChanged();
								}
								progressLayout.setVisibility(View.GONE);
							} else {
								progressLayout.setVisibility(View.GONE);
								UiUtils.showMessage(MessageActivity.this,
										result.getResultMsg());
								// A result id of -10 sends the user to Login and closes this
								// screen.
								if (result.getResultId() == -10) {
									UiUtils.startIntent(MessageActivity.this,
											new Intent(MessageActivity.this,
													Login.class));
									UiUtils.closeActivity(MessageActivity.this);
								}
							}
						} else {
							progressLayout.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * 标记消息为已读
	 */
	private void markMessageRead(int id) {
		Map<String, Object> data = new HashMap<String, Object>();
		// The server identifies the message to mark read by its message_id.
		data.put("message_id", id);
		ApiClient.postAsync(RequestEncoder.encode(
				ServiceInterface.changeMessageState, data),
				ServiceInterface.changeMessageState, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This is the only view id handled; it is the right title-bar button set up in
		// initTitleBar.
		case R.id.right_titlebar_layout:
			togglePopupWindow();
			break;
		}
	}

	/**
	 * 显示PopupWindow
	 */
	private void showPopupWindow() {
		View menuView = getLayoutInflater()
				.inflate(R.layout.message_popwindow, null, false);
		// The popup spans the full width and is only as tall as its content.
		popupWindow = new PopupWindow(menuView,
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.AlertDialog);
		popupWindow.setFocusable(true);
		// Focusable and outside-touchable, so the popup takes input focus and receives touches
		// outside its bounds.
		popupWindow.setOutsideTouchable(true);

		menuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the menu's root view dismisses the popup and clears the field;
				// returning false leaves the event unconsumed.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});
		LinearLayout changeAll = (LinearLayout) menuView
				.findViewById(R.id.allread);
		changeAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No parameters are sent; all messages are marked read on the server.
				ApiClient.postAsync(RequestEncoder.encode(
						ServiceInterface.changeAllMessageState, null),
						ServiceInterface.changeAllMessageState,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								if (!TextUtils.isEmpty(content)){
									content = RequestEncoder.decode(content);
								}
								ResultBO result = ApiHelper.fromJson(content,
										ResultBO.class);
								if (result != null) {
									UiUtils.showMessage(MessageActivity.this,
											result.getResultMsg());
								}
								// The reload happens only if the popup is still showing when the
								// reply arrives, whatever the result id. Clearing the footer text
								// lifts the NO_MORE_DATA lock so paging can run again.
								if (popupWindow != null
										&& popupWindow.isShowing()) {
									popupWindow.dismiss();
									popupWindow = null;
									page = 1;
									footerMoreText.setText("");
									loadMessages();
								}
							}
							@Override
							public void onFailure(Throwable error,
									String content) {
								super.onFailure(error, content);
								UiUtils.showMessage(MessageActivity.this, "网络刚才在开小差，检查后再试吧");
							}
						});
			}
		});
		// Places the popup just under the title bar: with the bar's top at 50 px on screen and a
		// height of 96 px, the y offset is 146.
		int[] location = new int[2];
		titleBar.getLocationOnScreen(location);
		popupWindow.showAtLocation(titleBar, Gravity.TOP, 0,
				location[1] + titleBar.getHeight());
	}

	/**
	 * 切换PopupWindow显示
	 */
	private void togglePopupWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		} else {
			showPopupWindow();
		}
	}

	/**
	 * 以异步方式获取贴子信息
	 */
	private class LoadingTask extends com.calmevio.putianapp.util.LoadingTask {
		/**
		 * Holds the thread id taken from the first execute argument.
		 */
		private int threadId;

		public LoadingTask(Context context, int messageId, int failureHintId) {
			super(context, messageId, failureHintId);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchThread(params);
		}

		protected ResultBO fetchThread(Object... params) {
			// params[0] must be an Integer, namely the relation id passed in onItemClick; any
			// other type makes this cast throw.
			threadId = (Integer) params[0];
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("thread_id", threadId);
			String requestResult = ApiClient.postSync(
					RequestEncoder.encode(ServiceInterface.ajaxThreadList, data),
					ServiceInterface.ajaxThreadList);
			// doInBackground runs off the UI thread, so the dialog is dismissed through
			// runOnUiThread; the empty string is still passed to fromJson.
			if (TextUtils.isEmpty(requestResult)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				});
			}
			return ApiHelper.fromJson(requestResult, ResultBO.class);
		}

		@Override
		public void onResult(Object response) {
			showThread((ResultBO) response);
		}

		public void showThread(ResultBO response) {
			if (response != null) {
				// This request treats any positive result id as success, whereas the list requests
				// accept only 1.
				if (response.getResultId() > 0) {
					ShowDetialReplyBO bo = ApiHelper.fromJson(
							response.getResultData(), ShowDetialReplyBO.class);
					// Two screens open one after the other, the post detail first and the reply
					// list on top of it; the second is started for a result with request code 118.
					Intent i = new Intent(MessageActivity.this,
							ShowPutianDetialActivityNew.class);
					i.putExtra("data", bo.post_id);
					UiUtils.startIntent(MessageActivity.this, i);
					
					 i = new Intent(MessageActivity.this,
								ShowPutianReplyListDetialActivityNew.class);
						i.putExtra("showDetialReplyBo", bo);
						i.putExtra("report_content",bo.content);
						// The floor number becomes a label, for example floor 3 gives "3楼".
						i.putExtra("floorNumber", bo.floor+"楼");
						i.putExtra("isAnonymous",bo.post_isanonymous);
						i.putExtra("isLouceng", true);
						i.putExtra("louzhu_id",bo.author_id);//楼主的id
						i.putExtra("louceng_id",bo.userId);//楼层的id
						i.putExtra("reply_user_id", bo.userId);
						i.putExtra("replay_who", bo.userName);
						i.putExtra("isLouceng", true);
						UiUtils.startIntentForResult(
								MessageActivity.this, i,
								118);
				} else {
					UiUtils.showMessage(MessageActivity.this,
							response.getResultMsg());
					// A result id of -10 opens Login here, but unlike loadMessages it does not
					// close this screen.
					if (response.getResultId() == -10) {
						UiUtils.startIntent(
								MessageActivity.this,
								new Intent(MessageActivity.this,
										Login.class));
					}
				}
			} else {
				UiUtils.showMessage(MessageActivity.this, "服务器繁忙，请重试！");
			}
		}

	}

	/**
	 * 异步加载内容
	 */
	private class PageLoadTask extends AsyncTask<Object, Void, ResultBO> {
		@Override
		protected ResultBO doInBackground(Object... params) {
			return fetchPage(params);
		}

		@Override
		protected void onPostExecute(ResultBO response) {
			handlePage(response);
		}

		/**
		 * This uses the same request shape as loadMessages, with the page already advanced by the
		 * caller.
		 */
		protected ResultBO fetchPage(Object... params) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("page", page);
			data.put("prePage", 10);
			return ApiHelper.fromJson(ApiClient.postSync(RequestEncoder.encode(
					ServiceInterface.getMessageList, data),
					ServiceInterface.getMessageList), ResultBO.class);
		}

		protected void handlePage(ResultBO response) {
			// This calls AsyncTask's default onPostExecute, which does nothing.
			super.onPostExecute(response);
			if (response != null) {
				// A result id of 1 appends the page. A result id of 0 marks the end of the data by
				// setting the footer text to NO_MORE_DATA, which the scroll and click guards
				// check.
				if (response.getResultId() == 1) {
					List<MessageBO> messageBOs = ApiHelper.fromJsonList(response.getResultData(),
							new TypeToken<List<MessageBO>>() {}.getType());
					if (messageBOs != null && messageBOs.size() > 0) {
						messages.addAll(messageBOs);
						messageAdapter.notifyDataSetChanged();
					} else {
						// An empty page with a result id of 1 only shows a hint. Unlike a result
						// id of 0, it leaves the footer text as it is.
						UiUtils.showMessage(MessageActivity.this, "暂无数据");
					}
				} else if (response.getResultId() == 0) {
					footerProgress.setVisibility(View.GONE);
					footerMoreText.setText(FooterText.NO_MORE_DATA);
					messageAdapter.notifyDataSetChanged();
				} else if (response.getResultId() == -10) {
					UiUtils.showMessage(MessageActivity.this,
							response.getResultMsg());
					UiUtils.startIntent(MessageActivity.this, new Intent(
							MessageActivity.this, Login.class));
				}
			} else {
				// A null response steps page back, so the same page can be requested again
				// after a failed request.
				footerProgress.setVisibility(View.GONE);
				page--;
				messageAdapter.notifyDataSetChanged();
				UiUtils.showMessage(MessageActivity.this, "网络刚才在开小差，检查后再试吧");
			}
			// Cleared after every outcome, including -10 and a null response, so a later scroll or
			// tap can start a new request.
			loading = 0;
		}
	}
}
