/*
 * Screen where a signed-in user types text and submits it either as an answer to a question or as
 * a follow-up on an existing answer. initView reads questionId and answerId from the launching
 * intent, picks the title from those ids and the current user, and wires the commit and back
 * buttons. postAnswer checks login and non-empty content, then encodes the request with
 * RequestEncoder and sends it through ApiClient. It decodes the reply into ResultBO and, on
 * success, returns the text, a timestamp and the new answer id to the caller with result code 16
 * and closes. finish toggles the soft keyboard before closing when the window's soft input mode is
 * unspecified.
 */
package com.calmevio.putianapp.activity.zhiputian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ResultDataBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.HashMap;

public class ZhiPutianWantnaAnswerActivity extends BaseActivity {
    private ImageView backIcon;
    private TextView commitView;
    private EditText contentEdit;
    private TextView titleView;

    private Context context;

    /**
     * Assigned just before the request, because the same interface value is both encoded into the
     * request and passed to ApiClient.
     */
    private ServiceInterface serviceInterface;

    /**
     * -1 means the intent did not supply the id. An answerId of -1 means a plain answer, and any
     * other value means a follow-up on that answer.
     */
    private int questionId = -1;
    private int answerId = -1;

    private int defaultId = -11;
    @Override
    protected void initView() {
        setContentView(R.layout.zhi_putian_edit_answer);

        context = ZhiPutianWantnaAnswerActivity.this;

        backIcon = (ImageView) findViewById(R.id.left_titlebar_iv);
        commitView = (TextView) findViewById(R.id.commit_tv);
        titleView = (TextView) findViewById(R.id.title_tv);
        contentEdit = (EditText) findViewById(R.id.commit_text_et);
        // Read here, before any click can reach postAnswer, which sends these values.
        questionId = getIntent().getIntExtra("questionId", -1);
        answerId = getIntent().getIntExtra("answerId", -1);


        // With no answerId the title is the answer title. With an answerId, the question's author
        // gets the follow-up question title, and that check wins if the user also wrote the
        // answer; the answer's author gets the follow-up answer title; anyone else keeps the title
        // from the layout.
        if (answerId == -1) {
            titleView.setText("我要回答");
        } else {
            if (getIntent().getIntExtra("questionUserId", -1) == App.currentUser
                    .getUserId()) {
                titleView.setText("我要追问");
            } else if (App.currentUser.getUserId() == getIntent().getIntExtra(
                    "answerUserId", -1)) {
                titleView.setText("我要追答");
            }
        }


        // One listener serves both buttons and picks its action from the clicked view's id.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.commit_tv:
                        // This call validates input and posts the answer.
                        postAnswer();
                        break;

                    case R.id.left_titlebar_iv:
                        UiUtils.closeActivity(ZhiPutianWantnaAnswerActivity.this);
                        break;

                    default:
                        break;
                }
            }
        };
        commitView.setOnClickListener(listener);
        backIcon.setOnClickListener(listener);

    }
    @Override
    public void finish() {
        // Only when the window's soft input mode is unspecified does this ask the input method to
        // toggle the keyboard with HIDE_NOT_ALWAYS before closing.
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);

        }
        super.finish();
    }

    /**
     * 回答/追问/追答网络请求
     */
    private void postAnswer() {
        // A user who is not logged in is sent to Login with a prompt, and nothing is posted.
        if (App.currentUser == null || App.currentUser.getUserId() <= 0) {
            Intent intent = new Intent(context, Login.class);
            UiUtils.startIntent((Activity) context, intent);
            UiUtils.showMessage(context, "请先登录");
        } else {

            String content = contentEdit.getText().toString();
            // Only an exactly empty string is rejected, so text made only of spaces is still sent.
            if ("".equals(content)) {
                UiUtils.showMessage(context, "请先输入内容");
            } else {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("questionId", questionId);
                // answerId is sent only for follow-ups, so a new answer carries just questionId
                // and content.
                if (answerId != -1) {

                    map.put("answerId", answerId);
                }
                map.put("content", content);
                serviceInterface = ServiceInterface.postAskOrAnswer;
                ApiClient.postAsync(RequestEncoder.encode(serviceInterface, map),
                        serviceInterface, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                // The body is decoded only when it is non-empty; an empty or null
                                // body goes to fromJson as it is.
                                content = !TextUtils.isEmpty(content) ? RequestEncoder
                                        .decode(content) : content;

                                ResultBO result = ApiHelper.fromJson(content,
                                        ResultBO.class);
                                if (result != null) {
                                    // A resultId of 1 is success; every other value shows the
                                    // server's message instead.
                                    if (result.getResultId() == 1) {
                                        UiUtils.showMessage(context,
                                                result.getResultMsg());
                                        Intent intent = new Intent();
                                        // The text returned to the caller is read again from the
                                        // edit field, not taken from the server reply.
                                        intent.putExtra("content", contentEdit
                                                .getText().toString());
                                        // Whole seconds since the epoch; for example, 12,345 ms
                                        // becomes 12.
                                        long msdate = System
                                                .currentTimeMillis() / 1000;

                                        intent.putExtra("date", msdate);
                                        // Any exception while parsing or reading the result data
                                        // is printed, and the result is still set, though answerId
                                        // may then be missing.
                                        try {
                                            ResultDataBO answerObject = ApiHelper.fromJson(result
                                                    .getResultData(), ResultDataBO.class);

                                            // The experience message appears only for a non-zero
                                            // amount; 5, for example, shows "+5" followed by the
                                            // experience text.
                                            if (answerObject != null
                                                    && answerObject.experience_num != 0) {
                                                UiUtils.showMessage(
                                                        context,
                                                        "+"
                                                                + answerObject.experience_num+"点经验");
                                            }
                                            intent.putExtra("answerId",answerObject.answer_id);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // The result is set before the activity closes so that the
                                        // caller receives code 16 together with these extras.
                                        setResult(16, intent);

                                        UiUtils.closeActivity((Activity) context);

                                        // Sets a shared flag on App once a post has succeeded.
                                        App.postReplied = true;
                                    } else {
                                        UiUtils.showMessage(context,
                                                result.getResultMsg());
                                        // resultId -10 also opens the Login screen after the
                                        // server's message is shown.
                                        if (result.getResultId() == -10) {
                                            Intent intent = new Intent(
                                                    ZhiPutianWantnaAnswerActivity.this,
                                                    Login.class);
                                            UiUtils.startIntent(ZhiPutianWantnaAnswerActivity.this, intent);
                                        }
                                    }
                                } else {
                                    // An unparsable reply shows the same network message as a
                                    // failed request.
                                    UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                super.onFailure(error, content);
                                UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
                            }
                        });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
