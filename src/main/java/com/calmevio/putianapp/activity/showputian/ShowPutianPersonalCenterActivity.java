/*
 * Displays another member's profile: the member id comes from the launching intent, the member's
 * info is requested asynchronously, and on success the header is filled and the first page of that
 * member's posts is loaded. A second tab loads the member's questions the first time it is
 * selected. Each tab has its own list, page counter, loading flag and footer. Reaching the last
 * row when scrolling stops, or tapping the footer, raises the page and runs an AsyncTask that
 * fetches in the background and appends rows. Opening a row records its position and sets
 * App.centerDetailOpened, which onResume uses to patch that row's counts.
 */
package com.calmevio.putianapp.activity.showputian;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.adapter.QuestionAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.OtherMemberBO;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.CircularImage;
import com.calmevio.putianapp.widget.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.a_2;

public class ShowPutianPersonalCenterActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	private com.c.a.a.d loader;
	private a_2 imageLoader;
	private ProgressBar zhiFooterProgress;
	private TextView zhiFooterMoreTv;
	/**
	 * Index of the last tapped question row, written just before its detail opens and read by
	 * onResume to patch that row.
	 */
	private int zhiPutianPosition;
	private TitleBar titleBar;
	private LinearLayout userInfoLayout;
	private CircularImage userPhoto;
	private TextView userNameTv, historyTieTv, seeNumberTv, rankingTv,
			postNameTv, showPutianTv, zhiPutianTv;
	private LinearLayout levelLayout;
	private LinearLayout progressLayout, listProgress;
	private RelativeLayout noDataLayout, showPutianLayout, zhiPutianLayout;
	private ListView showPutianListView, zhiPutianListView;

	private ShowPutianMainAdapter showPutianAdapter;
	private com.calmevio.putianapp.adapter.QuestionAdapter zhiPutianAdapter;
	/**
	 * Each flag is set to true by the caller before a request for its tab starts, and is cleared
	 * by that request's result handler. Every trigger (tab click, scroll, footer tap, user-info
	 * success) checks the flag first, so only one request per tab runs at a time.
	 */
	private boolean isShowPutianLoading, isZhiPutianLoading;
	/**
	 * 1 means the posts tab and 2 means the questions tab; onClick writes it and onResume reads it
	 * to choose which list to patch.
	 */
	private int currentTab = 1;// 当前显示哪个栏目
	/**
	 * Read from the "member_id" extra, or -1 when the extra is missing; it is sent unchanged in
	 * every request this screen makes.
	 */
	private int memberId;
	/**
	 * The adapter is built on this same instance and it is only changed in place (clear, addAll,
	 * setters), so notifyDataSetChanged is enough to refresh the list; reassigning the field would
	 * detach it from the adapter.
	 */
	private List<ShowPutianMainBO> showPutianList = new ArrayList<ShowPutianMainBO>();
	/**
	 * Starts at 1 and is raised by one just before each next-page task runs; it is never lowered,
	 * even when a page fails.
	 */
	private int showPutianPage = 1;
	/**
	 * List index of the last tapped post, used by onResume; rows map straight to indexes because
	 * no header views are added.
	 */
	private int showPutianPosition;
	private List<QuestionBO> zhiPutianList = new ArrayList<QuestionBO>();
	private int zhiPutianPage = 1;
	private OtherMemberBO otherMember;
	private View zhiFooterView;
	private LinearLayout zhiFooterLayout;
	/**
	 * Footer for the posts list; the text of its TextView also marks the end of data, since every
	 * loader compares it with FooterText.NO_MORE.
	 */
	private View footerView;
	private LinearLayout footerLayout;
	private ProgressBar footerProgress;
	private TextView footerMoreTv;
	private DisplayMetrics displayMetrics;

	/**
	 * 初始化页面控件
	 */
	@Override
	protected void initView() {
		// Order matters here: loader must exist before initViews passes it to QuestionAdapter, and
		// memberId must be read before loadUserInfo sends it.
		setContentView(R.layout.show_putian_personal_center);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		imageLoader = a_2.a(this).b(R.drawable.touxiang_xiangqing)
				.a(R.drawable.youhui_list_loding);
		memberId = getIntent().getIntExtra("member_id", -1);
		loader = new com.c.a.a.d();
		initTitleBar();
		initViews();
		// Runs last because its callbacks touch views that initViews looks up.
		loadUserInfo();
	}

	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("", this);
		titleBar.setBackButton(this);
	}

	private void initViews() {
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		userInfoLayout = (LinearLayout) findViewById(R.id.userinfo_layout);
		userPhoto = (CircularImage) findViewById(R.id.userphoto_iv);
		userNameTv = (TextView) findViewById(R.id.username_tv);
		historyTieTv = (TextView) findViewById(R.id.history_tie_tv);
		seeNumberTv = (TextView) findViewById(R.id.seenumber_tv);
		levelLayout = (LinearLayout) findViewById(R.id.layout_Level);
		rankingTv = (TextView) findViewById(R.id.ranking_tv);
		postNameTv = (TextView) findViewById(R.id.postname_tv);
		listProgress = (LinearLayout) findViewById(R.id.list_progress);
		noDataLayout = (RelativeLayout) findViewById(R.id.list_no_data_layout);

		showPutianLayout = (RelativeLayout) findViewById(R.id.showputian_layout);
		showPutianLayout.setOnClickListener(this);
		showPutianTv = (TextView) findViewById(R.id.showputian_tv);
		showPutianListView = (ListView) findViewById(R.id.showputian_lv);
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer,
				null);
		footerLayout = (LinearLayout) footerView
				.findViewById(R.id.list_footer);
		// Footer tap follows the same guard as the scroll trigger: it is ignored while a page is
		// loading or once the footer shows NO_MORE. The page is raised before execute() because
		// PostListTask reads showPutianPage when it builds the request.
		footerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isShowPutianLoading && !footerMoreTv.getText().toString().trim()
						.equals(FooterText.NO_MORE)) {
					isShowPutianLoading = true;
					showPutianPage = showPutianPage + 1;
					footerProgress.setVisibility(View.VISIBLE);
					footerMoreTv.setText(FooterText.LOADING);
					new PostListTask().execute();
				}
			}
		});
		// The listener above refers to these views; they are assigned before any click can arrive,
		// so the order is safe in practice.
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.listview_foot_progress);
		footerMoreTv = (TextView) footerView
				.findViewById(R.id.listview_foot_more_tv);
		// The footer is added before setAdapter, which older platform versions require for a
		// footer to show.
		showPutianListView.addFooterView(footerView);
		// One listener serves both lists; onScrollStateChanged tells them apart by view id.
		showPutianListView.setOnScrollListener(this);
		showPutianListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						showPutianPosition = position;
						// Tells onResume that the detail screen was opened from this activity, so
						// counts are patched only on return from here.
						App.centerDetailOpened = true;
						Intent intent = new Intent(
								ShowPutianPersonalCenterActivity.this,
								com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew.class);
						// Only the post id is passed, whereas the question tab passes the whole
						// object.
						intent.putExtra("data", showPutianList.get(position).getId());

						UiUtils.startIntent(
								ShowPutianPersonalCenterActivity.this, intent);
					}
				});
		showPutianAdapter = new ShowPutianMainAdapter(this, showPutianList);
		showPutianListView.setAdapter(showPutianAdapter);

		zhiPutianLayout = (RelativeLayout) findViewById(R.id.zhiputian_layout);
		zhiPutianLayout.setOnClickListener(this);
		zhiPutianTv = (TextView) findViewById(R.id.zhiputian_tv);
		zhiPutianListView = (ListView) findViewById(R.id.zhiputian_lv);
		zhiFooterView = LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		zhiFooterLayout = (LinearLayout) zhiFooterView
				.findViewById(R.id.list_footer);
		zhiFooterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isZhiPutianLoading && !zhiFooterMoreTv.getText().toString().trim()
						.equals(FooterText.NO_MORE)) {
					isZhiPutianLoading = true;
					zhiPutianPage = zhiPutianPage + 1;
					zhiFooterProgress.setVisibility(View.VISIBLE);
					zhiFooterMoreTv.setText(FooterText.LOADING);
					new QuestionListTask().execute();
				}
			}
		});
		zhiFooterProgress = (ProgressBar) zhiFooterView
				.findViewById(R.id.listview_foot_progress);
		zhiFooterMoreTv = (TextView) zhiFooterView
				.findViewById(R.id.listview_foot_more_tv);
		zhiPutianListView.addFooterView(zhiFooterView);
		zhiPutianListView.setOnScrollListener(this);
		zhiPutianListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						zhiPutianPosition = position;
						App.centerDetailOpened = true;
						Intent intent = new Intent(
								ShowPutianPersonalCenterActivity.this,
								ZhiPutianDetailActivityNew.class);
						// The cast requires QuestionBO to implement Serializable; otherwise it
						// throws ClassCastException when the row is tapped.
						intent.putExtra("data", (Serializable) zhiPutianList.get(position));
						UiUtils.startIntent(
								ShowPutianPersonalCenterActivity.this, intent);
					}
				});
		zhiPutianAdapter = new QuestionAdapter(this, loader, zhiPutianList);
		zhiPutianListView.setAdapter(zhiPutianAdapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 从详情页返回后，刷新对应条目的回复数和浏览数
	 */
	@Override
	protected void onResume() {
		// Only centerDetailOpened is cleared here. Example: App.addedReplyCount is 2 and the
		// tapped post has 5 replies and 10 visits; afterwards it has 7 replies and 11 visits, and
		// addedReplyCount is 0.
		if (App.centerDetailOpened) {
			App.centerDetailOpened = false;
			if (App.postReplied) {
				if (currentTab == 1) {
					// The bounds check skips the patch when the list has become shorter than the
					// saved position, which avoids an IndexOutOfBoundsException.
					if (showPutianList != null
							&& showPutianPosition < showPutianList.size()) {
						showPutianList.get(showPutianPosition).setReplyCount(
								showPutianList.get(showPutianPosition)
										.getReplyCount() + App.addedReplyCount);
						// The shared counter is reset only inside the bounds check, so it is kept
						// when no row was patched.
						App.addedReplyCount = 0;
						showPutianList.get(showPutianPosition)
								.setVisitNum(
										showPutianList.get(showPutianPosition)
												.getVisitNum() + 1);
						showPutianAdapter.notifyDataSetChanged();
					}
				} else if (currentTab == 2) {
					if (zhiPutianList != null
							&& zhiPutianPosition < zhiPutianList.size()) {
						zhiPutianList.get(zhiPutianPosition).setReplyCount(
								zhiPutianList.get(zhiPutianPosition)
										.getReplyCount() + App.addedReplyCount);
						App.addedReplyCount = 0;
						zhiPutianList
								.get(zhiPutianPosition)
								.setVisitNum(
										zhiPutianList.get(zhiPutianPosition)
												.getVisitNum() + 1);
						zhiPutianAdapter.notifyDataSetChanged();
					}
				}
			} else {// 只更新浏览数
				// With no reply recorded, a visit only adds one to the visit count of the saved
				// row on the current tab.
				if (App.postVisited) {
					if (currentTab == 1) {
						if (showPutianList != null
								&& showPutianPosition < showPutianList.size()) {
							showPutianList
									.get(showPutianPosition)
									.setVisitNum(
											showPutianList.get(showPutianPosition)
													.getVisitNum() + 1);
							showPutianAdapter.notifyDataSetChanged();
						}
					} else if (currentTab == 2) {
						if (zhiPutianList != null
								&& zhiPutianPosition < zhiPutianList.size()) {
							zhiPutianList
									.get(zhiPutianPosition)
									.setVisitNum(
											zhiPutianList.get(zhiPutianPosition)
													.getVisitNum() + 1);
							zhiPutianAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
		super.onResume();
	}

	/**
	 * 获取用户的个人信息
	 */
	private void loadUserInfo() {
		// The parameters are passed through RequestEncoder.encode together with the interface
		// name, and the result is sent through ApiClient.postAsync; the same pattern is used for
		// both list requests.
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("member_id", memberId);
		String token = RequestEncoder.encode(
				ServiceInterface.getOtherUserInfo, map);
		ApiClient.postAsync(token,
				ServiceInterface.getOtherUserInfo,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// A non-empty response is decoded with RequestEncoder.decode before
						// parsing; an empty one is handed to fromJson as it is.
						ResultBO result = ApiHelper.fromJson(
								!TextUtils.isEmpty(content) ? RequestEncoder
										.decode(content) : content,
								ResultBO.class);
						if (result != null) {
							// Result id 1 is the only success path: the info is parsed and shown,
							// and then the first posts page is loaded unless a posts request is
							// already running.
							if (result.getResultId() == 1) {
								otherMember = ApiHelper.fromJson(result.getResultData(),
										OtherMemberBO.class);
								showUserInfo();
								if (!isShowPutianLoading) {
									isShowPutianLoading = true;
									loadShowPutianPosts();
								}
							} else {
								// Any other id hides the header, clears the title and shows the
								// server message; id -10 also opens Login and closes this
								// activity.
								progressLayout.setVisibility(View.GONE);
								userInfoLayout.setVisibility(View.GONE);
								titleBar.setTitle("", ShowPutianPersonalCenterActivity.this);
								UiUtils.showMessage(
										ShowPutianPersonalCenterActivity.this,
										result.getResultMsg());
								if (result.getResultId() == -10) {
									UiUtils.startIntent(
											ShowPutianPersonalCenterActivity.this,
											new Intent(
													ShowPutianPersonalCenterActivity.this,
													Login.class));
									UiUtils.closeActivity(ShowPutianPersonalCenterActivity.this);
								}
							}
						} else {
							// A null parse result is handled like a network failure.
							progressLayout.setVisibility(View.GONE);
							userInfoLayout.setVisibility(View.GONE);
							titleBar.setTitle("", ShowPutianPersonalCenterActivity.this);
							UiUtils.showMessage(
									ShowPutianPersonalCenterActivity.this,
									"网络连接不正确，请检查一下您的网络");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						progressLayout.setVisibility(View.GONE);
						userInfoLayout.setVisibility(View.GONE);
						titleBar.setTitle("", ShowPutianPersonalCenterActivity.this);
						UiUtils.showMessage(ShowPutianPersonalCenterActivity.this,
								"网络连接不正确，请检查一下您的网络");
						super.onFailure(error, content);
					}
				});
	}

	/**
	 * 显示用户个人信息
	 */
	private void showUserInfo() {
		if (otherMember != null) {
			// Old icons are removed first so that a repeated call does not add them twice.
			levelLayout.removeAllViews();
			if (otherMember.userLevel != null
					&& otherMember.userLevel.size() > 0) {
				for (int i = 0; i < otherMember.userLevel.size(); i++) {
					ImageView img = new ImageView(this);
					// Levels "1", "2" and "3" get the star, moon and sun drawables; any other
					// value still adds an ImageView with no background. Example: levels
					// ["1","1","2"] show two stars and then a moon.
					if (otherMember.userLevel.get(i).level.equals("1")) {
						img.setBackgroundResource(R.drawable.star);
					} else if (otherMember.userLevel.get(i).level.equals("2")) {
						img.setBackgroundResource(R.drawable.member_moon);
					} else if (otherMember.userLevel.get(i).level.equals("3")) {
						img.setBackgroundResource(R.drawable.member_sun);
					}
					levelLayout.addView(img);
				}
			}
			// A non-empty avatar value is handed to imageLoader's a method with the photo view; an
			// empty one shows the default drawable.
			if (!TextUtils.isEmpty(otherMember.member_avatar)) {
				imageLoader.a(userPhoto, otherMember.member_avatar);
			} else {
				userPhoto.setImageResource(R.drawable.touxiang_xiangqing);
			}
			// The name, the title and the post-name label are set only for a non-empty name;
			// otherwise the title stays blank.
			if (!TextUtils.isEmpty(otherMember.member_name)) {
				userNameTv.setText(otherMember.member_name);
				titleBar.setTitle(otherMember.member_name+"", this);
				postNameTv.setText(otherMember.member_name);
			}
			// Concatenating an empty string turns each number into text, so the setText(int)
			// resource-id overload is never called.
			historyTieTv.setText(otherMember.post_num + "");
			seeNumberTv.setText(otherMember.view_num + "");
			rankingTv.setText(otherMember.member_rank + "");
		}
	}

	/**
	 * 加载该用户的帖子列表
	 */
	private void loadShowPutianPosts() {
		// Both views are hidden while the request runs; the result handler shows whichever one
		// fits.
		showPutianListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);

		final HashMap<String, Object> map = new HashMap<String, Object>();
		// Unlike PostListTask, this path clears the list and replaces it with the returned page
		// instead of appending to it.
		map.put("page", showPutianPage);
		map.put("", 10);
		map.put("member_id", memberId);
		final String token = RequestEncoder.encode(
				ServiceInterface.getMemberPostList, map);
		ApiClient.postAsync(token, ServiceInterface.getMemberPostList,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						progressLayout.setVisibility(View.GONE);
						listProgress.setVisibility(View.GONE);
						ResultBO result = ApiHelper.fromJson(
								!TextUtils.isEmpty(content) ? RequestEncoder
										.decode(content) : content,
								ResultBO.class);
						if (result != null) {
							if (result.getResultId() == 1) {
								List<ShowPutianMainBO> data = ApiHelper.fromJsonList(
										result.getResultData(),
										new TypeToken<List<ShowPutianMainBO>>() {
										}.getType());
								// Rows are shown only when the page is non-empty; an empty page
								// shows the no-data layout.
								if (data != null && data.size() > 0) {
									showPutianListView.setVisibility(View.VISIBLE);
									showPutianList.clear();
									showPutianList.addAll(data);
									showPutianAdapter.notifyDataSetChanged();
								} else {
									noDataLayout.setVisibility(View.VISIBLE);
									UiUtils.showMessage(
											ShowPutianPersonalCenterActivity.this,
											"");
								}
							} else if (result.getResultId() == 0) {
								// Result id 0 is treated as no data and shows the server message.
								noDataLayout.setVisibility(View.VISIBLE);
								UiUtils.showMessage(
										ShowPutianPersonalCenterActivity.this,
										result.getResultMsg());
							} else if (result.getResultId() == -10) {
								// Result id -10 shows the message, opens Login and closes this
								// screen. Any other id changes nothing except the loading flag.
								UiUtils.showMessage(
										ShowPutianPersonalCenterActivity.this,
										result.getResultMsg());
								UiUtils.startIntent(
										ShowPutianPersonalCenterActivity.this,
										new Intent(
												ShowPutianPersonalCenterActivity.this,
												Login.class));
								UiUtils.closeActivity(ShowPutianPersonalCenterActivity.this);
							}
						} else {
							noDataLayout.setVisibility(View.VISIBLE);
							UiUtils.showMessage(
									ShowPutianPersonalCenterActivity.this,
									"网络刚才在开小差，检查后再试吧");
						}
						// The flag is cleared after any parsed outcome, so the tab can request
						// again later.
						isShowPutianLoading = false;
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// On failure both progress views are hidden and the no-data layout is
						// shown.
						progressLayout.setVisibility(View.GONE);
						listProgress.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						UiUtils.showMessage(ShowPutianPersonalCenterActivity.this,
								"网络刚才在开小差，检查后再试吧");
						isShowPutianLoading = false;
					}
				});
	}

	/**
	 * 加载该用户的问题列表
	 */
	private void loadZhiPutianQuestions() {
		// Mirrors loadShowPutianPosts for questions, with two differences: only listProgress is
		// hidden, and result id -10 opens Login without closing this activity.
		zhiPutianListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);

		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("member_id", memberId);
		map.put("page", zhiPutianPage);
		map.put("", 10);
		final String token = RequestEncoder
				.encode(ServiceInterface.getMemberQuestionList, map);
		ApiClient.postAsync(token, ServiceInterface.getMemberQuestionList,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						listProgress.setVisibility(View.GONE);
						ResultBO result = ApiHelper.fromJson(
								!TextUtils.isEmpty(content) ? RequestEncoder
										.decode(content) : content,
								ResultBO.class);
						if (result != null) {
							if (result.getResultId() == 1) {
								List<QuestionBO> data = ApiHelper.fromJsonList(
										result.getResultData(),
										new TypeToken<List<QuestionBO>>() {
										}.getType());
								// A non-empty page replaces the cached questions; an empty one
								// shows the no-data layout.
								if (data != null && data.size() > 0) {
									zhiPutianListView.setVisibility(View.VISIBLE);
									zhiPutianList.clear();
									zhiPutianList.addAll(data);
									zhiPutianAdapter.notifyDataSetChanged();
								} else {
									noDataLayout.setVisibility(View.VISIBLE);
									UiUtils.showMessage(
											ShowPutianPersonalCenterActivity.this,
											"");
								}
							} else if (result.getResultId() == 0) {
								noDataLayout.setVisibility(View.VISIBLE);
								UiUtils.showMessage(
										ShowPutianPersonalCenterActivity.this,
										result.getResultMsg());
							} else if (result.getResultId() == -10) {
								UiUtils.showMessage(
										ShowPutianPersonalCenterActivity.this,
										result.getResultMsg());
								UiUtils.startIntent(
										ShowPutianPersonalCenterActivity.this,
										new Intent(
												ShowPutianPersonalCenterActivity.this,
												Login.class));
							}
						} else {
							noDataLayout.setVisibility(View.VISIBLE);
							UiUtils.showMessage(
									ShowPutianPersonalCenterActivity.this,
									"网络刚才在开小差，检查后再试吧");
						}
						// Cleared after every parsed outcome so that a later tab click can retry.
						isZhiPutianLoading = false;
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						listProgress.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						UiUtils.showMessage(ShowPutianPersonalCenterActivity.this,
								"网络刚才在开小差，检查后再试吧");
						isZhiPutianLoading = false;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showputian_layout:
			// Choosing a tab hides the other list. Cached rows are shown without a new request; a
			// tab is fetched only when its list is empty and no request for it is running.
			currentTab = 1;
			showPutianTv.setTextColor(Color.parseColor(""));
			zhiPutianTv.setTextColor(Color.parseColor(""));
			zhiPutianListView.setVisibility(View.GONE);
			if (showPutianList != null && showPutianList.size() > 0) {
				listProgress.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				showPutianListView.setVisibility(View.VISIBLE);
			} else {
				listProgress.setVisibility(View.VISIBLE);
				if (!isShowPutianLoading) {
					isShowPutianLoading = true;
					loadShowPutianPosts();
				}
			}
			break;
		case R.id.zhiputian_layout:
			// Same handling for the questions tab. Once rows are cached, switching back never
			// reloads them.
			currentTab = 2;
			zhiPutianTv.setTextColor(Color.parseColor(""));
			showPutianTv.setTextColor(Color.parseColor(""));
			showPutianListView.setVisibility(View.GONE);
			if (zhiPutianList != null && zhiPutianList.size() > 0) {
				listProgress.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				zhiPutianListView.setVisibility(View.VISIBLE);
			} else {
				listProgress.setVisibility(View.VISIBLE);
				if (!isZhiPutianLoading) {
					isZhiPutianLoading = true;
					loadZhiPutianQuestions();
				}
			}
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging is checked only when scrolling stops. getCount includes the footer row, so with
		// 10 posts the count is 11, and a last visible position of 10 means the footer is on
		// screen, which loads page 2.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getId() == R.id.showputian_lv) {
				// Loading stops for good once the footer text equals NO_MORE.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && !isShowPutianLoading
						&& !footerMoreTv.getText().toString().trim()
								.equals(FooterText.NO_MORE)) { // 滚动到最后一项且底部文字不是“没有更多”时加载下一页
					isShowPutianLoading = true;
					showPutianPage = showPutianPage + 1;
					// The footer layout is made visible again before the task starts, along with
					// its progress bar and loading text.
					footerLayout.setVisibility(View.VISIBLE);
					footerProgress.setVisibility(View.VISIBLE);
					footerMoreTv.setText(FooterText.LOADING);
					new PostListTask().execute();
				}
			} else if (view.getId() == R.id.zhiputian_lv) {
				// Same end-of-list rule for the questions list, using its own flag, footer and
				// page counter.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && !isZhiPutianLoading
						&& !zhiFooterMoreTv.getText().toString().trim()
								.equals(FooterText.NO_MORE)) {
					isZhiPutianLoading = true;
					zhiPutianPage = zhiPutianPage + 1;
					zhiFooterLayout.setVisibility(View.VISIBLE);
					zhiFooterProgress.setVisibility(View.VISIBLE);
					zhiFooterMoreTv.setText(FooterText.LOADING);
					new QuestionListTask().execute();
				}
			}
		}
	}

	/**
	 * Left empty; paging is decided only in onScrollStateChanged.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Uses a raw AsyncTask: doInBackground runs fetchPosts off the main thread with a blocking
	 * post, and onPostExecute hands the parsed result to onPostsResult on the main thread. The
	 * request reads showPutianPage and memberId when it runs, not when the task is created.
	 */
	private class PostListTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			return fetchPosts(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onPostsResult((ResultBO) result);
		}

		/**
		 * Builds the same parameters as loadShowPutianPosts; the response string is passed
		 * directly to ApiHelper.fromJson.
		 */
		protected ResultBO fetchPosts(Object... params) {
			final HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("page", showPutianPage);
			map.put("", 10);
			map.put("member_id", memberId);
			final String token = RequestEncoder.encode(
					ServiceInterface.getMemberPostList, map);
			String data = ApiClient.postSync(token,
					ServiceInterface.getMemberPostList);
			return ApiHelper.fromJson(data, ResultBO.class);
		}

		protected void onPostsResult(ResultBO result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getResultId() == 1) {
					List<ShowPutianMainBO> data = ApiHelper.fromJsonList(
							result.getResultData(),
							new TypeToken<List<ShowPutianMainBO>>() {
							}.getType());
					// A non-empty page is appended after the existing rows; an empty page sets
					// NO_MORE, which stops all further loads for this list.
					if (data != null && data.size() > 0) {
						showPutianList.addAll(data);
						showPutianAdapter.notifyDataSetChanged();
					} else {
						footerProgress.setVisibility(View.GONE);
						footerMoreTv.setText(FooterText.NO_MORE);
						UiUtils.showMessage(ShowPutianPersonalCenterActivity.this,
								"");
					}
				} else if (result.getResultId() == 0) {
					// Result id 0 also ends paging by setting NO_MORE.
					footerProgress.setVisibility(View.GONE);
					footerMoreTv.setText(FooterText.NO_MORE);
					showPutianAdapter.notifyDataSetChanged();
				} else if (result.getResultId() == -10) {
					// Result id -10 opens Login but leaves this activity open.
					UiUtils.showMessage(ShowPutianPersonalCenterActivity.this,
							result.getResultMsg());
					UiUtils.startIntent(ShowPutianPersonalCenterActivity.this,
							new Intent(ShowPutianPersonalCenterActivity.this,
									Login.class));
				}
			} else {
				// A null result ends paging as well, even though showPutianPage has already been
				// raised.
				footerProgress.setVisibility(View.GONE);
				footerMoreTv.setText(FooterText.NO_MORE);
				showPutianAdapter.notifyDataSetChanged();
				UiUtils.showMessage(ShowPutianPersonalCenterActivity.this,
						"网络刚才在开小差，检查后再试吧");
			}
			// Cleared on every path through this method.
			isShowPutianLoading = false;
		}
	}

	/**
	 * Same flow as PostListTask, but it uses the question endpoint, zhiPutianPage, the questions
	 * list and the questions footer.
	 */
	private class QuestionListTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			return fetchQuestions(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onQuestionsResult((ResultBO) result);
		}

		protected ResultBO fetchQuestions(Object... params) {
			final HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("member_id", memberId);
			map.put("page", zhiPutianPage);
			map.put("", 10);
			final String token = RequestEncoder
					.encode(ServiceInterface.getMemberQuestionList, map);
			String data = ApiClient.postSync(token,
					ServiceInterface.getMemberQuestionList);
			return ApiHelper.fromJson(data, ResultBO.class);
		}

		protected void onQuestionsResult(ResultBO result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getResultId() == 1) {
					List<QuestionBO> data = ApiHelper.fromJsonList(
							result.getResultData(),
							new TypeToken<List<QuestionBO>>() {
							}.getType());
					// A non-empty page is appended; an empty one sets NO_MORE on the questions
					// footer.
					if (data != null && data.size() > 0) {
						zhiPutianList.addAll(data);
						zhiPutianAdapter.notifyDataSetChanged();
					} else {
						zhiFooterProgress.setVisibility(View.GONE);
						zhiFooterMoreTv.setText(FooterText.NO_MORE);
						UiUtils.showMessage(ShowPutianPersonalCenterActivity.this,
								"");
					}
				} else if (result.getResultId() == 0) {
					// Result id 0 ends paging for questions.
					zhiFooterProgress.setVisibility(View.GONE);
					zhiFooterMoreTv.setText(FooterText.NO_MORE);
					zhiPutianAdapter.notifyDataSetChanged();
				} else if (result.getResultId() == -10) {
					UiUtils.showMessage(ShowPutianPersonalCenterActivity.this,
							result.getResultMsg());
					UiUtils.startIntent(ShowPutianPersonalCenterActivity.this,
							new Intent(ShowPutianPersonalCenterActivity.this,
									Login.class));
				}
			} else {
				// A null result also sets NO_MORE, so no further question pages load during this
				// visit.
				zhiFooterProgress.setVisibility(View.GONE);
				zhiFooterMoreTv.setText(FooterText.NO_MORE);
				zhiPutianAdapter.notifyDataSetChanged();
				UiUtils.showMessage(ShowPutianPersonalCenterActivity.this,
						"网络刚才在开小差，检查后再试吧");
			}
			// Always cleared here, so later scroll or footer triggers are allowed again while the
			// footer is not NO_MORE.
			isZhiPutianLoading = false;
		}
	}
}
