/*
 * Fetches the rules for one vote (the vote_id extra) with an encoded getPostVoteRule request. On
 * success it lays out each returned picture, plus an optional caption, in contentLayout. initView
 * first captures the display metrics that showRules later uses to size every image to the screen
 * width minus 30dp. loadRules and showRules switch between the progress and no-data views, and the
 * refresh text and back arrow share this activity's onClick.
 */
package com.calmevio.putianapp.activity.showputian2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.VoteRuleBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.HashMap;

public class ShowPutianCampaignVoteRuleActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout progressLayout;
	private RelativeLayout noDataLayout;
	private TextView voteNameText;
	private LinearLayout contentLayout;
	private int voteId;
	private DisplayMetrics metrics;
	/**
	 * Kept so the anonymous response handler can pass this activity as the context for messages
	 * and navigation.
	 */
	private Activity activity;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_show_putian_campaign_vote_rule);
		metrics = new DisplayMetrics();
        // Read once here; showRules relies on metrics being filled before any response arrives.
        getWindowManager().getDefaultDisplay().getMetrics( metrics );
        activity = this;
        voteId = getIntent().getIntExtra("vote_id", 0);
		initViews();
		loadRules();
	}
	private void initViews() {
		findViewById(R.id.show_voterule_title_image_leftback).setOnClickListener(this);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		noDataLayout = (RelativeLayout)findViewById(R.id.layout_no_data);
		findViewById(R.id.no_data_text_refresh).setOnClickListener(this);
		voteNameText = (TextView) findViewById(R.id.show_voterule_text_votename);
		contentLayout = (LinearLayout) findViewById(R.id.show_voterule_linear_content);
	}
	
	
	private void loadRules()
	{
		// Every call, including a refresh, shows the spinner and hides the empty view before
		// posting.
		progressLayout.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		final HashMap<String,Object> data = new HashMap<String,Object>();
		data.put("vote_id", voteId);
		String key = RequestEncoder.encode(ServiceInterface.getPostVoteRule,data);
		ApiClient.postAsync(key, ServiceInterface.getPostVoteRule,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				if (!TextUtils.isEmpty(response)) {
					response = RequestEncoder.decode(response);
				}
				ResultBO resultBO = ApiHelper.fromJson(response, ResultBO.class);
				if(resultBO != null)
				{
					if(resultBO.getResultId() == 1){
						VoteRuleBO voteRuleBO = ApiHelper.fromJson(resultBO.getResultData(), VoteRuleBO.class);
						// A rule set with no pictures is handled the same way as no data.
						if(voteRuleBO != null && voteRuleBO.pic_list != null && voteRuleBO.pic_list.size() > 0){
							showRules(voteRuleBO);
						}
						else
						{
							progressLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
							UiUtils.showMessage(activity, "暂无数据");
						}
					}
					else if(resultBO.getResultId() == 0){
						progressLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						UiUtils.showMessage(activity, resultBO.getResultMsg());
					}
					else if(resultBO.getResultId() == -10)
					{
						UiUtils.showMessage(activity, resultBO.getResultMsg());
						UiUtils.startIntent(activity,new Intent(activity, Login.class));
						UiUtils.closeActivity(activity);
					} 
				}
				else
				{
					progressLayout.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
					UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				progressLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
			}
		});
	}
	
	private void showRules(VoteRuleBO voteRuleBO)
	{
		progressLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		voteNameText.setText(voteRuleBO.vote_name);
		// Views are only appended here; contentLayout is never cleared.
		for(VoteRuleBO.PicMsgBO pic_msg : voteRuleBO.pic_list)
		{	
			ImageView image = new ImageView(this);
			LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(
		             LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 

			// The width goes to dp so that 30dp can be subtracted, then back to pixels for the
			// layout params.
			float widthDp = AppUtils.pxToDip(this, metrics.widthPixels); 
			int imgwidth = AppUtils.dipToPx(this, (int)(widthDp-30));
			// 按图片宽高比例计算显示高度
			int imgheight = (int) (pic_msg.pic_height / ((float) pic_msg.pic_width / imgwidth));
			imgheight = imgheight + AppUtils.dipToPx(this, 10);
			linearParams.width = imgwidth;
			linearParams.height = imgheight;
			image.setLayoutParams(linearParams);
			image.setAdjustViewBounds(true);
			image.setMaxWidth(imgwidth);
			image.setMaxHeight(imgheight);
			// FIT_XY stretches the picture to the exact computed box, including the extra 10dp of
			// height.
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			contentLayout.addView(image);

			ImageLoaderHelper.displayImage2(pic_msg.pic_url, image);
			// A caption is added only when pic_desc is non-empty, placed 10dp below its image.
			if(!TextUtils.isEmpty(pic_msg.pic_desc))
			{
				TextView t = new TextView(this);

				t.setText(pic_msg.pic_desc);
				t.setTextColor(0xff333333);
				t.setTextSize(14);
				LinearLayout.LayoutParams linearParams1 =new LinearLayout.LayoutParams(
			             LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
				linearParams1.topMargin = AppUtils.dipToPx(this, 10);
				t.setLayoutParams(linearParams1);
				contentLayout.addView(t);
			}
			 
		} 
	}
	@Override
	public void onClick(View v) {
		// The refresh text reruns loadRules, and the back arrow closes the screen.
		switch(v.getId())
		{
		case R.id.no_data_text_refresh:
			loadRules();
			break;
		case R.id.show_voterule_title_image_leftback:
			UiUtils.closeActivity(activity);
    		break;
		}
	}
	
}
