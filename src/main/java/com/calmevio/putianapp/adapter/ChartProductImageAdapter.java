/*
 * Shows a list of ImageBO entries as photo rows, each with an image and its caption, reusing row
 * views through PhotoViewHolder. The constructor also copies the URLs and captions of the
 * product's own image list into two parallel lists. Tapping any row's image opens
 * ImagePagerActivity with those product lists and the tapped row's position as the start index.
 */
package com.calmevio.putianapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ImagePagerActivity;
import com.calmevio.putianapp.model.ChartsProductsBO;
import com.calmevio.putianapp.model.ImageBO;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ChartProductImageAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, build the image loader and start the pager; the click handler casts it
     * to Activity.
     */
    private Context context;
    private List<ImageBO> images;
    private FinalBitmap imageLoader;
    /**
     * imageUrls and imageTexts are filled together in the constructor, so index i of each refers
     * to the same product image; both start as ArrayList, which is what lets the click handler
     * cast them for putStringArrayListExtra.
     */
    private List<String> imageUrls = new ArrayList<String>();
    private List<String> imageTexts = new ArrayList<String>();
    private ChartsProductsBO product;

    public ChartProductImageAdapter(Context context, List<ImageBO> images, ChartsProductsBO product) {
        this.context = context;
        this.images = images;
        // A null product, or one with a null or empty chart_product_images, leaves both lists
        // empty; null entries in the list are skipped, so the lists can be shorter than the
        // product's list.
        if (product != null) {
            if (product.chart_product_images != null && product.chart_product_images.size() > 0) {
                for (ImageBO bo : product.chart_product_images) {
                    if (bo != null) {
                        imageUrls.add(bo.image_url);
                        imageTexts.add(bo.image_text);
                    }
                }
            }
        }
        imageLoader = FinalBitmap.create(context).b(R.drawable.youhui_list_loding).a(R.drawable.youhui_list_loding);

        this.product = product;
    }

    @Override
    public int getCount() {
        // Row count comes from images, not from the product-derived lists, so images must be
        // non-null.
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ImageBO image = images.get(position);

        PhotoViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_photo_item, null);
            holder = new PhotoViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.imageView);
            holder.text = (TextView) convertView.findViewById(R.id.textView);

            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }

        if (image != null) {
            // Copied into a final local so the listener can send it as image_index; the pager
            // reads the product lists at that index, so it points at the tapped picture only when
            // images and the non-null product images are in the same order.
            final int currentPosition = position;
            if (image.image_url != null && !image.image_url.equals("")) {
                imageLoader.display(holder.image, image.image_url);
            } else {
                // With no URL the placeholder is set as the background rather than loaded through
                // imageLoader.
                holder.image.setBackgroundResource(R.drawable.youhui_list_wutu);
            }
            // A new listener is attached on every bind, replacing the one a recycled row had, so
            // the index always matches the row now shown.
            holder.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ImagePagerActivity.class);
                    intent.putStringArrayListExtra("images", (ArrayList<String>) imageUrls);
                    intent.putStringArrayListExtra("content", (ArrayList<String>) imageTexts);
                    intent.putExtra("image_index", currentPosition);
                    intent.putExtra("had_save", 0);
                    UiUtils.startIntent((Activity) context, intent);
                }

            });
            holder.text.setText(image.image_text);
        }
        return convertView;
    }

    class PhotoViewHolder {
        public ImageView image;
        public TextView text;
    }

}
