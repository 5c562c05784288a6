/*
 * Builds list rows for a voting campaign, where each entry renders in one of three forms: a
 * votable entry, a review entry or a rule row. Row views are inflated once and reused through a
 * holder kept in the view tag. Tapping the vote area opens one confirmation dialog held in a
 * field; confirming it posts a joinVote request, and on success the entry and its row are updated.
 * The title, hint and image URL from setCampaignInfo are read when a dialog is built or a detail
 * screen opens, so they should be set before rows are tapped.
 */
package com.calmevio.putianapp.activity.showputian;

import android.app.Activity;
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
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowPutianCampaignBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

public class ShowPutianCampaignAdapter extends BaseAdapter {

	/**
	 * Kept by reference from the constructor and not copied, so a caller that changes the list
	 * must then call notifyDataSetChanged.
	 */
	private ArrayList<ShowPutianCampaignBO> campaignList;
	private Context context;
	/**
	 * Holds at most one open vote dialog, and is null when none is open. The confirm button, the
	 * close button and the cancel listener each set it back to null.
	 */
	private VoteToProductDialog voteDialog;
	private FinalBitmap imageLoader;
	/**
	 * Receives empty message 160 when the rule text of a rule row is tapped.
	 */
	private Handler handler;
	// join vote info
	private int voteId;
	/**
	 * Sent with the joinVote request and with both detail and review intents. voteId, above it, is
	 * used only by the review intent; the vote request uses the entry's own vote_id.
	 */
	private int roundId;
	/**
	 * Null until setCampaignInfo is called. These values are passed into each new dialog and into
	 * the detail intent.
	 */
	private String campaignTitle;
	private String campaignHint;
	private String voteImageUrl;

	private int displayMode = 0;

