/*
 * Shows candidate stores as rows with an image, a "new" badge, a name, joined tags and the
 * average_count text. Tapping a row's main layout puts that store's store_id in a result Intent,
 * sets result code 1111 on the hosting Activity and closes it. For that reason the context must be
 * an Activity, presumably one started for a result. The holder pattern reuses views, so every
 * field is written on each bind.
 */
package com.calmevio.putianapp.activity.discounts.praise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.DiscountPraiseFindGoodStoreBO;
import com.calmevio.putianapp.util.UiUtils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GoodStoreListAdapter extends BaseAdapter
{
	private Context context;
	private List<DiscountPraiseFindGoodStoreBO> goodStores;
	private FinalBitmap imageLoader;
	
	public GoodStoreListAdapter(Context context, List<DiscountPraiseFindGoodStoreBO> goodStores)
	{
		this.context = context;
		this.goodStores = goodStores;
		
		// One loader for all rows, using the loding_gray drawable.
		imageLoader = FinalBitmap.create(context).a(R.drawable.loding_gray).b(R.drawable.loding_gray); 
	}

	@Override
	public int getCount() 
	{
		return goodStores.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return goodStores.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		GoodStoreViewHolder holder = null;
		
		final DiscountPraiseFindGoodStoreBO store;
		store = goodStores.get(position);
		
		if(convertView == null)
		{
			holder = new GoodStoreViewHolder();
			// Inflating with a null parent means the layout's own root layout_ attributes are
			// ignored.
			convertView = LayoutInflater.from(context).inflate(R.layout.discount_praise_find_goodstore_list_item, null);
					
			holder.mainLayout = (RelativeLayout)convertView.findViewById(R.id.main_layout);
			holder.discountImage = (ImageView)convertView.findViewById(R.id.discount_iv);
			holder.hotImage = (ImageView)convertView.findViewById(R.id.hot_iv);
			holder.newImage = (ImageView)convertView.findViewById(R.id.new_iv);
			holder.titleText = (TextView)convertView.findViewById(R.id.title_tv);
			holder.impressionText = (TextView)convertView.findViewById(R.id.impression_tv);
			holder.consumeText = (TextView)convertView.findViewById(R.id.consume_tv);
			
			convertView.setTag(holder);
		}else
		{
			holder = (GoodStoreViewHolder)convertView.getTag();
		}
		
		if (store != null) 
		{
			// Set on every bind so the listener captures this row's store, not the one the
			// recycled view last showed.
			holder.mainLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent();
					intent.putExtra("store_id",store.store_id);
					((Activity) context).setResult(1111, intent);					
					UiUtils.closeActivity((Activity)context);
				}
			});
			
			// An empty image still goes through the loader with a fixed key.
			if (!TextUtils.isEmpty(store.store_image)) 
			{
				 imageLoader.display(holder.discountImage,store.store_image);
			}
			else
			{
				 imageLoader.display(holder.discountImage,"NOPIC");
			}
			
			// Only the value 1 shows the badge.
			if (store.is_new == 1) 
			{
				holder.newImage.setVisibility(View.VISIBLE);
			} 
			else 
			{
				holder.newImage.setVisibility(View.GONE);
			}
			
			if (!TextUtils.isEmpty(store.store_name)) 
			{
				holder.titleText.setText(store.store_name);
			}
			else
			{
				holder.titleText.setText("");
			}
			
			// Joins non-empty tags with an ideographic comma. For example, ["a", "", "c"] gives
			// "a、c": the separator follows "a" because it is not last, and "c", being last, gets
			// none. store_tags must not be null.
			String text = "";
			for (int i = 0; i < store.store_tags.size(); i++) 
			{
				if (!TextUtils.isEmpty(store.store_tags.get(i))) 
				{
					text += store.store_tags.get(i);
					if(i != store.store_tags.size()-1)
					{
						text += "\u3001";
					}
				}
			}
			
			if(!TextUtils.isEmpty(text))
			{
				holder.impressionText.setText(text);
			}
			else
			{
				holder.impressionText.setText("");
			}
			
			// Shown as given, with no formatting.
			if(!TextUtils.isEmpty(store.average_count))
			{
				holder.consumeText.setText(store.average_count);
			}
			else
			{
				holder.consumeText.setText("");
			}
		}
				
		return convertView;
	}

	static class GoodStoreViewHolder {

		public RelativeLayout mainLayout;
		
		public ImageView discountImage;
		public ImageView hotImage;
		public ImageView newImage;

		public TextView titleText;

		public TextView impressionText;
		public TextView consumeText;
	}
}
