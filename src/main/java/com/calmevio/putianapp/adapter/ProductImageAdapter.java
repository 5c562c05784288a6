/*
 * Shows a list of product image URLs, one ImageView per row, loading each through a FinalBitmap
 * instance that shows a placeholder while the download runs. Rows are recycled through a
 * ProductImageHolder kept in the view's tag.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ProductImageAdapter extends BaseAdapter {
	private Context context;
	private List<String> imagePaths;
	
	private FinalBitmap imageLoader;
	
	public ProductImageAdapter(Context context, List<String> imagePaths){
		this.context = context;
		this.imagePaths = imagePaths;
		// Only a loading image is configured here, with no failure image.
		imageLoader = FinalBitmap.create(context).configLoadingImage(R.drawable.shangpin_loding);
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		String imagePath = imagePaths.get(position);
		ProductImageHolder productImageHolder;
		
		if(v == null){
			// The row is inflated and its single ImageView looked up once, then reused through the
			// tag.
			v = LayoutInflater.from(context).inflate(R.layout.image_list_item, null);
			productImageHolder = new ProductImageHolder();
			productImageHolder.productImage = (ImageView) v.findViewById(R.id.iv_product);
			v.setTag(productImageHolder);
		}else{
			productImageHolder = (ProductImageHolder) v.getTag();
		}
		
		// An image is requested only when the path is non-empty and App.networkReady is set;
		// otherwise no load starts for this row.
		if(!TextUtils.isEmpty(imagePath)){
			if(App.networkReady){
				imageLoader.display(productImageHolder.productImage, imagePath);
			}
		}
		
		return v;
	}
	
	static class ProductImageHolder{
		public ImageView productImage;
	}

}
