/*
 * Shows one member's medals. initView reads the member id and name from the launching intent,
 * binds the views, then calls loadMedals, which posts an encoded request and decodes the reply
 * into a MemberMedalBO. On success, showMedalData copies the medal list into the shared medals
 * field, which both the gallery adapter and the detail rows read. It also builds rule pictures and
 * captions sized to the screen width. Every failure path hides the progress view and shows the
 * no-data layout, whose refresh text calls loadMedals again.
 */
package com.calmevio.putianapp.activity.personalcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.MemberMedalBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for the back image and the refresh text, both registered in
 * bindViews.
 */
public class PersonalCenterMedalActivity extends BaseActivity implements View.OnClickListener {

	private Activity activity;
	private int memberId;
	private View progressLayout;
	private ScrollView scrollContent;
	private View noDataLayout;
	private LinearLayout medalDetailsLayout;
	private LinearLayout ruleLayout;

	private MemberMedalBO medalData;
	private TextView titleText;
	private String memberName;
	private Gallery gallery;
	private MedalGalleryAdapter adapter;
	/**
	 * Starts empty rather than null, so the adapter's getCount returns 0 before any reply arrives.
	 */
	private List<MemberMedalBO.MedalBO> medals = new ArrayList<MemberMedalBO.MedalBO>();
	private DisplayMetrics displayMetrics;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_personal_center_medal);
		activity = this;
		displayMetrics = new DisplayMetrics();
		// Captured once here; addRuleItems later reads widthPixels from it to size rule pictures.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// A missing extra gives -1, and loadMedals treats any id of 0 or below as "no data" without
		// making a request.
		memberId = getIntent().getIntExtra("be_member_id", -1);
		memberName = getIntent().getStringExtra("member_name");
		// Must run before loadMedals, because loadMedals immediately toggles progressLayout and
		// scrollContent.
		bindViews();
		loadMedals();
	}

	private void bindViews() {
		findViewById(R.id.personal_medal_title_image_leftback).setOnClickListener(this);
		progressLayout = findViewById(R.id.progress_layout);
		noDataLayout = findViewById(R.id.layout_no_data);
		findViewById(R.id.no_data_text_refresh).setOnClickListener(this);
		scrollContent = (ScrollView) findViewById(R.id.personal_medal_scroll_content);
		titleText = (TextView) findViewById(R.id.personal_medal_title_text_titlename);
		medalDetailsLayout = (LinearLayout) findViewById(R.id.personal_medal_linear_medaldetails);
		ruleLayout = (LinearLayout) findViewById(R.id.personal_medal_linear_rulemsg);
	}

	private void loadMedals() {
		// Runs on every call, including refresh retries, so stale content is hidden while the
		// request is pending.
		scrollContent.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		if (memberId > 0) {
			HashMap<String, Object> requestData = new HashMap<String, Object>();
			requestData.put("be_member_id", memberId);
			ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getMemberMedalList, requestData), ServiceInterface.getMemberMedalList, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					progressLayout.setVisibility(View.GONE);
					// Only non-empty replies are decoded; an empty string goes straight to
					// fromJson.
					if (!TextUtils.isEmpty(content)) {
						content = RequestEncoder.decode(content);
					}
					Log.e("onSuccess", "content:" + content);
					ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
					if (resultBO != null) {
						// A result id of 1 means success; any other id shows the server's
						// resultMsg instead.
						if (resultBO.getResultId() == 1) {
							noDataLayout.setVisibility(View.GONE);
							medalData = ApiHelper.fromJson(resultBO.getResultData(), MemberMedalBO.class);
							if (medalData != null) {
								showMedalData();
							} else {
								noDataLayout.setVisibility(View.VISIBLE);
								UiUtils.showMessage(activity, "网络连接不正确，请检查一下您的网络");
							}
						} else {
							noDataLayout.setVisibility(View.VISIBLE);
							UiUtils.showMessage(activity, resultBO.getResultMsg());
							// An id of -10 sends the user to Login and closes this screen.
							if (resultBO.getResultId() == -10) {
								UiUtils.startIntent(activity, new Intent(activity, Login.class));
								UiUtils.closeActivity(activity);
							}
						}
					} else {
						noDataLayout.setVisibility(View.VISIBLE);
						UiUtils.showMessage(activity, "网络连接不正确，请检查一下您的网络");
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					// Network failures get the same treatment as unparseable replies: no-data
					// layout plus the generic network message.
					progressLayout.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
					UiUtils.showMessage(activity, "网络连接不正确，请检查一下您的网络");
					super.onFailure(error, content);
				}
			});
		} else {
			// No request is made here, yet the user sees the same network message as a real
			// failure.
			progressLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
			UiUtils.showMessage(activity, "网络连接不正确，请检查一下您的网络");
		}
	}

	private void showMedalData() {
		if (medalData != null) {
			scrollContent.setVisibility(View.VISIBLE);
			if (memberName != null)
				titleText.setText(memberName);
			// Clearing first keeps the gallery showing only the latest reply's medals after a
			// refresh.
			medals.clear();
			if (medalData.medal_list != null && medalData.medal_list.size() > 0)
				medals.addAll(medalData.medal_list);
			// Creates a fresh adapter each time, which reads the medals list just filled above.
			initGallery();
			addMedalItems(medalDetailsLayout, medals);
			addRuleItems(ruleLayout, medalData.pic_list);
		}
	}

	private void addMedalItems(LinearLayout layout, List<MemberMedalBO.MedalBO> medals) {
		for (MemberMedalBO.MedalBO bo : medals) {
			View v = getLayoutInflater().inflate(R.layout.item_medal_details, null);
			// Each detail row spans the full width with a fixed height of 64 dp.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dipToPx(activity, 64));
			ImageView iconImage = (ImageView) v.findViewById(R.id.item_medal_details_image_medal);
			TextView descTxt = (TextView) v.findViewById(R.id.item_medal_details_text_msg);
			ImageLoaderHelper.displayImage2(bo.medal_img_url, iconImage);
			descTxt.setText(bo.medal_desc);
			v.setLayoutParams(layoutParams);
			layout.addView(v);
		}
	}

	private void addRuleItems(LinearLayout layout, List<MemberMedalBO.MedalRule> rules) {
		if (rules == null) {
			return;
		}
		for (MemberMedalBO.MedalRule rule : rules) {
			if (!TextUtils.isEmpty(rule.pic_url)) {
				ImageView iv = new ImageView(PersonalCenterMedalActivity.this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Fit the picture to the screen width and scale its height proportionally
				float screenWidth = AppUtils.pxToDip(activity, displayMetrics.widthPixels);
				// The width is the screen width in dp minus 38, converted back to pixels.
				int width = AppUtils.dipToPx(activity, (int) (screenWidth - 38));
				// Keeps the picture's aspect ratio, then adds 5 dp of slack. For example, with
				// pic_width 600, pic_height 300 and width 966: 600/966 ≈ 0.621, and 300/0.621 ≈
				// 483 px, before the 5 dp is added.
				int height = (int) ((float) rule.pic_height / ((float) rule.pic_width / (float) width)) + AppUtils.dipToPx(activity, 5);
				layoutParams.width = width;
				layoutParams.height = height;
				// setMargins takes pixels, so this top gap is 5 px, not 5 dp.
				layoutParams.setMargins(0, 5, 0, 0);
				iv.setLayoutParams(layoutParams);
				iv.setAdjustViewBounds(true);
				iv.setMaxWidth(width);
				iv.setMaxHeight(height);
				// Placeholder shown until the loader replaces it with the remote picture.
				iv.setImageResource(R.drawable.loding_gray);
				layout.addView(iv);
				ImageLoaderHelper.displayImage2(rule.pic_url, iv);
			}

			// Picture and caption are added independently, so a rule with both shows the picture
			// first, then its text.
			if (!TextUtils.isEmpty(rule.pic_desc)) {
				TextView tv = new TextView(PersonalCenterMedalActivity.this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 5, 0, 0);
				// Opaque dark gray; setTextSize with a plain number is in scaled pixels.
				tv.setTextColor(0xff333333);
				tv.setTextSize(14);
				tv.setLayoutParams(layoutParams);
				tv.setText(rule.pic_desc);
				layout.addView(tv);
			}
		}
	}

	private void initGallery() {
		gallery = (Gallery) findViewById(R.id.personal_medal_gallery);
		adapter = new MedalGalleryAdapter(PersonalCenterMedalActivity.this);
		gallery.setAdapter(adapter);
		// Spacing between gallery items, in pixels.
		gallery.setSpacing(5);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Storing the position makes the adapter redraw, so the selected medal is shown
				// enlarged.
				adapter.setSelectedPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.personal_medal_title_image_leftback:
				UiUtils.closeActivity(activity);
				break;
			case R.id.no_data_text_refresh:
				loadMedals();
				break;
		}
	}

	/**
	 * Has no list of its own; every method reads the outer medals field.
	 */
	class MedalGalleryAdapter extends BaseAdapter {
		Context context;
		/**
		 * Defaults to 0, so the first medal is drawn enlarged before any selection event fires.
		 */
		private int selectedPosition;

		public MedalGalleryAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return medals.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the medal object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setSelectedPosition(int selectedPosition) {
			// Notifies only on a real change, which avoids extra redraws that would replay the
			// scale animation.
			if (this.selectedPosition != selectedPosition) {
				this.selectedPosition = selectedPosition;
				this.notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			MemberMedalBO.MedalBO medal = medals.get(position);
			// The recycled view argument is ignored. Each call builds a new ImageView and reloads
			// the image.
			ImageView mImageView = new ImageView(context);
			ImageLoaderHelper.displayImage2(medal.medal_img_url, mImageView);
			if (selectedPosition == position) {
				Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.gallery_scale_action);
				// The selected medal is drawn at 125×130 dp and animated; the others use 75×80 dp.
				mImageView.setLayoutParams(new Gallery.LayoutParams(AppUtils.dipToPx(context, 125), AppUtils.dipToPx(context, 130)));
				mImageView.startAnimation(mAnimation);
			} else {
				mImageView.setLayoutParams(new Gallery.LayoutParams(AppUtils.dipToPx(context, 75), AppUtils.dipToPx(context, 80)));
			}
			return mImageView;

		}
	}
}
