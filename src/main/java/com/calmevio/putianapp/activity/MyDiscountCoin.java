/*
 * Shows the user's discount-coin balance and a paged log of coin entries. onStart first fills the
 * balance from the cached App.currentUser, and loadUserInfo in onResume then refreshes it by
 * replacing App.currentUser. loadCoinLog fetches the first log page at startup. LoadCoinLogTask
 * fetches later pages, started either by scrolling to the footer or by tapping it. Both triggers
 * share pageNumber, the isLoading guard and the footer text, and once that text reads NO_MORE it
 * stops all further loads.
 */
package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.adapter.DiscountCoinCheckAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.DiscountCoinBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyDiscountCoin extends BaseActivity{
	private TitleBar titleBar;
	private TextView discountCoinText;
	private Button exchangeButton;
	private Button getCoinButton;
	private ListView listView;
	private DiscountCoinCheckAdapter coinAdapter;
	private LinearLayout progressLayout;
	private View loadMoreView;
	private LinearLayout footerLayout;
	private ProgressBar footerProgress;
	private TextView footerText;
	/**
	 * Passed to the adapter by reference, so pages are appended here and notifyDataSetChanged
	 * refreshes the list without re-creating the adapter.
	 */
	private List<DiscountCoinBO> coinList = new ArrayList<DiscountCoinBO>();
	/**
	 * One-based index of the last requested log page; each request asks for 5 entries.
	 */
	private int pageNumber = 1;
	/**
	 * This is a 0/1 guard so scroll-triggered loads do not overlap. The footer click path also
	 * checks and sets it.
	 */
	private int isLoading = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.my_discount_coin);
		initTitleBar();
		progressLayout = (LinearLayout)findViewById(R.id.progress_layout);
		discountCoinText = (TextView)findViewById(R.id.tv_discountCoin);
		listView = (ListView)findViewById(R.id.listview);
		coinAdapter = new DiscountCoinCheckAdapter(this,coinList,false);
		// A footer with a progress bar and a text whose value doubles as the end-of-data marker,
		// compared against FooterText.NO_MORE.
		loadMoreView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		footerLayout = (LinearLayout) loadMoreView.findViewById(R.id.list_footer);
		footerProgress = (ProgressBar) loadMoreView.findViewById(R.id.listview_foot_progress);
		footerText = (TextView) loadMoreView.findViewById(R.id.listview_foot_more_tv);
		// Added before setAdapter because ListView on older Android versions rejects footers added
		// after an adapter has been set.
		listView.addFooterView(loadMoreView);
		listView.setAdapter(coinAdapter);
		exchangeButton = (Button)findViewById(R.id.dunHuan_btn);
		getCoinButton = (Button)findViewById(R.id.getCoin_btn);
		exchangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyDiscountCoin.this,
						CoinExchange.class);
				UiUtils.startIntent(MyDiscountCoin.this, intent);
			}
		});
		getCoinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.coinDescReload = 1;
				Intent intent = new Intent(MyDiscountCoin.this,
						CoinDesc.class);
				UiUtils.startIntent(MyDiscountCoin.this, intent);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 means the list is idle. getCount includes the footer, so the last
				// visible position equals getCount() - 1 only when the footer is on screen.
				// Example: 5 entries plus the footer give a count of 6, which triggers at position
				// 5.
				if (scrollState == 0 && view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if(footerText.getText().toString().trim().equals(FooterText.NO_MORE)){
						//当前数据已全部加载完
					}else{
						if(isLoading == 0){
							// pageNumber is bumped before the task starts, and requestCoinLog
							// reads the field when it runs. Page 1 comes from loadCoinLog, so the
							// first scroll asks for page 2.
							pageNumber = pageNumber + 1;
							footerLayout.setVisibility(LinearLayout.VISIBLE);
							footerProgress.setVisibility(View.VISIBLE);
							new LoadCoinLogTask().execute();
							isLoading = 1;
						}
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		footerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (footerText.getText().toString().trim().equals(FooterText.NO_MORE)) {
					// 当前数据已全部加载完
				} else if (isLoading == 0) {
					// This path increments the page only when no load is running, so rapid clicks
					// request one page at a time.
					pageNumber = pageNumber + 1;
					footerProgress.setVisibility(View.VISIBLE);
					// Unlike the scroll path, a click also replaces the footer text with the
					// loading label.
					footerText.setText(FooterText.LOADING);
					new LoadCoinLogTask().execute();
					isLoading = 1;
				}
			}
		});

		// Fetches page 1 through the async client and does not touch isLoading.
		loadCoinLog();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		loadUserInfo();
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		if(App.currentUser != null){
			// Shows the cached balance at once; the loadUserInfo call made in onResume later
			// replaces it with the server's value.
			discountCoinText.setText(App.currentUser.getDiscountCoin()+"");
		}
	}

	private void loadUserInfo(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The response handler runs on the main thread, so it can update discountCoinText
		// directly.
		ApiClient.postAsync(RequestEncoder.encode(
				ServiceInterface.getUserInfo, map),
				ServiceInterface.getUserInfo, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						String serverData = content;
						ResultBO result = null;
						// Non-empty bodies are decoded with RequestEncoder.decode before JSON
						// parsing. Only resultId 1 updates the user, and every other code,
						// including -10, leaves the display unchanged.
						if(!TextUtils.isEmpty(content))
							serverData = RequestEncoder.decode(content);
						result = ApiHelper.fromJson(serverData, ResultBO.class);
						if (result != null)
						{
							if (result.getResultId() == 1)
							{
								App.currentUser =  ApiHelper.fromJson(result.getResultData(), UserBO.class);
								discountCoinText.setText(App.currentUser.getDiscountCoin()+"");
							} else if (result.getResultId() == -10) {

							}
						}
						else
						{
							// A duration of 1 is Toast.LENGTH_LONG.
							Toast.makeText(MyDiscountCoin.this, R.string.network_fail, 1).show();
						}
					}
				}
		);
	}

	private void loadCoinLog(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Uses the current pageNumber, which is 1 when this is called from initView.
		map.put("page", pageNumber);
		map.put("prePage", 5);
		ApiClient.postAsync(RequestEncoder.encode(
				ServiceInterface.getCoinLog, map),
				ServiceInterface.getCoinLog, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						String serverData = content;
						ResultBO result = null;
						if(!TextUtils.isEmpty(content))
							serverData = RequestEncoder.decode(content);
						result = ApiHelper.fromJson(serverData, ResultBO.class);
						if (result != null)
						{
							// With resultId 1, a non-empty list is appended and the loading
							// overlay hidden. An empty list hides the overlay, shows the list and
							// reports that there is no data. Other codes show the server message
							// when one is present, and -10 also opens Login and finishes this
							// screen.
							if (result.getResultId() == 1)
							{
								DiscountCoinBO coinBO = ApiHelper.fromJson(result.getResultData(), DiscountCoinBO.class);
								if(coinBO != null){
									if(coinBO.getDiscountCoinList() != null && coinBO.getDiscountCoinList().size()>0){
										for(int i=0;i<coinBO.getDiscountCoinList().size();i++){
										}
										coinList.addAll(coinBO.getDiscountCoinList());
										coinAdapter.notifyDataSetChanged();
										progressLayout.setVisibility(View.GONE);
									}else{
										progressLayout.setVisibility(View.GONE);
										listView.setVisibility(View.VISIBLE);
										UiUtils.showMessage(MyDiscountCoin.this,"暂无数据");
									}

								}
							}else if (!TextUtils.isEmpty(result.getResultMsg())){
								UiUtils.showMessage(MyDiscountCoin.this,result.getResultMsg());
							}
							if (result.getResultId() == -10) {
								Intent intent = new Intent(MyDiscountCoin.this, Login.class);
								UiUtils.startIntent(MyDiscountCoin.this, intent);
								UiUtils.closeActivity(MyDiscountCoin.this);
							}

						}else{
							Toast.makeText(MyDiscountCoin.this,R.string.network_fail,1).show();
							return;
						}
					}
				}
		);
	}

	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("惠币",this);
		titleBar.setBackButton(this);
	}

	/**
	 * A raw AsyncTask: doInBackground runs the blocking postSync off the main thread, and
	 * onPostExecute passes the parsed result to handleCoinLogResult on the main thread.
	 */
	private class LoadCoinLogTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			return requestCoinLog(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleCoinLogResult((ResultBO)result);
		}

		protected ResultBO requestCoinLog(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("page", pageNumber);
			map.put("prePage", 5);
			String content = ApiClient.postSync(
					RequestEncoder.encode(ServiceInterface.getCoinLog, map),
					ServiceInterface.getCoinLog);
			return ApiHelper.fromJson(content,ResultBO.class);
		}

		/**
		 * resultId 1 with entries appends them. resultId 1 without entries, resultId 0, or a null
		 * response set the footer to NO_MORE, which blocks later scroll and click loads. -10 shows
		 * the message and opens Login. Example: at 5 per page, if page 4 comes back empty the
		 * footer shows NO_MORE and page 5 is never requested.
		 */
		protected void handleCoinLogResult(ResultBO response) {
			super.onPostExecute(response);
			if (response != null) {
				if (response.getResultId() == 1) {
					DiscountCoinBO coinBO = ApiHelper.fromJson(response.getResultData(), DiscountCoinBO.class);
					// Missing or unparsable result data is treated as no more pages.
					if(coinBO != null && coinBO.getDiscountCoinList() != null && coinBO.getDiscountCoinList().size()>0){
						coinList.addAll(coinBO.getDiscountCoinList());
						coinAdapter.notifyDataSetChanged();
						progressLayout.setVisibility(View.GONE);
					}else{
						footerProgress.setVisibility(View.GONE);
						footerText.setText(FooterText.NO_MORE);
						coinAdapter.notifyDataSetChanged();
					}
				}else if(response.getResultId() == 0){
					footerProgress.setVisibility(View.GONE);
					footerText.setText(FooterText.NO_MORE);
					coinAdapter.notifyDataSetChanged();
				} else if (response.getResultId() == -10) {
					UiUtils.showMessage(MyDiscountCoin.this, response.getResultMsg());
					Intent intent = new Intent(MyDiscountCoin.this, Login.class);
					UiUtils.startIntent(MyDiscountCoin.this, intent);
				}
			} else {
				footerProgress.setVisibility(View.GONE);
				footerText.setText(FooterText.NO_MORE);
				coinAdapter.notifyDataSetChanged();
				UiUtils.showMessage(MyDiscountCoin.this,"网络刚才在开小差，检查后再试吧");
			}
			// Cleared in every branch after the UI update, so the next scroll or click can start a
			// load unless the footer now reads NO_MORE.
			isLoading = 0;
		}
	}
}
