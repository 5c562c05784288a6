/*
 * Shows the signed-in user's "replies to me" as a paged list, ten rows per request, with a small
 * popup of actions for each row. initView binds the views and then loads page 1 asynchronously,
 * replacing the list contents. When the footer is tapped, or scrolling stops with the footer row
 * visible, page is increased and a ReplyMeLoadTask fetches that page on a worker thread and
 * appends it. The footer's text is the end-of-data marker, and loadingMore keeps a second load
 * from starting while one is running. The popup routes the chosen row to an answer or detail
 * screen, depending on its type.
 */
package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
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
import com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianWantAnswerActivityNew;
import com.calmevio.putianapp.adapter.ReplyMeAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.TieZiBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 回复我的
 */
public class TabReplyMe extends BaseActivity implements AbsListView.OnScrollListener {
	/**
	 * progressLayout is hidden as soon as the first request answers, whether it succeeds or fails;
	 * noDataLayout takes the list's place when that first answer has no rows.
	 */
	private LinearLayout progressLayout, noDataLayout;

	private ListView replyListView;
	private ReplyMeAdapter adapter;
	/**
	 * Footer row added below the list; whether footerMoreText reads FooterText.NO_MORE decides if
	 * any further page may be requested.
	 */
	private View footerView;
	private LinearLayout footerLayout;
	private ProgressBar footerProgress;
	private TextView footerMoreText;

	/**
	 * The same list instance is given to the adapter, so rows are only ever cleared or appended
	 * here and then announced with notifyDataSetChanged; replacing the reference would leave the
	 * adapter showing a stale list.
	 */
	private List<TieZiBO> items = new ArrayList<TieZiBO>();

	/**
	 * One-based page number: set to 1 by loadReplyList, raised before each load-more, and read by
	 * the background task when it builds its request.
	 */
	private int page = 1;
	/**
	 * Stays -1 until showPopup receives an in-range position; the popup actions read items at this
	 * index.
	 */
	private int selectedPosition = -1;
	/**
	 * True while a load-more task is running.
	 */
	private boolean loadingMore = false;

	private PopupWindow popupWindow;
	private ImageView replyIcon;
	private ImageView copyIcon;
	private TieZiBO selectedItem;

	@Override
	protected void initView() {
		setContentView(R.layout.tab_replyme);
		bindViews();
		// Runs after bindViews because the response handler writes to the bound views.
		loadReplyList();
	}

