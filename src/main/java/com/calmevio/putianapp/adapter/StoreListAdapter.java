/*
 * Binds StoreBO records to store rows showing an image, name, address, phone and online, discount
 * and delivery icons. Rows are recycled through a holder kept in the view tag, so getView sets or
 * clears most fields on every bind rather than relying on a fresh view.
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

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.StoreBO;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class StoreListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference; getCount, getItem and getView all read it directly, so the rows follow
     * the caller's list whenever the list view rebinds.
     */
    private List<StoreBO> stores;
    private FinalBitmap finalBitmap;

    public StoreListAdapter(Context context, List<StoreBO> stores) {
        this.context = context;
        this.stores = stores;
        finalBitmap = FinalBitmap.create(context).b(R.drawable.shangjia_wutu).a(R.drawable.shangjialoding);
    }

    @Override
    public int getCount() {
        return stores.size();
    }

    @Override
    public Object getItem(int position) {
        return stores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        StoreViewHolder viewHolder;
        // Fetched before the view is prepared; a null entry still returns a row, but all its
        // fields keep what the recycled view last showed.
        final StoreBO store = stores.get(position);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.store_list_item, null);
            viewHolder = new StoreViewHolder();
            viewHolder.storeImage = (ImageView) view.findViewById(R.id.store_iv);
            viewHolder.nameText = (TextView) view.findViewById(R.id.storeName_tv);
            viewHolder.addrText = (TextView) view
                    .findViewById(R.id.addr_tv);
            viewHolder.telText = (TextView) view.findViewById(R.id.tel_tv);
            viewHolder.stateIcon = (ImageView) view.findViewById(R.id.iv_state);
            viewHolder.discountIcon = (ImageView) view.findViewById(R.id.iv_discount);
            viewHolder.deliveryIcon = (ImageView) view.findViewById(R.id.iv_delivery);
            view.setTag(viewHolder);
        } else {
            viewHolder = (StoreViewHolder) view.getTag();
        }

        if (store != null) {
            // The remote image loads only when a URL is present and the app-wide App.loadImages
            // switch is on; otherwise the placeholder drawable is set, so a recycled row never
            // keeps another store's picture.
            if (!TextUtils.isEmpty(store.getStoreImage()) && App.loadImages) {
                finalBitmap.display(viewHolder.storeImage, store.getStoreImage());
            } else {
                viewHolder.storeImage.setImageResource(R.drawable.shangjia_wutu);
            }
            // Empty names leave the old text in place, so a recycled row can show a previous
            // store's name.
            if (!TextUtils.isEmpty(store.getStoreName())){
                viewHolder.nameText.setText(store.getStoreName());
            }
            // Any value other than 0 counts as online, e.g. 1 and 2 both pick the zaixian
            // drawable.
            if(store.getIsOnline() == 0){
                viewHolder.stateIcon.setImageResource(R.drawable.lixian);
            }else{
                viewHolder.stateIcon.setImageResource(R.drawable.zaixian);
            }
            // Zero hides the icon with GONE, which also frees its layout space; any nonzero value
            // shows it. The delivery icon below follows the same rule.
            if(store.getIsHadDiscount() == 0){
                viewHolder.discountIcon.setVisibility(View.GONE);
            }else{
                viewHolder.discountIcon.setVisibility(View.VISIBLE);
            }
            if(store.getIsDelivery() == 0){
                viewHolder.deliveryIcon.setVisibility(View.GONE);
            }else{
                viewHolder.deliveryIcon.setVisibility(View.VISIBLE);
            }
            // Unlike the name, address and phone are reset to empty text, so a recycled row cannot
            // keep them.
            if (!TextUtils.isEmpty(store.getStoreAddr())){
                viewHolder.addrText.setText(store.getStoreAddr());
            }else{
                viewHolder.addrText.setText("");
            }
            if (!TextUtils.isEmpty(store.getStoreTel())){
                viewHolder.telText.setText(store.getStoreTel());
            }else{
                viewHolder.telText.setText("");
            }
        }
        return view;
    }

    /**
     * Holds the seven child views looked up once per inflated row.
     */
    static class StoreViewHolder {
        public ImageView storeImage;
        public TextView nameText;
        public TextView addrText;
        public TextView telText;
        public ImageView stateIcon;
        public ImageView discountIcon;
        public ImageView deliveryIcon;
    }
}
