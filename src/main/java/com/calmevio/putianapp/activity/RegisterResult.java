/*
 * Shows the outcome of a registration using the intent extras "result", "resultmsg", "username"
 * and "inviteUser". A result of 1 shows the success layout with the message and a field for an
 * inviter phone; any other value shows the message as a failure. The single button either moves on
 * to the main or home screen or, when an inviter phone was entered, runs InviteRegisterTask. A
 * successful invite posts the push registration ID without waiting for the reply, then moves on.
 */
package com.calmevio.putianapp.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;

public class RegisterResult extends BaseActivity implements View.OnClickListener {


    private Button resultButton;
    private TextView registerFailText;
    private LinearLayout registerSuccessLayout;
    private TextView coinText;
    private EditText userPhoneEdit;
    /**
     * Replaced in initView by the "resultmsg" extra, which is null when the extra is absent.
     */
    private String resultMsg = "";
    /**
     * Read from the "result" extra, defaulting to 0. Only 1 counts as success; it picks the title,
     * the visible layout, the button label and the click behaviour.
     */
    private int resultCode;
    private TitleBar titleBar;
    /**
     * userName is sent with the invite request. inviteUser is compared with the entered phone to
     * refuse a self-invite, and both can be null when their extras are missing.
     */
    private String userName = "", inviteUser="";

    @Override
    protected void initView() {
        setContentView(R.layout.registerresult);
        // The extras are read before initTitleBar because the title depends on resultCode.
        resultCode = getIntent().getIntExtra("result", 0);
        resultMsg = getIntent().getStringExtra("resultmsg");
        userName = getIntent().getStringExtra("username");
        inviteUser = getIntent().getStringExtra("inviteUser");
        initTitleBar();
        registerFailText = (TextView) findViewById(R.id.register_fail);
        registerSuccessLayout = (LinearLayout) findViewById(R.id.register_success);
        coinText = (TextView) findViewById(R.id.coin_tv);
        userPhoneEdit = (EditText) findViewById(R.id.user_phone_et);
        userPhoneEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        userPhoneEdit.setOnKeyListener(enterKeyListener);
        resultButton = (Button) findViewById(R.id.result_btn);
        resultButton.setOnClickListener(this);

        // Success shows the message in coinText; failure shows it in registerFailText. Each branch
        // hides the other's view.
        if (resultCode == 1) {
            registerFailText.setVisibility(View.GONE);
            registerSuccessLayout.setVisibility(View.VISIBLE);
            coinText.setText(resultMsg);
            resultButton.setText("开始体验吧");
        } else {
            registerFailText.setVisibility(View.VISIBLE);
            registerFailText.setText(resultMsg);
            registerSuccessLayout.setVisibility(View.GONE);
            resultButton.setText("回到首页");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    // 初始化标题栏
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        if (resultCode == 1) {
            titleBar.setTitle("注册成功", this);
        } else {
            titleBar.setTitle("注册失败", this);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.result_btn:
                if (resultCode == 1) {// 注册成功
                    // Leaving the inviter field blank skips the invite request and goes straight
                    // to the next screen.
                    if (TextUtils.isEmpty(userPhoneEdit.getText().toString()
                            .trim())) {// 填写邀请人号码为空
                        Intent m_intent = null;
                        if (App.isGuideEnabled) {
                            m_intent = new Intent(RegisterResult.this,
                                    MainActivity.class);
                        } else {
                            m_intent = new Intent(RegisterResult.this,
                                    Home.class);
                        }
                        UiUtils.startAndFinish(RegisterResult.this, m_intent);
                    } else {
                        UiUtils.hideKeyboard(resultButton);
                        // 注册成功但邀请人号码不为空
                        if (inviteUser != null &&
                                inviteUser.equals(userPhoneEdit.getText().toString().trim())){
                            UiUtils.showMessage(RegisterResult.this, "亲，邀请人不能填写自己哦！");
                        }else{
                            InviteRegisterTask inviteTask = new InviteRegisterTask(
                                    RegisterResult.this, R.string.posting_data,
                                    R.string.posting_data_fail);
                            inviteTask.execute();
                        }
                    }
                } else {
                    // 注册失败跳转到首页
                    Intent intent = null;
                    if (App.isGuideEnabled) {
                        intent = new Intent(RegisterResult.this,
                                MainActivity.class);
                    } else {
                        intent = new Intent(RegisterResult.this, Home.class);
                    }
                    UiUtils.startAndFinish(RegisterResult.this, intent);
                }
                break;

            default:
                break;
        }
    }

    // 上报极光推送注册ID
    public void uploadRegistrationId() {
        // Posts App.registrationId with RegisterSecond.lastTel, a static value set by another
        // screen. The call returns at once and its reply is handled later on the callbacks.
        AsyncHttpClient client = new AsyncHttpClient();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("registrationID", App.registrationId);
        params.put("member_mobile", RegisterSecond.lastTel);
        RequestParams requestParams = RequestEncoder.buildRequestParams(
                ServiceInterface.postJpush, params);
        client.post(ApiClient.buildUrl(ServiceInterface.postJpush),
                requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        String str = content;
                        // Only a non-empty body is decoded; an empty one goes to fromJson
                        // unchanged.
                        if (!TextUtils.isEmpty(content)) {
                            str = RequestEncoder.decode(content);
                        }
                        ResultBO resultBO = ApiHelper.fromJson(str,
                                ResultBO.class);
                        // Both outcomes are ignored, so a failed upload never reaches the user.
                        if (resultBO != null) {
                            if (resultBO.getResultId() == 1) {// 请求成功

                            } else {// 请求失败，不做提示
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                    }

                });
    }

    View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        // Same Enter handling as the sign-up screen: it hides the keyboard and consumes the key.
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                            0);
                }
                return true;
            }
            return false;
        }
    };

    // 邀请注册
    class InviteRegisterTask extends LoadingTask {

        /**
         * Copied from the field when the task is constructed on the click, after the self-invite
         * check has passed.
         */
        private String inviteePhone = userPhoneEdit.getText().toString().trim();

        public InviteRegisterTask(Context context, int msgId, int resultMsgId) {
            super(context, msgId, resultMsgId);
        }

        @Override
        protected Object doInBackground(Object... param) {
            return requestInvite(param);
        }

        protected ResultBO requestInvite(Object... param) {

            HashMap<String, Object> params = new HashMap<String, Object>();
            // Both the user name and the inviter phone go through the store's encode before
            // sending.
            params.put("userName", TencentTokenStore.encode(userName));
            params.put("inviteUser", TencentTokenStore.encode(inviteePhone));
            RequestParams requestParams = RequestEncoder.buildRequestParams(
                    ServiceInterface.doInviteUserRegister, params);
            String content = ApiClient.postSync(requestParams,
                    ServiceInterface.doInviteUserRegister);

            ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);

            return resultBO;

        }

        @Override
        public void onResult(Object data) {
            handleInviteResult((ResultBO) data);
        }

        public void handleInviteResult(ResultBO resultBO) {
            // The upload is started but not awaited, so navigation happens right away. On failure
            // the server message is shown and the user stays on this screen to try again.
            if (resultBO != null && resultBO.getResultId() == 1) {// 请求成功
                uploadRegistrationId();
                Intent intent = null;
                if (App.isGuideEnabled) {
                    intent = new Intent(RegisterResult.this, MainActivity.class);
                } else {
                    intent = new Intent(RegisterResult.this, Home.class);
                }
                UiUtils.startAndFinish(RegisterResult.this, intent);
            } else if (resultBO != null) {
                UiUtils.showMessage(RegisterResult.this, resultBO.getResultMsg());
            }
        }

    }

}
