/*
 * Builds a full-width popup of share targets. All six entries send clicks to the one listener
 * passed in, which must tell them apart by view id. The cancel button dismisses the popup, and so
 * does a touch released above the panel. The constructor only builds and configures the window,
 * and showing it is left to the caller.
 */
package com.calmevio.putianapp.activity.bobing;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.calmevio.putianapp.R;

public class SharePopupWindow extends PopupWindow {
	private View contentView;
	private LinearLayout sinaLayout;
	private LinearLayout tencentLayout;
	private LinearLayout weixinLayout;
	private LinearLayout smsLayout;
	private LinearLayout friendLayout;
	private LinearLayout weixinFriendLayout;
	private Button cancelButton;
	
	public SharePopupWindow(Activity context, View.OnClickListener itemOnClickListener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent, so its size is set on the window below instead.
		contentView = inflater.inflate(R.layout.bobing_popup_dialog, null);
		sinaLayout = (LinearLayout)contentView.findViewById(R.id.layout_sina);
		tencentLayout = (LinearLayout)contentView.findViewById(R.id.layout_tencent);
		weixinLayout = (LinearLayout)contentView.findViewById(R.id.layout_weixin);
		smsLayout = (LinearLayout)contentView.findViewById(R.id.layout_duanxin);
		friendLayout = (LinearLayout)contentView.findViewById(R.id.layout_friend);
		weixinFriendLayout = (LinearLayout)contentView.findViewById(R.id.layout_weixinFriend);
		cancelButton = (Button)contentView.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharePopupWindow.this.dismiss();
			}
		});
	
		// The same listener is shared by every share entry.
		sinaLayout.setOnClickListener(itemOnClickListener);
		tencentLayout.setOnClickListener(itemOnClickListener);
		weixinLayout.setOnClickListener(itemOnClickListener);
		smsLayout.setOnClickListener(itemOnClickListener);
		friendLayout.setOnClickListener(itemOnClickListener);
		weixinFriendLayout.setOnClickListener(itemOnClickListener);
		
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup receives key events such as back.
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// The background is fully transparent, so only the inflated layout's own drawing shows.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// A release above the panel's top edge dismisses the popup. For example, with the
				// panel top at 400, a release at y 250 dismisses and one at y 500 does not.
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y=(int) motionEvent.getY();
				if(motionEvent.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				// Returning true consumes every touch that reaches the content view, whether or
				// not it dismisses the popup.
				return true;
			}
		});
	}
}
