/*
 * Binds a list of OnlineStoreReplyBO objects to floor rows, each showing avatar, name, floor
 * label, time, emoji-rendered content and a nested ExpandListView of sub-replies fed by the inner
 * AppraiseAdapter. A floor with more than two sub-replies shows only the first two plus a toggle
 * label. ToggleSpan, in mode 0, flips reply.isZhanKai and rebuilds that row's nested adapter; in
 * mode 1 it opens a member's personal center. One shared touch listener grays out the ToggleSpan
 * under the finger and fires it on release. setLouzhuInfo should be called before binding, since
 * louzhuId and status decide where the host marks appear.
 */
package com.calmevio.putianapp.activity.onlinestore;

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
import com.calmevio.putianapp.activity.personalcenter.PersonalCenterMainActivity;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.model.OnlineStoreReplyBO;
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.views.ExpandListView;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.TextViewFixTouchConsume;
import com.calmevio.putianapp.widget.CircularImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a reference to the caller's list rather than a copy. getCount reads its size on every
 * call, so a change to that list shows after notifyDataSetChanged.
 */
public class OnlineStoreReplyAdapter extends BaseAdapter {
    private List<OnlineStoreReplyBO> replies;
    private Context context;
    /**
     * louzhuId and status stay 0 until setLouzhuInfo is called. Both adapters compare them against
     * member ids to decide whether to show a host mark.
     */
    private int louzhuId;
    private int status;
    /**
     * Overwritten by every bind of a row that has sub-replies and by every mode 0 toggle, so it
     * only holds the most recently built nested adapter.
     */
    private AppraiseAdapter appraiseAdapter;

