/*
 * Shows a bottom popup of share targets, with optional collect and report items. The caller passes
 * one click listener, which handles some targets, cancel, collect and report, and a touch listener
 * for the top image. The QQ, QQ zone, copy and Sina targets are routed to this class's own
 * onClick, which copies the link or starts one of three share activities chosen by activityType,
 * then dismisses the popup. setShareInfo must run before those targets are tapped, because onClick
 * reads the stored fields.
 */
package com.calmevio.putianapp.activity.showputian;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ShareActivity;
import com.calmevio.putianapp.activity.bobing.BobingShareActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryShareActivity;
import com.calmevio.putianapp.util.ToastUtils;
import com.calmevio.putianapp.util.UiUtils;

public class ShowPutianSharePopup extends PopupWindow implements View.OnClickListener {

	private View contentView;
	/**
	 * Used as the context for intents and for the clipboard and inflater services.
	 */
	private Activity activity;
	// share info
	private int activityType, type, module;
	/**
	 * Filled by setShareInfo. Until then the strings are null and the ints are zero, and onClick
	 * sends them as they are.
	 */
	private String shareTitle, shareContent, imageUrl, linkUrl;
	private int storeId, isSend;

	// share
	private ImageView topImage;
	private LinearLayout qqLayout, qqZoneLayout, copyLayout, sinaLayout,
			weixinFriendLayout, weixinLayout, tencentLayout, duanxinLayout;
	// collect
	private LinearLayout collectReportLayout;
	private RelativeLayout collectLayout;
	private ImageView collectIcon;
	private TextView collectText;
	private TextView collectAddText;
	// report
	private LinearLayout reportLayout, cancelLayout;

	public ShowPutianSharePopup(Activity activity, View.OnClickListener listener, View.OnTouchListener listener2, boolean showReport) {
		super(activity);
		this.activity = activity;
		// Inflated with no parent; the popup's width and height are set explicitly further down.
		this.contentView = ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.show_putian_bottom_popup_window, null);

		this.topImage = (ImageView) this.contentView.findViewById(R.id.top_iv);
		this.qqLayout = (LinearLayout) this.contentView
				.findViewById(R.id.layout_qq);
		this.qqLayout.setOnClickListener(this);
		this.qqZoneLayout = (LinearLayout) this.contentView
				.findViewById(R.id.layout_qqzone);
		this.qqZoneLayout.setOnClickListener(this);
		this.copyLayout = (LinearLayout) this.contentView
				.findViewById(R.id.layout_copy);
		this.copyLayout.setOnClickListener(this);
		this.sinaLayout = (LinearLayout) this.contentView
				.findViewById(R.id.layout_sina);
		this.weixinFriendLayout = (LinearLayout) this.contentView
				.findViewById(R.id.layout_weixinFriend);
		this.weixinLayout = (LinearLayout) this.contentView
				.findViewById(R.id.layout_weixin);
		this.tencentLayout = (LinearLayout) this.contentView
				.findViewById(R.id.layout_tencent);
		this.duanxinLayout = (LinearLayout) this.contentView
				.findViewById(R.id.layout_duanxin);
		this.collectReportLayout = (LinearLayout) this.contentView
				.findViewById(R.id.collect_report_layout);
		this.collectLayout = (RelativeLayout) this.contentView
				.findViewById(R.id.collect_layout);
		this.collectIcon = (ImageView) this.contentView
				.findViewById(R.id.collect_iv);
		this.collectText = (TextView) this.contentView
				.findViewById(R.id.collect_tv);
		this.collectAddText = (TextView) this.contentView
				.findViewById(R.id.collect_add_tv);
		this.reportLayout = (LinearLayout) this.contentView
				.findViewById(R.id.report_layout);
		this.cancelLayout = (LinearLayout) this.contentView
				.findViewById(R.id.cancel_layout);

		// Touch events on the top image go to the caller's second listener.
		this.topImage.setOnTouchListener(listener2);
		this.sinaLayout.setOnClickListener(this);
		this.weixinFriendLayout.setOnClickListener(listener);
		this.weixinLayout.setOnClickListener(listener);
		this.tencentLayout.setOnClickListener(listener);
		this.duanxinLayout.setOnClickListener(listener);
		// When showReport is false, the collect and report items are hidden and get no listener.
		if (true == showReport) {
			this.collectReportLayout.setVisibility(View.VISIBLE);
			this.reportLayout.setOnClickListener(listener);
			this.collectLayout.setOnClickListener(listener);
		} else {
			this.collectReportLayout.setVisibility(View.GONE);
		}
		this.cancelLayout.setOnClickListener(listener);
		// With clipping off, the popup may extend past the screen edges.
		setClippingEnabled(false);

