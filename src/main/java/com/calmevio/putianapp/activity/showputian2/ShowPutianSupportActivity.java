/*
 * Shows the list of users who liked one post, fetched page by page from a remote service and bound
 * into a ListView with a paging footer. initView reads the post id, builds the title bar and
 * views, and then calls loadSupportList, which replaces the whole list with one page. Later pages
 * come from loadNextPage, which a footer tap or an idle scroll to the bottom triggers. Both
 * loaders share the page counter and the supportList data, and SupportAdapter renders supportList
 * directly. Result code 1 means success, 0 ends paging, and -10 sends the user to Login and closes
 * this screen.
 */
package com.calmevio.putianapp.activity.showputian2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.PostSupportBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 点赞
 */
public class ShowPutianSupportActivity extends BaseActivity {
    /**
     * Holds this activity so the anonymous listeners and response handlers have a Context for
     * toasts, inflation and starting Login.
     */
    private Activity activity;
    /**
     * The post id read from the intent; every request sends it as post_id.
     */
    private int postId;
    //数据
    private List<PostSupportBO> supportList = new ArrayList<PostSupportBO>();
    //UI
    private TitleBar titleBar;
    private LinearLayout loadingLayout;// 加载进度条
    private RelativeLayout noDataLayout; // 无数据页面布局
    private ListView listView;
    private SupportAdapter adapter;
    private View footerView;
    private LinearLayout footerLayout;
    private ProgressBar footerProgress;
    private TextView footerText;
    /**
     * The page number is shared by both loaders. The footer and scroll paths increment it before
     * loadNextPage, and a failed next-page request decrements it again.
     */
    private int page = 1;
    /**
     * Guards against overlapping next-page requests. It is set at the start of loadNextPage and
     * cleared in both of its callbacks.
     */
    private boolean isLoadingNextPage = false;

    @Override
    protected void initView() {
        // The layout must be set before any findViewById call in initTitleBar or initViews.
        setContentView(R.layout.activity_show_putian_support);
        activity = this;
        Intent intent = getIntent();
        // The extra defaults to -1 when missing; loadSupportList only requests data when postId is
        // greater than 0, otherwise it shows the no-data layout straight away.
        postId = intent.getIntExtra("post_id", -1);//帖子id
        // Views are created before loadSupportList runs, because that method shows and hides
        // loadingLayout and noDataLayout at once.
        initTitleBar();
        initViews();
        loadSupportList();
    }

