/*
 * Runs the sign-up screen: the user enters a user name, password, phone, SMS code and an optional
 * inviter phone. The get-code button runs SmsCodeTask, and a successful reply starts a 60-second
 * SmsCountDownTimer that locks and relabels that button. The submit button first runs checkInput,
 * then RegisterTask. When registration succeeds, that task chains a LoginTask with the same phone
 * and password, and a successful login stores the user, opens the next screen and starts a
 * service. Each task copies the field text when it is constructed on click. The navigatingAway,
 * focusToggle and paused flags decide when focus changes raise an app-switch warning toast.
 */
package com.calmevio.putianapp.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.base.ContextHandler;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.service.MatchContractService;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.Md5Util;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;
import java.util.List;

public class Register extends BaseActivity implements View.OnClickListener {

    private EditText userNameEdit;
    private EditText passwordEdit;
    private EditText phoneNumberEdit;
    private EditText phoneCodeEdit;
    private EditText invitePhoneEdit;
    private Button getCodeButton;
    private Button submitButton;
    private CheckBox showPasswordCheck;
    private CheckBox agreeCheckBox;
    private TextView registerText;
    /**
     * Cleared only when the countdown finishes; while true, a get-code click restarts the
     * countdown instead of posting a new SMS request.
     */
    private boolean codeSent = false;

    /**
     * Mirrors the agreement checkbox. It starts true, so checkInput passes this check unless the
     * user unchecks the box.
     */
    private boolean agreedToTerms = true;
    /**
     * Created in initView, then cancelled and set to null in onDestroy; handleSmsResult checks for
     * null because a reply can arrive after that.
     */
    private SmsCountDownTimer countDownTimer;

    /**
     * Set by every onClick case before any early return, so the focus change caused by that click
     * does not raise the app-switch toast; onWindowFocusChanged clears it again.
     */
    boolean navigatingAway = false;
    /**
     * Flips on every window focus change, so the toast is only considered on every second change.
     */
    boolean focusToggle = false;

    /**
     * Set in onPause and not reset anywhere here, so after the first pause no more app-switch
     * toasts appear for this instance.
     */
    boolean paused = false;

