/*
 * Lists the user's replies page by page and hands them to a ReplyContentAdapter. initView sets the
 * layout and wires the list and its footer, then loadReplies fetches page 1 asynchronously and
 * replaces the items. A tap on the footer or an idle scroll that reaches it advances page and
 * starts LoadMoreTask, which requests that page off the UI thread and appends the result. The
 * loadingMore flag and the footer's NO_MORE text together decide whether another page may be
 * requested, and row taps open a question or news detail screen by the item's type.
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
import com.calmevio.putianapp.adapter.ReplyContentAdapter;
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

public class TabMyReplyNew extends BaseActivity implements AbsListView.OnScrollListener {// 我的评论

	private LinearLayout progressLayout, noDataLayout;
	private ListView listView;
	private View footerView;
	private LinearLayout footerLayout;
	private ProgressBar footerProgress;
	private TextView footerMoreText;

	private ReplyContentAdapter adapter;
	/**
	 * Shared with the adapter; replaced by the first load, appended to by each later page, always
	 * on the UI thread.
	 */
	private List<TieZiBO> items = new ArrayList<TieZiBO>();

	/**
	 * Starts at 1 and is incremented by each load-more trigger before LoadMoreTask reads it.
	 */
	private int page = 1;
	/**
	 * Guards against overlapping page requests; handleResult clears it once the response is in.
	 */
	private boolean loadingMore = false;

	@Override
	protected void initView() {

		setContentView(R.layout.tab_myreply);

		initViews();

		// Called after initViews so the callback finds the adapter and views already set up.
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
				// One guard covers both stop cases: a request in flight, or the footer already
				// reading NO_MORE after an empty page.
				if (loadingMore || footerMoreText.getText().toString().trim()
						.equals(FooterText.NO_MORE)) {
					return;
				}

				// Incremented first because requestPage reads the field; after page 1 has loaded
				// this requests page 2.
				page++;
				loadingMore = true;
				footerProgress.setVisibility(View.VISIBLE);
				footerMoreText.setText(FooterText.LOADING);
				new LoadMoreTask().execute();
			}
		});

		// Assigned after the listener is attached; the listener reads them only when tapped.
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.listview_foot_progress);
		footerMoreText = (TextView) footerView
				.findViewById(R.id.listview_foot_more_tv);

		// Added before setAdapter so the footer is part of the wrapped adapter on every platform
		// version.
		listView.addFooterView(footerView);

		listView.setOnScrollListener(this);

		adapter = new ReplyContentAdapter(this, this.items);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions from items.size() upward are the footer row and open nothing.
				if (arg2 < items.size()) {
					TieZiBO tiaoxi = (TieZiBO) items.get(arg2);

					if (tiaoxi == null || tiaoxi.type == null) {
						return;
					}

					// Question items pass the whole TieZiBO as "dataEx"; news items pass only id
					// as "data"; any other type is ignored.
					if (tiaoxi.type.equals("question")) {
						Intent i = new Intent(TabMyReplyNew.this,
								ZhiPutianDetailActivityNew.class);
						i.putExtra("dataEx", tiaoxi);
						UiUtils.startIntent(TabMyReplyNew.this, i);
					} else if (tiaoxi.type.equals("news")) {
						Intent i = new Intent(TabMyReplyNew.this,
								ShowPutianDetialActivityNew.class);
						i.putExtra("data", tiaoxi.id);
						UiUtils.startIntent(TabMyReplyNew.this, i);
					}
				}
			}
		});
	}

	private void loadReplies() {
		// Resets paging so the list restarts from the first page.
		this.page = 1;

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("page", this.page);
		param.put("prePage", 10);
		String postData = RequestEncoder.encode(
				ServiceInterface.getReplyList, param);
		ApiClient.postAsync(postData, ServiceInterface.getReplyList,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);

						// A failed first load only hides the spinner.
						progressLayout.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);

						progressLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);

						String data = content;

						// An empty body skips decoding and is handed to fromJson as it is.
						if (!TextUtils.isEmpty(data)) {
							data = RequestEncoder.decode(data);
						}

						ResultBO result = ApiHelper.fromJson(data,
								ResultBO.class);
						if (result != null) {
							// Id 1 replaces the items, 0 shows the empty layout, and -10 shows the
							// message, opens Login and finishes this activity.
							if (result.getResultId() == 1) {
								List<TieZiBO> shopList = ApiHelper
										.fromJsonList(result.getResultData(),
												new TypeToken<List<TieZiBO>>() {
												}.getType());
								if (shopList != null && shopList.size() > 0) {
									items.clear();
									items.addAll(shopList);
									adapter.notifyDataSetChanged();
									// Scrolls to the top since the whole list was replaced.
									listView.setSelection(0);
								} else {
									listView.setVisibility(View.GONE);
									noDataLayout.setVisibility(View.VISIBLE);
								}
							} else if (result.getResultId() == 0) {
								listView.setVisibility(View.GONE);
								noDataLayout.setVisibility(View.VISIBLE);
							} else if (result.getResultId() == -10) {
								UiUtils.showMessage(TabMyReplyNew.this,
										result.getResultMsg());
								UiUtils.startIntent(TabMyReplyNew.this, new Intent(
										TabMyReplyNew.this, Login.class));
								UiUtils.closeActivity(TabMyReplyNew.this);
							}
						} else {
							// Reached when the decoded body does not parse into a ResultBO.
							UiUtils.showMessage(TabMyReplyNew.this, "网络刚才在开小差，检查后再试吧");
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
		// Idle state (0) with the footer as the last visible row, so getLastVisiblePosition equals
		// getCount minus one; with 10 items that is position 10.
		if ((scrollState == 0) && (view.getLastVisiblePosition() == -1 + view
				.getCount())) {
			if (loadingMore || this.footerMoreText.getText().toString().trim()
					.equals(FooterText.NO_MORE)) {
				return;
			}
			// The flag is set right after advancing the page, so a second idle event returns early
			// at the guard above.
			this.page = (1 + this.page);
			this.loadingMore = true;
			this.footerLayout.setVisibility(View.VISIBLE);
			this.footerProgress.setVisibility(View.VISIBLE);
			new LoadMoreTask().execute();
		}
	}

	private class LoadMoreTask extends AsyncTask<Object, Void, ResultBO> {

		@Override
		protected ResultBO doInBackground(Object... params) {
			// postSync blocks, so the request runs here on the background thread.
			return requestPage(params);
		}

		@Override
		protected void onPostExecute(ResultBO result) {
			handleResult(result);
		}

		protected ResultBO requestPage(Object... params) {
			HashMap<String, Object> param = new HashMap<String, Object>();
			// Uses the already advanced page field rather than any task parameter.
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
			// Cleared after super.onPostExecute and before the branches, so every outcome
			// re-enables paging.
			loadingMore = false;

			if (result != null) {
				if (result.getResultId() == 1) {
					List<TieZiBO> shopList = ApiHelper.fromJsonList(
							result.getResultData(),
							new TypeToken<List<TieZiBO>>() {
							}.getType());
					// Items from a non-empty page go after the existing ones; an empty page sets
					// NO_MORE, which stops later triggers.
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
					UiUtils.showMessage(TabMyReplyNew.this, result.getResultMsg());
					UiUtils.startIntent(TabMyReplyNew.this, new Intent(
							TabMyReplyNew.this, Login.class));
				}
			} else {
				// A null result sets NO_MORE too, so paging stops after a failed request.
				footerProgress.setVisibility(View.GONE);
				footerMoreText.setText(FooterText.NO_MORE);
				adapter.notifyDataSetChanged();
				UiUtils.showMessage(TabMyReplyNew.this, "网络刚才在开小差，检查后再试吧");
			}
		}
	}
}
