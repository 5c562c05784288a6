/*
 * Binds a list of store appraisals into list rows. Each row shows the reviewer's avatar, name,
 * rating, time, text, an image grid, the store's reply and a nested list of follow-up replies.
 * getView fills an AppraiseViewHolder for each row. When a comment has more than two replies, the
 * row shows the first two plus a toggle label whose ReplyClickSpan flips the item's isZhanKai flag
 * and rebuilds the nested StoreReplyAdapter. Reply rows also use ReplyClickSpan, on the replier's
 * name, to open that member's profile. One shared touchListener hit-tests these spans, greys the
 * pressed one and fires its onClick when the touch ends.
 */
package com.calmevio.putianapp.activity.discounts.praise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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

public class AppraiseListAdapter extends BaseAdapter
{
	private Context context;
	private List<DiscountPraiseInfoBO> infos;
	/**
	 * Holds the most recently built nested adapter; getView and ReplyClickSpan both overwrite it,
	 * so it only reflects the last row bound or toggled.
	 */
	private StoreReplyAdapter replyAdapter;
	/**
	 * One loader shared by every row, configured once in the constructor with the loding_gray
	 * drawable.
	 */
	private FinalBitmap imageLoader;
	/**
	 * Not read here; it is handed to each ImageGridAdapter the rows create.
	 */
	private DisplayMetrics displayMetrics;
	/**
	 * The list is kept by reference, so edits to the caller's list appear after
	 * notifyDataSetChanged. Every click handler casts context to Activity, so an Activity must be
	 * passed.
	 */
	public AppraiseListAdapter(Context context, List<DiscountPraiseInfoBO> infos, DisplayMetrics displayMetrics)
	{
		this.context = context;
		this.infos = infos;
		this.displayMetrics = displayMetrics;
		
		imageLoader = FinalBitmap.create(context).a(R.drawable.loding_gray).b(R.drawable.loding_gray); 
	}

