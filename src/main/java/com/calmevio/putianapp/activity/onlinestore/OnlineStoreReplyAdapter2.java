/*
 * Renders the comment list of an online-store detail screen: each top-level reply gets a row with
 * avatar, name, level icons, floor, time and emoji-formatted text, plus a nested list of
 * sub-replies drawn by the inner SubReplyAdapter. Tapping a row, or a sub-reply, calls
 * setReplyTarget on the hosting OnlineStoreActivitiesDetailReplyActivity, so the Context passed in
 * must be that activity. Each sub-reply row is a single styled string whose name part is a
 * UserLinkSpan. One shared touch listener highlights that span on press and opens the member's
 * personal page on release. Sub-reply clicks also write the shared screenLocation and
 * keyboardVisible fields.
 */
package com.calmevio.putianapp.activity.onlinestore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.personalcenter.PersonalCenterMainActivity;
import com.calmevio.putianapp.text.EmojiSpanBuilder;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.model.OnlineStoreReplyBO;
import com.calmevio.putianapp.views.ExpandListView;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.views.TextViewFixTouchConsume;
import com.calmevio.putianapp.widget.CircularImage;

import java.util.List;

/**
 * 评论列表
 */
public class OnlineStoreReplyAdapter2 extends BaseAdapter {

	/**
	 * Cast to OnlineStoreActivitiesDetailReplyActivity in row click handlers and to Activity when
	 * starting the personal page, so any other Context type fails with a ClassCastException on
	 * click.
	 */
	private Context context;
	private List<OnlineStoreReplyBO> replies;

	/**
	 * Filled by a sub-reply click with that row's on-screen x and y; index 1 is the value passed
	 * to scrollListOffset.
	 */
	public int[] screenLocation = new int[] { 0, 0 };
	/**
	 * Set on every sub-reply click from the height comparison in that handler; false means the
	 * visible frame matched the activity's recorded height.
	 */
	public boolean keyboardVisible = false;
	/**
	 * Replaced on each bind of a row that has sub-replies, so it refers only to the adapter most
	 * recently created.
	 */
	private SubReplyAdapter replyAdapter;
	/**
	 * A sub-reply shows the owner badge only when its reply_member_id equals ownerId and ownerFlag
	 * is 0.
	 */
	private int ownerId, ownerFlag;
	/**
	 * Passed unchanged as the last setReplyTarget argument whenever a top-level row is tapped.
	 */
	private int replyTargetId;

