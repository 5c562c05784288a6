/*
 * Lets a signed-in user compose a post with a title, body text, one to nine photos, an anonymous
 * flag and an optional second-hand listing section, then saves it to the local database and hands
 * it to a background service for sending. The category and area lists are fetched from the server
 * when the screen opens and then fill the two picker dialogs. Photo selection is shared through
 * the static SelectedPhotos.paths list, which the album screen fills. onResume mirrors that list
 * into the grid's photoPaths list, and the delete, capture and submit paths all read or change it.
 */
package com.calmevio.putianapp.activity.showputian2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ImagePagerActivity;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.photoalbumshow2.PhotoAlbumShowActivity;
import com.calmevio.putianapp.activity.showputian.PostTypeDialog;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.CategoryAreaBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.observer.EmptyObserver;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TextAndTimeUtils;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.EditTextScrollView;
import com.calmevio.putianapp.views.GridView4ScrollView;
import com.calmevio.putianapp.views.SwitchButton;
import com.calmevio.putianapp.widget.AreaDialog;
import com.calmevio.putianapp.widget.CategoryDialog;
import com.calmevio.putianapp.widget.InputDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 帖子发布
 */
public class ShowPutianSimplePostActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Held so anonymous listeners and helper calls can refer to this screen without qualifying the
     * outer class.
     */
    private Activity activity;
    private EditText titleEdit;
    private EditText contentEdit;
    /**
     * Confirmation dialog shown when leaving with unsaved input; its buttons dismiss it through
     * this field.
     */
    private InputDialog discardDialog;
    private TextView sortText;
    private TextView areaText;
    private TextView postButton;
    private LinearLayout noDataLayout;
    private LinearLayout progressLayout;
    private LinearLayout secondHandLayout;
    private ImageView photoImageView;
    private EditTextScrollView contentScrollView;
    /**
     * Confirmation dialog for removing one selected photo; kept in a field so its click listeners
     * can dismiss it.
     */
    private InputDialog deleteDialog;
    private ScrollView scrollContent;
    private SwitchButton secondHandSwitch;
    private SwitchButton anonymousSwitch;
    private LinearLayout anonymousLayout;
    private ImageView anonymousIcon;
    private EditText priceEdit;
    private EditText oldEdit;
    private EditText validTimeEdit; // 有效期
    private ImageView changeButton;
    private GridView4ScrollView photoGrid;
    private PostImageAdapter photoAdapter;
    private ImageView addImageView;
    private TextView secondHandTip;

    /**
     * Filled only by setCategoryAndArea after a successful fetch and passed to the category
     * picker; it stays empty if the fetch fails.
     */
    private List<CategoryAreaBO.Category> categoryList = new ArrayList<CategoryAreaBO.Category>();
    /**
     * Area counterpart of categoryList, passed to the area picker.
     */
    private List<CategoryAreaBO.Area> areaList = new ArrayList<CategoryAreaBO.Area>();
    /**
     * Category id sent with the post; submitPost sets it to 5 for second-hand posts or 2 for plain
     * posts, and group or vote posts keep this default.
     */
    private int categoryId = 0; // 默认0
    /**
     * Read from the "zhuantiId" extra; a value above 0 hides the second-hand switch and skips the
     * main-screen jump after posting.
     */
    private int groupId = 0;
    private int voteId = 0;
    /**
     * Grid data for the photo adapter: the selected paths plus one trailing empty entry while
     * there are fewer than nine, so the list never has more than nine entries.
     */
    private ArrayList<String> photoPaths = new ArrayList<String>();
    /**
     * Toggled by taps on the anonymous row and written to both anonymity fields of the saved post.
     */
    private boolean anonymous = false;
    private PostTypeDialog config;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_show_putian_simple_post);
        activity = this;
        // The same two extras are forwarded unchanged when switching to the other posting screen.
        groupId = getIntent().getIntExtra("zhuantiId", 0);
        voteId = getIntent().getIntExtra("vote_id", 0);
        // Clears selections left by an earlier visit, because the static list outlives this
        // activity.
        SelectedPhotos.paths.clear();
        initViews();
        noDataLayout.setVisibility(View.GONE);
        scrollContent.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        // Starts the fetch, which at once hides the scroll content again and shows the progress
        // layout until the server answers.
        loadCategoryAndArea();
    }

    private void initViews() {
        changeButton = (ImageView) findViewById(R.id.iv_change);
        changeButton.setOnClickListener(this);

        postButton = (TextView) findViewById(R.id.post_tv);
        postButton.setOnClickListener(this);

        findViewById(R.id.show_simplepost_titlebar_image_leftback).setOnClickListener(this);
        findViewById(R.id.show_simplepost_titlebar_image_send).setOnClickListener(this);
        progressLayout = (LinearLayout) findViewById(R.id.show_simplepost_progress_layout);
        noDataLayout = (LinearLayout) findViewById(R.id.show_simplepost_no_data_layout);
        noDataLayout.findViewById(R.id.tryagin_btn).setOnClickListener(this);
        scrollContent = (ScrollView) findViewById(R.id.show_simplepost_scroll_content);
        titleEdit = (EditText) findViewById(R.id.show_simplepost_edit_titlename);
        contentScrollView = (EditTextScrollView) findViewById(R.id.parent_content_sv);
        contentEdit = (EditText) findViewById(R.id.show_simplepost_edit_content);

        // Ties the inner content scroller to the outer ScrollView so the text field can scroll
        // inside the page.
        contentScrollView.setParentScrollView(scrollContent, contentEdit);
        // 设置文本框高度，单位行
        contentScrollView.setLimitLineCount(3);

        photoImageView = (ImageView) findViewById(R.id.show_simplepost_image_photo);
        addImageView = (ImageView) findViewById(R.id.add_image_iv);
        addImageView.setOnClickListener(this);

        anonymousSwitch = (SwitchButton) findViewById(R.id.show_simplepost_switchButton_niming);
        anonymousLayout = (LinearLayout) findViewById(R.id.niming_layout);
        anonymousLayout.setOnClickListener(this);
        anonymousIcon = (ImageView) findViewById(R.id.niming_iv);

        secondHandSwitch = (SwitchButton) findViewById(R.id.show_simplepost_switchButton_secondhand);
        secondHandLayout = (LinearLayout) findViewById(R.id.show_simplepost_linear_secondhand_content);
        secondHandTip = (TextView) findViewById(R.id.show_simplepost_text_tipsecondhand);
        priceEdit = (EditText) findViewById(R.id.show_simplepost_edit_price);
        oldEdit = (EditText) findViewById(R.id.show_simplepost_edit_old);
        validTimeEdit = (EditText) findViewById(R.id.show_simplepost_edit_validtime);
        sortText = (TextView) findViewById(R.id.show_simplepost_text_sort);
        areaText = (TextView) findViewById(R.id.show_simplepost_text_area);
        photoGrid = (GridView4ScrollView) findViewById(R.id.show_simplepost_gridview_photo);

        photoImageView.setOnClickListener(this);
        sortText.setOnClickListener(this);
        areaText.setOnClickListener(this);

        photoPaths.clear();
        // Starts the grid with only the empty entry, since no photo is selected yet.
        photoPaths.add("");
        photoAdapter = new PostImageAdapter(activity, photoPaths);
        photoGrid.setAdapter(photoAdapter);

        secondHandSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    secondHandLayout.setVisibility(View.VISIBLE);
                } else {
                    secondHandLayout.setVisibility(View.GONE);
                }
            }
        });

        // Group and vote posts cannot be second-hand, so the switch and its tip are hidden;
        // INVISIBLE keeps their space in the layout.
        if (groupId > 0 || voteId > 0) {
            secondHandSwitch.setVisibility(View.INVISIBLE);
            secondHandTip.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Posts an empty parameter map to the category and area service and shows the progress layout
     * while waiting. The reply is decoded, then parsed as ResultBO. Result id 1 with non-empty
     * area and category lists shows the form. Result id 0 and unparsable or empty data show the
     * retry layout. Result id -10 shows the server message and opens the login screen. The retry
     * button calls this method again.
     */
    private void loadCategoryAndArea() {
        noDataLayout.setVisibility(View.GONE);
        scrollContent.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        HashMap<String, Object> params = new HashMap<String, Object>();
        String query = RequestEncoder.encode(ServiceInterface.getCategoryAreaList, params);
        ApiClient.postAsync(query, ServiceInterface.getCategoryAreaList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                progressLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(response)) { // 请求返回结果不为空
                    // Only non-empty replies are decoded; an empty reply goes straight to the
                    // parser.
                    response = RequestEncoder.decode(response);
                }
                ResultBO resultBO = ApiHelper.fromJson(response, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {// 读取数据成功
                        CategoryAreaBO result = ApiHelper.fromJson(resultBO.getResultData(), CategoryAreaBO.class);
                        // Both lists must have at least one entry, because the pickers have
                        // nothing to offer otherwise.
                        if (result == null || result.area_list.size() <= 0 || result.category_list.size() <= 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧 ");
                        } else {
                            scrollContent.setVisibility(View.VISIBLE);
                            setCategoryAndArea(result.category_list, result.area_list);
                        }
                    } else if (resultBO.getResultId() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        UiUtils.showMessage(activity, resultBO.getResultMsg());
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(activity, resultBO.getResultMsg());
                        UiUtils.startIntent(activity, new Intent(activity, Login.class));
                    }
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧 ");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧 ");
                progressLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Replaces the contents of the field lists rather than the references, so the lists stay the
     * same objects between fetches.
     */
    private void setCategoryAndArea(List<CategoryAreaBO.Category> categoryList, List<CategoryAreaBO.Area> areaList) {
        this.categoryList.clear();
        this.areaList.clear();
        this.categoryList.addAll(categoryList);
        this.areaList.addAll(areaList);
    }

    /**
     * Returns true when the input is invalid, after showing a message for the first failed check,
     * so callers stop on true. Title, content and at least one photo are always checked, and a
     * title longer than 30 trimmed characters is rejected. The remaining checks run only when the
     * second-hand switch is on.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            UiUtils.showMessage(activity, "标题不能为空！");
            return true;
        }
        if (titleEdit.getText().toString().trim().length() > 30) {
            UiUtils.showMessage(activity, "标题最多只能30个字哦！");
            return true;
        }
        if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
            UiUtils.showMessage(activity, "内容不不能为空！");
            return true;
        }
        if (SelectedPhotos.paths.size() == 0) {
            UiUtils.showMessage(activity, "必须选择一张图片！");
            return true;
        }
        if (secondHandSwitch.isChecked()) {
            // 检测数据格式
            if (TextUtils.isEmpty(priceEdit.getText().toString().trim())) {
                Log.e("check", "mEditPrice is null");
                UiUtils.showMessage(activity, "价格不能为空！");
                return true;
            } else {
                // A price such as "12." is rejected here, because the submit step parses the price
                // as a double.
                if (priceEdit.getText().toString().trim().endsWith(".")) {
                    UiUtils.showMessage(activity, "价格格式有错！");
                    return true;
                }
            }

            if (TextUtils.isEmpty(oldEdit.getText().toString().trim())) {
                UiUtils.showMessage(activity, "新旧程度不能为空！");
                return true;
            }

            if (!TextUtils.isEmpty(validTimeEdit.getText().toString().trim())) {
                // An empty expiry passes and later defaults to 30; for example "30" passes and
                // "31" is rejected.
                if (Integer.parseInt(validTimeEdit.getText().toString().trim()) > 30) {
                    UiUtils.showMessage(activity, "有效期不能超过30天!");
                    return true;
                }
            }

            // The picker callbacks replace this placeholder text and set the view tag together, so
            // this check makes sure a tag exists before submit casts it to Integer.
            if (sortText.getText().toString().trim().equals("选择类别")) {
                UiUtils.showMessage(activity, "请选择类别！");
                return true;
            }

            if (areaText.getText().toString().trim().equals("选择区域")) {
                UiUtils.showMessage(activity, "请选择区域！");
                return true;
            }

        }
        return false;
    }

    /**
     * Android calls onActivityResult before onResume, so photos added there are picked up here and
     * the grid is rebuilt.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 获取图集返回图片路径
        if (SelectedPhotos.paths != null && SelectedPhotos.paths.size() > 0) {
            // For example, three selected photos give four grid entries (three paths and one empty
            // entry); nine give exactly nine with no empty entry.
            photoPaths.clear();
            photoPaths.addAll(SelectedPhotos.paths);
            if (photoPaths.size() < 9) {
                photoPaths.add("");
            }
            if (photoAdapter != null) {
                photoAdapter.notifyDataSetChanged();
            }
        } else {
            // When the shared list is empty but the grid still holds photos, the non-empty paths
            // are copied back into the shared list, so both lists agree again.
            if (photoPaths != null && photoPaths.size() > 0) {
                if (SelectedPhotos.paths == null) {
                    SelectedPhotos.paths = new ArrayList<String>();
                }
                for (String path : photoPaths) {
                    if (!TextUtils.isEmpty(path)) {
                        SelectedPhotos.paths.add(path);
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the other posting screen with the same group and vote extras and finishes this
            // one, discarding the current text.
            case R.id.iv_change:
                // 切换到另一种发帖页面
                Intent intent = new Intent(activity, ShowPutianPressPostActivityNew.class);
                intent.putExtra("zhuantiId", groupId);
                intent.putExtra("vote_id", voteId);
                UiUtils.startAndFinish(activity, intent);
                break;
            case R.id.add_image_iv:
            case R.id.show_simplepost_image_photo: // 插入照片
                pickImages();
                break;
            case R.id.show_simplepost_titlebar_image_leftback:
                confirmExit();
                break;
            case R.id.post_tv:
            case R.id.show_simplepost_titlebar_image_send:
                // Validation runs before the login check, so a signed-out user first has to fill
                // the form.
                if (validateInput()) {
                    return;
                }

                if (App.currentUser == null || App.currentUser.getUserId() <= 0) {
                    UiUtils.startIntent(this, new Intent(this, Login.class));
                    UiUtils.showMessage(this, "请先登录！");
                } else {
                    submitPost();
                }
                break;
            case R.id.niming_layout:
                // Flips the flag and swaps the check icon to match it.
                if (anonymous) {
                    anonymous = false;
                    anonymousIcon.setImageResource(R.drawable.check_icon_no);
                } else {
                    anonymous = true;
                    anonymousIcon.setImageResource(R.drawable.check_icon_yes);
                }
                break;
            case R.id.show_simplepost_text_sort:
                showCategoryPicker();
                break;
            case R.id.show_simplepost_text_area:
                showAreaPicker();
                break;

            case R.id.tryagin_btn:
                loadCategoryAndArea();
                break;
            default:
                break;
        }
    }

    /**
     * Picks the category, then saves and sends the post. A plain post that is not tied to a group
     * or vote uses category 2. For that case it also sets the static flags jumpToCategory,
     * pendingMainTab 0 and pendingHomePage 2, then opens MainActivity and finishes. These flags
     * are set after savePostAndStartService has already called closeActivity on this screen.
     */
    private void submitPost() {
        if (secondHandSwitch.isChecked()) {
            categoryId = 5;// 二手
            savePostAndStartService();
        } else {
            if (groupId > 0 || voteId > 0) {
                savePostAndStartService();
            } else {
                categoryId = 2;
                savePostAndStartService();
                ShowPutianActivity.jumpToCategory = true;
                App.pendingMainTab = 0;
                App.pendingHomePage = 2;
                UiUtils.startAndFinish(ShowPutianSimplePostActivity.this, new Intent(ShowPutianSimplePostActivity.this, MainActivity.class));
            }

        }

    }

    /**
     * Builds the post model from the form and the current user and marks it as a local post that
     * has not failed. It saves the model to App.database, starts ShowPutianPostIntentServiceNew
     * with the model and the "isSimple" flag, then clears the shared photo selection. It returns
     * result code 100 with the chosen "cid" and closes the screen. Second-hand fields are filled
     * only when the switch is on, so validateInput must have passed first for the tag casts and
     * number parsing to succeed.
     */
    private void savePostAndStartService() {
        ShowPutianMainBO postModel = new ShowPutianMainBO();
        postModel.setType(1);
        postModel.setCid(categoryId);
        postModel.setTitle(titleEdit.getText().toString().trim());
        postModel.setContent(contentEdit.getText().toString().trim());
        postModel.setUserName(App.currentUser.getUserName());
        postModel.setId(App.currentUser.getUserId());
        postModel.setVisitNum(0);
        postModel.setPostTime((int) System.currentTimeMillis());
        postModel.setReplyCount(0);
        postModel.setPostTimeFormat("刚刚");
        postModel.setMember_name(App.currentUser.getUserName());
        postModel.setMember_avatar(App.currentUser.getUserAvatar());
        postModel.setIs_bd(true);
        postModel.setPost_faild(false);
        postModel.setIsNiming(anonymous ? 1 : 0);
        postModel.setPost_isanonymous(anonymous ? 1 : 0);
        postModel.setGroup_id(groupId);
        postModel.setVote_id(voteId);
        postModel.setSendStatus(1);
        // The sequence key combines the current timestamp, the user id and a random code.
        postModel.setSeq(TextAndTimeUtils.getCurrentTimestamp() + App.currentUser.getUserId() + TextAndTimeUtils.generateRandomCode());

        postModel.is_old = secondHandSwitch.isChecked() ? 1 : 0;
        if (secondHandSwitch.isChecked()) {
            // The tags were set by the pickers as area_id and category_id; validateInput's
            // placeholder checks make sure they are present.
            postModel.goods_area_id = (Integer) areaText.getTag();
            postModel.goods_category = (Integer) sortText.getTag();
            postModel.area_name = areaText.getText().toString();
            postModel.category_name = sortText.getText().toString();

            String validTime = validTimeEdit.getText().toString().trim();
            String price = priceEdit.getText().toString().trim();
            // 有效期默认30天
            postModel.goods_expire_time = TextUtils.isEmpty(validTime) ? 30 : Integer.parseInt(validTime);
            // The price is parsed as a double and truncated, so "12.5" is sent as 12.
            postModel.goods_price = (int) Double.parseDouble(price);
            postModel.goods_depreciation = oldEdit.getText().toString().trim();
        }

        // Index 0 goes to the first thumbnail field, up to index 8 for the ninth. Any index above
        // 8 matches no case and is not stored.
        for (int i = 0; i < SelectedPhotos.paths.size(); i++) {
            switch (i) {
                case 0:
                    postModel.setThumbnailUrl(SelectedPhotos.paths.get(i));
                    break;
                case 1:
                    postModel.setThumbnailUrl2(SelectedPhotos.paths.get(i));
                    break;
                case 2:
                    postModel.setThumbnailUrl3(SelectedPhotos.paths.get(i));
                    break;
                case 3:
                    postModel.setThumbnailUrl4(SelectedPhotos.paths.get(i));
                    break;
                case 4:
                    postModel.setThumbnailUrl5(SelectedPhotos.paths.get(i));
                    break;
                case 5:
                    postModel.setThumbnailUrl6(SelectedPhotos.paths.get(i));
                    break;
                case 6:
                    postModel.setThumbnailUrl7(SelectedPhotos.paths.get(i));
                    break;
                case 7:
                    postModel.setThumbnailUrl8(SelectedPhotos.paths.get(i));
                    break;
                case 8:
                    postModel.setThumbnailUrl9(SelectedPhotos.paths.get(i));
                    break;
            }
        }

        Intent postIntent = new Intent(ShowPutianSimplePostActivity.this, ShowPutianPostIntentServiceNew.class);
        postIntent.putExtra("info", postModel);
        postIntent.putExtra("isSimple", true);
        postModel.isModify = 0;
        App.database.save(postModel);
        startService(postIntent);

        // Clearing the selection means the next posting screen, and this screen's onResume, start
        // with no photos.
        if (SelectedPhotos.paths != null) {
            SelectedPhotos.paths.clear();
        }
        Toast.makeText(activity, "感谢您的发帖", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.putExtra("cid", categoryId);
        // Result code 100 carries the category id back to whichever screen started this one for a
        // result.
        setResult(100, intent);
        UiUtils.closeActivity(ShowPutianSimplePostActivity.this);
    }

    // 选择区域
    private void showAreaPicker() {
        // The chosen area's name is shown and its id is stored as the view tag, which the submit
        // step reads.
        new AreaDialog.Builder(activity, areaList, new AreaDialog.OnAreaSelectedListener() {
            @Override
            public void onAreaSelected(CategoryAreaBO.Area area) {
                areaText.setText(area.area_name);
                areaText.setTag(area.area_id);
            }
        }).create().show();
    }

    /**
     * 选择分类
     */
    private void showCategoryPicker() {
        // Same pattern as the area picker: the name is shown and category_id is stored as the tag.
        new CategoryDialog.Builder(activity, categoryList, new CategoryDialog.OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(CategoryAreaBO.Category category) {
                sortText.setText(category.category_name);
                sortText.setTag(category.category_id);
            }
        }).create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and sent to confirmExit, so the screen closes only through that
        // method's checks.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                confirmExit();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Closes at once only when the trimmed title and content both pass TextUtils.isDigitsOnly and
     * no photo is selected; for example a title "123" and content "45" with no photos close
     * without asking. Any other case shows a discard confirmation, whose confirm button closes the
     * screen and whose other button only dismisses the dialog.
     */
    private void confirmExit() {
        if (TextUtils.isDigitsOnly(titleEdit.getText().toString().trim()) && TextUtils.isDigitsOnly(contentEdit.getText().toString().trim())
                && SelectedPhotos.paths.size() <= 0) {
            UiUtils.closeActivity(activity);
        } else {
            discardDialog = new InputDialog(ShowPutianSimplePostActivity.this, "确定放弃此次编辑吗？", "", "", "", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) { // 确定退出
                    UiUtils.closeActivity(activity);
                    discardDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    discardDialog.dismiss();
                }
            });
            discardDialog.show();
        }
    }

    /**
     * Opens the full-screen pager on the selected photos at the given index, with "had_save" set
     * to 0.
     */
    public void previewImage(int position) {
        // 打开大图预览
        // 内容为图片简介
        ArrayList<String> text = new ArrayList<String>();
        // Repeats the title once for each photo, so the caption list lines up index by index with
        // the image list.
        for (String url : SelectedPhotos.paths) {
            text.add(titleEdit.getText().toString().trim());
        }
        Intent mkIntent = new Intent(activity, ImagePagerActivity.class);
        mkIntent.putStringArrayListExtra("images", (ArrayList<String>) SelectedPhotos.paths);
        mkIntent.putStringArrayListExtra("content", text);
        mkIntent.putExtra("image_index", position);
        mkIntent.putExtra("had_save", 0);
        UiUtils.startIntent(ShowPutianSimplePostActivity.this, mkIntent);
    }

    /**
     * 显示删除当前选中的图片
     */
    public void confirmDeletePhoto(final int position) {
        // Positions are checked against the shared list, so a tap on the trailing empty grid entry
        // does nothing; with three photos the grid has four entries and position 3 opens no
        // dialog.
        if (position < SelectedPhotos.paths.size()) {
            deleteDialog = new InputDialog(activity, "确定删除该图片吗？", "", "", "", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Removes from the shared list first, then rebuilds the grid list from it,
                    // adding the empty entry back when there are fewer than nine.
                    SelectedPhotos.paths.remove(position);
                    photoPaths.clear();
                    photoPaths.addAll(SelectedPhotos.paths);
                    if (photoPaths.size() < 9) {
                        photoPaths.add("");
                    }
                    photoAdapter.notifyDataSetChanged();
                    deleteDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    deleteDialog.dismiss();
                }
            });
            deleteDialog.show();
        }

    }

    /**
     * At most 9 photos are allowed. The album opens only after the camera and storage permissions
     * are granted, with request code 99; App.photoPickLimit is set to 9 before it opens.
     */
    public void pickImages() {
        // The limit is checked before asking for permissions, so a full selection never opens the
        // album.
        if (SelectedPhotos.paths.size() >= 9) {
            UiUtils.showMessage(ShowPutianSimplePostActivity.this, "只能选择9张图片哦！");
            return;
        }
        new RxPermissions(activity).request("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(new EmptyObserver() {
                    @Override
                    public void onNext(Object value) {
                        // RxPermissions' request emits a single Boolean that is true only when all
                        // three permissions are granted.
                        Boolean aBoolean = (Boolean) value;
                        onPermissionResult(aBoolean);
                    }

                    public void onPermissionResult(Boolean aBoolean) {
                        if (aBoolean) {
                            App.photoPickLimit = 9;
                            Intent mkIntent = new Intent(activity, PhotoAlbumShowActivity.class);
                            UiUtils.startIntentForResult(activity, mkIntent, 99);
                        } else {
                            // On a denial a permission error message is shown and the album is not
                            // opened.
                            UiUtils.showMessage(activity, activity.getString(R.string.permission_err, "照相机相关"));
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 11 discards the whole shared selection; the next onResume then copies
            // the grid's photo paths back into it.
            case 11:
                SelectedPhotos.paths.clear();
                break;
            case 99:
                // A camera capture from the album returns result code 9999 with its file path
                // under "capturePath".
                if (resultCode == 9999 && data != null) {
                    try {
                        String capturePath = data.getStringExtra("capturePath");
                        if (!TextUtils.isEmpty(capturePath)) {
                            // Keeps the nine-photo limit for captured images as well, since the
                            // album may return a capture after the list was already filled.
                            if (SelectedPhotos.paths.size() >= 9) {
                                UiUtils.showMessage(ShowPutianSimplePostActivity.this, "只能选择9张图片哦！");
                                return;
                            }
                            SelectedPhotos.paths.add(capturePath);
                            photoPaths.clear();
                            // No empty entry is added here; the onResume that follows rebuilds
                            // photoPaths from the shared list and adds it.
                            photoPaths.addAll(SelectedPhotos.paths);
                            photoAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        // Any error while handling the captured image is printed and ignored,
                        // leaving the selection as it was.
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

}
