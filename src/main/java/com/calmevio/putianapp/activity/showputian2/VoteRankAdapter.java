/*
 * Shows a vote ranking as a striped table in which each row gives the rank, entry number, member
 * name and current vote count. Rows for the user's own entries (isSelf) draw all four texts in one
 * highlight color. The list passed in replaces the empty default and is read by position on every
 * bind.
 */
package com.calmevio.putianapp.activity.showputian2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.VoteRankBO;

import java.util.ArrayList;
import java.util.List;

public class VoteRankAdapter extends BaseAdapter
{
    /**
     * The constructor replaces this default with the caller's list, which is kept by reference.
     */
    private List<VoteRankBO.RankInfoBO> rankList = new ArrayList<VoteRankBO.RankInfoBO>();

    private Context context;

    public VoteRankAdapter(Context context,List<VoteRankBO.RankInfoBO> rankList)
    {
        this.context = context;
        this.rankList = rankList;
    }

    @Override
    public int getCount() {
        return rankList.size();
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
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        VoteRankBO.RankInfoBO item = rankList.get(position);
        VoteRankViewHolder viewHolder = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_show_rank, null);
            viewHolder = new VoteRankViewHolder();
            viewHolder.rowLayout = (LinearLayout) convertView.findViewById(R.id.item_show_rank_content);
            viewHolder.noteIndexTv = (TextView) convertView.findViewById(R.id.item_show_rank_text_id);
            viewHolder.memberNameTv = (TextView) convertView.findViewById(R.id.item_show_rank_text_name);
            viewHolder.votesTv = (TextView) convertView.findViewById(R.id.item_show_rank_text_votes);
            viewHolder.rankNoTv = (TextView) convertView.findViewById(R.id.item_show_rank_text_no);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (VoteRankViewHolder) convertView.getTag();
        }

        // Numbers are joined with "" to make strings, because an int passed to setText would be
        // read as a resource id.
        viewHolder.rankNoTv.setText(item.rank+"");
        viewHolder.memberNameTv.setText(item.member_name);
        viewHolder.votesTv.setText(item.current_num+"");
        viewHolder.noteIndexTv.setText(item.note_index+"");
        // Even positions get the gray background and odd positions white, so rows 0, 2 and 4 are
        // gray and rows 1 and 3 are white; both cases are set because a recycled row keeps its
        // last color.
        if (position%2==0)
            viewHolder.rowLayout.setBackgroundColor(0xFFf2f2f2);
        else
            viewHolder.rowLayout.setBackgroundColor(0xFFffffff);
        // Every branch sets all four colors, so a recycled row never keeps a highlight; other rows
        // use one text color with a separate color for the vote count.
        if (item.isSelf)
        {
            viewHolder.noteIndexTv.setTextColor(0xff3d99df);
            viewHolder.votesTv.setTextColor(0xff3d99df);
            viewHolder.memberNameTv.setTextColor(0xff3d99df);
            viewHolder.rankNoTv.setTextColor(0xff3d99df);
        }
        else
        {
            viewHolder.noteIndexTv.setTextColor(0xff4c4c4c);
            viewHolder.votesTv.setTextColor(0xfff39800);
            viewHolder.memberNameTv.setTextColor(0xff4c4c4c);
            viewHolder.rankNoTv.setTextColor(0xff4c4c4c);
        }
        return convertView;
    }

    /**
     * Views of one ranking row, stored as the row's tag.
     */
    class VoteRankViewHolder
    {
        public LinearLayout rowLayout;
        public TextView rankNoTv;
        public TextView noteIndexTv;
        public TextView memberNameTv;
        public TextView votesTv;
    }
}
