/*
 * Shows novice help text fetched from the server. initView inflates the layout and binds the title
 * bar and the content, progress, empty-state and scroll views. It then starts one asynchronous
 * request, and that request's callbacks decide which of those views becomes visible. The views
 * must be bound before the request starts, because the callbacks write to them directly.
 */
package com.calmevio.putianapp.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.SplashBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;

/**
 * 新手帮助界面，从服务器加载帮助内容
 */
public class HelpTheNovice extends BaseActivity{
	private TitleBar titleBar;
	private TextView contentText ;
	private LinearLayout progressLayout;
	private LinearLayout noDataLayout;
	private ScrollView scrollView;
	@Override
	protected void initView() {
		// The layout must be set first, because every findViewById below and in initTitleBar reads
		// from it.
		setContentView(R.layout.help_the_novice);

		initTitleBar();
		
		contentText = (TextView)findViewById(R.id.textcon);
		progressLayout = (LinearLayout)findViewById(R.id.progress_layout);
		noDataLayout = (LinearLayout)findViewById(R.id.no_data_layout);
		scrollView = (ScrollView)findViewById(R.id.scroll_view);
		
		// Started last so every view field is assigned before a response can reach the callbacks.
		loadHelpContent();
	}
	// 请求并显示新手帮助内容
	private void loadHelpContent(){
		
    	HashMap<String, Object> paramObj = new HashMap<String, Object>();
    	paramObj.put("type", 2);
		String encode = RequestEncoder.encode(ServiceInterface.getAppBase, paramObj);
		// Requests help content with "type" 2; the progress layout stays visible until a response
		// arrives, and is hidden with a message if the request fails.
		ApiClient.postAsync(encode, ServiceInterface.getAppBase, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(final String content) {
				super.onSuccess(content);	
				progressLayout.setVisibility(View.GONE);
				// Empty content goes to the parser unchanged; non-empty content is decoded first.
				ResultBO result = ApiHelper.fromJson(TextUtils.isEmpty(content)?content:RequestEncoder.decode(content), ResultBO.class);
				if (result!=null) {
    				// Result id 1 carries the help text in its data; if no SplashBO can be read
    				// from it, the empty-state layout is shown instead of the scroll view.
    				if (result.getResultId()==1) {
						SplashBO sbo =ApiHelper.fromJson(result.getResultData(),SplashBO.class);
						if(sbo!=null){
							contentText.setText(sbo.content);
							scrollView.setVisibility(View.VISIBLE);
						}else{
							noDataLayout.setVisibility(View.VISIBLE);
						}
					}else if (result.getResultId()==0) {
						noDataLayout.setVisibility(View.VISIBLE);
					}else if (result.getResultId()==-10) {
						// Result id -10 shows the server's message, opens Login and closes this
						// screen.
						UiUtils.showMessage(HelpTheNovice.this,result.getResultMsg());
						UiUtils.startIntent(HelpTheNovice.this,new Intent(HelpTheNovice.this,Login.class));
						UiUtils.closeActivity(HelpTheNovice.this);
					}
				}else{
					UiUtils.showMessage(HelpTheNovice.this,"网络刚才在开小差，检查后再试吧");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// On failure the spinner is replaced by the empty-state layout and a retry hint is
				// shown.
				progressLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				UiUtils.showMessage(HelpTheNovice.this,"网络刚才在开小差，检查后再试吧");
			}
		});
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
	
		super.onResume();

	}

	// 初始化标题栏
	private void initTitleBar() {

		// Must run after setContentView, since the title bar is looked up in that layout.
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("新手帮助", this);
		titleBar.setBackButton(this);
	}

}
