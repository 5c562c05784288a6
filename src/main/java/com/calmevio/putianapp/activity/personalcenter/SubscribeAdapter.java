/*
 * A list adapter for a user's subscriptions, where each row shows the followed member's avatar,
 * level icons, title, unread badge and name. Tapping a row's settings icon records the row in
 * selectedPosition and opens a popup above the icon. The adapter itself listens to the popup's two
 * options, which open confirmation dialogs. Confirming posts either an unsubscribe or a
 * notification toggle. On success, the unsubscribe removes the item from the caller's list and the
 * toggle flips its receive_message flag. selectedPosition and popupWindow are shared between the
 * row listener, the popup, the dialogs and the requests. A result of -10 opens Login for a result.
 */
package com.calmevio.putianapp.activity.personalcenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.SubscribeBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.widget.CircularImage;
import com.calmevio.putianapp.widget.MessageDialog2;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for both popup options; onClick routes them by view id.
 */
public class SubscribeAdapter extends BaseAdapter implements View.OnClickListener{
    private Activity activity;
    private List<SubscribeBO> subscribes;
    //当前在操作的item
    private int selectedPosition = -1;

    /**
     * Holds the most recently shown popup, which each dialog button dismisses. It is replaced on
     * every settings tap.
     */
    private PopupWindow popupWindow;

    public SubscribeAdapter(Activity activity, List<SubscribeBO> subscribes) {
        this.activity = activity;
        // The caller's list object is kept, not copied, so a successful unsubscribe also removes
        // the entry from the caller's list.
        this.subscribes = subscribes;
    }

    @Override
    public int getCount() {
        return subscribes.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SubscribeBO subscribe = subscribes.get(position);

        final ViewHolder2 viewHolder2;
        // Only a new row is inflated and has its views looked up; a recycled row reuses the holder
        // stored in its tag.
        if(convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.personal_guanzhu_item, null);

            viewHolder2 = new ViewHolder2();
            viewHolder2.avatarView = (CircularImage) convertView.findViewById(R.id.personal_guanzhu_item_image_head);
            viewHolder2.levelLayout = (LinearLayout) convertView.findViewById(R.id.personal_guanzhu_item_linear_userlevel);
            viewHolder2.contentView = (TextView) convertView.findViewById(R.id.personal_guanzhu_item_text_content);
            viewHolder2.messageNumView = (TextView) convertView.findViewById(R.id.personal_guanzhu_item_text_message_num);
            viewHolder2.nameView = (TextView) convertView.findViewById(R.id.personal_guanzhu_item_text_username);
            viewHolder2.settingView = (ImageView) convertView.findViewById(R.id.personal_guanzhu_item_image_setting);

            convertView.setTag(viewHolder2);
        } else {
            viewHolder2 = (ViewHolder2) convertView.getTag();
        }

        // The same drawable serves as both the loading placeholder and the error image.
        ImageLoaderHelper.displayImageWithPlaceholders(subscribe.member_avatar, viewHolder2.avatarView, R.drawable.touxiang_xiangqing, R.drawable.touxiang_xiangqing);
        showUserLevels(subscribe.user_level, viewHolder2.levelLayout);
        viewHolder2.contentView.setText(subscribe.title);
        // The badge shows only for a positive message_num and is hidden for 0 or less, so a
        // recycled row never keeps an old count.
        if(subscribe.message_num > 0) {
            viewHolder2.messageNumView.setVisibility(View.VISIBLE);
            viewHolder2.messageNumView.setText("" + subscribe.message_num);
        } else {
            viewHolder2.messageNumView.setVisibility(View.GONE);
        }
        viewHolder2.nameView.setText(subscribe.member_name);

