/*
 * Builds the screen for composing or editing a post made of a title, an ordered list of text and
 * image blocks, an anonymity switch and, optionally, second-hand goods fields (price, condition,
 * valid days, category, area). Startup fetches the category and area lists from the server, and
 * only after they arrive does the list show and, in edit mode, get filled from the passed post
 * detail. Image choices flow through the static SelectedPhotos.paths list: onActivityResult
 * appends to it, and onResume reconciles it with the item list. On send or preview, checkInput
 * gates publish, which folds the items into a ShowPutianMainBO with fifteen image slots. New posts
 * go to a background service with a local database copy, while edits go to PostSubmitTask, which
 * uploads each image and then sends the edit request.
 */
package com.calmevio.putianapp.activity.showputian2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.CategoryAreaBO;
import com.calmevio.putianapp.model.CategoryAreaBO.Area;
import com.calmevio.putianapp.model.CategoryAreaBO.Category;
import com.calmevio.putianapp.model.ImageURLBO;
import com.calmevio.putianapp.model.MyPostDetailBO;
import com.calmevio.putianapp.model.MyPostDetailBO.PostPicBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowPuntianPostImageOrMsgBO;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageUtil;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TextAndTimeUtils;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.SwitchButton;
import com.calmevio.putianapp.widget.AreaDialog;
import com.calmevio.putianapp.widget.CategoryDialog;
import com.calmevio.putianapp.widget.InputDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Activity that holds all compose state and is its own click listener, so every clickable view
 * wired in findViews is dispatched through onClick.
 */
public class ShowPutianPressPostActivityNew extends BaseActivity implements OnClickListener {

    /**
     * Reference to this activity, used as the Context inside anonymous callbacks and the inner
     * task, and as the target of closeActivity.
     */
    private Activity activity;

    private LinearLayout progressLayout; // 进度框

    private LinearLayout noDataLayout; // 没数据时，要显示的布局

    private Button retryButton; // 重试按钮

    private ListView listView; // listview
    private EditText titleEdit; // 标题

    private SwitchButton anonymousSwitch; // 匿名

    private SwitchButton secondHandSwitch; // 二手交易
    private TextView secondHandTip; // 二手交易的Tip
    private LinearLayout secondHandLayout;
    private EditText priceEdit; // 二手交易的价格
    private EditText oldDegreeEdit; // 新旧程度
    private EditText validDaysEdit; // 有效期天数

    private TextView sortText;// 分类

    private TextView areaText;// 区域

    private ShowPutianPressPostAdapter adapter;

    /**
     * Category list fetched from the server; it feeds the category dialog and the edit-mode lookup
     * of the stored goods category.
     */
    private List<Category> categories = new ArrayList<Category>();

    /**
     * Area list fetched from the server; it feeds the area dialog and the edit-mode lookup of the
     * stored goods area.
     */
    private List<Area> areas = new ArrayList<Area>();

    /**
     * Ordered blocks shown between the header and footer. Text and image entries are distinguished
     * by isText, and index 0 is the leading text block.
     */
    private List<ShowPuntianPostImageOrMsgBO> items = new ArrayList<ShowPuntianPostImageOrMsgBO>();

    /**
     * Insert index within items for the next newly picked image, set from the picker result in
     * onActivityResult. Values of -1 and 0 both mean append in onResume, which also scrolls to
     * this value plus one because the header takes list position 0.
     */
    private int capturedPosition = -1;

    /**
     * Server id of the post being edited, read from the post_id extra and handed to
     * PostSubmitTask, where it is sent as post_id. It stays 0 when the extra is absent.
     */
    private int postId; // 编辑时用到 发帖id

    /**
     * Kept in a field so that the button listeners, built inside the dialog's own constructor
     * call, can dismiss it.
     */
    private InputDialog confirmDialog;
    
    /**
     * Set by submit before publish: 5 when the second-hand switch is on, the post's own cid in
     * edit mode, and 2 for a new plain post. Topic and vote posts leave it at 0. Preview does not
     * set it, so a preview carries whatever value is held, 0 on first use.
     */
    private int categoryId = 0;// 要获得的类型2点滴,，5，物物交换

    /**
     * Topic id from the zhuantiId extra. A value above 0 hides the second-hand option, keeps
     * submit from choosing a category, and is copied into the post as its group id.
     */
    private int topicId = 0; // 专题id

    /**
     * Vote id from the vote_id extra. A value above 0 has the same effects as a topic id in
     * findViews and submit, and it is copied into the post.
     */
    private int voteId = 0;// voteid默认0
    
    /**
     * When true, initCategoryAndArea fills the form from postDetail, findViews hides the
     * second-hand switch, and publish sends through PostSubmitTask instead of the background
     * service.
     */
    private boolean editMode = false;//修改模式
    /**
     * Post being edited, taken from the MyPostDetailBO extra. It is read only when editMode is
     * true, so it must be present in that case.
     */
    private MyPostDetailBO postDetail; 

    @Override
    protected void initView() {
        setContentView(R.layout.activity_show_putian_press_post);
        activity = this;
        // The extras are read before findViews because findViews uses editMode, topicId and voteId
        // to decide whether the second-hand switch is shown.
        topicId = this.getIntent().getIntExtra("zhuantiId", 0);
        voteId = this.getIntent().getIntExtra("vote_id", 0);
        editMode = this.getIntent().getBooleanExtra("isModify", false);
        postDetail =  getIntent().getParcelableExtra("MyPostDetailBO");
        postId = getIntent().getIntExtra("post_id", 0);
        // The path list is static and shared with the photo picker. Leftovers from an earlier
        // screen would otherwise count toward the image check and be reconciled into items by
        // onResume.
        SelectedPhotos.paths.clear();//清空

        findViews();
        // Starts the asynchronous fetch. The list stays hidden until a successful response shows
        // it.
        loadCategoryAndArea();
        ImageUtil.init(this);
    }

