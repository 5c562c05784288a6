/*
 * Drives the "me" profile tab: it shows either a logged-in header or a login prompt, fills the
 * header from the server, and routes taps on its rows to other screens. initViews finds the views,
 * makes this fragment the click listener for each row, and loads a stored user into the shared
 * App.currentUser. Each onResume checks that user and, if it has a positive id, sends an async
 * getUserInfo request; a successful reply replaces App.currentUser and refreshUserInfo redraws the
 * header, badges and level icons from it. onClick sends most taps to their screen only for a
 * logged-in user and to Login otherwise. The nickname button runs CheckNickNameTask, which asks
 * the server off the UI thread whether the name may change before opening ModifyNickName.
 */
package com.calmevio.putianapp.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltezo.http.HttpErrorHandler;
import com.caltezo.http.HttpResult;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.AccountSettings;
import com.calmevio.putianapp.activity.Level;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.ModifyNickName;
import com.calmevio.putianapp.activity.Order;
import com.calmevio.putianapp.activity.Setting;
import com.calmevio.putianapp.activity.UserDiscount;
import com.calmevio.putianapp.activity.discover.ComplainAndSuggestActivity;
import com.calmevio.putianapp.basenew.BaseRxFragment;
import com.calmevio.putianapp.model.LevelNameBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.ui.user.MyAttentActivity;
import com.calmevio.putianapp.ui.user.MyCollectActivity;
import com.calmevio.putianapp.ui.user.MyHuibiActivity;
import com.calmevio.putianapp.ui.user.MyMsgActivity;
import com.calmevio.putianapp.ui.user.MyTieziActivity;
import com.calmevio.putianapp.ui.user.MyVideoActivity;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ImageLoader2;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.widget.CircularImage;

import java.util.HashMap;
import java.util.Map;

public class MeFragment extends BaseRxFragment implements View.OnClickListener {

    /**
     * View references are set once in initViews and then read by onResume, refreshUserInfo and
     * onClick, so they are null until initViews has run.
     */
    private TextView userNameTv;
    private TextView userTelTv;
    private TextView userCoinTv;
    private TextView userLevelNameTv;
    private TextView userRankingTv;
    private CircularImage userPhotoIv;
    private LinearLayout userLayout;
    private LinearLayout noLoginLayout;
    private RelativeLayout tieziLayout;
    private RelativeLayout collectLayout;
    private RelativeLayout discountLayout;
    private RelativeLayout disCoinLayout;
    private LinearLayout levelLayout;
    private RelativeLayout messageLayout;
    private RelativeLayout orderLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout accountSetLayout;
    private RelativeLayout hudongLayout;
    private Button modifyNickBtn;
    private LinearLayout progressLayout;
    private TextView messageNumTv;
    private ImageView disCoinIv;
    private ImageView crownIv;
    private ImageView medalIv;
    private TextView fansTv;
    private RelativeLayout videoLayout;
    private RelativeLayout attentLayout;
    private TextView hudongTipTv;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initViews(View v) {
        super.initImmersionBar();
        progressLayout = (LinearLayout) v.findViewById(R.id.progress_layout);
        userPhotoIv = (CircularImage) v.findViewById(R.id.iv_userphoto);
        crownIv = (ImageView) v.findViewById(R.id.ic_huangguan);
        medalIv = (ImageView) v.findViewById(R.id.xunzhang_iv);
        fansTv = (TextView) v.findViewById(R.id.tv_fens);
        userNameTv = (TextView) v.findViewById(R.id.tv_userName);
        userTelTv = (TextView) v.findViewById(R.id.tv_userTel);
        userCoinTv = (TextView) v.findViewById(R.id.tv_userCoin);
        userLevelNameTv = (TextView) v.findViewById(R.id.tv_userLevelName);
        userRankingTv = (TextView) v.findViewById(R.id.tv_userRanking);
        tieziLayout = (RelativeLayout) v.findViewById(R.id.tiezi_layout);
        settingLayout = (RelativeLayout) v.findViewById(R.id.layout_setting);
        orderLayout = (RelativeLayout) v.findViewById(R.id.layout_order);
        accountSetLayout = (RelativeLayout) v.findViewById(R.id.layout_accountSet);
        collectLayout = (RelativeLayout) v.findViewById(R.id.layout_collect);
        messageLayout = (RelativeLayout) v.findViewById(R.id.layout_message);
        messageNumTv = (TextView) v.findViewById(R.id.message_num_tv);
        discountLayout = (RelativeLayout) v.findViewById(R.id.layout_discount);
        disCoinLayout = (RelativeLayout) v.findViewById(R.id.layout_disountCoin);
        disCoinIv = (ImageView) v.findViewById(R.id.iv_disountCoin);
        levelLayout = (LinearLayout) v.findViewById(R.id.layout_Level);
        noLoginLayout = (LinearLayout) v.findViewById(R.id.no_login_layout);
        userLayout = (LinearLayout) v.findViewById(R.id.user_layout);
        modifyNickBtn = (Button) v.findViewById(R.id.modifynick_btn);
        videoLayout = (RelativeLayout) v.findViewById(R.id.video_layout);
        attentLayout = (RelativeLayout) v.findViewById(R.id.attent_layout);
        hudongLayout = (RelativeLayout) v.findViewById(R.id.hudong_layout);
        hudongTipTv = (TextView) v.findViewById(R.id.tv_hudong_tip);

        // Every clickable region shares this fragment as its listener. A new row needs both a
        // setOnClickListener call here and a matching case in onClick.
        tieziLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        accountSetLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        discountLayout.setOnClickListener(this);
        disCoinLayout.setOnClickListener(this);
        noLoginLayout.setOnClickListener(this);
        userLayout.setOnClickListener(this);
        modifyNickBtn.setOnClickListener(this);
        userPhotoIv.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        attentLayout.setOnClickListener(this);
        hudongLayout.setOnClickListener(this);
        userRankingTv.setOnClickListener(this);
        // Loading the stored user here gives the login check in onResume a value before any
        // network reply arrives. loadUserInfo later replaces it with the server's copy.
        App.currentUser = TencentTokenStore.getUser(context);
    }

