/*
 * Shows an order already created elsewhere from intent extras (image, title, count and amount) and
 * starts payment from the pay button. The task receives orderSn, title, desc, orderAmount and
 * notifyUrl together with handler. handleMessage acts on messages with what 1. For success or
 * failure it opens Order on tab 1 or 0 and closes this screen; the pending status leaves the user
 * here. Focus changes flip flags that show a warning toast when the window changes focus while the
 * activity is neither paused nor paying.
 */
package com.calmevio.putianapp.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.a.d;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import net.tsz.afinal.FinalBitmap;

import java.util.List;

public class ConfirmOrderAll extends BaseActivity implements View.OnClickListener {
	private TitleBar titleBar;
	private FinalBitmap imageLoader;
	private ImageView orderImage;
	private TextView contentText;
	private TextView buyCountText;
	private TextView totalPriceText;
	private TextView payMoneyText;
	private Button payButton;
	private String orderSn;// 商户订单号
	private String title;// 商品名称
	private String desc;// 商品详情
	private String orderAmount;// 商品金额
	private String notifyUrl;
	private String buyNum;
	private String orderImageUrl;
	boolean paying = false;
	boolean switching = false;
	boolean paused = false;

	/**
	 * msg.obj must be a String; field a of the parsed result is compared with the status codes
	 * below.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				com.alipay.a.d payResult = new d((String) msg.obj);

				String resultStatus = payResult.a;

				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(ConfirmOrderAll.this, "支付成功", Toast.LENGTH_SHORT).show();
					// Success opens Order with "Tab" 1; the failure branch below uses "Tab" 0.
					Intent intent = new Intent(ConfirmOrderAll.this, Order.class);
					intent.putExtra("Tab", 1);
					UiUtils.startIntent(ConfirmOrderAll.this, intent);
					UiUtils.closeActivity(ConfirmOrderAll.this);
				} else {
					// “8000”代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(ConfirmOrderAll.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值判断为支付失败
                        Toast.makeText(ConfirmOrderAll.this, "支付失败", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(ConfirmOrderAll.this, Order.class);
						intent.putExtra("Tab", 0);
						UiUtils.startIntent(ConfirmOrderAll.this, intent);
						UiUtils.closeActivity(ConfirmOrderAll.this);
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};
	
	@Override
	protected void initView() {
		View view = LayoutInflater.from(this).inflate(R.layout.confirm_order_all, null);
		setContentView(view);
		orderSn = getIntent().getStringExtra("orderSn");//返回商户订单id，业务流水号
		title = getIntent().getStringExtra("title");//商品名称
		desc = getIntent().getStringExtra("desc");//订单desc
		orderAmount = getIntent().getStringExtra("orderAmount");//费用
		notifyUrl = getIntent().getStringExtra("notifyUrl");
		buyNum = getIntent().getStringExtra("buyNum");
		orderImageUrl = getIntent().getStringExtra("orderImage");
		initViews(view);
	}

	@Override
	public void onPause(){
		super.onPause();
		// Once paused is true, the switching toast in onWindowFocusChanged is suppressed.
		paused=true;
	}
//	获取程序在前台还是后台
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		ActivityManager.RunningTaskInfo taskInfo = list.get(0);
		String packageName = taskInfo.topActivity.getClassName();
		if(packageName.contains("com.calmevio.putianapp.activity.ConfirmOrderAll")){
		}
		// switching flips on every focus change, so it is true after odd-numbered calls and false
		// after even-numbered ones. The toast appears only on even-numbered calls, and only while
		// neither paused nor paying is set.
		switching=!switching;
		if(!switching&&!paused&&!paying){
			Toast.makeText(getApplicationContext(), "您当前应用正在切换，请谨慎输入敏感内容", Toast.LENGTH_LONG).show();
		}
		// The first focus change after tapping pay clears paying, so only that one event skips the
		// warning.
		if(paying){
			paying=(paying)?false:true;
		}
	}
	private void initViews(View view){
		titleBar = (TitleBar) view.findViewById(R.id.titlebar);
		titleBar.setTitle("确认订单",this);
		titleBar.setBackButton(this);

		imageLoader = FinalBitmap.create(this);
		imageLoader.configLoadfailImage(R.drawable.youhui_list_wutu);
		imageLoader.configLoadingImage(R.drawable.youhui_list_loding);
		orderImage = (ImageView) findViewById(R.id.order_iv);
		contentText = (TextView) findViewById(R.id.content_tv);
		buyCountText = (TextView) findViewById(R.id.buy_count_tv);
		totalPriceText = (TextView) findViewById(R.id.total_price_tv);
		payMoneyText = (TextView) findViewById(R.id.pay_money_tv);
		payButton = (Button) findViewById(R.id.pay_btn);
		payButton.setOnClickListener(this);
		showOrder();
	}

	private void showOrder() {
		// The image loads only with a non-empty URL and a ready network; otherwise the no-image
		// drawable is shown. Empty text extras leave the layout's default text.
		if (!TextUtils.isEmpty(orderImageUrl) && App.networkReady) {
			imageLoader.display(orderImage, orderImageUrl);
		} else {
			orderImage.setImageResource(R.drawable.youhui_list_wutu);
		}
		
		if(!TextUtils.isEmpty(title)){
			contentText.setText(title);
		}
		if(!TextUtils.isEmpty(buyNum)){
			buyCountText.setText(buyNum);
		}

		if (!TextUtils.isEmpty(orderAmount)) {
			totalPriceText.setText(orderAmount + "元");
			payMoneyText.setText(orderAmount + "元");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.pay_btn:
				// paying is set before the task starts, so the focus change caused by the payment
				// screen does not trigger the switching toast.
				paying=true;
				final com.alipay.a.a payTask = new com.alipay.a.a(ConfirmOrderAll.this, handler);
				payTask.a(orderSn,title, desc, orderAmount, notifyUrl);
				break;
			default:
				break;
		}
	}

}