	@Override
	public int getCount() 
	{
		return infos.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	/**
	 * Reuses convertView through the holder stored in its tag, so each branch below sets text or
	 * visibility explicitly; otherwise a recycled row would keep the previous item's values.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		AppraiseViewHolder holder = null;
		
		final DiscountPraiseInfoBO info;
		info = infos.get(position);
		
		if(convertView == null)
		{
			holder = new AppraiseViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.discount_praise_info_for_appraise_list_item,  parent, false);
					
			holder.avatarImage = (CircularImage)convertView.findViewById(R.id.user_iv);
			holder.usernameText = (TextView)convertView.findViewById(R.id.username_tv);
			holder.ratingBar = (RatingBar)convertView.findViewById(R.id.appraise_rb);
			holder.timeText = (TextView)convertView.findViewById(R.id.contenttime_tv);
			holder.contentText = (TextView)convertView.findViewById(R.id.content_tv);
			holder.imageGrid = (GridView)convertView.findViewById(R.id.grid_view);
			holder.replyLayout = (LinearLayout)convertView.findViewById(R.id.store_reply_layout);
			holder.replyText = (TextView)convertView.findViewById(R.id.store_reply_tv);
			holder.dividerImage = (ImageView)convertView.findViewById(R.id.comment_line);
			holder.replyList = (ExpandListView)convertView.findViewById(R.id.appraise_list);
			holder.moreLayout = (RelativeLayout)convertView.findViewById(R.id.morecomment_layout);
			holder.moreText = (TextViewFixTouchConsume)convertView.findViewById(R.id.morecomment_tv);
					
			convertView.setTag(holder);
		}else
		{
			holder = (AppraiseViewHolder)convertView.getTag();
		}
		
		// Set on every bind, not only on inflate, so the listener captures this position's info
		// rather than the item the recycled view first showed.
		convertView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(context,DiscountPraiseInfoReplyActivity.class);
				// Replying to the top comment: louceng_id and reply_user_id are both the comment
				// author and isLouceng is true. The reply-row listener in StoreReplyAdapter sends
				// the replier and false instead.
				intent.putExtra("discountPraiseInfoBo",info);
				intent.putExtra("comment_id", info.comment_id);
				intent.putExtra("report_content", info.comment_content);
				intent.putExtra("louceng_id", info.comment_memberid);
				intent.putExtra("reply_user_id", info.comment_memberid);
				intent.putExtra("replay_who", info.comment_membername);
				intent.putExtra("isLouceng", true);
				UiUtils.startIntentForResult((Activity)context, intent, 118);
			}
		});
		
		if (info != null) 
		{
			if (!TextUtils.isEmpty(info.member_avatar)) 
			{
				imageLoader.display(holder.avatarImage, info.member_avatar);
			} 
			else 
			{
				// An empty avatar still goes through the loader with a fixed key, rather than
				// leaving the image view untouched.
				imageLoader.display(holder.avatarImage,"NOPIC");
			}
			
			holder.avatarImage.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Cleared before opening a profile; App.centerDetailOpened is a global flag and
					// other screens read it.
					App.centerDetailOpened = false;
					Intent intent = new Intent(context,PersonalCenterMainActivity.class);
					intent.putExtra("member_id", info.comment_memberid);
					UiUtils.startIntent((Activity)context, intent);
				}
			});
			
			if (!TextUtils.isEmpty(info.comment_membername))
			{
				holder.usernameText.setText(info.comment_membername);
			} 
			else 
			{
				holder.usernameText.setText("");
			}
			
			holder.usernameText.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					App.centerDetailOpened = false;
					Intent intent = new Intent(context,PersonalCenterMainActivity.class);
					intent.putExtra("member_id", info.comment_memberid);
					UiUtils.startIntent((Activity)context, intent);
				}
			});
			
			holder.ratingBar.setRating(info.comment_point);
			
			// isLocalTime chooses relative formatting through AppUtils.formatRelativeTime;
			// otherwise the server string is shown as is.
			if (info.isLocalTime) 
			{
				holder.timeText.setText(AppUtils.formatRelativeTime(info.comment_time));
			}
			else
			{
				holder.timeText.setText(info.comment_time);
			}
			
			if (!TextUtils.isEmpty(info.comment_content)) 
			{
				holder.contentText.setText(info.comment_content);
			}
			else
			{
				holder.contentText.setText("");
			}
			
			// The grid appears only for a non-empty image list, and it gets a fresh
			// ImageGridAdapter on each bind.
			if (info.imageList != null && info.imageList.size() > 0) 
			{
				holder.imageGrid.setVisibility(View.VISIBLE);
				
				ImageGridAdapter imageGridAdapter = new ImageGridAdapter(context,info.imageList,displayMetrics);
				holder.imageGrid.setAdapter(imageGridAdapter);
				
				holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() 
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id)
					{
						Intent intent = new Intent(context,ImagePagerActivity.class);
						// putStringArrayListExtra needs an ArrayList, so imageList must really be
						// one or this cast throws when the image is tapped.
						intent.putStringArrayListExtra("images", (ArrayList<String>) info.imageList);
						intent.putExtra("image_index", position);
						intent.putExtra("had_save", 0);
						UiUtils.startIntent((Activity)context, intent);
					}
				});
			} 
			else 
			{
				holder.imageGrid.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(info.store_reply))
			{
				holder.replyLayout.setVisibility(View.VISIBLE);
				holder.replyText.setText(info.store_reply);
			}
			else
			{
				holder.replyLayout.setVisibility(View.GONE);
			}
			
			// The nested reply section, divider and toggle label are all hidden when there are no
			// replies.
			if(info.StoreCommentReplyList != null && info.StoreCommentReplyList.size() > 0)
			{
				holder.dividerImage.setVisibility(View.VISIBLE);
				holder.replyList.setVisibility(View.VISIBLE);
				
				List<DiscountPraiseStoreCommentReplyBO> replyList = new ArrayList<DiscountPraiseStoreCommentReplyBO>();
				
				// Two or fewer replies are shown in full with no toggle. For example, 5 replies
				// while collapsed show replies 0 and 1, and the label counts 5 - 2 = 3 hidden.
				if(info.StoreCommentReplyList.size() <= 2)
				{
					holder.moreLayout.setVisibility(View.GONE);
					replyList.addAll(info.StoreCommentReplyList);
				}
				else
				{
					holder.moreLayout.setVisibility(View.VISIBLE);
					// Only 1 counts as expanded here; ReplyClickSpan switches the flag between 0
					// and 1.
					if(info.isZhanKai == 1)
					{
						holder.moreText.setText("收起<<");
						replyList.addAll(info.StoreCommentReplyList);
					}
					else
					{
						holder.moreText.setText("更多" + (info.StoreCommentReplyList.size()-2) + "条回复>>");
						for(int i=0;i<2;i++)
						{
							replyList.add(info.StoreCommentReplyList.get(i));
						}
					}
					
					
					// Re-reads the label just set and wraps all of it in a type-0 ReplyClickSpan,
					// so a tap anywhere on the label toggles it. This has to follow the plain
					// setText because it copies the current text.
					SpannableStringBuilder moreSpannableStringBuilder = new SpannableStringBuilder(holder.moreText.getText().toString());
					moreSpannableStringBuilder.setSpan(new ReplyClickSpan(info, holder, 0, 0), 0, holder.moreText.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
					// The touch listener greys and fires the span itself; the movement method is
					// also set so the spans remain clickable.
					holder.moreText.setOnTouchListener(touchListener);
					holder.moreText.setText(moreSpannableStringBuilder);
					holder.moreText.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
				}
				
				// Built from the trimmed copy, so collapsing never changes the item's own
				// StoreCommentReplyList.
				replyAdapter = new StoreReplyAdapter(context,replyList,info,holder);
				holder.replyList.setAdapter(replyAdapter);
			}
			else
			{
				holder.dividerImage.setVisibility(View.GONE);
				holder.replyList.setVisibility(View.GONE);
				holder.moreLayout.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	// Highlights a pressed ReplyClickSpan and fires its click when the touch ends
	private View.OnTouchListener touchListener = new View.OnTouchListener() 
	{
		// This state is shared by every TextView the listener is attached to. It is set on down
		// and cleared on each up or cancel.
		private boolean pressed = false;
		private ReplyClickSpan pressedSpan;
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			TextView textView = (TextView) v;
			Layout layout = textView.getLayout();

			// Before layout there is no offset to hit-test, so on up or cancel it only clears the
			// highlight, and on up it fires any span pressed earlier.
			if (layout == null) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					DebugLogger.error("MimeShareAdapter", "event.getAction() === error "+event.getAction());
					SpannableString str = SpannableString.valueOf(((TextView) v).getText());
					if (str != null) {
						BackgroundColorSpan[] backs = str.getSpans(0, str.length(),BackgroundColorSpan.class);
						for (BackgroundColorSpan b : backs) {
							str.removeSpan(b);
						}
						((TextView) v).setText(str);
						if (pressed && pressedSpan != null && event.getAction() == MotionEvent.ACTION_UP) {
							pressedSpan.onClick(v);
						}
						pressedSpan = null;
						pressed = false;
					}
				}
				return false;
			}

			// off is the character offset nearest the touch on the touched line.
			int x = (int) event.getX();
			int y = (int) event.getY();
			int off = layout.getOffsetForHorizontal(
					layout.getLineForVertical(y), x);
			boolean inspan = false;

			SpannableString str = SpannableString.valueOf(((TextView) v).getText());

			switch (event.getAction()) 
			{
				case MotionEvent.ACTION_DOWN:
				{
					if (str != null) 
					{
						int start = 0, end = 0;
						// The first span whose range contains off wins. Both ends are inclusive,
						// so an offset equal to the span end still counts.
						ReplyClickSpan[] spans = str.getSpans(0, str.length(),ReplyClickSpan.class);
						for (ReplyClickSpan span : spans) 
						{
							start = str.getSpanStart(span);
							end = str.getSpanEnd(span);
							if (start <= off && off <= end) {
								inspan = true;
								pressed = true;
								pressedSpan = span;
								break;
							}
						}
						if (!inspan) {
							start = 0;
							end = 0;
						}
						// Also requires x to fall within the drawn width of the line, because
						// getOffsetForHorizontal clamps a touch past the end of a line to its last
						// offset. Without this, tapping to the right of a short label would hit
						// its span.
						pressed = layout.getLineWidth(layout.getLineForVertical(y)) >= x & pressed;
						if (pressed) {
							// Greys the span range. Returning true on a hit claims the gesture, so
							// the matching up event comes back here.
							str.setSpan(new BackgroundColorSpan(Color.GRAY), start,end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							((TextView) v).setText(str);
						}
						return pressed;
					}
				}
				break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				{
					if (str != null)
					{
						// Removes every BackgroundColorSpan in the text, not just the grey one
						// added on down.
						BackgroundColorSpan[] backs = str.getSpans(0, str.length(),BackgroundColorSpan.class);
						for (BackgroundColorSpan b : backs) 
						{
							str.removeSpan(b);
						}
						((TextView) v).setText(str);
						// pressedSpan fires only for a touch that started on it, and is cleared
						// afterwards so a later touch outside any span fires nothing. The event is
						// then consumed so the movement method does not click the span again.
						boolean handled = pressed && pressedSpan != null
								&& event.getAction() == MotionEvent.ACTION_UP;
						if (handled) 
						{
							pressedSpan.onClick(v);
						}
						pressedSpan = null;
						pressed = false;
						return handled;
					}
				}
					break;
				}
			// Other actions, such as move, are left to the view.
			return false;
		}
	};
	
	/**
	 * Adapter for the visible replies of one comment. It keeps the parent comment and the parent
	 * row's holder so its spans can reach that row's toggle label and nested list.
	 */
	class StoreReplyAdapter extends BaseAdapter
	{
		private List<DiscountPraiseStoreCommentReplyBO> replyList;
		private DiscountPraiseInfoBO info;
		private Context context;
		private AppraiseViewHolder parentHolder;
		
		public StoreReplyAdapter(Context context, List<DiscountPraiseStoreCommentReplyBO> replyList, DiscountPraiseInfoBO info, AppraiseViewHolder parentHolder)
		{
			this.context = context;
			this.replyList = replyList;
			this.info = info;
			this.parentHolder = parentHolder;
		}
		
		@Override
		public int getCount() 
		{
			return replyList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * Observable.registerObserver throws on null, so a null observer is skipped instead of
		 * being passed on; unregister does the same.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) 
		{
			if (observer != null) {
				super.registerDataSetObserver(observer);
			}
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) 
		{
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ReplyTextHolder textHolder = null;
			
			// This local info, the reply, shadows the field; the parent comment is reached as
			// StoreReplyAdapter.this.info.
			final DiscountPraiseStoreCommentReplyBO info;
			info = replyList.get(position);
			
			if (convertView == null) 
			{
				textHolder = new ReplyTextHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.show_putian_detial_appraise_item, parent,false);
				textHolder.floorText = (TextViewFixTouchConsume) convertView.findViewById(R.id.floor_tv);
				textHolder.timeText = (TextView) convertView.findViewById(R.id.content_time);
				
				convertView.setTag(textHolder);
			}
			else 
			{
				textHolder = (ReplyTextHolder) convertView.getTag();
			}
			
			convertView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(context,DiscountPraiseInfoReplyActivity.class);
					// The comment ids come from the parent comment, while the reply target is this
					// reply's member, and isLouceng is false.
					intent.putExtra("discountPraiseInfoBo",StoreReplyAdapter.this.info);
					intent.putExtra("comment_id", StoreReplyAdapter.this.info.comment_id);
					intent.putExtra("report_content", StoreReplyAdapter.this.info.comment_content);
					intent.putExtra("louceng_id", StoreReplyAdapter.this.info.comment_memberid);
					intent.putExtra("reply_user_id", info.reply_member_id);
					intent.putExtra("replay_who", info.reply_member_name);
					intent.putExtra("isLouceng", false);
					UiUtils.startIntentForResult((Activity)context, intent, 118);
				}
			});
			

			if(info != null)
			{
				// Builds name, a full-width colon and message, then a tab. For example, a
				// 4-character name with message "ok" gives 8 characters, with nameLength 4. The
				// colon is added only when there is a message; the time goes in its own view.
				String allString = "";
				int nameLength = 0;
				
				if(!TextUtils.isEmpty(info.reply_member_name))
				{
					allString = info.reply_member_name;
					nameLength = allString.length();
				}
				if(!TextUtils.isEmpty(info.reply_message))
				{
					allString += "\uff1a";
					allString += info.reply_message;
					allString.length();
				}
				// The time view is written only when reply_time is non-empty.
				if(!TextUtils.isEmpty(info.reply_time))
				{
					allString += "\t";
					allString.length();
					if(info.isLocal)
					{
						textHolder.timeText.setText(AppUtils.formatRelativeTime(info.reply_time));
					}
					else
					{
						textHolder.timeText.setText(info.reply_time);
					}
					allString.length();
				}
					
				
				SpannableStringBuilder builder = new SpannableStringBuilder(allString);
				
		        ForegroundColorSpan authorColorSpan = new ForegroundColorSpan(Color.parseColor("#3c99df"));

		        // Colours the name and makes it a type-1 span carrying reply_member_id. With no
		        // name, nameLength is 0 and both ranges are empty.
		        builder.setSpan(authorColorSpan, 0, nameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE ); 
		        builder.setSpan(new ReplyClickSpan(StoreReplyAdapter.this.info, parentHolder, 1, info.reply_member_id), 0, nameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		        
		        Drawable d = context.getResources().getDrawable(R.drawable.reply_louzhu);
		        // ImageSpan draws within the drawable's bounds, which start out empty, so they are
		        // set to the intrinsic size.
		        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		        // A zero-length span at offset 0, with INCLUSIVE_EXCLUSIVE flags, places the icon
		        // before the name.
		        builder.setSpan(new ImageSpan(d,ImageSpan.ALIGN_BASELINE), 0, 0, Spannable.SPAN_INCLUSIVE_EXCLUSIVE ); 
		        
				textHolder.floorText.setOnTouchListener(touchListener);
						
				textHolder.floorText.setText(builder);
				textHolder.floorText.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			}

			return convertView;
		}
	}
	
	/**
	 * Views of one comment row, looked up once on inflate and kept in the row's tag. The holder is
	 * also passed to ReplyClickSpan so a toggle can update that row.
	 */
	public static class AppraiseViewHolder
	{
		public CircularImage avatarImage;
		public TextView usernameText;
		public RatingBar ratingBar;
		public TextView timeText;
		public TextView contentText;
		public GridView imageGrid;
		public LinearLayout replyLayout;
		public TextView replyText;
		public ImageView dividerImage;
		public ExpandListView replyList;
		public RelativeLayout moreLayout;
		public TextViewFixTouchConsume moreText;
	}
	
	/**
	 * Type 1 opens the profile of memberId. Any other type toggles the reply list of info inside
	 * holder's row.
	 */
	private class ReplyClickSpan extends ClickableSpan 
	{
		private int type;
		private int memberId;
		private DiscountPraiseInfoBO info;
		private AppraiseViewHolder holder;
		public ReplyClickSpan(DiscountPraiseInfoBO info, AppraiseViewHolder holder, int type, int memberId) 
		{
			this.info = info;
			this.holder = holder;
			this.type = type;
			this.memberId = memberId;
		}

		@Override
		public void updateDrawState(TextPaint ds) 
		{
			// Skips super, so the span gets neither an underline nor the link colour.
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) 
		{
			if(type == 1)
			{
				App.centerDetailOpened = false;
				Intent intent = new Intent(context,PersonalCenterMainActivity.class);
				intent.putExtra("member_id", memberId);
				UiUtils.startIntent((Activity)context, intent);
			}
			else
			{
				List<DiscountPraiseStoreCommentReplyBO> replyList = new ArrayList<DiscountPraiseStoreCommentReplyBO>();
				// Flips isZhanKai on the data item so that a later getView redraws the same state.
				// The collapse branch takes the first two replies; the label exists only when
				// there are more than two.
				if(info.isZhanKai == 0)
				{
					holder.moreText.setText("收起<<");
					info.isZhanKai = 1;
					replyList.addAll(info.StoreCommentReplyList);
				}
				else
				{
					holder.moreText.setText("更多" + (info.StoreCommentReplyList.size()-2) + "条回复>>");
					info.isZhanKai = 0;
					for(int i=0;i<2;i++)
					{
						replyList.add(info.StoreCommentReplyList.get(i));
					}
				}
				
				// setText above replaced the label with plain text, so the clickable span is
				// rebuilt exactly as getView builds it.
				SpannableStringBuilder moreSpannableStringBuilder = new SpannableStringBuilder(holder.moreText.getText().toString());
				moreSpannableStringBuilder.setSpan(new ReplyClickSpan(info, holder, 0, 0), 0, holder.moreText.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
				holder.moreText.setOnTouchListener(touchListener);
				holder.moreText.setText(moreSpannableStringBuilder);
				holder.moreText.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
						
				// Rebinds the nested list to the new subset; this also overwrites the outer
				// replyAdapter field.
				replyAdapter = new StoreReplyAdapter(context,replyList,info,holder);
				holder.replyList.setAdapter(replyAdapter);
			}
		}
	}
	
	/**
	 * Views of one reply row, kept in that row's tag.
	 */
	public static class ReplyTextHolder
	{
		public TextViewFixTouchConsume floorText;
		public TextView timeText;
	} 
}
