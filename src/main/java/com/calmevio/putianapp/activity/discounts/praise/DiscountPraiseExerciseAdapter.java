/*
 * Shows DiscountPraiseExerciseBO items as rows of discount_praise_exercise_list_item. Taps go
 * either to DiscountPraiseExerciseInfoActivity or to the reminder methods of the hosting
 * DiscountPraiseExerciseActivity. A row counts as started when the item's current_time is not
 * before its start_time. Started rows show a purchase progress bar and a buy or sold-out button;
 * unstarted rows show the start time and a remind toggle. Detail screens open for result with
 * request code 11 and carry the row position and the isSearch flag given to the constructor.
 */
package com.calmevio.putianapp.activity.discounts.praise;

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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseExerciseActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseExerciseInfoActivity;
import com.calmevio.putianapp.model.DiscountPraiseExerciseBO;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.UiUtils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class DiscountPraiseExerciseAdapter extends BaseAdapter {
    private Context context;
    private List<DiscountPraiseExerciseBO> exercises;
    private FinalBitmap imageLoader;
    /**
     * Not used for display; it is only forwarded in intent extras and in the reminder calls.
     */
    private boolean isSearch;

    public DiscountPraiseExerciseAdapter(Context context,
                                         List<DiscountPraiseExerciseBO> exercises, boolean isSearch) {
        this.context = context;
        this.exercises = exercises;
        this.isSearch = isSearch;
        this.imageLoader = FinalBitmap.a(context).a(R.drawable.loding_gray)
                .b(R.drawable.loding_gray);
    }

    @Override
    public int getCount() {
        // exercises must be non-null, because it is read here without a check.
        return this.exercises.size();
    }

    @Override
    public Object getItem(int position) {
        return this.exercises.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DiscountPraiseExerciseBO exercise = this.exercises
                .get(position);
        ExerciseViewHolder holder;
        if (convertView == null) {
            holder = new ExerciseViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.discount_praise_exercise_list_item, null);
            holder.container = (RelativeLayout) convertView
                    .findViewById(R.id.main_layout);
            holder.startLayout = (LinearLayout) convertView
                    .findViewById(R.id.start_layout);
            holder.noStartLayout = (LinearLayout) convertView
                    .findViewById(R.id.no_start_layout);
            holder.buttonLayout = (LinearLayout) convertView
                    .findViewById(R.id.btn_layout);
            holder.noStartTimeText = (TextView) convertView
                    .findViewById(R.id.no_start_time);
            holder.noStartText = (TextView) convertView
                    .findViewById(R.id.no_start_tv);
            holder.discountImage = (ImageView) convertView
                    .findViewById(R.id.discount_iv);
            holder.hotImage = (ImageView) convertView
                    .findViewById(R.id.hot_iv);
            holder.newImage = (ImageView) convertView
                    .findViewById(R.id.new_iv);
            holder.activityText = (TextView) convertView
                    .findViewById(R.id.activity_tv);
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.title_tv);
            holder.priceText = (TextView) convertView
                    .findViewById(R.id.price_tv);
            holder.oldPriceText = (TextView) convertView
                    .findViewById(R.id.old_price_tv);
            holder.disLine = (TextView) convertView.findViewById(R.id.dis_line);
            holder.joinLayout = (LinearLayout) convertView
                    .findViewById(R.id.join_layout);
            holder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.activity_progress);
            holder.waitBeginTimeText = (TextView) convertView
                    .findViewById(R.id.wait_begin_time_tv);
            holder.tipText = (TextView) convertView.findViewById(R.id.tip_tv);
            convertView.setTag(holder);
        } else {
            holder = (ExerciseViewHolder) convertView.getTag();
        }

        // A null item skips binding, so a recycled row keeps the listeners of its previous item,
        // along with that item's position.
        if (exercise != null) {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,
                            DiscountPraiseExerciseInfoActivity.class);
                    intent.putExtra("activity_id", exercise.id);
                    intent.putExtra("position", position);
                    intent.putExtra("is_search", isSearch);
                    // The result returns to the hosting activity's onActivityResult with request
                    // code 11. The cast means context must be an Activity.
                    UiUtils.startIntentForResult((Activity) context, intent,
                            11);
                }
            });
            if (!TextUtils.isEmpty(exercise.image)) {
                this.imageLoader.a(holder.discountImage, exercise.image);
            } else {
                this.imageLoader.a(holder.discountImage, "NOPIC");
            }
            if (exercise.is_new == 1) {
                holder.newImage.setVisibility(View.VISIBLE);
            } else {
                holder.newImage.setVisibility(View.GONE);
            }
            if (exercise.is_hot == 1) {
                holder.hotImage.setVisibility(View.VISIBLE);
            } else {
                holder.hotImage.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(exercise.title)) {
                holder.titleText.setText(exercise.title);
            } else {
                holder.titleText.setText("");
            }
            // Prices get two decimals in the default locale: 99 becomes "￥99.00".
            holder.priceText.setText("￥"
                    + String.format("%.2f", new Object[]{Double
                    .valueOf(exercise.shop_price)}));
            holder.oldPriceText.setText("￥"
                    + String.format("%.2f", new Object[]{Double
                    .valueOf(exercise.market_price)}));
            holder.joinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This is the same started test used for display below. It compares the item's
                    // own times rather than the device clock, so a row that was unstarted when
                    // loaded stays unstarted until the item data is refreshed.
                    if (exercise.current_time - exercise.start_time >= 0) {
                        Intent intent = new Intent(context,
                                DiscountPraiseExerciseInfoActivity.class);
                        intent.putExtra("activity_id", exercise.id);
                        intent.putExtra("position", position);
                        intent.putExtra("is_search", isSearch);
                        UiUtils.startIntentForResult((Activity) context,
                                intent, 11);
                        return;
                    }
                    // Reminders need a logged-in user with a positive id; otherwise the Login
                    // screen opens with a message. The cast requires the host to be a
                    // DiscountPraiseExerciseActivity, and any other host throws
                    // ClassCastException.
                    if (App.currentUser != null
                            && App.currentUser.getUserId() > 0) {
                        // An is_remind of 1 calls delRemind, and any other value calls addRemind.
                        // The label is redrawn from is_remind in getView, so it changes only after
                        // the item's flag is updated and the list is redrawn.
                        if (exercise.is_remind == 1) {
                            ((DiscountPraiseExerciseActivity) context)
                                    .delRemind(position, exercise.id, isSearch);
                            return;
                        } else {
                            ((DiscountPraiseExerciseActivity) context)
                                    .addRemind(position, exercise.id, isSearch);
                            return;
                        }
                    } else {
                        Intent intent = new Intent(context, Login.class);
                        UiUtils.startIntent((Activity) context, intent);
                        UiUtils.showMessage(context, "请先登录！");
                    }
                }
            });
            // For example, current_time 1000 and start_time 1000 give 0, so the row is started. A
            // start_time of 1200 gives -200, so the row is unstarted.
            if (exercise.current_time - exercise.start_time >= 0) {
                holder.startLayout.setVisibility(View.VISIBLE);
                holder.noStartLayout.setVisibility(View.GONE);
                holder.waitBeginTimeText.setVisibility(View.GONE);
                // ProgressBar's default maximum is 100, so an activity_process of 45 fills 45% and
                // reads "已抢购45%", while 0 reads "正在抢购中". If activity_process is a non-numeric
                // String, Integer.valueOf throws NumberFormatException.
                holder.progressBar.setProgress(Integer
                        .valueOf(exercise.activity_process).intValue());
                if (Integer.valueOf(exercise.activity_process).intValue() == 0) {
                    holder.activityText.setText("正在抢购中");
                } else {
                    holder.activityText.setText("已抢购"
                            + exercise.activity_process + "%");
                }
                if (exercise.activity_storage > 0) {
                    holder.tipText.setTextColor(Color.parseColor("#ffffff"));
                    holder.buttonLayout.setBackgroundResource(R.drawable.btn_addshop);
                    holder.tipText.setText("立即抢购");
                    holder.joinLayout
                            .setBackgroundResource(R.drawable.btn_addshop);
                    holder.joinLayout.setEnabled(true);
                } else {
                    holder.progressBar.setProgress(0);
                    holder.activityText.setText(exercise.activity_join + "人参与");
                    holder.tipText.setTextColor(Color.parseColor("#ffffff"));
                    holder.buttonLayout.setBackgroundResource(R.drawable.btn_addshop2);
                    holder.tipText.setText("已抢光");
                    holder.joinLayout
                            .setBackgroundResource(R.drawable.btn_disable);
                    holder.joinLayout.setEnabled(false);
                }
            } else {
                holder.startLayout.setVisibility(View.GONE);
                holder.noStartLayout.setVisibility(View.VISIBLE);
                // Background and enabled state are reset because a recycled row may have been
                // disabled by the sold-out branch.
                holder.joinLayout.setBackgroundResource(R.drawable.btn_addshop);
                holder.joinLayout.setEnabled(true);
                // start_time is formatted by AppUtils.formatDateTime and followed by "开抢".
                holder.noStartTimeText.setText(AppUtils.formatDateTime(
                        exercise.start_time, true) + "开抢");
                holder.noStartText.setText("提醒我");
                // The final label comes from is_remind: 1 shows "取消提醒", and any other value shows
                // "提醒我".
                if (exercise.is_remind == 1) {
                    holder.noStartText.setText("取消提醒");
                } else {
                    holder.noStartText.setText("提醒我");
                }
            }
        }
        return convertView;
    }

    /**
     * startLayout and noStartLayout are alternative blocks, and only one is visible per row.
     * waitBeginTimeText is hidden in started rows.
     */
    static class ExerciseViewHolder {
        public RelativeLayout container;
        public LinearLayout startLayout;
        public LinearLayout noStartLayout;
        public LinearLayout buttonLayout;
        public TextView noStartTimeText;
        public TextView noStartText;
        public ImageView discountImage;
        public ImageView hotImage;
        public ImageView newImage;
        public TextView activityText;
        public TextView titleText;
        public TextView priceText;
        public TextView oldPriceText;
        public TextView disLine;
        public LinearLayout joinLayout;
        public ProgressBar progressBar;
        public TextView waitBeginTimeText;
        public TextView tipText;
    }
}
