/*
 * Binds a list of CoinChartsBO records to rows, each showing a store logo, name, follower count,
 * rating, a coin cost drawn digit by digit and status badges. getView reuses rows through the
 * ViewHolder2 kept in each row's tag and rebuilds the content on every call, because a recycled
 * row still carries the previous record's views and colours. When a record is flagged as an ad,
 * getView also fills an image carousel whose clicks choose a destination screen from the ad's type
 * and then report the click through ApiHelper. Static fields on App are read and written here
 * (coinDigits, pendingMainTab, coinDescReload, currentUser, isGuideEnabled and others). The
 * context must be an Activity, because the click handlers cast it to one.
 */
package com.calmevio.putianapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.DetailWebViewActivity;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ActiveInfo;
import com.calmevio.putianapp.activity.CoinChartsInfo;
import com.calmevio.putianapp.activity.CoinDesc;
import com.calmevio.putianapp.activity.CoinExchange;
import com.calmevio.putianapp.activity.DiscountInfo;
import com.calmevio.putianapp.activity.GrouponInfo;
import com.calmevio.putianapp.activity.Home;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.TabMain;
import com.calmevio.putianapp.activity.TabStore;
import com.calmevio.putianapp.activity.bobing.BoBingAdLinkActivity;
import com.calmevio.putianapp.activity.bobing.BoBingHomePageActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseThemeActivity;
import com.calmevio.putianapp.activity.discover.InviteActivity;
import com.calmevio.putianapp.activity.discover.MoneyTreeActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryDealersDetialActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryHomePageActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryMainActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActivitiesDetailActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreCoinChartsDetailActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreCouponDetailActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStorePopularizeActivity;
import com.calmevio.putianapp.activity.showputian2.ShowPutianCampaignActivityNew;
import com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew;
import com.calmevio.putianapp.activity.showputian2.ShowPutianZhuantiActivity;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.fragment.CoinChartsFragment;
import com.calmevio.putianapp.fragment.ShoppingFragment;
import com.calmevio.putianapp.model.AdBO;
import com.calmevio.putianapp.model.CoinChartsBO;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.StoreBO;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.ui.user.MyHuibiActivity;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.MyImgScroll;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.a_2;

/**
 * Adapter over a caller-owned list. The list is read on every getCount, getItem and getView call,
 * so a caller that changes it must notify the adapter for the rows to follow.
 */
public class CoinChartsAdapter extends BaseAdapter {
	private Context context;
	private List<CoinChartsBO> items;
	/**
	 * Set up once in the constructor and shared by every row; it is handed the logo and banner
	 * ImageViews with their URLs.
	 */
	private a_2 imageLoader;
 
	public CoinChartsAdapter(Context context, List<CoinChartsBO> items) {
		this.context = context;
		this.items = items;
		// The youhui_list_wutu and youhui_list_loding drawables are passed into the chain here.
		// youhui_list_wutu is also the drawable getView sets directly when no logo URL is used.
		imageLoader = a_2.a(context)
		.b(R.drawable.youhui_list_wutu)
		.a(R.drawable.youhui_list_loding);
	}
 
	/**
	 * Counts the backing list directly, so one row is shown per element, including null elements.
	 */
	public int getCount() {
		return items.size();
	}
 
	public Object getItem(int position) {
		return items.get(position);
	}
 
