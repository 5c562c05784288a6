/*
 * Lets a logged-in user change their password by entering the old password and the new one twice.
 * The post button runs checkInput, which stops at the first failed rule and shows a message for
 * it. Only when every rule passes does it start PasswordUpdateTask, a LoadingTask that sends MD5
 * digests of both passwords with ApiClient.postSync in doInBackground. onResult then hands the
 * parsed ResultBO to handleResult, which on success stores the new password and closes the screen.
 */
package com.calmevio.putianapp.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.caltezo.widget.ClearEditText;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.EditTextWatcher;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.Md5Util;
import com.calmevio.putianapp.util.PasswordValidator;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class ChangePassword extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private TextView postTv;
    //原密码
    private ClearEditText oldPwdEt;
    //新密码
    private ClearEditText newPwdEt;
    //再次输入密码
    private ClearEditText newAgainPwdEt;

    @Override
    protected void initView() {
        setContentView(R.layout.change_password);
        initTitleBar();
        initEditTexts();
    }

    private void initEditTexts() {
        oldPwdEt = (ClearEditText) findViewById(R.id.et_old_pwd);
        newPwdEt = (ClearEditText) findViewById(R.id.et_new_pwd);
        // Both watchers only forward every callback to EditTextWatcher, so they add nothing beyond
        // what that base class does.
        newPwdEt.addTextChangedListener(new EditTextWatcher(newPwdEt) {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
            }
        });
        newAgainPwdEt = (ClearEditText) findViewById(R.id.et_new_again_pwd);
        newAgainPwdEt.addTextChangedListener(new EditTextWatcher(newAgainPwdEt) {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
            }
        });
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("修改密码", this);
        titleBar.setBackButton(this);
        // The post action is a separate text view rather than part of the title bar, and it is the
        // only view routed through onClick.
        postTv = (TextView) findViewById(R.id.tv_post);
        postTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_post:
                //提交
                if (checkInput()) {
                    new PasswordUpdateTask(this, R.string.posting_data,
                            R.string.posting_data_fail).execute();
                }
                break;
        }
    }

    /**
     * Each rule trims the text before checking it, so spaces at either end are ignored, and the
     * rules run in this order with the first failure returning false.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(oldPwdEt.getText().toString().trim())) {
            UiUtils.showMessage(this, "请填写原密码");
            return false;
        }
        if (TextUtils.isEmpty(newPwdEt.getText().toString().trim())) {
            UiUtils.showMessage(this, "请填写新密码");
            return false;
        }
        // Length is measured after trimming; for example " abc1234 " trims to 7 characters and is
        // rejected, while "abc12345" has 8 and passes on to PasswordValidator.
        if (newPwdEt.getText().toString().trim().length() < 8
                || newPwdEt.getText().toString().trim().length() > 16) {
            UiUtils.showMessage(this, "密码长度需在8至16个字符内");
            return false;
        }
        if (!PasswordValidator.isValid(newPwdEt.getText().toString().trim())) {
            UiUtils.showMessage(this, "密码必须数字、字符组合");
            return false;
        }
        if (TextUtils.isEmpty(newAgainPwdEt.getText().toString().trim())) {
            UiUtils.showMessage(this, "请再次填写确认");
            return false;
        }
        // The confirmation must match the new password exactly after both are trimmed; the old
        // password is never compared with the new one.
        if (!newPwdEt.getText().toString().trim().equals(newAgainPwdEt.getText().toString().trim())) {
            UiUtils.showMessage(this, "确认密码错误请重输");
            return false;
        }
        return true;
    }

    /**
     * 请求后台修改密码接口
     */
    private class PasswordUpdateTask extends LoadingTask {
        @Override
        public void onResult(Object result) {
            handleResult((ResultBO) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestUpdate(params);
        }

        /**
         * The two string resources, posting_data and posting_data_fail, are passed unchanged to
         * LoadingTask.
         */
        public PasswordUpdateTask(Context context, int resId, int resId2) {
            super(context, resId, resId2);
        }

        protected ResultBO requestUpdate(Object... params) {
            Map<String, Object> paramsMap = new HashMap<>();
            // Both passwords are trimmed before hashing, so they match what checkInput validated;
            // no user id is added to this request.
            paramsMap.put("oldPwd", Md5Util.md5(oldPwdEt.getText().toString().trim()));
            paramsMap.put("userPwd", Md5Util.md5(newPwdEt.getText().toString().trim()));
            String response = ApiClient.postSync(RequestEncoder.encode(
                    ServiceInterface.UserUpdatePassWord, paramsMap), ServiceInterface.UserUpdatePassWord);
            // The raw response is parsed without RequestEncoder.decode, unlike the asynchronous
            // handlers elsewhere, and a failed parse yields null for handleResult.
            return ApiHelper.fromJson(response, ResultBO.class);
        }

        public void handleResult(ResultBO result) {
            if (result != null) {
                // Any positive resultId counts as success here, not only 1 as in the other
                // screens.
                if (result.getResultId() > 0) {
                    // The trimmed new password is saved through the token store's savePassword
                    // before the screen closes.
                    TencentTokenStore.savePassword(ChangePassword.this, newPwdEt.getText().toString().trim());
                    UiUtils.showMessage(ChangePassword.this, result.getResultMsg());
                    //密码修改成功，关闭页面
                    UiUtils.closeActivity(ChangePassword.this);
                } else {
                    UiUtils.showMessage(ChangePassword.this, result.getResultMsg());
                    // A -10 result also opens Login, while this screen stays open beneath it.
                    if (result.getResultId() == -10) {
                        UiUtils.startIntent(ChangePassword.this,
                                new Intent(ChangePassword.this, Login.class));
                    }
                }
            } else {
                // A null result, from a missing or unparsable reply, gets a generic busy message
                // and leaves the form as it was so the user can try again.
                UiUtils.showMessage(ChangePassword.this, "服务器繁忙，请重试！");
            }
        }
    }
}
