/*
 * Binds a list of DiscountPraiseInfoBO entries to rows, and each row shows avatar, name, rating,
 * time, text, an image grid, the store's reply and a nested list of replies. getView refills a
 * recycled row, and for entries with replies it builds a fresh ReplyAdapter for that row's
 * ExpandListView. Each reply is one span string: a clickable member name, an optional owner badge
 * and a grey time. One shared touch listener highlights and fires the name spans. Row clicks call
 * back into the hosting DiscountPraiseInfoReplyActivity to open its reply box, and reply clicks
 * also leave the row's screen position and a keyboard flag in public fields.
 */
package com.calmevio.putianapp.activity.discounts.praise;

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
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.calmevio.putianapp.views.ExpandListView;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.views.TextViewFixTouchConsume;
import com.calmevio.putianapp.widget.CircularImage;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * storeMemberId and commentIndex decide the owner badge in replies, commentType is forwarded to
 * showReplyBox, and displayMetrics is forwarded to each ImageGridAdapter.
 */
public class DiscountPraiseInfoAdapter extends BaseAdapter {

    /**
     * Held by reference; getCount and getView read it directly, so callers change it and then call
     * notifyDataSetChanged to show the change.
     */
    private List<DiscountPraiseInfoBO> praiseList;
    private Context context;
    private FinalBitmap imageLoader;
    /**
     * Replaced each time a row with replies is bound, so it refers only to the adapter built most
     * recently.
     */
    private ReplyAdapter replyAdapter;
    /**
     * Compared with each reply's reply_member_id; a match while commentIndex is 0 adds the owner
     * badge to that reply.
     */
    private int storeMemberId;
    private int commentIndex;
    /**
     * Passed unchanged as the last argument of showReplyBox when a whole entry row is clicked.
     */
    private int commentType;
    private DisplayMetrics displayMetrics;

    /**
     * context must be a DiscountPraiseInfoReplyActivity, because the click handlers cast it to
     * that type and to Activity, and a different context would throw ClassCastException on the
     * first click.
     */
    public DiscountPraiseInfoAdapter(Context context, List<DiscountPraiseInfoBO> praiseList, int storeMemberId, int commentIndex, int commentType, DisplayMetrics displayMetrics) {
        this.praiseList = praiseList;
        this.context = context;
        this.storeMemberId = storeMemberId;
        this.commentIndex = commentIndex;
        this.commentType = commentType;
        this.displayMetrics = displayMetrics;
        // The same drawable is configured as both the loading image and the failure image.
        imageLoader = FinalBitmap.create(context).configLoadingImage(R.drawable.loding).configLoadfailImage(
                R.drawable.loding);
    }

    @Override
    public int getCount() {
        return praiseList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the entry; code that needs the data indexes
        // praiseList directly.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Read before the view is reused so the listeners set below capture this position's entry;
        // they are set again on every bind so a recycled row never acts on its previous entry.
        final DiscountPraiseInfoBO info = praiseList.get(i);
        final PraiseViewHolder holder;
        // Views are looked up only when a row is first inflated and then cached in the tag for
        // later rebinds.
        if (view == null) {
            holder = new PraiseViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.discount_praise_info_reply_list_item, viewGroup, false);
            holder.avatarImage = (CircularImage) view.findViewById(R.id.user_iv);
            holder.usernameText = (TextView) view.findViewById(R.id.username_tv);
            holder.ratingBar = (RatingBar) view.findViewById(R.id.appraise_rb);
            holder.contentTimeText = (TextView) view.findViewById(R.id.contenttime_tv);
            holder.contentText = (TextView) view.findViewById(R.id.content_tv);
            holder.imageGrid = (GridView) view.findViewById(R.id.grid_view);
            holder.storeReplyLayout = (LinearLayout) view.findViewById(R.id.store_reply_layout);
            holder.storeReplyText = (TextView) view.findViewById(R.id.store_reply_tv);
            holder.commentLine = (ImageView) view.findViewById(R.id.comment_line);
            holder.replyListView = (ExpandListView) view.findViewById(R.id.appraise_list);
            holder.vipIcon = (ImageView) view.findViewById(R.id.ic_huangguan);
            view.setTag(holder);
        } else
            holder = (PraiseViewHolder) view.getTag();

