/*
 * Binds a post's floor replies to rows with an avatar, name, badges, floor number, time, content
 * and a nested list of sub-comments. The nested list shows every sub-comment when there are at
 * most two, or when the reply's isZhanKai flag is 1; otherwise it shows the first two. getView
 * builds a ReplyCommentAdapter for each row from that slice. ReplyExpandSpan is placed on the
 * more/collapse text and on sub-comment names: it either flips isZhanKai and swaps in a new nested
 * adapter, or opens a member page. A single shared touchListener drives those spans: it records
 * and highlights the span under ACTION_DOWN and clicks it on ACTION_UP. louzhuId and anonymous
 * come from setLouzhuInfo; rows bound before that call see both as 0.
 */
package com.calmevio.putianapp.activity.showputian;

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
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.model.ShowDetialCommentBO;
import com.calmevio.putianapp.model.ShowDetialReplyBO;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.views.ExpandListView;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.TextViewFixTouchConsume;
import com.calmevio.putianapp.widget.CircularImage;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.a_2;

public class ShowPutianReplyAdapter extends BaseAdapter {

    /**
     * Points at the nested adapter most recently created, either by getView or by a span click.
     * Each row keeps its own nested adapter through setAdapter.
     */
    private ReplyCommentAdapter commentAdapter;

    private a_2 imageLoader;
    private List<ShowDetialReplyBO> replies;
    private Context context;

    // 楼主相关
    private int louzhuId;
    /**
     * 0 shows the host badges. Any other value hides them, and the value is passed on to the
     * detail screen as isAnonymous.
     */
    private int anonymous = 0;// 0为不匿名（显示楼主标签）

    public ShowPutianReplyAdapter(Context context, List<ShowDetialReplyBO> replies) {
        this.replies = replies;
        this.context = context;
        imageLoader = a_2.a(context)
                .a(R.drawable.loding)
                .b(R.drawable.loding);
    }

    /**
     * Only stores the values and does not redraw. Rows already on screen keep their badges until
     * they are bound again.
     */
    public void setLouzhuInfo(int userId, int anonymous) {
        this.louzhuId = userId;
        this.anonymous = anonymous;

    }

    @Override
    public int getCount() {
        // There is no null check here, so the list given to the constructor must be non-null.
        return replies.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewgroup) {
        final ShowDetialReplyBO reply = replies.get(i);

        ReplyViewHolder holder;
        if (view == null) {
            holder = new ReplyViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.show_putian_detial_list_item, viewgroup, false);

            holder.userAvatar = (CircularImage) view.findViewById(R.id.user_iv);
            holder.usernameText = (TextView) view.findViewById(R.id.username_tv);
            holder.hostIcon = (ImageView) view.findViewById(R.id.host_iv);
            holder.levelLayout = (LinearLayout) view.findViewById(R.id.layout_level);
            holder.floorText = (TextView) view.findViewById(R.id.floor_tv);
            holder.timeText = (TextView) view.findViewById(R.id.contenttime_tv);
            holder.contentText = (TextView) view.findViewById(R.id.content_tv);

            holder.commentLine = (ImageView) view.findViewById(R.id.comment_line);
            holder.appraiseList = (ExpandListView) view.findViewById(com.calmevio.putianapp.R.id.appraise_list);

            holder.moreCommentLayout = (RelativeLayout) view.findViewById(R.id.morecomment_layout);
            holder.moreCommentText = (TextViewFixTouchConsume) view.findViewById(com.calmevio.putianapp.R.id.morecomment_tv);

            holder.crownIcon = (ImageView) view.findViewById(R.id.ic_huangguan);
            view.setTag(holder);
        } else {
            holder = (ReplyViewHolder) view.getTag();
        }

