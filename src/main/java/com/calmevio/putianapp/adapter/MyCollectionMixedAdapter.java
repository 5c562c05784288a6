/*
 * Lists collected posts in two row layouts, chosen by each TieZiBO's viewType. Type 0 shows a
 * single thumbnail with content text, and type 1 shows a title above three images. The public
 * selectMode flag switches every row between plain display and a management view, where a check
 * icon reflects each post's isSelect value. Rows are recycled per type through one
 * MyCollectionMixedHolder tag, whose fields are filled only for the layout that was inflated.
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
import com.calmevio.putianapp.util.ImageLoader2;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MyCollectionMixedAdapter extends BaseAdapter {
	private Context context;
	private List<TieZiBO> posts;
	/**
	 * Read on every bind, so changing it has no visible effect until the list rebinds its rows.
	 */
	public boolean selectMode;//是否处于管理模式
	
	private FinalBitmap imageLoader;
	
	public MyCollectionMixedAdapter(Context context, List<TieZiBO> posts){
		this.context = context;
		this.posts = posts;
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
	
	/**
	 * Two view types give the list separate recycle pools, so a recycled view passed to getView
	 * always comes from a row of the same type.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * Each viewType must be 0 or 1, the range declared by getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		return posts.get(position).viewType;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		int viewType = getItemViewType(position);
		TieZiBO myCollection = posts.get(position);
		MyCollectionMixedHolder myCollectionHolder;
		
		if(v == null){
			myCollectionHolder = new MyCollectionMixedHolder();
			// Only the fields for the chosen layout are looked up and the other group stays null,
			// so type 0 code must never touch the essence fields and type 1 code never the plain
			// ones.
			if(viewType==0){
				v = LayoutInflater.from(context).inflate(R.layout.mycollection_tiezi_content_list_item, null);
				
				myCollectionHolder.selectIcon = (ImageView) v.findViewById(R.id.select_iv);
				myCollectionHolder.postImage = (ImageView) v.findViewById(R.id.tiezi_iv);
				myCollectionHolder.essenceIcon = (ImageView) v.findViewById(R.id.jing_iv);
				myCollectionHolder.titleText = (TextView) v.findViewById(R.id.title_tv);
				myCollectionHolder.contentText = (TextView) v.findViewById(R.id.content_tv);
				myCollectionHolder.viewCountText = (TextView) v.findViewById(R.id.see_tv);
				myCollectionHolder.replyCountText = (TextView) v.findViewById(R.id.excess_tv);
				myCollectionHolder.timeText = (TextView) v.findViewById(R.id.tiezitime_tv);
			}else if(viewType==1){
				v = LayoutInflater.from(context).inflate(R.layout.mycollection_tiezi_jinghua_list_item, null);
				
				myCollectionHolder.essenceSelectIcon = (ImageView) v.findViewById(R.id.jinghua_select_iv);
				myCollectionHolder.essenceJingIcon = (ImageView) v.findViewById(R.id.jinghua_jing_iv);
				myCollectionHolder.essenceTitleText = (TextView) v.findViewById(R.id.jinghua_title_tv);
				myCollectionHolder.essenceViewCountText = (TextView) v.findViewById(R.id.jinghua_see_tv);
				myCollectionHolder.essenceReplyCountText = (TextView) v.findViewById(R.id.jinghua_excess_tv);
				myCollectionHolder.essenceTimeText = (TextView) v.findViewById(R.id.jinghua_tiezitime_tv);
				myCollectionHolder.essenceImage1 = (ImageView) v.findViewById(R.id.jinghua_iv1);
				myCollectionHolder.essenceImage2 = (ImageView) v.findViewById(R.id.jinghua_iv2);
				myCollectionHolder.essenceImage3 = (ImageView) v.findViewById(R.id.jinghua_iv3);
			}
			
			v.setTag(myCollectionHolder);
		}else{
			myCollectionHolder = (MyCollectionMixedHolder) v.getTag();
		}
		
		if(myCollection !=null){
			if(viewType==0){
				// Both branches fix the icon's visibility and image, so a recycled row never shows
				// a stale check state. With selectMode on, isSelect 1 shows the checked drawable
				// and any other value the unchecked one.
				if(selectMode){
					myCollectionHolder.selectIcon.setVisibility(LinearLayout.VISIBLE);
					if(myCollection.isSelect==1){
						myCollectionHolder.selectIcon.setImageResource(R.drawable.check_icon_yesmax);
					}else{
						myCollectionHolder.selectIcon.setImageResource(R.drawable.check_icon_nomax);
					}
				}else{
					myCollectionHolder.selectIcon.setVisibility(LinearLayout.GONE);
				}
				// Without a URL the thumbnail is collapsed, so the text takes its space.
				if(!TextUtils.isEmpty(myCollection.thumbnailUrl)){
					myCollectionHolder.postImage.setVisibility(LinearLayout.VISIBLE);
					imageLoader.display(myCollectionHolder.postImage, myCollection.thumbnailUrl);
				}else{
					myCollectionHolder.postImage.setVisibility(LinearLayout.GONE);
				}
				
				// Only the exact string "1" in postTag shows the marker; the null check keeps
				// equals from throwing.
				if(myCollection.postTag!=null && myCollection.postTag.equals("1")){
					myCollectionHolder.essenceIcon.setVisibility(LinearLayout.VISIBLE);
				}else{
					myCollectionHolder.essenceIcon.setVisibility(LinearLayout.GONE);
				}
				
				myCollectionHolder.titleText.setText(myCollection.title);
				myCollectionHolder.contentText.setText(myCollection.content);
				// The empty-string concatenation turns the int into text, since setText with an
				// int would be read as a resource ID.
				myCollectionHolder.viewCountText.setText("" + myCollection.visitNum);
				myCollectionHolder.replyCountText.setText("" + myCollection.replyCount);
				myCollectionHolder.timeText.setText(myCollection.postDate);
			}else if(viewType==1){
				// Applies the same selection logic as the plain layout to this layout's own check
				// icon.
				if(selectMode){
					myCollectionHolder.essenceSelectIcon.setVisibility(LinearLayout.VISIBLE);
					if(myCollection.isSelect==1){
						myCollectionHolder.essenceSelectIcon.setImageResource(R.drawable.check_icon_yesmax);
					}else{
						myCollectionHolder.essenceSelectIcon.setImageResource(R.drawable.check_icon_nomax);
					}
				}else{
					myCollectionHolder.essenceSelectIcon.setVisibility(LinearLayout.GONE);
				}
				
				if(myCollection.postTag!=null && myCollection.postTag.equals("1")){
					myCollectionHolder.essenceJingIcon.setVisibility(LinearLayout.VISIBLE);
				}else{
					myCollectionHolder.essenceJingIcon.setVisibility(LinearLayout.GONE);
				}
				
				myCollectionHolder.essenceTitleText.setText(myCollection.title);
				myCollectionHolder.essenceViewCountText.setText("" + myCollection.visitNum);
				myCollectionHolder.essenceReplyCountText.setText("" + myCollection.replyCount);
				myCollectionHolder.essenceTimeText.setText(myCollection.postDate);
				// Unlike the plain layout, this one has no empty-URL check and loads through
				// ImageLoader2 instead of the FinalBitmap instance.
				ImageLoader2.displayImage(context,myCollection.thumbnailUrl,myCollectionHolder.essenceImage1);
				ImageLoader2.displayImage(context,myCollection.thumbnailUrl,myCollectionHolder.essenceImage2);
				ImageLoader2.displayImage(context,myCollection.thumbnailUrl,myCollectionHolder.essenceImage3);
			}
		}
		
		return v;
	}
	
	/**
	 * One holder type serves both layouts: the first group of fields belongs to type 0 rows and
	 * the second to type 1 rows.
	 */
	static class MyCollectionMixedHolder{
		public ImageView selectIcon;
		public ImageView postImage;
		public ImageView essenceIcon;
		public TextView titleText;
		public TextView contentText;
		public TextView viewCountText;
		public TextView replyCountText;
		public TextView timeText;
		
		//精华
		public ImageView essenceSelectIcon;
		public ImageView essenceJingIcon;
		public TextView essenceTitleText;
		public TextView essenceViewCountText;
		public TextView essenceReplyCountText;
		public TextView essenceTimeText;
		public ImageView essenceImage1;
		public ImageView essenceImage2;
		public ImageView essenceImage3;
	}

}
