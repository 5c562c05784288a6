/*
 * Binds each entry of a finished round to a read-only row showing the voter label, the entry
 * number, the member's avatar and name, and the previous round's vote count. A tap on an undeleted
 * entry opens the detail page with voting disabled; a deleted entry (note_status 0) only shows a
 * message. Nothing here writes to the list or sends requests.
 */
package com.calmevio.putianapp.activity.showputian2;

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
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.CircularImage;

import java.util.ArrayList;

public class ShowPutianCampaignReviewAdapter extends BaseAdapter{
    /**
     * Held by reference; a null list is reported as empty by getCount.
     */
    private ArrayList<ShowPutianCampaignBO> campaigns;
    private Context context;

    public ShowPutianCampaignReviewAdapter(Context context,ArrayList<ShowPutianCampaignBO> campaigns){
        this.context=context;
        this.campaigns=campaigns;
    }

    @Override
    public int getCount() {
        return campaigns==null?0:campaigns.size();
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
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        // Final so that the click handlers capture this bind's entry.
        final ShowPutianCampaignBO campaign=campaigns.get(i);
        ShowPutianCampaignReviewViewHolder mHolder;
        if(view==null)
        {
            mHolder=new ShowPutianCampaignReviewViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.show_putian_campaign_review_item_new,null);
            mHolder.voteTypeTv= (TextView) view.findViewById(R.id.vote_type_tv);
            mHolder.voteTypeIv= (ImageView) view.findViewById(R.id.vote_type_iv);
            mHolder.activityIv= (ImageView) view.findViewById(R.id.activity_iv);
            mHolder.activityNumberTv= (TextView) view.findViewById(R.id.activity_number_tv);
            mHolder.personIv= (CircularImage) view.findViewById(R.id.person_iv);
            mHolder.voteUsernameTv= (TextView) view.findViewById(R.id.vote_username);
            mHolder.voteNumberTv= (TextView) view.findViewById(R.id.vote_number_tv);

            view.setTag(mHolder);
        }
        else
        {
            mHolder=(ShowPutianCampaignReviewViewHolder)view.getTag();
        }
        if(campaign!=null)
        {
            // As in the main list, 已投 is shown only to a signed-in user whose entry has is_vote 1;
            // here the icon is made INVISIBLE, so it keeps its space while hidden.
            if(App.currentUser!=null&&App.currentUser.getUserId() > 0)
            {
                if(campaign.is_vote==1)
                {
                    mHolder.voteTypeTv.setText("已投");
                    mHolder.voteTypeIv.setVisibility(View.INVISIBLE);
                    mHolder.voteTypeIv.setBackgroundResource(R.drawable.detail_praise_pre);
                }
                else
                {
                    mHolder.voteTypeTv.setText("投票");
                    mHolder.voteTypeIv.setVisibility(View.VISIBLE);
                    mHolder.voteTypeIv.setBackgroundResource(R.drawable.detail_praise_nor);
                }
            }
            else{
                mHolder.voteTypeTv.setText("投票");
                mHolder.voteTypeIv.setVisibility(View.VISIBLE);
                mHolder.voteTypeIv.setBackgroundResource(R.drawable.detail_praise_nor);
            }
            mHolder.activityNumberTv.setText(campaign.note_index+"号");
            ImageLoaderHelper.displayImageWithPlaceholders(campaign.member_avatar,mHolder.personIv,R.drawable.touxiang_xiangqing,R.drawable.touxiang_xiangqing);
            mHolder.voteUsernameTv.setText(campaign.member_name);
            // The count comes from vote_pre_num, not vote_num; for example 40 shows as 40票.
            mHolder.voteNumberTv.setText(campaign.vote_pre_num+"票");

            if(campaign.note_status!=0)
            {
                // Unlike the main list, the thumbnail loads without explicit placeholders.
                ImageLoaderHelper.displayImage(campaign.thumbnailUrl,mHolder.activityIv);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The detail page opens with isCanVote false, without the round or share
                        // texts, and not for a result.
                        Intent intent=new Intent(context,ShowPutianDetialActivityNew.class);
                        intent.putExtra("isVote",true);
                        intent.putExtra("isCanVote",false);
                        intent.putExtra("showPutianCampaignBo",campaign);
                        intent.putExtra("data",campaign.post_id);
                        intent.putExtra("note_index",campaign.note_index);
                        UiUtils.startIntent((Activity)context,intent);
                    }
                });
            }
            else
            {
                // A deleted entry passes a fixed string instead of the thumbnail URL, and its taps
                // only show the deleted message.
                ImageLoaderHelper.displayImage("no", mHolder.activityIv);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UiUtils.showMessage(context,"该作品已经被删除");
                    }
                });
            }
        }

        return view;
    }

    /**
     * Cached views of one review row, stored as the row's tag.
     */
    static class ShowPutianCampaignReviewViewHolder
    {
        public TextView voteTypeTv;
        public ImageView voteTypeIv;
        public ImageView activityIv;
        public TextView activityNumberTv;
        public CircularImage personIv;
        public TextView voteUsernameTv;
        public TextView voteNumberTv;
    }
}
