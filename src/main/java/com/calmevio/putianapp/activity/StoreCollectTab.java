/*
 * Lists favorite entries of collect type 2 as stores, ten per page, and appends more pages when
 * the user scrolls to the end or taps the footer. loadCollectedStores fetches the first page
 * through the async client and replaces storeList. LoadFavoritesMoreTask fetches later pages on a
 * background thread and appends them. The page counter and the loadingMore flag are shared: each
 * trigger increments page before the task reads it, and loadingMore blocks a second load until
 * onPostExecute clears it. Once the footer text reads NO_MORE_TEXT, neither trigger starts a load.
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
import com.calmevio.putianapp.adapter.StoreListAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.StoreBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoreCollectTab extends BaseActivity implements AbsListView.OnScrollListener
{

	private ListView listView;
	private StoreListAdapter adapter;
	/**
	 * Backing list shared with the adapter. The first load replaces its contents and later pages
	 * append, so adapter positions match list indices.
	 */
	private List<StoreBO> storeList= new ArrayList<StoreBO>();
	private View footerView;
	private ProgressBar footerProgress;
	private LinearLayout footerLayout;
	private TextView footerMoreText;
	/**
	 * One-based page number, incremented before each follow-up load. The first scroll or footer
	 * tap therefore requests page 2.
	 */
	private  int page=1;
	/**
	 * True while LoadFavoritesMoreTask runs. Both the footer tap and the scroll trigger set it,
	 * and onPostExecute clears it before the result is handled.
	 */
	private boolean loadingMore = false;
	private LinearLayout progressLayout;
	@Override
    protected void initView()
	{

		setContentView(R.layout.store_collect_tab);

		listView=(ListView)findViewById(R.id.listview);
		adapter=new StoreListAdapter(StoreCollectTab.this,storeList);

		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
			{
				Intent intent = new Intent(StoreCollectTab.this, TabStore.class);
				// The tapped StoreBO goes to TabStore under the storeBO extra.
				intent.putExtra("storeBO",storeList.get(position));
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);

			}
		});
		progressLayout=(LinearLayout)findViewById(R.id.progress_layout);
		footerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The footer tap loads the next page only when no load is running and the footer
				// is not showing the no-more marker.
				if (!loadingMore && !footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE_TEXT)) {
					loadingMore = true;
					page++;
					footerProgress.setVisibility(View.VISIBLE);
					footerMoreText.setText(FooterText.LOADING_TEXT);
					new LoadFavoritesMoreTask().execute();

				}
			}
		});

		loadCollectedStores();

	}
	@Override
	protected void onPause()
	{
		super.onPause();

	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	private void loadCollectedStores()
	{

		HashMap<String,Object> params=new HashMap<>();

		// With collectType 2 and prePage 10, the request asks for ten entries of the current page.
		// Page is still 1 here because initView calls this before any follow-up load.
		params.put("collectType",2);
		params.put("page",page);
		params.put("prePage",10);

		String key = RequestEncoder.encode(ServiceInterface.getFavList, params);
		AsyncHttpResponseHandler commonHandler = new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String resp)
			{
				super.onSuccess(resp);
				if (!TextUtils.isEmpty(resp))
					resp = RequestEncoder.decode(resp);

				ResultBO result = ApiHelper.fromJson(resp, ResultBO.class);

				if (result != null)
				{
					// resultId 1 with data replaces the list and shows it. resultId 1 with an
					// empty list, or resultId 0, hides the spinner and shows a message. resultId
					// -10 opens Login and closes this screen.
					if (result.getResultId() == 1)
					{
						List<StoreBO> storeBOList = ApiHelper.fromJsonList(result.getResultData(), new TypeToken<List<StoreBO>>()
						{
						}.getType());
						if (storeBOList != null && storeBOList.size() > 0)
						{
							storeList.clear();
							storeList.addAll(storeBOList);
							adapter.notifyDataSetChanged();
							progressLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						} else
						{
							progressLayout.setVisibility(View.GONE);
							UiUtils.showMessage(StoreCollectTab.this, "暂无数据");
						}

					} else if (result.getResultId() == 0)
					{
						progressLayout.setVisibility(View.GONE);
						UiUtils.showMessage(StoreCollectTab.this,result.getResultMsg());
					} else if (result.getResultId() == -10)
					{
						UiUtils.showMessage(StoreCollectTab.this, result.getResultMsg());
						Intent intent = new Intent(StoreCollectTab.this, Login.class);
						UiUtils.startIntent(StoreCollectTab.this,intent);
						UiUtils.closeActivity(StoreCollectTab.this);
					}
				} else
				{
					progressLayout.setVisibility(View.GONE);
					UiUtils.showMessage(StoreCollectTab.this, "网络出错，请检查...");
				}
			}
		};
		ApiClient.postAsync(key,ServiceInterface.getFavList,commonHandler);
	}


	//滚动监听
	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState)
	{
		// 拖动到底部时，加载更多内容
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loadingMore
				&& absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
			// Reached when scrolling stops with the last position visible. getCount includes the
			// footer, so with 10 stores the count is 11 and the check passes when position 10 is
			// last visible.
			if (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE_TEXT)) {
				loadingMore = true;
				page++;
				footerLayout.setVisibility(View.VISIBLE);
				footerProgress.setVisibility(View.VISIBLE);
				new LoadFavoritesMoreTask().execute();

			}
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int i, int i1, int i2)
	{

	}

	private class LoadFavoritesMoreTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			// fetchPage runs on the background thread and reads the shared page field at that
			// moment, after the trigger has already incremented it.
			return fetchPage(params);
		}

		@Override
		protected void onPostExecute(Object o) {
			// Runs on the main thread. The flag is cleared before the result is examined,
			// whichever branch follows.
			loadingMore = false;
			handleResult((ResultBO) o);
		}

		protected  ResultBO fetchPage(Object...params)
		{
			HashMap<String, Object> params1 = new HashMap<>();
			params1.put("collectType", 2);
			params1.put("page", page);
			params1.put("prePage", 10);
			String resp=ApiClient.postSync(RequestEncoder.encode(ServiceInterface.getFavList, params1), ServiceInterface.getFavList);
			return ApiHelper.fromJson(resp, ResultBO.class);
		}

		protected void handleResult(ResultBO result)
		{
			super.onPostExecute(result);
			if (result != null) {
				// A non-empty page is appended. resultId 0 is taken as the end and switches the
				// footer to the no-more marker, and a null result does the same while also showing
				// a network message.
				if (result.getResultId() == 1) {
					List<StoreBO> discountBOList = ApiHelper.fromJsonList(result.getResultData(), new TypeToken<List<StoreBO>>() {
					}.getType());
					if (discountBOList != null && discountBOList.size() > 0) {
						storeList.addAll(discountBOList);
						adapter.notifyDataSetChanged();
					} else {
						UiUtils.showMessage(StoreCollectTab.this, "暂无数据");
					}

				} else if (result.getResultId() == 0) {
					footerProgress.setVisibility(View.GONE);
					footerMoreText.setText(FooterText.NO_MORE_TEXT);
					adapter.notifyDataSetChanged();

				} else if (result.getResultId() == -10) {
					UiUtils.showMessage(StoreCollectTab.this, result.getResultMsg());
					Intent intent = new Intent(StoreCollectTab.this, Login.class);
					UiUtils.startIntent(StoreCollectTab.this, intent);
				}
			} else {
				footerProgress.setVisibility(View.GONE);
				footerMoreText.setText(FooterText.NO_MORE_TEXT);
				adapter.notifyDataSetChanged();
				UiUtils.showMessage(StoreCollectTab.this, "网络刚才在开小差，检查后再试吧");
			}

		}
	}
}
