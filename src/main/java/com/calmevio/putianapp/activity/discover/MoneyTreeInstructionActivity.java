/*
 * Shows the draw rules and the user's prize history in two list views inside a scroll view. The
 * rule list starts with a locally built header row, then the rules request runs. Both its success
 * and failure handlers start the history request, so the two loads run one after the other. A -10
 * result from either request shows the server message, opens Login and closes this screen.
 */
package com.calmevio.putianapp.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.model.PriseBO;
import com.calmevio.putianapp.model.PriseLevelBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoneyTreeInstructionActivity extends BaseCommonActivity{
	
	private TitleBar titleBar;
	private ScrollView scrollView;
	private ListView historyListView,ruleListView;
	private TextView ruleText;
	private PriseAdapter historyAdapter;
	private PriseLevelAdapter ruleAdapter;
    private List<PriseBO> historyList = new ArrayList<PriseBO>();
    private List<PriseLevelBO> ruleList = new ArrayList<PriseLevelBO>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_tree_instruction);
		initTitleBar();
		scrollView = (ScrollView) findViewById(R.id.instruction_sv);
		ruleText = (TextView) findViewById(R.id.game_instruction_tv);
		ruleListView = (ListView) findViewById(R.id.game_instruction_lv);
		// Header goes in before the adapter is built, so it stays at index 0 above the fetched
		// rules.
		addRuleHeader();
		ruleAdapter = new PriseLevelAdapter(this, ruleList);
		ruleListView.setAdapter(ruleAdapter);
		historyListView = (ListView) findViewById(R.id.prise_history_lv);
		historyAdapter = new PriseAdapter(this, historyList);
		historyListView.setAdapter(historyAdapter);
		loadRules();
	}
	
	// Header row of the rule table
	private void addRuleHeader() {
		// Column titles are stored as an ordinary entry of ruleList.
		PriseLevelBO pbo = new PriseLevelBO();
		pbo.priseLevel = "档次";
		pbo.priseName = "奖品类别";
		pbo.priseMoney = "单价";
		ruleList.add(pbo);
	}

	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("说明",this);
		titleBar.setBackButton(this);
	}
	
	private void loadHistory(){
		ApiClient.postAsyncWithParams(new HashMap<String, Object>(), ServiceInterface.getUserPriseHistory,
				new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(String result) {
				ResultBO rbo = ApiHelper.fromJson(result,ResultBO.class);
				if(rbo!=null){
				    if(rbo.getResultId()==1){
				        List<PriseBO> plist = ApiHelper.fromJsonList(rbo.getResultData(),
				                new TypeToken<List<PriseBO>>() {}.getType());
				        if (plist!=null&&plist.size()>0){
				            // Entries are appended, then the list height is fitted so it can sit
				            // inside the ScrollView. The scroll to top is posted so it runs after
				            // that layout.
				            historyList.addAll(plist);
				            historyAdapter.notifyDataSetChanged();
				            UiUtils.fitListViewHeightRelative(historyListView);
				            scrollView.post(new Runnable(){
				                @Override
				                public void run() {
				                    scrollView.fullScroll(ScrollView.FOCUS_UP);
				                }});;
                        }
				    }else if(rbo.getResultId()==-10){
                        UiUtils.showMessage(MoneyTreeInstructionActivity.this, rbo.getResultMsg());
                        Intent intent = new Intent(MoneyTreeInstructionActivity.this,Login.class);
                        UiUtils.startIntent(MoneyTreeInstructionActivity.this, intent);
                        UiUtils.closeActivity(MoneyTreeInstructionActivity.this);
                    }
				}
			}
	
		});
	}
	
	private void loadRules(){
		ApiClient.postAsyncWithParams(new HashMap<String, Object>(), ServiceInterface.getPriseRule,
				new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String result) {
				ResultBO rbo = ApiHelper.fromJson(result,ResultBO.class);
				if(rbo!=null){
				    if(rbo.getResultId()==1){
				        // Result message is shown as the rule description; the data array holds
				        // the prize levels appended after the header.
				        ruleText.setText(rbo.getResultMsg());
				        List<PriseLevelBO> plist = ApiHelper.fromJsonList(rbo.getResultData(),
                                new TypeToken<List<PriseLevelBO>>() {}.getType());
                        if (plist!=null&&plist.size()>0){
                            ruleList.addAll(plist);
                            ruleAdapter.notifyDataSetChanged();
                            UiUtils.fitListViewHeightRelative(ruleListView);
                        }
				    }else if(rbo.getResultId()==-10){
	                    UiUtils.showMessage(MoneyTreeInstructionActivity.this, rbo.getResultMsg());
	                    Intent intent = new Intent(MoneyTreeInstructionActivity.this,Login.class);
	                    UiUtils.startIntent(MoneyTreeInstructionActivity.this, intent);
	                    UiUtils.closeActivity(MoneyTreeInstructionActivity.this);
	                }
				}
				// Runs after every success callback, whatever the result id, so history loads even
				// when the rules response is rejected.
				loadHistory();
			}
			
			@Override
			public void onFailure(Throwable error, String result) {
				// A failed rules request still starts the history load, before the base failure
				// handling runs.
				loadHistory();
				super.onFailure(error, result);
			}
	    });
	}
}
