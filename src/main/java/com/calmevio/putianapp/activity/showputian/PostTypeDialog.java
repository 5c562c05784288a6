/*
 * Dialog for choosing a post category from three icon buttons before publishing. Tapping an icon
 * stores a type code in type and swaps all three backgrounds so that only the chosen icon shows
 * its pressed drawable. getType returns that code, or 0 if no icon was tapped. The publish and
 * cancel listeners come from the caller and are bound in onCreate. The dialog adds no dismiss
 * handling of its own to either button.
 */
package com.calmevio.putianapp.activity.showputian;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.calmevio.putianapp.R;

public class PostTypeDialog extends Dialog {

	private Context context;

	private ImageView cityThingIv;
	private ImageView tackPhotoIv;
	private ImageView eatFoodIv;

	private Button publicBtn;
	private Button cancelBtn;

	private View.OnClickListener publicListener;
	private View.OnClickListener cancelListener;

	/**
	 * Stays 0 until an icon is tapped, then becomes 2, 3 or 4 as set in typeClickListener.
	 */
	private int type = 0;

	public PostTypeDialog(Context context, View.OnClickListener publicListener, View.OnClickListener cancelListener) {
		super(context, R.style.CustomDialog);
		// This must run before setContentView, which happens later in onCreate, so that the window
		// opens without a title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		this.publicListener = publicListener;
		this.cancelListener = cancelListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_putian_post_dialog);

		cityThingIv = (ImageView) findViewById(R.id.city_thing_iv);
		cityThingIv.setOnClickListener(typeClickListener);
		tackPhotoIv = (ImageView) findViewById(R.id.tack_photo_iv);
		tackPhotoIv.setOnClickListener(typeClickListener);
		eatFoodIv = (ImageView) findViewById(R.id.eat_food_iv);
		eatFoodIv.setOnClickListener(typeClickListener);

		publicBtn = (Button) findViewById(R.id.public_btn);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);

		// Runs after both buttons have been looked up, because it sets listeners on them.
		bindListeners();
	}

	/**
	 * A null listener leaves its button without a handler, so tapping that button does nothing.
	 */
	private void bindListeners() {
		if (publicListener != null) {
			publicBtn.setOnClickListener(publicListener);
		}
		if (cancelListener != null) {
			cancelBtn.setOnClickListener(cancelListener);
		}
	}

	/**
	 * As a field initialiser, this exists before onCreate assigns it to the three icons.
	 */
	private View.OnClickListener typeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each case sets all three backgrounds, not just the tapped one, so a previously
			// chosen icon goes back to its normal drawable.
			switch (v.getId()) {
			case R.id.tack_photo_iv:
				type = 3;
				cityThingIv.setBackgroundResource(R.drawable.tip_city_nor);
				tackPhotoIv.setBackgroundResource(R.drawable.tip_shoot_pre);
				eatFoodIv.setBackgroundResource(R.drawable.tip_cate_nor);
				break;
			case R.id.city_thing_iv:
				type = 2;
				cityThingIv.setBackgroundResource(R.drawable.tip_city_pre);
				tackPhotoIv.setBackgroundResource(R.drawable.tip_shoot_nor);
				eatFoodIv.setBackgroundResource(R.drawable.tip_cate_nor);
				break;
			case R.id.eat_food_iv:
				type = 4;
				cityThingIv.setBackgroundResource(R.drawable.tip_city_nor);
				tackPhotoIv.setBackgroundResource(R.drawable.tip_shoot_nor);
				eatFoodIv.setBackgroundResource(R.drawable.tip_cate_pre);
				break;
			// Any other view id leaves both type and the backgrounds unchanged.
			default:
				break;
			}
		}
	};

	public int getType() {
		return type;
	}

}
