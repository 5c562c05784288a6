/*
 * Shows the user's own replies as a paged list. initView sets the layout and wires the list and
 * its footer, then loadReplies fetches page 1 with an async POST and replaces the items. Scrolling
 * to the bottom or tapping the footer advances page and runs LoadMoreTask, which posts on a
 * background thread and appends the results on the UI thread. The page counter, the loadingMore
 * flag and the footer text are shared state: loadingMore blocks a second fetch while one runs, and
 * a footer reading FooterText.NO_MORE stops further paging. Tapping a row opens a question or news
 * detail screen, chosen by the item's type.
 */
package com.calmevio.putianapp.activity;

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
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.adapter.ReplyListAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.TieZiBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabMyReply extends BaseActivity implements AbsListView.OnScrollListener {// 我的评论

	private LinearLayout progressLayout, noDataLayout;
	private ListView listView;
	private View footerView;
	private LinearLayout footerLayout;
	private ProgressBar footerProgress;
	private TextView footerMoreText;

	private ReplyListAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is changed only in UI-thread callbacks, each
	 * followed by notifyDataSetChanged.
	 */
	private List<TieZiBO> items = new ArrayList<TieZiBO>();

	/**
	 * One-based page number sent with each request; loadReplies resets it to 1 and each load-more
	 * trigger increments it before the task reads it.
	 */
	private int page = 1;
	/**
	 * Set before a LoadMoreTask starts and cleared in its onPostExecute; both load-more triggers
	 * return early while it is true.
	 */
	private boolean loadingMore = false;

	@Override
	protected void initView() {

		// The views looked up in initViews live in this layout, so it must be set first.
		setContentView(R.layout.tab_myreply);

		initViews();

		// Must follow initViews, because the response callback uses the adapter, list and empty
		// view built there.
		loadReplies();
	}

	private void initViews() {

		this.progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		this.noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);

		this.listView = (ListView) findViewById(R.id.myreply_lv);

		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer,
				null);
		footerLayout = (LinearLayout) footerView
				.findViewById(R.id.list_footer);
		footerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The footer text doubles as the end-of-list marker: once handleResult writes
				// NO_MORE, taps do nothing.
				if (footerMoreText.getText().toString().trim()
						.equals(FooterText.NO_MORE)) {
					return;
				}

				if (loadingMore) {
					return;
				}

				// Advanced before execute because requestPage reads the field when it runs; after
				// the first load, page becomes 2 and page 2 is requested.
				page++;
				footerProgress.setVisibility(View.VISIBLE);
				footerMoreText.setText(FooterText.LOADING);
				loadingMore = true;
				new LoadMoreTask().execute();
			}
		});

		// The click listener above reads these fields only when tapped, so assigning them after it
		// is enough.
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.listview_foot_progress);
		footerMoreText = (TextView) footerView
				.findViewById(R.id.listview_foot_more_tv);

		// ListView shows the footer by wrapping the adapter; on older platform versions
		// addFooterView has to come before setAdapter.
		listView.addFooterView(footerView);

		listView.setOnScrollListener(this);

		adapter = new ReplyListAdapter(this, this.items);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// With one footer and no headers, a position of items.size() or more is the footer
				// row and is ignored; with 10 items the footer sits at position 10.
				if (arg2 < items.size()) {
					TieZiBO tiaoxi = (TieZiBO) items.get(arg2);

					if (tiaoxi == null || tiaoxi.type == null) {
						return;
					}

					// "question" items pass the whole item as "dataEx", "news" items pass only the
					// id as "data", and any other type opens nothing.
					if (tiaoxi.type.equals("question")) {
						Intent i = new Intent(TabMyReply.this,
								ZhiPutianDetailActivityNew.class);
						i.putExtra("dataEx", tiaoxi);
						UiUtils.startIntent(TabMyReply.this, i);
					} else if (tiaoxi.type.equals("news")) {
						Intent i = new Intent(TabMyReply.this,
								ShowPutianDetialActivityNew.class);
						i.putExtra("data", tiaoxi.id);
						UiUtils.startIntent(TabMyReply.this, i);
					}
				}
			}
		});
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

	private void loadReplies() {
		// A fresh load always starts from page 1 and replaces the items instead of appending to
		// them.
		this.page = 1;

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("page", this.page);
		// "prePage" carries the page size, 10 items per request.
		param.put("prePage", 10);
		String postData = RequestEncoder.encode(
				ServiceInterface.getReplyList, param);
		ApiClient.postAsync(postData, ServiceInterface.getReplyList,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);

						// On failure only the spinner is hidden; the list and the empty view keep
						// their layout visibility.
						progressLayout.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);

						progressLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);

						String data = content;

						// The body is decoded only when it is non-empty; otherwise it goes to
						// fromJson unchanged.
						if (!TextUtils.isEmpty(data)) {
							data = RequestEncoder.decode(data);
						}

						ResultBO result = ApiHelper.fromJson(data,
								ResultBO.class);
						if (result != null) {
							// Result id 1 carries the list in resultData, 0 means no replies, and
							// -10 shows the server message, opens Login and closes this screen;
							// any other id leaves the screen as it is.
							if (result.getResultId() == 1) {
								List<TieZiBO> shopList = ApiHelper
										.fromJsonList(result.getResultData(),
												new TypeToken<List<TieZiBO>>() {
												}.getType());
								// A success id with a null or empty list is treated like id 0 and
								// shows the empty layout.
								if (shopList != null && shopList.size() > 0) {
									items.clear();
									items.addAll(shopList);
									adapter.notifyDataSetChanged();
									// Jumps back to the top because the contents were replaced.
									listView.setSelection(0);
								} else {
									listView.setVisibility(View.GONE);
									noDataLayout.setVisibility(View.VISIBLE);
								}
							} else if (result.getResultId() == 0) {
								listView.setVisibility(View.GONE);
								noDataLayout.setVisibility(View.VISIBLE);
							} else if (result.getResultId() == -10) {
								UiUtils.showMessage(TabMyReply.this,
										result.getResultMsg());
								UiUtils.startIntent(TabMyReply.this, new Intent(
										TabMyReply.this, Login.class));
								UiUtils.closeActivity(TabMyReply.this);
							}
						} else {
							UiUtils.showMessage(TabMyReply.this, "网络刚才在开小差，检查后再试吧");
						}
					}
				});
	}

	@Override
	public void onScroll(AbsListView paramAbsListView, int paramInt1,
			int paramInt2, int paramInt3) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scroll state 0 is the idle state; the check passes when scrolling stops with the last
		// row, the footer, visible. With 10 items plus the footer, getCount is 11, so the last
		// visible position must be 10.
		if ((scrollState == 0) && (view.getLastVisiblePosition() == -1 + view
				.getCount())) {
			if (this.footerMoreText.getText().toString().trim()
					.equals(FooterText.NO_MORE)) {
				return;
			}
			if (this.loadingMore) {
				return;
			}
			// Same order as the footer click: advance the page, then fetch.
			this.page = (1 + this.page);
			this.footerLayout.setVisibility(View.VISIBLE);
			this.footerProgress.setVisibility(View.VISIBLE);
			this.loadingMore = true;
			new LoadMoreTask().execute();
		}
	}

	private class LoadMoreTask extends AsyncTask<Object, Void, ResultBO> {

		@Override
		protected ResultBO doInBackground(Object... params) {
			// Runs off the UI thread because ApiClient.postSync blocks until the response arrives.
			return requestPage(params);
		}

		@Override
		protected void onPostExecute(ResultBO result) {
			// Cleared before the result is handled, so a later scroll or tap can start the next
			// page whatever this one returned.
			loadingMore = false;
			handleResult(result);
		}

		protected ResultBO requestPage(Object... params) {
			HashMap<String, Object> param = new HashMap<String, Object>();
			// Reads page at run time, which the trigger has already advanced.
			param.put("page", page);
			param.put("prePage", 10);
			String postData = RequestEncoder.encode(
					ServiceInterface.getReplyList, param);
			String result = ApiClient.postSync(postData,
					ServiceInterface.getReplyList);
			return ApiHelper.fromJson(result, ResultBO.class);
		}

		protected void handleResult(ResultBO result) {
			super.onPostExecute(result);

			if (result != null) {
				// Id 1 with items appends them after the existing ones; an empty page or id 0 sets
				// the footer to NO_MORE, which ends paging.
				if (result.getResultId() == 1) {
					List<TieZiBO> shopList = ApiHelper.fromJsonList(
							result.getResultData(),
							new TypeToken<List<TieZiBO>>() {
							}.getType());
					if (shopList != null && shopList.size() > 0) {
						items.addAll(shopList);
						adapter.notifyDataSetChanged();
					} else {
						footerProgress.setVisibility(View.GONE);
						footerMoreText.setText(FooterText.NO_MORE);
						adapter.notifyDataSetChanged();
					}
				} else if (result.getResultId() == 0) {
					footerProgress.setVisibility(View.GONE);
					footerMoreText.setText(FooterText.NO_MORE);
					adapter.notifyDataSetChanged();
				} else if (result.getResultId() == -10) {
					UiUtils.showMessage(TabMyReply.this, result.getResultMsg());
					UiUtils.startIntent(TabMyReply.this, new Intent(TabMyReply.this,
							Login.class));
				}
			} else {
				// A null result also ends paging by writing NO_MORE, then shows the network-error
				// message.
				footerProgress.setVisibility(View.GONE);
				footerMoreText.setText(FooterText.NO_MORE);
				adapter.notifyDataSetChanged();
				UiUtils.showMessage(TabMyReply.this, "网络刚才在开小差，检查后再试吧");
			}
		}
	}
}
