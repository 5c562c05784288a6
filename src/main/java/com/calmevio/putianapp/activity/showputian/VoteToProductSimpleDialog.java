/*
 * Shows the vote dialog layout as a plain confirm/cancel prompt. It wires the caller's two
 * listeners and leaves the title, image and count as the layout defines them. The hint stays
 * hidden unless hintMode is 1, and hintMode starts at 2.
 */
package com.calmevio.putianapp.activity.showputian;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.R;

public class VoteToProductSimpleDialog extends Dialog {
	private TextView titleText;
	private ImageView voteImage;
	private TextView numText;
	private TextView hintText;
	private Button cancelButton;
	private Button confirmButton;
	private Context context;
	private View.OnClickListener confirmListener;
	private View.OnClickListener cancelListener;
	
	private int hintMode = 2; //1 = 可见  2 = 不可见
	
	
	public VoteToProductSimpleDialog(Context context, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
		super(context, R.style.CustomDialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		this.confirmListener = confirmListener;
		this.cancelListener = cancelListener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the full vote layout, so its title, image and count views keep whatever the
		// layout defines.
		this.setContentView(R.layout.vote_to_product_dialog);
		titleText = (TextView) findViewById(R.id.title_tv);
		voteImage = (ImageView) findViewById(R.id.vote_img);
		numText = (TextView) findViewById(R.id.text_num_tv);
		hintText = (TextView) findViewById(R.id.hint_tv);
		cancelButton = (Button) findViewById(R.id.cancel_btn);
		confirmButton = (Button) findViewById(R.id.confrim_btn);
		// Hidden first so updateHintVisibility only ever has to turn it on; that call must come
		// after this line.
		hintText.setVisibility(View.GONE);
		
		cancelButton.setOnClickListener(cancelListener);
		confirmButton.setOnClickListener(confirmListener);
		
		updateHintVisibility();
	}
	
	
	
	
	/**
	 * Only makes the hint visible; for any mode other than 1, it relies on the GONE set earlier in
	 * onCreate.
	 */
	private void updateHintVisibility(){
		if (hintMode == 1) {
			hintText.setVisibility(View.VISIBLE);
		}
	}
}
