/*
 * Feeds a GridView with album items, drawing each position either as a camera tile or as a
 * thumbnail with a selection mark. getView reuses cell views through a holder kept in the view
 * tag, loads thumbnails asynchronously through the shared ImageLoader, and sends taps back to the
 * hosting PhotoAlbumShowActivity. The camera tile calls takePhoto, and a photo tile calls
 * toggleItemSelected once its file exists and its bounds decode. The context must be that
 * activity, because both click handlers cast it. The list is held by reference, so the adapter and
 * the activity share the same items and their isSelected flags.
 */
package com.calmevio.putianapp.activity.photoalbumshow2;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.PhotoAlbumShowItemBO;

import java.io.File;
import java.util.List;

public class AlbumGridAdapter extends BaseAdapter {

    private Context context;
    private List<PhotoAlbumShowItemBO> items;

    public AlbumGridAdapter(Context context, List<PhotoAlbumShowItemBO> items) {
        this.context = context;
        this.items = items;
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
        // Items have no stable id of their own, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder2 viewHolder2 = null;
        final PhotoAlbumShowItemBO item = items.get(position);
        // A null convertView means a new cell, so it is inflated and its three image views are
        // found once and stored in the tag. Recycled cells reuse those lookups.
        if (convertView == null) {
            viewHolder2 = new ViewHolder2();
            convertView = LayoutInflater.from(context).inflate(R.layout.photo_album_show_grid_item, null);
            viewHolder2.photoImageView = (ImageView) convertView.findViewById(R.id.photo_iv);//照片
            viewHolder2.photographImageView = (ImageView) convertView.findViewById(R.id.photograph_iv);//相机图标
            viewHolder2.selectImageView = (ImageView) convertView.findViewById(R.id.select_iv);//选中
            convertView.setTag(viewHolder2);
        } else {
            viewHolder2 = (ViewHolder2) convertView.getTag();
        }

        if (item != null) {
            // isPhotograph == 1 marks the camera tile. The photo and the selection mark are hidden
            // because a recycled cell may have shown a photo before.
            if (item.isPhotograph == 1) {
                viewHolder2.photoImageView.setVisibility(View.GONE);
                viewHolder2.selectImageView.setVisibility(View.GONE);
                viewHolder2.photographImageView.setVisibility(View.VISIBLE);
                viewHolder2.photographImageView.setOnClickListener(new View.OnClickListener() {//照相
                    @Override
                    public void onClick(View v) {
                        ((PhotoAlbumShowActivity)context).takePhoto();
                    }
                });

            } else {
                viewHolder2.photographImageView.setVisibility(View.GONE);
                viewHolder2.photoImageView.setVisibility(View.VISIBLE);
                // The placeholder is set before the async load so a recycled cell doesn't keep
                // showing its previous bitmap. The loader tags the view with the path and only
                // applies a result whose path still matches that tag.
                viewHolder2.photoImageView.setImageResource(R.drawable.loding_gray);//在加载图片时默认显示的图片
                // With an empty path the cell keeps only the placeholder.
                if (!TextUtils.isEmpty(item.imagePath)) {

                    /*use the ImageLoader asyn load image*/
                    ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
                            item.imagePath, viewHolder2.photoImageView);

                }
                // Both branches must set the visibility because a recycled cell may carry the mark
                // from another item.
                if (item.isSelected) {
                    viewHolder2.selectImageView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder2.selectImageView.setVisibility(View.GONE);
                }

                // The anonymous listener below needs a final reference to the holder.
                final ViewHolder2 finalViewHolder = viewHolder2;
                viewHolder2.photoImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Two checks guard selection. The file must exist, and its header must
                        // decode; either failure shows the same toast.
                        if (!isFileExists(item.imagePath)) {
                            Toast.makeText(context, "该图片已被损坏，请重新选择！", Toast.LENGTH_SHORT).show();
                        } else {
                            BitmapFactory.Options opts = null;
                            if (opts == null) {
                                opts = new BitmapFactory.Options();
                            }
                            // inJustDecodeBounds reads only the size without allocating pixels.
                            // BitmapFactory leaves outWidth/outHeight at -1 when it cannot decode
                            // the file.
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(item.imagePath, opts);
                            if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1) {
                                Toast.makeText(context, "该图片已被损坏，请重新选择！", Toast.LENGTH_SHORT).show();
                            } else
                                ((PhotoAlbumShowActivity) context).toggleItemSelected(position, finalViewHolder.selectImageView);
                        }
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Returns true only when the file exists. Any exception, such as the NullPointerException from
     * new File(null), yields false.
     */
    public boolean isFileExists(String path) {
        boolean flag = false;
        try {
            File f = new File(path);
            if (f.exists()) {
                flag = true;
            }
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    static class ViewHolder2 {
        public ImageView photoImageView;
        public ImageView selectImageView;
        public ImageView photographImageView;
    }
}
