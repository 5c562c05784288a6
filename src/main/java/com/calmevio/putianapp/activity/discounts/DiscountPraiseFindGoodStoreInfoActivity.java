/*
 * Shows one recommended store, or works as a store picker for itself, depending on the pick_store
 * extra. In detail mode loadInfo asks the base class for the store, putParams adds store_id once a
 * store has been picked, and showInfo fills the texts and the comment list. "换一家" starts a second
 * copy in picker mode with request 1111, and the store it returns comes back through
 * onActivityResult, which loads again. Picker mode posts its own list request and never calls
 * loadInfo.
 */
package com.calmevio.putianapp.activity.discounts;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.discounts.praise.DiscountPraiseFindGoodStoreAdapter;
import com.calmevio.putianapp.activity.discounts.praise.GoodStoreListAdapter;
import com.calmevio.putianapp.activity.InfoRequestActivity;
import com.calmevio.putianapp.model.DiscountPraiseFindGoodStoreBO;
import com.calmevio.putianapp.model.DiscountPraiseFindGoodStoreInfoBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发现好店: the store the server features (findGoodStore {} → DiscountPraiseFindGoodStoreInfoBO, or the one picked:
 * {store_id}) with its tags, impressions and user comments; "进店看看" opens its 口碑 store page
 * (DiscountPraiseInfoActivity, "store_id"). "换一家" opens this screen as a picker ("pick_store"): the good and new
 * stores (findGoodStoreList → DiscountPraiseFindGoodStoreBO, GoodStoreListAdapter), a row returning 1111 + "store_id".
 */
public class DiscountPraiseFindGoodStoreInfoActivity extends InfoRequestActivity<DiscountPraiseFindGoodStoreInfoBO> {

	private TitleBar titleBar;
	private TextView nameText;
	private TextView descText;
	private TextView tagsText;
	private Button openButton;
	private ListView commentList;
	/**
	 * Backs the comment adapter; showInfo refills it in place so the adapter keeps working on the
	 * same list.
	 */
	private final List<DiscountPraiseFindGoodStoreInfoBO> comments = new ArrayList<DiscountPraiseFindGoodStoreInfoBO>();
	private DiscountPraiseFindGoodStoreAdapter adapter;
	/**
	 * Stays 0 until a store is picked, so the first load asks for the featured store.
	 */
	private int storeId;
	public DiscountPraiseFindGoodStoreInfoActivity() {
		super(ServiceInterface.findGoodStore, DiscountPraiseFindGoodStoreInfoBO.class);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.discount_praise_find_good_store_info_activity);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens2_good_store_title), this);
		titleBar.setBackButton(this);
		nameText = (TextView) findViewById(R.id.good_store_name_tv);
		descText = (TextView) findViewById(R.id.good_store_desc_tv);
		tagsText = (TextView) findViewById(R.id.good_store_tags_tv);
		openButton = (Button) findViewById(R.id.good_store_open_btn);
		openButton.setOnClickListener(this);
		commentList = (ListView) findViewById(R.id.good_store_comment_lv);
		adapter = new DiscountPraiseFindGoodStoreAdapter(this, comments);
		commentList.setAdapter(adapter);
		findViewById(R.id.good_store_other_btn).setOnClickListener(this);
		// Picker mode never loads the detail, so info stays null and the open button does nothing
		// there.
		if (getIntent().getBooleanExtra("pick_store", false)) {
			loadStores();
		} else {
			loadInfo();
		}
	}

	/** The picker: every view but the list of good and new stores is hidden. */
	private void loadStores() {
		// Child 0 of the comment list's parent stays visible, and every later child is hidden, the
		// comment list among them.
		ViewGroup screen = (ViewGroup) commentList.getParent();
		for (int i = 1; i < screen.getChildCount(); i++) {
			screen.getChildAt(i).setVisibility(View.GONE);
		}
		final ListView storeList = (ListView) findViewById(R.id.good_store_list_lv);
		storeList.setVisibility(View.VISIBLE);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Asks only for the first page of 10 stores; nothing here loads more.
		params.put("page", 1);
		params.put("prePage", 10);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.findGoodStoreList, params), ServiceInterface.findGoodStoreList,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = ApiHelper.parseResult(response);
						// Result id 1 means success and fills the list. Any other result shows the
						// server's message, and a response that parses to null shows nothing.
						if (resultBO != null && resultBO.getResultId() == 1) {
							List<DiscountPraiseFindGoodStoreBO> stores = ApiHelper.fromJsonList(resultBO.getResultData(),
									new TypeToken<List<DiscountPraiseFindGoodStoreBO>>() {
									}.getType());
							storeList.setAdapter(new GoodStoreListAdapter(DiscountPraiseFindGoodStoreInfoActivity.this, stores));
						} else if (resultBO != null) {
							UiUtils.showMessage(DiscountPraiseFindGoodStoreInfoActivity.this, resultBO.getResultMsg());
						}
					}
				});
	}

	@Override
	protected void putParams(HashMap<String, Object> params) {
		// Without a picked store the request goes out with no store_id, and the server chooses the
		// store.
		if (storeId > 0) {
			params.put("store_id", storeId);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any 1111 result with data is taken, whatever the request code. A missing store_id
		// becomes 0, which putParams then leaves out.
		if (resultCode == 1111 && data != null) {
			storeId = data.getIntExtra("store_id", 0);
			loadInfo();
		}
	}

	@Override
	protected void showInfo() {
		nameText.setText(info.store_name);
		// A null description, address or phone becomes an empty string, so the format never prints
		// "null".
		descText.setText(getString(R.string.screens_detail_store, info.store_description == null ? "" : info.store_description,
				info.store_addr == null ? "" : info.store_addr, info.store_tel == null ? "" : info.store_tel));
		tagsText.setText(getString(R.string.screens2_good_store_tags, join(info.store_tags), join(info.impression_tags),
				info.average_count == null ? "" : info.average_count, info.store_num));
		// Cleared even when comment_list is null, so the comments of a previous store don't stay
		// on screen.
		comments.clear();
		if (info.comment_list != null) {
			comments.addAll(info.comment_list);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Joins the non-empty tags with the ideographic comma 、. For example ["a", "", "b"] gives
	 * "a、b", and a null or all-empty list gives "".
	 */
	private String join(List<String> tags) {
		StringBuilder text = new StringBuilder();
		if (tags != null) {
			for (String tag : tags) {
				if (!TextUtils.isEmpty(tag)) {
					text.append(text.length() > 0 ? "\u3001" : "").append(tag);
				}
			}
		}
		return text.toString();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.good_store_other_btn) {
			// Opens another copy of this screen in picker mode, and its answer arrives in
			// onActivityResult.
			UiUtils.startIntentForResult(this, new Intent(this, DiscountPraiseFindGoodStoreInfoActivity.class).putExtra("pick_store", true), 1111);
		} else if (v.getId() == R.id.good_store_open_btn && info != null) {
			Intent intent = new Intent(this, DiscountPraiseInfoActivity.class);
			intent.putExtra("store_id", info.store_id);
			UiUtils.startIntent(this, intent);
		}
	}
}
