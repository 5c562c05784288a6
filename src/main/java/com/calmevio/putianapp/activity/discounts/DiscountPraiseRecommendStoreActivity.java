/*
 * Runs a form screen where the user recommends a shop by entering its name, address, review,
 * opening time and phone and attaching up to nine photos. The photo list lives in the static
 * SelectedPhotos.paths, which this screen shares with the album picker. imageList is a local copy
 * that survives process death through the saved-state Bundle, and onResume reconciles the two
 * before refreshImages redraws the nine photo slots. Submitting validates the form, requires a
 * logged-in user, then runs RecommendStoreTask to compress the photos, post them with the text
 * fields and a seq token, delete the temporary files and show the server's answer. Back or the
 * title-bar back button asks before discarding a non-empty form.
 */
package com.calmevio.putianapp.activity.discounts;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ImagePagerActivity;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.photoalbumshow.PhotoShowActivity;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.observer.EmptyObserver;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.CameraUtil;
import com.calmevio.putianapp.util.ImageUtil;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TextAndTimeUtils;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.ConfirmDialog;
import com.calmevio.putianapp.widget.InputDialog;
import com.calmevio.putianapp.widget.PromptDialog;
import com.calmevio.putianapp.widget.TitleBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 描述：我要推荐好店
 */
public class DiscountPraiseRecommendStoreActivity extends BaseCommonActivity {
    /**
     * Static, so one cached pool is shared by every instance of this screen and outlives any
     * single one; it runs RecommendStoreTask on newer platform versions.
     */
    private static ExecutorService threadPool = Executors.newCachedThreadPool();
    private EditText storeNameEdit;
    private EditText storeAddrEdit;
    private EditText appraiseEdit;
    /**
     * Nine photo slots, filled in order. For each index exactly one of storeImageN and
     * addImageButtonN is visible after refreshImages runs.
     */
    private ImageView storeImage1, storeImage2, storeImage3, storeImage4, storeImage5, storeImage6, storeImage7, storeImage8, storeImage9;
    /**
     * Add buttons paired with the photo slots above. All of them share clickListener, and every
     * add appends to the end of the list, whichever slot was tapped.
     */
    private ImageView addImageButton1, addImageButton2, addImageButton3, addImageButton4, addImageButton5, addImageButton6, addImageButton7, addImageButton8, addImageButton9;
    private EditText openTimeEdit;
    private EditText phoneEdit;
    private ConfirmDialog pickerDialog;              //选择拍照还是选择相册对话框
    private InputDialog discardDialog;
    private InputDialog deleteImageDialog;
    private PromptDialog resultDialog;
    private DisplayImageOptions imageOptions;
    /**
     * Timer that opens the soft keyboard shortly after creation; onDestroy cancels it.
     */
    private Timer timer;
    /**
     * Set by the CameraUtil capture callback before the camera returns, then read in
     * onActivityResult to append the shot. It stays at its last value between captures.
     */
    private String cameraImagePath;
    /**
     * Local mirror of SelectedPhotos.paths. It is refilled after every add or delete, and onCreate
     * refills it from saved state.
     */
    private List<String> imageList = new ArrayList<>();
    /**
     * Request token sent with each upload. It is regenerated only when isFormChanged reports a
     * change, so resubmitting an unchanged form sends the same value again.
     */
    private String seq;

