/*
 * Shows one question with its answer thread fetched from the server, and offers follow-up and
 * adoption buttons depending on who is signed in. initView inflates the layout and binds the
 * views, then reads answerId and questionId from the intent; a load starts only when answerId is
 * present. loadAnswerDetail posts an encoded request, decodes the reply into a ResultBO, reshapes
 * the first element of its data array and passes the parsed AnwserDetailBO to showAnswerDetail,
 * which fills the views and chooses the buttons. adoptAnswer posts the adoption and closes with
 * result code 17 on success, while result code 16 coming back from the follow-up screen triggers a
 * reload.
 */
package com.calmevio.putianapp.activity.zhiputian;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.adapter.AnswerDetailAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.AnwserDetailBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.JsonKeyMapper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

public class ZhiPutianAnwserDetailActivity extends BaseActivity {

    /**
     * The ids start at -1, meaning not yet known; questionUserId and answerUserId are set in
     * showAnswerDetail and forwarded to the follow-up screen.
     */
    private int questionId = -1;
    private int questionUserId = -1;
    private int answerUserId = -1;
    private TextView postUserView;
    private TextView replyCountView;
    private TextView contentView;
    private ImageView questionImage;
    private ListView answerListView;
    private TextView rewardView;
    private TextView postTimeView;
    private TextView titleView;
    private FinalBitmap imageLoader;
    private TextView titleBarTitleView;
    private ImageView backIconView;
    private int answerId = -1;
    private ScrollView scrollView;
    private View wantAnswerLayout;
    private Button wantAnswerButton;
    private Button adoptAnswerButton;
    private View progressLayout;
    private RelativeLayout mainLayout;
    /**
     * Holds the service of the latest request; loadAnswerDetail and adoptAnswer each overwrite it
     * before encoding.
     */
    private ServiceInterface currentService;
    /**
     * Set in initView and used inside the network callbacks for messages and for the answer
     * adapter.
     */
    private Context context;
    private View noDataLayout;

    @Override protected void initView() {
        setContentView(R.layout.zhi_putian_answer_detail_layout);
        context = this;
        initViews();
        // Runs after initViews because loadAnswerDetail toggles the layouts found there.
        loadFromIntent();
    }

