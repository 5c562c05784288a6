/*
 * Shows one friend's profile for the UserBO passed in the intent: avatar, name, phone, coins,
 * level icons, ranking, signature and up to three photos. When offline, it shows the JSON cached
 * under the friend's id. When online, it requests the detail by user id and caches the response
 * before showing it. The progress layout hides the content until a result or an error arrives, and
 * tapping the photo area opens the friend's main page.
 */
package com.calmevio.putianapp.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.model.ImageBO;
import com.calmevio.putianapp.model.LevelNameBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendDetailActivity extends BaseCommonActivity {
    private TitleBar titleBar;
    private ImageView headerImg, spareImg;
    private TextView nameTv, telTv, moneyTv, rankTv, signTv;
    private ImageView image1, image2, image3;
    private ImageView[] imageViews = new ImageView[3];
    private LinearLayout titleLayout;
    private RelativeLayout imageLayout;
    private LinearLayout mainContent, progressLayout;
    /**
     * Taken from the intent; the loaded details are only drawn on screen and never replace this
     * object.
     */
    private UserBO friend;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.friend_detail_layout);
        Intent data = getIntent();
        // Without the extra, friend stays null and no detail is loaded.
        Serializable serializable = data.getSerializableExtra(UserBO.TAG);
        if (serializable != null) {
            friend = (UserBO) serializable;
        }
        initTitleBar();
        // Must run before loadFriendDetail, because showLoading uses the layouts bound here.
        initViews();
        loadFriendDetail();
    }

    private void loadFriendDetail() {
        // Progress is shown before the null check, so it also appears when there is no friend to
        // load.
        showLoading();
        if(friend != null) {
            // Offline, the cached JSON for this user id goes through the same handleResult path as
            // a live response.
            if(!App.networkState.isOnline()) {
                String content = TencentTokenStore.loadCachedFriend(this, friend.getUserId() + "");
                handleResult(content);
            } else {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("userId", friend.getUserId());
                ApiClient.postAsyncWithParams(params, ServiceInterface.getContractDetail, new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(String content) {
                        handleResult(content);
                        // Only a successful request updates the cache; failures keep the last
                        // cached copy.
                        TencentTokenStore.saveFriend(FriendDetailActivity.this, friend.getUserId() + "", content);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // Failures show a network error and reveal the content layout, which still
                        // holds the layout's default values.
                        UiUtils.showNetworkError(FriendDetailActivity.this);
                        hideLoading();
                    }
                });
            }
        }
    }

    private void handleResult(String content) {
        ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
        if (result != null) {
            // A result id of 1 carries the user JSON in resultData; -10 sends the user to Login
            // and closes this screen.
            if (result.getResultId() == 1) {
                UserBO user = ApiHelper.fromJson(result.getResultData(), UserBO.class);
                showFriend(user);
            } else {
                UiUtils.showMessage(this, result.getResultMsg());
                if (result.getResultId() == -10) {
                    UiUtils.startIntent(this, new Intent(this, Login.class));
                    UiUtils.closeActivity(this);
                }
            }
        } else {
            UiUtils.showNetworkError(this);
        }
        hideLoading();
    }

    private void initViews() {
        headerImg = (ImageView) findViewById(R.id.header_img);
        nameTv = (TextView) findViewById(R.id.friend_name);
        telTv = (TextView) findViewById(R.id.telphone);
        moneyTv = (TextView) findViewById(R.id.money);
        titleLayout = (LinearLayout) findViewById(R.id.title);
        rankTv = (TextView) findViewById(R.id.title_rank);
        signTv = (TextView) findViewById(R.id.sign_tv);
        imageLayout = (RelativeLayout) findViewById(R.id.image_layout);
        image1 = (ImageView) findViewById(R.id.image_iv1);
        image2 = (ImageView) findViewById(R.id.image_iv2);
        image3 = (ImageView) findViewById(R.id.image_iv3);
        imageViews[0] = image1;
        imageViews[1] = image2;
        imageViews[2] = image3;
        imageLayout.setOnClickListener(imageClickListener);
        mainContent = (LinearLayout) findViewById(R.id.main_content_layout);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
    }

    private void showFriend(UserBO user) {
        if (user != null) {
            ImageLoader.getInstance().displayImage(user.getUserAvatar(), headerImg);
            nameTv.setText("" + user.getUserName());
            telTv.setText("" + user.getUserTel());
            moneyTv.setText("" + user.getDiscountCoin());
            // One icon is added to titleLayout for each level: level "1" is a star, "2" a moon and
            // "3" a sun. Any other level adds an icon with no image.
            if (user.getUserLevel() != null
                    && user.getUserLevel().size() > 0) {
                for (LevelNameBO levelName : user.getUserLevel()) {
                    ImageView imageView = new ImageView(this);
                    if (levelName.level.equals("1")) {
                        imageView.setBackgroundResource(R.drawable.star);
                    } else if (levelName.level.equals("2")) {
                        imageView.setBackgroundResource(R.drawable.moon);
                    } else if (levelName.level.equals("3")) {
                        imageView.setBackgroundResource(R.drawable.sun);
                    }
                    titleLayout.addView(imageView);
                }
            }
            rankTv.setText("第" + user.getUserRanking() + "名");
            // An empty signature leaves the text the layout already shows.
            if (!TextUtils.isEmpty(user.getUserSign())) {
                signTv.setText("" + user.getUserSign());
            }
            List<ImageBO> list = user.getUserImgList();
            if (list != null) {
                int listSize = list.size();
                // Only the first three photos are shown. With a single photo, the second and third
                // views keep whatever they showed before.
                for (int i = 0; i < imageViews.length; i++) {
                    if (listSize > i) {
                        ImageLoader.getInstance().displayImage(
                                list.get(i).getImage(), imageViews[i]);
                    }
                }
            }
        }
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("详细资料", this);
        titleBar.setBackButton(this);
    }

    private View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image_layout:    //选择主页
                    Intent intent = new Intent(FriendDetailActivity.this, FriendMainPageActivity.class);
                    // Passes the friend received in the intent, not the freshly loaded user.
                    intent.putExtra(UserBO.TAG, friend);
                    UiUtils.startIntent(FriendDetailActivity.this, intent);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Paired with hideLoading: at any time only one of the content layout and the progress layout
     * is visible.
     */
    private void showLoading() {
        mainContent.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        progressLayout.setVisibility(View.GONE);
        mainContent.setVisibility(View.VISIBLE);
    }
}