    /**
     * 
     * Description：控件初始化
     */
    private void findViews() {
        findViewById(R.id.show_post_titlebar_image_leftback).setOnClickListener(this);
        findViewById(R.id.show_post_titlebar_image_preview).setOnClickListener(this);
        findViewById(R.id.show_post_titlebar_image_send).setOnClickListener(this);
        findViewById(R.id.post_tv).setOnClickListener(this);
        findViewById(R.id.iv_change).setOnClickListener(this);
        progressLayout = (LinearLayout) findViewById(R.id.show_post_progress_layout);
        noDataLayout = (LinearLayout) findViewById(R.id.show_post_no_data_layout);

        // The retry button lives inside the no-data layout and calls loadCategoryAndArea again
        // through onClick.
        retryButton = (Button) noDataLayout.findViewById(R.id.tryagin_btn);
        retryButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.show_putian_presspost_listview);

        // The header takes list position 0, so each list position is one more than the matching
        // index in items. setSelection calls elsewhere add one for this reason.
        View headView = getLayoutInflater().inflate(R.layout.header_show_putian_press_post, null);
        titleEdit = (EditText) headView.findViewById(R.id.show_post_edit_titlename);
        listView.addHeaderView(headView);

        View footerView = getLayoutInflater().inflate(R.layout.footer_show_putian_press_post, null);
        anonymousSwitch = (SwitchButton) footerView.findViewById(R.id.show_post_switchButton_niming);

        secondHandSwitch = (SwitchButton) footerView.findViewById(R.id.show_post_switchButton_secondhand);// 二手交易
        secondHandTip = (TextView) footerView.findViewById(R.id.show_post_text_tipsecondhand);// 二手交易的tip
        secondHandLayout = (LinearLayout) footerView.findViewById(R.id.show_post_linear_secondhand_content);

        priceEdit = (EditText) footerView.findViewById(R.id.show_post_edit_price);
        oldDegreeEdit = (EditText) footerView.findViewById(R.id.show_post_edit_old);
        validDaysEdit = (EditText) footerView.findViewById(R.id.show_post_edit_validtime);
        sortText = (TextView) footerView.findViewById(R.id.show_post_text_sort);
        areaText = (TextView) footerView.findViewById(R.id.show_post_text_area);

        sortText.setOnClickListener(this);
        areaText.setOnClickListener(this);

        // The adapter receives the items list. Each change to items in this class is followed by
        // notifyDataSetChanged.
        adapter = new ShowPutianPressPostAdapter(activity, items, listView);
        listView.setAdapter(adapter);

        secondHandSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    secondHandLayout.setVisibility(View.VISIBLE);
                    // Scrolls past the header and every item so the newly shown goods fields come
                    // into view. For example, with 3 items it selects position 4.
                    listView.setSelection(items.size() + 1);
                } else {
                    secondHandLayout.setVisibility(View.GONE);
                }
            }
        });
        
        //如果是活动或者点点滴修改。屏蔽二手交易入口
        if(editMode||topicId>0 || voteId>0){
            secondHandSwitch.setVisibility(View.INVISIBLE);
            secondHandTip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 
     * 获取类型和区域列表
     */
    private void loadCategoryAndArea() {
        // Puts the screen in its loading state with only the progress layout visible. The retry
        // button re-enters here, so earlier error state is cleared first.
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        Map<String, Object> mapParams = new HashMap<String, Object>();
        // The request carries no parameters, so an empty map is encoded for this service.
        String params = RequestEncoder.encode(ServiceInterface.getCategoryAreaList, mapParams);

        ApiClient.postAsync(params, ServiceInterface.getCategoryAreaList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String Json) {
                super.onSuccess(Json);
                progressLayout.setVisibility(View.GONE);
                String Content = "";
                // A non-empty body is decoded first. An empty or null body skips decoding and is
                // passed to fromJson unchanged.
                if (!TextUtils.isEmpty(Json)) {
                    Content = RequestEncoder.decode(Json);
                } else {
                    Content = Json;
                }
                ResultBO result = ApiHelper.fromJson(Content, ResultBO.class);
                if (result != null) {
                    // The result id picks the branch. With 1 the data is parsed, with 0 the server
                    // message and the retry layout are shown, and with -10 the message is shown
                    // and Login is opened. Any other id only leaves the progress layout hidden.
                    if (result.getResultId() == 1) {
                        CategoryAreaBO caBo = ApiHelper.fromJson(result.getResultData(), CategoryAreaBO.class);
                        // Both lists must be non-empty. A response with either list empty is
                        // handled like a network failure and shows the retry layout.
                        if (caBo != null && caBo.area_list.size() > 0 && caBo.category_list.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            // The form is populated only now, so in edit mode the stored category
                            // and area ids can be matched against the freshly fetched lists.
                            initCategoryAndArea(caBo.category_list, caBo.area_list);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                            UiUtils.showToast(activity, "网络刚才在开小差，检查后再试吧 ");
                        }
                    } else if (result.getResultId() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        UiUtils.showToast(activity, result.getResultMsg());
                    } else if (result.getResultId() == -10) {
                        UiUtils.showToast(activity, result.getResultMsg());
                        UiUtils.startIntent(activity, new Intent(activity, Login.class));
                    }
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    UiUtils.showToast(activity, "网络刚才在开小差，检查后再试吧 ");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A network failure shows the retry layout, and the list stays hidden.
                super.onFailure(error, content);
                UiUtils.showToast(activity, "网络刚才在开小差，检查后再试吧 ");
                progressLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * 
     * Description：初始化分类类型和地区
     * 
     * @param listType
     * @param listArea
     */
    private void initCategoryAndArea(List<Category> listType, List<Area> listArea) {
        // Replaces rather than appends, so a retry after an earlier partial load does not
        // duplicate categories, areas or items.
        categories.clear();
        areas.clear();
        categories.addAll(listType);
        areas.addAll(listArea);
        items.clear();
        // Index 0 is the leading text block that publish reads as the post body. onResume inserts
        // only at positions above 0 and removes only images, so this block stays first.
        items.add(new ShowPuntianPostImageOrMsgBO("", "", true));
        
        if(editMode){
            titleEdit.setText(postDetail.getPost_subject());
            items.get(0).TextMsg = postDetail.getPost_message();
            if(postDetail.getPost_isanonymous() == 1){
                anonymousSwitch.setChecked(true);
            }else{
                anonymousSwitch.setChecked(false);
            }
            
            // A stored cid of 5 is what submit produces when the second-hand switch is on. The
            // goods fields are restored and the switch is set, and its listener then reveals the
            // goods fields.
            if(postDetail.getCid() == 5){
                secondHandSwitch.setChecked(true);
                priceEdit.setText(""+postDetail.getGoods_price());
                oldDegreeEdit.setText(postDetail.getGoods_depreciation());
                validDaysEdit.setText(""+postDetail.getExpire_days());
                
                // The tag carries the category id that checkInput and publish read back as an
                // Integer. If no fetched category matches, the text and tag keep their layout
                // values.
                for(Category category :categories){
                    if(postDetail.getGoods_category() == category.category_id){
                        sortText.setText(category.category_name);
                        sortText.setTag(category.category_id);
                        break;
                    }
                }
                
                // Same lookup for the area. The area tag is later unboxed in publish, so it must
                // hold an Integer id.
                for(Area area : areas){
                    if (postDetail.getGoods_area_id()== area.area_id){
                        areaText.setText(area.area_name);
                        areaText.setTag(area.area_id);
                        break;
                    }
                }
            }else{
                secondHandSwitch.setChecked(false);
            }
            
            // Each stored picture becomes an image block, followed by a text block when it had a
            // caption. Its path also goes into SelectedPhotos.paths, because onResume removes any
            // image block whose path is not in that list.
            for(PostPicBO bo : postDetail.getPic_list()){
                items.add(new ShowPuntianPostImageOrMsgBO(bo.getLocalImageUrl(), "", false));
                SelectedPhotos.paths.add(bo.getLocalImageUrl());
                if(!TextUtils.isEmpty(bo.post_pic_text)){
                    items.add(new ShowPuntianPostImageOrMsgBO("", bo.post_pic_text, true));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 
     * 检查输入的信息是否合法
     * 
     * @return true信息非法，false反之
     * 
     */
    private boolean checkInput() {
        // Returns true when the input is rejected. Checks run in a fixed order, and the first
        // failure shows its toast and leaves isError true.
        boolean isError = true;
        // 先检查主贴
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            UiUtils.showToast(activity, "标题不能为空！");
        } else if (titleEdit.getText().toString().trim().length() > 30) {
            // 标题不能超过30个字
            UiUtils.showToast(activity, "标题最多只能30个字哦！");
        } else {
            // 看是否有空的文字贴
            for (int i = 0; i < items.size(); i++) {
                ShowPuntianPostImageOrMsgBO bo = items.get(i);
                if (bo.isText && TextUtils.isEmpty(bo.TextMsg.toString().trim())) {
                    bo.isCheckFail = true;
                    adapter.notifyDataSetChanged();
                    return true;
                }
                bo.isCheckFail = false;
            }
            // 判断是否有图片
            if (SelectedPhotos.paths.size() == 0) {
                UiUtils.showToast(activity, "必须选择一张图片！");
            } else if (secondHandSwitch.isChecked()) {
                if (TextUtils.isEmpty(priceEdit.getText().toString().trim())) {
                    Log.e("check", "mEditPrice is null");
                    UiUtils.showToast(activity, "价格不能为空！");
                } else if (priceEdit.getText().toString().trim().endsWith(".")) {
                    UiUtils.showToast(activity, "价格格式有错！");
                } else if (TextUtils.isEmpty(oldDegreeEdit.getText().toString().trim())) {
                    UiUtils.showToast(activity, "新旧程度不能为空！");
                } else if (!TextUtils.isEmpty(validDaysEdit.getText().toString().trim())
                        && Integer.parseInt(validDaysEdit.getText().toString().trim()) > 30) {
                    UiUtils.showToast(activity, "有效期不能超过30天!");
                } else if (sortText.getText().toString().trim().equals("选择类别")) {
                    UiUtils.showToast(activity, "请选择类别！");
                } else if (areaText.getText().toString().trim().equals("选择区域")) {
                    UiUtils.showToast(activity, "请选择区域！");
                } else if ((int) Double.parseDouble(priceEdit.getText().toString().trim()) == 0&& 1 != (Integer) sortText.getTag() ) {
                    // 价格为0， 除了免费赠送以外
                    UiUtils.showToast(activity, "价格必须大于0！");
                } else {
                    isError = false;
                }
            } else {
                isError = false;
            }
        }

        return isError;
    }
    
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.show_post_titlebar_image_leftback:
                onBack();
                break;
            // The send icon and post_tv share one path: validation first, then a login check, then
            // submit.
            case R.id.post_tv:
            case R.id.show_post_titlebar_image_send:
                if (!checkInput()) {
                    // A missing user or a non-positive user id opens Login instead of submitting.
                    // publish reads App.currentUser directly, so this check must come first.
                    if (App.currentUser == null || App.currentUser.getUserId() <= 0) {
                        UiUtils.startIntent(this, new Intent(this, Login.class));
                        UiUtils.showToast(this, "请先登录！");
                    } else {
                        submit();
                    }
                }
                break;
            case R.id.show_post_titlebar_image_preview:
                preview();
                break;
            case R.id.tryagin_btn:
                loadCategoryAndArea();
                break;
            case R.id.show_post_text_sort:
                showCategoryDialog();
                break;

            case R.id.show_post_text_area:
                showAreaDialog();
                break;
            
            // Switches to the simple post screen, carrying the topic and vote ids, and finishes
            // this one.
            case R.id.iv_change://点点滴
                Intent intent = new Intent(activity,ShowPutianSimplePostActivity.class);
                intent.putExtra("zhuantiId", topicId);
                intent.putExtra("vote_id", voteId);
                UiUtils.startAndFinish(activity, intent);
                break;
                
            default:
                break;
        }
    }

  
    /**
     * 
     * 判断开启服务是二手交易
     * 
     */
    private void submit() {
        // Chooses categoryId and then calls publish(false). The second-hand switch is tested
        // first, so it takes precedence over topic or vote ids.
        if (secondHandSwitch.isChecked()) {
            categoryId = 5;// 二手交易
            publish(false);
        } else if (topicId>0 || voteId>0){ //活动也是点点滴
            publish(false);
        } else {
            if(editMode){
                //编辑模式下点点滴,立即显示。
                categoryId = postDetail.getCid();
                publish(false);
            }else{
                //发布点点滴,到首页去显示。
                categoryId = 2;// 点点滴
                // publish(false) has already started the service and called closeActivity for a
                // new post. The following lines still run, setting static flags on
                // ShowPutianActivity and App and starting MainActivity through startAndFinish.
                publish(false);
                ShowPutianActivity.showPostTip = true;// “点点滴”用这个提示
                App.pendingMainTab = 0;
                App.pendingHomePage = 2;
                UiUtils.startAndFinish(this, new Intent(this, MainActivity.class));
            }
        }

    
    }
     

    /**
     * Folds items into one post. Items[0], plus any text before the first image, becomes the body.
     * Each image goes to imageList, and the text that follows an image becomes that image's
     * caption in imageMessages, so the two lists line up by index.
     */
    private void publish(boolean isPreview) {
        List<String> imageList = new ArrayList<String>();
        List<String> imageMessages = new ArrayList<String>();
        String textMessage1 = "";// 第一张图之前的文字信息
        String imageTextMessage = "";// 每个图片下边的描述文字
        Log.e("mList.size()", "mList.size():" + items.size());
        boolean hasImage = false;// 是否有图
        // This is true while the previous item was an image. A text item right after an image
        // then starts a fresh caption instead of appending.
        boolean isImageBefore = false;// 上一项是否为图片

        // Walks items once in display order. Position 0 is always treated as the body, whatever
        // its type.
        for (int i = 0; i < items.size(); i++) {
            ShowPuntianPostImageOrMsgBO bo = items.get(i);
            // 如果是主贴（文字）
            if (i == 0) {
                textMessage1 = bo.TextMsg;
            } else {
                Log.e("isText", "isText:" + bo.isText);
                // 、如果是文字贴
                if (bo.isText) {
                    if (hasImage) {
                        if (isImageBefore) {
                            imageTextMessage = bo.TextMsg;
                        } else {
                            // A second or later consecutive text block under the same image is
                            // joined to the pending caption with CRLF.
                            imageTextMessage = imageTextMessage + "\r\n" + bo.TextMsg;
                        }
                    } else {
                        // Text that appears before any image is joined to the body, also with
                        // CRLF.
                        textMessage1 = textMessage1 + "\r\n" + bo.TextMsg;
                    }
                    isImageBefore = false;
                } else {
                    // The first image only records its URL, because its caption is not known until
                    // later. Each later image first closes the previous image's caption: empty
                    // when the two images are adjacent, otherwise the pending text, which is then
                    // reset.
                    if (!hasImage) {
                        imageList.add(bo.ImageUrl);
                        hasImage = true;
                    } else {
                        if (isImageBefore) {
                            imageMessages.add("");
                            imageList.add(bo.ImageUrl);
                        } else {
                            imageMessages.add(imageTextMessage);
                            imageTextMessage = "";
                            imageList.add(bo.ImageUrl);
                        }
                    }
                    isImageBefore = true;
                }
            }
        }

        // Closes the caption of the last image. Example: items [T0, I1, T1, T2, I2] gives body T0,
        // imageList [I1, I2] and imageMessages ["T1\r\nT2", ""] after this line. With no images
        // both lists stay empty.
        if (imageList.size() > imageMessages.size()) {
            imageMessages.add(imageTextMessage);
        }
        //发帖
        ShowPutianMainBO info = new ShowPutianMainBO();
        info.setType(1); // 自己发的帖，不是回复
        info.setCid(categoryId);
        info.setTitle(titleEdit.getText().toString().trim());
        info.setContent(textMessage1);
        // The author fields come from App.currentUser, which both callers have already checked for
        // a logged-in user.
        info.setMember_avatar(App.currentUser.getUserAvatar());
        info.setUserName(App.currentUser.getUserName());
        info.setId(App.currentUser.getUserId());
        info.setVisitNum(0);
        info.setPostTime((int) System.currentTimeMillis());
        info.setReplyCount(0);
        info.setPostTimeFormat("刚刚");
        info.setIs_bd(true);// 是我自己发布的
        info.setPost_faild(false);
        // The anonymous switch sets both anonymity fields to the same 1 or 0. PostSubmitTask later
        // sends the isNiming value.
        info.setIsNiming(anonymousSwitch.isChecked() ? 1 : 0);
        info.setPost_isanonymous(anonymousSwitch.isChecked() ? 1 : 0);
        info.setGroup_id(topicId);
        info.setVote_id(voteId);
        info.setSendStatus(1);
        // The sequence key combines the current timestamp, the user id and a random code.
        // PostSubmitTask logs it when reporting the outcome.
        info.setSeq(TextAndTimeUtils.getCurrentTimestamp() + App.currentUser.getUserId() + TextAndTimeUtils.generateRandomCode());
        info.is_old = (secondHandSwitch.isChecked()) ? 1 : 0;
        // 如果二手交易
        if (secondHandSwitch.isChecked()) {
            // Both tags are unboxed here. checkInput has already required a category and an area
            // whenever the switch is on.
            info.goods_area_id = (Integer) areaText.getTag();
            info.goods_category = (Integer) sortText.getTag();
            info.area_name = areaText.getText().toString();
            info.category_name = sortText.getText().toString();

            String strValidTime = validDaysEdit.getText().toString().trim();
            String strPrice = priceEdit.getText().toString().trim();
            // An empty valid-days field defaults to 30. The price is truncated to whole units, so
            // "12.8" becomes 12.
            info.goods_expire_time = TextUtils.isEmpty(strValidTime) ? 30 : Integer.parseInt(strValidTime);
            info.goods_price = (int) Double.parseDouble(strPrice);
            info.goods_depreciation = oldDegreeEdit.getText().toString().trim();
            Log.e("goods_area_id:", "info.goods_area_id:" + info.goods_area_id);
            Log.e("info.goods_category:", "info.goods_category:" + info.goods_category);
        }
        // 设置图片地址
        Log.e(" mImageList.size()", " mImageList.size():" + imageList.size());
        // Images fill the fifteen thumbnail slots by index, and any index past 14 falls to default
        // and is dropped. onActivityResult stops adding captured images once items holds nine.
        for (int i = 0; i < imageList.size(); i++) {
            Log.e("image", "开始处理图片：image" + i + "url:" + imageList.get(i));
            switch (i) {
                case 0:
                    info.setThumbnailUrl(imageList.get(i));
                    break;
                case 1:
                    info.setThumbnailUrl2(imageList.get(i));
                    break;
                case 2:
                    info.setThumbnailUrl3(imageList.get(i));
                    break;
                case 3:
                    info.setThumbnailUrl4(imageList.get(i));
                    break;
                case 4:
                    info.setThumbnailUrl5(imageList.get(i));
                    break;
                case 5:
                    info.setThumbnailUrl6(imageList.get(i));
                    break;
                case 6:
                    info.setThumbnailUrl7(imageList.get(i));
                    break;
                case 7:
                    info.setThumbnailUrl8(imageList.get(i));
                    break;
                case 8:
                    info.setThumbnailUrl9(imageList.get(i));
                    break;
                case 9:
                    info.setThumbnailUrl10(imageList.get(i));
                    break;
                case 10:
                    info.setThumbnailUrl11(imageList.get(i));
                    break;
                case 11:
                    info.setThumbnailUrl12(imageList.get(i));
                    break;
                case 12:
                    info.setThumbnailUrl13(imageList.get(i));
                    break;
                case 13:
                    info.setThumbnailUrl14(imageList.get(i));
                    break;
                case 14:
                    info.setThumbnailUrl15(imageList.get(i));
                    break;
                default:
                    break;
            }
        }
        // 判断图片描述
        for (int i = 0; i < imageMessages.size(); i++) {

            switch (i) {
                case 0:
                    info.imageMessage1 = imageMessages.get(i);
                    break;
                case 1:
                    info.imageMessage2 = imageMessages.get(i);
                    break;
                case 2:
                    info.imageMessage3 = imageMessages.get(i);
                    break;
                case 3:
                    info.imageMessage4 = imageMessages.get(i);
                    break;
                case 4:
                    info.imageMessage5 = imageMessages.get(i);
                    break;
                case 5:
                    info.imageMessage6 = imageMessages.get(i);
                    break;
                case 6:
                    info.imageMessage7 = imageMessages.get(i);
                    break;
                case 7:
                    info.imageMessage8 = imageMessages.get(i);
                    break;
                case 8:
                    info.imageMessage9 = imageMessages.get(i);
                    break;
                case 9:
                    info.imageMessage10 = imageMessages.get(i);
                    break;
                case 10:
                    info.imageMessage11 = imageMessages.get(i);
                    break;
                case 11:
                    info.imageMessage12 = imageMessages.get(i);
                    break;
                case 12:
                    info.imageMessage13 = imageMessages.get(i);
                    break;
                case 13:
                    info.imageMessage14 = imageMessages.get(i);
                    break;
                case 14:
                    info.imageMessage15 = imageMessages.get(i);
                    break;
                default:
                    break;
            }
        }
        // A preview hands the built post to the detail screen and leaves this screen, its items
        // and SelectedPhotos untouched.
        if (isPreview) {
            Intent intent = new Intent(this, ShowPutianDetialActivityNew.class);
            intent.putExtra("info", info);
            intent.putExtra("is_bd", true);
            // 1是二手交易，0是其他的贴
            intent.putExtra("isSecondHand", (info.is_old == 1) ? true : false);
            UiUtils.startIntent(activity, intent);
        } else {
            // Edits run through PostSubmitTask, which keeps this screen open until the server
            // answers.
            if(editMode){
                // 启动异步任务 发帖，编辑帖
                new PostSubmitTask(activity, R.string.posting_data, R.string.posting_data_fail, info, postId).execute();
            }else{
                // A new post is saved to the local database with sendStatus already set to 1, then
                // the service is started with the same object as the info extra.
                Intent intent = new Intent(this, ShowPutianPostIntentServiceNew.class);
                intent.putExtra("info", info);
                App.database.save(info);// sendStatus=1
                startService(intent);
                // The shared path list is cleared once the post has been handed off, so the next
                // compose screen starts empty.
                if (SelectedPhotos.paths != null) {
                     SelectedPhotos.paths.clear();
                }
                Toast.makeText(this.activity, "感谢您的发帖", Toast.LENGTH_SHORT).show();
                
                // Result code 100 returns the chosen category id to the caller under the cid key
                // before the screen closes.
                Intent intent2 = new Intent();
                intent2.putExtra("cid", categoryId);
                setResult(100, intent2);
                UiUtils.closeActivity(this);
            }
        }
    }

    /**
     * 
     * Description：预览
     */
    private void preview() {
        // 进入预览，先进行输入 信息的检查
        if (!checkInput()) {
            // Preview uses the same login check as send, because publish reads App.currentUser in
            // both modes.
            if (App.currentUser == null || App.currentUser.getUserId() <= 0) {
                UiUtils.startIntent(this, new Intent(this, Login.class));
                UiUtils.showToast(this, "请先登录！");
            } else {
                publish(true);
            }
        }
    }


    /**
     * 选择区域
     */
    private void showAreaDialog() {
        // The dialog stores the name in the text and the id in the tag. Both must change together,
        // because checkInput reads the text while publish reads the tag.
        new AreaDialog.Builder(activity, areas, new AreaDialog.OnAreaSelectedListener() {
            @Override
            public void onAreaSelected(Area area) {
                areaText.setText(area.area_name);
                areaText.setTag(area.area_id);
            }
        }).create().show();
    }

    /**
     * 选择分类
     */
    private void showCategoryDialog() {
        // Same text-and-tag pairing for the category. The id stored here is what checkInput
        // compares with 1 for the zero-price rule.
        new CategoryDialog.Builder(activity, categories, new CategoryDialog.OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(Category category) {
                sortText.setText(category.category_name);
                sortText.setTag(category.category_id);
            }
        }).create().show();
    }

    /**
     * 
     * Description：在onResume()处理图片选择
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (SelectedPhotos.paths != null && SelectedPhotos.paths.size() > 0) {
            Iterator<String> iterator = SelectedPhotos.paths.iterator();
            while (iterator.hasNext()) {
                String imagePath = iterator.next();
                boolean isNew = true;
                for (int i = 0; i < items.size(); i++) {
                    ShowPuntianPostImageOrMsgBO bo = items.get(i);
                    // isNew stays true when the path is not yet in items,
                    // and only then is it added.
                    if (!bo.isText && bo.ImageUrl.equals(imagePath)) {
                        isNew = false;
                        break;
                    }
                }
                if (isNew) {
                    if (capturedPosition > 0) {
                        // Every new path in one resume is inserted at the same capturedPosition.
                        // With two new paths A then B at position 2, B ends up at 2 and A at 3.
                        items.add(capturedPosition, new ShowPuntianPostImageOrMsgBO(imagePath, "", false));
                    } else {
                        items.add(new ShowPuntianPostImageOrMsgBO(imagePath, "", false));
                    }
                }

            }
            //删除被取消掉的图片
            for (int i = 0; i < items.size(); i++) {
                ShowPuntianPostImageOrMsgBO bo = items.get(i);
                if (!bo.isText) {
                    boolean isNeedRemove = true;
                    for (String ipath : SelectedPhotos.paths) {
                        if (bo.ImageUrl.equals(ipath)) {
                            isNeedRemove = false;
                            break;
                        }
                    }
                    if (isNeedRemove) {
                        items.remove(i);
                        i--;
                    }
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                // The extra one skips the header. With capturedPosition at -1 this selects
                // position 0, the header itself.
                listView.setSelection(capturedPosition + 1);
            }
        }
    }

    /**
     * Public entry for scrolling the list. Positions count the header as 0.
     */
    public void setListSelection(int position) {
        listView.setSelection(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 99 is handled. onActivityResult runs before onResume, so a path added
        // here is turned into an item by the onResume that follows.
        switch (requestCode) {
        /** 在相册中选择图片处理 */
            case 99:
                if (resultCode == 9999 && data != null) {
                    try {
                        String capturePath = data.getStringExtra("capturePath");
                        capturedPosition = data.getIntExtra("position", -1);
                        if (!TextUtils.isEmpty(capturePath)) {
                            // The limit counts image blocks already in items, not entries in
                            // SelectedPhotos.paths. At nine or more the capture is refused with a
                            // toast, though the position is still stored.
                            int count = 0;
                            for (ShowPuntianPostImageOrMsgBO bo : items) {
                                if (!bo.isText) {
                                    count++;
                                }
                            }
                            if (count >= 9) {
                                UiUtils.showToast(ShowPutianPressPostActivityNew.this, "只能选择9张图片哦！");
                            } else
                                SelectedPhotos.paths.add(capturePath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (data != null) {
                    // Other result codes only update the insert position for later picks.
                    capturedPosition = data.getIntExtra("position", -1);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean conSume = false;
        // Back goes to onBack instead of the default handling, so the discard confirmation can
        // appear. Other keys fall through to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBack();
                break;
            default:
                conSume = super.onKeyDown(keyCode, event);
                break;
        }
        return conSume;
    }

    /**
     * 
     * Description：点击Back键的一些必要动作，弹出dialog还是直接finish
     */
    private void onBack() {
        // Confirmation is asked only when something has been entered. The confirm button dismisses
        // the dialog first and closes the activity 200 ms later, posted through titleEdit.
        if (!isContentEmpty()) {
            confirmDialog = new InputDialog(this, "确定放弃此次编辑吗？",
                    "", "", "", new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            confirmDialog.dismiss();

                            titleEdit.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UiUtils.closeActivity(activity);
                                }
                            }, 200);

                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            confirmDialog.dismiss();
                        }
                    });
           
            confirmDialog.show();
        } else {
            UiUtils.closeActivity(activity);
        }
    }

    /**
     * 
     * Description：是否需要弹框确认
     * 
     * @return
     */
    private boolean isContentEmpty() {
        // Returns true only when the title is blank, every text block is blank and no photo path
        // is selected. A non-blank title on its own makes it false.
        boolean is = false;
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            // 看是否有空的文字贴
            for (int i = 0; i < items.size(); i++) {
                ShowPuntianPostImageOrMsgBO bo = items.get(i);
                if (bo.isText && !TextUtils.isEmpty(bo.TextMsg.toString().trim())) {
                    is = false;
                    return is;
                }
            }
            if (SelectedPhotos.paths.size() > 0) {
                is = false;
            } else {
                is = true;
            }
        }
        return is;
    }

    /**
     * 
     * @param path
     *            文件路径
     * @return boolean true存在，false不存在
     */
    public boolean fileExists(String path) {
        // Any exception while checking, such as the NullPointerException that new File(null)
        // throws, is reported as a missing file.
        try{
            File f = new File(path);
            if (f.exists()) {
                return true;
            } else {
                return false;
            }
        }catch(Exception e){
            return false;
        }
    }

    /**
     * 
     * 
     * 清除已上传的文件
     * 
     * 
     */
    public void deleteFiles(Map<String, File> map) {
        // Deletes each file in the map and then empties it, so a second call on the same map
        // deletes nothing.
        if (map != null) {
            for (Entry<String, File> en : map.entrySet()) {
                if (en != null) {
                    en.getValue().delete();
                }
            }
            map.clear();
        }
    }

    /**
     * 
     * 清除已上传的文件
     * 
     * @param list 允许删除的文件名（绝对路径）
     */
    private void deleteLocalFiles(List<String> list) {
        // Deletes only files directly inside the app folder on external storage whose full path
        // appears in list, refreshing the gallery for each one. Exceptions are printed and
        // swallowed.
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/calmevio/putian/");
            File[] files = file.listFiles();
            Log.e("file.listFiles()", "file.listFiles():" + file.listFiles().length);
            if (files != null) {

                for (File mFile : files) {
                    Log.e("mFile.getPath()", "mFile.getPath():" + mFile.getPath());
                    if (mFile.isFile()) {
                        if (list.contains(mFile.getPath())) {
                            Log.e("mFile.delete", "File，delete success");
                            mFile.delete();
                            ImageUtil.refreshGallery(getApplicationContext(), mFile);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * Description：在异常情况下，恢复界面现场
     * 
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Items are replaced only when the saved list is non-empty, and the title is set only when
        // it is non-blank. The keys must match those written in onSaveInstanceState.
        super.onRestoreInstanceState(savedInstanceState);
        try {
            List<ShowPuntianPostImageOrMsgBO> savedlist = savedInstanceState
                    .getParcelableArrayList("mlist");
            String st = savedInstanceState.getString("title");
            if (savedlist != null && savedlist.size() > 0) {
                items.clear();
                items.addAll(savedlist);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            if (!TextUtils.isEmpty(st)) {
                titleEdit.setText(st);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            // The cast relies on items being the ArrayList declared above. Any failure is printed,
            // and the bundle then lacks these entries.
            outState.putParcelableArrayList("mlist", (ArrayList<? extends Parcelable>) items);
            outState.putString("title", titleEdit.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }
    
    /**
     * 
     * Description：点点滴==发帖编辑
     */
    private class PostSubmitTask extends LoadingTask{

        /**
         * Local paths collected from the post's thumbnail slots. They are kept after upload so
         * onPostResult can delete those files on success.
         */
        private List<String> uploadPaths = new ArrayList<String>();
        private ShowPutianMainBO postBo;
        /**
         * Separate from the activity field of the same name; it receives the id passed in the
         * constructor.
         */
        private int postId;

        @Override
        public void onResult(Object result) {
            // uploadAndPublish returns a ResultBO, possibly null from fromJson, so this cast
            // holds.
            onPostResult((ResultBO) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return uploadAndPublish(params);
        }
        
        public PostSubmitTask(Context context, int loadingRes, int failRes,
                ShowPutianMainBO bo, int postId) {
            super(context, loadingRes, failRes);
            this.postBo = bo;
            this.postId = postId;
        }

        /**
         * Collects the non-empty thumbnail slots and their captions in slot order and checks every
         * file exists. It then compresses and uploads each image in turn, joins the returned names
         * with '#', and sends the edit request synchronously. Each failure returns a ResultBO
         * carrying only a message.
         */
        protected ResultBO uploadAndPublish(Object... params) {
            if (postBo == null) {
                Log.e("ShowPutianMainBO", "ShowPutianMainBO---> info  is null");
                return new ResultBO().setResultMsg("发帖失败：info  is null");
            } else {
                uploadPaths.clear();
                List<String> mimageMessages = new ArrayList<String>();
                // A caption is added only together with its image, so mimageMessages stays
                // index-aligned with uploadPaths even when a slot is empty.
                if (!TextUtils.isEmpty(postBo.getThumbnailUrl())) {
                    uploadPaths.add(postBo.getThumbnailUrl());
                    mimageMessages.add(postBo.imageMessage1);
                }
                if (!TextUtils.isEmpty(postBo.getThumbnailUrl2())) {
                    uploadPaths.add(postBo.getThumbnailUrl2());
                    mimageMessages.add(postBo.imageMessage2);
                }
                if (!TextUtils.isEmpty(postBo.getThumbnailUrl3())) {
                    uploadPaths.add(postBo.getThumbnailUrl3());
                    mimageMessages.add(postBo.imageMessage3);
                }

                if (!TextUtils.isEmpty(postBo.getThumbnailUrl4())) {
                    uploadPaths.add(postBo.getThumbnailUrl4());
                    mimageMessages.add(postBo.imageMessage4);
                }

                if (!TextUtils.isEmpty(postBo.getThumbnailUrl5())) {
                    uploadPaths.add(postBo.getThumbnailUrl5());
                    mimageMessages.add(postBo.imageMessage5);
                }

                if (!TextUtils.isEmpty(postBo.getThumbnailUrl6())) {
                    uploadPaths.add(postBo.getThumbnailUrl6());
                    mimageMessages.add(postBo.imageMessage6);
                }

                if (!TextUtils.isEmpty(postBo.getThumbnailUrl7())) {
                    uploadPaths.add(postBo.getThumbnailUrl7());
                    mimageMessages.add(postBo.imageMessage7);
                }

                if (!TextUtils.isEmpty(postBo.getThumbnailUrl8())) {
                    uploadPaths.add(postBo.getThumbnailUrl8());
                    mimageMessages.add(postBo.imageMessage8);
                }
                if (!TextUtils.isEmpty(postBo.getThumbnailUrl9())) {
                    uploadPaths.add(postBo.getThumbnailUrl9());
                    mimageMessages.add(postBo.imageMessage9);
                }

                if (!TextUtils.isEmpty(postBo.getThumbnailUrl10())) {
                    uploadPaths.add(postBo.getThumbnailUrl10());
                    mimageMessages.add(postBo.imageMessage10 );
                }
                if (!TextUtils.isEmpty(postBo.getThumbnailUrl11())) {
                    uploadPaths.add(postBo.getThumbnailUrl11());
                    mimageMessages.add(postBo.imageMessage11 );
                }
                if (!TextUtils.isEmpty(postBo.getThumbnailUrl12())) {
                    uploadPaths.add(postBo.getThumbnailUrl12());
                    mimageMessages.add(postBo.imageMessage12 );
                }
                if (!TextUtils.isEmpty(postBo.getThumbnailUrl13())) {
                    uploadPaths.add(postBo.getThumbnailUrl13());
                    mimageMessages.add(postBo.imageMessage13 );
                }
                if (!TextUtils.isEmpty(postBo.getThumbnailUrl14())) {
                    uploadPaths.add(postBo.getThumbnailUrl14());
                    mimageMessages.add(postBo.imageMessage14 );
                }
                if (!TextUtils.isEmpty(postBo.getThumbnailUrl15())) {
                    uploadPaths.add(postBo.getThumbnailUrl15());
                    mimageMessages.add(postBo.imageMessage15 );
                }
                Map<String, File> fileMap = new HashMap<String, File>();

                // Every file is checked before any upload starts, so a missing file fails the edit
                // without sending anything.
                for (int i = 0; i < uploadPaths.size(); i++) {
                    if (!fileExists(uploadPaths.get(i))) {
                        Log.e(className, "发现图片不存在：上传失败");
                        return new ResultBO().setResultMsg("发帖失败：找不到图片");
                    }
                }
                
                Log.e(className, "开始逐个发送图片");
                String imageUrls = ""; // 其中imageurl用#分隔
                for (int i = 0; i < uploadPaths.size(); i++) {
                    if (fileExists(uploadPaths.get(i))) {
                        HashMap<String,Object> map = new HashMap<String,Object>();
                        Map<String, File> mf = new HashMap<String, File>();
                        String imageUrl = uploadPaths.get(i);
                        String houzhui = ImageUtil.getExtension(imageUrl);
                        String path = null;
                        try {
                            // Each image is compressed into a new file named after the current
                            // time with the original extension, passing 70 to compressImage. A
                            // FileNotFoundException leaves path null, which fails the edit just
                            // below.
                            path = ImageUtil.compressImage(imageUrl, System.currentTimeMillis() +"."+ houzhui, 70);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        if(TextUtils.isEmpty(path)){
                            Log.e(className,"发送图片失败：path是空,图片"+ i);
                            return new ResultBO().setResultMsg("发帖失败：图片path是空");
                        }
                        // mf carries only this image for its own request, while fileMap
                        // accumulates every compressed copy so deleteFiles can remove them all on
                        // failure or after the loop.
                        mf.put("attachs" + i, new File(path));
                        fileMap.put("attachs" + i, new File(path));
                        ServiceInterface postImageService = ServiceInterface.postPicture;
                        // The image request sends an encoded empty parameter map with the file
                        // under the key attachsN, where N is the image index.
                        String rs = ApiHelper.postMultipart(ApiClient
                                .getUrl(postImageService), RequestEncoder.encode(
                                        postImageService, map), mf);
                        
                        if (rs == null) {
                            Log.e(className, "发送图片失败：json=null");
                            deleteFiles(fileMap);
                            return new ResultBO().setResultMsg("发帖失败：图片上传失败，请重试");
                        } else {
                            ResultBO resultIm = ApiHelper.fromJson(rs, ResultBO.class);
                            // A response with null result data fails the edit like any other
                            // failed upload.
                            if (resultIm != null && resultIm.getResultData() != null) {
                                // ImageURLBO is parsed before the result id is checked, but it is
                                // used only when the id is 1.
                                ImageURLBO turImageURLBO = ApiHelper.fromJson(resultIm.getResultData(), ImageURLBO.class);

                                if (resultIm.getResultId() == 1) {
                                    // 获取图片的路径,看是否需要加分割符
                                    if (i == uploadPaths.size() - 1) {
                                        imageUrls = imageUrls + turImageURLBO.getImage();
                                    } else {
                                        imageUrls = imageUrls + turImageURLBO.getImage() + "#";
                                    }
                                } else {
                                    Log.e(className, "发送图片失败：result.getResultId() 不等于1");
                                    deleteFiles(fileMap);
                                    return new ResultBO().setResultMsg("发帖失败：图片上传失败，请重试");
                                }
                            } else {
                                Log.e(className, "发送图片失败：resultData is null");
                                deleteFiles(fileMap);
                                return new ResultBO().setResultMsg("发帖失败：图片上传失败，请重试");
                            }
                        }
                    } else {
                        Log.e(className, "发现图片不存在：上传失败");
                        return new ResultBO().setResultMsg("发帖失败：找不到图片");
                    }
                }
                // Once every upload has succeeded the compressed copies are removed. The original
                // files stay until onPostResult sees success.
                deleteFiles(fileMap);
                Log.e(className, "发送图片成功");
                Log.e(className, "上传到服务器图片地址:" + imageUrls);
                Map<String, Object> mappar = new HashMap<String, Object>();
                
                ServiceInterface service = ServiceInterface.editPost;
                Log.e(className, "开始发送修改的帖子");
                //编辑发帖参数:cid:分类, post_id, post_subject:"帖子标题"，post_message:"帖子内容"，post_isanonymous:"1或0"，pic_desc：图片描述,
                //image_info：图片地址字符串，以#分割
                mappar.put("cid", postBo.getCid());
                mappar.put("post_id", postId);
                mappar.put("post_subject", postBo.getTitle());
                mappar.put("post_message", postBo.getContent());
                mappar.put("post_isanonymous", postBo.getIsNiming());
                mappar.put("pic_desc", mimageMessages);
                mappar.put("image_info", imageUrls);
                //物物交换
                if( postBo.is_old == 1){
                    mappar.put("goods_price", postBo.goods_price);  
                    mappar.put("goods_category",postBo.goods_category);  
                    mappar.put("goods_area_id",postBo.goods_area_id);  
                    mappar.put("expire_days",postBo.goods_expire_time);   
                    mappar.put("goods_depreciation",postBo.goods_depreciation); 
                }
                
                Log.e(className, "开始发送文字信息");
                String params2 = RequestEncoder.encode(service, mappar);
                // postSync blocks until the server replies. An empty reply or a null decode yields
                // a message-only failure.
                String response = ApiClient.postSync(params2, service);
                if (!TextUtils.isEmpty(response)) {
                    String res = RequestEncoder.decode(response);
                    if (res != null) {
                        Log.e(className, "response is not null");
                        ResultBO resultBO = ApiHelper.fromJson(res, ResultBO.class);
                        // If parsing yields null, onPostResult takes its busy-server branch.
                        return resultBO;
                    } else {
                        Log.e(className, "发送文字信息失败");
                        Log.e(className, "onFailure_update:seq='" + postBo.seq + "'****发布失败");
                        return new ResultBO().setResultMsg("发帖失败：response is null");
                    }
                } else {
                    Log.e(className, "response is null");
                    return new ResultBO().setResultMsg("发帖失败：response is null");
                }
            } 
        }

        /**
         * Shows the server message for any non-null result. On id 1 it deletes the original local
         * files, hides the keyboard, clears the shared photo list and closes. On -10 it opens
         * Login, and other ids leave the screen open for another attempt.
         */
        public void onPostResult(ResultBO result) {
            if (result != null) {
                UiUtils.showToast(activity, result.getResultMsg());
                Log.e(className, "resultBO.getResultId():" + result.getResultId() + ";msg:" + result.getResultMsg());
                if (result.getResultId() == 1) {
                    deleteLocalFiles(uploadPaths);
                    Log.e(className, "onSuccess_update:seq='" + postBo.seq + "'****发布成功");
                    UiUtils.hideKeyboard(titleEdit);
                    // 清空选择的图片记录
                    if (SelectedPhotos.paths != null) {
                        SelectedPhotos.paths.clear();
                    }
                    UiUtils.closeActivity(activity);
                } else if (result.getResultId() == -10) {
                    UiUtils.startIntent(activity, new Intent(activity, Login.class));
                }
            } else {
                UiUtils.showToast(activity, "服务器繁忙，请重试！");
                Log.e(className, "resultBO is null 发布失败");
            }
        }
        
    }
}