        // A row tap opens the floor's detail screen, aimed at a reply to the floor's own author.
        // isLouceng true marks the target as the floor itself, and request code 118 is what the
        // Activity gets back in its result callback.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, ShowPutianReplyListDetialActivity.class);
                intent.putExtra("showDetialReplyBo", reply);
                intent.putExtra("report_content", reply.content);
                intent.putExtra("floorNumber", reply.floor + "楼");
                intent.putExtra("isAnonymous", anonymous);
                intent.putExtra("louzhu_id", louzhuId);// 楼主id
                intent.putExtra("louceng_id", reply.userId);// 楼层id
                intent.putExtra("reply_user_id", reply.userId);// 回复id
                intent.putExtra("replay_who", reply.userName);
                intent.putExtra("isLouceng", true);// 是楼层
                UiUtils.startIntentForResult((Activity) context, intent, 118);
            }
        });

        if (reply != null) {

            imageLoader.a(holder.userAvatar, reply.userAvatar);
            // App.centerDetailOpened is reset before the member page is opened. The username click
            // below does the same thing for the same member id.
            holder.userAvatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    App.centerDetailOpened = false;
                    Intent intent = new Intent(context, ShowPutianPersonalCenterActivity.class);
                    intent.putExtra("member_id", reply.userId);
                    UiUtils.startIntent((Activity) context, intent);
                }
            });

            holder.usernameText.setText(reply.userName);
            // is_fans 1 shows the crown image from fans_pic and a gold name colour. The else
            // branch resets both, which a recycled row needs.
            if (reply.is_fans == 1) {
                holder.crownIcon.setVisibility(View.VISIBLE);
                imageLoader.a(holder.crownIcon, reply.fans_pic);
                holder.usernameText.setTextColor(Color.parseColor("#ffc70a"));
            } else {
                holder.crownIcon.setVisibility(View.GONE);
                holder.usernameText.setTextColor(Color.parseColor("#555555"));
            }

            // The host badge needs both a match with louzhuId and anonymous 0. For example, with
            // louzhuId 42, reply.userId 42 and anonymous 1, the badge is hidden.
            if (reply.userId == louzhuId && anonymous == 0) {
                holder.hostIcon.setVisibility(View.VISIBLE);
            } else {
                holder.hostIcon.setVisibility(View.GONE);
            }

            // Clearing first stops a recycled row from piling up icons from earlier entries. Level
            // strings 1, 2 and 3 map to the star, moon and sun drawables. Any other string still
            // adds an ImageView, but with no background.
            holder.levelLayout.removeAllViews();
            if (reply.userLevel == null || reply.userLevel.size() <= 0) {
                holder.levelLayout.setVisibility(View.GONE);
            } else {
                holder.levelLayout.setVisibility(View.GONE);
                for (int index3 = 0; index3 < reply.userLevel.size(); index3++) {
                    ImageView imageView = new ImageView(context);
                    if (reply.userLevel.get(index3).level.equals("1")) {
                        imageView.setBackgroundResource(R.drawable.star);
                    } else if (reply.userLevel.get(index3).level.equals("2")) {
                        imageView.setBackgroundResource(R.drawable.member_moon);
                    } else if (reply.userLevel.get(index3).level.equals("3")) {
                        imageView.setBackgroundResource(R.drawable.member_sun);
                    }
                    holder.levelLayout.addView(imageView);
                }
            }

            holder.usernameText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    App.centerDetailOpened = false;
                    Intent intent = new Intent(context, ShowPutianPersonalCenterActivity.class);
                    intent.putExtra("member_id", reply.userId);
                    UiUtils.startIntent((Activity) context, intent);

                }
            });

            holder.floorText.setText(reply.floor + "楼");// 楼层

            // For isLocalTime entries, postTimeFormat is passed through
            // AppUtils.formatRelativeTime. Other entries show the string as given.
            if (reply.isLocalTime) {
                holder.timeText.setText(AppUtils.formatRelativeTime(reply.postTimeFormat));
            } else {
                holder.timeText.setText(reply.postTimeFormat);// 时间
            }

            holder.contentText.setText(reply.content);

            // With one or two sub-comments, all are shown and the more link is hidden. With three
            // or more, isZhanKai picks either all of them or the first two. For example, five
            // collapsed sub-comments give the link text 更多3条回复>> and list two entries.
            if (reply.threadReplyList != null && reply.threadReplyList.size() > 0) {
                holder.commentLine.setVisibility(View.VISIBLE);
                holder.appraiseList.setVisibility(View.VISIBLE);
                List<ShowDetialCommentBO> replyList = new ArrayList<>();

                // 如果回复数小于3条，全部显示出来
                if (reply.threadReplyList.size() <= 2) {
                    holder.moreCommentLayout.setVisibility(View.GONE);
                    replyList.addAll(reply.threadReplyList);
                } else {
                    // 如果回复数大于2条，
                    holder.moreCommentLayout.setVisibility(View.VISIBLE);
                    // 按是否展开标记显示
                    if (reply.isZhanKai == 1) {
                        holder.moreCommentText.setText("收起<<");
                        replyList.addAll(reply.threadReplyList);
                    } else {
                        holder.moreCommentText.setText("更多" + (reply.threadReplyList.size() - 2) + "条回复>>");
                        for (int index2 = 0; index2 < 2; index2++) {
                            replyList.add(reply.threadReplyList.get(index2));
                        }
                    }

                    // The link text is rebuilt with a type 0 ReplyExpandSpan over its whole
                    // length, so that the shared touchListener finds a span wherever the text is
                    // pressed.
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(holder.moreCommentText.getText().toString());
                    spannableStringBuilder.setSpan(new ReplyExpandSpan(reply, holder, 0, 0), 0, holder.moreCommentText.getText().toString().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The touch listener, the spanned text and the movement method are set
                    // together, in the same order the span's own onClick uses when it rebuilds
                    // this link.
                    holder.moreCommentText.setOnTouchListener(touchListener);
                    holder.moreCommentText.setText(spannableStringBuilder);
                    holder.moreCommentText.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                }

                // A new nested adapter is created on every bind. It holds this reply and this
                // holder, so that its name spans act on this same row.
                commentAdapter = new ReplyCommentAdapter(context, replyList, reply, holder);
                holder.appraiseList.setAdapter(commentAdapter);
            } else {
                holder.commentLine.setVisibility(View.GONE);
                holder.appraiseList.setVisibility(View.GONE);
                holder.moreCommentLayout.setVisibility(View.GONE);
            }
        }

        return view;
    }

    public static class ReplyViewHolder {
        public CircularImage userAvatar;
        public TextView usernameText;
        public ImageView hostIcon;// 楼主
        public ImageView crownIcon;// 状元
        public LinearLayout levelLayout;// 等级
        public TextView floorText;
        public TextView timeText;
        public TextView contentText;

        public ImageView commentLine;
        public ExpandListView appraiseList;

        public RelativeLayout moreCommentLayout;
        public TextViewFixTouchConsume moreCommentText;// 更多评论
    }

    /**
     * Lists one floor's sub-comments. As an inner class, it reads the outer louzhuId and anonymous
     * at bind time and at tap time.
     */
    class ReplyCommentAdapter extends BaseAdapter {

        private Context context;
        private List<ShowDetialCommentBO> replies;
        private ShowDetialReplyBO reply;

        private ReplyViewHolder holder;

        public ReplyCommentAdapter(Context context, List<ShowDetialCommentBO> replies, ShowDetialReplyBO reply, ReplyViewHolder holder) {
            super();
            this.context = context;
            this.replies = replies;
            this.reply = reply;
            this.holder = holder;
        }

        @Override
        public int getCount() {
            return replies.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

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
        public View getView(int i, View view, ViewGroup viewgroup) {
            // This local reply is the sub-comment. The enclosing floor is reached through
            // ReplyCommentAdapter.this.reply, and the click listener uses both.
            final ShowDetialCommentBO reply = replies.get(i);

            CommentTextHolder holder;
            if (view == null) {
                holder = new CommentTextHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.show_putian_detial_appraise_item, viewgroup, false);
                holder.contentText = (TextViewFixTouchConsume) view.findViewById(R.id.floor_tv);
                view.setTag(holder);
            } else {
                holder = (CommentTextHolder) view.getTag();
            }

            // A sub-comment tap opens the floor's detail screen with the floor's data, but aims
            // the reply at the sub-comment's author, with isLouceng false.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, ShowPutianReplyListDetialActivity.class);
                    intent.putExtra("showDetialReplyBo", ReplyCommentAdapter.this.reply);
                    intent.putExtra("report_content", ReplyCommentAdapter.this.reply.content);
                    intent.putExtra("floorNumber", ReplyCommentAdapter.this.reply.floor + "楼");
                    intent.putExtra("isAnonymous", anonymous);
                    intent.putExtra("louzhu_id", louzhuId);// 楼主id
                    intent.putExtra("louceng_id", ReplyCommentAdapter.this.reply.userId);// 楼层id
                    intent.putExtra("reply_user_id", reply.reply_member_id);// 回复id
                    intent.putExtra("replay_who", reply.reply_member_name);
                    intent.putExtra("isLouceng", false);// 是楼层
                    UiUtils.startIntentForResult((Activity) context, intent, 118);
                }
            });

            if (reply != null) {

                SpannableStringBuilder spannableStringBuilder;

                String bgLightColor = "#999999";

                // 回复者名字
                String replyName = "";
                // The text is built piece by piece while the offsets for each span are recorded.
                // For example, name Amy, author label, message hi and time 10:00 give
                // Amy楼主：hi\t10:00, with the name at 0–3, the label at 3–5 and the time at 9–14.
                int replyNameStart = 0;
                int replyNameEnd = 0;
                if (!TextUtils.isEmpty(reply.reply_member_name)) {
                    replyNameStart = 0;
                    replyName = reply.reply_member_name;
                    replyNameEnd = replyName.length();
                }
                // 楼主标记
                int louzhuLabelStart = 0;
                int louzhuLabelEnd = 0;

                // The two characters 楼主 are placeholder text that the ImageSpan below covers with
                // the reply_louzhu drawable. Their offsets are measured before and after the
                // append.
                if (reply.reply_member_id == louzhuId && anonymous == 0) {
                    louzhuLabelStart = replyName.length();
                    replyName = replyName + "楼主";
                    louzhuLabelEnd = replyName.length();
                }
                // 回复者＋楼主＋回复内容
                if (!TextUtils.isEmpty(reply.reply_message)) {
                    replyName = replyName + "：";
                    replyName = replyName + reply.reply_message;
                }
                // 回复时间
                int replyDatelineStart = 0;
                int replyDatelineEnd = 0;
                // A tab separates the time from the text before it. The time's start offset is
                // taken after the tab, so the grey colour covers only the time.
                if (!TextUtils.isEmpty(reply.reply_dateline)) {
                    replyName = replyName + "\t";
                    replyDatelineStart = replyName.length();
                    if (reply.isLocal) {
                        replyName = replyName + AppUtils.formatRelativeTime(reply.reply_dateline);
                    } else {
                        replyName = replyName + reply.reply_dateline;
                    }
                    replyDatelineEnd = replyName.length();
                }

                // When a part is missing, its start and end both stay 0, and its span covers no
                // characters.
                spannableStringBuilder = new SpannableStringBuilder(replyName);

                // 回复者名字
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#3c99df")), replyNameStart, replyNameEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // 回复者名字
                spannableStringBuilder.setSpan(new ReplyExpandSpan(ReplyCommentAdapter.this.reply, ReplyCommentAdapter.this.holder, 1, reply.reply_member_id),
                        replyNameStart, replyNameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // ImageSpan draws using the drawable's bounds, so the bounds are set to the
                // intrinsic size; without this the image would have no size.
                Drawable loudzhu = context.getResources().getDrawable(R.drawable.reply_louzhu);
                loudzhu.setBounds(0, 0, loudzhu.getIntrinsicWidth(), loudzhu.getIntrinsicHeight());
                spannableStringBuilder.setSpan(new ImageSpan(loudzhu, ImageSpan.ALIGN_BASELINE), louzhuLabelStart, louzhuLabelEnd,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                // 回复时间
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(bgLightColor)), replyDatelineStart,
                        replyDatelineEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The same shared touch listener as the more link, so a press on the name finds
                // its type 1 span and fires it on release.
                holder.contentText.setOnTouchListener(touchListener);
                holder.contentText.setText(spannableStringBuilder);
                holder.contentText.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

            }
            return view;
        }

    }

    public static class CommentTextHolder {
        public TextViewFixTouchConsume contentText;
    }

    /**
     * Type 0 toggles how much of the floor's sub-comment list is shown. Type 1 opens the page of
     * the member whose id is in userId.
     */
    private class ReplyExpandSpan extends ClickableSpan {

        private ShowDetialReplyBO reply;
        private ReplyViewHolder holder;
        private int userId;
        private int type;

        /**
         * 0 展开或更多 1点击回复者名字
         * 
         * @param reply
         * @param holder
         * @param type
         * @param userId
         */
        public ReplyExpandSpan(ShowDetialReplyBO reply, ReplyViewHolder holder, int type, int userId) {
            this.reply = reply;
            this.holder = holder;
            this.type = type;
            this.userId = userId;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // Overriding without calling super skips ClickableSpan's default link colour and
            // underline. The text therefore keeps the colours set by the other spans.
            paint.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {

            if (type == 1) {
                App.centerDetailOpened = false;
                Intent intent = new Intent(context, ShowPutianPersonalCenterActivity.class);
                intent.putExtra("member_id", userId);
                UiUtils.startIntent((Activity) context, intent);
            } else {

                // Flipping isZhanKai on the shared reply object keeps the expand state when the
                // row is bound again, because getView reads the same flag. The collapse branch
                // reads the first two entries, which exist because this link is shown only when
                // there are three or more.
                List<ShowDetialCommentBO> replies = new ArrayList<>();

                // 切换是否展开标记数字
                if (reply.isZhanKai == 0) {

                    holder.moreCommentText.setText("收起<<");
                    reply.isZhanKai = 1;

                    replies.addAll(reply.threadReplyList);
                } else {
                    holder.moreCommentText.setText("更多" + (reply.threadReplyList.size() - 2) + "条回复>>");
                    reply.isZhanKai = 0;

                    for (int index2 = 0; index2 < 2; index2++) {
                        replies.add(reply.threadReplyList.get(index2));
                    }
                }

                // The link text was just changed, so a fresh type 0 span is laid over it. The
                // nested list is then replaced with the newly chosen slice.
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(holder.moreCommentText.getText().toString());
                spannableStringBuilder.setSpan(new ReplyExpandSpan(reply, holder, 0, 0), 0, holder.moreCommentText.getText().toString()
                        .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.moreCommentText.setOnTouchListener(touchListener);
                holder.moreCommentText.setText(spannableStringBuilder);
                holder.moreCommentText.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

                commentAdapter = new ReplyCommentAdapter(context, replies, reply, holder);
                holder.appraiseList.setAdapter(commentAdapter);
            }

        }
    }

    /**
     * One listener shared by all rows. The pressed span is stored on ACTION_DOWN and clicked on
     * ACTION_UP only; a cancelled gesture just clears it.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        // These two fields carry state from ACTION_DOWN to the matching up or cancel event. Both
        // are reset once that event has been handled.
        private boolean spanHit = false;// 是否点中了Span
        private ReplyExpandSpan pressedSpan;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Layout layout;
            TextView widget = (TextView) v;

            layout = widget.getLayout();

            // Without a layout, the touch cannot be mapped to a character. Only cleanup runs:
            // highlights are removed, a span recorded earlier is clicked on ACTION_UP, and the
            // state is cleared.
            if (layout == null) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    DebugLogger.error("MimeShareAdapter", "event.getAction() === error " + event.getAction());
                    SpannableString spans = SpannableString.valueOf(((TextView) v).getText());
                    if (spans != null) {
                        BackgroundColorSpan[] backgroundColorSpans = spans.getSpans(0, spans.length(), BackgroundColorSpan.class);
                        for (BackgroundColorSpan span : backgroundColorSpans)
                            spans.removeSpan(span);
                        ((TextView) v).setText(spans);
                        if (event.getAction() == MotionEvent.ACTION_UP && spanHit && null != pressedSpan) {
                            pressedSpan.onClick(v);
                        }
                        pressedSpan = null;
                        spanHit = false;
                    }
                }
                return false;
            }

            int x = (int) event.getX();
            int y = (int) event.getY();
            // Maps the touch to a character: the line comes from y, then the nearest offset in
            // that line comes from x.
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            TextView textView = (TextView) v;
            SpannableString spans = SpannableString.valueOf(textView.getText());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (spans != null) {
                        ReplyExpandSpan[] spanArray = spans.getSpans(0, spans.length(), ReplyExpandSpan.class);
                        int start = 0;
                        int end = 0;
                        for (ReplyExpandSpan span : spanArray) {
                            int spanStart = spans.getSpanStart(span);
                            int spanEnd = spans.getSpanEnd(span);
                            // Both ends count as a hit, so a touch on the offset just after a
                            // span's last character still selects that span.
                            if (spanStart <= off && off <= spanEnd) {// 如果在范围内
                                start = spanStart;
                                end = spanEnd;
                                pressedSpan = span;
                                spanHit = true;
                                break;
                            }
                        }
                        // 如点中Span且范围在Span区域内则进行区域背景高亮,否则不进行背景高亮
                        if (spanHit = (spanHit & (layout.getLineWidth(line) >= x))) {
                            // A gray background marks the pressed span; up or cancel removes it.
                            spans.setSpan(new BackgroundColorSpan(Color.GRAY), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            textView.setText(spans);
                        }
                    }
                    // On a miss, false is returned, so the TextView's own touch handling still
                    // sees the press.
                    return spanHit;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (spans != null) {
                        BackgroundColorSpan[] backgroundColorSpans = spans.getSpans(0, spans.length(), BackgroundColorSpan.class);
                        for (BackgroundColorSpan span : backgroundColorSpans)
                            spans.removeSpan(span);
                        // The text is reset before the click fires, because a type 0 click
                        // replaces the link text itself and must not be overwritten afterwards.
                        textView.setText(spans);
                        boolean handled = event.getAction() == MotionEvent.ACTION_UP && spanHit && null != pressedSpan;
                        if (handled) {
                            pressedSpan.onClick(v);
                        }
                        pressedSpan = null;
                        spanHit = false;
                        // Consumed when the span fired, so the movement method does not click it again.
                        return handled;
                    }
                    break;

                default:
                    break;
            }

            return false;
        }

    };

}
