/*
 * Lets the signed-in user edit their personal signature. initView pre-fills the field from
 * App.currentUser. The check button in the title bar validates the text and starts SignSubmitTask,
 * which posts it to updateSign, passing the posting_data and posting_data_fail strings to
 * LoadingTask. On success the cached user's signature is updated and the screen closes; a -10
 * result also opens Login.
 */
package com.calmevio.putianapp.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;

public class UserSign extends BaseActivity
{
    private TitleBar titleBar;
    private EditText signEdit;

    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_user_sign);
        initTitleBar();
        signEdit = (EditText) findViewById(R.id.et_sign);
        if (App.currentUser != null
                && !TextUtils.isEmpty(App.currentUser.getUserSign()))
        {
            signEdit.setText(App.currentUser.getUserSign());
            // Places the cursor after the existing text.
            signEdit.setSelection(App.currentUser.getUserSign().length());
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void initTitleBar()
    {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("个性签名", this);
        titleBar.setBackButton(this);
        titleBar.setRightButton(this, new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The keyboard is closed first, then a request starts only for non-blank text.
                UiUtils.hideKeyboard(v);
                if (validateSign())
                {
                    new SignSubmitTask(UserSign.this, R.string.posting_data,
                            R.string.posting_data_fail).execute();
                }
            }
        }, R.drawable.titlebar_icon_yes_style);
    }

    private boolean validateSign()
    {
        boolean ret = true;
        // Blank and whitespace-only text are both rejected because the value is trimmed first;
        // e.g. "  " becomes "".
        if (signEdit.getText() == null || signEdit.getText().toString().trim().equals(""))
        {
            UiUtils.showMessage(this, "请输入个性签名");
            ret = false;
        }
        return ret;
    }

    private class SignSubmitTask extends LoadingTask
    {
        /**
         * Trimmed text captured on the main thread when the task is created, so the background
         * request does not read the view.
         */
        private String signText;

        @Override
        public void onResult(Object result)
        {
            handleResult((ResultBO) result);
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // Runs off the main thread; onResult later casts the parsed result and passes it to
            // handleResult.
            return requestSign(params);
        }

        public SignSubmitTask(Context context, int messageId, int failMessageId)
        {
            super(context, messageId, failMessageId);
            signText = signEdit.getText().toString().trim();
        }

        protected ResultBO requestSign(Object... values)
        {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // Only the signature is sent; no user id is added here.
            params.put("userSign", signText);
            String content = ApiClient.postSync(
                    RequestEncoder.encode(ServiceInterface.updateSign, params),
                    ServiceInterface.updateSign);
            ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
            return result;
        }

        public void handleResult(ResultBO result)
        {
            if (result != null)
            {
                // Success needs a signed-in user, resultId 1 and a non-empty message; then the
                // cached signature is updated from the field and the screen closes.
                if (App.currentUser != null && result.getResultId() == 1
                        && !TextUtils.isEmpty(result.getResultMsg()))
                {
                    App.currentUser.setUserSign(signEdit.getText().toString()
                            .trim());
                    UiUtils.showMessage(UserSign.this, result.getResultMsg());
                    UiUtils.closeActivity(UserSign.this);
                }
                else
                {
                    // Any other outcome shows the server message if there is one and leaves the
                    // screen open.
                    if (!TextUtils.isEmpty(result.getResultMsg()))
                        UiUtils.showMessage(UserSign.this, result.getResultMsg());
                }
                // Checked separately from the branch above, so after its message is shown a -10
                // result also opens Login, without closing this screen.
                if (result.getResultId() == -10)
                {
                    Intent intent = new Intent(UserSign.this, Login.class);
                    UiUtils.startIntent(UserSign.this, intent);
                }
            }
            else
            {
                // A null result shows the generic network failure text for a long duration.
                Toast.makeText(UserSign.this, R.string.network_fail, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }
}
