/*
 * A profile screen built on BaseActivity that shows the signed-in user's avatar, name, phone,
 * level icons, coins, ranking and unread-message badge, and opens related screens when entries are
 * tapped. initView inflates the layout, wires every tappable view to onClick and restores
 * App.currentUser from TencentTokenStore. Each onResume then picks the profile or the login prompt
 * from that user and, when signed in, fetches fresh profile data whose result replaces
 * App.currentUser and is drawn by refreshUserInfo. The nickname button runs NicknameCheckTask,
 * which asks the server whether a rename is allowed before opening the edit screen.
 */
package com.calmevio.putianapp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.AccountSettings;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.MessageActivityNew;
import com.calmevio.putianapp.activity.ModifyNickName;
import com.calmevio.putianapp.activity.MyDiscountCoinNew;
import com.calmevio.putianapp.activity.Order;
import com.calmevio.putianapp.activity.Setting;
import com.calmevio.putianapp.activity.TabCollect;
import com.calmevio.putianapp.activity.TabTieZiNew;
import com.calmevio.putianapp.activity.UserDiscount;
import com.calmevio.putianapp.activity.personalcenter.PersonalCenterMainActivity;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.widget.CircularImage;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;
import java.util.Map;

/*
 * 描述：“个人中心“界面
 */
@SuppressLint("NewApi")
public class RightFragment extends BaseActivity implements View.OnClickListener{

    private TitleBar titleBar;

    /**
     * Shown while the profile request runs; every outcome of its callback (parsed result,
     * unparseable result, failure) hides it again.
     */
    private LinearLayout progressLayout;
    private CircularImage userPhotoView;
    private TextView userNameView;
    private TextView userTelView;
    private TextView userCoinView;
    private TextView userRankingView;
    private RelativeLayout settingLayout;
    private RelativeLayout orderLayout;
    private RelativeLayout accountSetLayout;
    private RelativeLayout tieziLayout;
    private RelativeLayout collectLayout;
    private RelativeLayout messageLayout;
    private RelativeLayout discountLayout;
    private RelativeLayout discountCoinLayout;
    /**
     * Unread-message badge; onResume may hide it and refreshUserInfo shows or hides it from the
     * fetched message count.
     */
    private TextView messageNumView;
    /**
     * Holds one icon per entry of the user's level list; it is emptied before each redraw.
     */
    private LinearLayout levelLayout;
    private TextView userLevelNameView;
    private Button modifyNickButton;
    /**
     * Shown instead of userLayout when no user with a positive id is loaded; tapping it opens
     * Login.
     */
    private LinearLayout noLoginLayout;
    private RelativeLayout userLayout;
    @Override
    protected void initView() {
        // Inflated with no parent and then set as the whole content view, so the layout's root
        // fills the screen.
        View rootView = LayoutInflater.from(this).inflate(R.layout.right_fragment, null);
        setContentView(rootView);
        findViews(rootView);
        tieziLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        accountSetLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        discountLayout.setOnClickListener(this);
        discountCoinLayout.setOnClickListener(this);
        noLoginLayout.setOnClickListener(this);
        modifyNickButton.setOnClickListener(this);
        userPhotoView.setOnClickListener(this);
        // The user restored here is what onResume tests to choose between the profile block and
        // the login prompt.
        App.currentUser = TencentTokenStore.loadUser(RightFragment.this);
    }

