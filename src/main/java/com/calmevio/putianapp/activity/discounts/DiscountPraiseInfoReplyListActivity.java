/*
 * Shows the list of comments and replies for one store, read from the store_id extra, by posting
 * the getMoreStoreComment request through RequestEncoder and ApiClient and decoding replies into
 * DiscountPraiseInfoBO rows. initView loads the first batch once, DragListView's refresh callback
 * replaces the rows, and its load-more callback appends the next page. All three paths share
 * praiseInfoList, which the adapter displays, and the page counter, which load-more advances. A
 * result from another screen can swap in a comment's updated replies.
 */
package com.calmevio.putianapp.activity.discounts;

import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.discounts.praise.DiscountPraiseReplyAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.DiscountPraiseInfoBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.views.DragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The back button closes the screen; the report icon gets this listener but onClick has no case
 * for it.
 */
public class DiscountPraiseInfoReplyListActivity extends BaseActivity implements View.OnClickListener {

	private int storeId;

	private ImageView backImageView;
	private TextView titleTextView;
	private ImageView reportImageView;

	private LinearLayout progressLayout;
	private RelativeLayout noDataLayout;

	private DragListView replyListView;
	private DiscountPraiseReplyAdapter adapter;
	private DisplayMetrics displayMetrics;
	/**
	 * The same list instance is handed to the adapter, so rows are only ever cleared or appended
	 * in place and then followed by notifyDataSetChanged.
	 */
	private List<DiscountPraiseInfoBO> praiseInfoList=new ArrayList<DiscountPraiseInfoBO>();

