/*
 * Shows a title-less dialog with an image loaded from a URL, a title, a vote count and an optional
 * hint, plus cancel and confirm buttons whose listeners come from the caller. The constructor only
 * stores these values; onCreate inflates the layout and applies them, so the views exist only once
 * the dialog is created.
 */
package com.calmevio.putianapp.activity.showputian;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.R;

import net.tsz.afinal.FinalBitmap;

public class VoteToProductDialog extends Dialog {
	private TextView titleText;
	private ImageView voteImage;
	private TextView numText;
	private TextView hintText;
	private Button cancelButton;
	private Button confirmButton;
	private Context context;
	private View.OnClickListener confirmListener;
	private View.OnClickListener cancelListener;
	private FinalBitmap imageLoader;
	private String title;
	private int voteNum;
	private String hint;
	private String imageUrl;
	
	
	public VoteToProductDialog(Context context, View.OnClickListener confirmListener, View.OnClickListener cancelListener, String title, int voteNum, String hint, String imageUrl) {
		super(context, R.style.CustomDialog);
		// Must run before any content view is set; onCreate sets the layout later.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		this.confirmListener = confirmListener;
		this.cancelListener = cancelListener;
		imageLoader = FinalBitmap.create(context).a(R.drawable.loding).b(R.drawable.loding);
		this.title = title;
		this.voteNum = voteNum;
		this.hint = hint;
		this.imageUrl = imageUrl;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.vote_to_product_dialog);
		titleText = (TextView) findViewById(R.id.title_tv);
		voteImage = (ImageView) findViewById(R.id.vote_img);
		numText = (TextView) findViewById(R.id.text_num_tv);
		hintText = (TextView) findViewById(R.id.hint_tv);
		cancelButton = (Button) findViewById(R.id.cancel_btn);
		confirmButton = (Button) findViewById(R.id.confrim_btn);
		hintText.setVisibility(View.GONE);
		
		// These caller listeners are the buttons' only handlers, so the dialog is dismissed only
		// if those listeners do it.
		cancelButton.setOnClickListener(cancelListener);
		confirmButton.setOnClickListener(confirmListener);
		
		imageLoader.display(voteImage, imageUrl);
		titleText.setText(title);
		// Concatenation turns the count into text; setText with a bare int would be read as a
		// string resource id.
		numText.setText(""+voteNum);
		// The hint shows only for a non-empty string; null or empty keeps it hidden.
		if (!TextUtils.isEmpty(hint)) {
			hintText.setVisibility(View.VISIBLE);
			hintText.setText(hint);
		}else {
			hintText.setVisibility(View.GONE);
		}
		
	}
}
