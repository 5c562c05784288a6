/*
 * Renders the reply floors of a post detail screen. Each row shows the replier's avatar, name,
 * badges, floor number, time, emoji content and like control, plus a nested list of that reply's
 * sub-comments built by the inner CommentListAdapter. Long sub-comment lists show three entries
 * and a toggle; its ReplyToggleSpan flips the reply's isZhanKai flag and rebuilds the nested
 * adapter. Name spans in sub-comments open the user's personal center. One shared touch listener
 * hit-tests these spans, shades the pressed span and fires it on release. The author id and
 * anonymous mode given to setLouzhuInfo drive hiding, tagging and click handling throughout.
 */
package com.calmevio.putianapp.activity.showputian2;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.personalcenter.PersonalCenterMainActivity;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.model.ShowDetialCommentBO;
import com.calmevio.putianapp.model.ShowDetialReplyBO;
import com.calmevio.putianapp.text.EmojiSpanBuilder;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.ImageLoader2;
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.views.ExpandListView;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.TextViewFixTouchConsume;
import com.calmevio.putianapp.widget.CircularImage;
import com.calmevio.putianapp.widget.praiseView.ThumbsUpCountView;

import java.util.ArrayList;
import java.util.List;

public class ReplyListAdapter extends BaseAdapter {
    private Context context;
    private List<ShowDetialReplyBO> replies;
    /**
     * When anonymousMode is 1, the thread author is hidden: their avatar becomes a placeholder
     * resource, their name becomes the 匿名用户 label, and taps on them open nothing. Any other value
     * shows them normally.
     */
    private int anonymousMode;
    /**
     * The thread author's user id. It is compared with reply and sub-comment user ids to decide
     * the host icon, the 楼主 tag and anonymity.
     */
    private int louzhuId;
    /**
     * The number of sub-comments shown while a reply is collapsed. It is also subtracted from the
     * total in the "more" counts. The size check in getView uses a literal 3 next to it.
     */
    private final int previewCount = 3;
    /**
     * Each row's nested list gets its own adapter instance. This field is overwritten by every
     * bind and every toggle, so it refers only to the adapter built most recently.
     */
    private CommentListAdapter commentAdapter;

    /**
     * The list is kept by reference. The context must be ShowPutianDetialActivityNew, because like
     * taps cast it to that class; the same instance also serves the Activity casts used for
     * navigation.
     */
    public ReplyListAdapter(Context context, List<ShowDetialReplyBO> items) {
        this.replies = items;
        this.context = context;
    }

    /**
     * Until this is called, both fields are 0. In that state nobody is treated as anonymous,
     * because that needs anonymousMode 1, and only a user id of 0 would match the author.
     */
    public void setLouzhuInfo(int louzhuId, int anonymousMode) {
        this.louzhuId = louzhuId;
        this.anonymousMode = anonymousMode;
    }
    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the reply. Callers that need the reply must
        // index the list directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches every child view of a reply row. The holder is passed to CommentListAdapter and
     * ReplyToggleSpan so they can update the toggle label and nested list of this same row.
     */
    public static class ReplyViewHolder {

        public CircularImage userAvatar;
        public TextView userName;

        public ImageView hostIcon, crownIcon, medalIcon;

        public LinearLayout levelLayout;
        public TextView floorText;
        public TextView timeText;
        public TextView contentText;
        public LinearLayout contentFloorLayout;
        public ExpandListView appraiseList;
        public TextView appraiseOtherText;
        public RelativeLayout moreCommentLayout;
        public TextViewFixTouchConsume moreCommentText;

        public View goodLayout;//重点赞view
        public ThumbsUpCountView goodView;//重点赞view
        public TextView goodCountText;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ShowDetialReplyBO reply = replies.get(position);
        final ReplyViewHolder holder;
        if (convertView == null) {
            holder = new ReplyViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.show_putian_detial_list_item_new,
                    parent, false);
            holder.userAvatar = (CircularImage) convertView
                    .findViewById(R.id.user_iv);
            holder.userName = (TextView) convertView
                    .findViewById(R.id.username_tv);
            holder.hostIcon = (ImageView) convertView.findViewById(R.id.host_iv);
            holder.levelLayout = (LinearLayout) convertView.findViewById(R.id.layout_level);
            holder.floorText = (TextView) convertView.findViewById(R.id.floor_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.contenttime_tv);
            holder.contentText = (TextView) convertView.findViewById(R.id.content_tv);
            holder.contentFloorLayout = (LinearLayout) convertView.findViewById(R.id.ll_content_floor);

