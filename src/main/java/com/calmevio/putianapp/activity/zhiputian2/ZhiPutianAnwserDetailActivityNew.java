/*
 * Shows one answer to a question, with its follow-up thread, and lets the asker accept the answer
 * while either the asker or the first answer's author posts text or photo follow-ups. initView
 * builds the views and reads the answer id. requestAnswerDetail fetches and decodes the detail,
 * and showAnswerDetail attaches the answer header and the list adapter. fillAnswerHead decides
 * whether the bottom bar is shown and which buttons it holds. Size changes of the root layout go
 * through the handler to swap the operator bar and the reply bar. postReply and onActivityResult
 * both feed PostAnswerTask, which shares replyContent, photoPaths and the static
 * SelectedPhotos.paths with the UI thread.
 */
package com.calmevio.putianapp.activity.zhiputian2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltezo.util.MediaStoreUpdater;
import com.caltezo.widget.loadDataLayout.LoadDataLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.personalcenter.PersonalCenterMainActivity;
import com.calmevio.putianapp.activity.photoalbumshow2.PhotoAlbumShowActivity;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.model.AnwserDetailBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ResultDataBO;
import com.calmevio.putianapp.observer.EmptyObserver;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.AppUtils.DensityUtils;
import com.calmevio.putianapp.util.ImageLoader2;
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.util.ImageUtil;
import com.calmevio.putianapp.util.KeyboardHeightWatcher;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.ResizeLayout;
import com.calmevio.putianapp.widget.CircularImage;
import com.calmevio.putianapp.widget.MessageDialog2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZhiPutianAnwserDetailActivityNew extends BaseActivity implements View.OnClickListener {
	/**
	 * One static cached pool shared by every instance; postReply runs PostAnswerTask on it on API
	 * 11 and later.
	 */
	private static ExecutorService threadPool = Executors.newCachedThreadPool();
	private Activity activity;
	private TextView titleText;
	private ServiceInterface service;
	private AnswerListAdapter answerAdapter;
	private ResizeLayout rootLayout;
	private RelativeLayout replyBarLayout;
	private LoadDataLayout loadDataLayout;
	private RelativeLayout answerReplyLayout;
	private ImageView photoButton;
	private ImageView questionImage;
	private EditText msgEdit;
	private Button sendButton;
	private LinearLayout operatorLayout;
	private TextView acceptText;
	private TextView operatorText;
	/**
	 * Taken from the "data" extra; -1 means no answer was passed, so no request is sent and
	 * postAnswer leaves answerId out of the map.
	 */
	private int answerId = -1;
	/**
	 * Set from detail.id in showAnswerDetail; postAnswer sends it as questionId, so it stays -1
	 * until the detail has loaded.
	 */
	private int questionId = -1;
	private RelativeLayout bottomLayout;
	/**
	 * Written by postReply on the UI thread before the task starts, then read by postAnswer on the
	 * worker thread and by handleResult for the new row.
	 */
	private String replyContent;
	private ListView listView;
	/**
	 * Last detail parsed by requestAnswerDetail; handleResult reads its answersList size to scroll
	 * after a post.
	 */
	private AnwserDetailBO detail;
	private CircularImage headAvatar;
	private TextView questionTitleText;
	private TextView questionReplyText;
	private TextView questionUserText;
	private TextView questionRewardText;
	private TextView questionTimeText;
	private TextView answerRewardText;
	private TextView answerTimeText;
	private TextView answerReplyText;
	private TextView answerContentText;
	private TextView authorNameText;
	private TextView questionCountText;
	/**
	 * Copied from SelectedPhotos.paths in onActivityResult, uploaded by postAnswer and cleared at
	 * the end of every handleResult, so photos are not sent again with the next text reply.
	 */
	private ArrayList<String> photoPaths = new ArrayList<String>();
	/**
	 * Filled once in initView; its widthPixels is the base for every image width computed below.
	 */
	private DisplayMetrics displayMetrics;
	/**
	 * Inflated once in initViews; fillQuestionHead writes the question title, stats and content
	 * into its child views.
	 */
	private View questionHeadView;
	/**
	 * Added as the ListView header in showAnswerDetail and filled by fillAnswerHead.
	 */
	private View answerHeadView;
	private LinearLayout questionContentLayout;
	private ImageView medalImage;
	private TextView visitCountText;
	private TextView acceptCountText;
	
	@Override
	protected void initView() {
		// The order matters: activity must be set before initViews, because initViews inflates the
		// headers through LayoutInflater.from(activity). loadData comes last, because it drives
		// loadDataLayout, which initViews looks up.
		setContentView(R.layout.activity_zhi_putian_anwser_detail_activity_new);
		displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		KeyboardHeightWatcher.attach(this);
		this.activity = this;
		initViews();
		loadData();
	}

	/**
	 * 读取回答id并请求详情
	 */
	private void loadData() {
		// Retry also comes here, so the id is re-read from the intent on every attempt; without
		// the extra nothing is requested.
		this.answerId = getIntent().getIntExtra("data", -1);
		if (this.answerId != -1) {
			requestAnswerDetail();
		}
	}

	// 初始化控件
	private void initViews() {
		this.rootLayout = (ResizeLayout)this.findViewById(R.id.main_layout);
		// A height drop is sent as 2 and any other change, including an equal height, as 1. The
		// handler then shows the reply bar for 2 and the operator bar for 1.
		this.rootLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				// 布局变矮（键盘弹出）为2，否则为1
				int change;
				if (h < oldh) {
					change = 2;
				} else {
					change = 1;
				}
				// The change goes through the handler's queue, so the visibility switch runs after
				// onResize returns instead of inside it.
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = change;
				handler.sendMessage(msg);
			}
		});
		this.loadDataLayout = (LoadDataLayout)this.findViewById(R.id.loadDataView);
		// Retry repeats the whole load, including the loading state and a fresh request.
		loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
			@Override
			public void onRetry(View view, int currentStatus) {
				loadData();
			}
		});
		this.titleText = (TextView)this.findViewById(R.id.zhi_anwser_detail_title_text_titlename);
		this.listView = (ListView)this.findViewById(R.id.zhi_anwser_detail_listview);
		this.photoButton = (ImageView)this.findViewById(R.id.zhi_anwser_detail_image_photo);
		this.msgEdit = (EditText)this.findViewById(R.id.zhi_anwser_detail_edit_msg);
		this.sendButton = (Button)this.findViewById(R.id.zhi_anwser_detail_btn_send);
		this.replyBarLayout = (RelativeLayout)this.findViewById(R.id.rl_reply);
		this.operatorLayout = (LinearLayout)this.findViewById(R.id.ll_operator);
		this.acceptText = (TextView)this.findViewById(R.id.tv_accept);
		this.acceptText.setOnClickListener(this);
		this.operatorText = (TextView)this.findViewById(R.id.tv_operator);
		this.operatorText.setOnClickListener(this);
		this.bottomLayout = (RelativeLayout)this.findViewById(R.id.zhi_anwser_detail_relative_bottom);
		
		this.findViewById(R.id.zhi_anwser_detail_title_image_back).setOnClickListener(this);
		this.photoButton.setOnClickListener(this);
		this.sendButton.setOnClickListener(this);
		// Inflated with a null parent, so the root's layout params from the XML are only resolved
		// once the view is attached as a list header.
		questionHeadView = LayoutInflater.from(activity).inflate(R.layout.zhi_putian_detail_head1, null);
		this.questionTitleText = (TextView)questionHeadView.findViewById(R.id.zhi_detail_head1_text_title);
		this.questionReplyText = (TextView)questionHeadView.findViewById(R.id.zhi_detail_head1_text_reply);
		this.questionUserText = (TextView)questionHeadView.findViewById(R.id.zhi_detail_head1_text_username);
		this.questionRewardText = (TextView)questionHeadView.findViewById(R.id.zhi_detail_head1_text_reward);
		this.questionTimeText = (TextView)questionHeadView.findViewById(R.id.zhi_detail_head1_text_time);
		this.questionContentLayout = (LinearLayout)questionHeadView.findViewById(R.id.zhi_detail_head1_linear_content);
		answerHeadView = LayoutInflater.from(activity).inflate(R.layout.zhi_putian_detail_head2, null);
		this.answerRewardText = (TextView)answerHeadView.findViewById(R.id.zhi_detail_head2_text_reward);
		this.answerContentText = (TextView)answerHeadView.findViewById(R.id.zhi_detail_head2_text_content);
		this.questionImage = (ImageView)answerHeadView.findViewById(R.id.zhi_detail_head2_image);
		this.headAvatar = (CircularImage)answerHeadView.findViewById(R.id.zhi_detail_head2_ima_head);
		this.authorNameText = (TextView)answerHeadView.findViewById(R.id.zhi_detail_head2_text_username);
		this.questionCountText = (TextView)answerHeadView.findViewById(R.id.zhi_detail_head2_text_questionnum);
		this.answerTimeText = (TextView)answerHeadView.findViewById(R.id.zhi_detail_head2_text_time);
		this.answerReplyText = (TextView)answerHeadView.findViewById(R.id.zhi_detail_head2_text_reply);
		this.answerReplyLayout = (RelativeLayout)answerHeadView.findViewById(R.id.zhi_detail_head2_relative_reply);
		this.medalImage = (ImageView)answerHeadView.findViewById(R.id.iv_xunzhang_zhi_detail_head2);
		this.visitCountText = (TextView)answerHeadView.findViewById(R.id.tv_visit_numzhi_detail_head2);
		this.acceptCountText = (TextView)answerHeadView.findViewById(R.id.zhi_detail_head2_text_acceptnum);
	}
	
	/**
	 * 请求回答详情
	 */
	private void requestAnswerDetail() {
		// The loading state is shown before the async post; onSuccess always switches to content
		// first and may then move on to empty, login-required or error.
		loadDataLayout.showLoading();
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("answerId", this.answerId);
		service = ServiceInterface.getAnswerDetail;
		String _dataString = RequestEncoder.encode(service, maps);
		ApiClient.postAsync(_dataString, service, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				loadDataLayout.showContent();
				// Only a non-empty body is decoded; an empty one goes to fromJson unchanged, and a
				// null ResultBO shows the error state.
				content = !TextUtils.isEmpty(content) ? RequestEncoder.decode(content) : content;
				ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
				if (result != null) {
					// Result ids: 1 means data, 0 means empty, -10 means login is needed. For -10
					// the screen shows the message, opens Login and closes itself. Any other id
					// leaves the layout in the content state set above.
					if (result.getResultId()==1) {
						String datas = result.getResultData();
						JsonParser parser = new JsonParser();
						// Result data must be a JSON array. Only the first element is used, and an
						// empty array shows the empty state.
						JsonArray array = (JsonArray)parser.parse(datas);
						if (array.size() == 0) {
							loadDataLayout.showEmpty();
							return;
						}
						// Only the first array element is used; it is turned back into a JSON
						// string so ApiHelper can map it onto AnwserDetailBO.
						JsonElement element = array.get(0);
						datas = element.toString();
						detail = ApiHelper.fromJson(datas, AnwserDetailBO.class);
						if (detail != null) {
							showAnswerDetail(detail);
						} else {
							loadDataLayout.showEmpty();
						}
					} else if (result.getResultId() == 0) {
						loadDataLayout.showEmpty();
					} else if (result.getResultId() == -10) {
						loadDataLayout.showLoginRequired();
						UiUtils.showMessage(activity, result.getResultMsg());
						UiUtils.startIntent(activity, new Intent(activity, Login.class));
						UiUtils.closeActivity(activity);
					}
				} else {
					loadDataLayout.showError();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
				loadDataLayout.showError();
			}
		});
	}
	
	/**
	 * 显示回答详情
	 */
	@SuppressLint("NewApi")
	protected void showAnswerDetail(final AnwserDetailBO detail) {
		// The header is added before setAdapter, which ListView requires before Android 4.4. The
		// adapter gets the asker id, the question state, this answer id and the anonymity flag,
		// together with the answer list.
		this.titleText.setText("追问详情");
		this.questionId = detail.id;
		this.listView.addHeaderView(answerHeadView);
		fillAnswerHead(detail);
		this.answerAdapter = new AnswerListAdapter(detail.answersList, activity, displayMetrics, detail.questionState, detail.userId, answerId, detail.question_isanonymous);
		this.listView.setAdapter(answerAdapter);
	}
	
	/**
	 * 填充提问头
	 * @param detail
	 */
	protected void fillQuestionHead(final AnwserDetailBO detail) {
		// 如果问题状态为关闭，则隐藏用户操作栏
		if (detail.questionState == 0 && App.currentUser != null && (detail.answersList.get(0).userId == App.currentUser.getUserId() || App.currentUser.getUserId() == detail.userId)) {
			this.bottomLayout.setVisibility(View.VISIBLE);
		} else {
			this.bottomLayout.setVisibility(View.GONE);
		}
		
		// The content text is added at once, but the photo's ImageView is only added on load
		// completion, so it lands after any pic_list items added synchronously below.
		if(!TextUtils.isEmpty(detail.questionPhoto) && App.loadImages){
			TextView item = new TextView(this);
			item.setTextColor(0xff333333);
			item.setTextSize(13);
			item.setText(detail.content);
			
			questionContentLayout.addView(item);
			final ImageView addImage = new ImageView(this);
			ImageLoaderHelper.displayImageWithListener(detail.questionPhoto, addImage, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					DebugLogger.verbose("onLoadingFailed", "onLoadingFailed");
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					DebugLogger.verbose("onLoadingComplete", "complete");
					LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// The target width is the screen width minus 20dp; the height keeps the
					// bitmap's aspect ratio plus a 5dp pad. With actualImageWidth 1020 and a
					// 2040×1500 bitmap, scale is 2.0 and the height is 750 plus the pad.
					float widthdp = AppUtils.pxToDip(activity, displayMetrics.widthPixels);
					widthdp = widthdp-20;
					int actualImageWidth = AppUtils.dipToPx(activity, (int)widthdp);
					
					// 以下从原始尺寸压缩到自定义尺寸
					float loadedImageWidth = loadedImage.getWidth();
					float loadedImageHeight = loadedImage.getHeight();
					DebugLogger.debug("putian", "loadedImageWidth"+loadedImageWidth);
					DebugLogger.debug("putian", "loadedImageHeight"+loadedImageHeight);
					float scale = loadedImageWidth / actualImageWidth;
					DebugLogger.debug("putian", "scale"+scale);
					int actualImageHeight = (int)(loadedImageHeight / scale) + AppUtils.dipToPx(activity, 5);
					imageLayoutParams.width = actualImageWidth;
					imageLayoutParams.height = actualImageHeight;

					DebugLogger.debug("putian", "addImageWidth"+actualImageWidth);
					DebugLogger.debug("putian", "addImageHeight"+actualImageHeight);
					
					// These margins are raw pixels, unlike the dp-converted margins fillAnswerHead
					// uses for its image.
					imageLayoutParams.setMargins(0, 5, 0, 0);
					addImage.setLayoutParams(imageLayoutParams);
					addImage.setAdjustViewBounds(true);
					addImage.setMaxWidth(actualImageWidth);
					addImage.setMaxHeight(actualImageHeight);
					questionContentLayout.addView(addImage);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					DebugLogger.verbose("onLoadingCancelled", "onLoadingCancelled");
				}
			});
		}
		// 渲染配图及说明
		if (detail.pic_list != null && detail.pic_list.size() > 0 && App.loadImages) {
			for (int i=0; i<detail.pic_list.size(); i++) {
				final AnwserDetailBO.PicBO picBO = detail.pic_list.get(i);
				if (!TextUtils.isEmpty(picBO.pic_url)) {
					ImageView speciaImage = new ImageView(this);
					LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					float widthdp = AppUtils.pxToDip(activity, displayMetrics.widthPixels);
					widthdp = widthdp - 20;
					//宽高使用约束模式显示,宽度固定,高度根据图片原始比例动态显示
					int actualImageWidth = AppUtils.dipToPx(activity, (int)widthdp);
					// 以下从原始尺寸压缩到自定义尺寸
					float loadedImageWidth = picBO.pic_width;
					float loadedImageHeight = picBO.pic_height;
					// With pic_width 600, pic_height 400 and actualImageWidth 1020, scale is about
					// 0.588 and the height is 680 plus 5dp.
					float scale = loadedImageWidth / actualImageWidth;
					int actualImageHeight = (int) (loadedImageHeight / scale)
							+ AppUtils.dipToPx(activity, 5);
					imageLayoutParams.width = actualImageWidth;
					imageLayoutParams.height = actualImageHeight;
					imageLayoutParams.setMargins(0, 5, 0, 0);
					speciaImage.setLayoutParams(imageLayoutParams);
					speciaImage.setAdjustViewBounds(true);
					speciaImage.setMaxWidth(actualImageWidth);
					speciaImage.setMaxHeight(actualImageHeight);
					speciaImage.setScaleType(ImageView.ScaleType.FIT_XY);
					speciaImage.setImageResource(R.drawable.loding_gray);
					speciaImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A module of 999 makes the picture inert; any other value is handed
							// to jumpToModule with the relation id and link URL.
							if (picBO.module != 999) {
								//跳转模块
								AppUtils.jumpToModule(activity, picBO.module, picBO.relation_id,
										picBO.link_url, "", "", "", false);
							}
						}
					});
					questionContentLayout.addView(speciaImage);
					ImageLoaderHelper.displayImage2(picBO.pic_url, speciaImage);
				}
				if (!TextUtils.isEmpty(picBO.pic_desc)) {
					AppUtils.appendRichText(activity, questionContentLayout, picBO.pic_desc, 14);
				}
			}
		}
		this.questionTitleText.setText(detail.title);
		this.questionReplyText.setText(detail.replyCount+"个回答");
		// Renders as name(N次发问，M次采纳), using the asker's question and acceptance totals.
		this.questionUserText.setText(detail.userName+"("+detail.totalAskQuestionCount+"次发问，"+detail.totalAcceptCount+"次采纳)");
		this.questionRewardText.setText(detail.reward+"个惠币");
		this.questionTimeText.setText(detail.create_time);
		this.questionUserText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (detail != null) {
					// The isOwnCenter flag is cleared before the asker's personal center opens
					// with their userId as member_id.
					App.isOwnCenter = false;
					Intent intent = new Intent(activity,PersonalCenterMainActivity.class);
					intent.putExtra("member_id", detail.userId);
					UiUtils.startIntent(activity, intent);
				}
			}
		});
	}
	
	/**
	 * 填充回答头
	 * @param answerDetail
	 */
	private void fillAnswerHead(final AnwserDetailBO answerDetail) {
		// 如果问题状态为关闭，则隐藏用户操作栏
		if (answerDetail.questionState == 0 && App.currentUser != null && (answerDetail.answersList.get(0).userId == App.currentUser.getUserId() || answerDetail.userId == App.currentUser.getUserId())) {
			this.bottomLayout.setVisibility(View.VISIBLE);
			// 如果当前登录用户是提问人则显示采纳按钮和追问按钮，否则只显示追答按钮
			if (App.currentUser.getUserId() == answerDetail.userId) {
				this.acceptText.setVisibility(View.VISIBLE);
				this.operatorText.setBackgroundResource(R.drawable.input_btn_blue_half);
				this.operatorText.setText("追问");
			} else if (answerDetail.answersList.get(0).userId == App.currentUser.getUserId()) {
				this.acceptText.setVisibility(View.GONE);
				this.operatorText.setBackgroundResource(R.drawable.input_btn_blue);
				this.operatorText.setText("追答");
			}
		} else {
			this.bottomLayout.setVisibility(View.GONE);
		}
		// The question photo goes into the answer header's questionImage and is resized on
		// completion the same way as in fillQuestionHead, but with 15dp side margins and a 10dp
		// top margin. Without a photo, or with image loading off, the view is hidden.
		if(!TextUtils.isEmpty(answerDetail.questionPhoto) && App.loadImages){
			ImageLoaderHelper.displayImageWithListener(answerDetail.questionPhoto, this.questionImage, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					DebugLogger.verbose("onLoadingFailed", "onLoadingFailed");
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					DebugLogger.verbose("onLoadingComplete", "complete");
					LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					float widthdp = AppUtils.pxToDip(activity, displayMetrics.widthPixels);
					widthdp = widthdp-20;
					int actualImageWidth = AppUtils.dipToPx(activity, (int)widthdp);
					
					// 以下从原始尺寸压缩到自定义尺寸
					float loadedImageWidth = loadedImage.getWidth();
					float loadedImageHeight = loadedImage.getHeight();
					DebugLogger.debug("putian", "loadedImageWidth"+loadedImageWidth);
					DebugLogger.debug("putian", "loadedImageHeight"+loadedImageHeight);
					
					float scale = loadedImageWidth / actualImageWidth;
					DebugLogger.debug("putian", "scale"+scale);
					
					int actualImageHeight = (int)(loadedImageHeight / scale) + AppUtils.dipToPx(activity, 5);

					imageLayoutParams.width = actualImageWidth;
					imageLayoutParams.height = actualImageHeight;

					DebugLogger.debug("putian", "addImageWidth"+actualImageWidth);
					DebugLogger.debug("putian", "addImageHeight"+actualImageHeight);
					
					imageLayoutParams.setMargins(DensityUtils.dpToPx(activity, 15.0F), DensityUtils.dpToPx(activity, 10.0F), DensityUtils.dpToPx(activity, 15.0F), 0);
					questionImage.setLayoutParams(imageLayoutParams);
					questionImage.setAdjustViewBounds(true);
					questionImage.setMaxWidth(actualImageWidth);
					questionImage.setMaxHeight(actualImageHeight);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					DebugLogger.verbose("onLoadingCancelled", "onLoadingCancelled");
				}
			});
		} else {
			this.questionImage.setVisibility(View.GONE);
		}
		// When is_admin is 0 the avatar loads from userAvatar, using placeholder and fallback
		// drawables. Any other value shows the default head drawable, and the name click below
		// does nothing.
		if (answerDetail.is_admin == 0) {
			ImageLoaderHelper.displayImageWithPlaceholders(answerDetail.userAvatar, this.headAvatar,R.drawable.loding_gray,R.drawable.touxiang_xiangqing);
		} else {
			this.headAvatar.setImageResource(R.drawable.touxiang_xiangqing);
		}
		// The answer-reply block in this header is always hidden on this screen.
		this.answerReplyLayout.setVisibility(View.GONE);
		this.answerContentText.setText(answerDetail.content);
		this.authorNameText.setText(answerDetail.userName);
		this.questionCountText.setText(answerDetail.totalAskQuestionCount+"次");
		this.answerRewardText.setText("悬赏" + answerDetail.reward+"惠币");
		this.answerTimeText.setText(answerDetail.create_time);
		if(!TextUtils.isEmpty(answerDetail.medal_img_url)) {
			medalImage.setVisibility(View.VISIBLE);
			ImageLoader2.displayImage(activity, answerDetail.medal_img_url, medalImage);
		} else {
			medalImage.setVisibility(View.GONE);
		}
		
		// The visit count is formatted by MediaStoreUpdater.formatCount before the 浏览 prefix is
		// added.
		this.visitCountText.setText("浏览"+MediaStoreUpdater.formatCount(answerDetail.visitNum));
		this.acceptCountText.setText(answerDetail.totalAcceptCount+"次");
		this.authorNameText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (answerDetail != null && answerDetail.is_admin == 0) {
					App.isOwnCenter = false;
					Intent intent = new Intent(activity, PersonalCenterMainActivity.class);
					intent.putExtra("member_id", answerDetail.userId);
					UiUtils.startIntent(activity, intent);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 99 matches the picker started from the photo button. A result of 9999 with
		// a capturePath adds the camera shot to the shared SelectedPhotos.paths.
		String CapturePath = null;
		switch (requestCode) {
			case 99: {
				if (resultCode == 9999 && data != null) {
					try {
						CapturePath = data.getStringExtra("capturePath");
						if (!TextUtils.isEmpty(CapturePath)) {
							SelectedPhotos.paths.add(CapturePath);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// This runs for any result code under 99: whatever SelectedPhotos.paths holds is
				// copied and sent as a photo-only reply, and nothing is sent when the list is
				// empty.
				photoPaths.clear();
				photoPaths.addAll(SelectedPhotos.paths);
				if (photoPaths.size() > 0) {
					postReply(true);
				}
			} break;
		} 
	}
	
	// 注册点击事件
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 返回
		case R.id.zhi_anwser_detail_title_image_back:
			UiUtils.closeActivity(this);
			break;
		// 发布消息
		case R.id.zhi_anwser_detail_btn_send:
			postReply(false);
			break;
		// 发布图片
		case R.id.zhi_anwser_detail_image_photo:
			// Only a logged-in user with a positive id may pick photos. RxPermissions emits a
			// single Boolean that is true only if the camera and both storage permissions are
			// granted.
			if (App.currentUser != null && App.currentUser.getUserId() > 0) {
				new RxPermissions(activity).request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, 
		                Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new EmptyObserver() {
		            @Override
		            public void onNext(Object value) {
		            	onPermissionResult((Boolean) value);
		            }
		    		public void onPermissionResult(Boolean permission) {
		    			if (permission) {
			            	// One photo per pick. The shared selection is cleared first so an
			            	// earlier pick is not uploaded again, then the picker opens with
			            	// issend set and request code 99.
			            	App.photoPickLimit = 1;
			        		if (SelectedPhotos.paths != null) {
			        			SelectedPhotos.paths.clear();
			        		}
			        		Intent addPhotoIntent = new Intent(activity, PhotoAlbumShowActivity.class);
			        		addPhotoIntent.putExtra("issend", true);
			        		UiUtils.startIntentForResult(activity, addPhotoIntent, 99);
		    			} else {
		        			UiUtils.showMessage(activity, activity.getString(R.string.permission_err, "照相机相关"));
		        		}
		    		}
		    	});
			} else {
				Intent intent = new Intent(activity, Login.class);
				UiUtils.startIntent(activity, intent);
				UiUtils.showMessage(activity, "请先登录");
			}
			break;
		case R.id.tv_operator:
			// Swaps the operator bar for the reply bar and opens the keyboard; the keyboard's
			// resize then reaches the handler, which keeps the same bars visible.
			operatorLayout.setVisibility(View.GONE);
			replyBarLayout.setVisibility(View.VISIBLE);
			msgEdit.requestFocus();
			UiUtils.toggleKeyboardIfActive(activity);
			break;
			
		// 采纳最佳答案
		case R.id.tv_accept:
			// The confirm label 确定 sits on the builder's negative button, so that button calls
			// acceptAnswer; 取消 on the positive button only closes the dialog.
			MessageDialog2.Builder builder = new MessageDialog2.Builder(activity);
			builder.setMessage("是否采纳为最佳答案！")
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					acceptAnswer();
				}}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}});
			builder.create().show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 采纳回答
	 */
	private void acceptAnswer() {
		// Posts answerId to adoptAnswer. On id 1 the adapter switches to mode 1, the first answer
		// row is marked accepted, the bottom bar is hidden and the static App.answerAdopted flag
		// is raised. On -10 Login opens but, unlike the detail load, this screen stays open.
		showLoading();
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("answerId", answerId);
		ServiceInterface service = ServiceInterface.adoptAnswer;
		String _dataString = RequestEncoder.encode(service, maps);
		ApiClient.postAsync(_dataString, service, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				dismissLoading();
				content = !TextUtils.isEmpty(content) ? RequestEncoder.decode(content) : content;
				ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
				if (result != null) {
					if (result.getResultId() == 1) {
						UiUtils.showMessage(activity, "采纳成功");
						answerAdapter.setMode(1);
						AnwserDetailBO.AnswerBO bo = answerAdapter.getAnswer(0);
						bo.isAccept = 1;
						answerAdapter.notifyDataSetChanged();
						bottomLayout.setVisibility(View.GONE);
						App.answerAdopted = true;
					} else if (result.getResultId() == 0) {
						UiUtils.showMessage(activity, result.getResultMsg());
					} else if (result.getResultId() == -10) {
						UiUtils.showMessage(activity, result.getResultMsg());
						UiUtils.startIntent(activity, new Intent(activity, Login.class));
					}
				} else {
					UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dismissLoading();
				UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
			}
		});
	}
	
	/**
	 * 发表回复信息
	 * @param isPhotoPost
	 */
	private void postReply(boolean isPhotoPost) {
		// A photo post sends empty content and ignores the edit box. A text post sends the trimmed
		// text. The empty check fails only when the text is empty and no photo is queued.
		if (!isPhotoPost) {
			replyContent = msgEdit.getText().toString().trim();
		} else {
			replyContent = "";
		}
		if (App.currentUser != null && App.currentUser.getUserId()> 0) {
			if (TextUtils.isEmpty(replyContent) && photoPaths.size() == 0) {
				UiUtils.showMessage(activity, "不能发送空信息！");
			} else {
				UiUtils.hideKeyboard(msgEdit);
				// executeOnExecutor exists only from API 11, so older devices fall back to
				// execute; newer ones use the shared cached pool.
				if(Build.VERSION.SDK_INT < 11){
					new PostAnswerTask(activity, R.string.posting_data, R.string.posting_data_fail).execute();
				} else {
					new PostAnswerTask(activity, R.string.posting_data, R.string.posting_data_fail).executeOnExecutor(threadPool);
				}
			}
		} else {
			Intent intent = new Intent(activity, Login.class);
			UiUtils.startIntent(activity, intent);
			UiUtils.showMessage(activity, "请先登录");
		}
	}
	
	/**
	 * Wraps the upload in LoadingTask with progress and failure message ids: doInBackground calls
	 * postAnswer off the UI thread, and onResult passes the returned ResultBO to handleResult.
	 */
	private class PostAnswerTask extends LoadingTask {
		public PostAnswerTask(Context context, int progressMsgId, int failMsgId) {
			super(context, progressMsgId, failMsgId);
		}
		@Override
		protected Object doInBackground(Object[] params) {
			return postAnswer(params);
		}
		@Override
		public void onResult(Object result) {
			handleResult((ResultBO)result);
		}
		
		/**
		 * On success it shows the server message, adding +N经验值 when experience_num is non-zero. It
		 * then appends a local row built from the current user: img_url is the local path of the
		 * first photo, or else content is the text. Any exception while building the row,
		 * including a null data object, is caught and printed, so the message can appear without a
		 * new row.
		 */
		public void handleResult(ResultBO result){
			if (result != null) {
				if (result.getResultId()== 1) {
					// 显示成功
					try {
						ResultDataBO data = ApiHelper.fromJson(result.getResultData(), ResultDataBO.class);
						if (data != null && data.experience_num !=0) {
							UiUtils.showMessage(activity, result.getResultMsg()+"，+"+data.experience_num+"经验值");
						} else {
							UiUtils.showMessage(activity, result.getResultMsg());
						}
						AnwserDetailBO answerDetail = new AnwserDetailBO();
						AnwserDetailBO.AnswerBO bo = answerDetail.new AnswerBO();
						bo.userId = data.answer_id;
						bo.userAvatar = App.currentUser.getUserAvatar();
						bo.userName = App.currentUser.getUserName();
						bo.userLevel = App.currentUser.getUserLevel();
						if (photoPaths.size() > 0) {
							bo.img_url = photoPaths.get(0);
						} else {
							bo.content = replyContent;
						}
						msgEdit.setText("");
						answerAdapter.addAnswer(bo);
						listView.setSelection(detail.answersList.size() -1);
						// Raises a static flag on the question detail screen so that it reloads
						// its answers.
						ZhiPutianDetailActivityNew.needRefreshAnswers = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The shared selection is cleared only on success, while photoPaths is cleared
					// after every outcome.
					if (SelectedPhotos.paths != null) {
						SelectedPhotos.paths.clear();
					}
				} else {
					// 显示失败 
					UiUtils.showMessage(activity, result.getResultMsg());
					// Every non-1 id shows the server message; only -10 also opens Login.
					if (result.getResultId() == -10) {
						UiUtils.startIntent(activity, new Intent(activity, Login.class));
					}
				}
				
			} else {
				// 服务器不响应
				UiUtils.showMessage(activity, "服务器繁忙，请重试！");
			}
			photoPaths.clear();
		}
		
		/**
		 * Runs on the worker thread and blocks on a multipart post. Each photo is compressed at
		 * quality 70 into a file named from the current millis plus its extension and keyed
		 * attachs0, attachs1 and so on. A photo whose compression throws or returns null is left
		 * out, and its index is skipped.
		 */
		protected ResultBO postAnswer(Object... params) {
			HashMap<String, Object> maps = new HashMap<String, Object>();
			maps.put("questionId", questionId);
			if (answerId != -1) {
				maps.put("answerId", answerId);
			}
			maps.put("content", replyContent);
			
			Map<String, File> fileMap = new HashMap<String,File>();
			//压缩图片
			String compresPath = null;
			if (photoPaths.size() > 0) {
				for (int i = 0; i < photoPaths.size(); i++) {
					String extension = ImageUtil.getImageExtension(photoPaths.get(i));
					compresPath = null;
					try {
						compresPath = ImageUtil.compressImage(photoPaths.get(i), System.currentTimeMillis()+"." + extension, 70);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					if (compresPath != null) {
						fileMap.put("attachs"+i, new File(compresPath));
					}
				}
			}
			ServiceInterface service = ServiceInterface.postAskOrAnswer;
			String url = ApiClient.buildUrl(service);
			String jsonTreansferData = RequestEncoder.encode(service, maps);
			String response = ApiHelper.postMultipart(url, jsonTreansferData, fileMap);
			// An empty response only dismisses the progress dialog, on the UI thread; the null
			// result that follows makes handleResult report a busy server.
			if (TextUtils.isEmpty(response)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				});
			}
			response = !TextUtils.isEmpty(response) ? RequestEncoder.decode(response) : response;
			ResultBO result = ApiHelper.fromJson(response, ResultBO.class);
			//删除压缩生成的临时文件
			Set<Map.Entry<String, File>> set = fileMap.entrySet();
			for (Map.Entry<String, File> entry: set) {
				if (entry != null) {
				File file = entry.getValue();
				file.delete();
				}
			}
			fileMap.clear();
			return result;
		}
	}
	
	/**
	 * Created in a field initializer on the UI thread, so messages run there. Only what 1 from the
	 * resize listener is handled: arg1 2 (layout shrank, keyboard up) shows the reply bar, and
	 * arg1 1 restores the operator bar.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (msg.arg1 == 1) {
					operatorLayout.setVisibility(View.VISIBLE);
					replyBarLayout.setVisibility(View.GONE);
				} else if (msg.arg1 == 2) {
					operatorLayout.setVisibility(View.GONE);
					replyBarLayout.setVisibility(View.VISIBLE);
				} 
			} 
			super.handleMessage(msg);
		}
	};
}
