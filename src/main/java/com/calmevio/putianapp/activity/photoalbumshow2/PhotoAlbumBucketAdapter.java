/*
 * Binds a list of photo-album buckets to rows that show a thumbnail, name, image count and check
 * mark, reusing inflated rows through a holder stored as the view tag. Tapping a row hands its
 * position back to the hosting activity's selectBucket, so the adapter only displays bucket state
 * and never changes it.
 */
package com.calmevio.putianapp.activity.photoalbumshow2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.PhotoAlbumShowBucketBO;

import java.util.List;

public class PhotoAlbumBucketAdapter extends BaseAdapter {

    private Context context;
    private List<PhotoAlbumShowBucketBO> buckets;
    
    public PhotoAlbumBucketAdapter(Context context,List<PhotoAlbumShowBucketBO> buckets) {
	this.context=context;
	this.buckets=buckets;
    }
    
    @Override
    public int getCount() {
	return buckets.size();
    }

    @Override
    public Object getItem(int position) {
	return buckets.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
	PhotoAlbumShowBucketBO bucket = buckets.get(position);
	ViewHolder2 holder=null;
	// A row is inflated only when no recycled view is offered; its child views are looked up once
	// and cached in the holder, so recycled rows skip findViewById.
	if(convertView == null) {
           holder=new ViewHolder2();
           convertView = LayoutInflater.from(context).inflate(R.layout.photo_album_show_pw_list_item, null);
           holder.thumbnailView=(ImageView)convertView.findViewById(R.id.album_dir_iv);
           holder.nameView=(TextView)convertView.findViewById(R.id.album_dir_name_tv);
           holder.countView=(TextView)convertView.findViewById(R.id.album_dir_count_tv);
           holder.checkView=(ImageView)convertView.findViewById(R.id.album_dir_choose_iv);
           convertView.setTag(holder);
       } else{
           holder=(ViewHolder2) convertView.getTag();
       }
           
	if(bucket!=null) {
	    // The listener is set on every bind so a recycled row reports its current position; the
	    // cast means the context passed in must be a PhotoAlbumShowActivity, or the tap throws
	    // ClassCastException.
	    convertView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    ((PhotoAlbumShowActivity)context).selectBucket(position);
		}
	    });
	    // With an empty path no load is started, so a recycled row keeps whatever thumbnail it
	    // showed before.
	    if(!TextUtils.isEmpty(bucket.bucketPath)) {
		ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(bucket.bucketPath, holder.thumbnailView);
	    }
	    holder.nameView.setText(bucket.bucketName);
	    holder.countView.setText(bucket.count+"张");
	    if(bucket.isSelected) {
		holder.checkView.setVisibility(View.VISIBLE);
	    } else {
		holder.checkView.setVisibility(View.GONE);
	    }
	}
	return convertView;
    }
    
    static class ViewHolder2 {
        public ImageView thumbnailView;
        public TextView nameView;
        public TextView countView;
        public ImageView checkView;
    }
}