	public OnlineStoreReplyAdapter2(Context context, List<OnlineStoreReplyBO> list, int ownerId,
			int ownerFlag, int replyTargetId) {
		replies = list;
		this.context = context;
		this.ownerId = ownerId;
		this.ownerFlag = ownerFlag;
		this.replyTargetId = replyTargetId;
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	/**
	 * Returns the position itself, boxed, rather than the reply, so callers must read the list to
	 * reach the data.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Also used by the click closures below, so each listener acts on the reply bound at this
		// moment.
		final OnlineStoreReplyBO reply = replies.get(position);
		final ReplyHolder holder;
		if (convertView == null) {
			holder = new ReplyHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.onlinestore_reply_detial_list_item, parent, false);
			holder.avatar = (CircularImage)convertView.findViewById(R.id.user_iv);
			holder.usernameView = (TextView)convertView.findViewById(R.id.username_tv);
			holder.hostIcon = (ImageView)convertView.findViewById(R.id.host_iv);
			holder.levelLayout = (LinearLayout) convertView.findViewById(R.id.layout_level);
			holder.floorView = (TextView)convertView.findViewById(R.id.floor_tv);
			holder.timeView = (TextView)convertView.findViewById(R.id.contenttime_tv);
			holder.contentView = (TextView)convertView.findViewById(R.id.content_tv);
			holder.commentLine = (ImageView)convertView.findViewById(R.id.comment_line);
			holder.appraiseList = (ExpandListView)convertView.findViewById(R.id.appraise_list);
			
			
			
			convertView.setTag(holder);
		} else {
			holder = (ReplyHolder) convertView.getTag();
		}

		// 设置回复信息
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OnlineStoreActivitiesDetailReplyActivity) context).setReplyTarget(reply.comment_id,
						reply.member_name, true,replyTargetId);
			}
		});

		if (reply != null) {
			// 加载用户、用户头像
			ImageLoaderHelper.displayImage2(reply.member_avatar, holder.avatar);
			// Avatar and name both open the personal page for reply.member_id, after first
			// resetting App.centerDetailOpened to false.
			holder.avatar.setOnClickListener(new View.OnClickListener() {   
				@Override
				public void onClick(View v) { 
					App.centerDetailOpened = false;
					Intent intent3 = new Intent(context,
							PersonalCenterMainActivity.class);
					intent3.putExtra("member_id", reply.member_id);
					UiUtils.startIntent((Activity) context, intent3);
				}
			});
			// 用户名
			holder.usernameView.setText(reply.member_name);
			holder.hostIcon.setVisibility(View.GONE);
			// 用户级别
			holder.levelLayout.removeAllViews();
			if(reply.userLevel!=null && reply.userLevel.size()>0)
			{
				holder.levelLayout.setVisibility(View.GONE);
				for(int i=0;i<reply.userLevel.size();i++)
				{
					ImageView iv=new ImageView(context);
					// Level "1", "2" and "3" map to star, moon and sun backgrounds; any other
					// value still adds an ImageView, but with no background.
					if(reply.userLevel.get(i).level.equals("1")){
						iv.setBackgroundResource(R.drawable.star);
					}else if(reply.userLevel.get(i).level.equals("2")){
						iv.setBackgroundResource(R.drawable.member_moon);
					}else if(reply.userLevel.get(i).level.equals("3")){
						iv.setBackgroundResource(R.drawable.member_sun);
					}
					holder.levelLayout.addView(iv);
				}
			}else{
				holder.levelLayout.setVisibility(View.GONE);
			}
			holder.usernameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					App.centerDetailOpened = false;
					Intent intent3 = new Intent(context,
							PersonalCenterMainActivity.class);
					intent3.putExtra("member_id", reply.member_id);
					UiUtils.startIntent((Activity) context, intent3);
				}
			});
			// 楼层
			holder.floorView.setText(reply.floor+"楼");
			// 时间
			holder.timeView.setText(reply.comment_time);
			// 内容
			if (!TextUtils.isEmpty(reply.content)) {
				holder.contentView.setText(EmojiSpanBuilder.build(context,
						reply.content, 14));
			} else {
				holder.contentView.setText("");
			}
			// A fresh SubReplyAdapter is built on each bind; it gets this row's holder and reply
			// as its parent context.
			if (reply.reply_list != null && reply.reply_list.size() > 0) {
				holder.commentLine.setVisibility(View.VISIBLE);
				holder.appraiseList.setVisibility(View.VISIBLE);
				replyAdapter = new SubReplyAdapter(context,
						reply.reply_list, reply, holder);
				holder.appraiseList.setAdapter(replyAdapter);
			} else {
				holder.commentLine.setVisibility(View.GONE);
				holder.appraiseList.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Views of one top-level row, looked up once at inflation and kept as the view tag for reuse.
	 */
	public static class ReplyHolder {
		public CircularImage avatar;
		public TextView usernameView;
		public ImageView hostIcon;
		public LinearLayout levelLayout;
		public TextView floorView;
		public TextView timeView;
		public TextView contentView;
		public ImageView commentLine;
		public ExpandListView appraiseList;
	}

	/**
	 * Views of one sub-reply row; contentView is a TextViewFixTouchConsume because it carries the
	 * clickable name span.
	 */
	public static class ReplyItemHolder {
		public TextViewFixTouchConsume contentView;
		public LinearLayout replyLayout; 
		public EditText replyEdit;
		public Button commentButton;
	}

	/**
	 * A non-static inner class, so its rows can read ownerId, ownerFlag, screenLocation and the
	 * shared touch listener of the outer adapter.
	 */
	class SubReplyAdapter extends BaseAdapter {
		private Context context;
		private List<OnlineStoreReplyBO.OnlineStoreReply> replies;
		private OnlineStoreReplyBO parentReply;
		private ReplyHolder parentHolder;

		public SubReplyAdapter(Context context,
				List<OnlineStoreReplyBO.OnlineStoreReply> replies2,
				OnlineStoreReplyBO reply, ReplyHolder holder) {
			this.context = context;
			this.replies = replies2;
			this.parentReply = reply;
			this.parentHolder = holder;
		}

		@Override
		public int getCount() {
			return replies.size();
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
		 * Null observers are ignored instead of being passed to the superclass registry;
		 * unregister does the same.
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final OnlineStoreReplyBO.OnlineStoreReply reply = replies
					.get(position);
			final ReplyItemHolder holder;
			if (convertView == null) {
				holder = new ReplyItemHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.show_putian_detial_appraise_item, parent,
						false);
				holder.contentView = (TextViewFixTouchConsume)convertView.findViewById(R.id.floor_tv);
				holder.replyLayout = (LinearLayout)convertView.findViewById(R.id.reply_layout);
				holder.replyEdit = (EditText)convertView.findViewById(R.id.reply_et);
				holder.commentButton = (Button)convertView.findViewById(R.id.comment_btn);
				convertView.setTag(holder);
			} else {
				holder = (ReplyItemHolder) convertView.getTag();
			}
			// A tap selects this sub-reply as the reply target, with false marking it as nested
			// and reply_member_id as the member. It then checks whether the keyboard is up.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					((OnlineStoreActivitiesDetailReplyActivity) context).setReplyTarget(reply.reply_id,
							reply.member_name, false,reply.reply_member_id);
					
					// Must run before scrollListOffset, which receives screenLocation[1], the
					// row's top on screen.
					v.getLocationOnScreen(screenLocation);
					
					Rect r = new Rect();
					((OnlineStoreActivitiesDetailReplyActivity)context).mainLayout.getWindowVisibleDisplayFrame(r);
					// The current visible window height. It shrinks when the soft keyboard covers
					// part of the window, which is what the comparison below relies on.
					int usableHeight = r.bottom - r.top;
					
					if(((OnlineStoreActivitiesDetailReplyActivity)context).visibleHeight == usableHeight){//说明键盘收起来了
						((OnlineStoreActivitiesDetailReplyActivity)context).scrollListOffset(screenLocation[1]);
						keyboardVisible = false;
					}else{
						keyboardVisible = true;
					}
				}
			});

			if (reply != null) {
				// Builds "name[楼主]：message\ttime" while recording span bounds. Example: name
				// "Tom", owner, message "hi", time "10:00" gives start=3, badge 3 to 5, reply 5 to
				// 8, then "\t" and time 9 to 14.
				String name = "";
				String reply2 = "";
				String time = "";
				int start = 0;
				if (!TextUtils.isEmpty(reply.member_name)) { // 姓名
					name = reply.member_name;
					start = name.length();
				}
				int postionLouzhu = 0;
				int postionLouzhuEnd = 0;
				if(reply.reply_member_id==ownerId && ownerFlag==0){ //若是楼主回复 显示 "楼主"
					postionLouzhu = name.length();
					String mLouzhu ="楼主";
					name+=mLouzhu;
					postionLouzhuEnd = name.length();
				}
				int replyStart = 0;
				int replyEnd = 0;
				if (!TextUtils.isEmpty(reply.reply_message)) { // 内容
					replyStart = name.length();
					reply2 = "：";
					name += reply2;
					name += reply.reply_message;
					replyEnd = name.length();
				}

				int timeStart = 0;
				int timeEnd = 0;
				if (!TextUtils.isEmpty(reply.reply_time)) {
					time = "\t";
					name += time;
					timeStart = name.length();
					name += reply.reply_time;
					timeEnd = name.length();
				}

				SpannableStringBuilder builder = new SpannableStringBuilder(
						name);


				// Colors only the member name, range 0 to start; if member_name is empty, start
				// stays 0 and nothing is colored.
				builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3c99df")), 
						0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// The clickable name carries reply_member_id, which UserLinkSpan.onClick sends as
				// member_id.
				builder.setSpan(new UserLinkSpan(parentReply, reply.reply_member_id),
						0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				//楼主标志
				Drawable louzhu=context.getResources().getDrawable(R.drawable.reply_louzhu);
				louzhu.setBounds(0, 0, louzhu.getIntrinsicWidth(), 
						louzhu.getIntrinsicHeight());
				builder.setSpan(new ImageSpan(louzhu,ImageSpan.ALIGN_BASELINE),postionLouzhu,postionLouzhuEnd,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				//回复时间
				builder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")),
						timeStart, timeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					//回复内容
				if (replyStart < replyEnd) {
					EmojiSpanBuilder.applyEmojiSpans(context, builder, reply.reply_message,
							15);
				}
				
				// The shared listener handles name presses before the movement method sees the
				// event.
				holder.contentView.setOnTouchListener(touchListener);
				holder.contentView.setText(builder);
				holder.contentView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
					.getInstance());
			}

			return convertView;
		}

	}

	/**
	 * The UserLinkSpan pressed on ACTION_DOWN, kept until the next UP or CANCEL; it is shared by
	 * every sub-reply row, so only one press is tracked at a time.
	 */
	private UserLinkSpan region;
	/**
	 * True only between a DOWN that landed on a name span and the following UP or CANCEL.
	 */
	private boolean keyDown;
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			Layout layout = ((TextView) v).getLayout();
			
			// Before the first layout pass there is no Layout to map the touch to an offset, so
			// only UP/CANCEL are handled: the highlight is cleared and, on UP, any pending link fires.
			if (layout == null) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					DebugLogger.error("MimeShareAdapter", "event.getAction() === error "+event.getAction());
					SpannableString buffer = SpannableString
							.valueOf(((TextView) v).getText());
					if (buffer != null) {
						BackgroundColorSpan[] links = buffer.getSpans(0,
								buffer.length(), BackgroundColorSpan.class);
						for (BackgroundColorSpan span : links) {
							buffer.removeSpan(span);
						}
						((TextView) v).setText(buffer);
						if (region != null && event.getAction() == MotionEvent.ACTION_UP) {
							region.onClick(v);
						}
						region = null;
						keyDown = false;
					}
				}
				return ret;
			}

			// Touch coordinates are turned into a line and then into a character offset, which is
			// compared with span bounds on DOWN.
			int x = (int) event.getX();
			int y = (int) event.getY();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			TextView tv = (TextView) v;
			SpannableString buffer = SpannableString
					.valueOf(tv.getText());

			// Events other than DOWN, UP and CANCEL fall through and return false, leaving them to
			// the view's own handling.
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			// All gray highlight spans are stripped and the text is set again, so the press
			// highlight disappears whether or not a link fires.
			case MotionEvent.ACTION_CANCEL:
				
				if (buffer != null) {
					BackgroundColorSpan[] links = buffer.getSpans(0,
							buffer.length(), BackgroundColorSpan.class);
					for (BackgroundColorSpan span : links) {
						buffer.removeSpan(span);
					}
					tv.setText(buffer);
					// The name fires only on UP after a press on it, and region is cleared, so a
					// later UP without a matching DOWN on a span opens nothing. The event is then
					// consumed, so the movement method does not open it again.
					ret = keyDown && region != null && event.getAction() == MotionEvent.ACTION_UP;
					if (ret) {
						region.onClick(v);
					}
					region = null;
					keyDown = false;
				}
				break;
			case MotionEvent.ACTION_DOWN:
				if (buffer != null) {
					UserLinkSpan[] links = buffer.getSpans(0,
							buffer.length(), UserLinkSpan.class);

					// Stay 0 when no span contains the offset; keyDown is then false and no
					// highlight is added.
					int spanStart = 0;
					int spanEnd = 0;
					for (UserLinkSpan span : links) {
						int start = buffer.getSpanStart(span);
						int end = buffer.getSpanEnd(span);
						// Both ends are inclusive, so a touch just past the last character of a
						// name still counts as a hit.
						if (start <= off && off <= end) {
							region = span;
							spanStart = start;
							spanEnd = end;
							keyDown = true;
							break;
						}
					}

					// 只在点击位置落在该行文字宽度内时才算点中
					keyDown = layout.getLineWidth(line) >= x & keyDown;

					if (keyDown) {
						buffer.setSpan(new BackgroundColorSpan(Color.GRAY), spanStart,
								spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						tv.setText(buffer);
					}
				}
				// The DOWN is consumed only when a name was hit; otherwise the event passes on to
				// the row's click handling.
				return keyDown;
			}

			return ret;
		}
	};

	/**
	 * Clickable name span that opens the personal page for the member id it holds.
	 */
	private class UserLinkSpan extends ClickableSpan {

		private OnlineStoreReplyBO member;
		private int memberId;

		/**
		 * The second argument, named postion, is stored as memberId and is the value sent as
		 * member_id.
		 */
		public UserLinkSpan(OnlineStoreReplyBO member2,
				int postion) {
			member = member2;
			memberId = postion;
		}

		/**
		 * 不显示下划线
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			// Leaves the span's color as set by the ForegroundColorSpan and only turns off the
			// underline.
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			// Works the same way as the avatar and name clicks, but takes the id stored in the
			// span rather than reading it from the reply.
			App.centerDetailOpened = false;
			Intent intent3 = new Intent(context,
					PersonalCenterMainActivity.class);
			intent3.putExtra("member_id", memberId);
			UiUtils.startIntent((Activity) context, intent3);
		}

	}
}
