/*
 * Lists LoginCoinBO entries as rows showing a day number and a coin amount, reusing recycled rows
 * through a LoginCoinHolder kept in the view's tag.
 */
package com.calmevio.putianapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.LoginCoinBO;

import java.util.List;

public class LoginCoinAdapter extends BaseAdapter {
	private Context context;
	private List<LoginCoinBO> coins;
	
	public LoginCoinAdapter(Context context, List<LoginCoinBO> coins){
		this.context = context;
		this.coins = coins;
	}

	@Override
	public int getCount() {
		return coins.size();
	}

	@Override
	public Object getItem(int position) {
		return coins.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		LoginCoinBO coin = coins.get(position);
		LoginCoinHolder loginCoinHolder;
		
		// On first use the row is inflated and its two text views are looked up once; recycled
		// rows skip both steps by way of the tag.
		if(v == null){
			loginCoinHolder = new LoginCoinHolder();
			v = LayoutInflater.from(context).inflate(R.layout.login_coin_list_item, null);
			loginCoinHolder.dayText = (TextView) v.findViewById(R.id.tv_day);
			loginCoinHolder.coinText = (TextView) v.findViewById(R.id.tv_coin);
			v.setTag(loginCoinHolder);
		}else{
			loginCoinHolder = (LoginCoinHolder) v.getTag();
		}
		
		if(coin!=null){
			// String.valueOf is needed because TextView.setText with an int looks the value up as
			// a string resource ID instead of showing the number. For example, day 3 with 5 coins
			// shows "3" and "5".
			loginCoinHolder.dayText.setText(String.valueOf(coin.getDay()));
			loginCoinHolder.coinText.setText(String.valueOf(coin.getDiscountCoin()));
		}
		
		return v;
	}
	
	static class LoginCoinHolder{
		public TextView dayText;
		public TextView coinText;
	}

}
