/*
 * Handles the second registration step, where the user picks a nickname and password for a phone
 * number and verification code passed in by the previous screen. The next button enables only
 * while both fields are non-blank. A press then runs checkInput and a background RegisterTask that
 * posts the registration. On success loginUser logs the new account in, stores the user, asks for
 * contact permissions and opens RegisterResult. The shared flags windowFocused, paused and
 * nextClicked let onWindowFocusChanged warn when focus is lost while the user is typing.
 */
package com.calmevio.putianapp.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.observer.EmptyObserver;
import com.calmevio.putianapp.service.MatchContractService;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.EditTextWatcher;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.Md5Util;
import com.calmevio.putianapp.util.PasswordValidator;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.ConfirmDialog;
import com.calmevio.putianapp.widget.TitleBar;

import io.reactivex.annotations.NonNull;

import java.util.HashMap;
import java.util.List;

public class RegisterSecond extends BaseActivity implements View.OnClickListener {
    private EditText nameEditText;
    private TitleBar titleBar;
    private EditText passwordEditText;
    private Button nextButton;
    private String tel;
    private String verificationCode;
    /**
     * Static, so it keeps the most recent non-null tel across instances of this screen; a launch
     * without a "tel" extra leaves the earlier value in place.
     */
    public static String lastTel;
    private ConfirmDialog exitDialog;
    /**
     * The two validity flags are set by the text watchers; the next button is enabled only when a
     * watcher sets its own flag and sees the other already true.
     */
    private boolean nameValid = false;
    private boolean passwordValid = false;
    private String userName;
    private String password;

