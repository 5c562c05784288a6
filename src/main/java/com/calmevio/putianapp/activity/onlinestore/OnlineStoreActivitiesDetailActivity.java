/*
 * Loads one store's detail page by store_id and shows its address, hours, phone, counts and
 * reviews. The user can like the store, toggle it as a favourite, share it or open it on the map.
 * showInfo refills the shared comments list from each reply and resizes the list view to fit, and
 * onActivityResult swaps in an edited review by comment_id. The map needs no login, the other
 * actions open Login when logged out, and clicks do nothing until info has loaded.
 */
package com.calmevio.putianapp.activity.onlinestore;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.InfoRequestActivity;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.ShareActivity;
import com.calmevio.putianapp.activity.StoreOverlay;
import com.calmevio.putianapp.model.DiscountInfoBO;
import com.calmevio.putianapp.model.OnlineStoreDescBO;
import com.calmevio.putianapp.model.OnlineStoreReplyBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 店铺详情 (new UI): the store whose id comes as "store_id" (getStoreDesc4Store {store_id} → OnlineStoreDescBO), its
 * reviews (OnlineStoreReplyAdapter; a reply opens OnlineStoreActivitiesDetailReplyActivity for request 118, which
 * answers 1188 with the updated review), like (zanStore), favourite (addFav / delFav, favType 4), share to the
 * friend circle (ShareActivity) and the map (StoreOverlay).
 */
public class OnlineStoreActivitiesDetailActivity extends InfoRequestActivity<OnlineStoreDescBO> {

	private int storeId;
	private TextView nameText;
	private TextView descText;
	private TextView countText;
	private Button zanButton;
	private Button collectButton;
	private ListView commentListView;
	/**
	 * One list backs the adapter for its whole life; showInfo and onActivityResult change it in
	 * place and then notify the adapter.
	 */
	private final List<OnlineStoreReplyBO> comments = new ArrayList<OnlineStoreReplyBO>();
	private OnlineStoreReplyAdapter commentAdapter;

	public OnlineStoreActivitiesDetailActivity() {
		super(ServiceInterface.getStoreDesc4Store, OnlineStoreDescBO.class);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.onlinestore_store_detail);
		TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens_online_store_title), this);
		titleBar.setBackButton(this);
		nameText = (TextView) findViewById(R.id.store_detail_name_tv);
		descText = (TextView) findViewById(R.id.store_detail_desc_tv);
		countText = (TextView) findViewById(R.id.store_detail_count_tv);
		zanButton = (Button) findViewById(R.id.store_detail_zan_btn);
		collectButton = (Button) findViewById(R.id.store_detail_collect_btn);
		commentListView = (ListView) findViewById(R.id.store_detail_comment_lv);
		commentAdapter = new OnlineStoreReplyAdapter(this, comments);
		commentListView.setAdapter(commentAdapter);
		zanButton.setOnClickListener(this);
		collectButton.setOnClickListener(this);
		findViewById(R.id.store_detail_share_btn).setOnClickListener(this);
		findViewById(R.id.store_detail_map_btn).setOnClickListener(this);
		// Read before loadInfo starts; a missing extra leaves -1.
		storeId = getIntent().getIntExtra("store_id", -1);
		loadInfo();
	}

	@Override
	protected void putParams(HashMap<String, Object> params) {
		params.put("store_id", storeId);
	}

	@Override
	protected void showInfo() {
		nameText.setText(info.store_name);
		// Address, working time and phone fill the format in that order.
		descText.setText(getString(R.string.screens_store_desc, info.store_address, info.store_workingtime, info.store_mobile));
		countText.setText(getString(R.string.screens_online_store_counts, info.support_num, info.comment_num));
		// Liking is one-way: the button stays disabled once is_support is not 0.
		zanButton.setEnabled(info.is_support == 0);
		// The label follows is_collect, and the click below picks delFav or addFav from the same
		// flag.
		collectButton.setText(info.is_collect == 1 ? "已收藏" : "收藏");
		comments.clear();
		if (info.comment_list != null) {
			comments.addAll(info.comment_list);
		}
		commentAdapter.notifyDataSetChanged();
		// Resizes the list view to its rows after the data change.
		UiUtils.fitListViewHeight(commentListView);
	}

	@Override
	public void onClick(View v) {
		if (info == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.store_detail_map_btn) {
			// StoreOverlay takes a DiscountInfoBO, so one is filled with just the name and
			// coordinates.
			DiscountInfoBO place = new DiscountInfoBO();
			place.setStoreName(info.store_name);
			place.setStorelat(info.store_latitude);
			place.setStorelng(info.store_longtude);
			UiUtils.startIntent(this, new Intent(this, StoreOverlay.class).putExtra("discountInfoBO", place));
		} else if (!isLoggedIn()) {
			UiUtils.startIntent(this, new Intent(this, Login.class));
		} else if (id == R.id.store_detail_zan_btn) {
			postAction(ServiceInterface.zanStore);
		} else if (id == R.id.store_detail_collect_btn) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("relationId", storeId);
			params.put("favType", 4);
			// Both services get relationId and favType 4; is_collect decides which one is sent.
			postAction(info.is_collect == 1 ? ServiceInterface.delFav : ServiceInterface.addFav, params);
		} else if (id == R.id.store_detail_share_btn) {
			Intent intent = new Intent(this, ShareActivity.class);
			intent.putExtra("share_type", "4");
			// Without share_info, the store name becomes the shared text.
			intent.putExtra("mContent", info.share_info != null ? info.share_info.share_text : info.store_name);
			intent.putExtra("relationId", storeId);
			intent.putExtra("type", 4);
			UiUtils.startIntent(this, intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a 1188 answer to request 118 that carries data is handled; every result has already
		// gone to the base class above.
		if (requestCode == 118 && resultCode == 1188 && data != null) {
			OnlineStoreReplyBO changed = (OnlineStoreReplyBO) data.getSerializableExtra("onlineStoreReplyBO");
			// Each review with the same comment_id is replaced. A null extra replaces nothing, but
			// the adapter is still notified.
			for (int i = 0; changed != null && i < comments.size(); i++) {
				if (comments.get(i).comment_id == changed.comment_id) {
					comments.set(i, changed);
				}
			}
			commentAdapter.notifyDataSetChanged();
		}
	}
}
