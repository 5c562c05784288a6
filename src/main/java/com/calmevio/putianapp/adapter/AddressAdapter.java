/*
 * Shows a list of AddrBO addresses, one row each with contact name, phone and address text. Rows
 * are recycled through an AddressHolder stored as the view's tag, so the three view lookups run
 * only when a row is first inflated.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.AddrBO;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
	private Context context;
	private List<AddrBO> addresses;
	
	public AddressAdapter(Context context, List<AddrBO> addresses){
		this.context = context;
		this.addresses = addresses;
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		AddrBO addr = addresses.get(position);
		AddressHolder addressHolder;
		
		if(v == null){
			v = LayoutInflater.from(context).inflate(R.layout.addr_list_item, null);
			addressHolder = new AddressHolder();
			addressHolder.nameText = (TextView) v.findViewById(R.id.tv_name);
			addressHolder.telText = (TextView) v.findViewById(R.id.tv_tel);
			addressHolder.addressText = (TextView) v.findViewById(R.id.tv_addr);
			// The tag set here is what the else branch casts back on later calls that pass a
			// recycled view.
			v.setTag(addressHolder);
		}else{
			addressHolder = (AddressHolder) v.getTag();
		}
		
		// A null entry in the list is skipped, and its row is returned without any text being set.
		if(addr!=null){
			// Each field is written only when it is non-null and non-empty, since
			// TextUtils.isEmpty treats both cases alike.
			if(!TextUtils.isEmpty(addr.getContract())){
				addressHolder.nameText.setText(addr.getContract());
			}
			if(!TextUtils.isEmpty(addr.getTelphone())){
				addressHolder.telText.setText(addr.getTelphone());
			}
			if(!TextUtils.isEmpty(addr.getAddress())){
				addressHolder.addressText.setText(addr.getAddress());
			}
		}
		
		return v;
	}
	
	static class AddressHolder{
		public TextView nameText;
		public TextView telText;
		public TextView addressText;
	}

}
