/*
 * Binds a caller-owned list of ShowPutianMainBO posts to list rows, reusing one ViewHolder per
 * inflated row, stored as the row's tag. Each bind fills the thumbnail, title, top/hot badges,
 * label icon, media icon, counts and time. It also resets the click listeners so a recycled row
 * acts on its current item. Tapping a row opens ShowPutianDetialActivityNew. Rows with send status
 * 2 or 4 show a failure area whose dialog either republishes the post through
 * ShowPutianPostIntentServiceNew or deletes it from App.database. Both choices remove the post
 * from the shared list and refresh the adapter.
 */
package com.calmevio.putianapp.activity.showputian2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.ConfirmDialog3;

import java.util.List;

public class ShowPutianMainAdapter  extends BaseAdapter {

    private Context context;

    /**
     * The caller's list, used directly: removals made in the dialog callbacks change the caller's
     * list too.
     */
    private List<ShowPutianMainBO> items;

    public ShowPutianMainAdapter(Context context, List<ShowPutianMainBO> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Reads the live size, so a removal shows up on the next notifyDataSetChanged.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift after any removal.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // If this is null, the row is returned without binding, and a recycled view keeps its
        // previous content.
        final ShowPutianMainBO item = items.get(position);
        if (convertView == null) {// 缓存对象为空
            convertView = LayoutInflater.from(context).inflate(R.layout.show_putian_zhuanti_item_layout_new, null);
            holder = new ViewHolder();
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.content_layout);

            holder.headerIv = (ImageView) convertView.findViewById(R.id.header_iv);
            holder.videoBgIv = (ImageView) convertView.findViewById(R.id.item_show_main_header_video_bg);
            holder.videoIv = (ImageView) convertView.findViewById(R.id.item_show_main_header_video);
            holder.titleTv = (TextView) convertView.findViewById(R.id.content_title_tv);

            holder.statusIv = (ImageView) convertView.findViewById(R.id.status_iv);
            holder.jingIv = (ImageView) convertView.findViewById(R.id.jing_iv);
            holder.dingIv = (ImageView) convertView.findViewById(R.id.ding_iv);

            holder.contentTv = (TextView) convertView.findViewById(R.id.content_tv);

            holder.readTv = (TextView) convertView.findViewById(R.id.read_tv);
            holder.replyTv = (TextView) convertView.findViewById(R.id.reply_tv);
            holder.postTimeTv = (TextView) convertView.findViewById(R.id.post_time_tv);
            holder.postFailedLayout = (RelativeLayout) convertView.findViewById(R.id.post_faild_layout);
            // Storing the holder as the tag lets later binds skip every findViewById lookup.
            convertView.setTag(holder);
        } else {// 缓存对象不为空
            holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
        }
        if (item != null) {
            // Set again on each bind, because a recycled row must open the item now at this
            // position, not the one it showed before.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 0 passes only the id. Any other status passes the whole item plus the
                    // "is_bd" flag.
                    if (item.getSendStatus() == 0) {
                        Intent intent = new Intent(context, ShowPutianDetialActivityNew.class);
                        intent.putExtra("data", item.getId());
                        UiUtils.startIntent((Activity) context, intent);
                    }else{
                        Intent intent = new Intent(context, ShowPutianDetialActivityNew.class);
                        intent.putExtra("is_bd",true);
                        intent.putExtra("info",item);
                        UiUtils.startIntent((Activity) context, intent);
                    }

                }
            });
            // Both branches set visibility, so a recycled row never keeps a failure area from an
            // earlier item.
            if (item.getSendStatus() == 2 || item.getSendStatus() == 4) {
                holder.postFailedLayout.setVisibility(View.VISIBLE);
            } else {
                holder.postFailedLayout.setVisibility(View.GONE);
            }
            // A final copy lets the dialog callback hide this row's failure area.
            final ViewHolder viewHolder = holder;
            holder.postFailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog3.Builder builder = new ConfirmDialog3.Builder(context);
                    // Status 4 gets the missing-image warning as its message. The negative button
                    // republishes and the positive button deletes.
                    builder.setMessage(item.getSendStatus() == 2 ? "" : "图片不存在或已被删除！建议删除本贴！").setNegativeButton("发布", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The status is set to 1 and stored, matched by seq, before the
                            // service starts, so the service gets the item already marked as
                            // sending.
                            viewHolder.postFailedLayout.setVisibility(View.GONE);
                            item.setSendStatus(1);
                            item.setPostTime((int) System.currentTimeMillis());
                            App.database.update(item, "seq=\'" + item.getSeq() + "\'");

                            Intent intent = new Intent(context, ShowPutianPostIntentServiceNew.class);
                            intent.putExtra("info", item);
                            context.startService(intent);
                            UiUtils.showShortToast(context, "开始发布！");
                            // Removing the post and notifying takes the row off the list at once.
                            items.remove(position);
                            notifyDataSetChanged();
                        }
                    }).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // The database row is deleted first, then the post leaves the list,
                            // and the notify redraws the remaining rows.
                            App.database.delete(item);
                            items.remove(position);
                            UiUtils.showShortToast(context, "删除成功！");
                            notifyDataSetChanged();

                        }
                    });
                    builder.create().show();
                }
            });
            // Only "http:" and "https:" prefixes are loaded as remote; anything else is treated as
            // a local file path. While the network is not ready only a local file is loaded.
            String url = item.thumbnailUrl;
            if (!TextUtils.isEmpty(url) && (App.networkReady || !url.startsWith("http"))) {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    ImageLoaderHelper.displayImage2(item.thumbnailUrl, holder.headerIv);
                } else {
                    // 本地图片路径
                    ImageLoaderHelper.displayImage2("file://" + item.thumbnailUrl, holder.headerIv);
                }
            } else {
                // Used when the URL is empty, or when it is remote and the network is not ready.
                holder.headerIv.setImageResource(R.drawable.youhui_list_wutu);
            }
            // An empty title clears the text, so a recycled row does not keep the old title.
            if (!TextUtils.isEmpty(item.title)) {
                holder.titleTv.setText(item.title);
            } else {
                holder.titleTv.setText("");
            }


            // "top" shows only dingIv, "hot" shows only jingIv, and "top|hot" shows both. Any
            // other value, empty or not, hides both.
            if (!TextUtils.isEmpty(item.newsTopRating)) {
                holder.dingIv.setVisibility(View.VISIBLE);
                holder.jingIv.setVisibility(View.VISIBLE);
                if ("top".equals(item.newsTopRating)) {
                    holder.jingIv.setVisibility(View.GONE);
                } else if ("hot".equals(item.newsTopRating)) {
                    holder.dingIv.setVisibility(View.GONE);
                } else if ("top|hot".equals(item.newsTopRating)) {
                    // 置顶和精华标记都显示
                } else {
                    holder.dingIv.setVisibility(View.GONE);
                    holder.jingIv.setVisibility(View.GONE);
                }

            } else {
                holder.dingIv.setVisibility(View.GONE);
                holder.jingIv.setVisibility(View.GONE);
            }

            // Labels 1 to 4 each pick one drawable as the background. Every other value hides the
            // icon.
            if (item.getNewsLabel() == 1) {
                holder.statusIv.setVisibility(View.VISIBLE);
                holder.statusIv.setBackgroundResource(R.drawable.baoliao);
            } else if (item.getNewsLabel() == 2) {
                holder.statusIv.setVisibility(View.VISIBLE);
                holder.statusIv.setBackgroundResource(R.drawable.faxian);
            } else if (item.getNewsLabel() == 3) {
                holder.statusIv.setVisibility(View.VISIBLE);
                holder.statusIv.setBackgroundResource(R.drawable.ganwu);
            } else if (item.getNewsLabel() == 4) {
                holder.statusIv.setVisibility(View.VISIBLE);
                holder.statusIv.setBackgroundResource(R.drawable.yuanchuang);
            } else {
                holder.statusIv.setVisibility(View.GONE);
            }

            // 1 shows the video icon and 2 the voice icon, both over videoBgIv. Any other value
            // hides both views.
            if (item.post_audio_video == 1) {
                holder.videoIv.setVisibility(View.VISIBLE);
                holder.videoBgIv.setVisibility(View.VISIBLE);
                holder.videoIv.setImageResource(R.drawable.ic_video_small);
            } else if (item.post_audio_video == 2) {
                holder.videoIv.setVisibility(View.VISIBLE);
                holder.videoBgIv.setVisibility(View.VISIBLE);
                holder.videoIv.setImageResource(R.drawable.ic_voice);
            } else {
                holder.videoIv.setVisibility(View.GONE);
                holder.videoBgIv.setVisibility(View.GONE);
            }

            // String concatenation turns the counts into text before they are shown.
            holder.readTv.setText(item.visitNum + "");
            holder.replyTv.setText(item.replyCount + "");
            // Shows the preformatted string as it is; postTime itself is not read here.
            holder.postTimeTv.setText(item.postTimeFormat);
        }
        return convertView;
    }

    /**
     * Holds the views found once per inflated row, so recycling costs no lookups.
     */
    static class ViewHolder {
        public RelativeLayout contentLayout;

        public ImageView headerIv;
        public ImageView videoBgIv;
        public ImageView videoIv;
        public TextView titleTv;
        public ImageView statusIv;
        public ImageView jingIv;
        public ImageView dingIv;

        public TextView contentTv;

        public TextView readTv;
        public TextView replyTv;
        public TextView postTimeTv;

        public RelativeLayout postFailedLayout;
    }
}
