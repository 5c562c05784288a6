/*
 * Demo screen that shows ten sample images per page in a multi-column list, paged with floating up
 * and down buttons. When a scroll settles with the last row visible, the floating panel comes in,
 * a five-second FloatHideTimer restarts and currentPage is recomputed from the last visible
 * position; when the timer ends the out-animation runs and its listener hides the panel. Every
 * load clears the shared item list and refills it with the same ten items.
 */
package com.calmevio.putianapp.activity.pulltodemo;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.pulltolistview.MultiColumnListView;
import com.calmevio.putianapp.pulltolistview.PLA_AbsListView;
import com.calmevio.putianapp.pulltolistview.PLA_AdapterView;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;

public class SampleActivity extends BaseCommonActivity {
	private MultiColumnListView listView = null;
	private CampaignAdapter adapter;
	private ArrayList<ImageItem2> items = new ArrayList<ImageItem2>();

	private View footerView;
	private LinearLayout footerLayout;
	private ProgressBar footerProgress;
	private TextView footerText;

	private ImageView backButton;
	private TextView titleText;


	private RelativeLayout floatLayout;
	private Button upPageButton;
	private Button downPageButton;
	private Animation inAnimation;
	private Animation outAnimation;
	/**
	 * At most one timer runs, since a new one is created only after cancelling the previous.
	 */
	private FloatHideTimer hideTimer;


	/**
	 * Page number starting at 1; with pageSize 10 it matches the ten items each load produces.
	 */
	private int currentPage = 1;// 当前页字段
	private int pageSize = 10;// 一页大小

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_putian_campaign_layout);
		
		initTitleBar();
		initAnimations();

		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
		// The footer tap replaces the list contents with ten fresh items rather than appending,
		// and does nothing once the footer reads FooterText.noMoreText.
		footerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (footerText.getText().toString().trim().equals(FooterText.noMoreText)) {
				} else {
					footerProgress.setVisibility(View.VISIBLE);
					footerText.setText(FooterText.loadingText);
					loadSampleItems();
					adapter.notifyDataSetChanged();
				}
			}
		});
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		footerText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);

		listView = (MultiColumnListView) findViewById(R.id.list);
		listView.addFooterView(footerView);

		loadSampleItems();

		adapter = new CampaignAdapter(items, this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				UiUtils.showMessage(SampleActivity.this, "" + position);
			}
		});

		
		
		
		

		listView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
					// Only a settled scroll (state 0) with the last position visible counts as
					// reaching the bottom: with count 11 the last visible position must be 10.
					if (scrollState == 0) {
							int totalItemCount=view.getCount();
							int lastVisibleItem = view.getLastVisiblePosition();
						
							if(totalItemCount==lastVisibleItem+1){
								// The panel is shown and the timer restarted only while the panel
								// is GONE, so repeated stops at the bottom while it is visible
								// leave the running countdown alone.
								if (floatLayout.getVisibility() == View.GONE) {
									if (hideTimer != null) {
										hideTimer.cancel();
									}
									hideTimer = new FloatHideTimer(5000, 1000);// 5秒钟后消失
									hideTimer.start();
									floatLayout.setVisibility(View.VISIBLE);// 显示向上，向下处理区域
									floatLayout.startAnimation(inAnimation);// 启动新的动话
								}
								// Page comes from the last visible position: position 9 gives
								// 9/10+1 = 1, position 10 gives 2, position 25 gives 3.
								currentPage=listView.getLastVisiblePosition()/pageSize+1;
							}
					}
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

	
		
		//下面显示处理区域
		floatLayout= (RelativeLayout) findViewById(R.id.float_layout);
		// floatLayout is looked up after the scroll listener is registered; the listener only
		// reads it once a scroll settles, after onCreate has finished.
		upPageButton = (Button) findViewById(R.id.up_page);
		upPageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going up reloads the same ten items into the existing adapter and then
				// decrements; on page 1 it only shows a toast and currentPage stays 1.
				if (currentPage > 1) {
					loadSampleItems();
					adapter.notifyDataSetChanged();
					currentPage--;
				} else {
					Toast.makeText(SampleActivity.this, "已是第一页", Toast.LENGTH_LONG).show();
				}
			}
		});

		downPageButton = (Button) findViewById(R.id.down_page);
		downPageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				footerProgress.setVisibility(View.VISIBLE);// pb显示
				footerText.setText(FooterText.loadingText);	
				// currentPage rises with each tap, and a new CampaignAdapter over the same list
				// replaces the old one, so the adapter field always points at the one in use.
				currentPage++;
						loadSampleItems();
						adapter=new CampaignAdapter(items, SampleActivity.this);
						listView.setAdapter(adapter);
			}
		});
		
	}
	
	
	
	private void initTitleBar() {
		backButton = (ImageView) findViewById(R.id.titlebarback_iv);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtils.toggleKeyboardIfActive(SampleActivity.this);
			}
		});
		
		
		titleText = (TextView) findViewById(R.id.titlename_tv);
	}
	
	/**
	 * Clearing first leaves exactly ten entries after every call; the adapter must be notified or
	 * replaced to show them.
	 */
	private void loadSampleItems() {//模拟后台数据
		items.clear();
		ImageItem2 item1 = new ImageItem2("http://www.yjz9.com/uploadfile/2012/1219/20121219043531502.jpg", "妹子");
		items.add(item1);

		ImageItem2 item2 = new ImageItem2("http://www.yjz9.com/uploadfile/2012/1219/20121219043532264.jpg", "妹子");
		items.add(item2);

		ImageItem2 item3 = new ImageItem2("http://www.yjz9.com/uploadfile/2012/1219/20121219043533581.jpg", "妹子");
		items.add(item3);

		ImageItem2 item4 = new ImageItem2("http://www.yjz9.com/uploadfile/2012/1219/20121219043533571.jpg", "妹子");
		items.add(item4);

		ImageItem2 item5 = new ImageItem2("http://www.yjz9.com/uploadfile/2012/1219/20121219043534672.jpg", "妹子");
		items.add(item5);

		ImageItem2 item6 = new ImageItem2("http://www.yjz9.com/uploadfile/2012/1219/20121219043534854.jpg", "妹子");
		items.add(item6);

		ImageItem2 item7 = new ImageItem2("http://www.yjz9.com/uploadfile/2012/1219/20121219043535929.jpg", "妹子");
		items.add(item7);

		ImageItem2 item8 = new ImageItem2("http://www.yjz9.com/uploadfile/2012/1219/20121219043535784.jpg", "妹子");
		items.add(item8);

		ImageItem2 item9 = new ImageItem2("http://www.yjz9.com/uploadfile/2012/1219/20121219043536626.jpg", "妹子");
		items.add(item9);

		ImageItem2 item10 = new ImageItem2("http://www.yjz9.com/uploadfile/2012/1219/20121219043536244.jpg", "妹子");
		items.add(item10);
	}






	/**
	 * Loads the right_in and right_out animations once; the out-animation's end listener sets the
	 * panel to GONE, the state the scroll listener checks before showing it again.
	 */
	private void initAnimations() {
		inAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
		outAnimation = AnimationUtils.loadAnimation(this, R.anim.right_out);
		Animation.AnimationListener outAnimationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				floatLayout.setVisibility(View.GONE);
			}
		};
		outAnimation.setAnimationListener(outAnimationListener);
	}

	/**
	 * Counts down 5000 ms with 1000 ms ticks that do nothing; only onFinish acts, starting the
	 * out-animation on the panel.
	 */
	private class FloatHideTimer extends CountDownTimer {
		public FloatHideTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			floatLayout.startAnimation(outAnimation);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
}
