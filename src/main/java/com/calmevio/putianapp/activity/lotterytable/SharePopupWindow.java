/*
 * Bottom popup that offers share targets from the alert_dialog layout and passes every target
 * click to one listener supplied by the caller. The constructor inflates the layout, hides the
 * friend entry, and sets the popup's size, focus, animation and transparent background. The popup
 * dismisses itself on the cancel button or on a touch released above the pop_layout panel.
 */
package com.calmevio.putianapp.activity.lotterytable;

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

/**
 * PopupWindow封装类
 */
public class SharePopupWindow extends PopupWindow {
	private View popupView;
	private Button cancelButton;
	private LinearLayout sinaLayout;
	private LinearLayout weixinLayout;
	private LinearLayout tencentLayout;
	private LinearLayout duanxinLayout;
	private LinearLayout friendLayout;
	private LinearLayout weixinFriendLayout;

	public SharePopupWindow(final Activity context, View.OnClickListener itemClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.alert_dialog, null);
		
		sinaLayout = (LinearLayout) popupView.findViewById(R.id.layout_sina);
		tencentLayout = (LinearLayout) popupView.findViewById(R.id.layout_tencent);
		weixinLayout = (LinearLayout) popupView.findViewById(R.id.layout_weixin);
		duanxinLayout = (LinearLayout) popupView.findViewById(R.id.layout_duanxin);
		friendLayout = (LinearLayout) popupView.findViewById(R.id.layout_friend);
		// Hidden here, but it still gets the click listener below, so showing it again needs no
		// other change.
		friendLayout.setVisibility(View.GONE); // 去掉QQ空间
		weixinFriendLayout = (LinearLayout) popupView.findViewById(R.id.layout_weixinFriend);
		cancelButton = (Button) popupView.findViewById(R.id.btn_cancel);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		// 设置按钮监听
		sinaLayout.setOnClickListener(itemClick);
		// All six entries share itemClick, so the caller has to tell them apart by the clicked
		// view.
		tencentLayout.setOnClickListener(itemClick);
		weixinLayout.setOnClickListener(itemClick);
		duanxinLayout.setOnClickListener(itemClick);
		friendLayout.setOnClickListener(itemClick);
		weixinFriendLayout.setOnClickListener(itemClick);

		// 设置弹出窗体的View
		this.setContentView(popupView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// popupView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		popupView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// The top edge of pop_layout, in popupView coordinates, marks where the visible
				// panel starts. A finger lifted above it dismisses the popup, for example at y 100
				// when the top is at 400. Every touch returns true, so each touch is consumed
				// whether or not it dismisses the popup.
				int height = popupView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

}