    private void loadFromIntent() {
        // The answer id arrives under the "data" key; with the -1 default no request is sent and
        // the layout stays as inflated.
        answerId = getIntent().getIntExtra("data", -1);
        questionId = getIntent().getIntExtra("question", -1);
        if (answerId != -1) loadAnswerDetail();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    private void initViews() {
        progressLayout = findViewById(R.id.progress_layout);
        noDataLayout = findViewById(R.id.layout_no_data);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        scrollView = (ScrollView) findViewById(R.id.parent_scrollview);
        titleView = (TextView) findViewById(R.id.content_title_tv);
        replyCountView = (TextView) findViewById(R.id.reply_tv);
        postUserView = (TextView) findViewById(R.id.post_user);
        contentView = (TextView) findViewById(R.id.content_detial_tv);
        questionImage = (ImageView) findViewById(R.id.content_image_iv);
        rewardView = (TextView) findViewById(R.id.rewardl_tv);
        postTimeView = (TextView) findViewById(R.id.post_time_tv);
        answerListView = (ListView) findViewById(R.id.listView_lv);
        titleBarTitleView = (TextView) findViewById(R.id.title_tv);
        backIconView = (ImageView) findViewById(R.id.left_titlebar_iv);
        wantAnswerLayout = findViewById(R.id.want_na_anwser_ll);
        wantAnswerButton = (Button) findViewById(R.id.want_na_anwser_bt);
        adoptAnswerButton = (Button) findViewById(R.id.want_na_the_anwser);
        titleBarTitleView.setText("回答详情");

        // Only the back icon's id is handled; any other view falls through the switch.
        View.OnClickListener backClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.left_titlebar_iv:
                        UiUtils.closeActivity(ZhiPutianAnwserDetailActivity.this);
                        break;
                }
            }
        };
        backIconView.setOnClickListener(backClickListener);
        questionImage.setBackgroundColor(Color.WHITE);
    }

    private void loadAnswerDetail() {
        // Progress is shown and the content and empty state are hidden while the request runs; the
        // callbacks below reverse this.
        progressLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put("answerId", answerId);
        currentService = ServiceInterface.getAnswerDetail;
        // The map with its single answerId entry is encoded together with the service, and the
        // same service is passed to postAsync.
        String postContent = RequestEncoder.encode(currentService, postData);
        ApiClient.postAsync(postContent, currentService, new AsyncHttpResponseHandler() {
            @Override public void onSuccess(String s) {
                super.onSuccess(s);
                // Only a non-empty body is decoded and swaps the progress view for the content; an
                // empty body goes straight to fromJson.
                if (!TextUtils.isEmpty(s)) {
                    progressLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    s = RequestEncoder.decode(s);
                }
                ResultBO resultBO = ApiHelper.fromJson(s, ResultBO.class);
                if (resultBO != null) {
                    // Result ids handled: 1 is success, 0 shows the server message with the empty
                    // state, -10 shows the message, opens the login screen and closes this one;
                    // any other id changes nothing.
                    if (resultBO.getResultId() == 1) {
                        String resultData = resultBO.getResultData();
                        // resultData is parsed as a JSON array and only its first element is kept,
                        // turned back into a string for the key renaming below.
                        resultData = ((JsonArray) new JsonParser().parse(resultData)).get(0).toString();
                        // rename the keys inside answersList so they map onto the answer fields of AnwserDetailBO
                        resultData = JsonKeyMapper.replaceKey(resultData, "answersList", "content", "answerContent");
                        resultData = JsonKeyMapper.replaceKey(resultData, "answersList", "userId", "answerUserId");
                        resultData = JsonKeyMapper.replaceKey(resultData, "answersList", "userName", "answerUserName");
                        resultData = JsonKeyMapper.replaceKey(resultData, "answersList", "userAvatar", "answerUserAvatar");
                        AnwserDetailBO anwserDetailBO = ApiHelper.fromJson(resultData, AnwserDetailBO.class);
                        if (anwserDetailBO != null) {
                            showAnswerDetail(anwserDetailBO);
                        } else {
                            // A body that does not parse into AnwserDetailBO shows the empty state
                            // and hides progress.
                            noDataLayout.setVisibility(View.VISIBLE);
                            progressLayout.setVisibility(View.GONE);
                            UiUtils.showMessage(context, "暂无数据");
                        }
                    } else if (resultBO.getResultId() == 0) {
                        mainLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        UiUtils.showMessage(context, resultBO.getResultMsg());
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(ZhiPutianAnwserDetailActivity.this, resultBO.getResultMsg());
                        UiUtils.startIntent(ZhiPutianAnwserDetailActivity.this, new Intent(ZhiPutianAnwserDetailActivity.this,
                                Login.class));
                        UiUtils.closeActivity(ZhiPutianAnwserDetailActivity.this);
                    }
                } else {
                    // A null ResultBO shows the empty state together with the network message.
                    noDataLayout.setVisibility(View.VISIBLE);
                    UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
                }
            }

            // A transport failure hides progress and shows the empty state along with the message.
            @Override public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
                noDataLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    @SuppressLint("NewApi") protected void showAnswerDetail(AnwserDetailBO anwserDetailBO) {
        // A new loader is built on each call, with fixed drawables for the loading and failed
        // states.
        imageLoader = FinalBitmap.create(this).configLoadfailImage(R.drawable.youhui_list_wutu).configLoadingImage(R.drawable.youhui_list_loding);
        // The photo is loaded only when a URL is present and App.networkReady is set; otherwise
        // the image view is set to GONE.
        if (!TextUtils.isEmpty(anwserDetailBO.questionPhoto) && App.networkReady) {
            imageLoader.display(questionImage, anwserDetailBO.questionPhoto);
        } else {
            questionImage.setVisibility(View.GONE);
        }
        titleView.setText(anwserDetailBO.title);
        replyCountView.setText(anwserDetailBO.replyCount + "个回答");
        // Removes only the exact "<br />" form before the text goes into a plain TextView; any
        // other tag stays as literal text.
        String text = anwserDetailBO.content.replace("<br />", "");
        contentView.setText(text);
        // For example userName "A" with 3 questions and 1 acceptance gives "A(3次发问1次采纳)".
        postUserView.setText(anwserDetailBO.userName + "(" + anwserDetailBO.totalAskQuestionCount + "次发问" + anwserDetailBO.totalAcceptCount + "次采纳" + ")");
        rewardView.setText("悬赏" + anwserDetailBO.reward + "个惠币");
        postTimeView.setText(AppUtils.formatDateTime(anwserDetailBO.postTime, false));
        questionUserId = anwserDetailBO.userId;
        // The follow-up screen receives the first answer's author id, or -1 when the list is null
        // or empty.
        answerUserId = anwserDetailBO.answersList != null && anwserDetailBO.answersList.size() != 0 ? anwserDetailBO.answersList.get(0).answerUserId : -1;
        // State 1 hides every action and only lists the answers; any other state goes through the
        // branches below.
        if (anwserDetailBO.questionState == 1) {
            wantAnswerLayout.setVisibility(View.GONE);
            if (anwserDetailBO.answersList != null && anwserDetailBO.answersList.size() != 0) {
                AnswerDetailAdapter adapter = new AnswerDetailAdapter(anwserDetailBO.answersList, context);
                answerListView.setAdapter(adapter);
            }
        } else {
            //问题未被采纳
            if (App.currentUser != null && anwserDetailBO.answersList != null && anwserDetailBO.answersList.size() != 0 && anwserDetailBO.answersList.get(0).answerUserId == App.currentUser.getUserId() && App.currentUser.getUserId() != anwserDetailBO.answersList.get(anwserDetailBO.answersList.size() - 1).answerUserId) {

                wantAnswerLayout.setVisibility(View.VISIBLE);
                wantAnswerButton.setBackgroundResource(R.drawable.btn_blue_style);
                wantAnswerButton.setText("我要追答");
                wantAnswerLayout.setBackgroundResource(R.drawable.youhui_tab_nor);
                wantAnswerButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(ZhiPutianAnwserDetailActivity.this, ZhiPutianWantnaAnswerActivity.class);
                        intent.putExtra("answerId", answerId);
                        intent.putExtra("questionId", questionId);
                        intent.putExtra("questionUserId", questionUserId);
                        intent.putExtra("answerUserId", answerUserId);
                        // Both buttons start the same screen with the same four extras and request
                        // code 16.
                        UiUtils.startIntentForResult(ZhiPutianAnwserDetailActivity.this, intent, 16);
                    }
                });
            } else {
                // Otherwise the question's author gets the follow-up question button; any other
                // user, or no signed-in user, sees no action.
                if (App.currentUser != null && anwserDetailBO.userId == App.currentUser.getUserId()) {
                    wantAnswerLayout.setVisibility(View.VISIBLE);
                    wantAnswerButton.setBackgroundResource(R.drawable.btn_orange_style);
                    wantAnswerButton.setText("我要追问");
                    // The adopt button appears only in state 0, so other states besides 1 allow a
                    // follow-up question but no adoption.
                    if (anwserDetailBO.questionState == 0) {
                        adoptAnswerButton.setVisibility(View.VISIBLE);
                        adoptAnswerButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                adoptAnswer();
                            }
                        });
                    }
                    wantAnswerButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(ZhiPutianAnwserDetailActivity.this, ZhiPutianWantnaAnswerActivity.class);
                            intent.putExtra("answerId", answerId);
                            intent.putExtra("questionId", questionId);
                            intent.putExtra("questionUserId", questionUserId);
                            intent.putExtra("answerUserId", answerUserId);
                            UiUtils.startIntentForResult(ZhiPutianAnwserDetailActivity.this, intent, 16);
                        }
                    });
                } else {
                    wantAnswerLayout.setVisibility(View.GONE);
                }
            }
            // With a null or empty answer list no adapter is set, and the list keeps whatever it
            // showed before.
            if (anwserDetailBO.answersList != null && anwserDetailBO.answersList.size() != 0) {
                AnswerDetailAdapter adapter = new AnswerDetailAdapter(anwserDetailBO.answersList, context);
                answerListView.setAdapter(adapter);
            }
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override protected void onRestart() {
        super.onRestart();
    }

    /**
     * Sends the same answerId used for loading; on any outcome other than success the screen's
     * views stay as they are.
     */
    private void adoptAnswer() {
        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put("answerId", answerId);
        currentService = ServiceInterface.adoptAnswer;
        String postContent = RequestEncoder.encode(currentService, postData);
        ApiClient.postAsync(postContent, currentService, new AsyncHttpResponseHandler() {
            @Override public void onSuccess(String s) {
                super.onSuccess(s);
                if (!TextUtils.isEmpty(s)) {
                    s = RequestEncoder.decode(s);
                }
                ResultBO resultBO = ApiHelper.fromJson(s, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        UiUtils.showMessage(context, "采纳成功");
                        // Result code 17 is set before UiUtils.closeActivity runs, and
                        // App.answerAccepted is also set to true.
                        setResult(17, null);
                        UiUtils.closeActivity(ZhiPutianAnwserDetailActivity.this);
                        App.answerAccepted = true;
                    } else if (resultBO.getResultId() == 0) {
                        UiUtils.showMessage(context, resultBO.getResultMsg());
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(ZhiPutianAnwserDetailActivity.this, resultBO.getResultMsg());
                        UiUtils.startIntent(ZhiPutianAnwserDetailActivity.this, new Intent(ZhiPutianAnwserDetailActivity.this,
                                Login.class));
                    }
                } else {
                    UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
                }
            }

            @Override public void onFailure(Throwable throwable, String s) {
                super.onFailure(throwable, s);
                UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
            }
        });
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // reload after a follow-up answer or question was posted
        if (resultCode == 16) {
            loadAnswerDetail();
        }
    }
}
