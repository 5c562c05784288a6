/*
 * Shows a multi-column list of campaign entries for the vote and round passed in the launching
 * Intent, fetched page by page from the reviewVotePostList service. initView reads the extras,
 * builds the title bar and list, then calls loadReviews, which posts asynchronously and replaces
 * noteList while switching between the progress, no-data and list views. Further pages come from
 * LoadMoreTask, started by a footer tap or by scrolling to rest at the last row; it posts
 * synchronously off the main thread and appends to the same noteList the adapter renders. The
 * shared page counter and loadingMore flag link both paths, and the footer text doubles as the
 * end-of-data marker.
 */
package com.calmevio.putianapp.activity.showputian;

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

public class ShowPutianCampaignReviewActivity extends BaseActivity {
    private View progressLayout;
    private View noDataLayout;
    private Button retryButton;

    private View footerView;
    private LinearLayout footerLayout;
    private TextView footerMoreText;
    private ProgressBar footerProgress;

    private ImageView titleBackView;
    private TextView titleNameView;
    /**
     * Title from the launching Intent; initTitleBar falls back to a fixed title when it is null or
     * empty.
     */
    private String titleName;

    @Override
    protected void initView() {
        setContentView(R.layout.show_putian_campaign_review_layout);
        titleName=getIntent().getStringExtra("title_name");
        // Missing extras default to 0, and that 0 is sent to the service as is.
        voteId=getIntent().getIntExtra("vote_id",0);
        roundId=getIntent().getIntExtra("round_id",0);

        // titleName must be read above before this runs, and initListView must run before
        // loadReviews, because loadReviews touches progressLayout, listView and adapter.
        initTitleBar();

        initListView();

        loadReviews();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initTitleBar() {
        titleBackView = (ImageView) findViewById(R.id.titlebarback_iv);
        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiUtils.closeActivity(ShowPutianCampaignReviewActivity.this);
            }
        });

        titleNameView = (TextView) findViewById(R.id.titlename_tv);
        if(!TextUtils.isEmpty(titleName)){
            titleNameView.setText(titleName);
        }else{
            titleNameView.setText("上一轮参赛作品回顾");
        }
    }

    private MultiColumnListView listView = null;
    /**
     * The adapter keeps this same list, so every change to it is followed by notifyDataSetChanged
     * to redraw.
     */
    private ArrayList<ShowPutianCampaignBO> noteList = new ArrayList<ShowPutianCampaignBO>();
    private ShowPutianCampaignAdapter2 adapter;
    private void initListView() {
        progressLayout=findViewById(R.id.progress_layout);
        noDataLayout=findViewById(R.id.nodata_layout);
        retryButton=(Button)findViewById(R.id.tryagin_btn);
        retryButton.setBackgroundResource(R.drawable.btn_blue_style);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadReviews();
            }
        });

        listView = (MultiColumnListView) this.findViewById(R.id.list);
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores the tap while a task is running or once the footer shows the no-more
                // text. page is raised before the task starts, so fetchPage reads the new value:
                // after the first load of page 1, the first tap asks for page 2.
                if (!loadingMore && !footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE_TEXT)) {
                    page++;
                    footerProgress.setVisibility(View.VISIBLE);
                    footerMoreText.setText(FooterText.LOADING_TEXT);
                    new LoadMoreTask().execute();
                }
            }
        });
        // The click listener above reads these two fields only when clicked, by which time they
        // are assigned here.
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
                // Loads more only when scrollState is 0, no task is running and the last visible
                // position is the final index of the list.
                if (scrollState == 0 && !loadingMore
                        && (view.getLastVisiblePosition() == view.getCount() - 1)) {
                    if (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE_TEXT)) {
                        page++;
                        // Unlike the tap path, this also makes the footer layout visible before
                        // loading.
                        footerLayout.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);
                        footerMoreText.setText(FooterText.LOADING_TEXT);
                        new LoadMoreTask().execute();
                    }
                }
            }

            @Override
            public void onScroll(PLA_AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });

        adapter=new ShowPutianCampaignAdapter2(this,noteList);
        listView.setAdapter(adapter);
    }

    private int voteId;
    private int roundId;
    /**
     * Starts at 1; both loadReviews and fetchPage send its current value.
     */
    private int page=1;
    /**
     * Set in onPreExecute and cleared in onPostExecute, both on the main thread, so it marks a
     * page request in flight.
     */
    private boolean loadingMore=false;

    /**
     * First load and retry path. It hides the list and no-data views behind the progress view,
     * posts the current page, and on success replaces noteList with the returned entries.
     */
    private void loadReviews(){
        progressLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        HashMap<String, Object> params=new HashMap<String, Object>();
        params.put("vote_id",voteId);
        params.put("round_id",roundId);
        params.put("page",page);
        // Each request asks for 10 entries.
        params.put("prePage",10);
        ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.reviewVotePostList,params), ServiceInterface.reviewVotePostList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                progressLayout.setVisibility(View.GONE);
                ResultBO bo=null;
                String json="";
                // A non-empty response is decoded before parsing; an empty one is parsed
                // unchanged.
                if(!TextUtils.isEmpty(s)){
                    json=RequestEncoder.decode(s);
                }else{
                    json=s;
                }
                bo= ApiHelper.fromJson(json,ResultBO.class);
                if(bo!=null){
                    // Result id 1 shows the list or the no-data view, 0 shows the no-data view
                    // with the server message, and -10 shows the message, opens Login and closes
                    // this screen. Any other id leaves only the progress view hidden.
                    if(bo.getResultId()==1){
                        ShowPutianCampaignBO showPuTianBo=ApiHelper.fromJson(bo.getResultData(),ShowPutianCampaignBO.class);
                        if(showPuTianBo!=null){
                            if(showPuTianBo.vote_note_list!=null&&showPuTianBo.vote_note_list.size()>0){
                                listView.setVisibility(View.VISIBLE);
                                // Clearing first means a retry replaces earlier rows instead of
                                // appending duplicates.
                                noteList.clear();
                                noteList.addAll(showPuTianBo.vote_note_list);
                                adapter.notifyDataSetChanged();
                            }else{
                                // An empty entry list and a missing parsed body, just below, both
                                // end in the no-data view.
                                noDataLayout.setVisibility(View.VISIBLE);
                                UiUtils.showMessage(ShowPutianCampaignReviewActivity.this,"暂无数据");
                            }
                        }else{
                            noDataLayout.setVisibility(View.VISIBLE);
                            UiUtils.showMessage(ShowPutianCampaignReviewActivity.this,"暂无数据");
                        }
                    }else if(bo.getResultId()==0){
                        noDataLayout.setVisibility(View.VISIBLE);
                        UiUtils.showMessage(ShowPutianCampaignReviewActivity.this,bo.getResultMsg());
                    }else if(bo.getResultId()==-10){
                        UiUtils.showMessage(ShowPutianCampaignReviewActivity.this,bo.getResultMsg());
                        UiUtils.startIntent(ShowPutianCampaignReviewActivity.this, new Intent(ShowPutianCampaignReviewActivity.this,Login.class));
                        UiUtils.closeActivity(ShowPutianCampaignReviewActivity.this);
                    }
                }else{
                    // A null ResultBO, from an empty response or failed parse, is treated like a
                    // network failure.
                    noDataLayout.setVisibility(View.VISIBLE);
                    UiUtils.showMessage(ShowPutianCampaignReviewActivity.this,"网络刚才在开小差，检查后再试吧");
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                // Transport failure shows the no-data view, whose retry button calls loadReviews
                // again.
                progressLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                UiUtils.showMessage(ShowPutianCampaignReviewActivity.this,"网络刚才在开小差，检查后再试吧");
            }
        });
    }

    /**
     * Fetches the next page on a background thread and appends it to noteList on the main thread.
     */
    private class LoadMoreTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected void onPreExecute() {
            loadingMore = true;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs off the main thread, so the blocking postSync call inside fetchPage does not
            // freeze the UI.
            return fetchPage(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Cleared before handling, so any branch of handleResult leaves the triggers able to
            // fire again.
            loadingMore = false;
            handleResult((ResultBO) result);
        }

        /**
         * 抓取网络数据
         */
        protected ResultBO fetchPage(Object... mvo) {
            HashMap<String, Object> params=new HashMap<String, Object>();
            params.put("vote_id",voteId);
            params.put("round_id",roundId);
            // Uses the page value at run time, not at creation. Both triggers wait while a task is
            // loading, so only one task reads it at a time.
            params.put("page",page);
            params.put("prePage",10);
            String response= ApiClient.postSync(RequestEncoder.encode(ServiceInterface.reviewVotePostList,params), ServiceInterface.reviewVotePostList);
            // As in loadReviews, only a non-empty response is decoded before parsing.
            if(!TextUtils.isEmpty(response)){
                response=RequestEncoder.decode(response);
            }
            ResultBO resultBo= ApiHelper.fromJson(response,ResultBO.class);
            return resultBo;
        }

        /**
         * 处理抓取过来的数据
         */
        protected void handleResult(ResultBO bo) {
            super.onPostExecute(bo);
            if (null != bo) {
                if (bo.getResultId() == 1) {
                    ShowPutianCampaignBO showPuTianBo=ApiHelper.fromJson(bo.getResultData(),ShowPutianCampaignBO.class);
                    if(showPuTianBo!=null){
                        // A non-empty page is appended after the rows already shown; the footer
                        // text is not changed here.
                        if(showPuTianBo.vote_note_list!=null && showPuTianBo.vote_note_list.size()>0){
                            noteList.addAll(showPuTianBo.vote_note_list);
                            adapter.notifyDataSetChanged();
                        }else{
                            // An empty page sets the no-more text, which both the tap and scroll
                            // triggers check, so no further pages are requested.
                            footerProgress.setVisibility(View.GONE);
                            footerMoreText.setText(FooterText.NO_MORE_TEXT);
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        footerProgress.setVisibility(View.GONE);
                        footerMoreText.setText(FooterText.NO_MORE_TEXT);
                        adapter.notifyDataSetChanged();
                    }
                }else if(bo.getResultId()==0){
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(FooterText.NO_MORE_TEXT);
                    adapter.notifyDataSetChanged();
                }else if(bo.getResultId()==-10){
                    UiUtils.showMessage(ShowPutianCampaignReviewActivity.this,bo.getResultMsg());
                    UiUtils.startIntent(ShowPutianCampaignReviewActivity.this,new Intent(ShowPutianCampaignReviewActivity.this,Login.class));
                }
            } else {
                // A null result ends paging with the no-more text and also shows the network-error
                // message.
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(FooterText.NO_MORE_TEXT);
                adapter.notifyDataSetChanged();
                UiUtils.showMessage(ShowPutianCampaignReviewActivity.this,"网络刚才在开小差，检查后再试吧");
            }
        }
    }
}
