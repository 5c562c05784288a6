/*
 * Lists ways to earn discount coins: each row shows a title and description from a DiscountCoinBO
 * and a button whose state comes from its module code. Module -1 hides the button, 0 shows a
 * non-clickable finished state, and any other value shows a clickable button. Codes 1 to 4 route
 * to registration, account settings, the money tree, or the online store with a tab fallback,
 * checking login first for account settings and the money tree. Row views are inflated fresh on
 * every call rather than recycled.
 */
package com.calmevio.putianapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.AccountSettings;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.RegisterFirst;
import com.calmevio.putianapp.activity.TabMain;
import com.calmevio.putianapp.activity.discover.MoneyTreeActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActivity;
import com.calmevio.putianapp.model.DiscountCoinBO;
import com.calmevio.putianapp.util.UiUtils;

import java.util.List;

/**
 * 优惠币说明适配器
 */
public class DiscountCoinDescAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference and must be non-null, since getCount reads its size.
     */
    private List<DiscountCoinBO> discountCoins;

    public DiscountCoinDescAdapter(Context context, List<DiscountCoinBO> discountCoins) {
        this.context = context;
        this.discountCoins = discountCoins;
    }

    @Override
    public int getCount() {
        return discountCoins.size();
    }

    @Override
    public Object getItem(int position) {
        return discountCoins.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DiscountCoinBO discountCoin = discountCoins.get(position);

        // convertView is overwritten and a new row and holder are built every time, so nothing
        // carries over between rows; the holder is never stored as a tag.
        convertView = LayoutInflater.from(context).inflate(R.layout.coin_desc_list_item, null);
        CoinDescViewHolder holder = new CoinDescViewHolder();
        holder.titleText = (TextView) convertView.findViewById(R.id.title_tv);
        holder.numText = (TextView) convertView.findViewById(R.id.num_tv);
        holder.descText = (TextView) convertView.findViewById(R.id.desc_tv);
        holder.gotoButton = (Button) convertView.findViewById(R.id.goto_button);

        if (discountCoin != null) {
            // method and desc must be non-null; each "||" becomes a line break, so "a||b" renders
            // on two lines.
            String title = discountCoin.method.replace("||", "\n");
            holder.titleText.setText(title);
            String num = "";
            // numText is always set to an empty string.
            holder.numText.setText(num);
            String desc = discountCoin.desc.replace("||", "\n");
            holder.descText.setText(desc);
            // Module -1 hides the button entirely.
            if (discountCoin.module == -1) {
                holder.gotoButton.setVisibility(View.GONE);
            } else if (discountCoin.module == 0) {
                // Module 0 keeps the button visible with the finished background, but no listener
                // is attached and it is not clickable, so taps do nothing.
                holder.gotoButton.setVisibility(View.VISIBLE);
                holder.gotoButton.setText("完成");
                holder.gotoButton.setClickable(false);
                holder.gotoButton.setBackgroundResource(R.drawable.member_finish);
            } else {
                holder.gotoButton.setVisibility(View.VISIBLE);
                holder.gotoButton.setText("前往");
                holder.gotoButton.setClickable(true);
                holder.gotoButton.setBackgroundResource(R.drawable.btn_orange_style);
                // Every module other than -1 and 0 gets this listener, but only 1 to 4 are
                // handled, so other values show a 前往 button that does nothing when tapped.
                holder.gotoButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        switch(discountCoin.module) {
                            case 1: // 注册
                                intent = new Intent(context, RegisterFirst.class);
                                // Every launch casts context to Activity, so the adapter must be
                                // given an Activity context.
                                UiUtils.startIntent((Activity) context, intent);
                                break;
                            case 2: // 账户设置
                                // A user counts as logged in only when App.currentUser exists and
                                // has a positive id; otherwise the login screen opens with a 请先登录
                                // prompt, and case 3 does the same.
                                if (App.currentUser != null && App.currentUser.getUserId() > 0) {
                                    intent = new Intent(context, AccountSettings.class);
                                    UiUtils.startIntent((Activity) context, intent);
                                } else {
                                    intent = new Intent(context, Login.class);
                                    UiUtils.startIntent((Activity) context, intent);
                                    UiUtils.showMessage(context, "请先登录！");
                                }
                                break;
                            case 3: // 摇钱树
                                if (App.currentUser != null && App.currentUser.getUserId() > 0) {
                                    intent = new Intent(context, MoneyTreeActivity.class);
                                    UiUtils.startIntent((Activity) context, intent);
                                } else {
                                    intent = new Intent(context, Login.class);
                                    UiUtils.startIntent((Activity) context, intent);
                                    UiUtils.showMessage(context, "请先登录！");
                                }
                                break;
                            case 4:
                                // App.showOnlineStore picks the target: the store activity itself,
                                // or TabMain opened with activity=1.
                                if (App.showOnlineStore) {
                                    intent = new Intent(context, OnlineStoreActivity.class);
                                    UiUtils.startIntent((Activity) context, intent);
                                } else {
                                    intent = new Intent(context, TabMain.class);
                                    intent.putExtra("activity", 1);
                                    intent.putExtra("hide_bottom", 1); // 不显示底部菜单栏
                                    UiUtils.startIntent((Activity) context, intent);
                                }
                                break;
                        }
                    }

                });
            }
        }

        return convertView;
    }

    /**
     * Only a local bundle of the row's views within getView.
     */
    static class CoinDescViewHolder {
        public TextView titleText;
        public TextView numText;
        public TextView descText;
        public Button gotoButton;
    }

}
