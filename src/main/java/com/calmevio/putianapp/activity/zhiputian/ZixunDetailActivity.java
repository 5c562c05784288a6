/*
 * Detail screen for an information item. onCreate inflates the layout, and initViews looks up the
 * title bar, the reply entry and the content views, attaches one click listener and loads a remote
 * page into the WebView. The listener closes the screen on back and opens GentieDetailActivity
 * when the reply area is tapped.
 */
package com.calmevio.putianapp.activity.zhiputian;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.util.UiUtils;

public class ZixunDetailActivity extends BaseCommonActivity {
	private ImageButton backButton, rightTitlebarButton;
	private LinearLayout gentieLayout;
	private TextView centerTitleTv, gentieCountTv;
	private TextView titleTv;
	private TextView postUserTv, postTimeTv;
	private WebView contentWebView;
	private String contentHtml = "超生游击队啊有木有<img src=\"http://dl.iteye.com/upload/attachment/316043/f158e6c0-0878-36e0-be12-aeb6401db81a.gif\" />";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zixun_detail_layout);
		initViews();
	}

	/**
	 * 初始化控件并加载资讯内容
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.left_titlebar_layout);
		rightTitlebarButton = (ImageButton) findViewById(R.id.right_titlebar_layout);
		gentieLayout = (LinearLayout) findViewById(R.id.gentie_layout);
		centerTitleTv = (TextView) findViewById(R.id.center_titlebar_tv);
		gentieCountTv = (TextView) findViewById(R.id.gentie_count_tv);
		titleTv = (TextView) findViewById(R.id.title_tv);
		postUserTv = (TextView) findViewById(R.id.post_user_tv);
		postTimeTv = (TextView) findViewById(R.id.post_time_tv);
		contentWebView = (WebView) findViewById(R.id.post_content_webview);

		// The shared listener is attached to the back button and the reply area, which are the two
		// ids its switch handles.
		backButton.setOnClickListener(clickListener);
		gentieLayout.setOnClickListener(clickListener);

		String htmlData = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"webview.css\" /></head><body><div id=\"container\">"+contentHtml+"</div></body></html>";
		// The WebView loads its content from a fixed remote address.
		contentWebView.loadUrl("http://www.admin5.com/article/20131028/528599.shtml");
	}

	/**
	 * As a field initializer, the listener is created when the activity is constructed, before
	 * onCreate, so it already exists when initViews attaches it.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// A new Intent is built on every click, but only the reply case uses it.
			Intent intent = new Intent();
			switch (arg0.getId()) {
			case R.id.left_titlebar_layout:
				UiUtils.closeActivity(ZixunDetailActivity.this);
				break;
			case R.id.gentie_layout:
				// Opens the reply detail screen with no extras.
				intent.setClass(ZixunDetailActivity.this,
						GentieDetailActivity.class);
				UiUtils.startIntent(ZixunDetailActivity.this, intent);
				break;
			default:
				break;
			}
		}
	};
}
