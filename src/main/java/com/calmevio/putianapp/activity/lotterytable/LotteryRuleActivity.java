/*
 * Loads and shows the lottery wheel's rules: a title, a text and an image scaled to the screen
 * width. initView captures display metrics, binds views, then loadRule posts an asynchronous
 * request; on success showRule fills the views and the image loader's completion callback sizes
 * the image and its margins. The content scroll view is shown only after valid rule data arrives,
 * and a -10 result code opens Login and closes this screen.
 */
package com.calmevio.putianapp.activity.lotterytable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.LotteryRuleBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.HashMap;

/**
 * 转盘规则
 */
public class LotteryRuleActivity extends BaseActivity implements View.OnClickListener
{
	private ImageView titleBackView;
	private ProgressBar titleProgressBar;
	private TextView titleNameView;
	private LinearLayout progressLayout;
	private ScrollView contentScroll;

	private TextView lotteryTimeView;// 活动时间
	private TextView ruleTextView;// 活动说明文字
	private ImageView ruleImageView;// 规则图片

	private DisplayImageOptions imageOptions;
	// 屏幕的分辨率值
	private DisplayMetrics metrics;
	/**
	 * Reference density for the margin values in showRule; margins are multiplied by density /
	 * baseDensity when the device density differs.
	 */
	private float baseDensity = 2.0f;
	/**
	 * Filled in initView from the display metrics before any image callback can read it.
	 */
	private float density = 0.0f;// 在程序开始时获取的屏幕分辨率值

	@Override
	protected void initView()
	{
		setContentView(R.layout.lottery_rule);
		metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// 获取屏幕原始分辨率密度值
		density = metrics.density;
		initTitleBar();
		bindViews();
		loadRule();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar()
	{
		// 标题
		titleBackView = (ImageView) findViewById(R.id.titlebarback_iv);
		titleBackView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UiUtils.closeActivity(LotteryRuleActivity.this);
			}
		});
		titleProgressBar = (ProgressBar) findViewById(R.id.titlebar_pb);
		titleNameView = (TextView) findViewById(R.id.titlename_tv);
	}

	/**
	 * 初始化图片选项及内容控件
	 */
	private void bindViews()
	{
		// The placeholder image stands in while loading, for an empty URI and on failure; RGB_565
		// uses 2 bytes per pixel instead of ARGB_8888's 4, and the image is cached in memory and
		// on disk.
		imageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loding)
				.showImageForEmptyUri(R.drawable.loding)
				.showImageOnFail(R.drawable.loding).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		contentScroll = (ScrollView) findViewById(R.id.bobing_sv);

		lotteryTimeView = (TextView) findViewById(R.id.lottery_time);
		ruleTextView = (TextView) findViewById(R.id.rule_tv);
		ruleImageView = (ImageView) findViewById(R.id.rule_iv);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

		}
	}

	/**
	 * 加载大转盘规则
	 */
	private void loadRule()
	{
		// No request parameters; only the interface name is passed to buildRequestParams.
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		ApiClient.postAsync(RequestEncoder.buildRequestParams(
				ServiceInterface.wheelRule, paramsMap),
				ServiceInterface.wheelRule,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response)
					{
						super.onSuccess(response);
						String responseResult = "";
						// Only non-empty responses are unicode-decoded; an empty or null body goes
						// straight to fromJson.
						if (!TextUtils.isEmpty(response))
						{
							responseResult = RequestEncoder
									.decodeUnicode(response);
						} else
						{
							responseResult = response;
						}

						ResultBO result = ApiHelper.fromJson(responseResult,
								ResultBO.class);
						if (result != null)
						{
							if (result.getResultId() == 1)
							{
								LotteryRuleBO ruleData = ApiHelper.fromJson(
										result.getResultData(),
										LotteryRuleBO.class);
								// On null rule data the progress layout is hidden but the content
								// stays hidden, leaving a blank screen.
								if (ruleData != null)
								{
									showRule(ruleData);
									progressLayout.setVisibility(View.GONE);
									contentScroll.setVisibility(View.VISIBLE);

								} else
								{
									progressLayout.setVisibility(View.GONE);
								}
							} else
							{
								progressLayout.setVisibility(View.GONE);
								UiUtils.showMessage(LotteryRuleActivity.this,
										result.getResultMsg());
								// Code -10 means not logged in: after the message, Login is opened
								// and this screen closed.
								if (result.getResultId() == -10)
								{// 没有登录
									UiUtils.startIntent(
											LotteryRuleActivity.this,
											new Intent(LotteryRuleActivity.this,
													Login.class));
									UiUtils.closeActivity(LotteryRuleActivity.this);
								}
							}
						} else
						{
							progressLayout.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(Throwable error, String content)
					{
						super.onFailure(error, content);
						progressLayout.setVisibility(View.GONE);
						UiUtils.showMessage(LotteryRuleActivity.this,
								"加载失败，请稍后重试");
					}
				});
	}

	private void showRule(LotteryRuleBO ruleData)
	{
		// Rule info is required; the title bar's progress bar is hidden and the title shown only
		// on this path, with a fallback text when the title is empty.
		if (ruleData != null && ruleData.rule_info != null)
		{
			titleProgressBar.setVisibility(View.GONE);
			titleNameView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(ruleData.rule_info.title))
			{
				titleNameView.setText(ruleData.rule_info.title);
			} else
			{
				titleNameView.setText("大转盘规则说明");
			}
			ruleTextView.setText(ruleData.rule_info.wheel_rule_text);
			App.imageLoader.displayImage(ruleData.rule_info.wheel_rule_img,
					ruleImageView, imageOptions,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1)
						{
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2)
						{

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap loadedImage)
						{
							LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							// 获取屏幕宽度的dip值
							float screenWidthDip = AppUtils.pxToDip(
									LotteryRuleActivity.this,
									metrics.widthPixels);
							// 由dip转换为px
							int mHeaderImageWidth = AppUtils.dipToPx(
									LotteryRuleActivity.this,
									(int) (screenWidthDip - 20.0f));// -item间隔左右各10dp
							float headerImageWidth = loadedImage.getWidth();
							float headerImageHeight = loadedImage.getHeight();
							// Height keeps the bitmap's aspect ratio: an 800x400 bitmap with a
							// 1020px target width gives 400 / (800 / 1020) = 510, truncated to
							// int.
							int mHeaderImageHeight = (int) (headerImageHeight / (headerImageWidth / mHeaderImageWidth));
							ivParams.width = mHeaderImageWidth;
							ivParams.height = mHeaderImageHeight;
							// 动态设置项目图片外边距
							int topMargin = 60, bottomMargin = 30;
							if (baseDensity != density)
							{
								// Compound assignment truncates back to int: at density 3.0 the
								// margins become 90 and 45, at density 1.5 they become 45 and 22.
								topMargin *= (density / baseDensity);
								bottomMargin *= (density / baseDensity);
							}
							ivParams.setMargins(0, topMargin, 0, bottomMargin);
							ivParams.gravity = Gravity.CENTER;
							ruleImageView.setLayoutParams(ivParams);
							// Bounds adjustment with these max sizes keeps the image within the
							// computed width and height.
							ruleImageView.setAdjustViewBounds(true);
							ruleImageView.setMaxWidth(mHeaderImageWidth);
							ruleImageView.setMaxHeight(mHeaderImageHeight);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1)
						{

						}
					});
		}
	}
}
