/*
 * Builds the store page from one detail request and routes every tap to another screen or to a
 * server action. initView reads store_id and calls loadInfo. showInfo refills the gallery, its dot
 * row, the deal list and the review list, and it updates the share popup's favourite label if the
 * popup already exists. onClick sends most buttons to screens that get the same store_id, creates
 * the share popup on first use, and posts favourite changes. Results 5200 and 1188 from child
 * screens reload the whole detail.
 */
package com.calmevio.putianapp.activity.discounts;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.InfoRequestActivity;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.ShareActivity;
import com.calmevio.putianapp.activity.discounts.praise.AppraiseListAdapter;
import com.calmevio.putianapp.activity.discounts.praise.DiscountPraiseListAdapter;
import com.calmevio.putianapp.activity.discounts.praise.ShufflingAdapter;
import com.calmevio.putianapp.activity.showputian.ShowPutianSharePopup;
import com.calmevio.putianapp.model.DiscountPraiseInfoBO;
import com.calmevio.putianapp.util.GuideGallery;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 口碑商家详情: the store whose id comes as "store_id" (getStoreDetail {store_id} → DiscountPraiseInfoBO): its gallery, its
 * deals (DiscountPraiseListAdapter, more in DiscountPraiseInfoMoreDiscountActivity), its reviews (AppraiseListAdapter,
 * replies through request 118 / result 1188, all in DiscountPraiseInfoReplyListActivity), its branches
 * (DiscountPraiseMerchantActivity), writing a review (DiscountPraisePostAppraiseActivity, result 5200), and the share
 * popup with the favourite (addFav / delFav {relationId, favType 4}).
 */
public class DiscountPraiseInfoActivity extends InfoRequestActivity<DiscountPraiseInfoBO> {

	/** Cleared by GuideGallery 3 s after a fling. */
	public static boolean scrollPaused = false;
	/** The gallery task; GuideGallery switches it off while the user drags the gallery. */
	public static ScrollTask scrollTask = new ScrollTask();

	/**
	 * A mutable holder, so GuideGallery and every other user of the static field share one flag.
	 */
	public static class ScrollTask {
		/**
		 * volatile, so a write from one thread is seen by any other thread that reads it.
		 */
		public volatile boolean enabled = true;
	}

	/**
	 * Index of the highlighted dot; it goes back to 0 whenever showInfo rebuilds the dots.
	 */
	private int galleryPoint = 0;
	private int storeId;
	private GuideGallery gallery;
	private LinearLayout pointLayout;
	private TextView nameText, introText, addrText, branchText, commentText;
	private final List<DiscountPraiseInfoBO> products = new ArrayList<DiscountPraiseInfoBO>();
	private final List<DiscountPraiseInfoBO> comments = new ArrayList<DiscountPraiseInfoBO>();
	private DiscountPraiseListAdapter productAdapter;
	private AppraiseListAdapter commentAdapter;
	private ShowPutianSharePopup sharePopup;

