/*
 * Binds a mixed feed list to rows of one shared layout, where each entry's type field picks one of
 * four sections: 1 a post with a header thumbnail, 2 a post with up to four pictures, 3 a group
 * with a horizontal strip of thumbnails, and 4 a set of ad pictures handed to a MyImgScroll pager.
 * getView inflates the layout only for new rows, caches its views in a ViewHolder2 tag, and on
 * each bind of a type 1 to 4 entry shows that type's section and hides the others. Click handlers
 * start screens through UiUtils.startIntent and write static fields on ShowPutianFragmentActivity,
 * and the failed-post dialog edits App.database, starts an upload service and removes the entry
 * from the list shared with the caller. The context must be an Activity, since every handler casts
 * it. Before a type 3 row is clicked, setFragment must have been given a fragment that is a
 * ShowPutianFragmentActivity.
 */
package com.calmevio.putianapp.activity.showputian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.image.loader.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.DetailWebViewActivity;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ActiveInfo;
import com.calmevio.putianapp.activity.CoinChartsInfo;
import com.calmevio.putianapp.activity.CoinDesc;
import com.calmevio.putianapp.activity.CoinExchange;
import com.calmevio.putianapp.activity.DiscountInfo;
import com.calmevio.putianapp.activity.GrouponInfo;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.TabMain;
import com.calmevio.putianapp.activity.TabStore;
import com.calmevio.putianapp.activity.bobing.BoBingAdLinkActivity;
import com.calmevio.putianapp.activity.bobing.BoBingHomePageActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseThemeActivity;
import com.calmevio.putianapp.activity.discover.MoneyTreeActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryDealersDetialActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryHomePageActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryMainActivity;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.fragment.BlogFragmentActivity;
import com.calmevio.putianapp.fragment.ShoppingFragment;
import com.calmevio.putianapp.model.AdBO;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.model.StoreBO;
import com.calmevio.putianapp.ui.user.MyHuibiActivity;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.views.MyImgScroll;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Lint API-level checks are silenced for the whole class; getScaleX in measureViewTextWidth, for
 * one, needs API level 11.
 */
@SuppressLint("NewApi")
public class ShowPutianAdapter extends BaseAdapter {
	/**
	 * Must be an Activity: click handlers and the pager setup cast it to Activity. It also
	 * inflates rows and creates the ImageViews built during binding.
	 */
	private Context context;
	/**
	 * The caller's list itself, assigned without copying. getCount and getView read it live, and
	 * both dialog buttons remove entries from it, so the caller sees those removals too.
	 */
	private List<ShowPutianMainBO> items;
	/**
	 * Loader for the type 2 post pictures, the type 3 group thumbnails and the type 4 ad pictures;
	 * the type 1 header image goes through App.imageLoader with imageOptions instead.
	 */
	private FinalBitmap bitmapUtils;
	/**
	 * Set only through setFragment and read only inside the type 3 click handlers, which cast it
	 * to ShowPutianFragmentActivity; it is null until setFragment runs.
	 */
	private Fragment fragment;
	/**
	 * When true, a label badge appears only for label 1; when false, labels 1 to 4 each get their
	 * own drawable.
	 */
	private boolean showBaoliaoOnly;
	/**
	 * Only its density is read, to scale pixel sizes that are tuned for a density of 2.
	 */
	private DisplayMetrics displayMetrics;
	/**
	 * Used only for the type 1 header image: the loading drawable serves as stub, for an empty
	 * address and on failure, with memory and disk caching and RGB_565 bitmaps.
	 */
	private DisplayImageOptions imageOptions;