    private void initViews() {
        loadingLayout = (LinearLayout) findViewById(R.id.list_progress);
        noDataLayout = (RelativeLayout) findViewById(R.id.list_no_data_layout);
        // The refresh button on the empty page re-runs loadSupportList, which sends whatever value
        // page currently holds.
        noDataLayout.findViewById(R.id.no_data_text_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSupportList();
            }
        });
        listView = (ListView) findViewById(R.id.show_detail_support_listview);
        adapter = new SupportAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            }
        });

        // The footer is inflated without a parent and attached below with addFooterView. It
        // therefore counts as one extra row in the ListView.
        footerView = LayoutInflater.from(activity).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer text doubles as the end-of-list flag: once it reads
                // FooterText.NO_MORE, neither a footer tap nor scrolling asks for another
                // page.
                if (!isLoadingNextPage && !footerText.getText().toString().trim()
                        .equals(FooterText.NO_MORE)) {
                    page++;// 页数加1

                    footerProgress
                            .setVisibility(View.VISIBLE);
                    footerText
                            .setText(FooterText.LOADING);

                    loadNextPage();
                }
            }
        });
        // The footer listener only reads footerProgress and footerText when tapped, so assigning
        // them after the listener is set still works.
        footerProgress = (ProgressBar) footerView
                .findViewById(R.id.listview_foot_progress);
        footerProgress.setVisibility(View.GONE);
        footerText = (TextView) footerView
                .findViewById(R.id.listview_foot_more_tv);
        listView.addFooterView(footerView);

        // 滑动停止且到达列表底部时加载下一页
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // getCount includes the footer row. With 10 items the count is 11, so this
                        // matches once the footer at position 10 is the last visible row.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {// 当前页的最后一项=数量-1

                            if (!isLoadingNextPage && !footerText.getText().toString().trim()
                                    .equals(FooterText.NO_MORE)) {
                                page++;// 页数加1

                                // Unlike the tap path, the scroll path also forces the footer
                                // layout visible before showing the loading state.
                                footerLayout
                                        .setVisibility(View.VISIBLE);
                                footerProgress
                                        .setVisibility(View.VISIBLE);
                                footerText
                                        .setText(FooterText.LOADING);

                                loadNextPage();
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /** 初始化页面 */
    private void loadSupportList() {
        // Any post id of 0 or below skips the request entirely.
        if(postId > 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            HashMap<String, Object> postMaps = new HashMap<String, Object>();
            postMaps.put("post_id", postId);
            postMaps.put("page",page); // 页码
            // A fixed page size of 10 is sent here and in loadNextPage.
            postMaps.put("pagesize", 10);// 每页数量
            // The parameters are encoded together with the service name, and the matching response
            // is decoded with RequestEncoder.decode before JSON parsing.
            ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getPostSupportList, postMaps),
                    ServiceInterface.getPostSupportList, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    loadingLayout.setVisibility(View.GONE);
                    // Only a non-empty body is decoded. An empty body goes to fromJson unchanged.
                    if (!TextUtils.isEmpty(response)) {
                        response = RequestEncoder.decode(response);
                    }
                    // A null parse result is treated like a network problem: the no-data layout
                    // and a connection toast are shown.
                    ResultBO resultBO = ApiHelper.fromJson(response, ResultBO.class);
                    if (resultBO != null) {
                        // On success, resultData is parsed as a list of PostSupportBO and replaces
                        // the current contents. A null list leaves supportList empty.
                        if (resultBO.getResultId() == 1) {
                            List<PostSupportBO> resultList = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<ArrayList<PostSupportBO>>() {
                            }.getType());
                            // 加载成功
                            supportList.clear();
                            if (resultList != null) {
                                supportList.addAll(resultList);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            UiUtils.showMessage(activity, resultBO.getResultMsg());
                            // Result code -10 opens the Login screen and closes this activity,
                            // after the server message has been shown.
                            if (resultBO.getResultId() == -10) {
                                // 需要重新登录
                                Intent intent = new Intent(activity, Login.class);
                                UiUtils.startIntent(activity, intent);
                                UiUtils.closeActivity(activity);
                            }
                        }
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                        UiUtils.showMessage(activity, "网络连接不正确，请检查一下您的网络");
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    UiUtils.showMessage(activity, "网络连接不正确，请检查一下您的网络");
                    super.onFailure(error, content);
                }
            });
        } else {
            loadingLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /** 加载下一页 */
    private void loadNextPage() {
        // The flag is raised before the request is sent, so a second scroll or tap during the
        // request is ignored.
        isLoadingNextPage = true;
        HashMap<String, Object> postMaps = new HashMap<String, Object>();
        postMaps.put("post_id", postId);
        postMaps.put("page",page); // 页码
        postMaps.put("pagesize", 10);// 每页数量
        ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getPostSupportList, postMaps),
                ServiceInterface.getPostSupportList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // The flag is cleared first, so that every branch below can allow the next
                // request.
                isLoadingNextPage = false;
                if (!TextUtils.isEmpty(response)) {
                    response = RequestEncoder.decode(response);
                }
                ResultBO resultBO = ApiHelper.fromJson(response, ResultBO.class);
                if (resultBO != null) {
                    // Code 1 appends the parsed rows to the existing ones. An empty or null list
                    // only shows a toast and changes no data.
                    if (resultBO.getResultId() == 1) {
                        List<PostSupportBO> resultList = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<ArrayList<PostSupportBO>>() {
                        }.getType());
                        // 加载成功
                        if (resultList != null && resultList.size() > 0) {
                            supportList.addAll(resultList);
                            adapter.notifyDataSetChanged();
                        } else {
                            UiUtils.showMessage(activity, "暂无数据");
                        }
                    } else if (resultBO.getResultId() == 0) {
                        // No data
                        footerProgress
                                .setVisibility(View.GONE);
                        footerText.setText(FooterText.NO_MORE);
                        adapter.notifyDataSetChanged();
                    } else {
                        // 提示错误信息
                        UiUtils.showMessage(activity, resultBO.getResultMsg());
                        if (resultBO.getResultId() == -10) {
                            // 需要重新登录
                            Intent intent = new Intent(activity, Login.class);
                            UiUtils.startIntent(activity, intent);
                            UiUtils.closeActivity(activity);
                        }
                    }
                } else {
                    // A response that cannot be parsed also sets NO_MORE, so paging stops after a
                    // bad next-page reply.
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText(FooterText.NO_MORE);
                    UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                // A failed next-page request rolls the page back so it can be retried, and shows
                // the no-data layout only when no earlier pages are loaded.
                isLoadingNextPage = false;
                // Example: page is 2, a scroll raises it to 3, the request fails, and page returns
                // to 2, so the next trigger asks for page 3 again.
                page--;
                footerProgress.setVisibility(View.GONE);
                noDataLayout.setVisibility(supportList.isEmpty() ? View.VISIBLE : View.GONE);
                loadingLayout.setVisibility(View.GONE);
                UiUtils.showMessage(activity, "网络连接不正确，请检查一下您的网络");
                super.onFailure(error, content);
            }
        });
    }

    /** 初始化标题 */
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("点赞的人", this);
        titleBar.setBackButton(this);
    }


    /**
     * The adapter reads supportList directly, so every change to that list is followed by
     * notifyDataSetChanged. getItem and getItemId return fixed placeholder values.
     */
    private final class SupportAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return supportList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions here cover data rows only. The footer row is rendered by the ListView
            // itself and never reaches this method.
            final PostSupportBO psb = supportList.get(position);
            ViewHolder2 viewholder = null;
            // A new row is inflated only when there is no recycled view. Otherwise the ViewHolder2
            // stored in the view's tag supplies the cached children.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.fans_item, null);
                viewholder = new ViewHolder2();
                viewholder.avatarView = (ImageView) convertView.findViewById(R.id.fans_image_head);
                viewholder.nameView = (TextView) convertView.findViewById(R.id.fans_text_username);
                viewholder.levelLayout = (LinearLayout) convertView.findViewById(R.id.fans_linear_level);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder2) convertView.getTag();
            }
            String url = psb.member_avatar;
            // The same default avatar is used both while the image loads and when loading fails.
            ImageLoaderHelper.displayImageWithPlaceholders(url, viewholder.avatarView, R.drawable.touxiang_xiangqing, R.drawable.touxiang_xiangqing);
            viewholder.nameView.setText(psb.member_name);
            // Level icons are rebuilt on every bind, because a recycled row may still hold the
            // icons of another member.
            showLevelIcons(psb.member_level, viewholder.levelLayout);
            return convertView;
        }
    }

    /**
     * Caches the three child views of a fans_item row so that findViewById runs only when a row is
     * inflated.
     */
    static class ViewHolder2 {

        public ImageView avatarView;

        public TextView nameView;

        public LinearLayout levelLayout;

    }

    //********************************** 会员等级星月太阳显示 ****************************************/
    private void showLevelIcons(List<PostSupportBO.LevelBO> levelBOs, LinearLayout levelLayout) {
        // A null list or a null layout leaves the row as it is, including any icons from an
        // earlier bind.
        if (levelBOs != null && levelLayout != null) {
            // Old icons are cleared first so that a recycled layout does not accumulate icons
            // across binds.
            if(levelLayout.getChildCount() > 0) levelLayout.removeAllViews();
            for (PostSupportBO.LevelBO levelBO : levelBOs) {
                ImageView iv = new ImageView(activity);
                // LayoutParams values are in pixels, so each icon is 32 by 32 pixels whatever the
                // screen density.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(32, 32);
                // Level "1" maps to a star, "2" to a moon and "3" to a sun. Any other value still
                // adds an empty 32-pixel slot with no background.
                if (levelBO.level.equals("1")) {
                    iv.setBackgroundResource(R.drawable.star);
                } else if (levelBO.level.equals("2")) {
                    iv.setBackgroundResource(R.drawable.moon);
                } else if (levelBO.level.equals("3")) {
                    iv.setBackgroundResource(R.drawable.sun);
                }
                // CENTER scaling applies to the image content, while these icons are set as
                // background resources.
                iv.setScaleType(ImageView.ScaleType.CENTER);
                iv.setLayoutParams(lp);
                levelLayout.addView(iv);
            }
        }
    }
}
