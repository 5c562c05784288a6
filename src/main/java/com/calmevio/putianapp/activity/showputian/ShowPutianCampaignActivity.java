/*
 * Shows the entries of one vote campaign in a scrolling list and lets the user page through them,
 * search them, vote and add a new post. initView reads the vote id and last round from the intent,
 * builds the title bar, animations and views, then calls loadVoteInfo. loadVoteInfo fetches the
 * campaign and its first page, and showVoteInfo builds the adapter over campaignList. Later page
 * turns and searches go through loadPostList, which refills that same list using currentPage and
 * keyword. Paging wraps around in both directions and is driven by the page buttons or by
 * scrolling against either end of the list.
 */
package com.calmevio.putianapp.activity.showputian;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowPutianCampaignBO;
import com.calmevio.putianapp.model.ShowPutianVoteInfoBO;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.pulltolistview.MultiColumnListView;
import com.calmevio.putianapp.pulltolistview.PLA_AbsListView;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowPutianCampaignActivity extends BaseActivity {

	private ImageView backImage;

	private TextView titleText;

	private ImageView searchImage;

	private LinearLayout searchLayout;

	private EditText searchEdit;

	private ImageView deleteImage;

	private Button confirmButton;

	private LinearLayout addLayout;

	private ImageView addImage;

	private MultiColumnListView listView = null;
	
	private TextView voteRuleText;
	
	private ShowPutianCampaignAdapter adapter;
	
	private View progressLayout;

	private View noDataLayout;

	private Button retryButton;

	/**
	 * The one list the adapter is built over. Loads clear and refill it in place rather than
	 * replacing it, so the adapter keeps showing current data.
	 */
	private ArrayList<ShowPutianCampaignBO> campaignList = new ArrayList<ShowPutianCampaignBO>();
	
	/**
	 * Null until loadVoteInfo parses a successful response. loadPostList does nothing while this
	 * or its vote_info is null.
	 */
	private ShowPutianVoteInfoBO voteInfo;

	private Animation pushTopInAnim;

	private Animation pushTopOutAnim;

	private Animation rightInAnim;

	private Animation rightOutAnim;

	/**
	 * Set by the touch listener: true when the finger moves up the screen (y decreasing), which
	 * scrolls the content toward its end.
	 */
	private boolean isScrollingDown;

	private RelativeLayout floatLayout;

	private Button upPageButton;

	private Button downPageButton;
	
	private int pageSize = 10;
	
	private View ruleHeadView;

	/**
	 * Position and on-screen Y of the edge item from the previous rest at the top (-1 when none)
	 * or bottom (0 when none). A page turn needs two consecutive rests at the same position and Y.
	 */
	private int firstVisiblePos = -1;

	private int firstVisibleY = -1;

	private int lastVisiblePos = 0;

	private int lastVisibleY = 0;

	private float lastTouchY = 0.0f;

	/**
	 * Becomes true in onScroll once the last item is in view. loadVoteInfo reads it to scroll back
	 * to the end after a new post.
	 */
	boolean reachedEnd = false;

	/**
	 * currentPage is 1-based. totalPages comes from the server in showVoteInfo. lastPage is set to
	 * 1 after a successful new post: it is sent as last_page, it stops showVoteInfo from inserting
	 * the rule placeholder, and it is reset to 0 after the reload.
	 */
	private int currentPage = 1;
	
	private int totalPages;
	
	private int lastPage = 0;
	
	/**
	 * Taken from the intent extra "data" in initView, with 1 as the default.
	 */
	private int voteId = 1;
	
	private String keyword = "";
	
	private int lastRound = 0;
	
	/**
	 * Public static so they can be set from outside this instance. onActivityResult reads them for
	 * request code 9 to mark one entry as voted.
	 */
	public static int votePosition = 0;
	
	public static boolean hasVoted = false;
	
	@Override	
	protected void initView() {
		// setContentView must come first so the findViewById calls below resolve. initAnimations
		// runs before initViews because the listeners set up there use the animations, and
		// loadVoteInfo runs last because it toggles views that initViews looks up.
		setContentView(R.layout.show_putian_campaign_layout);
		voteId = getIntent().getIntExtra("data", 1);
		lastRound = getIntent().getIntExtra("lastRound", 0);
		initTitleBar();
		initAnimations();
		initViews();
		loadVoteInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initTitleBar() {
		backImage = (ImageView) findViewById(R.id.titlebarback_iv);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtils.closeActivity(ShowPutianCampaignActivity.this);
			}
		});
		titleText = (TextView) findViewById(R.id.titlename_tv);
		searchImage = (ImageView) findViewById(R.id.titlebar_search_iv);
		searchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the search bar is hidden, slides it in, focuses it and toggles the
				// keyboard. Otherwise it plays the slide-out, whose end listener clears the search
				// and reloads.
				if (searchLayout.getVisibility() == View.GONE) {
					searchLayout.setVisibility(View.VISIBLE);
					searchLayout.startAnimation(pushTopInAnim);
					searchEdit.requestFocus();
					UiUtils.toggleKeyboardIfActive(ShowPutianCampaignActivity.this);
				} else {
					searchLayout.startAnimation(pushTopOutAnim);
				}
			}
		});
		// Stays disabled until showVoteInfo enables it after vote info has loaded, so the search
		// cannot run before round data exists.
		searchImage.setEnabled(false);
		addLayout = (LinearLayout) findViewById(R.id.right_add_layout);
		addImage = (ImageView) findViewById(R.id.titlebar_add_iv);
		addImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empties the shared selected-photo list so the post screen starts with no photos
				// chosen.
				if(SelectedPhotos.paths!=null){
					SelectedPhotos.paths.clear();
				}
				Intent intent = new Intent(ShowPutianCampaignActivity.this,
						ShowPutianPostNewsActivity.class);
				// The vote_id extra is only added once vote info has loaded. Request code 8 is
				// handled in onActivityResult.
				if (voteInfo != null) {
					if (voteInfo.vote_info != null) {
						intent.putExtra("vote_id", voteInfo.vote_info.vote_id);
					}
				}
				UiUtils.startIntentForResult(ShowPutianCampaignActivity.this,
						intent, 8);
			}
		});
	}

	private void initAnimations() {
		pushTopInAnim = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
		pushTopOutAnim = AnimationUtils.loadAnimation(this,
				R.anim.push_top_out);
		pushTopOutAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// On close, the search text and keyword are dropped and the page returns to the
				// page from the latest vote info response (or 1), then the unfiltered list is
				// reloaded.
				searchEdit.setText("");
				searchLayout.setVisibility(View.GONE);
				UiUtils.hideKeyboard(searchEdit);
				keyword = "";
				if (voteInfo != null) {
					currentPage = voteInfo.page;
				} else {
					currentPage = 1;
				}
				loadPostList();
			}
		});
		rightInAnim = AnimationUtils.loadAnimation(this, R.anim.right_in);
		rightOutAnim = AnimationUtils.loadAnimation(this, R.anim.right_out);
		rightOutAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the floating page buttons only after the slide-out has finished, so the
				// animation stays visible.
				floatLayout.setVisibility(View.GONE);
			}
		});
	}

	private void initViews() {
		
		progressLayout = findViewById(R.id.progress_layout);
		noDataLayout = findViewById(R.id.nodata_layout);
		retryButton = (Button) findViewById(R.id.tryagin_btn);
		retryButton.setBackgroundResource(R.drawable.btn_blue_style);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadVoteInfo();
			}
		});
		
		listView = (MultiColumnListView) findViewById(R.id.list);
		// The rule header is inflated without a parent, added as a list header and kept hidden.
		// toggleRuleHead shows or hides it when the handler receives message 160.
		ruleHeadView = LayoutInflater.from(this).inflate(R.layout.show_putian_campaign_rule_head, null);
		voteRuleText = (TextView) ruleHeadView.findViewById(R.id.vote_rule_tv);
		ruleHeadView.setVisibility(View.GONE);
		ruleHeadView.setPadding(0, -1 * ruleHeadView.getHeight(), 0, 0);     
		ruleHeadView.setVisibility(View.GONE);//初始隐藏 
		voteRuleText.setVisibility(View.GONE);
		listView.addHeaderView(ruleHeadView);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only records the drag direction. Returning false lets the list still handle the
				// event and scroll.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_MOVE:
					float y = event.getY();
					if (y > lastTouchY) {
						isScrollingDown = false;
					} else {
						isScrollingDown = true;
					}
					lastTouchY = y;
					break;
				}
				return false;
			}
		});
		listView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
				// 0: list has come to rest
				if (scrollState == 0) {
					// At rest with the last item visible after dragging toward the end: the first
					// such rest only records the item's position and screen Y and returns,
					// skipping the reset below.
					if(view.getLastVisiblePosition() == (view.getCount()-1) && isScrollingDown) {
							View v = view.getChildAt(view.getChildCount() - 1);
							if (v != null) {
								int[] lastBottom = new int[2];
								v.getLocationOnScreen(lastBottom);
								int bottomY = lastBottom[1];
								if (view.getLastVisiblePosition() != lastVisiblePos && lastVisibleY != bottomY) {
									lastVisiblePos = view.getLastVisiblePosition();
									lastVisibleY = bottomY;
									return;
								}
								// A second rest at the same position and Y means the user pushed
								// against the end again, so the next page loads, wrapping from the
								// last page to 1. Example: totalPages 3, currentPage 3 → 1.
								if (view.getLastVisiblePosition() == lastVisiblePos && lastVisibleY == bottomY) {
									if (currentPage == totalPages) {
										currentPage = 1;
									} else {
										currentPage++;
									}
									loadPostList();
								}
							}
					} else if(view.getFirstVisiblePosition() == 0 && !isScrollingDown) {
							View v = view.getChildAt(0);
							if (v != null) {
								int[] firstTop = new int[2];
								v.getLocationOnScreen(firstTop);
								int topY = firstTop[1];
								if (view.getFirstVisiblePosition() != firstVisiblePos && firstVisibleY != topY) {
									firstVisiblePos = view.getFirstVisiblePosition();
									firstVisibleY = topY;
									return;
								}
								if (view.getFirstVisiblePosition() == firstVisiblePos && firstVisibleY == topY) {
									if (currentPage > 1) {
										currentPage--;
									} else {
										currentPage = totalPages;
									}
									loadPostList();
								}
							}
					}
					// Any other rest clears the recorded edges, so the two matching rests must be
					// consecutive.
					firstVisiblePos = -1;
					firstVisibleY = -1;
					lastVisiblePos = 0;
					lastVisibleY = 0;
				}
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0
						&& (firstVisibleItem + visibleItemCount == totalItemCount)) {
					reachedEnd = true;
				}
			}
		});
		floatLayout = (RelativeLayout) findViewById(R.id.float_layout);
		upPageButton = (Button) findViewById(R.id.up_page);
		upPageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Previous page with wrap-around. Example: currentPage 1, totalPages 5 → 5.
				if (currentPage > 1) {
					currentPage--;
				} else {
					currentPage = totalPages;
				}
				loadPostList();
			}
		});
		downPageButton = (Button) findViewById(R.id.down_page);
		downPageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Next page with wrap-around. Example: currentPage 5 of 5 → 1.
				if (currentPage == totalPages) {
					currentPage = 1;
				} else {
					currentPage++;
				}
				loadPostList();
			}
		});
		searchLayout = (LinearLayout) findViewById(R.id.search_layout);
		searchEdit = (EditText) findViewById(R.id.search_et);
		deleteImage = (ImageView) findViewById(R.id.iv_delete);
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shared by the delete icon and the confirm button. Delete only clears the text
				// and keyword without reloading. Confirm restarts at page 1 with the typed
				// keyword.
				switch (v.getId()) {
				case R.id.iv_delete:
					searchEdit.setText("");
					keyword = "";
					break;
				case R.id.confirm_btn:
					currentPage = 1;
					keyword = searchEdit.getText().toString();
					UiUtils.hideKeyboard(searchEdit);
					loadPostList();
					break;
				}
			}
		};
		deleteImage.setOnClickListener(clickListener);
		confirmButton = (Button) findViewById(R.id.confirm_btn);
		confirmButton.setOnClickListener(clickListener);
	}
	/**
	 * Fetches the campaign header and first page. The request is encoded and the response decoded
	 * before JSON parsing. A result id of 1 means success, 0 shows the server's message, and -10
	 * sends the user to Login and closes this screen.
	 */
	private void loadVoteInfo() {
		progressLayout.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("vote_id", voteId);
		requestMap.put("last_page", lastPage);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getVoteInfo,
				requestMap), ServiceInterface.getVoteInfo,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						progressLayout.setVisibility(View.GONE);
						String result = null;
						// Empty content skips decoding and goes straight to fromJson. A null parse
						// result falls into the final else branch, which shows the network
						// message.
						if (!TextUtils.isEmpty(content)) {
							result = RequestEncoder.decode(content);
						} else {
							result = content;
						}
						ResultBO baseRes = ApiHelper.fromJson(result,
								ResultBO.class);
						if (baseRes != null) {
							if (baseRes.getResultId() == 1) {
								voteInfo = ApiHelper.fromJson(
										baseRes.getResultData(),
										ShowPutianVoteInfoBO.class);
								// Success needs at least one entry. An empty or missing list shows
								// the no-data layout and clears the title instead.
								if (voteInfo != null
										&& voteInfo.vote_note_list != null
										&& voteInfo.vote_note_list.size() > 0) {
									listView.setVisibility(View.VISIBLE);
									if (ruleHeadView.getVisibility() == View.VISIBLE) {
										ruleHeadView.setVisibility(View.GONE);
										voteRuleText.setVisibility(View.GONE);
									}
									showVoteInfo(true);
									// showVoteInfo has already run with lastPage still 1, so no
									// placeholder was inserted. The flag is then reset, and if the
									// user had reached the end, the list scrolls toward the last
									// entry.
									if (lastPage == 1) {
										lastPage = 0;
										if(reachedEnd){
											listView.smoothScrollToPosition(campaignList.size()-1, 200);
										}
									}
								} else {
									showVoteInfo(false);
									noDataLayout.setVisibility(View.VISIBLE);
									UiUtils.showMessage(ShowPutianCampaignActivity.this, "暂无数据");
								}
							} else if (baseRes.getResultId() == 0) {
								showVoteInfo(false);
								noDataLayout.setVisibility(View.VISIBLE);
								UiUtils.showMessage(
										ShowPutianCampaignActivity.this,
										baseRes.getResultMsg());
							} else if (baseRes.getResultId() == -10) {
								UiUtils.showMessage(
										ShowPutianCampaignActivity.this,
										baseRes.getResultMsg());
								UiUtils.startIntent(
										ShowPutianCampaignActivity.this,
										new Intent(
												ShowPutianCampaignActivity.this,
												Login.class));
								UiUtils.closeActivity(ShowPutianCampaignActivity.this);
							}
						} else {
							showVoteInfo(false);
							noDataLayout.setVisibility(View.VISIBLE);
							UiUtils.showMessage(
									ShowPutianCampaignActivity.this,
									"网络刚才在开小差，检查后再试吧");
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						showVoteInfo(false);
						UiUtils.showMessage(ShowPutianCampaignActivity.this,
								"网络刚才在开小差，检查后再试吧");
						progressLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}
				});
	}
	/**
	 * With isLoad false, only clears the title. With true, builds a new adapter over campaignList
	 * and the handler, takes page and pages from the response, and copies each entry into a fresh
	 * object. Entries with is_review_post 1 are flagged isRule.
	 */
	protected void showVoteInfo(boolean isLoad) {
		if (isLoad) {
			if (voteInfo != null && voteInfo.vote_info != null) {
				// The add-post button is only shown while round_index is below 2.
				if(voteInfo.vote_info.round_index<2){
					addLayout.setVisibility(View.VISIBLE);
				}
				searchImage.setEnabled(true);
				voteRuleText.setText(voteInfo.vote_info.vote_rules);
				titleText.setText(voteInfo.vote_info.vote_name);
				//参赛帖子列表数据适配
				adapter = new ShowPutianCampaignAdapter(campaignList, ShowPutianCampaignActivity.this, handler, voteInfo.vote_info.vote_id, voteInfo.vote_info.round_id,lastRound);
				adapter.setCampaignInfo(voteInfo.vote_info.pop_title, voteInfo.vote_info.pop_text, voteInfo.vote_info.pop_logo);
				listView.setAdapter(adapter);
				
				currentPage = voteInfo.page;
				totalPages = voteInfo.pages;
				campaignList.clear();
				
				for(int i=0; i<voteInfo.vote_note_list.size(); i++) {
					ShowPutianCampaignBO siGb = new ShowPutianCampaignBO();
					siGb.is_vote = voteInfo.vote_note_list.get(i).is_vote;
					siGb.note_id = voteInfo.vote_note_list.get(i).note_id;
					siGb.vote_id = voteInfo.vote_note_list.get(i).vote_id;
					siGb.post_id = voteInfo.vote_note_list.get(i).post_id;
					siGb.vote_pre_num = voteInfo.vote_note_list.get(i).vote_pre_num;
					siGb.vote_num = voteInfo.vote_note_list.get(i).vote_num;
					siGb.note_index = voteInfo.vote_note_list.get(i).note_index;
					siGb.post_subject = voteInfo.vote_note_list.get(i).post_subject;
					siGb.note_status = voteInfo.vote_note_list.get(i).note_status;
					siGb.thumbnailUrl = voteInfo.vote_note_list.get(i).thumbnailUrl;
					siGb.member_name = voteInfo.vote_note_list.get(i).member_name;
					siGb.member_avatar = voteInfo.vote_note_list.get(i).member_avatar;
					siGb.member_id = voteInfo.vote_note_list.get(i).member_id;
					siGb.is_review_post = voteInfo.vote_note_list.get(i).is_review_post;
					if(siGb.is_review_post==1) {
						siGb.isRule = true;
					} else {
						siGb.isRule = false;
					}
					
					campaignList.add(siGb);
				}
				
				// If the first entry is not a review post and this is not a reload after posting,
				// a blank rule item goes in at index 0. Example: 10 entries whose first has
				// is_review_post 0 give 11 items. All later indices shift by one.
				if(campaignList != null && campaignList.size()>0){
					if(campaignList.get(0).is_review_post==0 && lastPage==0){
						ShowPutianCampaignBO siGb = new ShowPutianCampaignBO();
						siGb.isRule = true;
						siGb.is_review_post = 0;
						campaignList.add(0, siGb);
					}
				}
				listView.setAdapter(adapter);
			}
		}else{
			titleText.setText("");
		}
	}
	/**
	 * Passed to the adapter in showVoteInfo. A message whose what is 160 toggles the rule header.
	 */
	private Handler handler = new Handler() {  
		
		@Override
		public void handleMessage(Message msg) {   
			switch (msg.what) {
			case 160: 
				toggleRuleHead();
				break;
			}
		}

	};
	
	/**
	 * Visibility of the rule text decides the direction. notifyDataSetChanged redraws the list
	 * after the header changes. The adapter must exist, which showVoteInfo guarantees once entries
	 * have loaded.
	 */
	private void toggleRuleHead() {
		if(voteRuleText.getVisibility() == View.VISIBLE) {
			ruleHeadView.setVisibility(View.GONE);
			voteRuleText.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		} else {
			ruleHeadView.setVisibility(View.VISIBLE);
			voteRuleText.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Loads one page for the current round, filtered by keyword. The response's vote_note_list
	 * replaces campaignList's contents. Unlike showVoteInfo, no rule placeholder is inserted, and
	 * on -10 Login is opened but this screen stays open.
	 */
	private void loadPostList() {
		if (voteInfo == null || voteInfo.vote_info == null) {
			return;
		}
		progressLayout.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("vote_id", voteId);
		// Needs voteInfo and its vote_info to be loaded. The search bar's close animation and the
		// page buttons can fire before the first load finishes; the check above skips them then.
		requestMap.put("round_id", voteInfo.vote_info.round_id);
		requestMap.put("round_sort", voteInfo.vote_info.round_sort);
		requestMap.put("keyword", keyword);
		requestMap.put("page", currentPage);
		// The page size sent here is the literal 10.
		requestMap.put("prePage", 10);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getVotePostList,
				requestMap), ServiceInterface.getVotePostList,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						progressLayout.setVisibility(View.GONE);
						String result = null;
						if (!TextUtils.isEmpty(content)) {
							result = RequestEncoder.decode(content);
						} else {
							result = content;
						}
						ResultBO baseRes = ApiHelper.fromJson(result,
								ResultBO.class);
						if (baseRes != null) {
							if (baseRes.getResultId() == 1) {
								ShowPutianCampaignBO voteInfoBO = ApiHelper
										.fromJson(baseRes.getResultData(),
												ShowPutianCampaignBO.class);
								if(voteInfoBO != null) {
									if (voteInfoBO.vote_note_list != null
											&& voteInfoBO.vote_note_list.size() > 0) {
										if (ruleHeadView.getVisibility() == View.VISIBLE) {
											ruleHeadView.setVisibility(View.GONE);
											voteRuleText.setVisibility(View.GONE);
										}
										listView.setVisibility(View.VISIBLE);
										// Clearing and refilling the same list keeps the adapter's
										// reference valid. Setting the adapter again makes the
										// list rebuild from it.
										campaignList.clear();
										campaignList.addAll(voteInfoBO.vote_note_list);
										listView.setAdapter(adapter);
									} else {
										noDataLayout.setVisibility(View.VISIBLE);
										UiUtils.showMessage(
												ShowPutianCampaignActivity.this,
												"暂无数据");
									}
								} else {
									noDataLayout.setVisibility(View.VISIBLE);
									UiUtils.showMessage(
											ShowPutianCampaignActivity.this,
											"暂无数据");
								}
							} else if (baseRes.getResultId() == 0) {
								noDataLayout.setVisibility(View.VISIBLE);
								UiUtils.showMessage(
										ShowPutianCampaignActivity.this,
										baseRes.getResultMsg());
							} else if (baseRes.getResultId() == -10) {
								UiUtils.showMessage(
										ShowPutianCampaignActivity.this,
										baseRes.getResultMsg());
								UiUtils.startIntent(
										ShowPutianCampaignActivity.this,
										new Intent(
												ShowPutianCampaignActivity.this,
												Login.class));
							}
						} else {
							noDataLayout.setVisibility(View.VISIBLE);
							UiUtils.showMessage(
									ShowPutianCampaignActivity.this,
									"网络刚才在开小差，检查后再试吧");
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						progressLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						UiUtils.showMessage(ShowPutianCampaignActivity.this,
								"网络刚才在开小差，检查后再试吧");
					}
				});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 8) {
			if (resultCode == RESULT_OK) {
				// After a successful post, resets the search state and sets lastPage to 1 before
				// reloading the full vote info, which changes how loadVoteInfo and showVoteInfo
				// treat the reload.
				searchEdit.setText("");
				searchLayout.setVisibility(View.GONE);
				UiUtils.hideKeyboard(searchEdit);
				keyword = "";
				if (voteInfo != null) {
					currentPage = voteInfo.page;
				} else {
					currentPage = 1;
				}
				lastPage = 1;
				loadVoteInfo();
			}
		} else if(requestCode == 9) {
			// Result 999 counts only when hasVoted was set. Clearing it first stops a later result
			// from counting the vote again.
			if(resultCode == 999 && hasVoted) {
				hasVoted = false;
				// Updates only the entry at index votePosition, counting the placeholder at 0 if
				// one was inserted, and only when that index is inside the list. Example:
				// votePosition 2 with 11 items marks item 2 as voted and adds 1 to its vote_num.
				for(int i=0; i<campaignList.size(); i++) {
					if(votePosition == i) {
						campaignList.get(i).is_vote = 1;
						campaignList.get(i).vote_num ++;
						break;
					}
				}
				
				adapter.notifyDataSetChanged();
			}
		}
	}
}
