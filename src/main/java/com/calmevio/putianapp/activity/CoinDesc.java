/*
 * Shows the discount-coin explanation screen. initView inflates the layout and binds two list
 * views, each with its own adapter, over the same coinList. onStart fetches the explanation list
 * from the server only when App.coinDescReload is 1, and resets the flag first. Each request
 * handler decodes the reply and parses a ResultBO. It then fills coinList and reveals a list,
 * shows the no-data layout with a message, or sends the user to Login when the result id is -10.
 */
package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.adapter.DiscountCoinCheckAdapter;
import com.calmevio.putianapp.adapter.DiscountCoinDescAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.DiscountCoinBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CoinDesc extends BaseActivity{
	private TitleBar titleBar;
	private ListView   coinDescListView;
	
	private DiscountCoinDescAdapter descAdapter;


	/**
	 * Shared backing list for both descAdapter and exchangeAdapter. Each load clears and refills
	 * it in place, so both adapters keep the same list object and only need notifyDataSetChanged.
	 */
	private List<DiscountCoinBO> coinList = new ArrayList<DiscountCoinBO>();
	private LinearLayout progressLayout, noDataLayout, contentLayout;
	private ListView listView;
	private DiscountCoinCheckAdapter exchangeAdapter;

	@Override
	protected void initView() {
		setContentView(R.layout.coin_desc);
		initTitleBar();
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
		coinDescListView  = (ListView) this.findViewById(R.id.coindesc_lv);
		descAdapter = new DiscountCoinDescAdapter(this, coinList);
		coinDescListView.setAdapter(descAdapter);
		
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		listView = (ListView) findViewById(R.id.listview);
		exchangeAdapter = new DiscountCoinCheckAdapter(this, coinList, false);
		listView.setAdapter(exchangeAdapter);
	}

	@Override
	public void onStart() {
		// 标记为1时重新加载说明信息
		if(App.coinDescReload == 1){
			// Clearing the flag before the request starts means a second onStart while the request
			// is still running does not fetch again, until something sets the flag back to 1.
			App.coinDescReload = 0;
			loadDescInfo();
		}
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void loadDescInfo() {
		HashMap<String, Object> map = new HashMap<String, Object>();
        
		// The request carries an empty parameter map, encoded together with the service name. The
		// reply is run through RequestEncoder.decode before JSON parsing.
		String data = RequestEncoder.encode(ServiceInterface.getExchangeDescInfo, map);
		ApiClient.postAsync(data, ServiceInterface.getExchangeDescInfo,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String responseBody) {
						super.onSuccess(responseBody);
						if (!TextUtils.isEmpty(responseBody)) {
							responseBody = RequestEncoder.decode(responseBody);
						}
						ResultBO resultBO = ApiHelper.fromJson(responseBody,ResultBO.class);
						if (resultBO != null) {
							// Result id 1 means success. The payload is a JSON array of
							// DiscountCoinBO, parsed through a TypeToken so the generic element
							// type survives erasure.
							if (resultBO.getResultId() == 1) {
								List<DiscountCoinBO> list = ApiHelper.fromJsonList(resultBO.getResultData(),new TypeToken<List<DiscountCoinBO>>() {}.getType());

								if (list != null && list.size() > 0) {
									coinList.clear();
									coinList.addAll(list);
									descAdapter.notifyDataSetChanged();
									progressLayout.setVisibility(View.GONE);
									coinDescListView.setVisibility(View.VISIBLE);
								} else {
									progressLayout.setVisibility(View.GONE);
									noDataLayout.setVisibility(View.VISIBLE);
								}
							} else {
								// Any other id changes the screen only when the server sent a
								// message: progress hides, the no-data layout shows and the
								// message is shown. With no message, the progress layout stays
								// visible.
								if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
									progressLayout.setVisibility(View.GONE);
									noDataLayout.setVisibility(View.VISIBLE);
									UiUtils.showMessage(CoinDesc.this,resultBO.getResultMsg());
								}
							}
							// This is checked after the branch above, so a -10 reply that carries
							// a message first shows it, then opens Login and closes this screen.
							if (resultBO.getResultId() == -10) {
								UiUtils.startIntent(CoinDesc.this,new Intent(CoinDesc.this, Login.class));
								UiUtils.closeActivity(CoinDesc.this);
							}
						} else {
							Toast.makeText(CoinDesc.this, R.string.network_fail,Toast.LENGTH_LONG).show();
						}
					}
				});

	}

	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("惠币获取说明", CoinDesc.this);
		titleBar.setBackButton(CoinDesc.this);
	}

	/**
	 * Fetches the exchange list the same way, but expects a single DiscountCoinBO object whose
	 * exchangeList holds the rows. It fills coinList for exchangeAdapter and reveals
	 * contentLayout.
	 */
	private void loadExchangeDescList() {

	 HashMap<String, Object> map = new HashMap<String, Object>();
		
		String data = RequestEncoder.encode(ServiceInterface.getExchangeDescList, map);
		ApiClient.postAsync(data, ServiceInterface.getExchangeDescList,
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
								// A null hb leaves the progress layout showing, with no message.
								if (hb != null) {
									if (hb.getExchangeList() != null && hb.getExchangeList().size() > 0) {
										progressLayout.setVisibility(View.GONE);
										coinList.clear();
										coinList.addAll(hb.getExchangeList());
										exchangeAdapter.notifyDataSetChanged();
										contentLayout.setVisibility(View.VISIBLE);
									} else {
										progressLayout.setVisibility(View.GONE);
										UiUtils.showMessage(CoinDesc.this,"暂无数据");
									}
								}
							} else {
								if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
									UiUtils.showMessage(CoinDesc.this,resultBO.getResultMsg());
								}
							}
							if (resultBO.getResultId() == -10) {
								UiUtils.startIntent(CoinDesc.this,new Intent(CoinDesc.this, Login.class));
								UiUtils.closeActivity(CoinDesc.this);
							}
						} else {
							Toast.makeText(CoinDesc.this, R.string.network_fail,Toast.LENGTH_LONG).show();
						}
					}
				});

	}

}
