/*
 * Binds a list of users to rows with an avatar, a name, a strip of level badges and an alphabetic
 * section header. The header letter comes from each user's sort key, and a row shows it only when
 * its letter differs from the previous row's. The list therefore has to be ordered by sort key
 * already for each letter to head exactly one group. Avatars are loaded through the shared
 * ImageLoader instance, and rows reuse inflated views through a holder kept in the view's tag.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.LevelNameBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.TextAndTimeUtils;

import java.util.List;

public class ContactListAdapter extends BaseAdapter {

	private Context context;
	private List<UserBO> userList;
	
	public ContactListAdapter(Context context,List<UserBO> userList){
		this.context = context;
		this.userList = userList;
	}
	
	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		if(this.userList != null && this.userList.size() > position){
			return this.userList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		
		ContactViewHolder holder;
		if(view == null){
			view = LayoutInflater.from(this.context).inflate(R.layout.contract_list_item, null);
			holder = new ContactViewHolder();
			holder.headerImage = (ImageView) view.findViewById(R.id.user_header_iv);
			holder.alphaText = (TextView) view.findViewById(R.id.alpha);
			holder.nameText = (TextView) view.findViewById(R.id.name);
			holder.levelLayout = (LinearLayout) view.findViewById(R.id.lever_layout);
			view.setTag(holder);
		}else{
			holder = (ContactViewHolder) view.getTag();
		}
		
		// 清空layout中的子控件
		holder.levelLayout.removeAllViews();
		
		UserBO user = userList.get(position);
		ImageLoader.getInstance().displayImage(user.getUserAvatar(), holder.headerImage);
		holder.nameText.setText(user.getUserName());
		// Badges are rebuilt from scratch on every bind, one new ImageView per level entry, after
		// the strip has been emptied.
		if(user.getUserLevel() != null && user.getUserLevel().size() > 0){
			ImageView imageTemp = null;
			// Level "1" gets a star, "2" a moon and "3" a sun; any other value still adds an image
			// view, left without a background.
			for(LevelNameBO levelName:user.getUserLevel()){
				imageTemp = new ImageView(this.context);
				if(levelName.level.equals("1")){
					imageTemp.setBackgroundResource(R.drawable.star);
				}else if(levelName.level.equals("2")){
					imageTemp.setBackgroundResource(R.drawable.moon);
				}else if(levelName.level.equals("3")){
					imageTemp.setBackgroundResource(R.drawable.sun);
				}
				holder.levelLayout.addView(imageTemp);
			}
		}
		
		String alpha = TextAndTimeUtils.getIndexLetter(user.getSortKey());
		String lastAlpha;
		// Row 0 has no predecessor, so it compares against a single space and shows its header
		// unless its own letter is a space. For example, letters A, B, B show headers on rows 0
		// and 1 and hide it on row 2.
		if (position - 1 >= 0) {
			lastAlpha = TextAndTimeUtils.getIndexLetter(userList.get(position-1).getSortKey());
		}else {
			lastAlpha = " ";
		}
		if(!lastAlpha.equals(alpha)){
			holder.alphaText.setVisibility(View.VISIBLE);
			holder.alphaText.setText(alpha);
		}else{
			holder.alphaText.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	private class ContactViewHolder{
		ImageView headerImage;
		TextView nameText;
		TextView alphaText;
		TextView unusedText;
		LinearLayout levelLayout;
	}

}
