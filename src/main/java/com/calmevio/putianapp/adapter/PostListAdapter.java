/*
 * Shows a list of TieZiBO posts using two row layouts. Posts whose type is "news" get an image
 * layout with a thumbnail, featured and expired marks, a title and counts; all other posts get a
 * text-only layout. The layout ids sit in a list whose index is the view type, so getItemViewType,
 * getViewTypeCount and getView must agree on that order. Each inflated row keeps a PostViewHolder
 * in its tag, filled only with the views of its own layout.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.TieZiBO;
import com.calmevio.putianapp.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class PostListAdapter extends BaseAdapter {
	private List<TieZiBO> items;
	private Context context;
	/**
	 * The index in this list is the view type: the constructor adds the image layout at 0 and the
	 * text layout at 1.
	 */
	private ArrayList<Integer> layoutIds = new ArrayList<Integer>();

	public PostListAdapter(Context context, List<TieZiBO> items) {
		this.context = context;
		this.items = items;
		addItemLayout(R.layout.item_mytiezi_listview_tuxiu);//图片样式
		addItemLayout(R.layout.item_mytiezi_listview_zhi);// 字样式
	}

	/**
	 * Each added layout raises getViewTypeCount, while getItemViewType still returns only 0 or 1.
	 */
	public void addItemLayout(int layoutId) {
		layoutIds.add(layoutId);
	}

	@Override
	public int getItemViewType(int position) {
		TieZiBO tieZiBO = items.get(position);
		// Comparing from the literal keeps a null type from throwing; such a post gets the text
		// layout.
		if ("news".equals(tieZiBO.type)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		int size = layoutIds.size();
		// An empty layout list still reports one type, since a list view needs at least one.
		return size == 0 ? 1 : size;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);

		TieZiBO tieZiBO = items.get(position);

		PostViewHolder holder = null;

		// The list view hands back only a recycled row of the same view type, so the holder taken
		// from the tag matches the branch used below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					layoutIds.get(viewType), null);

			holder = new PostViewHolder();

			if (viewType == 0) {
				holder.imageFeatured = (ImageView)convertView.findViewById(R.id.item_mytiezi_listview_tuxiu_image_jing);
				holder.imageThumbnail = (ImageView)convertView.findViewById(R.id.item_mytiezi_listview_tuxiu_image);
				holder.textContent =(TextView) convertView.findViewById(R.id.item_mytiezi_listview_tuxiu_text_content);
				holder.textTitle =(TextView) convertView.findViewById(R.id.item_mytiezi_listview_tuxiu_text_title);
				holder.imageExpired =(ImageView) convertView.findViewById(R.id.item_mytiezi_listview_tuxiu_image_guoqi);
				holder.textVisits = (TextView)convertView.findViewById(R.id.item_mytiezi_listview_tuxiu_text_see);
				holder.textComments =(TextView) convertView.findViewById(R.id.item_mytiezi_listview_tuxiu_text_comment);
				holder.textTime = (TextView)convertView.findViewById(R.id.item_mytiezi_listview_tuxiu_text_time);
			} else {

				holder.textPlainContent =(TextView)convertView.findViewById(R.id.item_mytiezi_listview_zhi_text_content);
				holder.textPlainTime =(TextView)convertView.findViewById(R.id.item_mytiezi_listview_zhi_text_time);
				holder.textPlainComments =(TextView)convertView.findViewById(R.id.item_mytiezi_listview_zhi_text_comment);
				holder.textPlainVisits =(TextView)convertView.findViewById(R.id.item_mytiezi_listview_zhi_text_see);

			}

			convertView.setTag(holder);

		} else {
			holder = (PostViewHolder) convertView.getTag();
		}
		if (tieZiBO != null) {

			if (viewType == 0) {
				ImageLoaderHelper.displayImage2(tieZiBO.thumbnailUrl,holder.imageThumbnail);
				// Only the exact tag "1" shows the featured mark; a null or different tag hides
				// it.
				if (tieZiBO.postTag!=null&&tieZiBO.postTag.equals("1")) {
					holder.imageFeatured.setVisibility(View.VISIBLE);
				}else{
					holder.imageFeatured.setVisibility(View.GONE);
				}
				holder.textTitle.setText(tieZiBO.title);
				holder.textContent.setText(tieZiBO.content);
				// Appending an empty string turns the counts into text, since setText with an int
				// would look up a string resource.
				holder.textVisits.setText(tieZiBO.visitNum+"");
				holder.textComments.setText(tieZiBO.replyCount+"");
				holder.textTime.setText(tieZiBO.postDate);
				// 过期标记只在 cid 为 5 的帖子上显示
				if (tieZiBO.cid==5&&tieZiBO.is_expired==1) {
					holder.imageExpired.setVisibility(View.VISIBLE);
				}else{
					holder.imageExpired.setVisibility(View.GONE);
				}
			} else {
				holder.textPlainContent.setText(tieZiBO.content);
				holder.textPlainVisits.setText(tieZiBO.visitNum+"");
				holder.textPlainComments.setText(tieZiBO.replyCount+"");
				holder.textPlainTime.setText(tieZiBO.postDate);

			}
		}
		return convertView;
	}

	/**
	 * Fields that belong to the other layout stay null, so a holder may be read only in the branch
	 * of its own view type.
	 */
	static class PostViewHolder {

		public ImageView imageThumbnail,imageFeatured,imageExpired;
		public TextView textTitle, textContent, textVisits, textComments,textTime;
		public TextView textPlainContent, textPlainVisits, textPlainComments,textPlainTime;

	}
}
