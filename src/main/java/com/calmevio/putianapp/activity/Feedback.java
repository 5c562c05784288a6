/*
 * Collects a feedback message and posts it, with the app's version code and name, to the
 * getFeedback service. The title bar's confirm button runs checkInput, and only a non-blank entry
 * starts FeedbackTask. The task sends the request off the UI thread and reports the server reply.
 * A successful reply that carries a message closes the screen.
 */
package com.calmevio.putianapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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

/**
 * 意见反馈
 */
public class Feedback extends BaseActivity {
    private TitleBar titleBar;
    private EditText feedbackInput;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_feedback);
        initTitleBar();

        feedbackInput = (EditText) findViewById(R.id.et_feedback);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("", this);
        titleBar.setBackButton(this);
        // The right button, styled with titlebar_icon_yes_style, is the only way to submit. The
        // two string ids are the waiting and failure texts passed to LoadingTask.
        titleBar.setRightButton(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    new FeedbackTask(Feedback.this, R.string.posting_data, R.string.posting_data_fail).execute();
                }
            }
        }, R.drawable.titlebar_icon_yes_style);
    }

    private boolean checkInput() {
        boolean isOk = false;
        // Whitespace-only input counts as empty, so "  " shows the prompt and returns false.
        if (feedbackInput.getText() == null || feedbackInput.getText().toString().trim().equals("")) {
            UiUtils.showMessage(Feedback.this, "随便说两句吧...");
        } else {
            isOk = true;
        }
        return isOk;
    }

    private class FeedbackTask extends LoadingTask {
        /**
         * Set when the task is constructed on the UI thread, so the text is captured before
         * doInBackground runs on a worker thread, and later edits are not sent.
         */
        private String content = feedbackInput.getText().toString().trim();

        @Override
        public void onResult(Object result) {
            handleResult((ResultBO) result);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return sendFeedback(objects);
        }

        public FeedbackTask(Context context, int waitingTextId, int errorTextId) {
            super(context, waitingTextId, errorTextId);
        }

        protected ResultBO sendFeedback(Object... arg0) {
            HashMap<String, Object> requests = new HashMap<String, Object>();
            requests.put("desc", content);
            // Both version values come from the installed package. If the lookup throws
            // NameNotFoundException, the request is sent with only desc.
            try {
                requests.put("versionCode", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                requests.put("versionName", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String response = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.getFeedback, requests), ServiceInterface.getFeedback);
            ResultBO result = ApiHelper.fromJson(response, ResultBO.class);
            return result;
        }

        public void handleResult(ResultBO result) {
            if (result != null) {
                // Closing needs result id 1 and a non-empty message; a success with an empty
                // message shows nothing and leaves the screen open. Other non-empty messages are
                // shown, and id -10 also opens Login while this screen stays.
                if (result.getResultId() == 1 && !TextUtils.isEmpty(result.getResultMsg())) {
                    UiUtils.showMessage(Feedback.this, result.getResultMsg());
                    UiUtils.closeActivity(Feedback.this);
                } else if (!TextUtils.isEmpty(result.getResultMsg())) {
                    UiUtils.showMessage(Feedback.this, result.getResultMsg());
                }
                if (result.getResultId() == -10) {
                    UiUtils.startIntent(Feedback.this, new Intent(Feedback.this, Login.class));
                }
            } else {
                // A null result shows the network_fail string as a long toast instead of a server
                // message.
                Toast.makeText(Feedback.this, R.string.network_fail, Toast.LENGTH_LONG).show();
            }
        }
    }

}
