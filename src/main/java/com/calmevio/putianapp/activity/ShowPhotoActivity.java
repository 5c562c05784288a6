/*
 * Full-screen gallery that pages through the images of whichever item arrives in the intent, with
 * a page counter, a caption and a row of dot indicators. initView checks the four possible extras
 * in a fixed order: discount, groupon, activity, then charts product. It builds one ImageView page
 * and one dot per image from the first extra that has a non-empty image list. PageAdapter hands
 * these prebuilt views to the ViewPager. PageChangeListener and showPage both read the same extras
 * to set the counter and caption for the selected index, and the starting index comes from the
 * position extra.
 */
package com.calmevio.putianapp.activity;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ActivityInfoBO;
import com.calmevio.putianapp.model.ChartsProductsBO;
import com.calmevio.putianapp.model.DiscountInfoBO;
import com.calmevio.putianapp.model.GrouponInfoBO;
import com.calmevio.putianapp.model.ImageBO;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ShowPhotoActivity extends BaseActivity {

	/**
	 * Built once in initView and shared by reference with PageAdapter; page i shows image i of the
	 * chosen source.
	 */
	private ArrayList<View> pageViews;

	private ViewPager viewPager = null;

	private ImageView tempImage;

	private TitleBar titleBar;

	private FinalBitmap imageLoader;

	private TextView contentTv;

	private TextView subTitleTv;

	private DiscountInfoBO discountInfo;

	private GrouponInfoBO grouponInfo;

	private ActivityInfoBO activityInfo;

	/**
	 * False while a finger is down or moving on the pager, and true after lift or any other
	 * action.
	 */
	private boolean pagerIdle = true;

	/**
	 * Denominator of the "n/total" counter; it stays 0 when no extra has images.
	 */
	private int imageCount = 0;

	/**
	 * Starting page from the intent, default 0; it is used directly as an index into the chosen
	 * image list.
	 */
	private int position;

	/**
	 * One dot per page, where dot i matches page i; showPage keeps exactly one dot focused.
	 */
	private ImageView[] indicators = null;

	private ImageView[] imageViews;

	private ImageView indicatorView;

	private ChartsProductsBO chartsProducts;

	@Override
	protected void initView() {
		setContentView(R.layout.show_photo);

		// Image loader configured with the loading drawable in both chained calls.
		imageLoader = FinalBitmap.create(this).b(R.drawable.youhui_loding).a(R.drawable.youhui_loding);
		discountInfo = (DiscountInfoBO) getIntent().getSerializableExtra("discountInfoBO");
		activityInfo = (ActivityInfoBO) getIntent().getSerializableExtra("activityInfoBO");
		grouponInfo = (GrouponInfoBO) getIntent().getSerializableExtra("grouponInfoBO");
		chartsProducts = (ChartsProductsBO) getIntent().getSerializableExtra("chartsProductsBo");

		position = getIntent().getIntExtra("position", 0);
		bindViews();
		pageViews = new ArrayList<View>();
		// Only the first source with a non-empty image list builds pages, so any later extra in
		// this chain is ignored even when it is present.
		if ((discountInfo != null) && (discountInfo.getDiscountImageList() != null) && (discountInfo.getDiscountImageList().size() > 0)) {
			imageCount = discountInfo.getDiscountImageList().size();
			for (int i = 0; i < discountInfo.getDiscountImageList().size(); i++) {
				tempImage = new ImageView(ShowPhotoActivity.this);
				// When App.isDebug is true, the image URL from the ImageBO is loaded; otherwise
				// every page gets the same fixed placeholder drawable.
				if (App.isDebug) {
					imageLoader.display(tempImage, ((ImageBO) discountInfo.getDiscountImageList().get(i)).getImage());
				} else {
					tempImage.setImageResource(R.drawable.shangpin_wutu);
				}
				pageViews.add(tempImage);
			}
			viewPager = (ViewPager) findViewById(R.id.adv_pager);
			ViewGroup mainvGroup = (ViewGroup) findViewById(R.id.viewGroup);
			indicators = new ImageView[pageViews.size()];

			for (int i = 0; i < pageViews.size(); i++) {
				indicatorView = new ImageView(ShowPhotoActivity.this);
				indicators[i] = indicatorView;
				// Only dot 0 starts focused; showPage later moves the focus to the starting
				// position.
				if (i == 0) {
					indicators[i].setBackgroundResource(R.drawable.banner_dian_focus);
				} else {
					indicators[i].setBackgroundResource(R.drawable.banner_dian_blur);
				}

				mainvGroup.addView(indicators[i]);
			}
			viewPager.setAdapter(new PageAdapter(pageViews));
			viewPager.setOnPageChangeListener(new PageChangeListener());
			// Returns false so the ViewPager still receives the touch and can swipe; the listener
			// only updates pagerIdle.
			viewPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						pagerIdle = false;
						break;
					case MotionEvent.ACTION_UP:
						pagerIdle = true;
						break;
					default:
						pagerIdle = true;
						break;
					}
					return false;
				}
			});
		} else if ((grouponInfo != null) && (grouponInfo.getGroupbuyImageList() != null) && (grouponInfo.getGroupbuyImageList().size() > 0)) {
			// Same construction as the discount branch, using the groupbuy image list.
			imageCount = grouponInfo.getGroupbuyImageList().size();
			for (int i = 0; i < grouponInfo.getGroupbuyImageList().size(); i++) {
				tempImage = new ImageView(ShowPhotoActivity.this);
				if (App.isDebug) {
					imageLoader.display(tempImage, ((ImageBO) grouponInfo.getGroupbuyImageList().get(i)).getImage());
				} else {
					tempImage.setImageResource(R.drawable.shangpin_wutu);
				}
				pageViews.add(tempImage);
			}
			viewPager = (ViewPager) findViewById(R.id.adv_pager);
			ViewGroup mainvGroup = (ViewGroup) findViewById(R.id.viewGroup);
			indicators = new ImageView[pageViews.size()];

			for (int i = 0; i < pageViews.size(); i++) {
				indicatorView = new ImageView(ShowPhotoActivity.this);
				indicators[i] = indicatorView;
				if (i == 0) {
					indicators[i].setBackgroundResource(R.drawable.banner_dian_focus);
				} else {
					indicators[i].setBackgroundResource(R.drawable.banner_dian_blur);
				}

				mainvGroup.addView(indicators[i]);
			}
			viewPager.setAdapter(new PageAdapter(pageViews));
			viewPager.setOnPageChangeListener(new PageChangeListener());
			viewPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						pagerIdle = false;
						break;
					case MotionEvent.ACTION_UP:
						pagerIdle = true;
						break;
					default:
						pagerIdle = true;
						break;
					}
					return false;
				}
			});
		} else if ((activityInfo != null) && (activityInfo.getActivityImageList() != null) && (activityInfo.getActivityImageList().size() > 0)) {
			// Same construction, using the activity image list.
			imageCount = activityInfo.getActivityImageList().size();
			for (int i = 0; i < activityInfo.getActivityImageList().size(); i++) {
				tempImage = new ImageView(ShowPhotoActivity.this);
				if (App.isDebug) {
					imageLoader.display(tempImage, ((ImageBO) activityInfo.getActivityImageList().get(i)).getImage());
				} else {
					tempImage.setImageResource(R.drawable.shangpin_wutu);
				}
				pageViews.add(tempImage);
			}
			viewPager = (ViewPager) findViewById(R.id.adv_pager);
			ViewGroup mainvGroup = (ViewGroup) findViewById(R.id.viewGroup);
			indicators = new ImageView[pageViews.size()];

			for (int i = 0; i < pageViews.size(); i++) {
				indicatorView = new ImageView(ShowPhotoActivity.this);
				indicators[i] = indicatorView;
				if (i == 0) {
					indicators[i].setBackgroundResource(R.drawable.banner_dian_focus);
				} else {
					indicators[i].setBackgroundResource(R.drawable.banner_dian_blur);
				}

				mainvGroup.addView(indicators[i]);
			}
			viewPager.setAdapter(new PageAdapter(pageViews));
			viewPager.setOnPageChangeListener(new PageChangeListener());
			viewPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						pagerIdle = false;
						break;
					case MotionEvent.ACTION_UP:
						pagerIdle = true;
						break;
					default:
						pagerIdle = true;
						break;
					}
					return false;
				}
			});
		} else if ((chartsProducts != null) && (chartsProducts.chart_product_images != null) && (chartsProducts.chart_product_images.size() > 0)) {
			// Chart product images are read through their image_url and image_text fields instead
			// of through ImageBO getters.
			imageCount = chartsProducts.chart_product_images.size();
			for (int i = 0; i < chartsProducts.chart_product_images.size(); i++) {
				tempImage = new ImageView(ShowPhotoActivity.this);
				if (App.isDebug) {
					imageLoader.display(tempImage, chartsProducts.chart_product_images.get(i).image_url);
				} else {
					tempImage.setImageResource(R.drawable.shangpin_wutu);
				}
				pageViews.add(tempImage);
			}
			viewPager = (ViewPager) findViewById(R.id.adv_pager);
			ViewGroup mainvGroup = (ViewGroup) findViewById(R.id.viewGroup);
			indicators = new ImageView[pageViews.size()];

			for (int i = 0; i < pageViews.size(); i++) {
				indicatorView = new ImageView(ShowPhotoActivity.this);
				indicators[i] = indicatorView;
				if (i == 0) {
					indicators[i].setBackgroundResource(R.drawable.banner_dian_focus);
				} else {
					indicators[i].setBackgroundResource(R.drawable.banner_dian_blur);
				}

				mainvGroup.addView(indicators[i]);
			}
			viewPager.setAdapter(new PageAdapter(pageViews));
			viewPager.setOnPageChangeListener(new PageChangeListener());
			viewPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						pagerIdle = false;
						break;
					case MotionEvent.ACTION_UP:
						pagerIdle = true;
						break;
					default:
						pagerIdle = true;
						break;
					}
					return false;
				}
			});
		}

		// Called directly because selecting the page that is already current does not fire
		// onPageSelected. Example: position 2 of 5 images shows "3/5" and focuses dot 2.
		showPage(position);
		viewPager.setCurrentItem(position);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void bindViews() {
		subTitleTv = (TextView) findViewById(R.id.sub_titlebar_tv);
		contentTv = (TextView) findViewById(R.id.content_tv);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		// The title bar only gets a back button here; its title is not set.
		titleBar.setBackButton(this);
	}

	/**
	 * Adapter over a fixed list of prebuilt views, where each page's key object is the View
	 * itself.
	 */
	private final class PageAdapter extends PagerAdapter {

		private List<View> pageViews = null;

		public PageAdapter(List<View> pageViews) {
			this.pageViews = pageViews;
		}

		/**
		 * Removes the view but keeps it in the list, so a later instantiateItem adds the same view
		 * back.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1), 0);
			// Setting a listener marks the page view clickable; the click itself does nothing.
			pageViews.get(arg1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// arg1 is always below getCount, so the modulo returns the same view added above;
			// isViewFromObject then matches it by identity.
			return pageViews.get(arg1 % pageViews.size());
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null keeps no adapter state across recreation.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

	private final class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Updates the 1-based counter and the caption on each swipe; for example, index 0 of 4
		 * images shows "1/4".
		 */
		@Override
		public void onPageSelected(final int position) {
			subTitleTv.setText((position + 1) + "/" + imageCount);
			// Each check indexes its own list with position; an empty description falls through to
			// the next source, and finally to a blank caption.
			if (discountInfo != null && discountInfo.getDiscountImageList() != null && discountInfo.getDiscountImageList().size() > 0 && !TextUtils.isEmpty(((ImageBO) discountInfo.getDiscountImageList().get(position)).getDesc())) {
				contentTv.setText(((ImageBO) discountInfo.getDiscountImageList().get(position)).getDesc());
			} else if (grouponInfo != null && grouponInfo.getGroupbuyImageList() != null && grouponInfo.getGroupbuyImageList().size() > 0 && !TextUtils.isEmpty(((ImageBO) grouponInfo.getGroupbuyImageList().get(position)).getDesc())) {
				contentTv.setText(((ImageBO) grouponInfo.getGroupbuyImageList().get(position)).getDesc());
			} else if (activityInfo != null && activityInfo.getActivityImageList() != null && activityInfo.getActivityImageList().size() > 0 && !TextUtils.isEmpty(((ImageBO) activityInfo.getActivityImageList().get(position)).getDesc())) {
				contentTv.setText(((ImageBO) activityInfo.getActivityImageList().get(position)).getDesc());
			} else if (chartsProducts != null && chartsProducts.chart_product_images != null && chartsProducts.chart_product_images.size() > 0 && !TextUtils.isEmpty(chartsProducts.chart_product_images.get(position).image_text)) {
				contentTv.setText(chartsProducts.chart_product_images.get(position).image_text);
			} else {
				contentTv.setText("");
			}

		}

	}

	/**
	 * Repeats the counter and caption logic of onPageSelected, then also moves the dot focus to
	 * position.
	 */
	private void showPage(final int position) {
		subTitleTv.setText((position + 1) + "/" + imageCount);
		if (discountInfo != null && discountInfo.getDiscountImageList() != null && discountInfo.getDiscountImageList().size() > 0 && !TextUtils.isEmpty(((ImageBO) discountInfo.getDiscountImageList().get(position)).getDesc())) {
			contentTv.setText(((ImageBO) discountInfo.getDiscountImageList().get(position)).getDesc());
		} else if (grouponInfo != null && grouponInfo.getGroupbuyImageList() != null && grouponInfo.getGroupbuyImageList().size() > 0 && !TextUtils.isEmpty(((ImageBO) grouponInfo.getGroupbuyImageList().get(position)).getDesc())) {
			contentTv.setText(((ImageBO) grouponInfo.getGroupbuyImageList().get(position)).getDesc());
		} else if (activityInfo != null && activityInfo.getActivityImageList() != null && activityInfo.getActivityImageList().size() > 0 && !TextUtils.isEmpty(((ImageBO) activityInfo.getActivityImageList().get(position)).getDesc())) {
			contentTv.setText(((ImageBO) activityInfo.getActivityImageList().get(position)).getDesc());
		} else if (chartsProducts != null && chartsProducts.chart_product_images != null && chartsProducts.chart_product_images.size() > 0 && !TextUtils.isEmpty(chartsProducts.chart_product_images.get(position).image_text)) {
			contentTv.setText(chartsProducts.chart_product_images.get(position).image_text);
		} else {
			contentTv.setText("");
		}
		// Exactly one dot, the one at position, gets the focused drawable, and all others get the
		// blurred one.
		for (int i = 0; i < indicators.length; i++) {
			if (i == position) {
				indicators[i].setBackgroundResource(R.drawable.banner_dian_focus);
			} else {
				indicators[i].setBackgroundResource(R.drawable.banner_dian_blur);
			}
		}
	}

}