            holder.appraiseList = (ExpandListView) convertView.findViewById(R.id.appraise_list);
            holder.appraiseOtherText = (TextView) convertView.findViewById(R.id.tv_appraise_other);
            holder.moreCommentLayout = (RelativeLayout) convertView.findViewById(R.id.morecomment_layout);
            holder.moreCommentText = (TextViewFixTouchConsume) convertView.findViewById(R.id.morecomment_tv);
            holder.crownIcon = (ImageView) convertView.findViewById(R.id.ic_huangguan);
            holder.medalIcon = (ImageView) convertView.findViewById(R.id.iv_xunzhang);

            holder.goodLayout  = convertView.findViewById(R.id.good_layout);
            holder.goodView  = (ThumbsUpCountView) convertView.findViewById(R.id.good_tucv);
            holder.goodCountText  = (TextView) convertView.findViewById(R.id.good_count_tv);

            convertView.setTag(holder);
        } else {
            holder = (ReplyViewHolder) convertView.getTag();
        }

        // A row tap opens the reply detail screen for a result. floorNumber is the floor followed
        // by 楼, isLouceng true marks the floor itself as the target, and louceng_id and
        // reply_user_id both carry the replier. A sub-comment tap sends the same keys, but with
        // isLouceng false and the commenter as reply_user_id and replay_who.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowPutianReplyListDetialActivityNew.class);
                intent.putExtra("showDetialReplyBo", reply);
                intent.putExtra("report_content", reply.content);
                intent.putExtra("floorNumber", reply.floor + "楼");
                intent.putExtra("isAnonymous", anonymousMode);
                intent.putExtra("louzhu_id", louzhuId);
                intent.putExtra("louceng_id", reply.userId);
                intent.putExtra("reply_user_id", reply.userId);
                intent.putExtra("replay_who", reply.userName);
                intent.putExtra("isLouceng", true);
                UiUtils.startIntentForResult((Activity) context, intent, 118);
            }
        });

        if (reply != null) {
            // Example: with louzhuId 42 and anonymousMode 1, a reply by user 42 gets the fixed
            // avatar resource and its URL is never loaded. A reply by user 7 loads
            // reply.userAvatar, with a loading drawable and a fallback drawable.
            if (reply.userId == louzhuId && anonymousMode == 1) {
                holder.userAvatar.setImageResource(R.drawable.touxiang_xiangqing);
            } else {
                ImageLoaderHelper.displayImageWithPlaceholders(
                        reply.userAvatar, holder.userAvatar, R.drawable.loding_gray, R.drawable.touxiang_xiangqing);
            }
            // The click uses the same anonymity test, negated, so the hidden author's avatar does
            // nothing when tapped. App.centerDetailOpened is reset before each launch of the
            // personal center.
            holder.userAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reply.userId != louzhuId || anonymousMode != 1) {
                        App.centerDetailOpened = false;
                        Intent intent = new Intent(context, PersonalCenterMainActivity.class);
                        intent.putExtra("member_id", reply.userId);
                        UiUtils.startIntent((Activity) context, intent);
                    }
                }
            });
            if (reply.userId == louzhuId && anonymousMode == 1) {
                holder.userName.setText("匿名用户");
            } else {
                holder.userName.setText(reply.userName);
            }

            // Mirrors the avatar click, so the name of an anonymous author is just as inert.
            holder.userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reply.userId != louzhuId || anonymousMode != 1) {
                        App.centerDetailOpened = false;
                        Intent intent = new Intent(context, PersonalCenterMainActivity.class);
                        intent.putExtra("member_id", reply.userId);
                        UiUtils.startIntent((Activity) context, intent);
                    }
                }
            });
            /*
             * 会员勋章
			 */
            if (!TextUtils.isEmpty(reply.medal_img_url)) {
                holder.medalIcon.setVisibility(View.VISIBLE);
                ImageLoader2.loadImage(context, reply.medal_img_url, holder.medalIcon);
            } else {
                holder.medalIcon.setVisibility(View.GONE);
            }


            // The host icon depends only on the id match, so an anonymous author still shows it.
            if (reply.userId == louzhuId) {
                holder.hostIcon.setVisibility(View.VISIBLE);
            } else {
                holder.hostIcon.setVisibility(View.GONE);
            }

            // Cleared first because a recycled row would otherwise keep the previous reply's level
            // icons. Level values "1", "2" and "3" each map to a drawable; any other value adds an
            // ImageView with no background.
            holder.levelLayout.removeAllViews();
            if (reply.userLevel != null && reply.userLevel.size() > 0) {

                holder.levelLayout.setVisibility(View.GONE);
                for (int i = 0; i < reply.userLevel.size(); i++) {

                    ImageView iv = new ImageView(context);
                    if (reply.userLevel.get(i).level.equals("1")) {
                        iv.setBackgroundResource(R.drawable.star);
                    } else if (reply.userLevel.get(i).level.equals("2")) {
                        iv.setBackgroundResource(R.drawable.member_moon);
                    } else if (reply.userLevel.get(i).level.equals("3")) {
                        iv.setBackgroundResource(R.drawable.member_sun);
                    }
                    holder.levelLayout.addView(iv);
                }

            } else {
                holder.levelLayout.setVisibility(View.GONE);
            }

            // The floor is shown with an F suffix, for example 12F. The same number feeds the 楼
            // label sent in click intents.
            holder.floorText.setText(reply.floor + "F");
            // When isLocalTime is set, postTimeFormat goes through AppUtils.formatRelativeTime;
            // otherwise it is shown exactly as stored.
            if (reply.isLocalTime) {
                holder.timeText.setText(AppUtils.formatRelativeTime(reply.postTimeFormat));
            } else {
                holder.timeText.setText(reply.postTimeFormat);
            }
            // Empty content still sets an empty string, so a recycled row does not show the
            // previous reply's text.
            if (!TextUtils.isEmpty(reply.content)) {
                holder.contentText.setText(EmojiSpanBuilder.build(context, reply.content, 14));
            } else {
                holder.contentText.setText("");
            }
            // Example: with 7 sub-comments collapsed, the first 3 are listed, the summary reads
            // 查看其它4条评论 and the toggle reads 更多4条回复>>. Expanded, all 7 are listed and the toggle
            // reads 收起<<. With 3 or fewer, all are listed and both the summary and the toggle are
            // hidden.
            if (reply.threadReplyList != null && reply.threadReplyList.size() > 0) {
                holder.contentFloorLayout.setVisibility(View.VISIBLE);
                List<ShowDetialCommentBO> listCm = new ArrayList<>();

                // 评论回复小于等于 3 条，全部显示
                if (reply.threadReplyList.size() <= 3) {
                    holder.appraiseOtherText.setVisibility(View.GONE);
                    holder.moreCommentLayout.setVisibility(View.GONE);
                    listCm.addAll(reply.threadReplyList);
                } else {
                    holder.appraiseOtherText.setVisibility(View.VISIBLE);
                    holder.appraiseOtherText.setText("查看其它" + (reply.threadReplyList.size() - previewCount) + "条评论");
                    holder.moreCommentLayout.setVisibility(View.VISIBLE);

                    // 展开显示全部回复
                    if (reply.isZhanKai == 1) {
                        holder.moreCommentText.setText("收起<<");
                        listCm.addAll(reply.threadReplyList);

                        // 折叠显示三条回复
                    } else {
                        holder.moreCommentText.setText("更多" + (reply.threadReplyList.size() - previewCount) + "条回复>>");
                        for (int i = 0; i < 3; i++) {
                            listCm.add(reply.threadReplyList.get(i));
                        }

                    }

                    // The label set just above is wrapped in an action-0 ReplyToggleSpan over its
                    // full length, so a tap anywhere on the text toggles the list. The shared
                    // touchListener shades the span on press and fires it on release.
                    SpannableStringBuilder ssb = new SpannableStringBuilder(holder.moreCommentText.getText().toString());
                    ssb.setSpan(new ReplyToggleSpan(reply, holder, 0, 0), 0, holder.moreCommentText.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.moreCommentText.setOnTouchListener(touchListener);
                    holder.moreCommentText.setText(ssb);
                    holder.moreCommentText.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                }
                // A new nested adapter over the chosen subset is built on every bind. The row's
                // holder is passed to it, so name spans and toggles act on this row.
                commentAdapter = new CommentListAdapter(context, listCm, reply, holder);
                holder.appraiseList.setAdapter(commentAdapter);
            } else {
                // With no sub-comments, the nested area and the toggle are both hidden.
                holder.contentFloorLayout.setVisibility(View.GONE);
                holder.moreCommentLayout.setVisibility(View.GONE);
            }

            //zan 点赞
            holder.goodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ShowPutianDetialActivityNew) context).supportReply(reply, holder.goodView);
                }
            });

            // The like state is set on every bind so a recycled row never shows another reply's
            // like. A tap on goodLayout hands the reply and goodView to
            // ShowPutianDetialActivityNew.supportReply.
            holder.goodView.setThumbUp(reply.is_support == 1, 0);


            // Both branches show support_num with a plus sign, for example "+12". Only the color
            // differs: blue when the current user has liked the reply, gray otherwise.
            if (reply.is_support == 1) {
                holder.goodCountText.setText("+" + reply.support_num);
                holder.goodCountText.setTextColor(Color.parseColor("#208BDD"));
            } else {
                holder.goodCountText.setText("+" + reply.support_num);
                holder.goodCountText.setTextColor(Color.parseColor("#777777"));
            }

        }
        return convertView;

    }

    /**
     * Lists one reply's sub-comments inside its row, each as one styled line of the form name,
     * optional 楼主 tag, full-width colon, message. Tapping a line opens the reply detail aimed at
     * that commenter; tapping the name opens their personal center. It reads louzhuId and
     * anonymousMode from the outer adapter. Its holder field is the outer row's ReplyViewHolder,
     * separate from the CommentViewHolder used inside getView.
     */
    class CommentListAdapter extends BaseAdapter {
        private Context context;
        private List<ShowDetialCommentBO> comments;

        private ShowDetialReplyBO parentReply;

        private ReplyViewHolder holder;

        public CommentListAdapter(Context context, List<ShowDetialCommentBO> comments,
                                  ShowDetialReplyBO parentReply, ReplyViewHolder holder) {
            this.context = context;
            this.comments = comments;
            this.parentReply = parentReply;
            this.holder = holder;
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
         * Null observers are ignored instead of being passed to the base class; unregistering does
         * the same.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            final ShowDetialCommentBO comment = comments.get(position);
            CommentViewHolder holder;
            if (convertView == null) {
                holder = new CommentViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.show_putian_detial_appraise_item, parent, false);
                holder.contentView = (TextViewFixTouchConsume) convertView.findViewById(R.id.floor_tv);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowPutianReplyListDetialActivityNew.class);
                    intent.putExtra("showDetialReplyBo", parentReply);
                    intent.putExtra("report_content", parentReply.content);
                    intent.putExtra("floorNumber", parentReply.floor + "楼");
                    intent.putExtra("isAnonymous", anonymousMode);
                    intent.putExtra("louzhu_id", louzhuId);
                    intent.putExtra("louceng_id", parentReply.userId);
                    intent.putExtra("reply_user_id", comment.reply_member_id);
                    intent.putExtra("replay_who", comment.reply_member_name);
                    intent.putExtra("isLouceng", false);
                    UiUtils.startIntentForResult((Activity) context, intent, 118);
                }
            });


            if (comment != null) {
                // Example: commenter "Tom" is the author, not anonymous, and writes "hi". text
                // becomes "Tom楼主：hi", with nickname_len 3, louzhuAppend1 3, louzhuAppend2 5,
                // comment_len1 5, append_len1 6, comment_lenSecond 6 and comment_len_end 8. The
                // spans below use these offsets.
                int nickname_len = 0;
                String text = "";

                // The anonymous author's name is replaced by the four-character label. If a name
                // is missing, nickname_len stays 0, so the name color and click spans cover no
                // characters.
                if (comment.reply_member_id == louzhuId && anonymousMode == 1) {
                    nickname_len = "匿名用户".length();
                    text = text + "匿名用户";
                } else {
                    if (!TextUtils.isEmpty(comment.reply_member_name)) {
                        nickname_len = comment.reply_member_name.length();
                        text = text + comment.reply_member_name;
                    }
                }


                // 评论楼主
                int louzhuAppend1 = 0;
                int louzhuAppend2 = 0;
                // 楼主 is appended only for the author, even when the author is anonymous. For
                // everyone else both offsets stay 0.
                if (comment.reply_member_id == louzhuId) {
                    louzhuAppend1 = text.length();
                    text = text + "楼主";
                    louzhuAppend2 = text.length();
                }

                int comment_len1 = text.length();
                // 评论
                text = text + "：";
                int append_len1 = text.length();
                int comment_lenSecond = 0;
                int comment_len_end = 0;
                // An empty message leaves both offsets at 0, which skips the emoji pass below.
                if (!TextUtils.isEmpty(comment.reply_message)) {
                    comment_lenSecond = text.length();
                    text = text + comment.reply_message;
                    comment_len_end = text.length();

                }

                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                ForegroundColorSpan fcspWhite = new ForegroundColorSpan(Color.parseColor("#333333"));
                ssb.setSpan(fcspWhite, 0, nickname_len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The name span uses action 1 with the commenter's id. Tapping the name opens
                // their personal center unless they are the anonymous author.
                ssb.setSpan(new ReplyToggleSpan(parentReply, this.holder, 1, comment.reply_member_id), 0, nickname_len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                // 楼主标签
                Drawable drawable = context.getResources().getDrawable(R.drawable.reply_louzhu);
                // The drawable needs bounds before an ImageSpan can draw it. The span then draws
                // the tag image in place of the two 楼主 characters. For a non-author both offsets
                // are 0, so the span covers nothing.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                ImageSpan imgSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                ssb.setSpan(imgSpan, louzhuAppend1, louzhuAppend2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


                fcspWhite = new ForegroundColorSpan(Color.parseColor("#333333"));
                // Colors only the colon between the name part and the message.
                ssb.setSpan(fcspWhite, comment_len1, append_len1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                if (comment_lenSecond < comment_len_end) {
                    EmojiSpanBuilder.applyEmojiSpans(context, ssb, comment.reply_message, 15);
                }

                // Presses on the name span go through the shared touchListener, the same listener
                // used by the toggle label.
                holder.contentView.setOnTouchListener(touchListener);
                holder.contentView.setText(ssb);
                holder.contentView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
            }
            return convertView;
        }
    }

    /**
     * 展开-查看用户 Span
     */
    private class ReplyToggleSpan extends ClickableSpan {
        private ShowDetialReplyBO reply;
        private ReplyViewHolder holder;

        //0 展开/收起回复
        //1 查看用户
        private int userId;
        private int action;

        /**
         * Action 0 expands or collapses this reply's sub-comments and ignores userId. Action 1
         * opens the personal center of userId. holder must be the row that displays reply.
         */
        public ReplyToggleSpan(ShowDetialReplyBO reply, ReplyViewHolder holder, int action, int userId) {
            this.reply = reply;
            this.holder = holder;
            this.action = action;
            this.userId = userId;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces the default link styling without calling super, so the span text gets
            // neither an underline nor the link color.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Intent intent;
            switch (action) {
                case 0:
                    List<ShowDetialCommentBO> list = new ArrayList<>();
                    // State is stored on the reply itself, so a later getView of this row reads
                    // the same isZhanKai. Example with 7 items: expanding lists all 7 under 收起<<,
                    // and collapsing lists items 0 to 2 under 更多4条回复>>.
                    if (reply.isZhanKai == 0) {
                        holder.moreCommentText.setText("收起<<");
                        reply.isZhanKai = 1;
                        list.addAll(reply.threadReplyList);
                    } else {
                        holder.moreCommentText.setText("更多" + (reply.threadReplyList.size() - previewCount) + "条回复>>");
                        reply.isZhanKai = 0;
                        for (int i = 0; i < previewCount; i++) {
                            list.add(reply.threadReplyList.get(i));
                        }
                    }

                    // setText with a plain string above dropped any span, so the new label is
                    // wrapped in a fresh action-0 span.
                    SpannableStringBuilder ssb = new SpannableStringBuilder(holder.moreCommentText.getText().toString());
                    ssb.setSpan(new ReplyToggleSpan(reply, holder, 0, 0), 0, holder.moreCommentText.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.moreCommentText.setOnTouchListener(touchListener);
                    holder.moreCommentText.setText(ssb);
                    holder.moreCommentText.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

                    // The nested list gets a new adapter over the new subset; the previous adapter
                    // is not notified.
                    commentAdapter = new CommentListAdapter(context, list, reply, holder);
                    holder.appraiseList.setAdapter(commentAdapter);
                    break;
                case 1:
                    // Uses the same anonymity guard as the avatar and name clicks in getView.
                    if (userId != louzhuId || anonymousMode != 1) {
                        App.centerDetailOpened = false;
                        intent = new Intent(context, PersonalCenterMainActivity.class);
                        intent.putExtra("member_id", userId);
                        UiUtils.startIntent((Activity) context, intent);
                    }
                    break;

            }
        }
    }

    /**
     * One listener is shared by every text view. On ACTION_DOWN it finds the span under the touch
     * point and shades it gray. On UP or CANCEL it removes the shading, and on UP it fires that span. The
     * span and flag fields are shared state across views.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // span is the ReplyToggleSpan found under the last ACTION_DOWN, and flag records whether
        // that press landed on text. Both are reset after every UP or CANCEL.
        private ReplyToggleSpan span;
        private boolean flag = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // v is cast without a check. The listener is only ever attached to the toggle label
            // and sub-comment lines, which are text views.
            TextView widget = (TextView) v;
            Layout layout = widget.getLayout();

            if (layout != null) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Maps the touch to a character offset: first the line at y, then the character
                // nearest x on that line.
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // The shading is added to or removed from s, and then applied with setText, so the
                // view shows the change.
                SpannableString s = SpannableString.valueOf(widget.getText());

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (s != null) {
                            ReplyToggleSpan[] link = s.getSpans(0, s.length(),
                                    ReplyToggleSpan.class);
                            int start = 0;
                            int end = 0;
                            // Cleared on every press so that a span from an earlier press cannot
                            // fire.
                            this.span = null;
                            flag = false;

                            for (ReplyToggleSpan span : link) {
                                int spanStart = s.getSpanStart(span);
                                int spanEnd = s.getSpanEnd(span);
                                // Both ends are inclusive, so a touch at the offset just past a
                                // span still matches. For example, with a span from 0 to 7, an
                                // offset of 7 is a hit.
                                if (spanStart <= off && off <= spanEnd) {
                                    start = spanStart;
                                    end = spanEnd;
                                    this.span = span;
                                    flag = true;
                                    break;
                                }
                            }
                            // 判断 点击文字就有响应
                            float width = layout.getLineWidth(line);
                            // The nearest-character offset matches even for touches in the empty
                            // space right of the text. A press counts only while x lies within the
                            // line's drawn width, so a tap past the end of 收起<< is ignored.
                            flag = flag && (width >= x);
                            if (flag) {
                                BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(
                                        Color.GRAY);
                                s.setSpan(backgroundColorSpan, start, end,
                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                widget.setText(s);
                            }
                            // Returning true on a hit claims the gesture. Returning false lets the
                            // TextView's own touch handling, including its movement method,
                            // process the press.
                            return flag;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (s != null) {
                            // Removes every background span in the text, not only the one added on
                            // ACTION_DOWN.
                            BackgroundColorSpan[] link = s.getSpans(0,
                                    s.length(), BackgroundColorSpan.class);
                            for (BackgroundColorSpan span : link) {
                                s.removeSpan(span);
                            }
                            widget.setText(s);
                            // The span fires only on UP after a hit, and is then cleared so that a
                            // later UP or CANCEL cannot fire it again.
                            boolean handled = span != null && flag && event.getAction() == MotionEvent.ACTION_UP;
                            if (handled) {
                                span.onClick(v);
                            }
                            span = null;
                            flag = false;
                            // Consumed when the span fired, so the movement method does not click it again.
                            return handled;
                        }
                        break;
                }
            } else {
                // With no layout yet, hit-testing is skipped, but the release still clears the
                // shading and, on UP after a hit, fires the pressed span.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DebugLogger.error("MimeShareAdapter", "event.getAction() === error " + event.getAction());
                    // Without a layout, no offset can be computed, so only the release cleanup
                    // runs here.
                    SpannableString s = SpannableString.valueOf(widget.getText());
                    if (s != null) {
                        BackgroundColorSpan[] link = s.getSpans(0,
                                s.length(), BackgroundColorSpan.class);
                        for (BackgroundColorSpan span : link) {
                            s.removeSpan(span);
                        }
                        widget.setText(s);
                        if (span != null && flag && event.getAction() == MotionEvent.ACTION_UP) {
                            span.onClick(v);
                        }
                        span = null;
                        flag = false;
                    }
                }
            }

            // Any other action, such as a move, and an ACTION_DOWN with no layout reach this
            // point. Both return false, so the TextView handles them itself.
            return false;
        }
    };


    /**
     * Holds the single text view of one sub-comment line.
     */
    public static class CommentViewHolder {
        public TextViewFixTouchConsume contentView;
    }
}
