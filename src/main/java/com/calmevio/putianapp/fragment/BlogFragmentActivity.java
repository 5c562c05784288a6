/*
 * Hosts two fragment tabs in a FragmentTabHost: tab 0 is ZhiPutianFragmentActivity and tab 1 is
 * ShowPutianFragmentActivity. The page drives them from its own title bar and hides the host's tab
 * strip. onAttachFragment keeps each attached fragment behind its callback interface. The click
 * listener and onResume pass user actions and the static App flags to whichever fragment is on the
 * current tab. The tab 1 fragment calls back through HostCallback: onGroupLoading switches the bar
 * into a group view, onGroupOpened records the group id later sent with a new post, and back, the
 * title-bar back icon or onTabSelected return to the category strip.
 */
package com.calmevio.putianapp.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.PostAskOrNews;
import com.calmevio.putianapp.activity.showputian.ShowPutianFragmentActivity;
import com.calmevio.putianapp.activity.showputian.ShowPutianPostNewsActivity;
import com.calmevio.putianapp.activity.zhiputian.ZhiPutianFragmentActivity;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.util.ActivityRegistry;
import com.calmevio.putianapp.util.UiUtils;

/**
 * 包含知莆田、图秀莆田Tab的页面
 */
public class BlogFragmentActivity extends FragmentActivity implements ShowPutianFragmentActivity.HostCallback
{
	
	private ImageView leftTitlebarIv;
	private RelativeLayout searchLayout;
	private EditText searchEt;
	private LinearLayout zhiputianBtnLayout;
	private ImageView searchIv;
	private ImageView addIv;
	private TextView centerTitleTv;
	private LinearLayout tuxiuputianBtnLayout;
	private ImageView showAddIv;
	private HorizontalScrollView tuxiuputianTabHs;
	private LinearLayout tuxiuputianTabLayout;
	private TextView focusTv;
	private TextView knowledgeTv;
	private TextView photographTv;
	private TextView foodTv;

	/**
	 * True after a tab 0 search from search_iv until add_iv clears it; while it is set, add_iv
	 * clears the search instead of opening the post page.
	 */
	private boolean searching = false;
	/**
	 * True between onGroupLoading and the next back press, title-bar back tap or onTabSelected.
	 * While it is set, back returns to the tab strip instead of closing the page.
	 */
	private boolean loading = false;
	/**
	 * Group id last reported by onGroupOpened and passed as the zhuantiId extra by show_add_iv; 0,
	 * its initial value, is restored whenever the group view is left.
	 */
	private int zhuantiId;
	
	private Context context;

	private FragmentTabHost tabHost;
	
	/**
	 * Set by onAttachFragment and null until the matching fragment attaches, so every call through
	 * these two fields is null-checked.
	 */
	private FragmentListener zhiputianFragment;
	private FragmentCallback tuxiuFragment;
	
