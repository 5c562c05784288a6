/*
 * Shows the signed-in user's own posts in a swipeable list, with paging, edit and delete actions,
 * and local reply and visit counters. loadPosts fetches page 1 when the screen is built. Scrolling
 * to the footer or tapping it increments the shared page field and appends the next page through
 * LoadMorePostsTask. Swiping a row offers edit, which runs ModifyPostTask to fetch the post detail
 * and download its pictures before opening the editor, or delete, which confirms and then runs
 * DeletePostTask. selectedPosition records the tapped row, so onResume can adjust that row's
 * counters from the static App flags when the user comes back.
 */
package com.calmevio.putianapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew;
import com.calmevio.putianapp.activity.showputian2.ShowPutianPressPostActivityNew;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.adapter.PostListAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.MyPostDetailBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.TieZiBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageUtil;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.Md5Util;
import com.calmevio.putianapp.widget.MessageDialog2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的帖子界面
 */
public class TabMyTieZiNew extends BaseActivity {

    private LinearLayout progressLayout;
    private LinearLayout noDataLayout;

    private SwipeMenuListView tieZiListView;

    private PostListAdapter adapter;

    /**
     * Backing list handed to the adapter. Every change to it in this class is followed by
     * notifyDataSetChanged so the rows stay in step.
     */
    private List<TieZiBO> tieZiList = new ArrayList<TieZiBO>();

    private View footerView;
    private LinearLayout footerLayout;
    private ProgressBar footerProgress;
    private TextView footerMoreText;

    private DisplayMetrics displayMetrics;

    /**
     * Page requested next. loadPosts resets it to 1, and both load-more triggers increment it
     * before starting LoadMorePostsTask, which reads it in the background.
     */
    private int page = 1;  // 翻页索引

    private Activity activity;

    private float defaultScale = 2.0f;
    private float density = 0.0f; // 屏幕密度

    /**
     * Built once from the external storage root. downloadImage writes every picture for the edit
     * screen under this folder.
     */
    private static String imageDir = Environment.getExternalStorageDirectory() + "/calmevio/putian/";

    /**
     * Index of the row last opened from the list, or -1. The refresh methods read it once and then
     * reset it, so one return from a detail screen adjusts only one row, once.
     */
    public int selectedPosition = -1;

    @Override
    protected void initView() {
        setContentView(R.layout.tab_mytiezi_new);

        // The density read here is kept in a field; nothing else in this class reads these
        // metrics.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        density = displayMetrics.density;

        // Set before initViews because the swipe-menu creator and the click listeners use this
        // field to size items and start activities.
        activity = this;
        initViews();
        // Runs after initViews because its callbacks toggle the progress, list and no-data views
        // and notify the adapter created there.
        loadPosts();
    }

    private void initViews() {

        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);

        tieZiListView = (SwipeMenuListView) findViewById(R.id.mytiezi_listView);

        /**
         * 创建滑动菜单
         */
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Builds two items per row in a fixed order, so the click listener's index 0 is edit
            // ("修改") and index 1 is delete ("删除").
            @Override
            public void create(SwipeMenu menu) {
                // create "edit" item
                SwipeMenuItem editItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                editItem.b(new ColorDrawable(Color.rgb(0xF3, 0x98,
                        0x00)));
                // set item width
                editItem.g(AppUtils.dipToPx(activity, 60));
                editItem.setTitle("修改");
                editItem.b(15);
                editItem.c(Color.WHITE);
                // add to menu
                menu.a(editItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.b(new ColorDrawable(Color.rgb(0xEB, 0x33,
                        0x41)));
                // set item width
                deleteItem.g(AppUtils.dipToPx(activity, 60));
                deleteItem.setTitle("删除");
                deleteItem.b(15);
                deleteItem.c(Color.WHITE);
                // add to menu
                menu.a(deleteItem);
            }
        };

