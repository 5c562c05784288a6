/*
 * Shows a paged list of winning records together with an acknowledgement grid. initView reads the
 * screen density and the BobingSettingInfoBO from the intent before building views, since the
 * title and grid depend on them. loadWinners then fetches page 1 asynchronously, and showWinners
 * fills both lists. Later pages load through WinnersPageTask, started by scrolling to the list's
 * footer or by tapping the footer. pageIndex and pageLoading are shared between those triggers and
 * the task, so at most one WinnersPageTask runs at a time. The footer text switches to NO_MORE
 * when a page comes back empty, with resultId 0, or unparsed, and that stops further paging.
 */
package com.calmevio.putianapp.activity.bobing;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.BobingMingxieBO;
import com.calmevio.putianapp.model.BobingSettingInfoBO;
import com.calmevio.putianapp.model.BobingWinnersInquiryBO;
import com.calmevio.putianapp.model.BobingWinnersInquiryDataBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.EmbeddedListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BoBingWinnersInquiryActivity extends BaseActivity implements View.OnClickListener , AbsListView.OnScrollListener {
    private ImageView titleBackView;//标题栏的返回按钮
    private ProgressBar titleProgressBar;//标题栏的进度条
    private TextView titleNameView;//标题栏的标题文字
    private LinearLayout progressLayout;//进度条界面布局
    private ScrollView contentScrollView;//内容界面布局
    private ImageView titleImageView;//标题图标

    /**
     * Taken from the bobingSettingInfoBO intent extra and may be null, in which case the title
     * falls back to a fixed name.
     */
    private BobingSettingInfoBO settingInfo;//博饼配置参数信息

    private EmbeddedListView winnersListView;//中奖纪录列表
    private WinnersInquiryAdapter scoreAdapter;//中奖纪录适配器
    private List<BobingWinnersInquiryBO> winnersList = new ArrayList<>();//中奖纪录列表
    private View footerView;//翻页脚视图
    private LinearLayout footerLayout;//翻页脚布局
    private ProgressBar footerProgress;//翻页进度条
    private TextView footerMoreText;//翻页文字
    /**
     * Number of the last requested page. It starts at 1 for loadWinners, and each paging trigger
     * raises it before the task runs, so a failed page is not requested again.
     */
    private int pageIndex = 1;//页码
    /**
     * True from the moment a paging trigger fires until onPostExecute runs, and both triggers
     * check it. It is read and written only on the UI thread.
     */
    private boolean pageLoading = false;//是否正在加载下一页

    private LinearLayout mingxieLayout;//鸣谢布局
    private GridView mingxieGridView;//鸣谢列表
    private MingxieAdapter mingxieAdapter;//鸣谢适配器
    private List<BobingMingxieBO> mingxieList = new ArrayList<>();//鸣谢列表

    private DisplayMetrics displayMetrics;//屏幕分辩率对象
    private float referenceDensity = 2;//基准密度
    private float density = 0;//当前手机密度

    @Override
    protected void initView() {
        setContentView(R.layout.bobing_winnersinquiry);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        density = displayMetrics.density;

        // Must be read before initTitleBar, which builds the title from it.
        settingInfo = (BobingSettingInfoBO)getIntent().getSerializableExtra("bobingSettingInfoBO");

        initTitleBar();//初始化标题栏
        initContent();//初始化内容界面

        loadWinners();//加载中奖纪录信息
    }

    //初始化标题栏
    private void initTitleBar() {
        titleBackView = (ImageView) findViewById(R.id.titlebarback_iv);
        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.closeActivity(BoBingWinnersInquiryActivity.this);
            }
        });
        titleProgressBar = (ProgressBar) findViewById(R.id.titlebar_pb);
        titleNameView = (TextView) findViewById(R.id.titlename_tv);

        // The title is set at once from the intent data rather than waiting for the network
        // response; title3 is used when it is non-empty.
        titleProgressBar.setVisibility(View.GONE);
        titleNameView.setVisibility(View.VISIBLE);
        if(settingInfo!=null
                && !TextUtils.isEmpty(settingInfo.title3)){
            titleNameView.setText(settingInfo.title3);
        }else{
            titleNameView.setText("莆田首届指尖博饼大赛");
        }
    }

    //初始化内容界面
    private void initContent() {
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);

        contentScrollView = (ScrollView) findViewById(R.id.bobing_sv);
        titleImageView = (ImageView) findViewById(R.id.bobingtitle_iv);
        winnersListView = (EmbeddedListView) findViewById(R.id.winners_record_lv);
        winnersListView.setParentScrollView(contentScrollView);

        // The footer is inflated without a parent and starts GONE; onScrollStateChanged is what
        // first shows it.
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout)footerView.findViewById(R.id.list_footer);
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // footerMoreText is read at click time, so it does not matter that the field is
                // assigned a few lines below. The footer text doubles as the paging state: once it
                // reads NO_MORE, neither trigger requests another page.
                String moreName = footerMoreText.getText().toString().trim();
                //如果还有更多
                if (!moreName.equals(FooterText.NO_MORE) && !pageLoading) {
                    pageIndex++;
                    pageLoading = true;
                    footerProgress.setVisibility(View.VISIBLE);
                    footerMoreText.setText(FooterText.LOADING);
                    new WinnersPageTask().execute();
                }
            }
        });
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
        footerView.setVisibility(View.GONE);
        // The footer is added before setAdapter; on older Android versions, adding a footer after
        // the adapter is set throws.
        winnersListView.addFooterView(footerView);
        winnersListView.setOnScrollListener(BoBingWinnersInquiryActivity.this);

        // The adapter shares winnersList, so appending to the list and calling
        // notifyDataSetChanged refreshes it.
        scoreAdapter = new WinnersInquiryAdapter(this , winnersList);
        winnersListView.setAdapter(scoreAdapter);

        mingxieLayout = (LinearLayout) findViewById(R.id.mingxie_layout);
        mingxieGridView = (GridView) findViewById(R.id.mingxie_gv);
        mingxieAdapter = new MingxieAdapter(this, mingxieList, density);
        mingxieGridView.setAdapter(mingxieAdapter);
        mingxieGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mingxieList.get(position)!=null){
                    Intent criticalLinkInfoIntent = new Intent(BoBingWinnersInquiryActivity.this , BoBingAdLinkActivity.class);
                    criticalLinkInfoIntent.putExtra("adLinkId" , mingxieList.get(position).store_id);
                    UiUtils.startIntent(BoBingWinnersInquiryActivity.this, criticalLinkInfoIntent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    //加载更多
    private class WinnersPageTask extends AsyncTask {
        /**
         * requestPage runs on the background thread and makes a blocking postSync call. It reads
         * pageIndex, which the UI thread raised before execute.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return requestPage(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the UI thread. pageLoading is cleared before the result is handled, so any
            // outcome allows the next trigger unless showPageResult sets NO_MORE.
            ResultBO resultBO = (ResultBO) o;
            pageLoading = false;
            showPageResult(resultBO);
        }

        //请求更多纪录
        protected ResultBO requestPage(Object... parames) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // Same page size as the first load: 10 records per page, with the page number taken
            // from pageIndex.
            params.put("page", pageIndex);
            params.put("prePage", 10);

            String jsonString = RequestEncoder.encode(ServiceInterface.getMyMooncake, params);
            String msg = ApiClient.postSync(jsonString, ServiceInterface.getMyMooncake);
            String responseResult = "";
            if (!TextUtils.isEmpty(msg)) {
                responseResult = RequestEncoder.decode(msg);
            } else {
                responseResult = msg;
            }

            ResultBO resultBO = ApiHelper.fromJson(responseResult, ResultBO.class);
            return resultBO;
        }

        //显示更多记录
        protected void showPageResult(ResultBO resultBO) {
            // AsyncTask's own onPostExecute does nothing by default; the page outcome is handled
            // below.
            super.onPostExecute(resultBO);

            if (resultBO != null) {
                if (resultBO.getResultId() == 1) {
                    BobingWinnersInquiryDataBO winnersData = ApiHelper.fromJson(resultBO.getResultData() , BobingWinnersInquiryDataBO.class);
                    // A non-empty page is appended, and the footer keeps the spinner and text the
                    // trigger left, so paging stays open. An empty or unparsable page ends paging
                    // by setting NO_MORE.
                    if(winnersData!=null
                            && winnersData.scoreData!=null
                            && winnersData.scoreData.size()>0){
                        winnersList.addAll(winnersData.scoreData);
                        scoreAdapter.notifyDataSetChanged();
                    }else{
                        footerProgress.setVisibility(View.GONE);
                        footerMoreText.setText(FooterText.NO_MORE);
                        scoreAdapter.notifyDataSetChanged();
                    }
                } else if (resultBO.getResultId() == 0) {
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(FooterText.NO_MORE);
                    scoreAdapter.notifyDataSetChanged();
                } else {
                    // Other ids leave the footer as it was. -10 shows the message and opens Login
                    // without closing this page.
                    if(resultBO.getResultId()==-10){
                        UiUtils.showToast(BoBingWinnersInquiryActivity.this, resultBO.getResultMsg());
                        Intent intent = new Intent(BoBingWinnersInquiryActivity.this, Login.class);
                        UiUtils.startIntent(BoBingWinnersInquiryActivity.this, intent);
                    }
                }
            }else{
                // A null result, such as from a network error, also ends paging and shows a
                // network toast.
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(FooterText.NO_MORE);
                scoreAdapter.notifyDataSetChanged();
                UiUtils.showToast(BoBingWinnersInquiryActivity.this, "网络刚才在开小差，检查后再试吧");
            }
        }
    }

    //显示当前加载的数据列表
    private void showWinners(BobingWinnersInquiryDataBO winnersData) {
        // Handles only the first page from loadWinners; later pages go through showPageResult.
        if (winnersData != null) {
            if(winnersData.scoreData!=null
                    && winnersData.scoreData.size()>0){
                winnersList.addAll(winnersData.scoreData);
                scoreAdapter.notifyDataSetChanged();
                // Called after notifyDataSetChanged, so it runs with the new rows already in the
                // adapter.
                UiUtils.fitListViewHeight(winnersListView);
            }

            if(winnersData.storeData!=null
                    && winnersData.storeData.size()>0){
                mingxieList.addAll(winnersData.storeData);
                mingxieAdapter.notifyDataSetChanged();

                // The cast requires the scroll view's parent in the bobing_winnersinquiry layout
                // to be a RelativeLayout.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)contentScrollView.getLayoutParams();
                // The bottom margin steps with the entry count: up to 3 entries gives 246, 4 to 6
                // gives 358, and 7 to 9 gives 474 px at density 2, scaled by density/2. For
                // example, 7 entries at density 1.5 give (int)(474 × 0.75) = 355. More than 9
                // entries leave the margins unchanged.
                if(winnersData.storeData.size()<=3){
                    int pixelBottom = 246;
                    if(2f!=density){
                        float densityRate = density / referenceDensity;
                        pixelBottom = (int) ((float)pixelBottom * densityRate);
                    }
                    lp.setMargins(0, 0, 0, pixelBottom);
                }else if(winnersData.storeData.size()<=6){
                    int pixelBottom = 358;
                    if(2f!=density){
                        float densityRate = density / referenceDensity;
                        pixelBottom = (int) ((float)pixelBottom * densityRate);
                    }
                    lp.setMargins(0, 0, 0, pixelBottom);
                }else if(winnersData.storeData.size()<=9){
                    int pixelBottom = 474;
                    if(2f!=density){
                        float densityRate = density / referenceDensity;
                        pixelBottom = (int) ((float) pixelBottom * densityRate);
                    }
                    lp.setMargins(0, 0, 0, pixelBottom);
                }
                contentScrollView.setLayoutParams(lp);

                mingxieLayout.setVisibility(View.VISIBLE);
            }else{
                mingxieLayout.setVisibility(View.GONE);
            }
        }
    }

    //加载中奖纪录信息
    private void loadWinners() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The first request uses pageIndex 1 and the same 10-record page size as WinnersPageTask;
        // pageLoading is not set for it.
        params.put("page", pageIndex);
        params.put("prePage", 10);

        String jsonString = RequestEncoder.encode(ServiceInterface.getMyMooncake, params);
        ApiClient.postAsync(jsonString, ServiceInterface.getMyMooncake,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String msg) {
                        super.onSuccess(msg);
                        String responseResult = "";
                        if (!TextUtils.isEmpty(msg)) {
                            responseResult = RequestEncoder.decode(msg);
                        } else {
                            responseResult = msg;
                        }

                        ResultBO resultBO = ApiHelper.fromJson(responseResult, ResultBO.class);
                        if (resultBO != null) {
                            // resultId 1 parses and shows the data. Other ids show the server
                            // message, and -10 also opens Login and closes this page, which the
                            // paging path does not do.
                            if (resultBO.getResultId() == 1) {
                                BobingWinnersInquiryDataBO winnersData = ApiHelper.fromJson(resultBO.getResultData() , BobingWinnersInquiryDataBO.class);
                                if(winnersData!=null){
                                    showWinners(winnersData);
                                    progressLayout.setVisibility(View.GONE);
                                    contentScrollView.setVisibility(View.VISIBLE);
                                }else{
                                    progressLayout.setVisibility(View.GONE);
                                }
                            } else {
                                progressLayout.setVisibility(View.GONE);
                                UiUtils.showToast(BoBingWinnersInquiryActivity.this, resultBO.getResultMsg());
                                if(resultBO.getResultId()==-10){
                                    Intent intent = new Intent(BoBingWinnersInquiryActivity.this, Login.class);
                                    UiUtils.startIntent(BoBingWinnersInquiryActivity.this, intent);
                                    UiUtils.closeActivity(BoBingWinnersInquiryActivity.this);
                                }
                            }
                        }else{
                            progressLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // A failure only hides the loader, and the content scroll view stays
                        // hidden.
                        progressLayout.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling stops with the last position, the footer, in view. Each such
        // stop while paging is not marked done and no page is loading starts another page request.
        if(scrollState==SCROLL_STATE_IDLE && view.getLastVisiblePosition()==view.getCount()-1){
            String moreName = footerMoreText.getText().toString().trim();
            //如果还有更多
            if (!moreName.equals(FooterText.NO_MORE) && !pageLoading) {
                pageIndex++;
                pageLoading = true;
                // This is the only place the footer is made visible, and it stays visible
                // afterwards. Unlike the footer tap, this path does not switch the text to
                // LOADING.
                footerView.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.VISIBLE);
                new WinnersPageTask().execute();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
