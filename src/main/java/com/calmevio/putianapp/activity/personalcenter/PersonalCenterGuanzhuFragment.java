/*
 * Shows a paged subscription list from getMySubscribeList as one lazily loaded page of the
 * personal-center pager. Each request sends only page and a page size of 10. onCreateView builds
 * the view tree once and keeps it in rootView. The lazy-load hook starts loadFirstPage, and
 * reaching or tapping the footer raises page and calls loadNextPage, which appends rows. Both
 * loaders share subscribeList, page and loadingNextPage, and treat resultId 1 as rows and -10 as a
 * signal to open Login and close the host activity. Only loadNextPage treats resultId 0 as the end
 * of the list. Tapping a row opens that subscription's personal center.
 */
package com.calmevio.putianapp.activity.personalcenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseLazyFragment;
import com.calmevio.putianapp.basenew.PageController;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.SubscribeBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类描述：【个人中心】关注列表
 */
public class PersonalCenterGuanzhuFragment extends BaseLazyFragment implements PageController{
    private SubscribeAdapter adapter;
    private FragmentActivity activity;
    /**
     * One-based page number sent with both requests. The paging triggers raise it, and only a
     * failed loadNextPage lowers it again.
     */
    private int page = 1;
    /**
     * Guards both paging triggers; loadNextPage sets it before posting and clears it in both
     * callbacks.
     */
    private boolean loadingNextPage = false;
    private int memberId;
    private ListView listView;
    private View rootView;
    private View footerView;
    private TextView footerMoreText;
    private ProgressBar footerProgress;
    private LinearLayout footerLayout;
    private View progressLayout;
    private View noDataLayout;
    /**
     * Passed to SubscribeAdapter. Both loaders add to it and then notify the adapter, and row
     * clicks index into it by position.
     */
    private List<SubscribeBO> subscribeList = new ArrayList<>();
    /**
     * Only stores the id for later use; neither request in this class reads it.
     */
    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        
        // Inflating only once keeps the list, its footer and the loaded rows when the fragment's
        // view is asked for again, and returns the same rootView.
        if(rootView == null){
            activity = getActivity();
            rootView = inflater.inflate(R.layout.fragment_personal_center_guanzhu, container, false);
            initViews();
      }
        return rootView;
    }

    @Override
    public void onLazyLoad() {
        loadFirstPage();
    }
    /**
     * Inflating the footer with a null parent is intended, hence the suppressed lint warning.
     * initViews needs rootView and activity, both set just before it in onCreateView.
     */
    @SuppressLint("InflateParams")
    private void initViews() {
        progressLayout = rootView.findViewById(R.id.progress_layout);
        noDataLayout = rootView.findViewById(R.id.layout_no_data);
        View btnRefreshNetwork = rootView.findViewById(R.id.no_data_text_refresh);
        btnRefreshNetwork.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //再次刷新网络
                loadFirstPage();
            }
        });
        listView = (ListView) rootView.findViewById(R.id.personal_listview);
        adapter = new SubscribeAdapter(activity, subscribeList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                   Intent intent =new Intent(activity,PersonalCenterMainActivity.class);
                   // Opens the subscribed member's page using be_member_id; positions match
                   // subscribeList because the footer comes after every row.
                   intent.putExtra("member_id", subscribeList.get(position).be_member_id);
                   UiUtils.startIntent(activity,intent);
            }
        });
        footerView = LayoutInflater.from(activity).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 读取下一页
                if (!loadingNextPage && !footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE)) {
                    page ++;
                    footerProgress.setVisibility(View.VISIBLE);
                    footerMoreText.setText(FooterText.LOADING);
                    loadNextPage();
                }
            }
        });
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only once scrolling settles with the last row, which is the
                // footer, visible. For example, 10 rows plus the footer give a count of 11.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (!loadingNextPage && !footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE)) {
                        // 读取下一页
                        page++;
                        footerLayout.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);
                        footerMoreText.setText(FooterText.LOADING);
                        loadNextPage();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }

    private void loadFirstPage() {
        // The list stays hidden until showSubscribeList reveals it, so a reply without rows leaves
        // only the no-data view.
        progressLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Sends the current value of page, so after paging, a retry asks for that page instead of
        // page 1.
        map.put("page", page);
        map.put("pagesize", 10);
        String cryString = RequestEncoder.encode(ServiceInterface.getMySubscribeList,map);
        ApiClient.postAsync(cryString,ServiceInterface.getMySubscribeList,
            new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    progressLayout.setVisibility(View.GONE);
                    String result;
                    if (!TextUtils.isEmpty(content)) {
                        result = RequestEncoder.decode(content);
                    } else {
                        result = content;
                    }
                    // When fromJson yields null, the result is handled like a network error.
                    ResultBO rb = ApiHelper.fromJson(result,ResultBO.class);
                    if (rb != null) {
                        if (rb.getResultId() == 1) {
                            noDataLayout.setVisibility(View.GONE);
                            List<SubscribeBO> list = ApiHelper.fromJsonList(rb.getResultData(),new TypeToken<ArrayList<SubscribeBO>>() {}.getType());
                            // An empty first page shows the no-data view and keeps the list
                            // hidden.
                            if ((list != null && list.size() > 0)) {
                                showSubscribeList(list);
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                            UiUtils.showMessage(activity,rb.getResultMsg());
                            // The server's message is shown first; -10 then sends the user to
                            // Login and closes the host activity.
                            if (rb.getResultId() == -10) {
                                UiUtils.startIntent(activity,new Intent(activity,Login.class));
                                UiUtils.closeActivity(activity);
                            }
                        }
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                        UiUtils.showMessage(activity,"网络连接不正确，请检查一下您的网络");
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    progressLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    UiUtils.showMessage(activity,"网络连接不正确，请检查一下您的网络");
                    super.onFailure(error, content);
                }
            });
    }

    /**
     * Appends rather than replaces, and makes the list visible again after loadFirstPage hid it.
     */
    private void showSubscribeList(List<SubscribeBO> list) {
        listView.setVisibility(View.VISIBLE);
        subscribeList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests the page the trigger just advanced to. Both paging triggers check loadingNextPage
     * before raising page, so at most one of these requests is pending.
     */
    private void loadNextPage() {
        loadingNextPage = true;
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("page", page);
        map.put("pagesize", 10);
        String cryString = RequestEncoder.encode(ServiceInterface.getMySubscribeList,map);
        ApiClient.postAsync(cryString, ServiceInterface.getMySubscribeList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                loadingNextPage = false;
                // The footer spinner is hidden on every reply, whatever its result.
                footerProgress.setVisibility(View.GONE);
                String result;
                if(!TextUtils.isEmpty(content)){
                    result= RequestEncoder.decode(content);
                }else{
                    result=content;
                }
                ResultBO rb = ApiHelper.fromJson(result, ResultBO.class);
                if (rb != null) {
                    if (rb.getResultId() == 1) {
                        List<SubscribeBO> sp = ApiHelper.fromJsonList(rb.getResultData(), new TypeToken<ArrayList<SubscribeBO>>() {
                        }.getType());
                        if ((sp != null && sp.size() > 0)) {
                            subscribeList.addAll(sp);
                            adapter.notifyDataSetChanged();
                            // Resetting the text to LOADING keeps both paging triggers open for
                            // the following page.
                            footerMoreText.setText(FooterText.LOADING);
                        } else {
                            UiUtils.showMessage(activity, "网络连接不正确，请检查一下您的网络");
                        }
                    } else if (rb.getResultId() == 0) {
                        // resultId 0 means there are no more pages. Setting NO_MORE stops both
                        // triggers, and page stays at the number just asked for.
                        footerMoreText.setText(FooterText.NO_MORE);
                    } else {
                        UiUtils.showMessage(activity, rb.getResultMsg());
                        if (rb.getResultId() == -10) {
                            UiUtils.startIntent(activity, new Intent(activity, Login.class));
                            UiUtils.closeActivity(activity);
                        }
                    }
                } else {
                    // A reply that cannot be parsed leaves the footer loadable and page advanced,
                    // so the next trigger asks for the page after it.
                    UiUtils.showMessage(activity, "网络连接不正确，请检查一下您的网络");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                UiUtils.showMessage(activity,"网络连接不正确，请检查一下您的网络");
                footerProgress.setVisibility(View.GONE);
                // After a failure the footer stays loadable and page is stepped back, so a retry
                // asks for the same page again.
                page--;
                loadingNextPage = false;
                footerMoreText.setText(FooterText.LOADING);
                super.onFailure(error, content);
            }
        });
    }

    @Override
    public void onPageHidden() {

    }

    @Override
    public void onPageShown() {

    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {

    }

    @Override
    public boolean onHostBackPressed() {
        // Always lets back go on; the PageController hooks above do nothing, and loading goes
        // through onLazyLoad.
        return true;
    }
}
