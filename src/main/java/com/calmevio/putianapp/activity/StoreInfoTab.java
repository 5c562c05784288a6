/*
 * Shows one store's detail screen: initView reads the StoreBO passed as the "storeBO" extra, binds
 * views, starts the image auto-scroll, and requests full store details whose reply is drawn by
 * showStore. Auto-scroll uses a Timer task that blocks on its own monitor until a helper thread
 * wakes it, and the lifecycle callbacks set the static flags that decide which of the two waits.
 * Clicks open the all-comments list, the map, the phone dialer, login or a comment dialog. Posting
 * a comment and toggling the favorite run as background tasks that then update the shared lists
 * and the collected flag on the UI thread.
 */
package com.calmevio.putianapp.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.adapter.ShufflingAdapter;
import com.calmevio.putianapp.adapter.EvaluationAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.DiscountInfoBO;
import com.calmevio.putianapp.model.EvaluationBO;
import com.calmevio.putianapp.model.ImageBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.StoreBO;
import com.calmevio.putianapp.observer.EmptyObserver;
import com.calmevio.putianapp.util.GuideGallery;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.widget.ConfirmDialog;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StoreInfoTab extends BaseActivity implements View.OnClickListener {

	/**
	 * Starts as an empty object and is replaced by the parsed server reply in loadStoreInfo; the
	 * favorite task reads and flips its collected flag.
	 */
	private StoreBO store = new StoreBO();
	private TextView storeNameTv, storeAddrTv, storeTelTv, openTimeTv, storeIntroTv, ratingTv, deliveryDescTv,deliveryPriceTv;
	private RatingBar storeRatingBar;
	/**
	 * Index of the indicator dot currently drawn with the focus drawable; selectPoint moves it.
	 */
	private int currentPoint = 0;
	private Thread galleryThread = null;
	/**
	 * Set only in onDestroy; ends the helper thread's loop after its current sleep.
	 */
	private boolean isDestroyed = false;
	private List<ImageBO> imageList = new ArrayList<ImageBO>();
	private RelativeLayout storeInfoLayout, storeNameLayout,
			storeAddrLayout, storeTelLayout;
	private LinearLayout progressLayout, editingLayout,collectLayout, telephoneLayout,
			galleryPointLayout,evaluationLayout,allEvaluateLayout;
	private TextView allEvaluateTv;
	private ImageView collectImage;
	public List<String> imageUrls;
	public GuideGallery imageGallery;
	private ListView evaluateListView;
	private EvaluationAdapter evaluationAdapter;
	private List<EvaluationBO> evaluations = new ArrayList<EvaluationBO>();
	/**
	 * Full list of reviews shown so far; after a successful post it and evaluations hold the same
	 * entries in the same order.
	 */
	List<EvaluationBO> allEvaluations = new ArrayList<EvaluationBO>();
	Intent launchIntent;
	private StoreBO intentStore;
	private View commentView;
	private Dialog commentDialog;
	private EditText commentEditText;
	private Button commentButton;
	private RadioButton goodRadio,mediumRadio,badRadio;
	private RatingBar commentRatingBar;
	private ConfirmDialog confirmDialog;

	/**
	 * Static, so it is shared by every instance. onResume sets it false, and the helper thread
	 * sets it back to true after each pass, so it stays false only until that thread's next pass.
	 */
	public static boolean isPaused = true;

	/**
	 * Static handle to the scheduled task; the helper thread and onDestroy synchronize on this
	 * object to wake it.
	 */
	public static GalleryTimerTask galleryTask = null;
	@Override
	protected void initView() {
		setContentView(R.layout.store_info);
		intentStore = (StoreBO) getIntent().getSerializableExtra("storeBO");
		bindViews();
		// First run comes after 3000 ms and then every 3000 ms; each run moves the gallery forward
		// one item unless the task is blocked.
		galleryTask = new GalleryTimerTask();
		timer.scheduleAtFixedRate(galleryTask, 3000, 3000);
		// 开辟线程执行滚动
		galleryThread = new Thread() {
			// Every 1500 ms, if the screen resumed since the last pass, marks the task runnable
			// and wakes it from wait(). It then resets isPaused, so one resume produces one
			// wake-up.
			public void run() {
				while (!isDestroyed) {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (galleryTask != null) {
						// notifyAll must be called while holding the task's monitor, which is the
						// same lock the task's run() waits on.
						synchronized (galleryTask) {
							if (!isPaused) {
								galleryTask.isRunning = true;
								galleryTask.notifyAll();
							}
						}
					}
					isPaused = true;
				}
			}
		};
		galleryThread.start();
		// Store details arrive asynchronously; the content layout stays hidden behind the progress
		// layout until a non-empty reply comes in.
		loadStoreInfo();
	}

	/**
	 * 界面初始化
	 */
	private void bindViews() {
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		storeInfoLayout = (RelativeLayout) findViewById(R.id.storeInfo_layout);
		allEvaluateLayout = (LinearLayout)findViewById(R.id.allEvaluate_layout);
		allEvaluateTv = (TextView)findViewById(R.id.allEvaluate_tv);
		storeNameLayout = (RelativeLayout) findViewById(R.id.storeName_layout);
		storeAddrLayout = (RelativeLayout) findViewById(R.id.storeAddr_layout);
		storeTelLayout = (RelativeLayout) findViewById(R.id.storeTel_layout);
		deliveryDescTv = (TextView) findViewById(R.id.storeSendInfo_tv);
		deliveryPriceTv = (TextView) findViewById(R.id.storeSendPrice_tv);
		storeNameTv = (TextView) findViewById(R.id.storeName_tv);
		storeAddrTv = (TextView) findViewById(R.id.storeAddr_tv);
		storeTelTv = (TextView) findViewById(R.id.storeTel_tv);
		openTimeTv = (TextView) findViewById(R.id.openTime_tv);
		storeIntroTv = (TextView) findViewById(R.id.storeIntro_tv);
		ratingTv = (TextView) findViewById(R.id.rb_tv);
		storeRatingBar = (RatingBar) findViewById(R.id.store_rb);
		evaluationLayout = (LinearLayout)findViewById(R.id.evaluation_layout);
		evaluateListView = (ListView) findViewById(R.id.evaluate_lv);
		evaluationAdapter = new EvaluationAdapter(this, evaluations);
		evaluateListView.setAdapter(evaluationAdapter);
		// Opens the detail screen for the tapped review, indexed into evaluations, which is the
		// list the adapter draws.
		evaluateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Intent intent = new Intent(StoreInfoTab.this,EvaluationInfo.class);
				intent.putExtra("evaluationBO",(Serializable)evaluations.get(position));
				UiUtils.startIntent(StoreInfoTab.this,intent);
			}
		});
		editingLayout= (LinearLayout)findViewById(R.id.editing_iv);
		collectImage = (ImageView) findViewById(R.id.collect_iv);
		collectLayout = (LinearLayout)findViewById(R.id.collect_layout);
		telephoneLayout = (LinearLayout) findViewById(R.id.telephone_iv);
		imageGallery = (GuideGallery) findViewById(R.id.image_wall_gallery);
		imageGallery.setImageActivity(StoreInfoTab.this);
		galleryPointLayout = (LinearLayout) findViewById(R.id.gallery_point_linear);
		// All seven of these layouts route to this activity's onClick, which switches on the view
		// id.
		allEvaluateLayout.setOnClickListener(this);
		storeNameLayout.setOnClickListener(this);
		storeAddrLayout.setOnClickListener(this);
		storeTelLayout.setOnClickListener(this);
		editingLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		telephoneLayout.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Unblocks a timer run stuck in wait() before the timer is cancelled, so that thread is
		// not left waiting after the screen is gone.
		isDestroyed = true;
		if (galleryTask != null) {
			synchronized (galleryTask) {
				galleryTask.isRunning = true;
				galleryTask.notifyAll();
			}
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	/**
	 * Moves the focus drawable from dot currentPoint to dot currentPos. If either index has no
	 * child view, nothing changes and currentPoint keeps its old value; for example, moving from 0
	 * to 2 blurs dot 0, focuses dot 2 and stores 2.
	 */
	public void selectPoint(int currentPos) {
		View preView = galleryPointLayout.getChildAt(currentPoint);
		View currentView = galleryPointLayout.getChildAt(currentPos);
		if (preView != null && currentView != null) {
			ImageView preIv = (ImageView) preView;
			ImageView currentIv = (ImageView) currentView;
			preIv.setBackgroundResource(R.drawable.banner_dian_blur);
			currentIv.setBackgroundResource(R.drawable.banner_dian_focus);
			currentPoint = currentPos;
		}
	}

	/**
	 * Written by the timer thread just before it posts the position to the handler.
	 */
	int galleryPosition = 0;

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The next timer run then blocks in wait() until onResume clears isPaused and the helper
		// thread wakes it.
		galleryTask.isRunning = false;
	}

	/**
	 * Created when the activity object is constructed, so it exists before initView schedules on
	 * it; onDestroy cancels it and sets it to null.
	 */
	Timer timer = new Timer();

	/**
	 * Runs on the Timer's thread; the gallery itself is changed only in galleryHandler on the main
	 * thread.
	 */
	public class GalleryTimerTask extends TimerTask {
		public volatile boolean isRunning = true;

		public void run() {
			synchronized (this) {
				// Loops rather than waiting once, so a wake-up that leaves isRunning false puts
				// the thread back to waiting.
				while (!isRunning) {
					try {
						Thread.sleep(100);
						this.wait();
					} catch (InterruptedException e) {
						Thread.interrupted();
					}
				}
			}
			try {
				// Asks for the item after the selected one, for example selected 2 sends position
				// 3 with what code 1.
				galleryPosition = imageGallery.getSelectedItemPosition() + 1;
				Message message = new Message();
				Bundle mBundle = new Bundle();
				mBundle.putInt("pos", galleryPosition);
				message.setData(mBundle);
				message.what = 1;
				galleryHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Applies the position posted by the timer task; messages with other what codes are ignored.
	 */
	final Handler galleryHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:

					imageGallery.setSelection(msg.getData().getInt("pos"));
					break;
			}
		}

	};

	private boolean hasLoaded = false;

	/**
	 * 加载界面
	 */
	private void showStore() {
		if (store != null) {
			// 顶部图片
			if (store.getStoreImageList() != null
					&& store.getStoreImageList().size() > 0) {
				ShufflingAdapter shufflingAdapter = new ShufflingAdapter(this,
						store.getStoreImageList());
				imageGallery.setAdapter(shufflingAdapter);
				// Adds one indicator dot per image, with the first one focused, matching
				// currentPoint's start value of 0.
				for (int i = 0; i < store.getStoreImageList().size(); i++) {
					ImageView iv = new ImageView(this);
					if (i == 0) {
						iv.setBackgroundResource(R.drawable.banner_dian_focus);
					} else {
						iv.setBackgroundResource(R.drawable.banner_dian_blur);
					}
					galleryPointLayout.addView(iv);
				}
			}
			if (!TextUtils.isEmpty(store.getStoreName())) {
				storeNameTv.setText("店名：" + store.getStoreName());
			}
			if (!TextUtils.isEmpty(store.getStoreAddr()))
				storeAddrTv.setText(store.getStoreAddr());
			if (!TextUtils.isEmpty(store.getStoreTel()))
				storeTelTv.setText("电话：" + store.getStoreTel());
			if (!TextUtils.isEmpty(store.getStoreTel()))
				deliveryPriceTv.setText(store.getDeliveryPrice()+"元");
			if (!TextUtils.isEmpty(store.getStoreTel()))
				deliveryDescTv.setText(store.getDeliveryDesc());
			if (!TextUtils.isEmpty(store.getOpentTime()))
				openTimeTv.setText("营业时间：" + store.getOpentTime());
			if (!TextUtils.isEmpty(store.getStoreIntro()))
				storeIntroTv
						.setText(store.getStoreIntro().replace("|", "\n"));
			ratingTv.setText("平均得分：" + store.getEvaluationPoint());
			storeRatingBar.setRating(Float.valueOf(store.getEvaluationPoint()));
			// More than one review: list them and show the "all reviews" entry. Exactly one: list
			// it and hide that entry. None or null: hide the whole review section.
			if(store.getEvaluationList() != null && store.getEvaluationList().size() >1){
				for(int i=0;i<store.getEvaluationList().size();i++){
					allEvaluations.add(store.getEvaluationList().get(i));
				}
				evaluations.addAll(allEvaluations);
				evaluationAdapter.notifyDataSetChanged();
				UiUtils.fitListViewHeight(evaluateListView);
				allEvaluateLayout.setVisibility(View.VISIBLE);
			}else if(store.getEvaluationList() != null && store.getEvaluationList().size() >0){
				evaluations.addAll(store.getEvaluationList());
				allEvaluations.addAll(evaluations);
				evaluationAdapter.notifyDataSetChanged();
				allEvaluateLayout.setVisibility(View.GONE);
				UiUtils.fitListViewHeight(evaluateListView);
			}else{
				evaluationLayout.setVisibility(View.GONE);
			}
			// Uses the server's total count, which can be larger than the number of reviews listed
			// here.
			allEvaluateTv.setText("查看全部"+String.valueOf(store.getTotalNum())+"条评论");
			// 0 means not collected and picks the plain icon; any other value picks the
			// highlighted one.
			if (store.getIsCollected() == 0) {
				collectImage
						.setImageResource(R.drawable.youhui_icon_collect_nor);
			} else {
				collectImage
						.setImageResource(R.drawable.youhui_icon_collect_pre);

			}
		}
	}

	/**
	 * 远程获取商家详细信息
	 */
	private void loadStoreInfo() {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("storeId", intentStore.getStoreId());
		String encodedData = RequestEncoder.encode(
				ServiceInterface.getStoreInfo, data);
		ApiClient.postAsync(encodedData, ServiceInterface.getStoreInfo,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						// Only a non-empty reply reveals the content and is decoded; an empty one
						// is parsed as it is.
						if (!TextUtils.isEmpty(response)) {
							progressLayout.setVisibility(View.GONE);
							storeInfoLayout.setVisibility(View.VISIBLE);
							response = RequestEncoder
									.decode(response);
						}
						ResultBO resultBO = ApiHelper.fromJson(response,
								ResultBO.class);
						if (resultBO != null) {
							// Result id 1 carries the store JSON in resultData; -10 shows the
							// message, opens Login and closes this screen; any other id changes
							// nothing.
							if (resultBO.getResultId() == 1) {
								store = ApiHelper.fromJson(
										resultBO.getResultData(),
										StoreBO.class);
								showStore();
							} else if (resultBO.getResultId() == -10) {
								UiUtils.showMessage(
										StoreInfoTab.this,
										resultBO.getResultMsg());
								UiUtils.startIntent(
										StoreInfoTab.this,
										new Intent(StoreInfoTab.this,
												Login.class));
								UiUtils.closeActivity(StoreInfoTab.this);

							}
						}
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.allEvaluate_layout://全部评论
				// commentType 4 is the same value postComment sends, so the full list shows the
				// same kind of comments this screen posts.
				Intent intent = new Intent(this,TabEvaluationActivity.class);
				intent.putExtra("relationId",intentStore.getStoreId());
				intent.putExtra("commentType",4);
				UiUtils.startIntent(this,intent);
				break;
			case R.id.storeAddr_layout://查看商家位置

				// Builds a DiscountInfoBO holding only the coordinates and name, which is what the
				// map screen is given.
				if (store != null) {
					// The map screen opens only if both location permissions are granted. A denial
					// shows permission_err2 instead.
					new RxPermissions(this)
							.request(Manifest.permission.ACCESS_FINE_LOCATION,
									Manifest.permission.ACCESS_COARSE_LOCATION)
							.subscribe(new EmptyObserver() {
								@Override
								public void onNext(@NonNull Object result) {
									onPermissionResult((Boolean) result);
								}

								public void onPermissionResult(@NonNull Boolean aBoolean) {
									if (aBoolean) {
										//申请的权限全部允许
										DiscountInfoBO discountInfoBO2 = new DiscountInfoBO();
										discountInfoBO2.setStorelng(store.getStorelng());
										discountInfoBO2.setStorelat(store.getStorelat());
										discountInfoBO2.setStoreName(store.getStoreName());
										Intent intent = new Intent(StoreInfoTab.this, StoreOverlay.class);
										intent.putExtra("discountInfoBO", discountInfoBO2);
										UiUtils.startIntent(StoreInfoTab.this, intent);

									} else {
										//只要有一个权限禁止，就访问不了这个页面
										UiUtils.showMessage(StoreInfoTab.this, getString(R.string.permission_err2));
									}

								}
							});
				}
				break;
			case R.id.storeTel_layout://拨打电话
				if (store != null && !TextUtils.isEmpty(store.getStoreTel()))
					UiUtils.callPhone(StoreInfoTab.this, store.getStoreTel());
				else {
					UiUtils.showMessage(StoreInfoTab.this,
							"暂无收录该商户电话");
				}
				break;
			case R.id.collect_layout:
				// A favorite request is sent only for a logged-in user, meaning App.currentUser is set and
				// its userId is above 0. Anyone else is sent to login.
				if (App.currentUser != null && App.currentUser.getUserId() > 0) {
					new FavoriteTask().execute(new Void[0]);
				} else {
					UiUtils.startIntent(
							StoreInfoTab.this,
							new Intent(StoreInfoTab.this, Login.class));
				}
				break;
			case R.id.telephone_iv://电话

				// The "yes" button dismisses the dialog and then dials; "no" only dismisses it.
				confirmDialog = new ConfirmDialog(this, "确定要拨打125800咨询更多优惠信息吗？", "",
						"是", "否", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						UiUtils.callPhone(StoreInfoTab.this, "12580");

					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
					}
				});
				confirmDialog.show();
				confirmDialog.setCanceledOnTouchOutside(true);
				break;
			case R.id.editing_iv://写评论
				showCommentDialog();
				break;
			default:
				break;
		}
	}

	/**
	 * 展示写评论框
	 */
	private void showCommentDialog() {

		if (commentDialog == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			commentView = layoutInflater.inflate(R.layout.comment_dialog, null);
			commentRatingBar = (RatingBar)commentView.findViewById(R.id.ratingBar);
			goodRadio = (RadioButton)commentView.findViewById(R.id.rb1);
			mediumRadio = (RadioButton)commentView.findViewById(R.id.rb2);
			badRadio = (RadioButton)commentView.findViewById(R.id.rb3);
			commentEditText = (EditText) commentView.findViewById(R.id.comment_et);
			commentButton = (Button) commentView.findViewById(R.id.comment_btn);
			commentDialog = new Dialog(this);
			Window dialogWindow = commentDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.gravity = Gravity.CENTER;
			// Layout params width is in pixels, so the dialog is 300 px wide whatever the screen
			// density.
			lp.width = 300; // 宽度
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
			dialogWindow.setAttributes(lp);
			commentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			commentDialog.setContentView(commentView);
		}
		commentDialog.show();
		commentDialog.setCanceledOnTouchOutside(true);
		// The listener is set again on every show, and setOnClickListener replaces the old one, so
		// only one is active.
		commentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only text counts as non-empty and is posted.
				if (commentEditText.getText() != null && !TextUtils.isEmpty(commentEditText.getText().toString())) {

					new CommentPostTask(StoreInfoTab.this,
							R.string.posting_data,
							R.string.posting_data_fail).execute();
					UiUtils.hideKeyboard(v);
				} else {
					UiUtils.showMessage(StoreInfoTab.this, "请输入相关评论");
				}

			}
		});
	}

	/**
	 * 评论提交线程
	 *
	 */
	private class CommentPostTask extends LoadingTask {
		/**
		 * These fields are read when the task is constructed on the UI thread, so the background
		 * post uses copies taken at the tap instead of reading widgets off the main thread.
		 */
		private boolean goodChecked = goodRadio.isChecked();
		private boolean mediumChecked  = mediumRadio.isChecked();
		private float ratingValue = commentRatingBar.getRating();
		private String commentText = commentEditText.getText().toString();
		@Override
		protected Object doInBackground(Object... params) {
			return postComment(params);
		}

		@Override
		public void onResult(Object result) {
			showResult((ResultBO) result);
		}

		public CommentPostTask(Context activity, int loadingMessage,
							   int errorMessage) {
			super(activity, loadingMessage, errorMessage);
		}

		/**
		 * Score is 1 for good, 0 for medium and -1 when neither is checked. The rating and text
		 * are sent with it, and the call blocks on postSync.
		 */
		protected ResultBO postComment(Object... params) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("relationId", intentStore.getStoreId());
			data.put("commentType", 4);
			if(goodChecked){
				data.put("commentScores", 1);
			}else if(mediumChecked){
				data.put("commentScores", 0);
			}else{
				data.put("commentScores", -1);
			}

			data.put("commentPoint", ratingValue);
			data.put("commentContent", commentText);
			ServiceInterface action = ServiceInterface.addComment;
			String receiveJson = ApiClient.postSync(
					RequestEncoder.encode(action,
							data), action);
			return ApiHelper.fromJson(receiveJson, ResultBO.class);
		}


		/**
		 * Runs on the UI thread with the parsed reply. A null reply does nothing, and the dialog
		 * stays open in that case.
		 */
		public void showResult(ResultBO resultBO) {
			if (resultBO != null) {
				if (resultBO.getResultId() == 1) {
					EvaluationBO eva = new EvaluationBO();
					// Read from the widgets before the text box is cleared below; reading it
					// afterwards would store an empty comment.
					eva.setCommentContent(commentEditText.getText().toString());
					eva.setCommentPoint(commentRatingBar.getRating());
					if(App.currentUser != null && App.currentUser.getUserId() >0 ){
						eva.setCommentMname(App.currentUser.getUserName());
					}else{
						eva.setCommentMname("游客");
					}
					// Time is in whole seconds since the epoch.
					eva.setCommentTime(System.currentTimeMillis()/ 1000);
					if(goodRadio.isChecked()){
						eva.setCommentScores(1);
					}else if(mediumRadio.isChecked()){
						eva.setCommentScores(0);
					}else{
						eva.setCommentScores(-1);
					}
					// Puts the new review first, followed by the earlier ones, then copies that
					// order back into allEvaluations so the two lists match.
					evaluations.clear();
					evaluations.add(eva);
					evaluations.addAll(allEvaluations);
					allEvaluations.clear();
					allEvaluations.addAll(evaluations);
					evaluationAdapter.notifyDataSetChanged();
					// Raises the shown total by one locally, for example 5 becomes "查看全部6条评论",
					// without asking the server again.
					store.setTotalNum(store.getTotalNum()+1);
					allEvaluateTv.setText("查看全部"+String.valueOf(store.getTotalNum())+"条评论");
					commentEditText.setText("");
					UiUtils.showMessage(StoreInfoTab.this, resultBO.getResultMsg());
					// Makes the review section visible again in case showStore hid it because the
					// store had no reviews.
					evaluationLayout.setVisibility(View.VISIBLE);
				} else {
					UiUtils.showMessage(StoreInfoTab.this, resultBO.getResultMsg());
					if (resultBO.getResultId() == -10) {
						UiUtils.startIntent(StoreInfoTab.this,
								new Intent(StoreInfoTab.this, Login.class));
					}
				}
				commentDialog.dismiss();
			}
		}

	}
	/**
	 * 收藏商家
	 *
	 */
	private class FavoriteTask extends AsyncTask {
		private ServiceInterface favAction;
		@Override
		protected Object doInBackground(Object... params) {
			return requestFavorite((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onFavoriteResult((ResultBO) result);

		}

		protected ResultBO requestFavorite(Void... params) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("relationId", intentStore.getStoreId());
			data.put("favType", 4);
			// Uses the flag as it is when the background work starts; it is only changed after a
			// successful reply.
			if (store.getIsCollected() == 0) {
				favAction = ServiceInterface.addFav;						} else {
				favAction = ServiceInterface.delFav;
			}
			String receiveJson = ApiClient.postSync(
					RequestEncoder.encode(favAction,
							data), favAction);
			return ApiHelper.fromJson(receiveJson, ResultBO.class);
		}


		/**
		 * Null result does nothing. Success flips the collected flag between 0 and 1 and swaps the
		 * icon to match. Failure shows the message and, for -10, opens Login.
		 */
		protected void onFavoriteResult(ResultBO resultBO) {
			super.onPostExecute(resultBO);
			if (resultBO == null) {
				return;
			}
			if (resultBO.getResultId() == 1) {
				if (store.getIsCollected() == 1) {
					store.setIsCollected(0);
					collectImage
							.setImageResource(R.drawable.youhui_icon_collect_nor);
					UiUtils.showMessage(StoreInfoTab.this, resultBO.getResultMsg());
				} else {
					store.setIsCollected(1);
					collectImage
							.setImageResource(R.drawable.youhui_icon_collect_pre);
					UiUtils.showMessage(StoreInfoTab.this, resultBO.getResultMsg());

				}
			} else {
				UiUtils.showMessage(StoreInfoTab.this, resultBO.getResultMsg());
				if (resultBO.getResultId() == -10) {
					UiUtils.startIntent(StoreInfoTab.this,
							new Intent(StoreInfoTab.this, Login.class));
				}
			}
		}
	}
}
