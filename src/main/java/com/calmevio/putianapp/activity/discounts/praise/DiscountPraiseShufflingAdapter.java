package com.calmevio.putianapp.activity.discounts.praise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseActivity;
import com.calmevio.putianapp.model.AdBO;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Gallery adapter for the ad carousel; it reports a near-endless count and wraps positions over
 * the ad list so the scrolling can loop.
 */
public class DiscountPraiseShufflingAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Static, so every instance shares one list, and the last adapter built replaces the ads for
	 * all of them.
	 */
	public static List<AdBO> ads;
    private FinalBitmap imageLoader;
	
	public DiscountPraiseShufflingAdapter(Context context, List<AdBO> aDs)
	{
		this.context = context;
		ads = aDs;
		
		imageLoader = FinalBitmap.create(context)
                .b(R.drawable.youhui_loding)
                			.a(R.drawable.youhui_loding);
	}

	@Override
	public int getCount()
	{
		// With Integer.MAX_VALUE the gallery can keep scrolling; real data is reached through
		// position % ads.size(). An empty list reports no items.
		return (ads == null || ads.isEmpty()) ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position)
	{
		// Like getView this wraps positions over the ad list.
		return ads.get(position % ads.size());
	}

	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		DiscountShufflingHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.discount_praise_shuffling_item, null);
	        convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			holder = new DiscountShufflingHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.gallery_image);
			convertView.setTag(holder);
		}
		else
		{
			holder = (DiscountShufflingHolder) convertView.getTag();
		}

        // An empty ads list reports no items, so this is not reached then. With 3 ads,
        // position 7 shows ad 1.
        imageLoader.display(holder.image, ads.get(position % ads.size()).thumb_img);
        holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The indicator dot is updated from getView, so it follows the last bound view, which need
        // not be the one centered.
        if(context instanceof DiscountPraiseActivity)
        {
        	((DiscountPraiseActivity)context).selectPoint(position % ads.size());
        }
		return convertView;
	}

	static class DiscountShufflingHolder
	{
		public ImageView image;
	}
}
