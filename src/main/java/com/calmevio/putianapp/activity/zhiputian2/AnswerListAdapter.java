/*
 * Binds the answers to a question into recycled list rows. Each row shows a floor number, time,
 * avatar, medal and crown badges, level icons, text and an optional picture. getView fills a
 * cached AnswerViewHolder for each row and sets every optional view both ways, because rows are
 * reused across positions. Only the first row has an accept state: when no answer is accepted and
 * the signed-in user asked the question, a confirmation dialog can call adoptAnswer. adoptAnswer
 * posts answerId to the server and, on success, switches mode to 1, marks the first answer
 * accepted and redraws, so the answers list, mode and answerId are shared by these steps.
 */
package com.calmevio.putianapp.activity.zhiputian2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltezo.util.DensityUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ImagePagerActivity;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.personalcenter.PersonalCenterMainActivity;
import com.calmevio.putianapp.model.AnwserDetailBO;
import com.calmevio.putianapp.model.LevelNameBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.widget.CircularImage;
import com.calmevio.putianapp.widget.MessageDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnswerListAdapter extends BaseAdapter {

    /**
     * The caller's list, kept by reference, so addAnswer and adoptAnswer change the same list the
     * caller holds; getCount and getView read it by position.
     */
    private List<AnwserDetailBO.AnswerBO> answers;
    /**
     * Used as the context for inflating rows, building dialogs and level icons, and starting other
     * screens.
     */
    private Activity activity;
    /**
     * Supplies the screen width in pixels from which picture widths are derived.
     */
    private DisplayMetrics displayMetrics;
    private int mode;  //0代表回复没有被采纳，1代表回复中有被采纳的
    /**
     * Id of the user who asked; compared with the signed-in user to decide whether accept controls
     * appear, and with each answerer to gate avatar navigation.
     */
    private int questionUserId;
    /**
     * The single id sent by adoptAnswer; it is fixed at construction and is not taken from the row
     * that was tapped.
     */
    private int answerId;
    private int userRole; //用户身份

    /**
     * Does not notify, so the new mode shows only when rows are next bound.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, as List.get does.
     */
    public AnwserDetailBO.AnswerBO getAnswer(int positon) {
        return this.answers.get(positon);
    }

    /**
     * Appends to the shared list and redraws, so the new answer shows as the last floor.
     */
    public void addAnswer(AnwserDetailBO.AnswerBO answerBO) {
        this.answers.add(answerBO);
        this.notifyDataSetChanged();
    }

    /**
     * All values are stored as given; mode 0 means no answer is accepted, 1 means one is.
     */
    public AnswerListAdapter(List<AnwserDetailBO.AnswerBO> mAnswers, Activity mActivity, DisplayMetrics displayMetrics,
        int mode, int questionUserId, int answerId, int userRole) {
        this.answers = mAnswers;
        this.activity = mActivity;
        this.displayMetrics = displayMetrics;
        this.mode = mode;
        this.questionUserId = questionUserId;
        this.answerId = answerId;
        this.userRole = userRole;
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    /**
     * Always returns null; rows read their data straight from answers, and getAnswer gives callers
     * the item at a position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Always 0, so ids do not tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnswerViewHolder holder;
        final AnwserDetailBO.AnswerBO answer = answers.get(position);
        // With no recycled view, a fresh row is inflated and its child views are cached in a
        // holder stored as the tag; a recycled row reuses that holder instead of searching again.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.zhi_putian_anwser_list_item_new, null);
            holder = new AnswerViewHolder();

            holder.avatar = (CircularImage) convertView.findViewById(R.id.zhi_answer_detail_item_image_head);
            holder.crownIcon = (ImageView) convertView.findViewById(R.id.ic_huangguan);
            holder.medalIcon = (ImageView) convertView.findViewById(R.id.zhi_detail_listitem_image_xunzhang);
            holder.floorText = (TextView) convertView.findViewById(R.id.user_foolor_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.answer_time_tv);

            holder.acceptButton = (TextView) convertView.findViewById(R.id.zhi_answer_detail_item_btn_accept);
            holder.levelLayout = (LinearLayout) convertView.findViewById(R.id.zhi_answer_detail_item_linear_level);
            holder.stateLayout = (RelativeLayout) convertView.findViewById(R.id.zhi_answer_detail_item_linear_state);
            holder.contentText = (TextView) convertView.findViewById(R.id.zhi_answer_detail_item_text_content);
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.zhi_answer_detail_item_text_state);
            holder.userNameText = (TextView) convertView.findViewById(R.id.zhi_answer_detail_item_text_username);

            holder.imageContent = (LinearLayout) convertView.findViewById(R.id.zhi_answer_detail_item_image_content);
            holder.image = (ImageView) convertView.findViewById(R.id.zhi_answer_detail_item_image);

            convertView.setTag(holder);
        } else {
            holder = (AnswerViewHolder) convertView.getTag();
        }
        // A null entry skips all binding, so the row keeps whatever its views already show.
        if (answer != null) {
            // Only the first row has an accept state; every other row hides stateLayout so a
            // recycled first row does not carry its badge or button further down the list.
            if (position == 0) {
                if (mode == 0) {
                    //所有回答中没有被采纳
                    if (App.currentUser != null && App.currentUser.getUserId() == questionUserId) {
                        //登陆用户是提问用户
                        holder.stateLayout.setVisibility(View.VISIBLE);
                        holder.acceptButton.setVisibility(View.GONE);
                        holder.stateIcon.setVisibility(View.GONE);
                        // The dialog puts 确定 on the negative button, which calls adoptAnswer; 取消
                        // on the positive button closes it with no action.
                        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MessageDialog2.Builder builder = new MessageDialog2.Builder(activity);
                                builder.setMessage("是否采纳为最佳答案！")
                                        .setNegativeButton("确定",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        //采纳操作
                                                        adoptAnswer();
                                                    }
                                                })
                                        .setPositiveButton("取消",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                    }
                                                });
                                builder.create().show();
                            }
                        });
                    } else {
                        holder.stateLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Reached for any mode other than 0; the accepted icon shows only when mode is
                    // 1 and this first answer's isAccept is 1.
                    if (position == 0 && mode == 1 && answer.isAccept == 1) {
                        //所有回答中有被采纳
                        holder.stateLayout.setVisibility(View.VISIBLE);
                        holder.acceptButton.setVisibility(View.GONE);
                        holder.stateIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.stateLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.stateLayout.setVisibility(View.GONE);
            }

            // Addition runs left to right before the string join, so position 0 gives "1F" and
            // position 4 gives "5F".
            holder.floorText.setText(position + 1 + "F");
            holder.timeText.setText(answer.create_time);

            ImageLoaderHelper.displayImageWithPlaceholders(answer.userAvatar,
                    holder.avatar, R.drawable.loding_gray, R.drawable.touxiang_xiangqing);
            // Each badge is set visible or gone in both branches so a recycled row never keeps
            // another user's badge.
            if (!TextUtils.isEmpty(answer.medal_img_url)) {
                holder.medalIcon.setVisibility(View.VISIBLE);
                ImageLoaderHelper.displayImage2(answer.medal_img_url, holder.medalIcon);
            } else {
                holder.medalIcon.setVisibility(View.GONE);
            }
            // Only is_fans equal to 1 shows the crown and the gold name colour; any other value
            // restores the dark grey.
            if (answer.is_fans == 1) {
                holder.crownIcon.setVisibility(View.VISIBLE);
                ImageLoaderHelper.displayImage2(answer.fans_pic, holder.crownIcon);
                holder.userNameText.setTextColor(Color.parseColor("#ffc70a"));
            } else {
                holder.crownIcon.setVisibility(View.GONE);
                holder.userNameText.setTextColor(Color.parseColor("#333333"));
            }

            // A new listener is set on every bind, so a click always refers to the answer now at
            // this position.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //回答者是提问用户且身份为1时不跳转个人中心
                    if (answer.userId != questionUserId || userRole != 1) {
                        App.personalCenterFlag = false;
                        Intent intent = new Intent(activity, PersonalCenterMainActivity.class);
                        intent.putExtra("member_id", answer.userId);
                        UiUtils.startIntent(activity, intent);
                    }
                }
            });

            holder.userNameText.setText(answer.userName);

            // Empty or null content hides the text view instead of leaving an empty gap.
            if (TextUtils.isEmpty(answer.content)) {
                holder.contentText.setVisibility(View.GONE);
            } else {
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setText(answer.content);
            }

            // levelLayout is rebuilt from this answer's level list on every bind.
            showLevels(answer.userLevel, holder.levelLayout);

            // An empty or null img_url hides the picture area and attaches no click listener.
            if (TextUtils.isEmpty(answer.img_url)) {
                holder.imageContent.setVisibility(View.GONE);
            } else {
                holder.imageContent.setVisibility(View.VISIBLE);
                // Remote pictures are sized up front from the server's img_width and img_height;
                // any other value is treated as a local file path and sized once the bitmap has
                // loaded.
                if (answer.img_url.startsWith("http:") || answer.img_url.startsWith("https:")) {
                    LinearLayout.LayoutParams params = new LinearLayout.
                            LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Target width is the screen width in dip minus 30 dip, converted back to
                    // pixels. Height keeps the picture's aspect ratio: for a 1000 by 500 picture
                    // and a 900 pixel target, ratio is 1000 / 900 ≈ 1.11 and height is 500 / 1.11
                    // = 450.
                    float width = AppUtils.pxToDip(activity, displayMetrics.widthPixels) - 30;
                    int wraps = AppUtils.dipToPx(activity, (int) width);
                    // Casting wraps to float makes this division fractional whatever the type of
                    // img_width.
                    float ratio = answer.img_width / (float) wraps;
                    int h = (int) (answer.img_height / ratio) + AppUtils.dipToPx(activity, 0);
                    params.width = wraps;
                    params.height = h;
                    params.setMargins(0, 0, 0, 0);
                    holder.image.setLayoutParams(params);
                    holder.image.setAdjustViewBounds(true);
                    holder.image.setMaxWidth(wraps);
                    holder.image.setMaxHeight(h);
                    ImageLoaderHelper.displayImage2(answer.img_url, holder.image);

                } else {
                    // The anonymous listener needs a final reference to the holder to resize the
                    // image when loading finishes.
                    final AnswerViewHolder holderRef = holder;
                    ImageLoaderHelper.displayImageWithListener("file:///" + answer.img_url, holder.image,
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    LinearLayout.LayoutParams params = new LinearLayout.
                                            LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    float width = AppUtils.pxToDip(activity, displayMetrics.widthPixels) - 30;
                                    int wraps = AppUtils.dipToPx(activity, (int) width);
                                    // Same sizing as for remote pictures, but from the decoded
                                    // bitmap's own width and height, because no size is known
                                    // before loading.
                                    float ratio = loadedImage.getWidth() / (float) wraps;
                                    int h = (int) (loadedImage.getHeight() / ratio) + AppUtils.dipToPx(activity, 0);
                                    params.width = wraps;
                                    params.height = h;
                                    params.setMargins(0, 0, 0, 0);
                                    holderRef.image.setLayoutParams(params);
                                    holderRef.image.setAdjustViewBounds(true);
                                    holderRef.image.setMaxWidth(wraps);
                                    holderRef.image.setMaxHeight(h);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });

                }

                // Tapping opens ImagePagerActivity with a one-item list holding this picture,
                // starting at index 0.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(answer.img_url)) {
                            ArrayList<String> list = new ArrayList<String>();
                            list.add(answer.img_url);
                            Intent intent = new Intent(activity, ImagePagerActivity.class);
                            intent.putStringArrayListExtra("images", list);
                            intent.putExtra("image_index", 0);
                            UiUtils.startIntent(activity, intent);
                        }
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Clears icons left by an earlier bind, then adds one 14 dip square icon per level entry. Does
     * nothing if either argument is null.
     */
    private void showLevels(List<LevelNameBO> levels, LinearLayout layout) {
        if (levels != null && layout != null) {
            if (layout.getChildCount() > 0) {
                layout.removeAllViews();
            }
            for (LevelNameBO levelNameBO : levels) {
                ImageView imageView = new ImageView(activity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dipToPx(activity, 14f),
                        DensityUtil.dipToPx(activity, 14f));
                // "1" shows a star, "2" a moon and "3" a sun; any other value still adds an icon,
                // with no background, which takes up space in the row.
                if (levelNameBO.level.equals("1")) {
                    imageView.setBackgroundResource(R.drawable.star);
                } else if (levelNameBO.level.equals("2")) {
                    imageView.setBackgroundResource(R.drawable.moon);
                } else if (levelNameBO.level.equals("3")) {
                    imageView.setBackgroundResource(R.drawable.sun);
                }
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setLayoutParams(lp);
                layout.addView(imageView);
            }
        }
    }

    /**
     * Posts answerId under ServiceInterface.adoptAnswer through RequestEncoder and ApiClient, then
     * decodes the reply and parses it as ResultBO. Result id 1 updates local state without
     * reloading; 0 shows the server's message; -10 shows the message and opens Login; any other id
     * shows nothing.
     */
    private void adoptAnswer() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("answerId", answerId);
        final ServiceInterface serviceInterface = ServiceInterface.adoptAnswer;
        ApiClient.postAsync(RequestEncoder.encode(serviceInterface, param), serviceInterface, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // Only a non-empty reply is decoded; an empty one goes to the parser as it is, and
                // a null parse result gets the network error message.
                if (!TextUtils.isEmpty(content)) {
                    content = RequestEncoder.decode(content);
                }
                ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        //采纳操作后，本地作一下调整
                        UiUtils.showMessage(activity, "采纳成功");
                        // Setting mode to 1 and marking the first answer accepted makes the redraw
                        // show the accepted icon in the first row; App.answerListAccepted is also
                        // set to record the change globally.
                        mode = 1;
                        answers.get(0).isAccept = 1;
                        notifyDataSetChanged();
                        App.answerListAccepted = true;
                    } else if (resultBO.getResultId() == 0) {
                        UiUtils.showMessage(activity, resultBO.getResultMsg());
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(activity, resultBO.getResultMsg());
                        Intent login = new Intent(activity, Login.class);
                        UiUtils.startIntent(activity, login);
                    }
                } else {
                    UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
            }
        });
    }

    /**
     * Holds a row's child views, found once at inflation and reused on every later bind of that
     * row.
     */
    static class AnswerViewHolder {
        public CircularImage avatar;
        public ImageView crownIcon;//皇冠图标
        public ImageView medalIcon;//勋章图标
        public TextView userNameText;//用户名
        public TextView floorText;
        public TextView timeText;
        public LinearLayout levelLayout;
        public TextView contentText;

        public LinearLayout imageContent;
        public ImageView image;


        /**
         * The first row's accept area: the accept button, its container and the accepted icon.
         */
        public TextView acceptButton;
        public RelativeLayout stateLayout;
        public ImageView stateIcon;
    }
}