    /**
     * Shared by every moreText and sub-reply TextView, so toggle and pressed are one state for all
     * of them. This works because a down sets the state and an up or cancel clears it, with one
     * gesture at a time.
     */
    private View.OnTouchListener spanTouchListener = new View.OnTouchListener() {
        private ToggleSpan toggle = null;
        private boolean pressed = false;

        @Override
        public boolean onTouch(View widget, MotionEvent m) {
            // getLayout returns null until the TextView has been laid out, so offsets cannot be
            // computed yet.
            Layout layout = ((TextView) widget).getLayout();

            // With no layout yet the offset cannot be computed, so only up and cancel are handled:
            // the highlight is cleared and a span pressed on an earlier down still fires on up. The
            // event is never consumed in this branch.
            if (layout == null) {
                boolean result = false;
                if (m.getAction() == MotionEvent.ACTION_UP ||
                        m.getAction() == MotionEvent.ACTION_CANCEL) {
                    DebugLogger.error("MimeShareAdapter", "event.getAction() === error " + m.getAction());
                    // The highlight removal goes through setText, so the view shows the change
                    // whether valueOf returned the view's own text or a copy of it.
                    SpannableString text = SpannableString.valueOf(((TextView) widget).getText());

                    if (text != null) {
                        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
                        for (BackgroundColorSpan span : spans) {

                            text.removeSpan(span);
                        }

                        ((TextView) widget).setText(text);

                        // The span fires only on up after a press on it; a cancel just clears
                        // the press.
                        if (toggle != null && pressed && m.getAction() == MotionEvent.ACTION_UP) {
                            toggle.onClick(widget);
                        }
                        toggle = null;
                        pressed = false;
                    }
                }
                return result;
            }

            // Maps the touch y to a line and the touch x to a character offset on that line. A
            // touch past the last glyph still maps to the line's end offset, which is why the line
            // width is checked below.
            int position = layout.getOffsetForHorizontal(layout.getLineForVertical((int) m.getY()), (int) m.getX());

            TextView content = (TextView) widget;


            SpannableString text = SpannableString.valueOf(content.getText());

            switch (m.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (text != null) {
                        // Only ToggleSpans are searched, and the press state is reset first so a
                        // miss leaves nothing armed from an earlier gesture.
                        ToggleSpan[] spans = text.getSpans(0, text.length(), ToggleSpan.class);
                        toggle = null;
                        pressed = false;

                        int start = 0;
                        int end = 0;

                        for (ToggleSpan span : spans) {
                            int spanStart = text.getSpanStart(span);
                            int spanEnd = text.getSpanEnd(span);

                            // Both ends are inclusive, and the first match wins. For example, with
                            // a name span over 0..4 and a touch mapped to offset 4, the touch
                            // still counts as a hit on the name.
                            if (spanStart <= position && spanEnd >= position) {
                                start = spanStart;
                                end = spanEnd;
                                toggle = span;
                                pressed = true;
                                break;
                            }
                        }

                        // Example: the line is 180 px wide and the touch is at x 200. The press is
                        // dropped and false is returned, so the event reaches the TextView and the
                        // row instead.
                        int line = layout.getLineForVertical((int) m.getY());
                        float lineWith = layout.getLineWidth(line);
                        int x = (int) m.getX();

                        // a touch beyond the end of the line does not count as a hit
                        pressed = lineWith >= x & pressed;

                        // The gray background covers exactly the hit span's range. It stays in
                        // place through moves until an up or cancel strips every
                        // BackgroundColorSpan.
                        if (pressed) {
                            text.setSpan(new BackgroundColorSpan(Color.GRAY), start, end,
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            content.setText(text);
                        }


                    }

                    // Returning true keeps the down from the TextView's own onTouchEvent.
                    // Returning false lets the view and its movement method handle it as usual.
                    return pressed;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (text != null) {
                        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
                        for (BackgroundColorSpan span : spans) {

                            text.removeSpan(span);
                        }

                        ((TextView) widget).setText(text);

                        // The span fires only on up after a press on it; a cancel just clears
                        // the press.
                        boolean handled = toggle != null && pressed && m.getAction() == MotionEvent.ACTION_UP;
                        if (handled) {
                            toggle.onClick(widget);
                        }
                        toggle = null;
                        pressed = false;
                        // Consumed when the span fired, so the movement method does not click it again.
                        return handled;
                    }
            }

            // Moves and any other actions are not consumed and leave the press state and highlight
            // unchanged.
            return false;
        }
    };

    /**
     * Until setLouzhuInfo is called, louzhuId and status are both 0, so the host icon shows for
     * any reply whose member_id is 0.
     */
    public OnlineStoreReplyAdapter(Context context, List<OnlineStoreReplyBO> replies) {
        super();
        this.replies  = replies;
        this.context = context;
    }

    /**
     * Does not call notifyDataSetChanged; the new values apply from the next getView.
     */
    public void setLouzhuInfo(int id, int status) {
        this.louzhuId = id;
        this.status = status;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the reply, so callers needing the reply must index the
        // list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final OnlineStoreReplyBO reply = replies.get(position);

        ReplyViewHolder holder;

        // The views are looked up once per inflated row and cached in the row's tag. A recycled
        // row reuses its holder, so every bind must reset each view it touches.
        if (convertView == null) {
            holder = new ReplyViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.onlinestore_activities_detial_list_item, parent, false);
            holder.avatar = (CircularImage) convertView.findViewById(R.id.user_iv);
            holder.username = (TextView) convertView.findViewById(R.id.username_tv);
            holder.hostIcon = (ImageView) convertView.findViewById(R.id.host_iv);
            holder.levelLayout = (LinearLayout) convertView.findViewById(R.id.layout_level);
            holder.floorText = (TextView) convertView.findViewById(R.id.floor_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.contenttime_tv);
            holder.contentText = (TextView) convertView.findViewById(R.id.content_tv);
            holder.dividerLine = (ImageView) convertView.findViewById(R.id.comment_line);
            holder.appraiseList = (ExpandListView) convertView.findViewById(R.id.appraise_list);
            holder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.morecomment_layout);
            holder.moreText = (TextViewFixTouchConsume) convertView.findViewById(R.id.morecomment_tv);
            holder.crownIcon = (ImageView) convertView.findViewById(R.id.ic_huangguan);

            convertView.setTag(holder);
        } else {
            holder = (ReplyViewHolder) convertView.getTag();
        }

        // pass this item to OnlineStoreActivitiesDetailReplyActivity
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the reply screen for the floor itself. isLouceng is true and reply_user_id
                // is the floor author's member_id. A sub-reply click sends false and the
                // sub-reply's reply_member_id instead.
                Intent createReply = new Intent(context, OnlineStoreActivitiesDetailReplyActivity.class);
                createReply.putExtra("onlineStoreReplyBO", reply);
                createReply.putExtra("report_content", reply.content);
                createReply.putExtra("floorNumber",
                        reply.floor + "楼");
                createReply.putExtra("isAnonymous", false);
                createReply.putExtra("louzhu_id", louzhuId);
                createReply.putExtra("louceng_id", reply.member_id);

                createReply.putExtra("reply_user_id",
                        reply.member_id);
                createReply.putExtra("replay_who", reply.member_name);
                createReply.putExtra("isLouceng", true);