	/**
	 * Uses the position as the id, so ids are not stable when the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}
 
	/**
	 * Builds or reuses a row and fills it from items.get(position). Every visual property that a
	 * record can change is set on each call, so a recycled row shows only the new record's data. A
	 * null record leaves a recycled row exactly as it was.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final CoinChartsBO data = items.get(position);
		ViewHolder2 holder;
		// A null convertView means there is no row to recycle. The layout is inflated once and its
		// child views are cached in a ViewHolder2, so later binds skip findViewById.
		if(convertView == null) {
			holder = new ViewHolder2();
 
			convertView = LayoutInflater.from(context).inflate(R.layout.coincharts_list_item, null);
			holder.contentLayout=(LinearLayout) convertView.findViewById(R.id.content_layout);
			holder.coinChartsIv = (ImageView) convertView.findViewById(R.id.coincharts_iv);
			holder.hotIv=(ImageView) convertView.findViewById(R.id.iv_hot);
			holder.newIv=(ImageView) convertView.findViewById(R.id.iv_new);
			holder.baoIv=(ImageView) convertView.findViewById(R.id.iv_bao);
			holder.robIv=(ImageView) convertView.findViewById(R.id.iv_rob);
			holder.nameTv=(TextView) convertView.findViewById(R.id.name_tv);
			holder.songIv=(ImageView) convertView.findViewById(R.id.iv_song);
			holder.coinNumLayout=(LinearLayout) convertView.findViewById(R.id.coinnum_layout);
			holder.coinNum1 = (TextView) convertView.findViewById(R.id.coinnum1);
			holder.coinNum2 = (TextView) convertView.findViewById(R.id.coinnum2);
			holder.coinNum3=(TextView) convertView.findViewById(R.id.coinnum3);
			holder.coinNum4=(TextView) convertView.findViewById(R.id.coinnum4);
			holder.huibiTv=(TextView) convertView.findViewById(R.id.huibi_tv);
			holder.browseTv=(TextView) convertView.findViewById(R.id.browse_tv);
			holder.appraiseTv=(TextView) convertView.findViewById(R.id.appraise_tv);
			holder.hadTonglan=(LinearLayout) convertView.findViewById(R.id.had_tonglan);
			holder.myvp = (MyImgScroll) convertView.findViewById(R.id.myvp);
			holder.vb = (LinearLayout) convertView.findViewById(R.id.vb);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder2) convertView.getTag();
		}
 
		if(data!=null){
			// An is_ad value of 0 hides the carousel container. A nonzero value requires ad_info
			// and its pics list to be present, because they are dereferenced without checks.
			if(data.is_ad == 0){
				holder.hadTonglan.setVisibility(View.GONE);
			}else {
				if(data.ad_info.pics.size()>0){

					holder.hadTonglan.setVisibility(View.VISIBLE);
					AdBO ad_info = data.ad_info;
					// Each bind creates a fresh page view for every picture and a fresh set of
					// indicator dots, and the carousel is then set up again with them.
					List<View> mlistViews = new ArrayList<View>();
					// A list of exactly two pictures has its own entries appended to itself, so it
					// grows to four, e.g. [A, B] becomes [A, B, A, B]. This changes ad_info.pics
					// inside the record, so a later bind of the same record sees four entries and
					// does not double them again.
					if(ad_info.pics.size()==2){
						List<AdBO> adList = ad_info.pics;
						ad_info.pics.addAll(adList);
					}

					for (int i = 0; i < ad_info.pics.size(); i++) {
						ImageView iv = new ImageView(context);
						// The picture is captured as final so each page's click handler routes by
						// that page's own ad, not by the loop index.
						final AdBO ad = ad_info.pics.get(i);
						iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Dispatches on ad.type. For most types, relation_id 0 opens a
								// list or main screen and a nonzero relation_id opens the detail
								// screen for that id. App.isGuideEnabled selects between two sets
								// of screens for types 0, 1, 4 and 7. Types with no case here (23
								// to 25, or above 27) launch nothing but still report the click
								// below.
								switch (ad.type) {
								case 0:
									// Type 0 is the only case that calls startAndFinish rather
									// than startActivity.
									if (App.isGuideEnabled) {		
										UiUtils.startAndFinish((Activity)context, new Intent(context, MainActivity.class));
									}else {
										UiUtils.startAndFinish((Activity)context, new Intent(context, Home.class));
									}
									break;
								case 1:
									if (App.isGuideEnabled) {
										if(ad.relation_id==0){
											Intent intent = new Intent(context, OnlineStoreActivity.class);
											intent.putExtra("item", 1);
											UiUtils.startActivity((Activity)context, intent);
										}else{
											Intent intent = new Intent(context, OnlineStoreCouponDetailActivity.class);
											intent.putExtra("discountId", ad.relation_id);
											UiUtils.startActivity((Activity)context, intent);		
										}		
									}else {
										if(ad.relation_id==0){
											UiUtils.startActivity((Activity)context, new Intent(context, TabMain.class));

										}else{
											Intent intent=new Intent(context,DiscountInfo.class);
											intent.putExtra("discountId",ad.relation_id);
											UiUtils.startActivity((Activity)context,intent);
										}
									}							
									break;
								case 2:
									// Type 2 with no id opens TabMain with extra "activity" = 1,
									// and type 3 below passes 2 in the same extra.
									if(ad.relation_id==0){
										UiUtils.startActivity((Activity)context, new Intent(context, TabMain.class).putExtra("activity", 1));
									}else{
										Intent intent=new Intent(context,GrouponInfo.class);
										intent.putExtra("discountId",ad.relation_id);
										UiUtils.startActivity((Activity)context,intent);
									}
									break;
								case 3:
									if(ad.relation_id==0){
										UiUtils.startActivity((Activity)context, new Intent(context, TabMain.class).putExtra("activity", 2));
									}else{
										Intent intent=new Intent(context,ActiveInfo.class);
										intent.putExtra("discountId",ad.relation_id);
										UiUtils.startActivity((Activity)context,intent);
									}
									break;
								case 4:
									if (App.isGuideEnabled) {
										if(ad.relation_id==0){
											UiUtils.startActivity((Activity)context, new Intent(context, OnlineStoreActivity.class));
										}else{
											Intent intent = new Intent(context, OnlineStoreActivitiesDetailActivity.class);
											intent.putExtra("store_id", ad.relation_id);
											UiUtils.startActivity((Activity)context, intent);		
										}		
									}else {
										if(ad.relation_id==0){
											// This Intent names ShoppingFragment as its target
											// class.
											UiUtils.startActivity((Activity)context, new Intent(context, ShoppingFragment.class));
										}else{
											Intent intent=new Intent(context,TabStore.class);
											// The store details travel as one StoreBO under
											// "storeBO", built from the ad's relation_id,
											// store_name, goods and discount flags and share text.
											StoreBO bo=new StoreBO();
											bo.setStoreId(ad.relation_id);
											bo.setStoreName(ad.store_name);
											bo.setIsHadGood(ad.is_had_good);
											bo.setIsHadDiscount(ad.is_had_discount);
											bo.setShareText(ad.share_text);
											intent.putExtra("storeBO", bo);
											UiUtils.startActivity((Activity)context,intent);
										}
									}
									break;
								case 5:
									if(ad.relation_id==0){
										// App.pendingMainTab is set before MainActivity is started: 1
										// for type 5 and 0 for types 6 and 21. The value must be
										// in place before the new screen starts.
										App.pendingMainTab = 1;
										UiUtils.startActivity((Activity)context, new Intent(context, MainActivity.class));
									}else{
										Intent intent=new Intent(context, ZhiPutianDetailActivityNew.class);
										QuestionBO bo=new QuestionBO();
										bo.setId(ad.relation_id);
										bo.setShareText(ad.share_text);
										intent.putExtra("data", bo);
										UiUtils.startActivity((Activity)context, intent);
									}
									break;
								case 6:
									if(ad.relation_id==0){
										App.pendingMainTab = 0;
										UiUtils.startActivity((Activity)context, new Intent(context, MainActivity.class));
									}else{
										Intent intent=new Intent(context, ShowPutianDetialActivityNew.class);
										intent.putExtra("data", ad.relation_id);
										UiUtils.startActivity((Activity)context, intent);
									}
									break;
								case 7:
									// In guide mode a type 7 ad with relation_id 0 opens no
									// screen; only the click report below runs.
									if (App.isGuideEnabled) {
										if(ad.relation_id!=0){
											Intent intent = new Intent(context, OnlineStoreCoinChartsDetailActivity.class);
											intent.putExtra("coincharts_id", ad.relation_id);
											UiUtils.startActivity((Activity)context, intent);			
										}				
									}else{
										if(ad.relation_id==0){
											UiUtils.startActivity((Activity)context, new Intent(context, TabMain.class).putExtra("activity", 1));
										}else{
											Intent intent=new Intent(context,CoinChartsInfo.class);
											intent.putExtra("coincharts_id",ad.relation_id);
											UiUtils.startActivity((Activity)context,intent);
										}
									}									
									break;
								case 8:
									// A logged-in user is one with currentUser set and a user id
									// above 0. The same test is used by types 11, 13, 14, 15, 17
									// and 20.
									if (App.currentUser != null && App.currentUser.getUserId() > 0) {
										UiUtils.startActivity((Activity) context, new Intent(context, MoneyTreeActivity.class));
									} else {
										Intent intent = new Intent(context, Login.class);
										UiUtils.startActivity((Activity) context, intent);
										UiUtils.showToast(context, "请先登录！");
										// This return leaves onClick before ApiHelper.postAdClick,
										// so a click that is redirected to Login is not reported.
										// Each login-guarded case returns the same way.
										return;
									}
									break;
								case 9:
									((CoinChartsFragment)context).showGroup(ad.relation_id);									
									break;
								case 10:
									// Type 10 opens DetailWebViewActivity with the ad's url, link
									// title, share text and share image as extras. No relation_id
									// is used.
									Intent intent = new Intent(context, DetailWebViewActivity.class);
									intent.putExtra("url", ad.url);
									intent.putExtra("titleName", ad.link_title);
									intent.putExtra("share_text", ad.share_text);
									intent.putExtra("share_img", ad.share_img);
									UiUtils.startActivity((Activity) context, intent);
									break;
								case 11:
									if (App.currentUser != null && App.currentUser.getUserId() > 0) {
										// Both flags are cleared before BoBingHomePageActivity
										// starts, so the screen opens with them false.
										App.isBoBingLoaded = false;
										App.isShareEnabled = false;
										UiUtils.startActivity((Activity) context, new Intent(context, BoBingHomePageActivity.class));
									} else {
										Intent intent2 = new Intent(context, Login.class);
										UiUtils.startActivity((Activity) context, intent2);
										UiUtils.showToast(context, "请先登录！");
										return;
									}
									break;
								case 12:
									Intent intent1 = new Intent(context, BoBingAdLinkActivity.class);
									intent1.putExtra("adLinkId", ad.relation_id);
									UiUtils.startActivity((Activity) context, intent1);
									break;
								case 13:
									if (App.currentUser != null && App.currentUser.getUserId() > 0) {
										UiUtils.startActivity((Activity) context, new Intent(context, MyHuibiActivity.class));
									} else {
										Intent intent2 = new Intent(context, Login.class);
										UiUtils.startActivity((Activity) context, intent2);
										UiUtils.showToast(context, "请先登录！");
										return;
									}
									break;
								case 14:
									if (App.currentUser != null && App.currentUser.getUserId() > 0) {
										UiUtils.startActivity((Activity) context, new Intent(context, CoinExchange.class));
									} else {
										Intent intent3 = new Intent(context, Login.class);
										UiUtils.startActivity((Activity) context, intent3);
										UiUtils.showToast(context, "请先登录！");
										return;
									}
									break;
								case 15:
									if (App.currentUser != null && App.currentUser.getUserId() > 0) {
										// App.coinDescReload is reset to 1 before CoinDesc (and
										// CoinExchange in type 20) starts, so paging begins again
										// from the first page.
										App.coinDescReload = 1;
										UiUtils.startActivity((Activity) context, new Intent(context, CoinDesc.class));
									} else {
										Intent intent4 = new Intent(context, Login.class);
										UiUtils.startActivity((Activity) context, intent4);
										UiUtils.showToast(context, "请先登录！");
										return;
									}
									break;
								case 16:
									UiUtils.startActivity((Activity)context, new Intent(context, LotteryHomePageActivity.class));
									break;
								case 17:
									if (App.currentUser != null && App.currentUser.getUserId() > 0) {	
										Intent intent5 = new Intent(context, LotteryDealersDetialActivity.class);
										intent5.putExtra("store_id", ad.relation_id);
										UiUtils.startActivity((Activity)context, intent5);					
									}else {
										Intent intent6 = new Intent(context, Login.class);
										UiUtils.startActivity((Activity) context, intent6);
										UiUtils.showToast(context, "请先登录！");
										return;
									}
									break;
								case 18:
									// Three lottery fields on App are reset to 0 or false before
									// LotteryMainActivity starts, and the activity receives
									// should_get_lottery_bmp = 1.
									App.wheelSpinsLeft = 0;
									App.lotteryLoginPending = false;
									App.isLoadingMore = false;
									Intent intent7 = new Intent(context, LotteryMainActivity.class);
									intent7.putExtra("should_get_lottery_bmp", 1);
									UiUtils.startActivity((Activity)context, intent7);
									break;
								case 19:
									Intent intent8 = new Intent(context, ShowPutianCampaignActivityNew.class);
									intent8.putExtra("data", ad.relation_id);
									UiUtils.startActivity((Activity)context, intent8);
									break;
								case 20:
									if (App.currentUser != null && App.currentUser.getUserId() > 0) {
										App.coinDescReload = 1;
										Intent intent10 = new Intent(context, CoinExchange.class);
										UiUtils.startActivity((Activity) context, intent10);
									} else {
										Intent intent11 = new Intent(context, Login.class);
										UiUtils.startActivity((Activity) context, intent11);
										UiUtils.showToast(context, "请先登录！");
										return;
									}
									break;
								case 21:
									if (ad.relation_id == 0) {
										App.pendingMainTab = 0;
										UiUtils.startActivity((Activity) context, new Intent(context, MainActivity.class));
									} else {
										// Type 21 with an id opens the topic screen with "item"
										// and "zhuanti" both set to 1 and the ad's relation_id as
										// "group_id".
										Intent intent12 = new Intent(context,	ShowPutianZhuantiActivity.class);
										intent12.putExtra("item", 1);
										intent12.putExtra("zhuanti", 1);
										intent12.putExtra("group_id", ad.relation_id);
										UiUtils.startActivity((Activity) context, intent12);
									}
									break;
								case 22:
									Intent intent13 = new Intent(context,DiscountPraiseThemeActivity.class);
									intent13.putExtra("group_id", ad.relation_id);
									UiUtils.startActivity((Activity) context, intent13);
									break;
								case 26:
									// Type 26 ignores relation_id and opens InviteActivity.
									Intent intent11 = new Intent(context,InviteActivity.class);
									UiUtils.startActivity((Activity)context, intent11);

									break;
								case 27:
									Intent intent12 = new Intent(context,OnlineStorePopularizeActivity.class);
									intent12.putExtra("application_id", ad.relation_id);
									UiUtils.startActivity((Activity)context, intent12);
									break;
								}
	
								// Runs after every case that reaches the end of the switch,
								// including types with no case, and reports the picture's
								// thumb_id.
								ApiHelper.postAdClick(ad.thumb_id);
							}
						});
						// The picture is stretched with FIT_XY to fill the whole page.
						imageLoader.a(iv, ad.thumb_img);
						iv.setScaleType(ImageView.ScaleType.FIT_XY);

						mlistViews.add(iv);
					}

					// The indicator container is emptied first, because a recycled row still holds
					// the previous record's dots.
					if(holder.vb.getChildCount()>0){
						holder.vb.removeAllViews();
					}
					// One dot is made per picture after any doubling, so four pictures give four
					// dots. Only the first starts with the focus drawable and the rest use the
					// blur drawable.
					for (int i = 0; i < ad_info.pics.size(); i++) {
						ImageView iv = new ImageView(context);			
						if(i==0){
							iv.setBackgroundResource(R.drawable.banner_dian_focus);	
						}else{
							iv.setBackgroundResource(R.drawable.banner_dian_blur);	
						}				
						holder.vb.addView(iv);
					}

					// Hands the Activity, the page views, the value 3000, the dot container, the
					// ad item layout and id, both dot drawables and ad_info.ad_id to the carousel
					// view.
					holder.myvp.setup((Activity)context, mlistViews, 3000, holder.vb, R.layout.ad_bottom_item, R.id.ad_item_v, R.drawable.banner_dian_focus, R.drawable.banner_dian_blur, ad_info.ad_id);
				}

			}

			// The remote logo is used only when a URL exists and App.networkReady is true.
			// Otherwise the placeholder is set directly, which also replaces the previous record's
			// logo on a recycled row.
			if(!TextUtils.isEmpty(data.store_logo)&&App.networkReady){
				imageLoader.a(holder.coinChartsIv, data.store_logo );
			}else {
				holder.coinChartsIv.setImageResource(R.drawable.youhui_list_wutu);
			}
			// Digit views added for a cost of more than four digits stay attached to a recycled
			// row. They are removed and forgotten here, before the four fixed boxes are reset to
			// "0".
			for (TextView extra : holder.extraNums) {
				holder.coinNumLayout.removeView(extra);
			}
			holder.extraNums.clear();
			holder.coinNum1.setText("0");
			holder.coinNum2.setText("0");
			holder.coinNum3.setText("0");
			holder.coinNum4.setText("0");
			// The cost is split into decimal digits, least significant first. For example, 1205
			// gives coinDigits [5, 0, 2, 1], so get(0) is the units digit. A cost of 0 leaves the list
			// empty, and the code falls into the is_gone colour branches below.
			int i = data.chart_product_gold_cost; //获取数字
			// App.coinDigits is a shared static scratch list. It is cleared and refilled on every
			// bind, so its contents are only valid until the next getView call.
			if (App.coinDigits == null) {
				App.coinDigits = new ArrayList<Integer>();
			}
			App.coinDigits.clear();
 
			// Splits the cost by repeated mod 10 and div 10. For example, 47 gives 7 and then 4,
			// and the loop stops when the quotient reaches 0.
			while(i != 0){ 
				App.coinDigits.add(i%10); 
				i = i/10;
			} 

			// 灰色 “0”填充
			if (App.coinDigits.size() >0) {
				// Each fixed box starts as a light grey "0". The branches below then recolour the
				// boxes that hold real digits, filling from the right.
				holder.coinNum1.setTextColor(Color.parseColor("#e9e9e9"));
				holder.coinNum2.setTextColor(Color.parseColor("#e9e9e9"));
				holder.coinNum3.setTextColor(Color.parseColor("#e9e9e9"));
				holder.coinNum4.setTextColor(Color.parseColor("#e9e9e9"));
				holder.coinNum1.setText("0");
				holder.coinNum2.setText("0");
				holder.coinNum3.setText("0");
				holder.coinNum4.setText("0");
 
				// A single-digit cost such as 7 shows 0 0 0 7. When is_gone is 0 only the last box
				// turns red. Otherwise all four turn grey #888888.
				if (App.coinDigits.size() ==1) {
					if(data.is_gone==0){
						holder.coinNum4.setTextColor(Color.parseColor("#f55255"));
						
					}else {
						holder.coinNum1.setTextColor(Color.parseColor("#888888"));
						holder.coinNum2.setTextColor(Color.parseColor("#888888"));
						holder.coinNum3.setTextColor(Color.parseColor("#888888"));
						holder.coinNum4.setTextColor(Color.parseColor("#888888"));
					}
					
					holder.coinNum4.setText(""+String.valueOf(App.coinDigits.get(0)));
				}else if(App.coinDigits.size() ==2) {
					if (data.is_gone==0) {
						holder.coinNum3.setTextColor(Color.parseColor("#f55255"));
						holder.coinNum4.setTextColor(Color.parseColor("#f55255"));
					}else {
						holder.coinNum1.setTextColor(Color.parseColor("#888888"));
						holder.coinNum2.setTextColor(Color.parseColor("#888888"));
						holder.coinNum3.setTextColor(Color.parseColor("#888888"));
						holder.coinNum4.setTextColor(Color.parseColor("#888888"));
					}
					holder.coinNum3.setText(""+String.valueOf(App.coinDigits.get(1)));
					holder.coinNum4.setText(""+String.valueOf(App.coinDigits.get(0)));
				}else if(App.coinDigits.size() ==3){
					if(data.is_gone==0){
						holder.coinNum2.setTextColor(Color.parseColor("#f55255"));
						holder.coinNum3.setTextColor(Color.parseColor("#f55255"));
						holder.coinNum4.setTextColor(Color.parseColor("#f55255"));
					}else {
						holder.coinNum1.setTextColor(Color.parseColor("#888888"));
						holder.coinNum2.setTextColor(Color.parseColor("#888888"));
						holder.coinNum3.setTextColor(Color.parseColor("#888888"));
						holder.coinNum4.setTextColor(Color.parseColor("#888888"));
					}
					
					holder.coinNum2.setText(""+String.valueOf(App.coinDigits.get(2)));
					holder.coinNum3.setText(""+String.valueOf(App.coinDigits.get(1)));
					holder.coinNum4.setText(""+String.valueOf(App.coinDigits.get(0)));
				}else if(App.coinDigits.size() ==4){
					if(data.is_gone==0){
						holder.coinNum1.setTextColor(Color.parseColor("#f55255"));
						holder.coinNum2.setTextColor(Color.parseColor("#f55255"));
						holder.coinNum3.setTextColor(Color.parseColor("#f55255"));
						holder.coinNum4.setTextColor(Color.parseColor("#f55255"));
					}else {
						holder.coinNum1.setTextColor(Color.parseColor("#888888"));
						holder.coinNum2.setTextColor(Color.parseColor("#888888"));
						holder.coinNum3.setTextColor(Color.parseColor("#888888"));
						holder.coinNum4.setTextColor(Color.parseColor("#888888"));
					}
					
					holder.coinNum1.setText(""+String.valueOf(App.coinDigits.get(3)));
					holder.coinNum2.setText(""+String.valueOf(App.coinDigits.get(2)));
					holder.coinNum3.setText(""+String.valueOf(App.coinDigits.get(1)));
					holder.coinNum4.setText(""+String.valueOf(App.coinDigits.get(0)));
				}else{ //超出4位数时
					int k = 0;
					for ( k = 0; k < App.coinDigits.size()-4; k++) {
						TextView coinnum = (TextView) LayoutInflater.from(context).inflate(R.layout.coincharts_textview, null);
						if(data.is_gone==0){
							coinnum.setTextColor(Color.parseColor("#f55255"));
						}else {
							coinnum.setTextColor(Color.parseColor("#888888"));
						}					
						coinnum.setText(""+String.valueOf(App.coinDigits.get(App.coinDigits.size() - 5 - k)));
						holder.coinNumLayout.addView(coinnum);
						holder.extraNums.add(coinnum);
					}
					
					if(data.is_gone==0){
						holder.coinNum1.setTextColor(Color.parseColor("#f55255"));
						holder.coinNum2.setTextColor(Color.parseColor("#f55255"));
						holder.coinNum3.setTextColor(Color.parseColor("#f55255"));
						holder.coinNum4.setTextColor(Color.parseColor("#f55255"));
					}else {
						holder.coinNum1.setTextColor(Color.parseColor("#888888"));
						holder.coinNum2.setTextColor(Color.parseColor("#888888"));
						holder.coinNum3.setTextColor(Color.parseColor("#888888"));
						holder.coinNum4.setTextColor(Color.parseColor("#888888"));
					}
					
					holder.coinNum1.setText(""+String.valueOf(App.coinDigits.get(k+3)));
					holder.coinNum2.setText(""+String.valueOf(App.coinDigits.get(k+2)));
					holder.coinNum3.setText(""+String.valueOf(App.coinDigits.get(k+1)));
					holder.coinNum4.setText(""+String.valueOf(App.coinDigits.get(k+0)));
				}
			}else if(data.is_gone==0){
				holder.coinNum1.setTextColor(Color.parseColor("#e9e9e9"));
				holder.coinNum2.setTextColor(Color.parseColor("#e9e9e9"));
				holder.coinNum3.setTextColor(Color.parseColor("#e9e9e9"));
				holder.coinNum4.setTextColor(Color.parseColor("#e9e9e9"));
			}else {
				holder.coinNum1.setTextColor(Color.parseColor("#888888"));
				holder.coinNum2.setTextColor(Color.parseColor("#888888"));
				holder.coinNum3.setTextColor(Color.parseColor("#888888"));
				holder.coinNum4.setTextColor(Color.parseColor("#888888"));
			}
 			
			holder.nameTv.setText(data.store_name);
 
			// Shows the chart_attention count between the "关注：" label and the "人" suffix.
			holder.browseTv.setText("关注："+data.chart_attention+"人");
 
			holder.appraiseTv.setText(data.good_evaluate_rate);
 
			// When is_gone is 0, the rob icon is hidden and the send icon and huibi text use the
			// active image and red colour. The chain below then picks badges from chart_hot,
			// chart_new and chart_fire, each expected to be 0 or 1.
			if(data.is_gone==0){ 
				holder.hotIv.setVisibility(View.VISIBLE);
				holder.newIv.setVisibility(View.VISIBLE);
				holder.baoIv.setVisibility(View.VISIBLE);
				holder.robIv.setVisibility(View.GONE);
				holder.songIv.setImageResource(R.drawable.huibi_song);
				holder.huibiTv.setTextColor(Color.parseColor("#f55255"));
				// All three flags keep every badge slot with its own image. With fewer flags, the
				// shown badges are packed to the right: newIv is hidden, and hotIv and baoIv take
				// the remaining images in the order new, hot, bao. For example, hot = 1, new = 1,
				// fire = 0 shows the new image in hotIv and the hot image in baoIv.
				if(data.chart_hot==1&&data.chart_new==1&&data.chart_fire==1){
					holder.newIv.setVisibility(View.VISIBLE);
					holder.hotIv.setVisibility(View.VISIBLE);
					holder.baoIv.setVisibility(View.VISIBLE);
					holder.newIv.setImageResource(R.drawable.huibi_new);
					holder.hotIv.setImageResource(R.drawable.huibi_hot);
					holder.baoIv.setImageResource(R.drawable.huibi_bao);
				}else if(data.chart_hot==1&&data.chart_new==1&&data.chart_fire==0){
					holder.newIv.setVisibility(View.GONE);
					holder.hotIv.setVisibility(View.VISIBLE);
					holder.baoIv.setVisibility(View.VISIBLE);
					holder.hotIv.setImageResource(R.drawable.huibi_new);
					holder.baoIv.setImageResource(R.drawable.huibi_hot);
				}else if(data.chart_hot==1&&data.chart_new==0&&data.chart_fire==1){
					holder.newIv.setVisibility(View.GONE);
					holder.hotIv.setVisibility(View.VISIBLE);
					holder.baoIv.setVisibility(View.VISIBLE);
					holder.hotIv.setImageResource(R.drawable.huibi_hot);
					holder.baoIv.setImageResource(R.drawable.huibi_bao);
				}else if(data.chart_hot==0&&data.chart_new==1&&data.chart_fire==1){
					holder.newIv.setVisibility(View.GONE);
					holder.hotIv.setVisibility(View.VISIBLE);
					holder.baoIv.setVisibility(View.VISIBLE);
					holder.hotIv.setImageResource(R.drawable.huibi_new);
					holder.baoIv.setImageResource(R.drawable.huibi_bao);
				}else if(data.chart_hot==0&&data.chart_new==0&&data.chart_fire==1){
					holder.newIv.setVisibility(View.GONE);
					holder.hotIv.setVisibility(View.GONE);
					holder.baoIv.setVisibility(View.VISIBLE);
					holder.baoIv.setImageResource(R.drawable.huibi_bao);
				}else if(data.chart_hot==0&&data.chart_new==1&&data.chart_fire==0){
					holder.newIv.setVisibility(View.GONE);
					holder.hotIv.setVisibility(View.GONE);
					holder.baoIv.setVisibility(View.VISIBLE);
					holder.baoIv.setImageResource(R.drawable.huibi_new);
				}else if(data.chart_hot==1&&data.chart_new==0&&data.chart_fire==0){
					holder.newIv.setVisibility(View.GONE);
					holder.hotIv.setVisibility(View.GONE);
					holder.baoIv.setVisibility(View.VISIBLE);
					holder.baoIv.setImageResource(R.drawable.huibi_hot);
				}else if(data.chart_hot==0&&data.chart_new==0&&data.chart_fire==0){
					holder.newIv.setVisibility(View.GONE);
					holder.hotIv.setVisibility(View.GONE);
					holder.baoIv.setVisibility(View.GONE);
				}
			}else {
				holder.songIv.setImageResource(R.drawable.huibi_song_nor);
				holder.huibiTv.setTextColor(Color.parseColor("#888888"));
				holder.hotIv.setVisibility(View.GONE);
				holder.newIv.setVisibility(View.GONE);
				holder.baoIv.setVisibility(View.GONE);
				holder.robIv.setVisibility(View.VISIBLE);
				holder.robIv.setImageResource(R.drawable.huibi_over);
				
			}
		}
		return convertView;
	}
 
	/**
	 * Per-row cache of the child views found in coincharts_list_item, stored as the row's tag. Its
	 * fields are filled once on inflation and then reused for every later bind of that row.
	 */
	static class ViewHolder2{
		public LinearLayout contentLayout;		
		public ImageView coinChartsIv;		
		public ImageView hotIv;		
		public ImageView newIv;		
		public ImageView baoIv;
		public ImageView robIv;
		public TextView nameTv;
		public ImageView songIv;
		public LinearLayout coinNumLayout;
		/**
		 * Digit views added at run time for costs longer than four digits. They live with the
		 * holder so the next bind can remove them from coinNumLayout.
		 */
		public List<TextView> extraNums = new ArrayList<TextView>();
		public TextView coinNum1;
		public TextView coinNum2;
		public TextView coinNum3;
		public TextView coinNum4;
		public TextView huibiTv;
		public TextView browseTv;
		public TextView appraiseTv;		
		public LinearLayout hadTonglan;
		public MyImgScroll myvp;
		public LinearLayout vb;
	}
 
	
 
}
