/*
 * Runs the post screen as a ListView whose header holds the post body, pictures, counts and
 * buttons, and whose rows are the reply floors. initView reads the extras, then either renders a
 * locally saved post with its network controls hidden, or sends the detail and floor requests
 * without waiting for each other. Every server call goes through request, which absorbs network
 * errors and the -10 login result before any ResultListener runs. Likes, replies, favourites and
 * votes edit the cached detail or campaign object in place and re-render from it. They also set
 * App or campaign-screen static flags for other screens.
 */
package com.calmevio.putianapp.activity.showputian2;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ImagePagerActivity;
import com.calmevio.putianapp.activity.ShareActivity;
import com.calmevio.putianapp.activity.showputian.ShowPutianCampaignActivity;
import com.calmevio.putianapp.activity.showputian.ShowPutianReportActivity;
import com.calmevio.putianapp.activity.showputian.ShowPutianSharePopup;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowDetailBO;
import com.calmevio.putianapp.model.ShowDetialReplyBO;
import com.calmevio.putianapp.model.ShowPutianCampaignBO;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageLoader2;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;
import com.calmevio.putianapp.widget.praiseView.ThumbsUpCountView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图秀详情: the post whose id comes in the extra "data" (PostGetPostDetail {post_id}, or getNewsDetail for a
 * second-hand post → ShowDetailBO) with its floors (getNewsReplyList {post_id, page, pagesize}); reply (replyNews),
 * like (zanNews), favourite and report from the share popup (isFavoritesNews, ShowPutianReportActivity), the likers
 * (ShowPutianSupportActivity) and a floor's thread (ReplyListAdapter, request 118). With "is_bd" the local post in
 * "info" is shown as it was saved. From a campaign ("isVote", "isCanVote", "showPutianCampaignBo", "round_id",
 * "title", "hint", "vote_img_url"; request 9) it votes (joinVote) and answers 999.
 * On return the feeds read App.postVisited (visited), App.postReplied with App.addedReplyCount (replies added) and
 * App.postLiked (liked).
 */
