/*
 * Lists collected posts (TieZiBO), each with an optional thumbnail, an essence marker, title,
 * content, view and reply counts, and the post date. Rows are recycled through a
 * MyCollectionHolder tag, and thumbnails load through a FinalBitmap instance set up with separate
 * loading and failure drawables.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.TieZiBO;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MyCollectionAdapter extends BaseAdapter {
	private Context context;
	private List<TieZiBO> posts;
	
	private FinalBitmap imageLoader;
	
	public MyCollectionAdapter(Context context, List<TieZiBO> posts){
		this.context = context;
		this.posts = posts;
		// The loading and failure drawables are set once here, so every thumbnail shows the
		// loading image while it downloads and the failure image if it cannot be fetched.
		imageLoader = FinalBitmap.create(context).configLoadfailImage(R.drawable.youhui_list_wutu).configLoadingImage(R.drawable.youhui_list_loding);
		
	}

	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public Object getItem(int position) {
		return posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		TieZiBO myCollection = posts.get(position);
		MyCollectionHolder myCollectionHolder;
		
		if(v == null){
			v = LayoutInflater.from(context).inflate(R.layout.mycollection_tiezi_list_item, null);
			myCollectionHolder = new MyCollectionHolder();
			myCollectionHolder.postImage = (ImageView) v.findViewById(R.id.tiezi_iv);
			myCollectionHolder.essenceIcon = (ImageView) v.findViewById(R.id.jing_iv);
			myCollectionHolder.titleText = (TextView) v.findViewById(R.id.title_tv);
			myCollectionHolder.contentText = (TextView) v.findViewById(R.id.content_tv);
			myCollectionHolder.viewCountText = (TextView) v.findViewById(R.id.see_tv);
			myCollectionHolder.replyCountText = (TextView) v.findViewById(R.id.excess_tv);
			myCollectionHolder.timeText = (TextView) v.findViewById(R.id.tiezitime_tv);
			v.setTag(myCollectionHolder);
		}else{
			myCollectionHolder = (MyCollectionHolder) v.getTag();
		}
		
		if(myCollection !=null){
			// With no URL the thumbnail view is collapsed entirely and the text fills the row; a
			// recycled row that does get a URL makes the view visible again.
			if(!TextUtils.isEmpty(myCollection.thumbnailUrl)){
				myCollectionHolder.postImage.setVisibility(LinearLayout.VISIBLE);
				imageLoader.display(myCollectionHolder.postImage, myCollection.thumbnailUrl);
			}else{
				myCollectionHolder.postImage.setVisibility(LinearLayout.GONE);
			}
			
			// Only the exact string "1" in postTag shows the essence icon, and null or any other
			// value hides it; the null check keeps equals from throwing.
			if(myCollection.postTag!=null && myCollection.postTag.equals("1")){
				myCollectionHolder.essenceIcon.setVisibility(LinearLayout.VISIBLE);
			}else{
				myCollectionHolder.essenceIcon.setVisibility(LinearLayout.GONE);
			}
			
			myCollectionHolder.titleText.setText(myCollection.title);
			myCollectionHolder.contentText.setText(myCollection.content);
			// Concatenating with an empty string turns the count into text, since setText with an
			// int would be read as a resource ID. For example, visitNum 42 shows "42".
			myCollectionHolder.viewCountText.setText("" + myCollection.visitNum);
			myCollectionHolder.replyCountText.setText("" + myCollection.replyCount);
			myCollectionHolder.timeText.setText(myCollection.postDate);
		}
		
		return v;
	}
	
	static class MyCollectionHolder{
		public ImageView postImage;
		public ImageView essenceIcon;
		public TextView titleText;
		public TextView contentText;
		public TextView viewCountText;
		public TextView replyCountText;
		public TextView timeText;
	}

}
