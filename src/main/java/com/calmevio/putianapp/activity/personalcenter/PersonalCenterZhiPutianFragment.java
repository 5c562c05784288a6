/*
 * Shows one member's posted questions as a paged list, 10 per page, with an empty-state view, a
 * loading spinner and a load-more footer. The first load runs when the lazy-load hook fires or
 * when the empty-state refresh text is tapped. It posts through the async client and replaces the
 * list. Later pages load when the footer is tapped or the list comes to rest at the bottom; a
 * background task makes a blocking post and appends the results. All paths share the page counter,
 * the questions list behind the adapter, and the footer text, which acts as the end-of-list flag.
 * A tap on a row opens the detail screen and sets App flags, which onResume reads to update that
 * row's counts in place.
 */
package com.calmevio.putianapp.activity.personalcenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.zhiputian2.QuestionListAdapter;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.base.BaseLazyFragment;
import com.calmevio.putianapp.basenew.PageController;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonalCenterZhiPutianFragment extends BaseLazyFragment implements PageController {
    private View rootView;
    private View progressLayout;
    private View noDataLayout;
    private ListView questionListView;

    private View footerView;
    private LinearLayout footerLayout;
    private ProgressBar footerProgress;
    private TextView footerText;
    /**
     * One-based page number sent to the server. Both load-more triggers increment it before their
     * task runs, and loadQuestions never resets it, so a refresh requests whatever page is
     * current.
     */
    private int page = 1;

    /**
     * List position of the last tapped row, which onResume uses to patch that question's counts
     * after the detail screen closes.
     */
    private int selectedPosition;

    private FragmentActivity activity;
    private DisplayMetrics displayMetrics;

    /**
     * The adapter reads this list directly, so every change to it is followed by
     * notifyDataSetChanged on the UI thread.
     */
    private List<QuestionBO> questions = new ArrayList<>();
    private QuestionListAdapter questionAdapter;

    /**
     * Sent as member_id by both request paths. It stays 0 unless setMemberAndMetrics runs before
     * the first load.
     */
    private int memberId;

    /**
     * Must be called before the fragment's lazy load fires, because the first request reads
     * memberId at that moment.
     */
    public void setMemberAndMetrics(int memberId, DisplayMetrics displayMetrics) {
        this.memberId = memberId;
        this.displayMetrics = displayMetrics;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so if the view is created again the old rows, adapter and
        // listeners are reused instead of being rebuilt and refetched.
        if (null == rootView) {
            activity = getActivity();
            rootView = inflater.inflate(R.layout.fragment_personal_center_zhi_putian, container, false);
            initViews();
        }

        return rootView;
    }

    @Override
    public void onLazyLoad() {
        // Fetches the first page, showing the spinner and hiding the list until the response
        // arrives.
        loadQuestions();
    }

    private void initViews() {
        progressLayout = rootView.findViewById(R.id.progress_layout);
        noDataLayout = rootView.findViewById(R.id.layout_no_data);
        rootView.findViewById(R.id.no_data_text_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadQuestions();
            }
        });
        questionListView = (ListView) rootView.findViewById(R.id.personal_listview);

        // Inflated with no parent because ListView.addFooterView attaches it later.
        footerView = LayoutInflater.from(activity).inflate(R.layout.list_footer, null);

        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加载更多
                if (!footerText.getText().toString().trim().equals(FooterText.NO_MORE)) {
                    // The footer text doubles as the end flag: once it reads NO_MORE, taps do
                    // nothing. page is incremented first so that QuestionLoadTask reads the next
                    // page number.
                    page++;
                    footerProgress.setVisibility(View.VISIBLE);
                    footerText.setText(FooterText.LOADING);
                    new QuestionLoadTask().execute();
                }
            }
        });

        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);

        // Added before setAdapter below, the order that older ListView versions require for
        // footers.
        questionListView.addFooterView(footerView);
        questionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //尾部自动 加载更多
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // getCount includes the footer row, so the last visible position equals count
                    // - 1 only when the footer is on screen. For example, with 10 questions the
                    // count is 11, and position 10 being visible means the bottom was reached.
                    if (!footerText.getText().toString().trim().equals(FooterText.NO_MORE)) {
                        page++;
                        // Only this scroll path makes the footer layout visible; the tap path
                        // assumes the user could already see it.
                        footerLayout.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);
                        footerText.setText(FooterText.LOADING);
                        new QuestionLoadTask().execute();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both values are recorded before the detail screen starts, so onResume knows a
                // detail visit happened and which row to update.
                selectedPosition = position;
                App.centerDetailOpened = true;
                Intent i = new Intent(activity, ZhiPutianDetailActivityNew.class);
                // QuestionBO must be Serializable at run time, or this cast throws
                // ClassCastException.
                i.putExtra("data", (Serializable) questions.get(position));
                UiUtils.startIntent(activity, i);

            }
        });

        questionAdapter = new QuestionListAdapter(activity, questions);
        questionListView.setAdapter(questionAdapter);
    }

    private void loadQuestions() {
        // The list stays hidden until a non-empty first page arrives.
        progressLayout.setVisibility(View.VISIBLE);
        questionListView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);

        HashMap<String, Object> params = new HashMap<>();
        // Page size is fixed at 10 and sent under the key prePage.
        params.put("member_id", memberId);
        params.put("page", page);
        params.put("prePage", 10);

        String param = RequestEncoder.encode(ServiceInterface.getMemberQuestionList, params);
        ApiClient.postAsync(param, ServiceInterface.getMemberQuestionList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                progressLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);

                // Only a non-empty body goes through RequestEncoder.decode. A null parse result
                // falls through to the network-error branch below.
                String resultString = content;
                if (!TextUtils.isEmpty(content))
                    resultString = RequestEncoder.decode(content);
                ResultBO resultBO = ApiHelper.fromJson(resultString, ResultBO.class);
                if (resultBO != null) {
                    // Result codes: 1 carries data, 0 means nothing to show and displays the
                    // server message, -10 shows the message and opens Login. Any other code only
                    // hides the spinner, which leaves the list hidden.
                    if (resultBO.getResultId() == 1) {
                        Type type = new TypeToken<List<QuestionBO>>() {
                        }.getType();
                        List<QuestionBO> datas = ApiHelper.fromJsonList(resultBO.getResultData(), type);
                        if (datas != null && datas.size() > 0) {
                            questionListView.setVisibility(View.VISIBLE);
                            // Clear then addAll replaces any rows already present, so a refresh
                            // does not duplicate the list.
                            questions.clear();
                            questions.addAll(datas);
                            questionAdapter.notifyDataSetChanged();
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                            // Success with an empty or unparseable list shows the empty-state
                            // view, whose refresh text retries loadQuestions.
                            UiUtils.showMessage(activity, "暂无数据");
                        }
                    } else if (resultBO.getResultId() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        UiUtils.showMessage(activity, resultBO.getResultMsg());
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(activity, resultBO.getResultMsg());
                        Intent intent = new Intent(activity, Login.class);
                        // No layout is made visible here, so after the spinner hides, the screen
                        // stays blank behind the Login screen.
                        UiUtils.startIntent(activity, intent);
                    }

                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                progressLayout.setVisibility(View.GONE);
                // Showing the empty-state view on failure exposes its refresh text, which is the
                // retry path.
                noDataLayout.setVisibility(View.VISIBLE);

                UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
            }
        });
    }

    /**
     * Handles load-more only. fetchQuestions runs on a worker thread and handleResult runs on the
     * UI thread, so it may touch views and the shared list.
     */
    private class QuestionLoadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            // The blocking ApiClient.postSync call happens here, off the main thread.
            return fetchQuestions(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((ResultBO) result);
        }

        protected ResultBO fetchQuestions(Object... params) {
            HashMap<String, Object> httpParams = new HashMap<>();
            httpParams.put("member_id", memberId);
            // Reads the page field at execution time, which the caller has already advanced.
            httpParams.put("page", page);
            httpParams.put("prePage", 10);

            String param = RequestEncoder.encode(ServiceInterface.getMemberQuestionList, httpParams);
            String strResult = ApiClient.postSync(param, ServiceInterface.getMemberQuestionList);
            ResultBO resultBO = ApiHelper.fromJson(strResult, ResultBO.class);

            return resultBO;
        }

        /**
         * Appends rather than replaces. Codes 0 and a null result both set the footer to NO_MORE,
         * which disables both load-more triggers for the rest of the fragment's life.
         */
        protected void handleResult(ResultBO resultBO) {
            super.onPostExecute(resultBO);
            if (resultBO != null) {
                if (resultBO.getResultId() == 1) {
                    Type type = new TypeToken<List<QuestionBO>>() {
                    }.getType();
                    List<QuestionBO> datas = ApiHelper.fromJsonList(resultBO.getResultData(), type);
                    if (datas != null && datas.size() > 0) {
                        // New rows go after the existing ones, so earlier pages stay visible.
                        questions.addAll(datas);
                        questionAdapter.notifyDataSetChanged();
                    } else {
                        // An empty page only shows a message. The footer keeps its current text
                        // and progress state.
                        UiUtils.showMessage(activity, "暂无数据");
                    }
                } else if (resultBO.getResultId() == 0) {
                    footerProgress.setVisibility(View.GONE);
                    // Setting NO_MORE ends paging, because both triggers compare against this
                    // text.
                    footerText.setText(FooterText.NO_MORE);
                    questionAdapter.notifyDataSetChanged();
                } else if (resultBO.getResultId() == -10) {
                    UiUtils.showMessage(activity, resultBO.getResultMsg());
                    Intent intent = new Intent(activity, Login.class);
                    UiUtils.startIntent(activity, intent);
                }

            } else {
                footerProgress.setVisibility(View.GONE);
                // A failed or unparseable page also marks the end, so further scrolling will not
                // retry it.
                footerText.setText(FooterText.NO_MORE);
                questionAdapter.notifyDataSetChanged();

                UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
            }
        }
    }

    @Override
    public void onResume() {
        //从详情页返回时更新所点问题的回复数和浏览数
        if(App.centerDetailOpened) {
            // The flag is cleared first, so a later resume from any other screen does not count
            // the visit again.
            App.centerDetailOpened = false;
            // postReplied takes priority over postVisited; both branches add one visit. For
            // example, replyCount 5 with addedReplyCount 2 becomes 7, and visitNum 12 becomes 13.
            if(App.postReplied) {
                // Guards against a list that has shrunk or not loaded since the tap.
                if(questions != null && selectedPosition < questions.size()) {
                    // Adds App.addedReplyCount to the reply count of the tapped question, then resets
                    // App.addedReplyCount to 0 so the same amount is not added again on a later resume.
                    questions.get(selectedPosition).setReplyCount(questions.get(selectedPosition).getReplyCount() + App.addedReplyCount);
                    App.addedReplyCount = 0;
                    questions.get(selectedPosition).setVisitNum(questions.get(selectedPosition).getVisitNum() + 1);
                    questionAdapter.notifyDataSetChanged();
                }
            } else if(App.postVisited) {
                if(questions != null && selectedPosition < questions.size()) {
                    // A plain visit only adds one to the visit count; the reply count is left
                    // unchanged.
                    questions.get(selectedPosition).setVisitNum(questions.get(selectedPosition).getVisitNum() + 1);
                    questionAdapter.notifyDataSetChanged();
                }
            }
        }
        // Local counts are patched before the base class's resume logic runs.
        super.onResume();
    }

    /**
     * The PageController lifecycle hooks are left empty here apart from onHostBackPressed.
     */
    @Override
    public void onPageHidden() {

    }

    @Override
    public void onPageShown() {

    }

    @Override
    public boolean onHostBackPressed() {
        // Returns true regardless of fragment state.
        return true;
    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostDestroy() {

    }


}