public class ShowPutianDetialActivityNew extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private TextView titleText;
	private TextView authorText;
	private TextView contentText;
	private TextView countText;
	private TextView supportersText;
	private LinearLayout picsLayout;
	private Button zanButton;
	private Button voteButton;
	private EditText replyEdit;
	private ListView replyListView;
	private ReplyListAdapter replyAdapter;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place and never replaced.
	 */
	private final List<ShowDetialReplyBO> replies = new ArrayList<ShowDetialReplyBO>();
	private ShowPutianSharePopup sharePopup;
	private int postId;
	private boolean secondHand;
	/**
	 * Null until loadDetail succeeds, and it stays null for a local post. While it is null,
	 * showSharePopup does nothing and like or favourite results change no state.
	 */
	private ShowDetailBO detail;
	/**
	 * Set only when the screen is opened with isVote; vote returns at once while it is null.
	 */
	private ShowPutianCampaignBO campaign;

	@Override
	protected void initView() {
		setContentView(R.layout.show_putian_detial_activity_new);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens_post_detail_title), this);
		titleBar.setRightButton(this, this, R.drawable.title_share);
		// The header is inflated without a parent and added to the list, so the post scrolls
		// together with the floors.
		View header = LayoutInflater.from(this).inflate(R.layout.show_putian_detial_header_new, null);
		titleText = (TextView) header.findViewById(R.id.post_title_tv);
		authorText = (TextView) header.findViewById(R.id.post_author_tv);
		contentText = (TextView) header.findViewById(R.id.post_content_tv);
		countText = (TextView) header.findViewById(R.id.post_count_tv);
		picsLayout = (LinearLayout) header.findViewById(R.id.post_pics_layout);
		supportersText = (TextView) header.findViewById(R.id.post_supporters_tv);
		supportersText.setOnClickListener(this);
		zanButton = (Button) header.findViewById(R.id.post_zan_btn);
		zanButton.setOnClickListener(this);
		voteButton = (Button) header.findViewById(R.id.post_vote_btn);
		voteButton.setOnClickListener(this);
		replyListView = (ListView) findViewById(R.id.post_reply_lv);
		// Header before adapter: on older Android versions addHeaderView must run before
		// setAdapter.
		replyListView.addHeaderView(header);
		replyAdapter = new ReplyListAdapter(this, replies);
		replyListView.setAdapter(replyAdapter);
		replyEdit = (EditText) findViewById(R.id.post_reply_et);
		findViewById(R.id.post_reply_btn).setOnClickListener(this);

		Intent intent = getIntent();
		// -1 when the extra is missing; the requests then send it as post_id unchanged.
		postId = intent.getIntExtra("data", -1);
		secondHand = intent.getBooleanExtra("isSecondHand", false);
		if (intent.getBooleanExtra("isVote", false)) {
			campaign = (ShowPutianCampaignBO) intent.getSerializableExtra("showPutianCampaignBo");
			// Only a campaign open changes the vote button; otherwise its visibility is whatever
			// the layout declares.
			voteButton.setVisibility(intent.getBooleanExtra("isCanVote", false) ? View.VISIBLE : View.GONE);
		}
		// A local post skips both requests, so detail stays null for the life of the screen.
		if (intent.getBooleanExtra("is_bd", false)) {
			showLocal((ShowPutianMainBO) intent.getSerializableExtra("info"));
		} else {
			loadDetail();
			loadReplies();
		}
	}

	/** A post still on the device (sending, or failed): what was saved, without server parts. */
	private void showLocal(ShowPutianMainBO info) {
		if (info == null) {
			return;
		}
		titleText.setText(info.getTitle());
		authorText.setText(info.getUserName());
		contentText.setText(info.getContent());
		// Up to nine thumbnail fields; empty ones are skipped so gaps close up, e.g. slots 1, 2
		// and 5 filled give three pictures in that order.
		String[] paths = {info.thumbnailUrl, info.thumbnailUrl2, info.thumbnailUrl3, info.thumbnailUrl4, info.thumbnailUrl5,
				info.thumbnailUrl6, info.thumbnailUrl7, info.thumbnailUrl8, info.thumbnailUrl9};
		List<String> pics = new ArrayList<String>();
		for (String path : paths) {
			if (!TextUtils.isEmpty(path)) {
				pics.add(path);
			}
		}
		showPictures(pics);
		// Like, the reply bar and the share button are hidden, which leaves a local post
		// read-only.
		zanButton.setVisibility(View.GONE);
		findViewById(R.id.post_reply_bar).setVisibility(View.GONE);
		titleBar.rightButton.setVisibility(View.GONE);
	}

	/**
	 * Every call here goes through this wrapper, which encodes the parameters for the service and
	 * posts them asynchronously. An unparsable body shows a network error, and -10 shows the
	 * server message and opens login. In those cases, and on HTTP failure, the listener is not
	 * called, so listeners only see parsed results other than -10.
	 */
	private void request(ServiceInterface service, HashMap<String, Object> params, final ResultListener listener) {
		ApiClient.postAsync(RequestEncoder.encode(service, params), service, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				ResultBO resultBO = ApiHelper.parseResult(response);
				if (resultBO == null) {
					UiUtils.showNetworkError(ShowPutianDetialActivityNew.this);
				} else if (resultBO.getResultId() == -10) {
					UiUtils.showMessage(ShowPutianDetialActivityNew.this, resultBO.getResultMsg());
					gotoLogin();
				} else {
					listener.onResult(resultBO);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				UiUtils.showNetworkError(ShowPutianDetialActivityNew.this);
			}
		});
	}

	private interface ResultListener {
		void onResult(ResultBO resultBO);
	}

	private void loadDetail() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("post_id", postId);
		// A second-hand post uses another endpoint, but the post_id parameter and the ShowDetailBO
		// reply shape are the same.
		request(secondHand ? ServiceInterface.getNewsDetail : ServiceInterface.PostGetPostDetail, params, new ResultListener() {
			@Override
			public void onResult(ResultBO resultBO) {
				if (resultBO.getResultId() == 1) {
					detail = ApiHelper.fromJson(resultBO.getResultData(), ShowDetailBO.class);
					// Marked visited only after a successful load, so a failed open does not count
					// as a visit.
					App.postVisited = true;
					showDetail();
				} else if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
					UiUtils.showMessage(ShowPutianDetialActivityNew.this, resultBO.getResultMsg());
				}
			}
		});
	}

	private void loadReplies() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("post_id", postId);
		params.put("page", 1);
		// Only the first page of up to 50 floors is fetched; this screen has no paging.
		params.put("pagesize", 50);
		request(ServiceInterface.getNewsReplyList, params, new ResultListener() {
			@Override
			public void onResult(ResultBO resultBO) {
				// Cleared before the result is checked, so a failed or empty answer empties the
				// floors instead of leaving stale ones.
				replies.clear();
				if (resultBO.getResultId() == 1) {
					List<ShowDetialReplyBO> list = ApiHelper.fromJsonList(resultBO.getResultData(),
							new TypeToken<List<ShowDetialReplyBO>>() {
							}.getType());
					if (list != null) {
						replies.addAll(list);
					}
				}
				replyAdapter.notifyDataSetChanged();
			}
		});
	}

	private void showDetail() {
		if (detail == null) {
			return;
		}
		// Falls back to post_subject when title is empty.
		titleText.setText(TextUtils.isEmpty(detail.title) ? detail.post_subject : detail.title);
		authorText.setText(detail.userName);
		StringBuilder content = new StringBuilder();
		// The body is content followed by each non-empty image caption on its own line, e.g.
		// content "A" with captions "b", "" and "c" gives "A\nb\nc".
		if (!TextUtils.isEmpty(detail.content)) {
			content.append(detail.content);
		}
		if (detail.imageTextInfo != null) {
			for (String text : detail.imageTextInfo) {
				if (!TextUtils.isEmpty(text)) {
					content.append('\n').append(text);
				}
			}
		}
		contentText.setText(content.toString());
		showPictures(detail.newsPic);
		// showDetail also runs after the local like and reply edits, so these counts show the
		// in-memory values without a reload.
		countText.setText(getString(R.string.screens_post_detail_counts, detail.visitNum, detail.replyCount, detail.supportCount));
		supportersText.setText(getString(R.string.posts_detail_supporters, detail.supportCount));
		zanButton.setSelected(detail.is_support == 1);
		// Tells the adapter the original poster's id and whether the post is anonymous, then
		// redraws the floors to match.
		replyAdapter.setLouzhuInfo(detail.userId, detail.post_isanonymous);
		replyAdapter.notifyDataSetChanged();
	}

	private void showPictures(final List<String> pics) {
		// Cleared first because showDetail runs again after each like and reply; without this the
		// pictures would be appended again each time.
		picsLayout.removeAllViews();
		if (pics == null) {
			return;
		}
		for (int i = 0; i < pics.size(); i++) {
			ImageView image = new ImageView(this);
			image.setAdjustViewBounds(true);
			picsLayout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			ImageLoader2.loadImage(this, pics.get(i), image);
			// Copied to a final local so each picture's click opens the pager at its own index.
			final int index = i;
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShowPutianDetialActivityNew.this, ImagePagerActivity.class);
					ArrayList<String> texts = new ArrayList<String>();
					for (int n = 0; n < pics.size(); n++) {
						// Captions are matched by index and padded with "", so the pager gets one
						// caption per picture even when imageTextInfo is shorter or null. A local
						// post always gets empty captions.
						texts.add(detail != null && detail.imageTextInfo != null && n < detail.imageTextInfo.size() ? detail.imageTextInfo.get(n) : "");
					}
					intent.putStringArrayListExtra("images", new ArrayList<String>(pics));
					intent.putStringArrayListExtra("content", texts);
					intent.putExtra("image_index", index);
					UiUtils.startIntent(ShowPutianDetialActivityNew.this, intent);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.post_zan_btn) {
			zan();
		} else if (v.getId() == R.id.post_reply_btn) {
			reply();
		} else if (v.getId() == R.id.post_supporters_tv) {
			Intent intent = new Intent(this, ShowPutianSupportActivity.class);
			intent.putExtra("post_id", postId);
			UiUtils.startIntent(this, intent);
		} else if (v.getId() == R.id.post_vote_btn) {
			vote();
		} else if (v == titleBar.rightButton) {
			showSharePopup();
		}
	}

	private void zan() {
		if (!isLoggedIn()) {
			gotoLogin();
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("newsId", postId);
		request(ServiceInterface.zanNews, params, new ResultListener() {
			@Override
			public void onResult(ResultBO resultBO) {
				if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
					UiUtils.showMessage(ShowPutianDetialActivityNew.this, resultBO.getResultMsg());
				}
				if (resultBO.getResultId() == 1 && detail != null) {
					// The call is treated as a toggle: the new state is the opposite of the cached
					// one and the count moves by one. e.g. is_support 1 with 10 likes becomes 0
					// with 9.
					boolean liked = detail.is_support != 1;
					detail.is_support = liked ? 1 : 0;
					detail.supportCount += liked ? 1 : -1;
					// Holds only the latest toggle, so liking then unliking leaves it false.
					App.postLiked = liked;
					showDetail();
				}
			}
		});
	}

	private void reply() {
		final String content = replyEdit.getText().toString().trim();
		// Input is trimmed, so whitespace-only text counts as empty and is rejected before the
		// login check.
		if (TextUtils.isEmpty(content)) {
			showToast(getString(R.string.posts_detail_reply_hint));
			return;
		}
		if (!isLoggedIn()) {
			gotoLogin();
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("post_id", postId);
		params.put("content", content);
		// Replies sent from this screen are never anonymous.
		params.put("isAnonymous", 0);
		request(ServiceInterface.replyNews, params, new ResultListener() {
			@Override
			public void onResult(ResultBO resultBO) {
				UiUtils.showMessage(ShowPutianDetialActivityNew.this, resultBO.getResultMsg());
				if (resultBO.getResultId() == 1) {
					replyEdit.setText("");
					UiUtils.hideKeyboard(replyEdit);
					App.postReplied = true;
					// Adds up across replies in this visit, e.g. two replies add 2 for the feeds
					// to read back.
					App.addedReplyCount++;
					if (detail != null) {
						detail.replyCount++;
						showDetail();
					}
					// Reloads the floors so the new reply appears; the header count was already
					// raised locally.
					loadReplies();
				}
			}
		});
	}

	private void favourite() {
		if (!isLoggedIn()) {
			gotoLogin();
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("newsId", postId);
		request(ServiceInterface.isFavoritesNews, params, new ResultListener() {
			@Override
			public void onResult(ResultBO resultBO) {
				UiUtils.showMessage(ShowPutianDetialActivityNew.this, resultBO.getResultMsg());
				if (resultBO.getResultId() == 1 && detail != null) {
					ShowDetailBO state = ApiHelper.fromJson(resultBO.getResultData(), ShowDetailBO.class);
					// Takes the server's is_favorites when the payload parses. Otherwise it
					// negates the cached value, e.g. 1 becomes -1 and the label returns to 收藏.
					detail.is_favorites = state != null ? state.is_favorites : -detail.is_favorites;
					sharePopup.setCollectState(detail.is_favorites == 1 ? "已收藏" : "收藏", detail.is_favorites == 1);
				}
			}
		});
	}

	private void showSharePopup() {
		if (detail == null) {
			return;
		}
		// The popup and its listeners are built once and reused. The listeners read detail when
		// clicked, so they see later edits to it.
		if (sharePopup == null) {
			sharePopup = new ShowPutianSharePopup(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both weixin layouts open ShareActivity with the same payload and differ only
					// in share_type, "3" or "5".
					if (v.getId() == R.id.layout_weixin || v.getId() == R.id.layout_weixinFriend) {
						Intent i = new Intent(ShowPutianDetialActivityNew.this, ShareActivity.class);
						i.putExtra("type", 6);
						i.putExtra("module", 6);
						i.putExtra("title", detail.shareTitle);
						i.putExtra("mShareTitle", detail.shareTitle);
						i.putExtra("mContent", detail.shareText);
						i.putExtra("imageurl", detail.img_url);
						i.putExtra("linkurl", detail.link_url);
						i.putExtra("store_id", 0);
						i.putExtra("isSend", 0);
						i.putExtra("share_type", v.getId() == R.id.layout_weixin ? "3" : "5");
						UiUtils.startIntent(ShowPutianDetialActivityNew.this, i);
					} else if (v.getId() == R.id.collect_layout) {
						favourite();
						// Returns before dismiss, so the popup stays open and its collect label
						// can change when the favourite reply arrives.
						return;
					} else if (v.getId() == R.id.report_layout) {
						Intent i = new Intent(ShowPutianDetialActivityNew.this, ShowPutianReportActivity.class);
						i.putExtra("report_content", detail.title);
						i.putExtra("report_module", 1);
						i.putExtra("report_type", 1);
						i.putExtra("relation_id", postId);
						i.putExtra("report_who", detail.userName);
						UiUtils.startIntent(ShowPutianDetialActivityNew.this, i);
					}
					sharePopup.dismiss();
				}
			}, new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch reported to this listener dismisses the popup; returning false
					// leaves the event unconsumed.
					sharePopup.dismiss();
					return false;
				}
			}, true);
		}
		sharePopup.setShareInfo(0, 6, 6, detail.shareTitle, detail.shareText, detail.img_url, detail.link_url, 0, 0);
		sharePopup.setCollectState(detail.is_favorites == 1 ? "已收藏" : "收藏", false);
		sharePopup.showAtLocation(replyListView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/** 投票 joinVote {vote_id, round_id, note_id} after VoteDialog's confirm; 999 tells the campaign. */
	private void vote() {
		if (campaign == null) {
			return;
		}
		if (!isLoggedIn()) {
			gotoLogin();
			return;
		}
		// A one-element array lets the listeners, which are built inside the constructor call,
		// reach the dialog they dismiss.
		final VoteDialog[] dialog = new VoteDialog[1];
		dialog[0] = new VoteDialog(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog[0].dismiss();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("vote_id", campaign.vote_id);
				// round_id is 0 when the caller did not send it.
				params.put("round_id", getIntent().getIntExtra("round_id", 0));
				params.put("note_id", campaign.note_id);
				request(ServiceInterface.joinVote, params, new ResultListener() {
					@Override
					public void onResult(ResultBO resultBO) {
						UiUtils.showMessage(ShowPutianDetialActivityNew.this, resultBO.getResultMsg());
						if (resultBO.getResultId() == 1) {
							// The campaign object is edited in place, and the button is hidden so
							// the same screen cannot vote twice. Both campaign screens' static
							// flags are raised as well.
							campaign.is_vote = 1;
							campaign.vote_num++;
							voteButton.setVisibility(View.GONE);
							ShowPutianCampaignActivity.hasVoted = true;
							ShowPutianCampaignActivityNew.voted = true;
							setResult(999);
						}
					}
				});
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog[0].dismiss();
			}
		}, getIntent().getStringExtra("title"), campaign.vote_num, getIntent().getStringExtra("hint"),
				getIntent().getStringExtra("vote_img_url"), getString(R.string.posts_detail_vote_count));
		dialog[0].show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the 1188 answer to request 118 reloads the floors; other results are ignored.
		if (requestCode == 118 && resultCode == 1188) {
			loadReplies();
		}
	}

	/**
	 * 回复点赞 PostSupportPostThread {id = threadId}, a toggle: the reply's state and count change
	 * once the server accepts it (used by ReplyListAdapter).
	 */
	public void supportReply(final ShowDetialReplyBO reply, final ThumbsUpCountView thumbsView) {
		if (!isLoggedIn()) {
			gotoLogin();
			return;
		}
		// The target state is decided before the call, from what the row showed when tapped.
		final boolean support = reply.is_support != 1;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", reply.threadId);
		request(ServiceInterface.PostSupportPostThread, params, new ResultListener() {
			@Override
			public void onResult(ResultBO resultBO) {
				if (resultBO.getResultId() == 1) {
					// Unliked is stored as -1, and only 1 counts as liked. e.g. -1 with 4 likes
					// becomes 1 with 5, and back to -1 with 4.
					reply.is_support = support ? 1 : -1;
					reply.support_num += support ? 1 : -1;
					thumbsView.setThumbUp(support, reply.support_num);
					replyAdapter.notifyDataSetChanged();
				} else if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
					UiUtils.showMessage(ShowPutianDetialActivityNew.this, resultBO.getResultMsg());
				}
			}
		});
	}
}
