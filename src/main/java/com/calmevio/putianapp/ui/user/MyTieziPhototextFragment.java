/*
 * Shows the signed-in user's own posts in a paged list, with bulk deletion and a long press that
 * opens a post for editing. loadFirstPage fetches page 1 asynchronously and replaces postList,
 * while LoadPageTask appends later pages; currentPage and loadingMore are the state the footer
 * tap, the scroll listener and LoadPageTask share. In select mode, onViewClicked marks items and
 * joins the selected ids into a comma-separated string, which DeletePostTask sends and then
 * removes from the list. PostDetailTask fetches a post's detail, saves each of its pictures under
 * storageDir through downloadImage, then starts the editor. onResume applies visit and reply
 * counts flagged in App to the row at selectedPosition.
 */
package com.calmevio.putianapp.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.caltezo.widget.loadDataLayout.LoadDataLayout;
import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.showputian2.ShowPutianAdapter;
import com.calmevio.putianapp.activity.showputian2.ShowPutianPressPostActivityNew;
import com.calmevio.putianapp.basenew.BaseFragment;
import com.calmevio.putianapp.model.MyPostDetailBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageUtil;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.Md5Util;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.MessageDialog2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MyTieziPhototextFragment extends BaseFragment
{
	private ListView listView;
	
	private ShowPutianAdapter adapter;
	
	/**
	 * Backing data for the adapter: loadFirstPage clears and refills it, showPageResult appends to
	 * it and showDeleteResult prunes it, each followed by adapter.notifyDataSetChanged so the list
	 * redraws.
	 */
	private List<ShowPutianMainBO>  postList = new ArrayList<ShowPutianMainBO>();
	
	/**
	 * 1-based page number sent as "page". Callers increment it before starting LoadPageTask, a
	 * null result steps it back, and loadFirstPage resets it to 1.
	 */
	private int currentPage = 1;
	
	/**
	 * Acts as a flag (0 idle, 1 a next-page load in flight) so repeated idle scroll events at the
	 * bottom or footer taps do not start overlapping page loads; showPageResult clears it.
	 */
	private int loadingMore = 0;
	
	private View footerView;

	private LinearLayout footerLayout;
	
	private ProgressBar footerProgressBar;
	
	private TextView footerMoreText;
	
	/**
	 * Built once from the external storage root; downloadImage writes each picture here under the
	 * MD5 of its URL.
	 */
	private static String  storageDir = Environment.getExternalStorageDirectory() + "/calmevio/putian/";
	
	/**
	 * -1 means no row. applyVisitCount and applyReplyAndVisit read it and set it back to -1, so
	 * each update is applied once.
	 */
	public static int selectedPosition = -1;
	
	/**
	 * Records which way the select-all toggle went last; the next tap on all_layout goes the other
	 * way.
	 */
	private boolean allSelected;
	
	@BindView(R.id.loadDataView)
	LoadDataLayout loadDataView;
	@BindView(R.id.all_select_iv)
	ImageView allSelectIv;
	@BindView(R.id.all_layout)
	LinearLayout allLayout;
	@BindView(R.id.cancel_tv)
	TextView cancelTv;
	@BindView(R.id.delete_tv)
	TextView deleteTv;
	@BindView(R.id.delete_layout)
	LinearLayout deleteLayout;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_mytiezi_phototext;
	}

	@Override
	protected void initViews(View rootView) {
		initListAndFooter(rootView);
		loadFirstPage();
	}

	private void initListAndFooter(View rootView){

		loadDataView.setEmptyText("您还没有发表过帖子哦");
		loadDataView.setEmptyImage(R.drawable.default_icon_noans);
		loadDataView.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
			@Override
			public void onRetry(View v, int position) {
				loadFirstPage();
			}
		});

		listView = (ListView) rootView.findViewById(R.id.mytiezi_listView);
		
		footerView = LayoutInflater.from(context).inflate(R.layout.list_footer, null);  
		footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
		footerLayout.setOnClickListener(new View.OnClickListener() {  
	                
	            @Override  
	            public void onClick(View arg0) {  
	                // The footer text doubles as the end-of-data marker: once showPageResult sets
	                // it to NO_MORE, taps do nothing, and loadingMore == 0 keeps a second tap from
	                // starting an overlapping load.
	                if (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE) && loadingMore == 0) {  
	                    // 页数相应加1  
	                    currentPage++;  
	            
	                    footerProgressBar.setVisibility(View.VISIBLE);  
	                    footerMoreText.setText(FooterText.LOADING);  
	                    // execute returns at once; the flag set next is in place before any result
	                    // arrives, because onPostExecute runs on the main thread only after this
	                    // handler returns.
	                    new LoadPageTask().execute();
	                    loadingMore = 1;
	                }  
	  
	            }  
	        });
		
		footerProgressBar = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
		// Added before setAdapter, since older Android versions throw when a footer is added to a
		// ListView that already has an adapter.
		listView.addFooterView(footerView);
		
		
		adapter = new ShowPutianAdapter(activity,postList,displayMetrics,false);
		adapter.setDisplayMode(2); //处理展示模式
		listView.setAdapter(adapter);
		// A long press on a post opens it in the editor (PostDetailTask fetches it first).
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// In select mode the press is not consumed. The position check skips the footer
				// row: with 10 posts the footer sits at position 10, which is not a valid index.
				if (adapter.selectMode || position >= postList.size()) {
					return false;
				}
				new PostDetailTask(context, R.string.posting_data, R.string.posting_data_fail, postList.get(position).id).execute();
				return true;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so with 10 posts it is 11 and the last visible
				// position must be 10, meaning the footer is on screen when scrolling stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
		    	          && (view.getLastVisiblePosition() == view.getCount() - 1) 
		    	          && (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE))
		    	          && loadingMore == 0) {  
					currentPage++;  
					footerLayout.setVisibility(View.VISIBLE);
					footerProgressBar.setVisibility(View.VISIBLE);
					new LoadPageTask().execute();
					loadingMore = 1;
				} 
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	  
	@Override  
	public void onResume()  
	{  
		// Only one branch runs per resume; the reply branch also adds the visit. Each flag is
		// cleared after use so the counts are not added again on the next resume.
		if(App.postReplied){
			applyReplyAndVisit(); //更新回复数和浏览数
			App.postReplied = false;
		}else if(App.postVisited){
			applyVisitCount();  //只更新浏览数
			App.postVisited = false;
		}
		super.onResume();  
	}  
	  
	@Override  
	public void onStart()  
	{  
	  
		super.onStart();  
	}  

	public void applyVisitCount(){
		// The bounds check keeps a stale position from indexing past the end of a list that has
		// since shrunk.
		if(selectedPosition != -1&& postList != null &&selectedPosition < postList.size()){
			postList.get(selectedPosition).visitNum = postList.get(selectedPosition).visitNum + 1;
			adapter.notifyDataSetChanged();
			selectedPosition = -1;
		}
	}
	
	public void applyReplyAndVisit(){
		if(selectedPosition != -1&& postList != null &&selectedPosition < postList.size()){
			// App.addedReplyCount carries the number of new replies here and is zeroed after being added,
			// so it is applied only once.
			postList.get(selectedPosition).replyCount = postList.get(selectedPosition).replyCount + App.addedReplyCount;
			App.addedReplyCount = 0;
			postList.get(selectedPosition).visitNum = postList.get(selectedPosition).visitNum + 1;
			adapter.notifyDataSetChanged();
			selectedPosition = -1;
		}
	}
	
	//切换到删除模式
	public void toggleDeleteMode(){
		// Does nothing while adapter is null, that is before initListAndFooter has run.
		if(adapter != null){
			if(adapter.selectMode){
				adapter.selectMode = false;
				deleteLayout.setVisibility(View.GONE);
			}else{
				adapter.selectMode = true;
				deleteLayout.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	private void loadFirstPage(){
		loadDataView.showLoading();
		currentPage = 1;
	    HashMap<String,Object>   maps  = new HashMap<String, Object>();
	    maps.put("page", currentPage);
	    // Same page size as LoadPageTask, so page numbers line up between the two requests.
	    maps.put("pagesize", 10);
	    ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.PostGetMyPost, maps),ServiceInterface.PostGetMyPost,new AsyncHttpResponseHandler(){
	    	@Override
        	public void onSuccess(String content) {
        		super.onSuccess(content);
        		// Content is shown before parsing; the empty and no-login branches below replace
        		// it when they apply.
        		loadDataView.showContent();
        		String json = content;
    	    	    
	    	    // Only a non-empty body is decoded; an empty one goes to fromJson unchanged.
	    	    if(!TextUtils.isEmpty(content))
	    			json = RequestEncoder.decode(content);
	    	    
                ResultBO result = ApiHelper.fromJson(json,ResultBO.class);
                if(result != null){
	                // Result codes: 1 carries data, 0 means nothing to show, -10 means not logged
	                // in, which opens Login and closes the host activity. Any other code leaves
	                // the content view as it is.
	                if(result.getResultId() == 1){
	            		ShowPutianMainBO  mainInfo = ApiHelper.fromJson(result.getResultData(), ShowPutianMainBO.class);
	            		if(mainInfo != null && mainInfo.list != null && mainInfo.list.size() > 0){
	            			// Clearing first makes a retry or a reload after deletion replace the
	            			// rows instead of duplicating them.
	            			postList.clear();
	            			postList.addAll(mainInfo.list);
	            			adapter.notifyDataSetChanged();
	            			// Returns to the top, since the rows were just replaced.
	            			listView.setSelection(0);
	            		}else{
	            			loadDataView.showEmpty();
	            		}
	                }else if(result.getResultId() == 0){
	                	loadDataView.showEmpty();
	                }else if(result.getResultId() == -10){
	                	loadDataView.showNoLogin();
	        			UiUtils.showMessage(context, result.getResultMsg());
	        			UiUtils.startIntent(activity, new Intent(context,Login.class));
	        			UiUtils.closeActivity(activity);
	        		}
                }else{
                	loadDataView.showError();
                }
        	}
        	
        	@Override  
	        public void onFailure(Throwable error,String content) {  
        		super.onFailure(error, content);
        		UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
        		loadDataView.showError();
        	}
        	
        });
	    
	}

	
	/**
	 * doInBackground runs the blocking postSync off the main thread; onPostExecute runs back on
	 * the main thread, where the list and footer views can be touched.
	 */
	private   class LoadPageTask extends AsyncTask{

		@Override
		protected void onPostExecute(Object result) {
			showPageResult((ResultBO)result);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return loadPage(params);
		}
		
		protected ResultBO loadPage(Object...params){
			String json = "";
		    HashMap<String,Object>   maps  = new HashMap<String, Object>();
		    // Reads currentPage after the caller has already incremented it, so this is the next
		    // page.
		    maps.put("page", currentPage);
		    maps.put("pagesize", 10);
	    	// As with the other requests, a non-empty response is decoded with RequestEncoder.decode before parsing.
	    	json = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.PostGetMyPost, maps),ServiceInterface.PostGetMyPost);
		    return ApiHelper.fromJson(!TextUtils.isEmpty(json) ? RequestEncoder.decode(json) : json, ResultBO.class);
		}
		
		protected void showPageResult(ResultBO result){
			super.onPostExecute(result);
	    	// An empty page or result 0 marks the end of data by setting the footer to NO_MORE,
	    	// which stops further loads; a null result steps the page back so it can be retried.
	    	if(result != null){
	    		if(result.getResultId() == 1){
	    			// The result data is a JSON string of its own, parsed a second time into the
	    			// page model.
	    			ShowPutianMainBO mainInfo = ApiHelper.fromJson(result.getResultData(), ShowPutianMainBO.class);
	    			if(mainInfo != null && mainInfo.list != null && mainInfo.list.size() > 0)
	    			{  
	    				postList.addAll(mainInfo.list);
	    				adapter.notifyDataSetChanged();
	    			}else{
	    				 // 把ProgressBar隐藏  
	                    footerProgressBar.setVisibility(View.GONE);  
	                    footerMoreText.setText(FooterText.NO_MORE);
	                    adapter.notifyDataSetChanged();
	    			}
	    		}else if(result.getResultId() == 0)
	    		{
	    			// 把ProgressBar隐藏  
                    footerProgressBar.setVisibility(View.GONE);  
                    footerMoreText.setText(FooterText.NO_MORE);
                    adapter.notifyDataSetChanged();
	    		}else  if(result.getResultId() == -10){
	    			// Not logged in: shows the server message and opens Login.
	    			UiUtils.showMessage(context, result.getResultMsg());
	    			UiUtils.startIntent(activity, new Intent(context,Login.class));
	    		}
	    	}else
	    	{
	    		// 把ProgressBar隐藏  
                footerProgressBar.setVisibility(View.GONE);  
                // Stepping back lets the next trigger ask for the same page again: if page 3
                // fails, currentPage returns to 2 and the next load requests 3.
                currentPage--;
                UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
                adapter.notifyDataSetChanged();
	    	}
	    	
	    	// Cleared on every branch, so the footer tap or scroll listener can start the next
	    	// load.
	    	loadingMore = 0;
		}
	}
	
	/**
	 * Deletes the posts whose ids are in a comma-separated string, as built by onViewClicked, with
	 * one request.
	 */
	private class DeletePostTask extends LoadingTask{
		private String ids;
		public DeletePostTask(Context context, int loadTextId, int retryTextId,String idList) {
			super(context, loadTextId, retryTextId);
			this.ids = idList;
		}

		@Override
		public void onResult(Object result) {
			showDeleteResult((ResultBO)result);
			
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return deletePosts(params);	
		}
		
		protected ResultBO  deletePosts(Object...params)
		{
			String  json = "";
			HashMap<String,Object>   maps  = new HashMap<String, Object>();
			maps.put("ids", ids);
			json = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.PostDelMyPost, maps),ServiceInterface.PostDelMyPost);
			return ApiHelper.fromJson(!TextUtils.isEmpty(json) ? RequestEncoder.decode(json) : json, ResultBO.class);
		}
		
		public void showDeleteResult(ResultBO result){
			if(result != null){
    			if(result.getResultId() == 1){
    				
    				//批量删除帖子
    				if(postList != null){
    					// The ids are compared as text: "12,57" splits into "12" and "57", and
    					// ""+post.getId() turns a numeric id into the same form.
    					List<String> deletedIds = Arrays.asList(ids.split(","));
    					Iterator<ShowPutianMainBO> it = postList.iterator();
        				while(it.hasNext()){
        					ShowPutianMainBO post = it.next();
        					if(deletedIds.contains(""+post.getId())){
        						// Removing through the iterator lets rows be dropped during the
        						// loop without a ConcurrentModificationException.
        						it.remove();
        					}
        				}
        				adapter.notifyDataSetChanged();
        				// When every loaded post was deleted, page 1 is fetched again to show more
        				// posts or the empty state.
        				if (postList.size() <= 0)
        				   loadFirstPage();
    				}
    				UiUtils.showMessage(context, result.getResultMsg());
    			}else if(result.getResultId() == 0) 
    			{
    				UiUtils.showMessage(context, result.getResultMsg());
    			}else if(result.getResultId() == -10)
    			{
    				UiUtils.showMessage(context, result.getResultMsg());
        			UiUtils.startIntent(activity, new Intent(context,Login.class));
    			}
			}else{
				UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
			}
		}
	}
	

	/**
	 * Bound to these three views by MyTieziPhototextFragment_ViewBinding, which calls it from its
	 * click listeners.
	 */
	@OnClick({R.id.all_layout, R.id.cancel_tv, R.id.delete_tv})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.all_layout: //全选
				if(postList != null && adapter != null ){
					if(allSelected){
						allSelected = false;
						allSelectIv.setImageResource(R.drawable.check_icon_nomax);
						
						Iterator<ShowPutianMainBO>  it = postList.iterator();
						while(it.hasNext()){
							ShowPutianMainBO item = it.next();
							item.isSelect = 0;
						}
						
					}else{
						allSelected = true;
						allSelectIv.setImageResource(R.drawable.check_icon_yesmax);
						Iterator<ShowPutianMainBO>  it = postList.iterator();
						while(it.hasNext()){
							ShowPutianMainBO item = it.next();
							item.isSelect = 1;
						}
					}
					adapter.notifyDataSetChanged();
				}
				break;
				
			case R.id.cancel_tv: //取消
				if(adapter != null){
					adapter.selectMode = false;
					deleteLayout.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.delete_tv: //删除
				if(postList != null){
					// Builds the id string with a comma only between entries: selecting posts 12
					// and 57 gives "12,57".
					String ids = "";
					Iterator<ShowPutianMainBO>  it = postList.iterator();
					while(it.hasNext()){
						ShowPutianMainBO item = it.next();
						if(item.isSelect == 1){
							if(!TextUtils.isEmpty(ids)){
								ids += ",";
							}
							ids += item.id;
						}
					}
					// With nothing selected a toast is shown and no dialog opens.
					if(TextUtils.isEmpty(ids)){
						showToast("请选择帖子");
					}else{
						showDeleteConfirm(ids);
					}
				}
				break;
		}
	}
	
	public void showDeleteConfirm(final String ids){
		MessageDialog2.Builder builder = new MessageDialog2.Builder(context);
		// The negative button carries the confirm action and starts DeletePostTask with the joined
		// ids; the positive button's handler is empty.
		builder.setMessage("确定删除？").setNegativeButton("确定", new DialogInterface.OnClickListener() {
			
			@Override  
			public void onClick(DialogInterface dialog, int which) {
				DeletePostTask  task = new DeletePostTask(context,R.string.posting_data,R.string.posting_data_fail,ids);
				task.execute();
			}  
		}).setPositiveButton("取消",new DialogInterface.OnClickListener() {
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
			}  
		});  
		builder.create().show();
	}
	
	/**
	 * Downloads a picture to local storage, asks the gallery to index it and returns the local
	 * path, or null when the URL is malformed or any read or write fails.
	 */
	private String downloadImage(String strUrl){
		InputStream input = null;
		FileOutputStream fos = null;
		String bitmapPath = null;
		try {
			Log.e("strUrl", "开始下载图片strUrl:" + strUrl);
			input = new URL(strUrl).openStream();
			// The file name is the MD5 of the URL, so the same URL always maps to the same file.
			bitmapPath = storageDir + Md5Util.md5(strUrl) + ".jpg";
			File file = new File(bitmapPath);
			if(!file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			}
			fos = new FileOutputStream(file);
			// Copies in 1 KB chunks; read returns -1 at the end of the stream, and only the bytes
			// actually read are written.
			byte[] buffer = new byte[1024];
			int index = -1;
			while ((index = input.read(buffer)) != -1) {
				fos.write(buffer, 0, index);
			}

			ImageUtil.notifyGallery(context, file); //插入到照片列表
			Log.e("strUrl", "下载图片成功，本地path:" + bitmapPath);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			bitmapPath = null;
		} catch (IOException e) {
			e.printStackTrace();
			bitmapPath = null;
		} finally {
			if (input != null){
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmapPath;
	}
	
	/**
	 * Loads one post's full detail in the background, stores its pictures locally and then opens
	 * the editor on it.
	 */
	private class PostDetailTask  extends  LoadingTask{
		
		private int postId;
		
		public PostDetailTask(Context context, int loadTextId, int retryTextId,int id) {
			super(context, loadTextId, retryTextId);
			this.postId = id;
		}

		@Override
		public void onResult(Object result) {
			showDetailResult((ResultBO)result);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadPostDetail(params);
		}

		protected ResultBO  loadPostDetail(Object...params){
    		HashMap<String,Object>   maps  = new HashMap<String, Object>();
		    maps.put("post_id", postId);
		    
		    String json  = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.getMyPostDetail, maps),ServiceInterface.getMyPostDetail);
		    ResultBO  result =  ApiHelper.fromJson(!TextUtils.isEmpty(json) ? RequestEncoder.decode(json) : json, ResultBO.class);
		    if(result != null && result.getResultId() == 1){
		    	MyPostDetailBO  postDetail =  ApiHelper.fromJson(result.getResultData(),MyPostDetailBO.class);
		    	if(postDetail != null){
		    		List<MyPostDetailBO.PostPicBO>  picList = postDetail.getPic_list();
		    		// Pictures are downloaded one at a time. The first failure sets the result
		    		// code to 0 and returns before the editor is opened, so showDetailResult shows
		    		// the server message.
		    		for(MyPostDetailBO.PostPicBO  pic : picList){
		    			String localUrl = downloadImage(pic.post_pic);
		    			if(!TextUtils.isEmpty(localUrl)){
		    				pic.setLocalImageUrl(localUrl);
		    			}else{
		    				result.setResultId(0);
		    				return result;
		    			}
		    		}
		    	}
		    	// The editor receives isModify true, the detail object with local picture paths
		    	// and the post id. It is built whenever the result code is 1.
		    	Intent intent = new Intent(context,ShowPutianPressPostActivityNew.class);
		    	intent.putExtra("isModify", true);//编辑帖子
		    	intent.putExtra("MyPostDetailBO", postDetail);
		    	intent.putExtra("post_id", postId);
		    	UiUtils.startIntent((Activity)context, intent);
		    }
		    return result;
    	}
		
		
		
		public void showDetailResult(ResultBO result){
			if(result != null){
                if(result.getResultId() == 1){
                	
                }else if(result.getResultId() == 0) 
    			{
    				UiUtils.showMessage(context, result.getResultMsg());
    			}
    			
        	}else{
        		UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
        	}
		}
		
	}


}
