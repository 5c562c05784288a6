/*
 * Renders the floor replies of one post thread, and under each reply a nested list of its comments
 * through a per-row AppraiseAdapter. A reply row shows the avatar, name, medal, host badge, level
 * icons, floor, time, emoji text and like count. A comment row is one spannable line: a clickable
 * name, an optional host icon, a colon, then the emoji message. The context must be a
 * ShowPutianReplyListDetialActivityNew, which receives reply, like and scroll requests. When the
 * author's id equals the constructor's user id and anonymous mode is 1, the author is hidden and
 * their profile link is disabled. The shared spanTouchListener highlights a pressed name and opens
 * that profile when the finger lifts.
 */
package com.calmevio.putianapp.activity.showputian2;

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
import android.text.style.DynamicDrawableSpan;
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
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.model.ShowDetialCommentBO;
import com.calmevio.putianapp.model.ShowDetialReplyBO;
import com.calmevio.putianapp.text.EmojiSpanBuilder;
import com.calmevio.putianapp.util.ImageLoader2;
import com.calmevio.putianapp.views.ExpandListView;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.views.TextViewFixTouchConsume;
import com.calmevio.putianapp.widget.CircularImage;
import com.calmevio.putianapp.widget.praiseView.ThumbsUpCountView;

import java.util.List;

public class ReplyListAdapter2 extends BaseAdapter {
	/**
	 * Reused buffer that getLocationOnScreen fills when a comment is tapped. Index 1 is the screen
	 * y that is passed to scrollForKeyboard.
	 */
	public int[] screenLocation = new int[] { 0, 0 };

	private List<ShowDetialReplyBO> replies;
	private Context context;
	private int currentUserId;
	private int anonymousMode;
	private int threadPosition;
	/**
	 * Rewritten on every comment tap. It is false when the visible frame height still equals the
	 * activity's recorded height and a scroll was requested, and true otherwise.
	 */
	public boolean keyboardShown = false;
	/**
	 * Replaced each time a row with comments is bound, so it only ever holds the adapter of the
	 * most recently bound row.
	 */
	private AppraiseAdapter commentAdapter;

