/*
 * Shows a paged two-column grid of videos fetched from one of three endpoints chosen by videoType,
 * which the host must set before the views are created. initViews builds the grid and loads page
 * 1, and reaching the end of the list calls loadNextPage for the next one. Each response moves the
 * load layout between its loading, content, empty, error and login states. The host's
 * toggleEditMode shows check marks and a delete bar, whose delete action joins the selected ids,
 * confirms, and lets DeleteVideosTask post them and remove matching items on success. Opening an
 * item starts the detail screen with request code 1123, and its result can remove that item for
 * the favorites type.
 */
package com.calmevio.putianapp.ui.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.caltezo.widget.loadDataLayout.LoadDataLayout;
import com.caltezo.widget.recyclerviewwithfooter.OnLoadMoreListener;
import com.caltezo.widget.recyclerviewwithfooter.RecyclerViewWithFooter;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew;
import com.calmevio.putianapp.basenew.BaseFragment;
import com.calmevio.putianapp.basenew.PageController;
import com.calmevio.putianapp.model.MyVideoBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageLoader2;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.GridDividerDecoration;
import com.calmevio.putianapp.widget.MessageDialog2;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MyVideoFragment extends BaseFragment implements PageController {


    @BindView(R.id.recyclerview)
    RecyclerViewWithFooter recyclerview;
    @BindView(R.id.loadDataView)
    LoadDataLayout loadDataView;
    @BindView(R.id.all_select_iv)
    ImageView allSelectIv;
    @BindView(R.id.all_layout)
    LinearLayout allLayout;
    @BindView(R.id.delete_tv)
    TextView deleteTv;
    @BindView(R.id.cancel_tv)
    TextView cancelTv;
    @BindView(R.id.delete_layout)
    LinearLayout deleteLayout;
    /**
     * When true, item taps flip selection instead of opening details, and each bound item shows
     * its check mark.
     */
    private boolean editMode;
    /**
     * Changed only by the select-all control; taps on single items leave it as it is.
     */
    private boolean allSelected;
    private List<MyVideoBO> videos = new ArrayList<>();
    private CommonAdapter<MyVideoBO> adapter;
    private int videoType; //1表示我的视频,2表示你可能喜欢的视频,3是我喜欢的视频
    /**
     * Last page that loaded items. It advances only on a non-empty response for a later page, so
     * after a failed request the next load-more asks for the same page number again.
     */
    private int page = 1;
    /**
     * Position opened in the detail screen, or -1; onActivityResult uses it to drop that item.
     */
    private int clickedPosition = -1;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_myvideo;
    }

    @Override
    protected void initViews(View view) {
        // Type 2 keeps the layout's own empty text and image.
        if(videoType==1){
            loadDataView.setEmptyText("您还没有发表过帖子哦");
            loadDataView.setEmptyImage(R.drawable.default_icon_noans);
        }else  if(videoType==3){
            loadDataView.setEmptyText("您还没有收藏过信息哦");
            loadDataView.setEmptyImage(R.drawable.default_icon_nostar);
        }

        // Retry restarts from page 1, which shows the loading state again.
        loadDataView.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadVideos(1);
            }
        });
        setupRecyclerView();
        loadVideos(1);
    }

    private void setupRecyclerView() {
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(layoutManager);

        recyclerview.addItemDecoration(new GridDividerDecoration(context, R.drawable.shape_recylerview_1dp_divider));
        // videos is passed in here, and every later change to it is followed by
        // notifyDataSetChanged.
        adapter = new CommonAdapter<MyVideoBO>(context, R.layout.item_myvideo, videos) {
            @Override
            protected void convert(ViewHolder viewHolder, MyVideoBO item, int position) {
                bindItem(viewHolder, item, position);
            }

            protected void bindItem(ViewHolder viewHolder, final MyVideoBO video, final int position) {
                viewHolder.getView(R.id.content_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In edit mode a tap flips isSelect between 1 and 0, and the redraw
                        // updates the check mark set further down.
                        if (editMode) {
                            if(video.isSelect==1) {
                                video.isSelect = 0;
                            } else{
                                video.isSelect = 1;
                            }
                            notifyDataSetChanged();
                        } else {
                            // Types 1 and 3 send post_id as the detail id, and type 2 sends
                            // relation_id.
                            clickedPosition = position;
                            Intent intent=new Intent(mContext, ShowPutianDetialActivityNew.class);

                            if (videoType == 1) {
                                intent.putExtra("data", video.post_id);
                            } else if (videoType == 2) {
                                intent.putExtra("data", video.relation_id);
                            }else  if(videoType==3){
                                intent.putExtra("data", video.post_id);
                            }
                            UiUtils.startFragmentIntentForResult(MyVideoFragment.this,intent,1123);
                        }
                    }
                });
                // Both branches are needed because holders are reused: odd positions show the
                // spacer, even ones hide it.
                if(position%2 == 1) {
                    viewHolder.getView(R.id.view_space).setVisibility(View.VISIBLE);
                }else{
                    viewHolder.getView(R.id.view_space).setVisibility(View.GONE);
                }
                ImageLoader2.loadImage(mContext,  video.thumbnailUrl, (ImageView) viewHolder.getView(R.id.photo_iv));
                viewHolder.setText(R.id.play_tv, video.play_num + "");
                viewHolder.setText(R.id.heart_tv, video.collect_num + "");

                // The selection overlay is visible only in edit mode, and isSelect picks its
                // image.
                if (editMode) {
                    viewHolder.getView(R.id.selected_layout).setVisibility(View.VISIBLE);
                    if (video.isSelect==1) {
                        ((ImageView) viewHolder.getView(R.id.iv_selected)).setImageResource(R.drawable.check_icon_yesmax);
                    } else {
                        ((ImageView) viewHolder.getView(R.id.iv_selected)).setImageResource(R.drawable.check_icon_nomax_white);
                    }
                } else {
                    viewHolder.getView(R.id.selected_layout).setVisibility(View.GONE);
                }
            }
        };
        recyclerview.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        recyclerview.setAdapter(adapter);
    }

    /**
     * Must be called before the fragment's views are created, since initViews and every load read
     * it.
     */
    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    /**
     * Flips edit mode and the delete bar together; with no adapter yet, before setupRecyclerView,
     * nothing happens.
     */
    public void toggleEditMode() {
        if (adapter != null) {
            if (editMode) {
                editMode = false;
                deleteLayout.setVisibility(View.GONE);
            } else {
                editMode = true;
                deleteLayout.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void loadVideos(int page) {
        // The full-screen loading state is shown only for page 1; later pages keep the current
        // list on screen.
        if(page==1){
            loadDataView.showLoading();
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("page", page);
        // 20 is also the full-page test used below to decide whether more pages exist.
        param.put("pagesize", 20);
        ServiceInterface si=null;
        if(videoType==1){
            si = ServiceInterface.PostGetMyVideos;
        }else if(videoType==2){
            si = ServiceInterface.QiniuGetPopularVideos;
        }else if(videoType==3){
            si = ServiceInterface.MemberFavGetMyFavVideos;
        }
        ApiClient.postWithCallback(param, si,hashCode(), new StringCallback() {

            @Override
            public void onSuccess(Response<String>  response) {
                try {
                    // Content is shown first, and the branches below switch to the empty, error or
                    // login state when needed.
                    loadDataView.showContent();

                    String json=response.body();
                    // Only a non-empty body is decoded before parsing.
                    if(!TextUtils.isEmpty(json)){
                        json= RequestEncoder.decode(json);
                    }

                    ResultBO result = ApiHelper.fromJson(json, ResultBO.class);
                    if(result!=null){
                        // Result id 1 means success, -10 means login is required, and any other id
                        // is treated as no data.
                        if(result.getResultId()==1){
                            MyVideoBO boResult = ApiHelper.fromJson(result.getResultData(), MyVideoBO.class);
                            if (boResult != null && boResult.list != null && boResult.list.size() > 0) {
                                // Page 1 resets the counter and clears the list, so a reload
                                // replaces the items; a later page appends. E.g. page 2 with 20
                                // items sets page to 2 and keeps load-more on, while a page with 7
                                // items turns it off.
                                if (page == 1) {
                                    MyVideoFragment.this.page = 1;
                                    videos.clear();
                                } else {
                                    MyVideoFragment.this.page++;
                                }

                                videos.addAll(boResult.list);
                                adapter.notifyDataSetChanged();
                                recyclerview.setLoadMoreEnable(boResult.list.size() == 20);

                            } else {
                                if(page==1) {
                                    loadDataView.showEmpty();
                                } else {
                                    recyclerview.setLoadMoreEnable(false);
                                }
                            }
                        } else if(result.getResultId()==-10){
                            // The login state replaces the list only on page 1, but the message
                            // and the Login screen appear for any page.
                            if(page==1){
                                loadDataView.showLoginRequired();
                            }
                            UiUtils.showMessage(context, result.getResultMsg());

                            Intent intent = new Intent(context, Login.class);
                            UiUtils.startIntent(activity,intent);
                        }else{
                            if(page==1) {
                                loadDataView.showEmpty();
                            } else {
                                recyclerview.setLoadMoreEnable(false);
                            }
                        }
                    } else {
                        // A null result shows the error state on page 1 and stops further loading
                        // on later pages.
                        if(page==1) {
                            loadDataView.showError();
                        } else {
                            recyclerview.setLoadMoreEnable(false);
                        }
                    }
                } catch (Exception ex) {
                    // Any exception while handling the response is printed and otherwise ignored.
                    ex.printStackTrace();
                }
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                try {
                    // A failed later page keeps the list and only shows the toast; load-more is
                    // left as it was.
                    if(page==1) {
                        loadDataView.showError();
                    }
                    showToast("网络刚才在开小差，检查后再试吧");
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

        });
    }

    private void loadNextPage() {
        // Asks for the page after the last one that loaded items.
        loadVideos(page + 1);
    }

    @OnClick({R.id.all_layout, R.id.cancel_tv, R.id.delete_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.all_layout:
                if (videos == null || adapter == null) {
                    return;
                }
                // Select-all gives every item the same isSelect value and flips allSelected; it
                // does not check edit mode.
                if (allSelected) {// 当前全部选中了，则点击后取消选择
                    allSelected = false;
                    allSelectIv.setImageResource(R.drawable.check_icon_nomax);
                    for (MyVideoBO item : videos) {
                        item.isSelect=0;
                    }
                } else {// 当前未全部选中，则选择所有的
                    allSelected = true;
                    allSelectIv.setImageResource(R.drawable.check_icon_yesmax);
                    for (MyVideoBO item : videos) {
                        item.isSelect=1;
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.cancel_tv:
                if (adapter != null) {
                    // Unlike toggleEditMode, cancel only ever leaves edit mode, and items keep
                    // their isSelect values.
                    editMode = false;
                    deleteLayout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.delete_tv:
                if (videos != null) {
                    String  ids = "";
                    // Builds a comma-separated list from the selected items, e.g. post_ids 5 and
                    // 12 give "5,12". Type 1 uses post_id and type 3 uses fav_id; type 2 appends
                    // nothing, so it always ends in the please-select toast.
                    for (MyVideoBO item : videos) {
                        if(item.isSelect==1){
                            if(!TextUtils.isEmpty(ids)){
                                ids = ids + ",";
                            }
                            if(videoType==1){
                                ids = ids + item.post_id;
                            } else if(videoType==3){
                                ids = ids + item.fav_id;
                            }
                        }
                    }
                    if(!TextUtils.isEmpty(ids)){
                        confirmDelete(ids);
                    } else {
                        showToast("请选择视频");
                    }
                }
                break;
        }
    }

    public void confirmDelete(final String ids) {
        MessageDialog2.Builder builder = new MessageDialog2.Builder(context);
        // The button set as negative, labelled 确定, starts the deletion; the one set as positive
        // only closes the dialog.
        builder.setMessage("确定删除？")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        new DeleteVideosTask(context,R.string.posting_data,R.string.posting_data_fail,ids).execute();
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create().show();
    }

    /**
     * These page callbacks and the host lifecycle ones below do no work for this fragment.
     */
    @Override
    public void onPageHidden() {

    }

    @Override
    public void onPageShown() {

    }

    @Override
    public boolean onHostBackPressed() {
        // true tells the host to go on with its normal back handling.
        return true;
    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostDestroy() {

    }

    private class DeleteVideosTask extends LoadingTask {

        /**
         * The same comma-separated string that is sent to the server and later matched against the
         * items.
         */
        private String ids;

        public DeleteVideosTask(Context taskContext, int loadingMessageRes, int failMessageRes, String ids) {
            super(taskContext, loadingMessageRes, failMessageRes);
            this.ids = ids;
        }

        /**
         * Called from doInBackground and posts synchronously; the request is encoded for the
         * endpoint of the current type, and a non-empty response is decoded before parsing.
         */
        protected ResultBO requestDelete(Object... params) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ids", ids);
            ServiceInterface si = null;
            if(videoType==1){
                si = ServiceInterface.PostDelMyPost;
            }else if(videoType==3){
                si = ServiceInterface.MemberFavDelMyFav;
            }
            String json = RequestEncoder.encode(si, map);
            String result= ApiClient.postSync(json, si);
            if(!TextUtils.isEmpty(result)){
                result= RequestEncoder.decode(result);
            }
            return ApiHelper.fromJson(result, ResultBO.class);
        }

        public void handleDeleteResult(ResultBO result) {
            if (result != null) {
                if (result.getResultId() == 1) {
                    if (videos != null) {// 移除选中的条目
                        // compare whole ids so that e.g. "12" does not match id 1 or 2
                        String wrappedIds = "," + ids + ",";
                        Iterator<MyVideoBO> iterator = videos.iterator();
                        while(iterator.hasNext()){
                            MyVideoBO item = iterator.next();
                            int id=0;
                            if(videoType==1){
                                id = item.post_id;
                            }else if(videoType==3){
                                id = item.fav_id;
                            }
                            // E.g. ids "5,12" becomes ",5,12,"; an item with id 12 matches ",12,"
                            // and is removed, while id 1 tests ",1," and stays.
                            if(wrappedIds.contains(","+id+",")){
                                iterator.remove();
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // An emptied list reloads page 1, which either brings more items or shows
                        // the empty state.
                        if (videos.size() <= 0) {
                            loadVideos(1);
                        }
                    }
                    UiUtils.showMessage(context,result.getResultMsg());
                } else if (result.getResultId() == 0) {
                    UiUtils.showMessage(context,result.getResultMsg());
                } else if (result.getResultId() == -10) {
                    UiUtils.showMessage(context,result.getResultMsg());
                    UiUtils.startIntent(activity,new Intent(context, Login.class));
                }
            } else {
                // With a null result the list stays unchanged.
                UiUtils.showMessage(context,"网络刚才在开小差，检查后再试吧");
            }
        }

        @Override
        public void onResult(Object result) {
            // The object is expected to be the ResultBO that requestDelete returned from
            // doInBackground.
            handleDeleteResult((ResultBO) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestDelete(params);
        }
    }

    /**
     * For the favorites type, a set App.favoriteRemoved flag after returning from detail drops the
     * item that was opened and clears the flag. The position check skips removal when the list
     * changed size meanwhile.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1123 is the request code used when an item opens the detail screen.
            case 1123:
                if(videoType==3 && App.favoriteRemoved) {
                    App.favoriteRemoved = false;
                    if(clickedPosition >= 0 && videos != null && clickedPosition < videos.size()) {
                        videos.remove(clickedPosition);
                        adapter.notifyDataSetChanged();
                        clickedPosition = -1;
                        if (videos.size() <= 0) {
                            loadVideos(1);
                        }
                    }
                }
                break;
        }
    }
}
