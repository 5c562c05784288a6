/*
 * Binds ProductCategoryBO items to product_category_list_item rows, showing the type name, the
 * product count and a check mark. The click flag picks the checked look (icon shown, orange name)
 * or the normal look (icon hidden, right_normal colour). The holder cached in the view tag saves
 * repeated findViewById calls on recycled rows.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.ProductCategoryBO;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	private Context context;
	private List<ProductCategoryBO> categories;

	public CategoryAdapter(Context context, List<ProductCategoryBO> categories) {
		this.context = context;
		this.categories = categories;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductCategoryBO bo = categories.get(position);
		CategoryViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.product_category_list_item, null);
			holder = new CategoryViewHolder();
			holder.categoryName = (TextView) convertView.findViewById(R.id.categoryName_tv);
			holder.productCount = (TextView) convertView.findViewById(R.id.productCount_tv);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_gouxuan);
			 // On its first inflation the row for position 0 starts in the checked look. The flag
			 // test below still runs afterwards and can override it.
			 if(position == 0){
				 holder.checkIcon.setVisibility(View.VISIBLE);
				 holder.categoryName.setTextColor(context.getResources().getColor(R.color.orange));		
			 }
			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}

		if (bo != null) {
			// flag 1 shows the check mark, flag 2 hides it
			if (bo.getClickFlag() == 1) {
				 holder.checkIcon.setVisibility(View.VISIBLE);
				 holder.categoryName.setTextColor(context.getResources().getColor(R.color.orange));
			 }else if(bo.getClickFlag()==2){
				 // INVISIBLE rather than GONE keeps the icon's space, so the name does not shift
				 // when the selection changes.
				 holder.checkIcon.setVisibility(View.INVISIBLE);	
				 holder.categoryName.setTextColor(context.getResources().getColor(R.color.right_normal));
			 }
			// An empty type name leaves the text unchanged, so a recycled row keeps the name it
			// last showed.
			if (!TextUtils.isEmpty(bo.getTypeName())) {
				holder.categoryName.setText(bo.getTypeName());
			}
			// String.valueOf is needed because setText(int) would treat the count as a string
			// resource id.
			holder.productCount.setText(String.valueOf(bo.getProductCount()));
		}
		return convertView;
	}

	static class CategoryViewHolder {
		public TextView categoryName;
		public TextView productCount;
		public ImageView checkIcon;
	}
}
