/*
 * Binds a list of campaign entries to rows that show the vote state, the entry number, the
 * member's avatar and name, the vote count and a picture. Each row's child views are kept in a
 * holder that is stored as the view tag. The vote label depends on both the global App.currentUser
 * and the entry's is_vote flag. Each row's tap action is chosen from note_status: it either opens
 * the detail screen or shows a message that the entry was removed. The list passed to the
 * constructor is kept by reference and read again on every call.
 */
package com.calmevio.putianapp.activity.showputian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.ShowPutianCampaignBO;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.CircularImage;

import java.util.ArrayList;

import net.tsz.afinal.a_2;

public class ShowPutianCampaignAdapter2 extends BaseAdapter {

    private Context context;

    private ArrayList<ShowPutianCampaignBO> campaigns;
    /**
     * Built once per adapter and shared by all rows. The constructor's own notes say the two
     * drawable resources are the image shown while loading and the image shown on failure.
     */
    private a_2 imageLoader;

    public ShowPutianCampaignAdapter2(Context context, ArrayList<ShowPutianCampaignBO> campaigns) {
        super();
        this.context = context;
        this.campaigns = campaigns;
        imageLoader = a_2.a(context)
                // 加载中的图片
                .a(R.drawable.loding)
                // 加载失败的图片
                .b(R.drawable.youhui_list_wutu);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a position. A non-null list
        // is read live each time, so its size can change between calls.
        return campaigns != null ? campaigns.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ShowPutianCampaignBO campaign = campaigns.get(i);
        CampaignViewHolder holder;

        // Only a fresh row inflates the layout and looks up its child views. A recycled row gets
        // its holder back from the tag set below.
        if (view == null) {
            holder = new CampaignViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.show_putian_campaign_review_item, null);

            holder.voteTypeTv = (TextView) view.findViewById(R.id.vote_type_tv);
            holder.voteTypeIv = (ImageView) view.findViewById(R.id.vote_type_iv);
            holder.activityIv = (ImageView) view.findViewById(R.id.activity_iv);
            holder.activityNumberTv = (TextView) view.findViewById(R.id.activity_number_tv);
            holder.personIv = (CircularImage) view.findViewById(R.id.person_iv);
            holder.voteUsernameTv = (TextView) view.findViewById(R.id.vote_username);
            holder.voteNumberTv = (TextView) view.findViewById(R.id.vote_number_tv);

            // Storing the holder in the tag is what lets the else branch skip findViewById when a
            // row is reused.
            view.setTag(holder);
        } else {
            holder = (CampaignViewHolder) view.getTag();
        }
        // If the entry is null, all binding below is skipped, and a recycled row keeps whatever it
        // showed for its previous entry.
        if (campaign != null) {

            // Only a signed-in user (non-null, with a positive id) can see the voted state. Guests
            // always get the vote prompt, even when is_vote is 1.
            if (App.currentUser != null && App.currentUser.getUserId() > 0) {
                // Each branch sets text, visibility and background every time, because a recycled
                // row may still carry the other state. For example, is_vote 1 shows 已投 and hides
                // the icon.
                if (campaign.is_vote == 1) {
                    holder.voteTypeTv.setText("已投");
                    holder.voteTypeIv.setVisibility(View.INVISIBLE);
                    holder.voteTypeIv.setBackgroundResource(R.drawable.detail_praise_pre);
                } else {
                    holder.voteTypeTv.setText("投票");
                    holder.voteTypeIv.setVisibility(View.VISIBLE);
                    holder.voteTypeIv.setBackgroundResource(R.drawable.detail_praise_nor);
                }
            } else {
                holder.voteTypeTv.setText("投票");
                holder.voteTypeIv.setVisibility(View.VISIBLE);
                holder.voteTypeIv.setBackgroundResource(R.drawable.detail_praise_nor);
            }

            //方案活动编号
            holder.activityNumberTv.setText(campaign.note_index + "号");
            // 用户头像
            imageLoader.a(holder.personIv, campaign.member_avatar);
            // 用户名
            holder.voteUsernameTv.setText(campaign.member_name);
            // 投票数字
            holder.voteNumberTv.setText(campaign.vote_pre_num + "票");

            // A note_status of zero marks a removed entry. That entry gets a placeholder key
            // instead of its thumbnail, and a tap only shows a message.
            if (campaign.note_status != 0) {
                imageLoader.a(holder.activityIv, campaign.thumbnailUrl);

                // A new listener is set on every bind and replaces the one from the row's previous
                // entry, so the captured campaign always matches what is on screen.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The context is cast to Activity here, so the adapter must be created
                        // with an Activity context. The extras pass the whole entry plus its
                        // post_id and note_index, with isVote fixed to true and isCanVote to
                        // false.
                        Intent intent = new Intent(context, com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew.class);
                        intent.putExtra("isVote", true);
                        intent.putExtra("isCanVote", false);
                        intent.putExtra("showPutianCampaignBo", campaign);
                        intent.putExtra("data", campaign.post_id);
                        intent.putExtra("note_index", campaign.note_index);// 参赛号
                        UiUtils.startIntent((Activity) context, intent);

                    }
                });
            } else {
                // 图片被删除了
                imageLoader.a(holder.activityIv, "NOPIC");
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        UiUtils.showMessage(context, "该作品已经被删除");

                    }
                });
            }

        }

        return view;
    }

    /**
     * Holds a row's child views so that binding writes to fields instead of searching the view
     * tree on every call.
     */
    static class CampaignViewHolder {
        /**
         * 投票 字样
         */
        public TextView voteTypeTv;
        /**
         * 点赞 图标
         */
        public ImageView voteTypeIv;

        /**
         * 方案、活动图片
         */
        public ImageView activityIv;
        /**
         * 方案、活动 编号
         */
        public TextView activityNumberTv;
        /**
         * 用户头像
         */
        public CircularImage personIv;
        /**
         * 用户名
         */
        public TextView voteUsernameTv;
        /**
         * 票数
         */
        public TextView voteNumberTv;
    }
}
