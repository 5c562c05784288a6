/*
 * Binds a list of reply floors, each row showing the poster's avatar, name, an owner badge, level
 * icons, floor number, time, content and, when the floor has comments, a nested list driven by the
 * inner comment adapter. Both row kinds assume the context is a ShowPutianReplyListDetialActivity:
 * tapping a floor or a comment calls its setReplyTarget, and comment taps also read its visible
 * frame to decide whether to scroll. Each comment row is one styled string of name, optional owner
 * marker, message and time. A single shared touch listener turns a press on the name into a grey
 * highlight, and its release into a jump to that member's personal center.
 */
package com.calmevio.putianapp.activity.showputian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Rect;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.model.ShowDetialCommentBO;
import com.calmevio.putianapp.model.ShowDetialReplyBO;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.views.ExpandListView;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.TextViewFixTouchConsume;
import com.calmevio.putianapp.widget.CircularImage;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ShowPutianReplyAdapter2 extends BaseAdapter {
	private List<ShowDetialReplyBO> replys;
	private Context context;
	private FinalBitmap imageLoader; 
	
	private int ownerId; //楼主id
	private int listType;//楼层类型
	private int sourceType;
	/**
	 * Holds only the nested adapter built by the latest getView call whose reply had comments;
	 * each such call replaces it.
	 */
	private CommentListAdapter commentAdapter;
	/**
	 * @param context
	 * @param replys 楼层list
	 * @param ownerId 楼主id
	 * @param listType 楼层类型
	 * @param sourceType
	 */
	public ShowPutianReplyAdapter2(Context context, List<ShowDetialReplyBO> replys,
			int ownerId, int listType, int sourceType) {
		this.replys = replys;
		this.context = context;
		this.ownerId = ownerId;
		this.listType = listType;
		this.sourceType = sourceType;
		// One image loader per adapter, used for every avatar in the list.
		imageLoader = FinalBitmap.create(context).a(R.drawable.loding).b(R.drawable.loding);
	}
	@Override
	public int getCount() {
		return replys.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the reply object, so callers must index the reply list
		// themselves.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ShowDetialReplyBO reply = replys.get(position);
		ReplyViewHolder viewHolder = null;
		// Inflates and caches the child views once per new row; recycled rows reuse them through
		// the tag, so every view below must be reset for each position because it may still show
		// another reply.
		if (convertView==null) {
			viewHolder= new ReplyViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.show_putian_reply_detial_list_item, parent, false);
			viewHolder.user_iv = (CircularImage) convertView.findViewById(R.id.user_iv);
			viewHolder.username_tv = (TextView) convertView.findViewById(R.id.username_tv);
			viewHolder.host_iv = (ImageView) convertView.findViewById(R.id.host_iv);
			viewHolder.layout_level  = (LinearLayout) convertView.findViewById(R.id.layout_level);
			viewHolder.floor_tv = (TextView) convertView .findViewById(R.id.floor_tv);
			viewHolder.contenttime_tv = (TextView) convertView.findViewById(R.id.contenttime_tv);
			viewHolder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			viewHolder.comment_line = (ImageView) convertView.findViewById(R.id.comment_line);
			viewHolder.appraise_list = (ExpandListView) convertView.findViewById(R.id.appraise_list);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ReplyViewHolder) convertView.getTag();
		}
		// A fresh listener is set on each bind so a recycled row targets the reply now shown;
		// floor rows pass true and sourceType, while comment rows pass false and the member id.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ShowPutianReplyListDetialActivity)context).setReplyTarget(reply.threadId, reply.userName, true, sourceType);
			}
		});
		if (reply!=null) {
			imageLoader.display(viewHolder.user_iv, reply.userAvatar);
			viewHolder.user_iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cleared before opening the personal center; the name tap and the name inside
					// a comment run the same steps.
					App.centerDetailOpened = false;
					Intent intent =  new Intent(context, ShowPutianPersonalCenterActivity.class);
					intent.putExtra("member_id", reply.userId);
					UiUtils.startIntent((Activity)context, intent);
				}
			});
			viewHolder.username_tv.setText(reply.userName);
			viewHolder.username_tv.setText(reply.userName);
			// The owner badge shows only when this floor's poster is the thread owner and listType
			// is 0; comment rows use the same test for their owner marker.
			if (reply.userId==ownerId && listType==0) {
				viewHolder.host_iv.setVisibility(View.VISIBLE);
			}else {
				viewHolder.host_iv.setVisibility(View.GONE);
			}
			// Clears icons left from the previous reply on a recycled row before this reply's
			// icons are added.
			viewHolder.layout_level.removeAllViews();
			if (reply.userLevel!=null && reply.userLevel.size()>0) {
				viewHolder.layout_level.setVisibility(View.GONE);
				for(int i=0;i<reply.userLevel.size();i++){
					ImageView imageView = new ImageView(context);
					// Level strings 1, 2 and 3 each pick a drawable; any other value still adds an
					// ImageView, just without a background.
					if (reply.userLevel.get(i).level.equals("1")) {
						imageView.setBackgroundResource(R.drawable.star);
					}else if(reply.userLevel.get(i).level.equals("2")){
						imageView.setBackgroundResource(R.drawable.member_moon);
					}else if(reply.userLevel.get(i).level.equals("3")){
						imageView.setBackgroundResource(R.drawable.member_sun);
					}
					viewHolder.layout_level.addView(imageView);
				}
			}else {
				viewHolder.layout_level.setVisibility(View.GONE);
			}
			viewHolder.username_tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					App.centerDetailOpened = false;
					Intent intent =  new Intent(context, ShowPutianPersonalCenterActivity.class);
					intent.putExtra("member_id", reply.userId);
					UiUtils.startIntent((Activity)context, intent);
				}
			});
			// The floor number gets the suffix appended, so floor 3 shows 3楼.
			viewHolder.floor_tv.setText(reply.floor+"楼");
			viewHolder.contenttime_tv.setText(reply.postTimeFormat);
			viewHolder.content_tv.setText(reply.content);
			// A new comment adapter is built on every bind, so a recycled row's nested list shows
			// this reply's comments; with no comments, both the divider and the list are hidden.
			if (reply.threadReplyList!=null && reply.threadReplyList.size()>0) {
				viewHolder.comment_line.setVisibility(View.VISIBLE);
				viewHolder.appraise_list.setVisibility(View.VISIBLE);
				commentAdapter = new CommentListAdapter(context, reply.threadReplyList, reply, viewHolder);
				viewHolder.appraise_list.setAdapter(commentAdapter);
			}else {
				viewHolder.comment_line.setVisibility(View.GONE);
				viewHolder.appraise_list.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	/**
	 * Caches one floor row's child views in that row's tag.
	 */
	public static class ReplyViewHolder{
		public CircularImage user_iv;
		public TextView username_tv;
		public ImageView host_iv;
		public LinearLayout layout_level;
		public TextView floor_tv;
		public TextView contenttime_tv;
		public TextView content_tv;
		public ImageView comment_line;
		public ExpandListView appraise_list;
	}
	
	/**
	 * Caches one comment row's views so recycled rows skip the findViewById lookups.
	 */
	public static class CommentViewHolder{
		public TextViewFixTouchConsume floor_tv;
		public LinearLayout reply_layout;
		public EditText reply_et;
		public Button comment_btn;
	}
	
	
	/**
	 * Adapter for one floor's nested comments. It reads the enclosing adapter's ownerId, listType,
	 * screenLocation, keyboardOpen and spanTouchListener, so all comment rows share them.
	 */
	class CommentListAdapter extends BaseAdapter{
		private Context context;
		private List<ShowDetialCommentBO> threadReplyList;
		private ShowDetialReplyBO detialReply;
		private ReplyViewHolder replyViewHolder;
		
		
		public CommentListAdapter(Context context, List<ShowDetialCommentBO> threadReplyList, ShowDetialReplyBO detialReply,
				ReplyViewHolder replyViewHolder) {
			super();
			this.context = context;
			this.threadReplyList = threadReplyList;
			this.detialReply = detialReply;
			this.replyViewHolder = replyViewHolder;
		}
		@Override
		public int getCount() {
			return threadReplyList.size();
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
		 * Ignores null observers, since DataSetObservable rejects null with an
		 * IllegalArgumentException; unregistering uses the same guard.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.registerDataSetObserver(observer);
			}
		};
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		};
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ShowDetialCommentBO comment = threadReplyList.get(position);
			CommentViewHolder viewHolder =null;
			if (convertView==null) {
				viewHolder = new CommentViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.show_putian_detial_appraise_item, parent, false);
				viewHolder.floor_tv = (TextViewFixTouchConsume) convertView.findViewById(R.id.floor_tv);
				viewHolder.reply_layout = (LinearLayout) convertView.findViewById(R.id.reply_layout);
				viewHolder.reply_et = (EditText) convertView.findViewById(R.id.reply_et);
				viewHolder.comment_btn = (Button) convertView.findViewById(R.id.comment_btn);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (CommentViewHolder) convertView.getTag();
			}
			// Tapping a comment targets a reply to that comment's member (false flag, member id)
			// and then checks the keyboard.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((ShowPutianReplyListDetialActivity)context).setReplyTarget(comment.thread_id, comment.reply_member_name, false, comment.reply_member_id);
					// Stores the row's on-screen position in the shared array; index 1, the top y,
					// is what adjustListScroll receives.
					v.getLocationOnScreen(screenLocation);
					Rect r = new Rect();
					((ShowPutianReplyListDetialActivity)context).resizeLayout.getWindowVisibleDisplayFrame(r);
					// Despite its name, this is the height of the visible frame. If it equals the
					// activity's recorded visibleHeight, the soft keyboard is taken as closed and
					// the list scrolls to the tapped row; any other height counts as open and no
					// scroll is made.
					int heightDifference = (r.bottom - r.top);
					if (((ShowPutianReplyListDetialActivity)context).visibleHeight == heightDifference) {//键盘关闭
						((ShowPutianReplyListDetialActivity)context).adjustListScroll(screenLocation[1]);
						keyboardOpen = false;
					} else {//键盘打开
						keyboardOpen = true;
					}
				}
			});
			if (comment!=null) {
				// The text is built piece by piece while recording each span's start and end
				// offsets; with no name, nameEnd stays 0, so the blue and click spans cover
				// nothing.
				String name = "";
				int nameStart = 0;
				int nameEnd = 0;
				if (!TextUtils.isEmpty(comment.reply_member_name)) {
					nameStart = 0;
					nameEnd = comment.reply_member_name.length();
					name = comment.reply_member_name;
				}
				int threadHoseStart = 0;
				int threadHoseEnd = 0;
				// Appends the owner marker text, which the ImageSpan below draws as the
				// reply_louzhu image; for example, the name Ann becomes Ann楼主, with the marker at
				// offsets 3 to 5.
				if (comment.reply_member_id==ownerId && listType==0 ) {
					threadHoseStart = name.length();
					threadHoseEnd = name.length()+("楼主").length();
					name = name+"楼主";
				}
				if (!TextUtils.isEmpty(comment.reply_message)) {
					int replyMessageStart = name.length();
					int replyMessageEnd = name.length();
					// A full-width colon separates name and message; continuing the example, the
					// message hi gives Ann楼主：hi, length 8.
					name = name+"："; 
					name=name+comment.reply_message;
					replyMessageEnd = name.length();
				}
				int timeStart = 0;
				int timeEnd = 0;
				// A tab comes before the time; in the example the tab ends at 9, so a dateline of
				// 12:30 spans 9 to 14 and is drawn grey.
				if (!TextUtils.isEmpty(comment.reply_dateline)) {
					name = name+"\t";
					timeStart = name.length();
					// Local comments get a relative time from AppUtils; the others show the
					// dateline string as received.
					if (comment.isLocal) {
						name = name+AppUtils.formatRelativeTime(comment.reply_dateline);
					}else{
						name = name+comment.reply_dateline;
					}
					timeEnd = name.length();
				}
				SpannableStringBuilder builder=new SpannableStringBuilder(name); 
				// The name is coloured blue over 0 to nameEnd, and the click span covers the same
				// range; the click span is what the touch listener searches for.
				builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3c99df")),0,nameEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
				builder.setSpan(new UserNameClickSpan(detialReply,comment.reply_member_id), nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				Drawable drawable = context.getResources().getDrawable(R.drawable.reply_louzhu);
				// ImageSpan draws within the drawable's bounds, so they are set to its intrinsic
				// size; otherwise they would be empty.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()); 
				ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
				// When the commenter isn't the owner, both offsets are 0, which gives a
				// zero-length span.
				builder.setSpan(span,threadHoseStart, threadHoseEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				builder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")),timeStart, timeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The shared listener runs before the TextView's own touch handling; events it
				// does not consume go on to the movement method set after setText.
				viewHolder.floor_tv.setOnTouchListener(spanTouchListener);
				viewHolder.floor_tv.setText(builder);
				viewHolder.floor_tv.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
			}
			return convertView;
		}
		
	};
	
	
	
	/**
	 * Click target for a commenter's name; onClick opens the personal center for memberId using
	 * the same steps as the avatar tap.
	 */
	private  class UserNameClickSpan  extends ClickableSpan {
		private ShowDetialReplyBO detialReply;
		private int memberId;
		public UserNameClickSpan(ShowDetialReplyBO detialReply, int memberId) {
			this.detialReply = detialReply;
			this.memberId = memberId;
		}
		/**
		 * Skipping super keeps ClickableSpan's default link colour and underline off, so the blue
		 * ForegroundColorSpan set over the same range shows instead.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false); // set to false to remove underline
		}
		@Override
		public void onClick(View widget) {
			App.centerDetailOpened = false;
			Intent intent =  new Intent(context, ShowPutianPersonalCenterActivity.class);
			intent.putExtra("member_id", this.memberId);
			UiUtils.startIntent((Activity)context, intent);
		}
	}
	/**
	 * Shared by all comment rows and overwritten on each comment tap.
	 */
	public int[] screenLocation = new int[2];
	/**
	 * Set on each comment tap from the visible-frame comparison: true when the height differs from
	 * visibleHeight.
	 */
	public boolean keyboardOpen = false;
	
	/**
	 * One listener is shared by all comment rows; pressed and clickListener are cleared at the end
	 * of each touch, so they do not carry over to the next.
	 */
	private OnTouchListener spanTouchListener = new OnTouchListener() {
		private boolean pressed =false;
		private UserNameClickSpan clickListener;
		@Override
		public boolean onTouch(View widget, MotionEvent event) {
			Layout layout = ((TextView)widget).getLayout();
			// With no layout yet, offsets can't be computed, so on up or cancel it only removes
			// the grey highlight, and on up sends a pending click.
			if (layout == null) {
				if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() ==  MotionEvent.ACTION_CANCEL){
					DebugLogger.error("MimeShareAdapter", "event.getAction() === error "+event.getAction());
					SpannableString buffer = SpannableString.valueOf(((TextView)widget).getText());
			        if (buffer != null) {
				         BackgroundColorSpan[] spans = buffer.getSpans(0, buffer.length(), BackgroundColorSpan.class);
				         for (BackgroundColorSpan span : spans) {
				        	 buffer.removeSpan(span);
				         }
				         ((TextView)widget).setText(buffer);
				         if (event.getAction() == MotionEvent.ACTION_UP && pressed && clickListener!=null) {
				        	clickListener.onClick(widget);
				        }
				         clickListener = null;
				         pressed = false;
				     }
				 }
				return false;
			}
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Maps the touch to a character: y picks the layout line and x the offset within that
			// line, using the event coordinates as given.
			int line  = layout.getLineForVertical(y);
			int symbleOffset = layout.getOffsetForHorizontal(line, x);
			SpannableString buffer = SpannableString.valueOf(((TextView)widget).getText());
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:{
				if (buffer != null) {
				         // Takes the first name span whose range contains the offset, both ends
				         // included, and records it as the pending click.
				         UserNameClickSpan[] spans = buffer.getSpans(0, buffer.length(), UserNameClickSpan.class);
				         int spanStart =0;
				         int spanEnd =0 ;
				         for (UserNameClickSpan span : spans) {
				        	 int candidateStart = buffer.getSpanStart(span);
				        	 int candidateEnd = buffer.getSpanEnd(span);
				        	 if (candidateStart<=symbleOffset && symbleOffset<=candidateEnd) {
				        		spanStart = candidateStart;
				        		spanEnd = candidateEnd;
				        		clickListener = span;
				        		pressed = true;
				        		break;
				        	}
				         }
				         // getOffsetForHorizontal clamps to the line's last character, so a tap
				         // past the end of the text would map onto a trailing span; requiring x
				         // within the line width rejects that. For example, with a line width of
				         // 120 and a tap at x 150, pressed becomes false even if a span matched.
				         float start = layout.getLineWidth(line);
				         pressed= pressed & (start>=x);
				         if (pressed) {
				        	 // A grey background marks the name until UP or CANCEL removes it.
				        	 buffer.setSpan(new BackgroundColorSpan(Color.GRAY), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					         ((TextView)widget).setText(buffer);
						}
				     }
				// True only for a name hit; it consumes the down event so the TextView does not
				// handle it.
				return pressed;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (buffer != null) {
			         // Removes every BackgroundColorSpan in the text, not only the one this press
			         // added.
			         BackgroundColorSpan[] spans = buffer.getSpans(0, buffer.length(), BackgroundColorSpan.class);
			         for (BackgroundColorSpan span : spans) {
			        	 buffer.removeSpan(span);
			         }
			         ((TextView)widget).setText(buffer);
			         // clickListener is cleared after each touch, so a later up or cancel with no new
			         // press opens nothing.
			         boolean handled = event.getAction() == MotionEvent.ACTION_UP && pressed && clickListener!=null;
			         if (handled) {
			        	clickListener.onClick(widget);
			        }
			         clickListener = null;
			         pressed = false;
			         // Consumed when a name was clicked, so the movement method does not open it again.
			         return handled;
			     }
				// Reached only when buffer is null, which falls through to return false.
				break;
			// Moves are ignored, so dragging off the name doesn't cancel the pending click; only
			// the up event decides.
			case MotionEvent.ACTION_MOVE:
				break;
			}
			return false;
		}
	};
	
}