    /**
     * Only message code 3 shows the success text; any other code is ignored after the base
     * handling.
     */
    private ContextHandler handler = new ContextHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    UiUtils.showMessage(Register.this, "注册成功");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.register);
        initTitleBar();

        // 60,000 ms in total with a 1,000 ms tick, so the button counts down about 60 labels, one
        // per second.
        countDownTimer = new SmsCountDownTimer(60 * 1000, 1000);
        userNameEdit = (EditText) findViewById(R.id.user_name_et);
        phoneNumberEdit = (EditText) findViewById(R.id.phone_number_et);
        invitePhoneEdit = (EditText) findViewById(R.id.invite_phone_et);
        getCodeButton = (Button) findViewById(R.id.get_code_btn);
        phoneCodeEdit = (EditText) findViewById(R.id.phone_code_et);
        passwordEdit = (EditText) findViewById(R.id.user_password_et);
        registerText = (TextView) findViewById(R.id.registertext);
        // 绑定点击事件及添加下划线
        registerText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        registerText.setOnClickListener(this);

        agreeCheckBox = (CheckBox) findViewById(R.id.registercheck);
        agreeCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Only this flag changes; checkInput reads it when submit is pressed.
                        if (isChecked) {
                            agreedToTerms = true;
                        } else {
                            agreedToTerms = false;
                        }
                    }
                });
        showPasswordCheck = (CheckBox) findViewById(R.id.showPw_cb);
        showPasswordCheck
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Checked shows the password as plain text and unchecked masks it. Both
                        // branches move the cursor to the end of the text after swapping the
                        // transformation.
                        if (isChecked) {

                            passwordEdit
                                    .setTransformationMethod(HideReturnsTransformationMethod
                                            .getInstance());
                            passwordEdit.setSelection(passwordEdit.getText()
                                    .toString().length());
                        } else {

                            passwordEdit
                                    .setTransformationMethod(PasswordTransformationMethod
                                            .getInstance());
                            passwordEdit.setSelection(passwordEdit.getText()
                                    .toString().length());
                        }
                    }
                });
        submitButton = (Button) findViewById(R.id.submit_register_btn);

        // The Enter key closes the soft keyboard on these four fields; the inviter field is not
        // included.
        phoneNumberEdit.setOnKeyListener(enterKeyListener);
        phoneCodeEdit.setOnKeyListener(enterKeyListener);
        userNameEdit.setOnKeyListener(enterKeyListener);
        passwordEdit.setOnKeyListener(enterKeyListener);

        getCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);


    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick calls from touching the button after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // This flag silences the app-switch toast for the rest of this instance's life.
        paused = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        String topClassName = tasksInfo.get(0).topActivity.getClassName();
        if (topClassName.contains("com.calmevio.putianapp.activity.Register")) {
        }

        // Starting from false, the first change sets true and shows nothing; the second sets false
        // and may show the toast if the screen is not paused and not navigating away.
        focusToggle = !focusToggle;
        if (!focusToggle && !paused && !navigatingAway) {
            Toast.makeText(getApplicationContext(), "您当前应用正在切换，请谨慎输入敏感内容", Toast.LENGTH_LONG).show();
        }

        if (navigatingAway) {//只要曾经离开，就恢复。
            navigatingAway = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private TitleBar titleBar;

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setBackButton(this);
        titleBar.setTitle("注册", this);
    }

    @Override
    public void onClick(View v) {
        // Each case sets navigatingAway first, so any dialog or screen it opens does not trigger
        // the switch warning.
        switch (v.getId()) {
            case R.id.btn_login:
                navigatingAway = true;
                UiUtils.closeActivity(this);
                break;
            case R.id.get_code_btn:
                navigatingAway = true;
                // A phone number is required before a code can be requested; the trimmed text must
                // be non-empty.
                if (TextUtils.isEmpty(phoneNumberEdit.getText().toString()
                        .trim())) {
                    UiUtils.showMessage(Register.this, "请输入手机号码");
                    return;
                }
                if (codeSent) {
                    countDownTimer.start();
                    return;
                }
                // The task reads the phone field in its field initializer, so the request uses the
                // number shown at click time.
                SmsCodeTask smsCodeTask = new SmsCodeTask(this,
                        R.string.posting_data, R.string.posting_data_fail);
                smsCodeTask.execute();
                break;
            case R.id.registertext:
                //立即跳转
                navigatingAway = true;
                Intent intent = new Intent(Register.this,
                        UserRule.class);
                UiUtils.startIntent(Register.this, intent);
                break;
            case R.id.submit_register_btn:
                navigatingAway = true;
                // checkInput shows the first failing message itself, so nothing else is needed
                // when it returns false.
                if (checkInput()) {
                    UiUtils.hideKeyboard(submitButton);
                    RegisterTask registerTask = new RegisterTask(this,
                            R.string.posting_data, R.string.posting_data_fail);
                    registerTask.execute();
                }
                break;
            default:
                break;
        }
    }

    // 输入键盘点击事件
    View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        // Enter is consumed by returning true after hiding the keyboard, so it inserts no line
        // break; every other key returns false and is handled normally.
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

    // 校验注册输入
    private boolean checkInput() {
        // Checks run in this order and stop at the first failure. All values are trimmed, so a
        // 9-character name with one trailing space passes as 8 and is then rejected as over 7. The
        // inviter phone is optional.
        if (TextUtils.isEmpty(userNameEdit.getText().toString().trim())) {
            UiUtils.showMessage(Register.this, "请输入用户账号");
            return false;
        } else if (userNameEdit.getText().toString().trim().length() > 7) {
            UiUtils.showMessage(Register.this, "用户名不得超过7字，请重新输入");
            return false;
        } else if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
            UiUtils.showMessage(Register.this, "请输入用户密码");
            return false;
        } else if (TextUtils.isEmpty(phoneNumberEdit.getText().toString()
                .trim())) {
            UiUtils.showMessage(Register.this, "请输入手机号码");
            return false;
        } else if (TextUtils
                .isEmpty(phoneCodeEdit.getText().toString().trim())) {
            UiUtils.showMessage(Register.this, "请输入验证码");
            return false;
        } else if (!agreedToTerms) {
            UiUtils.showMessage(Register.this, "您必须同意用户协议");
            return false;
        }
        return true;
    }

    // 获取短信验证码
    class SmsCodeTask extends LoadingTask {

        /**
         * Field initializers run when the task is constructed on the click, not when the request
         * runs.
         */
        private String phone = phoneNumberEdit.getText().toString().trim();

        public SmsCodeTask(Context context, int msgId, int resultMsgId) {
            super(context, msgId, resultMsgId);
        }

        @Override
        protected Object doInBackground(Object... param) {
            return requestSmsCode(param);
        }

        protected ResultBO requestSmsCode(Object... param) {

            HashMap<String, Object> params = new HashMap<String, Object>();
            // The phone is passed through the store's encode before sending. The same interface
            // constant names both the parameter set and the endpoint.
            params.put("tel", TencentTokenStore.encode(phone));
            RequestParams requestParams = RequestEncoder.buildRequestParams(
                    ServiceInterface.getRegisterSMS, params);
            String content = ApiClient.postSync(requestParams,
                    ServiceInterface.getRegisterSMS);
            // May be null when the reply cannot be parsed; handleSmsResult then shows nothing.
            ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);

            return resultBO;

        }

        @Override
        public void onResult(Object data) {
            handleSmsResult((ResultBO) data);
        }

        public void handleSmsResult(ResultBO resultBO) {
            // Only resultId 1 counts as success and starts the countdown. A failure shows the
            // server message only when it is non-empty.
            if (resultBO != null && resultBO.getResultId() == 1) {// 请求成功
                UiUtils.showMessage(Register.this, resultBO.getResultMsg());
                if (countDownTimer != null) {
                    countDownTimer.start();
                }
            } else {
                if (resultBO != null && !TextUtils.isEmpty(resultBO.getResultMsg()))
                    UiUtils.showMessage(Register.this, resultBO.getResultMsg());
            }
        }
    }

    // 用户登录
    private class LoginTask extends LoadingTask {

        /**
         * The phone number serves as the login name, matching the userTel sent at registration.
         */
        private String phone = phoneNumberEdit.getText().toString().trim();
        private String password = passwordEdit.getText().toString().trim();

        public LoginTask(Context context, int msgId, int resultMsgId) {
            super(context, msgId, resultMsgId);
        }

        @Override
        protected Object doInBackground(Object... param) {
            return requestLogin(param);
        }

        protected UserBO requestLogin(Object... param) {

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("userName", TencentTokenStore.encode(phone));
            // The password is sent as an MD5 digest, the same form RegisterTask used, so the new
            // account's credentials match.
            params.put("passWord", Md5Util.md5(password));
            RequestParams requestParams = RequestEncoder.buildRequestParams(
                    ServiceInterface.doUserLogin, params);
            String content = ApiClient.postSync(requestParams,
                    ServiceInterface.doUserLogin);
            ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
            // The reply is written into the shared App.currentUser. On success it is replaced by
            // the parsed user and its session key is copied to App.sessionKey. On failure, any
            // existing user just gets the new message, and otherwise an empty UserBO is created to
            // carry it. A null reply returns whatever App.currentUser already held.
            if (resultBO != null) {
                if (resultBO.getResultId() == 1) {// 登录成功
                    App.currentUser = ApiHelper.fromJson(
                            resultBO.getResultData(), UserBO.class);

                    if (App.currentUser != null) {
                        App.sessionKey = App.currentUser.getSessionKey();
                    }
                }
                if (App.currentUser != null) {
                    App.currentUser.setResultMsg(resultBO.getResultMsg());
                } else {
                    App.currentUser = new UserBO();
                    App.currentUser.setResultMsg(resultBO.getResultMsg());
                }
            }
            return App.currentUser;
        }

        @Override
        public void onResult(Object data) {
            handleLoginResult((UserBO) data);
        }

        public void handleLoginResult(UserBO result) {
            // A positive userId marks a logged-in user; anything else only shows the message.
            if (result != null && result.getUserId() > 0) {
                TencentTokenStore.saveUser(Register.this, result, true);
                // The login name and password are stored as trimmed field text, and
                // App.currentUser is then reloaded from the store so it matches what was saved.
                TencentTokenStore.saveUserName(Register.this, phoneNumberEdit.getText()
                        .toString().trim());
                TencentTokenStore.savePassword(Register.this, passwordEdit.getText()
                        .toString().trim());
                App.currentUser = TencentTokenStore.loadUser(Register.this);

                Intent intent = null;
                // App.isGuideEnabled chooses MainActivity over Home as the screen that replaces
                // this one.
                if (App.isGuideEnabled) {
                    intent = new Intent(Register.this,
                            MainActivity.class);
                } else {
                    intent = new Intent(Register.this,
                            Home.class);
                }
                UiUtils.startAndFinish(Register.this, intent);
                UiUtils.hideKeyboard(submitButton);

                // The service starts only after a successful login, once the user has been saved.
                Intent serviceIntent = new Intent(Register.this,
                        MatchContractService.class);
                startService(serviceIntent);
            } else if (result != null) {
                UiUtils.showMessage(Register.this, result.getResultMsg());
            }
        }
    }

    // 用户注册
    class RegisterTask extends LoadingTask {

        /**
         * All five values are taken at click time. The inviter phone may be empty and is still
         * encoded and sent.
         */
        private String phone = phoneNumberEdit.getText().toString().trim();
        private String password = passwordEdit.getText().toString().trim();
        private String code = phoneCodeEdit.getText().toString().trim();
        private String userName = userNameEdit.getText().toString().trim();
        private String inviteUser = invitePhoneEdit.getText().toString().trim();

        public RegisterTask(Context context, int msgId, int resultMsgId) {
            super(context, msgId, resultMsgId);
        }

        @Override
        protected Object doInBackground(Object... param) {
            return requestRegister(param);
        }

        protected ResultBO requestRegister(Object... param) {

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("userTel", TencentTokenStore.encode(phone));
            params.put("passWord", Md5Util.md5(password));
            // The SMS code is sent as typed, unlike the encoded phone, name and inviter fields.
            params.put("verificationCode", code);
            params.put("userName", TencentTokenStore.encode(userName));
            params.put("inviteUser", TencentTokenStore.encode(inviteUser));
            RequestParams requestParams = RequestEncoder.buildRequestParams(
                    ServiceInterface.doUserRegister, params);
            String content = ApiClient.postSync(requestParams,
                    ServiceInterface.doUserRegister);
            ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);

            return resultBO;

        }

        @Override
        public void onResult(Object data) {
            handleRegisterResult((ResultBO) data);
        }

        public void handleRegisterResult(ResultBO resultBO) {
            // On success the server message is shown and a new LoginTask logs in with the same
            // phone and password. On failure only the message is shown, and a null reply shows
            // nothing.
            if (resultBO != null && resultBO.getResultId() == 1) {// 注册成功
                UiUtils.showMessage(Register.this, resultBO.getResultMsg());

                //注册成功，马上登录
                new LoginTask(Register.this,
                        R.string.login_loading, R.string.login_fail).execute();

            } else if (resultBO != null) {
                UiUtils.showMessage(Register.this, resultBO.getResultMsg());
            }
        }
    }

    /**
     * Drives getCodeButton during the wait before another code can be requested.
     */
    class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture,
                                 long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables the button with a retry label and clears codeSent, so the next click
            // posts a fresh SMS request.
            getCodeButton.setClickable(true);
            getCodeButton.setText("重新验证");
            codeSent = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Keeps the button disabled and shows whole seconds left; for example, 42,500 ms left
            // displays as 42.
            getCodeButton.setClickable(false);
            getCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }
    }

}