    /*----------缓存的推荐内容，用于判断内容是否改变--------------*/
    private String lastStoreName;
    private String lastStoreAddr;
    private String lastAppraise;
    private String lastOpenTime;
    private String lastPhone;
    /**
     * Snapshot of the photo paths at the last submit. isImageListChanged compares it to
     * SelectedPhotos.paths in order.
     */
    private ArrayList<String> lastImages = new ArrayList<>();

    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_praise_recommend_store);
        initTitleBar();
        initViews();

        //图片显示配置
        imageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loding_gray)          //设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.loding_gray)  //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.loding_gray)       //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)                        //设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)                         //设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)        //图片的像素管理RGB565占用内存比较小
                .build();

        // A non-null Bundle means the activity is being recreated, for example after the process
        // was killed in the background; the keys match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            String storeName = savedInstanceState.getString("store_name");
            String storeAddr = savedInstanceState.getString("store_addr");
            String storeAppraise = savedInstanceState.getString("store_appraise");
            String storeOpenTime = savedInstanceState.getString("store_opentime");
            String storePhone = savedInstanceState.getString("store_phone");
            // Saved values are trimmed, so a field that held only spaces comes back empty and is
            // left untouched.
            if (!TextUtils.isEmpty(storeName)) {
                storeNameEdit.setText(storeName);
            }
            if (!TextUtils.isEmpty(storeAddr)) {
                storeAddrEdit.setText(storeAddr);
            }
            if (!TextUtils.isEmpty(storeAppraise)) {
                appraiseEdit.setText(storeAppraise);
            }
            if (!TextUtils.isEmpty(storeOpenTime)) {
                openTimeEdit.setText(storeOpenTime);
            }
            if (!TextUtils.isEmpty(storePhone)) {
                phoneEdit.setText(storePhone);
            }
            // Restores only the local mirror here; onResume decides whether these paths go back
            // into the shared list.
            ArrayList<String> temp = savedInstanceState.getStringArrayList("imageList");
            if (temp != null && temp.size() > 0) {
                imageList.addAll(temp);   //如果手机内存不足被回收，从这里获取商家图片
            }
        }

        //延迟弹出软键盘
        timer = new Timer();
        // Delay of 300 ms before showing the keyboard. InputTask runs on the Timer's own thread,
        // not the UI thread.
        timer.schedule(new InputTask(), 300);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a keyboard task that has not run yet from firing after the views are
        // gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SelectedPhotos.paths is static and shared with the photo picker. When it already has
        // entries, they replace the local list, so picks made in PhotoShowActivity appear here on
        // return. When it is empty, the paths restored from saved state are copied back into it,
        // because every later step reads only SelectedPhotos.paths.
        if (SelectedPhotos.paths != null && SelectedPhotos.paths.size() > 0) {
            // Example: the picker returned three paths, so imageList becomes exactly those three
            // and any older entries are dropped.
            imageList.clear();
            imageList.addAll(SelectedPhotos.paths);
        } else {
            // This branch runs after a restore, when the shared list was lost but saved-state
            // paths exist. Empty path strings are skipped while copying.
            if (imageList != null && imageList.size() > 0) {
                // Creates the shared list if it is null, so the later size and add calls have a
                // list to work on.
                if (SelectedPhotos.paths == null)
                    SelectedPhotos.paths = new ArrayList<>();
                for (String path : imageList) {
                    if (!TextUtils.isEmpty(path)) {
                        SelectedPhotos.paths.add(path);
                    }
                }
            }
        }
        // This call reads SelectedPhotos.paths.size() directly. It relies on the shared list
        // being non-null by now.
        refreshImages();
    }

    /**
     * 刷新图片
     */
    private void refreshImages() {
        // The slots are always reset first, so an empty list shows only the add buttons and
        // deleting the last photo clears its slot.
        if (SelectedPhotos.paths.size() >= 0) {
            storeImage1.setVisibility(View.GONE);
            addImageButton1.setVisibility(View.VISIBLE);
            storeImage2.setVisibility(View.GONE);
            addImageButton2.setVisibility(View.VISIBLE);
            storeImage3.setVisibility(View.GONE);
            addImageButton3.setVisibility(View.VISIBLE);
            storeImage4.setVisibility(View.GONE);
            addImageButton4.setVisibility(View.VISIBLE);
            storeImage5.setVisibility(View.GONE);
            addImageButton5.setVisibility(View.VISIBLE);
            storeImage6.setVisibility(View.GONE);
            addImageButton6.setVisibility(View.VISIBLE);
            storeImage7.setVisibility(View.GONE);
            addImageButton7.setVisibility(View.VISIBLE);
            storeImage8.setVisibility(View.GONE);
            addImageButton8.setVisibility(View.VISIBLE);
            storeImage9.setVisibility(View.GONE);
            addImageButton9.setVisibility(View.VISIBLE);
            // The size picks how many leading slots switch from add button to photo. Example: 3
            // paths show photos in slots 1 to 3 and add buttons in slots 4 to 9. A size above 9
            // matches no case, so every slot keeps its add button.
            switch (SelectedPhotos.paths.size()) {
                case 1:
                    storeImage1.setVisibility(View.VISIBLE);
                    addImageButton1.setVisibility(View.GONE);
                    break;
                case 2:
                    storeImage1.setVisibility(View.VISIBLE);
                    addImageButton1.setVisibility(View.GONE);
                    storeImage2.setVisibility(View.VISIBLE);
                    addImageButton2.setVisibility(View.GONE);
                    break;
                case 3:
                    storeImage1.setVisibility(View.VISIBLE);
                    addImageButton1.setVisibility(View.GONE);
                    storeImage2.setVisibility(View.VISIBLE);
                    addImageButton2.setVisibility(View.GONE);
                    storeImage3.setVisibility(View.VISIBLE);
                    addImageButton3.setVisibility(View.GONE);
                    break;
                case 4:
                    storeImage1.setVisibility(View.VISIBLE);
                    addImageButton1.setVisibility(View.GONE);
                    storeImage2.setVisibility(View.VISIBLE);
                    addImageButton2.setVisibility(View.GONE);
                    storeImage3.setVisibility(View.VISIBLE);
                    addImageButton3.setVisibility(View.GONE);
                    storeImage4.setVisibility(View.VISIBLE);
                    addImageButton4.setVisibility(View.GONE);
                    break;
                case 5:
                    storeImage1.setVisibility(View.VISIBLE);
                    addImageButton1.setVisibility(View.GONE);
                    storeImage2.setVisibility(View.VISIBLE);
                    addImageButton2.setVisibility(View.GONE);
                    storeImage3.setVisibility(View.VISIBLE);
                    addImageButton3.setVisibility(View.GONE);
                    storeImage4.setVisibility(View.VISIBLE);
                    addImageButton4.setVisibility(View.GONE);
                    storeImage5.setVisibility(View.VISIBLE);
                    addImageButton5.setVisibility(View.GONE);
                    break;
                case 6:
                    storeImage1.setVisibility(View.VISIBLE);
                    addImageButton1.setVisibility(View.GONE);
                    storeImage2.setVisibility(View.VISIBLE);
                    addImageButton2.setVisibility(View.GONE);
                    storeImage3.setVisibility(View.VISIBLE);
                    addImageButton3.setVisibility(View.GONE);
                    storeImage4.setVisibility(View.VISIBLE);
                    addImageButton4.setVisibility(View.GONE);
                    storeImage5.setVisibility(View.VISIBLE);
                    addImageButton5.setVisibility(View.GONE);
                    storeImage6.setVisibility(View.VISIBLE);
                    addImageButton6.setVisibility(View.GONE);
                    break;
                case 7:
                    storeImage1.setVisibility(View.VISIBLE);
                    addImageButton1.setVisibility(View.GONE);
                    storeImage2.setVisibility(View.VISIBLE);
                    addImageButton2.setVisibility(View.GONE);
                    storeImage3.setVisibility(View.VISIBLE);
                    addImageButton3.setVisibility(View.GONE);
                    storeImage4.setVisibility(View.VISIBLE);
                    addImageButton4.setVisibility(View.GONE);
                    storeImage5.setVisibility(View.VISIBLE);
                    addImageButton5.setVisibility(View.GONE);
                    storeImage6.setVisibility(View.VISIBLE);
                    addImageButton6.setVisibility(View.GONE);
                    storeImage7.setVisibility(View.VISIBLE);
                    addImageButton7.setVisibility(View.GONE);
                    break;
                case 8:
                    storeImage1.setVisibility(View.VISIBLE);
                    addImageButton1.setVisibility(View.GONE);
                    storeImage2.setVisibility(View.VISIBLE);
                    addImageButton2.setVisibility(View.GONE);
                    storeImage3.setVisibility(View.VISIBLE);
                    addImageButton3.setVisibility(View.GONE);
                    storeImage4.setVisibility(View.VISIBLE);
                    addImageButton4.setVisibility(View.GONE);
                    storeImage5.setVisibility(View.VISIBLE);
                    addImageButton5.setVisibility(View.GONE);
                    storeImage6.setVisibility(View.VISIBLE);
                    addImageButton6.setVisibility(View.GONE);
                    storeImage7.setVisibility(View.VISIBLE);
                    addImageButton7.setVisibility(View.GONE);
                    storeImage8.setVisibility(View.VISIBLE);
                    addImageButton8.setVisibility(View.GONE);
                    break;
                case 9:
                    storeImage1.setVisibility(View.VISIBLE);
                    addImageButton1.setVisibility(View.GONE);
                    storeImage2.setVisibility(View.VISIBLE);
                    addImageButton2.setVisibility(View.GONE);
                    storeImage3.setVisibility(View.VISIBLE);
                    addImageButton3.setVisibility(View.GONE);
                    storeImage4.setVisibility(View.VISIBLE);
                    addImageButton4.setVisibility(View.GONE);
                    storeImage5.setVisibility(View.VISIBLE);
                    addImageButton5.setVisibility(View.GONE);
                    storeImage6.setVisibility(View.VISIBLE);
                    addImageButton6.setVisibility(View.GONE);
                    storeImage7.setVisibility(View.VISIBLE);
                    addImageButton7.setVisibility(View.GONE);
                    storeImage8.setVisibility(View.VISIBLE);
                    addImageButton8.setVisibility(View.GONE);
                    storeImage9.setVisibility(View.VISIBLE);
                    addImageButton9.setVisibility(View.GONE);
                    break;
            }
            // Loads each path into the slot of the same index; indexes past 8 match no branch and
            // are not shown.
            for (int i = 0; i < SelectedPhotos.paths.size(); i++) {   //加载图片
                String filePath = SelectedPhotos.paths.get(i);
                if (!filePath.startsWith("http:")) {
                    filePath = "file://" + filePath;
                }
                if (i == 0) {
                    App.imageLoader.displayImage(filePath, storeImage1, imageOptions);
                } else if (i == 1) {
                    App.imageLoader.displayImage(filePath, storeImage2, imageOptions);
                } else if (i == 2) {
                    App.imageLoader.displayImage(filePath, storeImage3, imageOptions);
                } else if (i == 3) {
                    App.imageLoader.displayImage(filePath, storeImage4, imageOptions);
                } else if (i == 4) {
                    App.imageLoader.displayImage(filePath, storeImage5, imageOptions);
                } else if (i == 5) {
                    App.imageLoader.displayImage(filePath, storeImage6, imageOptions);
                } else if (i == 6) {
                    App.imageLoader.displayImage(filePath, storeImage7, imageOptions);
                } else if (i == 7) {
                    App.imageLoader.displayImage(filePath, storeImage8, imageOptions);
                } else if (i == 8) {
                    App.imageLoader.displayImage(filePath, storeImage9, imageOptions);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The text fields are saved trimmed under the same keys that onCreate reads back.
        outState.putString("store_name", storeNameEdit.getText().toString().trim());
        outState.putString("store_addr", storeAddrEdit.getText().toString().trim());
        outState.putString("store_appraise", appraiseEdit.getText().toString().trim());
        outState.putString("store_opentime", openTimeEdit.getText().toString().trim());
        outState.putString("store_phone", phoneEdit.getText().toString().trim());
        // Saves the shared static list, not imageList. The cast assumes the list is an ArrayList,
        // which holds for lists created in this class. onCreate restores this key into imageList,
        // and onResume then pushes it back into SelectedPhotos.paths.
        outState.putStringArrayList("imageList", (ArrayList<String>) SelectedPhotos.paths);
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // Both title-bar buttons use clickListener, which tells them apart by view id: the left
        // layout is back and the right layout is submit.
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("我要推荐好店", this);
        titleBar.setBackListener(this, clickListener);
        titleBar.setRightButton(this, clickListener, R.drawable.titlebar_icon_yes_style);
    }

    /**
     * 初始化布局控件
     */
    private void initViews() {
        // Each photo slot gets two listeners. A tap opens the full-screen viewer at that slot's
        // index, and a long press asks before removing that index from the shared list.
        storeNameEdit = (EditText) findViewById(R.id.store_name_et);
        storeAddrEdit = (EditText) findViewById(R.id.store_addr_et);
        appraiseEdit = (EditText) findViewById(R.id.store_appraise_et);
        storeImage1 = (ImageView) findViewById(R.id.store_iv1);
        // The index passed here must match the slot's position, because openImagePager hands the
        // whole shared list to the viewer.
        storeImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePager(0);
            }
        });
        storeImage1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A new confirmation dialog is built on each long press and stored in
                // deleteImageDialog, so the buttons dismiss the most recently shown one.
                deleteImageDialog = new InputDialog(DiscountPraiseRecommendStoreActivity.this, "确定删除该图片吗？", "", "", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by position and shifts later entries left. Example: deleting
                        // index 1 from [a, b, c] leaves [a, c], and the redraw then shows two
                        // photos in slots 1 and 2.
                        SelectedPhotos.paths.remove(0);
                        // The mirror is rebuilt from the shared list after the removal so both
                        // hold the same paths when state is next saved.
                        imageList.clear();
                        imageList.addAll(SelectedPhotos.paths);
                        refreshImages();
                        deleteImageDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteImageDialog.dismiss();
                    }
                });
                deleteImageDialog.show();
                // Returning true consumes the long click, so the click handler does not also run.
                return true;
            }
        });
        addImageButton1 = (ImageView) findViewById(R.id.store_add_iv1);
        addImageButton1.setOnClickListener(clickListener);
        // Slots 2 to 9 repeat the slot 1 wiring, each with its own fixed index from 1 to 8 in both
        // the viewer and delete handlers.
        storeImage2 = (ImageView) findViewById(R.id.store_iv2);
        storeImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePager(1);
            }
        });
        storeImage2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteImageDialog = new InputDialog(DiscountPraiseRecommendStoreActivity.this, "确定删除该图片吗？", "", "", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelectedPhotos.paths.remove(1);
                        imageList.clear();
                        imageList.addAll(SelectedPhotos.paths);
                        refreshImages();
                        deleteImageDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteImageDialog.dismiss();
                    }
                });
                deleteImageDialog.show();
                return true;
            }
        });
        addImageButton2 = (ImageView) findViewById(R.id.store_add_iv2);
        addImageButton2.setOnClickListener(clickListener);
        storeImage3 = (ImageView) findViewById(R.id.store_iv3);
        storeImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePager(2);
            }
        });
        storeImage3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteImageDialog = new InputDialog(DiscountPraiseRecommendStoreActivity.this, "确定删除该图片吗？", "", "", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelectedPhotos.paths.remove(2);
                        imageList.clear();
                        imageList.addAll(SelectedPhotos.paths);
                        refreshImages();
                        deleteImageDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteImageDialog.dismiss();
                    }
                });
                deleteImageDialog.show();
                return true;
            }
        });
        addImageButton3 = (ImageView) findViewById(R.id.store_add_iv3);
        addImageButton3.setOnClickListener(clickListener);
        storeImage4 = (ImageView) findViewById(R.id.store_iv4);
        storeImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePager(3);
            }
        });
        storeImage4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteImageDialog = new InputDialog(DiscountPraiseRecommendStoreActivity.this, "确定删除该图片吗？", "", "", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelectedPhotos.paths.remove(3);
                        imageList.clear();
                        imageList.addAll(SelectedPhotos.paths);
                        refreshImages();
                        deleteImageDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteImageDialog.dismiss();
                    }
                });
                deleteImageDialog.show();
                return true;
            }
        });
        addImageButton4 = (ImageView) findViewById(R.id.store_add_iv4);
        addImageButton4.setOnClickListener(clickListener);
        storeImage5 = (ImageView) findViewById(R.id.store_iv5);
        storeImage5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePager(4);
            }
        });
        storeImage5.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteImageDialog = new InputDialog(DiscountPraiseRecommendStoreActivity.this, "确定删除该图片吗？", "", "", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelectedPhotos.paths.remove(4);
                        imageList.clear();
                        imageList.addAll(SelectedPhotos.paths);
                        refreshImages();
                        deleteImageDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteImageDialog.dismiss();
                    }
                });
                deleteImageDialog.show();
                return true;
            }
        });
        addImageButton5 = (ImageView) findViewById(R.id.store_add_iv5);
        addImageButton5.setOnClickListener(clickListener);
        storeImage6 = (ImageView) findViewById(R.id.store_iv6);
        storeImage6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePager(5);
            }
        });
        storeImage6.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteImageDialog = new InputDialog(DiscountPraiseRecommendStoreActivity.this, "确定删除该图片吗？", "", "", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelectedPhotos.paths.remove(5);
                        imageList.clear();
                        imageList.addAll(SelectedPhotos.paths);
                        refreshImages();
                        deleteImageDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteImageDialog.dismiss();
                    }
                });
                deleteImageDialog.show();
                return true;
            }
        });
        addImageButton6 = (ImageView) findViewById(R.id.store_add_iv6);
        addImageButton6.setOnClickListener(clickListener);
        storeImage7 = (ImageView) findViewById(R.id.store_iv7);
        storeImage7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePager(6);
            }
        });
        storeImage7.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteImageDialog = new InputDialog(DiscountPraiseRecommendStoreActivity.this, "确定删除该图片吗？", "", "", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelectedPhotos.paths.remove(6);
                        imageList.clear();
                        imageList.addAll(SelectedPhotos.paths);
                        refreshImages();
                        deleteImageDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteImageDialog.dismiss();
                    }
                });
                deleteImageDialog.show();
                return true;
            }
        });
        addImageButton7 = (ImageView) findViewById(R.id.store_add_iv7);
        addImageButton7.setOnClickListener(clickListener);
        storeImage8 = (ImageView) findViewById(R.id.store_iv8);
        storeImage8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePager(7);
            }
        });
        storeImage8.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteImageDialog = new InputDialog(DiscountPraiseRecommendStoreActivity.this, "确定删除该图片吗？", "", "", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelectedPhotos.paths.remove(7);
                        imageList.clear();
                        imageList.addAll(SelectedPhotos.paths);
                        refreshImages();
                        deleteImageDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteImageDialog.dismiss();
                    }
                });
                deleteImageDialog.show();
                return true;
            }
        });
        addImageButton8 = (ImageView) findViewById(R.id.store_add_iv8);
        addImageButton8.setOnClickListener(clickListener);
        storeImage9 = (ImageView) findViewById(R.id.store_iv9);
        storeImage9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePager(8);
            }
        });
        storeImage9.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteImageDialog = new InputDialog(DiscountPraiseRecommendStoreActivity.this, "确定删除该图片吗？", "", "", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelectedPhotos.paths.remove(8);
                        imageList.clear();
                        imageList.addAll(SelectedPhotos.paths);
                        refreshImages();
                        deleteImageDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteImageDialog.dismiss();
                    }
                });
                deleteImageDialog.show();
                return true;
            }
        });
        addImageButton9 = (ImageView) findViewById(R.id.store_add_iv9);
        addImageButton9.setOnClickListener(clickListener);
        // These two fields are read in saved state, in the exit check and in the change check.
        // Only the phone value is included in the upload.
        openTimeEdit = (EditText) findViewById(R.id.store_opentime_et);
        phoneEdit = (EditText) findViewById(R.id.store_phone_et);
    }

    /**
     * 返回键
     */
    private void confirmExit() {
        // The screen closes at once only when all five trimmed fields are empty and no photo is
        // selected. Anything else, even a single photo, brings up the discard prompt.
        if (TextUtils.isEmpty(storeAddrEdit.getText().toString().trim()) &&
                TextUtils.isEmpty(storeNameEdit.getText().toString().trim()) &&
                TextUtils.isEmpty(appraiseEdit.getText().toString().trim()) &&
                TextUtils.isEmpty(openTimeEdit.getText().toString().trim()) &&
                TextUtils.isEmpty(phoneEdit.getText().toString().trim()) &&
                SelectedPhotos.paths.size() <= 0) {
            UiUtils.closeActivity(DiscountPraiseRecommendStoreActivity.this);
        } else {
            // The confirm button clears the shared photo list before closing, so the next form or
            // picker does not start with these photos. Cancel only closes the dialog.
            discardDialog = new InputDialog(DiscountPraiseRecommendStoreActivity.this, "确定放弃此次编辑吗？", "", "", "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectedPhotos.paths.clear();
                    UiUtils.closeActivity(DiscountPraiseRecommendStoreActivity.this);
                    discardDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    discardDialog.dismiss();
                }
            });
            discardDialog.show();
        }
    }

    /**
     * 查看图片
     */
    public void openImagePager(int pos) {
        // The viewer gets the shared list itself, the tapped index, and a third extra set to 0.
        Intent intent = new Intent(DiscountPraiseRecommendStoreActivity.this, ImagePagerActivity.class);
        intent.putStringArrayListExtra("images", (ArrayList<String>) SelectedPhotos.paths);
        intent.putExtra("image_index", pos);
        intent.putExtra("had_save", 0);
        UiUtils.startIntent(DiscountPraiseRecommendStoreActivity.this, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled by confirmExit and consumed; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera request is handled here; album picks come back through
        // SelectedPhotos.paths in onResume instead.
        switch (requestCode) {
            case CameraUtil.REQUEST_CAPTURE://拍照
                try {
                    // A cancelled capture, or one whose path callback never fired, adds nothing.
                    if (Activity.RESULT_OK == resultCode && !TextUtils.isEmpty(cameraImagePath)) {
                        // Cap of nine photos to match the slots. With nine already present the new
                        // shot is not added and the user sees a message.
                        if (SelectedPhotos.paths != null && SelectedPhotos.paths.size() >= 9) {
                            UiUtils.showMessage(DiscountPraiseRecommendStoreActivity.this, "最多只能上传9张图片！");
                            return;
                        }
                        // Asks the media scanner to index the new file before it is recorded in
                        // the list.
                        ImageUtil.notifyMediaScan(cameraImagePath);
                        // The shot is appended at the end, so it fills the first free slot after
                        // the redraw.
                        SelectedPhotos.paths.add(cameraImagePath);
                        imageList.clear();
                        imageList.addAll(SelectedPhotos.paths);
                        refreshImages();
                    }
                } catch (Exception e) {
                    // Any exception while adding the photo is printed and otherwise ignored, so
                    // the form stays as it was.
                    e.printStackTrace();
                }
                break;
        }
    }

    private boolean isFormChanged() {
        // Returns false only when all five cached strings are non-null, each equals the current
        // trimmed text, and the photo list is unchanged. On the first submit after a reset the
        // caches are null, so the result is true.
        if (lastStoreName != null && lastStoreName.equals(storeNameEdit.getText().toString().trim()) &&
                lastStoreAddr != null && lastStoreAddr.equals(storeAddrEdit.getText().toString().trim()) &&
                lastAppraise != null && lastAppraise.equals(appraiseEdit.getText().toString().trim()) &&
                lastOpenTime != null && lastOpenTime.equals(openTimeEdit.getText().toString().trim()) &&
                lastPhone != null && lastPhone.equals(phoneEdit.getText().toString().trim()) &&
                !isImageListChanged()) {
            return false;
        }
        // On any change the current values become the new snapshot, so a repeated call with no
        // edits in between returns false. The method both tests and updates state, so calling it
        // twice per submit would change what the second call sees.
        lastStoreName = storeNameEdit.getText().toString().trim();
        lastStoreAddr = storeAddrEdit.getText().toString().trim();
        lastAppraise = appraiseEdit.getText().toString().trim();
        lastOpenTime = openTimeEdit.getText().toString().trim();
        lastPhone = phoneEdit.getText().toString().trim();
        // Copies the paths rather than keeping a reference, so later edits to the shared list show
        // up as a difference.
        lastImages.clear();
        lastImages.addAll(SelectedPhotos.paths);
        return true;
    }

    private void resetFormCache() {
        // Nulling the caches forces the next isFormChanged call to return true, which makes the
        // next upload get a fresh seq.
        lastStoreName = null;
        lastStoreAddr = null;
        lastAppraise = null;
        lastOpenTime = null;
        lastPhone = null;
        lastImages.clear();
    }

    private boolean isImageListChanged() {
        // A size difference is a change, for example one photo deleted.
        if (lastImages.size() != SelectedPhotos.paths.size()) {
            return true;
        }
        // Same size: compares position by position, so [a, b] against [b, a] counts as changed
        // even though the set of photos is the same.
        for (int i = 0; i < lastImages.size(); i++) {
            if (!lastImages.get(i).equals(SelectedPhotos.paths.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 验证表单
     */
    private boolean validateForm() {
        // Checks run in a fixed order (name, address, review, then photos), and only the first
        // failure is reported. Opening time and phone are optional.
        if (storeNameEdit.getText() == null || storeNameEdit.getText().toString().trim().equals("")) {
            UiUtils.showMessage(DiscountPraiseRecommendStoreActivity.this, "请输入商家名称...");
            storeNameEdit.requestFocus();
            // Moves the cursor to the trimmed length. Example: "ab  " has trimmed length 2, so the
            // cursor lands after "b", before the trailing spaces.
            storeNameEdit.setSelection(storeNameEdit.getText().toString().trim().length());
            return false;
        } else if (storeAddrEdit.getText() == null || storeAddrEdit.getText().toString().trim().equals("")) {
            UiUtils.showMessage(DiscountPraiseRecommendStoreActivity.this, "请输入商家地址...");
            storeAddrEdit.requestFocus();
            storeAddrEdit.setSelection(storeAddrEdit.getText().toString().trim().length());
            return false;
        } else if (appraiseEdit.getText() == null || appraiseEdit.getText().toString().trim().equals("")) {
            UiUtils.showMessage(DiscountPraiseRecommendStoreActivity.this, "请输入您对商家的评价...");
            appraiseEdit.requestFocus();
            appraiseEdit.setSelection(appraiseEdit.getText().toString().trim().length());
            return false;
        } else if (SelectedPhotos.paths != null && SelectedPhotos.paths.size() <= 0) {
            // The photo check applies only when the shared list exists and is empty.
            UiUtils.showMessage(DiscountPraiseRecommendStoreActivity.this, "请添加商家图片！");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Single listener for the title-bar buttons and all nine add buttons, dispatched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The title-bar back button follows the same exit rule as the hardware back key.
                case R.id.left_titlebar_layout:
                    confirmExit();
                    break;
                case R.id.right_titlebar_layout:
                    // Submit order: validate the form first, then check for a logged-in user, and
                    // only then start the upload task.
                    if (validateForm()) {
                        // A missing user or a non-positive id counts as logged out. Login is
                        // opened with a prompt and the form is kept as it is.
                        if (App.currentUser == null || App.currentUser.getUserId() <= 0) {
                            Intent toLogin = new Intent(DiscountPraiseRecommendStoreActivity.this, Login.class);
                            UiUtils.startIntent(DiscountPraiseRecommendStoreActivity.this, toLogin);
                            UiUtils.showMessage(DiscountPraiseRecommendStoreActivity.this, "请先登录！");
                        } else {
                            // Below API level 11 the plain execute call is used. From 11 on the
                            // task runs on the shared cached pool, so several submissions can run
                            // side by side.
                            if (Build.VERSION.SDK_INT < 11) {
                                new RecommendStoreTask(DiscountPraiseRecommendStoreActivity.this, R.string.posting_data, R.string.posting_data_fail).execute();
                            } else {
                                new RecommendStoreTask(DiscountPraiseRecommendStoreActivity.this, R.string.posting_data, R.string.posting_data_fail).executeOnExecutor(threadPool);
                            }
                        }
                    }
                    break;
                // Every add button opens the same source dialog. The slot that was tapped does not
                // matter, because new photos are always appended.
                case R.id.store_add_iv1:
                case R.id.store_add_iv2:
                case R.id.store_add_iv3:
                case R.id.store_add_iv4:
                case R.id.store_add_iv5:
                case R.id.store_add_iv6:
                case R.id.store_add_iv7:
                case R.id.store_add_iv8:
                case R.id.store_add_iv9:
                    // Dialog offering camera or local album; each choice first closes the dialog,
                    // then asks for permissions.
                    pickerDialog = new ConfirmDialog(DiscountPraiseRecommendStoreActivity.this, "请选择商家图片上传方式", "",
                            "手机拍照",
                            "本地相册",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Dismissed before the permission request so the system prompt
                                    // is not shown over it.
                                    pickerDialog.dismiss();
                                    //调用照相机
                                    new RxPermissions(DiscountPraiseRecommendStoreActivity.this)
                                            .request(Manifest.permission.CAMERA,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            .subscribe(new EmptyObserver() {
                                                @Override
                                                public void onNext(Object result) {
                                                    // RxPermissions' request emits a single Boolean for
                                                    // the group, true only when every listed permission
                                                    // is granted.
                                                    handlePermission((Boolean) result);
                                                }

                                                public void handlePermission(Boolean aBoolean) {
                                                    // On a grant the camera opens. The captured path
                                                    // arrives through the callback, and the photo itself
                                                    // is added in onActivityResult.
                                                    if (aBoolean) {
                                                        CameraUtil.openCamera(DiscountPraiseRecommendStoreActivity.this, new CameraUtil.CaptureCallback() {
                                                            @Override
                                                            public void onCaptured(String path) {
                                                                // Only the path is stored here; onActivityResult
                                                                // adds it once the camera reports success.
                                                                cameraImagePath = path;
                                                            }
                                                        });
                                                    } else {
                                                        // Any denied permission shows the permission error,
                                                        // and the camera is not opened.
                                                        UiUtils.showMessage(DiscountPraiseRecommendStoreActivity.this, getString(R.string.permission_err, "照相机相关"));
                                                    }
                                                }
                                            });
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Album: the same permissions are requested before opening the
                                    // picker. Its result comes back through SelectedPhotos.paths
                                    // in onResume.
                                    pickerDialog.dismiss();
                                    new RxPermissions(DiscountPraiseRecommendStoreActivity.this)
                                            .request(Manifest.permission.CAMERA,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            .subscribe(new EmptyObserver() {
                                                @Override
                                                public void onNext(Object result) {
                                                    handlePermission((Boolean) result);
                                                }

                                                public void handlePermission(Boolean aBoolean) {
                                                    // Same grant rule as the camera branch.
                                                    if (aBoolean) {
                                                        // Sets the picker's limit to nine before launching
                                                        // it, matching the nine slots.
                                                        App.photoPickLimit = 9;
                                                        // The picker is started without a request code and
                                                        // writes its picks into SelectedPhotos.paths, which
                                                        // onResume then reads.
                                                        UiUtils.startIntent(DiscountPraiseRecommendStoreActivity.this, new Intent(DiscountPraiseRecommendStoreActivity.this, PhotoShowActivity.class));
                                                    } else {
                                                        UiUtils.showMessage(DiscountPraiseRecommendStoreActivity.this, getString(R.string.permission_err, "照相机相关"));
                                                    }
                                                }
                                            });
                                }
                            });
                    pickerDialog.show();
                    break;
            }
        }
    };

    /**
     * 推荐好店任务
     */
    private class RecommendStoreTask extends LoadingTask {
        /**
         * These field initializers run while the task is constructed on the UI thread, so the
         * upload uses the text as it was at the moment submit was tapped.
         */
        private String storeName = storeNameEdit.getText().toString().trim();
        private String storeAddress = storeAddrEdit.getText().toString().trim();
        private String storePhone = phoneEdit.getText().toString().trim();
        private String appraise = appraiseEdit.getText().toString().trim();

        /**
         * Receives the value returned from doInBackground and passes it on as a ResultBO.
         */
        @Override
        public void onResult(Object result) {
            showResult((ResultBO) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // All network and file work happens in uploadStore, off the UI thread.
            return uploadStore(params);
        }

        /**
         * The two resource ids are the strings posting_data and posting_data_fail, passed to
         * LoadingTask.
         */
        public RecommendStoreTask(Context context, int msg_id, int err_id) {
            super(context, msg_id, err_id);
        }

        protected ResultBO uploadStore(Object... params) {
            // Text fields go into parameters and compressed photos into fileParams; both are
            // handed to the multipart post.
            Map<String, Object> parameters = new HashMap<String, Object>();
            Map<String, File> fileParams = new HashMap<String, File>();

            // Keys sent to the service: shop name, address, phone and review. The opening-time
            // field is not among them.
            parameters.put("store_name", storeName);                //商家名称
            parameters.put("store_address", storeAddress);          //商家地址
            parameters.put("store_tel", storePhone);                //商家电话
            parameters.put("comment", appraise);                    //商家简评
            if (SelectedPhotos.paths.size() > 0) {
                String localPath = null;
                // Each selected photo is compressed to a new file before upload, and the originals
                // are left as they are.
                for (int i = 0; i < SelectedPhotos.paths.size(); i++) {
                    // The output keeps the source image's suffix, so a png stays png after
                    // compression.
                    String surfix = ImageUtil.getImageSuffix(SelectedPhotos.paths.get(i));
                    try {
                        // Quality 70, written under the current millisecond timestamp plus the
                        // suffix, for example "1700000000000.jpg". A missing source file leaves
                        // localPath null.
                        localPath = ImageUtil.compressImage(SelectedPhotos.paths.get(i), System.currentTimeMillis() + "." + surfix, 70);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        localPath = null;
                    }
                    if (!TextUtils.isEmpty(localPath)) {
                        // Keys use the list index, so a failed compression leaves a gap. Example:
                        // if photo 1 fails, the keys are attachs0 and attachs2.
                        fileParams.put("attachs" + i, new File(localPath));
                    }
                }
            }

            // Worked case: first submit, caches null, so a new seq is made and the snapshot
            // stored. If the result comes back null the caches are not reset, so retrying
            // unchanged returns false here and the same seq is sent again.
            if (isFormChanged()) {
                // The seq is the current timestamp, then the user id, then a random code, joined
                // as text. App.currentUser is non-null here because the click handler starts this task
                // only when App.currentUser is present with a positive id.
                seq = TextAndTimeUtils.getCurrentTimestamp() + App.currentUser.getUserId() + TextAndTimeUtils.generateRandomCode();
                parameters.put("seq", seq);
            } else {
                parameters.put("seq", seq);
            }

            // The request is encoded for the recommendStore endpoint, then posted to the URL built
            // for it together with the files.
            String responseText = ApiHelper.postMultipart(ApiClient.buildUrl(ServiceInterface.recommendStore), RequestEncoder.encode(ServiceInterface.recommendStore, parameters), fileParams);
            // On an empty response the progress dialog is closed from the UI thread, because this
            // method runs in the background.
            if (TextUtils.isEmpty(responseText)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }

            // Parses the response into a ResultBO before the temporary files are deleted.
            ResultBO result = ApiHelper.fromJson(responseText, ResultBO.class);
            // Deletes every compressed copy made above, whatever the upload's outcome; the user's
            // original photos are not touched.
            for (Map.Entry<String, File> entry : fileParams.entrySet()) {   //上传后，删除压缩生成的图片
                if (entry != null) {
                    File file = entry.getValue();
                    file.delete();
                }
            }
            // Clearing the map drops the File references once the files are gone.
            fileParams.clear();
            return result;
        }

        /**
         * Runs on the UI thread through onResult. The ResultBO may be null, and the branches below
         * handle that case.
         */
        public void showResult(ResultBO result) {
            if (result != null) {
                // Any non-null answer, success or failure, resets the snapshot, so the next submit
                // gets a fresh seq.
                resetFormCache();
                // A positive result id means success: a prompt shows the server's message, and
                // dismissing it by either button closes the screen.
                if (result.getResultId() > 0) {
                    resultDialog = new PromptDialog(DiscountPraiseRecommendStoreActivity.this, result.getResultMsg(),
                            "确定",
                            "取消",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    resultDialog.dismiss();                          //关闭对话框
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    resultDialog.dismiss();                          //关闭对话框
                                }
                            });
                    // The close happens in the dismiss listener, so it also runs if the dialog is
                    // dismissed by other means.
                    resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {      //使对话框 消失后-->界面自动关闭
                            UiUtils.closeActivity(DiscountPraiseRecommendStoreActivity.this);
                        }
                    });
                    resultDialog.show();
                    // The keyboard is hidden while the success prompt is shown.
                    UiUtils.hideKeyboard(storeNameEdit);    //隐藏软键盘
                    // Clears the shared photos so the next form or picker starts empty.
                    if (SelectedPhotos.paths != null)
                        SelectedPhotos.paths.clear();
                } else {
                    // Zero or a negative id shows the server's message and keeps the form, so the
                    // user can retry.
                    UiUtils.showMessage(DiscountPraiseRecommendStoreActivity.this, result.getResultMsg());
                    // Result id -10 additionally opens the login screen.
                    if (result.getResultId() == -10) {
                        UiUtils.startIntent(DiscountPraiseRecommendStoreActivity.this, new Intent(DiscountPraiseRecommendStoreActivity.this, Login.class));
                    }
                }
            } else {
                // A null result means no usable response was parsed; the form stays filled for a
                // retry.
                UiUtils.showMessage(DiscountPraiseRecommendStoreActivity.this, "服务器繁忙，请重试！");
            }
        }
    }

    /**
     * Timer task scheduled once from onCreate, 300 ms after the screen is created.
     */
    class InputTask extends TimerTask {
        @Override
        public void run() {
            // Gets the input method service through the field's context and asks it to show the
            // keyboard for the shop-name field.
            InputMethodManager inputManager = (InputMethodManager) storeNameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(storeNameEdit, 0);
        }
    }
}