        // A tap on the row answers the entry itself: the comment id and author name go to
        // showReplyBox with true and commentType.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DiscountPraiseInfoReplyActivity) context).showReplyBox(info.comment_id, info.comment_membername, true,commentType);
            }
        });

        // Each optional field below sets both branches, shown or hidden and text or empty, because
        // a recycled row would otherwise keep the previous entry's values.
        if (info != null) {
            if (!TextUtils.isEmpty(info.member_avatar)) {
                imageLoader.display(holder.avatarImage, info.member_avatar);
            } else {
                imageLoader.display(holder.avatarImage, "NOPIC");
            }

            /*
            * 跳转到个人中心
            * */
            holder.avatarImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clears the shared flag before opening the author's personal center, with
                    // comment_memberid as the member_id extra.
                    App.centerDetailOpened = false;
                    Intent intent = new Intent(context, PersonalCenterMainActivity.class);
                    intent.putExtra("member_id", info.comment_memberid);
                    UiUtils.startIntent((Activity)context, intent);
                }
            });

            if (!TextUtils.isEmpty(info.comment_membername))
                holder.usernameText.setText(info.comment_membername);
            else
                holder.usernameText.setText("");

            /*
            * 跳转到个人中心
            * */
            holder.usernameText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same navigation as the avatar: clear the flag, then open the personal center
                    // for comment_memberid.
                    App.centerDetailOpened = false;
                    Intent intent = new Intent(context, PersonalCenterMainActivity.class);
                    intent.putExtra("member_id", info.comment_memberid);
                    UiUtils.startIntent((Activity)context, intent);
                }
            });

            //用户是否是大咖
            if (info.is_fans == 1) {
                // Only is_fans equal to 1 shows the badge from fans_pic and turns the name gold;
                // any other value hides the badge and restores black.
                holder.vipIcon.setVisibility(View.VISIBLE);
                imageLoader.display(holder.vipIcon, info.fans_pic);
                holder.usernameText.setTextColor(Color.parseColor("#ffc70a"));
            } else {
                holder.vipIcon.setVisibility(View.GONE);
                holder.usernameText.setTextColor(Color.parseColor("#000000"));
            }

            //评星
            holder.ratingBar.setRating(info.comment_point);

            // 评论时间
            if (!TextUtils.isEmpty(info.comment_time))
                holder.contentTimeText.setText(info.comment_time);
            else
                holder.contentTimeText.setText("");

            if (!TextUtils.isEmpty(info.comment_content))
                holder.contentText.setText(info.comment_content);
            else
                holder.contentText.setText("");

            // A null or empty image list hides the grid; otherwise a new ImageGridAdapter is built
            // on every bind.
            if (info.imageList != null && info.imageList.size() > 0) {
                holder.imageGrid.setVisibility(View.VISIBLE);
                ImageGridAdapter imageAdapter = new ImageGridAdapter(context, info.imageList, displayMetrics);
                holder.imageGrid.setAdapter(imageAdapter);

                holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Opens the pager at the tapped grid position with the full image list and
                        // had_save set to 0.
                        Intent intent = new Intent(context, ImagePagerActivity.class);
                        // info.imageList must be an ArrayList at runtime, or this cast throws
                        // ClassCastException.
                        @SuppressWarnings("unchecked")
                        ArrayList<String> imageList = (ArrayList<String>) info.imageList;
                        intent.putStringArrayListExtra("images", imageList);
                        intent.putExtra("image_index", position);
                        intent.putExtra("had_save", 0);
                        UiUtils.startIntent((Activity)context, intent);
                    }
                });
            } else
                holder.imageGrid.setVisibility(View.GONE);

            // The store reply block is shown only for non-empty store_reply text.
            if (!TextUtils.isEmpty(info.store_reply)) {
                holder.storeReplyLayout.setVisibility(View.VISIBLE);
                holder.storeReplyText.setText(info.store_reply);
            } else
                holder.storeReplyLayout.setVisibility(View.GONE);

            // A new ReplyAdapter gets this entry and its holder so each reply row can link back to
            // the entry it belongs to.
            if (info.StoreCommentReplyList != null && info.StoreCommentReplyList.size() > 0) {

                holder.commentLine.setVisibility(View.VISIBLE);
                holder.replyListView.setVisibility(View.VISIBLE);
                replyAdapter = new ReplyAdapter(context, info.StoreCommentReplyList, info, holder);

                holder.replyListView.setAdapter(replyAdapter);
            } else {

                holder.commentLine.setVisibility(View.GONE);
                holder.replyListView.setVisibility(View.GONE);

            }
        }
        return view;
    }

    /**
     * Caches the views of one reply row; getView fills only contentText.
     */
    public static class ReplyViewHolder {

        public TextViewFixTouchConsume contentText;
        public LinearLayout replyLayout;
        public EditText replyEditText;
        public Button commentButton;
    }

    public static class PraiseViewHolder {

        public CircularImage avatarImage;
        public TextView usernameText;
        public RatingBar ratingBar;
        public TextView contentTimeText;
        public TextView contentText;
        public GridView imageGrid;
        public LinearLayout storeReplyLayout;
        public TextView storeReplyText;
        public ImageView commentLine;
        public ExpandListView replyListView;
        public ImageView vipIcon;
    }

    /**
     * Inner, not static, so it reads the outer adapter's storeMemberId, commentIndex,
     * replyTouchListener, keyboardShown and screenLocation.
     */
    class ReplyAdapter extends BaseAdapter {
        private Context context;
        private List<DiscountPraiseStoreCommentReplyBO> replyList;
        private DiscountPraiseInfoBO praiseInfo;
        private PraiseViewHolder holder;

        public ReplyAdapter(Context context, List<DiscountPraiseStoreCommentReplyBO> replyList, DiscountPraiseInfoBO praiseInfo, PraiseViewHolder holder) {
            this.context = context;
            this.replyList = replyList;
            this.praiseInfo = praiseInfo;
            this.holder = holder;
        }

        @Override
        public int getCount() {
            return replyList.size();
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
            // Only non-null observers are passed on to BaseAdapter.
            if (observer != null)
                super.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Null observers are ignored here as in registration, so the two calls stay symmetric.
            if (observer != null)
                super.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Captured for the click listener below, which is set again on each bind for the same
            // recycling reason as in the outer getView.
            final DiscountPraiseStoreCommentReplyBO reply = replyList.get(i);
            ReplyViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ReplyViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.show_putian_detial_appraise_item, viewGroup, false);
                viewHolder.contentText = (TextViewFixTouchConsume) view.findViewById(R.id.floor_tv);
                viewHolder.replyLayout = (LinearLayout) view.findViewById(R.id.reply_layout);
                viewHolder.replyEditText = (EditText) view.findViewById(R.id.reply_et);
                viewHolder.commentButton = (Button) view.findViewById(R.id.comment_btn);
                view.setTag(viewHolder);
            } else
                viewHolder = (ReplyViewHolder) view.getTag();

            // A tap on a reply answers its author: showReplyBox gets the reply's comment id and
            // author with false and reply_member_id in place of commentType.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((DiscountPraiseInfoReplyActivity) context).showReplyBox(reply.comment_id, reply.reply_member_name, false,reply.reply_member_id);
                    // Fills the shared array in place; index 1 is the row's top edge in screen
                    // pixels, later passed to scrollForKeyboard.
                    view.getLocationOnScreen(screenLocation); // 获取当前条目的位置
                    Rect r = new Rect();
                    // 获取当前界面可视部分
                    ((DiscountPraiseInfoReplyActivity) context).resizeLayout
                            .getWindowVisibleDisplayFrame(r);
                    // 获取可视区域的高度
                    int heightScreen = r.bottom - r.top;
                    // If the visible frame height still equals the activity's visibleHeight, the
                    // activity is asked to scroll to this row and keyboardShown becomes false;
                    // otherwise keyboardShown becomes true.
                    if (((DiscountPraiseInfoReplyActivity) context).visibleHeight == heightScreen)
                    {
                        ((DiscountPraiseInfoReplyActivity) context).scrollForKeyboard(screenLocation[1]);
                        keyboardShown = false;
                    } else
                        keyboardShown = true;
                }
            });

            if (reply != null) {

                /**
                 * 回复者名字为蓝色且可点击<br>
                 * 楼主显示图标,时间为灰色
                 */
                String replyStr = "";
                // All offsets start at 0, so a part left out of the text gives its span an empty
                // range at the start.
                int replyNameEnd = 0, louzhuStart = 0, louzhuEnd = 0, timeStart = 0, timeEnd = 0;
                if (!TextUtils.isEmpty(reply.reply_member_name)) {
                    replyStr = reply.reply_member_name;
                    replyNameEnd = replyStr.length();
                }
                // 判断是否楼主
                if (reply.reply_member_id == storeMemberId && commentIndex == 0) {
                    // The two characters appended here are only a placeholder that the ImageSpan
                    // below covers with the badge drawable.
                    louzhuStart = replyStr.length();
                    replyStr = replyStr + "楼主";
                    louzhuEnd = replyStr.length();
                }

                // The full-width colon is added only when there is a message, so a reply without
                // one ends at the name or badge.
                if (!TextUtils.isEmpty(reply.reply_message)) {
                    replyStr = replyStr + "：";
                    replyStr = replyStr + reply.reply_message;
                }
                if (!TextUtils.isEmpty(reply.reply_time)) {
                    replyStr = replyStr + "\t";
                    // timeStart is taken after the tab, so the grey span covers only the time
                    // text.
                    timeStart = replyStr.length();
                    //本地回复显示相对时间
                    if (reply.isLocal)
                        replyStr = replyStr + AppUtils.formatRelativeTime(reply.reply_time);
                    else
                        replyStr = replyStr + reply.reply_time;
                    timeEnd = replyStr.length();
                }

                // Example: name of 3 characters, owner badge, message "hi", 5-character time:
                // replyNameEnd 3, louzhuStart 3, louzhuEnd 5, the colon and message reach length
                // 8, the tab makes 9, so timeStart is 9 and timeEnd 14.
                SpannableStringBuilder spBuilder = new SpannableStringBuilder(replyStr);

                /**
                 * 前面部分
                 * */
                //可点击的文字
                spBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#3c99df")), 0, replyNameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The blue colour and the MemberLinkSpan share the range 0 to replyNameEnd, so
                // only the name is coloured and clickable.
                spBuilder.setSpan(new MemberLinkSpan(praiseInfo,reply.reply_member_id), 0, replyNameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                /**
                 * 添加楼主图片
                 */
                Drawable louzhuDrawable = context.getResources().getDrawable(R.drawable.reply_louzhu);
                // An ImageSpan draws its drawable using the drawable's bounds, so they are set
                // here to its intrinsic size.
                louzhuDrawable.setBounds(0, 0, louzhuDrawable.getIntrinsicWidth(), louzhuDrawable.getIntrinsicHeight()); //设置边界
                ImageSpan imageSpan = new ImageSpan(louzhuDrawable, DynamicDrawableSpan.ALIGN_BASELINE);
                // For a reply that is not from the owner, louzhuStart and louzhuEnd are both 0, so
                // this span covers no text.
                spBuilder.setSpan(imageSpan, louzhuStart, louzhuEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                /**
                 * 添加时间样式
                 * */
                spBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), timeStart, timeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Every reply row shares one listener instance, so its pressed state and clicked
                // span are also shared among rows.
                viewHolder.contentText.setOnTouchListener(replyTouchListener);
                viewHolder.contentText.setText(spBuilder);
                // The movement method also dispatches span clicks; the listener consumes the
                // touches it handles itself so a name is not opened twice.
                viewHolder.contentText.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());

            }
            return view;
        }
    }

    /**
     * Shared by every reply row. ACTION_DOWN marks the member-name span under the finger with a
     * grey background, ACTION_UP or ACTION_CANCEL clears every BackgroundColorSpan, and ACTION_UP
     * after a press on a name fires that MemberLinkSpan. Returning false otherwise lets the row's
     * own click listener and the movement method still see the event.
     */
    private View.OnTouchListener replyTouchListener = new View.OnTouchListener() {
        // Set on ACTION_DOWN over a name and cleared on every ACTION_UP or ACTION_CANCEL that
        // reaches the cleanup branches.
        private boolean pressed = false;  
        private MemberLinkSpan clickedSpan;  
        //触摸事件  
        @Override  
        public boolean onTouch(View v, MotionEvent event) {  
            TextView mTextView = ((TextView)v);  
            Layout layout = mTextView.getLayout();  
            //X轴距离TextView的左边距离  
            int x = (int)event.getX();  
            //Y轴距离TextView的上边距离  
            int y = (int)event.getY();  
              
            if(layout != null){  
                // Converts the touch point to a character offset through the layout: first the
                // line under y, then the offset under x on that line.
                int line = layout.getLineForVertical(y);  
                //根据触摸的坐标获取所在行的文字中的偏移位置  
                int offset = layout.getOffsetForHorizontal(line, x);  
                  
                TextView widget = (TextView) v;  
                // SpannableString.valueOf wraps or copies the current text, so the spans changed
                // below become visible only through the later setText calls.
                SpannableString buffer = SpannableString.valueOf(widget.getText());  
                  
                int action = event.getAction();  
                switch(action){  
                  
                case MotionEvent.ACTION_DOWN:  
                    if(buffer != null){  
                    	// Looks only at MemberLinkSpan ranges, so the colour and image spans never
                    	// count as presses.
                    	MemberLinkSpan[] spans = buffer.getSpans(0, buffer.length(), MemberLinkSpan.class);  
                        int start = 0;
                        int end = 0;
                        for(MemberLinkSpan span : spans){  
                            //获取此段文字的起始位置  
                            int spanStart = buffer.getSpanStart(span);  
                            //获取此段文字的终止位置  
                            int spanEnd = buffer.getSpanEnd(span);  
                            //判断触摸位置是不是在此段文字之间  
                            if(offset >= spanStart && offset <= spanEnd){  
                                // The check is inclusive at both ends, so touching just past the
                                // last character of a name still counts as touching it.
                                start = spanStart;
                                end = spanEnd;
                                this.clickedSpan = span;  
                                pressed = true;  
                                break;  
                            }  
                        }  
                          
                        /*
                        * 点击位置超出该行文字宽度时不处理
                        * */
                        pressed = (layout.getLineWidth(line) >= x) & pressed;
                        // pressed was just cleared when x lies beyond the line's drawn width,
                        // because getOffsetForHorizontal then reports the line end, which can
                        // equal a span end.
                        if(pressed){
                            //把选中文字添加上背景色  
                            buffer.setSpan(  
                                    new BackgroundColorSpan(Color.GRAY), start, end,  
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);  
                            // Re-setting the text shows the grey highlight under the pressed name.
                            widget.setText(buffer);  
                        }  
                    }  
                    // True consumes the press so the view and the movement method do not also
                    // handle it; false passes the event on.
                    return pressed;  
                case MotionEvent.ACTION_UP:  
                case MotionEvent.ACTION_CANCEL: //从父view隋机添加ontouch事件时 失去焦点后就会相应这个事件  
                    if(buffer != null){  
                    	// All BackgroundColorSpan instances are removed, not only the one this
                    	// press added.
                    	BackgroundColorSpan[] spans = buffer.getSpans(0, buffer.length(), BackgroundColorSpan.class);  
                        for(BackgroundColorSpan span : spans){  
                            //移除选中文字的背景色  
                            buffer.removeSpan(span);  
                        }  
                        widget.setText(buffer);  
                        // Only ACTION_UP after a recorded press fires the span; ACTION_CANCEL just
                        // removes the highlight.
                        boolean handled = pressed && clickedSpan != null && action == MotionEvent.ACTION_UP;
                        if(handled){  
                            clickedSpan.onClick(widget);  
                        }  
                        // Resetting here keeps the shared state from carrying over to the next
                        // press on any row.
                        pressed = false;  
                        clickedSpan = null;
                        // Consumed when a name was clicked, so the movement method does not open
                        // the same page again.
                        return handled;
                    }  
                    break;    
                // ACTION_MOVE and other actions change nothing and fall through to return false.
                default:
                    break;
                }  
            }else{  
                //如果获取不到信息触发UP,CANCEL事件后 移除背景色  
                if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){  
                    // Without a layout no offset can be computed, so this branch only removes
                    // highlights and fires a span that an earlier press recorded.
                    DebugLogger.error("MimeShareAdapter", "event.getAction() === error "+event.getAction());  
                    SpannableString buffer = SpannableString.valueOf(((TextView) v).getText());  
                    //判断ontouch事件对象是否为空  
                    if(buffer != null){  
                    	BackgroundColorSpan[] spans = buffer.getSpans(0, buffer.length(), BackgroundColorSpan.class);  
                        for(BackgroundColorSpan span : spans){  
                            //移除选中文字的背景色  
                            buffer.removeSpan(span);  
                        }  
                        ((TextView) v).setText(buffer);  
                        //触发要点击的span  
                        if(clickedSpan != null && event.getAction() == MotionEvent.ACTION_UP){  
                            // Unlike the layout branch, this fires on ACTION_UP whenever a span
                            // was recorded, without checking pressed.
                            clickedSpan.onClick(v);  
                        }  
                        //调用点击超连接后 恢复  
                        pressed = false;  
                        clickedSpan = null;
                    }  
                }  
              
            }  
            // Reached for every event not returned above, leaving it to the TextView and the row's
            // click listener.
            return false;  
        }  
    };  
    
    /** 自定义的span，重写了其onClick事件 */  
    private class MemberLinkSpan extends ClickableSpan {  
  
        private DiscountPraiseInfoBO praiseInfo;  
        /**
         * The member whose personal center opens on click.
         */
        private int memberId;

        public MemberLinkSpan(DiscountPraiseInfoBO praiseInfo, int memberId){  
        	this.praiseInfo = praiseInfo;  
            this.memberId = memberId;
        }  
      
        /** 超链接的样式：没有下划线 */  
        @Override  
        public void updateDrawState(TextPaint ds) {  
            // Leaves the colour to the ForegroundColorSpan set in getView and removes only the
            // link underline.
            ds.setUnderlineText(false);  
        }  
      
        /** 点击链接跳转到该用户的个人中心 */  
        @Override  
        public void onClick(View widget) {  
            // Same navigation as the avatar and name clicks, using this span's memberId.
            App.centerDetailOpened = false;
            Intent intent = new Intent(context, PersonalCenterMainActivity.class);
            intent.putExtra("member_id", memberId);
            UiUtils.startIntent((Activity)context, intent);
        }  
    } 

    /**
     * Written by each reply row click: false when the visible height matched and a scroll was
     * requested, true otherwise.
     */
    public boolean keyboardShown = false;
    /**
     * One array reused by every reply click; it holds the screen position of the last reply row
     * tapped.
     */
    public int[] screenLocation = new int[]{0, 0};

}
