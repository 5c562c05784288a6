/*
 * Shows the signed-in user's own posts in a swipeable list that pages through the server 10 items
 * at a time. The first page is fetched asynchronously from initView. Later pages come from the
 * footer click or onLoadMore, which run LoadMoreTask in the background and append its results.
 * Tapping an item's back view sends a delete request through DeletePostTask and removes the row
 * when the server confirms it. On resume, flags in App adjust the visit and reply counts of the
 * item at pendingPosition. In every response, resultId 1 means success, 0 means no data and -10
 * sends the user to Login.
 */
package com.calmevio.putianapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.adapter.MyTieZiAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.TieZiBO;
import com.calmevio.putianapp.swipelistview.listview.SwipeListView;
import com.calmevio.putianapp.swipelistview.listview.SwipeListViewInterface;
import com.calmevio.putianapp.swipelistview.listview.SwipeListViewListener;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabMyTieZi extends BaseActivity implements SwipeListViewInterface {
	/**
	 * Handed to the adapter and changed in place; each change is followed by notifyDataSetChanged
	 * so the list redraws.
	 */
	private List<TieZiBO> tieZiList = new ArrayList<TieZiBO>();
	/**
	 * One-based page number sent with every list request. loadFirstPage resets it to 1, and each
	 * load-more raises it by one before the request is built.
	 */
	private int page = 1;
	/**
	 * Screen density at which the 300 swipe offset is used unscaled; other densities scale the
	 * offset in proportion.
	 */
	private float referenceDensity = 2.0F;
	private float density = 0.0F;
	private LinearLayout progressLayout;
	private LinearLayout noDataLayout;
	private SwipeListView swipeListView;
	private MyTieZiAdapter adapter;
	private View footerView;
	private LinearLayout footerLayout;
	private ProgressBar footerProgress;
	private TextView footerMoreText;
	private DisplayMetrics displayMetrics;
	
	/**
	 * Index of the item whose counts should change on the next resume; -1 means none, and both
	 * count methods reset it to -1 after use.
	 */
	public int pendingPosition = -1;
	
	
	@Override
	protected void initView() {
		setContentView(R.layout.tab_mytiezi);
		// The density has to be read before initViews runs, because the swipe offsets are computed
		// from it there.
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		density = displayMetrics.density;
		initViews();
		loadFirstPage();
	}
	
	private void initViews() {
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
		swipeListView = (SwipeListView) findViewById(R.id.mytiezi_lv);
		
		int marginSize = 300;
		// For example, density 3.0 gives 300 * (3.0 / 2.0) = 450 dp and density 1.5 gives 225 dp,
		// before dipToPx converts the value to pixels.
		if (density != referenceDensity)
            marginSize = (int) (marginSize * (density / referenceDensity));
		swipeListView.setOffsetLeft(AppUtils.dipToPx(this, marginSize));
        swipeListView.setOffsetRight(AppUtils.dipToPx(this,marginSize));
        swipeListView.setSwipeListViewInterface(this);
		// 事件监听
		swipeListView.setSwipeListViewListener(new SwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {}

			@Override
			public void onClosed(int position, boolean fromRight) {}

			@Override
			public void onDismissAll() {}

			@Override
			public void onSwipeProgress(int position, float progress) {}

			@Override
			public void onStartOpen(int position, int action,boolean right) {
				DebugLogger.debug("swipe", String.format("onStartOpen %d - action %d", position, action));
			}

			@Override
			public void onStartClose(int position, boolean right) {
				DebugLogger.debug("swipe", String.format("onStartClose %d", position));
			}

			@Override
			public void onClickFrontView(int position) {
				DebugLogger.debug("swipe", String.format("onClickFrontView %d", position));
			}

			@Override
			public void onClickBackView(int position) {
				DebugLogger.debug("swipe", String.format("onClickBackView %d", position));
				// The position comes from the list view, so it is checked against the list size
				// before the post's id and type are read.
				if (tieZiList != null && position < tieZiList.size()) {
					TieZiBO tbo = tieZiList.get(position);
					if (tbo != null) {
						deletePost(tbo.id, tbo.type, position);
					}
				}
			}

			@Override
			public void onItemsRemoved(int[] removePositions) {
				for (int position : removePositions) {
					tieZiList.remove(position);
				}
				adapter.notifyDataSetChanged();
			}
		});
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
		footerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once the footer reads NO_MORE, clicks do nothing, so page stops growing after
				// the server has run out of posts.
				if (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE)) {
					page++;
					footerProgress.setVisibility(View.VISIBLE);
					footerMoreText.setText(FooterText.LOADING);
					new LoadMoreTask().execute();
				} 
			}
		});	
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
		swipeListView.addFooterView(footerView);
		adapter = new MyTieZiAdapter(this, tieZiList);
		swipeListView.setAdapter(adapter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Only one of the two flags is handled per resume. countVisitAndReply takes priority, and
		// countVisit runs only when App.postReplied is false. Each flag is cleared once it
		// has been handled.
		if (App.postReplied) {
			countVisitAndReply();
			App.postReplied = false;
		} else if (App.postVisited) {
			countVisit();
			App.postVisited = false;
		}
		
		super.onResume();
	}

	@Override
    public void onStart() {
        super.onStart();
    }
	
	/**
	 * 处理帖子的浏览次数
	 */
	public void countVisit() {
		// Acts only when a pending index is set and still inside the list, for example after the
		// list has shrunk.
		if (pendingPosition != -1 && tieZiList != null
				&& pendingPosition < tieZiList.size()) {
			tieZiList.get(pendingPosition).visitNum += 1;
			adapter.notifyDataSetChanged();
			pendingPosition = -1;
		}
	}
	
	/**
	 * 处理新闻评论及浏览次数
	 */
	public void countVisitAndReply() {
		if (pendingPosition != -1 && tieZiList != null
				&& pendingPosition < tieZiList.size()) {
			// A "question" item gains exactly one reply. Any other type gets only the visit
			// increment below.
			if (tieZiList.get(pendingPosition).type.equals("news")) {
				// For a "news" item the reply count grows by App.addedReplyCount, which is then reset to 0
				// so the same amount is never added twice.
				tieZiList.get(pendingPosition).replyCount += App.addedReplyCount;
				App.addedReplyCount = 0;
			} else if (tieZiList.get(pendingPosition).type.equals("question"))
				tieZiList.get(pendingPosition).replyCount += 1;
			tieZiList.get(pendingPosition).visitNum += 1;
			adapter.notifyDataSetChanged();
			pendingPosition = -1;	
		}
	}

	/**
	 * 第一次刷新页面
	 */
	private void loadFirstPage() {
		// Each request asks for 10 items under the key "prePage"; LoadMoreTask sends the same
		// pair.
		page = 1;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("page", page);
		map.put("prePage", 10);
		String json = RequestEncoder.encode(ServiceInterface.getPostList, map);
		ApiClient.postAsync(json, ServiceInterface.getPostList,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						// The progress view is hidden and the list shown before parsing, so an
						// error result still leaves the list visible.
						progressLayout.setVisibility(View.GONE);
						swipeListView.setVisibility(View.VISIBLE);
						String response = arg0;
						// Only a non-empty body is decoded; an empty one goes to fromJson
						// unchanged.
						if (!TextUtils.isEmpty(response)) {
							response = RequestEncoder.decode(response);
						}
						ResultBO resultBO = ApiHelper.fromJson(
								response, ResultBO.class);
						if (resultBO != null) {
							if (resultBO.getResultId() == 1) {
								List<TieZiBO> dataList = ApiHelper
										.fromJsonList(resultBO.getResultData(),
												new TypeToken<List<TieZiBO>>() {
												}.getType());
								if (dataList != null && dataList.size() > 0) {
									// The first page replaces anything already listed and scrolls
									// back to the top.
									tieZiList.clear();
									tieZiList.addAll(dataList);
									adapter.notifyDataSetChanged();
									swipeListView.setSelection(0);
								} else {
									// An empty page is treated like resultId 0: the list is hidden
									// and the no-data layout is shown.
									swipeListView.setVisibility(View.GONE);
									noDataLayout.setVisibility(View.VISIBLE);
								}
							} else if (resultBO.getResultId() == 0) {
								swipeListView.setVisibility(View.GONE);
								noDataLayout.setVisibility(View.VISIBLE);
							} else if (resultBO.getResultId() == -10) {
								UiUtils.showMessage(TabMyTieZi.this,
										resultBO.getResultMsg());
								// Here the login screen replaces this activity, which is closed;
								// the delete and load-more handlers open Login without closing it.
								Intent intent = new Intent(TabMyTieZi.this, Login.class);
								UiUtils.startIntent(TabMyTieZi.this, intent);
								UiUtils.closeActivity(TabMyTieZi.this);
							}
						} else {
							// A null parse result, from a missing or unreadable body, shows the
							// network message and leaves the list as it is.
							UiUtils.showMessage(TabMyTieZi.this,
									"网络刚才在开小差，检查后再试吧");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// On failure only the spinner is hidden; no message is shown and the list
						// is not changed.
						progressLayout.setVisibility(View.GONE);
					}
				});
	}
	
	/**
	 * 删除帖子
	 */
	public void deletePost(int relationId, String postType, int position) {
		// The two string resources are the progress and error messages passed on to LoadingTask.
		new DeletePostTask(TabMyTieZi.this, R.string.posting_data,
				R.string.posting_data_fail, relationId, postType, position)
				.execute();
	}
	
	/**
	 * Captures the post's id, type and list position at click time. The request runs in
	 * doInBackground, and onResult receives its ResultBO.
	 */
	private class DeletePostTask extends LoadingTask {
		private int relationId;
		private String postType;
		private int position;
		
		public DeletePostTask(Context context,int progressMsgId,int errorMsgId, 
				int relationId, String postType, int position) {
			super(context, progressMsgId, errorMsgId);
			this.relationId = relationId;
			this.postType = postType;
			this.position = position;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			return requestDelete(params);
		}
		
		protected ResultBO requestDelete(Object... params){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("relation_id", relationId);
			// Maps the type to the server's code: "news" is 1, "question" is 2, and any other or
			// empty type is 0.
			if (!TextUtils.isEmpty(postType)) {
				if (postType.equals("news"))
					map.put("post_type", 1);
				else if (postType.equals("question"))
					map.put("post_type", 2);
				else
					map.put("post_type", 0);
			} else
				map.put("post_type", 0);
			String json = RequestEncoder.encode(ServiceInterface.delPost, map);
			// A blocking call, which is acceptable here because it runs on the task's background
			// thread.
			String response = ApiClient.postSync(json, ServiceInterface.delPost);
			if (!TextUtils.isEmpty(response)) {
				response = RequestEncoder.decode(response);
			}
			return ApiHelper.fromJson(response, ResultBO.class);
		};
		
		@Override
		public void onResult(Object result) {
			handleDeleteResult((ResultBO) result);
		}
		
		public void handleDeleteResult(ResultBO resultBO) {
			if (resultBO != null) {
				if (resultBO.getResultId() == 1) {
					// The row is removed only if the captured position is still inside the list.
					// For example, a list of 3 items cannot remove position 3.
					if (tieZiList != null && position < tieZiList.size()) {
						tieZiList.remove(position);
						adapter.notifyDataSetChanged();
					}
					// Opened swipe items are closed on success only; on 0 or -10 the swiped row
					// stays open.
					swipeListView.closeOpenedItems();
					UiUtils.showMessage(TabMyTieZi.this, resultBO.getResultMsg());
				} else if (resultBO.getResultId() == 0) {
					UiUtils.showMessage(TabMyTieZi.this, resultBO.getResultMsg());
				} else if (resultBO.getResultId() == -10) {
					UiUtils.showMessage(TabMyTieZi.this, resultBO.getResultMsg());
					Intent intent = new Intent(TabMyTieZi.this, Login.class);
					UiUtils.startIntent(TabMyTieZi.this, intent);
				}
			} else {
				UiUtils.showMessage(TabMyTieZi.this, "网络刚才在开小差，检查后再试吧");
			}
		}
	}
	
	/**
	 * Reads the shared page field when doInBackground runs, so the increment must happen before
	 * execute is called.
	 */
	private class LoadMoreTask extends AsyncTask<Object, Object, ResultBO> {

		@Override
		protected ResultBO doInBackground(Object... params) {
			return requestPostList(params);
		}

		@Override
		protected void onPostExecute(ResultBO result) {
			// Runs on the UI thread, which is why the list, adapter and footer can be changed from
			// here.
			handlePostListResult((ResultBO) result);
		}

		protected ResultBO requestPostList(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("page", page);
			map.put("prePage", 10);
			String json = RequestEncoder.encode(ServiceInterface.getPostList, map);
			String response = ApiClient.postSync(json, ServiceInterface.getPostList);
			// Only a non-empty response is decoded, as in the first-page and delete requests.
			if (!TextUtils.isEmpty(response)) {
				response = RequestEncoder.decode(response);
			}
			return ApiHelper.fromJson(response, ResultBO.class);
		}

		protected void handlePostListResult(ResultBO resultBO) {
			super.onPostExecute(resultBO);
			if (resultBO != null) {
				if (resultBO.getResultId() == 1) {
					List<TieZiBO> dataList = ApiHelper.fromJsonList(
							resultBO.getResultData(),
							new TypeToken<List<TieZiBO>>() {
							}.getType());
					if (dataList != null && dataList.size() > 0) {
						// New posts are appended after the ones already shown, keeping earlier
						// pages in place.
						tieZiList.addAll(dataList);
						adapter.notifyDataSetChanged();
					} else {
						// An empty page marks the footer NO_MORE, which blocks any further load
						// from both the footer click and onLoadMore.
						footerProgress.setVisibility(View.GONE);
						footerMoreText.setText(FooterText.NO_MORE);
						adapter.notifyDataSetChanged();
					}
				} else if (resultBO.getResultId() == 0) {
					footerProgress.setVisibility(View.GONE);
					footerMoreText.setText(FooterText.NO_MORE);
					adapter.notifyDataSetChanged();
				} else if (resultBO.getResultId() == -10) {
					UiUtils.showMessage(TabMyTieZi.this,
							resultBO.getResultMsg());
					Intent intent = new Intent(TabMyTieZi.this, Login.class);
					UiUtils.startIntent(TabMyTieZi.this, intent);
				}
			} else {
				// A null result also marks the footer NO_MORE, so after a failed request paging
				// stops until the first page is reloaded.
				footerProgress.setVisibility(View.GONE);
				footerMoreText.setText(FooterText.NO_MORE);
				adapter.notifyDataSetChanged();
				UiUtils.showMessage(TabMyTieZi.this, "网络刚才在开小差，检查后再试吧");
			}
		}
	}
	
	@Override
	public void onLoadMore() {
		if (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE)) {
			page++;
			footerLayout.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(View.VISIBLE);
			new LoadMoreTask().execute();
		}		
	}
}
