/*
 * Binds each campaign entry of a voting round to a list row that takes one of three forms: a rule
 * link, a preview of the last round, or an entry card with votes, detail navigation and a
 * republish prompt. getView picks the form from isRule and is_review_post, fills the cached view
 * holder, and attaches click handlers that capture the row's campaign and position. Voting goes
 * through a single VoteDialog kept in a field, then posts joinVote and updates the model and the
 * list on success. Republish and delete act on the local ShowPutianMainBO record matched by
 * vote_id and seq, then remove the row from the list shared with the caller.
 */
package com.calmevio.putianapp.activity.showputian2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowPutianCampaignBO;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowPutianCampaignAdapter extends BaseAdapter{
    /**
     * Held by reference, not copied, so rows removed here also leave the caller's list, and
     * changes the caller makes show after notifyDataSetChanged.
     */
    private ArrayList<ShowPutianCampaignBO> campaigns;
    /**
     * Used to inflate rows, show messages and start activities; the click handlers cast it to
     * Activity, so an Activity must be passed.
     */
    private Context context;


    //传给投票对话框和详情页的信息
    private String title;
    private String hint;
    private String voteImgUrl;
    private String popSubject;

    /**
     * The texts are read when a dialog is built or a detail page is opened, so a later call
     * changes only dialogs built and pages opened afterwards.
     */
    public void setShareInfo(String title,String hint,String voteImgUrl,String popSubject)
    {
        this.title=title;
        this.hint=hint;
        this.voteImgUrl=voteImgUrl;
        this.popSubject=popSubject;
    }
    //投票id与轮次id
    private int voteId;
    /**
     * roundId goes into every vote request and to the preview and detail pages; voteId selects
     * local post records and goes to the preview page, while the vote request takes vote_id from
     * the campaign itself.
     */
    private int roundId;

    /**
     * Only used by rule rows, which send message 160 to it.
     */
    private Handler handler;

    private int	listType	= 0;

    /**
     * voteId and round_id fix the round for every row this adapter builds.
     */
    public ShowPutianCampaignAdapter(ArrayList<ShowPutianCampaignBO> campaigns, Context context, Handler cHandler,int voteId,int round_id,int listType){
        this.campaigns=campaigns;
        this.context=context;
        this.handler=cHandler;
        this.voteId=voteId;
        this.roundId=round_id;
        this.listType=listType;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields an empty list view instead of an exception.
        return campaigns==null?0:campaigns.size();
    }

    @Override
    public Object getItem(int i) {
        // getView reads campaigns by position directly and does not go through getItem or
        // getItemId.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Final so the click handlers created below capture the entry of this bind; a recycled
        // view gets fresh handlers on its next bind.
        final ShowPutianCampaignBO campaign=campaigns.get(position);
        ShowPutianCampaignViewHolder mHolder;
        // A new row is inflated only when the list view offers no recycled one; the holder then
        // caches the view lookups so later binds skip findViewById.
        if(view==null)
        {
            mHolder=new ShowPutianCampaignViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.show_putian_campaign_item_new,null);
            mHolder.voteTypeTv= (TextView) view.findViewById(R.id.vote_type_tv);
            mHolder.voteTypeIv= (ImageView) view.findViewById(R.id.vote_type_iv);
            mHolder.activityIv= (ImageView) view.findViewById(R.id.activity_iv);
            mHolder.activityNumberTv= (TextView) view.findViewById(R.id.activity_number_tv);
            mHolder.personIv= (CircularImage) view.findViewById(R.id.person_iv);
            mHolder.voteUsernameTv= (TextView) view.findViewById(R.id.vote_username);
            mHolder.voteNumberTv= (TextView) view.findViewById(R.id.vote_number_tv);
            mHolder.voteRuleTv= (TextView) view.findViewById(R.id.vote_rule_tv);
            mHolder.voteLayout=view.findViewById(R.id.vote_ll);
            mHolder.contentLayout=view.findViewById(R.id.content_ll);

            mHolder.previewLayout=view.findViewById(R.id.reView_ll);
            mHolder.pureImgIv= (ImageView) view.findViewById(R.id.pureImg_iv);
            mHolder.previewTv=(TextView) view.findViewById(R.id.preView_tv);

            mHolder.failedLayout=(RelativeLayout)view.findViewById(R.id.item_campaign_relative_faild_layout);
            view.setTag(mHolder);
        }
        else
        {
            mHolder=(ShowPutianCampaignViewHolder)view.getTag();
        }
        if(campaign!=null)
        {
            // Rule rows are those with isRule set and is_review_post other than 1; the review flag
            // wins, so an entry with isRule true and is_review_post 1 shows as a preview.
            if(!campaign.isRule||campaign.is_review_post==1)
            {
                // The preview row hides the card and rule text and shows only the thumbnail and
                // subject; a tap opens the review page for this vote and round with lastRound 1.
                if(campaign.is_review_post==1) {
                    mHolder.contentLayout.setVisibility(View.GONE);
                    mHolder.previewLayout.setVisibility(View.VISIBLE);
                    mHolder.voteRuleTv.setVisibility(View.GONE);
                    ImageLoaderHelper.displayImageWithPlaceholders(campaign.thumbnailUrl, mHolder.pureImgIv, R.drawable.youhui_list_wutu, R.drawable.youhui_list_wutu);
                    mHolder.previewTv.setVisibility(View.VISIBLE);
                    mHolder.previewTv.setText(campaign.post_subject);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到上一轮界面
                            Intent intent=new Intent(context,ShowPutianCampaignReviewActivityNew.class);
                            intent.putExtra("title_name",campaign.post_subject);
                            intent.putExtra("vote_id",voteId);
                            intent.putExtra("round_id",roundId);
                            intent.putExtra("lastRound",1);
                            UiUtils.startIntent((Activity) context,intent);
                        }
                    });
                }
                else
                {
                    // Every visibility is set on each bind because a recycled view keeps whatever
                    // its previous row left.
                    mHolder.contentLayout.setVisibility(View.VISIBLE);
                    mHolder.voteRuleTv.setVisibility(View.GONE);
                    mHolder.previewLayout.setVisibility(View.GONE);

                    // 已投 appears only for a signed-in user (id above 0) whose entry has is_vote 1;
                    // a signed-out user sees 投票 even when is_vote is 1.
                    if (App.currentUser != null&&App.currentUser.getUserId()>0) {
                        if (campaign.is_vote == 1) {
                            mHolder.voteTypeTv.setText("已投");
                            mHolder.voteTypeIv.setVisibility(View.VISIBLE);
                            mHolder.voteTypeIv.setBackgroundResource(R.drawable.detail_praise_pre);
                        } else {
                            mHolder.voteTypeTv.setText("投票");
                            mHolder.voteTypeIv.setVisibility(View.VISIBLE);
                            mHolder.voteTypeIv.setBackgroundResource(R.drawable.detail_praise_nor);
                        }
                    } else {
                        mHolder.voteTypeTv.setText("投票");
                        mHolder.voteTypeIv.setVisibility(View.VISIBLE);
                        mHolder.voteTypeIv.setBackgroundResource(R.drawable.detail_praise_nor);
                    }
                    // The field is replaced on each normal-row bind; each instance captures its
                    // own campaign and is attached to voteLayout below only for undeleted entries
                    // with sendStatus 0.
                    voteClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // is_vote is checked here and again on confirm, since it can change
                            // between opening the dialog and confirming.
                            if (campaign.is_vote == 1) {
                                UiUtils.showMessage(context, "您已投过该作品了");
                            } else {
                                // The dialog is built once and reused while open. It is nulled on
                                // confirm, cancel or any other dismissal, so the next tap builds it
                                // again with the tapped row's note_index and texts.
                                if (voteConfirmDialog == null) {
                                    voteConfirmDialog = new VoteDialog(context,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View dialogItem) {
                                                    // Confirm needs a signed-in user; otherwise it opens
                                                    // Login and shows a prompt, and the dialog stays
                                                    // open.
                                                    if (App.currentUser != null&&App.currentUser.getUserId()>0) {
                                                        if (campaign.is_vote == 1) {
                                                            UiUtils.showMessage(context, "对不起，您已经投票过");
                                                        } else {
                                                            // The request carries the entry's vote_id, the
                                                            // adapter's roundId and the entry's note_id, encoded
                                                            // by RequestEncoder for the joinVote service.
                                                            HashMap<String, Object> maps = new HashMap<String, Object>();
                                                            maps.put("vote_id", campaign.vote_id);
                                                            maps.put("round_id", roundId);
                                                            maps.put("note_id", campaign.note_id);
                                                            final ServiceInterface inter = ServiceInterface.joinVote;
                                                            ApiClient.postAsync(
                                                                    RequestEncoder.encode(inter, maps),
                                                                    inter, new AsyncHttpResponseHandler() {
                                                                        @Override
                                                                        public void onSuccess(String content) {
                                                                            super.onSuccess(content);
                                                                            // Only a non-empty body is decoded; whenever
                                                                            // fromJson returns null, the network message below
                                                                            // is shown.
                                                                            if (!TextUtils.isEmpty(content)) {
                                                                                content = RequestEncoder.decode(content);
                                                                            }
                                                                            ResultBO bo = ApiHelper.fromJson(content,
                                                                                    ResultBO.class);
                                                                            if (bo != null) {
                                                                                // Result 1 marks the entry voted and adds one vote,
                                                                                // so 12 becomes 13 and the row reads 13票; 0 shows
                                                                                // the server message; -10 shows it and opens Login;
                                                                                // any other id does nothing.
                                                                                if (bo.getResultId() == 1) {
                                                                                    campaign.is_vote = 1;
                                                                                    campaign.vote_num = campaign.vote_num + 1;
                                                                                    // The holder captured at bind time is set at once,
                                                                                    // and notifyDataSetChanged then rebinds every
                                                                                    // visible row from the updated model.
                                                                                    mHolder.voteTypeTv.setText("已投");
                                                                                    mHolder.voteTypeIv.setBackgroundResource(R.drawable.detail_praise_pre);
                                                                                    ShowPutianCampaignAdapter.this.notifyDataSetChanged();
                                                                                } else if (bo.getResultId() == 0) {
                                                                                    UiUtils.showMessage(context,
                                                                                            bo.getResultMsg());
                                                                                } else if (bo.getResultId() == -10) {
                                                                                    UiUtils.showMessage(context,
                                                                                            bo.getResultMsg());
                                                                                    UiUtils.startIntent((Activity) context,
                                                                                            new Intent(context,
                                                                                                    Login.class));
                                                                                }
                                                                            } else {
                                                                                UiUtils.showMessage(context,
                                                                                        "网络刚才在开小差，检查后再试吧");
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onFailure(Throwable error,
                                                                                              String content) {
                                                                            super.onFailure(error, content);
                                                                            UiUtils.showMessage(context,
                                                                                    "网络刚才在开小差，检查后再试吧");

                                                                        }
                                                                    });

                                                        }
                                                        // The dialog closes as soon as the request is sent,
                                                        // without waiting for the response; the row changes
                                                        // only when onSuccess runs.
                                                        voteConfirmDialog.dismiss();
                                                        voteConfirmDialog = null;
                                                    } else {
                                                        Intent intent = new Intent(context,
                                                                Login.class);
                                                        UiUtils.startIntent((Activity) context, intent);
                                                        UiUtils.showMessage(context, "请先登录！");
                                                    }

                                                }
                                            }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            voteConfirmDialog.dismiss();
                                            voteConfirmDialog = null;
                                        }
                                    },title,campaign.note_index,hint,voteImgUrl,popSubject);
                                    // Touching outside cancels the dialog, and the dismiss
                                    // listener then clears the field just as the buttons do.
                                    voteConfirmDialog.setCanceledOnTouchOutside(true);
                                    voteConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // The identity check keeps the dismissal of an older
                                            // dialog from clearing a newer one already stored in
                                            // the field.
                                            if (voteConfirmDialog == dialog) {
                                                voteConfirmDialog = null;
                                            }
                                        }
                                    });
                                }
                                voteConfirmDialog.show();
                            }
                        }
                    };

                    // For example note_index 7 shows as 7号.
                    mHolder.activityNumberTv.setText(campaign.note_index + "号");
                    ImageLoaderHelper.displayImageWithPlaceholders(campaign.member_avatar, mHolder.personIv, R.drawable.touxiang_xiangqing, R.drawable.touxiang_xiangqing);
                    mHolder.voteUsernameTv.setText(campaign.member_name);
                    if (listType == 1) {
                        mHolder.voteNumberTv.setText(campaign.vote_num + "票");
                    } else {
                        mHolder.voteNumberTv.setText(campaign.vote_num + "票");
                    }

                    // note_status 0 marks a deleted entry: it gets no thumbnail, and every tap
                    // only shows the deleted message.
                    if (campaign.note_status != 0) {

                        ImageLoaderHelper.displayImageWithPlaceholders(campaign.thumbnailUrl, mHolder.activityIv, R.drawable.youhui_list_wutu, R.drawable.youhui_list_wutu);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Before the detail page opens for a result with request code 9,
                                // this row's position and a reset voted flag are stored in static
                                // fields of ShowPutianCampaignActivityNew.
                                ShowPutianCampaignActivityNew.votedPosition=position;
                                ShowPutianCampaignActivityNew.voted=false;
                                Intent intent = new Intent(context, ShowPutianDetialActivityNew.class);
                                // For a nonzero sendStatus the detail page gets the first local
                                // ShowPutianMainBO record matching vote_id and seq as info, with
                                // is_bd true and voting disabled; for 0 it may vote.
                                if (campaign.sendStatus != 0) {
                                    intent.putExtra("is_bd", true);
                                    ShowPutianMainBO info = App.database.findAllByWhere(
                                            ShowPutianMainBO.class,
                                            "vote_id='" + voteId + "' and seq='" + campaign.seq + "'")
                                            .get(0);

                                    intent.putExtra("info", info);
                                    intent.putExtra("isCanVote", false);
                                } else
                                    intent.putExtra("isCanVote", true);
                                // The page also gets the campaign itself, the round and the texts
                                // set through setShareInfo.
                                intent.putExtra("isVote", true);
                                intent.putExtra("showPutianCampaignBo", campaign);
                                intent.putExtra("round_id", roundId);
                                intent.putExtra("title", title);
                                intent.putExtra("hint", hint);
                                intent.putExtra("vote_img_url", voteImgUrl);
                                intent.putExtra("pop_subject", popSubject);
                                intent.putExtra("data", campaign.post_id);
                                intent.putExtra("note_index", campaign.note_index);
                                UiUtils.startIntentForResult((Activity) context, intent,
                                        9);
                            }
                        });
                        // Only sendStatus 0 entries get the vote listener; others get an empty
                        // listener, so a recycled row cannot keep a vote listener from an earlier
                        // entry.
                        if (voteClickListener != null) {
                            if(campaign.sendStatus==0)
                                mHolder.voteLayout.setOnClickListener(voteClickListener);
                            else
                            {
                                mHolder.voteLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                });
                            }
                        }

                    } else {
                        // Deleted entries pass a fixed string instead of the thumbnail URL, with
                        // the same placeholders as a normal card.
                        ImageLoaderHelper.displayImageWithPlaceholders("NOPIC", mHolder.activityIv, R.drawable.youhui_list_wutu, R.drawable.youhui_list_wutu);
                        // One listener serves both the row and the vote area, so neither opens the
                        // detail page or the vote dialog.
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                UiUtils.showMessage(context, "该作品已经被删除");
                            }
                        };
                        view.setOnClickListener(listener);
                        mHolder.voteLayout.setOnClickListener(listener);
                    }
                    // 发布状态为 2 或 4 时显示重新发布入口
                    if(campaign.sendStatus==2||campaign.sendStatus==4)
                        mHolder.failedLayout.setVisibility(View.VISIBLE);
                    else
                        mHolder.failedLayout.setVisibility(View.GONE);
                    // The listener is set on every bind, even while the layout is hidden, and it
                    // reads the local record at tap time by vote_id and seq, using the first
                    // match.
                    mHolder.failedLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final ShowPutianMainBO bo=App.database.findAllByWhere(ShowPutianMainBO.class, "vote_id='"+voteId+"' and seq='"+campaign.seq+"'").get(0);
                            // Status 2 gets an empty message; any other status (here 4) warns that
                            // the image is missing and suggests deleting the post.
                            new AlertDialog.Builder(context).setTitle("重新发布").setMessage(bo.getSendStatus()== 2?"":"图片不存在或已被删除！建议删除本贴！").setIcon(
                                    android.R.drawable.ic_dialog_info).setPositiveButton("发布",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // Republishing sets status 1 and a new post time,
                                            // saves the record keyed by seq, and hands it to
                                            // ShowPutianPostIntentServiceNew; the row is then
                                            // removed at the position captured when it was bound.
                                            mHolder.failedLayout.setVisibility(View.GONE);
                                            bo.setSendStatus(1);
                                            bo.setPostTime((int) System.currentTimeMillis());
                                            App.database.update(bo, "seq='"+bo.getSeq()+"'");
                                            Intent intent = new Intent(context, ShowPutianPostIntentServiceNew.class);
                                            intent.putExtra("info", bo);
                                            context.startService(intent);
                                            UiUtils.showShortToast(context, "开始发布！");
                                            campaigns.remove(position);
                                            ShowPutianCampaignAdapter.this.notifyDataSetChanged();
                                        }
                                    }).setNegativeButton("删除",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // The delete button closes the dialog itself, whereas
                                            // the positive button relies on AlertDialog closing
                                            // after a button click.
                                            if (arg0!=null)
                                                arg0.dismiss();

                                            // Only the local record and the row are removed; no
                                            // request is sent.
                                            App.database.delete(bo);
                                            campaigns.remove(position);
                                            UiUtils.showShortToast(context, "删除成功！");
                                            ShowPutianCampaignAdapter.this.notifyDataSetChanged();
                                        }
                                    }).show();
                        }
                    });
                }
            }
            else
            {
                // Rule rows hide every other part and show only the rule text, whose tap goes to
                // the page through the handler.
                mHolder.contentLayout.setVisibility(View.GONE);
                mHolder.voteRuleTv.setVisibility(View.VISIBLE);
                mHolder.previewLayout.setVisibility(View.GONE);
                mHolder.previewTv.setVisibility(View.GONE);
                mHolder.voteRuleTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 通知页面显示投票规则
                        handler.sendEmptyMessage(160);
                    }
                });
            }
        }

        return view;
    }

    /**
     * Views of one inflated row, stored as the view's tag so that recycled rows skip the lookups.
     */
    static class ShowPutianCampaignViewHolder
    {
        public TextView voteTypeTv;
        public ImageView voteTypeIv;
        public ImageView activityIv;
        public TextView activityNumberTv;
        public CircularImage personIv;
        public TextView voteUsernameTv;
        public TextView voteNumberTv;
        public TextView voteRuleTv;
        public View voteLayout;
        public View contentLayout;

        public View previewLayout;
        public ImageView pureImgIv;
        public TextView previewTv;
        public RelativeLayout failedLayout;
    }

    /**
     * Written by each normal-row bind and read later in that same bind when the vote area is
     * wired.
     */
    private View.OnClickListener voteClickListener;

    /**
     * The one vote dialog for the whole list, or null when none is open.
     */
    private VoteDialog voteConfirmDialog;
}