    @Override
    public void onResume() {
        // The App.messagesRead flag is consumed once. It is cleared here so the message badge is
        // hidden only on the first resume after the flag is set.
        if(App.messagesRead) {
            App.messagesRead = false;
            messageNumTv.setVisibility(View.GONE);
        }

        // A user counts as logged in only when it is non-null and its id is above zero, so an id
        // of 0 shows the login prompt. onClick repeats this same test.
        if(App.currentUser != null && App.currentUser.getUserId() > 0) {
            userLayout.setVisibility(View.VISIBLE);
            noLoginLayout.setVisibility(View.GONE);
            // The header is refreshed from the server on every resume, and the views change only
            // when the async reply arrives.
            loadUserInfo();
        }else{
            userLayout.setVisibility(View.GONE);
            noLoginLayout.setVisibility(View.VISIBLE);
            // The avatar and crown are reset so the logged-out layout does not keep showing the
            // last user's picture or crown.
            userPhotoIv.setImageResource(R.drawable.touxiang_xiangqing);
            crownIv.setVisibility(View.GONE);
        }


        super.onResume();
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo(){
        progressLayout.setVisibility(View.GONE);
        // The map stays empty, so the request carries no explicit user id; the safe key is built
        // from the endpoint and this empty map.
        Map<String,Object> parameter= new HashMap<String,Object>();
        ServiceInterface url = ServiceInterface.getUserInfo;
        String safeKey = RequestEncoder.encode(url, parameter);
        ApiClient.postAsync( safeKey, url,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);

                ResultBO userResultBO =null;
                // Only non-empty replies are run through RequestEncoder.decode before JSON
                // parsing, which mirrors the encode step used on the request.
                if(!TextUtils.isEmpty(content)){
                    String newContent= RequestEncoder.decode(content);
                    userResultBO = ApiHelper.fromJson(newContent, ResultBO.class);
                }else{
                    userResultBO = ApiHelper.fromJson(content, ResultBO.class);
                }
                // A null ResultBO means the reply could not be parsed, and that case shows the
                // network_fail toast.
                if(userResultBO != null){
                    progressLayout.setVisibility(View.GONE);
                    // With resultId 1, resultData is parsed into a new UserBO that replaces the
                    // global user, and the header is redrawn. With -10 the server message is shown
                    // and Login opens. Any other id only hides the progress view.
                    if (userResultBO.getResultId() == 1) {
                        App.currentUser = ApiHelper.fromJson(userResultBO.getResultData(), UserBO.class);
                        refreshUserInfo();
                    } else if(userResultBO.getResultId() == -10) {
                        UiUtils.showMessage(context, userResultBO.getResultMsg());
                        UiUtils.startIntent(activity, new Intent(context, Login.class));
                    }
                } else {
                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(context, R.string.network_fail, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo(){
        // Reads only the global App.currentUser and does nothing when it is null, so it is safe to
        // call before any reply has arrived.
        if(App.currentUser != null) {
            levelLayout.removeAllViews();  // 必需移除，否则每次星级递增
            if(App.currentUser.getUserLevel() != null && App.currentUser.getUserLevel().size() > 0){
                // Adds one ImageView per level entry: "1" gets a star, "2" a moon and "3" a sun,
                // while any other value adds an ImageView with no background. For example, levels
                // ["2","1","1"] give a moon, a star and a star.
                for(int i=0;i<App.currentUser.getUserLevel().size();i++){
                    ImageView iv = new ImageView(context);
                    if(((LevelNameBO) App.currentUser.getUserLevel().get(i)).level.equals("1")){
                        iv.setBackgroundResource(R.drawable.star);
                    }else if(((LevelNameBO) App.currentUser.getUserLevel().get(i)).level.equals("2")){
                        iv.setBackgroundResource(R.drawable.member_moon);
                    }else if(((LevelNameBO) App.currentUser.getUserLevel().get(i)).level.equals("3")){
                        iv.setBackgroundResource(R.drawable.member_sun);
                    }
                    levelLayout.addView(iv);
                }
            }

            // The badge is hidden for counts of zero or below and shows the number for 1–99. For
            // 100 and above it shows "99+", so 57 shows "57" and 150 shows "99+".
            if(App.currentUser.getHave_new_message() > 0){
                messageNumTv.setVisibility(View.VISIBLE);
                if(App.currentUser.getHave_new_message() >= 100){
                    messageNumTv.setText("99+");
                }else {
                    messageNumTv.setText(""+App.currentUser.getHave_new_message());
                }
            }else{
                messageNumTv.setVisibility(View.GONE);
            }
            // The gold message count and the interaction count only toggle their indicator views;
            // the numbers themselves are not displayed.
            if(App.currentUser.getGold_message_num() > 0){
                disCoinIv.setVisibility(View.VISIBLE);
            }else{
                disCoinIv.setVisibility(View.GONE);
            }
            if(App.currentUser.getInteract_num() > 0){
                hudongTipTv.setVisibility(View.VISIBLE);
            }else{
                hudongTipTv.setVisibility(View.GONE);
            }

            // The medal view is shown and loaded only when a medal image URL is present, and
            // hidden otherwise.
            if(!TextUtils.isEmpty(App.currentUser.getMedal_img_url())){
                medalIv.setVisibility(View.VISIBLE);
                ImageLoader2.load(context,App.currentUser.getMedal_img_url(),medalIv); // 勋章头像
            }else{
                medalIv.setVisibility(View.GONE);
            }
            // Only an is_fans value of exactly 1 shows the crown and colors the name gold
            // (#ffc70a); every other value hides the crown and makes the name white.
            if(App.currentUser.getIs_fans() == 1){
                crownIv.setVisibility(View.VISIBLE);
                userNameTv.setTextColor(Color.parseColor("#ffc70a"));
            }else{
                crownIv.setVisibility(View.GONE);
                userNameTv.setTextColor(Color.parseColor("#ffffff"));
            }
            fansTv.setText("粉丝" + App.currentUser.getSubscribe_num());

            // The default avatar serves as both the loading placeholder and the error image, and
            // it is also used when the user has no avatar URL.
            if(!TextUtils.isEmpty(App.currentUser.getUserAvatar()))
                ImageLoaderHelper.displayImageWithPlaceholders(App.currentUser.getUserAvatar(),userPhotoIv,
                        R.drawable.touxiang_xiangqing,R.drawable.touxiang_xiangqing);
            else
                userPhotoIv.setImageResource(R.drawable.touxiang_xiangqing);
            // Empty name, phone or level-name fields leave the text views unchanged, so they keep
            // whatever they showed before. The phone number is shown masked through
            // AppUtils.maskPhoneNumber.
            if(!TextUtils.isEmpty(App.currentUser.getUserName()))
                userNameTv.setText(App.currentUser.getUserName());
            if(!TextUtils.isEmpty(App.currentUser.getUserTel()))
                userTelTv.setText(AppUtils.maskPhoneNumber(App.currentUser.getUserTel()));
            if(!TextUtils.isEmpty(App.currentUser.getUserLevelName()))
                userLevelNameTv.setText(App.currentUser.getUserLevelName());
            // A discount-coin value of exactly one space shows blank text; any other value gets
            // the unit "个" appended, so "12" becomes "12个".
            if(App.currentUser.getDiscountCoin().equals(" ")) {
                userCoinTv.setText("");
            }else{
                userCoinTv.setText(App.currentUser.getDiscountCoin() + "个");
            }
            // The ranking is wrapped as "第n名", so a ranking of 5 shows "第5名".
            userRankingTv.setText("第"+String.valueOf(App.currentUser.getUserRanking())+"名");
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. The avatar, the user header and the account-settings row share
        // one branch, and that branch opens AccountSettings or Login.
        switch (view.getId()){
            case R.id.iv_userphoto:
            case R.id.user_layout:
            case R.id.layout_accountSet:
                if(App.currentUser != null && App.currentUser.getUserId() > 0) {
                    UiUtils.startIntent(activity, new Intent(context, AccountSettings.class));
                }else{
                    UiUtils.startIntent(activity, new Intent(context, Login.class));
                }
                break;
            case R.id.tiezi_layout:
                if(App.currentUser != null && App.currentUser.getUserId() > 0) {
                    UiUtils.startIntent(activity, new Intent(context, MyTieziActivity.class));
                }else{
                    UiUtils.startIntent(activity, new Intent(context, Login.class));
                }
                break;
            case R.id.layout_setting:
                // Settings opens without any login check.
                UiUtils.startIntent(activity, new Intent(context, Setting.class));
                break;
            case R.id.layout_order:
                if(App.currentUser != null && App.currentUser.getUserId() > 0) {
                    UiUtils.startIntent(activity, new Intent(context, Order.class));
                }else{
                    UiUtils.startIntent(activity, new Intent(context, Login.class));
                }
                break;
            case R.id.layout_collect:
                if(App.currentUser != null && App.currentUser.getUserId() > 0) {
                    // Clears the global App.favoriteRemoved flag before opening the collection screen.
                    App.favoriteRemoved = false;
                    UiUtils.startIntent(activity, new Intent(context, MyCollectActivity.class));
                }else{
                    UiUtils.startIntent(activity, new Intent(context, Login.class));
                }
                break;
            case R.id.layout_discount:
                if(App.currentUser != null && App.currentUser.getUserId() > 0) {
                    UiUtils.startIntent(activity, new Intent(context, UserDiscount.class));
                }else{
                    UiUtils.startIntent(activity, new Intent(context, Login.class));
                }
                break;
            case R.id.layout_disountCoin:
                if(App.currentUser != null && App.currentUser.getUserId() > 0) {
                    UiUtils.startIntent(activity, new Intent(context, MyHuibiActivity.class));
                }else{
                    UiUtils.startIntent(activity, new Intent(context, Login.class));
                }
                break;
            case R.id.layout_message:
                if(App.currentUser != null && App.currentUser.getUserId() > 0) {
                    UiUtils.startIntent(activity, new Intent(context, MyMsgActivity.class));
                }else{
                    UiUtils.startIntent(activity, new Intent(context, Login.class));
                }
                break;
            case R.id.no_login_layout:
                // The logged-out prompt always opens Login.
                UiUtils.startIntent(activity, new Intent(context, Login.class));
                break;
            case R.id.modifynick_btn:
                // There is no login check here, but the task reads App.currentUser's id in the
                // background, so it relies on a non-null current user.
                new CheckNickNameTask(activity,R.string.posting_data,R.string.posting_data_fail).execute();
                break;
            case R.id.video_layout:
                if(isLoggedIn()){
                    UiUtils.startIntent(activity, new Intent(context, MyVideoActivity.class));
                }else{
                    UiUtils.startIntent(activity, new Intent(context, Login.class));
                }
                break;
            case R.id.attent_layout:
                if(isLoggedIn()){
                    UiUtils.startIntent(activity, new Intent(context, MyAttentActivity.class));
                }else{
                    UiUtils.startIntent(activity, new Intent(context, Login.class));
                }
                break;
            case R.id.tv_userRanking:
                // The ranking opens the level and ranking page.
                if(isLoggedIn()){
                    UiUtils.startIntent(activity, new Intent(context, Level.class));
                }else{
                    UiUtils.startIntent(activity, new Intent(context, Login.class));
                }
                break;
            case R.id.hudong_layout:
                if(isLoggedIn()){
                    // Clears the shared selected-photo list first, so the feedback screen starts
                    // without photos picked earlier.
                    if(SelectedPhotos.paths !=null)
                        SelectedPhotos.paths.clear();
                    UiUtils.startIntent(activity, new Intent(context, ComplainAndSuggestActivity.class));
                }else{
                    UiUtils.startIntent(activity, new Intent(context, Login.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Failures delivered through this callback are ignored.
     */
    @Override
    public void onFailure(int Param,HttpResult.HttpResultStatus status, HttpResult.HttpResultLoadState loadState,
                           String Message) {
    }

    @Override
    public void onSuccess(int Param, String content, String content2,
                           HttpResult.HttpResultLoadState loadState, String message) {
        // The reply content goes to HttpErrorHandler.checkResult and then to handleResult, in that
        // order.
        HttpErrorHandler.checkResult(content);
        HttpErrorHandler.handleResult(content);
    }

    /**
     * 检查是否能修改用户昵称
     */
    private class CheckNickNameTask extends LoadingTask {

        /**
         * infoId and errorId are string resources handed to LoadingTask; onClick passes
         * posting_data and posting_data_fail.
         */
        public CheckNickNameTask(Context context, int infoId, int errorId) {
            super(context, infoId, errorId);
        }

        /**
         * Posts the current user id with the blocking postSync, so this must run off the UI
         * thread. It is only called from doInBackground. The parsed result, which may be null, is
         * judged in handleCheckResult.
         */
        protected ResultBO requestCheckName(Object... params) {
            Map<String,Object> parameter= new HashMap<String,Object>();
            parameter.put("userId", App.currentUser.getUserId());
            ServiceInterface url = ServiceInterface.checkUpdateMemberName;
            String safeKey = RequestEncoder.encode(url, parameter);
            String resultStr = ApiClient.postSync(safeKey, url);
            ResultBO data = ApiHelper.fromJson(resultStr,ResultBO.class);
            return data;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The params are passed through, but requestCheckName does not read them.
            return requestCheckName(params);
        }

        @Override
        public void onResult(Object result1) {
            // Casts the background result back to the ResultBO that requestCheckName returned.
            ResultBO result = (ResultBO) result1;
            handleCheckResult(result);
        }

        public void handleCheckResult(ResultBO result) {
            if(result != null){
                // A positive id opens ModifyNickName with the current name in the "nickname"
                // extra. Zero or a negative id shows the server message, and -10 also opens Login.
                // A null result shows a generic "server busy" message.
                if(result.getResultId() > 0){
                    Intent intent = new Intent(MeFragment.this.context,ModifyNickName.class);
                    intent.putExtra("nickname",App.currentUser.getUserName());
                    UiUtils.startIntent(MeFragment.this.activity, intent);
                }else {
                    UiUtils.showMessage(MeFragment.this.context, result.getResultMsg());
                    if (result.getResultId() == -10) {
                        UiUtils.startIntent(MeFragment.this.activity, new Intent(MeFragment.this.context, Login.class));
                    }
                }
            }else{
                UiUtils.showMessage(MeFragment.this.context, "服务器繁忙，请重试！");
            }
        }
    }

}
