/*
 * Shows the redeemable codes of one order, one row per entry in its code list, each with the
 * order's product name, a QR image and an extra code text. The adapter reads the order object on
 * every call instead of copying its lists, so changes to the order show on the next refresh. The
 * bitmap displayed is the one already held on each code entry, and the entry's string only decides
 * whether it is shown.
 */
package com.calmevio.putianapp.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ErWeiMa;
import com.calmevio.putianapp.model.OrderDetailBO;
import com.calmevio.putianapp.model.OrderInfoBO;
import com.calmevio.putianapp.model.OrderYiMaBO;

public class ErWeiMaAdapter extends BaseAdapter {
	private ErWeiMa activity;
    private OrderInfoBO orderInfo;

    public ErWeiMaAdapter(ErWeiMa activity, OrderInfoBO orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
    }
    
	@Override
	public int getCount() {
		return orderInfo.getYiMa().size();
	}

	@Override
	public Object getItem(int position) {
		return orderInfo.getYiMa().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		OrderYiMaBO yiMa = orderInfo.getYiMa().get(position);
		ErWeiMaViewHolder holder;

        if (view == null) {
        	holder = new ErWeiMaViewHolder();
        	
            view = LayoutInflater.from(activity).inflate(R.layout.erweima_list_item, null);
            
            holder.nameText = (TextView) view.findViewById(R.id.name_tv);
            holder.qrImage = (ImageView) view.findViewById(R.id.erweima_iv);
            holder.codeText = (TextView) view.findViewById(R.id.verification_code_tv);

            view.setTag(holder);
        } else {
            holder = (ErWeiMaViewHolder) view.getTag();
        }

        // Every row shows the name of the first goods item, because the goods list is not indexed
        // by the row position.
        if (orderInfo.getGoodsList().size() > 0) {

            if (!TextUtils.isEmpty(orderInfo.getGoodsList().get(0).getName()))
                holder.nameText.setText(orderInfo.getGoodsList().get(0).getName());
        }

        // The stored bitmap is shown only when the entry's string is non-empty and the global
        // network flag is set; otherwise the list placeholder is used.
        if (!TextUtils.isEmpty(yiMa.getBmp()) && App.networkReady) {
            holder.qrImage.setImageBitmap(yiMa.erWeiMaBmp);
        } else
            holder.qrImage.setImageResource(R.drawable.youhui_list_wutu);

        // The extra code text is written only when non-empty, so a recycled row otherwise keeps
        // the previous entry's code.
        if (!TextUtils.isEmpty(yiMa.getAdditional()))
            holder.codeText.setText(yiMa.getAdditional());

        return view;
	}

	static class ErWeiMaViewHolder {
        private TextView nameText;
        private ImageView qrImage;
        private TextView codeText;
	}
}
