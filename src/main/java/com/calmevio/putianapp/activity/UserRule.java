/*
 * Loads the user agreement text from the getAppBase service and shows it in a scroll view. The
 * progress layout is hidden once any reply or failure arrives. The scroll view is shown only when
 * a SplashBO is parsed; the no-data layout is shown when the result is 0 or its data cannot be
 * parsed. A -10 result shows the server message, opens Login and closes this screen.
 */
package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.SplashBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;

public class UserRule extends BaseActivity
{

    private TitleBar titleBar;

    private TextView contentText;

    private LinearLayout progressLayout, noDataLayout;
    private ScrollView scrollView;

    @Override
    protected void initView()
    {
        setContentView(R.layout.help_the_novice);
        initTitleBar();
        contentText = (TextView) findViewById(R.id.textcon);

        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        loadRuleContent();
    }

    private void loadRuleContent(){
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The only parameter is type 1; no user id is sent.
        params.put("type", 1);
        ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getAppBase, params),
                ServiceInterface.getAppBase, new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(String content)
                    {
                        super.onSuccess(content);
                        // Hidden before parsing so the spinner goes away whatever the result.
                        progressLayout.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(content))
                        {
                            // Bodies are decoded before JSON parsing; an empty body goes to
                            // fromJson unchanged.
                            content = RequestEncoder.decode(content);
                        }

                        ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
                        if (result != null)
                        {
                            if (result.getResultId() == 1)
                            {
                                // resultData is parsed as a SplashBO, and its content field is the
                                // text displayed.
                                SplashBO splash = ApiHelper.fromJson(
                                        result.getResultData(), SplashBO.class);
                                if (splash != null)
                                {
                                    contentText.setText(splash.content);
                                    scrollView.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    // When resultData yields no SplashBO, the no-data layout is
                                    // shown instead of the scroll view.
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            else if (result.getResultId() == 0)
                            {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                            else if (result.getResultId() == -10)
                            {
                                UiUtils.showMessage(UserRule.this, result.getResultMsg());
                                Intent intent = new Intent(UserRule.this, Login.class);
                                UiUtils.startIntent(UserRule.this, intent);
                                UiUtils.closeActivity(UserRule.this);
                            }
                        }
                        else
                        {
                            // A null result only shows the network message; the scroll view and
                            // the no-data layout both stay hidden.
                            UiUtils.showMessage(UserRule.this,
                                    "网络刚才在开小差，检查后再试吧");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content)
                    {
                        // On transport failure the spinner is cleared and the network message is
                        // shown, leaving the content area blank.
                        super.onFailure(error, content);
                        progressLayout.setVisibility(View.GONE);
                        UiUtils.showMessage(UserRule.this,
                                "网络刚才在开小差，检查后再试吧");
                    }
                });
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

    private void initTitleBar(){
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("用户协议", this);
        titleBar.setBackButton(this);
    }
}
