/*
 * Shows the user's favorited posts in a paged list, lets them select and remove favorites, and
 * patches single rows after returning from a post. loadFirstPage fetches page 1 asynchronously and
 * replaces dataList. PageLoadTask appends later pages and is started either by scrolling to the
 * bottom or by tapping the footer; all three paths share the page counter and the loading flag. In
 * select mode, the delete bar gathers the fav_id values of selected rows into a comma string, asks
 * for confirmation, and DeleteTask removes those rows locally on success. The public static
 * clickedPosition, which this class only ever resets to -1, works with flags on App to tell
 * onResume and onActivityResult which row to update or drop.
 */
package com.calmevio.putianapp.ui.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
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
import com.calmevio.putianapp.basenew.BaseFragment;
import com.calmevio.putianapp.basenew.FragmentCallbacks;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.MessageDialog2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyCollectTieziFragment extends BaseFragment implements View.OnClickListener,AbsListView.OnScrollListener,FragmentCallbacks {
	private ListView listView;
	private View footerView;
    private LinearLayout footerLayout;
    private ProgressBar footerProgress;
    private TextView footerMoreText;
    private String footerMoreDefaultText;
	/**
	 * Set true only at the end of initViews; onActivityResult ignores every result until then, so
	 * it never touches an adapter that does not exist yet.
	 */
	protected boolean inited;
	
    private List<ShowPutianMainBO> dataList = new ArrayList<ShowPutianMainBO>();
    private ShowPutianAdapter adapter;
    
    /**
     * Index into dataList of the post last opened, or -1 for none. Because it is static, every
     * instance of this fragment shares one value; each row update below resets it to -1.
     */
    public static int clickedPosition = -1;
	/**
	 * Number of the last page requested. loadFirstPage resets it to 1, each more-load increments
	 * it before the request, and a null page result decrements it again.
	 */
	private int page = 1;
	/**
	 * 1 while a PageLoadTask is running and 0 otherwise; both the footer click and the scroll
	 * trigger require 0, so only one more-load runs at a time.
	 */
	private int loading = 0;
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
	/**
	 * Select-all toggle state; only all_layout clicks change it, so cancelling select mode or
	 * deleting rows leaves it as it was.
	 */
	private boolean allSelected;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_mycollect_tiezi;
	}

	@Override
	protected void initViews(View view) {
		loadDataView.setEmptyText("您还没有收藏过信息哦");
		loadDataView.setEmptyImage(R.drawable.default_icon_nostar);
		loadDataView.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
			@Override
			public void onRetry(View retryView, int resultCode) {
				loadFirstPage();
			}
		});
		listView = (ListView)view.findViewById(R.id.listView);

        // The footer is added before any adapter exists, and its starting label is saved in
        // footerMoreDefaultText so later loads can restore it.
        footerView = LayoutInflater.from(context).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
        footerMoreDefaultText = footerMoreText.getText().toString();
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Once the footer reads NO_MORE, clicks no longer request pages; like the scroll
            	// path, a click while a page load is in flight is ignored.
            	if(!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE) && loading == 0){
	                page += 1;
	                footerProgress.setVisibility(View.VISIBLE);
	                footerMoreText.setText(FooterText.LOADING);
	                new PageLoadTask().execute();
	                loading = 1;
            	}
            }
        });
		// The adapter is built here but attached to listView only after the first page returns
		// items.
		adapter = new ShowPutianAdapter(activity, dataList, displayMetrics,false);

		loadFirstPage();
		inited = true;
	}

	@Override
	public void onPageShown() {
		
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

	@Override
	public void loadMoreData() {
	}

	@Override
	public void onResume() {
		// When returning from the post at clickedPosition, a new reply takes precedence and also
		// counts the visit; otherwise a bare visit adds 1. Each App flag is cleared after use so
		// that a later resume does not count it again.
		if (clickedPosition>-1){
			if (App.postReplied){//评论
				updateReplyAndVisit();
				App.postReplied = false;
			} else if (App.postVisited){
				increaseVisitNum();
				App.postVisited = false;
			}
		}
		super.onResume();
	}
	public void increaseVisitNum(){
		// Does nothing when no row is recorded or the index is past the list, for example after
		// the list was reloaded with fewer rows.
		if (clickedPosition == -1 || dataList==null ||clickedPosition>=dataList.size()){
			return;
		}
		// For example, a visitNum of 5 becomes 6, and the adapter redraws the row.
		dataList.get(clickedPosition).visitNum = dataList.get(clickedPosition).visitNum+1;
		adapter.notifyDataSetChanged();
		clickedPosition = -1;
	}
	public void updateReplyAndVisit(){
		if (clickedPosition == -1 || dataList==null ||clickedPosition>=dataList.size()){
			return;
		}
		// App.addedReplyCount is the number of new replies, and it is reset to 0 so the same
		// replies are not added twice.
		dataList.get(clickedPosition).replyCount =  dataList.get(clickedPosition).replyCount + App.addedReplyCount ;
		App.addedReplyCount = 0;
		dataList.get(clickedPosition).visitNum = dataList.get(clickedPosition).visitNum+ 1;
		adapter.notifyDataSetChanged();
		clickedPosition = -1;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Flips adapter.selectMode and shows or hides the delete bar to match; before initViews
	 * creates the adapter it does nothing.
	 */
	public void toggleDeleteMode() {
		if (adapter != null) {
			if (adapter.selectMode) {
				adapter.selectMode = false;
				deleteLayout.setVisibility(View.GONE);
			} else {
				adapter.selectMode = true;
				deleteLayout.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Requests page 1 at 20 rows per page with an async post, then replaces dataList with the rows
	 * returned. Result id 0 or an empty list shows the empty state. Result id -10 shows the
	 * no-login state, opens Login and closes the host activity. An unparsable result or a network
	 * failure shows the error state.
	 */
	private void loadFirstPage() {
		loadDataView.showLoading();
		page = 1;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("pagesize", 20);
		String requestString = RequestEncoder.encode(
				ServiceInterface.MemberFavGetMyFavPost, params);
		ApiClient.postAsync(requestString,
				ServiceInterface.MemberFavGetMyFavPost, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// Content is shown first, and the branches below then replace it with the
						// empty, no-login or error state; any other result id leaves the content
						// view in place.
						loadDataView.showContent();
						// An empty response is passed to fromJson without decoding.
						if (!TextUtils.isEmpty(content)) {
							content = RequestEncoder.decode(content);
						}
						ResultBO result = ApiHelper
								.fromJson(content, ResultBO.class);
						if (result != null) {
							if (result.getResultId() == 1) {
								ShowPutianMainBO putianBO = ApiHelper.fromJson(result.getResultData(),ShowPutianMainBO.class);
								if (putianBO != null && putianBO.list != null && putianBO.list.size()>0){
									dataList.clear();
									dataList.addAll(putianBO.list);
									adapter.notifyDataSetChanged();
									// The adapter is set again after each successful first load,
									// which also covers the first time it is attached.
									listView.setAdapter(adapter);
								}else{
									loadDataView.showEmpty();
								}
							}else if(result.getResultId() == 0){
								loadDataView.showEmpty();
							}else if (result.getResultId() == -10) {
								loadDataView.showNoLogin();
								UiUtils.showMessage(context, result.getResultMsg());
								UiUtils.startIntent(activity,new Intent(context, Login.class));
								UiUtils.closeActivity(activity);
							}
						}else{
							loadDataView.showError();
						}
					}

					@Override
					public void onFailure(Throwable error, String msg) {
						super.onFailure(error, msg);
						UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
						loadDataView.showError();
					}

				});

	}

	@Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A new page starts only when scrolling stops with the last position visible. getCount
        // includes the footer, so with 20 rows the count is 21 and position 20, the footer, must
        // be visible.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)
                && (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE)) && loading == 0) {
        	page += 1;
            footerLayout.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.VISIBLE);
            new PageLoadTask().execute();
            loading = 1;
        }
    }

	 /**
	  * Raw AsyncTask: doInBackground makes a blocking post off the UI thread, and onPostExecute
	  * hands the parsed ResultBO to handlePageResult on the UI thread.
	  */
	 private class PageLoadTask extends AsyncTask {
	        @Override
	        protected Object doInBackground(Object... params) {
	        	return requestPage(params);
	        }

	        @Override
	        protected void onPostExecute(Object o) {
	        	handlePageResult((ResultBO) o);
	        }

	        /**
	         * Reads the page field at run time, after the caller has already incremented it.
	         */
	        protected ResultBO requestPage(Object... params) {
	        	Map<String, Object> mParams = new HashMap<String, Object>();
				mParams.put("page", page);
				mParams.put("pagesize", 20);
				String requestString = RequestEncoder.encode(
						ServiceInterface.MemberFavGetMyFavPost, mParams);
				String result = ApiClient.postSync(requestString,
						ServiceInterface.MemberFavGetMyFavPost);
				if (!TextUtils.isEmpty(result)) {
					result = RequestEncoder.decode(result);
				}
				ResultBO resultBO = ApiHelper
						.fromJson(result, ResultBO.class);
				return resultBO;
	        }
	        /**
	         * Appends returned rows. An empty list or result id 0 sets the footer to NO_MORE,
	         * which stops both triggers. A null result rolls page back so the same page is asked
	         * for again. Result id -10 opens Login and leaves page and footer unchanged.
	         */
	        protected void handlePageResult(ResultBO result) {
	            super.onPostExecute(result);
	            if(result != null){
	            	if (result.getResultId() == 1) {
	            		ShowPutianMainBO putianBO = ApiHelper.fromJson(result.getResultData(),ShowPutianMainBO.class);
	            		if (putianBO != null && putianBO.list != null && putianBO.list.size()>0   ){
	            			dataList.addAll(putianBO.list);
	            			footerProgress.setVisibility(View.GONE);
	            			footerMoreText.setText(footerMoreDefaultText);
							adapter.notifyDataSetChanged();
	            		}else {
	            			footerProgress.setVisibility(View.GONE);
		                	footerMoreText.setText(FooterText.NO_MORE);
							adapter.notifyDataSetChanged();//显示最后一个“没有更多内容”的footerview
	            		}
					} else if(result.getResultId() == 0){
	            		footerProgress.setVisibility(View.GONE);
	                	footerMoreText.setText(FooterText.NO_MORE);
						adapter.notifyDataSetChanged();//显示最后一个“没有更多内容”的footerview
					}else if (result.getResultId() == -10) {
						UiUtils.showMessage(context, result.getResultMsg());
						UiUtils.startIntent(activity,new Intent(context, Login.class));
					} 
	            }else{
	            	// For example, if the request for page 3 yields null, page goes back to 2 and
	            	// the next trigger asks for page 3 again.
	            	page -= 1;
	            	footerProgress.setVisibility(View.GONE);
                	footerMoreText.setText(footerMoreDefaultText);
					adapter.notifyDataSetChanged();
	            }
	            // Reset on every path, so the next scroll or footer click can start a load.
	            loading = 0;

	        }
	    }

	@OnClick({R.id.all_layout, R.id.cancel_tv, R.id.delete_tv})
	public void onViewClicked(View view) {
		// all_layout sets isSelect to 1 or 0 on every loaded row and swaps the icon. cancel_tv
		// leaves select mode but keeps each row's isSelect. delete_tv collects the selected ids.
		switch (view.getId()) {
			case R.id.all_layout:
				if(dataList!=null&&adapter!=null){
					if(allSelected){
						allSelected=false;
						allSelectIv.setImageResource(R.drawable.check_icon_nomax);
						for (ShowPutianMainBO data : dataList) {
							data.isSelect=0;
						}
					}else{
						allSelected=true;
						allSelectIv.setImageResource(R.drawable.check_icon_yesmax);
							for (ShowPutianMainBO data : dataList) {
								data.isSelect=1;
							}
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.cancel_tv:
				if (adapter != null) {
					adapter.selectMode = false;
					deleteLayout.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.delete_tv:
				if(dataList!=null){
					// Rows selected with fav_id 12 and 40 give "12,40"; a comma goes before every
					// id except the first.
					String ids="";
					for (ShowPutianMainBO data : dataList) {
						if(data.isSelect==1){
							if(!TextUtils.isEmpty(ids)){
								ids+=",";
							}
							ids+=data.fav_id;
						}
					}
					// With nothing selected, a toast is shown instead of the dialog.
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
        // The negative button starts DeleteTask; the positive button's listener does nothing.
        builder.setMessage("确定删除？")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new DeleteTask(context, R.string.posting_data, R.string.posting_data_fail, ids).execute();
					}
				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
        builder.create().show();
	}
	/**
	 * LoadingTask subclass that carries the comma-joined ids. doInBackground posts them with a
	 * blocking call, and onResult passes the parsed ResultBO to handleDeleteResult.
	 */
	private class DeleteTask extends LoadingTask {
		private String ids;
		public DeleteTask(Context context, int strRes, int failRes,String ids) {
			super(context, strRes, failRes);
			this.ids = ids;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return requestDelete(params);
		}

		@Override
		public void onResult(Object object) {
			handleDeleteResult((ResultBO) object);
		}
		protected ResultBO requestDelete(Object... params) {
			Map<String, Object> mParams = new HashMap<String, Object>();
			mParams.put("ids", ids);
			String requestString = RequestEncoder.encode(
					ServiceInterface.MemberFavDelMyFav, mParams);
			String respone = ApiClient.postSync(requestString,
					ServiceInterface.MemberFavDelMyFav);
			if (!TextUtils.isEmpty(respone)) {
				respone = RequestEncoder.decode(respone);
			}
			ResultBO resultInfo = ApiHelper.fromJson(respone,
					ResultBO.class);
			return resultInfo;
		}
		/**
		 * On result id 1, removes matching rows and shows the server message; result ids 0 and -10
		 * show the message, and -10 also opens Login. A null result shows the network-error toast
		 * and leaves dataList unchanged.
		 */
		public void handleDeleteResult(ResultBO resultInfo) {
			if (resultInfo != null) {
				if (resultInfo.getResultId() == 1) {
					if(dataList!=null){
						// ids is a comma-separated list; compare whole ids only
						List<String> deletedIds = Arrays.asList(ids.split(","));
						Iterator<ShowPutianMainBO> it = dataList.iterator();
						// Removal goes through the iterator, so rows can be dropped while the list
						// is being walked.
						do {
							if (!it.hasNext())
								break;
							ShowPutianMainBO data = (ShowPutianMainBO) it.next();
							// fav_id is turned into a string for the comparison; with ids "12,40",
							// rows 12 and 40 go but rows 4 and 124 stay.
							if (deletedIds.contains(data.fav_id + "")) {
								it.remove();
							}
						} while (true);
						adapter.notifyDataSetChanged();
						// An emptied list reloads page 1, which shows the empty state if the
						// server has nothing more.
						if(dataList.size()<=0){
							loadFirstPage();
						}
					}
					UiUtils.showMessage(context, resultInfo.getResultMsg());
				} else if (resultInfo.getResultId() == 0) {
					UiUtils.showMessage(context, resultInfo.getResultMsg());
				} else if (resultInfo.getResultId() == -10) {// 没有登录
					UiUtils.showMessage(context, resultInfo.getResultMsg());
					UiUtils.startIntent(activity,
							new Intent(context, Login.class));
				}
			} else {
				UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
			}
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(inited) {
            switch (requestCode) {
                // For request code 1123, a set App.favoriteRemoved drops the row at
                // clickedPosition; the flag is cleared even when that index is out of range.
                case 1123:
                    if(App.favoriteRemoved) {
                        App.favoriteRemoved = false;
                        if (clickedPosition >= 0 && dataList != null && clickedPosition < dataList.size()) {
                            dataList.remove(clickedPosition);
                            adapter.notifyDataSetChanged();
                            clickedPosition = -1;
                            // Removing the last row reloads page 1 so the empty state can appear.
                            if(dataList.size()<=0){
                            	loadFirstPage();
                            }
                        }
                    }
                    break;
                default:

                    break;
            }
        }
    }

	@Override
	public boolean onHostBackPressed() {
		return true;
	}
}
