/*
 * Shows a titleless dialog whose content is fixed when it is built: an ad name and an optional
 * image, a win type, optional points lines, an optional remaining-count line, and either a pair of
 * buttons or a single button. The constructor only stores the values. onCreate inflates the
 * layout, looks up every view and then calls updateViews, which applies the stored values. The
 * only click handling attached here is through the listeners passed to the constructor.
 */
package com.calmevio.putianapp.activity.bobing;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevio.putianapp.R;

import net.tsz.afinal.FinalBitmap;

/**
 * 自定义dialog
 */
public class CustomDialog extends Dialog {
	private Context context;
	private FinalBitmap imageLoader;
	
	private TextView adNameView;
	private ImageView adImageView;
	private TextView winTypeView;
	private LinearLayout winLayout;
	private TextView winJifenView;
	private TextView totalJifenView;
	private LinearLayout timesLayout;
	private TextView timesView;
	private Button ensureButton;
	private LinearLayout buttonLayout;
	private Button confirmButton;
	private Button otherButton;
	
	private String adName;
	private boolean showImage;
	private String imageUrl;
	private String winType;
	/**
	 * showWinInfo and showTimes are package-visible, unlike the other fields, so other classes in
	 * this package can change them before onCreate applies them.
	 */
	boolean showWinInfo;
	private String winJifen;
	private String totalJifen;
	boolean showTimes;
	private String times;
	private boolean showButtons;
	
	private String ensureText;
	private String confirmText;
	private String otherText;
	private View.OnClickListener ensureListener;
	private View.OnClickListener confirmListener;
	private View.OnClickListener otherListener;
	
	public CustomDialog(Context context, String adName, boolean showImage,
			String imageUrl, String winType, boolean showWinInfo,
			String winJifen, String totalJifen, boolean showTimes,
			String times, boolean showButtons, String confirmText, String otherText, View.OnClickListener confirmListener, View.OnClickListener otherListener,
			String ensureText,
			View.OnClickListener ensureListener) {
		// The title feature is turned off here, in the constructor, because a window feature must
		// be requested before the content view is set in onCreate.
		super(context, R.style.CustomDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The image loader is created for each dialog but is only used when showImage is true.
		imageLoader = FinalBitmap.create(context).b(R.drawable.loding).a(R.drawable.loding);
		this.context = context;
		this.adName = adName;
		this.showImage = showImage;
		this.imageUrl = imageUrl;
		this.winType = winType;
		this.showWinInfo = showWinInfo;
		this.winJifen = winJifen;
		this.totalJifen = totalJifen;
		this.showTimes = showTimes;
		this.times = times;
		this.showButtons = showButtons;
		this.confirmText = confirmText;
		this.ensureText = ensureText;
		this.otherText = otherText;
		this.ensureListener = ensureListener;
		this.confirmListener = confirmListener;
		this.otherListener = otherListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bobing_custom_dialog);
		
		adNameView = (TextView)findViewById(R.id.ad_name_tv);
		adImageView = (ImageView)findViewById(R.id.ad_iv);
		winTypeView = (TextView)findViewById(R.id.win_type);
		winLayout = (LinearLayout)findViewById(R.id.win_layout);
		winJifenView = (TextView)findViewById(R.id.winjifen_tv);
		totalJifenView = (TextView)findViewById(R.id.totaljifen_tv);
		timesLayout = (LinearLayout)findViewById(R.id.times_layout);
		timesView = (TextView)findViewById(R.id.times_tv);
		ensureButton = (Button)findViewById(R.id.ensure_btn);
		buttonLayout = (LinearLayout)findViewById(R.id.btn_layout);
		confirmButton = (Button)findViewById(R.id.confirm_btn);
		otherButton = (Button)findViewById(R.id.other_btn);
		
		// updateViews writes to every view looked up above, so it must run after these lookups.
		updateViews();
	}
	
	/**
	 * Each text is replaced only when its value is non-empty, so a null or "" value leaves the
	 * text defined in the layout. Blocks are hidden with GONE, so they take no space.
	 */
	private void updateViews(){
		//更新广告名称
		if(!TextUtils.isEmpty(adName)){
			adNameView.setText(adName);
		}
		// 是否显示广告图片
		if(showImage){
			imageLoader.display(adImageView, imageUrl);
		}else{
			adImageView.setVisibility(View.GONE);
		}
		// The win type line has no visibility switch and is always shown.
		if(!TextUtils.isEmpty(winType)){
			// 更新中奖类型
			winTypeView.setText(winType);
		}
		//是否显示中奖情况
		if(showWinInfo){
			if (!TextUtils.isEmpty(winJifen)){
				//更新本次获取积分
				winJifenView.setText(winJifen);
			}
			if (!TextUtils.isEmpty(totalJifen)){
				//更新总积分
				totalJifenView.setText(totalJifen);
			}
		}else{
			winLayout.setVisibility(View.GONE);
		}
		//是否显示剩余次数
		if(showTimes){
			if (!TextUtils.isEmpty(times)){
				timesView.setText(times);
			}
		}else{
			timesLayout.setVisibility(View.GONE);
		}
		//是否显示按钮
		if(showButtons){
			//显示confirm和other按钮
			buttonLayout.setVisibility(View.VISIBLE);
			ensureButton.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(confirmText)){
				confirmButton.setText(confirmText);
			}
			if(confirmListener != null){
				confirmButton.setOnClickListener(confirmListener);
			}
			if(!TextUtils.isEmpty(otherText)){
				otherButton.setText(otherText);
			}
			if(otherListener != null){
				otherButton.setOnClickListener(otherListener);
			}
		}else{
			//只显示ensure按钮
			buttonLayout.setVisibility(View.GONE);
			ensureButton.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(ensureText)){
				ensureButton.setText(ensureText);
			}
			if (ensureListener != null){
				ensureButton.setOnClickListener(ensureListener);
			}
		}
	}
}
