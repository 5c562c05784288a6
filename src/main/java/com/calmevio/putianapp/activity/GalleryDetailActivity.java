package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.adapter.ShufflingAdapter;
import com.calmevio.putianapp.model.DiscountInfoBO;
import com.calmevio.putianapp.model.ImageBO;
import com.calmevio.putianapp.model.JoinActivityBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.GuideGallery;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The detail screen shared by ActiveInfo, DiscountInfo, GrouponInfo and CoinChartsInfo: an auto-scrolling image
 * gallery, the item loaded by id (the id comes as the intent extra {@code idExtra} and is sent under that name to
 * {@code infoService}, whose data is read as {@code infoClass}), and a join button that calls {@code joinService}
 * and goes on to ConfirmOrderAll to pay. Each screen keeps its own static task and flag that GuideGallery switches.
 * A tap on the gallery opens ShowPhotoActivity, on the store StoreOverlay; a deal (favType 1-3) also has its
 * favourite (addFav / delFav) and its comments (TabEvaluationActivity).
 */
public abstract class GalleryDetailActivity<I> extends InfoRequestActivity<I> {

	private final int titleRes;
	private final int joinRes;
	private final String idExtra;
	private final ServiceInterface joinService;

	protected TitleBar titleBar;
	protected GuideGallery imageGallery;
	protected TextView galleryIndexText;
	protected TextView titleText;
	protected TextView priceText;
	protected TextView descText;
	protected TextView storeText;
	protected Button joinButton;
	protected Button favButton;
	protected TextView commentText;
	/** The item id (intent extra {@code idExtra}). */
	protected int itemId;
	/**
	 * Fixed-rate timer, cancelled in onDestroy so no ticks arrive after the screen is gone.
	 */
	private Timer timer;
	/**
	 * TimerTask runs on the timer thread, so gallery changes are posted to the main thread through
	 * this handler.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	protected GalleryDetailActivity(int titleRes, int joinRes, String idExtra, ServiceInterface infoService,
			ServiceInterface joinService, Class<I> infoClass) {
		super(infoService, infoClass);
		this.titleRes = titleRes;
		this.joinRes = joinRes;
		this.idExtra = idExtra;
		this.joinService = joinService;
	}

	/** Makes the screen's auto-scroll task and stores it in the screen's static field that GuideGallery switches. */
	protected abstract ScrollTask newScrollTask();

	/** False for the one tick after a user scroll (the task flag is set again for the next one). */
	protected abstract boolean takeTick();

	/** The favType and commentType of the item (its categoryId: 1 coupon, 2 group-buy, 3 activity), 0 for none. */
	protected int favType() {
		return 0;
	}

	/** Whether the item is in the user's favourites. */
	protected boolean isCollected() {
		return false;
	}

	/** The ShowPhotoActivity extra that carries the item with its pictures. */
	protected String photoExtra() {
		return null;
	}

	protected Serializable photoItem() {
		return (Serializable) info;
	}

	/** The store's name and place for StoreOverlay. */
	protected DiscountInfoBO storePlace() {
		return null;
	}

	/** Shows the favourite state and the comment count of a deal. */
	protected void showDeal(int commentCount) {
		favButton.setVisibility(View.VISIBLE);
		favButton.setText(isCollected() ? R.string.deals_faved : R.string.deals_fav);
		commentText.setVisibility(View.VISIBLE);
		commentText.setText(getString(R.string.deals_comments, commentCount));
	}

