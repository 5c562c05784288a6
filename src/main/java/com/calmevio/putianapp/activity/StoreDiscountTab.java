/*
 * Shows the coupons of one store, passed in as the storeBO extra, ten per page, with more loaded
 * on scroll or footer tap. loadCoupons fetches page 1 through the async client and replaces
 * discountList. LoadCouponsMoreTask fetches later pages on a background thread and appends them.
 * Tapping an item opens DiscountInfo, GrouponInfo or ActiveInfo for category id 1, 2 or 3, passing
 * the item id. The shared page counter is incremented before each follow-up load, and loadingFlag
 * stops the scroll trigger from starting a second task until handleResult resets it.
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
import com.calmevio.putianapp.adapter.DiscountAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.DiscountBO;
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

public class StoreDiscountTab extends BaseActivity implements AbsListView.OnScrollListener
{
    private ListView listView;
    /**
     * The adapter's backing list. The first load clears it and later pages append to it.
     */
    private List<DiscountBO> discountList=new ArrayList<DiscountBO>();
    private DiscountAdapter adapter;
    /**
     * Store from the launching intent. Its id goes into every request, so the storeBO extra must
     * be present.
     */
    private StoreBO store;
    private int page=1;
    private View footerView;
    private LinearLayout footerLayout;
    private ProgressBar footerProgress;
    private TextView footerMoreText;
    private LinearLayout progressLayout;
    /**
     * 0 when idle and 1 while a scroll-triggered load runs. Only the scroll path checks and sets
     * it, and handleResult sets it back to 0.
     */
    private int loadingFlag=0; //避免重复加载
    @Override
    protected void initView()
    {
        // Read before setContentView, because loadCoupons, called at the end of initView,
        // dereferences store.
        store= (StoreBO) getIntent().getSerializableExtra("storeBO");

        setContentView(R.layout.store_discount_tab);
        progressLayout=(LinearLayout)findViewById(R.id.progress_layout);
        listView=(ListView)findViewById(R.id.storeDiscount_lv);
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
        adapter=new DiscountAdapter(StoreDiscountTab.this,discountList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Held as a field of the listener, so it keeps its value between taps. A category
            // other than 1, 2 or 3 passes whatever intent the previous tap built.
            Intent intent;
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DiscountBO discountBO=discountList.get(i);
                if (discountBO.getCategoryId()==1){
                    intent=new Intent(StoreDiscountTab.this, DiscountInfo.class);
                    intent.putExtra("discountId",discountBO.getId());
                }else if (discountBO.getCategoryId()==2){
                    intent=new Intent(StoreDiscountTab.this, GrouponInfo.class);
                    intent.putExtra("discountId",discountBO.getId());
                }else if (discountBO.getCategoryId()==3){
                    intent=new Intent(StoreDiscountTab.this, ActiveInfo.class);
                    intent.putExtra("discountId",discountBO.getId());
                }
                    UiUtils.startIntent(StoreDiscountTab.this,intent);
            }
        });
        footerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The footer tap loads the next page unless the footer shows the no-more marker.
                // It does not consult loadingFlag.
                if (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE_TEXT)) {
                    page++;
                    footerProgress.setVisibility(View.VISIBLE);
                    footerMoreText.setText(FooterText.LOADING_TEXT);
                    new LoadCouponsMoreTask().execute();

                }
            }
        });
        loadCoupons();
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
    private void loadCoupons(){
        // Shows the spinner and hides the list until a non-empty response arrives.
        progressLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        HashMap<String,Object> params=new HashMap<>();
        params.put("storeId",store.getStoreId());

        params.put("page", page);
        params.put("prePage", 10);

        String key = RequestEncoder.encode(ServiceInterface.getAllCouponList, params);
        AsyncHttpResponseHandler commonHandler = new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(String resp)
            {
                super.onSuccess(resp);
                // Only a non-empty response hides the spinner and shows the list, before the
                // result code is examined.
                if (!TextUtils.isEmpty(resp)) {
                    progressLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    resp = RequestEncoder.decode(resp);
                }
                ResultBO result = ApiHelper.fromJson(resp, ResultBO.class);
                if (result != null)
                {
                    // resultId 1 with data replaces the list and scrolls to the top. resultId 0
                    // hides the list and shows the server message. resultId -10 opens Login and
                    // closes this screen.
                    if (result.getResultId() == 1)
                    {
                        List<DiscountBO> discountBOList = ApiHelper.fromJsonList(result.getResultData(),new TypeToken<List<DiscountBO>>(){}.getType());
                        if (discountBOList!=null&&discountBOList.size()>0)
                        {
                            discountList.clear();
                            discountList.addAll(discountBOList);
                            adapter.notifyDataSetChanged();
                            listView.setSelection(0);
                        } else{
                            UiUtils.showMessage(StoreDiscountTab.this,"暂无数据");
                        }
                    } else if (result.getResultId() == 0){
                        listView.setVisibility(View.GONE);
                        UiUtils.showMessage(StoreDiscountTab.this,result.getResultMsg());
                    } else if (result.getResultId() == -10){
                        UiUtils.showMessage(StoreDiscountTab.this,result.getResultMsg());
                        UiUtils.startIntent(StoreDiscountTab.this,new Intent(StoreDiscountTab.this, Login.class));
                        UiUtils.closeActivity(StoreDiscountTab.this);
                    }
                } else
                {
                    UiUtils.showMessage(StoreDiscountTab.this, "网络刚才在开小差，检查后再试吧");
                }
            }
        };
        ApiClient.postAsync(key, ServiceInterface.getAllCouponList, commonHandler);
    }
    //滚动监听
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // 滚动停止并且拖动到底部时，加载更多内容


            if (i==SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                // With ten coupons the count is 11 including the footer, so this runs when
                // position 10 is last visible. Page becomes 2, and loadingFlag 1 stops further
                // scroll triggers until the task finishes.
                if (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE_TEXT) && loadingFlag == 0) {
                    page++;
                    footerLayout.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.VISIBLE);
                    new LoadCouponsMoreTask().execute();
                    loadingFlag=1;
                }
            }



        }



    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    private class LoadCouponsMoreTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // fetchPage runs on the background thread and reads page and store when it runs, so
            // the trigger must increment page before calling execute.
            return fetchPage(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((ResultBO) o);
        }

        protected  ResultBO fetchPage(Object...params)
        {
            HashMap<String, Object> params1 = new HashMap<>();
            params1.put("storeId", store.getStoreId());
            params1.put("page", page);
            params1.put("prePage", 10);
            String resp=ApiClient.postSync(RequestEncoder.encode(ServiceInterface.getAllCouponList, params1), ServiceInterface.getAllCouponList);
            return ApiHelper.fromJson(resp, ResultBO.class);
        }

        protected void handleResult(ResultBO result)
        {
            super.onPostExecute(result);
            if (result != null) {
                // A non-empty page is appended. resultId 0 switches the footer to the no-more
                // marker, which stops both triggers. A null result does the same and also shows a
                // network message.
                if (result.getResultId() == 1) {
                    List<DiscountBO> discountBOList = ApiHelper.fromJsonList(result.getResultData(), new TypeToken<List<DiscountBO>>() {
                    }.getType());
                    if (discountBOList != null && discountBOList.size() > 0) {
                        discountList.addAll(discountBOList);
                        adapter.notifyDataSetChanged();
                    } else {
                        UiUtils.showMessage(StoreDiscountTab.this, "暂无数据");
                    }

                } else if (result.getResultId() == 0) {
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(FooterText.NO_MORE_TEXT);
                    adapter.notifyDataSetChanged();

                } else if (result.getResultId() == -10) {
                    UiUtils.showMessage(StoreDiscountTab.this, result.getResultMsg());
                    Intent intent = new Intent(StoreDiscountTab.this, Login.class);
                    UiUtils.startIntent(StoreDiscountTab.this, intent);
                }
            } else {
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(FooterText.NO_MORE_TEXT);
                adapter.notifyDataSetChanged();
                UiUtils.showMessage(StoreDiscountTab.this, "网络刚才在开小差，检查后再试吧");
            }
            // Reset after every branch so that the next scroll to the end can start another page.
            loadingFlag=0;
        }
    }
}
