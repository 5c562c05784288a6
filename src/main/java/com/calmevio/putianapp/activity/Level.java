/*
 * Shows the signed-in user's title page, with the avatar, level icons, coin count, ranking and
 * distance to the next level, above a paged list of users. initView builds the views and fires the
 * request for page 1 through an asynchronous client callback, which fills both the header and the
 * list. Later pages load through LevelTask, started by scrolling to the footer or tapping it, and
 * each page's users are appended to the shared userList that backs the adapter. The pageIndex and
 * isLoading fields coordinate the scroll listener, the footer click listener and the task, and all
 * three change them only on the UI thread.
 */
package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.adapter.UserLevelAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.LevelNameBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.model.UserLevelBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class Level extends BaseActivity {

    private LinearLayout progressLayout, levelContainer;
    private TextView nextLevelText, rankingText, coinText, levelTitle;
    private ImageView avatarImage;
    /**
     * The adapter holds this same list, so appending to it and calling notifyDataSetChanged is how
     * new rows appear; the list is never replaced or cleared.
     */
    private List< UserBO > userList = new ArrayList< >();
    private ListView levelListView;
    private UserLevelAdapter levelAdapter;

    /**
     * Number of the last page requested. Page 1 comes from loadLevels, and each scroll or footer
     * tap increments it before the task reads it, so the second request asks for page 2 and the
     * third for page 3.
     */
    private int pageIndex = 1;
    /**
     * Used as a flag: 1 while a LevelTask is running, 0 otherwise. It is set right after execute
     * and cleared at the end of handleResult, so a second page request cannot start until the
     * first has been handled.
     */
    private int isLoading = 0;
    private TitleBar titleBar;

    // 底部加载更多
    private View footerView;
    private LinearLayout footerLayout;
    private ProgressBar footerProgress;
    private TextView footerMoreText;

    private FinalBitmap imageLoader;

    @Override
    protected void initView() {

        setContentView(R.layout.activity_user_level);

        initTitleBar();

        imageLoader = FinalBitmap.create(this).b(R.drawable.touxiang_xiangqing)
                .a(R.drawable.youhui_list_loding);

        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        levelContainer = (LinearLayout) findViewById(R.id.layout_Level);
        coinText = (TextView) findViewById(R.id.tv_userCoin);
        avatarImage = (ImageView) findViewById(R.id.iv_userphoto);
        rankingText = (TextView) findViewById(R.id.tv_userRanking);
        nextLevelText = (TextView) findViewById(R.id.tv_nextLevel);
        levelListView = (ListView) findViewById(R.id.userLevel_lv);
        // Inflated with no parent so it can be passed to addFooterView, after which the footer row
        // counts as the last item of the list.
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);

        // Added before setAdapter, which older Android versions require for list footers.
        levelListView.addFooterView(footerView);

        levelAdapter = new UserLevelAdapter(Level.this, userList);
        levelListView.setAdapter(levelAdapter);
        levelListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // getCount includes the footer row, so this holds when the footer itself is
                    // the last visible row. With 10 users loaded, the count is 11 and the test
                    // passes once position 10 is visible.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)
                            && !footerMoreText.getText().toString().trim()
                                    .equals(FooterText.NO_MORE_TEXT)
                            && isLoading == 0) {
                        pageIndex++;
                        footerLayout.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);
                        new LevelTask().execute();
                        isLoading = 1;

                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the scroll path, a tap loads the next page only when no page request is
                // in flight, and marks one in flight.
                if (!footerMoreText.getText().toString().trim()
                        .equals(FooterText.NO_MORE_TEXT) && isLoading == 0) {
                    pageIndex = pageIndex + 1;
                    footerProgress.setVisibility(View.VISIBLE);
                    footerMoreText.setText(FooterText.LOADING_TEXT);
                    new LevelTask().execute();
                    isLoading = 1;

                }
            }
        });

        // Requests page 1 only after the views and adapter exist, because its callback writes into
        // them.
        loadLevels();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("头衔专区", this);
        titleBar.setBackButton(this);
    }

    /**
     * Fetches the first page (page 1, ten per page) asynchronously. On code 1 it fills the header
     * and list; on any other code it hides the progress layout and shows the server message. A
     * null result leaves the progress layout visible.
     */
    private void loadLevels() {
        HashMap< String, Object > params = new HashMap<>();
        params.put("page", pageIndex);
        params.put("prePage", 10);

        // ServiceInterface.getLevel serves both to encode the request body and as the endpoint
        // passed to postAsync.
        String data = RequestEncoder
                .encode(ServiceInterface.getLevel, params);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                ResultBO result = null;
                // A non-empty response goes through RequestEncoder.decode before parsing, while an
                // empty body is parsed as it is.
                if (!TextUtils.isEmpty(content)) {
                    result = ApiHelper.fromJson(RequestEncoder.decode(content), ResultBO.class);
                } else {
                    result = ApiHelper.fromJson(content, ResultBO.class);
                }
                if (result != null) {
                    if (result.getResultId() == 1) {
                        final UserLevelBO serverData = ApiHelper.fromJson(result.getResultData(), UserLevelBO.class);
                        showUserLevel(serverData);
                        progressLayout.setVisibility(View.GONE);
                    } else {
                        progressLayout.setVisibility(View.GONE);
                        UiUtils.showMessage(Level.this,
                                result.getResultMsg());
                        // Code -10 sends the user to Login and closes this screen.
                        if (result.getResultId() == -10) {
                            UiUtils.startIntent(Level.this, new Intent(
                                    Level.this, Login.class));
                            UiUtils.closeActivity(Level.this);
                        }
                    }
                }
            }
        };
        ApiClient.postAsync(data, ServiceInterface.getLevel, handler);
    }

    /**
     * Fills the header fields and appends the first page of users. Each call adds one ImageView
     * per entry of the user's level list to levelContainer without removing earlier ones, and it
     * is called only from the first-page callback.
     */
    private void showUserLevel(final UserLevelBO mLevelData) {

        // These values come from App.currentUser rather than the response, but the coin text,
        // which comes from mLevelData, is set only when the response has data.
        if (App.currentUser != null) {
            if (!TextUtils.isEmpty(App.currentUser.getUserAvatar())) {
                imageLoader.display(avatarImage, App.currentUser.getUserAvatar());
            }

            if (App.currentUser.getUserLevel() != null && App.currentUser.getUserLevel().size() > 0) {

                for (int i = 0; i < App.currentUser.getUserLevel().size(); i++) {
                    ImageView img = new ImageView(this);
                    // Level "1" gets a star, "2" a moon and "3" a sun. Any other value still adds
                    // an ImageView, but with no background set. The cast expects every entry to be
                    // a LevelNameBO.
                    if (((LevelNameBO) App.currentUser.getUserLevel().get(i)).level.equals("1")) {
                        img.setBackgroundResource(R.drawable.star);
                    } else if (((LevelNameBO) App.currentUser.getUserLevel().get(i)).level.equals("2")) {
                        img.setBackgroundResource(R.drawable.moon);
                    } else if (((LevelNameBO) App.currentUser.getUserLevel().get(i)).level.equals("3")) {
                        img.setBackgroundResource(R.drawable.sun);
                    }
                    levelContainer.addView(img);
                }

            }

            if (mLevelData != null) {
                coinText.setText(mLevelData.getUserExp() + "分");
            }
            rankingText.setText(String.valueOf(App.currentUser.getUserRanking()));
        }

        if (mLevelData != null) {
            nextLevelText.setText("距离下一等级还有" + String.valueOf(mLevelData.getNextLevel() + "分"));

            if (mLevelData.getLevelList() != null && mLevelData.getLevelList().size() > 0) {
                userList.addAll(mLevelData.getLevelList());
                levelAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Loads every page after the first. doInBackground runs the blocking request off the UI
     * thread, and onPostExecute passes the parsed result to handleResult on the UI thread, where
     * the list and footer are updated.
     */
    private class LevelTask extends AsyncTask< Object, String, ResultBO > {
        @Override
        protected ResultBO doInBackground(Object... params) {
            return requestLevels(params);
        }

        @Override
        protected void onPostExecute(final ResultBO result) {
            handleResult(result);
        }

        /**
         * Builds the same request as loadLevels but with the current pageIndex, which the caller
         * has already incremented. The returned body is parsed directly, without
         * RequestEncoder.decode.
         */
        protected ResultBO requestLevels(Object... params) {
            HashMap< String, Object > param = new HashMap<>();
            param.put("page", pageIndex);
            param.put("prePage", 10);
            String data = RequestEncoder.encode(
                    ServiceInterface.getLevel,
                    param);
            String json = ApiClient.postSync(data, ServiceInterface.getLevel);
            return ApiHelper.fromJson(json, ResultBO.class);
        }

        protected void handleResult(final ResultBO result) {
            super.onPostExecute(result);

            // Outcomes: code 1 appends data; code 0 and a null result stop paging through
            // NO_MORE_TEXT, the null case also showing a network message; code -10 shows the
            // message and opens Login, leaving the footer as it is. Any other code changes nothing
            // but the loading flag.
            if (result != null) {
                if (result.getResultId() == 1) {
                    final UserLevelBO serverData = ApiHelper.fromJson(result.getResultData(), UserLevelBO.class);
                    // A success without data, or with an empty or missing list, means the pages
                    // are exhausted. Setting NO_MORE_TEXT is what both the scroll and tap handlers
                    // check to stop further loads.
                    if (serverData != null && serverData.getLevelList() != null
                            && serverData.getLevelList().size() > 0) {
                        userList.addAll(serverData.getLevelList());
                        levelAdapter.notifyDataSetChanged();

                    } else {
                        footerProgress.setVisibility(View.GONE);
                        footerMoreText.setText(FooterText.NO_MORE_TEXT);
                        levelAdapter.notifyDataSetChanged();
                    }
                } else if (result.getResultId() == 0) {// 服务器没有数据
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(FooterText.NO_MORE_TEXT);
                    levelAdapter.notifyDataSetChanged();
                } else if (result.getResultId() == -10) {// 需要登录
                    UiUtils.showMessage(Level.this,
                            result.getResultMsg());
                    UiUtils.startIntent(Level.this, new Intent(
                            Level.this, Login.class));

                }
            } else {
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(FooterText.NO_MORE_TEXT);
                levelAdapter.notifyDataSetChanged();
                UiUtils.showMessage(Level.this,
                        "网络刚才在开小差，检查后再试吧");
            }
            // Reached on every outcome, so the next scroll or tap can request again unless
            // NO_MORE_TEXT has been set.
            isLoading = 0;

        }
    }
}