	@Override
	protected void initView() {
		setContentView(R.layout.screens_detail);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(titleRes), this);
		imageGallery = (GuideGallery) findViewById(R.id.detail_gallery);
		imageGallery.setImageActivity(this);
		galleryIndexText = (TextView) findViewById(R.id.detail_gallery_index_tv);
		titleText = (TextView) findViewById(R.id.detail_title_tv);
		priceText = (TextView) findViewById(R.id.detail_price_tv);
		descText = (TextView) findViewById(R.id.detail_desc_tv);
		storeText = (TextView) findViewById(R.id.detail_store_tv);
		joinButton = (Button) findViewById(R.id.detail_join_btn);
		joinButton.setText(joinRes);
		joinButton.setOnClickListener(this);
		favButton = (Button) findViewById(R.id.detail_fav_btn);
		favButton.setOnClickListener(this);
		commentText = (TextView) findViewById(R.id.detail_comment_tv);
		commentText.setOnClickListener(this);
		storeText.setOnClickListener(this);
		imageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens only after info has loaded, when the screen names a photo extra and the
				// adapter holds images.
				if (info != null && photoExtra() != null && ShufflingAdapter.images != null && !ShufflingAdapter.images.isEmpty()) {
					Intent intent = new Intent(GalleryDetailActivity.this, ShowPhotoActivity.class);
					intent.putExtra(photoExtra(), photoItem());
					// Gallery positions keep rising past the image count, so they wrap. For
					// example, position 7 with 3 images opens image 1.
					intent.putExtra("position", position % ShufflingAdapter.images.size());
					UiUtils.startIntent(GalleryDetailActivity.this, intent);
				}
			}
		});
		// -1 when the extra is missing. The value is still sent as the id.
		itemId = getIntent().getIntExtra(idExtra, -1);
		// The subclass's takeTick reads the static task field set here, so it must exist before
		// the first tick.
		ScrollTask task = newScrollTask();
		timer = new Timer();
		// First move after 3 s, then every 3 s.
		timer.scheduleAtFixedRate(task, 3000, 3000);
		// Loaded after the views are bound, because showInfo fills them.
		loadInfo();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	/** Called by ShufflingAdapter when the gallery shows image {@code position}. */
	public void onImageShown(int position) {
		if (ShufflingAdapter.images != null && !ShufflingAdapter.images.isEmpty()) {
			// Shown 1-based, so position 0 of 5 images reads "1/5".
			galleryIndexText.setText((position + 1) + "/" + ShufflingAdapter.images.size());
		}
	}

	/** Moves the gallery on by one image every tick unless the user is dragging it. */
	public class ScrollTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer thread, which is why the subclass flags are volatile.
			if (!takeTick()) {
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Moves on only when there is more than one image to show.
					if (imageGallery.getAdapter() != null && imageGallery.getAdapter().getCount() > 1) {
						imageGallery.setSelection(imageGallery.getSelectedItemPosition() + 1);
					}
				}
			});
		}
	}

	@Override
	protected void putParams(HashMap<String, Object> params) {
		params.put(idExtra, itemId);
	}

	protected void showImages(List<ImageBO> images) {
		// A null or empty list keeps the current adapter and indicator.
		if (images != null && !images.isEmpty()) {
			imageGallery.setAdapter(new ShufflingAdapter(this, images));
			// A new adapter starts at the first image, so the indicator is reset to it.
			onImageShown(0);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.detail_join_btn) {
			if (!isLoggedIn()) {
				UiUtils.startIntent(this, new Intent(this, Login.class));
				return;
			}
			join();
		} else if (v.getId() == R.id.detail_fav_btn) {
			if (!isLoggedIn()) {
				UiUtils.startIntent(this, new Intent(this, Login.class));
				return;
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("relationId", itemId);
			params.put("favType", favType());
			// isCollected chooses between delFav and addFav. The reload after result 1 updates the
			// button text.
			postAction(isCollected() ? ServiceInterface.delFav : ServiceInterface.addFav, params);
		} else if (v.getId() == R.id.detail_comment_tv) {
			Intent intent = new Intent(this, TabEvaluationActivity.class);
			intent.putExtra("relationId", itemId);
			intent.putExtra("commentType", favType());
			UiUtils.startIntent(this, intent);
		} else if (v.getId() == R.id.detail_store_tv && info != null && storePlace() != null) {
			Intent intent = new Intent(this, StoreOverlay.class);
			intent.putExtra("discountInfoBO", storePlace());
			intent.putExtra("title_name", storePlace().getStoreName());
			UiUtils.startIntent(this, intent);
		}
	}

	/** The order a join answers with. */
	protected static class Order {
		final String orderSn;
		final float orderAmount;
		final String notifyUrl;

		public Order(String orderSn, float orderAmount, String notifyUrl) {
			this.orderSn = orderSn;
			this.orderAmount = orderAmount;
			this.notifyUrl = notifyUrl;
		}
	}

	/** Reads the order from the join's result data (as JoinActivityBO unless the screen's service answers otherwise). */
	protected Order readOrder(String resultData) {
		JoinActivityBO order = ApiHelper.fromJson(resultData, JoinActivityBO.class);
		return order == null ? null : new Order(order.getOrderSn(), order.getOrderAmount(), order.getNotifyUrl());
	}

	/** Calls joinService; a price above zero goes on to ConfirmOrderAll to pay. */
	protected void join() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(idExtra, itemId);
		ApiClient.postAsync(RequestEncoder.encode(joinService, params), joinService,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = ApiHelper.parseResult(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(GalleryDetailActivity.this);
							return;
						}
						// -10 opens Login and leaves this screen as it is.
						if (resultBO.getResultId() == -10) {
							UiUtils.startIntent(GalleryDetailActivity.this, new Intent(GalleryDetailActivity.this, Login.class));
							return;
						}
						// The order is read only on result 1. An unreadable payload gives null.
						Order order = resultBO.getResultId() == 1 ? readOrder(resultBO.getResultData()) : null;
						// Payment opens only for a price above 0 and a non-empty order number. A
						// free join just shows the message.
						if (order != null && order.orderAmount > 0 && !TextUtils.isEmpty(order.orderSn)) {
							Intent intent = new Intent(GalleryDetailActivity.this, ConfirmOrderAll.class);
							intent.putExtra("orderSn", order.orderSn);
							intent.putExtra("title", titleText.getText().toString());
							intent.putExtra("desc", descText.getText().toString());
							// The amount is passed as text, so 12.5f becomes "12.5". One item is
							// always bought.
							intent.putExtra("orderAmount", String.valueOf(order.orderAmount));
							intent.putExtra("notifyUrl", order.notifyUrl);
							intent.putExtra("buyNum", "1");
							UiUtils.startIntent(GalleryDetailActivity.this, intent);
						} else if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(GalleryDetailActivity.this, resultBO.getResultMsg());
						}
						// Reloads after any success, even when payment was opened, so counts and
						// state refresh.
						if (resultBO.getResultId() == 1) {
							loadInfo();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(GalleryDetailActivity.this);
					}
				});
	}
}
