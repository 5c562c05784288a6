/*
 * Turns a list of image paths into cells for the complaint screen. A non-empty path shows the
 * loaded image with a delete button, and an empty or null path shows an add cell. Every click
 * casts the adapter's context to ComplainAndSuggestActivity and calls openImagePager, deleteImage
 * or pickImages with the cell's position, so the context passed in must be that activity.
 */
package com.calmevio.putianapp.activity.discover;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.util.ImageLoader2;

import java.util.List;

public class ComplainImageAdapter extends BaseAdapter {
    private Context context;
    private List<String> imagePaths;

    public ComplainImageAdapter(Context context, List<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the path, so callers that want the path must index
        // imagePaths directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String imagePath = imagePaths.get(position);
        // A fresh view is inflated on every call and convertView is ignored, so no visibility or
        // listener state from a recycled cell can leak into this one.
        View view = LayoutInflater.from(context).inflate(R.layout.complain_and_suggest_image_item, null);
        final RelativeLayout addImangeLayout = (RelativeLayout) view.findViewById(R.id.addimage_layout);
        final RelativeLayout showImageLayout = (RelativeLayout) view.findViewById(R.id.image_layout);
        final ImageView image = (ImageView) view.findViewById(R.id.image_iv);
        final ImageView deleteIv = (ImageView) view.findViewById(R.id.delete_iv);

        // The whole cell opens the pager at this position, for filled and empty cells alike; taps
        // inside the add layout go to its own listener instead.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ComplainAndSuggestActivity) context).openImagePager(position);
            }
        });

        // TextUtils.isEmpty treats null and "" the same, so both render as the add cell.
        if (!TextUtils.isEmpty(imagePath)) { // 已经选取的图片，对应显示的视图
            addImangeLayout.setVisibility(View.GONE);
            showImageLayout.setVisibility(View.VISIBLE);
            ImageLoader2.displayImage(context, imagePath, image, 10);
            deleteIv.setOnClickListener(new View.OnClickListener() {  // 删除键
                @Override
                public void onClick(View v) {
                    ((ComplainAndSuggestActivity) context).deleteImage(position);
                }
            });
        } else { // 空白的元素，对应的布局
            addImangeLayout.setVisibility(View.VISIBLE);
            showImageLayout.setVisibility(View.GONE);
           // The add button calls the activity's pickImages.
           addImangeLayout.setOnClickListener(new View.OnClickListener() {  // 添加键
                @Override
                public void onClick(View v) {
                    ((ComplainAndSuggestActivity) context).pickImages();
                }
            });
        }
        return view;
    }
}
