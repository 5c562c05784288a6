/*
 * Shows a two-tab screen built on a FragmentTabHost, with the activities tab at index 0 and the
 * coupon tab at index 1. initView stores the incoming "keyword" extra in a static field, sets up
 * the tab host and adds both tabs. Only then does it select the tab named by the "item" extra,
 * which defaults to 0.
 */
package com.calmevio.putianapp.activity.onlinestore;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseFragmentActivity;

public class OnlineStoreActivity extends BaseFragmentActivity {

    private int tabIndex;
    private FragmentTabHost tabHost;
    public static String keyword;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_online_store);

        keyword = getIntent().getStringExtra("keyword");
        tabIndex = getIntent().getIntExtra("item", 0);
        initTabHost();
        addTabs();

        tabHost.setCurrentTab(tabIndex);
    }

    private void initTabHost() {
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
    }

    private void addTabs() {
        addTab("天天活动", OnlineStoreActivitiesFragment.class);
        addTab("口碑优惠", OnlineStoreCouponFragment.class);
    }

    /**
     * The title is both the tab's tag and its label text, and tabs take their index from the order
     * of the calls.
     */
    private void addTab(final String title, final Class<?> cl) {
        View view = getLayoutInflater().inflate(R.layout.tab_indicator3, null);
        TextView tv = ((TextView) view.findViewById(R.id.tab_label));
        tv.setText(title);
        tabHost.addTab(tabHost.newTabSpec(title).setIndicator(view), cl, null);

    }
}
