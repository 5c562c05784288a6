/*
 * Renders the image slots of the question-posting screen from a list of paths: an empty path
 * stands for an add-image slot and a non-empty one for a picked image. Taps go to the hosting
 * ZhiPutianPostQuestionActivity, each with the row's position: the row itself to onImageItemClick,
 * the delete icon to removeImage, and the add slot to addImage.
 */
package com.calmevio.putianapp.activity.zhiputian2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.util.ImageLoader2;

import java.util.List;

public class PostImageAdapter extends BaseAdapter {
	private Context context;
	private List<String> imagePaths;
	
	public PostImageAdapter(Context context, List<String> imagePaths){
		this.context = context;
		this.imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		String imagePath = imagePaths.get(position);
		
		// A fresh row is inflated on every call and the recycled view is ignored, so no listener
		// or visibility from an earlier position carries over.
		v = LayoutInflater.from(context).inflate(R.layout.zhi_putian_post_image_item, null);
		RelativeLayout addImageLayout = (RelativeLayout) v.findViewById(R.id.addimage_layout);
		RelativeLayout imageLayout = (RelativeLayout) v.findViewById(R.id.image_layout);
		ImageView imageIv = (ImageView) v.findViewById(R.id.image_iv);
		ImageView deleteIv = (ImageView) v.findViewById(R.id.delete_iv);
		
		// The context must be a ZhiPutianPostQuestionActivity, because the cast in each listener
		// fails with any other context.
		v.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				((ZhiPutianPostQuestionActivity)context).onImageItemClick(position);
			}
		});
		// Example: paths ["a.jpg", ""] give an image row with a delete icon at position 0 and an
		// add slot at position 1.
		if(!TextUtils.isEmpty(imagePath)){
			addImageLayout.setVisibility(View.GONE);
			imageLayout.setVisibility(View.VISIBLE);
			ImageLoader2.loadImage(context, imagePath, imageIv, 10);
			deleteIv.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
					((ZhiPutianPostQuestionActivity)context).removeImage(position);
				}
			});
		}else{
			addImageLayout.setVisibility(View.VISIBLE);
			imageLayout.setVisibility(View.GONE);
			addImageLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View view) {
					((ZhiPutianPostQuestionActivity)context).addImage();
				}
			});
		}
		
		
		return v;
	}
}
