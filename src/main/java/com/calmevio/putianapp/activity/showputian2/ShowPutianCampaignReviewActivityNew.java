/*
 * Shows a paged, multi-column list of entries for one vote round, identified by the vote_id and
 * round_id intent extras. initView sets up the title bar and the list, then loadFirstPage posts an
 * encoded reviewVotePostList request asynchronously and fills reviewList with the returned
 * vote_note_list. Later pages come from PageLoadTask, started either by tapping the footer or by
 * the list stopping with its last position visible. Both triggers increment the shared pageIndex
 * first and append results to the same reviewList the adapter shows. The footer text also serves
 * as the end-of-data flag: once it reads FooterText.NO_MORE, neither trigger loads again.
 */
package com.calmevio.putianapp.activity.showputian2;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowPutianCampaignBO;
import com.calmevio.putianapp.pulltolistview.MultiColumnListView;
import com.calmevio.putianapp.pulltolistview.PLA_AbsListView;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowPutianCampaignReviewActivityNew extends BaseActivity{
	private ImageView backButton;
	private TextView titleText;
	private ProgressBar footerProgress;
	private TextView footerMoreText;
	private ShowPutianCampaignReviewAdapter adapter;
	/**
	 * Backing list owned by the activity and handed to the adapter; every load changes it in place
	 * and then calls notifyDataSetChanged, so it must not be reassigned.
	 */
	private ArrayList<ShowPutianCampaignBO> reviewList = new ArrayList<>();
	private LinearLayout footerLayout;
	private Button retryButton;
	private String titleName;
	private int voteId;
	private int roundId;
	/**
	 * Value sent as "page"; it starts at 1 and is incremented before each PageLoadTask runs, so
	 * the task reads the already-advanced value.
	 */
	private int pageIndex=1;
	private MultiColumnListView listView=null; //分页数据列表
	private View progressLayout;
	private View noDataLayout;
	private View footerView;
	@Override
	protected void initView() {
		setContentView(R.layout.show_putian_campaign_review_layout_new);
		// voteId and roundId default to 0 when the extras are absent, and are sent unchanged in
		// every request.
		titleName = getIntent().getStringExtra("title_name");
		voteId = getIntent().getIntExtra("vote_id", 0);
		roundId =  getIntent().getIntExtra("round_id", 0);
		initTitleBar();
		initViews();
		// initViews must run before loadFirstPage, because the load uses progressLayout,
		// noDataLayout, listView and adapter.
		loadFirstPage();
	}

	private void initTitleBar() {
		backButton = (ImageView) findViewById(R.id.titlebarback_iv);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtils.closeActivity(ShowPutianCampaignReviewActivityNew.this);
			}
		});
		titleText = (TextView)findViewById(R.id.titlename_tv);

		// Uses a fixed title when the extra is null or empty.
		if(!TextUtils.isEmpty(titleName))
		{
			titleText.setText(titleName);
		}
		else {
			titleText.setText("上一轮参赛作品回顾");
		}
	}



	private void initViews() {
		progressLayout = findViewById(R.id.progress_layout);;
		noDataLayout = findViewById(R.id.nodata_layout);
		retryButton = (Button) findViewById(R.id.tryagin_btn);
		retryButton.setBackgroundResource(R.drawable.btn_blue_style);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadFirstPage();
			}
		});

		listView = (MultiColumnListView)findViewById(R.id.list);
		footerView = LayoutInflater.from(ShowPutianCampaignReviewActivityNew.this).inflate(R.layout.list_footer, null);
		footerLayout = (LinearLayout)footerView.findViewById(R.id.list_footer);
		footerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Comparing the trimmed footer text with NO_MORE is what stops requests once the
				// end has been reached.
				if (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE)){
					pageIndex++;
					footerProgress.setVisibility(View.VISIBLE);
					footerMoreText.setText(FooterText.LOADING);
					new PageLoadTask().execute();
				}
			}
		});
		// These are assigned after the click listener is set, which works because the listener
		// reads them only when a click arrives.
		footerProgress = (ProgressBar)footerView.findViewById(R.id.listview_foot_progress);
		footerMoreText = (TextView)footerView.findViewById(R.id.listview_foot_more_tv);
		listView.addFooterView(footerView);
		listView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
				// 滚动到最后一行
				if (scrollState == 0
						&& view.getLastVisiblePosition() == view.getCount() - 1){
					if (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE)){
						pageIndex++;
						// Unlike the footer tap, this path also makes the footer visible before
						// loading.
						footerLayout.setVisibility(View.VISIBLE);
						footerProgress.setVisibility(View.VISIBLE);
						footerMoreText.setText(FooterText.LOADING);
						new PageLoadTask().execute();
					}
				}
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		adapter = new ShowPutianCampaignReviewAdapter(this,reviewList);
		listView.setAdapter(adapter);
	}
	private void loadFirstPage()
	{
		// Shows the progress view and hides both the list and the empty view until the response
		// decides which one to show.
		progressLayout.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);

		final HashMap<String,Object> data = new HashMap<String,Object>();
		data.put("vote_id", voteId);
		data.put("round_id", roundId);
		data.put("page", pageIndex);
		// Page size; PageLoadTask sends the same 10.
		data.put("prePage", 10);
		// The parameter map is encoded together with the endpoint into the key that ApiClient
		// posts.
		String key = RequestEncoder.encode(ServiceInterface.reviewVotePostList,data);
		ApiClient.postAsync(key, ServiceInterface.reviewVotePostList,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				progressLayout.setVisibility(View.GONE);
				// Only a non-empty body is decoded; if parsing then yields null, the network-error
				// branch below runs.
				if (!TextUtils.isEmpty(response)) {
					response = RequestEncoder.decode(response);
				}
				ResultBO resultBO = ApiHelper.fromJson(response, ResultBO.class);
				if (resultBO != null) {
					// Result id 1 carries data, 0 carries a message to show, and -10 shows the
					// message, opens Login and closes this screen; any other id only hides the
					// progress view.
					if (resultBO.getResultId() == 1) {
						ShowPutianCampaignBO showPutianBo = ApiHelper.fromJson(resultBO.getResultData(), ShowPutianCampaignBO.class);
						if (showPutianBo != null && showPutianBo.vote_note_list != null && showPutianBo.vote_note_list.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							// Clearing before addAll means a retry replaces the list instead of
							// duplicating it.
							reviewList.clear();
							reviewList.addAll(showPutianBo.vote_note_list);
							adapter.notifyDataSetChanged();
						} else {
							noDataLayout.setVisibility(View.VISIBLE);
							UiUtils.showMessage(ShowPutianCampaignReviewActivityNew.this, "暂无数据");
						}

					} else if (resultBO.getResultId() == 0) {
						noDataLayout.setVisibility(View.VISIBLE);
						UiUtils.showMessage(ShowPutianCampaignReviewActivityNew.this, resultBO.getResultMsg());
					} else if (resultBO.getResultId() == -10) {
						UiUtils.showMessage(ShowPutianCampaignReviewActivityNew.this, resultBO.getResultMsg());
						UiUtils.startIntent(ShowPutianCampaignReviewActivityNew.this,new Intent(ShowPutianCampaignReviewActivityNew.this, Login.class));
						UiUtils.closeActivity(ShowPutianCampaignReviewActivityNew.this);
					}
				}
				else
				{
					noDataLayout.setVisibility(View.VISIBLE);
					UiUtils.showMessage(ShowPutianCampaignReviewActivityNew.this, "网络刚才在开小差，检查后再试吧");
				}

			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				progressLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				UiUtils.showMessage(ShowPutianCampaignReviewActivityNew.this, "网络刚才在开小差，检查后再试吧");

			}
		});
	}
	/**
	 * fetchPage runs the blocking post on a background thread, and onPostExecute passes the parsed
	 * ResultBO to handleResult on the UI thread, where views may be updated.
	 */
	private class PageLoadTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return fetchPage(params);
		}
		@Override
		protected void onPostExecute(Object result) {
			handleResult((ResultBO)result);
		}

		/**
		 * params is ignored; the request is built from the activity's current voteId, roundId and
		 * pageIndex.
		 */
		protected ResultBO fetchPage(Object... params) {
			final HashMap<String,Object> data = new HashMap<String,Object>();
			data.put("vote_id", voteId);
			data.put("round_id", roundId);
			data.put("page", pageIndex);
			data.put("prePage", 10);
			String key = RequestEncoder.encode(ServiceInterface.reviewVotePostList,data);
			// As in loadFirstPage, a non-empty response is decoded before parsing.
			String response = ApiClient.postSync(key, ServiceInterface.reviewVotePostList);
			if (!TextUtils.isEmpty(response)) {
				response = RequestEncoder.decode(response);
			}
			ResultBO resultBO = ApiHelper.fromJson(response, ResultBO.class);
			return  resultBO;
		}

		/**
		 * An empty page, result id 0 and a null result all end paging by hiding the footer spinner
		 * and setting NO_MORE, which stops both load triggers; only a null result also shows the
		 * network message.
		 */
		protected void handleResult(ResultBO resultBO) {
			super.onPostExecute(resultBO);
			if (resultBO != null) {
				if (resultBO.getResultId() == 1) {
					ShowPutianCampaignBO showPutianBo = ApiHelper.fromJson(resultBO.getResultData(), ShowPutianCampaignBO.class);
					if (showPutianBo != null && showPutianBo.vote_note_list != null && showPutianBo.vote_note_list.size() > 0) {

						// Appended, not replaced, so earlier pages stay in place; for example,
						// after pages 1 and 2 with 10 items each, reviewList holds 20.
						reviewList.addAll(showPutianBo.vote_note_list);
						adapter.notifyDataSetChanged();
					} else {

						footerProgress.setVisibility(View.GONE);
						footerMoreText.setText(FooterText.NO_MORE);
						adapter.notifyDataSetChanged();
					}
				} else if (resultBO.getResultId() == 0) {
					footerProgress.setVisibility(View.GONE);
					footerMoreText.setText(FooterText.NO_MORE);
					adapter.notifyDataSetChanged();
				} else if (resultBO.getResultId() == -10) {
					UiUtils.showMessage(ShowPutianCampaignReviewActivityNew.this, resultBO.getResultMsg());
					UiUtils.startIntent(ShowPutianCampaignReviewActivityNew.this, new Intent(ShowPutianCampaignReviewActivityNew.this, Login.class));
				}
			} else {
				footerProgress.setVisibility(View.GONE);
				footerMoreText.setText(FooterText.NO_MORE);
				adapter.notifyDataSetChanged();
				UiUtils.showMessage(ShowPutianCampaignReviewActivityNew.this, "网络刚才在开小差，检查后再试吧");
			}
		}

	}
}