    /**
     * Shown only when the user's fan flag equals 1.
     */
    private ImageView crownIcon;
    /**
     * Finds every view by id; the title bar also gets this activity passed in for its title and
     * back button.
     */
    private void findViews(View rootView) {
        titleBar = (TitleBar) rootView.findViewById(R.id.titlebar);
        titleBar.setTitle("个人中心", this);
        titleBar.setBackButton(this);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.progress_layout);
        userPhotoView = (CircularImage) rootView.findViewById(R.id.iv_userphoto);
        crownIcon = (ImageView) rootView.findViewById(R.id.ic_huangguan);
        userNameView = (TextView) rootView.findViewById(R.id.tv_userName);
        userTelView = (TextView) rootView.findViewById(R.id.tv_userTel);
        userCoinView = (TextView) rootView.findViewById(R.id.tv_userCoin);
        userLevelNameView = (TextView) rootView.findViewById(R.id.tv_userLevelName);
        userRankingView = (TextView) rootView.findViewById(R.id.tv_userRanking);
        tieziLayout = (RelativeLayout) rootView.findViewById(R.id.tiezi_layout);
        settingLayout = (RelativeLayout) rootView.findViewById(R.id.layout_setting);
        orderLayout = (RelativeLayout) rootView.findViewById(R.id.layout_order);
        accountSetLayout = (RelativeLayout) rootView.findViewById(R.id.layout_accountSet);
        collectLayout = (RelativeLayout) rootView.findViewById(R.id.layout_collect);
        messageLayout = (RelativeLayout) rootView.findViewById(R.id.layout_message);
        messageNumView = (TextView) rootView.findViewById(R.id.message_num_tv);
        discountLayout = (RelativeLayout) rootView.findViewById(R.id.layout_discount);
        discountCoinLayout = (RelativeLayout) rootView.findViewById(R.id.layout_disountCoin);
        levelLayout = (LinearLayout) rootView.findViewById(R.id.layout_Level);
        noLoginLayout = (LinearLayout) rootView.findViewById(R.id.no_login_layout);
        userLayout = (RelativeLayout) rootView.findViewById(R.id.user_layout);
        modifyNickButton = (Button) rootView.findViewById(R.id.modifynick_btn);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // When the App.messagesRead flag is set, it is consumed once and hides the unread badge
        // until the next profile fetch shows it again.
        if (App.messagesRead) {
            App.messagesRead = false;
            messageNumView.setVisibility(View.GONE);
        }
        // A user counts as signed in only when non-null with an id above 0; a null user or an id
        // of 0 shows the login prompt and the default avatar.
        if (App.currentUser != null && App.currentUser.getUserId() > 0) {
            userLayout.setVisibility(View.VISIBLE);
            noLoginLayout.setVisibility(View.GONE);
            // Runs on every resume, so returning from any opened screen refetches and redraws the
            // profile.
            loadUserInfo();
        } else {
            userLayout.setVisibility(View.GONE);
            noLoginLayout.setVisibility(View.VISIBLE);
            userPhotoView.setImageResource(R.drawable.touxiang_xiangqing);
        }
        // Called last, after the visibility of every view for this resume has been set.
        super.onResume();
    }

    /*
   *  获取用户信息
   */
    private void loadUserInfo() {
        progressLayout.setVisibility(View.VISIBLE);
        // The request carries no parameters of its own; RequestEncoder builds the body from the
        // service name and this empty map.
        Map<String ,Object> params = new HashMap<>();
        String content = RequestEncoder.encode(ServiceInterface.getUserInfo,params);
        ApiClient.postAsync(content, ServiceInterface.getUserInfo, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Decodes only non-empty responses; an empty one goes to the JSON parser as is.
                if(!TextUtils.isEmpty(response)){
                    response = RequestEncoder.decode(response);
                }
                ResultBO result = ApiHelper.fromJson(response,ResultBO.class);
                // A null result means the response could not be parsed, which is reported like a
                // network failure.
                if(result!=null){
                    progressLayout.setVisibility(View.GONE);
                    // Result id 1 replaces the shared App.currentUser with the returned user, so
                    // every later read of App.currentUser sees the fresh data.
                    if(result.getResultId() == 1){
                        App.currentUser = ApiHelper.fromJson(result.getResultData(),UserBO.class);
                        refreshUserInfo();
                    }else if(result.getResultId() == -10){
                        UiUtils.showMessage(RightFragment.this,result.getResultMsg());
                        UiUtils.startIntent(RightFragment.this,new Intent(RightFragment.this,Login.class));
                    }
                }else{
                    // Unparseable response: the progress view is hidden and the network-failure
                    // toast is shown.
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(RightFragment.this,R.string.network_fail,Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Transport failure takes the same path: hide progress and toast the
                // network-failure string.
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(RightFragment.this,R.string.network_fail,Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Redraws every profile view from App.currentUser.
     */
    private void refreshUserInfo() {
        if(App.currentUser!=null) {
            // Emptying first stops icons from piling up across repeated fetches.
            levelLayout.removeAllViews();
            if (App.currentUser.getUserLevel() != null && App.currentUser.getUserLevel().size() > 0) {
                for (int i = 0; i < App.currentUser.getUserLevel().size(); i++) {
                    ImageView userLevelIcon = new ImageView(this);
                    // Level "1", "2" and "3" each pick a different icon; any other value still
                    // adds an ImageView, but with no background set.
                    if (App.currentUser.getUserLevel().get(i).level.equals("1")) {
                        userLevelIcon.setBackgroundResource(R.drawable.star);
                    } else if (App.currentUser.getUserLevel().get(i).level.equals("2")) {
                        userLevelIcon.setBackgroundResource(R.drawable.member_moon);
                    } else if (App.currentUser.getUserLevel().get(i).level.equals("3")) {
                        userLevelIcon.setBackgroundResource(R.drawable.member_sun);
                    }
                    levelLayout.addView(userLevelIcon);
                }
            }
            // A count of 0 or below hides the badge.
            if(App.currentUser.getHave_new_message()>0){
                messageNumView.setVisibility(View.VISIBLE);
                // Counts from 100 up show "99+"; for example 150 shows "99+" while 42 shows "42".
                if(App.currentUser.getHave_new_message()>=100){
                    messageNumView.setText("99+");
                }else{
                    messageNumView.setText(""+App.currentUser.getHave_new_message());
                }
            }else{
                messageNumView.setVisibility(View.GONE);
            }
            // An empty avatar URL falls back to the default image; otherwise the same default
            // serves as placeholder and error image while loading.
            if (!TextUtils.isEmpty(App.currentUser.getUserAvatar())) {
                ImageLoaderHelper.displayImageWithPlaceholders(App.currentUser.getUserAvatar(), userPhotoView, R.drawable.touxiang_xiangqing, R.drawable.touxiang_xiangqing);
            } else {
                userPhotoView.setImageResource(R.drawable.touxiang_xiangqing);
            }
            // Empty name, phone or level name leave whatever text those views already hold.
            if (!TextUtils.isEmpty(App.currentUser.getUserName())) {
                userNameView.setText(App.currentUser.getUserName());
            }
            if (!TextUtils.isEmpty(App.currentUser.getUserTel())) {
                userTelView.setText(App.currentUser.getUserTel());
            }
            if (!TextUtils.isEmpty(App.currentUser.getUserLevelName())) {
                userLevelNameView.setText(App.currentUser.getUserLevelName());
            }
            // A discount coin value of exactly one space shows as empty text; any other value gets
            // the unit suffix appended.
            if (App.currentUser.getDiscountCoin().equals(" ")) {
                userCoinView.setText("");
            } else {
                userCoinView.setText(App.currentUser.getDiscountCoin() + "个");
            }
            // The ranking number is wrapped in a fixed prefix and suffix; for example a ranking of
            // 3 is placed between them as the digit 3.
            userRankingView.setText("第"+String.valueOf(App.currentUser.getUserRanking())+"名");
            // Fan flag 1 shows the crown and colors the name with a fixed color; any other value
            // hides the crown and sets the name to black.
            if(App.currentUser.getIs_fans()==1){
                crownIcon.setVisibility(View.VISIBLE);
                userNameView.setTextColor(Color.parseColor("#ffc70a"));
            }else{
                crownIcon.setVisibility(View.GONE);
                userNameView.setTextColor(Color.parseColor("#000000"));
            }

        }
    }


    @Override
    public void onClick(View v) {
        // Most entries follow one rule: with a loaded user whose id is above 0 they open their
        // screen, otherwise they open Login.
        switch (v.getId()){
            case R.id.modifynick_btn:
                // The task is given two string resources, one for the busy state and one for
                // failure.
                NicknameCheckTask nicknameCheckTask = new NicknameCheckTask(this, R.string.posting_data,R.string.posting_data_fail);
                nicknameCheckTask.execute();
                break;
            // Setting opens without any login check.
            case R.id.layout_setting:
                UiUtils.startIntent(RightFragment.this, new Intent(this, Setting.class));
                break;
            case R.id.layout_order:
                //我的订单
                if (App.currentUser != null && App.currentUser.getUserId() > 0) {
                    UiUtils.startIntent(this, new Intent(this, Order.class));
                } else {
                    UiUtils.startIntent(this, new Intent(this, Login.class));
                }
                break;
            case R.id.layout_accountSet:
                //账户设置
                if (App.currentUser != null && App.currentUser.getUserId() > 0) {
                    UiUtils.startIntent(this, new Intent(this, AccountSettings.class));
                } else {
                    UiUtils.startIntent(this, new Intent(this, Login.class));
                }
                break;
            case R.id.layout_collect:
                //我的收藏
                if (App.currentUser != null && App.currentUser.getUserId() > 0) {
                    // Clears the shared favorite-removed flag before the collection screen opens.
                    App.favoriteRemoved=false;
                    UiUtils.startIntent(this, new Intent(this, TabCollect.class));
                } else {
                    UiUtils.startIntent(this, new Intent(this, Login.class));
                }
                break;
            case R.id.layout_discount:
                //我的优惠
                if (App.currentUser != null && App.currentUser.getUserId() > 0) {
                    UiUtils.startIntent(this, new Intent(this, UserDiscount.class));
                } else {
                    UiUtils.startIntent(this, new Intent(this, Login.class));
                }
                break;
            case R.id.layout_disountCoin:
                //我的金币
                if(App.currentUser!=null&& App.currentUser.getUserId()>0){
                    UiUtils.startIntent(this,new Intent(this, MyDiscountCoinNew.class));
                }else {
                    UiUtils.startIntent(this,new Intent(this,Login.class));
                }
                break;
            case R.id.layout_message:
                //我的消息
                if (App.currentUser != null && App.currentUser.getUserId() > 0) {
                    UiUtils.startIntent(this, new Intent(this, MessageActivityNew.class));
                } else {
                    UiUtils.startIntent(this, new Intent(this, Login.class));
                }
                break;
            case R.id.tiezi_layout:
                //我的帖子
                if (App.currentUser != null && App.currentUser.getUserId() > 0) {
                    UiUtils.startIntent(this,new Intent(this,TabTieZiNew.class));
                } else {
                    UiUtils.startIntent(this,new Intent(this,Login.class));
                }
                break;
            // The login prompt always opens Login.
            case R.id.no_login_layout:
                UiUtils.startIntent(this,new Intent(this,Login.class));
                break;
            case R.id.iv_userphoto:
                // Only a non-null user is needed here; a user with id 0 still opens the personal
                // center.
                if(App.currentUser!=null) {
                    Intent intent = new Intent(this, PersonalCenterMainActivity.class);
                    // The user id is passed under the extra key "member_id".
                    intent.putExtra("member_id", App.currentUser.getUserId());
                    UiUtils.startIntent(this, intent);
                }
                break;
        }

    }
    /**
     * Checks with the server whether the current user may change the nickname, then either opens
     * the edit screen or reports the server's answer.
     */
    private class NicknameCheckTask extends LoadingTask{
        public NicknameCheckTask(final Context context, final int strResPosting, final int strResFailed){
            super(context,strResPosting,strResFailed);
        }

        /**
         * Sends only the current user id; it reads App.currentUser directly, so a user must be
         * loaded when the task runs.
         */
        protected ResultBO checkNickname(Object ...params) {
            Map<String,Object> obj = new HashMap<String, Object>();
            obj.put("userId", App.currentUser.getUserId());
            // A synchronous post, run from doInBackground, whose raw response is parsed straight
            // into a ResultBO.
            String s = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.checkUpdateMemberName, obj), ServiceInterface.checkUpdateMemberName);
            ResultBO jo = ApiHelper.fromJson(s,ResultBO.class);
            return jo;

        }

        public void showCheckResult(ResultBO re) {
            if (re != null) {
                // Any positive result id allows the rename; the edit screen receives the current
                // name under the "nickname" extra.
                if (re.getResultId()>0) {
                    Intent intent = new Intent(RightFragment.this,ModifyNickName.class);
                    intent.putExtra("nickname", App.currentUser.getUserName());
                    UiUtils.startIntent(RightFragment.this, intent);
                } else {
                    UiUtils.showMessage(RightFragment.this, re.getResultMsg());
                    // On a zero or negative id the server message is always shown, and -10
                    // additionally opens Login.
                    if(re.getResultId()==-10){
                        UiUtils.startIntent(RightFragment.this,new Intent(RightFragment.this, Login.class));
                    }
                }
            } else {
                // A null result, from a response that could not be parsed, shows a fixed busy
                // message instead.
                UiUtils.showMessage(RightFragment.this, "服务器繁忙，请重试！");
            }
        }

        @Override
        public void onResult(Object obj) {
            // The background step always returns a ResultBO or null, so this cast holds for both.
            ResultBO re = (ResultBO) obj;
            showCheckResult(re);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Hands the task's arguments through to checkNickname, which ignores them.
            return checkNickname(objects);
        }
    }
}
