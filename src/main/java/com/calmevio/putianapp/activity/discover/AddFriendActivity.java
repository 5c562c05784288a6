/*
 * Shows a user's avatar, name, phone and signature and sends a friend request for that user. The
 * user comes as a serialized UserBO extra or, when that is absent, is fetched from the server by a
 * barcode extra; bindUser fills the views in either case and does nothing while no user is loaded.
 * Tapping the add button posts the user id, and on success the activity sets RESULT_OK with its
 * launching intent.
 */
package com.calmevio.putianapp.activity.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ScanProductBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AddFriendActivity extends BaseCommonActivity
{
    private TitleBar titleBar;
    private UserBO user;
    private ImageView headerImage;
    private TextView nameView;
    private TextView telView;
    private TextView signView;
    private ImageView addButton;
    /**
     * Set to true only after the server confirms the request; finishWithResult sets a result only
     * when it is true.
     */
    private boolean added = false;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friend_layout);
        Serializable obj = getIntent().getSerializableExtra(UserBO.TAG);
        String barcode = getIntent().getStringExtra(ScanProductBO.BARCODE);
        initTitleBar();
        // The views must exist before bindUser runs, so initViews comes before the user is bound.
        initViews();

        if (obj != null) {
            user = (UserBO)obj;
            bindUser();
        } else {
            // Fetch information with barcode
            fetchUser(barcode);
        }
    }

    /**
     * Posts the code and, on resultId 1, parses resultData into the user and binds it; any other
     * reply leaves the views unfilled.
     */
    private void fetchUser(String barcode) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", barcode);
        ApiClient.postAsyncWithParams(map, ServiceInterface.getCodeInfo, new
                AsyncHttpResponseHandler()
        {
            @Override public void onSuccess(String s)
            {
                ResultBO result = ApiHelper.fromJson(s, ResultBO.class);
                if (result != null) {
                    if (result.getResultId() == 1) {
                        user = ApiHelper.fromJson(result.getResultData(), UserBO.class);
                        bindUser();
                    }
                }
            }
        });
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("添加好友", this);
        titleBar.setBackButton(this);
    }

    private void initViews() {
        headerImage = (ImageView) findViewById(R.id.header_img);
        nameView = (TextView) findViewById(R.id.friend_name);
        telView = (TextView) findViewById(R.id.telphone);
        signView = (TextView) findViewById(R.id.sign_tv);
        addButton = (ImageView) findViewById(R.id.add_friend_iv);
        addButton.setOnClickListener(clickListener);
        // Nothing is shown here when the user is still null; onCreate binds again once the user is
        // known.
        bindUser();
    }

    private void bindUser() {
        if (user != null) {
            ImageLoader.getInstance().displayImage(user.getUserAvatar(), headerImage);
            nameView.setText(""+user.getUserName());
            telView.setText(""+user.getUserTel());

            if (!TextUtils.isEmpty(user.getUserSign())) {
                signView.setText(""+user.getUserSign());
            } else {
                // An empty or null signature shows a fixed placeholder text instead.
                signView.setText("这个人很懒，什么都没留下");
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override public void onClick(View v)
        {
            switch (v.getId()) {
                case R.id.add_friend_iv:
                {
                    // The button does nothing until a user is loaded.
                    if (user != null) {
                        // Post add friend request.
                        Map<String, Object> map = new HashMap<>();
                        map.put("userId", user.getUserId());
                        ApiClient.postAsyncWithParams(map, ServiceInterface.addFriendById, new
                                AsyncHttpResponseHandler()
                        {
                            @Override public void onSuccess(String s)
                            {
                                ResultBO result = ApiHelper.fromJson(s, ResultBO.class);
                                if (result != null) {
                                    if (result.getResultId() == 1) {
                                        UiUtils.showMessage(AddFriendActivity.this, result.getResultMsg());
                                        added = true;
                                        finishWithResult();
                                    } else {
                                        UiUtils.showMessage(AddFriendActivity.this, result.getResultMsg());
                                        // resultId -10 opens the login screen after the message.
                                        if (result.getResultId() == -10) {
                                            Intent intent = new Intent(AddFriendActivity.this, Login.class);
                                            UiUtils.startIntent(AddFriendActivity.this, intent );
                                        }
                                    }
                                } else {
                                    // A reply that cannot be parsed shows a network error.
                                    UiUtils.showNetworkError(AddFriendActivity.this);
                                }
                            }
                        });
                    }
                    break;
                }
            }
        }
    };

    /**
     * Only sets RESULT_OK with the original intent; the activity stays open, and the caller
     * receives the result when it later finishes.
     */
    private void finishWithResult() {
        if (added) {
            setResult(RESULT_OK, getIntent());
        }
    }
}