    @Override
    protected void initView() {
        setContentView(R.layout.registersecond);
        // tel and verificationCode come from the launching intent and are sent unchanged in the
        // registration request; either may be null if the extra is missing.
        tel = getIntent().getStringExtra("tel");
        if (tel != null) {
            lastTel = tel;
        }
        verificationCode = getIntent().getStringExtra("verificationCode");
        initTitleBar();

        nameEditText = (EditText) findViewById(R.id.user_name_et);
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // setText inside this callback fires the watcher again with the changed text,
                // which is then within limits, so the nested pass leaves it alone. For example, a
                // 25-character name is cut to its first 20 characters.
                String name = nameEditText.getText().toString();
                if (name.length() > 20) {
                    name = name.substring(0, 20);
                    nameEditText.setText(name);
                    UiUtils.showMessageSimple(RegisterSecond.this, "因您的昵称长度超过20个字符，请您更改昵称！", Toast.LENGTH_LONG);
                } else {
                    // The text is replaced only when AppUtils.stripSpecialChars returns something
                    // different, so ordinary input causes no extra setText.
                    String temp = AppUtils.stripSpecialChars(name);
                    if (!name.equals(temp)) {
                        nameEditText.setText(temp);
                        UiUtils.showMessageSimple(RegisterSecond.this, "因您的昵称中存在特殊字符，请您更改昵称！", Toast.LENGTH_LONG);
                    }
                }
                // Moves the cursor to the end; without this a replaced text would leave the caret
                // at the start.
                nameEditText.setSelection(nameEditText.length());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Blank or whitespace-only text counts as empty and disables the button whatever
                // the password field holds.
                if (nameEditText.getText() != null && nameEditText.getText().toString().trim().length() > 0) {
                    nameValid = true;
                    if (passwordValid) {
                        nextButton.setEnabled(true);
                        nextButton.setBackgroundResource(R.drawable.btn_blue_style);
                    }
                } else {
                    nameValid = false;
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.shopingcar_tabbar_bg);
                }
            }
        });
        nameEditText.setOnKeyListener(enterKeyListener);
        passwordEditText = (EditText) findViewById(R.id.user_password_et);
        // EditTextWatcher's own behaviour is kept by calling super first in each callback; only
        // afterTextChanged adds the button logic.
        passwordEditText.addTextChangedListener(new EditTextWatcher(passwordEditText) {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                super.onTextChanged(charSequence, i, i1, i2);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                super.beforeTextChanged(charSequence, i, i1, i2);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                if (passwordEditText.getText() != null && passwordEditText.getText().toString().trim().length() > 0) {
                    passwordValid = true;
                    if (nameValid) {
                        nextButton.setEnabled(true);
                        nextButton.setBackgroundResource(R.drawable.btn_blue_style);
                    }
                } else {
                    passwordValid = false;
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.shopingcar_tabbar_bg);
                }
            }
        });
        passwordEditText.setOnKeyListener(enterKeyListener);
        nextButton = (Button) findViewById(R.id.next_register_btn);
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(false);
        // The button starts disabled with the grey background so it matches the state of two empty
        // fields.
        nextButton.setBackgroundResource(R.drawable.shopingcar_tabbar_bg);
    }

    // Hides the soft keyboard when Enter is pressed
    View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Returning true consumes both the down and the up Enter events, so Enter never
            // reaches the field; every other key returns false and is handled normally.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
                return true;
            }
            return false;
        }
    };


    /**
     * windowFocused is flipped on each focus callback rather than read from hasFocus, so it
     * assumes calls alternate gain and loss, starting with a gain.
     */
    boolean windowFocused = false;
    /**
     * paused is only ever set to true in this class, so once the activity has paused the switching
     * warning is no longer shown.
     */
    boolean paused = false;
    boolean nextClicked = false;
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        ComponentName cn = list.get(0).topActivity;
        if(cn.getClassName().contains("com.calmevio.putianapp.activity.RegisterSecond")) {
        }
        // Warns when focus is lost without the activity pausing or the next button being pressed
        windowFocused = !windowFocused;
        // A loss of focus that comes neither from pausing nor from the next button, for example a
        // system overlay appearing, shows the warning toast.
        if(!windowFocused && !paused && !nextClicked) {
            Toast.makeText(getApplicationContext(), "您当前应用正在切换，请谨慎输入敏感内容", Toast.LENGTH_SHORT).show();
        }
        // A focus change that follows a next-button press clears nextClicked, so only that single
        // change is excused from the warning.
        if(nextClicked) {
            nextClicked = nextClicked ? false : true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setBackListener(this, new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // exitDialog is kept in a field so that the two button listeners created here can
                // dismiss the same dialog.
                exitDialog = new ConfirmDialog(RegisterSecond.this,
                        "是否放弃注册", "", "是", "否",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exitDialog.dismiss();
                                UiUtils.closeActivity(RegisterSecond.this);
                                UiUtils.hideKeyboard(v);

                            }
                        }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                    }
                });
                exitDialog.show();
            }
        });
        titleBar.setTitle("设置密码", RegisterSecond.this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_register_btn:
                // Set before validation so that the focus change caused by a validation message or
                // the next screen does not trigger the switching warning.
                nextClicked = true;
                if (!checkInput()) {
                    return;
                }

                UiUtils.hideKeyboard(nextButton);

                // The trimmed values are copied into fields on the UI thread, so RegisterTask's
                // background work never reads the views.
                userName = nameEditText.getText().toString().trim();
                password = passwordEditText.getText().toString().trim();
                new RegisterTask(this, R.string.posting_data, R.string.posting_data_fail).execute();
                break;
            default:

                break;

        }
    }

    /**
     * Checks the password first and then the nickname, showing one message and stopping at the
     * first failure; every check uses the trimmed text.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(passwordEditText.getText().toString().trim())) {
            UiUtils.showMessage(this, "请输入密码");
            return false;
        } else {
            // Length limits are inclusive: "abc12345" (8 characters) and a 16-character password
            // pass, 7 or 17 characters fail.
            if (passwordEditText.getText().toString().trim().length() < 8 || passwordEditText.getText().toString().trim().length() > 16) {
                UiUtils.showMessage(this, "密码长度需在8至16个字符内");
                return false;
            }
            if (!PasswordValidator.isValid(passwordEditText.getText().toString().trim())) {
                UiUtils.showMessage(this, "密码必须数字、字符组合");
                return false;
            }
        }

        if (TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
            UiUtils.showMessage(this, "请输入昵称");
            return false;

        } else {
            // This 16-character limit is stricter than the 20 characters the nickname watcher
            // allows, so a 17 to 20 character name can be typed but is refused here.
            if (nameEditText.getText().toString().trim().length() > 16) {
                UiUtils.showMessage(this, "昵称长度需在16个字符内");
                return false;
            }

            if (!containsLetter(nameEditText.getText().toString().trim())) {
                UiUtils.showMessage(this, "昵称必须包含字母或汉字");
                return false;
            }
        }

        return true;
    }

    /**
     * Returns on the first character for which Character.isLetter is true, which includes Latin
     * letters and Chinese characters. "1234" and "" give false, and "a123" gives true.
     */
    public boolean containsLetter(String input) {
        boolean hasLetter = false;
        for (int i = 0; i < input.length(); i++) {
            if (Character.isLetter(input.charAt(i))) {
                hasLetter = true;
                break;
            }
        }
        return hasLetter;
    }

    /**
     * Runs registration through LoadingTask with the posting and failure strings passed to its
     * constructor; doInBackground's result is handed to onResult.
     */
    class RegisterTask extends LoadingTask {
        public RegisterTask(Context context, int waitFor, int fail) {
            super(context, waitFor, fail);
        }

        @Override
        protected Object doInBackground(Object... params) {
            return doRegister(params);
        }

        /**
         * Nickname and phone are encoded with the token store helper, the password is MD5-hashed
         * and the code is sent as is. postSync blocks, which is why this runs in doInBackground.
         * The reply is parsed directly, without the RequestEncoder.decode step the login callback
         * uses.
         */
        protected ResultBO doRegister(Object... params) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("userName", TencentTokenStore.encode(userName));
            map.put("passWord", Md5Util.md5(password));
            map.put("userTel", TencentTokenStore.encode(tel));
            map.put("verificationCode", verificationCode);
            String json = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.doUserRegister, map), ServiceInterface.doUserRegister);
            ResultBO resultBO = ApiHelper.fromJson(json, ResultBO.class);
            return resultBO;
        }

        @Override
        public void onResult(Object result) {
            handleResult((ResultBO) result);
        }

        /**
         * resultId 1 means the account was created and goes on to log in; -1 opens RegisterResult
         * with result 0 and the server message; any other id shows the message and stays here. A
         * null result does nothing.
         */
        public void handleResult(ResultBO resultBO) {
            if (resultBO != null) {
                if (resultBO.getResultId() == 1) {
                    loginUser(resultBO.getResultMsg());
                } else if (resultBO.getResultId() == -1) {
                    Intent registerIntent = new Intent(RegisterSecond.this, RegisterResult.class);
                    registerIntent.putExtra("result", 0);
                    registerIntent.putExtra("username", nameEditText.getText().toString().trim());
                    registerIntent.putExtra("resultmsg", resultBO.getResultMsg());
                    UiUtils.startAndFinish(RegisterSecond.this, registerIntent);

                } else {
                    UiUtils.showMessage(RegisterSecond.this, resultBO.getResultMsg());
                }
            }
        }
    }

    private void loginUser(final String resultMsg) {
        try {
            // The progress dialog is indeterminate and not cancelable, so the empty cancel
            // listener is never reached by the back key; every path below dismisses it or leaves
            // the screen.
            final ProgressDialog dialog = ProgressDialog.show(RegisterSecond.this, "", getString(R.string.posting_data), true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
            // Uses the same trimmed nickname and password as the registration request, read again
            // from the views.
            HashMap<String, Object> map = new HashMap<>();
            //用户名
            map.put("userName", TencentTokenStore.encode(nameEditText.getText().toString().trim()));
            //密码
            map.put("passWord", Md5Util.md5(passwordEditText.getText().toString().trim()));

            ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.doUserLogin, map), ServiceInterface.doUserLogin, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        dialog.dismiss();
                        boolean result = false;
                        ResultBO resultBO = null;
                        // A non-empty reply is decoded with RequestEncoder before parsing; an
                        // empty one is passed straight to the parser.
                        if (!TextUtils.isEmpty(response)) {
                            String json = RequestEncoder.decode(response);
                            resultBO = ApiHelper.fromJson(json, ResultBO.class);

                        } else {
                            resultBO = ApiHelper.fromJson(response, ResultBO.class);
                        }
                        if (resultBO != null) {
                            // Only a resultId of 1 replaces App.currentUser and sets
                            // App.sessionKey; otherwise any earlier App.currentUser is kept.
                            if (resultBO.getResultId() == 1) {
                                App.currentUser = ApiHelper.fromJson(resultBO.getResultData(), UserBO.class);

                                if (App.currentUser != null) {
                                    App.sessionKey = App.currentUser.getSessionKey();
                                }
                            }
                            // Makes sure App.currentUser is non-null so the server message can be
                            // attached and shown in the else branch below.
                            if (App.currentUser != null) {
                                App.currentUser.setResultMsg(resultBO.getResultMsg());
                            } else {
                                App.currentUser = new UserBO();
                                App.currentUser.setResultMsg(resultBO.getResultMsg());
                            }

                            // A positive userId is treated as a real login: the user, nickname and
                            // password are saved and App.currentUser is reloaded from storage.
                            // With no id, result stays false and only the message is shown.
                            if (App.currentUser != null && App.currentUser.getUserId() > 0) {
                                TencentTokenStore.saveUser(RegisterSecond.this, App.currentUser, true);
                                TencentTokenStore.saveUserName(RegisterSecond.this, nameEditText.getText().toString().trim());
                                TencentTokenStore.savePassword(RegisterSecond.this, passwordEditText.getText().toString().trim());
                                App.currentUser = TencentTokenStore.loadUser(RegisterSecond.this);
                                UiUtils.hideKeyboard(nextButton);
                                result = true;
                            } else {
                                UiUtils.showMessage(RegisterSecond.this, App.currentUser.getResultMsg());

                            }
                        }
                        if (result) {
                            // RxPermissions emits one Boolean for the combined request, true only
                            // when both permissions are granted. MatchContractService starts only
                            // then, but the result screen opens either way.
                            new RxPermissions(RegisterSecond.this)
                                    .request(Manifest.permission.GET_ACCOUNTS,Manifest.permission.READ_CONTACTS)
                                    .subscribe(new EmptyObserver() {
                                        @Override
                                        public void onNext(@NonNull Object o) {
                                            handlePermission((Boolean) o);
                                        }

                                        public void handlePermission(@NonNull Boolean granted) {
                                            if (granted) {
                                                Intent startIntent = new Intent(RegisterSecond.this, MatchContractService.class);
                                                startService(startIntent);
                                            }

                                            Intent registerIntent = new Intent(RegisterSecond.this, RegisterResult.class);
                                            registerIntent.putExtra("result", 1);
                                            registerIntent.putExtra("username", nameEditText.getText().toString().trim());
                                            registerIntent.putExtra("resultmsg", resultMsg);
                                            // The phone number travels to RegisterResult as
                                            // "inviteUser"; every success-side path below builds
                                            // the same intent with result 1.
                                            registerIntent.putExtra("inviteUser", tel);
                                            UiUtils.startAndFinish(RegisterSecond.this, registerIntent);
                                        }
                                    });
                        } else {
                            // A login that did not yield a user id still reports registration
                            // success, because the account already exists at this point.
                            Intent registerIntent = new Intent(RegisterSecond.this, RegisterResult.class);
                            registerIntent.putExtra("result", 1);
                            registerIntent.putExtra("username", nameEditText.getText().toString().trim());
                            registerIntent.putExtra("resultmsg", resultMsg);
                            registerIntent.putExtra("inviteUser", tel);
                            UiUtils.startAndFinish(RegisterSecond.this, registerIntent);

                        }

                    } catch (Exception e) {

                        // Any exception while handling the login reply also falls through to the
                        // success screen, since registration itself already succeeded.
                        e.printStackTrace();
                        Intent registerIntent = new Intent(RegisterSecond.this, RegisterResult.class);
                        registerIntent.putExtra("result", 1);
                        registerIntent.putExtra("username", nameEditText.getText().toString().trim());
                        registerIntent.putExtra("resultmsg", resultMsg);
                        registerIntent.putExtra("inviteUser", tel);
                        UiUtils.startAndFinish(RegisterSecond.this, registerIntent);
                    }
                }

                @Override
                public void onFailure(Throwable arg0, String arg1) {
                    super.onFailure(arg0, arg1);
                    // Dismissal is guarded separately so that a failure there cannot stop the
                    // result screen from opening.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent registerIntent = new Intent(RegisterSecond.this, RegisterResult.class);
                    registerIntent.putExtra("result", 1);
                    registerIntent.putExtra("username", nameEditText.getText().toString().trim());
                    registerIntent.putExtra("resultmsg", resultMsg);
                    registerIntent.putExtra("inviteUser", tel);
                    UiUtils.startAndFinish(RegisterSecond.this, registerIntent);
                }
            });
        } catch (Exception ex) {
            // Catches failures in building or sending the login request and still moves on to the
            // result screen with result 1.
            ex.printStackTrace();
            Intent registerIntent = new Intent(RegisterSecond.this, RegisterResult.class);
            registerIntent.putExtra("result", 1);
            registerIntent.putExtra("username", nameEditText.getText().toString().trim());
            registerIntent.putExtra("resultmsg", resultMsg);
            registerIntent.putExtra("inviteUser", tel);
            UiUtils.startAndFinish(RegisterSecond.this, registerIntent);
        }
    }
}