        // The listener is reset on every bind so that a recycled row captures its current
        // position, not the one it was first created for.
        viewHolder2.settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                showSettingPopup(viewHolder2.settingView);
            }
        });
        return convertView;
    }

    private void showSettingPopup(View view) {
        View popupView = LayoutInflater.from(activity).inflate(R.layout.popuplayout_personal_guanzhu_item_setting, null);
        // Measuring with 0,0 (unspecified) gives the popup a measured height before it is shown,
        // which the y-offset below needs.
        popupView.measure(0, 0);
        // Created as focusable, so the popup takes touch and key focus while open.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(popupView);
        popupWindow.setOutsideTouchable(true);

        TextView unsubscribeView = (TextView) popupView.findViewById(R.id.show_personal_popup_text_guanzhu);
        TextView receiveMessageView = (TextView) popupView.findViewById(R.id.show_personal_popup_text_notice);

        // receive_message 1 means notifications are on, so the option offers to turn them off.
        // Otherwise it offers to turn them on.
        if(selectedPosition > -1 && subscribes.get(selectedPosition).receive_message == 1) {
            receiveMessageView.setText("取消通知");
        } else {
            receiveMessageView.setText("接收通知");
        }
        unsubscribeView.setOnClickListener(this);
        receiveMessageView.setOnClickListener(this);

        // A background is set so that outside touches and Back can dismiss the popup; PopupWindow
        // needs one for that on older platform versions.
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.color.transparent));
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        // The popup is placed one icon-width left of the icon and bottom-aligned to the icon's
        // top. For example, an icon at (600, 900) with width 48 and a popup height of 120 shows
        // the popup at (552, 780).
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, locations[0] - view.getMeasuredWidth() , locations[1] - popupWindow.getContentView().getMeasuredHeight());
    }

    private void showUserLevels(List<SubscribeBO.UserLevel> datas, LinearLayout container) {
        if(datas == null || container == null) {
            return;
        }
        // A recycled row still holds the previous item's icons, so they are removed before new
        // ones are added.
        if(container.getChildCount() > 0) {
            container.removeAllViews();
        }
        for(SubscribeBO.UserLevel level : datas) {
            ImageView imageView = new ImageView(activity);
            // 32 is in pixels, not dp, so the icons appear smaller on denser screens.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(32, 32);
            // Level strings other than "1", "2" and "3" still add a 32x32 ImageView, but with no
            // background.
            if(level.level.equals("1")) {
                imageView.setBackgroundResource(R.drawable.star);
            } else if(level.level.equals("2")) {
                imageView.setBackgroundResource(R.drawable.moon);
            } else if(level.level.equals("3")) {
                imageView.setBackgroundResource(R.drawable.sun);
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setLayoutParams(layoutParams);
            container.addView(imageView);
        }
    }

    @Override
    public void onClick(View view) {
        // Both popup options reach this method, and the popup stays open until a dialog button
        // dismisses it.
        switch (view.getId()) {
            case R.id.show_personal_popup_text_guanzhu:
                showUnsubscribeDialog();
                break;
            case R.id.show_personal_popup_text_notice:
                showReceiveMessageDialog();
                break;
            default:
                break;
        }
    }

    private void showReceiveMessageDialog() {
        // Unlike showUnsubscribeDialog, this method checks the selection before building the
        // dialog.
        if(selectedPosition < 0) {
            UiUtils.showMessage(activity, "操作失败请联系管理员！");
        } else {
            MessageDialog2.Builder builder = new MessageDialog2.Builder(activity);
            // The two branches differ only in message text. Confirming either one sends the same
            // toggle request.
            if(subscribes.get(selectedPosition).receive_message == 1) {
                builder.setMessage("您的个人中心将不接收该惠友的知莆田、图秀莆田发帖消息哦！")
                        .setNegativeButton("再想想",  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                popupWindow.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The popup is dismissed right after the request is sent; the server
                        // response arrives later and only shows a message and updates the item.
                        toggleReceiveMessage();
                        popupWindow.dismiss();
                    }
                });
            } else {
                builder.setMessage("即该惠友的知莆田、图秀莆田发帖，您的个人中心将收到消息哦！")
                        .setNegativeButton("再想想",  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                popupWindow.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toggleReceiveMessage();
                        popupWindow.dismiss();
                    }
                });
            }
            builder.create().show();
        }
    }

    private void showUnsubscribeDialog() {
        // The selection is not checked here; cancelSubscribe checks it when the user confirms.
        MessageDialog2.Builder builder = new MessageDialog2.Builder(activity);
        builder.setMessage("确定取消关注？")
                .setNegativeButton("再想想",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        popupWindow.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelSubscribe();
                popupWindow.dismiss();
            }
        });
        builder.create().show();
    }

    private void cancelSubscribe() {
        if(selectedPosition < 0) {
            UiUtils.showMessage(activity, "操作失败请联系管理员！");
        } else {
            HashMap<String, Object> httpParams = new HashMap<>();
            // The item is captured now, so the response handler acts on this subscription even if
            // another row is selected while the request is in flight.
            final SubscribeBO target = subscribes.get(selectedPosition);
            // The server is told which member to stop following, not which subscription record.
            httpParams.put("be_member_id", target.be_member_id);
            String params = RequestEncoder.encode(ServiceInterface.addCancelSubscribe, httpParams);
            ApiClient.postAsync(params, ServiceInterface.addCancelSubscribe, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    String resultString = content;
                    if (!TextUtils.isEmpty(content))
                        resultString = RequestEncoder.decode(content);
                    ResultBO resultBO = ApiHelper.fromJson(resultString, ResultBO.class);
                    if (resultBO != null) {
                        if (resultBO.getResultId() == 1) {
                            UiUtils.showMessage(activity, resultBO.getResultMsg());
                            // Removes the subscription the request was sent for when the server
                            // confirms, whichever row is selected when the response arrives.
                            subscribes.remove(target);
                            SubscribeAdapter.this.notifyDataSetChanged();
                        } else {
                            UiUtils.showMessage(activity, resultBO.getResultMsg());
                            if(resultBO.getResultId() == -10) {
                                Intent intent = new Intent(activity, Login.class);
                                // Request code 963 is delivered to the hosting activity's
                                // onActivityResult, not to this adapter.
                                UiUtils.startIntentForResult(activity, intent, 963);
                            }
                        }
                    } else {
                        UiUtils.showMessage(activity, "网络连接不正确，请检查一下您的网络");
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    UiUtils.showMessage(activity, "网络连接不正确，请检查一下您的网络");
                    super.onFailure(error, content);
                }
            });
        }
    }

    private void toggleReceiveMessage() {
        if(selectedPosition < 0) {
            UiUtils.showMessage(activity, "操作失败请联系管理员！");
        } else {
            HashMap<String, Object> httpParams = new HashMap<>();
            final SubscribeBO target = subscribes.get(selectedPosition);
            // Only the subscription id is sent, without the desired state; the local flag is
            // flipped below when the server reports success.
            httpParams.put("subscribe_id", target.subscribe_id);
            String params = RequestEncoder.encode(ServiceInterface.changeSubscribeMessage, httpParams);
            ApiClient.postAsync(params, ServiceInterface.changeSubscribeMessage, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    String resultString = content;
                    if (!TextUtils.isEmpty(content))
                        resultString = RequestEncoder.decode(content);
                    ResultBO resultBO = ApiHelper.fromJson(resultString, ResultBO.class);
                    if (resultBO != null) {
                        if (resultBO.getResultId() == 1) {
                            UiUtils.showMessage(activity, resultBO.getResultMsg());
                            // No notifyDataSetChanged is needed because rows never display
                            // receive_message. Only the popup label and the dialog text read it,
                            // the next time they open.
                            target.receive_message = target.receive_message == 1 ? 0 : 1;
                        } else {
                            UiUtils.showMessage(activity, resultBO.getResultMsg());
                            if(resultBO.getResultId() == -10) {
                                Intent intent = new Intent(activity, Login.class);
                                UiUtils.startIntentForResult(activity, intent, 963);
                            }
                        }
                    } else {
                        UiUtils.showMessage(activity, "网络连接不正确，请检查一下您的网络");
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    UiUtils.showMessage(activity, "网络连接不正确，请检查一下您的网络");
                    super.onFailure(error, content);
                }
            });
        }
    }

    /**
     * Caches one row's child views in the row's tag so that getView skips findViewById on recycled
     * rows.
     */
    static class ViewHolder2 {
        public CircularImage avatarView;
        public LinearLayout levelLayout;
        public TextView contentView;
        public TextView nameView;
        public TextView messageNumView;
        public ImageView settingView;
    }

}
