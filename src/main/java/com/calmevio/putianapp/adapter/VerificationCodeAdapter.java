/*
 * Lists the verification codes of one order, reading them on each call from the OrderInfoBO's
 * getYiMa list instead of keeping a copy. Each row shows the code's additional text and a status
 * text chosen from its sequence status string. Rows are recycled through a holder kept in the view
 * tag.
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
import com.calmevio.putianapp.model.OrderInfoBO;
import com.calmevio.putianapp.model.OrderYiMaBO;

import java.util.List;

public class VerificationCodeAdapter extends BaseAdapter {

    private Context context;
    private OrderInfoBO orderInfo;

    public VerificationCodeAdapter(Context context, OrderInfoBO orderInfo) {
        this.context = context;
        this.orderInfo = orderInfo;
    }

    @Override
    public int getCount() {
        // The list is read fresh on each call, so changes made to the order object show on the
        // next rebind.
        List<OrderYiMaBO> yiMa = orderInfo.getYiMa();
        if(yiMa != null){
            return yiMa.size();
        }
        return -1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the element at position, or null when the order has no code list.
        List yiMa = orderInfo.getYiMa();
        if(yiMa != null){
            return yiMa.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        VerificationCodeViewHolder viewHolder;
        // Read without a null check, so getView needs getYiMa to return a list here.
        OrderYiMaBO yima = (OrderYiMaBO) orderInfo.getYiMa().get(position);
        if (view == null) {
            viewHolder = new VerificationCodeViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.verification_code_list_item, null);
            viewHolder.codeText = (TextView) view.findViewById(R.id.verification_code_tv);
            viewHolder.stateText = (TextView) view.findViewById(R.id.order_state_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (VerificationCodeViewHolder) view.getTag();
        }

        // 赋值
        if(!TextUtils.isEmpty(yima.getAdditional())){
            viewHolder.codeText.setText(yima.getAdditional());
        }
        // Only the exact string "3" gives the verified text; any other value, e.g. "1", gives the
        // unconsumed text. The status must be non-null since equals is called on it.
        if(yima.getSeqStatus().equals("3")){
            // 已验证
            viewHolder.stateText.setText("已验证");
        }else{
            // 未消费
            viewHolder.stateText.setText("未消费");
        }
        return view;
    }

    /**
     * Holds the code and status views found once per inflated row.
     */
    static class VerificationCodeViewHolder {
        private TextView codeText;
        private TextView stateText;
    }
}