		this.setContentView(this.contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and given a non-null transparent background, so outside touches and the back
		// key can dismiss it.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		this.setBackgroundDrawable(new ColorDrawable(0));
	}

	/**
	 * Repeats the constructor's collect and report setup so the caller can change it later.
	 * Listeners are replaced only when showReport is true.
	 */
	public void showCollectReport(boolean showReport, View.OnClickListener listener) {
		if (true == showReport) {
			this.collectReportLayout.setVisibility(View.VISIBLE);
			this.reportLayout.setOnClickListener(listener);
			this.collectLayout.setOnClickListener(listener);
		} else {
			this.collectReportLayout.setVisibility(View.GONE);
		}
	}

	public void setShareInfo(int activityType, int type, int module,
			String shareTitle, String shareContent, String imageUrl,
			String linkUrl, int storeId, int isSend) {
		this.activityType = activityType;
		this.type = type;
		this.module = module;
		this.shareTitle = shareTitle;
		this.shareContent = shareContent;
		this.imageUrl = imageUrl;
		this.linkUrl = linkUrl;
		this.storeId = storeId;
		this.isSend = isSend;
	}

	/**
	 * Only an exact match with "收藏" gives the empty star and dark text. Any other string, null
	 * included, gives the full star and accent color.
	 */
	public void setCollectState(String string, boolean animator) {
		if ("收藏".equals(string)) {
			this.collectIcon.setImageResource(R.drawable.dialog_icon_star);
			collectText.setTextColor(Color.parseColor("#ff2a293b"));
		} else {
			this.collectIcon.setImageResource(R.drawable.dialog_icon_star_full);
			collectText.setTextColor(Color.parseColor("#553FD4"));
			// The add label is made visible, its scale springs from 0 toward 1, and at the same
			// time its alpha fades from 1 to 0 over 1000 ms.
			if (animator) {
				collectAddText.setVisibility(View.VISIBLE);
				Spring spring = SpringSystem.create().createSpring();
				SpringConfig config = SpringConfig.fromBouncinessAndSpeed(10, 8);
				spring.setSpringConfig(config);

				spring.addListener(new SimpleSpringListener() {
					@Override
					public void onSpringUpdate(Spring spring) {
						float value = (float) spring.getCurrentValue();
						// Mapping 0..1 onto 0..1 passes the spring value through unchanged as the
						// scale.
						float targetScale = (float) SpringUtil
								.mapValueFromRangeToRange(value, 0d, 1d, 0d, 1d);
						/*
						 * 设置提示文字的缩放比例
						 */
						collectAddText.setScaleX(targetScale);
						collectAddText.setScaleY(targetScale);
					}
				});

				ValueAnimator animator2 = ObjectAnimator.ofFloat(1.0f, 0.0f);
				animator2.setDuration(1000);
				animator2
						.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

							@Override
							public void onAnimationUpdate(ValueAnimator valueAnimator) {
								collectAddText.setAlpha((Float) valueAnimator
										.getAnimatedValue());
							}
						});
				spring.setEndValue(1d);
				animator2.start();
			}
		}
		// The label text is set last, for both states.
		this.collectText.setText(string);
	}

	/**
	 * Hides only the report item; the collect item keeps its visibility.
	 */
	public void hideReportLayout() {
		this.reportLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.layout_qq:
			// activityType 2 picks LotteryShareActivity and 1 picks BobingShareActivity; any other
			// value picks ShareActivity.
			if (activityType == 2) {
				intent = new Intent(activity, LotteryShareActivity.class);
			} else if (activityType == 1) {
				intent = new Intent(activity, BobingShareActivity.class);
			} else {
				intent = new Intent(activity, ShareActivity.class);
			}
			intent.putExtra("type", type);
			intent.putExtra("module", module);
			intent.putExtra("title", shareTitle);
			// The title is sent under both "title" and "mShareTitle".
			intent.putExtra("mShareTitle", shareTitle);
			intent.putExtra("mContent", shareContent);
			intent.putExtra("imageurl", imageUrl);
			intent.putExtra("linkurl", linkUrl);
			intent.putExtra("store_id", storeId);
			intent.putExtra("isSend", isSend);
			// share_type is the only extra that differs between share targets. Each case passes
			// its own string: "6", "7", "1", "3" or "5".
			intent.putExtra("share_type", "6");
			UiUtils.startIntent(activity, intent);
			break;
		case R.id.layout_qqzone:
			if (activityType == 2) {
				intent = new Intent(activity, LotteryShareActivity.class);
			} else if (activityType == 1) {
				intent = new Intent(activity, BobingShareActivity.class);
			} else {
				intent = new Intent(activity, ShareActivity.class);
			}
			intent.putExtra("type", type);
			intent.putExtra("module", module);
			intent.putExtra("title", shareTitle);
			intent.putExtra("mShareTitle", shareTitle);
			intent.putExtra("mContent", shareContent);
			intent.putExtra("imageurl", imageUrl);
			intent.putExtra("linkurl", linkUrl);
			intent.putExtra("store_id", storeId);
			intent.putExtra("isSend", isSend);
			intent.putExtra("share_type", "7");
			UiUtils.startIntent(activity, intent);
			break;
		case R.id.layout_copy:
			ClipboardManager cmb = (ClipboardManager) activity
					.getSystemService(Activity.CLIPBOARD_SERVICE);
			// Copies linkUrl as plain text with a null label. A null link is passed on as is.
			cmb.setPrimaryClip(ClipData.newPlainText(null, linkUrl));
			ToastUtils.showToast("复制成功");
			break;
		case R.id.layout_sina:
			if (activityType == 2) {
				intent = new Intent(activity, LotteryShareActivity.class);
			} else if (activityType == 1) {
				intent = new Intent(activity, BobingShareActivity.class);
			} else {
				intent = new Intent(activity, ShareActivity.class);
			}
			intent.putExtra("type", type);
			intent.putExtra("module", module);
			intent.putExtra("title", shareTitle);
			intent.putExtra("mShareTitle", shareTitle);
			intent.putExtra("mContent", shareContent);
			intent.putExtra("imageurl", imageUrl);
			intent.putExtra("linkurl", linkUrl);
			intent.putExtra("store_id", storeId);
			intent.putExtra("isSend", isSend);
			intent.putExtra("share_type", "1");
			UiUtils.startIntent(activity, intent);
			break;
		case R.id.layout_weixin:
			if (activityType == 2) {
				intent = new Intent(activity, LotteryShareActivity.class);
			} else if (activityType == 1) {
				intent = new Intent(activity, BobingShareActivity.class);
			} else {
				intent = new Intent(activity, ShareActivity.class);
			}
			intent.putExtra("type", type);
			intent.putExtra("module", module);
			intent.putExtra("title", shareTitle);
			intent.putExtra("mShareTitle", shareTitle);
			intent.putExtra("mContent", shareContent);
			intent.putExtra("imageurl", imageUrl);
			intent.putExtra("linkurl", linkUrl);
			intent.putExtra("store_id", storeId);
			intent.putExtra("isSend", isSend);
			intent.putExtra("share_type", "3");
			UiUtils.startIntent(activity, intent);
			break;
		case R.id.layout_weixinFriend:
			if (activityType == 2) {
				intent = new Intent(activity, LotteryShareActivity.class);
			} else if (activityType == 1) {
				intent = new Intent(activity, BobingShareActivity.class);
			} else {
				intent = new Intent(activity, ShareActivity.class);
			}
			intent.putExtra("type", type);
			intent.putExtra("module", module);
			intent.putExtra("title", shareTitle);
			intent.putExtra("mShareTitle", shareTitle);
			intent.putExtra("mContent", shareContent);
			intent.putExtra("imageurl", imageUrl);
			intent.putExtra("linkurl", linkUrl);
			intent.putExtra("store_id", storeId);
			intent.putExtra("isSend", isSend);
			intent.putExtra("share_type", "5");
			UiUtils.startIntent(activity, intent);
			break;
		default:
			break;
		}
		// Runs after every click routed here, including ids that match no case, so the popup
		// always closes.
		dismiss();
	}
}