	/**
	 * The number of the last page loaded. The first load and refresh both request page 2 and reset
	 * this to 2, so the first load-more asks for page 3.
	 */
	private int page=2;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_discount_praise_info_reply_list);
		displayMetrics=new DisplayMetrics();

		// Screen metrics are filled in before initViews builds the adapter, which takes this
		// object.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// A missing extra gives 0, which is handled as a failure: a message is shown and the
		// screen closes before any view is looked up or request sent.
		storeId=getIntent().getIntExtra("store_id",0);
		if(storeId==0){
			UiUtils.showMessage(DiscountPraiseInfoReplyListActivity.this,"操作失败，请重试！");
			UiUtils.closeActivity(DiscountPraiseInfoReplyListActivity.this);

		}else{

			// Views must be found and the adapter attached before loadFirstPage, whose callbacks
			// touch these fields.
			initTitleBar();
			initViews();

			loadFirstPage();
		}


	}

	private void initTitleBar(){

		backImageView= (ImageView) findViewById(R.id.titlebarback_iv);
		backImageView.setOnClickListener(DiscountPraiseInfoReplyListActivity.this);

		titleTextView= (TextView) findViewById(R.id.titlename_tv);
		titleTextView.setText("评价详情");

		reportImageView= (ImageView) findViewById(R.id.titlebarreport_iv);
		reportImageView.setOnClickListener(DiscountPraiseInfoReplyListActivity.this);
		// Stays disabled until the first load returns at least one row.
		reportImageView.setEnabled(false);

	}

	private void initViews(){

		progressLayout=(LinearLayout) findViewById(R.id.progress_layout);
		noDataLayout=(RelativeLayout) findViewById(R.id.layout_no_data);

		replyListView=(DragListView) findViewById(R.id.reply_lv);
		adapter=new DiscountPraiseReplyAdapter(DiscountPraiseInfoReplyListActivity.this,praiseInfoList,displayMetrics);
		replyListView.setAdapter(adapter);

		// Refresh and load-more send the same request with the same size of 10 and differ only in
		// the page they ask for and in whether rows are replaced or appended.
		replyListView.setOnRefreshListener(new DragListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				HashMap<String,Object> params=new HashMap<String, Object>();
				params.put("storeId",storeId);
				params.put("page",2);
				params.put("prePage",10);

				String returnSsoUrl= RequestEncoder.encode(ServiceInterface.getMoreStoreComment, params);

				ApiClient.postAsync(returnSsoUrl, ServiceInterface.getMoreStoreComment, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// Both list states are reset on success before the body is parsed, so the
						// list leaves its refreshing state even if parsing fails.
						replyListView.resetLoadMore();
						replyListView.onRefreshComplete();

						String data = "";
						// A non-empty body is decoded first; an empty body is parsed as is, and a
						// null ResultBO falls to the network error message.
						if (!TextUtils.isEmpty(content))
							data = RequestEncoder.decode(content);
						else
							data = content;

						ResultBO resultBo = ApiHelper.fromJson(data,
								ResultBO.class);

						// Result code 1 carries the rows in resultData, 0 means no data, and -10
						// shows the server's message and opens Login; any other code does nothing
						// here.
						if (resultBo != null) {
							if (resultBo.getResultId() == 1) {
								List<DiscountPraiseInfoBO> tmpList = ApiHelper.fromJsonList(resultBo.getResultData(),
										new TypeToken<List<DiscountPraiseInfoBO>>() {
										}.getType());

								// Rows are replaced only when the refresh returns at least one; an
								// empty or unparsed list leaves the old rows shown with a failure
								// message.
								if (tmpList != null && tmpList.size() > 0) {
									page=2;
									praiseInfoList.clear();
									praiseInfoList.addAll(tmpList);
									adapter.notifyDataSetChanged();
									replyListView.setSelection(0);

								} else {
									UiUtils.showMessage(DiscountPraiseInfoReplyListActivity.this,
											"刷新失败！");
								}
							} else if (resultBo.getResultId() == 0) {
								UiUtils.showMessage(DiscountPraiseInfoReplyListActivity.this,
										"刷新失败！");
							} else if (resultBo.getResultId() == -10) {
								UiUtils.showMessage(DiscountPraiseInfoReplyListActivity.this,
										resultBo.getResultMsg());
								Intent intent = new Intent(DiscountPraiseInfoReplyListActivity.this,
										Login.class);
								UiUtils.startIntent(DiscountPraiseInfoReplyListActivity.this, intent);
							}
						} else {
							UiUtils.showMessage(DiscountPraiseInfoReplyListActivity.this,
									"网络刚才在开小差，检查后再试吧");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// On a network failure the current rows are kept.
						replyListView.onRefreshComplete();

						UiUtils.showMessage(DiscountPraiseInfoReplyListActivity.this,
								"网络刚才在开小差，检查后再试吧");
					}
				});

			}

			@Override
			public void onLoadMore() {

				HashMap<String,Object> params=new HashMap<String, Object>();
				params.put("storeId",storeId);
				// With page at 2 this requests page 3; the counter only moves once rows arrive.
				params.put("page",page+1);
				params.put("prePage",10);

				String returnSsoUrl= RequestEncoder.encode(ServiceInterface.getMoreStoreComment, params);

				ApiClient.postAsync(returnSsoUrl, ServiceInterface.getMoreStoreComment, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);


						String data = "";
						if (!TextUtils.isEmpty(content))
							data = RequestEncoder.decode(content);
						else
							data = content;

						ResultBO resultBo = ApiHelper.fromJson(data,
								ResultBO.class);

						if (resultBo != null) {
							if (resultBo.getResultId() == 1) {
								List<DiscountPraiseInfoBO> tmpList = ApiHelper.fromJsonList(resultBo.getResultData(),
										new TypeToken<List<DiscountPraiseInfoBO>>() {
										}.getType());

								if (tmpList != null && tmpList.size() > 0) {
									// Example: page 3 returns 10 rows, so page becomes 3 and the
									// next load-more asks for page 4; an empty reply leaves page
									// unchanged, so the same page is asked for again.
									page=page+1;
									praiseInfoList.addAll(tmpList);
									adapter.notifyDataSetChanged();

									// A batch shorter than the page size of 10 passes true to
									// onLoadMoreComplete; a full batch passes false. Every other
									// outcome below, errors included, also passes false.
									if(tmpList.size()<10){
										replyListView.onLoadMoreComplete(true);
									}else{
										replyListView.onLoadMoreComplete(false);
									}

								} else {

									replyListView.onLoadMoreComplete(false);
								}
							} else if (resultBo.getResultId() == 0) {
								replyListView.onLoadMoreComplete(false);
								UiUtils.showMessage(DiscountPraiseInfoReplyListActivity.this,
										resultBo.getResultMsg());
							} else if (resultBo.getResultId() == -10) {
								replyListView.onLoadMoreComplete(false);
								UiUtils.showMessage(DiscountPraiseInfoReplyListActivity.this,
										resultBo.getResultMsg());
								Intent intent = new Intent(DiscountPraiseInfoReplyListActivity.this,
										Login.class);
								UiUtils.startIntent(DiscountPraiseInfoReplyListActivity.this, intent);
							}
						} else {
							replyListView.onLoadMoreComplete(false);
							UiUtils.showMessage(DiscountPraiseInfoReplyListActivity.this,
									"网络刚才在开小差，检查后再试吧");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						replyListView.onLoadMoreComplete(false);
						UiUtils.showMessage(DiscountPraiseInfoReplyListActivity.this,
								"网络刚才在开小差，检查后再试吧");
					}
				});


			}
		});

	}


	private void loadFirstPage(){
		// Resets the counter, though rows from an earlier load are not cleared here.
		page=2;
		// Only the progress view shows while the request runs; each callback then shows either the
		// list or the no-data view.
		progressLayout.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		replyListView.setVisibility(View.GONE);

		HashMap<String,Object> params=new HashMap<String, Object>();
		params.put("storeId",storeId);
		params.put("page",page);
		params.put("prePage",10);

		String returnSsoUrl= RequestEncoder.encode(ServiceInterface.getMoreStoreComment, params);

		ApiClient.postAsync(returnSsoUrl, ServiceInterface.getMoreStoreComment, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				progressLayout.setVisibility(View.GONE);

				String data = "";
				if (!TextUtils.isEmpty(content))
					data = RequestEncoder.decode(content);
				else
					data = content;

				ResultBO resultBo = ApiHelper.fromJson(data,
						ResultBO.class);

				if (resultBo != null) {
					if (resultBo.getResultId() == 1) {
						List<DiscountPraiseInfoBO> tmpList = ApiHelper.fromJsonList(resultBo.getResultData(),
								new TypeToken<List<DiscountPraiseInfoBO>>() {
								}.getType());

						if (tmpList != null && tmpList.size() > 0) {

							// The list view and report icon show only once rows exist; every other
							// outcome shows the no-data layout, apart from code -10.
							reportImageView.setEnabled(true);
							replyListView.setVisibility(View.VISIBLE);

							praiseInfoList.addAll(tmpList);
							adapter.notifyDataSetChanged();

						} else {
							noDataLayout.setVisibility(View.VISIBLE);
							UiUtils.showMessage(DiscountPraiseInfoReplyListActivity.this,
									"暂无数据");
						}
					} else if (resultBo.getResultId() == 0) {
						noDataLayout.setVisibility(View.VISIBLE);
						UiUtils.showMessage(DiscountPraiseInfoReplyListActivity.this,
								resultBo.getResultMsg());
					} else if (resultBo.getResultId() == -10) {
						UiUtils.showMessage(DiscountPraiseInfoReplyListActivity.this,
								resultBo.getResultMsg());
						Intent intent = new Intent(DiscountPraiseInfoReplyListActivity.this,
								Login.class);
						UiUtils.startIntent(DiscountPraiseInfoReplyListActivity.this, intent);
						// On code -10 during the first load this screen closes as well, unlike in
						// refresh and load-more.
						UiUtils.closeActivity(DiscountPraiseInfoReplyListActivity.this);
					}
				} else {
					noDataLayout.setVisibility(View.VISIBLE);
					UiUtils.showMessage(DiscountPraiseInfoReplyListActivity.this,
							"网络刚才在开小差，检查后再试吧");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				progressLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);

				UiUtils.showMessage(DiscountPraiseInfoReplyListActivity.this,
						"网络刚才在开小差，检查后再试吧");
			}
		});


	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebarback_iv:
				// Only the back button is handled; other clicks fall through the switch.
				UiUtils.closeActivity(DiscountPraiseInfoReplyListActivity.this);
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only this request and result code pair is handled, and only when is_change_comment is 1
		// and a comment object is attached.
		if(requestCode==0x76 && resultCode==1188){

			int isChangeComment=data.getIntExtra("is_change_comment",0);
			if(isChangeComment==1){
				DiscountPraiseInfoBO discountPraiseInfoBO=(DiscountPraiseInfoBO)data.getSerializableExtra("discountPraiseInfoBo");
				if(discountPraiseInfoBO!=null){

					// copy the updated replies onto the first matching comment
					for(DiscountPraiseInfoBO discountPraiseInfoBO2:praiseInfoList){
						if(discountPraiseInfoBO2!=null){
							// Comments are matched by comment_id and only the reply list is copied
							// over; the rest of the row keeps its old values.
							if(discountPraiseInfoBO2.comment_id==discountPraiseInfoBO.comment_id){
								discountPraiseInfoBO2.StoreCommentReplyList=discountPraiseInfoBO.StoreCommentReplyList;
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
		}
	}


}