        // set creator
        tieZiListView.setMenuCreator(creator);
        // set swipe direction
        tieZiListView.setSwipeDirection(1);
        // set OnMenuItemClickListener
        tieZiListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // The index counts menu items in the order the creator added them.
                switch (index) {
                    case 0:
                        // Question-type posts cannot be edited, so a message is shown instead. Any
                        // other type fetches its detail by id for the editor.
                        if (tieZiList.get(position).type.equals("question")) {
                            UiUtils.showMessage(TabMyTieZiNew.this, "对不起，知莆田帖子不能修改哦");
                        } else {
                            // 修改
                            new ModifyPostTask(TabMyTieZiNew.this,
                                    R.string.posting_data,
                                    R.string.posting_data_fail,
                                    tieZiList.get(position).id).execute();
                        }
                        break;
                    case 1:
                        //刪除
                        if (tieZiList != null && position < tieZiList.size()) {
                            TieZiBO selectedTieZi = tieZiList.get(position);
                            if (selectedTieZi != null) {
                                confirmDelete(selectedTieZi.id, selectedTieZi.type, position);
                            }
                        }
                        break;
                }

                // Under the SwipeMenuListView contract, returning false closes the row's menu.
                // Edit therefore closes it, while delete leaves it open during the confirmation
                // dialog.
                return index == 1;
            }
        });

        // 长按监听事件
        tieZiListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                // Returning false leaves long presses unconsumed, so the list's default handling
                // goes ahead.
                return false;
            }
        });

        tieZiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                // 点击打开帖子详情
                if (arg2 < tieZiList.size()) {
                    // Remembered so that onResume can update this row's visit or reply count when
                    // the detail screen returns.
                    selectedPosition = arg2;
                    TieZiBO todoInfo = tieZiList.get(arg2);
                    if (todoInfo != null && todoInfo.type != null) {
                        // Questions pass the whole post object under "dataEx", while news posts
                        // pass only the id under "data". A post with another type, or no type,
                        // opens nothing.
                        if (todoInfo.type.equals("question")) {
                            Intent intent = new Intent(activity, ZhiPutianDetailActivityNew.class);
                            intent.putExtra("dataEx", todoInfo);

                            UiUtils.startIntent(activity, intent);
                        } else if (todoInfo.type.equals("news")) {
                            Intent intent = new Intent(activity, ShowPutianDetialActivityNew.class);
                            intent.putExtra("data", todoInfo.id);
                            UiUtils.startIntent(activity, intent);

                        }
                    }
                }
            }
        });

        // 初始化尾部
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);

        // The footer is also the list's last row, so scroll and click positions count it. Item
        // clicks skip it through the size check above.
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);

        // 点击加载更多数据
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once the footer text is FooterText.NO_MORE, taps no longer request pages. Unlike
                // the scroll path, this path does not read or set isLoadingMore.
                if (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE)) {
                    page++;

                    footerProgress.setVisibility(View.VISIBLE);
                    footerMoreText.setText(FooterText.LOADING);

                    new LoadMorePostsTask().execute();
                }
            }
        });

        // Looked up after the click listener is attached. The listener reads these fields only
        // when the footer is tapped, by which time they are set.
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);

        // Added before setAdapter, so the footer is wrapped together with the adapter's rows.
        tieZiListView.addFooterView(footerView);

        adapter = new PostListAdapter(this, tieZiList);
        tieZiListView.setAdapter(adapter);

        tieZiListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Loads only when scrolling stops with the footer visible. The count includes the
                // footer, so getCount() - 1 is the footer's position. More pages must be
                // available, and no load may already be running.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // 拖到最底部时加载更多
                    if (view.getLastVisiblePosition() == view.getCount() - 1
                            && (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE))
                            && isLoadingMore == 0) {

                        page++;
                        footerLayout.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);
                        new LoadMorePostsTask().execute();
                        // The flag is set right after the task starts. LoadMorePostsTask clears it
                        // at the end of onPostExecute, which blocks repeated scroll triggers while
                        // one page is in flight.
                        isLoadingMore = 1;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int i, int i1, int i2) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // A reply takes priority over a visit, because refreshReplyCount also adds a visit. Each
        // flag is cleared after use, so the update happens once.
        if (App.myPostReplied) {
            refreshReplyCount();
            App.myPostReplied = false;
        } else if (App.myPostVisited) {
            refreshVisitCount();
            App.myPostVisited = false;
        }

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    public void refreshVisitCount() {
        // Applies only when a row was opened and still exists. Example: after row 3 is opened and
        // the user returns, visitNum of item 3 goes up by 1 and selectedPosition falls back to -1.
        if (selectedPosition != -1 && tieZiList != null && selectedPosition < tieZiList.size()) {
            tieZiList.get(selectedPosition).visitNum++;
            adapter.notifyDataSetChanged();
            selectedPosition = -1;
        }
    }

    public void refreshReplyCount() {
        if (selectedPosition != -1 && tieZiList != null && selectedPosition < tieZiList.size()) {
            if (tieZiList.get(selectedPosition).type.equals("news")) {
                // News posts add the accumulated App.myPostAddedReplyCount and then reset it to 0. Question posts add
                // exactly one reply. Both types also get one extra visit.
                tieZiList.get(selectedPosition).replyCount += App.myPostAddedReplyCount;
                App.myPostAddedReplyCount = 0;
            } else if (tieZiList.get(selectedPosition).type.equals("question")) {
                tieZiList.get(selectedPosition).replyCount++;
            }
            tieZiList.get(selectedPosition).visitNum++;
            adapter.notifyDataSetChanged();
            selectedPosition = -1;
        }
    }

    // 加载帖子列表
    private void loadPosts() {

        // A full reload always starts again from the first page, so a later load more asks for
        // page 2.
        page = 1;

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        // Page size sent to the server. LoadMorePostsTask sends the same value, so page n
        // continues where page n-1 ended.
        params.put("prePage", 10);

        // The request body is encoded with the service name, and the reply is decoded below only
        // when it is non-empty. An empty reply goes to the JSON parser as-is.
        String jsonString = RequestEncoder.encode(ServiceInterface.getPostList, params);

        ApiClient.postAsync(jsonString, ServiceInterface.getPostList, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                // The spinner is hidden on any successful HTTP reply, whatever result code
                // follows.
                progressLayout.setVisibility(View.GONE);
                tieZiListView.setVisibility(View.VISIBLE);

                // 解码出业务数据
                if (!TextUtils.isEmpty(response))
                    response = RequestEncoder.decode(response);

                ResultBO result = ApiHelper.fromJson(response, ResultBO.class);
                if (result != null) {
                    // Result codes: 1 replaces the list with page 1, 0 means no posts, and -10
                    // sends the user to Login and closes this screen. Any other code changes
                    // nothing beyond hiding the spinner.
                    if (result.getResultId() == 1) {
                        List<TieZiBO> values = ApiHelper.fromJsonList(result.getResultData(),
                                new TypeToken<List<TieZiBO>>() {
                                }.getType());
                        if (values != null && values.size() > 0) {
                            tieZiList.clear();
                            tieZiList.addAll(values);
                            adapter.notifyDataSetChanged();

                            // Scrolls back to the top, since the list has just been replaced from
                            // page 1.
                            tieZiListView.setSelection(0);
                        } else {
                            // A success with an empty or unparsable list is treated the same as
                            // code 0.
                            tieZiListView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (result.getResultId() == 0) { // 未找到，显示无数据
                        tieZiListView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else if (result.getResultId() == -10) {
                        // Shows the server's message before opening Login. This screen is then
                        // closed, so returning does not land on a list that needs a login.
                        UiUtils.showMessage(TabMyTieZiNew.this, result.getResultMsg());

                        UiUtils.startIntent(TabMyTieZiNew.this, new Intent(TabMyTieZiNew.this, Login.class));

                        UiUtils.closeActivity(TabMyTieZiNew.this);
                    }
                } else { // 网络错误
                    UiUtils.showMessage(TabMyTieZiNew.this, "网络刚才在开小差，检查后再试吧");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);

                // On transport failure only the spinner is hidden. No message is shown, and
                // neither the list nor the no-data view is made visible here.
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    /**************
     * 删除帖子
     ****************/
    private class DeletePostTask extends LoadingTask {

        /**
         * Captured when the user confirms, and used both to build the request and to remove the
         * row afterwards.
         */
        private int relationId;
        private String postType;
        private int position;

        public DeletePostTask(Context context, int loadingMsg, int errorMsg, int relationId, String postType, int position) {
            super(context, loadingMsg, errorMsg);
            this.relationId = relationId;
            this.postType = postType;
            this.position = position;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Sends one blocking request per task. The ResultBO it returns, possibly null, reaches
            // onResult.
            return requestDetail(params);
        }

        protected ResultBO requestDetail(Object... params) {

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("relation_id", relationId);
            // Maps the post type to the server's numeric code: "news" becomes 1 and "question"
            // becomes 2. An empty or unknown type becomes 0.
            if (!TextUtils.isEmpty(postType)) {
                if (postType.equals("news")) {
                    map.put("post_type", 1);
                } else if (postType.equals("question")) {
                    map.put("post_type", 2);
                } else {
                    map.put("post_type", 0);
                }
            } else {
                map.put("post_type", 0);
            }

            String jsonString = RequestEncoder.encode(ServiceInterface.delPost, map);

            // Uses the blocking client, because this runs inside the task's background step rather
            // than on a callback.
            String jsonResult = ApiClient.postSync(jsonString, ServiceInterface.delPost);
            if (!TextUtils.isEmpty(jsonResult))
                jsonResult = RequestEncoder.decode(jsonResult);

            ResultBO result = ApiHelper.fromJson(jsonResult, ResultBO.class);
            return result;
        }

        @Override
        public void onResult(Object result) {
            handleDeleteResult((ResultBO) result);
        }

        /**
         * Only code 1 removes the row. Code 0 shows the server's reason, and -10 opens Login
         * without closing this screen. A null result, meaning no parse or no reply, gets the
         * generic network message.
         */
        public void handleDeleteResult(ResultBO result) {

            if (result != null) {
                if (result.getResultId() == 1) {
                    // Removes by the index captured at swipe time. The size check stops an
                    // out-of-range removal if the list was reloaded or shortened meanwhile.
                    if (tieZiList != null && position < tieZiList.size()) {
                        tieZiList.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                    UiUtils.showMessage(TabMyTieZiNew.this, result.getResultMsg());
                } else if (result.getResultId() == 0) {
                    UiUtils.showMessage(TabMyTieZiNew.this, result.getResultMsg());
                } else if (result.getResultId() == -10) {
                    UiUtils.showMessage(TabMyTieZiNew.this, result.getResultMsg());
                    UiUtils.startIntent(TabMyTieZiNew.this, new Intent(TabMyTieZiNew.this, Login.class));
                }
            } else { // 服务端错误
                UiUtils.showMessage(TabMyTieZiNew.this, "网络刚才在开小差，检查后再试吧");
            }
        }
    }


    /**
     * Builds a confirmation dialog ("确定删除？" asks whether to delete). The post is deleted only from
     * the button labelled "确定".
     */
    public void confirmDelete(final int relation_id, final String postType, final int position) {
        MessageDialog2.Builder builder = new MessageDialog2.Builder(activity);

        // The confirm-labelled button is registered with setNegativeButton and starts
        // DeletePostTask. The cancel-labelled "取消" is registered as the positive button, and its
        // listener is empty.
        builder.setMessage("确定删除？")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //删除帖子
                        new DeletePostTask(TabMyTieZiNew.this,
                                R.string.posting_data,
                                R.string.posting_data_fail,
                                relation_id, postType, position).execute();
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

        builder.create().show();
    }

    // 0: 空闲，1: 正在加载更多
    private int isLoadingMore = 0;

    /**************
     * 加载更多帖子数据
     ****************/
    private class LoadMorePostsTask extends AsyncTask<Object, Object, ResultBO> {

        /**
         * Reads the shared page field at run time, so it fetches whatever page the triggering
         * listener has just advanced to.
         */
        @Override
        protected ResultBO doInBackground(Object... params) {

            HashMap<String, Object> jsonNodes = new HashMap<String, Object>();
            jsonNodes.put("page", page);
            jsonNodes.put("prePage", 10);

            ResultBO result = null;
            String jsonString = RequestEncoder.encode(ServiceInterface.getPostList, jsonNodes);

            String jsonResult = ApiClient.postSync(jsonString, ServiceInterface.getPostList);
            if (!TextUtils.isEmpty(jsonResult))
                jsonResult = RequestEncoder.decode(jsonResult);

            result = ApiHelper.fromJson(jsonResult, ResultBO.class);
            return result;
        }

        @Override
        protected void onPostExecute(ResultBO result) {
            super.onPostExecute(result);

            // Code 1 with items appends them. An empty page, code 0, or a null result marks the
            // footer NO_MORE, which stops both load-more triggers. Code -10 opens Login.
            if (result != null) {
                if (result.getResultId() == 1) {
                    List<TieZiBO> values = ApiHelper.fromJsonList(result.getResultData(),
                            new TypeToken<List<TieZiBO>>() {
                            }.getType());
                    if (values != null && values.size() > 0) {
                        // Appends rather than replaces, so earlier pages stay in place.
                        tieZiList.addAll(values);
                        adapter.notifyDataSetChanged();
                    } else {
                        footerProgress.setVisibility(View.GONE);
                        footerMoreText.setText(FooterText.NO_MORE);
                        adapter.notifyDataSetChanged();
                    }

                } else if (result.getResultId() == 0) {
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(FooterText.NO_MORE);
                    adapter.notifyDataSetChanged();
                } else if (result.getResultId() == -10) {
                    UiUtils.showMessage(TabMyTieZiNew.this, result.getResultMsg());

                    UiUtils.startIntent(TabMyTieZiNew.this, new Intent(TabMyTieZiNew.this, Login.class));
                }
            } else { // 服务端错误
                // A failed or unparsable reply also switches the footer to NO_MORE, so further
                // pages are not requested automatically after an error.
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(FooterText.NO_MORE);
                adapter.notifyDataSetChanged();

                UiUtils.showMessage(TabMyTieZiNew.this, "网络刚才在开小差，检查后再试吧");
            }

            // Reset on every outcome, so the scroll listener can trigger again. Past NO_MORE, the
            // footer text check still blocks it.
            isLoadingMore = 0;
        }
    }

    /*************************修改帖子******************************/
    /**************
     * 下载图片
     ****************/
    private String downloadImage(String strUrl) {
        // Downloads one picture to local storage and returns its path, or null if opening or
        // copying throws MalformedURLException or IOException. It does blocking network and file
        // I/O, and it is called only from ModifyPostTask's background work.
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        String localPath = null;
        try {
            Log.e("strUrl", "开始下载图片strUrl:" + strUrl);

            URL url = new URL(strUrl);
            inputStream = url.openStream();

            // The file name is the MD5 of the URL plus ".jpg". The same URL therefore always maps
            // to, and overwrites, the same local file, and different URLs get different files.
            localPath = imageDir + Md5Util.md5(strUrl) + ".jpg";
            File file = new File(localPath);
            // Creates the folder on first use, because FileOutputStream fails if the parent
            // directory is missing.
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();

            outputStream = new FileOutputStream(file);

            int i = 0;
            byte[] b = new byte[1024];
            // Copies in 1 KB chunks until read returns -1 at end of stream. For a 2,500-byte image
            // that is writes of 1024, 1024 and 452 bytes.
            while ((i = inputStream.read(b)) != -1) {
                outputStream.write(b, 0, i);
            }

            // Lets the system gallery pick up the new file, once the copy has finished.
            ImageUtil.notifyGallery(activity, file);

            Log.e("strUrl", "下载图片成功，本地path:" + localPath);

            // The finally block still closes both streams before this path reaches the caller.
            return localPath;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**************
     * 修改帖子
     ****************/
    private class ModifyPostTask extends LoadingTask {

        /**
         * Id of the post being edited. It is used for the detail request and passed on to the
         * editor.
         */
        private int postId;

        public ModifyPostTask(Context context, int loadingMsg, int errorMsg, int postId) {
            super(context, loadingMsg, errorMsg);

            this.postId = postId;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return requestDetail(params);
        }

        /**
         * Runs in the background. It fetches the post detail, downloads each picture, and on
         * success starts the editor from here, so handleDetailResult has nothing left to do for
         * code 1.
         */
        protected ResultBO requestDetail(Object... params) {

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("post_id", postId);

            String jsonString = RequestEncoder.encode(ServiceInterface.getMyPostDetail, map);

            String jsonResult = ApiClient.postSync(jsonString, ServiceInterface.getMyPostDetail);
            if (!TextUtils.isEmpty(jsonResult))
                jsonResult = RequestEncoder.decode(jsonResult);

            ResultBO result = ApiHelper.fromJson(jsonResult, ResultBO.class);

            if (result != null) {
                // Only code 1 is handled here. Other codes and null go unchanged to
                // handleDetailResult.
                if (result.getResultId() == 1) {
                    MyPostDetailBO value = ApiHelper.fromJson(result.getResultData(), MyPostDetailBO.class);
                    if (value != null) {
                        // Pictures are downloaded one after another. Each picture's local path is
                        // stored on it, so the editor gets files instead of URLs.
                        for (com.calmevio.putianapp.model.MyPostDetailBO.PostPicBO picBO : value.getPic_list()) {
                            String picUrl = picBO.post_pic;
                            String localPicUrl = downloadImage(picUrl);

                            if (TextUtils.isEmpty(localPicUrl)) {
                                // One failed download aborts the whole edit. The result is
                                // switched to code 0, so handleDetailResult shows its message and
                                // the editor is not opened.
                                result.setResultId(0);

                                return result;
                            } else
                                picBO.setLocalImageUrl(localPicUrl);
                        }
                    }

                    // The "isModify" flag tells the editor to treat this as an edit of post_id,
                    // using the detail object whose pictures now have local paths.
                    Intent intent = new Intent(TabMyTieZiNew.this, ShowPutianPressPostActivityNew.class);
                    intent.putExtra("isModify", true);
                    intent.putExtra("MyPostDetailBO", value);
                    intent.putExtra("post_id", postId);

                    UiUtils.startIntent(TabMyTieZiNew.this, intent);
                }
            }

            return result;
        }

        @Override
        public void onResult(Object result) {
            handleDetailResult((ResultBO) result);
        }

        /**
         * Code 0 shows the server's message. This includes a picture download failure, which was
         * turned into code 0 above, in which case the message is the one already in the result. A
         * null result shows the generic network message.
         */
        public void handleDetailResult(ResultBO result) {
            if (result != null) {
                // Empty on purpose: on success the editor was already started in requestDetail.
                if (result.getResultId() == 1) {

                } else if (result.getResultId() == 0) {
                    UiUtils.showMessage(TabMyTieZiNew.this, result.getResultMsg());
                }
            } else { // 服务端错误
                UiUtils.showMessage(TabMyTieZiNew.this, "网络刚才在开小差，检查后再试吧");
            }
        }
    }

}
