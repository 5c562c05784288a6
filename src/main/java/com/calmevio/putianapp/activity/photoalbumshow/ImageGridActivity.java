/*
 * Shows the images of one album bucket in a grid and, on the title bar's confirm button, appends
 * them to the shared SelectedPhotos.paths list before returning to the bucket list. The bucket ID
 * arrives as the "bucketId" extra, and the items come from the PhotoAlbumManager singleton sorted
 * by ItemDateComparator. The grid adapter receives the handler below so it can post a message that
 * shows the pick limit. Finishing with the result code PhotoShowActivity.REQUEST_CODE lets the
 * bucket screen close itself too.
 */
package com.calmevio.putianapp.activity.photoalbumshow;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.photoalbumshow.ImageItem;
import com.calmevio.putianapp.activity.photoalbumshow2.ItemDateComparator;
import com.calmevio.putianapp.photoalbumshow.PhotoAlbumManager;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageGridActivity extends BaseCommonActivity {

    public static final String IMAGE_LIST_EXTRA = "imagelist";

    List<ImageItem> imageItems;

    PhotoAlbumManager albumManager;

    GridView gridView;

    ImageGridAdapter adapter;

    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);

        // The manager is initialised with the application context before any lookup, as both album
        // screens do.
        albumManager = PhotoAlbumManager.getInstance();
        albumManager.init(getApplicationContext());

        String id = getIntent().getStringExtra("bucketId");
        // May be null, in which case sorting is skipped and the adapter is given null.
        imageItems = albumManager.getImageItems(id);

        if (imageItems != null) {
            ItemDateComparator comparator = new ItemDateComparator();
            Collections.sort(imageItems, comparator);
        }

        initTitleBar();
        initGridView();
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("相册", this);
        titleBar.setBackListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
            }
        });
        titleBar.setRightButton(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SelectedPhotos.paths ==null){
                    SelectedPhotos.paths = new ArrayList<>();
                }

                // Reads the adapter's items list, not imageItems directly. For example, with a
                // limit of 9, 7 paths already stored and 5 items, only the first 2 items are
                // added.
                for (int i =0;i<adapter.items.size();i++){
                    // The limit on stored paths is App.photoPickLimit. Items beyond it are dropped
                    // without notice. The handler's message reports the same value as the maximum.
                    if (SelectedPhotos.paths.size()< App.photoPickLimit){
                        SelectedPhotos.paths.add(adapter.items.get(i));
                    }
                }
                // PhotoShowActivity closes itself when it receives this result code.
                setResult(PhotoShowActivity.REQUEST_CODE);
                UiUtils.closeActivity(ImageGridActivity.this);
            }
        }, R.drawable.titlebar_icon_yes_style);
    }
    private void initGridView(){
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setSelector(new ColorDrawable(0));
        adapter = new ImageGridAdapter(ImageGridActivity.this, imageItems, handler);
        gridView.setAdapter(adapter);
        adapter.setSelectListener(new ImageGridAdapter.SelectListener() {
            @Override
            public void onSelectChanged(int count) {
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking a cell only asks the adapter to redraw every cell.
                adapter.notifyDataSetChanged();

            }
        });
    }



    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen with the same closing animation as the title bar's back button
        // and reports the key as handled. No result is set, so the bucket screen stays open.
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
                break;

            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }
    /**
     * Bound to the main thread's looper because the activity is constructed there; a message with
     * what 0 shows the maximum-picks notice and any other value is ignored.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    UiUtils.showMessage(ImageGridActivity.this,"最多选择"+ App.photoPickLimit + "张图片");
                    break;

                default:
                    break;
            }
        }

    };
}
