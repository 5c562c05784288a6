/*
 * Shows a paged list of discount praise activities and a second, keyword-filtered list, and lets a
 * logged-in user join an activity with coins or turn reminders on and off. Both lists use the same
 * getActivityList2 request: a first load, pull-to-refresh and load-more, each keeping its own page
 * counter and backing list, which is mutated in place under its adapter. Join and reminder actions
 * run as LoadingTask subclasses. Each posts synchronously, then writes the outcome into the row at
 * the given position. The seq and lastActivityId fields are shared between joinActivity's task and
 * the activity so that a retried join reuses its request key. onActivityResult copies state
 * changes back from a detail screen into the same rows.
 */
package com.calmevio.putianapp.activity.discounts;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.discounts.praise.DiscountPraiseExerciseAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.DiscountPraiseExerciseBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.TextAndTimeUtils;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.views.DragListView;
import com.calmevio.putianapp.widget.ConfirmDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Handles its own back and search clicks. It shows either exerciseLayout or searchLayout, never
 * both, and inSearchMode records which one is visible.
 */
public class DiscountPraiseExerciseActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backView;
    private EditText searchEdit;
    private ImageView searchIcon;

    /**
     * Set only by the search icon and cleared only by the back button. While it is true, back
     * returns to the main list instead of closing the screen.
     */
    private boolean inSearchMode;//标识是否在搜索模式下

    private RelativeLayout exerciseLayout;
    private LinearLayout progressLayout;
    private RelativeLayout noDataLayout;
    private DragListView exerciseListView;
    private DiscountPraiseExerciseAdapter exerciseAdapter;
    /**
     * Handed to exerciseAdapter by reference and then only cleared or appended to, never
     * reassigned, so notifyDataSetChanged is enough to show new rows.
     */
    private List<DiscountPraiseExerciseBO> exerciseList = new ArrayList<>();
    /**
     * Number of the last page merged into exerciseList. load-more asks for currentPage + 1 and
     * bumps it only when that page is non-empty.
     */
    private int currentPage = 1;

    private RelativeLayout searchLayout;
    private LinearLayout searchProgressLayout;
    private RelativeLayout searchNoDataLayout;
    private DragListView searchListView;
    private DiscountPraiseExerciseAdapter searchAdapter;
    /**
     * Backing list for searchAdapter, managed like exerciseList but filled by keyword queries.
     */
    private List<DiscountPraiseExerciseBO> searchList = new ArrayList<>();
    /**
     * Page counter for the search list, reset to 1 by searchActivities and by a successful search
     * refresh.
     */
    private int searchPage = 1;

    /**
     * Kept as a field so the two button listeners created in joinActivity can dismiss the same
     * dialog they belong to.
     */
    private ConfirmDialog2 dialog;
    /**
     * Request key sent with a join. It is regenerated only when checkActivityChanged reports a
     * different activity, so retrying the same activity sends the same value.
     */
    private String seq;
    /**
     * Activity id of the join whose seq is current. Zero means no join is pending, so the next
     * join always builds a new seq.
     */
    private int lastActivityId;//用于防止重复提交

    @Override
    protected void initView() {
        //初始化操作
        setContentView(R.layout.activity_discount_praise_exercise);
        // The setup calls must run in this order: initViews looks up the layouts that
        // loadExerciseList changes, and onClick needs searchEdit from initTitleBar.
        initTitleBar();
        initViews();
        loadExerciseList();
    }

    private void initTitleBar() {
        backView = (ImageView) findViewById(R.id.left_titlebar_iv);
        backView.setOnClickListener(this);

        searchEdit = (EditText) findViewById(R.id.search_et);
        searchIcon = (ImageView) findViewById(R.id.search_iv);
        searchIcon.setOnClickListener(this);
    }

    private void initViews() {
        exerciseLayout = (RelativeLayout) findViewById(R.id.discount_exercise_layout);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);

        exerciseListView = (DragListView) findViewById(R.id.discount_exercise_lv);
        // The two adapters are built the same way except for the boolean third argument: false
        // here, true for the search list.
        exerciseAdapter = new DiscountPraiseExerciseAdapter(DiscountPraiseExerciseActivity.this, exerciseList, false);
        exerciseListView.setAdapter(exerciseAdapter);
        // Pull-to-refresh reloads page 1 with an empty keyword, and scrolling to the end appends
        // the next page. Both post the same request as loadExerciseList.
        exerciseListView.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("keyword", "");//关键词
                hashMap.put("page", 1);//页标
                hashMap.put("prePage", 10);//每页数量
                // The parameter map is encoded by RequestEncoder, and the service name is passed
                // both into the encoder and as the target of the async post.
                ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getActivityList2, hashMap), ServiceInterface.getActivityList2, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        //刷新并且替换列表
                        exerciseListView.resetLoadMore();
                        exerciseListView.onRefreshComplete();
                        // Only a non-empty body is decoded. An empty or null one goes straight to
                        // fromJson, and a null result falls through to the network-error message
                        // below.
                        String realContent = !TextUtils.isEmpty(content) ? RequestEncoder.decode(content) : content;
                        ResultBO result = ApiHelper.fromJson(realContent, ResultBO.class);
                        if (result != null) {
                            if (result.getResultId() == 1) {
                                List<DiscountPraiseExerciseBO> tmpList = ApiHelper.fromJsonList(result.getResultData(), new TypeToken<List<DiscountPraiseExerciseBO>>() {
                                }.getType());
                                // The old rows are kept unless the new page has at least one item.
                                // Only then is the list replaced and currentPage set back to 1, so
                                // the next load-more asks for page 2.
                                if (tmpList != null && tmpList.size() > 0) {
                                    currentPage = 1;
                                    exerciseList.clear();
                                    exerciseList.addAll(tmpList);
                                    exerciseAdapter.notifyDataSetChanged();
                                    exerciseListView.setSelection(0);
                                } else {
                                    // An empty page 1 on refresh leaves the current rows on screen
                                    // and only shows a message.
                                    UiUtils.showMessage(DiscountPraiseExerciseActivity.this, "刷新失败！");
                                }
                            } else if (result.getResultId() == 0) {
                                UiUtils.showMessage(DiscountPraiseExerciseActivity.this, "刷新失败！");
                            } else if (result.getResultId() == -10) {
                                UiUtils.showMessage(DiscountPraiseExerciseActivity.this, result.getResultMsg());
                                // Result id -10 opens Login from every request handler in this
                                // class. Only the first-load handler also closes this screen.
                                UiUtils.startIntent(DiscountPraiseExerciseActivity.this, new Intent(DiscountPraiseExerciseActivity.this, Login.class));
                            }
                        } else {
                            UiUtils.showMessage(DiscountPraiseExerciseActivity.this, "网络刚才在开小差，检查后再试吧");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        //刷新失败
                        exerciseListView.onRefreshComplete();
                        UiUtils.showMessage(DiscountPraiseExerciseActivity.this, "网络刚才在开小差，检查后再试吧");
                    }
                });
            }

            @Override
            public void onLoadMore() {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("keyword", "");
                // currentPage is read when the request is built. For example, with pages 1 and 2
                // already loaded, this asks for page 3.
                hashMap.put("page", currentPage + 1);//页标
                hashMap.put("prePage", 10);//每页数量
                ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getActivityList2, hashMap), ServiceInterface.getActivityList2, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        String realContent = !TextUtils.isEmpty(content) ? RequestEncoder.decode(content) : content;
                        ResultBO result = ApiHelper.fromJson(realContent, ResultBO.class);
                        if (result != null) {
                            if (result.getResultId() == 1) {
                                List<DiscountPraiseExerciseBO> tmpList = ApiHelper.fromJsonList(result.getResultData(), new TypeToken<List<DiscountPraiseExerciseBO>>() {
                                }.getType());
                                if (tmpList != null && tmpList.size() > 0) {
                                    // The counter moves only after a non-empty page arrives, so a
                                    // failed or empty load-more retries the same page next time.
                                    currentPage = currentPage + 1;
                                    exerciseList.addAll(tmpList);
                                    exerciseAdapter.notifyDataSetChanged();
                                    // The flag is true only when the page came back shorter than
                                    // the 10 asked for by prePage. For example, 7 items gives true
                                    // and exactly 10 gives false.
                                    if (tmpList.size() < 10) {
                                        exerciseListView.onLoadMoreComplete(true);
                                    } else {
                                        exerciseListView.onLoadMoreComplete(false);
                                    }
                                } else {
                                    // A success with no items completes with false, the same as an
                                    // error, so the end of the list is detected by a short page
                                    // rather than an empty one.
                                    exerciseListView.onLoadMoreComplete(false);
                                }
                            } else if (result.getResultId() == 0) {
                                exerciseListView.onLoadMoreComplete(false);
                                UiUtils.showMessage(DiscountPraiseExerciseActivity.this, result.getResultMsg());
                            } else if (result.getResultId() == -10) {
                                exerciseListView.onLoadMoreComplete(false);
                                UiUtils.showMessage(DiscountPraiseExerciseActivity.this, result.getResultMsg());
                                UiUtils.startIntent(DiscountPraiseExerciseActivity.this, new Intent(DiscountPraiseExerciseActivity.this, Login.class));
                            }
                        } else {
                            exerciseListView.onLoadMoreComplete(false);
                            UiUtils.showMessage(DiscountPraiseExerciseActivity.this, "网络刚才在开小差，检查后再试吧");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        //加载失败
                        exerciseListView.onLoadMoreComplete(false);
                        UiUtils.showMessage(DiscountPraiseExerciseActivity.this, "网络刚才在开小差，检查后再试吧");
                    }
                });
            }
        });

        searchLayout = (RelativeLayout) findViewById(R.id.discount_exercise_search_layout);
        searchProgressLayout = (LinearLayout) findViewById(R.id.search_progress_layout);
        searchNoDataLayout = (RelativeLayout) findViewById(R.id.search_no_data_layout);

        searchListView = (DragListView) findViewById(R.id.discount_exercise_search_lv);
        searchAdapter = new DiscountPraiseExerciseAdapter(DiscountPraiseExerciseActivity.this, searchList, true);
        searchListView.setAdapter(searchAdapter);

        searchListView.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                HashMap<String, Object> hashMap = new HashMap<>();
                // The keyword is read from searchEdit when the refresh happens, not stored from
                // the original search, so whatever text is in the box at that moment is used.
                hashMap.put("keyword", searchEdit.getText().toString().trim());//关键词
                hashMap.put("page", 1);//页标
                hashMap.put("prePage", 10);//每页数量
                ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getActivityList2, hashMap), ServiceInterface.getActivityList2, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        //刷新并且替换列表
                        searchListView.resetLoadMore();
                        searchListView.onRefreshComplete();
                        String realContent = !TextUtils.isEmpty(content) ? RequestEncoder.decode(content) : content;
                        ResultBO result = ApiHelper.fromJson(realContent, ResultBO.class);
                        if (result != null) {
                            if (result.getResultId() == 1) {
                                List<DiscountPraiseExerciseBO> tmpList = ApiHelper.fromJsonList(result.getResultData(), new TypeToken<List<DiscountPraiseExerciseBO>>() {
                                }.getType());
                                if (tmpList != null && tmpList.size() > 0) {
                                    searchPage = 1;
                                    searchList.clear();
                                    searchList.addAll(tmpList);
                                    searchAdapter.notifyDataSetChanged();
                                    searchListView.setSelection(0);
                                } else {
                                    UiUtils.showMessage(DiscountPraiseExerciseActivity.this, "刷新失败！");
                                }
                            } else if (result.getResultId() == 0) {
                                UiUtils.showMessage(DiscountPraiseExerciseActivity.this, "刷新失败！");
                            } else if (result.getResultId() == -10) {
                                UiUtils.showMessage(DiscountPraiseExerciseActivity.this, result.getResultMsg());
                                UiUtils.startIntent(DiscountPraiseExerciseActivity.this, new Intent(DiscountPraiseExerciseActivity.this, Login.class));
                            }
                        } else {
                            UiUtils.showMessage(DiscountPraiseExerciseActivity.this, "网络刚才在开小差，检查后再试吧");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        //刷新失败
                        searchListView.onRefreshComplete();
                        UiUtils.showMessage(DiscountPraiseExerciseActivity.this, "网络刚才在开小差，检查后再试吧");
                    }
                });
            }

            @Override
            public void onLoadMore() {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("keyword", searchEdit.getText().toString().trim());
                // Like the main list's load-more, but it uses searchPage and the current text in
                // searchEdit.
                hashMap.put("page", searchPage + 1);//页标
                hashMap.put("prePage", 10);//每页数量
                ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getActivityList2, hashMap), ServiceInterface.getActivityList2, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        String realContent = !TextUtils.isEmpty(content) ? RequestEncoder.decode(content) : content;
                        ResultBO result = ApiHelper.fromJson(realContent, ResultBO.class);
                        if (result != null) {
                            if (result.getResultId() == 1) {
                                List<DiscountPraiseExerciseBO> tmpList = ApiHelper.fromJsonList(result.getResultData(), new TypeToken<List<DiscountPraiseExerciseBO>>() {
                                }.getType());
                                if (tmpList != null && tmpList.size() > 0) {
                                    // searchPage advances only on a non-empty page, so a failed
                                    // load-more asks for the same page again.
                                    searchPage = searchPage + 1;
                                    searchList.addAll(tmpList);
                                    searchAdapter.notifyDataSetChanged();
                                    if (tmpList.size() < 10) {
                                        searchListView.onLoadMoreComplete(true);
                                    } else {
                                        searchListView.onLoadMoreComplete(false);
                                    }
                                } else {
                                    searchListView.onLoadMoreComplete(false);
                                }
                            } else if (result.getResultId() == 0) {
                                searchListView.onLoadMoreComplete(false);
                                UiUtils.showMessage(DiscountPraiseExerciseActivity.this, result.getResultMsg());
                            } else if (result.getResultId() == -10) {
                                searchListView.onLoadMoreComplete(false);
                                UiUtils.showMessage(DiscountPraiseExerciseActivity.this, result.getResultMsg());
                                UiUtils.startIntent(DiscountPraiseExerciseActivity.this, new Intent(DiscountPraiseExerciseActivity.this, Login.class));
                            }
                        } else {
                            searchListView.onLoadMoreComplete(false);
                            UiUtils.showMessage(DiscountPraiseExerciseActivity.this, "网络刚才在开小差，检查后再试吧");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        //加载失败
                        searchListView.onLoadMoreComplete(false);
                        UiUtils.showMessage(DiscountPraiseExerciseActivity.this, "网络刚才在开小差，检查后再试吧");
                    }
                });
            }
        });
    }

    private void loadExerciseList() {
        // The spinner is shown while the list and the empty view are hidden. Each callback below
        // hides the spinner and shows exactly one of the other two.
        progressLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        exerciseListView.setVisibility(View.GONE);
        // Resetting to 1 here means a later load-more always continues from page 2 after a fresh
        // first load.
        currentPage = 1;

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("keyword", "");//关键词
        hashMap.put("page", currentPage);//页标
        hashMap.put("prePage", 10);//每页数量
        ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getActivityList2, hashMap), ServiceInterface.getActivityList2, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // The spinner is hidden before parsing, so it disappears on every success path,
                // including a body that does not parse.
                progressLayout.setVisibility(View.GONE);
                String realContent = !TextUtils.isEmpty(content) ? RequestEncoder.decode(content) : content;
                ResultBO result = ApiHelper.fromJson(realContent, ResultBO.class);
                if (result != null) {
                    if (result.getResultId() == 1) {
                        List<DiscountPraiseExerciseBO> tmpList = ApiHelper.fromJsonList(result.getResultData(), new TypeToken<List<DiscountPraiseExerciseBO>>() {
                        }.getType());
                        // The list view becomes visible only when at least one row arrived.
                        // Otherwise it stays hidden and noDataLayout is shown.
                        if (tmpList != null && tmpList.size() > 0) {
                            exerciseListView.setVisibility(View.VISIBLE);
                            exerciseList.clear();
                            exerciseList.addAll(tmpList);
                            exerciseAdapter.notifyDataSetChanged();
                            exerciseListView.setSelection(0);
                        } else {
                            // An empty first page is treated like a failure: the no-data view is
                            // shown together with the network message.
                            noDataLayout.setVisibility(View.VISIBLE);
                            UiUtils.showMessage(DiscountPraiseExerciseActivity.this, "网络刚才在开小差，检查后再试吧");
                        }
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                        UiUtils.showMessage(DiscountPraiseExerciseActivity.this, result.getResultMsg());
                        // On -10 this handler also closes the screen after opening Login, unlike
                        // the refresh and search handlers, which leave it open.
                        if (result.getResultId() == -10) {
                            UiUtils.startIntent(DiscountPraiseExerciseActivity.this, new Intent(DiscountPraiseExerciseActivity.this, Login.class));
                            UiUtils.closeActivity(DiscountPraiseExerciseActivity.this);
                        }
                    }
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    UiUtils.showMessage(DiscountPraiseExerciseActivity.this, "网络刚才在开小差，检查后再试吧");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // The failure path sets the same end state as an unparsable reply: spinner hidden
                // and no-data view shown.
                progressLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                UiUtils.showMessage(DiscountPraiseExerciseActivity.this, "网络刚才在开小差，检查后再试吧");
                super.onFailure(error, content);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The only views given this listener are the back arrow and the search icon, set up in
        // initTitleBar.
        switch (view.getId()) {
            case R.id.left_titlebar_iv:
                // The search text is cleared on the way out, so a later refresh or load-more on
                // the hidden search list would send an empty keyword.
                if (inSearchMode) {
                    //如果在搜索模式下恢复原状
                    inSearchMode = false;
                    searchEdit.setText("");
                    UiUtils.hideKeyboard(searchEdit);
                    searchLayout.setVisibility(View.GONE);
                    exerciseLayout.setVisibility(View.VISIBLE);
                } else {
                    UiUtils.closeActivity(this);
                }
                break;
            case R.id.search_iv:
                // A keyword that is blank after trimming does not switch modes. Only a message is
                // shown and the current layout stays.
                if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                    UiUtils.showMessage(this, "请输入搜索的天天活动名称");
                } else {
                    //开始搜索
                    inSearchMode = true;
                    UiUtils.hideKeyboard(searchEdit);
                    searchLayout.setVisibility(View.VISIBLE);
                    exerciseLayout.setVisibility(View.GONE);
                    // Load-more is reset before the new query so that an end-of-list state from a
                    // previous search does not block paging for this one.
                    searchListView.resetLoadMore();
                    searchActivities();
                }
                break;
        }
    }

    /**
     * 搜索活动
     */
    private void searchActivities() {
        // Mirrors loadExerciseList for the search views: spinner on, the others hidden, and the
        // page counter back to 1.
        searchProgressLayout.setVisibility(View.VISIBLE);
        searchNoDataLayout.setVisibility(View.GONE);
        searchListView.setVisibility(View.GONE);
        searchPage = 1;

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("keyword", searchEdit.getText().toString().trim());//关键词
        hashMap.put("page", searchPage);//页标
        hashMap.put("prePage", 10);//每页数量
        ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getActivityList2, hashMap), ServiceInterface.getActivityList2, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                searchProgressLayout.setVisibility(View.GONE);
                String realContent = !TextUtils.isEmpty(content) ? RequestEncoder.decode(content) : content;
                ResultBO result = ApiHelper.fromJson(realContent, ResultBO.class);
                if (result != null) {
                    if (result.getResultId() == 1) {
                        List<DiscountPraiseExerciseBO> tmpList = ApiHelper.fromJsonList(result.getResultData(), new TypeToken<List<DiscountPraiseExerciseBO>>() {
                        }.getType());
                        if (tmpList != null && tmpList.size() > 0) {
                            searchListView.setVisibility(View.VISIBLE);
                            searchList.clear();
                            searchList.addAll(tmpList);
                            searchAdapter.notifyDataSetChanged();
                            searchListView.setSelection(0);
                        } else {
                            searchNoDataLayout.setVisibility(View.VISIBLE);
                            UiUtils.showMessage(DiscountPraiseExerciseActivity.this, "网络刚才在开小差，检查后再试吧");
                        }
                    } else {
                        searchNoDataLayout.setVisibility(View.VISIBLE);
                        UiUtils.showMessage(DiscountPraiseExerciseActivity.this, result.getResultMsg());
                        // On -10 Login is opened, but this screen stays open, unlike the first
                        // load of the main list.
                        if (result.getResultId() == -10) {
                            UiUtils.startIntent(DiscountPraiseExerciseActivity.this, new Intent(DiscountPraiseExerciseActivity.this, Login.class));
                        }
                    }
                } else {
                    searchNoDataLayout.setVisibility(View.VISIBLE);
                    UiUtils.showMessage(DiscountPraiseExerciseActivity.this, "网络刚才在开小差，检查后再试吧");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                searchProgressLayout.setVisibility(View.GONE);
                searchNoDataLayout.setVisibility(View.VISIBLE);
                UiUtils.showMessage(DiscountPraiseExerciseActivity.this, "网络刚才在开小差，检查后再试吧");
                super.onFailure(error, content);
            }
        });
    }

    /**
     * 参与活动
     *
     * @param coinCost 活动所需的惠币
     */
    public void joinActivity(int position, int coinCost, int activityId, boolean isSearch) {
        // A user counts as logged in only when currentUser exists and has a positive id. Otherwise
        // the Login screen is opened and nothing is posted.
        if (App.currentUser != null && App.currentUser.getUserId() > 0) {
            String coin = App.currentUser.getDiscountCoin();
            int coinInt = 0;
            // A balance that is blank after trimming counts as 0 coins, so any positive cost then
            // takes the shortage branch.
            if (!TextUtils.isEmpty(coin.trim())) {
                coinInt = Integer.parseInt(coin.trim());
            }
            // Joining needs at least coinCost coins: with a balance of 10 and a cost of 10 the
            // dialog is shown, and a smaller balance shows the shortage message instead.
            if (coinInt >= coinCost) {
                // position, activityId and isSearch are captured by the confirm listener and
                // passed to the task only after the user taps the first button.
                dialog = new ConfirmDialog2(DiscountPraiseExerciseActivity.this, "参与活动", "仅需" + coinCost + "个惠币即可参与此活动", "", "", "确定"
                        , "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // The task is created only after the dialog is dismissed. The two string
                        // resources are passed to LoadingTask along with the row coordinates the
                        // result will update.
                        JoinActivityTask joinActivityTask = new JoinActivityTask(DiscountPraiseExerciseActivity.this, R.string.posting_data, R.string.posting_data_fail, position, activityId, isSearch);
                        joinActivityTask.execute();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                UiUtils.showMessage(DiscountPraiseExerciseActivity.this, "对不起，您的惠币不足");
            }
        } else {
            UiUtils.startIntent(DiscountPraiseExerciseActivity.this, new Intent(DiscountPraiseExerciseActivity.this, Login.class));
            UiUtils.showMessage(DiscountPraiseExerciseActivity.this, "请先登录！");
        }
    }

    /**
     * Called once any join reply parses, so the next join, even for the same activity, gets a
     * fresh seq.
     */
    private void resetLastActivityId() {
        lastActivityId = 0;
    }

    /**
     * Returns true and records the id when it differs from the last one. For example, joining
     * activity 42 after a reset gives true, and joining 42 again with no parsed reply in between
     * gives false, so the old seq is reused.
     */
    private boolean checkActivityChanged(int activityId) {
        if (lastActivityId == activityId) {
            //与上次是同一活动，沿用上次的seq
            return false;
        } else {
            lastActivityId = activityId;
            return true;
        }
    }

    /**
     * 请求参与活动
     */
    private class JoinActivityTask extends LoadingTask {
        /**
         * Row coordinates for the reply: position indexes exerciseList or searchList depending on
         * isSearch, and activityId is what gets posted.
         */
        private int position;
        private boolean isSearch;
        private int activityId;

        public JoinActivityTask(Context context, int loadingRes, int failRes, int position, int activityId, boolean isSearch) {
            super(context, loadingRes, failRes);
            this.position = position;
            this.activityId = activityId;
            this.isSearch = isSearch;
        }

        /**
         * Builds a one-unit join request and posts it synchronously. It returns null if fromJson
         * cannot produce a ResultBO.
         */
        protected ResultBO requestJoin(Object... params) {
            //发起HTTP REQUEST
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("activity_id", activityId);
            hashMap.put("buy_num", 1);
            // When the activity changed, seq is built from the current timestamp, the user id and
            // a random code and then stored. Otherwise the stored seq is sent again.
            if (checkActivityChanged(activityId)) {
                seq = TextAndTimeUtils.getCurrentTimestamp() + App.currentUser.getUserId() + TextAndTimeUtils.generateRandomCode();
                hashMap.put("seq", seq);
            } else {
                hashMap.put("seq", seq);
            }
            // postSync blocks until the reply arrives, which is why this runs from doInBackground
            // and not from the dialog's click listener.
            String resultString = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.joinDiscountPraiseActivity, hashMap), ServiceInterface.joinDiscountPraiseActivity);
            return ApiHelper.fromJson(resultString, ResultBO.class);
        }

        @Override
        public void onResult(Object obj) {
            ResultBO result = (ResultBO) obj;
            handleResult(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestJoin(params);
        }

        /**
         * A null result changes nothing, and lastActivityId is kept, so a retry of the same
         * activity sends the same seq.
         */
        public void handleResult(ResultBO result) {
            if (result != null) {
                // Cleared for every parsed reply, success or not, so only an unparsed reply keeps
                // the old seq for the next attempt.
                resetLastActivityId();
                if (result.getResultId() == 1) {
                    if (!isSearch) {
                        // position was captured when the dialog opened. The bound check skips the
                        // update if the list has since shrunk, but a replaced list of the same
                        // size still gets the count added to whatever row is now there.
                        if (position < exerciseList.size()) {
                            exerciseList.get(position).activity_join++;
                            exerciseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (position < searchList.size()) {
                            searchList.get(position).activity_join++;
                            searchAdapter.notifyDataSetChanged();
                        }
                    }
                    UiUtils.showMessage(DiscountPraiseExerciseActivity.this, result.getResultMsg());
                } else {
                    UiUtils.showMessage(DiscountPraiseExerciseActivity.this, result.getResultMsg());
                    if (result.getResultId() == -10) {
                        UiUtils.startIntent(DiscountPraiseExerciseActivity.this, new Intent(DiscountPraiseExerciseActivity.this, Login.class));
                    }
                }
            }
        }
    }

    /**
     * 设置提醒
     */
    public void addRemind(int position, int activityId, boolean isSearch) {
        // Posts an addRemind request for activityId. position and isSearch pick which row is
        // marked on success.
        AddRemindTask addRemindTask = new AddRemindTask(DiscountPraiseExerciseActivity.this, R.string.posting_data, R.string.posting_data_fail, position, activityId, isSearch);
        addRemindTask.execute();
    }

    /**
     * Same structure as JoinActivityTask, but with no seq, and on success it also updates the
     * stored push tags.
     */
    private class AddRemindTask extends LoadingTask {
        private int position;
        private boolean isSearch;
        private int activityId;

        public AddRemindTask(Context context, int loadingRes, int failRes, int position, int activityId, boolean isSearch) {
            super(context, loadingRes, failRes);
            this.position = position;
            this.activityId = activityId;
            this.isSearch = isSearch;
        }

        /**
         * Sends only activity_id, synchronously, and returns the parsed reply or null.
         */
        protected ResultBO requestAddRemind(Object... params) {
            //发起HTTP REQUEST
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("activity_id", activityId);
            String resultString = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.addRemind, hashMap), ServiceInterface.addRemind);
            return ApiHelper.fromJson(resultString, ResultBO.class);
        }

        @Override
        public void onResult(Object obj) {
            ResultBO result = (ResultBO) obj;
            handleResult(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestAddRemind(params);
        }

        public void handleResult(ResultBO result) {
            // A null reply is ignored. On success the tag "activity_<id>" is added to the locally
            // stored tag set, which is saved first and then passed in full to JPush setTags, whose
            // callback does nothing.
            if (result != null) {
                if (result.getResultId() == 1) {
                    //保存用户的推送标签
                    Set<String> set = TencentTokenStore.getTags(DiscountPraiseExerciseActivity.this);
                    set.add("activity_" + activityId);
                    TencentTokenStore.saveTags(DiscountPraiseExerciseActivity.this, set);
                    JPushInterface.setTags(DiscountPraiseExerciseActivity.this, set, new TagAliasCallback() {
                        @Override
                        public void gotResult(int i, String s, Set<String> set) {

                        }
                    });

                    //修改UI
                    if (!isSearch) {
                        // The row is marked as reminded only if position is still within the list
                        // it came from.
                        if (position < exerciseList.size()) {
                            exerciseList.get(position).is_remind = 1;
                            exerciseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (position < searchList.size()) {
                            searchList.get(position).is_remind = 1;
                            searchAdapter.notifyDataSetChanged();
                        }
                        // After a change from search results, the first main-list row with the
                        // same id is also marked, then the loop stops, so both lists agree.
                        for (DiscountPraiseExerciseBO exercise : exerciseList) {
                            if (exercise != null) {
                                if (exercise.id == activityId) {
                                    exercise.is_remind = 1;
                                    exerciseAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }

                    UiUtils.showMessage(DiscountPraiseExerciseActivity.this, result.getResultMsg());
                } else {
                    UiUtils.showMessage(DiscountPraiseExerciseActivity.this, result.getResultMsg());
                    if (result.getResultId() == -10) {
                        UiUtils.startIntent(DiscountPraiseExerciseActivity.this, new Intent(DiscountPraiseExerciseActivity.this, Login.class));
                    }
                }
            }
        }
    }

    /**
     * 删除提醒
     */
    public void delRemind(int position, int activityId, boolean isSearch) {
        // Posts a delRemind request. This is the counterpart of addRemind, with the same position
        // and list rules.
        DelRemindTask delRemindTask = new DelRemindTask(DiscountPraiseExerciseActivity.this, R.string.posting_data, R.string.posting_data_fail, position, activityId, isSearch);
        delRemindTask.execute();
    }

    /**
     * Same structure as AddRemindTask, except that on success it removes the tag and sets
     * is_remind back to 0.
     */
    private class DelRemindTask extends LoadingTask {
        private int position;
        private boolean isSearch;
        private int activityId;

        public DelRemindTask(Context context, int loadingRes, int failRes, int position, int activityId, boolean isSearch) {
            super(context, loadingRes, failRes);
            this.position = position;
            this.activityId = activityId;
            this.isSearch = isSearch;
        }

        protected ResultBO requestDelRemind(Object... params) {
            //发起HTTP REQUEST
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("activity_id", activityId);
            String resultString = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.delRemind, hashMap), ServiceInterface.delRemind);
            return ApiHelper.fromJson(resultString, ResultBO.class);
        }

        @Override
        public void onResult(Object obj) {
            ResultBO result = (ResultBO) obj;
            handleResult(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestDelRemind(params);
        }

        public void handleResult(ResultBO result) {
            if (result != null) {
                if (result.getResultId() == 1) {
                    //保存用户的推送标签
                    Set<String> set = TencentTokenStore.getTags(DiscountPraiseExerciseActivity.this);
                    // Removing a tag that is not in the set leaves the set unchanged, and the full
                    // set is still saved and sent to JPush.
                    set.remove("activity_" + activityId);
                    TencentTokenStore.saveTags(DiscountPraiseExerciseActivity.this, set);
                    JPushInterface.setTags(DiscountPraiseExerciseActivity.this, set, new TagAliasCallback() {
                        @Override
                        public void gotResult(int i, String s, Set<String> set) {

                        }
                    });

                    //修改UI
                    if (!isSearch) {
                        if (position < exerciseList.size()) {
                            exerciseList.get(position).is_remind = 0;
                            exerciseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (position < searchList.size()) {
                            searchList.get(position).is_remind = 0;
                            searchAdapter.notifyDataSetChanged();
                        }
                        // As in AddRemindTask, a change from search results is also copied to the
                        // first matching row in exerciseList.
                        for (DiscountPraiseExerciseBO exercise : exerciseList) {
                            if (exercise != null) {
                                if (exercise.id == activityId) {
                                    exercise.is_remind = 0;
                                    exerciseAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }

                    UiUtils.showMessage(DiscountPraiseExerciseActivity.this, result.getResultMsg());
                } else {
                    UiUtils.showMessage(DiscountPraiseExerciseActivity.this, result.getResultMsg());
                    if (result.getResultId() == -10) {
                        UiUtils.startIntent(DiscountPraiseExerciseActivity.this, new Intent(DiscountPraiseExerciseActivity.this, Login.class));
                    }
                }
            }
        }
    }

    /**
     * Applies changes reported by a screen started with request code 11 and answered with result
     * code 1111. Any other pair, or null data, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11 && resultCode == 1111) {
            if (data != null) {
                // A missing position extra defaults to 0 and a missing is_search defaults to
                // false, so such a reply updates the first main-list row.
                int position = data.getIntExtra("position", 0);
                boolean isSearch = data.getBooleanExtra("is_search", false);
                if (isSearch) {
                    if (position < searchList.size() && searchList.get(position) != null) {
                        int waitStartEnd = data.getIntExtra("wait_start_end", 0);
                        int isRemind = data.getIntExtra("is_remind", 0);
                        int nowTime = data.getIntExtra("now_time", 0);
                        // wait_start_end chooses what is copied: 1 copies is_remind, 2 copies
                        // now_time into current_time, and 3 copies now_time and sets
                        // activity_storage to 0. Any other value changes nothing.
                        if (waitStartEnd == 1) {
                            searchList.get(position).is_remind = isRemind;
                            searchAdapter.notifyDataSetChanged();
                        } else if (waitStartEnd == 2) {
                            searchList.get(position).current_time = nowTime;
                            searchAdapter.notifyDataSetChanged();
                        } else if (waitStartEnd == 3) {
                            searchList.get(position).current_time = nowTime;
                            searchList.get(position).activity_storage = 0;
                            searchAdapter.notifyDataSetChanged();
                        }
                        // For a search row, the same change is also applied to the first main-list
                        // row with that activity_id, and the loop stops after that row.
                        int activityId = data.getIntExtra("activity_id", 0);
                        for (DiscountPraiseExerciseBO exercise : exerciseList) {
                            if (exercise != null) {
                                if (exercise.id == activityId) {
                                    if (waitStartEnd == 1) {
                                        exercise.is_remind = isRemind;
                                        exerciseAdapter.notifyDataSetChanged();
                                    } else if (waitStartEnd == 2) {
                                        exercise.current_time = nowTime;
                                        exerciseAdapter.notifyDataSetChanged();
                                    } else if (waitStartEnd == 3) {
                                        exercise.current_time = nowTime;
                                        exercise.activity_storage = 0;
                                        exerciseAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // For a main-list row only exerciseList is updated. Matching rows in
                    // searchList are not touched.
                    if (position < exerciseList.size() && exerciseList.get(position) != null) {
                        int waitStartEnd = data.getIntExtra("wait_start_end", 0);
                        int nowTime = data.getIntExtra("now_time", 0);
                        int isRemind = data.getIntExtra("is_remind", 0);
                        if (waitStartEnd == 1) {
                            exerciseList.get(position).is_remind = isRemind;
                            exerciseAdapter.notifyDataSetChanged();
                        } else if (waitStartEnd == 2) {
                            exerciseList.get(position).current_time = nowTime;
                            exerciseAdapter.notifyDataSetChanged();
                        } else if (waitStartEnd == 3) {
                            exerciseList.get(position).current_time = nowTime;
                            exerciseList.get(position).activity_storage = 0;
                            exerciseAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }
}