	/**
	 * userid is compared with each reply's and comment's author id to decide both the host badge
	 * and anonymity. anonymousMode 1 switches hiding on, and threadPosition is forwarded to
	 * prepareReply.
	 */
	public ReplyListAdapter2(Context context, List<ShowDetialReplyBO> replies,
			int userid, int anonymousMode, int threadPosition) {
		this.replies = replies;
		this.context = context;
		this.currentUserId = userid;
		this.anonymousMode = anonymousMode;
		this.threadPosition = threadPosition;
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the ShowDetialReplyBO.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ShowDetialReplyBO reply = replies.get(position);
		final ReplyViewHolder holder;

		// The holder pattern: views are looked up once per inflated row and kept as the tag. A
		// recycled row keeps its old texts, visibilities and children, so every field below is set
		// again on each bind.
		if (convertView == null) {
			holder = new ReplyViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.show_putian_reply_detial_list_item_new, parent,
					false);

			holder.avatarView = (CircularImage) convertView
					.findViewById(R.id.user_iv);
			holder.crownView = (ImageView) convertView
					.findViewById(R.id.ic_huangguan);
			holder.usernameView = (TextView) convertView
					.findViewById(R.id.username_tv);
			holder.hostView = (ImageView) convertView.findViewById(R.id.host_iv);
			holder.levelLayout = (LinearLayout) convertView.findViewById(R.id.layout_level);
			holder.floorView = (TextView) convertView.findViewById(R.id.floor_tv);
			holder.timeView = (TextView) convertView.findViewById(R.id.contenttime_tv);
			holder.replyContentView = (TextView) convertView.findViewById(R.id.content_tv);
			holder.floorContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_content_floor);
			holder.appraiseList = (ExpandListView) convertView
					.findViewById(R.id.appraise_list);
			holder.awardView = (ImageView) convertView
					.findViewById(R.id.iv_xunzhang);
			holder.goodLayout = convertView.findViewById(R.id.good_layout);
			holder.thumbsView = (ThumbsUpCountView) convertView
					.findViewById(R.id.good_tucv);
			holder.goodCountView = (TextView) convertView
					.findViewById(R.id.good_count_tv);
			convertView.setTag(holder);
		} else {
			holder = (ReplyViewHolder) convertView.getTag();
		}
		// Set again on every bind so that a recycled row replies to its current reply rather than
		// to the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ShowPutianReplyListDetialActivityNew) context)
						.prepareReply(reply.threadId,
								reply.userName,true,threadPosition);
			}
		});

		if (reply != null) {
			// Anonymous own reply: a fixed avatar is shown, and the uploaded one is never
			// requested.
			if (reply.userId == currentUserId && anonymousMode == 1) {
				holder.avatarView
						.setImageResource(R.drawable.touxiang_xiangqing);
			} else {
				ImageLoaderHelper.displayImageWithPlaceholders(
						reply.userAvatar, holder.avatarView,
						R.drawable.loding_gray, R.drawable.touxiang_xiangqing);
			}

			holder.avatarView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same anonymity rule in reverse: the profile opens for anyone except the
					// anonymous author, so tapping a hidden avatar does nothing.
					if (reply.userId != currentUserId || anonymousMode != 1) {
						App.centerDetailOpened = false;
						Intent i = new Intent(context,
								PersonalCenterMainActivity.class);
						i.putExtra("member_id", reply.userId);
						UiUtils.startIntent((Activity) context, i);
					}
				}
			});

			// getView 中设置用户名时检查匿名模式，生成对应显示
			if (reply.userId == currentUserId && anonymousMode == 1) {
				holder.usernameView.setText("匿名用户");
			} else {
				holder.usernameView.setText(reply.userName);
			}

			holder.usernameView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (reply.userId != currentUserId || anonymousMode != 1) {
						App.centerDetailOpened = false;
						Intent i = new Intent(context,
								PersonalCenterMainActivity.class);
						i.putExtra("member_id", reply.userId);
						UiUtils.startIntent((Activity) context, i);
					}
				}
			});

			if (!TextUtils.isEmpty(reply.medal_img_url)) {
				holder.awardView.setVisibility(View.VISIBLE);
				ImageLoader2.displayImage(context, reply.medal_img_url, holder.awardView);
			} else {
				holder.awardView.setVisibility(View.GONE);
			}

			// 是否是楼主显示
			if (reply.userId == currentUserId) {
				holder.hostView.setVisibility(View.VISIBLE);
			} else {
				holder.hostView.setVisibility(View.GONE);
			}
			
			//会员等级
			holder.levelLayout.removeAllViews();
			// Without removeAllViews a recycled row would keep the previous reply's icons and add
			// new ones after them.
			if (null != reply.userLevel && reply.userLevel.size() > 0) {
				holder.levelLayout.setVisibility(View.GONE);
				for (int i = 0; i < reply.userLevel.size(); i++) {
					ImageView img = new ImageView(context);
					// Level "1" maps to a star, "2" to a moon and "3" to a sun. Any other value
					// still adds an ImageView, just with no background.
					if (reply.userLevel.get(i).level.equals("1")) {
						img.setBackgroundResource(R.drawable.star);
					} else if (reply.userLevel.get(i).level.equals("2")) {
						img.setBackgroundResource(R.drawable.member_moon);
					} else if (reply.userLevel.get(i).level.equals("3")) {
						img.setBackgroundResource(R.drawable.member_sun);
					}
					holder.levelLayout.addView(img);
				}
			}else{
				holder.levelLayout.setVisibility(View.GONE);
			}

			// For example, floor 12 displays as "12F".
			holder.floorView.setText(reply.floor + "F");
			holder.timeView.setText(reply.postTimeFormat);
			if (!TextUtils.isEmpty(reply.content)) {
				CharSequence stringBuilder = EmojiSpanBuilder.build(
						context, reply.content, 14);
				holder.replyContentView.setText(stringBuilder);
			} else {
				holder.replyContentView.setText("");
			}

			// 初始化评论列表
			if (reply.threadReplyList != null && reply.threadReplyList.size() > 0) {
				holder.floorContainer.setVisibility(View.VISIBLE);
				commentAdapter = new AppraiseAdapter(context,
						reply.threadReplyList,reply,holder);
				holder.appraiseList.setAdapter(commentAdapter);
			} else {
				holder.floorContainer.setVisibility(View.GONE);
			}
			final ReplyViewHolder thumbsHolder = holder;
			// 点赞
			holder.goodLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((ShowPutianReplyListDetialActivityNew) context)
							.toggleSupport(reply,thumbsHolder.thumbsView);
				}
			});

			// 点赞与没点赞的样式显示不同
			holder.thumbsView.setThumbUp(reply.is_support == 1, 0);

			// The text is the same in both branches, for example support_num 5 gives "+5". Only
			// the colour marks whether the current user has liked it.
			if (reply.is_support == 1) {
				holder.goodCountView.setText("+" + reply.support_num);
				holder.goodCountView.setTextColor(Color.parseColor("#208BDD"));
			} else {
				holder.goodCountView.setText("+" + reply.support_num);
				holder.goodCountView.setTextColor(Color.parseColor("#777777"));
			}
		}

		return convertView;
	}

	public static class ReplyViewHolder {
		public CircularImage avatarView;
		public ImageView crownView;
		public TextView usernameView;
		public ImageView hostView;
		public LinearLayout levelLayout;
		public TextView floorView;
		public TextView timeView;
		public TextView replyContentView;
		public LinearLayout floorContainer;
		public ExpandListView appraiseList;
		public ImageView awardView;
		public View goodLayout;
		public ThumbsUpCountView thumbsView;
		public TextView goodCountView;
	}

	/**
	 * Inner, non-static adapter for one reply's comments. It reads the outer currentUserId,
	 * anonymousMode, screenLocation and spanTouchListener, and writes keyboardShown.
	 */
	class AppraiseAdapter extends BaseAdapter {

		private Context context;
		private List<ShowDetialCommentBO> comments;
		private ReplyViewHolder parentHolder;
		private ShowDetialReplyBO parentReply;

		public AppraiseAdapter(Context context,
				List<ShowDetialCommentBO> comments,
				ShowDetialReplyBO parentReply, ReplyViewHolder parentHolder) {
			this.context = context;
			this.comments = comments;
			this.parentReply = parentReply;
			this.parentHolder = parentHolder;
		}

		@Override
		public int getCount() {
			return comments.size();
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
		 * A null observer is dropped instead of reaching the base observable, which throws on
		 * null.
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
			final ShowDetialCommentBO comment = comments.get(position);
			AppraiseViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new AppraiseViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.show_putian_detial_appraise_item, parent,
						false);
				viewHolder.contentText = (TextViewFixTouchConsume) convertView
						.findViewById(R.id.floor_tv);
				viewHolder.replyLayout = (LinearLayout) convertView
						.findViewById(R.id.reply_layout);
				viewHolder.replyEdit = (EditText) convertView
						.findViewById(R.id.reply_et);
				viewHolder.replyButton = (Button) convertView
						.findViewById(R.id.comment_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AppraiseViewHolder) convertView.getTag();
			}

			// A comment tap passes false and the comment author's member id, where a reply-row tap
			// passes true and threadPosition.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((ShowPutianReplyListDetialActivityNew) context)
							.prepareReply(comment.thread_id,
									comment.reply_member_name,false,comment.reply_member_id);

					// 记录点击位置；可见区域高度未变（键盘未弹出）时按该位置滚动
					v.getLocationOnScreen(screenLocation);
					Rect r = new Rect();
					((ShowPutianReplyListDetialActivityNew) context).resizeLayout.getWindowVisibleDisplayFrame(r);
				
				    // Current visible height in pixels; when the soft keyboard is up it is smaller
				    // than the full frame.
				    int screenHeight = r.bottom - r.top;

				    if(((ShowPutianReplyListDetialActivityNew) context).visibleFrameHeight == screenHeight){				    	
				    	((ShowPutianReplyListDetialActivityNew) context).scrollForKeyboard(screenLocation[1]);
						keyboardShown = false;
				    }else{
				    	keyboardShown = true;
				    }
				}

			});

			if (comment != null) {
				// Span boundaries within the built string. Any part that is left out keeps an
				// empty 0..0 range.
				int replyStart = 0,louzhuStart = 0, louzhuEnd = 0, replyEnd = 0;
				int messageStart = 0, messageEnd = 0;
				String nameString = "";
				// 匿名模式开始
				if (comment.reply_member_id == currentUserId
						&& anonymousMode == 1) {
					nameString = "匿名用户";
					replyStart = nameString.length();
				} else if (!TextUtils.isEmpty(comment.reply_member_name)) {
					nameString = comment.reply_member_name;
					replyStart = nameString.length();
				}
				// 匿名模式结束
				// 是否是楼主显示
				if (comment.reply_member_id == currentUserId) {
					louzhuStart = nameString.length();
					nameString = nameString + "楼主";
					louzhuEnd = nameString.length();
				}
				int replyEndStart = nameString.length();
				nameString += "：";
				replyEnd = nameString.length();

				if (!TextUtils.isEmpty(comment.reply_message)) {
					messageStart = nameString.length();
					nameString= nameString + comment.reply_message;
					messageEnd = nameString.length();
				}
				
				// Trace for name "Tom", who is the host, with message "hi": "Tom" gives replyStart
				// 3, "Tom楼主" gives louzhu 3..5, the colon spans 5..6, and the message spans 6..8.
				SpannableStringBuilder commentReplySpanBuilder = new SpannableStringBuilder(nameString);
				commentReplySpanBuilder.setSpan(new ForegroundColorSpan(Color
						.parseColor("#333333")), 0, replyStart,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Only the name is clickable. The host label, the colon and the message are not
				// covered by the link span.
				commentReplySpanBuilder.setSpan(new ProfileLinkSpan(parentReply, comment.reply_member_id),
						0, replyStart,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				Drawable reply_louzhu = context.getResources().getDrawable(R.drawable.reply_louzhu);
				reply_louzhu.setBounds(0, 0, reply_louzhu.getIntrinsicWidth(), reply_louzhu.getIntrinsicHeight());
				// The drawable replaces the two label characters 3..5 from the trace. For a
				// non-host author the range is 0..0.
				commentReplySpanBuilder.setSpan(
						new ImageSpan(reply_louzhu, DynamicDrawableSpan.ALIGN_BASELINE),
						louzhuStart,
						louzhuEnd,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				commentReplySpanBuilder.setSpan(
						new ForegroundColorSpan(Color.parseColor("#333333")),
						replyEndStart, replyEnd,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				//评论评论回复
				if (messageStart < messageEnd) {
					EmojiSpanBuilder.applyEmojiSpans(
							context, commentReplySpanBuilder, comment.reply_message, 15);
				}

				// The touch listener runs before the TextView's own touch handling, so it sees
				// each event before LocalLinkMovementMethod does.
				viewHolder.contentText
						.setOnTouchListener(spanTouchListener);
				viewHolder.contentText.setText(commentReplySpanBuilder);
				viewHolder.contentText
						.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod
								.getInstance());
			}

			return convertView;
		}

	}

	/**
	 * Link over a comment author's name. updateDrawState does not call super, so the link colour
	 * is not applied and the #333333 foreground span decides the colour.
	 */
	private class ProfileLinkSpan extends ClickableSpan {

		private int memberId;
		private ShowDetialReplyBO reply;

		public ProfileLinkSpan(ShowDetialReplyBO reply, int replyMemberId) {
			this.reply = reply;
			this.memberId = replyMemberId;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			// Same rule as the reply row: the anonymous author's own name opens nothing.
			if (memberId != currentUserId || anonymousMode != 1) {
				App.centerDetailOpened = false;
				Intent i = new Intent(context, PersonalCenterMainActivity.class);
				i.putExtra("member_id", memberId);
				UiUtils.startIntent((Activity) context, i);
			}
		}

	}

	// 评论中用户名的点击处理：按下时高亮，抬起或取消时去掉高亮，抬起时触发跳转
	private View.OnTouchListener spanTouchListener = new View.OnTouchListener() {

		private boolean pressed;
		private ProfileLinkSpan pressedSpan;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;

			TextView widget = (TextView) v;

			Layout layout = widget.getLayout();
			// Without a layout no offset can be computed. On up/cancel the highlight is still
			// cleared, and on up any span remembered from ACTION_DOWN is still fired, so a press is
			// not lost when the layout is rebuilt mid-gesture.
			if (layout == null) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					DebugLogger.error("MimeShareAdapter",
							"event.getAction() === error "
									+ event.getAction());
					SpannableString buffer = SpannableString.valueOf((widget)
							.getText());
					if (buffer != null) {
						BackgroundColorSpan[] link = buffer
								.getSpans(0, buffer.length(),
										BackgroundColorSpan.class);
						for (BackgroundColorSpan cs : link)
							buffer.removeSpan(cs);

						widget.setText(buffer);
						if (pressedSpan != null
								&& event.getAction() == MotionEvent.ACTION_UP)
							pressedSpan.onClick(widget);
						pressedSpan = null;
						pressed = false;
					}
				}
				return ret;
			}

			// Maps the touch to a character: the line comes from y, and the offset within that
			// line comes from x.
			int width = (int) event.getX();
			int line = layout.getLineForVertical((int) event.getY());
			int off = layout.getOffsetForHorizontal(line, width);

			TextView tv = (TextView) v;
			SpannableString value = SpannableString.valueOf(tv.getText());

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int start = 0;
				int end = 0;
				if (value != null) {
					ProfileLinkSpan[] spans = value.getSpans(0, value.length(),
							ProfileLinkSpan.class);

					for (ProfileLinkSpan span : spans) {
						int spanStart = value.getSpanStart(span);
						int spanEnd = value.getSpanEnd(span);

						// Both ends are inclusive, so with a name span of 0..3, offset 3, just
						// after the name, still hits it.
						if (spanStart <= off && off <= spanEnd) {
							start = spanStart;
							end = spanEnd;
							pressedSpan = span;
							pressed = true;
							break;
						}
					}

					// getOffsetForHorizontal clamps an x past the end of the text to the last
					// offset. This width check rejects taps in the blank space to the right: for a
					// line width of 200 and x 250, pressed becomes false.
					pressed = layout.getLineWidth(line) >= width & pressed;

					if (pressed) {
						value.setSpan(new BackgroundColorSpan(Color.GRAY),
								start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						tv.setText(value);
					}
				}
				// Returning true consumes the DOWN, so the TextView's own handling never sees it.
				// False lets it and the row's click handling proceed.
				ret = pressed;
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (value != null) {
					// Removes every BackgroundColorSpan on the text, not only the one added on
					// ACTION_DOWN.
					BackgroundColorSpan[] link = value.getSpans(0,
							value.length(), BackgroundColorSpan.class);
					for (BackgroundColorSpan cs : link)
						value.removeSpan(cs);

					tv.setText(value);

					// The profile jump fires only on ACTION_UP, and only when a span was pressed;
					// the event is then consumed so the movement method does not open it again.
					ret = pressed && pressedSpan != null
							&& event.getAction() == MotionEvent.ACTION_UP;
					if (ret)
						pressedSpan.onClick(widget);
					// Cleared so that the next gesture starts with nothing pressed.
					pressedSpan = null;

					pressed = false;
				}
				break;
			}

			return ret;
		}
	};

	/**
	 * Views of one comment row, stored as the row's tag. Only contentText is used when binding.
	 */
	public static class AppraiseViewHolder {

		public TextViewFixTouchConsume contentText;
		public LinearLayout replyLayout;
		public EditText replyEdit;
		public Button replyButton;
	}

}
