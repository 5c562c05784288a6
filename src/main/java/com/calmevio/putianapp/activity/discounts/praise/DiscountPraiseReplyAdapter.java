/*
 * Renders a list of store reviews, each row showing the reviewer's avatar, name, rating, time,
 * text, photo grid, the store's reply and a nested list of follow-up replies. getView fills a
 * PraiseViewHolder per row. When a review has more than two replies, it shows only the first two
 * plus a toggle label, and keeps the expanded or collapsed choice in the model's isZhanKai field
 * so it survives row recycling. Reply lines and the toggle label are spanned text carrying
 * ExpandToggleSpan instances, which the shared textTouchListener hit-tests on touch, shades gray
 * while pressed and fires on release. Type 1 spans open the replier's personal center; type 0
 * spans rebuild the label and install a new ReplyListAdapter holding either all replies or the
 * first two.
 */
package com.calmevio.putianapp.activity.discounts.praise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ImagePagerActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseInfoReplyActivity;
import com.calmevio.putianapp.activity.personalcenter.PersonalCenterMainActivity;
import com.calmevio.putianapp.adapter.ImageGridAdapter;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.model.DiscountPraiseInfoBO;
import com.calmevio.putianapp.model.DiscountPraiseStoreCommentReplyBO;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.views.ExpandListView;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.TextViewFixTouchConsume;
import com.calmevio.putianapp.widget.CircularImage;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class DiscountPraiseReplyAdapter extends BaseAdapter {
	/**
	 * Adapter for the nested reply list of one review. It holds that review and its row's holder
	 * so each reply line can open the reply screen and build spans bound to the same row.
	 * replyList is the subset the caller chose (the first two or all), not necessarily the model's
	 * full list.
	 */
	class ReplyListAdapter extends BaseAdapter {
		private Context context;
		private List<DiscountPraiseStoreCommentReplyBO> replyList;
		private DiscountPraiseInfoBO praise;
		private PraiseViewHolder holder;

		public ReplyListAdapter(Context context,
			List<DiscountPraiseStoreCommentReplyBO> replyList,
			DiscountPraiseInfoBO praiseInfoBo, PraiseViewHolder holder) {
			this.context = context;
			this.replyList = replyList;
			this.praise = praiseInfoBo;
			this.holder = holder;
		}

		@Override
		public int getCount() {
			return this.replyList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A null observer is dropped here instead of being handed to the base class registration;
		 * unregistering applies the same guard.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.registerDataSetObserver(observer);
			}
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		/**
		 * Builds one reply line as name, full-width colon, message, tab, time. Example: name "Amy"
		 * and message "hi" give storeReplyIndex 3, and the time starts at offset 7 (3 + 1 for the
		 * colon + 2 + 1 for the tab).
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReplyItemHolder itemHolder;
			final DiscountPraiseStoreCommentReplyBO reply = replyList
				.get(position);
			if (convertView == null) {
				itemHolder = new ReplyItemHolder();
				convertView = LayoutInflater.from(context).inflate(
					R.layout.show_putian_detial_appraise_item, parent, false);
				itemHolder.textView = (TextViewFixTouchConsume) convertView
					.findViewById(R.id.floor_tv);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ReplyItemHolder) convertView.getTag();
			}
			// Set on every bind, not only at inflation, so a recycled row opens the reply screen
			// for its current reply. The extras keep the review as the floor but target the
			// reply's author, with isLouceng false; request code 118 is the same one that review
			// rows use.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
						DiscountPraiseInfoReplyActivity.class);
					intent.putExtra("discountPraiseInfoBo",
						praise);
					intent.putExtra("comment_id",
						praise.comment_id);
					intent.putExtra("report_content",
						praise.comment_content);
					intent.putExtra("louceng_id",
						praise.comment_memberid);
					intent.putExtra(
						"reply_user_id",
						reply.reply_member_id);
					intent.putExtra("replay_who",
						reply.reply_member_name);
					intent.putExtra("isLouceng",
						false);
					UiUtils.startIntentForResult((Activity) context, intent,
						118);
				}
			});
			if (reply != null) {
				StringBuilder storeReply = new StringBuilder();
				int storeReplyIndex = 0;
				// If the name is empty, storeReplyIndex stays 0, so the blue name color and the
				// profile span below cover an empty range.
				if (!TextUtils.isEmpty(reply.reply_member_name)) {
					storeReply.append(reply.reply_member_name);
					storeReplyIndex = storeReply.length();
				}
				if (!TextUtils.isEmpty(reply.reply_message)) {
					int size = storeReply.length();
					storeReply.append("：");
					size = storeReply.length();
					storeReply.append(reply.reply_message);
					size = storeReply.length();
				}

				int replyTimeStartIndex = 0;
				int replyTimeEndIndex = 0;
				// With no time both indexes stay 0 and the gray span is empty. isLocal selects the
				// relative format from AppUtils; otherwise the raw string is shown as given.
				if (!TextUtils.isEmpty(reply.reply_time)) {
					storeReply.append("\t");
					replyTimeStartIndex = storeReply.length();
					if (reply.isLocal) {
						storeReply.append(AppUtils
							.formatRelativeTime(reply.reply_time));
					} else {
						storeReply.append(reply.reply_time);
					}
					replyTimeEndIndex = storeReply.length();
				}

				SpannableStringBuilder ssb = new SpannableStringBuilder(
					storeReply.toString());
				ForegroundColorSpan storeName = new ForegroundColorSpan(
					Color.parseColor("#3c99df"));
				ssb.setSpan(storeName, 0, storeReplyIndex,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				// Type 1 makes a tap on the name open the replier's personal center with
				// reply_member_id.
				ExpandToggleSpan uinder = new ExpandToggleSpan(
					praise, holder, 1, reply.reply_member_id);
				ssb.setSpan(uinder, 0, storeReplyIndex,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				Drawable lz = context.getResources().getDrawable(
					R.drawable.reply_louzhu);
				lz.setBounds(0, 0, lz.getIntrinsicWidth(),
					lz.getIntrinsicHeight());
				ImageSpan loupcSpan = new ImageSpan(lz, ImageSpan.ALIGN_BASELINE);
				ssb.setSpan(loupcSpan, 0, 0, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				ForegroundColorSpan grays = new ForegroundColorSpan(
					Color.parseColor("#999999"));
				ssb.setSpan(grays, replyTimeStartIndex, replyTimeEndIndex,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				// The shared touch listener does the hit-testing, gray highlight and click for the
				// name span; on UP it consumes the event after firing the span.
				itemHolder.textView.setOnTouchListener(textTouchListener);
				itemHolder.textView.setText(ssb);
				itemHolder.textView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
					.getInstance());
			}
			return convertView;
		}
	}

	/**
	 * Clickable text region with two behaviors chosen by type: 1 opens a member's personal center,
	 * and any other value toggles a review's reply list between its first two entries and all of
	 * them. It draws without an underline and uses the outer adapter's context, which must be an
	 * Activity because of the casts.
	 */
	private class ExpandToggleSpan extends ClickableSpan {

		private DiscountPraiseInfoBO praise;
		private PraiseViewHolder holder;
		private int type;
		private int memberId;

		public ExpandToggleSpan(DiscountPraiseInfoBO praise,
			PraiseViewHolder holder, int type, int uid) {
			this.praise = praise;
			this.holder = holder;
			this.type = type;
			this.memberId = uid;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}


		@Override
		public void onClick(View widget) {
			if (type == 1) {
				App.centerDetailOpened = false;
				Intent intent = new Intent(context, PersonalCenterMainActivity.class);
				intent.putExtra("member_id", memberId);
				UiUtils.startIntent((Activity) context, intent);
			} else {
				List<DiscountPraiseStoreCommentReplyBO> replyList = new ArrayList<DiscountPraiseStoreCommentReplyBO>();
				// The toggle state lives on the model: 0 means collapsed, so this click expands to
				// all replies, and 1 collapses back. The collapsed branch reads indexes 0 and 1,
				// which exist because getView attaches this span only when there are more than two
				// replies. Example: with 5 replies the collapsed label becomes "更多3条回复>>".
				if (praise.isZhanKai == 0) {
					holder.moreTv.setText("收起<<");
					praise.isZhanKai = 1;
					replyList.addAll(praise.StoreCommentReplyList);
				} else {
					holder.moreTv
						.setText("更多" + (praise.StoreCommentReplyList.size() - 2)
							+ "条回复" + ">>");
					praise.isZhanKai = 0;
					for (int i = 0; i < 2; i++) {
						replyList.add(praise.StoreCommentReplyList.get(i));
					}
				}
				// setText above replaced the spanned label with plain text, so the label is
				// wrapped again in a fresh type 0 span covering its whole length; otherwise a
				// second tap would find no span.
				StringBuilder storeReply = new StringBuilder(holder.moreTv
					.getText().toString());
				SpannableStringBuilder ssb = new SpannableStringBuilder(
					storeReply.toString());
				ExpandToggleSpan storeName = new ExpandToggleSpan(praise, holder, 0,
					0);
				ssb.setSpan(storeName, 0, holder.moreTv.getText().toString()
					.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.moreTv.setOnTouchListener(textTouchListener);
				holder.moreTv.setText(ssb);
				holder.moreTv.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
					.getInstance());
				// A new adapter replaces the nested list's adapter, and the shared replyAdapter
				// field now points to this row's adapter.
				replyAdapter = new ReplyListAdapter(context, replyList, praise, holder);
				holder.replyList.setAdapter(replyAdapter);
			}
		}
	}
	private FinalBitmap imageLoader;
	private Context context;
	private DisplayMetrics displayMetrics;
	private List<DiscountPraiseInfoBO> praiseList;
	/**
	 * Last nested adapter created by getView or by a toggle; each such call overwrites it.
	 */
	private ReplyListAdapter replyAdapter;
	/**
	 * One listener instance is shared by every reply line and toggle label, so pressed and
	 * pressedSpan hold the state of a single gesture across all of them. The span fires from here
	 * on UP, not from the movement method.
	 */
	private View.OnTouchListener textTouchListener = new View.OnTouchListener() {
		private boolean pressed = false;
		private ExpandToggleSpan pressedSpan;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			TextView textView = (TextView) v;
			Layout layout = textView.getLayout();
			// When there is no layout yet, offsets cannot be computed. On UP or CANCEL it still
			// clears highlights, and on UP it fires the last pressed span.
			if (layout == null) {
				if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					DebugLogger.error("MimeShareAdapter",
						"event.getAction() === error " + event.getAction());
					SpannableString s = SpannableString.valueOf(textView.getText());
					if (s != null) {
						BackgroundColorSpan[] highlights = s.getSpans(0,
							s.length(), BackgroundColorSpan.class);
						for (BackgroundColorSpan highlight : highlights) {
							s.removeSpan(highlight);
						}
						textView.setText(s);
						if (this.pressedSpan != null && event.getAction() == MotionEvent.ACTION_UP) {
							pressedSpan.onClick(v);
						}
						this.pressedSpan = null;
						this.pressed = false;
					}
				}
				return false;
			} else {
				// The touch point becomes a character offset through the layout: first the line
				// under y, then the offset nearest x on that line.
				int x = (int) event.getX();
				int y = (int) event.getY();
				int line = layout.getLineForVertical(y);
				int offset = layout.getOffsetForHorizontal(line, x);
				int clickedStart = 0;
				int clickedEnd = 0;
				SpannableString s = SpannableString.valueOf(textView.getText());
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (s != null) {
						ExpandToggleSpan[] toggleSpans = s.getSpans(0, s.length(),
							ExpandToggleSpan.class);
						for (ExpandToggleSpan toggleSpan : toggleSpans) {
							int spanStart = s.getSpanStart(toggleSpan);
							int spanEnd = s.getSpanEnd(toggleSpan);
							// Both ends are inclusive, so a touch on the character just after a
							// span still counts; the first matching span in the array wins.
							if (spanStart <= offset && offset <= spanEnd) {
								clickedStart = spanStart;
								clickedEnd = spanEnd;
								this.pressedSpan = toggleSpan;
								this.pressed = true;
								break;
							}
						}
						// getOffsetForHorizontal clamps a touch right of the text to the line end.
						// Requiring x within the line's drawn width stops such a touch from
						// hitting a span that ends there.
						this.pressed = this.pressed
							& layout.getLineWidth(line) >= x;
						if (this.pressed) {
							// The gray background marks the pressed span; the UP and CANCEL branch
							// removes every background span again.
							BackgroundColorSpan span = new BackgroundColorSpan(
								Color.GRAY);
							s.setSpan(span, clickedStart, clickedEnd,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
							textView.setText(s);

						}
					}
					// Returning true only when a span was hit claims the gesture for this
					// listener; returning false lets the TextView process the DOWN itself.
					return this.pressed;
				case MotionEvent.ACTION_MOVE:
					// MOVE changes nothing; the press stays active even if the finger leaves the
					// span, and false is returned.
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// CANCEL only clears the highlights and the press state; only UP fires the
					// span.
					boolean handled = false;
					if (s != null) {
						BackgroundColorSpan[] highlights = s.getSpans(0,
							s.length(), BackgroundColorSpan.class);
						for (BackgroundColorSpan highlight : highlights) {
							s.removeSpan(highlight);
						}
						textView.setText(s);
						if (this.pressed && this.pressedSpan != null
							&& event.getAction() == MotionEvent.ACTION_UP) {
							// The span pressed on DOWN fires once; pressedSpan is then cleared
							// and the event is consumed so the movement method does not click it
							// again.
							pressedSpan.onClick(v);
							handled = true;
						}
						this.pressedSpan = null;
						this.pressed = false;
					}
					return handled;
				}
			}

			return false;
		}
	};

	/**
	 * Keeps references to the given list and metrics; displayMetrics is later handed to each
	 * ImageGridAdapter. R.drawable.loding_gray is passed to both a and b of the FinalBitmap
	 * builder.
	 */
	public DiscountPraiseReplyAdapter(Context context,
		List<DiscountPraiseInfoBO> praiseInfoBos,
		DisplayMetrics displayMetrics) {
		this.context = context;
		this.praiseList = praiseInfoBos;
		this.displayMetrics = displayMetrics;

		this.imageLoader = FinalBitmap.create(context)
			.a(R.drawable.loding_gray)
			.b(R.drawable.loding_gray);
	}

	@Override
	public int getCount() {
		return this.praiseList.size();
	}

	@Override
	public Object getItem(int index) {
		return this.praiseList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * Binds one review row. Views are found once at inflation and cached in PraiseViewHolder.
	 * Listeners, texts and visibilities are set again on each bind, so a recycled row does not
	 * keep the previous review's state.
	 */
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		final DiscountPraiseInfoBO praise = this.praiseList.get(index);

		final PraiseViewHolder holder;
		if (convertView == null) {
			holder = new PraiseViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
				R.layout.discount_praise_info_reply_list_list_item, parent, false);
			holder.avatar = (CircularImage) convertView
				.findViewById(R.id.user_iv);
			holder.username = (TextView) convertView
				.findViewById(R.id.username_tv);
			holder.ratingBar = (RatingBar) convertView
				.findViewById(R.id.appraise_rb);
			holder.contentTime = (TextView) convertView
				.findViewById(R.id.contenttime_tv);
			holder.content = (TextView) convertView
				.findViewById(R.id.content_tv);
			holder.imageGrid = (GridView) convertView
				.findViewById(R.id.grid_view);
			holder.storeReplyLayout = (LinearLayout) convertView
				.findViewById(R.id.store_reply_layout);
			holder.storeReplyTv = (TextView) convertView
				.findViewById(R.id.store_reply_tv);
			holder.commentLine = (ImageView) convertView
				.findViewById(R.id.comment_line);
			holder.replyList = (ExpandListView) convertView
				.findViewById(R.id.appraise_list);

			holder.moreLayout = (RelativeLayout) convertView
				.findViewById(R.id.morecomment_layout);
			holder.moreTv = (TextViewFixTouchConsume) convertView
				.findViewById(R.id.morecomment_tv);
			convertView.setTag(holder);
		} else {
			holder = (PraiseViewHolder) convertView.getTag();
		}
		// A row click opens the reply screen addressed to the review's author: louceng_id and
		// reply_user_id both carry comment_memberid and isLouceng is true, unlike reply lines.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
					DiscountPraiseInfoReplyActivity.class);
				intent.putExtra("discountPraiseInfoBo",
					praise);
				intent.putExtra("comment_id",
					praise.comment_id);
				intent.putExtra("report_content",
					praise.comment_content);
				intent.putExtra("louceng_id",
					praise.comment_memberid);
				intent.putExtra("reply_user_id",
					praise.comment_memberid);
				intent.putExtra("replay_who",
					praise.comment_membername);
				intent.putExtra("isLouceng", true);
				UiUtils.startIntentForResult((Activity) context, intent,
					118);
			}
		});
		if (praise != null) {
			if (!TextUtils.isEmpty(praise.member_avatar)) {
				imageLoader.display(holder.avatar, praise.member_avatar);
			} else {
				imageLoader.display(holder.avatar, "NOPIC");
			}
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					App.centerDetailOpened = false;
					Intent intent = new Intent(context,
						PersonalCenterMainActivity.class);
					intent.putExtra("member_id",
						praise.comment_memberid);
					UiUtils.startIntent((Activity) context, intent);
				}
			});
			if (!TextUtils.isEmpty(praise.comment_membername)) {
				holder.username.setText(praise.comment_membername);
			} else {
				holder.username.setText("");
			}
			holder.username.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					App.centerDetailOpened = false;
					Intent intent = new Intent(context,
						PersonalCenterMainActivity.class);
					intent.putExtra("member_id",
						praise.comment_memberid);
					UiUtils.startIntent((Activity) context, intent);
				}
			});
			holder.ratingBar.setRating(praise.comment_point);
			// isLocalTime selects the relative format from AppUtils for comment_time; otherwise
			// the raw string is shown.
			if (praise.isLocalTime) {
				holder.contentTime.setText(AppUtils
					.formatRelativeTime(praise.comment_time));
			} else {
				holder.contentTime.setText(praise.comment_time);
			}
			if (!TextUtils.isEmpty(praise.comment_content)) {
				holder.content.setText(praise.comment_content);
			} else {
				holder.content.setText("");
			}
			// The photo grid gets a new ImageGridAdapter on each bind and is set to GONE when the
			// list is null or empty.
			if (praise.imageList != null && praise.imageList.size() > 0) {
				holder.imageGrid.setVisibility(View.VISIBLE);
				ImageGridAdapter imageGridAdapter = new ImageGridAdapter(
					this.context, praise.imageList, this.displayMetrics);
				holder.imageGrid.setAdapter(imageGridAdapter);
				holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> gridParent, View itemView,
						int index, long id) {
						Intent intent = new Intent(context,
							ImagePagerActivity.class);
						// The cast requires imageList to be an ArrayList at runtime; the tapped
						// grid index becomes the pager's starting image.
						intent
							.putStringArrayListExtra("images",
								(ArrayList<String>) praise.imageList);
						intent.putExtra("image_index",
							index);
						intent.putExtra("had_save", 0);
						UiUtils.startIntent((Activity) context, intent);
					}
				});
			} else {
				holder.imageGrid.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(praise.store_reply)) {

				holder.storeReplyLayout.setVisibility(View.VISIBLE);
				holder.storeReplyTv.setText(praise.store_reply);
			} else {
				holder.storeReplyLayout.setVisibility(View.GONE);
			}

			// With one or two replies, all are shown and the more row is hidden. With three or
			// more, the more row appears and isZhanKai picks between all replies under "收起<<" and
			// the first two plus a count of the rest. Example: 4 collapsed replies show two and
			// "更多2条回复>>".
			if (praise.StoreCommentReplyList != null && praise.StoreCommentReplyList.size() > 0) {
				holder.commentLine.setVisibility(View.VISIBLE);
				holder.replyList.setVisibility(View.VISIBLE);
				List<DiscountPraiseStoreCommentReplyBO> replyList = new ArrayList<DiscountPraiseStoreCommentReplyBO>();
				if (praise.StoreCommentReplyList.size() <= 2) {
					holder.moreLayout.setVisibility(View.GONE);
					replyList.addAll(praise.StoreCommentReplyList);
				} else {
					holder.moreLayout.setVisibility(View.VISIBLE);

					if (praise.isZhanKai == 1) {
						holder.moreTv.setText("收起<<");
						replyList.addAll(praise.StoreCommentReplyList);
					} else {

						holder.moreTv.setText("更多"
							+ (praise.StoreCommentReplyList.size() - 2)
							+ "条回复" + ">>");
						for (int i = 0; i < 2; i++) {
							replyList.add(praise.StoreCommentReplyList.get(i));
						}

					}
					// The label text just set is wrapped in a type 0 ExpandToggleSpan over its
					// full length, so a tap through the shared touch listener toggles this row.
					StringBuilder storeReply = new StringBuilder(holder.moreTv
						.getText().toString());
					SpannableStringBuilder ssb = new SpannableStringBuilder(
						storeReply.toString());
					ExpandToggleSpan storeName = new ExpandToggleSpan(praise,
						holder, 0, 0);
					ssb.setSpan(storeName, 0, holder.moreTv.getText()
						.toString().length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.moreTv.setOnTouchListener(textTouchListener);
					holder.moreTv.setText(ssb);
					holder.moreTv.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
						.getInstance());
				}

				replyAdapter = new ReplyListAdapter(context, replyList, praise, holder);
				holder.replyList.setAdapter(replyAdapter);
			} else {
				// With a null or empty reply list, the divider, the nested list and the more row
				// are all hidden.
				holder.commentLine.setVisibility(View.GONE);
				holder.replyList.setVisibility(View.GONE);
				holder.moreLayout.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Views of one review row, found once at inflation and reused through the row's tag.
	 * ExpandToggleSpan also reads moreTv and replyList to update the same row when toggled.
	 */
	public static class PraiseViewHolder {
		public CircularImage avatar;
		public TextView username;
		public RatingBar ratingBar;
		public TextView contentTime;
		public TextView content;
		public GridView imageGrid;
		public LinearLayout storeReplyLayout;
		public TextView storeReplyTv;
		public ImageView commentLine;
		public ExpandListView replyList;
		public RelativeLayout moreLayout;
		public TextViewFixTouchConsume moreTv;
	}

	/**
	 * Caches the single text view of one reply line, reused through the line's tag.
	 */
	public static class ReplyItemHolder {
		public TextViewFixTouchConsume textView;
	}
}
