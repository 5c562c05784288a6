/*
 * Lists the device's photo albums as a grid of buckets and opens ImageGridActivity for the one
 * tapped. Buckets come from the PhotoAlbumManager singleton, initialised first, and are sorted
 * with DateComparator before the adapter is built, so loadBuckets must run before initGridView.
 * The child screen reports a confirmed pick by setting REQUEST_CODE as its result code. This
 * screen then closes as well, taking the user straight past the album list.
 */
package com.calmevio.putianapp.activity.photoalbumshow;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.photoalbumshow.DateComparator;
import com.calmevio.putianapp.photoalbumshow.ImageBucket;
import com.calmevio.putianapp.photoalbumshow.PhotoAlbumManager;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.Collections;
import java.util.List;

/**
 * 这个是用于进行图片浏览时的界面
 */
public class PhotoShowActivity extends BaseCommonActivity {

    public static final String IMAGE_LIST_EXTRA = "imagelist";

    /**
     * Used both as the request code when starting ImageGridActivity and as the result code that
     * screen sets on confirm.
     */
    public static final int REQUEST_CODE = 18;

    PhotoAlbumManager albumManager;

    List<ImageBucket> buckets;

    GridView gridView;

    BucketAdapter adapter;

    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_bucket);

        albumManager = PhotoAlbumManager.getInstance();
        albumManager.init(getApplicationContext());

        initTitleBar();
        loadBuckets();
        initGridView();
    }

    private void initTitleBar(){
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("相册",this);
        titleBar.setBackButton(this);
    }

    private void loadBuckets(){
        buckets = albumManager.getBuckets(true);
        if (buckets != null) {
            DateComparator comparator = new DateComparator();
            Collections.sort(buckets, comparator);
        }
    }

    private void initGridView(){
        gridView = (GridView) findViewById(R.id.gridview);
        // buckets may be null when the manager returns none; it is passed on unchanged.
        adapter = new BucketAdapter(PhotoShowActivity.this, buckets);

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PhotoShowActivity.this, ImageGridActivity.class);
                // The click position indexes the same sorted list the adapter was built from.
                String bucketId = buckets.get(position).bucketId;
                intent.putExtra("bucketId", bucketId);
                UiUtils.startIntentForResult(PhotoShowActivity.this, intent, REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Compares the result code, not the request code. 18 means the images were confirmed,
        // while a plain back from the grid finishes without a result, leaving the cancelled code
        // and keeping this screen open.
        if (resultCode == REQUEST_CODE) {
            finish();
            overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        }
    }


    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        switch (keyCode) {
            // Back finishes with the closing animation and consumes the key; other keys go to the
            // base handling.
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
}
