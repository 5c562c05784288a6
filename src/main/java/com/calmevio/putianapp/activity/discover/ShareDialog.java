/*
 * Shows a titleless dialog with a title, an optional image, a content line, and either one button
 * or a pair of buttons. The constructor only stores the configuration. onCreate inflates the
 * layout, finds the views and applies the stored values. setContent can be called both before and
 * after that point. An empty text keeps whatever the layout defines, and a null listener means no
 * handler is set here for that button.
 */
package com.calmevio.putianapp.activity.discover;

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

public class ShareDialog extends Dialog {
	private Context context;
	private String title;
	private boolean hasImage;
	private String imageUrl;
	private String content;
	private String ensureText;
	private String confirmText;
	private String otherText;
	private View.OnClickListener ensureListener;
	private View.OnClickListener confirmListener;
	private View.OnClickListener otherListener;
	/**
	 * Chooses between the confirm and other pair and the single ensure button.
	 */
	private boolean twoButtons = false;

	private TextView adNameTv;
	private ImageView adImage;
	private TextView contentTv;
	private Button ensureBtn;
	private LinearLayout btnLayout;
	private Button confirmBtn;
	private Button otherBtn;
	private FinalBitmap imageLoader;

	public ShareDialog(Context context, String title, boolean hasImage, String imageUrl, String content, boolean twoButtons, String confirmText,
			String otherText, View.OnClickListener confirmListener, View.OnClickListener otherListener, String ensureText, View.OnClickListener ensureListener) {
		super(context, R.style.CustomDialog);
		// Requested in the constructor because a window feature must be set before onCreate sets
		// the content view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		imageLoader = FinalBitmap.create(context).b(R.drawable.loding).a(R.drawable.loding);
		this.context = context;
		this.title = title;
		this.hasImage = hasImage;
		this.imageUrl = imageUrl;
		this.content = content;
		this.twoButtons = twoButtons;
		this.ensureText = ensureText;
		this.confirmText = confirmText;
		this.otherText = otherText;
		this.ensureListener = ensureListener;
		this.confirmListener = confirmListener;
		this.otherListener = otherListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moneytree_custom_dialog);
		adNameTv = (TextView) findViewById(R.id.ad_name_tv);
		adImage = (ImageView) findViewById(R.id.ad_iv);
		contentTv = (TextView) findViewById(R.id.content_tv);
		ensureBtn = (Button) findViewById(R.id.ensure_btn);
		btnLayout = (LinearLayout) findViewById(R.id.btn_layout);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		otherBtn = (Button) findViewById(R.id.other_btn);
		// Called last, once every view field is assigned, since applyState uses them all.
		applyState();
	}

	private void applyState() {
		if (!TextUtils.isEmpty(title)) {
			adNameTv.setText(title);
		}
		// When hasImage is false, the image view is removed from layout with GONE rather than left
		// blank.
		if (hasImage) {
			imageLoader.display(adImage, imageUrl);
		} else {
			adImage.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(content)) {
			contentTv.setText(content);
		}
		// Exactly one button area is visible. With twoButtons the pair row shows and the ensure
		// button is gone; otherwise it is the reverse.
		if (twoButtons) {
			btnLayout.setVisibility(View.VISIBLE);
			ensureBtn.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(confirmText)) {
				confirmBtn.setText(confirmText);
			}
			if (confirmListener != null) {
				confirmBtn.setOnClickListener(confirmListener);
			}
			if (!TextUtils.isEmpty(otherText)) {
				otherBtn.setText(otherText);
			}
			if (otherListener != null) {
				otherBtn.setOnClickListener(otherListener);
			}
		} else {
			btnLayout.setVisibility(View.GONE);
			ensureBtn.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(ensureText)) {
				ensureBtn.setText(ensureText);
			}
			if (ensureListener != null) {
				ensureBtn.setOnClickListener(ensureListener);
			}
		}

	}

	public void setContent(String content) {
		// Before onCreate the view is not yet found, so the text is stored and applied later by
		// applyState. After onCreate, non-empty text is set directly and the stored field is left
		// unchanged.
		if (contentTv != null) {
			if (!TextUtils.isEmpty(content)) {
				contentTv.setText(content);
			}
		} else {
			this.content = content;
		}
	}

}
