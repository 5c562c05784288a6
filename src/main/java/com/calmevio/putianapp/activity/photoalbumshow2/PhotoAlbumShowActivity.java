/*
 * Photo picker screen. It shows one album bucket's images in a grid led by a camera tile, switches
 * buckets from a bottom popup, toggles picks within App.photoPickLimit, or captures a new photo.
 * Picks are held in selectedPaths, seeded from SelectedPhotos.paths, with the running count in
 * App.selectedCount. They are written back to SelectedPhotos.paths only by the done or send
 * button. initView reads the intent extras, loads the buckets and the latest bucket's items,
 * builds the views, and may start the camera at once. Results return code 8888 for finished picks
 * or 9999 with capturePath after a capture, each echoing the incoming position extra.
 */
package com.calmevio.putianapp.activity.photoalbumshow2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.PhotoAlbumShowBucketBO;
import com.calmevio.putianapp.model.PhotoAlbumShowItemBO;
import com.calmevio.putianapp.observer.EmptyObserver;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.CameraUtil;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 相册功能界面
 */
public class PhotoAlbumShowActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout titleBarLayout;
    private ImageView leftTitleIv;
    private TextView centerTitleTv;
    private ImageView arrowIv;
    private TextView rightTitleTv;

    private GridView albumGridView;
    private AlbumGridAdapter gridAdapter;
    private List<PhotoAlbumShowItemBO> itemList;
    /**
     * One shared camera-tile instance, put at index 0 of every item list this activity loads.
     */
    private PhotoAlbumShowItemBO cameraItem;    //照相

    private PhotoAlbumLoader albumManager;

    private String capturePath;    //照片保存路径
    private BottomPopupWindow popupWindow;//相册列表PopupWindow
    private ListView albumListView;
    private PhotoAlbumBucketAdapter albumAdapter;
    private List<PhotoAlbumShowBucketBO> bucketList;

    /**
     * Index in bucketList of the shown bucket. It starts at 0 and lets selectBucket skip reloading
     * the same bucket.
     */
    private int currentBucket;

    /**
     * selectedItem and selectedView are used only when the limit is one, to clear the previous
     * pick.
     */
    private PhotoAlbumShowItemBO selectedItem;
    private ImageView selectedView;
    private List<String> selectedPaths = new ArrayList<>();

    private TextView sendTextView;
    private Activity activity;
    private boolean isSend = false;

    /**
     * Defaults to -1 when the extra is absent and is returned unchanged in both results.
     */
    private int position = -1;
    private boolean fromCamera = false; // 是否通过点击调用摄像功能进入此界面

    @Override
    protected void initView() {
        setContentView(R.layout.activity_photo_album_show);

        isSend = getIntent().getBooleanExtra("issend", false);
        position = getIntent().getIntExtra("position", -1);
        fromCamera = getIntent().getBooleanExtra("camera", false);
        activity = this;
        // loadAlbum must run before initViews, which prints App.selectedCount, and before
        // initGridView, which needs itemList.
        loadAlbum();
        initViews();
        //将手机上的图片显示到GridView上
        initGridView();

        if (fromCamera) { // 调用摄像功能
            takePhoto();
        }

    }


    private void loadAlbum() {
        // The count starts from the picks carried in, so the limit check in toggleItemSelected
        // counts them too.
        App.selectedCount = SelectedPhotos.paths.size();
        selectedPaths.addAll(SelectedPhotos.paths);


        //拍照
        cameraItem = new PhotoAlbumShowItemBO();
        cameraItem.isPhotograph = 1;
        // The camera tile carries the highest date value.
        cameraItem.date = Integer.MAX_VALUE;

        //获取数据
        albumManager = new PhotoAlbumLoader();
        albumManager.setContext(getApplicationContext());
        loadBuckets();
        // The grid opens on the loader's upToDateBucketId bucket.
        loadItems(PhotoAlbumLoader.upToDateBucketId);
    }

    private void loadBuckets() {
        bucketList = albumManager.getBuckets();
        if (bucketList == null || bucketList.size() <= 0) {
            //处理错误
            bucketList = new ArrayList<>();
        } else {
            try {
                ItemDateComparator dateComparator = new ItemDateComparator();
                // Collections.sort is stable. Sorting by date first and then by priority orders
                // buckets by priority, and by newest date within equal priority.
                Collections.sort(bucketList, dateComparator);
                PriorityComparator priorityComparator = new PriorityComparator();
                Collections.sort(bucketList, priorityComparator);
            } catch (Exception e) {
                // Sort failures, including Errors, are only printed, and loading continues.
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }

        }
    }

    private void loadItems(String bucketId) {
        itemList = albumManager.getImagesInBucket(bucketId);
        if (itemList == null || itemList.size() <= 0) {
            //处理错误
            itemList = new ArrayList<>();
        } else {
            try {
                ItemDateComparator dateComparator = new ItemDateComparator();
                Collections.sort(itemList, dateComparator);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        // The camera tile is added at index 0 unless the list already contains it. It is put back
        // after sorting and reloading.
        if (!itemList.contains(cameraItem)) {
            itemList.add(0, cameraItem);
        }

    }


    private void initViews() {
        titleBarLayout = (RelativeLayout) findViewById(R.id.titlebar_layout);

        leftTitleIv = (ImageView) findViewById(R.id.left_titlebar_iv);
        leftTitleIv.setOnClickListener(this);
        centerTitleTv = (TextView) findViewById(R.id.center_titlebar_tv);
        centerTitleTv.setOnClickListener(this);
        arrowIv = (ImageView) findViewById(R.id.arrow_iv);
        rightTitleTv = (TextView) findViewById(R.id.right_titlebar_tv);
        rightTitleTv.setOnClickListener(this);
        // Shows picks against the limit, for example "完成 2/9".
        rightTitleTv.setText("完成 " + App.selectedCount + "/" + App.photoPickLimit);
        sendTextView = (TextView) findViewById(R.id.right_titlebar_tv_send);
        sendTextView.setOnClickListener(this);

        if (isSend) {
            sendTextView.setVisibility(View.VISIBLE);
            rightTitleTv.setVisibility(View.GONE);
        } else {
            sendTextView.setVisibility(View.GONE);
            rightTitleTv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 将相册里的图片显示出来
     */
    private void initGridView() {

        albumGridView = (GridView) this.findViewById(R.id.album_gv);
        gridAdapter = new AlbumGridAdapter(this, itemList);
        albumGridView.setAdapter(gridAdapter);

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.center_titlebar_tv://标题
                arrowIv.setBackgroundResource(R.drawable.arrow_up_icon);
                showPopupWindow();   //弹出分类
                break;
            case R.id.left_titlebar_iv:
                finish();
                break;
            case R.id.right_titlebar_tv:
                // The shared list is replaced with this screen's picks before returning 8888.
                SelectedPhotos.paths.clear();
                SelectedPhotos.paths.addAll(selectedPaths);
                Intent intent = new Intent();
                intent.putExtra("position", position);
                setResult(8888, intent);
                finish();
                break;
            case R.id.right_titlebar_tv_send:
                // Sending requires a logged-in user with an id above 0. Otherwise the Login screen
                // opens and the picks are not saved.
                if (App.currentUser == null || App.currentUser.getUserId() <= 0) {
                    Intent i = new Intent(activity, Login.class);
                    UiUtils.startIntent(activity, i);
                    UiUtils.showMessage(activity, "请先登录");
                } else {
                    SelectedPhotos.paths.clear();
                    SelectedPhotos.paths.addAll(selectedPaths);
                    finish();
                }
                break;
        }
    }

    /**
     * 显示相册列表
     */
    private void showPopupWindow() {

        // The popup and its bucket list are built on first use and reused afterwards. The dismiss
        // listener resets the arrow that onClick flipped up.
        if (popupWindow == null) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.photo_album_show_popup_window, null);

            ImageView imageView = (ImageView) view.findViewById(R.id.popup_bottom_iv);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });

            albumListView = (ListView) view.findViewById(R.id.album_lv);
            albumAdapter = new PhotoAlbumBucketAdapter(this, bucketList);
            albumListView.setAdapter(albumAdapter);

            popupWindow = new BottomPopupWindow(this, view);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    arrowIv.setBackgroundResource(R.drawable.arrow_down_icon);
                }
            });

        }

        // From Android N on, the height is set to the space below the title bar. For example, a
        // 1920-pixel screen with a title bar ending at 200 gives a 1720-pixel popup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(titleBarLayout);
        } else {
            //获取控件的GLOBAL visible rectangle
            Rect rect = new Rect();
            titleBarLayout.getGlobalVisibleRect(rect);
            // 弹窗高度为标题栏下方到屏幕底部的距离
            int h = titleBarLayout.getResources().getDisplayMetrics().heightPixels;
            int popupHeight = h - rect.bottom;

            popupWindow.setHeight(popupHeight);
            popupWindow.showAsDropDown(titleBarLayout);
        }
    }


    /**
     * 响应popup窗口的点击事件
     */
    public void selectBucket(int position) {

        // Picking the current bucket only closes the popup.
        if (currentBucket != position) {

            //加载新的bucket
            PhotoAlbumShowBucketBO bucket = bucketList.get(position);
            if (bucket != null) {
                //加载图片数据
                loadItems(bucket.bucketId);
                //刷新GridView
                gridAdapter = new AlbumGridAdapter(this, itemList);
                albumGridView.setAdapter(gridAdapter);
                // The new bucket is marked and the previous one unmarked, then the list is
                // refreshed.
                bucket.isSelected = true;
                //刷新标题文字
                centerTitleTv.setText(bucket.bucketName);

            }
            //更该上一个bucket的状态
            PhotoAlbumShowBucketBO preBucket = bucketList.get(currentBucket);
            if (preBucket != null) {
                preBucket.isSelected = false;
            }
            //刷新相册列表
            albumAdapter.notifyDataSetChanged();
            //设置当前bucket
            currentBucket = position;
        }
        //PopupWindow消失
        if (popupWindow != null)
            popupWindow.dismiss();
    }


    public void takePhoto() {

        // Camera and storage permissions are requested together. RxPermissions' request emits true
        // only when all of them are granted.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new EmptyObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean hasCameraPermission) {
                        if (hasCameraPermission) {
                            CameraUtil.startCapture(PhotoAlbumShowActivity.this, new CameraUtil.CaptureCallback() {
                                @Override
                                public void onCaptured(String imagePath) {
                                    // The path is kept so onActivityResult can scan and return it
                                    // after the capture activity finishes.
                                    capturePath = imagePath;
                                }
                            });
                        } else {
                            UiUtils.showMessage(PhotoAlbumShowActivity.this, PhotoAlbumShowActivity.this.getString(R.string.permission_err, "照相机相关"));
                        }

                    }
                });
    }

    /**
     * Called by the grid adapter with the tapped cell's selection mark. With a limit above one it
     * toggles the item, adding only while the count is below the limit. For example, with a limit
     * of 9 and 9 picks, tapping an unpicked photo changes nothing. With a limit of one it replaces
     * the single pick.
     */
    public void toggleItemSelected(int position, ImageView imageView) {

        PhotoAlbumShowItemBO item = itemList.get(position);
        if (item != null) {
            //一张及以上
            if (App.photoPickLimit > 1) {
                if (item.isSelected) {
                    App.selectedCount--;
                    item.isSelected = false;
                    //选中标记显示与隐藏
                    imageView.setVisibility(View.GONE);

                    // Removes the first entry equal to the item's path. The break ends the loop
                    // right after the removal, before the iterator is used again.
                    for (String path : selectedPaths) {
                        if (path.equals(item.imagePath)) {
                            selectedPaths.remove(path);
                            break;
                        }
                    }
                } else {
                    if (App.selectedCount < App.photoPickLimit) {
                        App.selectedCount++;
                        item.isSelected = true;
                        //选中标记显示与隐藏
                        imageView.setVisibility(View.VISIBLE);

                        selectedPaths.add(item.imagePath);
                    }
                }
            } else if (App.photoPickLimit == 1) {//一张

                // Clears the mark of the previous pick when a different item is tapped.
                if (selectedItem != null && selectedView != null && selectedItem != item) {
                    selectedItem.isSelected = false;
                    selectedView.setVisibility(View.GONE);
                }
                if (item.isSelected) {
                    App.selectedCount--;
                    item.isSelected = false;
                    imageView.setVisibility(View.GONE);
                    selectedPaths.clear();
                } else {
                    // Single-pick mode sets the count straight to 1 rather than incrementing it.
                    App.selectedCount = 1;
                    item.isSelected = true;
                    imageView.setVisibility(View.VISIBLE);
                    selectedPaths.clear();
                    selectedPaths.add(item.imagePath);
                }
                selectedItem = item;
                selectedView = imageView;
            }
            rightTitleTv.setText("完成 " + App.selectedCount + "/" + App.photoPickLimit);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CameraUtil.REQUEST_CAPTURE:
                // Only a successful capture with a known path is scanned into the media store and
                // returned as 9999.
                if ((resultCode == RESULT_OK)) {
                    if (!TextUtils.isEmpty(capturePath)) {
                        AppUtils.scanMediaFile(capturePath, PhotoAlbumShowActivity.this);
                        Intent intent = new Intent();
                        intent.putExtra("capturePath", capturePath);
                        intent.putExtra("position", position);
                        setResult(9999, intent);
                        finish();
                    }
                }
                break;
        }
    }
}
