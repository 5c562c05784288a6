/*
 * Feeds a ListView of private-letter messages, choosing for each row one of two bubble layouts,
 * right or left, and filling it with the message text, its time and an avatar. The constructor
 * registers the two layouts so that their order in the list becomes the view type. getItemViewType
 * maps each message's position field to one of those types, and getView inflates and binds rows by
 * that type. The isSelf flag and the two member infos are shared state read on every bind, so
 * changes made through the setters show only when rows are redrawn.
 */
package com.calmevio.putianapp.activity.personalcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.PrivateLetterBO;
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.widget.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {


    /**
     * Flips both the type mapping and which member's avatar appears on each side.
     */
    private boolean isSelf = false;
    private List<PrivateLetterBO.MessageBO> messages;
    private PrivateLetterBO.MemberInfo memberInfo;
    private PrivateLetterBO.BeMemberInfo beMemberInfo;
    /**
     * Layout resource IDs; a layout's index in this list is the view type that selects it.
     */
    private ArrayList<Integer> viewTypes = new ArrayList<>();
    private LayoutInflater inflater;

    public MessageAdapter(
            Context context,
            List<PrivateLetterBO.MessageBO> messages,
            PrivateLetterBO.MemberInfo memberInfo,
            PrivateLetterBO.BeMemberInfo beMemberInfo,
            boolean isSelf
    ) {
        this.messages = messages;
        this.memberInfo = memberInfo;
        this.beMemberInfo = beMemberInfo;
        this.isSelf = isSelf;
        inflater = LayoutInflater.from(context);
        // Order matters: the right layout becomes type 0 and the left layout type 1, matching the
        // branches in getView.
        addViewType(R.layout.item_privateletter_right);
        addViewType(R.layout.item_privateletter_left);
    }

    public void setSelf(boolean self) {
        this.isSelf = self;
    }

    public void setMemberInfo(PrivateLetterBO.MemberInfo memberInfo) {
        this.memberInfo = memberInfo;
    }

    public void setBeMemberInfo(PrivateLetterBO.BeMemberInfo beMemberInfo) {
        this.beMemberInfo = beMemberInfo;
    }

    // 布局ID按添加顺序对应viewType
    public void addViewType(int layoutId) {
        viewTypes.add(layoutId);
    }

    //There are two ways of style
    @Override
    public int getItemViewType(int position) {
        // With isSelf set, a message whose position is 1 goes to the left layout and every other
        // value goes to the right. Otherwise the type is position minus 1, so a position of 1
        // gives type 0 (right) and 2 gives type 1 (left).
        if (isSelf) {
            return messages.get(position).position == 1 ? 1 : 0;
        } else {
            return messages.get(position).position - 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Never reports zero, since a list needs at least one type; with the two constructor
        // layouts this returns 2.
        return viewTypes.size() == 0 ? 1 : viewTypes.size();
    }

    // total number of message
    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        ViewHolder holder = null;
        PrivateLetterBO.MessageBO entity = messages.get(position);

        // Only a fresh view is inflated and has its holder filled for one side. A recycled view is
        // reused as it is, relying on the list to hand back only views of the same type, so the
        // holder's fields for that side are already set.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the item layout's root layout params are not
            // applied against the list.
            convertView = inflater.inflate(viewTypes.get(itemViewType), null);
            if (itemViewType == 1) {
                holder.leftHead = (CircularImage) convertView.findViewById(R.id.item_privateletter_left_image_head);
                holder.leftTime = (TextView) convertView.findViewById(R.id.item_privateletter_left_text_time);
                holder.leftMessage = (TextView) convertView.findViewById(R.id.item_privateletter_left_text_msg);
            } else if (itemViewType == 0) {
                holder.rightHead = (CircularImage) convertView.findViewById(R.id.item_privateletter_right_image_head);
                holder.rightTime = (TextView) convertView.findViewById(R.id.item_privateletter_right_text_time);
                holder.rightMessage = (TextView) convertView.findViewById(R.id.item_privateletter_right_text_msg);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs only when both member infos are present; otherwise the row is returned
        // without new text or avatar, so a recycled row keeps what it last showed.
        if (memberInfo != null && beMemberInfo != null) {
            // On the left side the current member's avatar shows when isSelf is set and the other
            // member's when it is not; the right side uses the opposite pairing.
            if (itemViewType == 1) {
                if (isSelf) {
                    ImageLoaderHelper.displayImage2(memberInfo.member_avatar, holder.leftHead);
                } else {
                    ImageLoaderHelper.displayImage2(beMemberInfo.member_avatar, holder.leftHead);
                }
                holder.leftTime.setText(entity.create_time);
                holder.leftMessage.setText(entity.message);
            } else if (itemViewType == 0) {
                if (isSelf) {
                    ImageLoaderHelper.displayImage2(beMemberInfo.member_avatar, holder.rightHead);
                } else {
                    ImageLoaderHelper.displayImage2(memberInfo.member_avatar, holder.rightHead);
                }
                holder.rightTime.setText(entity.create_time);
                holder.rightMessage.setText(entity.message);
            }
        }
        return convertView;
    }

    /**
     * Caches one row's views; only the three fields for the side the row was inflated as are set,
     * and the other three stay null.
     */
    static class ViewHolder {

        public CircularImage leftHead;
        public TextView leftTime;
        public TextView leftMessage;
        public CircularImage rightHead;
        public TextView rightTime;
        public TextView rightMessage;
    }
}
