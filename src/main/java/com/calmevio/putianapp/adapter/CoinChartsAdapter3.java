/*
 * Binds CoinChartsBO entries to rows showing a store logo, name, follower count, good-review rate,
 * a coin cost drawn as separate digit boxes, and up to three badge icons. getView reuses rows
 * through CoinChartsViewHolder, splits chart_product_gold_cost into digits in the static
 * App.coinDigits list, fills four fixed digit TextViews and inflates extra ones for longer
 * numbers. Colours then follow is_gone: red accents and badges while it is 0, grey and an ended
 * marker otherwise. Tapping a row opens CoinChartsInfo for that chart_id.
 */
package com.calmevio.putianapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.CoinChartsInfo;
import com.calmevio.putianapp.model.CoinChartsBO;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class CoinChartsAdapter3 extends BaseAdapter {

    /**
     * Used to inflate rows and digit views, create the logo loader and launch CoinChartsInfo; the
     * click handler casts it to Activity.
     */
    private Context context;
    private List<CoinChartsBO> coinCharts;
    /**
     * Loads store logos by URL into each row's coincharts_iv.
     */
    private FinalBitmap imageLoader;

    public CoinChartsAdapter3(Context context, List<CoinChartsBO> coinCharts) {
        this.context = context;
        // The list is kept by reference, so later changes to it show only after the adapter is
        // refreshed.
        this.coinCharts = coinCharts;
        imageLoader = FinalBitmap.create(context).b(R.drawable.youhui_list_wutu).a(R.drawable.youhui_list_loding);
    }

    @Override
    public int getCount() {
        // coinCharts must be non-null.
        return coinCharts.size();
    }

    @Override
    public Object getItem(int position) {
        return coinCharts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // If the entry is null, all binding after the null check is skipped and the row is
        // returned as it was.
        final CoinChartsBO coinChart = coinCharts.get(position);
        CoinChartsViewHolder holder;
        if (convertView == null) {
            holder = new CoinChartsViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.coinchartsnew_list_item, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.content_layout);
            holder.coinImage = (ImageView) convertView.findViewById(R.id.coincharts_iv);
            holder.hotIcon = (ImageView) convertView.findViewById(R.id.iv_hot);
            holder.newIcon = (ImageView) convertView.findViewById(R.id.iv_new);
            holder.baoIcon = (ImageView) convertView.findViewById(R.id.iv_bao);
            holder.robIcon = (ImageView) convertView.findViewById(R.id.iv_rob);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
            holder.songIcon = (ImageView) convertView.findViewById(R.id.iv_song);
            holder.coinNumLayout = (LinearLayout) convertView.findViewById(R.id.coinnum_layout);
            // Child count of coinnum_layout straight after inflation, i.e. only the views from the
            // layout file; any child at or beyond this index was added for a long cost and is
            // removed on rebind.
            holder.baseCoinNumChildCount = holder.coinNumLayout.getChildCount();
            holder.coinNum1Text = (TextView) convertView.findViewById(R.id.coinnum1);
            holder.coinNum2Text = (TextView) convertView.findViewById(R.id.coinnum2);
            holder.coinNum3Text = (TextView) convertView.findViewById(R.id.coinnum3);
            holder.coinNum4Text = (TextView) convertView.findViewById(R.id.coinnum4);
            holder.huibiText = (TextView) convertView.findViewById(R.id.huibi_tv);
            holder.browseText = (TextView) convertView.findViewById(R.id.browse_tv);
            holder.appraiseText = (TextView) convertView.findViewById(R.id.appraise_tv);
            convertView.setTag(holder);
        } else {
            holder = (CoinChartsViewHolder) convertView.getTag();
        }
        if (coinChart != null) {
            // Set again on every bind so a recycled row opens the chart it now displays; context
            // must be an Activity or the tap throws ClassCastException.
            holder.layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CoinChartsInfo.class);
                    intent.putExtra("coincharts_id", coinChart.chart_id);
                    UiUtils.startIntent((Activity) context, intent);
                }
            });
            // The logo loads only when store_logo is non-empty and App.isGuideEnabled is true;
            // otherwise the no-image drawable is set directly, which also clears a recycled row's
            // old logo.
            if (!TextUtils.isEmpty(coinChart.store_logo) && App.isGuideEnabled) {
                imageLoader.display(holder.coinImage, coinChart.store_logo);
            } else {
                holder.coinImage.setImageResource(R.drawable.youhui_list_wutu);
            }

            // 将金币数拆成各位数字，个位在前
            int productGoldCost = coinChart.chart_product_gold_cost;
            // App.coinDigits is a static list on App used here as scratch storage: created on
            // first use and cleared before each row, so it only describes the row being bound.
            if (App.coinDigits == null) {
                App.coinDigits = new ArrayList<Integer>();
            }
            App.coinDigits.clear();
            int num;
            // Each pass takes the units digit and drops it, so 1203 yields [3, 0, 2, 1]; a cost of
            // 0 never enters the loop and leaves the list empty.
            while (productGoldCost != 0) {
                num = productGoldCost % 10;
                App.coinDigits.add(num);
                productGoldCost /= 10;
            }
            // Removes the digit views a previous bind added for a five-or-more-digit cost,
            // restoring the layout's own children; without this a recycled row would keep stale
            // trailing digits.
            holder.coinNumLayout.removeViews(holder.baseCoinNumChildCount,
                    holder.coinNumLayout.getChildCount() - holder.baseCoinNumChildCount);
            // With at least one digit, all four boxes are first reset to a light-grey 0, and the
            // branches below overwrite only the boxes holding real digits, so 57 shows as 0 0 5 7.
            if (App.coinDigits.size() > 0) {
                holder.coinNum1Text.setTextColor(Color.parseColor("#e9e9e9"));
                holder.coinNum2Text.setTextColor(Color.parseColor("#e9e9e9"));
                holder.coinNum3Text.setTextColor(Color.parseColor("#e9e9e9"));
                holder.coinNum4Text.setTextColor(Color.parseColor("#e9e9e9"));
                holder.coinNum1Text.setText("0");
                holder.coinNum2Text.setText("0");
                holder.coinNum3Text.setText("0");
                holder.coinNum4Text.setText("0");
                // For one to four digits the units digit goes in coinNum4 and higher digits fill
                // leftward; when live only the real-digit boxes turn red and padding stays
                // #e9e9e9, when ended all four turn #888888.
                if (App.coinDigits.size() == 1) {
                    if (coinChart.is_gone == 0) {
                        holder.coinNum4Text.setTextColor(Color.parseColor("#f55255"));
                    } else {
                        holder.coinNum1Text.setTextColor(Color.parseColor("#888888"));
                        holder.coinNum2Text.setTextColor(Color.parseColor("#888888"));
                        holder.coinNum3Text.setTextColor(Color.parseColor("#888888"));
                        holder.coinNum4Text.setTextColor(Color.parseColor("#888888"));
                    }
                    holder.coinNum4Text.setText("" + String.valueOf(App.coinDigits.get(0)));
                } else if (App.coinDigits.size() == 2) {
                    if (coinChart.is_gone == 0) {
                        holder.coinNum3Text.setTextColor(Color.parseColor("#f55255"));
                        holder.coinNum4Text.setTextColor(Color.parseColor("#f55255"));
                    } else {
                        holder.coinNum1Text.setTextColor(Color.parseColor("#888888"));
                        holder.coinNum2Text.setTextColor(Color.parseColor("#888888"));
                        holder.coinNum3Text.setTextColor(Color.parseColor("#888888"));
                        holder.coinNum4Text.setTextColor(Color.parseColor("#888888"));
                    }
                    // Example: 57 gives [7, 5], so coinNum3 gets index 1 (5) and coinNum4 gets
                    // index 0 (7).
                    holder.coinNum3Text.setText("" + String.valueOf(App.coinDigits.get(1)));
                    holder.coinNum4Text.setText("" + String.valueOf(App.coinDigits.get(0)));
                } else if (App.coinDigits.size() == 3) {
                    if (coinChart.is_gone == 0) {
                        holder.coinNum2Text.setTextColor(Color.parseColor("#f55255"));
                        holder.coinNum3Text.setTextColor(Color.parseColor("#f55255"));
                        holder.coinNum4Text.setTextColor(Color.parseColor("#f55255"));
                    } else {
                        holder.coinNum1Text.setTextColor(Color.parseColor("#888888"));
                        holder.coinNum2Text.setTextColor(Color.parseColor("#888888"));
                        holder.coinNum3Text.setTextColor(Color.parseColor("#888888"));
                        holder.coinNum4Text.setTextColor(Color.parseColor("#888888"));
                    }
                    holder.coinNum2Text.setText("" + String.valueOf(App.coinDigits.get(2)));
                    holder.coinNum3Text.setText("" + String.valueOf(App.coinDigits.get(1)));
                    holder.coinNum4Text.setText("" + String.valueOf(App.coinDigits.get(0)));
                } else if (App.coinDigits.size() == 4) {
                    if (coinChart.is_gone == 0) {
                        holder.coinNum1Text.setTextColor(Color.parseColor("#f55255"));
                        holder.coinNum2Text.setTextColor(Color.parseColor("#f55255"));
                        holder.coinNum3Text.setTextColor(Color.parseColor("#f55255"));
                        holder.coinNum4Text.setTextColor(Color.parseColor("#f55255"));
                    } else {
                        holder.coinNum1Text.setTextColor(Color.parseColor("#888888"));
                        holder.coinNum2Text.setTextColor(Color.parseColor("#888888"));
                        holder.coinNum3Text.setTextColor(Color.parseColor("#888888"));
                        holder.coinNum4Text.setTextColor(Color.parseColor("#888888"));
                    }
                    holder.coinNum1Text.setText("" + String.valueOf(App.coinDigits.get(3)));
                    holder.coinNum2Text.setText("" + String.valueOf(App.coinDigits.get(2)));
                    holder.coinNum3Text.setText("" + String.valueOf(App.coinDigits.get(1)));
                    holder.coinNum4Text.setText("" + String.valueOf(App.coinDigits.get(0)));
                } else {
                    // Five or more digits: the fixed boxes take the four most significant digits
                    // and one coincharts_textview per remaining digit is appended to the end of
                    // coinnum_layout. For 123456 the list is [6,5,4,3,2,1]; the loop appends index
                    // 1 (5) then index 0 (6), and the boxes get 1, 2, 3, 4.
                    TextView coinNumText;
                    for (int i = 0; i < App.coinDigits.size() - 4; i++) {
                        coinNumText = (TextView) LayoutInflater.from(context).inflate(R.layout.coincharts_textview, null);
                        if (coinChart.is_gone == 0) {
                            coinNumText.setTextColor(Color.parseColor("#f55255"));
                        } else {
                            coinNumText.setTextColor(Color.parseColor("#888888"));
                        }
                        // size-5-i starts at the fifth most significant digit and steps down to
                        // the units digit as i grows.
                        coinNumText.setText("" + String.valueOf(App.coinDigits.get(App.coinDigits.size() - 5 - i)));
                        holder.coinNumLayout.addView(coinNumText);
                    }
                    // Here all four fixed boxes hold real digits, so every one takes the live or
                    // ended colour with no light-grey padding.
                    if (coinChart.is_gone == 0) {
                        holder.coinNum1Text.setTextColor(Color.parseColor("#f55255"));
                        holder.coinNum2Text.setTextColor(Color.parseColor("#f55255"));
                        holder.coinNum3Text.setTextColor(Color.parseColor("#f55255"));
                        holder.coinNum4Text.setTextColor(Color.parseColor("#f55255"));
                    } else {
                        holder.coinNum1Text.setTextColor(Color.parseColor("#888888"));
                        holder.coinNum2Text.setTextColor(Color.parseColor("#888888"));
                        holder.coinNum3Text.setTextColor(Color.parseColor("#888888"));
                        holder.coinNum4Text.setTextColor(Color.parseColor("#888888"));
                    }
                    // size-5+4 is the last index, the most significant digit; the next three lines
                    // step down to index size-4.
                    holder.coinNum1Text.setText("" + String.valueOf(App.coinDigits.get(App.coinDigits.size() - 5 + 4)));
                    holder.coinNum2Text.setText("" + String.valueOf(App.coinDigits.get(App.coinDigits.size() - 5 + 3)));
                    holder.coinNum3Text.setText("" + String.valueOf(App.coinDigits.get(App.coinDigits.size() - 5 + 2)));
                    holder.coinNum4Text.setText("" + App.coinDigits.get(App.coinDigits.size() - 5 + 1));
                }
            } else {
                // Empty digit list (a cost of 0): all four boxes read 0, light grey when live and
                // darker grey when ended.
                holder.coinNum1Text.setText("0");
                holder.coinNum2Text.setText("0");
                holder.coinNum3Text.setText("0");
                holder.coinNum4Text.setText("0");
                if (coinChart.is_gone == 0) {
                    holder.coinNum1Text.setTextColor(Color.parseColor("#e9e9e9"));
                    holder.coinNum2Text.setTextColor(Color.parseColor("#e9e9e9"));
                    holder.coinNum3Text.setTextColor(Color.parseColor("#e9e9e9"));
                    holder.coinNum4Text.setTextColor(Color.parseColor("#e9e9e9"));
                } else {
                    holder.coinNum1Text.setTextColor(Color.parseColor("#888888"));
                    holder.coinNum2Text.setTextColor(Color.parseColor("#888888"));
                    holder.coinNum3Text.setTextColor(Color.parseColor("#888888"));
                    holder.coinNum4Text.setTextColor(Color.parseColor("#888888"));
                }
            }
            // Name, follower count and good-review rate are set on every bind whatever is_gone is.
            holder.nameText.setText(coinChart.store_name); // 店铺名字
            holder.browseText.setText("关注：" + coinChart.chart_attention + "人"); // 关注人数
            holder.appraiseText.setText(coinChart.good_evaluate_rate);// 好评率
            // 图标显示
            if (coinChart.is_gone == 0) {
                // Live chart: start with all three badge slots visible and the ended marker
                // hidden; the branches below hide unused slots and assign images.
                holder.hotIcon.setVisibility(View.VISIBLE);
                holder.newIcon.setVisibility(View.VISIBLE);
                holder.baoIcon.setVisibility(View.VISIBLE);
                holder.robIcon.setVisibility(View.GONE);
                holder.songIcon.setImageResource(R.drawable.huibi_song);
                holder.huibiText.setTextColor(Color.parseColor("#f55255"));
                // Badges are packed into slots: one badge always goes in baoIcon, two use hotIcon
                // and baoIcon, three use all three, so a slot's drawable depends on the
                // combination; new plus fire, for example, puts huibi_new in hotIcon and huibi_bao
                // in baoIcon.
                if (coinChart.chart_hot == 1 && coinChart.chart_new == 1 && coinChart.chart_fire == 1) { // 热门、最新、爆款
                    holder.newIcon.setVisibility(View.VISIBLE);
                    holder.hotIcon.setVisibility(View.VISIBLE);
                    holder.baoIcon.setVisibility(View.VISIBLE);
                    holder.newIcon.setImageResource(R.drawable.huibi_new);
                    holder.hotIcon.setImageResource(R.drawable.huibi_hot);
                    holder.baoIcon.setImageResource(R.drawable.huibi_bao);
                } else if (coinChart.chart_hot == 1 && coinChart.chart_new == 1 && coinChart.chart_fire == 0) {// 热门、最新
                    holder.newIcon.setVisibility(View.GONE);
                    holder.hotIcon.setVisibility(View.VISIBLE);
                    holder.baoIcon.setVisibility(View.VISIBLE);
                    holder.hotIcon.setImageResource(R.drawable.huibi_new);
                    holder.baoIcon.setImageResource(R.drawable.huibi_hot);
                } else if (coinChart.chart_hot == 1 && coinChart.chart_new == 0 && coinChart.chart_fire == 1) {// 热门、爆款
                    holder.newIcon.setVisibility(View.GONE);
                    holder.hotIcon.setVisibility(View.VISIBLE);
                    holder.baoIcon.setVisibility(View.VISIBLE);
                    holder.hotIcon.setImageResource(R.drawable.huibi_hot);
                    holder.baoIcon.setImageResource(R.drawable.huibi_bao);
                } else if (coinChart.chart_hot == 0 && coinChart.chart_new == 1 && coinChart.chart_fire == 1) {// 最新、爆款
                    holder.newIcon.setVisibility(View.GONE);
                    holder.hotIcon.setVisibility(View.VISIBLE);
                    holder.baoIcon.setVisibility(View.VISIBLE);
                    holder.hotIcon.setImageResource(R.drawable.huibi_new);
                    holder.baoIcon.setImageResource(R.drawable.huibi_bao);
                } else if (coinChart.chart_hot == 0 && coinChart.chart_new == 0 && coinChart.chart_fire == 1) {// 爆款
                    holder.newIcon.setVisibility(View.GONE);
                    holder.hotIcon.setVisibility(View.GONE);
                    holder.baoIcon.setVisibility(View.VISIBLE);
                    holder.baoIcon.setImageResource(R.drawable.huibi_bao);
                } else if (coinChart.chart_hot == 0 && coinChart.chart_new == 1 && coinChart.chart_fire == 0) {// 最新
                    holder.newIcon.setVisibility(View.GONE);
                    holder.hotIcon.setVisibility(View.GONE);
                    holder.baoIcon.setVisibility(View.VISIBLE);
                    holder.baoIcon.setImageResource(R.drawable.huibi_new);
                } else if (coinChart.chart_hot == 1 && coinChart.chart_new == 0 && coinChart.chart_fire == 0) {// 热门
                    holder.newIcon.setVisibility(View.GONE);
                    holder.hotIcon.setVisibility(View.GONE);
                    holder.baoIcon.setVisibility(View.VISIBLE);
                    holder.baoIcon.setImageResource(R.drawable.huibi_hot);
                } else if (coinChart.chart_hot == 0 && coinChart.chart_new == 0 && coinChart.chart_fire == 0) {
                    holder.newIcon.setVisibility(View.GONE);
                    holder.hotIcon.setVisibility(View.GONE);
                    holder.baoIcon.setVisibility(View.GONE);
                }
            } else {
                // Ended chart (is_gone non-zero): badges are hidden, songIcon and huibiText switch
                // to their grey forms and robIcon shows huibi_over.
                holder.songIcon.setImageResource(R.drawable.huibi_song_nor);
                holder.huibiText.setTextColor(Color.parseColor("#888888"));
                holder.hotIcon.setVisibility(View.GONE);
                holder.newIcon.setVisibility(View.GONE);
                holder.baoIcon.setVisibility(View.GONE);
                holder.robIcon.setVisibility(View.VISIBLE);
                holder.robIcon.setImageResource(R.drawable.huibi_over);
            }
        }
        return convertView;
    }

    /**
     * Caches a row's views so recycled rows skip findViewById; baseCoinNumChildCount is fixed at
     * inflation and marks where dynamically added digit views begin.
     */
    static class CoinChartsViewHolder {
        public LinearLayout layout;
        public ImageView coinImage;
        public ImageView hotIcon;
        public ImageView newIcon;
        public ImageView baoIcon;
        public ImageView robIcon;
        public TextView nameText;
        public ImageView songIcon;
        public LinearLayout coinNumLayout;
        public int baseCoinNumChildCount;
        public TextView coinNum1Text;
        public TextView coinNum2Text;
        public TextView coinNum3Text;
        public TextView coinNum4Text;
        public TextView huibiText;
        public TextView browseText;
        public TextView appraiseText;
    }

}