	/**
	 * 初始化界面
	 */	
	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhi_putian_activity);
		
		ActivityRegistry.getInstance().addActivity(this);
		context = this;
		
		setupViewPager();
		
		initViews();
		
		// The item extra picks the starting tab and defaults to 0. 0 shows the search box and tab
		// 0 buttons; any other value shows the category strip and tab 1 buttons, e.g. item 1 opens
		// tab 1 with the strip.
		int item = getIntent().getIntExtra("item", 0);
		tabHost.setCurrentTab(item);

		if (item == 0)
		{
			tuxiuputianTabLayout.setVisibility(View.GONE);
			tuxiuputianBtnLayout.setVisibility(View.GONE);
			
			searchLayout.setVisibility(View.VISIBLE);
			zhiputianBtnLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			searchLayout.setVisibility(View.GONE);
			zhiputianBtnLayout.setVisibility(View.GONE);
			
			tuxiuputianTabLayout.setVisibility(View.VISIBLE);
			tuxiuputianBtnLayout.setVisibility(View.VISIBLE);
		}
		
		// The host's own indicator strip is hidden; the title-bar views set above take its place.
		tabHost.setVisibility(View.GONE);
		
		//设置专题ID
		if (getIntent().getIntExtra("zhuanti", -1) == 1)
		{
			// Only when the zhuanti extra is 1 is group_id (default -1) stored, and it goes into a
			// static field of ShowPutianFragmentActivity rather than a fragment argument.
			ShowPutianFragmentActivity.pendingGroupId = getIntent().getIntExtra("group_id", -1);
		}
	}
	
	private void setupViewPager()
	{
		tabHost = (FragmentTabHost) findViewById(R.id.tabHost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.content);
		
		// Both indicators come from the same layout with background alpha 204 of 255, differing
		// only in title text. The add order fixes the indexes 0 and 1 that the rest of the class
		// compares against.
		RelativeLayout zhiPuTianTab = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.main_tab_indicator, null);
		zhiPuTianTab.getBackground().setAlpha(204);
		((TextView) zhiPuTianTab.findViewById(R.id.title)).setText("知莆田");
		tabHost.addTab(tabHost.newTabSpec("ZhiPuTian").setIndicator(zhiPuTianTab), ZhiPutianFragmentActivity.class, null);
		
		RelativeLayout tuXiuPuTianTab = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.main_tab_indicator, null);
		tuXiuPuTianTab.getBackground().setAlpha(204);
		((TextView) tuXiuPuTianTab.findViewById(R.id.title)).setText("图秀莆田");
		tabHost.addTab(tabHost.newTabSpec("ShowPuTian").setIndicator(tuXiuPuTianTab), ShowPutianFragmentActivity.class, null);
	}
	
	private void initViews()
	{
		leftTitlebarIv = (ImageView)findViewById(R.id.left_titlebar_iv);
		searchLayout = (RelativeLayout)findViewById(R.id.search_layout);
		searchEt = (EditText)findViewById(R.id.search_et);
		zhiputianBtnLayout = (LinearLayout)findViewById(R.id.zhiputian_btn_layout);
		searchIv = (ImageView)findViewById(R.id.search_iv);
		addIv = (ImageView)findViewById(R.id.add_iv);
		centerTitleTv = (TextView)findViewById(R.id.center_title_tv);
		tuxiuputianBtnLayout = (LinearLayout)findViewById(R.id.tuxiuputian_btn_layout);
		showAddIv = (ImageView)findViewById(R.id.show_add_iv);
		
		addIv.setOnClickListener(clickListener);
		showAddIv.setOnClickListener(clickListener);
		leftTitlebarIv.setOnClickListener(clickListener);
		searchIv.setOnClickListener(clickListener);
		
		tuxiuputianTabHs = (HorizontalScrollView)findViewById(R.id.tuxiuputian_tab_hs);
		tuxiuputianTabLayout = (LinearLayout)findViewById(R.id.tuxiuputian_tab_layout);
		focusTv = (TextView)findViewById(R.id.focus_tv);
		knowledgeTv = (TextView)findViewById(R.id.knowledge_tv);
		photographTv = (TextView)findViewById(R.id.photograph_tv);
		foodTv = (TextView)findViewById(R.id.food_tv);
		
		focusTv.setOnClickListener(clickListener);
		knowledgeTv.setOnClickListener(clickListener);
		photographTv.setOnClickListener(clickListener);
		foodTv.setOnClickListener(clickListener);
		
	}
	
	@Override
	public void onAttachFragment(Fragment fragment)
	{
		super.onAttachFragment(fragment);
		
		try
		{
			// The FragmentListener check runs first, so a fragment implementing both interfaces is
			// kept only as zhiputianFragment.
			if (fragment instanceof FragmentListener)
			{
				zhiputianFragment = (FragmentListener) fragment;
			}
			else if (fragment instanceof FragmentCallback)
			{
				tuxiuFragment = (FragmentCallback) fragment;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the addActivity call in onCreate so the registry drops this page once it is
		// destroyed.
		ActivityRegistry.getInstance().removeActivity(this);
        tabHost = null;
	}

	/**
	 * 处理返回键
	 */	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is always consumed here, and returning true keeps the default finish from running.
		// Closing goes only through UiUtils.closeActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (tabHost.getCurrentTab() == 0)
			{
				// When splashClicked is set, it is cleared and splashTargetClosed raised before
				// the page closes.
				if (App.splashClicked)
				{
					App.splashClicked = false;
					App.splashTargetClosed = true;
				}
				
				UiUtils.closeActivity((FragmentActivity) context);
				tabHost.removeAllViews();
			}
			else if (tabHost.getCurrentTab() == 1)
			{
				// In a group view back only leaves that view: the title is hidden, the strip shown
				// and the fragment told through onCancel. zhuantiId goes back to 0 so a later post
				// carries no group, and the page stays open.
				if (loading)
				{
					loading = false;
					
					centerTitleTv.setVisibility(View.GONE);
					tuxiuputianTabHs.setVisibility(View.VISIBLE);
					
					if (tuxiuFragment != null)
					{
						tuxiuFragment.onCancel();
					}
					
					zhuantiId = 0;
				}
				else
				{
					if (App.splashClicked)
					{
						App.splashClicked = false;
						App.splashTargetClosed = true;
					}
					
					UiUtils.closeActivity((FragmentActivity) context);
					tabHost.removeAllViews();
				}
			}
			
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Each App flag is handled once and then reset, so returning to this page repeats nothing.
		// postReplied and postVisited exclude each other: only the first one set is acted on in one
		// resume.
		if (App.postReplied)
		{
			if (tabHost.getCurrentTab() == 0)
			{
				if (zhiputianFragment != null)
				{
					// Positions come from static fields on the fragment classes: selectedIndex for
					// tab 0 and clickedPosition for tab 1.
					zhiputianFragment.increaseVisitAndReplyNum(ZhiPutianFragmentActivity.selectedIndex);
				}
			}
			else if (tabHost.getCurrentTab() == 1)
			{
				if (tuxiuFragment != null)
				{
					tuxiuFragment.onPostReplied(ShowPutianFragmentActivity.clickedPosition);
				}
			}
			
			App.postReplied = false;
		}
		else if (App.postVisited)
		{
			if (tabHost.getCurrentTab() == 0)
			{
				if (zhiputianFragment != null)
				{
					zhiputianFragment.increaseVisitNum(ZhiPutianFragmentActivity.selectedIndex);
				}
			}
			else if (tabHost.getCurrentTab() == 1)
			{
				if (tuxiuFragment != null)
				{
					tuxiuFragment.onPostVisited(ShowPutianFragmentActivity.clickedPosition);
				}
			}
			
			App.postVisited = false;
		}
		
		// Applied to the tab 0 fragment whichever tab is showing, and independent of the
		// reply/visit branch above.
		if (App.answerAccepted)
		{
			if (zhiputianFragment != null)
			{
				zhiputianFragment.markQuestionResolved(ZhiPutianFragmentActivity.selectedIndex);
			}
			
			App.answerAccepted = false;
		}
		
		if (App.isPlaying)
		{
			if (tabHost.getCurrentTab() == 0)
			{
				if (zhiputianFragment != null)
				{
					// An empty keyword is passed to the tab 0 fragment here, the same value add_iv
					// sends when it clears a search.
					zhiputianFragment.onKeywordChanged("");
				}
			}
			else if (tabHost.getCurrentTab() == 1)
			{
				if (tuxiuFragment != null)
				{
					tuxiuFragment.resetTab("");
				}
			}
			
			App.isPlaying = false;
		}
		
		// These JPush and MobclickAgent resume calls pair with the pause calls in onPause.
		JPushInterface.resumePush(this);
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 名称：clickListener 
	 * 功能：按键事件监听器
	 */	
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.left_titlebar_iv:
					// Same handling as the back key in onKeyDown; a change to one needs the same
					// change in the other.
					if (tabHost.getCurrentTab() == 0)
					{
						if (App.splashClicked)
						{
							App.splashClicked = false;
							App.splashTargetClosed = true;
						}
						UiUtils.closeActivity((FragmentActivity) context);
						tabHost.removeAllViews();
					}
					else if (tabHost.getCurrentTab() == 1)
					{
						if (loading)
						{
							loading = false;
							
							centerTitleTv.setVisibility(View.GONE);
							tuxiuputianTabHs.setVisibility(View.VISIBLE);
							
							if (tuxiuFragment != null)
							{
								tuxiuFragment.onCancel();
							}
							
							zhuantiId = 0;
						}
						else
						{
							if (App.splashClicked)
							{
								App.splashClicked = false;
								App.splashTargetClosed = true;
							}
							
							UiUtils.closeActivity((FragmentActivity) context);
							tabHost.removeAllViews();
						}
					}
					break;
				case R.id.search_iv:		
					if (tabHost.getCurrentTab() == 0)
					{
						if (zhiputianFragment != null)
						{
							zhiputianFragment.onKeywordChanged(searchEt.getText().toString());
						}
						
						// Setting searching and switching add_iv to the empty icon makes its next
						// tap clear the search rather than open the post page.
						searching = true;
						addIv.setBackgroundResource(R.drawable.titlebar_icon_empty_style);
					}
					else if (tabHost.getCurrentTab() == 1)
					{
						if (tuxiuFragment != null)
						{
							// On tab 1 the fragment toggles its own search bar, and no keyword is
							// sent from here.
							tuxiuFragment.toggleSearchBar();
						}
					}
					break;
				case R.id.add_iv:
					// Clearing the search sends an empty keyword so the tab 0 fragment shows its
					// full list again.
					if (searching)
					{
						searchEt.setText("");
						if (zhiputianFragment != null)
						{
							zhiputianFragment.onKeywordChanged("");
						}
						
						searching = false;
						addIv.setBackgroundResource(R.drawable.titlebar_icon_add);
					}
					else
					{
						// 清除已选图片
						if(SelectedPhotos.paths != null)
			    		{
			    			SelectedPhotos.paths.clear();
			    		}
						// Selected photo paths are cleared first so the post page starts with
						// none, and iswenda 2 is passed as the extra.
						Intent intent = new Intent();
						intent.setClass(BlogFragmentActivity.this, PostAskOrNews.class);
						intent.putExtra("iswenda", 2);
						UiUtils.startIntent(BlogFragmentActivity.this,intent);
					}
					break;
				case R.id.show_add_iv:
					
					if(SelectedPhotos.paths != null)
		    		{
		    			SelectedPhotos.paths.clear();
		    		}
					Intent intent = new Intent();
					intent.setClass(BlogFragmentActivity.this,ShowPutianPostNewsActivity.class);
					// zhuantiId is 0 unless a group view is open, so posts started from the plain
					// list carry 0.
					intent.putExtra("zhuantiId", zhuantiId);
					UiUtils.startIntent(BlogFragmentActivity.this,intent);
					break;
				// Each category case highlights its own text view (color #3e99df, title_tip_bg)
				// and resets the other three to white with title_tip_bg_nor. It then passes its
				// number to the fragment: focus 1, knowledge 2, photograph 3, food 4.
				case R.id.focus_tv:
					focusTv.setTextColor(Color.parseColor("#3e99df"));
					focusTv.setBackgroundResource(R.drawable.title_tip_bg);
					knowledgeTv.setTextColor(Color.parseColor("#ffffff"));
					knowledgeTv.setBackgroundResource(R.drawable.title_tip_bg_nor);
					photographTv.setTextColor(Color.parseColor("#ffffff"));
					photographTv.setBackgroundResource(R.drawable.title_tip_bg_nor);
					foodTv.setTextColor(Color.parseColor("#ffffff"));
					foodTv.setBackgroundResource(R.drawable.title_tip_bg_nor);
					
					if (tuxiuFragment != null)
					{
						tuxiuFragment.selectTab(1);
					}
					break;
				case R.id.knowledge_tv:
					focusTv.setTextColor(Color.parseColor("#ffffff"));
					focusTv.setBackgroundResource(R.drawable.title_tip_bg_nor);
					knowledgeTv.setTextColor(Color.parseColor("#3e99df"));
					knowledgeTv.setBackgroundResource(R.drawable.title_tip_bg);
					photographTv.setTextColor(Color.parseColor("#ffffff"));
					photographTv.setBackgroundResource(R.drawable.title_tip_bg_nor);
					foodTv.setTextColor(Color.parseColor("#ffffff"));
					foodTv.setBackgroundResource(R.drawable.title_tip_bg_nor);
					
					if (tuxiuFragment != null)
					{
						tuxiuFragment.selectTab(2);
					}
					break;
				case R.id.photograph_tv:
					focusTv.setTextColor(Color.parseColor("#ffffff"));
					focusTv.setBackgroundResource(R.drawable.title_tip_bg_nor);
					knowledgeTv.setTextColor(Color.parseColor("#ffffff"));
					knowledgeTv.setBackgroundResource(R.drawable.title_tip_bg_nor);
					photographTv.setTextColor(Color.parseColor("#3e99df"));
					photographTv.setBackgroundResource(R.drawable.title_tip_bg);
					foodTv.setTextColor(Color.parseColor("#ffffff"));
					foodTv.setBackgroundResource(R.drawable.title_tip_bg_nor);
					
					if (tuxiuFragment != null)
					{
						tuxiuFragment.selectTab(3);
					}
					
					break;
				case R.id.food_tv:
					focusTv.setTextColor(Color.parseColor("#ffffff"));
					focusTv.setBackgroundResource(R.drawable.title_tip_bg_nor);
					knowledgeTv.setTextColor(Color.parseColor("#ffffff"));
					knowledgeTv.setBackgroundResource(R.drawable.title_tip_bg_nor);
					photographTv.setTextColor(Color.parseColor("#ffffff"));
					photographTv.setBackgroundResource(R.drawable.title_tip_bg_nor);
					foodTv.setTextColor(Color.parseColor("#3e99df"));
					foodTv.setBackgroundResource(R.drawable.title_tip_bg);
					
					if (tuxiuFragment != null)
					{
						tuxiuFragment.selectTab(4);
					}
					
					break;
			}
			
		}
	};

	@Override
	public void onGroupLoading()
	{
		// Enters the group view: the title shows the loading text and the category strip stays
		// hidden until back, the title-bar back icon or onTabSelected clears loading.
		loading = true;
		
		centerTitleTv.setText("加载中...");
		centerTitleTv.setVisibility(View.VISIBLE);
		tuxiuputianTabHs.setVisibility(View.GONE);
	}

	@Override
	public void setTitle(String title)
	{
		// Only replaces the text; visibility is left to onGroupLoading and the exit paths.
		centerTitleTv.setText(title);
	}
	
	@Override
	public void onGroupOpened(int groupId)
	{
		zhuantiId = groupId;
	}

	@Override
	public void onTabSelected(int id)
	{
		// A tab change reported by the fragment also leaves the group view, but unlike back it
		// does not call onCancel.
		if (loading)
		{
			loading = false;
			
			centerTitleTv.setVisibility(View.GONE);
			tuxiuputianTabHs.setVisibility(View.VISIBLE);
			
			zhuantiId = 0;
		}
		
		// Highlights the category whose number matches id, using the same 1 to 4 mapping as the
		// click listener; any other id leaves the highlight unchanged.
		if (id == 1)
		{
			focusTv.setTextColor(Color.parseColor("#3e99df"));
			focusTv.setBackgroundResource(R.drawable.title_tip_bg);
			knowledgeTv.setTextColor(Color.parseColor("#ffffff"));
			knowledgeTv.setBackgroundResource(R.drawable.title_tip_bg_nor);
			photographTv.setTextColor(Color.parseColor("#ffffff"));
			photographTv.setBackgroundResource(R.drawable.title_tip_bg_nor);
			foodTv.setTextColor(Color.parseColor("#ffffff"));
			foodTv.setBackgroundResource(R.drawable.title_tip_bg_nor);
		}
		else if (id == 2)
		{
			focusTv.setTextColor(Color.parseColor("#ffffff"));
			focusTv.setBackgroundResource(R.drawable.title_tip_bg_nor);
			knowledgeTv.setTextColor(Color.parseColor("#3e99df"));
			knowledgeTv.setBackgroundResource(R.drawable.title_tip_bg);
			photographTv.setTextColor(Color.parseColor("#ffffff"));
			photographTv.setBackgroundResource(R.drawable.title_tip_bg_nor);
			foodTv.setTextColor(Color.parseColor("#ffffff"));
			foodTv.setBackgroundResource(R.drawable.title_tip_bg_nor);
		}
		else if (id == 3)
		{
			focusTv.setTextColor(Color.parseColor("#ffffff"));
			focusTv.setBackgroundResource(R.drawable.title_tip_bg_nor);
			knowledgeTv.setTextColor(Color.parseColor("#ffffff"));
			knowledgeTv.setBackgroundResource(R.drawable.title_tip_bg_nor);
			photographTv.setTextColor(Color.parseColor("#3e99df"));
			photographTv.setBackgroundResource(R.drawable.title_tip_bg);
			foodTv.setTextColor(Color.parseColor("#ffffff"));
			foodTv.setBackgroundResource(R.drawable.title_tip_bg_nor);
		}
		else if (id == 4)
		{
			focusTv.setTextColor(Color.parseColor("#ffffff"));
			focusTv.setBackgroundResource(R.drawable.title_tip_bg_nor);
			knowledgeTv.setTextColor(Color.parseColor("#ffffff"));
			knowledgeTv.setBackgroundResource(R.drawable.title_tip_bg_nor);
			photographTv.setTextColor(Color.parseColor("#ffffff"));
			photographTv.setBackgroundResource(R.drawable.title_tip_bg_nor);
			foodTv.setTextColor(Color.parseColor("#3e99df"));
			foodTv.setBackgroundResource(R.drawable.title_tip_bg);
		}
	}
	
}