	private void bindViews() {
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);// 无查询结果
		replyListView = (ListView) findViewById(R.id.replyme_lv);
		footerView = LayoutInflater.from(TabReplyMe.this).inflate(
				R.layout.list_footer, null);
		footerLayout = (LinearLayout) footerView
				.findViewById(R.id.list_footer);
		footerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both conditions are needed: once the footer reads NO_MORE nothing more is
				// fetched, and while a task runs a second tap would raise page again, so that page
				// would be skipped.
				if (!footerMoreText
						.getText()
						.toString()
						.trim()
						.equals(FooterText.NO_MORE) && !loadingMore) {
					page++;
					loadingMore = true;
					footerProgress.setVisibility(View.VISIBLE);
					footerMoreText.setText(FooterText.LOADING);
					new ReplyMeLoadTask().execute();
				}
			}
		});
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.listview_foot_progress);
		footerMoreText = (TextView) footerView
				.findViewById(R.id.listview_foot_more_tv);
		replyListView.addFooterView(footerView);// 必须在setAdapter之前
		replyListView.setOnScrollListener(this);
		adapter = new ReplyMeAdapter(TabReplyMe.this, items);
		replyListView.setAdapter(adapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Opens the action popup below the given anchor view for the row at position. The window is
	 * inflated and configured only on the first call and is reused afterwards, so later calls only
	 * update the selection and show it.
	 */
	public void showPopup(int position, View view) {
		if (popupWindow == null) {
			View v = LayoutInflater.from(TabReplyMe.this).inflate(
					R.layout.replyme_popwindow, null);

			replyIcon = (ImageView) v.findViewById(R.id.reply_iv);
			copyIcon = (ImageView) v.findViewById(R.id.copyrig_iv);
			popupWindow = new PopupWindow(v);
			popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			// Giving the popup a background drawable is what lets setOutsideTouchable dismiss it
			// on a touch outside on older Android versions.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);

			replyIcon.setOnClickListener(popupClickListener);
			copyIcon.setOnClickListener(popupClickListener);
		}
		// An out-of-range position keeps the earlier selection, yet the popup is still shown.
		if (position < items.size()) {
			selectedPosition = position;
			selectedItem = items.get(position);
		}
		// 以下拉方式显示 弹出窗口
		popupWindow.showAsDropDown(view, 160, -101);
	}

	/**
	 * Each icon dismisses the popup first and then routes the selected row by its type; a type
	 * other than "question" or "news", or a null type, opens nothing.
	 */
	private View.OnClickListener popupClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reply_iv:
				dismissPopup();
				if (selectedPosition < items.size()) {
					TieZiBO data = items.get(selectedPosition);
					if (data != null && data.type != null) {
						// For a question, the answer screen gets the question id and the reply id,
						// plus the current user id only when someone with a positive user id is
						// logged in.
						if (data.type.equals("question")) {
							Intent intent = new Intent(TabReplyMe.this,
									ZhiPutianWantAnswerActivityNew.class);
							intent.putExtra("questionId", data.id);
							intent.putExtra("answerId", data.replyId);
							if (App.currentUser != null
									&& App.currentUser.getUserId() > 0) {
								intent.putExtra("questionUserId",
										App.currentUser.getUserId());
							}
							UiUtils.startIntent(TabReplyMe.this, intent);
						} else if (data.type.equals("news")) {
							Intent intently = new Intent(TabReplyMe.this,
									ShowPutianDetialActivityNew.class);
							intently.putExtra("data", data.id);
							UiUtils.startIntent(TabReplyMe.this, intently);
						}
					}
				}
				break;
			// The second icon opens a question's detail screen with the whole row under "dataEx",
			// so TieZiBO must be Serializable or Parcelable for putExtra; news goes to the same
			// screen as the reply icon.
			case R.id.copyrig_iv:
				dismissPopup();
				if (selectedPosition < items.size()) {
					TieZiBO data = items.get(selectedPosition);
					if (data != null && data.type != null) {
						if (data.type.equals("question")) {
							Intent intent = new Intent(TabReplyMe.this,
									ZhiPutianDetailActivityNew.class);
							intent.putExtra("dataEx", data);
							UiUtils.startIntent(TabReplyMe.this, intent);
						} else if (data.type.equals("news")) {
							Intent intently = new Intent(TabReplyMe.this,
									ShowPutianDetialActivityNew.class);
							intently.putExtra("data", data.id);
							UiUtils.startIntent(TabReplyMe.this, intently);
						}
					}
				}
				break;
			}
		}
	};

	private void dismissPopup() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/***
	 * 异步请求
	 */
	private void loadReplyList() {
		page = 1;// 每次从第一页开始查询数据
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		// prePage is the page size; ReplyMeLoadTask sends the same 10, and the page numbers only
		// line up if both agree.
		params.put("prePage", 10);
		ApiClient.postAsync(
				RequestEncoder.encode(ServiceInterface.getReplyToMeList,
						params), ServiceInterface.getReplyToMeList,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						// The spinner is hidden and the list shown before parsing, so even an
						// unparseable answer ends the loading state.
						progressLayout.setVisibility(View.GONE);
						replyListView.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(response)) {
							response = RequestEncoder.decode(response);
						}
						ResultBO result = ApiHelper.fromJson(response,
								ResultBO.class);
						if (result != null) {
							// Id 1 with rows replaces the whole list; id 1 with no rows and id 0
							// both show the no-data layout instead.
							if (result.getResultId() == 1) {
								List<TieZiBO> currentPageItems = ApiHelper
										.fromJsonList(
												result.getResultData(),
												new TypeToken<List<TieZiBO>>() {
												}.getType());
								if (currentPageItems != null
										&& currentPageItems.size() > 0) {
									items.clear();
									items.addAll(currentPageItems);
									adapter.notifyDataSetChanged();// 通知android系统刷新界面
									replyListView.setSelection(0);
								} else {
									replyListView.setVisibility(View.GONE);
									noDataLayout.setVisibility(View.VISIBLE);
								}
							} else if (result.getResultId() == 0) {
								replyListView.setVisibility(View.GONE);
								noDataLayout.setVisibility(View.VISIBLE);
							} else if (result.getResultId() == -10) {

								// 登录超时
								UiUtils.showMessage(TabReplyMe.this,
										result.getResultMsg());
								UiUtils.startIntent(TabReplyMe.this, new Intent(
										TabReplyMe.this, Login.class));
								// This first-load path closes the screen after starting Login,
								// which the load-more path does not do.
								UiUtils.closeActivity(TabReplyMe.this);

							}
						} else {
							// 网络有问题
							UiUtils.showMessage(TabReplyMe.this, "网络刚才在开小差，检查后再试吧");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// On failure only the spinner is hidden; the list and the no-data view
						// keep whatever visibility they had.
						progressLayout.setVisibility(View.GONE);
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停止时
		if (scrollState == SCROLL_STATE_IDLE) {
			// The count includes the footer row: with 10 items getCount() is 11, so this fires
			// only when position 10, the footer itself, is the last visible row.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// 如果有更多数据显示加载更多
				if (!footerMoreText.getText().toString().trim()
						.equals(FooterText.NO_MORE) && !loadingMore) {
					// Same guard as the footer tap, and the footer is also made visible before the
					// task starts.
					page++;
					loadingMore = true;
					footerLayout.setVisibility(View.VISIBLE);
					footerProgress.setVisibility(View.VISIBLE);
					new ReplyMeLoadTask().execute();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * doInBackground runs the blocking request off the UI thread, and onPostExecute runs
	 * handleResult back on the UI thread, where items and the adapter may be changed.
	 */
	private class ReplyMeLoadTask extends AsyncTask<Object, Object, ResultBO> {

		@Override
		protected ResultBO doInBackground(Object... params) {
			return requestPage(params);
		}

		@Override
		protected void onPostExecute(ResultBO result) {
			handleResult(result);
		}

		/**
		 * 同步请求数据
		 */
		protected ResultBO requestPage(Object... params) {
			HashMap<String, Object> para = new HashMap<String, Object>();
			// page is read when the task runs, so it already holds the value raised by the caller.
			para.put("page", page);
			para.put("prePage", 10);
			String response = ApiClient.postSync(RequestEncoder.encode(
					ServiceInterface.getReplyToMeList, para),
					ServiceInterface.getReplyToMeList);
			// As in loadReplyList, an empty response skips decoding.
			if (!TextUtils.isEmpty(response)) {
				response = RequestEncoder.decode(response);
			}
			ResultBO result = ApiHelper.fromJson(response, ResultBO.class);
			return result;
		}

		/**
		 * 处理从API返回的数据
		 */
		protected void handleResult(ResultBO result) {
			super.onPostExecute(result);
			// The flag is cleared before any branch, so every outcome, including a null result or
			// -10, allows the next load.
			loadingMore = false;
			if (result != null) {
				if (result.getResultId() == 1) {
					List<TieZiBO> currentPageItems = ApiHelper.fromJsonList(
							result.getResultData(),
							new TypeToken<List<TieZiBO>>() {
							}.getType());
					if (currentPageItems != null
							&& currentPageItems.size() > 0) {
						// Pages are appended, never cleared, so the rows accumulate in request
						// order.
						items.addAll(currentPageItems);
						adapter.notifyDataSetChanged();
					} else {
						// An empty page marks the end: the footer reads NO_MORE and both triggers
						// stop. With 23 replies, pages 1 to 3 add 10, 10 and 3 rows, and an empty
						// page 4 would set this.
						footerProgress.setVisibility(View.GONE);
						footerMoreText.setText(FooterText.NO_MORE);
						adapter.notifyDataSetChanged();
					}
				} else if (result.getResultId() == 0) {
					footerProgress.setVisibility(View.GONE);
					footerMoreText.setText(FooterText.NO_MORE);
					adapter.notifyDataSetChanged();
				} else if (result.getResultId() == -10) {
					// 登录超时
					UiUtils.showMessage(TabReplyMe.this, result.getResultMsg());
					UiUtils.startIntent(TabReplyMe.this, new Intent(
							TabReplyMe.this, Login.class));
				}
			} else {
				// 网络有问题
				footerProgress.setVisibility(View.GONE);
				footerMoreText.setText(FooterText.NO_MORE);
				adapter.notifyDataSetChanged();
				UiUtils.showMessage(TabReplyMe.this, "网络刚才在开小差，检查后再试吧");
			}
		}
	}
}
