/*
 * Binds UserBO records to ranking rows showing rank, avatar, name, level name and experience
 * points with a "分" suffix. Rows are recycled through a holder kept in the view tag, so fields not
 * written on a bind keep an earlier user's values.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.UserBO;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class UserLevelAdapter extends BaseAdapter {

    private Context context;
    private List<UserBO> users;
    private FinalBitmap finalBitmap;

    public UserLevelAdapter(Context context, List<UserBO> users) {
        this.context = context;
        this.users = users;
        // Loader used in getView for avatars.
        finalBitmap = FinalBitmap.create(context).b(R.drawable.touxiang_xiangqing).b(R.drawable.discover_list_touxiang);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        UserLevelViewHolder viewHolder;
        // A null entry still returns the row unchanged, showing whatever the recycled view last
        // held.
        UserBO user = users.get(position);
        if (view == null) {
            viewHolder = new UserLevelViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.user_level_list_item, null);
            viewHolder.rankingText = (TextView) view.findViewById(R.id.tv_userRanking);
            viewHolder.photoImage = (ImageView) view
                    .findViewById(R.id.iv_userPhoto);
            viewHolder.nameText = (TextView) view.findViewById(R.id.tv_userName);
            viewHolder.levelText = (TextView) view.findViewById(R.id.tv_userLevel);
            viewHolder.expText = (TextView) view.findViewById(R.id.tv_userExp);
            view.setTag(viewHolder);
        } else {
            viewHolder = (UserLevelViewHolder) view.getTag();
        }

        if (user != null) {
            // Converted with String.valueOf so setText receives text; passing the int directly
            // would make Android treat it as a string resource id.
            viewHolder.rankingText.setText(String.valueOf(user.getUserRanking()));
            // The remote avatar loads only when a URL is present and App.loadImages is on;
            // otherwise the default drawable is set again so a recycled row loses the old picture.
            if (!TextUtils.isEmpty(user.getUserAvatar()) && App.loadImages) {
                finalBitmap.display(viewHolder.photoImage, user.getUserAvatar());
            } else {
                viewHolder.photoImage.setImageResource(R.drawable.touxiang_xiangqing);
            }
            // Name and level are written only when non-empty, so a recycled row can keep a
            // previous user's text in these two fields.
            if (!TextUtils.isEmpty(user.getUserName())) {
                viewHolder.nameText.setText(user.getUserName());
            }
            if (!TextUtils.isEmpty(user.getUserLevelName())) {
                viewHolder.levelText.setText(user.getUserLevelName());
            }
            // Experience 120, for example, shows as "120分".
            viewHolder.expText.setText(String.valueOf(user.getUserExp()) + "分");
        }
        return view;
    }

    /**
     * Holds the five child views found once per inflated row.
     */
    static class UserLevelViewHolder {
        public TextView rankingText;
        public ImageView photoImage;
        public TextView nameText;
        public TextView levelText;
        public TextView expText;
    }
}
