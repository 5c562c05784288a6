/*
 * Implements the search tab that shows saved search keywords as tags and pages through matching
 * questions in a list. The view is inflated once and then reused, and bindViews wires every
 * widget. Keyword history lives in SearchHistoryStore: search saves the keyword, refreshHistory
 * reloads the tags, and loadIfReady only refreshes them once the view exists and the tab is
 * visible. search fetches page 1 asynchronously and replaces the list. Scrolling to the footer, or
 * tapping it, runs LoadMoreTask, which fetches the next page and appends it. The shared page and
 * loadingMore fields keep these two requests in step.
 */
package com.calmevio.putianapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltezo.widget.loadDataLayout.LoadDataLayout;
import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.showputian2.ShowPutianMainFragment;
import com.calmevio.putianapp.activity.zhiputian2.QuestionListAdapter;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.base.BaseLazySspFragment;
import com.calmevio.putianapp.basenew.PageController;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.history.SearchHistoryStore;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchZhiptFragment extends BaseLazySspFragment implements PageController {

	/**
	 * Kept across onCreateView calls, so the fragment reuses one inflated view instead of building
	 * a new one each time.
	 */
	private View rootView;

	private Activity hostActivity;
	private LoadDataLayout loadDataLayout;
	private LinearLayout historyLayout;
	private ImageView deleteHistoryButton;
	private TagFlowLayout historyTagLayout;
	private FrameLayout contentLayout;
	private TagAdapter<String> historyAdapter;
	private ListView searchListView;
	// ListView的尾布局
	private View footerView;
	private LinearLayout footerLayout;
	private ProgressBar footerProgress;
	private TextView footerMoreText;
	private QuestionListAdapter resultAdapter;

	private DisplayMetrics displayMetrics;
	/**
	 * The last keyword passed to search. Retry and load-more reuse it, and a null value is sent as
	 * "".
	 */
	private String keyword;

	private boolean selected;
	private int tabIndex = 0;

	private List<String> historyList = new ArrayList<String>();
	/**
	 * Backing list shared with resultAdapter. search replaces its contents and LoadMoreTask
	 * appends to it.
	 */
	private List<QuestionBO> questionList = new ArrayList<>();

	/**
	 * Number of the last page loaded. search resets it to 1, and load-more asks for page + 1 but
	 * only advances it on resultId 1, so a failed page is asked for again. Example: after a search
	 * it is 1, the next scroll asks for 2, success sets it to 2, and the next scroll asks for 3.
	 */
	private int page = 1;

	/**
	 * True from onPreExecute to onPostExecute. Both the scroll and footer triggers test it, so
	 * only one LoadMoreTask runs at a time.
	 */
	private boolean loadingMore;

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 当复用view为null时，初始化xml布局
		if (rootView == null) {
			// viewBuilt is set only after bindViews, so loadIfReady cannot reach the history
			// widgets before they are bound.
			rootView = inflater.inflate(R.layout.fragment_search_zhipt, null);
			hostActivity = getActivity();
			displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			bindViews(rootView);

			viewBuilt = true;
		} else {
			// 当复用View不为null时，即不是第一次创建该Fragment时，这里就必须把复用的view从之前的父容器删除掉
			// 先获取当前Fragment最顶层的view，这里即rootView，然后获取其父容器，最后调用remove移除该view
			ViewParent parent = rootView.getParent();
			// Android throws IllegalStateException when a view that still has a parent is added
			// again, so the reused view must be detached first.
			if (parent != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onVisibilityChanged(boolean isVisible, boolean needSelect) {
		// 记录可见状态后尝试加载
		this.pageVisible = isVisible;
		// This can run before onCreateView; loadIfReady then returns without doing anything.
		loadIfReady();
	}

	protected void loadIfReady() {
		// Runs only when the view exists, the tab is visible and firstLoadDone is false. Before
		// bindViews has run, historyAdapter and historyTagLayout are null.
		if (!viewBuilt || !pageVisible || firstLoadDone) return;
		refreshHistory();
	}

	private void bindViews(View v) {

		loadDataLayout = (LoadDataLayout) v.findViewById(R.id.loadDataView);
		// Retry runs search again with the last keyword, which also saves that keyword to history
		// again.
		loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
			@Override
			public void onRetry(View view, int id) {
				search(keyword);
			}
		});
		historyLayout = (LinearLayout) v.findViewById(R.id.history_layout);

		deleteHistoryButton = (ImageView) v.findViewById(R.id.delete_histroy_iv);
		deleteHistoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the store is emptied and the tags hidden; the in-memory historyList keeps
				// its entries until the next refreshHistory.
				clearHistory();
				historyTagLayout.setVisibility(View.GONE);
			}
		});

		historyTagLayout = (TagFlowLayout) v.findViewById(R.id.history_tag_flowlayout);
		historyTagLayout.setAdapter(historyAdapter = new TagAdapter<String>(historyList) {
			@Override
			public View getView(FlowLayout parent, int position, String t) {

				// Each tag is a TextView built in code, with its margins, minimum height and
				// padding converted from dp through AppUtils.dipToPx.
				TextView tv = new TextView(activity);
				ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
				layoutParams.bottomMargin = AppUtils.dipToPx(activity, 10);
				layoutParams.rightMargin = AppUtils.dipToPx(activity, 10);
				tv.setMinHeight(AppUtils.dipToPx(activity, 22));
				tv.setPadding(AppUtils.dipToPx(activity, 15), 0, AppUtils.dipToPx(activity, 15), 0);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setBackgroundResource(R.drawable.shape_white_15dp_radius_bg);
				tv.setTextSize(12F);
				tv.setTextColor(0xff333333);
				tv.setText(t);
				tv.setLayoutParams(layoutParams);

				return tv;
			}
		});
		historyTagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {
				// When the host is SearchActivity, its search box is set to the tapped keyword
				// before the search runs, so the box and the results match.
				if (hostActivity != null && hostActivity instanceof SearchActivity)
					((SearchActivity) hostActivity).setSearchKeyword(historyList.get(position));
				search(historyList.get(position));
				return true;
			}
		});

		contentLayout = (FrameLayout) v.findViewById(R.id.content_layout);
		searchListView = (ListView) v.findViewById(R.id.show_search_listview);
		// 获取listview的尾布局
		footerView = getLayoutInflater().inflate(R.layout.list_footer, null);
		// 获取fotterView上面的布局
		footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
		// 获取尾布局上的progressBar
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		// 获取尾布局上的textView
		footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
		// The footer is counted in getCount, so the last visible position equalling getCount() - 1
		// means the footer row is on screen.
		searchListView.addFooterView(footerView);
		resultAdapter = new QuestionListAdapter(getActivity(), questionList);
		searchListView.setAdapter(resultAdapter);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(hostActivity, ZhiPutianDetailActivityNew.class);
				// The tapped question is passed as the Serializable extra "data", with request
				// code 16.
				intent.putExtra("data", (Serializable) questionList.get(position));
				startActivityForResult(intent, 16);
			}
		});
		// 给listview添加滑动事件，显示更多
		searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load-more starts only when scrolling settles, the last row is visible, no task
				// is running and the footer text is not NO_MORE. The footer text therefore doubles
				// as the end-of-data flag, and search resets it.
				if (scrollState == SCROLL_STATE_IDLE) {
					// 如果滚动到 ListView的最后一个列表,footerview完整显示出来，加载更多数据
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// 可以加载出去
						if (!loadingMore && !(footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE))) {
							// 显示progressBar和更新数据提示
							footerLayout.setVisibility(View.VISIBLE);
							footerProgress.setVisibility(View.VISIBLE);
							footerMoreText.setText(FooterText.LOADING);
							// 执行异步任务
							new LoadMoreTask().execute();

						}
					}
					// A static flag shared with ShowPutianMainFragment: true while this list is
					// idle, false while it scrolls.
					ShowPutianMainFragment.scrollIdle = true;
					// 数据源发生改变，加载新的数据
					resultAdapter.notifyDataSetChanged();
				} else {
					ShowPutianMainFragment.scrollIdle = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// Tapping the footer uses the same guards as scrolling, but it leaves footerLayout's
		// visibility as it is.
		footerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 可以加载出去
				if (!loadingMore && !(footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE))) {
					// 显示progressBar和更新数据提示
					footerProgress.setVisibility(View.VISIBLE);
					footerMoreText.setText(FooterText.LOADING);
					// 执行异步任务
					new LoadMoreTask().execute();

				}
			}
		});
	}

	/**
	 * Reloads the keywords from the store. The list is replaced and the adapter notified only when
	 * the stored list is non-empty; on null or empty the tags are hidden and the old in-memory
	 * list is left alone.
	 */
	private void refreshHistory() {
		List<String> historyList = getHistory();
		if (historyList != null && historyList.size() > 0) {
			this.historyList.clear();
			this.historyList.addAll(historyList);
			historyAdapter.notifyDataChanged();
			historyTagLayout.setVisibility(View.VISIBLE);
		} else {
			historyTagLayout.setVisibility(View.GONE);
		}
	}

	private void saveHistory(String keyword) {
		SearchHistoryStore store = SearchHistoryStore.getInstance(activity);
		store.add(keyword);
	}

	private List<String> getHistory() {
		SearchHistoryStore store = SearchHistoryStore.getInstance(activity);
		List<String> result = store.getAll();
		return result;
	}

	private void clearHistory() {
		SearchHistoryStore store = SearchHistoryStore.getInstance(activity);
		store.clear();
	}

	public void hideResults() {
		historyLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
	}

	/**
	 * The keyword is saved before refreshHistory so it appears among the tags at once. page goes
	 * back to 1, and the content area shows the loading state before the request is sent.
	 */
	public void search(String keyword) {

		this.keyword = keyword;

		saveHistory(this.keyword);

		refreshHistory();

		page = 1;

		historyLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		loadDataLayout.showLoading();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("categoryId", 0);
		if (this.keyword != null) {
			map.put("keyword", this.keyword);
		} else {
			map.put("keyword", "");
		}
		map.put("page", page);
		map.put("pagesize", 10);
		map.put("sortId", 0);
		map.put("status", -1);
		map.put("new_version", 1);
		String params = RequestEncoder.encode(ServiceInterface.QuestionGetQuestionList, map);
		ApiClient.postAsync(params, ServiceInterface.QuestionGetQuestionList,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						loadDataLayout.showContent();
						if (!TextUtils.isEmpty(content)) {
							// Only a non-empty body is decoded; an empty one goes straight to
							// fromJson, which may yield null and so the error state.
							content = RequestEncoder.decode(content);
						}
						ResultBO r = ApiHelper.fromJson(content, ResultBO.class);
						if (r != null) {
							// resultId 1 with a non-empty question_list replaces the results.
							// resultId 1 with no questions, or resultId 0, shows the empty state.
							// -10 shows the not-logged-in state and opens Login. Any other id
							// keeps the content state set above.
							if (r.getResultId() == 1) {
								QuestionBO questionBO = ApiHelper.fromJson(r.getResultData(), QuestionBO.class);
								if (questionBO != null && (questionBO.getQuestion_list() != null) && (questionBO.getQuestion_list().size() > 0)) {
									if (page == 1) {
									}
									// Resetting the footer to LOADING re-enables load-more after
									// an earlier search that ended at NO_MORE.
									footerMoreText.setText(FooterText.LOADING);
									questionList.clear();
									questionList.addAll(questionBO.getQuestion_list());
									resultAdapter.notifyDataSetChanged();
									// Rebinding the adapter and selecting row 0 puts the new
									// keyword's results back at the top.
									searchListView.setAdapter(resultAdapter);
									searchListView.setSelection(0);
								} else {
									loadDataLayout.showEmpty();
								}
							} else if (r.getResultId() == 0) {
								loadDataLayout.showEmpty();
							} else if (r.getResultId() == -10) {
								loadDataLayout.showNoLogin();
								UiUtils.showMessage(hostActivity, r.getResultMsg());
								UiUtils.startIntent(hostActivity, new Intent(hostActivity, Login.class));
							}
						} else {
							loadDataLayout.showError();
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showMessage(hostActivity, "网络刚才在开小差，检查后再试吧 ");
						loadDataLayout.showError();
					}

				});

	}

	@Override
	public void onPageHidden() {

	}

	@Override
	public void onPageShown() {

	}

	@Override
	public boolean onHostBackPressed() {
		return true;
	}

	@Override
	public void onHostPause() {

	}

	@Override
	public void onHostResume() {

	}

	@Override
	public void onHostDestroy() {

	}

	private class LoadMoreTask extends AsyncTask<Object, Void, ResultBO> {

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the background work, so a second trigger is already
			// blocked.
			loadingMore = true;
		}

		@Override
		protected ResultBO doInBackground(Object... params) {
			// Runs off the main thread, which is why loadNextPage can use the blocking postSync.
			return loadNextPage(params);
		}

		// 异步任务执行完毕,判断任务结果
		@Override
		protected void onPostExecute(ResultBO result) {
			loadingMore = false;
			// loadingMore is cleared before the result is handled, so the NO_MORE text set below
			// is what stops further loads.
			onPageResult(result);

		}

		// 后台执行任务 ，分页加载更多数据
		protected ResultBO loadNextPage(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("status", -1);
			if (keyword != null) {
				map.put("keyword", keyword);
			} else {
				map.put("keyword", "");
			}
			// Asks for the page after the current one; page itself only changes in onPageResult.
			map.put("page", page + 1);
			map.put("pagesize", 10);
			map.put("sortId", 0);
			String params1 = RequestEncoder.encode(ServiceInterface.QuestionGetQuestionList, map);
			String result = ApiClient.postSync(params1, ServiceInterface.QuestionGetQuestionList);
			ResultBO r = ApiHelper.fromJson(result, ResultBO.class);
			return r;
		}

		// 完成加载更多操作
		protected void onPageResult(ResultBO r) {
			super.onPostExecute(r);
			if (r != null) {
				// On success, page advances first. resultData is parsed as a list of questions: a
				// non-empty list is appended, and an empty one sets NO_MORE. Result id 0 and a
				// null result also set NO_MORE. For -10, the footer keeps its LOADING text while
				// Login opens.
				if (r.getResultId() == 1) {
					page += 1;
					List<QuestionBO> questionBOList = ApiHelper.fromJsonList(r.getResultData(), new TypeToken<List<QuestionBO>>() {
					}.getType());
					if (questionBOList != null && questionBOList.size() > 0) {
						questionList.addAll(questionBOList);
						resultAdapter.notifyDataSetChanged();
					} else {
						footerProgress.setVisibility(View.GONE);
						footerMoreText.setText(FooterText.NO_MORE);
						resultAdapter.notifyDataSetChanged();
					}
				} else if (r.getResultId() == 0) {
					footerProgress.setVisibility(View.GONE);
					footerMoreText.setText(FooterText.NO_MORE);
					resultAdapter.notifyDataSetChanged();
				} else if (r.getResultId() == -10) {
					UiUtils.showMessage(hostActivity, r.getResultMsg());
					UiUtils.startIntent(hostActivity, new Intent(hostActivity, Login.class));
				}
			} else {
				footerProgress.setVisibility(View.GONE);
				footerMoreText.setText(FooterText.NO_MORE);
				resultAdapter.notifyDataSetChanged();
			}

		}
	}
}
