/*
 * Shows a paged vote ranking for one vote_id and round, with a keyword search box. loadRank
 * fetches page 1 through an asynchronous callback, rebuilds rankList with the caller's own entry
 * on top, and resets the footer so paging can continue. Reaching the footer by scrolling or
 * tapping it increments the shared page field and starts LoadMoreTask. That task posts the same
 * parameters synchronously on a worker thread and appends the new rows on the UI thread. The
 * footer's text doubles as the end-of-list marker: once it reads NO_MORE, neither trigger requests
 * another page until loadRank runs again.
 */
package com.calmevio.putianapp.activity.showputian2;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.VoteRankBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Vote ranking list with keyword search and paging of 10 rows per page; the first page comes
 * through loadRank, later pages through LoadMoreTask.
 */
public class ShowPutianCampaignRankActivity extends BaseActivity implements View.OnClickListener{
	private EditText										searchEdit;
	private ImageView										cleanButton;
	
	private ListView										listView;
	private LinearLayout									progressLayout;
	private RelativeLayout									noDataLayout;
	private View											footerView;
	private LinearLayout									footerLayout;
	private ProgressBar										footerProgress;
	private TextView										footerText;
	
	private Activity										activity;
	private VoteRankAdapter									adapter;
	/**
	 * This holds the 1-based number of the page most recently requested. The triggers increment it
	 * before LoadMoreTask reads it, and loadRank resets it to 1.
	 */
	private int												page = 1;
	private List<VoteRankBO.RankInfoBO>						rankList = new ArrayList<VoteRankBO.RankInfoBO>();
	private int												voteId = 0;
	private int												isLastRound;
	private String											keyword = "";

	@Override
	protected void initView() {
		this.setContentView(R.layout.activity_show_putian_campaign_rank);
		this.activity = this;
		
		// Both extras default to 0 when absent, and they are sent unchanged with every page
		// request.
		this.voteId = this.getIntent().getIntExtra("vote_id", 0);
		this.isLastRound = this.getIntent().getIntExtra("is_last_round", 0);
		
		this.initViews();
		this.loadRank();
	}
	
