/*
 * Binds a list of DefaultBO entries to rows of a popup selection list, each row showing a name and
 * a check icon. getView reuses a recycled row through the PopupSelectHolder kept in the row's tag,
 * and shows the icon only for an entry whose flag equals 1.
 */
package com.calmevio.putianapp.activity.zhiputian2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.DefaultBO;

import java.util.List;

public class PopupSelectAdapter extends BaseAdapter{
	private Context context;
	private List<DefaultBO> items;
	
	public PopupSelectAdapter(Context context,List<DefaultBO> items){
		this.context=context;
		this.items=items;
	}

	@Override
	public int getCount() {
		return items.size();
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
		DefaultBO item = items.get(position);
		PopupSelectHolder holder;
		if(v==null){
			v = LayoutInflater.from(context).inflate(R.layout.zhipt_pupop_select, null);
			holder = new PopupSelectHolder(v);
		}else{
			// The holder constructor stored itself as this view's tag, so a recycled row handed
			// back by the list carries one.
			holder = (PopupSelectHolder) v.getTag(); 
		}
		if(item.getIsFlag()==1){
			holder.selectIcon.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the icon's space, so names line up whether or not a
			// row is marked.
			holder.selectIcon.setVisibility(View.INVISIBLE);
		}
		holder.nameText.setText(item.getName());
		return v;
	}
	
	static class PopupSelectHolder{
		public ImageView selectIcon;
		public TextView nameText;
		
		public PopupSelectHolder(View v){
			selectIcon=(ImageView) v.findViewById(R.id.iv_select);
			nameText=(TextView) v.findViewById(R.id.tv_name);
			
			// Tagging inside the constructor is what lets getView recover the holder from a
			// recycled row without looking up the views again.
			v.setTag(this);
		}
	}
}