	public DiscountPraiseInfoActivity() {
		super(ServiceInterface.getStoreDetail, DiscountPraiseInfoBO.class);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.discount_praise_info_activity);
		// Is -1 when the extra is missing, and putParams sends it as is.
		storeId = getIntent().getIntExtra("store_id", -1);
		TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens_praise_info_title), this);
		titleBar.setBackButton(this);
		titleBar.setRightButton(this, this, R.drawable.title_share);
		gallery = (GuideGallery) findViewById(R.id.praise_info_gallery);
		gallery.setImageActivity(this);
		pointLayout = (LinearLayout) findViewById(R.id.praise_info_point_layout);
		nameText = (TextView) findViewById(R.id.praise_info_name_tv);
		introText = (TextView) findViewById(R.id.praise_info_intro_tv);
		addrText = (TextView) findViewById(R.id.praise_info_addr_tv);
		branchText = (TextView) findViewById(R.id.praise_info_branch_tv);
		branchText.setOnClickListener(this);
		commentText = (TextView) findViewById(R.id.praise_info_comment_tv);
		productAdapter = new DiscountPraiseListAdapter(this, products);
		((ListView) findViewById(R.id.praise_info_discount_lv)).setAdapter(productAdapter);
		commentAdapter = new AppraiseListAdapter(this, comments, getResources().getDisplayMetrics());
		((ListView) findViewById(R.id.praise_info_comment_lv)).setAdapter(commentAdapter);
		findViewById(R.id.praise_info_more_discount_tv).setOnClickListener(this);
		findViewById(R.id.praise_info_more_comment_tv).setOnClickListener(this);
		findViewById(R.id.praise_info_post_btn).setOnClickListener(this);
		loadInfo();
	}

	/** Called by praise.ShufflingAdapter when the gallery shows image {@code position}. */
	public void updateGalleryPoint(int position) {
		// Both dots must exist. With 3 dots, position 5 finds no view, so nothing changes colour,
		// yet galleryPoint still becomes 5, and the next call then finds no previous dot either.
		View pre = pointLayout.getChildAt(galleryPoint);
		View now = pointLayout.getChildAt(position);
		if (pre != null && now != null) {
			pre.setBackgroundResource(R.drawable.imgs_item_nor);
			now.setBackgroundResource(R.drawable.imgs_item_pre);
		}
		galleryPoint = position;
	}

	@Override
	protected void putParams(HashMap<String, Object> params) {
		params.put("store_id", storeId);
	}

	@Override
	protected void showInfo() {
		nameText.setText(info.storeName);
		introText.setText(info.storeIntro);
		addrText.setText(getString(R.string.screens_store_desc, info.storeAddr, info.openTime, info.storeTel));
		branchText.setText(getString(R.string.praise_branch_count, info.store_branch_number));
		commentText.setText(getString(R.string.praise_comment_count, info.totalComment, info.goodPoint));
		gallery.setAdapter(new ShufflingAdapter(this, info.storeImageList));
		pointLayout.removeAllViews();
		// One dot per image with the first one highlighted, which matches galleryPoint being reset
		// to 0 below.
		for (int i = 0; i < info.storeImageList.size(); i++) {
			ImageView point = new ImageView(this);
			point.setBackgroundResource(i == 0 ? R.drawable.imgs_item_pre : R.drawable.imgs_item_nor);
			pointLayout.addView(point);
		}
		galleryPoint = 0;
		// The lists are refilled in place so the adapters made in initView keep working on them.
		products.clear();
		products.addAll(info.productList);
		productAdapter.notifyDataSetChanged();
		comments.clear();
		comments.addAll(info.commentList);
		commentAdapter.notifyDataSetChanged();
		// Only a popup that has already been opened is updated; otherwise the label is set when
		// the popup opens.
		if (sharePopup != null) {
			sharePopup.setCollectState(info.isCollected == 1 ? "已收藏" : "收藏", false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 5200: a new review; 1188: a review's replies changed
		if (resultCode == 5200 || resultCode == 1188) {
			loadInfo();
		}
	}

	@Override
	public void onClick(View v) {
		// Every tap handled here is ignored until the detail has loaded.
		if (info == null) {
			return;
		}
		// Cases that break fill this intent, and the shared tail below adds store_id and starts
		// it. Cases that return start their own screen or none.
		Intent intent = null;
		switch (v.getId()) {
			case R.id.praise_info_branch_tv:
				intent = new Intent(this, DiscountPraiseMerchantActivity.class);
				break;
			case R.id.praise_info_more_discount_tv:
				intent = new Intent(this, DiscountPraiseInfoMoreDiscountActivity.class);
				break;
			case R.id.praise_info_more_comment_tv:
				intent = new Intent(this, DiscountPraiseInfoReplyListActivity.class);
				break;
			case R.id.praise_info_post_btn:
				// Without a login the login screen opens instead of the review form.
				if (!isLoggedIn()) {
					UiUtils.startIntent(this, new Intent(this, Login.class));
					return;
				}
				intent = new Intent(this, DiscountPraisePostAppraiseActivity.class);
				intent.putExtra("store_id", storeId);
				// Started for result so that a posted review, reported as 5200, reloads the page.
				UiUtils.startIntentForResult(this, intent, 5200);
				return;
			case R.id.collect_layout:
				if (!isLoggedIn()) {
					UiUtils.startIntent(this, new Intent(this, Login.class));
					return;
				}
				HashMap<String, Object> params = new HashMap<String, Object>();
				// favType 4 with the store id; delFav runs when the store is already collected,
				// and addFav otherwise.
				params.put("relationId", storeId);
				params.put("favType", 4);
				postAction(info.isCollected == 1 ? ServiceInterface.delFav : ServiceInterface.addFav, params);
				// The label flips at once, without waiting for the server: isCollected 1 shows 收藏,
				// anything else shows 已收藏. The flag is true only when adding.
				sharePopup.setCollectState(info.isCollected == 1 ? "收藏" : "已收藏", info.isCollected != 1);
				return;
			case R.id.layout_weixin:
			case R.id.layout_weixinFriend:
				intent = new Intent(this, ShareActivity.class);
				// type and module are both 4, the same values passed to setShareInfo below.
				intent.putExtra("type", 4);
				intent.putExtra("module", 4);
				intent.putExtra("title", info.share_title);
				intent.putExtra("mShareTitle", info.share_title);
				intent.putExtra("mContent", info.shareText);
				intent.putExtra("imageurl", info.img_url);
				intent.putExtra("linkurl", info.link_url);
				intent.putExtra("store_id", storeId);
				intent.putExtra("isSend", 0);
				// share_type is 3 for layout_weixin and 5 for layout_weixinFriend.
				intent.putExtra("share_type", v.getId() == R.id.layout_weixin ? "3" : "5");
				// The popup is dismissed before break, so the shared tail then opens
				// ShareActivity.
				sharePopup.dismiss();
				break;
			case R.id.cancel_layout:
				sharePopup.dismiss();
				return;
			default:
				// the title bar's share button
				if (sharePopup == null) {
					// Made once and reused, with the report entry hidden on store pages.
					sharePopup = new ShowPutianSharePopup(this, this, null, true);
					sharePopup.hideReportLayout();
				}
				// Share data is set on every open, so it follows the most recently loaded detail.
				sharePopup.setShareInfo(0, 4, 4, info.share_title, info.shareText, info.img_url, info.link_url, storeId, 0);
				sharePopup.setCollectState(info.isCollected == 1 ? "已收藏" : "收藏", false);
				sharePopup.showAtLocation(v, android.view.Gravity.BOTTOM, 0, 0);
				return;
		}
		intent.putExtra("store_id", storeId);
		UiUtils.startIntent(this, intent);
	}
}
