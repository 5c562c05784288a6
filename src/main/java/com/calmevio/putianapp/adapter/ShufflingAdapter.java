/*
 * Feeds an image carousel with a seemingly endless run of pages by reporting a huge count and
 * folding every position back onto the image list with a modulo. The list read is the instance's
 * own one when a list was passed in, otherwise the class-wide static list last stored by the
 * list-taking constructor. Each bind loads the image through FinalBitmap and passes the wrapped
 * index to the hosting activity when the Context is one of the listed activity types.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ActiveInfo;
import com.calmevio.putianapp.activity.CoinChartsInfo;
import com.calmevio.putianapp.activity.DiscountInfo;
import com.calmevio.putianapp.activity.GrouponInfo;
import com.calmevio.putianapp.activity.StoreInfoTab;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActiveInfo;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreCoinChartsDetailActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreCouponDetailActivity;
import com.calmevio.putianapp.model.ImageBO;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ShufflingAdapter extends BaseAdapter {


    /**
     * Static, so constructing a new adapter replaces this shared list; adapters built without a
     * list read it, while adapters built with a list keep their own.
     */
    public static List<ImageBO> images;
    /**
     * Set only by the list-taking constructor; while it is null, currentImages falls back to the
     * static list.
     */
    private List<ImageBO> ownImages;
    private FinalBitmap finalBitmap;
    private Context context;
    private ShufflingAdapter selfAdapter;

    public ShufflingAdapter(Context context, List<ImageBO> images) {
        this.context = context;
        this.images = images;
        this.ownImages = images;
        selfAdapter = this;
        finalBitmap = FinalBitmap.create(context).b(R.drawable.youhui_loding).a(R.drawable.youhui_loding);
    }

    /**
     * Leaves ownImages null, so this adapter reads whatever list the static field holds at the
     * moment of each call.
     */
    public ShufflingAdapter(Context context) {
        this.context = context;
        selfAdapter = this;
    }

    @Override
    public int getCount() {
        // 返回一个无穷大值
        List<ImageBO> images = currentImages();
        // An empty list gives 0 so nothing is shown; a non-empty list reports Integer.MAX_VALUE,
        // e.g. 3 images still give 2147483647 positions, which getItem and getView wrap.
        if (images != null && images.isEmpty()) {
            return 0;
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        List<ImageBO> images = currentImages();
        // Same wrap as getView: position 5 with 2 images returns index 1.
        return images.get(position%images.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Prefers the per-instance list, so an adapter built with its own list is unaffected when a
     * later adapter overwrites the static field.
     */
    private List<ImageBO> currentImages() {
        return ownImages != null ? ownImages : images;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {

        List<ImageBO> images = currentImages();
        ShufflingViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.shuffling_adapter_item, null);
            // The view is inflated without a parent, so Gallery layout params are set here: full
            // width, height from content.
            view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            viewHolder = new ShufflingViewHolder();
            viewHolder.imageView = (ImageView) view.findViewById(R.id.gallery_image);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ShufflingViewHolder) view.getTag();
        }

        // Wraps the position onto the list, e.g. position 7 with 3 images shows index 1.
        finalBitmap.display(viewHolder.imageView, images.get(position%images.size()).getImage());
        viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Only the first matching activity type is called. StoreInfoTab gets the index through
        // selectPoint, the rest through onImageShown.
        if(context instanceof DiscountInfo){
            ((DiscountInfo)context).onImageShown(position%images.size());
        }else if(context instanceof GrouponInfo){
            ((GrouponInfo)context).onImageShown(position%images.size());
        }else if(context instanceof ActiveInfo){
            ((ActiveInfo)context).onImageShown(position%images.size());
        }else if(context instanceof StoreInfoTab){
            ((StoreInfoTab)context).selectPoint(position%images.size());
        }else if(context instanceof CoinChartsInfo){
            ((CoinChartsInfo)context).onImageShown(position%images.size());
        }else if(context instanceof OnlineStoreCouponDetailActivity){
            ((OnlineStoreCouponDetailActivity)context).onImageShown(position%images.size());
        }else if(context instanceof OnlineStoreActiveInfo){
            ((OnlineStoreActiveInfo)context).onImageShown(position%images.size());
        }else if(context instanceof OnlineStoreCoinChartsDetailActivity){
            ((OnlineStoreCoinChartsDetailActivity)context).onImageShown(position%images.size());
        }

        return view;
    }

    static class ShufflingViewHolder {
        public ImageView imageView;
    }
}
