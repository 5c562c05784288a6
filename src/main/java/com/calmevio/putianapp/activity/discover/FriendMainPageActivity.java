/*
 * Shows one user's profile page: a header with background and avatar above a paged list of that
 * user's dynamics, with pull-to-refresh, offline display and deletion of one's own posts. onCreate
 * takes the UserBO from the intent, builds the title and list, then loads either the stored
 * first-page reply when the network is down or the current page from the server. Every reply goes
 * through handleResponse, which on success parses a UserBO and hands it to bindUser to update the
 * header and the dynamics list behind the adapter. The fields page, hasMore and loading are shared
 * by the scroll listener, the request callbacks and the refresh task to control paging. The
 * first-page reply is stored as text under the user's id, and each bound page is also written to
 * the local cache in the background.
 */
package com.calmevio.putianapp.activity.discover;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.model.DynamicBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.InputDialog;
import com.calmevio.putianapp.widget.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendMainPageActivity extends BaseCommonActivity {

    private TitleBar titleBar;

    /**
     * Set from the intent extra in onCreate and left null when the extra is missing; its id keys
     * the requests, the stored reply and the owner check for deletion.
     */
    public UserBO   user;
    private View    headerView;
    private ImageView backgroundImage;//背景
    private ImageView avatarImage; //头像
    private ListView        listView;
    private PullToRefreshListView pullListView; //下拉刷新
    protected View          footerView;
    protected TextView      footerMoreText;

    protected ProgressBar footerProgress;

    private DynamicListAdapter adapter;

    private ScrollView    scrollView;
    /**
     * Backing list shared with the adapter; holds every page shown so far.
     */
    private List<DynamicBO> dynamics    = new ArrayList<DynamicBO>();

    /**
     * Rows per page, sent to the server under the key prePage.
     */
    private int pageSize = 10;

    /**
     * 1-based number of the page being requested or last shown; 1 means the list is replaced
     * rather than appended, and the header images and stored reply are refreshed.
     */
    private int page     = 1;

    private boolean hasMore  = true; //列表是否还有更多数据

    private boolean loading  = false; //一页数据正在请求中
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    private InputDialog deleteDialog;//删除

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                default:
                    break;
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // A state of 0 means scrolling has stopped. The next page is loaded only when the last
            // row, including the footer and header, is visible, no page request is waiting for its
            // reply and the last reply did not report an end of data.
            if (scrollState == 0 && (absListView.getLastVisiblePosition() == (absListView.getCount() - 1))
                    && hasMore && !loading) {

                // page is bumped before the request is sent, so the reply is handled as that page;
                // a failed request steps it back. A reply code of 0 sets hasMore to false and stops
                // further paging.
                page++; //显示下一页数据

                // For example, if getCount() returns 12, stopping with position 11 on screen bumps
                // page from 1 to 2 and requests it.
                requestPage();


            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i2, int i3) {
        }
    };

    /**
     * initTitle and initList run before loadData because the offline path calls handleResponse
     * synchronously, and bindUser needs the adapter and header image views to exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_main_page_layout);

        // Cast only when present, so a missing extra leaves user null; initTitle and initList
        // handle that case.
        Serializable serializable = this.getIntent().getSerializableExtra(UserBO.TAG);
        if(serializable!=null){
            user = (UserBO)serializable;
        }
        initTitle();
        initList();

        loadData();

    }

    /**
     * 加载缓存数据
     *
     * @return true：有缓存数据可显示
     */
    private boolean loadCachedDynamics() {
        // Cached rows are looked up by the logged-in user's id, not the viewed user's; with no one
        // logged in nothing is read and false is returned. Found rows are appended to the list,
        // not swapped in.
        List<DynamicBO> dynamicBOs = null;
        boolean ret = false;
        if (App.currentUser != null) {
            dynamicBOs = App.localCache.getDynamicsByUser(App.currentUser.getUserId());
        }

        if (dynamicBOs != null && dynamicBOs.size() > 0) {
            ret = true;
            this.dynamics.addAll(dynamicBOs);
            this.adapter.notifyDataSetChanged();
        }
        return ret;
    }

    /**
     * 加载数据
     */
    private void loadData() {

        // Offline, the first-page reply text that requestPage saved under the user's id is
        // replayed through the same handler as a live reply; online, the current page is
        // requested.
        if (!App.networkState.isAvailable()) {

            String response = TencentTokenStore.getString(this,"" + user.getUserId());
            handleResponse(response);


        } else {

            requestPage();
        }

    }

    private void requestPage(){

        // Request body: the viewed user's id, the 1-based page and the page size.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId",user.getUserId());
        params.put("page", page);
        params.put("prePage", pageSize);

        // Set before sending so the scroll listener starts no second request while this one is
        // pending; both callbacks clear it.
        loading = true;
        ApiClient.postAsyncWithParams(params, ServiceInterface.getFriendPage, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {

                loading = false;
                handleResponse(s);

                // Checked after handleResponse, so only a first-page reply is stored, replacing
                // any older one, as the offline copy that loadData reads.
                if (page == 1) {

                    TencentTokenStore.saveString(FriendMainPageActivity.this,"" + user.getUserId(), s);


                }

            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                // The next scroll to the end asks for the failed page again.
                loading = false;
                // Page 1 is never stepped below 1.
                if (page > 1) {
                    page--;
                }
            }
        });
    }
    /**
     * 处理服务器端返回的信息
     *
     * @param response 返回
     */
    private void handleResponse(String response) {
        ResultBO resultBO = ApiHelper.fromJson(response, ResultBO.class);
        if (resultBO != null) {
            if (resultBO.getResultId() == 1) {
                // On result 1 the payload is a UserBO that carries both the header images and this
                // page's dynamics.
                UserBO dynamicBO = ApiHelper.fromJson(resultBO.getResultData(), UserBO.class);
                bindUser(dynamicBO);
            } else {
                UiUtils.showToast(this, resultBO.getResultMsg());
                // Code 0 means there is no more data. Code -10 sends the user to Login. On page 1
                // this screen also finishes, since it has nothing to show, while later pages keep
                // the screen and leave paging enabled, to ask for the same page again.
                if (resultBO.getResultId() == 0) {
                    hasMore = false;
                } else if (resultBO.getResultId() == -10) {
                    if (page==1){
                        UiUtils.startActivity(this, new Intent(this, Login.class));
                        UiUtils.closeActivity(this);
                    }else{
                        hasMore = true;
                        // For example, a -10 reply for page 4 sets page to 3, so after login the
                        // next scroll to the end asks for page 4 again.
                        page--;
                        UiUtils.startActivity(this,new Intent(this, Login.class));
                    }

                }

            }
        } else {
            // When parsing yields null, a network error is shown and page steps back: a failure on
            // page 3 sets page to 2, so the next scroll to the end requests page 3 again.
            UiUtils.showNetworkError(this);
            if (page > 1) {
                page--;
            }
        }

    }

    /**
     * 显示动态
     *
     * @param dynamicBO userbo
     */
    private void bindUser(UserBO dynamicBO) {
        // The parameter dynamicBO is the parsed UserBO; a null value changes nothing.
        if (dynamicBO != null) {
            // Header images are refreshed only from a first-page reply.
            if (page== 1) {
                ImageLoader.getInstance().displayImage(dynamicBO.getBackImageUrl(), backgroundImage);
                ImageLoader.getInstance().displayImage(dynamicBO.getUserAvatar(), avatarImage);
            }
            List<DynamicBO> newDynamics = dynamicBO.getDynamicList();
            // An empty or missing list leaves the current rows untouched, even on page 1.
            if (newDynamics != null && newDynamics.size() > 0) {
                // Page 1 replaces the list and later pages append: ten rows from page 1 then ten
                // from page 2 give twenty.
                if (page == 1) {
                    dynamics.clear();
                }
                dynamics.addAll(newDynamics);
                adapter.notifyDataSetChanged();
                // Only the new rows go to the cache task, which clears the cache first when page
                // is 1.
                new SaveDynamicsTask().execute(newDynamics);
            }
        }
    }

    private void initList() {
        this.headerView = LayoutInflater.from(this).inflate(R.layout.friend_main_page_header_view, null);
        this.backgroundImage = (ImageView) this.headerView.findViewById(R.id.user_background_iv);
        this.avatarImage = (ImageView) this.headerView.findViewById(R.id.user_header_iv);

        // Shows the images passed in the intent at once, before any reply arrives; a first-page
        // reply later overwrites them.
        if (user != null) {
            ImageLoader.getInstance().displayImage(user.getUserAvatar(), avatarImage);
            ImageLoader.getInstance().displayImage(user.getBackImageUrl(), backgroundImage);
        }


        this.footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        this.footerProgress = (ProgressBar) this.footerView.findViewById(R.id.listview_foot_progress);
        this.footerMoreText = (TextView) this.footerView.findViewById(R.id.listview_foot_more_tv);
        // The footer's progress bar starts hidden.
        this.footerProgress.setVisibility(View.GONE);

        pullListView = (PullToRefreshListView) findViewById(R.id.my_dynamic_listview);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamp shown in the pull header as the last update time, with abbreviated date
                // and time.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Do work to refresh the list here.
                new RefreshTask().execute();

            }


        });

        this.listView = pullListView.getRefreshableView();
        registerForContextMenu(listView);
        // The header is added before setAdapter, which older Android versions require for header
        // views.
        listView.addHeaderView(this.headerView);
        // The adapter holds the same dynamics list this activity edits, so each change here is
        // followed by notifyDataSetChanged.
        this.adapter = new DynamicListAdapter(this, this.dynamics);
        listView.setAdapter(this.adapter);

        listView.setOnScrollListener(this.scrollListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The first two list positions are not dynamics, so position 2 maps to index 0;
                // taps outside the list range are ignored.
                int position = i - 2;
                if (position < 0 || position >= FriendMainPageActivity.this.dynamics.size())
                    return;

                DynamicBO dynamicBO = FriendMainPageActivity.this.dynamics.get(position);
                // The detail screen receives the viewed user as publisher.
                dynamicBO.setPublishByWho(user);
                Intent intent;
                // Type 0 with at least one photo URL opens the photo viewer; every other dynamic
                // opens the general detail screen.
                if (dynamicBO.getType() == 0 && dynamicBO.getPhotoUrl() != null && dynamicBO.getPhotoUrl().size() > 0) {
                    intent = new Intent(FriendMainPageActivity.this, ViewPhotoDetailActivity.class);
                } else {
                    intent = new Intent(FriendMainPageActivity.this, ViewDynamicDetailActivity.class);
                }
                intent.putExtra(DynamicBO.TAG, dynamicBO);

                UiUtils.startActivity(FriendMainPageActivity.this, intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                final int position = i - 2;

                // Deletion is offered only on the logged-in user's own page and only for rows that
                // map to a dynamic.
                if ((App.currentUser != null) && (user.getUserId() == App.currentUser.getUserId()) && position >= 0 && position < FriendMainPageActivity.this.dynamics.size()) {

                    deleteDialog = new InputDialog(FriendMainPageActivity.this, "确定删除吗？",
                            "", "", "",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Map<String, Object> params = new HashMap<String, Object>();
                                    params.put("dynamicId", dynamics.get(position).getDynamicId());
                                    // Any type other than 0 is sent as 1.
                                    params.put("dynamicType", dynamics.get(position).getType() == 0 ? 0 : 1);

                                    ApiClient.postAsyncWithParams(params, ServiceInterface.deleteDynamic,
                                            new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(String s) {
                                                    ResultBO resultBO = ApiHelper.fromJson(s, ResultBO.class);
                                                    if (resultBO != null && resultBO.getResultId() == 1) {
                                                        UiUtils.showToast(FriendMainPageActivity.this, "删除成功！");
                                                    } else if (resultBO != null && resultBO.getResultId() == -10) {
                                                        UiUtils.showToast(FriendMainPageActivity.this, resultBO.getResultMsg());
                                                        UiUtils.startActivity(FriendMainPageActivity.this, new Intent(FriendMainPageActivity.this, Login.class));
                                                    }
                                                }
                                            });
                                    // The row is removed locally right after the request is sent,
                                    // without waiting for the reply; the callback only shows a
                                    // toast or opens Login.
                                    dynamics.remove(position);
                                    adapter.notifyDataSetChanged();
                                    deleteDialog.dismiss();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    deleteDialog.dismiss();
                                }
                            });

                    deleteDialog.show();
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    private void initTitle() {
        this.titleBar = (TitleBar) findViewById(R.id.titlebar);
        // Falls back to a fixed title when no user came with the intent.
        if (user != null) {
            this.titleBar.setTitle(user.getUserName(), this);
        }else{
            this.titleBar.setTitle("好友动态", this);
        }

        this.titleBar.setBackButton(this);
    }

    private void addPlaceholderDynamics() {

        // Appends three empty DynamicBO rows and redraws the list.
        dynamics.add(new DynamicBO());
        dynamics.add(new DynamicBO());
        dynamics.add(new DynamicBO());
        adapter.notifyDataSetChanged();
    }

    /**
     * Started by the pull-to-refresh listener; doInBackground delegates to doRefresh and
     * onPostExecute to onRefreshDone.
     */
    private class RefreshTask extends AsyncTask<Void, Void, ResultBO> {

        protected ResultBO doRefresh(Void... voids) {

            try {

                // This runs on the background thread. It resets paging and starts a request on the
                // UI thread, then waits one second so the refresh spinner stays visible.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        requestPage();
                    }
                });
                Thread.sleep(1000);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The returned empty ResultBO carries no data; it is only passed on to onRefreshDone.
            return new ResultBO();
        }

        @Override
        protected ResultBO doInBackground(Void... voids) {
            return doRefresh(voids);
        }

        @Override
        protected void onPostExecute(ResultBO reseultBO) {
            onRefreshDone(reseultBO);
        }

        protected void onRefreshDone(ResultBO result) {
            // This runs on the UI thread after doInBackground finishes, and sends a second
            // first-page request, with paging open again.
            page = 1;
            hasMore = true;
            requestPage();

            pullListView.f();
            super.onPostExecute(result);
        }

    }

    /**
     * Writes a bound page of dynamics to the local cache off the UI thread; the result reports
     * whether insertion succeeded, and false when no list is given.
     */
    private class SaveDynamicsTask extends AsyncTask<List<DynamicBO>, Void, Boolean> {

        protected Boolean saveDynamics(List<DynamicBO>... params) {
            boolean ret = false;
            if (params != null && params.length > 0) {
                // Only the first list argument is used.
                List<DynamicBO> dynamicBOs = params[0];
                if (App.currentUser != null) {
                    // page is read when the task runs, not when it was started; on page 1 the
                    // logged-in user's cached rows are deleted so the cache holds just the fresh
                    // first page. Insertion happens even when no one is logged in.
                    if (page == 1) {
                        App.localCache.deleteDynamicsByUser(App.currentUser.getUserId());
                    }

                }
                ret = App.localCache.insertDynamics(dynamicBOs);
            }
            return ret;
        }

        @Override
        protected Boolean doInBackground(List<DynamicBO>... lists) {
            return saveDynamics(lists);
        }


    }
}
