/*
 * Holds the list of members the user follows and shows each as a row with avatar, name, optional
 * medal, post and follower counts, and a cancel button. The adapter owns its list: setItems
 * replaces it, addItems appends to it and removeItem drops one entry, and each ends with
 * notifyDataSetChanged so the list redraws. The cancel button passes the member ID and row
 * position to MyAttentActivity.cancelAttent, so the context must be that activity.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.MyAttentBO;
import com.calmevio.putianapp.ui.user.MyAttentActivity;
import com.calmevio.putianapp.util.ImageLoader2;
import com.calmevio.putianapp.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class MyAttentAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private List<MyAttentBO> attents;
	
	public MyAttentAdapter(Context context){
		this.context=context;
		attents=new ArrayList<MyAttentBO>();
		inflater=LayoutInflater.from(context);
	}
	
	/**
	 * Clearing first and then calling addItems means a full replacement triggers only one
	 * notifyDataSetChanged.
	 */
	public void setItems(List<MyAttentBO> items){
		attents.clear();
		addItems(items);
	}
	
	public void addItems(List<MyAttentBO> items){
		attents.addAll(items);
		this.notifyDataSetChanged();
	}
	/**
	 * Removing an entry shifts every later position down by one; the redraw that follows rebinds
	 * the click listeners, so each captured position again matches its entry.
	 */
	public void removeItem(int position){
		this.attents.remove(position);
		this.notifyDataSetChanged();
	}
	public MyAttentBO getAttent(int position){
		return this.attents.get(position);
	}
	@Override
	public int getCount() {
		
		return attents==null?0:attents.size();
	}

	@Override
	public Object getItem(int position) {
		
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MyAttentHolder holder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_myattent, parent, false);
			holder=new MyAttentHolder(convertView);
		}else{
			holder=(MyAttentHolder) convertView.getTag();
		}
		// The entry is read by position on every call, so position must be below getCount.
		final MyAttentBO attent=this.attents.get(position);
		
		holder.contentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		ImageLoader2.displayImage(context, attent.member_avatar, holder.photoImage, R.drawable.touxiang_xiangqing);
		holder.nameText.setText(attent.member_name);
		// The medal view is hidden when there is no URL, so a recycled row does not keep another
		// member's medal.
		if(!TextUtils.isEmpty(attent.medal_img_url)){
			holder.medalImage.setVisibility(View.VISIBLE);
			ImageLoaderHelper.displayImage2(attent.medal_img_url, holder.medalImage);
		}else{
			holder.medalImage.setVisibility(View.GONE);
		}
		
		// The counts are appended to fixed label prefixes: a member with post_num 12 and
		// be_subscribe_num 30 gets the post label followed by 12 and the follower label followed
		// by 30.
		holder.postText.setText("发帖"+attent.post_num);
		holder.attentText.setText("粉丝"+attent.be_subscribe_num);
		holder.attentedText.setText("取消关注");
		holder.attentedText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MyAttentActivity)context).cancelAttent(attent.be_member_id, position);
			}
		});
		
		return convertView;
	}
	
	static class MyAttentHolder{
		
		private LinearLayout contentLayout;
		private ImageView photoImage;
		private TextView nameText;
		private ImageView medalImage;//用户勋章
		private TextView postText;
		private TextView attentText;
		private TextView attentedText;
		
		
		public MyAttentHolder(View view){
			contentLayout=(LinearLayout) view.findViewById(R.id.content_layout);
			photoImage=(ImageView) view.findViewById(R.id.photo_iv);
			nameText=(TextView) view.findViewById(R.id.name_tv);
			medalImage=(ImageView) view.findViewById(R.id.xunzhang_iv);
			postText=(TextView) view.findViewById(R.id.post_tv);
			attentText=(TextView) view.findViewById(R.id.attent_tv);
			attentedText=(TextView) view.findViewById(R.id.attented_tv);
			view.setTag(this);
		}
	}

}