	private void initViews(){
		this.findViewById(R.id.show_rank_image_titlebar_leftback).setOnClickListener(this);
		this.findViewById(R.id.show_rank_text_titlebar_rightsearch).setOnClickListener(this);
		this.cleanButton = (ImageView) this.findViewById(R.id.show_rank_title_image_clean);
		this.cleanButton.setOnClickListener(this);
		this.searchEdit = (EditText) this.findViewById(R.id.show_rank_title_edit);
		this.searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is visible only while the box holds text.
				if (TextUtils.isEmpty(searchEdit.getText().toString())) {
					cleanButton.setVisibility(View.GONE);
				} else {
					cleanButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		this.listView = (ListView) this.findViewById(R.id.show_rank_listview);
		this.progressLayout = (LinearLayout) findViewById(R.id.show_rank_progress_layout);
		this.noDataLayout = (RelativeLayout) this.findViewById(R.id.show_rank_no_data_layout);
		this.noDataLayout.findViewById(R.id.no_data_text_refresh).setOnClickListener(this);
		
		// init footer
		this.footerView = getLayoutInflater().inflate(R.layout.list_footer, null);
        this.footerLayout = (LinearLayout) this.footerView.findViewById(R.id.list_footer);
        this.footerProgress = (ProgressBar) this.footerView.findViewById(R.id.listview_foot_progress);
        this.footerText = (TextView) this.footerView.findViewById(R.id.listview_foot_more_tv);
		// The footer is added before setAdapter, an order older Android releases require for
		// ListView footers.
		this.listView.addFooterView(this.footerView);
		
		this.adapter = new VoteRankAdapter(this.activity, this.rankList);
		this.listView.setAdapter(adapter);
        // 设置list滚动监听器
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚到列表底部时，自动加载下一页数据
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (!footerText.getText().toString().trim().equals(FooterText.NO_MORE)) {
						// 下次请求的页数
						page++;
						footerLayout.setVisibility(View.VISIBLE);
						footerProgress.setVisibility(View.VISIBLE);
						footerText.setText(FooterText.LOADING);
						new LoadMoreTask().execute();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		
		// 加载下一页
		this.footerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the scroll trigger, but the footer layout is not made visible here.
				if (!footerText.getText().toString().trim().equals(FooterText.NO_MORE)) {
					page++;
					footerProgress.setVisibility(View.VISIBLE);
					footerText.setText(FooterText.LOADING);
					new LoadMoreTask().execute();
				}
			}
		});
	}

	/**
	 * 加载网络列表
	 */
	public void loadRank(){
		this.page = 1;
		this.noDataLayout.setVisibility(View.GONE);
		this.listView.setVisibility(View.GONE);
		this.progressLayout.setVisibility(View.VISIBLE);
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("vote_id", this.voteId);
		params.put("is_last_round", this.isLastRound);
		// Both branches put the key, so an empty or cleared keyword is always sent as an empty
		// string.
		if(!TextUtils.isEmpty(this.keyword)){
			params.put("keyword", this.keyword);
		}else{
			params.put("keyword", "");
		}
		params.put("page", this.page);
		// Every request asks for 10 rows per page, first or later.
		params.put("prePage", 10);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getPostVoteRank, params),
				ServiceInterface.getPostVoteRank, new AsyncHttpResponseHandler() {
					public void onSuccess(String content) {
						super.onSuccess(content);
						progressLayout.setVisibility(View.GONE);
						
						// The response is decoded only when non-empty; an empty body goes to
						// fromJson unchanged.
						content = !TextUtils.isEmpty(content) ? RequestEncoder.decode(content) : content;
						ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
						if (resultBO != null) {
							if (resultBO.getResultId() == 1) {
								VoteRankBO voteRankBO = ApiHelper.fromJson(resultBO.getResultData(), VoteRankBO.class);
								if(voteRankBO != null){
									// The list is rebuilt from scratch. The member's own entry
									// goes to index 0 flagged isSelf, followed by the page's rows.
									// For example, one own entry plus 10 rows gives 11 items.
									rankList.clear();
									if(voteRankBO.member_rank_info != null){
										voteRankBO.member_rank_info.isSelf = true;
										rankList.add(0, voteRankBO.member_rank_info);
									}
									if(voteRankBO.rank_list != null && voteRankBO.rank_list.size() > 0){
										rankList.addAll(voteRankBO.rank_list);
									}
									if (rankList.size() > 0) {
										listView.setVisibility(View.VISIBLE);
										// Resetting the footer text to LOADING re-enables paging
										// after an earlier NO_MORE.
										footerText.setText(FooterText.LOADING);
										adapter.notifyDataSetChanged();
										listView.setSelection(0);
									} else {
										noDataLayout.setVisibility(View.VISIBLE);
										UiUtils.showMessage(activity, "暂无数据");
									}
								}else{
									noDataLayout.setVisibility(View.VISIBLE);
									UiUtils.showMessage(activity, "暂无数据");
								}
							} else if (resultBO.getResultId() == 0) {
								noDataLayout.setVisibility(View.VISIBLE);
								UiUtils.showMessage(activity, resultBO.getResultMsg());
							} else if (resultBO.getResultId() == -10){
								UiUtils.showMessage(activity, resultBO.getResultMsg());
								UiUtils.startIntent(activity, new Intent(activity, Login.class));
							}
						} else {
							noDataLayout.setVisibility(View.VISIBLE);
							UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧 ");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// On failure the no-data layout is shown; its refresh link calls loadRank
						// again.
						UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧 ");
						progressLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_rank_image_titlebar_leftback:
			UiUtils.closeActivity(activity);
			break;
		case R.id.show_rank_text_titlebar_rightsearch:
			// The trimmed text becomes the keyword for this and every later page. The list is
			// emptied and redrawn before page 1 is fetched.
			this.keyword = this.searchEdit.getText().toString().trim();
			this.rankList.clear();
			this.adapter.notifyDataSetChanged();
			this.loadRank();
			break;
		case R.id.show_rank_title_image_clean:
			// Clearing the box hides the clear button through the watcher, but keyword keeps its
			// value until search is pressed again.
			this.searchEdit.setText("");
			break;
		case R.id.no_data_text_refresh:
			this.loadRank();
			break;
		}
	}
	
	/**
	 * 加载更多的异步线程
	 *
	 */
	private class LoadMoreTask extends AsyncTask<Object, Integer, ResultBO> {

		@Override
		protected ResultBO doInBackground(Object... params) {
			// This runs on a worker thread, so the blocking postSync call stays off the UI thread.
			// It reads page, keyword and the ids as they are at that moment.
			return requestPage(params);
		}

		@Override
		protected void onPostExecute(ResultBO resultBO) {
			// onPostExecute runs on the UI thread, which is why all list and footer changes happen
			// in handleResult.
			handleResult(resultBO);
		}

		protected ResultBO requestPage(Object... params) {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("vote_id", voteId);
			paramsMap.put("is_last_round", isLastRound);
			if(!TextUtils.isEmpty(keyword)){
				paramsMap.put("keyword", keyword);
			}else{
				paramsMap.put("keyword", "");
			}
			paramsMap.put("page", page);
			paramsMap.put("prePage", 10);
			String result = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.getPostVoteRank, paramsMap),
					ServiceInterface.getPostVoteRank);
			result = !TextUtils.isEmpty(result) ? RequestEncoder.decode(result) : result;
			ResultBO resultBO = ApiHelper.fromJson(result, ResultBO.class);
			return resultBO;
		}

		protected void handleResult(ResultBO resultBO) {
			super.onPostExecute(resultBO);
			if (resultBO != null) {
				if (resultBO.getResultId() == 1) {
					VoteRankBO voteRankBO = ApiHelper.fromJson(resultBO.getResultData(), VoteRankBO.class);
					// voteRankBO is checked for null, like the first-page
					// handler.
					if (voteRankBO != null && voteRankBO.rank_list != null && voteRankBO.rank_list.size() > 0) {
						rankList.addAll(voteRankBO.rank_list);
						adapter.notifyDataSetChanged();
					}else{
						UiUtils.showMessage(activity, "暂无数据");
					}
				} else if (resultBO.getResultId() == 0) {
					footerProgress.setVisibility(View.GONE);
					footerText.setText(FooterText.NO_MORE);
					adapter.notifyDataSetChanged();
				} else if (resultBO.getResultId() == -10) {
					UiUtils.showMessage(activity, resultBO.getResultMsg());
					UiUtils.startIntent(activity, new Intent(activity, Login.class));
				}
			} else {
				// A null result, from a failed request or unparsable JSON, also sets NO_MORE.
				// Paging then stays stopped until loadRank resets the footer.
				footerProgress.setVisibility(View.GONE);
				footerText.setText(FooterText.NO_MORE);
				adapter.notifyDataSetChanged();
				UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧 ");
			}
		}
	}
}
