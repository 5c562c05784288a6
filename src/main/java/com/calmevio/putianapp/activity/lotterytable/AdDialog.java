/*
 * Shows a no-title dialog built from the lottery_custom_dialog layout, with an optional title, ad
 * image and content text, and either one or two buttons. The constructor only stores the texts,
 * flags and listeners. onCreate looks up the views and then calls updateViews to apply those
 * values. Nothing in this class dismisses the dialog, so closing it is left to the click listeners
 * passed in.
 */
package com.calmevio.putianapp.activity.lotterytable;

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

public class AdDialog extends Dialog {
	private Context context;
	private String title;
	private LinearLayout btnLayout;
	private TextView titleTv;
	private ImageView adImage;
	private boolean showImage;
	private String imageUrl;
	private TextView contentTv;
	private boolean twoButtons;
	private Button ensureBtn;
	private Button confirmBtn;
	private String ensureText;
	private String confirmText;
	private String content;
	private View.OnClickListener confirmListener;
	private Button otherBtn;
	private View.OnClickListener ensureListener;
	private String otherText;
	private View.OnClickListener otherListener;
	private FinalBitmap imageLoader;

	public AdDialog(Context context, String title, boolean showImage, String imageUrl, String content, boolean twoButton, String confirmText, String otherText, View.OnClickListener confirmListener, View.OnClickListener otherListener, String ensureText, View.OnClickListener ensureListener) {
		super(context, R.style.CustomDialog);
		// The no-title feature has to be requested before any content view is set, which is why it
		// happens here and not after setContentView in onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.imageLoader = FinalBitmap.create(context).b(R.drawable.loding).a(R.drawable.loding);
		this.context = context;
		this.title = title;
		this.showImage = showImage;
		this.imageUrl = imageUrl;
		this.content = content;
		twoButtons = twoButton;
		this.ensureText = ensureText;
		this.confirmText = confirmText;
		this.otherText = otherText;
		this.ensureListener = ensureListener;
		this.confirmListener = confirmListener;
		this.otherListener = otherListener;

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lottery_custom_dialog);
		titleTv = (TextView) this.findViewById(R.id.ad_name_tv);
		adImage = (ImageView) this.findViewById(R.id.ad_iv);
		contentTv = (TextView) this.findViewById(R.id.content_tv);
		ensureBtn = (Button) this.findViewById(R.id.ensure_btn);
		btnLayout = (LinearLayout) this.findViewById(R.id.btn_layout);
		confirmBtn = (Button) this.findViewById(R.id.confirm_btn);
		otherBtn = (Button) this.findViewById(R.id.other_btn);
		// Must run after the findViewById calls above, since updateViews writes to every one of
		// these view fields.
		updateViews();
	}

	/**
	 * A null or empty title, content or button text is skipped, so the layout's own default stays;
	 * a null listener leaves that button with no click handler.
	 */
	private void updateViews() {
		if (!TextUtils.isEmpty(title)) {
			titleTv.setText(title);
		}

		if (showImage) {
			imageLoader.display(adImage,imageUrl);
		} else {
			adImage.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(content)) {
			contentTv.setText(content);
		}

		// Two-button mode shows btn_layout with the confirm and other buttons and hides the single
		// ensure button; the other mode does the reverse and uses only the ensure text and
		// listener.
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

}
