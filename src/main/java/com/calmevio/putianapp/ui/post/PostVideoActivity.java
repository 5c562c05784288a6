/*
 * Lists the device's local videos in a two-column grid, lets the user pick one, and passes the
 * chosen path on to an edit screen. init reads the title and bSaveVideo extras, builds the title
 * bar and grid, then creates the media loader and starts loading. At most one item is selected at
 * a time, tracked by selectedPosition and selectedVideoPath. The submit action starts
 * PostVideoEditActivity with request code 11. When that screen returns 1111 with data, this screen
 * finishes with 1111 and hands the returned title and bSaveVideo flag back to its own caller.
 */
package com.calmevio.putianapp.ui.post;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.caltezo.widget.TitleBarLayout;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;
import com.luck.picture.lib.model.LocalMediaLoader;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.basenew.BaseActivity;
import com.calmevio.putianapp.util.ImageLoader2;
import com.calmevio.putianapp.widget.GridDividerDecoration;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PostVideoActivity extends BaseActivity {


    /**
     * Taken from the starting intent and forwarded unchanged to the edit screen.
     */
    private String title;
    private boolean saveVideo;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.no_data_layout)
    TextView no_data_layout;
    /**
     * Backing list shared with the adapter; it is filled in place and the adapter is then told to
     * refresh.
     */
    private List<LocalMedia> mediaList = new ArrayList<>();
    private CommonAdapter<LocalMedia> adapter;
    /**
     * Null until the first selection and "" after a deselect; the submit check treats both as
     * "nothing chosen".
     */
    private String selectedVideoPath;
    /**
     * -1 means no item is selected; otherwise it holds the adapter position of the one selected
     * video.
     */
    private int selectedPosition = -1;
    private LocalMediaLoader mediaLoader;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_video;
    }

    @Override
    public void init(Bundle bundle) {
        title = getIntent().getStringExtra("title");
        // Defaults to false when the caller did not supply the extra.
        saveVideo = getIntent().getBooleanExtra("bSaveVideo",false);
        initTitleBar();
        initRecyclerView();


        // media type 2 = video, max 15 s, min 1 s
        mediaLoader = new LocalMediaLoader(PostVideoActivity.this, 2, false, 15000L, 1000L);

        // Has to run after mediaLoader is assigned above, since loadVideos calls into it directly.
        loadVideos();
    }


    private void initTitleBar() {
        setTitleBarAction(TitleBarLayout.ActionType.LEFT_IMG_RIGHT_TXT);
        setTitle("发布视频");
        getTitleBar().setRightTextString("提交");
        getTitleBar().setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TextUtils.isEmpty covers both the initial null and the "" left by deselecting,
                // so either case shows the toast instead of launching.
                if (TextUtils.isEmpty(selectedVideoPath)){
                    showToast("请选择视频");
                }else {
                    Intent intent = new Intent(activity, PostVideoEditActivity.class);
                    intent.putExtra("videoUrl", selectedVideoPath);
                    intent.putExtra("title",title);
                    intent.putExtra("bSaveVideo",saveVideo);
                    // Request code 11 is the only code handled in onActivityResult.
                    launchIntentForResult(intent,11);
                }
            }
        });
    }


    private void initRecyclerView() {
        // Two spans in vertical orientation, so items fill a two-column grid that scrolls down.
        recyclerview.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerview.addItemDecoration(new GridDividerDecoration(context, R.drawable.shape_recylerview_0dp_divider));
        adapter = new CommonAdapter<LocalMedia>(context, R.layout.item_post_video, mediaList) {
            @Override
            protected void convert(ViewHolder viewHolder, LocalMedia item, int position) {
                convertMedia(viewHolder,item,position);
            }

            protected void convertMedia(ViewHolder holder,  final LocalMedia localMedia, final int position) {
                holder.getView(R.id.content_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the selected item again clears the selection; tapping another
                        // replaces it. Example: with item 3 selected, tapping 3 gives -1 and "",
                        // while tapping 5 gives 5 and that item's path.
                        if (selectedPosition == position){
                            selectedPosition = -1;
                            selectedVideoPath = "";
                        }else {
                            selectedPosition = position;
                            selectedVideoPath = localMedia.getPath();
                        }
                        // Rebinds every row so the checkmark on the previously selected item is
                        // hidden as well.
                        adapter.notifyDataSetChanged();
                    }
                });
                // Positions 0 and 1 are the first item in each of the two columns, so only the top
                // row shows the header spacer.
                if (position == 0 || position == 1){
                    holder.getView(R.id.header_v).setVisibility(View.VISIBLE);
                }else {
                    holder.getView(R.id.header_v).setVisibility(View.GONE);
                }

                ImageLoader2.load(mContext, localMedia.getPath(), ((ImageView) holder.getView(R.id.iv_image)));
                // Durations are in milliseconds, matching the loader's 15000L limit, and integer
                // division truncates: 12500 becomes 12, shown as "12秒".
                holder.setText(R.id.tv_duration,Integer.parseInt(String.valueOf(localMedia.getDuration() / 1000L))+"秒");

                // Views are recycled, so the checkmark must be set visible or gone explicitly on
                // every bind.
                if (selectedPosition == position){
                    holder.getView(R.id.cb_selected).setVisibility(View.VISIBLE);
                }else {
                    holder.getView(R.id.cb_selected).setVisibility(View.GONE);
                }

            }
        };
        recyclerview.setAdapter(adapter);
    }


    protected void loadVideos() {
        mediaLoader.loadAllMedia(new LocalMediaLoader.LocalMediaLoadListener() {
            @Override
            public void loadComplete(List<LocalMediaFolder> folders) {
                // Only the first folder's items are shown; a null or empty folder list swaps the
                // grid for the no-data view.
                if (folders != null && folders.size()>0){
                    recyclerview.setVisibility(View.VISIBLE);
                    no_data_layout.setVisibility(View.GONE);
                    LocalMediaFolder dataFolder  = folders.get(0);
                    dataFolder.setChecked(true);
                    // Clearing before adding keeps a repeated load from duplicating entries.
                    mediaList.clear();
                    mediaList.addAll(dataFolder.getImages());
                    adapter.notifyDataSetChanged();
                }else {
                    recyclerview.setVisibility(View.GONE);
                    no_data_layout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11:
                // Any other result code, or a null intent, leaves this screen open.
                if (resultCode == 1111 && data!= null) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("title", data.getStringExtra("title"));
                    intent1.putExtra("bSaveVideo", data.getBooleanExtra("bSaveVideo",false));
                    // Propagates the same 1111 code so the caller of this screen sees the same
                    // outcome as the edit screen reported.
                    finishWithResultData(context, intent1, 1111);
                }
                break;
            default:
                break;
        }
    }
}
