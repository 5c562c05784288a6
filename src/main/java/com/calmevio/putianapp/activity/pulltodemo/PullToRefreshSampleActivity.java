/*
 * Demo screen for a multi-column pull-to-refresh list of sample images shown through
 * CampaignAdapter. A footer row and the scroll listener both append the same ten sample items to
 * the shared list and notify the adapter, so the list only grows; a pull-to-refresh just ends at
 * once. Item taps show the tapped position as a message.
 */
package com.calmevio.putianapp.activity.pulltodemo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.pulltolistview.MultiColumnPullToRefreshListView;
import com.calmevio.putianapp.pulltolistview.PLA_AbsListView;
import com.calmevio.putianapp.pulltolistview.PLA_AdapterView;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;

public class PullToRefreshSampleActivity extends BaseCommonActivity {
	private MultiColumnPullToRefreshListView listView = null;
	private CampaignAdapter adapter;
	/**
	 * Shared by reference with the adapter, so items appended here show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<ImageItem2> items = new ArrayList<ImageItem2>();

	private View footerView;
	private LinearLayout footerLayout;
	private ProgressBar footerProgress;
	private TextView footerText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pull_to_refresh_sample);

		listView = (MultiColumnPullToRefreshListView) findViewById(R.id.list);

		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
		// The listener reads footerText and footerProgress, which are assigned just below; this
		// works because it only runs on a click, after onCreate has set them.
		footerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the footer does nothing once its text equals FooterText.noMoreText;
				// otherwise it shows the progress bar and loading text and appends ten more items.
				if (footerText.getText().toString().trim().equals(FooterText.noMoreText)) {
				} else {
					footerProgress.setVisibility(View.VISIBLE);
					footerText.setText(FooterText.loadingText);
					addSampleItems();
					adapter.notifyDataSetChanged();
				}
			}
		});
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		footerText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);

		listView.addFooterView(footerView);

		// The first ten items are added before the adapter is created, so the first layout already
		// has rows.
		addSampleItems();

		adapter = new CampaignAdapter(items, this);
		listView.setAdapter(adapter);

		                listView.setOnRefreshListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {
		                    @Override
		                    public void onRefresh() {
		                        // nothing is reloaded here, the refresh ends at once
		                        listView.onRefreshComplete();
		                    }
		                });

		listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				UiUtils.showMessage(PullToRefreshSampleActivity.this, "" + position);
			}
		});



		listView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
				// Only a scroll-state change on the view with id list is handled; any other id
				// passes through the switch untouched.
				switch (view.getId()) {
				case R.id.list:
					// Each time the state becomes 0 another ten items are appended, so starting
					// from 10 the list holds 20 after one such change and 30 after two, with the
					// footer shown in loading state.
					if (scrollState == 0) {
						footerLayout.setVisibility(View.VISIBLE);
						footerProgress.setVisibility(View.VISIBLE);
						footerText.setText(FooterText.loadingText);
						addSampleItems();
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

	}
	
	
	/**
	 * Only appends ten fixed sample items to the list and never clears it.
	 */
	private void addSampleItems() {
		// Each call creates ten new objects even though URLs and titles repeat, so the list holds
		// duplicate entries.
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
}
