/*
 * Lists entries in a ListView, each row showing a logo loaded from logo_url and the text of
 * view_number. Row views are reused through a holder kept in the view tag.
 */
package com.calmevio.putianapp.activity.bobing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.BobingMingxieBO;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MingxieAdapter extends BaseAdapter {
	private Context context;
	private List<BobingMingxieBO> mingxieList;
	private FinalBitmap imageLoader;
	private float imageSize;
	
	public MingxieAdapter(Context context, List<BobingMingxieBO> mingxieList, float imageSize){
		this.context = context;
		this.mingxieList = mingxieList;
		imageLoader = FinalBitmap.create(context).b(R.drawable.youhui_list_wutu).a(R.drawable.youhui_list_loding);
		this.imageSize = imageSize;
	}
	
	@Override
	public int getCount() {
		// The list reference is kept as passed and never checked, so it must not be null.
		return mingxieList.size();
	}

	@Override
	public Object getItem(int position) {
		return mingxieList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		BobingMingxieBO bo = mingxieList.get(position);
		MingxieHolder mingxieHolder;
		
		// A row is inflated only when no reusable view is passed in, and its holder caches the
		// logo and number views.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.bobing_mingxie, null);
			mingxieHolder = new MingxieHolder();
			mingxieHolder.logoView = (ImageView)view.findViewById(R.id.logo);
			mingxieHolder.numView = (TextView)view.findViewById(R.id.num);
			view.setTag(mingxieHolder);
		}else{
			mingxieHolder = (MingxieHolder) view.getTag();
		}
		
		// The loader is called on every bind, so a recycled row is pointed at the current entry's
		// logo rather than keeping the old one.
		imageLoader.display(mingxieHolder.logoView, mingxieList.get(position).logo_url);
		mingxieHolder.numView.setText(mingxieList.get(position).view_number);
		
		return view;
	}
	
	static class MingxieHolder{
		ImageView logoView;
		TextView numView;
	}
}