                // context is cast to Activity, so this adapter must be created with an Activity.
                // The result for request 118 goes to that Activity.
                UiUtils.startIntentForResult((Activity) context,createReply,118);
            }
        });
        if (reply != null) {

            // Avatar and username clicks do the same thing as a mode 1 ToggleSpan: they clear
            // App.centerDetailOpened and then open PersonalCenterMainActivity with the member_id.
            ImageLoaderHelper.displayImage2(reply.member_avatar,holder.avatar);
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    App.centerDetailOpened = false;
                    Intent intent=new Intent(context,PersonalCenterMainActivity.class);
                    intent.putExtra("member_id",reply.member_id);
                    UiUtils.startIntent((Activity) context,intent);
                }
            });
            holder.username.setText(reply.member_name);
            // Reset on every bind because the row may have been recycled from another reply.
            holder.crownIcon.setVisibility(View.GONE);
            holder.username.setTextColor(Color.parseColor("#555555"));


            // The host icon shows only when this floor's member_id equals louzhuId and status is
            // 0. Sub-replies test reply_member_id instead.
            if(reply.member_id ==louzhuId && status ==0){
                holder.hostIcon.setVisibility(View.VISIBLE);
            }else{
                holder.hostIcon.setVisibility(View.GONE);
            }

            // Cleared first so a recycled row does not pile up icons from earlier binds.
            holder.levelLayout.removeAllViews();
            if(reply.userLevel != null && reply.userLevel.size() >0){
                holder.levelLayout.setVisibility(View.GONE);
                // One ImageView is added per level entry. A level other than "1", "2" or "3" still
                // adds an ImageView, just with no background.
                for(int i =0 ;i<reply.userLevel.size();i++){
                    ImageView iv =new ImageView(context);
                    if("1".equals(reply.userLevel.get(i).level)){
                        iv.setBackgroundResource(R.drawable.star);
                    }else  if("2".equals(reply.userLevel.get(i).level)){
                        iv.setBackgroundResource(R.drawable.member_moon);
                    }else  if("3".equals(reply.userLevel.get(i).level)){
                        iv.setBackgroundResource(R.drawable.member_sun);
                    }
                    holder.levelLayout.addView(iv);
                }
            }else{
                holder.levelLayout.setVisibility(View.GONE);
            }
            holder.username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    App.centerDetailOpened = false;
                    Intent intent=new Intent(context,PersonalCenterMainActivity.class);
                    intent.putExtra("member_id",reply.member_id);
                    UiUtils.startIntent((Activity) context,intent);
                }
            });

            holder.floorText.setText(reply.floor + "楼");
            holder.timeText.setText(reply.comment_time);

            if (!TextUtils.isEmpty(reply.content)) {
                // Non-empty content goes through EmojiSpanBuilder.build with 14. Null or empty
                // content is set to an empty string so a recycled row does not keep the old text.
                CharSequence sp =com.calmevio.putianapp.text.EmojiSpanBuilder.build(context,reply.content,14);
                holder.contentText.setText(sp);

            } else {
                holder.contentText.setText("");
            }

            // The divider, nested list and toggle area appear only when reply_list has at least
            // one entry.
            if (reply.reply_list != null && reply.reply_list.size() > 0) {
                holder.dividerLine.setVisibility(View.VISIBLE);
                holder.appraiseList.setVisibility(View.VISIBLE);

                // Holds only the visible subset for the nested adapter, while reply.reply_list
                // itself always stays complete.
                List<OnlineStoreReplyBO.OnlineStoreReply> list = new ArrayList<OnlineStoreReplyBO.OnlineStoreReply>();
                // Example: with 5 sub-replies and isZhanKai 0, the first 2 are shown and the label
                // counts 5 - 2 = 3 more. With isZhanKai 1, all 5 are shown with the collapse
                // label. With 2 or fewer, there is no label.
                if (reply.reply_list.size() <= 2) {
                    holder.moreLayout.setVisibility(View.GONE);
                    list.addAll(reply.reply_list);
                } else {
                    holder.moreLayout.setVisibility(View.VISIBLE);
                    if (reply.isZhanKai == 1) {
                        holder.moreText.setText("收起<<");
                        list.addAll(reply.reply_list);
                    } else {
                        holder.moreText.setText("更多" + (reply.reply_list.size() - 2) + "条回复>>");
                        for (int i = 0; i < 2; i++) {
                            list.add(reply.reply_list.get(i));
                        }
                    }
                    // The plain label set just above is wrapped so a single mode 0 ToggleSpan
                    // covers all of it, which makes any hit on the label text toggle the floor.
                    // The span's length comes from that same plain text.
                    SpannableStringBuilder builder = new SpannableStringBuilder(holder.moreText.getText().toString());
                    ToggleSpan toggleSpan = new ToggleSpan(reply, holder, 0, 0);
                    builder.setSpan(toggleSpan, 0, holder.moreText.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.moreText.setOnTouchListener(spanTouchListener);
                    holder.moreText.setText(builder);
                    holder.moreText.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

                }

                // A new nested adapter is built on every bind, so the nested list always matches
                // this reply and its current isZhanKai.
                appraiseAdapter = new AppraiseAdapter(context, list, reply, holder);
                holder.appraiseList.setAdapter(appraiseAdapter);
            } else {
                // All three are hidden so a recycled row that had sub-replies shows none for this
                // reply.
                holder.dividerLine.setVisibility(View.GONE);
                holder.appraiseList.setVisibility(View.GONE);
                holder.moreLayout.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Non-static so it can read the outer louzhuId, status and spanTouchListener. louzhuReply is
     * the floor that owns these sub-replies, and louzhuHolder is that floor's row.
     */
    class AppraiseAdapter extends BaseAdapter {
        private Context context;
        private List<OnlineStoreReplyBO.OnlineStoreReply> replies;
        private OnlineStoreReplyBO louzhuReply;
        private ReplyViewHolder louzhuHolder;

        public AppraiseAdapter(Context context, List<OnlineStoreReplyBO.OnlineStoreReply> replies, OnlineStoreReplyBO louzhuReply, ReplyViewHolder holder) {
            super();
            this.context = context;
            this.replies = replies;
            this.louzhuReply = louzhuReply;
            this.louzhuHolder = holder;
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

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Null observers are dropped here instead of being handed to BaseAdapter.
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

            // This is one sub-reply. The click below mixes its fields with those of the owning
            // floor, louzhuReply.
            final OnlineStoreReplyBO.OnlineStoreReply reply = replies.get(position);

            AppraiseHolder holder;

            if (convertView == null) {
                holder = new AppraiseHolder();

                convertView = LayoutInflater.from(context).inflate(R.layout.onlinestore_activities_detial_appraise_item, parent, false);

                holder.contentView = (TextViewFixTouchConsume) convertView.findViewById(R.id.floor_tv);

                convertView.setTag(holder);
            } else {
                holder = (AppraiseHolder) convertView.getTag();
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same extras as the floor click, except that reply_user_id and replay_who
                    // come from the sub-reply and isLouceng is false.
                    Intent createReply = new Intent(context, OnlineStoreActivitiesDetailReplyActivity.class);
                    createReply.putExtra("onlineStoreReplyBO", louzhuReply);
                    createReply.putExtra("report_content", louzhuReply.content);
                    createReply.putExtra("floorNumber",
                            louzhuReply.floor + "楼");
                    createReply.putExtra("isAnonymous", false);
                    createReply.putExtra("louzhu_id", louzhuId);
                    createReply.putExtra("louceng_id", louzhuReply.member_id);

                    createReply.putExtra("reply_user_id",
                            reply.reply_member_id);
                    createReply.putExtra("replay_who", reply.member_name);
                    createReply.putExtra("isLouceng", false);

                    UiUtils.startIntentForResult((Activity) context,createReply,118);
                }
            });
            if (reply != null) {
                int start = 0;
                int end = 0;
                int start2 = 0;
                int end2 = 0;
                int start3,end3,start4,end4;
                start3 = end3 = start4 = end4 = 0;
                // Builds name, then an optional two-character marker, then a fullwidth colon with
                // the message, then a tab with the time, tracking each section's offsets. Example:
                // name "Ann", marker shown, message "hi", time "10:00" give name 0..3, marker
                // 3..5, message 5..8 with the colon, tab at 8 and time 9..14.
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(reply.member_name)) {
                    sb.append(reply.member_name);
                    end = sb.length();
                }
                // The marker is appended only when the sub-reply's reply_member_id equals louzhuId
                // and status is 0.
                if (reply.reply_member_id == louzhuId && status == 0) {
                    start2 = sb.length();
                    sb.append("楼主");
                    end2 = sb.length();
                }
                if(!TextUtils.isEmpty(reply.reply_message)){
                    start3 = sb.length();
                    sb.append("：");
                    sb.append(reply.reply_message);
                    end3 =sb.length();
                }
                if (!TextUtils.isEmpty(reply.reply_time)) {
                    sb.append("\t");
                    start4 = sb.length();
                    sb.append(reply.reply_time);
                    end4 = sb.length();
                }

                SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());
                // The name is colored and covered by a mode 1 ToggleSpan holding reply_member_id.
                // Tapping the name opens that member, while a tap elsewhere falls through to the
                // row click.
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3c99df")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ToggleSpan toggleSpan = new ToggleSpan(louzhuReply, louzhuHolder, 1,reply.reply_member_id);
                builder.setSpan(toggleSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Bounds are set to the intrinsic size because ImageSpan sizes and draws itself
                // from the drawable's bounds.
                Drawable drawable = context.getResources().getDrawable(R.drawable.reply_louzhu);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                // The reply_louzhu drawable is drawn in place of the two marker characters.
                builder.setSpan(span, start2, end2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), start4, end4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Emoji spans are applied only when a message section was appended.
                if(start3 < end3){
                    com.calmevio.putianapp.text.EmojiSpanBuilder.applyEmojiSpans(context,builder,reply.reply_message,15);
                }

                // Touch listener, text and movement method are set again on each bind, since the
                // view may be recycled.
                holder.contentView.setOnTouchListener(spanTouchListener);
                holder.contentView.setText(builder);
                holder.contentView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

            }

            return convertView;
        }

    }

    /**
     * Non-static so it can use the outer context and replace the outer appraiseAdapter. The mode
     * comment on its field gives the two behaviors.
     */
    private class ToggleSpan extends ClickableSpan {
        private OnlineStoreReplyBO reply;
        private ReplyViewHolder holder;
        private int mode;  //0 toggle more reply    1 user click position
        private int memberId;

        public ToggleSpan(OnlineStoreReplyBO reply, ReplyViewHolder holder, int mode, int memberId) {
            super();

            this.reply = reply;
            this.holder = holder;
            this.mode = mode;
            this.memberId = memberId;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so ClickableSpan's link color is never applied. The name keeps
            // the color from its ForegroundColorSpan and the label keeps the view's text color.
            ds.setUnderlineText(false);
        }


        @Override
        public void onClick(View v) {
            // Mode 1 uses only memberId; reply and holder are not read on this path.
            if(mode == 1){
                //点击用户名
                App.centerDetailOpened = false;
                Intent intent=new Intent(context,PersonalCenterMainActivity.class);
                intent.putExtra("member_id",memberId);
                UiUtils.startIntent((Activity) context,intent);
            }else{
                // Mode 0 spans are only attached when reply_list has more than two entries, which
                // the two-item loop below relies on. The flip is written to the model, so a later
                // getView for the same reply shows the same state.
                List<OnlineStoreReplyBO.OnlineStoreReply> list = new ArrayList<OnlineStoreReplyBO.OnlineStoreReply>();
                if (reply.isZhanKai == 0) {
                    holder.moreText.setText("收起<<");
                    reply.isZhanKai = 1;
                    list.addAll(reply.reply_list);
                } else {
                    holder.moreText.setText("更多" + (reply.reply_list.size() - 2) + "条回复>>");
                    reply.isZhanKai = 0;
                    for (int i = 0; i < 2; i++) {
                        list.add(reply.reply_list.get(i));
                    }
                }

                // setText above replaced the spanned label with plain text, so the span is rebuilt
                // over the new label's full length.
                SpannableStringBuilder builder = new SpannableStringBuilder(holder.moreText.getText().toString());
                ToggleSpan toggleSpan = new ToggleSpan(reply, holder, 0, 0);
                builder.setSpan(toggleSpan, 0, holder.moreText.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.moreText.setOnTouchListener(spanTouchListener);
                holder.moreText.setText(builder);
                holder.moreText.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

                // The row updates in place through a fresh adapter on its nested list; the outer
                // adapter is not notified.
                appraiseAdapter = new AppraiseAdapter(context, list, reply, holder);
                holder.appraiseList.setAdapter(appraiseAdapter);
            }

        }
    }

    /**
     * Views of one floor row, kept in the row's tag and handed to ToggleSpan so a toggle can
     * rewrite that row. Because rows are recycled, a holder may later show a different reply.
     */
    public static class ReplyViewHolder {
        public CircularImage avatar;
        public TextView username;
        public ImageView hostIcon;
        public ImageView crownIcon;
        public LinearLayout levelLayout;
        public TextView floorText;
        public TextView timeText;
        public TextView contentText;
        public ImageView dividerLine;
        public ExpandListView appraiseList;
        public RelativeLayout moreLayout;
        public TextViewFixTouchConsume moreText;

    }

    /**
     * Holds the single text view of a sub-reply row, cached in that row's tag.
     */
    public static class AppraiseHolder {
        public TextViewFixTouchConsume contentView;
    }
}