	public ShowPutianCampaignAdapter(
			ArrayList<ShowPutianCampaignBO> poiList, Context context,
			Handler handler, int voteId, int roundId, int displayMode) {
		this.campaignList = poiList;
		this.context = context;
		this.handler = handler;
		this.voteId = voteId;
		this.roundId = roundId;
		this.displayMode = displayMode;
		// Created once per adapter and shared by every row for avatar and thumbnail images.
		imageLoader = FinalBitmap.create(context)
				.a(R.drawable.youhui_list_wutu)
				.b(R.drawable.youhui_list_wutu);
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public int getCount() {
		// A null list gives zero rows, so the adapter can be built before any data arrives.
		return this.campaignList != null ? this.campaignList.size() : 0;
	}

	/**
	 * A dialog that is already built keeps the values it was given. Only dialogs and detail
	 * screens opened after this call see the new values.
	 */
	public void setCampaignInfo(String campaignTitle, String campaignHint, String voteImageUrl) {
		this.campaignTitle = campaignTitle;
		this.campaignHint = campaignHint;
		this.voteImageUrl = voteImageUrl;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// position must lie within the list, or get throws. A null entry skips all binding, and
		// the view is returned as it came in.
		final ShowPutianCampaignBO campaign = this.campaignList.get(position);
		// Inflated with no parent, and the child lookups are done only once per new view. Recycled
		// views reuse the holder stored with setTag.
		if (convertView == null) {
			final CampaignViewHolder viewHolder = new CampaignViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.show_putian_campaign_item, null);
			viewHolder.voteTypeText = (TextView) convertView
					.findViewById(R.id.vote_type_tv);
			viewHolder.voteTypeIcon = (ImageView) convertView
					.findViewById(R.id.vote_type_iv);
			viewHolder.activityImage = (ImageView) convertView
					.findViewById(R.id.activity_iv);
			viewHolder.activityNumberText = (TextView) convertView
					.findViewById(R.id.activity_number_tv);
			viewHolder.personImage = (CircularImage) convertView
					.findViewById(R.id.person_iv);
			viewHolder.voteUsernameText = (TextView) convertView
					.findViewById(R.id.vote_username);
			viewHolder.voteNumberText = (TextView) convertView
					.findViewById(R.id.vote_number_tv);
			viewHolder.voteRuleText = (TextView) convertView
					.findViewById(R.id.vote_rule_tv);
			viewHolder.voteLayout = convertView.findViewById(R.id.vote_ll);
			viewHolder.contentLayout = convertView.findViewById(R.id.content_ll);
			viewHolder.previewLayout = convertView.findViewById(R.id.reView_ll);
			viewHolder.pureImage = (ImageView) convertView
					.findViewById(R.id.pureImg_iv);
			viewHolder.previewText = (TextView) convertView
					.findViewById(R.id.preView_tv);
			convertView.setTag(viewHolder);
		}

		if (campaign != null) {
			final CampaignViewHolder viewHolder = (CampaignViewHolder) convertView
					.getTag();
			// isRule false with is_review_post not 1 gives a vote row, and is_review_post 1 gives
			// a review row whatever isRule is. For example, isRule true with is_review_post 0
			// falls through to the rule row.
			if (!campaign.isRule && campaign.is_review_post != 1) {
				// Each branch sets all three sections because a recycled view may last have shown
				// a different kind of row.
				viewHolder.contentLayout.setVisibility(View.VISIBLE);
				viewHolder.voteRuleText.setVisibility(View.GONE);
				viewHolder.previewLayout.setVisibility(View.GONE);
				// A logged-out user always sees the unvoted label and icon, even when is_vote is
				// 1.
				if (App.currentUser != null && App.currentUser.getUserId() > 0) {
					if (campaign.is_vote == 1) {
						viewHolder.voteTypeText.setText("已投");
						viewHolder.voteTypeIcon.setVisibility(View.VISIBLE);
						viewHolder.voteTypeIcon
								.setBackgroundResource(R.drawable.detail_praise_pre);
					} else {
						viewHolder.voteTypeText.setText("投票");
						viewHolder.voteTypeIcon.setVisibility(View.VISIBLE);
						viewHolder.voteTypeIcon
								.setBackgroundResource(R.drawable.detail_praise_nor);
					}
				} else {
					viewHolder.voteTypeText.setText("投票");
					viewHolder.voteTypeIcon.setVisibility(View.VISIBLE);
					viewHolder.voteTypeIcon
							.setBackgroundResource(R.drawable.detail_praise_nor);
				}
				// A new listener is built on each bind and captures this row's campaign and
				// holder.
				final View.OnClickListener voteClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// is_vote is read at click time, so after a successful vote on this row
						// the dialog no longer opens.
						if (campaign.is_vote == 1) {
							UiUtils.showMessage(ShowPutianCampaignAdapter.this.context, "您已投过该作品了");
						} else {
							// The dialog is created once and is bound to the campaign that created
							// it. It is cleared when closed, so another row builds its own dialog.
							if (voteDialog == null) {
								voteDialog = new VoteToProductDialog(context,
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if (App.currentUser != null
														&& App.currentUser
																.getUserId() > 0) {
													// The vote state is checked again here because the
													// dialog can stay open while the entry changes.
													if (campaign.is_vote == 1) {
														UiUtils.showMessage(
																ShowPutianCampaignAdapter.this.context,
																"对不起，您已经投票过");
													} else {
														// The body takes vote_id and note_id from the entry
														// and round_id from the adapter. It is encoded by
														// RequestEncoder and posted asynchronously.
														HashMap<String, Object> map = new HashMap<String, Object>();
														map.put("vote_id",
																campaign.vote_id);
														map.put("round_id",
																roundId);
														map.put("note_id",
																campaign.note_id);
														ServiceInterface service = ServiceInterface.joinVote;
														ApiClient
																.postAsync(
																		RequestEncoder
																				.encode(service,
																						map),
																		service,
																		new AsyncHttpResponseHandler() {
																			@Override
																			public void onSuccess(
																					String data) {
																				super.onSuccess(data);
																				// Only non-empty responses are decoded. Data that
																				// cannot be parsed into a ResultBO leads to the null
																				// branch and its network notice.
																				if (!TextUtils
																						.isEmpty(data)) {
																					data = RequestEncoder
																							.decode(data);
																				}
																				ResultBO result = ApiHelper
																						.fromJson(
																								data,
																								ResultBO.class);
																				if (result != null) {
																					// Result id 1 is success, 0 shows the server
																					// message, and -10 shows the message and then opens
																					// Login. Any other id shows nothing.
																					if (result
																							.getResultId() == 1) {
																						// Marks the entry locally so the click check and the
																						// next bind see it. For example, vote_num 12 becomes
																						// 12 and the row rebinds as "13票".
																						campaign.is_vote = 1;
																						campaign.vote_num++;
																						viewHolder.voteTypeText
																								.setText("已投");
																						viewHolder.voteTypeIcon
																								.setBackgroundResource(R.drawable.detail_praise_pre);
																						ShowPutianCampaignAdapter.this
																								.notifyDataSetChanged();
																					} else if (result
																							.getResultId() == 0) {
																						UiUtils.showMessage(
																								ShowPutianCampaignAdapter.this.context,
																								result.getResultMsg());
																					} else if (result
																							.getResultId() == -10) {
																						UiUtils.showMessage(
																								ShowPutianCampaignAdapter.this.context,
																								result.getResultMsg());
																						UiUtils.startIntent(
																								(Activity) ShowPutianCampaignAdapter.this.context,
																								new Intent(
																										ShowPutianCampaignAdapter.this.context,
																										Login.class));
																					}
																				} else {
																					UiUtils.showMessage(
																							ShowPutianCampaignAdapter.this.context,
																							"网络刚才在开小差，检查后再试吧");
																				}
																			}

																			@Override
																			public void onFailure(
																					Throwable e,
																					String errorResponse) {
																				super.onFailure(
																						e,
																						errorResponse);
																				UiUtils.showMessage(
																						ShowPutianCampaignAdapter.this.context,
																						"网络刚才在开小差，检查后再试吧");
																			}
																		});
													}
													// The dialog closes as soon as the request is sent,
													// before any response, and also when the entry was
													// already voted.
													voteDialog.dismiss();
													voteDialog = null;
												} else {
													// 跳转到登录页面
													Intent intent = new Intent(
															context, Login.class);
													// When logged out, the dialog stays open and Login
													// starts. context must be an Activity for this cast.
													UiUtils.startIntent(
															(Activity) context,
															intent);
													UiUtils.showMessage(context,
															"请先登录！");
												}
											}
										}, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												voteDialog.dismiss();
												voteDialog = null;
											}
										}, campaignTitle, campaign.note_index,
										campaignHint, voteImageUrl);
								// An outside touch cancels the dialog. The identity check clears
								// the field only if it still holds this dialog, so a newer dialog
								// is not dropped.
								voteDialog.setCanceledOnTouchOutside(true);
								voteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										if (voteDialog == dialog) {
											voteDialog = null;
										}
									}
								});
							}
							voteDialog.show();
						}
					}
				};
				// Builds the entry number label, for example note_index 7 gives "7号".
				viewHolder.activityNumberText.setText(campaign.note_index + "号");
				imageLoader.display(viewHolder.personImage, campaign.member_avatar);
				viewHolder.voteUsernameText.setText(campaign.member_name);
				if (this.displayMode == 1) {
					viewHolder.voteNumberText.setText(campaign.vote_num + "票");
				} else {
					viewHolder.voteNumberText.setText(campaign.vote_num + "票");
				}
				// Status 0 shows a placeholder image, and both the row and the vote area show the
				// same notice instead of opening the detail screen or voting.
				if (campaign.note_status != 0) {
					imageLoader.display(viewHolder.activityImage, campaign.thumbnailUrl);
					// jump to detail page
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// These static fields on ShowPutianCampaignActivity are set before the
							// launch so that activity can read which row was opened.
							ShowPutianCampaignActivity.votePosition = position;
							ShowPutianCampaignActivity.hasVoted = false;
							Intent intent = new Intent(
									ShowPutianCampaignAdapter.this.context,
									com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew.class);

							intent.putExtra("isVote", true);
							intent.putExtra("isCanVote", true);
							intent.putExtra("showPutianCampaignBo", campaign);
							intent.putExtra("round_id", roundId);
							intent.putExtra("title", campaignTitle);
							intent.putExtra("hint", campaignHint);
							intent.putExtra("vote_img_url", voteImageUrl);
							intent.putExtra("data", campaign.post_id);
							intent.putExtra("note_index", campaign.note_index);
							// Started for result with request code 9. context must be an Activity.
							UiUtils.startIntentForResult((Activity) context,
									intent, 9);
						}
					});
					viewHolder.voteLayout.setOnClickListener(voteClickListener);
				} else {
					imageLoader
							.display(viewHolder.activityImage, "NOPIC");
					View.OnClickListener listener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UiUtils.showMessage(
									ShowPutianCampaignAdapter.this.context,
									"该作品已经被删除");
						}
					};
					convertView.setOnClickListener(listener);
					viewHolder.voteLayout.setOnClickListener(listener);
				}
			} else if (campaign.is_review_post == 1) {// review
				viewHolder.contentLayout.setVisibility(View.GONE);
				viewHolder.previewLayout.setVisibility(View.VISIBLE);
				viewHolder.voteRuleText.setVisibility(View.GONE);
				// A review row shows only the thumbnail and subject. Tapping it opens the review
				// screen with the adapter's voteId, roundId and lastRound 1.
				imageLoader.display(viewHolder.pureImage,
						campaign.thumbnailUrl);
				viewHolder.previewText.setVisibility(View.VISIBLE);
				viewHolder.previewText.setText(campaign.post_subject);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ShowPutianCampaignReviewActivity.class);
						intent.putExtra("title_name", campaign.post_subject);
						intent.putExtra("vote_id", voteId);
						intent.putExtra("round_id", roundId);
						intent.putExtra("lastRound", 1);
						UiUtils.startIntent((Activity) context, intent);
					}
				});
			} else {// rule
				viewHolder.contentLayout.setVisibility(View.GONE);
				viewHolder.voteRuleText.setVisibility(View.VISIBLE);
				viewHolder.previewLayout.setVisibility(View.GONE);
				viewHolder.previewText.setVisibility(View.GONE);
				// Only the rule text gets a listener here, and it posts message 160 to the handler
				// supplied by the caller.
				viewHolder.voteRuleText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShowPutianCampaignAdapter.this.handler
								.sendEmptyMessage(160);
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row so binding skips repeated findViewById calls.
	 */
	static class CampaignViewHolder {
		public View previewLayout;
		public ImageView pureImage;
		public TextView previewText;
		public ImageView activityImage;
		public TextView activityNumberText;
		public CircularImage personImage;
		public TextView voteUsernameText;
		public TextView voteNumberText;
		public TextView voteTypeText;
		public ImageView voteTypeIcon;
		public TextView voteRuleText;
		public View voteLayout;
		public View contentLayout;
	}
}
