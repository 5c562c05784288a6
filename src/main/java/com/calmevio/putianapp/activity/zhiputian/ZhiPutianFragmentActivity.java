/*
 * Shows a paged list of questions from the getQuestionList service, filtered by a status menu, a
 * sort menu and a keyword pushed in by the host. The first page is fetched asynchronously by
 * loadQuestions, which replaces the whole list; later pages are fetched by LoadQuestionsTask and
 * appended, triggered either by tapping the list footer or by scrolling to the end. Both request
 * paths read the same page, status, sortId and keyword fields and write into the same questions
 * list that backs the adapter. The two popup menus only change status or sortId and then call
 * loadQuestions. The host uses the FragmentListener methods to change the keyword or bump counters
 * on a row by its index.
 */
package com.calmevio.putianapp.activity.zhiputian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.c.a.a.d;
import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.adapter.PopListAdapter;
import com.calmevio.putianapp.adapter.QuestionAdapter;
import com.calmevio.putianapp.fragment.FragmentListener;
import com.calmevio.putianapp.model.DefaultBO;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZhiPutianFragmentActivity extends Fragment implements OnClickListener, OnScrollListener, FragmentListener {

    private Context context;
    private ListView questionListView;
    private BaseAdapter questionAdapter;
    // 状态的数据源
    private List<DefaultBO> statusOptions = new ArrayList<DefaultBO>();
    // 排序的数据源
    private List<DefaultBO> sortOptions = new ArrayList<DefaultBO>();
    //加载更多布局
    private View footerView;
    private LinearLayout footerLayout, progressLayout;
    //加载更多布局上的进度条
    private ProgressBar footerProgressBar, popupProgressBar;
    //加载更多布局上的文字
    private TextView footerTextView;
    //弹出菜单的状态Layout，可看做headerLayout页面头
    private RelativeLayout statusLayout, sortLayout, noDataLayout;
    //弹出框
    private PopupWindow statusPopupWindow, sortPopupWindow;
    //弹出框的列表content
    private ListView statusListView, sortListView;
    //弹出框的适配器
    private PopListAdapter listAdapter;
    private TextView statusTextView, sortTextView;
    private ImageView statusImageView, sortImageView;
    //状态标记。默认为 -1(全部)；=0未解决；=1已解决。
    private int status = -1;
    private d requestClient;
    /**
     * Backing list owned by this fragment and handed to QuestionAdapter: loadQuestions clears and
     * refills it, LoadQuestionsTask appends to it, and the listener methods edit entries in place,
     * so an index here matches a row position in the list.
     */
    private List<QuestionBO> questions = new ArrayList<QuestionBO>();
    //当前页码。默认为 1
    private int page = 1;
    /**
     * Starts at 0 until a sort option is picked; the sort menu then maps menu positions 0, 1 and 2
     * to the values 1, 2 and 3.
     */
    private int sortId;
    /**
     * Used as a 0/1 flag: onScrollStateChanged sets it to 1 after starting a page request, and
     * LoadQuestionsTask.onPostExecute puts it back to 0.
     */
    private int isLoadingMore = 0;
    private ServiceInterface apiService;
    private View rootView;
    private String keyword;
    private LinearLayout loadingLayout;
    /**
     * Static, so the last tapped row position outlives this fragment instance.
     */
    public static int selectedIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        requestClient = new d();
        // The inflated view is cached in a field, so the inflate, the view setup and the first
        // fetch happen only on the first call; when the fragment's view is recreated, the old list
        // and its data come back without a new request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.zhi_putian_tab_layout, null);
            initViews(rootView);
            loadQuestions();
        }
        // A cached view can still be attached to its previous container, and adding a view that
        // already has a parent throws IllegalStateException, so it is detached before being
        // returned.
        ViewGroup mViewGroup = (ViewGroup) rootView.getParent();
        if (mViewGroup != null) {
            mViewGroup.removeView(rootView);

        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking needs each onPageStart to be matched by an onPageEnd with the same
        // name, which onPause supplies.
        MobclickAgent.onPageStart("MainScreen"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    /**
     * 初始化View 方法
     */
    @SuppressLint("InflateParams")
    private void initViews(View view) {
        progressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.layout_no_data);

        statusLayout = (RelativeLayout) view.findViewById(R.id.question_state_layout);
        statusTextView = (TextView) view.findViewById(R.id.questions_state_tv);
        statusImageView = (ImageView) view.findViewById(R.id.questions_state_iv);

        sortLayout = (RelativeLayout) view.findViewById(R.id.sort_layout);
        sortTextView = (TextView) view.findViewById(R.id.sort_tv);
        sortImageView = (ImageView) view.findViewById(R.id.sort_iv);

        questionListView = (ListView) view.findViewById(R.id.listView);
        //初始化listView的底部
        footerView = LayoutInflater.from(context).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerTextView = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
        questionListView.addFooterView(footerView);
        //列表的点击事件
        questionListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew.class);
                // The tapped question goes to the detail screen as a Serializable extra under the
                // key "data".
                intent.putExtra("data",(Serializable)questions.get(position));
                //点击的当前位置
                selectedIndex = position;
                UiUtils.startIntent((Activity) context, intent);

            }
        });
        questionListView.setOnScrollListener(this);
        //加载更多数据
        footerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer text also acts as the end-of-data flag: once it reads NO_MORE, taps
                // do nothing. Otherwise page is advanced before the task starts, so after the
                // first load (page 1) a tap requests page 2.
                if (!footerTextView.getText().toString().trim().equals(FooterText.NO_MORE)) {
                    page++;
                    footerProgressBar.setVisibility(View.VISIBLE);
                    footerTextView.setText(FooterText.LOADING);
                    new LoadQuestionsTask().execute();
                }
            }
        });
        // The adapter is created here but is attached to the list only after the first load that
        // returns at least one question.
        questionAdapter = new QuestionAdapter(context, requestClient, questions);
        sortLayout.setOnClickListener(this);
        statusLayout.setOnClickListener(this);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Resets to page 1 and replaces the whole list with the result, using the current keyword,
     * sortId and status. Both filter popups and onKeywordChanged come through here, so changing any
     * filter starts paging from the top again.
     */
    private void loadQuestions() {
        // Page is reset here as well as in the menu handlers, so a keyword change also restarts
        // paging from page 1.
        page = 1;
        progressLayout.setVisibility(View.VISIBLE);
        questionListView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Only this first-page request sends categoryId; LoadQuestionsTask leaves it out.
        params.put("categoryId", 0);
        if (keyword != null) {
            params.put("keyword", keyword);
        } else {
            params.put("keyword", "");
        }
        params.put("page", page);
        // Ten questions per page, the same size that LoadQuestionsTask requests.
        params.put("prePage", 10);
        params.put("sortId", sortId);
        params.put("status", status);

        apiService = ServiceInterface.getQuestionList;
        ApiClient.postAsync(RequestEncoder.encode(apiService, params), apiService, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // The spinner is hidden and the body decoded only for a non-empty response; an
                // empty body is passed to fromJson as it is.
                if (!TextUtils.isEmpty(content)) {
                    progressLayout.setVisibility(View.GONE);
                    questionListView.setVisibility(View.VISIBLE);
                    content = RequestEncoder.decode(content);
                }
                ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
                if (result != null) {
                    // resultId 1 means data was returned, 0 leads to the no-data view with the
                    // server's message, and -10 shows the message and opens the login screen; any
                    // other id changes nothing beyond the views already switched above.
                    if (result.getResultId() == 1) {
                        List<QuestionBO> list = ApiHelper.fromJsonList(result.getResultData(), new TypeToken<List<QuestionBO>>() {
                        }.getType());
                        if (list != null && list.size() > 0) {
                            questions.clear();
                            questions.addAll(list);
                            questionAdapter.notifyDataSetChanged();
                            // Setting the adapter again on every successful first-page load also
                            // scrolls the list back to the top.
                            questionListView.setAdapter(questionAdapter);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                            progressLayout.setVisibility(View.GONE);
                            UiUtils.showMessage(context, "暂无数据");
                        }
                    } else if (result.getResultId() == 0) {
                        questionListView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        UiUtils.showMessage(context, result.getResultMsg());
                    } else if (result.getResultId() == -10) {
                        UiUtils.showMessage(context, result.getResultMsg());
                        UiUtils.startIntent((Activity) context, new Intent(context, Login.class));
                    }

                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧 ");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧 ");
                noDataLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    //显示状态的菜单（全部、未解决、已解决）
    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    protected void showStatusPopup(final View parent) {
        // The popup and its options are built only once and reused on later taps, so
        // initStatusOptions runs once and the menu entries are not added again.
        if (statusPopupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            //状态的content
            final View popupWindow = layoutInflater.inflate(R.layout.pop_list, null);
            statusListView = (ListView) popupWindow.findViewById(R.id.listview);

            // listAdapter must be assigned before initStatusOptions runs, because that method
            // calls notifyDataSetChanged on this field.
            listAdapter = new PopListAdapter(context, statusOptions, 0);
            popupProgressBar = (ProgressBar) popupWindow.findViewById(R.id.pop_pb);
            popupProgressBar.setVisibility(View.GONE);
            statusListView.setVisibility(View.VISIBLE);

            initStatusOptions();

            statusListView.setAdapter(listAdapter);

            statusPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        statusImageView.setBackgroundResource(R.drawable.filterbar_up);
        statusTextView.setTextColor(context.getResources().getColor(R.color.orange));

        // On dismiss, whether from a selection or a tap outside, the arrow and the text colour go
        // back to their closed state.
        statusPopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                statusImageView.setBackgroundResource(R.drawable.filterbar_down);
                statusTextView.setTextColor(context.getResources().getColor(R.color.right_normal));
            }
        });

        statusListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // The chosen option gets isFlag 1 and every other option gets 2.
                for (int i = 0; i < statusOptions.size(); i++) {
                    if (i == position) {
                        statusOptions.get(i).setIsFlag(1);
                    } else {
                        statusOptions.get(i).setIsFlag(2);
                    }
                }
                page = 1;
                // Maps menu positions to the status values used by the service: 0 to -1 (all), 1
                // to 0 (unresolved) and 2 to 1 (resolved).
                if (position == 0) { //全部
                    status = -1;
                } else if (position == 1) { //未解决
                    status = 0;
                } else if (position == 2) { // 已解决
                    status = 1;
                }
                statusTextView.setText(statusOptions.get(position).getName());
                // Replacing a NO_MORE footer text with LOADING lets footer taps and scroll paging
                // work again for the new filter.
                footerTextView.setText(FooterText.LOADING);
                loadQuestions();
                statusPopupWindow.dismiss();
            }
        });

        // A focusable popup that accepts outside touches and has a non-null background closes when
        // the user taps outside it; on older platform versions the background is what makes this
        // work.
        statusPopupWindow.setFocusable(true);
        statusPopupWindow.setOutsideTouchable(true);
        statusPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        statusPopupWindow.showAsDropDown(statusLayout, 0, 0);
    }

    //显示排序菜单的操作，热门回答、最新发布、悬赏最高
    @SuppressLint("InflateParams")
    private void showSortPopup(final View parent) {
        if (sortPopupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View popupWindow = layoutInflater.inflate(R.layout.pop_list, null);
            sortListView = (ListView) popupWindow.findViewById(R.id.listview);
            popupProgressBar = (ProgressBar) popupWindow.findViewById(R.id.pop_pb);

            popupProgressBar.setVisibility(View.GONE);

            // listAdapter is shared by both menus, so opening the sort menu for the first time
            // replaces the status menu's adapter in this field.
            listAdapter = new PopListAdapter(context, sortOptions, 0);

            initSortOptions();

            sortListView.setAdapter(listAdapter);

            sortListView.setVisibility(View.VISIBLE);

            sortPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        sortImageView.setBackgroundResource(R.drawable.filterbar_up);
        sortTextView.setTextColor(context.getResources().getColor(R.color.orange));

        sortPopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                sortImageView.setBackgroundResource(R.drawable.filterbar_down);
                sortTextView.setTextColor(context.getResources().getColor(R.color.right_normal));
            }
        });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                for (int i = 0; i < sortOptions.size(); i++) {
                    if (i == position) {
                        sortOptions.get(i).setIsFlag(1);
                    } else {
                        sortOptions.get(i).setIsFlag(2);
                    }
                }
                page = 1;
                // Maps menu positions 0, 1 and 2 to sortId 1, 2 and 3 in the request.
                if (position == 0) { //热门回答
                    sortId = 1;
                } else if (position == 1) { //最新发布
                    sortId = 2;
                } else if (position == 2) { //悬赏最高
                    sortId = 3;
                }
                sortTextView.setText(sortOptions.get(position).getName());
                footerTextView.setText(FooterText.LOADING);
                loadQuestions();
                sortPopupWindow.dismiss();
            }
        });

        sortPopupWindow.setFocusable(true);
        sortPopupWindow.setOutsideTouchable(true);
        sortPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        sortPopupWindow.showAsDropDown(sortLayout, 0, 0);
    }

    /**
     * Appends the three sort labels in menu order; the position handlers in showSortPopup depend
     * on this order.
     */
    private void initSortOptions() {
        DefaultBO option = new DefaultBO();
        option.setName("热门回答");
        sortOptions.add(option);
        option = new DefaultBO();
        option.setName("最新发布");
        sortOptions.add(option);
        option = new DefaultBO();
        option.setName("悬赏最高");
        sortOptions.add(option);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Appends the three status labels in the order that the status handler maps to -1, 0 and 1.
     */
    private void initStatusOptions() {
        DefaultBO option = new DefaultBO();
        option.setName("全部");
        statusOptions.add(option);
        option = new DefaultBO();
        option.setName("未解决");
        statusOptions.add(option);
        option = new DefaultBO();
        option.setName("已解决");
        statusOptions.add(option);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling stops and the last row is visible. getCount includes the
        // footer, so with 10 questions the count is 11 and the last visible position has to be 10,
        // the footer row itself.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {//滑动到最后一位
            if (!footerTextView.getText().toString().trim().equals(FooterText.NO_MORE)) {
                // Blocks a second scroll-triggered request while one is still running; both this
                // check and the reset in onPostExecute run on the UI thread.
                if (isLoadingMore == 0) {
                    page++;
                    footerLayout.setVisibility(View.VISIBLE);//加载更多可见
                    footerProgressBar.setVisibility(View.VISIBLE);//加载更多进度条可见
                    new LoadQuestionsTask().execute();
                    isLoadingMore = 1;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the status and sort header layouts registered in initViews.
        switch (v.getId()) {
            case R.id.question_state_layout:
                showStatusPopup(v);
                break;
            case R.id.sort_layout:
                showSortPopup(v);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the page in the current page field with the blocking postSync call on a background
     * thread, then appends the results on the UI thread. The filter fields are read when the task
     * runs, not when it is created.
     */
    private class LoadQuestionsTask extends AsyncTask<Object, Void, ResultBO> {

        @Override
        protected ResultBO doInBackground(Object... params) {
            HashMap<String, Object> obj = new HashMap<String, Object>();
            obj.put("status", status);
            if (keyword != null) {
                obj.put("keyword", keyword);
            } else {
                obj.put("keyword", "");
            }
            obj.put("page", page);
            obj.put("prePage", 10);
            obj.put("sortId", sortId);
            // This writes the shared apiService field from the background thread; loadQuestions
            // sets the same field.
            apiService = ServiceInterface.getQuestionList;
            String content = ApiClient.postSync(RequestEncoder.encode(apiService, obj), apiService);
            return ApiHelper.fromJson(content, ResultBO.class);
        }

        @Override
        protected void onPostExecute(ResultBO result) {
            super.onPostExecute(result);
            if (result != null) {
                // A non-empty page is appended to the end of the list. An empty page shows a
                // message, and the footer text is left unchanged.
                if (result.getResultId() == 1) {
                    List<QuestionBO> list = ApiHelper.fromJsonList(result.getResultData(), new TypeToken<List<QuestionBO>>() {
                    }.getType());
                    if (list != null && list.size() > 0) {
                        questions.addAll(list);
                        questionAdapter.notifyDataSetChanged();
                    } else {
                        UiUtils.showMessage(context, "暂无数据");
                    }
                } else if (result.getResultId() == 0) {
                    footerProgressBar.setVisibility(View.GONE);
                    footerTextView.setText(FooterText.NO_MORE);
                    questionAdapter.notifyDataSetChanged();
                } else if (result.getResultId() == -10) {
                    UiUtils.showMessage(context, result.getResultMsg());
                    UiUtils.startIntent((Activity) context, new Intent(context, Login.class));
                }

            } else {
                footerProgressBar.setVisibility(View.GONE);
                footerTextView.setText(FooterText.NO_MORE);
                questionAdapter.notifyDataSetChanged();
                UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧 ");
            }
            // Reset in every branch so that scroll paging can start again.
            isLoadingMore = 0;
        }
    }

    @Override
    public void onKeywordChanged(String keyword) {
        // The stored keyword is read by both request paths; a null keyword is sent as an empty
        // string.
        this.keyword = keyword;
        footerTextView.setText(FooterText.LOADING);
        loadQuestions();
    }

    @Override
    public void increaseVisitNum(int index) {
        // The index is a position in questions; indexes at or past the end of the list are
        // ignored.
        if (questions != null && index < questions.size()) {
            questions.get(index).setVisitNum(questions.get(index).getVisitNum() + 1);
            questionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void increaseVisitAndReplyNum(int index) {
        if (questions != null && index < questions.size()) {
            // Adds one to both the visit count and the reply count of the row, then redraws the
            // list.
            questions.get(index).setVisitNum(questions.get(index).getVisitNum() + 1);
            questions.get(index).setReplyCount(questions.get(index).getReplyCount() + 1);
            questionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Callback interface with a single onDataChanged method.
     */
    public interface DataChangeListener {
        public void onDataChanged();
    }

    @Override
    public void markQuestionResolved(int postion) {
        if (questions != null && postion < questions.size()) {
            // Sets questionState to 1 on the row at that position and redraws the list.
            questions.get(postion).setQuestionState(1);
            questionAdapter.notifyDataSetChanged();
        }
    }
}
