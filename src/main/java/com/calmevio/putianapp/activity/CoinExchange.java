/*
 * Lets the signed-in user pick one prize from a paged list and spend discount coins on it.
 * initView shows the coin balance from App.currentUser and wires the list, the footer, two submit
 * controls that share one confirm-then-submit flow, and a button to the store. It then loads the
 * first page with loadExchangeList. Scrolling to the bottom or tapping the footer fetches further
 * pages through PrizePageTask, guarded by the loading flag and the page counter. Submitting runs
 * ExchangeSubmitTask, which builds the product list, reuses or renews a sequence number, posts,
 * then refreshes the list and balance.
 */
package com.calmevio.putianapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltezo.widget.loadDataLayout.LoadDataLayout;
import com.caltezo.widget.loadDataLayout.LoadDataLayout.OnRetryListener;
import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActivity;
import com.calmevio.putianapp.adapter.CoinExchangeAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.DiscountCoinBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.TextAndTimeUtils;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.ConfirmDialog;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CoinExchange extends BaseActivity {
	private Button exchangeButton, getCoinButton;
	private TitleBar titleBar;
	private TextView discountCoinTextView, postTextView;
	private LoadDataLayout loadDataLayout;
	private ListView listView;
	private CoinExchangeAdapter coinAdapter;

	private LinearLayout progressLayout;
	private List<DiscountCoinBO> coinList = new ArrayList<DiscountCoinBO>();
	private View footerView;
	private LinearLayout footerLayout;
	private ProgressBar footerProgress;
	private TextView footerMoreText;
	/**
	 * Sum of the num values of the checked prizes, recomputed from zero on each submit.
	 */
	private int totalExchangeNum;
	/**
	 * Sequence number sent as seq. It is kept across submits until the selected products change,
	 * so repeating a submit for the same prize sends the same value.
	 */
	private String sequenceNo;
	/**
	 * page is the last page number requested; it starts at 1, because the first page comes from
	 * loadExchangeList. loading is 1 while a PrizePageTask runs and 0 otherwise, and it blocks
	 * overlapping page requests.
	 */
	private int page = 1, loading = 0;
	ConfirmDialog confirmDialog;
	/**
	 * selectedProducts holds one map per checked prize, keyed exchangeId, for the current submit.
	 * lastSelectedProducts holds what was sent last time and is compared against it to decide
	 * whether to renew sequenceNo.
	 */
	List<HashMap<String, Object>> selectedProducts = new ArrayList<HashMap<String, Object>>();
	List<HashMap<String, Object>> lastSelectedProducts = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void initView() {
		setContentView(R.layout.coin_exchange);
		initTitleBar();

		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		discountCoinTextView = (TextView) findViewById(R.id.tv_discountCoin);
		// The balance falls back to 0 when there is no user, or when the stored value is empty or
		// only whitespace.
		if (App.currentUser != null
				&& !TextUtils.isEmpty(App.currentUser.getDiscountCoin())
				&& !TextUtils.isEmpty(App.currentUser.getDiscountCoin().trim())) {
			discountCoinTextView.setText(App.currentUser.getDiscountCoin()
					+ "个");
		} else {
			discountCoinTextView.setText(0 + "个");
		}
		loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataView);
		loadDataLayout.setOnRetryListener(new OnRetryListener() {
			@Override
			public void onRetry(View v, int currentStage) {
				// 重新再加载
				loadExchangeList();
			}
		});

		listView = (ListView) findViewById(R.id.listview);
		coinAdapter = new CoinExchangeAdapter(this, coinList);
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer,
				null);
		footerLayout = (LinearLayout) footerView
				.findViewById(R.id.list_footer);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
		// The footer is added before setAdapter, the order that ListView requires for footers on
		// older Android versions.
		listView.addFooterView(footerView);
		listView.setAdapter(coinAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Single selection: every item is unchecked first, then the tapped one is checked
				// only if it was not already checked. Tapping a checked item therefore leaves
				// nothing checked.
				if (coinList.get(position).getIsChecked()) {
					for (DiscountCoinBO bean : coinList) {
						bean.setIsChecked(false);
					}
					coinList.get(position).setIsChecked(false);
				} else {
					for (DiscountCoinBO bean : coinList) {
						bean.setIsChecked(false);
					}
					coinList.get(position).setIsChecked(true);
				}
				coinAdapter.notifyDataSetChanged();
			}
		});
		
		postTextView = (TextView) findViewById(R.id.tv_post);

		postTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The first checked item supplies the confirm text. An empty remind_text counts as
				// no selection, so a checked prize whose remind_text is empty also gets the
				// please-select message.
				String remind_text = "";
				String prize_name = "";
				for(DiscountCoinBO dc : coinList){
					if (dc.getIsChecked()) {// 已经勾选了
						remind_text = dc.getRemind_text();
						prize_name = dc.getPrizename();
						break;
					}
				}
				if(TextUtils.isEmpty(remind_text)){
					UiUtils.showMessage(CoinExchange.this, "请选择需要兑换的奖品！");
				}else{
					confirmDialog = new ConfirmDialog(CoinExchange.this,"友情提示", remind_text, "确定", "取消",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The dialog is dismissed before the task starts. The task
									// reads the checked items from coinList when it runs, not the
									// values found above.
									confirmDialog.dismiss();
									new ExchangeSubmitTask(CoinExchange.this,
											R.string.posting_data,
											R.string.posting_data_fail).execute();
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									confirmDialog.dismiss();
								}
							});
					confirmDialog.show();
				}
			}
		});
		
		// Does the same as tapping tv_post: both controls run the same selection check and open
		// the same kind of confirm dialog.
		exchangeButton = (Button) findViewById(R.id.dunHuan_btn);
		exchangeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String remind_text = "";
				String prize_name = "";
				for(DiscountCoinBO dc : coinList){
					if (dc.getIsChecked()) {// 已经勾选了
						remind_text = dc.getRemind_text();
						prize_name = dc.getPrizename();
						break;
					}
				}
				if(TextUtils.isEmpty(remind_text)){
					UiUtils.showMessage(CoinExchange.this, "请选择需要兑换的奖品！");
				}else{
					confirmDialog = new ConfirmDialog(CoinExchange.this,"友情提示", remind_text, "确定", "取消",
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									confirmDialog.dismiss();
									new ExchangeSubmitTask(CoinExchange.this,
											R.string.posting_data,
											R.string.posting_data_fail).execute();
								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									confirmDialog.dismiss();
								}
							});
					confirmDialog.show();
				}
			}
		});
		
		getCoinButton = (Button) findViewById(R.id.getcoin_btn);
		getCoinButton.setOnClickListener(new OnClickListener() {// 跳转到选购专区
					@Override
					public void onClick(View arg0) {
						// App.isGuideEnabled picks the target: the online store screen directly,
						// or the main tab screen with extra activity set to 1.
						if (App.isGuideEnabled) {
							UiUtils.startIntent(CoinExchange.this, new Intent(
									CoinExchange.this, OnlineStoreActivity.class));
						} else {
							UiUtils.startIntent(CoinExchange.this, new Intent(
									CoinExchange.this, TabMain.class).putExtra(
									"activity", 1));
						}
					}
				});
		
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断是否滚动到底部
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!footerMoreText.getText().toString().trim()
								.equals(FooterText.NO_MORE)) {
							// 加载更多功能的代码
							if (loading == 0) {
								// page is incremented before the task starts, because
								// PrizePageTask reads the field when it builds its request.
								// loading is set right after, so later idle events are ignored
								// until handlePrizePage resets it.
								page++;
								footerLayout.setVisibility(View.VISIBLE);
								footerProgress.setVisibility(View.VISIBLE);
								new PrizePageTask().execute();
								loading = 1;
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// A footer click increments page and starts a request only when no page request is running,
		// and marks loading like the scroll trigger does.
		footerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!footerMoreText.getText().toString().trim()
						.equals(FooterText.NO_MORE) && loading == 0) {
					page++;
					footerProgress.setVisibility(View.VISIBLE);
					footerMoreText.setText(FooterText.LOADING);
					new PrizePageTask().execute();
					loading = 1;
				}
			}
		});

		loadExchangeList();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void clearLastSelection() {
		lastSelectedProducts.clear();
	}

	private boolean recordSelectionIfChanged() {
		// Copies the current selection into lastSelectedProducts only when it differs, so the next
		// call compares against what was actually sent.
		boolean isChanged = isSelectionChanged();
		if (isChanged) {
			lastSelectedProducts.clear();
			lastSelectedProducts.addAll(selectedProducts);
		}
		return isChanged;
	}

	private boolean isSelectionChanged() {
		// 检查上次提交和本次提交产品组成是否发生改变，若改变，则序列id改变，否则不变。
		if (lastSelectedProducts.size() != selectedProducts.size()) {
			return true;
		}

		// Compares by position and exchangeId only. Last [{exchangeId:3}] against current
		// [{exchangeId:3}] gives false. An empty last list, as left by clearLastSelection, against
		// any non-empty selection gives true, because the sizes differ.
		for (int i = 0; i < lastSelectedProducts.size(); i++) {
			HashMap<String, Object> tempMap1 = lastSelectedProducts.get(i);
			HashMap<String, Object> tempMap2 = selectedProducts.get(i);

			// The cast requires exchangeId to be stored as an Integer, which holds only when
			// getProductId yields an int or Integer.
			int distinctProductId1 = (Integer) tempMap1.get("exchangeId");
			int distinctProductId2 = (Integer) tempMap2.get("exchangeId");

			if (distinctProductId1 != distinctProductId2) {
				return true;
			}
		}
		return false;
	}

	private void loadExchangeList() {
		// Shows the loading state before posting. This request sends only userId, with no page
		// number, and its reply replaces coinList entirely.
		loadDataLayout.showLoading();

		HashMap<String, Object> map = new HashMap<String, Object>();
		if (App.currentUser != null)
			map.put("userId", App.currentUser.getUserId());

		String data = RequestEncoder.encode(ServiceInterface.getExchangeList, map);
		ApiClient.postAsync(data, ServiceInterface.getExchangeList,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String responseBody) {
						super.onSuccess(responseBody);
						if (!TextUtils.isEmpty(responseBody)) {
							responseBody = RequestEncoder.decode(responseBody);
						}
						ResultBO resultBO = ApiHelper.fromJson(responseBody,ResultBO.class);
						if (resultBO != null) {
							if (resultBO.getResultId() == 1) {
								DiscountCoinBO hb = ApiHelper.fromJson(resultBO.getResultData(),DiscountCoinBO.class);
								// Missing or unparsable result data is treated as an empty list.
								if (hb != null && hb.getExchangeList() != null && hb.getExchangeList().size() > 0) {
									loadDataLayout.showContent();
									coinList.clear();
									coinList.addAll(hb.getExchangeList());
									coinAdapter.notifyDataSetChanged();
									progressLayout.setVisibility(View.GONE);
								} else {
									loadDataLayout.showEmpty();
									progressLayout.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
									UiUtils.showMessage(CoinExchange.this,"暂无数据");
								}
							} else {
								// Any other result id changes the view only when a message came
								// with it. -10 is checked separately below, so it shows the
								// no-login state and opens Login after any message.
								if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
									loadDataLayout.showEmpty();
									UiUtils.showMessage(CoinExchange.this,resultBO.getResultMsg());
								}
							}
							if (resultBO.getResultId() == -10) {
								loadDataLayout.showNoLogin();
								UiUtils.startIntent(CoinExchange.this,new Intent(CoinExchange.this, Login.class));
							}
						} else {
							{
								loadDataLayout.showError();
							}
						}
					}
					
					// Transport failures show a fixed message and the error state, whose retry
					// listener calls loadExchangeList again.
					@Override
					public void onFailure(Throwable error,
							String content) {
						super.onFailure(error, content);
						UiUtils.showMessage(CoinExchange.this, "网络刚才在开小差，检查后再试吧");
						loadDataLayout. showError();
					}
					
				});

	}

	// 提交兑换请求
	private class ExchangeSubmitTask extends LoadingTask {
		public ExchangeSubmitTask(Context context, int loadingMessage,
				int postFailMessage) {
			super(context, loadingMessage, postFailMessage);
		}

		@Override
		public void onResult(Object result) {
			handleExchangeResult((ResultBO) result);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return doExchangeRequest(params);
		}

		/**
		 * Runs as the task's doInBackground and posts synchronously with ApiClient.postSync. It
		 * sends userId, the password stored by TencentTokenStore, productList and seq.
		 */
		protected ResultBO doExchangeRequest(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (App.currentUser != null)
				map.put("userId", App.currentUser.getUserId());
			map.put("password",  TencentTokenStore.getPassword(CoinExchange.this));
			// Both the total and selectedProducts are rebuilt from coinList on each submit. When
			// checks come only from the item-click handler, at most one map ends up in
			// selectedProducts.
			totalExchangeNum = 0;
			selectedProducts.clear();
				for (DiscountCoinBO dc : coinList) {
					if (dc.getIsChecked()) {// 已经勾选了
						HashMap<String, Object> newGroup = new HashMap<String, Object>();
						newGroup.put("exchangeId", dc.getProductId());
						selectedProducts.add(newGroup);
						totalExchangeNum += Integer.valueOf(dc.getNum());
					}
				}
 
			map.put("productList", selectedProducts);
			
			// The sequence number is reused when the same products are submitted again, and is
			// made fresh only when the selection changes. Without a signed-in user no sequence
			// number is made.
			if (recordSelectionIfChanged()) {
				sequenceNo = App.currentUser == null ? null : TextAndTimeUtils.getCurrentTimestamp()
						+ App.currentUser.getUserId()
						+ TextAndTimeUtils.generateRandomCode();
				map.put("seq", sequenceNo);
			} else {
				map.put("seq", sequenceNo);
			}

			String data = RequestEncoder
					.encode(ServiceInterface.exchangePrize, map);
			String responseBody = ApiClient.postSync(data,
					ServiceInterface.exchangePrize);
			ResultBO resultBO = ApiHelper
					.fromJson(responseBody, ResultBO.class);

			return resultBO;
		}

		public void handleExchangeResult(ResultBO result) {
			ResultBO resultBO = result;
			// A null result keeps lastSelectedProducts, so a retry with the same prize reuses
			// sequenceNo. Any parsed reply clears it, so the next submit with a prize selected
			// gets a new sequence number.
			if (resultBO != null) {
				clearLastSelection();// 清空上次提交的产品记录
				if (resultBO.getResultId() == 1) {
					UiUtils.showMessage(CoinExchange.this,
							resultBO.getResultMsg());
					
					// Reloads the list from the server, which replaces coinList and drops the
					// current check marks. The new balance comes from gold_num in the same reply;
					// a missing value shows 0 and stores an empty string, which initView also
					// shows as 0.
					loadExchangeList();
					DiscountCoinBO hb = ApiHelper.fromJson(resultBO.getResultData(),DiscountCoinBO.class);
					// 更新最新惠币个数
					if (hb != null && hb.getGold_num() != null) {
						discountCoinTextView.setText(hb.getGold_num()+ "个");
						App.currentUser.setDiscountCoin(hb.getGold_num());
					} else {
						discountCoinTextView.setText(0 + "个");
						App.currentUser.setDiscountCoin("");
					}
				} else {
					UiUtils.showMessage(CoinExchange.this,
							resultBO.getResultMsg());
					if (resultBO.getResultId() == -10) {
						UiUtils.startIntent(CoinExchange.this,new Intent(CoinExchange.this, Login.class));
					}
				}
			}
		}
	}

	private class PrizePageTask extends AsyncTask<Object, Void, ResultBO> {

		@Override
		protected ResultBO doInBackground(Object... params) {
			return requestPrizePage(params);
		}

		@Override
		protected void onPostExecute(ResultBO result) {
			handlePrizePage(result);
		}

		/**
		 * Requests the current page with prePage 5 and no userId. The page value is read from the
		 * outer field on the worker thread.
		 */
		protected ResultBO requestPrizePage(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("page", page);
			map.put("prePage", 5);
			String data = RequestEncoder
					.encode(ServiceInterface.getExchangeList, map);
			String responseBody = ApiClient.postSync(data,
					ServiceInterface.getExchangeList);
			ResultBO resultBO = ApiHelper
					.fromJson(responseBody, ResultBO.class);

			return resultBO;
		}

		protected void handlePrizePage(ResultBO result) {
			super.onPostExecute(result);
			ResultBO resultBO = result;
			if (resultBO != null) {
				if (resultBO.getResultId() == 1) {
					// Missing or unparsable result data is treated as no more pages.
					DiscountCoinBO pid = ApiHelper.fromJson(resultBO.getResultData(),DiscountCoinBO.class);
					// Appends rows from discountCoinList after the rows already shown, so earlier
					// pages stay in the list. loadExchangeList reads exchangeList instead.
					if (pid != null && pid.getDiscountCoinList() != null
							&& pid.getDiscountCoinList().size() > 0) {
						coinList.addAll(pid.getDiscountCoinList());
						coinAdapter.notifyDataSetChanged();
						progressLayout.setVisibility(View.GONE);
					} else {
						footerProgress.setVisibility(View.GONE);
						footerMoreText.setText(FooterText.NO_MORE);
						coinAdapter.notifyDataSetChanged();
					}
				} else if (resultBO.getResultId() == 0) {
					footerProgress.setVisibility(View.GONE);
					footerMoreText.setText(FooterText.NO_MORE);
					coinAdapter.notifyDataSetChanged();
				} else if (resultBO.getResultId() == -10) {
					UiUtils.showMessage(CoinExchange.this,
							resultBO.getResultMsg());
					UiUtils.startIntent(CoinExchange.this,new Intent(CoinExchange.this, Login.class));
				}
			} else {
				footerProgress.setVisibility(View.GONE);
				footerMoreText.setText(FooterText.NO_MORE);
				coinAdapter.notifyDataSetChanged();
			}
			// Reset on every outcome so another page can be requested. After a -10 or an unknown
			// id, page stays incremented.
			loading = 0;
		}
	}

	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("惠币兑换", CoinExchange.this);
		titleBar.setBackButton(CoinExchange.this);
	}

}
