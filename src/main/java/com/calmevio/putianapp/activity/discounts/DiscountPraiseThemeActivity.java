/*
 * Shows the discount activities of one group in a paged pull-to-refresh list, plus a second paged
 * list filtered by a store-name query. Both lists call the getGroupActivity endpoint with
 * group_id, store_name, page and a page size of 10. Each list decodes the reply and changes its
 * backing list in place before it notifies its adapter. onClick drives isSearchMode, which decides
 * which list is visible and what the back button does. The public joinActivity, addRemind and
 * removeRemind start loading tasks whose replies update a row; onActivityResult applies row
 * changes sent back by another screen in the same way.
 */
package com.calmevio.putianapp.activity.discounts;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.discounts.praise.DiscountPraiseThemeAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.DiscountPraiseThemeBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.TextAndTimeUtils;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.DragListView;
import com.calmevio.putianapp.widget.ConfirmDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own View.OnClickListener, so the back, search and search-submit icons all go through
 * one onClick that switches on the view id.
 */
public class DiscountPraiseThemeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView titleTextView;
	private EditText searchEdit;
	private ImageView searchButton;
	private ImageView searchThemeButton;
	
	/**
	 * Container for the unfiltered list; onClick shows either this or searchLayout, never both.
	 */
	private RelativeLayout themeLayout;
	private LinearLayout progressLayout;
	private RelativeLayout noDataLayout;
	private DragListView themeListView;
	private DiscountPraiseThemeAdapter themeAdapter;
	/**
	 * Backing list for themeAdapter; the code only clears, appends to and edits this list and
	 * never reassigns it, then calls notifyDataSetChanged.
	 */
	private List<DiscountPraiseThemeBO> themeList = new ArrayList<DiscountPraiseThemeBO>();
	/**
	 * Number of the last page merged into themeList. loadFirstPage and a non-empty refresh set it
	 * to 1, and each non-empty load-more adds 1.
	 */
	private int page = 1;
	
	/**
	 * Container for the filtered list, shown when a search is submitted and hidden again by the
	 * back button.
	 */
	private RelativeLayout searchLayout;
	private LinearLayout searchProgressLayout;
	private RelativeLayout searchNoDataLayout;
	private DragListView searchListView;
	private DiscountPraiseThemeAdapter searchAdapter;
	private List<DiscountPraiseThemeBO> searchThemeList = new ArrayList<DiscountPraiseThemeBO>();
	/**
	 * Search counterpart of page: searchThemes and a non-empty search refresh reset it to 1, and
	 * each non-empty search load-more adds 1.
	 */
	private int searchPage = 1;
	/**
	 * Set by the search icon and cleared by the back button; while true, back leaves search mode
	 * instead of closing the screen.
	 */
	private boolean isSearchMode;
	/**
	 * Kept in a field so that the dialog's own button listeners can dismiss it.
	 */
	private ConfirmDialog2 joinDialog;
	
	/**
	 * Activity id that the current sequence was generated for, where 0 means none is pending.
	 * updateSeqActivityId sets it and clearSeqActivityId resets it once a join reply has been
	 * parsed.
	 */
	private int seqActivityId;
	/**
	 * Value sent as "seq" with a join request; it is reused when the same activity is joined again
	 * while seqActivityId still holds its id.
	 */
	private String sequence;
	
	/**
	 * Group whose activities are listed; it is included in every list request.
	 */
	private int groupId;
	
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_discount_praise_theme);
		// A missing extra yields 0, which is treated as invalid: the screen shows an error and
		// closes without binding views or loading data.
		groupId = getIntent().getIntExtra("group_id", 0);
		if (groupId == 0) {
			UiUtils.showMessage(this, "操作失败，请重试！");
			UiUtils.closeActivity(this);
		} else {
			initTitleBar();
			initViews();
			loadFirstPage();
		}
	}
	
	/**
	 * Binds the title bar views and their click handlers.
	 */
	private void initTitleBar() {
		backButton = (ImageView)this.findViewById(R.id.left_titlebar_iv);
		backButton.setOnClickListener(this);
		titleTextView = (TextView)this.findViewById(R.id.titlebar_name_tv);
		searchEdit = (EditText)this.findViewById(R.id.search_et);
		searchButton = (ImageView)this.findViewById(R.id.search_iv);
		searchThemeButton = (ImageView)this.findViewById(R.id.search_theme_iv);
		
		searchButton.setOnClickListener(this);
		searchThemeButton.setOnClickListener(this);
	}
	
	/**
	 * Binds both lists and their pull-to-refresh and load-more
	 * handlers.
	 */
	private void initViews() {
		themeLayout = (RelativeLayout)this.findViewById(R.id.discount_theme_layout);
		progressLayout = (LinearLayout)this.findViewById(R.id.progress_layout);
		noDataLayout = (RelativeLayout)this.findViewById(R.id.no_data_layout);
		themeListView = (DragListView)this.findViewById(R.id.discount_theme_lv);
		themeAdapter = new DiscountPraiseThemeAdapter(this, themeList, false);
		themeListView.setAdapter(themeAdapter);
		// Refresh reloads page 1 of the unfiltered list with an empty store_name, and load-more
		// asks for page + 1; both send a page size of 10.
		themeListView.setOnRefreshListener(new DragListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("group_id", groupId);
				params.put("store_name", "");
				params.put("page", 1);
				params.put("prePage", 10);
				
				ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getGroupActivity, params), ServiceInterface.getGroupActivity, new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(String content) {
						// Load-more is reset and the refresh spinner stopped before parsing, so
						// the list leaves its refreshing state whatever the reply contains.
						super.onSuccess(content);
						themeListView.resetLoadMore();
						themeListView.onRefreshComplete();
						String json = "";
						// A non-empty body is passed through RequestEncoder.decode first; an empty
						// body goes to fromJson as is.
						if (!TextUtils.isEmpty(content)) {
							json = RequestEncoder.decode(content);
						} else {
							json = content;
						}
						ResultBO resultBO = ApiHelper.fromJson(json, ResultBO.class);
						if (resultBO != null) {
							// Result id 1 is success, 0 shows a failure message, and -10 shows the
							// server message and opens Login; any other id changes nothing and
							// shows nothing.
							if (resultBO.getResultId() == 1) {
								DiscountPraiseThemeBO data = ApiHelper.fromJson(resultBO.getResultData(), DiscountPraiseThemeBO.class);
								if (data != null) {
									setTitleName(data);
									// The list is replaced only when the reply has items, so a
									// refresh that returns an empty page keeps the rows already
									// shown and does not reset page.
									if (data.activity_list != null && data.activity_list.size() > 0) {
										page = 1;
										themeList.clear();
										themeList.addAll(data.activity_list);
										themeAdapter.notifyDataSetChanged();
										themeListView.setSelection(0);
									}
								} else {
									UiUtils.showMessage(DiscountPraiseThemeActivity.this, "刷新失败！");
								}
							} else if (resultBO.getResultId() == 0) {
								UiUtils.showMessage(DiscountPraiseThemeActivity.this, "刷新失败！");
							} else if (resultBO.getResultId() == -10) {
								UiUtils.showMessage(DiscountPraiseThemeActivity.this, resultBO.getResultMsg());
								UiUtils.startIntent(DiscountPraiseThemeActivity.this, new Intent(DiscountPraiseThemeActivity.this, Login.class));
							}
						} else {
							UiUtils.showMessage(DiscountPraiseThemeActivity.this, "网络刚才在开小差，检查后再试吧");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// On failure only the refresh state is ended; the rows already loaded
						// remain.
						themeListView.onRefreshComplete();
						UiUtils.showMessage(DiscountPraiseThemeActivity.this, "网络刚才在开小差，检查后再试吧");
					}
					
				});
			}

			@Override
			public void onLoadMore() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("group_id", groupId);
				params.put("store_name", "");
				// Asks for the page after the last one merged; page itself changes only after
				// items arrive. For example, with page 2 the request is for page 3.
				params.put("page", page + 1);
				params.put("prePage", 10);
				
				ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getGroupActivity, params), ServiceInterface.getGroupActivity, new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						String json = "";
						if (!TextUtils.isEmpty(content)) {
							json = RequestEncoder.decode(content);
						} else {
							json = content;
						}
						ResultBO resultBO = ApiHelper.fromJson(json, ResultBO.class);
						if (resultBO != null) {
							if (resultBO.getResultId() == 1) {
								DiscountPraiseThemeBO data = ApiHelper.fromJson(resultBO.getResultData(), DiscountPraiseThemeBO.class);
								// Example: with page 2, 10 items give page 3 and
								// onLoadMoreComplete(false); 4 items also give page 3 but pass
								// true. true is passed only when fewer than the requested 10 came
								// back.
								if (data != null && data.activity_list != null && data.activity_list.size() > 0) {
									page += 1;
									themeList.addAll(data.activity_list);
									themeAdapter.notifyDataSetChanged();
									if (data.activity_list.size() < 10) {
										themeListView.onLoadMoreComplete(true);
									} else {
										themeListView.onLoadMoreComplete(false);
									}
								} else {
									themeListView.onLoadMoreComplete(false);
								}
							} else if (resultBO.getResultId() == 0){
								themeListView.onLoadMoreComplete(false);
								UiUtils.showMessage(DiscountPraiseThemeActivity.this, resultBO.getResultMsg());
							} else if (resultBO.getResultId() == -10) {
								themeListView.onLoadMoreComplete(false);
								UiUtils.showMessage(DiscountPraiseThemeActivity.this, resultBO.getResultMsg());
								UiUtils.startIntent(DiscountPraiseThemeActivity.this, new Intent(DiscountPraiseThemeActivity.this, Login.class));
							}
						} else {
							themeListView.onLoadMoreComplete(false);
							UiUtils.showMessage(DiscountPraiseThemeActivity.this, "网络刚才在开小差，检查后再试吧");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						themeListView.onLoadMoreComplete(false);
						UiUtils.showMessage(DiscountPraiseThemeActivity.this, "网络刚才在开小差，检查后再试吧");
					}
					
				});
			}
			
		});
		
		
		searchLayout = (RelativeLayout)this.findViewById(R.id.discount_theme_search_layout);
		searchProgressLayout = (LinearLayout)this.findViewById(R.id.search_progress_layout);
		searchNoDataLayout = (RelativeLayout)this.findViewById(R.id.search_no_data_layout);
		searchListView = (DragListView)this.findViewById(R.id.discount_theme_search_lv);
		searchAdapter = new DiscountPraiseThemeAdapter(this, searchThemeList, true);
		searchListView.setAdapter(searchAdapter);
		// Mirrors the main list's listener but targets the search list, searchPage and the typed
		// query.
		searchListView.setOnRefreshListener(new DragListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("group_id", groupId);
				// The query is read from the edit box on each request, so text edited after a
				// search changes what refresh and load-more ask for.
				params.put("store_name", searchEdit.getText().toString().trim());
				params.put("page", 1);
				params.put("prePage", 10);
				
				ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getGroupActivity, params), ServiceInterface.getGroupActivity, new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						searchListView.resetLoadMore();
						searchListView.onRefreshComplete();
						String json = "";
						if (!TextUtils.isEmpty(content)) {
							json = RequestEncoder.decode(content);
						} else {
							json = content;
						}
						ResultBO resultBO = ApiHelper.fromJson(json, ResultBO.class);
						if (resultBO != null) {
							if (resultBO.getResultId() == 1) {
								DiscountPraiseThemeBO data = ApiHelper.fromJson(resultBO.getResultData(), DiscountPraiseThemeBO.class);
								if (data != null) {
									// Unlike the main refresh, this does not call setTitleName, so
									// the title comes only from main-list replies.
									if (data.activity_list != null && data.activity_list.size() > 0) {
										searchPage = 1;
										searchThemeList.clear();
										searchThemeList.addAll(data.activity_list);
										searchAdapter.notifyDataSetChanged();
										searchListView.setSelection(0);
									}
								} else {
									UiUtils.showMessage(DiscountPraiseThemeActivity.this, "刷新失败！");
								}
							} else if (resultBO.getResultId() == 0) {
								UiUtils.showMessage(DiscountPraiseThemeActivity.this, "刷新失败！");
							} else if (resultBO.getResultId() == -10) {
								UiUtils.showMessage(DiscountPraiseThemeActivity.this, resultBO.getResultMsg());
								UiUtils.startIntent(DiscountPraiseThemeActivity.this, new Intent(DiscountPraiseThemeActivity.this, Login.class));
							}
						} else {
							UiUtils.showMessage(DiscountPraiseThemeActivity.this, "网络刚才在开小差，检查后再试吧");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						searchListView.onRefreshComplete();
						UiUtils.showMessage(DiscountPraiseThemeActivity.this, "网络刚才在开小差，检查后再试吧");
					}
					
				});
			}

			@Override
			public void onLoadMore() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("group_id", groupId);
				params.put("store_name", searchEdit.getText().toString().trim());
				// Example: after one search page, searchPage is 1 and this asks for page 2.
				params.put("page", searchPage + 1);
				params.put("prePage", 10);
				
				ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getGroupActivity, params), ServiceInterface.getGroupActivity, new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						String json = "";
						if (!TextUtils.isEmpty(content)) {
							json = RequestEncoder.decode(content);
						} else {
							json = content;
						}
						ResultBO resultBO = ApiHelper.fromJson(json, ResultBO.class);
						if (resultBO != null) {
							if (resultBO.getResultId() == 1) {
								DiscountPraiseThemeBO data = ApiHelper.fromJson(resultBO.getResultData(), DiscountPraiseThemeBO.class);
								// Same page accounting as the main load-more: searchPage grows
								// only when items arrive, and true is passed only for a page
								// shorter than 10.
								if (data != null && data.activity_list != null && data.activity_list.size() > 0) {
									searchPage += 1;
									searchThemeList.addAll(data.activity_list);
									searchAdapter.notifyDataSetChanged();
									if (data.activity_list.size() < 10) {
										searchListView.onLoadMoreComplete(true);
									} else {
										searchListView.onLoadMoreComplete(false);
									}
								} else {
									searchListView.onLoadMoreComplete(false);
								}
							} else if (resultBO.getResultId() == 0){
								searchListView.onLoadMoreComplete(false);
								UiUtils.showMessage(DiscountPraiseThemeActivity.this, resultBO.getResultMsg());
							} else if (resultBO.getResultId() == -10) {
								searchListView.onLoadMoreComplete(false);
								UiUtils.showMessage(DiscountPraiseThemeActivity.this, resultBO.getResultMsg());
								UiUtils.startIntent(DiscountPraiseThemeActivity.this, new Intent(DiscountPraiseThemeActivity.this, Login.class));
							}
						} else {
							searchListView.onLoadMoreComplete(false);
							UiUtils.showMessage(DiscountPraiseThemeActivity.this, "网络刚才在开小差，检查后再试吧");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						searchListView.onLoadMoreComplete(false);
						UiUtils.showMessage(DiscountPraiseThemeActivity.this, "网络刚才在开小差，检查后再试吧");
					}
					
				});
			}
			
		});
	}
	
	/**
	 * Initial load of the unfiltered list, run once from initView after the views are bound, since
	 * it uses progressLayout and themeListView.
	 */
	private void loadFirstPage() {
		// Shows only the progress view until the reply arrives; each outcome below hides progress
		// and then shows either the list or the no-data view.
		progressLayout.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		themeListView.setVisibility(View.GONE);
		
		// Resets paging so that later load-more requests start from page 2.
		page = 1;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("group_id", groupId);
		params.put("store_name", "");
		params.put("page", page);
		params.put("prePage", 10);
		
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getGroupActivity, params), ServiceInterface.getGroupActivity, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				progressLayout.setVisibility(View.GONE);
				String json = "";
				if (!TextUtils.isEmpty(content)) {
					json = RequestEncoder.decode(content);
				} else {
					json = content;
				}
				ResultBO resultBO = ApiHelper.fromJson(json, ResultBO.class);
				if (resultBO != null) {
					if (resultBO.getResultId() == 1) {
						DiscountPraiseThemeBO data = ApiHelper.fromJson(resultBO.getResultData(), DiscountPraiseThemeBO.class);
						// The title is set from any parsed payload, even one with no activities;
						// the list is revealed only when there are items to show.
						if (data != null) {
							setTitleName(data);
							if (data.activity_list != null && data.activity_list.size() > 0) {
								themeListView.setVisibility(View.VISIBLE);
								themeList.clear();
								themeList.addAll(data.activity_list);
								themeAdapter.notifyDataSetChanged();
								themeListView.setSelection(0);
							}
						} else {
							noDataLayout.setVisibility(View.VISIBLE);
							UiUtils.showMessage(DiscountPraiseThemeActivity.this, "网络刚才在开小差，检查后再试吧");
						}
					} else {
						// Any non-success id shows the no-data view and the server message; -10
						// also opens Login and closes this screen, which the refresh handlers do
						// not do.
						noDataLayout.setVisibility(View.VISIBLE);
						UiUtils.showMessage(DiscountPraiseThemeActivity.this, resultBO.getResultMsg());
						if (resultBO.getResultId()==-10) {
							UiUtils.startIntent(DiscountPraiseThemeActivity.this, new Intent(DiscountPraiseThemeActivity.this, Login.class));
							UiUtils.closeActivity(DiscountPraiseThemeActivity.this);
						}
					}
				} else {
					noDataLayout.setVisibility(View.VISIBLE);
					UiUtils.showMessage(DiscountPraiseThemeActivity.this, "网络刚才在开小差，检查后再试吧");
				}
				
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Progress is hidden and no-data shown before the superclass call, so the screen
				// does not stay on the spinner after a network error.
				progressLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				UiUtils.showMessage(DiscountPraiseThemeActivity.this, "网络刚才在开小差，检查后再试吧");
				super.onFailure(error, content);
			}
			
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_titlebar_iv:
			// Back in search mode clears the query, hides the keyboard and restores the title bar
			// and main list; the search rows stay in searchThemeList until the next search
			// replaces them.
			if (isSearchMode) {
				isSearchMode = false;
				searchEdit.setText("");
				UiUtils.hideKeyboard(searchEdit);
				titleTextView.setVisibility(View.VISIBLE);
				searchEdit.setVisibility(View.GONE);
				searchButton.setVisibility(View.VISIBLE);
				searchThemeButton.setVisibility(View.GONE);
				
				
				searchLayout.setVisibility(View.GONE);
				themeLayout.setVisibility(View.VISIBLE);
			} else {
				UiUtils.closeActivity(this);
			}
			break;
			
		case R.id.search_iv:
			// Only switches the title bar into input mode and focuses the box; no request is sent
			// until the submit icon is pressed.
			isSearchMode = true;
			searchButton.setVisibility(View.GONE);
			searchThemeButton.setVisibility(View.VISIBLE);
			
			titleTextView.setVisibility(View.GONE);
			searchEdit.setVisibility(View.VISIBLE);
			searchEdit.requestFocus();
			UiUtils.toggleKeyboardIfActive(this);
			
			break;
			
		case R.id.search_theme_iv:
			// A blank or whitespace-only query is rejected with a prompt and the search list is
			// not shown.
			if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
				UiUtils.showMessage(this, "请输入搜索的活动主题名称");
				break;
			}
			searchLayout.setVisibility(View.VISIBLE);
			themeLayout.setVisibility(View.GONE);
			
			// Load-more is reset before the new query, so a footer left in its end state by a
			// previous search does not carry over.
			searchListView.resetLoadMore();
			searchThemes();
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * First page of a store-name search; it mirrors loadFirstPage but uses the search views,
	 * searchPage and the trimmed text in searchEdit.
	 */
	private void searchThemes() {
		searchProgressLayout.setVisibility(View.VISIBLE);
		searchNoDataLayout.setVisibility(View.GONE);
		searchListView.setVisibility(View.GONE);
		
		// A new search always restarts paging at 1, discarding the old searchPage.
		searchPage = 1;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("group_id", groupId);
		params.put("store_name", searchEdit.getText().toString().trim());
		params.put("page", searchPage);
		params.put("prePage", 10);
		
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getGroupActivity, params), ServiceInterface.getGroupActivity, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				searchProgressLayout.setVisibility(View.GONE);
				String json = "";
				if (!TextUtils.isEmpty(content)) {
					json = RequestEncoder.decode(content);
				} else {
					json = content;
				}
				ResultBO resultBO = ApiHelper.fromJson(json, ResultBO.class);
				if (resultBO != null) {
					if (resultBO.getResultId() == 1) {
						DiscountPraiseThemeBO data = ApiHelper.fromJson(resultBO.getResultData(), DiscountPraiseThemeBO.class);
						// A parsed reply with no items takes the no-data branch here, unlike
						// loadFirstPage, which only hides the spinner.
						if (data != null && data.activity_list != null && data.activity_list.size() > 0) {
							searchListView.setVisibility(View.VISIBLE);
							searchThemeList.clear();
							searchThemeList.addAll(data.activity_list);
							searchAdapter.notifyDataSetChanged();
							searchListView.setSelection(0);
						} else {
							searchNoDataLayout.setVisibility(View.VISIBLE);
							UiUtils.showMessage(DiscountPraiseThemeActivity.this, "网络刚才在开小差，检查后再试吧");
						}
					} else {
						searchNoDataLayout.setVisibility(View.VISIBLE);
						UiUtils.showMessage(DiscountPraiseThemeActivity.this, resultBO.getResultMsg());
						// On -10 Login is opened but this screen stays open, unlike the first-page
						// load.
						if (resultBO.getResultId()==-10) {
							UiUtils.startIntent(DiscountPraiseThemeActivity.this, new Intent(DiscountPraiseThemeActivity.this, Login.class));
						}
					}
				} else {
					searchNoDataLayout.setVisibility(View.VISIBLE);
					UiUtils.showMessage(DiscountPraiseThemeActivity.this, "网络刚才在开小差，检查后再试吧");
				}
				
			}

			@Override
			public void onFailure(Throwable error, String content) {
				searchProgressLayout.setVisibility(View.GONE);
				searchNoDataLayout.setVisibility(View.VISIBLE);
				UiUtils.showMessage(DiscountPraiseThemeActivity.this, "网络刚才在开小差，检查后再试吧");
				super.onFailure(error, content);
			}
			
		});
	}
	
	/**
	 * Uses the group_name of the latest main-list reply as the screen title.
	 */
	private void setTitleName(DiscountPraiseThemeBO data) {
		titleTextView.setText(data.group_name);
	}
	
	/**
	 * Entry point for joining one activity; position and isSearch pick the row whose join count is
	 * raised when the join succeeds.
	 */
	public void joinActivity(final int position, final int price, final int activityId, final boolean isSearch) {
		// A missing user or a user id of 0 or less counts as logged out; Login is opened and no
		// dialog is shown.
		if (App.currentUser==null || App.currentUser.getUserId()<=0) {
			UiUtils.startIntent(this, new Intent(this, Login.class));
			UiUtils.showMessage(this, "请先登录！");
		} else {
			String discountCoins = App.currentUser.getDiscountCoin();
			// A blank coin string counts as 0. Example: coins "25" with price 30 shows the
			// not-enough-coins message; "30" with price 30 opens the dialog.
			int ownDiscountCoins = !TextUtils.isEmpty(discountCoins.trim())?Integer.parseInt(discountCoins.trim()):0;
			// A user whose coins exactly equal the price may join.
			if (ownDiscountCoins >= price) {
				// The request is sent only when the user confirms; cancel just dismisses the
				// dialog.
				joinDialog = new ConfirmDialog2(this, "参与活动", "活动报名费：" + price + "个惠币", "", "", "确定", "取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						joinDialog.dismiss();
						new JoinActivityTask(DiscountPraiseThemeActivity.this, R.string.posting_data, R.string.posting_data_fail, position, activityId, isSearch).execute();
					}
					
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						joinDialog.dismiss();
					}
					
				});
				joinDialog.show();
			} else {
				UiUtils.showMessage(this, "对不起，您的惠币不足");
			}
		}
	}
	
	/**
	 * Sends a join request for one activity with a buy count of 1 and a seq value, then bumps the
	 * join count of the chosen row on success.
	 */
	private class JoinActivityTask extends LoadingTask {

		private int position;
		private int activityId;
		private boolean isSearch;
		
		@Override
		public void onResult(Object result) {
			// Casts to ResultBO, which is what fetchResult returns; it may be null when the reply
			// could not be parsed.
			handleResult((ResultBO) result);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchResult(params);
		}

		public JoinActivityTask(Context context, int titleId, int msgId, int position, int activityId, boolean isSearch) {
			super(context, titleId, msgId);
			this.position = position;
			this.activityId = activityId;
			this.isSearch = isSearch;
		}

		protected ResultBO fetchResult(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("activity_id", activityId);
			map.put("buy_num", 1);
			// A new sequence is generated only when the activity differs from the pending one
			if (updateSeqActivityId(activityId)) {
				// Built from the current timestamp, the user id and a random code, and kept in the
				// sequence field so a repeated request for the same activity sends the same value.
				sequence = TextAndTimeUtils.getCurrentTimestamp() + App.currentUser.getUserId() + TextAndTimeUtils.generateRandomCode();
				map.put("seq", sequence);
			} else {
				map.put("seq", sequence);
			}
			String postData = RequestEncoder.encode(ServiceInterface.joinDiscountPraiseActivity, map);
			// The synchronous reply goes straight to fromJson, without the decode step used by the
			// list requests.
			String result = ApiClient.postSync(postData, ServiceInterface.joinDiscountPraiseActivity);
			ResultBO resultBO = ApiHelper.fromJson(result, ResultBO.class);
			return resultBO;
		}

		public void handleResult(ResultBO resultBO) {
			if (resultBO!=null) {
				// The pending id is cleared only when a reply was parsed. Example: join activity
				// 42 gives a new seq; a null reply keeps 42, so joining 42 again resends that seq;
				// a parsed reply resets it to 0, so the next join of 42 makes a fresh seq.
				clearSeqActivityId();
				if (resultBO.getResultId() == 1) {
					// Only the list the row came from is updated; unlike reminders, the join count
					// is not mirrored into the other list. Positions past the end of the list are
					// ignored.
					if (!isSearch) {
						if (position < themeList.size()) {
							themeList.get(position).activity_join += 1;
							themeAdapter.notifyDataSetChanged();
						}
					} else {
						if (position < searchThemeList.size()) {
							searchThemeList.get(position).activity_join += 1;
							searchAdapter.notifyDataSetChanged();
						}
					}
					UiUtils.showMessage(DiscountPraiseThemeActivity.this, resultBO.getResultMsg());
				} else {
					UiUtils.showMessage(DiscountPraiseThemeActivity.this, resultBO.getResultMsg());
					if (resultBO.getResultId()==-10) {
						UiUtils.startIntent(DiscountPraiseThemeActivity.this, new Intent(DiscountPraiseThemeActivity.this, Login.class));
					}
				}
			}
		}
		
	}
	
	/**
	 * Resets the pending id to 0 so that the next join of any activity generates a new sequence.
	 */
	private void clearSeqActivityId() {
		seqActivityId = 0;
	}
	
	/**
	 * Returns true and records id when it differs from the pending one; the same id twice in a row
	 * returns false the second time.
	 */
	private boolean updateSeqActivityId(int id) {
		if (seqActivityId != id) {
			seqActivityId = id;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Registers a reminder for one activity; position and isSearch locate the row to mark
	 * afterwards.
	 */
	public void addRemind(int position, int activityId, boolean isSearch) {
		new AddRemindTask(DiscountPraiseThemeActivity.this, R.string.posting_data, R.string.posting_data_fail, position, activityId, isSearch).execute();
	}
	
	/**
	 * Posts addRemind for one activity and, on success, subscribes to a push tag for it and sets
	 * is_remind to 1 on the affected rows.
	 */
	private class AddRemindTask extends LoadingTask {

		private int position;
		private int activityId;
		private boolean isSearch;
		
		@Override
		public void onResult(Object result) {
			handleResult((ResultBO) result);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchResult(params);
		}

		public AddRemindTask(Context context, int titleId, int msgId, int position, int activityId, boolean isSearch) {
			super(context, titleId, msgId);
			this.position = position;
			this.activityId = activityId;
			this.isSearch = isSearch;
		}

		protected ResultBO fetchResult(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("activity_id", activityId);
			String postData = RequestEncoder.encode(ServiceInterface.addRemind, map);
			// The synchronous reply is parsed without the decode step used by the list requests.
			String result = ApiClient.postSync(postData, ServiceInterface.addRemind);
			ResultBO resultBO = ApiHelper.fromJson(result, ResultBO.class);
			return resultBO;
		}

		public void handleResult(ResultBO resultBO) {
			if (resultBO!=null) {
				if (resultBO.getResultId() == 1) {
					//保存推送的标签
					Set<String> set = TencentTokenStore.getTags(DiscountPraiseThemeActivity.this);
					// Tag format is "activity_" plus the id, e.g. activity 57 gives "activity_57";
					// the stored set is saved and the whole set is passed to
					// JPushInterface.setTags.
					set.add("activity_" + activityId);
					TencentTokenStore.saveTags(DiscountPraiseThemeActivity.this, set);
					JPushInterface.setTags(DiscountPraiseThemeActivity.this, set, new TagAliasCallback(){

						// The tag callback is empty, so the result of setTags is not checked.
						@Override
						public void gotResult(int arg0, String arg1,
								Set<String> arg2) {
							
						}
						
					});
					// A row changed from the search list is also marked in the main list by
					// matching activity_id; only the first match is changed. A change from the
					// main list does not touch the search list.
					if (isSearch) {
						if (position < searchThemeList.size()) {
							searchThemeList.get(position).is_remind = 1;
							searchAdapter.notifyDataSetChanged();
						}
						for (DiscountPraiseThemeBO bo : themeList) {
							if (bo != null && bo.activity_id == activityId) {
								bo.is_remind = 1;
								themeAdapter.notifyDataSetChanged();
								break;
							}
						}
					} else {
						if (position < themeList.size()) {
							themeList.get(position).is_remind = 1;
							themeAdapter.notifyDataSetChanged();
						}
					}
					
					UiUtils.showMessage(DiscountPraiseThemeActivity.this, resultBO.getResultMsg());
				} else {
					UiUtils.showMessage(DiscountPraiseThemeActivity.this, resultBO.getResultMsg());
					if (resultBO.getResultId()==-10) {
						UiUtils.startIntent(DiscountPraiseThemeActivity.this, new Intent(DiscountPraiseThemeActivity.this, Login.class));
					}
				}
			}
		}
		
	}
	
	/**
	 * Cancels the reminder for one activity; position and isSearch locate the row to unmark
	 * afterwards.
	 */
	public void removeRemind(int position, int activityId, boolean isSearch) {
		new RemoveRemindTask(DiscountPraiseThemeActivity.this, R.string.posting_data, R.string.posting_data_fail, position, activityId, isSearch).execute();
	}
	
	/**
	 * Counterpart of AddRemindTask: posts delRemind and, on success, drops the activity's push tag
	 * and sets is_remind to 0 on the affected rows.
	 */
	private class RemoveRemindTask extends LoadingTask {
		
		private int position;
		private int activityId;
		private boolean isSearch;

		@Override
		public void onResult(Object result) {
			handleResult((ResultBO) result);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchResult(params);
		}

		public RemoveRemindTask(Context context, int titleId, int msgId, int position, int activityId, boolean isSearch) {
			super(context, titleId, msgId);
			this.position = position;
			this.activityId = activityId;
			this.isSearch = isSearch;
		}

		protected ResultBO fetchResult(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("activity_id", activityId);
			
			String postData = RequestEncoder.encode(ServiceInterface.delRemind, map);
			String result = ApiClient.postSync(postData, ServiceInterface.delRemind);
			ResultBO resultBO = ApiHelper.fromJson(result, ResultBO.class);
			return resultBO;
		}

		public void handleResult(ResultBO resultBO) {
			if (resultBO != null) {
				if (resultBO.getResultId() == 1) {
					//去除推送的标签
					Set<String> set = TencentTokenStore.getTags(DiscountPraiseThemeActivity.this);
					// Removes the same "activity_" plus id tag that AddRemindTask adds, then saves
					// the set and sends the whole set to setTags again.
					set.remove("activity_" + activityId);
					TencentTokenStore.saveTags(DiscountPraiseThemeActivity.this, set);
					JPushInterface.setTags(DiscountPraiseThemeActivity.this, set, new TagAliasCallback(){

						@Override
						public void gotResult(int arg0, String arg1,
								Set<String> arg2) {
							
						}
						
					});
					// As with adding a reminder, a search-list change is mirrored into the first
					// main-list row with the same activity_id, but not the other way round.
					if (isSearch) {
						if (position < searchThemeList.size()) {
							searchThemeList.get(position).is_remind = 0;
							searchAdapter.notifyDataSetChanged();
						}
						for (DiscountPraiseThemeBO bo : themeList) {
							if (bo != null && bo.activity_id == activityId) {
								bo.is_remind = 0;
								themeAdapter.notifyDataSetChanged();
								break;
							}
						}
					} else {
						if (position < themeList.size()) {
							themeList.get(position).is_remind = 0;
							themeAdapter.notifyDataSetChanged();
						}
					}
					
					UiUtils.showMessage(DiscountPraiseThemeActivity.this, resultBO.getResultMsg());
				} else {
					UiUtils.showMessage(DiscountPraiseThemeActivity.this, resultBO.getResultMsg());
					if (resultBO.getResultId()==-10) {
						UiUtils.startIntent(DiscountPraiseThemeActivity.this, new Intent(DiscountPraiseThemeActivity.this, Login.class));
					}
				}
			}
			
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only replies with request code 11, result code 1111 and a non-null intent are handled;
		// all others are ignored after the superclass call.
		if (requestCode == 11 && resultCode == 1111 && data != null) {
			// A missing position extra defaults to 0 and a missing is_search extra to false, which
			// selects the first row of the main list.
			int position = data.getIntExtra("position", 0);
			boolean isSearch = data.getBooleanExtra("is_search", false);
			if (isSearch) {
				if (position < searchThemeList.size() && searchThemeList.get(position) != null) {
					int flag = data.getIntExtra("wait_start_end", 0);
					int is_remind = data.getIntExtra("is_remind", 0);
					int now_time = data.getIntExtra("now_time", 0);
					// wait_start_end selects the change: 1 copies is_remind, 2 copies now_time
					// into current_time, and 3 copies now_time and sets activity_storage to 0. Any
					// other value changes nothing.
					if (flag == 1) {
						searchThemeList.get(position).is_remind = is_remind;
						searchAdapter.notifyDataSetChanged();
					} else if (flag == 2) {
						searchThemeList.get(position).current_time = now_time;
						searchAdapter.notifyDataSetChanged();
					} else if (flag == 3) {
						searchThemeList.get(position).current_time = now_time;
						searchThemeList.get(position).activity_storage = 0;
						searchAdapter.notifyDataSetChanged();
					}
					// After the search row is updated, the same change is applied to the first
					// main-list row whose activity_id matches the returned extra.
					int activity_id = data.getIntExtra("activity_id", 0);
					for (DiscountPraiseThemeBO bo : themeList) {
						if (bo != null && bo.activity_id == activity_id) {
							if (flag == 1) {
								bo.is_remind = is_remind;
								themeAdapter.notifyDataSetChanged();
							} else if (flag == 2) {
								bo.current_time = now_time;
								themeAdapter.notifyDataSetChanged();
							} else if (flag == 3) {
								bo.current_time = now_time;
								bo.activity_storage = 0;
								themeAdapter.notifyDataSetChanged();
							}
							break;
						}
					}
				}
			} else {
				// A main-list change updates only that row; the search list is not searched for a
				// matching activity.
				if (position < themeList.size() && themeList.get(position) != null) {
					int flag = data.getIntExtra("wait_start_end", 0);
					int now_time = data.getIntExtra("now_time", 0);
					int is_remind = data.getIntExtra("is_remind", 0);
					if (flag == 1) {
						themeList.get(position).is_remind = is_remind;
						themeAdapter.notifyDataSetChanged();
					} else if (flag == 2) {
						themeList.get(position).current_time = now_time;
						themeAdapter.notifyDataSetChanged();
					} else if (flag == 3) {
						themeList.get(position).current_time = now_time;
						themeList.get(position).activity_storage = 0;
						themeAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