	/**
	 * Starts with showBaoliaoOnly false and no fragment, so badges show all four labels until
	 * setFragment says otherwise.
	 */
	public ShowPutianAdapter(Context context, ImageLoader imageLoader,
			List<ShowPutianMainBO> items, DisplayMetrics mDisplayMetrics) {
		this.showBaoliaoOnly = false;
		this.context = context;
		this.items = items;
		this.imageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loding)
				.showImageForEmptyUri(R.drawable.loding)
				.showImageOnFail(R.drawable.loding).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		this.bitmapUtils = FinalBitmap.create(context)
				.b(R.drawable.loding).a(R.drawable.loding);
		this.displayMetrics = mDisplayMetrics;
	}

	/**
	 * Call before rows can be clicked, because the type 3 handlers cast the stored fragment. A new
	 * showBaoliao value affects only rows bound afterwards, so a refresh is needed for visible
	 * rows to change.
	 */
	public void setFragment(Fragment fragment, boolean showBaoliao) {
		this.fragment = fragment;
		this.showBaoliaoOnly = showBaoliao;
	}

	@Override
	public int getCount() {
		// Counts the shared list live, so an entry removed by a dialog button drops out of the
		// count once notifyDataSetChanged runs.
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so the id of a given entry changes when an earlier entry
		// is removed.
		return position;
	}

	/**
	 * Multiplies measureTextWidth's per-character value by the view's horizontal scale; a null
	 * view gives 0. For ten characters measuring 200 px at scaleX 1.5, the result is 20 × 1.5 =
	 * 30.
	 */
	public float measureViewTextWidth(TextView textView) {
		float width = 0.0F;
		if (textView == null)
			return width;
		width = measureTextWidth(textView.getText().toString(),
				textView.getTextSize()) * textView.getScaleX();
		return width;
	}

	/**
	 * Measures the whole string with a fresh Paint at the given size and divides by its length, so
	 * the result is the average width per character, not the total. Null or empty text returns 0
	 * before the division, which also keeps it from dividing by a length of 0. Example: a
	 * four-character string measuring 48 px gives 12.
	 */
	public float measureTextWidth(String text, float textSize) {
		float charWidth = 0.0F;
		if ((text == null) || ("".equals(text)))
			return charWidth;
		Paint localPaint = new Paint();
		localPaint.setTextSize(textSize);
		float totalWidth = localPaint.measureText(text);
		charWidth = totalWidth / text.length();
		return charWidth;
	}

	/**
	 * Reuses convertView when given and builds a holder only for a newly inflated row, then binds
	 * the entry at position by its type. Every click handler captures the position, item and
	 * holder of this bind, so it acts on the entry that was shown when the row was last bound.
	 */
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {

		final ShowPutianMainBO item = this.items
				.get(position);
		final ShowPutianAdapter.ViewHolder2 holder;
		// Picture height in pixels at a density of 2, scaled by density / 2: density 3 gives 150 ×
		// 1.5 = 225, density 1.5 gives 112.5, truncated to 112. It is applied only when a row is
		// inflated, and recycled rows keep the height they got then.
		int h = 150;
		if (convertView == null) {
			// At exactly density 2 the factor would be 1, so the multiplication is skipped.
			if ((2.0F != this.displayMetrics.density)) {
				h = (int) (h * (this.displayMetrics.density / 2.0f));
			}

			// Inflated with a null parent, so the layout parameters of the XML root are not tied
			// to the list's parent.
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.show_putian_main_item_layout, null);
			holder = new ShowPutianAdapter.ViewHolder2();
			holder.tonglanLayout = ((LinearLayout) convertView
					.findViewById(R.id.tonglan_layout));
			holder.tonglanLine = ((ImageView) convertView
					.findViewById(R.id.tonglan_line));
			holder.pager = ((MyImgScroll) convertView.findViewById(R.id.myPager));
			holder.ovalLayout = ((LinearLayout) convertView
					.findViewById(R.id.ovalLayout));
			holder.zhuantiLayout = ((LinearLayout) convertView
					.findViewById(R.id.zhuanti_layout));
			holder.zhuantiTitle = ((TextView) convertView
					.findViewById(R.id.zhuanti_title_tv));
			holder.zhuantiScroll = ((HorizontalScrollView) convertView
					.findViewById(R.id.zhuanti_hscroll));
			holder.zhuantiScrollLayout = ((LinearLayout) convertView
					.findViewById(R.id.zhuantiscroll_layout));
			holder.zhuantiReadCount = ((TextView) convertView
					.findViewById(R.id.zhuantiread_tv));
			holder.zhuantiReplyCount = ((TextView) convertView
					.findViewById(R.id.zhuantireply_tv));
			holder.zhuantiLine = ((ImageView) convertView
					.findViewById(R.id.zhuanti_line));
			holder.contentLayout = ((RelativeLayout) convertView
					.findViewById(R.id.content_layout));
			holder.headerImage = ((ImageView) convertView
					.findViewById(R.id.header_iv));
			holder.contentTitle = ((TextView) convertView
					.findViewById(R.id.content_title_tv));
			holder.statusImage = ((ImageView) convertView
					.findViewById(R.id.status_iv));
			holder.essenceImage = ((ImageView) convertView
					.findViewById(R.id.jing_iv));
			holder.topImage = ((ImageView) convertView
					.findViewById(R.id.ding_iv));
			holder.contentText = ((TextView) convertView
					.findViewById(R.id.content_tv));
			holder.readCount = ((TextView) convertView
					.findViewById(R.id.read_tv));
			holder.replyCount = ((TextView) convertView
					.findViewById(R.id.reply_tv));
			holder.postTime = ((TextView) convertView
					.findViewById(R.id.post_time_tv));
			holder.postFailedLayout = ((RelativeLayout) convertView
					.findViewById(R.id.post_faild_layout));
			holder.essenceLayout = ((LinearLayout) convertView
					.findViewById(R.id.jinghuatie_layout));
			holder.essenceTitle = ((TextView) convertView
					.findViewById(R.id.jinghuatie_title_tv));
			holder.essenceStatusImage = ((ImageView) convertView
					.findViewById(R.id.jinghuatie_status_iv));
			holder.essenceMarkImage = ((ImageView) convertView
					.findViewById(R.id.jinghuatie_jing_iv));
			holder.essenceTopImage = ((ImageView) convertView
					.findViewById(R.id.jinghuatie_ding_iv));
			holder.essenceReadCount = ((TextView) convertView
					.findViewById(R.id.jinghuatieread_tv));
			holder.essenceReplyCount = ((TextView) convertView
					.findViewById(R.id.jinghuatiereply_tv));
			holder.essenceImageLayout = ((LinearLayout) convertView
					.findViewById(R.id.jinghuatie_iv_layout));
			holder.essenceImage1 = ((ImageView) convertView
					.findViewById(R.id.jinghuatie_iv1));
			// Each of the four picture slots gets the scaled height once here; the same steps
			// repeat for slots two to four.
			LinearLayout.LayoutParams localLayoutParams2 = (LinearLayout.LayoutParams) holder.essenceImage1
					.getLayoutParams();
			localLayoutParams2.height = h;
			holder.essenceImage1.setLayoutParams(localLayoutParams2);
			holder.essenceImage2 = ((ImageView) convertView
					.findViewById(R.id.jinghuatie_iv2));
			LinearLayout.LayoutParams localLayoutParams3 = (LinearLayout.LayoutParams) holder.essenceImage2
					.getLayoutParams();
			localLayoutParams3.height = h;
			holder.essenceImage2.setLayoutParams(localLayoutParams3);
			holder.essenceImage3 = ((ImageView) convertView
					.findViewById(R.id.jinghuatie_iv3));
			LinearLayout.LayoutParams localLayoutParams4 = (LinearLayout.LayoutParams) holder.essenceImage3
					.getLayoutParams();
			localLayoutParams4.height = h;
			holder.essenceImage3.setLayoutParams(localLayoutParams4);
			holder.essenceImage4 = ((ImageView) convertView
					.findViewById(R.id.jinghuatie_iv4));
			LinearLayout.LayoutParams localLayoutParams5 = (LinearLayout.LayoutParams) holder.essenceImage4
					.getLayoutParams();
			localLayoutParams5.height = h;
			holder.essenceImage4.setLayoutParams(localLayoutParams5);

			holder.essenceContent = ((TextView) convertView
					.findViewById(R.id.jinghuatie_content_tv));
			holder.essencePostTime = ((TextView) convertView
					.findViewById(R.id.jinghuatie_posttime));
			// Storing the holder as the tag lets a recycled row skip every findViewById call.
			convertView.setTag(holder);
		} else {
			// Assumes any convertView came from this adapter's layout and so carries a ViewHolder2
			// tag.
			holder = (ShowPutianAdapter.ViewHolder2) convertView.getTag();

		}

		// A null entry, or a type outside 1 to 4, binds nothing and returns the row as it was
		// inflated or recycled.
		if (item != null) {
			if (item.type == 1) {
				// Each type shows its own section and hides the others, because a recycled row may
				// last have shown a different type.
				holder.contentLayout.setVisibility(View.VISIBLE);
				holder.zhuantiLayout.setVisibility(View.GONE);
				holder.essenceLayout.setVisibility(View.GONE);
				holder.tonglanLayout.setVisibility(View.GONE);

				holder.contentLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Send status 0 opens the detail screen by id. Any other status passes the
						// whole item with is_bd set to true. In both branches the static
						// clickedPosition is written before the screen starts.
						if (item.getSendStatus() == 0) {
							ShowPutianFragmentActivity.clickedPosition = position;
							Intent localIntent = new Intent(context,
									com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew.class);
							localIntent.putExtra("data", item.getId());
							UiUtils.startIntent((Activity) context,
									localIntent);
						} else {
							ShowPutianFragmentActivity.clickedPosition = position;
							Intent localIntent = new Intent(context,
									com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew.class);
							localIntent.putExtra("is_bd", true);
							localIntent.putExtra("info", item);
							UiUtils.startIntent((Activity) context,
									localIntent);
						}
					}
				});

				// Statuses 2 and 4 show the retry bar and every other status hides it, which also
				// clears a bar left on a recycled row.
				if ((item.getSendStatus() == 2)
						|| (item.getSendStatus() == 4))
					holder.postFailedLayout.setVisibility(View.VISIBLE);

				else {
					holder.postFailedLayout.setVisibility(View.GONE);
				}

				holder.postFailedLayout
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// The message depends on status: status 4 explains that the image
								// is missing or deleted and suggests deleting the post, while
								// status 2 gets no such explanation. The positive button
								// republishes and the negative button deletes.
								new AlertDialog.Builder(
										context)
										.setTitle("重新发布")
										.setMessage(
												item.getSendStatus() == 2 ? ""
														: "图片不存在或已被删除！建议删除本贴！")

										.setIcon(
												android.R.drawable.ic_dialog_info)
										.setPositiveButton(
												"发布",

												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Republish path: hide the bar, set status 1, stamp
														// the current time, persist, pass the item to
														// ShowPutianPostIntentService, show a toast, then
														// drop the entry from the list.
														holder.postFailedLayout
																.setVisibility(View.GONE);
														item.setSendStatus(1);
														item.setPostTime((int) (System
																.currentTimeMillis()));
														// Updates the stored row whose seq matches, built as
														// a literal clause: a seq of 42 gives seq='42'. It
														// runs before the service starts, so the stored row
														// already says status 1.
														App.database
																.update(item,
																		"seq='"
																				+ item.getSeq()
																				+ "'");
														Intent localIntent = new Intent(
																context,
																ShowPutianPostIntentService.class);
														localIntent
																.putExtra(
																		"info",
																		item);
														// The item goes to the service as the extra named
														// info, with its status already set to 1.
														context.startService(localIntent);
														UiUtils.showShortToast(
																context,
																"开始发布！");

														// Removes by the position captured when this row was
														// bound, then refreshes so the list redraws without
														// the entry.
														items.remove(position);
														notifyDataSetChanged();
													}
												})
										.setNegativeButton(
												"删除",

												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {

														// Delete path: dismiss the dialog, delete the item
														// from App.database, remove it from the shared list,
														// then show a toast and refresh.
														if (dialog != null) {
															dialog
																	.dismiss();
														}

														App.database
																.delete(item);

														items.remove(position);
														UiUtils.showShortToast(
																context,
																"删除成功！");
														notifyDataSetChanged();
													}
												}).show();
							}
						});

				// The thumbnail may be a web address or a local path. Web addresses load only
				// while App.networkReady is true; otherwise, and for an empty value, the no-image
				// drawable is shown.
				String thumbnailUrl = item.thumbnailUrl;
				if ((!TextUtils.isEmpty(thumbnailUrl)) && (App.networkReady || !thumbnailUrl.startsWith("http"))) {
					if (thumbnailUrl.startsWith("http:") || thumbnailUrl.startsWith("https:"))
						App.imageLoader.displayImage(thumbnailUrl, holder.headerImage,
								this.imageOptions);
					else {
						App.imageLoader.displayImage("file://" + thumbnailUrl,
								holder.headerImage, this.imageOptions);
					}
				} else {
					holder.headerImage
							.setImageResource(R.drawable.youhui_list_wutu);
				}

				// An empty title or content clears the recycled view's previous text.
				if (!TextUtils.isEmpty(item.title)) {
					holder.contentTitle.setText(item.title);
				} else {
					holder.contentTitle.setText("");
				}
				// A rating of top shows only topImage, hot shows only essenceImage, and top|hot
				// shows both. Any other value, or none, hides both. Both icons are made visible
				// first, so each case only has to hide.
				if (!TextUtils.isEmpty(item.newsTopRating)) {
					holder.topImage.setVisibility(View.VISIBLE);
					holder.essenceImage.setVisibility(View.VISIBLE);
					if ("top".equals(item.newsTopRating)) {
						holder.essenceImage.setVisibility(View.GONE);
					} else if ("hot".equals(item.newsTopRating)) {
						holder.topImage.setVisibility(View.GONE);
					} else if (!"top|hot".equals(item.newsTopRating)) {
						holder.topImage.setVisibility(View.GONE);
						holder.essenceImage.setVisibility(View.GONE);
					}
				} else {
					holder.topImage.setVisibility(View.GONE);
					holder.essenceImage.setVisibility(View.GONE);
				}

				// Label 1 gets the baoliao badge in both modes, and labels 2 to 4 get a badge only
				// when showBaoliaoOnly is false. Any other label hides the badge.
				if (this.showBaoliaoOnly) {
					if (item.getNewsLabel() == 1) {
						holder.statusImage.setVisibility(View.VISIBLE);
						holder.statusImage
								.setBackgroundResource(R.drawable.baoliao);
					} else {
						holder.statusImage.setVisibility(View.GONE);
					}
				} else {
					if (item.getNewsLabel() == 1) {
						holder.statusImage.setVisibility(View.VISIBLE);
						holder.statusImage
								.setBackgroundResource(R.drawable.baoliao);
					} else if (item.getNewsLabel() == 2) {
						holder.statusImage.setVisibility(View.VISIBLE);
						holder.statusImage
								.setBackgroundResource(R.drawable.faxian);
					} else if (item.getNewsLabel() == 3) {
						holder.statusImage.setVisibility(View.VISIBLE);
						holder.statusImage
								.setBackgroundResource(R.drawable.ganwu);
					} else if (item.getNewsLabel() == 4) {
						holder.statusImage.setVisibility(View.VISIBLE);
						holder.statusImage
								.setBackgroundResource(R.drawable.yuanchuang);
					} else {
						holder.statusImage.setVisibility(View.GONE);
					}
				}
				if (!TextUtils.isEmpty(item.content)) {
					holder.contentText.setText(item.content);
				} else {
					holder.contentText.setText("");
				}
				// The counts are turned into text by concatenating them with an empty string, and
				// postTimeFormat is shown as given.
				holder.readCount.setText(item.visitNum + "");
				holder.replyCount.setText(item.replyCount + "");
				holder.postTime.setText(item.postTimeFormat);

			} else if (item.type == 2) {
				// Type 2 hides the retry bar itself, because a type 1 bind may have shown it on
				// this recycled row.
				holder.essenceLayout.setVisibility(View.VISIBLE);
				holder.postFailedLayout.setVisibility(View.GONE);
				holder.zhuantiLayout.setVisibility(View.GONE);
				holder.tonglanLayout.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.GONE);
				holder.essenceLayout
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								ShowPutianFragmentActivity.clickedPosition = position;
								Intent localIntent1 = new Intent(context,
										com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew.class);
								localIntent1.putExtra("data", item.getId());
								UiUtils.startIntent((Activity) context,
										localIntent1);
							}
						});
				if (!TextUtils.isEmpty(item.title)) {
					holder.essenceTitle.setText(item.title);
				} else {
					holder.essenceTitle.setText("");
				}
				// Same top and hot rules as type 1, applied to the type 2 icons.
				if (!TextUtils.isEmpty(item.newsTopRating)) {
					holder.essenceTopImage.setVisibility(View.VISIBLE);
					holder.essenceMarkImage.setVisibility(View.VISIBLE);
					if ("top".equals(item.newsTopRating)) {
						holder.essenceMarkImage.setVisibility(View.GONE);
					} else if ("hot".equals(item.newsTopRating)) {
						holder.essenceTopImage.setVisibility(View.GONE);
					} else if (!"top|hot".equals(item.newsTopRating)) {
						holder.essenceTopImage.setVisibility(View.GONE);
						holder.essenceMarkImage.setVisibility(View.GONE);
					}
				} else {
					holder.essenceTopImage.setVisibility(View.GONE);
					holder.essenceMarkImage.setVisibility(View.GONE);
				}

				// Same label rules as type 1, applied to the type 2 badge.
				if (this.showBaoliaoOnly) {
					if (item.getNewsLabel() == 1) {
						holder.essenceStatusImage.setVisibility(View.VISIBLE);
						holder.essenceStatusImage
								.setBackgroundResource(R.drawable.baoliao);
					} else {
						holder.essenceStatusImage.setVisibility(View.GONE);
					}
				} else {
					if (item.getNewsLabel() == 1) {
						holder.essenceStatusImage.setVisibility(View.VISIBLE);
						holder.essenceStatusImage
								.setBackgroundResource(R.drawable.baoliao);
					} else if (item.getNewsLabel() == 2) {
						holder.essenceStatusImage.setVisibility(View.VISIBLE);
						holder.essenceStatusImage
								.setBackgroundResource(R.drawable.faxian);
					} else if (item.getNewsLabel() == 3) {
						holder.essenceStatusImage.setVisibility(View.VISIBLE);
						holder.essenceStatusImage
								.setBackgroundResource(R.drawable.ganwu);
					} else if (item.getNewsLabel() == 4) {
						holder.essenceStatusImage.setVisibility(View.VISIBLE);
						holder.essenceStatusImage
								.setBackgroundResource(R.drawable.yuanchuang);
					} else {
						holder.essenceStatusImage.setVisibility(View.GONE);
					}
				}

				holder.essenceReadCount.setText(item.visitNum + "");
				holder.essenceReplyCount.setText(item.replyCount + "");

				// With one to four pictures, slot n shows picture n, and each slot beyond the
				// count gets a display call with an empty address. Five or more pictures fall to
				// default, which makes no display call at all. With no pictures the picture row is
				// hidden.
				if ((item.fourPostPic != null) && (item.fourPostPic.size() > 0)) {
					holder.essenceImageLayout.setVisibility(View.VISIBLE);
					switch (item.fourPostPic.size()) {
					case 1:

						bitmapUtils
								.display(holder.essenceImage1,
										item.fourPostPic.get(0).post_pic);
						bitmapUtils.display(holder.essenceImage2, "");
						bitmapUtils.display(holder.essenceImage3, "");
						bitmapUtils.display(holder.essenceImage4, "");
						break;
					case 2:
						bitmapUtils
								.display(holder.essenceImage1,
										item.fourPostPic.get(0).post_pic);
						bitmapUtils
								.display(holder.essenceImage2,
										item.fourPostPic.get(1).post_pic);
						bitmapUtils.display(holder.essenceImage3, "");
						bitmapUtils.display(holder.essenceImage4, "");
						break;
					case 3:
						bitmapUtils
								.display(holder.essenceImage1,
										item.fourPostPic.get(0).post_pic);
						bitmapUtils
								.display(holder.essenceImage2,
										item.fourPostPic.get(1).post_pic);
						bitmapUtils
								.display(holder.essenceImage3,
										item.fourPostPic.get(2).post_pic);
						bitmapUtils.display(holder.essenceImage4, "");
						break;
					case 4:
						bitmapUtils
								.display(holder.essenceImage1,
										item.fourPostPic.get(0).post_pic);
						bitmapUtils
								.display(holder.essenceImage2,
										item.fourPostPic.get(1).post_pic);
						bitmapUtils
								.display(holder.essenceImage3,
										item.fourPostPic.get(2).post_pic);
						bitmapUtils
								.display(holder.essenceImage4,
										item.fourPostPic.get(3).post_pic);
						break;
					default:
						break;
					}

				} else {
					holder.essenceImageLayout.setVisibility(View.GONE);
				}
				// Content is set as it comes, with no empty-string check as in type 1.
				holder.essenceContent.setText(item.content);
				holder.essencePostTime.setText(item.postTimeFormat);
			} else if (item.type == 3) {
				// Thumbnails are rebuilt on every bind, so the ones from the previous bind are
				// removed first.
				if (holder.zhuantiScrollLayout.getChildCount() > 0) {
					holder.zhuantiScrollLayout.removeAllViews();
				}
				holder.zhuantiLayout.setVisibility(View.VISIBLE);
				holder.postFailedLayout.setVisibility(View.GONE);
				holder.zhuantiLine.setVisibility(View.GONE);
				holder.tonglanLayout.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.GONE);
				holder.essenceLayout.setVisibility(View.GONE);
				// Clicking the group section, like clicking any of its thumbnails, calls openGroup
				// on the fragment and then records the id in the static defaultGroupId.
				// item.groupInfo is read when the click happens, not at bind time.
				holder.zhuantiLayout
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								((ShowPutianFragmentActivity) fragment)
										.openGroup(item.groupInfo.group_id);

								ShowPutianFragmentActivity.defaultGroupId = item.groupInfo.group_id;
							}
						});

				if (item.groupInfo != null) {
					if (!TextUtils.isEmpty(item.groupInfo.group_name)) {
						holder.zhuantiTitle.setText(item.groupInfo.group_name);
					}
					if ((item.groupInfo.groupPostList != null)
							&& (item.groupInfo.groupPostList.size() > 0)) {
						holder.zhuantiScroll.setVisibility(View.VISIBLE);
						// Thumbnails are 180 px square with a 6 px gap at density 2. Density 3
						// makes them 270 and 9; density 1.5 makes them 135 and 4 after truncation.
						int thumbWidth = 180;
						int thumbHeight = 180;
						int thumbGap = 6;
						if ((2.0F != this.displayMetrics.density)) {
							float scale = this.displayMetrics.density / 2.0f;
							thumbWidth = (int) (thumbWidth * scale);
							thumbHeight = (int) (thumbHeight * scale);
							thumbGap = (int) (thumbGap * scale);
						}
						// One ImageView per group post, in list order, each with an explicit width
						// and height and the same values as its maximums.
						for (int i = 0; i < item.groupInfo.groupPostList.size(); i++) {
							ImageView localImageView = new ImageView(this.context);
							LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

							localLayoutParams1.width = thumbWidth;
							localLayoutParams1.height = thumbHeight;

							// The margin is set for the first item by this check and for every
							// item except the last by the check below. The net effect is a right
							// gap of thumbGap after every image except the last.
							if (i == 0) {
								localLayoutParams1.setMargins(0, 0, thumbGap, 0);
							}
							if (i != item.groupInfo.groupPostList.size() - 1) {
								localLayoutParams1.setMargins(0, 0, thumbGap, 0);
							}
							localImageView.setLayoutParams(localLayoutParams1);

							// With adjusted bounds and these maximums, the view resizes to keep
							// the picture's aspect ratio inside the thumbnail box.
							localImageView.setAdjustViewBounds(true);

							localImageView.setMaxWidth(thumbWidth);
							localImageView.setMaxHeight(thumbHeight);

							this.bitmapUtils
									.display(localImageView,
											item.groupInfo.groupPostList
													.get(i).pic_url);

							holder.zhuantiScrollLayout.addView(localImageView);
							localImageView
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											((ShowPutianFragmentActivity) fragment)
													.openGroup(item.groupInfo.group_id);
											ShowPutianFragmentActivity.defaultGroupId = item.groupInfo.group_id;
										}
									});
						}
					} else {
						holder.zhuantiScroll.setVisibility(View.GONE);
					}
					// The read and reply counts come from the group, not from the item's own
					// counts.
					holder.zhuantiReadCount.setText(item.groupInfo.post_visit
							+ "");
					holder.zhuantiReplyCount.setText(item.groupInfo.post_replies
							+ "");
				}
			} else if (item.type == 4) {
				// Type 4 hides tonglanLine and every other section, leaving the pager and its
				// dots.
				holder.tonglanLayout.setVisibility(View.VISIBLE);
				holder.postFailedLayout.setVisibility(View.GONE);
				holder.tonglanLine.setVisibility(View.GONE);
				holder.essenceLayout.setVisibility(View.GONE);
				holder.zhuantiLayout.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.GONE);

				// When ad_info or its picture list is missing or empty, neither views nor dots are
				// rebuilt and the pager is not set up again.
				if ((item.ad_info != null) && (item.ad_info.pics != null)
						&& (item.ad_info.pics.size() > 0)) {
					AdBO localBO = item.ad_info;
					List<View> localList = new ArrayList<View>();

					// Views are built from this list, not from pics directly; with two pictures A
					// and B it holds A, B, A, B.
					List<AdBO> localArrayList = new ArrayList<AdBO>();
					// with exactly two pictures, each one is added twice
					if (localBO.pics.size() == 2) {
						localArrayList.addAll(localBO.pics);
						localArrayList.addAll(localBO.pics);
					} else {
						localArrayList.addAll(localBO.pics);
					}

					// Each view keeps its own AdBO in adBo, so its click handler routes by that
					// picture's type and relation_id.
					for (int i = 0; i < localArrayList.size(); i++) {
						ImageView localImageView = new ImageView(this.context);
						final AdBO adBo = localArrayList.get(i);

						localImageView
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										// Type 0 closes the hosting activity. For types 1 to 7 and
										// 21, a relation_id of 0 opens a general screen, such as
										// TabMain with an activity extra, and a non-zero id opens
										// the matching detail screen with that id.
										switch (adBo.type) {
										case 0:
											UiUtils.closeActivity((Activity) context);
											break;
										case 1:
											if (adBo.relation_id == 0) {
												UiUtils.startIntent(
														(Activity) context,
														new Intent(context,
																TabMain.class));
											} else {
												Intent localIntent2 = new Intent(
														context,
														DiscountInfo.class);
												localIntent2.putExtra(
														"discountId",
														adBo.relation_id);
												UiUtils.startIntent(
														(Activity) context,
														localIntent2);
											}
											break;
										case 2:
											if (adBo.relation_id == 0) {
												UiUtils.startIntent(
														(Activity) context,
														new Intent(context,
																TabMain.class)
																.putExtra(
																		"activity",
																		1));
											} else {
												Intent localIntent3 = new Intent(
														context,
														GrouponInfo.class);
												localIntent3.putExtra(
														"discountId",
														adBo.relation_id);
												UiUtils.startIntent(
														(Activity) context,
														localIntent3);
											}
											break;
										case 3:
											if (adBo.relation_id == 0) {
												UiUtils.startIntent(
														(Activity) context,
														new Intent(context,
																TabMain.class)
																.putExtra(
																		"activity",
																		2));
											} else {
												Intent localIntent4 = new Intent(
														context,
														ActiveInfo.class);
												localIntent4.putExtra(
														"discountId",
														adBo.relation_id);
												UiUtils.startIntent(
														(Activity) context,
														localIntent4);
											}

											break;

										case 4:
											if (adBo.relation_id == 0) {
												UiUtils.startIntent(
														(Activity) context,
														new Intent(context,
																ShoppingFragment.class));
											} else {
												Intent localIntent5 = new Intent(
														context,
														TabStore.class);
												StoreBO localStoreBO = new StoreBO();
												localStoreBO
														.setStoreId(adBo.relation_id);
												localStoreBO
														.setStoreName(adBo.store_name);
												localStoreBO
														.setIsHadGood(adBo.is_had_good);
												localStoreBO
														.setIsHadDiscount(adBo.is_had_discount);
												localStoreBO
														.setShareText(adBo.share_text);

												localIntent5.putExtra(
														"storeBO", localStoreBO);
												UiUtils.startIntent(
														(Activity) context,
														localIntent5);
											}
											break;

										case 5:
											if (adBo.relation_id == 0) {
												Intent localIntent6 = new Intent(
														context,
														BlogFragmentActivity.class);
												localIntent6.putExtra("item", 0);
												UiUtils.startIntent(
														(Activity) context,
														localIntent6);
											} else {
												Intent localIntent7 = new Intent(
														context,
														ZhiPutianDetailActivityNew.class);
												QuestionBO localQuestionBO = new QuestionBO();
												localQuestionBO
														.setId(adBo.relation_id);
												localQuestionBO
														.setShareText(adBo.share_text);
												localIntent7.putExtra("data",
														localQuestionBO);
												UiUtils.startIntent(
														(Activity) context,
														localIntent7);
											}
											break;

										case 6:
											if (adBo.relation_id == 0) {
												Intent localIntent8 = new Intent(
														context,
														BlogFragmentActivity.class);
												localIntent8.putExtra("item", 1);
												UiUtils.startIntent(
														(Activity) context,
														localIntent8);
											} else {
												Intent localIntent9 = new Intent(
														context,
														com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew.class);
												localIntent9.putExtra("data",
														adBo.relation_id);
												UiUtils.startIntent(
														(Activity) context,
														localIntent9);
											}
											break;
										case 7:
											if (adBo.relation_id == 0) {
												UiUtils.startIntent(
														(Activity) context,
														new Intent(context,
																TabMain.class)
																.putExtra(
																		"activity",
																		1));
											} else {
												Intent localIntent10 = new Intent(
														context,
														CoinChartsInfo.class);
												localIntent10.putExtra(
														"coincharts_id",
														adBo.relation_id);
												UiUtils.startIntent(
														(Activity) context,
														localIntent10);
											}
											break;

										case 8:
											// Types 8, 11, 13, 14, 15, 17 and 20 need a current
											// user with a positive id. Without one they open
											// Login, show a please-log-in message and return, so
											// the postAdClick call after the switch is not
											// reached.
											if ((App.currentUser == null)
													|| (App.currentUser
															.getUserId() <= 0)) {
												Intent localIntent11 = new Intent(
														context, Login.class);
												UiUtils.startIntent(
														(Activity) context,
														localIntent11);
												UiUtils.showMessage(context,
														"请先登录！");
												return;
											} else {
												UiUtils.startIntent(
														(Activity) context,
														new Intent(context,
																MoneyTreeActivity.class));
											}
											break;

										case 9:
											// Opens TabMain on activity 1 marked as new charts and
											// passes relation_id as group_id, even when it is 0.
											UiUtils.startIntent(
													(Activity) context,
													new Intent(context, TabMain.class)
															.putExtra("activity", 1)
															.putExtra("isNewCharts", 1)
															.putExtra("group_id", adBo.relation_id));
											break;

										case 10:
											// Opens the ad's url in DetailWebViewActivity, passing
											// its link title, share text and share image.
											Intent localIntent12 = new Intent(
													context,
													DetailWebViewActivity.class);
											localIntent12.putExtra("url",
													adBo.url);
											localIntent12.putExtra("titleName",
													adBo.link_title);
											localIntent12.putExtra(
													"share_text",
													adBo.share_text);
											localIntent12.putExtra("share_img",
													adBo.share_img);

											UiUtils.startIntent(
													(Activity) context,
													localIntent12);
											break;

										case 11:
											if ((App.currentUser != null)
													&& (App.currentUser
															.getUserId() > 0)) {
												// Both App flags are reset to false before
												// BoBingHomePageActivity starts.
												App.isBoBingLoaded = false;
												App.isShareEnabled = false;
												UiUtils.startIntent(
														(Activity) context,
														new Intent(
																context,
																BoBingHomePageActivity.class));
											} else {
												Intent localIntent13 = new Intent(
														context, Login.class);
												UiUtils.startIntent(
														(Activity) context,
														localIntent13);
												UiUtils.showMessage(context,
														"请先登录！");
												return;
											}
											break;

										case 12:
											Intent localIntent14 = new Intent(
													context,
													BoBingAdLinkActivity.class);
											localIntent14.putExtra("adLinkId",
													adBo.relation_id);
											UiUtils.startIntent(
													(Activity) context,
													localIntent14);
											break;
										case 13:
											if ((App.currentUser == null)
													|| (App.currentUser
															.getUserId() <= 0)) {
												Intent localIntent15 = new Intent(
														context, Login.class);
												UiUtils.startIntent(
														(Activity) context,
														localIntent15);
												UiUtils.showMessage(context,
														"请先登录！");
												return;
											} else {
												UiUtils.startIntent(
														(Activity) context,
														new Intent(context,
																MyHuibiActivity.class));
											}
											break;
										case 14:
											if ((App.currentUser == null)
													|| (App.currentUser
															.getUserId() <= 0)) {
												Intent localIntent16 = new Intent(
														context, Login.class);
												UiUtils.startIntent(
														(Activity) context,
														localIntent16);
												UiUtils.showMessage(context,
														"请先登录！");
												return;
											} else {
												UiUtils.startIntent(
														(Activity) context,
														new Intent(context,
																CoinExchange.class));
											}
											break;
										case 15:
											if ((App.currentUser == null)
													|| (App.currentUser
															.getUserId() <= 0)) {
												Intent localIntent17 = new Intent(
														context, Login.class);
												UiUtils.startIntent(
														(Activity) context,
														localIntent17);
												UiUtils.showMessage(context,
														"请先登录！");
												return;
											} else {
											    // Sets the shared App.coinDescReload flag to 1
											    // before CoinDesc opens; type 20 does the same
											    // before opening CoinExchange.
											    App.coinDescReload = 1;
												UiUtils.startIntent(
														(Activity) context,
														new Intent(context,
																CoinDesc.class));
											}
											break;
										case 16:
											Intent localIntent19 = new Intent(context,
													LotteryHomePageActivity.class);
											UiUtils.startIntent((Activity) context,
													localIntent19);
											break;
										case 17:
											if ((App.currentUser == null)
													|| (App.currentUser
															.getUserId() <= 0)) {
												Intent localIntent20 = new Intent(
														context, Login.class);
												UiUtils.startIntent(
														(Activity) context,
														localIntent20);
												UiUtils.showMessage(context,
														"请先登录！");
												return;
											} else {
												Intent localIntent21 = new Intent(context,
														LotteryDealersDetialActivity.class);
												localIntent21.putExtra("store_id", adBo.relation_id);
												UiUtils.startIntent((Activity) context,
														localIntent21);
											}
											break;
										case 18:
											// Resets three App-wide lottery fields before opening
											// LotteryMainActivity with should_get_lottery_bmp set
											// to 1.
											App.wheelSpinsLeft = 0;
											App.lotteryLoginPending = false;
											App.isLoadingMore = false;
											Intent localIntent22 = new Intent(
													context,
													LotteryMainActivity.class);
											localIntent22.putExtra(
													"should_get_lottery_bmp",
													1);
											UiUtils.startIntent(
													(Activity) context,
													localIntent22);
											break;
										case 19:
											Intent localIntent23 = new Intent(
													context,
													ShowPutianCampaignActivity.class);
											localIntent23.putExtra("data",
													adBo.relation_id);
											UiUtils.startIntent(
													(Activity) context,
													localIntent23);
											break;
										case 20:
											if ((App.currentUser == null)
													|| (App.currentUser
															.getUserId() <= 0)) {
												Intent localIntent24 = new Intent(
														context, Login.class);
												UiUtils.startIntent(
														(Activity) context,
														localIntent24);
												UiUtils.showMessage(context,
														"请先登录！");
												return;
											} else {
												App.coinDescReload = 1;
												Intent localIntent25 = new Intent(context,
														CoinExchange.class);
												UiUtils.startIntent((Activity) context,
														localIntent25);
											}
											break;
										case 21:
											// Both branches open BlogFragmentActivity on item 1; a
											// non-zero id also adds zhuanti 1 and passes the id as
											// group_id.
											if (adBo.relation_id == 0) {
												Intent localIntent26 = new Intent(context,
														BlogFragmentActivity.class);
												localIntent26.putExtra("item", 1);
												UiUtils.startIntent((Activity) context,
														localIntent26);
											} else {
												Intent localIntent27 = new Intent(context,
														BlogFragmentActivity.class);
												localIntent27.putExtra("item", 1);
												localIntent27.putExtra("zhuanti", 1);
												localIntent27.putExtra("group_id", adBo.relation_id);
												UiUtils.startIntent((Activity) context,
														localIntent27);
											}
											break;
										case 22:
											Intent localIntent28 = new Intent(context,
													DiscountPraiseThemeActivity.class);
											localIntent28.putExtra("group_id", adBo.relation_id);
											UiUtils.startIntent((Activity) context,
													localIntent28);
											break;
										default:
											break;
										}
										// Reports the click by thumb_id once the switch ends. This
										// covers type 0, unknown types and the logged-in branches,
										// but not the login branches that return early.
										ApiHelper.postAdClick(adBo.thumb_id);
									}
								});
						// FIT_XY stretches each picture to fill its view without keeping the
						// aspect ratio.
						bitmapUtils
								.display(localImageView, adBo.thumb_img);
						localImageView
								.setScaleType(ImageView.ScaleType.FIT_XY);

						localList.add(localImageView);
					}

					// Dots are rebuilt on every bind, so the old ones are removed first.
					if (holder.ovalLayout.getChildCount() > 0) {
						holder.ovalLayout.removeAllViews();
					}

					// One dot per original picture, not per built view, and only when there is
					// more than one picture: two pictures give four views but two dots. The first
					// dot starts with the focus drawable and the rest with the blur drawable.
					if (localBO.pics.size() > 1) {

						for (int i = 0; i < localBO.pics.size(); i++) {
							ImageView localImageView = new ImageView(
									this.context);
							if (i == 0) {
								localImageView
										.setBackgroundResource(R.drawable.banner_dian_focus);
							} else {
								localImageView
										.setBackgroundResource(R.drawable.banner_dian_blur);
							}
							holder.ovalLayout.addView(localImageView);
						}

					}

					// Hands the built views and the dot layout to the pager, together with 3000,
					// the ad_bottom_item layout and its ad_item_v id, both dot drawables and
					// localBO.ad_id. The cast again requires an Activity context.
					holder.pager.setup((Activity) this.context, localList,
							3000, holder.ovalLayout, R.layout.ad_bottom_item,
							R.id.ad_item_v, R.drawable.banner_dian_focus,
							R.drawable.banner_dian_blur, localBO.ad_id);

				}
			}
		}
		return convertView;
	}

	/**
	 * One per inflated row, kept as its tag. It holds the views of all four sections, so any entry
	 * type can bind into any recycled row. getView fills each field once when it inflates the row
	 * and never reassigns it.
	 */
	static class ViewHolder2 {
		/**
		 * Prefixes follow the sections: tonglan fields, pager and ovalLayout belong to type 4,
		 * zhuanti fields to type 3, and essence fields to type 2. The exception is essenceImage,
		 * which belongs to type 1 along with the unprefixed fields.
		 */
		public TextView contentText;
		public ImageView headerImage;
		public LinearLayout tonglanLayout;
		public LinearLayout zhuantiLayout;
		public TextView zhuantiTitle;
		public HorizontalScrollView zhuantiScroll;
		public LinearLayout zhuantiScrollLayout;

		public TextView zhuantiReadCount;
		public TextView zhuantiReplyCount;

		public TextView readCount;
		public TextView replyCount;
		public TextView postTime;
		public ImageView statusImage;
		public ImageView topImage;
		public RelativeLayout contentLayout;

		public RelativeLayout postFailedLayout;
		public LinearLayout essenceLayout;
		public TextView contentTitle;
		public ImageView essenceTopImage;

		public TextView essencePostTime;
		public ImageView zhuantiLine;
		/**
		 * The type 1 jing_iv icon, shown when the rating is hot or top|hot.
		 */
		public ImageView essenceImage;
		public TextView essenceContent;

		public LinearLayout essenceImageLayout;
		public TextView essenceTitle;
		public TextView essenceReplyCount;
		public TextView essenceReadCount;

		public ImageView essenceStatusImage;

		/**
		 * Type 2 counterpart of essenceImage, shown when the rating is hot or top|hot.
		 */
		public ImageView essenceMarkImage;
		public ImageView tonglanLine;
		public MyImgScroll pager;
		public LinearLayout ovalLayout;
		public ImageView essenceImage1;
		public ImageView essenceImage2;
		public ImageView essenceImage3;
		public ImageView essenceImage4;
	}

}
