/*
 * Drives a tabbed post browser inside a support Fragment: four category feeds that send cid 1 to
 * 4, a keyword search panel and a group view, each with its own list view, adapter, post list,
 * page counter, keyword and footer. A first page comes from a loadXxxList method or a
 * pull-to-refresh listener through ApiClient.postAsync. Further pages come from a footer tap or
 * from scrolling to the bottom: these raise the page counter and run a LoadMore AsyncTask that
 * posts synchronously off the main thread and appends the result. Most first-page results pass
 * through filterPosts, which mixes in posts stored on the device according to their send status.
 * On first view creation, resumeUnsentPosts hands status-2 posts back to
 * ShowPutianPostIntentService. The host calls selectTab, resetTab, toggleSearchBar, onCancel and
 * onGroupSelected; the shared state they set, currentTab and isGroupMode, decides which layout is
 * visible and which list the reply and visit counters update.
 */
package com.calmevio.putianapp.activity.showputian;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.fragment.BlogFragmentActivity;
import com.calmevio.putianapp.fragment.FragmentCallback;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.ShowDragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as the click listener for the filter bars and search buttons and as the scroll
 * listener for all six list views, so onClick, onScroll and onScrollStateChanged tell their
 * sources apart by view id. The FragmentCallback overrides further down are the entry points used
 * from outside, and resetTab also calls selectTab itself.
 */
@TargetApi(16)
public class ShowPutianFragmentActivity extends Fragment implements View.OnClickListener,
		AbsListView.OnScrollListener, FragmentCallback {

	/**
	 * Static, so it is shared by every instance and outlives the fragment. The focus and search
	 * item-click handlers store the raw list position here before starting the detail screen; in
	 * group search mode that is one more than the index used into searchPosts.
	 */
	public static int clickedPosition = 0;

	/**
	 * Static hand-off for opening a group: onCreateView opens it whenever it is above 0 and then
	 * puts it back to -1, so a value set before the view exists is opened once, on the next
	 * onCreateView.
	 */
	public static int pendingGroupId = -1;

	/**
	 * The group opened when selectTab receives 5 to 8.
	 */
	public static int defaultGroupId = 0;

	/**
	 * Tag for the Log.e traces in filterPosts and isPostServiceRunning.
	 */
	private String logTag = "ShowPutian";

	/**
	 * Taken from getActivity() at each onCreateView and cast to Activity and FragmentActivity
	 * throughout, so it is null until the first onCreateView and everything that uses it must run
	 * after that.
	 */
	private Context context;

	private View rootView;

	/**
	 * Filled from the default display in onCreateView before bindViews runs, then handed to each
	 * ShowPutianAdapter.
	 */
	private DisplayMetrics displayMetrics;

	/**
	 * Category tab in use, 1 to 4; only selectTab assigns it. It chooses which layout search hides
	 * and restores, which list onPostReplied and onPostVisited update, and which layout onCancel
	 * shows. Tabs 5 to 8 do not change it.
	 */
	private int currentTab = 1;

	private HostCallback hostCallback;

	/**
	 * Focus feed views and state. Its requests send cid 1 and, unlike the other three categories,
	 * no sortId. The other feeds repeat the same set of fields.
	 */
	private LinearLayout focusLayout;
	private LinearLayout focusProgressLayout;
	private RelativeLayout focusNoDataLayout;
	private ShowDragListView focusListView;
	private ShowPutianAdapter focusAdapter;
	private com.c.a.a.d focusHelper;
	/**
	 * The same list object is passed to focusAdapter, and the code only ever changes it in place
	 * with clear and addAll, followed by notifyDataSetChanged.
	 */
	private List<ShowPutianMainBO> focusPosts = new ArrayList<ShowPutianMainBO>();
	private View focusFooter;
	private LinearLayout focusFooterLayout;
	private ProgressBar focusFooterProgress;
	private TextView focusFooterText;
	/**
	 * Sent as the keyword parameter, as an empty string when null or empty. Cleared by selectTab,
	 * onCancel, openGroup and the search-out animation.
	 */
	private String focusKeyword;
	/**
	 * 1-based page that LoadMoreFocusTask requests next. Load-more paths raise it before starting
	 * the task, because fetchPage reads it when the task runs; loadFocusList and a successful
	 * refresh put it back to 1.
	 */
	private int focusPage = 1;

	/**
	 * Knowledge feed, cid 2, with a selectable sort order sent as sortId.
	 */
	private LinearLayout knowledgeLayout;
	private RelativeLayout knowledgeNewPublishLayout;
	private TextView knowledgeNewPublishTv;
	private RelativeLayout knowledgeNewReplyLayout;
	private TextView knowledgeNewReplyTv;
	private RelativeLayout knowledgeHotLayout;
	private TextView knowledgeHotTv;
	private LinearLayout knowledgeProgressLayout;
	private RelativeLayout knowledgeNoDataLayout;
	private ShowDragListView knowledgeListView;
	private ShowPutianAdapter knowledgeAdapter;
	private com.c.a.a.d knowledgeHelper;
	private List<ShowPutianMainBO> knowledgePosts = new ArrayList<ShowPutianMainBO>();
	private View knowledgeFooter;
	private LinearLayout knowledgeFooterLayout;
	private ProgressBar knowledgeFooterProgress;
	private TextView knowledgeFooterText;
	/**
	 * Sort order for the knowledge feed: onClick sets 1 for the new-publish filter, 3 for
	 * new-reply and 2 for hot. It starts at 1, which is why bindViews highlights the new-publish
	 * filter at startup.
	 */
	private int knowledgeSortType = 1;
	private String knowledgeKeyword;
	private int knowledgePage = 1;

	/**
	 * Photograph feed, cid 3, built the same way as the knowledge feed.
	 */
	private LinearLayout photographLayout;
	private RelativeLayout photographNewPublishLayout;
	private TextView photographNewPublishTv;
	private RelativeLayout photographNewReplyLayout;
	private TextView photographNewReplyTv;
	private RelativeLayout photographHotLayout;
	private TextView photographHotTv;
	private LinearLayout photographProgressLayout;
	private RelativeLayout photographNoDataLayout;
	private ShowDragListView photographListView;
	private ShowPutianAdapter photographAdapter;
	private com.c.a.a.d photographHelper;
	private List<ShowPutianMainBO> photographPosts = new ArrayList<ShowPutianMainBO>();
	private View photographFooter;
	private LinearLayout photographFooterLayout;
	private ProgressBar photographFooterProgress;
	private TextView photographFooterText;
	/**
	 * Same mapping as knowledgeSortType: 1 for new-publish, 3 for new-reply, 2 for hot.
	 */
	private int photographSortType = 1;
	private String photographKeyword;
	private int photographPage = 1;

	/**
	 * Food feed, cid 4, built the same way as the knowledge feed.
	 */
	private LinearLayout foodLayout;
	private RelativeLayout foodNewPublishLayout;
	private TextView foodNewPublishTv;
	private RelativeLayout foodNewReplyLayout;
	private TextView foodNewReplyTv;
	private RelativeLayout foodHotLayout;
	private TextView foodHotTv;
	private LinearLayout foodProgressLayout;
	private RelativeLayout foodNoDataLayout;
	private ShowDragListView foodListView;
	private ShowPutianAdapter foodAdapter;
	private com.c.a.a.d foodHelper;
	private List<ShowPutianMainBO> foodPosts = new ArrayList<ShowPutianMainBO>();
	private View foodFooter;
	private LinearLayout foodFooterLayout;
	private ProgressBar foodFooterProgress;
	private TextView foodFooterText;
	private int foodSortType = 1;
	private String foodKeyword;
	private int foodPage = 1;

	/**
	 * Search panel and its result list. Results from getNewsList with cid 0, or from getPostGroup
	 * while isGroupMode is set, land in searchPosts.
	 */
	private LinearLayout searchLayout;
	private EditText searchEditText;
	private ImageView deleteImageView;
	private Button confirmButton;
	private LinearLayout searchResultLayout;
	private LinearLayout searchProgressLayout;
	private RelativeLayout searchNoDataLayout;
	private ShowDragListView searchListView;
	private com.c.a.a.d searchHelper;
	private ShowPutianAdapter searchAdapter;
	/**
	 * Shares searchPosts with searchAdapter. The search load and refresh handlers call setAdapter
	 * on searchListView to switch between the two, and pick this one in group mode.
	 */
	private ShowPutianMainAdapter searchGroupAdapter;
	private List<ShowPutianMainBO> searchPosts = new ArrayList<ShowPutianMainBO>();
	private View searchFooter;
	private LinearLayout searchFooterLayout;
	private ProgressBar searchFooterProgress;
	private TextView searchFooterText;
	/**
	 * Set from the edit text when the confirm button is pressed. Sent as the keyword outside group
	 * mode, and passed to filterPosts in both modes.
	 */
	private String searchKeyword;
	private int searchPage = 1;
	/**
	 * The out animation's listener, set in initAnimations, is what actually hides the search bar
	 * and restores the active layout.
	 */
	private Animation searchInAnimation;
	private Animation searchOutAnimation;

	/**
	 * Group view, loaded from getPostGroup with group_id. Its response carries a list of posts
	 * plus group_info, whose group_name becomes the host title.
	 */
	private LinearLayout groupLayout;
	private LinearLayout groupProgressLayout;
	private RelativeLayout groupNoDataLayout;
	private ShowDragListView groupListView;
	/**
	 * Adapter over groupPosts; a ShowPutianMainAdapter rather than a ShowPutianAdapter.
	 */
	private ShowPutianMainAdapter groupHelper;
	private List<ShowPutianMainBO> groupPosts = new ArrayList<ShowPutianMainBO>();
	private String groupKeyword;
	/**
	 * Set by openGroup and sent as group_id by loadGroupList, the group refresh, LoadMoreGroupTask
	 * and group-mode search. It is also passed to filterPosts, so device-stored posts for that
	 * group are merged in.
	 */
	private int groupId;
	private View groupFooter;
	private LinearLayout groupFooterLayout;
	private ProgressBar groupFooterProgress;
	private TextView groupFooterText;
	/**
	 * 1-based page for LoadMoreGroupTask, reset to 1 by loadGroupList and by a successful group
	 * refresh.
	 */
	private int groupPage = 1;

	// 是否处于专题模式
	private boolean isGroupMode = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// hostCallback is set only when the host is a BlogFragmentActivity. Group loading, group
		// refresh, openGroup and resetTab all call it, so they assume that host.
		if (activity instanceof BlogFragmentActivity) {
			hostCallback = (HostCallback) activity;
		}
		super.onAttach(activity);
	}

	/**
	 * The root view is inflated, bound and loaded only on the first call and then kept in
	 * rootView, so later calls return the same view with its lists intact. Each call still
	 * refreshes context and displayMetrics and may open a pending group.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		displayMetrics = new DisplayMetrics();
		((FragmentActivity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		// Setup runs once per fragment instance. bindViews has to come before loadFocusList
		// because the load uses the focus views it fills.
		if (rootView == null) {
			if (SelectedPhotos.paths != null) {
				SelectedPhotos.paths.clear();
			}
			rootView = inflater.inflate(R.layout.show_putian_tab_layout, null);

			bindViews(rootView);
			initAnimations();
			// Only the focus feed is fetched up front. The other feeds load when selectTab or
			// onCancel shows them with an empty list, or when a filter bar is tapped; the group
			// view loads through openGroup.
			loadFocusList();
			// Runs only on first creation, so posts left at status 2 are handed back to the
			// posting service once per fragment instance.
			resumeUnsentPosts();
		}

		// Opening a group needs the views bound above, so this check sits after setup; resetting
		// to -1 keeps a later onCreateView from reopening the same group.
		if (pendingGroupId > 0) {
			openGroup(pendingGroupId);
			pendingGroupId = -1;
		}

		// The cached root view may still be attached to the container from an earlier
		// onCreateView. Android refuses to add a view that already has a parent, so it is detached
		// first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	/**
	 * Page name for MobclickAgent. onPageStart here and onPageEnd in onPause use the same string
	 * so the two calls pair up.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	/** 绑定控件 **/
	private void bindViews(View v) {
		/** 关注模块 **/
		focusLayout = (LinearLayout) v.findViewById(R.id.focus_layout);
		// Each section is wired in the same pattern: find its views, inflate a separate
		// list_footer, add it as a footer, attach the shared scroll listener and a footer click
		// handler, create the adapter over the section's list, then install a pull-to-refresh
		// listener.
		focusProgressLayout = (LinearLayout) v
				.findViewById(R.id.focus_progress_layout);
		focusNoDataLayout = (RelativeLayout) v
				.findViewById(R.id.focus_no_data_layout);
		focusListView = (ShowDragListView) v.findViewById(R.id.focus_lv);
		// Each list gets its own footer inflated from list_footer, because one view cannot sit in
		// two lists. The footer text doubles as state: FooterText.NO_MORE_TEXT is what stops
		// further page loads.
		focusFooter = LayoutInflater.from(context).inflate(R.layout.list_footer,
				null);
		focusFooterLayout = (LinearLayout) focusFooter
				.findViewById(R.id.list_footer);
		focusFooterProgress = (ProgressBar) focusFooter.findViewById(
				R.id.listview_foot_progress);
		focusFooterText = (TextView) focusFooter
				.findViewById(R.id.listview_foot_more_tv);
		// Added before setAdapter; ListView before API 19 rejects addFooterView once an adapter is
		// set.
		focusListView.addFooterView(focusFooter);
		// Opens the detail screen with the tapped post's id in the data extra. The position is
		// used directly as the index into focusPosts.
		focusListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				Intent intent = new Intent(context,
						com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew.class);
				intent.putExtra("data", focusPosts
						.get(position)
						.getId());
				clickedPosition = position;
				UiUtils.startIntent((Activity) context,
						intent);
			}
		});
		focusListView.setOnScrollListener(this);
		// Tapping the footer loads the next page unless the footer already says there is no more.
		// The counter goes up before the task starts because fetchPage reads focusPage when it
		// runs. Example: after the first page focusPage is 1, a tap makes it 2, and the task
		// requests page 2.
		focusFooterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!focusFooterText.getText().toString().trim()
						.equals(FooterText.NO_MORE_TEXT)) {
					focusPage++;
					focusFooterProgress
							.setVisibility(View.VISIBLE);
					focusFooterText
							.setText(FooterText.LOADING_TEXT);
					new LoadMoreFocusTask().execute();

				}

			}
		});
		focusHelper = new com.c.a.a.d();
		focusAdapter = new ShowPutianAdapter(context,
				focusHelper, focusPosts, displayMetrics);
		// Only the focus adapter gets true as the second argument; the other category and search
		// adapters get false.
		focusAdapter.setFragment(this, true);
		focusListView.setAdapter(focusAdapter);
		// Pull-to-refresh always asks for page 1 and replaces focusPosts only when the response
		// has posts. An empty list or result id 0 shows the failure toast and keeps what was on
		// screen. Unlike the other categories, focus results do not pass through filterPosts.
		ShowDragListView.RefreshListener focusLvRefreshListener = new ShowDragListView.RefreshListener() {
			@Override
			public void onRefresh() {
				// The footer goes back to LOADING_TEXT so load-more works again after an earlier
				// NO_MORE_TEXT.
				focusFooterText.setText(FooterText.LOADING_TEXT);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("cid", 1);
				if (!TextUtils.isEmpty(focusKeyword)) {
					params.put("keyword", focusKeyword);
				} else {
					params.put("keyword", "");
				}
				params.put("page", 1);
				params.put("prePage", 10);
				// The encoded string is what ApiClient posts. The reply is run through
				// RequestEncoder.decode only when it is not empty; an empty reply goes to fromJson
				// unchanged.
				String encryptedParams = RequestEncoder
						.encode(
								ServiceInterface.getNewsList,
								params);
				ApiClient
						.postAsync(
								encryptedParams,
								ServiceInterface.getNewsList,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(
											String result) {
										super.onSuccess(result);
										// Called before parsing so the pull indicator stops
										// whatever the outcome; onFailure does the same.
										focusListView.onRefreshComplete();
										ResultBO ResultBO = ApiHelper
												.fromJson(
														!TextUtils
																.isEmpty(result) ? RequestEncoder
																.decode(result)
																: result,
														ResultBO.class);
										// A null parse result leaves the list unchanged and shows
										// no message.
										if (ResultBO != null) {
											if (ResultBO.getResultId() == 1) {
												List<ShowPutianMainBO> leaders = ApiHelper
														.fromJsonList(
																ResultBO.getResultData(),
																new TypeToken<List<ShowPutianMainBO>>() {
																}.getType());
												if (null != leaders
														&& leaders.size() > 0) {
													// Reset so the next load-more requests page 2.
													focusPage = 1;
													focusPosts.clear();
													focusPosts.addAll(leaders);
													focusAdapter
															.notifyDataSetChanged();
													focusListView
															.setSelection(0);
												} else {
													UiUtils.showMessage(
															context,
															"刷新失败！");
												}
											} else if (ResultBO.getResultId() == 0) {// 未查询到结果
												UiUtils.showMessage(
														context,
														"刷新失败！");
											} else if (ResultBO.getResultId() == -10) {// 未登录或者登陆失效
												// Result -10 shows the server message and starts the
												// Login screen; the list is left as it was.
												UiUtils.showMessage(
														context,
														ResultBO.getResultMsg());
												UiUtils.startIntent(
														(Activity) context,
														new Intent(
																context,
																Login.class));
											}
										}
									}

									@Override
									public void onFailure(
											Throwable arg0,
											String msg) {
										super.onFailure(arg0,
												msg);
										focusListView.onRefreshComplete();
										UiUtils.showMessage(
												context,
												"网络刚才在开小差，检查后再试吧 ");
									}
								});
			}

			// Further pages come from the footer click handler and onScrollStateChanged, not from
			// this callback.
			@Override
			public void onLoadMore() {
			}
		};
		focusListView.setOnRefreshListener(focusLvRefreshListener);

		/** 知识模块 **/
		knowledgeLayout = (LinearLayout) v
				.findViewById(R.id.knowledge_layout);
		knowledgeNewPublishLayout = (RelativeLayout) v
				.findViewById(R.id.knowledge_new_publish_layout);
		knowledgeNewPublishTv = (TextView) v
				.findViewById(R.id.knowledge_new_publish_tv);
		knowledgeNewReplyLayout = (RelativeLayout) v
				.findViewById(R.id.knowledge_new_reply_layout);
		knowledgeNewReplyTv = (TextView) v
				.findViewById(R.id.knowledge_new_reply_tv);
		knowledgeHotLayout = (RelativeLayout) v
				.findViewById(R.id.knowledge_hot_layout);
		knowledgeHotTv = (TextView) v.findViewById(R.id.knowledge_hot_tv);
		// The three filter bars share this fragment's onClick, which tells them apart by id.
		knowledgeHotLayout.setOnClickListener(this);
		knowledgeNewPublishLayout.setOnClickListener(this);
		knowledgeNewReplyLayout.setOnClickListener(this);
		// The initial highlight matches knowledgeSortType's starting value of 1; after that,
		// onClick keeps the bar colours and the sort type in step.
		knowledgeNewPublishLayout
				.setBackgroundResource(R.drawable.filterbar_pre);
		knowledgeNewPublishTv.setTextColor(Color
				.parseColor("#ff5f00"));
		knowledgeProgressLayout = (LinearLayout) v
				.findViewById(R.id.knowledge_progress_layout);
		knowledgeNoDataLayout = (RelativeLayout) v
				.findViewById(R.id.knowledge_no_data_layout);
		knowledgeListView = (ShowDragListView) v
				.findViewById(R.id.knowledge_lv);
		knowledgeFooter = LayoutInflater.from(context).inflate(
				R.layout.list_footer, null);
		knowledgeFooterLayout = (LinearLayout) knowledgeFooter
				.findViewById(R.id.list_footer);
		knowledgeFooterProgress = (ProgressBar) knowledgeFooter
				.findViewById(R.id.listview_foot_progress);
		knowledgeFooterText = (TextView) knowledgeFooter
				.findViewById(R.id.listview_foot_more_tv);
		knowledgeListView.addFooterView(knowledgeFooter);
		knowledgeListView.setOnScrollListener(this);
		knowledgeFooterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!knowledgeFooterText.getText().toString().trim()
						.equals(FooterText.NO_MORE_TEXT)) {
					// Same pre-increment as the focus footer. LoadMoreKnowledgeTask also sends the
					// current knowledgeSortType, so later pages keep the chosen order.
					knowledgePage++;
					knowledgeFooterProgress
							.setVisibility(View.VISIBLE);
					knowledgeFooterText
							.setText(FooterText.LOADING_TEXT);
					new LoadMoreKnowledgeTask().execute();

				}

			}
		});
		knowledgeHelper = new com.c.a.a.d();
		knowledgeAdapter = new ShowPutianAdapter(context,
				knowledgeHelper, knowledgePosts, displayMetrics);
		knowledgeAdapter.setFragment(this, false);
		knowledgeListView.setAdapter(knowledgeAdapter);
		// Knowledge refresh: page 1 with cid 2, the current keyword and sortId. Posts are replaced
		// only when the response has some; otherwise the failure toast is shown and the list
		// stays.
		ShowDragListView.RefreshListener knowledgeLvRefreshListener = new ShowDragListView.RefreshListener() {
			@Override
			public void onRefresh() {
				knowledgeFooterText
						.setText(FooterText.LOADING_TEXT);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("cid", 2);
				if (!TextUtils.isEmpty(knowledgeKeyword)) {
					params.put("keyword", knowledgeKeyword);
				} else {
					params.put("keyword", "");
				}
				params.put("page", 1);
				params.put("prePage", 10);
				// The current sort order goes with the refresh so page 1 matches the selected
				// filter.
				params.put("sortId", knowledgeSortType);
				String encryptedParams = RequestEncoder
						.encode(
								ServiceInterface.getNewsList,
								params);
				ApiClient
						.postAsync(
								encryptedParams,
								ServiceInterface.getNewsList,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(
											String result) {
										super.onSuccess(result);
										knowledgeListView
												.onRefreshComplete();
										ResultBO ResultBO = ApiHelper
												.fromJson(
														!TextUtils
																.isEmpty(result) ? RequestEncoder
																.decode(result)
																: result,
														ResultBO.class);
										if (ResultBO != null) {
											if (ResultBO.getResultId() == 1) {
												List<ShowPutianMainBO> leaders = ApiHelper
														.fromJsonList(
																ResultBO.getResultData(),
																new TypeToken<List<ShowPutianMainBO>>() {
																}.getType());
												if (null != leaders
														&& leaders.size() > 0) {
													knowledgePage = 1;
													knowledgePosts.clear();
													// Refreshed posts are merged with device-stored cid
													// 2 posts outside any group; see filterPosts. Pages
													// appended later by LoadMoreKnowledgeTask skip this
													// merge.
													knowledgePosts.addAll(filterPosts(leaders, 2, 0,
															knowledgeKeyword));
													knowledgeAdapter
															.notifyDataSetChanged();
													knowledgeListView
															.setSelection(0);
												} else {
													UiUtils.showMessage(
															context,
															"刷新失败！");
												}
											} else if (ResultBO.getResultId() == 0) {// 未查询到结果
												UiUtils.showMessage(
														context,
														"刷新失败！");
											} else if (ResultBO.getResultId() == -10) {// 未登录或者登陆失效
												UiUtils.showMessage(
														context,
														ResultBO.getResultMsg());
												UiUtils.startIntent(
														(Activity) context,
														new Intent(
																context,
																Login.class));
											}
										}
									}

									@Override
									public void onFailure(
											Throwable arg0,
											String msg) {
										super.onFailure(arg0,
												msg);
										knowledgeListView
												.onRefreshComplete();
										UiUtils.showMessage(
												context,
												"网络刚才在开小差，检查后再试吧 ");
									}
								});
			}

			@Override
			public void onLoadMore() {
			}
		};
		knowledgeListView
				.setOnRefreshListener(knowledgeLvRefreshListener);

		/** 摄影模块 **/
		photographLayout = (LinearLayout) v
				.findViewById(R.id.photograph_layout);
		photographNewPublishLayout = (RelativeLayout) v
				.findViewById(R.id.photograph_new_publish_layout);
		photographNewPublishTv = (TextView) v
				.findViewById(R.id.photograph_new_publish_tv);
		photographNewReplyLayout = (RelativeLayout) v
				.findViewById(R.id.photograph_new_reply_layout);
		photographNewReplyTv = (TextView) v
				.findViewById(R.id.photograph_new_reply_tv);
		photographHotLayout = (RelativeLayout) v
				.findViewById(R.id.photograph_hot_layout);
		photographHotTv = (TextView) v.findViewById(R.id.photograph_hot_tv);
		photographHotLayout.setOnClickListener(this);
		photographNewPublishLayout.setOnClickListener(this);
		photographNewReplyLayout.setOnClickListener(this);
		// Starts with new-publish highlighted, matching photographSortType's initial 1.
		photographNewPublishLayout
				.setBackgroundResource(R.drawable.filterbar_pre);
		photographNewPublishTv.setTextColor(Color
				.parseColor("#ff5f00"));
		photographProgressLayout = (LinearLayout) v
				.findViewById(R.id.photograph_progress_layout);
		photographNoDataLayout = (RelativeLayout) v
				.findViewById(R.id.photograph_no_data_layout);
		photographListView = (ShowDragListView) v
				.findViewById(R.id.photograph_lv);
		photographFooter = LayoutInflater.from(context).inflate(
				R.layout.list_footer, null);
		photographFooterLayout = (LinearLayout) photographFooter
				.findViewById(R.id.list_footer);
		photographFooterProgress = (ProgressBar) photographFooter
				.findViewById(R.id.listview_foot_progress);
		photographFooterText = (TextView) photographFooter
				.findViewById(R.id.listview_foot_more_tv);
		photographListView.addFooterView(photographFooter);
		photographListView.setOnScrollListener(this);
		photographFooterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!photographFooterText.getText().toString().trim()
						.equals(FooterText.NO_MORE_TEXT)) {
					photographPage++;
					photographFooterProgress
							.setVisibility(View.VISIBLE);
					photographFooterText
							.setText(FooterText.LOADING_TEXT);
					new LoadMorePhotographTask().execute();

				}

			}
		});
		photographHelper = new com.c.a.a.d();
		photographAdapter = new ShowPutianAdapter(context,
				photographHelper, photographPosts, displayMetrics);
		photographAdapter.setFragment(this, false);
		photographListView.setAdapter(photographAdapter);
		// Photograph refresh: page 1 with cid 3 and photographSortType, replacing the list only
		// when posts arrive.
		ShowDragListView.RefreshListener photographLvRefreshListener = new ShowDragListView.RefreshListener() {
			@Override
			public void onRefresh() {
				photographFooterText
						.setText(FooterText.LOADING_TEXT);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("cid", 3);
				if (!TextUtils.isEmpty(photographKeyword)) {
					params.put("keyword", photographKeyword);
				} else {
					params.put("keyword", "");
				}
				params.put("page", 1);
				params.put("prePage", 10);
				params.put("sortId", photographSortType);
				String encryptedParams = RequestEncoder
						.encode(
								ServiceInterface.getNewsList,
								params);
				ApiClient
						.postAsync(
								encryptedParams,
								ServiceInterface.getNewsList,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(
											String result) {
										super.onSuccess(result);
										photographListView
												.onRefreshComplete();
										ResultBO ResultBO = ApiHelper
												.fromJson(
														!TextUtils
																.isEmpty(result) ? RequestEncoder
																.decode(result)
																: result,
														ResultBO.class);
										if (ResultBO != null) {
											if (ResultBO.getResultId() == 1) {
												List<ShowPutianMainBO> leaders = ApiHelper
														.fromJsonList(
																ResultBO.getResultData(),
																new TypeToken<List<ShowPutianMainBO>>() {
																}.getType());
												if (null != leaders
														&& leaders.size() > 0) {
													photographPage = 1;
													photographPosts.clear();
													// Merged with device-stored cid 3 posts that have
													// group_id 0.
													photographPosts.addAll(filterPosts(leaders, 3, 0,
															photographKeyword));
													photographAdapter
															.notifyDataSetChanged();
													photographListView
															.setSelection(0);
												} else {
													UiUtils.showMessage(
															context,
															"刷新失败！");
												}
											} else if (ResultBO.getResultId() == 0) {// 未查询到结果
												UiUtils.showMessage(
														context,
														"刷新失败！");
											} else if (ResultBO.getResultId() == -10) {// 未登录或者登陆失效
												UiUtils.showMessage(
														context,
														ResultBO.getResultMsg());
												UiUtils.startIntent(
														(Activity) context,
														new Intent(
																context,
																Login.class));
											}
										}
									}

									@Override
									public void onFailure(
											Throwable arg0,
											String msg) {
										super.onFailure(arg0,
												msg);
										photographListView
												.onRefreshComplete();
										UiUtils.showMessage(
												context,
												"网络刚才在开小差，检查后再试吧 ");
									}
								});
			}

			@Override
			public void onLoadMore() {
			}
		};
		photographListView
				.setOnRefreshListener(photographLvRefreshListener);

		/** 美食模块 **/
		foodLayout = (LinearLayout) v
				.findViewById(R.id.food_layout);
		foodNewPublishLayout = (RelativeLayout) v
				.findViewById(R.id.food_new_publish_layout);
		foodNewPublishTv = (TextView) v
				.findViewById(R.id.food_new_publish_tv);
		foodNewReplyLayout = (RelativeLayout) v
				.findViewById(R.id.food_new_reply_layout);
		foodNewReplyTv = (TextView) v
				.findViewById(R.id.food_new_reply_tv);
		foodHotLayout = (RelativeLayout) v
				.findViewById(R.id.food_hot_layout);
		foodHotTv = (TextView) v.findViewById(R.id.food_hot_tv);
		foodHotLayout.setOnClickListener(this);
		foodNewPublishLayout.setOnClickListener(this);
		foodNewReplyLayout.setOnClickListener(this);
		// Starts with new-publish highlighted, matching foodSortType's initial 1.
		foodNewPublishLayout
				.setBackgroundResource(R.drawable.filterbar_pre);
		foodNewPublishTv.setTextColor(Color
				.parseColor("#ff5f00"));
		foodProgressLayout = (LinearLayout) v
				.findViewById(R.id.food_progress_layout);
		foodNoDataLayout = (RelativeLayout) v
				.findViewById(R.id.food_no_data_layout);
		foodListView = (ShowDragListView) v
				.findViewById(R.id.food_lv);
		foodFooter = LayoutInflater.from(context).inflate(
				R.layout.list_footer, null);
		foodFooterLayout = (LinearLayout) foodFooter
				.findViewById(R.id.list_footer);
		foodFooterProgress = (ProgressBar) foodFooter
				.findViewById(R.id.listview_foot_progress);
		foodFooterText = (TextView) foodFooter
				.findViewById(R.id.listview_foot_more_tv);
		foodListView.addFooterView(foodFooter);
		foodListView.setOnScrollListener(this);
		foodFooterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!foodFooterText.getText().toString().trim()
						.equals(FooterText.NO_MORE_TEXT)) {
					foodPage++;
					foodFooterProgress.setVisibility(View.VISIBLE);
					foodFooterText.setText(FooterText.LOADING_TEXT);
					new LoadMoreFoodTask().execute();

				}

			}
		});
		foodHelper = new com.c.a.a.d();
		foodAdapter = new ShowPutianAdapter(context,
				foodHelper, foodPosts, displayMetrics);
		foodAdapter.setFragment(this, false);
		foodListView.setAdapter(foodAdapter);
		// Food refresh: page 1 with cid 4 and foodSortType, with the same rule of keeping the old
		// list on empty results.
		ShowDragListView.RefreshListener foodLvRefreshListener = new ShowDragListView.RefreshListener() {
			@Override
			public void onRefresh() {
				foodFooterText.setText(FooterText.LOADING_TEXT);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("cid", 4);
				if (!TextUtils.isEmpty(foodKeyword)) {
					params.put("keyword", foodKeyword);
				} else {
					params.put("keyword", "");
				}
				params.put("page", 1);
				params.put("prePage", 10);
				params.put("sortId", foodSortType);
				String encryptedParams = RequestEncoder
						.encode(
								ServiceInterface.getNewsList,
								params);
				ApiClient
						.postAsync(
								encryptedParams,
								ServiceInterface.getNewsList,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(
											String result) {
										super.onSuccess(result);
										foodListView.onRefreshComplete();
										ResultBO ResultBO = ApiHelper
												.fromJson(
														!TextUtils
																.isEmpty(result) ? RequestEncoder
																.decode(result)
																: result,
														ResultBO.class);
										if (ResultBO != null) {
											if (ResultBO.getResultId() == 1) {
												List<ShowPutianMainBO> leaders = ApiHelper
														.fromJsonList(
																ResultBO.getResultData(),
																new TypeToken<List<ShowPutianMainBO>>() {
																}.getType());
												if (null != leaders
														&& leaders.size() > 0) {
													foodPage = 1;
													foodPosts.clear();
													// Merged with device-stored cid 4 posts that have
													// group_id 0.
													foodPosts.addAll(filterPosts(leaders, 4, 0,
															foodKeyword));
													foodAdapter
															.notifyDataSetChanged();
													foodListView
															.setSelection(0);
												} else {
													UiUtils.showMessage(
															context,
															"刷新失败！");
												}
											} else if (ResultBO.getResultId() == 0) {// 未查询到结果
												UiUtils.showMessage(
														context,
														"刷新失败！");
											} else if (ResultBO.getResultId() == -10) {// 未登录或者登陆失效
												UiUtils.showMessage(
														context,
														ResultBO.getResultMsg());
												UiUtils.startIntent(
														(Activity) context,
														new Intent(
																context,
																Login.class));
											}
										}
									}

									@Override
									public void onFailure(
											Throwable arg0,
											String msg) {
										super.onFailure(arg0,
												msg);
										foodListView.onRefreshComplete();
										UiUtils.showMessage(
												context,
												"网络刚才在开小差，检查后再试吧 ");
									}
								});
			}

			@Override
			public void onLoadMore() {
			}
		};
		foodListView.setOnRefreshListener(foodLvRefreshListener);

		/** 搜索模块 **/
		searchLayout = (LinearLayout) v.findViewById(R.id.search_layout);
		searchEditText = (EditText) v.findViewById(R.id.search_et);
		deleteImageView = (ImageView) v.findViewById(R.id.iv_delete);
		// Both the clear icon and the confirm button are handled in onClick.
		deleteImageView.setOnClickListener(this);
		confirmButton = (Button) v.findViewById(R.id.confirm_btn);
		confirmButton.setOnClickListener(this);
		// Container that takes the place of the current category or group layout while search
		// results are shown.
		searchResultLayout = (LinearLayout) v.findViewById(R.id.search_ll_layout);
		searchProgressLayout = (LinearLayout) v
				.findViewById(R.id.search_ll_progress_layout);
		searchNoDataLayout = (RelativeLayout) v
				.findViewById(R.id.search_ll_no_data_layout);
		searchListView = (ShowDragListView) v
				.findViewById(R.id.search_ll_lv);
		searchFooter = LayoutInflater.from(context).inflate(R.layout.list_footer, null);
		searchFooterLayout = (LinearLayout) searchFooter.findViewById(R.id.list_footer);
		searchFooterProgress = (ProgressBar) searchFooter
				.findViewById(R.id.listview_foot_progress);
		searchFooterText = (TextView) searchFooter
				.findViewById(R.id.listview_foot_more_tv);
		searchListView.addFooterView(searchFooter);
		// In group mode the post index is position - 1; otherwise the position is used as it is.
		// clickedPosition keeps the raw position in both cases.
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0,
					View view, int position, long arg3) {
				Intent intent = new Intent(context,
						com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew.class);
				if (isGroupMode) {
					intent.putExtra("data", searchPosts
						.get(position - 1).getId());
				} else {
					intent.putExtra("data", searchPosts
						.get(position).getId());
				}
				clickedPosition = position;
				UiUtils.startIntent((Activity) context,
						intent);
			}
		});
		searchListView.setOnScrollListener(this);
		searchFooterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!searchFooterText.getText().toString().trim()
						.equals(FooterText.NO_MORE_TEXT)) {
					// Same pre-increment as the other footers. LoadMoreSearchTask picks its
					// endpoint from isGroupMode when it runs.
					searchPage++;
					searchFooterProgress.setVisibility(View.VISIBLE);
					searchFooterText.setText(FooterText.LOADING_TEXT);
					new LoadMoreSearchTask().execute();
				}
			}

		});

		searchHelper = new com.c.a.a.d();
		searchAdapter = new ShowPutianAdapter(context, searchHelper,
				searchPosts, displayMetrics);

		// Both adapters wrap the same searchPosts list, so switching adapters needs no copying.
		searchGroupAdapter = new ShowPutianMainAdapter(context, searchPosts);
		searchAdapter.setFragment(this, false);
		// The non-group adapter is installed first; later loads and refreshes swap adapters
		// according to the mode.
		searchListView.setAdapter(searchAdapter);
		// Refresh repeats the current search from page 1. isGroupMode chooses the endpoint and
		// parameters: getPostGroup with group_id and groupKeyword, or getNewsList with cid 0 and
		// searchKeyword.
		ShowDragListView.RefreshListener searchLvRefreshListener = new ShowDragListView.RefreshListener() {
			@Override
			public void onRefresh() {
				searchFooterText.setText(FooterText.LOADING_TEXT);
				HashMap<String, Object> params = new HashMap<String, Object>();
				ServiceInterface serviceInterface = null;
				if (isGroupMode) {
					serviceInterface = ServiceInterface.getPostGroup;
					params.put("group_id", groupId);
					if (!TextUtils.isEmpty(groupKeyword)) {
						params.put("keyword", groupKeyword);
					} else {
						params.put("keyword", "");
					}
					params.put("page", 1);
					params.put("prePage", 10);
				} else {
					serviceInterface = ServiceInterface.getNewsList;
					params.put("cid", 0);
					if (!TextUtils.isEmpty(searchKeyword)) {
						params.put("keyword", searchKeyword);
					} else {
						params.put("keyword", "");
					}
					params.put("page", 1);
					params.put("prePage", 10);
				}
				String encryptedParams = RequestEncoder
						.encode(serviceInterface,
								params);
				ApiClient.postAsync(
						encryptedParams, serviceInterface,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String result) {
								super.onSuccess(result);
								searchListView.onRefreshComplete();
								ResultBO ResultBO = ApiHelper
										.fromJson(
												!TextUtils
														.isEmpty(result) ? RequestEncoder
														.decode(result)
														: result,
												ResultBO.class);
								if (ResultBO != null) {
									if (ResultBO.getResultId() == 1) {
										// In group mode the data is one ShowPutianMainBO whose
										// list field holds the posts, not a plain list.
										if (isGroupMode) {
											ShowPutianMainBO group = ApiHelper
													.fromJson(
															ResultBO.getResultData(),
															ShowPutianMainBO.class);
											if (group != null) {
												if (null != group.list
														&& group.list
																.size() > 0) {
													searchPage = 1;
													searchListView
															.setVisibility(View.VISIBLE);
													searchPosts.clear();
													// filterPosts gets cid 0 and the current groupId
													// here, with searchKeyword as the match text for
													// pending local posts.
													searchPosts
															.addAll(filterPosts(group.list,
																	0, groupId, searchKeyword));
													// setAdapter both switches to the group adapter and
													// makes the list read searchPosts afresh, so no
													// notifyDataSetChanged is needed.
													searchListView
															.setAdapter(searchGroupAdapter);
													searchListView.setSelection(0);

												} else {
													UiUtils.showMessage(
															context,
															"刷新失败！");
												}
											} else {
												UiUtils.showMessage(
														context,
														"刷新失败！");
											}
										} else {
											List<ShowPutianMainBO> leaders = ApiHelper
													.fromJsonList(
															ResultBO.getResultData(),
															new TypeToken<List<ShowPutianMainBO>>() {
															}.getType());
											if (null != leaders
													&& leaders.size() > 0) {
												searchPage = 1;
												searchPosts.clear();
												searchPosts
														.addAll(filterPosts(leaders,
																0, 0, searchKeyword));
												searchListView
														.setAdapter(searchAdapter);
												searchListView.setSelection(0);
											} else {
												UiUtils.showMessage(
														context,
														"刷新失败！");
											}
										}
									} else if (ResultBO.getResultId() == 0) {// 未查询到结果
										UiUtils.showMessage(
												context,
												"刷新失败！");
									} else if (ResultBO.getResultId() == -10) {// 未登录或者登陆失效
										UiUtils.showMessage(
												context,
												ResultBO.getResultMsg());
										UiUtils.startIntent(
												(Activity) context,
												new Intent(
														context,
														Login.class));
									}
								}
							}

							@Override
							public void onFailure(
									Throwable arg0,
									String msg) {
								super.onFailure(arg0,
										msg);
								searchListView.onRefreshComplete();
								UiUtils.showMessage(
										context,
										"网络刚才在开小差，检查后再试吧 ");
							}
						});
			}

			@Override
			public void onLoadMore() {
			}
		};
		searchListView.setOnRefreshListener(searchLvRefreshListener);

		/** 专题模块 **/
		groupLayout = (LinearLayout) v
				.findViewById(R.id.zhuanti_layout);
		groupProgressLayout = (LinearLayout) v
				.findViewById(R.id.zhuanti_progress_layout);
		groupNoDataLayout = (RelativeLayout) v
				.findViewById(R.id.zhuanti_no_data_layout);
		groupListView = (ShowDragListView) v
				.findViewById(R.id.zhuanti_lv);
		groupFooter = LayoutInflater.from(context).inflate(
				R.layout.list_footer, null);
		groupFooterLayout = (LinearLayout) groupFooter
				.findViewById(R.id.list_footer);
		groupFooterProgress = (ProgressBar) groupFooter
				.findViewById(R.id.listview_foot_progress);
		groupFooterText = (TextView) groupFooter
				.findViewById(R.id.listview_foot_more_tv);
		groupListView.addFooterView(groupFooter);
		groupListView.setOnScrollListener(this);
		groupFooterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!groupFooterText.getText().toString().trim()
						.equals(FooterText.NO_MORE_TEXT)) {
					groupPage++;
					groupFooterProgress
							.setVisibility(View.VISIBLE);
					groupFooterText
							.setText(FooterText.LOADING_TEXT);
					new LoadMoreGroupTask().execute();

				}

			}
		});
		// groupHelper is the adapter here; it receives this fragment through the one-argument
		// setFragment.
		groupHelper = new ShowPutianMainAdapter(context, groupPosts);
		groupHelper.setFragment(this);
		groupListView.setAdapter(groupHelper);
		// Group refresh mirrors loadGroupList from page 1 but keeps the old list on empty results.
		// It also resets the host title: group_info's group_name when present, otherwise an empty
		// title for missing info, result 0, a null parse or a network failure; result -10 leaves
		// the title alone.
		ShowDragListView.RefreshListener groupLvRefreshListener = new ShowDragListView.RefreshListener() {
			@Override
			public void onRefresh() {
				groupFooterText
						.setText(FooterText.LOADING_TEXT);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("group_id", groupId);
				if (!TextUtils.isEmpty(groupKeyword)) {
					params.put("keyword", groupKeyword);
				} else {
					params.put("keyword", "");
				}
				params.put("page", 1);
				params.put("prePage", 10);
				String encryptedParams = RequestEncoder
						.encode(
								ServiceInterface.getPostGroup,
								params);
				ApiClient
						.postAsync(
								encryptedParams,
								ServiceInterface.getPostGroup,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(
											String result) {
										groupListView
												.onRefreshComplete();
										super.onSuccess(result);
										ResultBO ResultBO = ApiHelper
												.fromJson(
														!TextUtils
																.isEmpty(result) ? RequestEncoder
																.decode(result)
																: result,
														ResultBO.class);
										if (ResultBO != null) {
											if (ResultBO.getResultId() == 1) {
												ShowPutianMainBO group = ApiHelper
														.fromJson(
																ResultBO.getResultData(),
																ShowPutianMainBO.class);
												if (group != null) {
													if (null != group.list
															&& group.list
																	.size() > 0) {
														// Reset to 1 so LoadMoreGroupTask continues from
														// page 2.
														groupPage = 1;
														groupPosts.clear();
														groupPosts
																.addAll(filterPosts(group.list,
																		0, groupId, groupKeyword));
														groupHelper
																.notifyDataSetChanged();
														groupListView
																.setSelection(0);
													} else {
														UiUtils.showMessage(
																context,
																"刷新失败！");
													}
													// The title is updated even when the post list was
													// empty, as long as the group object parsed.
													if (group.group_info != null) {
														hostCallback
																.setTitle(group.group_info.group_name);
													} else {
														hostCallback
																.setTitle("");
													}
												} else {
													// A group object that fails to parse clears the
													// title as well.
													hostCallback.setTitle("");
													UiUtils.showMessage(
															context,
															"刷新失败！");
												}
											} else if (ResultBO.getResultId() == 0) {// 未查询到结果
												hostCallback.setTitle("");
												UiUtils.showMessage(
														context,
														"刷新失败！");
											} else if (ResultBO.getResultId() == -10) {// 未登录或者登陆失效
												UiUtils.showMessage(
														context,
														ResultBO.getResultMsg());
												UiUtils.startIntent(
														(Activity) context,
														new Intent(
																context,
																Login.class));
											}
										} else {
											hostCallback.setTitle("");
										}
									}

									@Override
									public void onFailure(
											Throwable arg0,
											String msg) {
										super.onFailure(arg0,
												msg);
										groupListView
												.onRefreshComplete();
										UiUtils.showMessage(
												context,
												"网络刚才在开小差，检查后再试吧");
										// A network failure clears the title as well as showing
										// the toast.
										hostCallback.setTitle("");
									}
								});
			}

			@Override
			public void onLoadMore() {
			}
		};
		groupListView
				.setOnRefreshListener(groupLvRefreshListener);
	}

	/**
	 * Called once from onCreateView. Only the out animation has work to do when it ends;
	 * toggleSearchBar starts the in animation and nothing follows it.
	 */
	private void initAnimations() {
		searchInAnimation = AnimationUtils.loadAnimation(context,
				R.anim.push_top_in);
		searchOutAnimation = AnimationUtils.loadAnimation(context, R.anim.push_top_out);
		searchOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// The bar is hidden only after the slide-out ends; setting it GONE earlier would cut
			// the animation short.
			@Override
			public void onAnimationEnd(Animation animation) {
				searchEditText.setText("");
				searchLayout.setVisibility(View.GONE);
				UiUtils.hideKeyboard(searchEditText);
				// Every keyword is cleared, groupKeyword included, so later load-more and refresh
				// requests for the lists go out unfiltered.
				focusKeyword = "";
				knowledgeKeyword = "";
				photographKeyword = "";
				foodKeyword = "";
				groupKeyword = "";
				// Restores whichever view confirm_btn hid: the group layout in group mode,
				// otherwise the layout for currentTab. The lists are not reloaded, so they show
				// what they held before the search.
				if (isGroupMode) {
					groupLayout.setVisibility(View.VISIBLE);
					searchResultLayout.setVisibility(View.GONE);
				} else if (currentTab == 1) {
					focusLayout.setVisibility(View.VISIBLE);
					searchResultLayout.setVisibility(View.GONE);
				} else if (currentTab == 2) {
					knowledgeLayout.setVisibility(View.VISIBLE);
					searchResultLayout.setVisibility(View.GONE);
				} else if (currentTab == 3) {
					photographLayout.setVisibility(View.VISIBLE);
					searchResultLayout.setVisibility(View.GONE);
				} else if (currentTab == 4) {
					foodLayout.setVisibility(View.VISIBLE);
					searchResultLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/** 加载关注列表 **/
	private void loadFocusList() {
		// Fetches page 1 for first display: list and no-data views hidden, progress shown. On
		// success the list is shown only when posts arrived; an empty list shows the no-data
		// layout and a fixed toast, result 0 shows the server's message, and a null parse or
		// network failure shows the no-data layout.
		focusPage = 1;
		// The footer goes back to LOADING_TEXT so load-more is possible again after an earlier
		// NO_MORE_TEXT.
		focusFooterText.setText(FooterText.LOADING_TEXT);
		focusNoDataLayout.setVisibility(View.GONE);
		focusListView.setVisibility(View.GONE);
		focusProgressLayout.setVisibility(View.VISIBLE);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cid", 1);
		if (!TextUtils.isEmpty(focusKeyword)) {
			params.put("keyword", focusKeyword);
		} else {
			params.put("keyword", "");
		}
		params.put("page", focusPage);
		params.put("prePage", 10);
		String encryptedParams = RequestEncoder
				.encode(ServiceInterface.getNewsList,
						params);
		ApiClient.postAsync(encryptedParams,
				ServiceInterface.getNewsList,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						// Progress is hidden first, whatever parsing then yields.
						focusProgressLayout
								.setVisibility(View.GONE);
						ResultBO ResultBO = ApiHelper
								.fromJson(
										!TextUtils
												.isEmpty(result) ? RequestEncoder
												.decode(result)
												: result,
										ResultBO.class);
						if (ResultBO != null) {
							if (ResultBO.getResultId() == 1) {
								List<ShowPutianMainBO> leaders = ApiHelper
										.fromJsonList(
												ResultBO.getResultData(),
												new TypeToken<List<ShowPutianMainBO>>() {
												}.getType());
								if (null != leaders
										&& leaders.size() > 0) {
									focusListView
											.setVisibility(View.VISIBLE);
									focusPosts.clear();
									focusPosts.addAll(leaders);
									focusAdapter
											.notifyDataSetChanged();
									focusListView
											.setSelection(0);
								} else {
									focusNoDataLayout
											.setVisibility(View.VISIBLE);
									UiUtils.showMessage(
											context,
											"暂无数据");
								}
							} else if (ResultBO.getResultId() == 0) {// 未查询到结果
								// Result 0 uses the server's own message, while an empty list gets
								// the fixed no-data toast.
								focusNoDataLayout
										.setVisibility(View.VISIBLE);
								UiUtils.showMessage(
										context,
										ResultBO.getResultMsg());
							} else if (ResultBO.getResultId() == -10) {// 未登录或者登陆失效
								UiUtils.showMessage(
										context,
										ResultBO.getResultMsg());
								UiUtils.startIntent(
										(Activity) context,
										new Intent(
												context,
												Login.class));
							}
						} else {
							// A null parse result gives no toast, only the no-data layout.
							focusNoDataLayout
									.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(Throwable arg0,
							String msg) {
						super.onFailure(arg0, msg);
						UiUtils.showMessage(context,
								"网络刚才在开小差，检查后再试吧 ");
						focusProgressLayout
								.setVisibility(View.GONE);
						focusNoDataLayout
								.setVisibility(View.VISIBLE);
					}
				});
	}

	/** 加载知识列表 **/
	private void loadKnowledgeList() {
		// Same flow as loadFocusList with cid 2, the current sortId and a filterPosts merge. The
		// filter bars call it, so a change of sort order restarts at page 1 with the new order.
		knowledgePage = 1;
		knowledgeFooterText.setText(FooterText.LOADING_TEXT);
		knowledgeNoDataLayout.setVisibility(View.GONE);
		knowledgeListView.setVisibility(View.GONE);
		knowledgeProgressLayout.setVisibility(View.VISIBLE);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cid", 2);
		if (!TextUtils.isEmpty(knowledgeKeyword)) {
			params.put("keyword", knowledgeKeyword);
		} else {
			params.put("keyword", "");
		}
		params.put("page", knowledgePage);
		params.put("prePage", 10);
		params.put("sortId", knowledgeSortType);
		String encryptedParams = RequestEncoder
				.encode(ServiceInterface.getNewsList,
						params);
		ApiClient.postAsync(encryptedParams,
				ServiceInterface.getNewsList,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						knowledgeProgressLayout
								.setVisibility(View.GONE);
						// Also ends a running pull-refresh indicator when this load finishes.
						knowledgeListView.onRefreshComplete();
						ResultBO ResultBO = ApiHelper
								.fromJson(
										!TextUtils
												.isEmpty(result) ? RequestEncoder
												.decode(result)
												: result,
										ResultBO.class);
						if (ResultBO != null) {
							if (ResultBO.getResultId() == 1) {
								List<ShowPutianMainBO> leaders = ApiHelper
										.fromJsonList(
												ResultBO.getResultData(),
												new TypeToken<List<ShowPutianMainBO>>() {
												}.getType());
								if (null != leaders
										&& leaders.size() > 0) {
									knowledgeListView
											.setVisibility(View.VISIBLE);
									knowledgePosts.clear();
									knowledgePosts.addAll(filterPosts(leaders, 2, 0,
											knowledgeKeyword));
									knowledgeAdapter
											.notifyDataSetChanged();
									knowledgeListView
											.setSelection(0);
								} else {
									knowledgeNoDataLayout
											.setVisibility(View.VISIBLE);
									UiUtils.showMessage(
											context,
											"暂无数据");
								}
							} else if (ResultBO.getResultId() == 0) {// 未查询到结果
								knowledgeNoDataLayout
										.setVisibility(View.VISIBLE);
								UiUtils.showMessage(
										context,
										ResultBO.getResultMsg());
							} else if (ResultBO.getResultId() == -10) {// 未登录或者登陆失效
								UiUtils.showMessage(
										context,
										ResultBO.getResultMsg());
								UiUtils.startIntent(
										(Activity) context,
										new Intent(
												context,
												Login.class));
							}
						} else {
							knowledgeNoDataLayout
									.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(Throwable arg0,
							String msg) {
						super.onFailure(arg0, msg);
						UiUtils.showMessage(context,
								"网络刚才在开小差，检查后再试吧 ");
						knowledgeProgressLayout
								.setVisibility(View.GONE);
						knowledgeNoDataLayout
								.setVisibility(View.VISIBLE);
					}
				});
	}

	/** 加载摄影列表 **/
	private void loadPhotographList() {
		// Same flow as loadKnowledgeList with cid 3 and photographSortType.
		photographPage = 1;
		photographFooterText.setText(FooterText.LOADING_TEXT);
		photographNoDataLayout.setVisibility(View.GONE);
		photographListView.setVisibility(View.GONE);
		photographProgressLayout.setVisibility(View.VISIBLE);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cid", 3);
		if (!TextUtils.isEmpty(photographKeyword)) {
			params.put("keyword", photographKeyword);
		} else {
			params.put("keyword", "");
		}
		params.put("page", photographPage);
		params.put("prePage", 10);
		params.put("sortId", photographSortType);
		String encryptedParams = RequestEncoder
				.encode(ServiceInterface.getNewsList,
						params);
		ApiClient.postAsync(encryptedParams,
				ServiceInterface.getNewsList,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						photographProgressLayout
								.setVisibility(View.GONE);
						ResultBO ResultBO = ApiHelper
								.fromJson(
										!TextUtils
												.isEmpty(result) ? RequestEncoder
												.decode(result)
												: result,
										ResultBO.class);
						if (ResultBO != null) {
							if (ResultBO.getResultId() == 1) {
								List<ShowPutianMainBO> leaders = ApiHelper
										.fromJsonList(
												ResultBO.getResultData(),
												new TypeToken<List<ShowPutianMainBO>>() {
												}.getType());
								if (null != leaders
										&& leaders.size() > 0) {
									photographListView
											.setVisibility(View.VISIBLE);
									photographPosts.clear();
									photographPosts.addAll(filterPosts(leaders, 3, 0,
											photographKeyword));
									photographAdapter
											.notifyDataSetChanged();
									photographListView
											.setSelection(0);
								} else {
									photographNoDataLayout
											.setVisibility(View.VISIBLE);
									UiUtils.showMessage(
											context,
											"暂无数据");
								}
							} else if (ResultBO.getResultId() == 0) {// 未查询到结果
								photographNoDataLayout
										.setVisibility(View.VISIBLE);
								UiUtils.showMessage(
										context,
										ResultBO.getResultMsg());
							} else if (ResultBO.getResultId() == -10) {// 未登录或者登陆失效
								UiUtils.showMessage(
										context,
										ResultBO.getResultMsg());
								UiUtils.startIntent(
										(Activity) context,
										new Intent(
												context,
												Login.class));
							}
						} else {
							photographNoDataLayout
									.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(Throwable arg0,
							String msg) {
						super.onFailure(arg0, msg);
						UiUtils.showMessage(context,
								"网络刚才在开小差，检查后再试吧 ");
						photographProgressLayout
								.setVisibility(View.GONE);
						photographNoDataLayout
								.setVisibility(View.VISIBLE);
					}
				});
	}

	/** 加载美食列表 **/
	private void loadFoodList() {
		// Same flow as loadKnowledgeList with cid 4 and foodSortType.
		foodPage = 1;
		foodFooterText.setText(FooterText.LOADING_TEXT);
		foodNoDataLayout.setVisibility(View.GONE);
		foodListView.setVisibility(View.GONE);
		foodProgressLayout.setVisibility(View.VISIBLE);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cid", 4);
		if (!TextUtils.isEmpty(foodKeyword)) {
			params.put("keyword", foodKeyword);
		} else {
			params.put("keyword", "");
		}
		params.put("page", foodPage);
		params.put("prePage", 10);
		params.put("sortId", foodSortType);
		String encryptedParams = RequestEncoder
				.encode(ServiceInterface.getNewsList,
						params);
		ApiClient.postAsync(encryptedParams,
				ServiceInterface.getNewsList,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						foodProgressLayout
								.setVisibility(View.GONE);
						ResultBO ResultBO = ApiHelper
								.fromJson(
										!TextUtils
												.isEmpty(result) ? RequestEncoder
												.decode(result)
												: result,
										ResultBO.class);
						if (ResultBO != null) {
							if (ResultBO.getResultId() == 1) {
								List<ShowPutianMainBO> leaders = ApiHelper
										.fromJsonList(
												ResultBO.getResultData(),
												new TypeToken<List<ShowPutianMainBO>>() {
												}.getType());
								if (null != leaders
										&& leaders.size() > 0) {
									foodListView
											.setVisibility(View.VISIBLE);
									foodPosts.clear();
									foodPosts.addAll(filterPosts(leaders, 4, 0,
											foodKeyword));
									foodAdapter
											.notifyDataSetChanged();
									foodListView
											.setSelection(0);
								} else {
									foodNoDataLayout
											.setVisibility(View.VISIBLE);
									UiUtils.showMessage(
											context,
											"暂无数据");
								}
							} else if (ResultBO.getResultId() == 0) {// 未查询到结果
								foodNoDataLayout
										.setVisibility(View.VISIBLE);
								UiUtils.showMessage(
										context,
										ResultBO.getResultMsg());
							} else if (ResultBO.getResultId() == -10) {// 未登录或者登陆失效
								UiUtils.showMessage(
										context,
										ResultBO.getResultMsg());
								UiUtils.startIntent(
										(Activity) context,
										new Intent(
												context,
												Login.class));
							}
						} else {
							foodNoDataLayout
									.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(Throwable arg0,
							String msg) {
						super.onFailure(arg0, msg);
						UiUtils.showMessage(context,
								"网络刚才在开小差，检查后再试吧 ");
						foodProgressLayout
								.setVisibility(View.GONE);
						foodNoDataLayout
								.setVisibility(View.VISIBLE);
					}
				});
	}

	/** 加载专题列表 **/
	private void loadGroupList() {
		// Loads page 1 of the group in groupId through getPostGroup. Besides filling the list it
		// drives the host title: group_info's group_name, or an empty title for every failure
		// except result -10.
		groupPage = 1;
		groupFooterText.setText(FooterText.LOADING_TEXT);
		groupNoDataLayout.setVisibility(View.GONE);
		groupListView.setVisibility(View.GONE);
		groupProgressLayout.setVisibility(View.VISIBLE);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Read from the field, so openGroup must store the id before calling this method.
		params.put("group_id", groupId);
		if (!TextUtils.isEmpty(groupKeyword)) {
			params.put("keyword", groupKeyword);
		} else {
			params.put("keyword", "");
		}
		params.put("page", groupPage);
		params.put("prePage", 10);
		String encryptedParams = RequestEncoder
				.encode(ServiceInterface.getPostGroup,
						params);
		ApiClient.postAsync(encryptedParams,
				ServiceInterface.getPostGroup,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						groupProgressLayout
								.setVisibility(View.GONE);
						ResultBO ResultBO = ApiHelper
								.fromJson(
										!TextUtils
												.isEmpty(result) ? RequestEncoder
												.decode(result)
												: result,
										ResultBO.class);
						if (ResultBO != null) {
							if (ResultBO.getResultId() == 1) {
								// The data field is one ShowPutianMainBO, with the posts in its
								// list field and the group details in group_info.
								ShowPutianMainBO group = ApiHelper
										.fromJson(
												ResultBO.getResultData(),
												ShowPutianMainBO.class);
								if (group != null) {
									if (null != group.list
											&& group.list
													.size() > 0) {
										groupListView
												.setVisibility(View.VISIBLE);
										groupPosts.clear();
										// Device-stored posts are matched by group_id only,
										// whatever their cid; groupKeyword filters the pending
										// ones.
										groupPosts
												.addAll(filterPosts(group.list, 0, groupId, groupKeyword));
										groupHelper
												.notifyDataSetChanged();
										groupListView
												.setSelection(0);
									} else {
										groupNoDataLayout
												.setVisibility(View.VISIBLE);
										UiUtils.showMessage(
												context,
												"暂无数据");
									}
									// The title follows group_info even when the post list was
									// empty.
									if (group.group_info != null) {
										hostCallback
												.setTitle(group.group_info.group_name);
									} else {
										hostCallback.setTitle("");
									}
								} else {
									hostCallback.setTitle("");
									groupNoDataLayout
											.setVisibility(View.VISIBLE);
									UiUtils.showMessage(
											context,
											"暂无数据");
								}
							} else if (ResultBO.getResultId() == 0) {// 未查询到结果
								hostCallback.setTitle("");
								groupNoDataLayout
										.setVisibility(View.VISIBLE);
								UiUtils.showMessage(
										context,
										ResultBO.getResultMsg());
							} else if (ResultBO.getResultId() == -10) {// 未登录或者登陆失效
								UiUtils.showMessage(
										context,
										ResultBO.getResultMsg());
								UiUtils.startIntent(
										(Activity) context,
										new Intent(
												context,
												Login.class));
							}
						} else {
							hostCallback.setTitle("");
							groupNoDataLayout
									.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(Throwable arg0,
							String msg) {
						super.onFailure(arg0, msg);
						UiUtils.showMessage(context,
								"网络刚才在开小差，检查后再试吧 ");
						hostCallback.setTitle("");
						groupProgressLayout
								.setVisibility(View.GONE);
						groupNoDataLayout
								.setVisibility(View.VISIBLE);
					}
				});
	}

	/** 加载搜索结果 **/
	private void loadSearchResults() {
		// First page of a search. The mode is read here to build the request and read again in
		// onSuccess to choose how to parse, and each branch installs its own adapter on
		// searchListView.
		searchPage = 1;
		searchFooterText.setText(FooterText.LOADING_TEXT);
		searchNoDataLayout.setVisibility(View.GONE);
		searchListView.setVisibility(View.GONE);
		searchProgressLayout.setVisibility(View.VISIBLE);
		HashMap<String, Object> params = new HashMap<String, Object>();
		ServiceInterface serviceInterface = null;
		// In group mode the search is the group request with groupKeyword, which confirm_btn set
		// from the same edit text as searchKeyword.
		if (isGroupMode) {
			serviceInterface = ServiceInterface.getPostGroup;
			params.put("group_id", groupId);
			if (!TextUtils.isEmpty(groupKeyword)) {
				params.put("keyword", groupKeyword);
			} else {
				params.put("keyword", "");
			}
			params.put("page", searchPage);
			params.put("prePage", 10);
		} else {
			serviceInterface = ServiceInterface.getNewsList;
			params.put("cid", 0);
			if (!TextUtils.isEmpty(searchKeyword)) {
				params.put("keyword", searchKeyword);
			} else {
				params.put("keyword", "");
			}
			params.put("page", searchPage);
			params.put("prePage", 10);
		}
		String encryptedParams = RequestEncoder
				.encode(serviceInterface, params);
		ApiClient.postAsync(encryptedParams, serviceInterface,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						searchProgressLayout.setVisibility(View.GONE);
						ResultBO ResultBO = ApiHelper
								.fromJson(
										!TextUtils
												.isEmpty(result) ? RequestEncoder
												.decode(result)
												: result,
										ResultBO.class);
						if (ResultBO != null) {
							if (ResultBO.getResultId() == 1) {
								// The mode is read again here, when the reply arrives.
								if (isGroupMode) {
									ShowPutianMainBO group = ApiHelper
											.fromJson(
													ResultBO.getResultData(),
													ShowPutianMainBO.class);
									if (group != null) {
										if (null != group.list
												&& group.list
														.size() > 0) {
											searchListView
													.setVisibility(View.VISIBLE);
											searchPosts.clear();
											searchPosts
													.addAll(filterPosts(group.list,
															0, groupId, searchKeyword));
											searchListView
													.setAdapter(searchGroupAdapter);
											searchListView.setSelection(0);

										} else {
											searchNoDataLayout
													.setVisibility(View.VISIBLE);
											UiUtils.showMessage(
													context,
													"暂无数据");
										}
									} else {
										searchNoDataLayout
												.setVisibility(View.VISIBLE);
										UiUtils.showMessage(
												context,
												"暂无数据");
									}
								} else {
									List<ShowPutianMainBO> leaders = ApiHelper
											.fromJsonList(
													ResultBO.getResultData(),
													new TypeToken<List<ShowPutianMainBO>>() {
													}.getType());
									if (null != leaders
											&& leaders.size() > 0) {
										searchListView
												.setVisibility(View.VISIBLE);
										searchPosts.clear();
										searchPosts
												.addAll(filterPosts(leaders, 0, 0, searchKeyword));
										// The non-group adapter is put back, since an earlier
										// group-mode search may have left the group adapter
										// installed.
										searchListView
												.setAdapter(searchAdapter);
										searchListView.setSelection(0);
									} else {
										searchNoDataLayout
												.setVisibility(View.VISIBLE);
										UiUtils.showMessage(
												context,
												"暂无数据");
									}
								}
							} else if (ResultBO.getResultId() == 0) {// 未查询到结果
								searchNoDataLayout
										.setVisibility(View.VISIBLE);
								UiUtils.showMessage(
										context,
										ResultBO.getResultMsg());
							} else if (ResultBO.getResultId() == -10) {// 未登录或者登陆失效
								UiUtils.showMessage(
										context,
										ResultBO.getResultMsg());
								UiUtils.startIntent(
										(Activity) context,
										new Intent(
												context,
												Login.class));
							}
						} else {
							searchNoDataLayout.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(Throwable arg0,
							String msg) {
						super.onFailure(arg0, msg);
						UiUtils.showMessage(context,
								"网络刚才在开小差，检查后再试吧 ");
						searchProgressLayout.setVisibility(View.GONE);
						searchNoDataLayout.setVisibility(View.VISIBLE);
					}
				});
	}

	private void mergePostLists(List<ShowPutianMainBO> target,
			List<ShowPutianMainBO> source) {
	}

	/**
	 * Merges a server page with posts stored on the device, using each local post's send status.
	 * It returns null for a null input. It returns the server list itself, with no merging, while
	 * App.skipLocalMerge is set. Otherwise it returns a new list, so the input list is never
	 * changed.
	 */
	private List<ShowPutianMainBO> filterPosts(List<ShowPutianMainBO> posts, int cid,
			int groupId, String keyword) {
		if (posts == null) return null;

		// With the flag set, the caller's own list comes back, so callers cannot count on getting
		// a separate copy.
		if (App.skipLocalMerge) return posts;

		// The copy starts as the whole server page; local posts are then inserted into it.
		List<ShowPutianMainBO> fusedPosts = new ArrayList<ShowPutianMainBO>();

		fusedPosts.addAll(posts);

		// 先根据分类和专题加载对应的所有本地数据
		List<ShowPutianMainBO> localPosts = null;

		// Chooses which stored posts to consider. Example: loadKnowledgeList passes cid 2 and
		// groupId 0, giving the condition cid='2' and group_id=0; a plain search passes cid 0 and
		// groupId 0, giving group_id=0 across all categories; any nonzero groupId uses group_id
		// alone and ignores cid.
		if (groupId == 0) {
			if (cid == 0) {
				localPosts = App.database.c(ShowPutianMainBO.class, "group_id=0");
			} else {
				localPosts = App.database.c(
						ShowPutianMainBO.class, "cid='" + cid + "' and group_id=0");
			}
		} else {
			localPosts = App.database
					.c(ShowPutianMainBO.class, "group_id='" + groupId
							+ "'");
		}

		Log.e(logTag, "cid=" + cid + ";group_id=" + groupId + ";数据库保存的数据条数：" + localPosts.size());

		if (localPosts != null && localPosts.size() != 0) {
			for (ShowPutianMainBO localPost : localPosts) {
				if (localPost != null) {
					// Each stored post is handled by its send status; statuses other than 1 to 4
					// are skipped.
					switch (localPost.getSendStatus()) {
					case 1: // 待发送
						// 超时且后台服务未运行时，改为状态2并放在最前面
						if ((int) System.currentTimeMillis() - localPost.getPostTime() > 150000
								&& !isPostServiceRunning(context)) {
							localPost.setSendStatus(2);
							App.database.a(localPost,
									"seq='" + localPost.getSeq() + "'");
							fusedPosts.add(0, localPost);
							Log.e(logTag, "后台发送超时，导致发送失败");
						} else {
							// 将待发送的放在第一条非置顶和非热门的普通帖子前面，如果是搜索结果
							// 需要判断关键字是否匹配
							Log.e(logTag, "专题id=" + localPost.getGroup_id());
							// Otherwise the post goes just before the first ordinary server post:
							// type 0 or 1, no top or hot rating, and status not 2 or 4. Example:
							// for [top, hot, A, B] with A and B ordinary, it goes to index 2,
							// before A. If no item qualifies it is not added.
							for (int i = 0; i < fusedPosts.size(); i++) {
								ShowPutianMainBO item = fusedPosts.get(i);
								if ((item.getType() != 1 && item.getType() != 0)
										|| "top".equals(item.getNewsTopRating())
										|| "hot".equals(item.getNewsTopRating())
										|| "top|hot".equals(item.getNewsTopRating())
										|| item.getSendStatus() == 2
										|| item.getSendStatus() == 4) {
									Log.e(logTag, "没找到普通帖子,Type=" + item.getType());
									continue;
								}
								Log.e(logTag, "找到普通帖子下标=" + i + ";Type=" + item.getType());
								// With a keyword, the pending post is kept only when its title
								// contains it; either way the loop stops at the first ordinary
								// post, so at most one insertion happens.
								if (TextUtils.isEmpty(keyword)
										|| localPost.getTitle().contains(keyword)) {
									fusedPosts.add(i, localPost);
								}
								break;
							}
						}
						break;
					case 2:
						// Status 2 and 4 posts go to index 0, so each later one lands in front of
						// the earlier ones. Example: stored [X, Y], both status 2, with server
						// page [S1, S2] gives [Y, X, S1, S2]. Any keyword keeps them out.
						if (TextUtils.isEmpty(keyword)) {
							fusedPosts.add(0, localPost);
						}
						break;
					// Status 3 posts never reach the returned list.
					case 3:
						App.database.a(
								ShowPutianMainBO.class, "seq='" + localPost.getSeq() + "'"); // 删除本地记录
						break;
					case 4:
						if (TextUtils.isEmpty(keyword)) {
							fusedPosts.add(0, localPost);
						}
						break;
					}
				}
			}
		}

		return fusedPosts;
	}

	/**
	 * Looks for ShowPutianPostIntentService by its fully qualified class name among the services
	 * ActivityManager reports as running.
	 */
	private boolean isPostServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Integer.MAX_VALUE asks for as many running services as the system will report; the first
		// name match returns true.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.calmevio.putianapp.activity.showputian.ShowPutianPostIntentService".equals(service.service.getClassName())) {
				Log.e(logTag, "isServiceRunning=true");
				return true;
			}
		}

		Log.e(logTag, "isServiceRunning=false");
		return false;
	}

	/**
	 * Called once, when the view is first built. Every stored post with status 2 is set back to
	 * status 1, passed to App.database.c, and sent in its own startService call with the post in
	 * the info extra. filterPosts then places it among ordinary posts as pending until the 150000
	 * threshold passes with the service stopped.
	 */
	private void resumeUnsentPosts() {
		List<ShowPutianMainBO> pendingPosts = App.database.c(ShowPutianMainBO.class, "sendStatus=2");

		for (ShowPutianMainBO post : pendingPosts) {
			post.setSendStatus(1); // 待发送
			App.database.c(post);

			Intent intent = new Intent(context, ShowPutianPostIntentService.class);
			intent.putExtra("info", post);
			context.startService(intent);
		}
	}

	/**
	 * One scroll listener serves all six lists, so the view id picks the ShowDragListView whose
	 * firstVisibleItem is updated.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view.getId() == R.id.focus_lv) {
			focusListView.firstVisibleItem = firstVisibleItem;
		} else if (view.getId() == R.id.knowledge_lv) {
			knowledgeListView.firstVisibleItem = firstVisibleItem;
		} else if (view.getId() == R.id.photograph_lv) {
			photographListView.firstVisibleItem = firstVisibleItem;
		} else if (view.getId() == R.id.food_lv) {
			foodListView.firstVisibleItem = firstVisibleItem;
		} else if (view.getId() == R.id.zhuanti_lv) {
			groupListView.firstVisibleItem = firstVisibleItem;
		} else if (view.getId() == R.id.search_ll_lv) {
			searchListView.firstVisibleItem = firstVisibleItem;
		}
	}

	/**
	 * Loads the next page when a list comes to rest with its last item, the footer, on screen and
	 * the footer does not read NO_MORE_TEXT. getCount includes the footer, so the check passes
	 * when lastVisiblePosition equals getCount() - 1; with a count of 11 that is position 10.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// Flings and drags are ignored; only the idle state can start a load.
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			if (view.getId() == R.id.focus_lv) {
				if (view.getLastVisiblePosition() == (view
						.getCount() - 1)) {
					// 滚动到了底部
					if (!focusFooterText.getText().toString().trim()
							.equals(FooterText.NO_MORE_TEXT)) {

						// Same pre-increment rule as the footer tap: the task reads focusPage when
						// it runs.
						focusPage++;
						focusFooterLayout.setVisibility(View.VISIBLE);
						focusFooterProgress
								.setVisibility(View.VISIBLE);
						focusFooterText
								.setText(FooterText.LOADING_TEXT);

						new LoadMoreFocusTask().execute();
					}
				}
			} else if (view.getId() == R.id.knowledge_lv) {
				if (view.getLastVisiblePosition() == (view
						.getCount() - 1)) {
					// 滚动到了底部
					if (!knowledgeFooterText
							.getText()
							.toString()
							.trim()
							.equals(FooterText.NO_MORE_TEXT)) {

						// Same check and pre-increment for knowledge; the task adds the current
						// sort order.
						knowledgePage++;
						knowledgeFooterLayout
								.setVisibility(View.VISIBLE);
						knowledgeFooterProgress
								.setVisibility(View.VISIBLE);
						knowledgeFooterText
								.setText(FooterText.LOADING_TEXT);

						new LoadMoreKnowledgeTask().execute();
					}
				}
			} else if (view.getId() == R.id.photograph_lv) {
				if (view.getLastVisiblePosition() == (view
						.getCount() - 1)) {
					// 滚动到了底部
					if (!photographFooterText
							.getText()
							.toString()
							.trim()
							.equals(FooterText.NO_MORE_TEXT)) {

						photographPage++;
						photographFooterLayout
								.setVisibility(View.VISIBLE);
						photographFooterProgress
								.setVisibility(View.VISIBLE);
						photographFooterText
								.setText(FooterText.LOADING_TEXT);

						new LoadMorePhotographTask().execute();
					}
				}
			} else if (view.getId() == R.id.food_lv) {
				if (view.getLastVisiblePosition() == (view
						.getCount() - 1)) {
					// 滚动到了底部
					if (!foodFooterText
							.getText()
							.toString()
							.trim()
							.equals(FooterText.NO_MORE_TEXT)) {

						foodPage++;
						foodFooterLayout
								.setVisibility(View.VISIBLE);
						foodFooterProgress
								.setVisibility(View.VISIBLE);
						foodFooterText
								.setText(FooterText.LOADING_TEXT);

						new LoadMoreFoodTask().execute();
					}
				}
			} else if (view.getId() == R.id.zhuanti_lv) {
				if (view.getLastVisiblePosition() == (view
						.getCount() - 1)) {
					// 滚动到了底部
					if (!groupFooterText.getText().toString().trim()
							.equals(FooterText.NO_MORE_TEXT)) {

						groupPage++;
						groupFooterLayout.setVisibility(View.VISIBLE);
						groupFooterProgress
								.setVisibility(View.VISIBLE);
						groupFooterText
								.setText(FooterText.LOADING_TEXT);

						new LoadMoreGroupTask().execute();
					}
				}
			} else if (view.getId() == R.id.search_ll_lv) {
				if (view.getLastVisiblePosition() == (view
						.getCount() - 1)) {
					// 滚动到了底部
					if (!searchFooterText.getText().toString().trim()
							.equals(FooterText.NO_MORE_TEXT)) {

						// Search paging uses searchPage in both modes, group searches included.
						searchPage++;
						searchFooterLayout.setVisibility(View.VISIBLE);
						searchFooterProgress
								.setVisibility(View.VISIBLE);
						searchFooterText
								.setText(FooterText.LOADING_TEXT);
						new LoadMoreSearchTask().execute();
					}
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the text is cleared; the bar stays open and nothing reloads.
		case R.id.iv_delete:
			searchEditText.setText("");
			break;
		// Confirm takes the edit text as the keyword. In group mode it is also copied to
		// groupKeyword, which the group search request sends.
		case R.id.confirm_btn:
			searchKeyword = searchEditText.getText().toString();
			// An empty keyword only prompts; the visible layout does not change.
			if (TextUtils.isEmpty(searchKeyword)) {
				UiUtils.showMessage(context, "请输入关键字");
			} else {
				UiUtils.hideKeyboard(searchEditText);
				if (isGroupMode) {
					groupKeyword = searchEditText.getText().toString();
					groupLayout.setVisibility(View.GONE);
					searchResultLayout.setVisibility(View.VISIBLE);
				} else if (currentTab == 1) {
					focusLayout.setVisibility(View.GONE);
					searchResultLayout.setVisibility(View.VISIBLE);
				} else if (currentTab == 2) {
					knowledgeLayout.setVisibility(View.GONE);
					searchResultLayout.setVisibility(View.VISIBLE);
				} else if (currentTab == 3) {
					photographLayout.setVisibility(View.GONE);
					searchResultLayout.setVisibility(View.VISIBLE);
				} else if (currentTab == 4) {
					foodLayout.setVisibility(View.GONE);
					searchResultLayout.setVisibility(View.VISIBLE);
				}
				// Runs after the layout swap so the result panel is on screen while its progress
				// view shows.
				loadSearchResults();
			}
			break;
		// Each filter bar highlights itself with filterbar_pre and #ff5f00 text, resets the other
		// two to filterbar_nor and #333333, stores its sort value and reloads page 1. New-publish
		// stores 1, new-reply 3 and hot 2.
		case R.id.knowledge_new_publish_layout:
			knowledgeNewPublishLayout
					.setBackgroundResource(R.drawable.filterbar_pre);
			knowledgeNewReplyLayout
					.setBackgroundResource(R.drawable.filterbar_nor);
			knowledgeHotLayout
					.setBackgroundResource(R.drawable.filterbar_nor);
			knowledgeNewPublishTv.setTextColor(Color
					.parseColor("#ff5f00"));
			knowledgeNewReplyTv.setTextColor(Color
					.parseColor("#333333"));
			knowledgeHotTv.setTextColor(Color.parseColor("#333333"));
			knowledgeSortType = 1;
			loadKnowledgeList();
			break;
		case R.id.knowledge_new_reply_layout:
			knowledgeNewPublishLayout
					.setBackgroundResource(R.drawable.filterbar_nor);
			knowledgeNewReplyLayout
					.setBackgroundResource(R.drawable.filterbar_pre);
			knowledgeHotLayout
					.setBackgroundResource(R.drawable.filterbar_nor);
			knowledgeNewPublishTv.setTextColor(Color
					.parseColor("#333333"));
			knowledgeNewReplyTv.setTextColor(Color
					.parseColor("#ff5f00"));
			knowledgeHotTv.setTextColor(Color.parseColor("#333333"));
			knowledgeSortType = 3;
			loadKnowledgeList();
			break;
		case R.id.knowledge_hot_layout:
			knowledgeNewPublishLayout
					.setBackgroundResource(R.drawable.filterbar_nor);
			knowledgeNewReplyLayout
					.setBackgroundResource(R.drawable.filterbar_nor);
			knowledgeHotLayout
					.setBackgroundResource(R.drawable.filterbar_pre);
			knowledgeNewPublishTv.setTextColor(Color
					.parseColor("#333333"));
			knowledgeNewReplyTv.setTextColor(Color
					.parseColor("#333333"));
			knowledgeHotTv.setTextColor(Color
					.parseColor("#ff5f00"));
			knowledgeSortType = 2;
			loadKnowledgeList();
			break;
		case R.id.photograph_new_publish_layout:
			photographNewPublishLayout
					.setBackgroundResource(R.drawable.filterbar_pre);
			photographNewReplyLayout
					.setBackgroundResource(R.drawable.filterbar_nor);
			photographHotLayout
					.setBackgroundResource(R.drawable.filterbar_nor);
			photographNewPublishTv.setTextColor(Color
					.parseColor("#ff5f00"));
			photographNewReplyTv.setTextColor(Color
					.parseColor("#333333"));
			photographHotTv.setTextColor(Color
					.parseColor("#333333"));
			// The photograph bars follow the same highlight-and-reload pattern; new-publish stores
			// 1 here.
			photographSortType = 1;
			loadPhotographList();
			break;
		case R.id.photograph_new_reply_layout:
			photographNewPublishLayout
					.setBackgroundResource(R.drawable.filterbar_nor);
			photographNewReplyLayout
					.setBackgroundResource(R.drawable.filterbar_pre);
			photographHotLayout
					.setBackgroundResource(R.drawable.filterbar_nor);
			photographNewPublishTv.setTextColor(Color
					.parseColor("#333333"));
			photographNewReplyTv.setTextColor(Color
					.parseColor("#ff5f00"));
			photographHotTv.setTextColor(Color
					.parseColor("#333333"));
			photographSortType = 3;
			loadPhotographList();
			break;
		case R.id.photograph_hot_layout:
			photographNewPublishLayout
					.setBackgroundResource(R.drawable.filterbar_nor);
			photographNewReplyLayout
					.setBackgroundResource(R.drawable.filterbar_nor);
			photographHotLayout
					.setBackgroundResource(R.drawable.filterbar_pre);
			photographNewPublishTv.setTextColor(Color
					.parseColor("#333333"));
			photographNewReplyTv.setTextColor(Color
					.parseColor("#333333"));
			photographHotTv
					.setTextColor(Color.parseColor("#ff5f00"));
			photographSortType = 2;
			loadPhotographList();
			break;
		case R.id.food_new_publish_layout:
			foodNewPublishLayout
					.setBackgroundResource(R.drawable.filterbar_pre);
			foodNewReplyLayout
					.setBackgroundResource(R.drawable.filterbar_nor);
			foodHotLayout
					.setBackgroundResource(R.drawable.filterbar_nor);
			foodNewPublishTv.setTextColor(Color
					.parseColor("#ff5f00"));
			foodNewReplyTv.setTextColor(Color
					.parseColor("#333333"));
			foodHotTv.setTextColor(Color
					.parseColor("#333333"));
			// The food bars follow the same pattern: new-publish 1, new-reply 3, hot 2.
			foodSortType = 1;
			loadFoodList();
			break;
		case R.id.food_new_reply_layout:
			foodNewPublishLayout
					.setBackgroundResource(R.drawable.filterbar_nor);
			foodNewReplyLayout
					.setBackgroundResource(R.drawable.filterbar_pre);
			foodHotLayout
					.setBackgroundResource(R.drawable.filterbar_nor);
			foodNewPublishTv.setTextColor(Color
					.parseColor("#333333"));
			foodNewReplyTv.setTextColor(Color
					.parseColor("#ff5f00"));
			foodHotTv.setTextColor(Color
					.parseColor("#333333"));
			foodSortType = 3;
			loadFoodList();
			break;
		case R.id.food_hot_layout:
			foodNewPublishLayout
					.setBackgroundResource(R.drawable.filterbar_nor);
			foodNewReplyLayout
					.setBackgroundResource(R.drawable.filterbar_nor);
			foodHotLayout
					.setBackgroundResource(R.drawable.filterbar_pre);
			foodNewPublishTv.setTextColor(Color
					.parseColor("#333333"));
			foodNewReplyTv.setTextColor(Color
					.parseColor("#333333"));
			foodHotTv
					.setTextColor(Color.parseColor("#ff5f00"));
			foodSortType = 2;
			loadFoodList();
			break;
		}
	}

	/**
	 * Switches to group mode and shows groupId's posts in the group layout, hiding every category
	 * layout, the search bar and the search results. Called from onCreateView for pendingGroupId,
	 * from selectTab for tabs 5 to 8, and from onGroupSelected.
	 */
	public void openGroup(int groupId) {
		// Set first, so every path that reads it, such as search, load-more and refresh, uses the
		// group endpoint from here on.
		isGroupMode = true;
		// The host is told before anything changes on screen; onGroupOpened follows once the
		// request has started.
		hostCallback.onGroupLoading();

		focusKeyword = "";
		knowledgeKeyword = "";
		photographKeyword = "";
		foodKeyword = "";
		groupKeyword = "";

		searchEditText.setText("");
		groupFooterText.setText(FooterText.LOADING_TEXT);
		searchLayout.setVisibility(View.GONE);
		focusLayout.setVisibility(View.GONE);
		knowledgeLayout.setVisibility(View.GONE);
		photographLayout.setVisibility(View.GONE);
		foodLayout.setVisibility(View.GONE);
		groupLayout.setVisibility(View.VISIBLE);
		searchResultLayout.setVisibility(View.GONE);
		// Stored before loadGroupList, which reads the field to build its request.
		this.groupId = groupId;

		// Cleared so the adapter holds nothing from the previous group while the new one loads.
		groupPosts.clear();
		loadGroupList();
		// The request is asynchronous, so this runs before the reply arrives and before the title
		// is set.
		hostCallback.onGroupOpened(groupId);
	}

	/**
	 * App.tabIndex decides what happens. Values 1 to 4 clear that category's list so selectTab
	 * reloads it, and the host is told of the tab. Values 5 to 8 clear the group list and the
	 * matching category list, then open the default group without telling the host. Example:
	 * tabIndex 6 clears groupPosts and knowledgePosts; currentTab stays as it was, so knowledge
	 * reloads only when selectTab(2) or onCancel shows it.
	 */
	@Override
	public void resetTab(String content) {
		// tabIndex goes back to 0 in each handled branch, so a second call without a new value
		// only closes the search bar.
		if (App.tabIndex == 1) {
			focusPosts.clear();
			App.tabIndex = 0;
			// The list is cleared first so that selectTab sees it empty and reloads it.
			selectTab(1);
			hostCallback.onTabSelected(1);
		} else if (App.tabIndex == 2) {
			knowledgePosts.clear();
			App.tabIndex = 0;
			selectTab(2);
			hostCallback.onTabSelected(2);
		} else if (App.tabIndex == 3) {
			photographPosts.clear();
			App.tabIndex = 0;
			selectTab(3);
			hostCallback.onTabSelected(3);
		} else if (App.tabIndex == 4) {
			foodPosts.clear();
			App.tabIndex = 0;
			selectTab(4);
			hostCallback.onTabSelected(4);
		} else if (App.tabIndex == 5) {
			groupPosts.clear();
			focusPosts.clear();
			App.tabIndex = 0;
			selectTab(5);
		} else if (App.tabIndex == 6) {
			groupPosts.clear();
			knowledgePosts.clear();
			App.tabIndex = 0;
			selectTab(6);
		} else if (App.tabIndex == 7) {
			groupPosts.clear();
			photographPosts.clear();
			App.tabIndex = 0;
			selectTab(7);
		} else if (App.tabIndex == 8) {
			groupPosts.clear();
			foodPosts.clear();
			App.tabIndex = 0;
			selectTab(8);
		}

		// The bar is closed directly, without the out animation, so that listener's keyword
		// clearing and layout restore do not run here.
		searchEditText.setText("");
		searchLayout.setVisibility(View.GONE);
		UiUtils.hideKeyboard(searchEditText);
	}

	/**
	 * Updates the tapped post in place. App.addedReplyCount is added to the reply count and then zeroed, so
	 * the same amount is never added twice. The visit count goes up by 1. Positions past the list
	 * end are ignored.
	 */
	@Override
	public void onPostReplied(int position) {
		//增加评论数量
		if(isGroupMode){
			// Only an upper bound is checked, and only the list for the current mode or tab is
			// touched; searchPosts is never changed here. Example: with addedReplyCount 2, a post
			// with 5 replies and 10 visits ends with 7 replies and 11 visits, and addedReplyCount
			// becomes 0.
			if((null!=groupPosts&&position<groupPosts.size())){
				groupPosts.get(position).setReplyCount(groupPosts.get(position)
						.getReplyCount()+App.addedReplyCount);
				App.addedReplyCount = 0;
				groupPosts.get(position).setVisitNum(groupPosts.get(position)
						.getVisitNum()+1);
				groupHelper
				.notifyDataSetChanged();
			}
		}else {
			// Outside group mode, currentTab picks the list, and the index is the position passed
			// in, checked against that list's size.
			if(currentTab == 1){
				if((null!=focusPosts&&position<focusPosts.size())){
					focusPosts.get(position).setReplyCount(focusPosts.get(position).getReplyCount()+App.addedReplyCount);
					App.addedReplyCount = 0;
					focusPosts.get(position).setVisitNum(focusPosts.get(position).getVisitNum()+1);
					focusAdapter.notifyDataSetChanged();
				}
			} else if(currentTab == 2){
				if((null!=knowledgePosts&&position<knowledgePosts.size())){
					knowledgePosts.get(position).setReplyCount(knowledgePosts.get(position).getReplyCount()+App.addedReplyCount);
					App.addedReplyCount = 0;
					knowledgePosts.get(position).setVisitNum(knowledgePosts.get(position).getVisitNum()+1);
					knowledgeAdapter.notifyDataSetChanged();
				}
			} else if(currentTab == 3){
				if((null!=photographPosts&&position<photographPosts.size())){
					photographPosts.get(position).setReplyCount(photographPosts.get(position).getReplyCount()+App.addedReplyCount);
					App.addedReplyCount = 0;
					photographPosts.get(position).setVisitNum(photographPosts.get(position).getVisitNum()+1);
					photographAdapter.notifyDataSetChanged();
				}
			} else if(currentTab == 4){
				if((null!=foodPosts&&position<foodPosts.size())){
					foodPosts.get(position).setReplyCount(foodPosts.get(position).getReplyCount()+App.addedReplyCount);
					App.addedReplyCount = 0;
					foodPosts.get(position).setVisitNum(foodPosts.get(position).getVisitNum()+1);
					foodAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Same list choice as onPostReplied, but only the visit count goes up by one;
	 * App.addedReplyCount is left alone.
	 */
	@Override
	public void onPostVisited(int position) {
		if(isGroupMode){
			if((null!=groupPosts&&position<groupPosts.size())){
				groupPosts.get(position)
				.setVisitNum(groupPosts.get(position)
						.getVisitNum()+1);
				groupHelper
				.notifyDataSetChanged();
			}
		}else {
			if(currentTab == 1){
				if((null!=focusPosts&&position<focusPosts.size())){
					focusPosts.get(position)
					.setVisitNum(focusPosts.get(position).getVisitNum()+1);
					focusAdapter.notifyDataSetChanged();
				}
			} else if(currentTab == 2){
				if((null!=knowledgePosts&&position<knowledgePosts.size())){
					knowledgePosts.get(position)
					.setVisitNum(knowledgePosts.get(position).getVisitNum()+1);
					knowledgeAdapter.notifyDataSetChanged();
				}
			} else if(currentTab == 3){
				if((null!=photographPosts&&position<photographPosts.size())){
					photographPosts.get(position)
					.setVisitNum(photographPosts.get(position).getVisitNum()+1);
					photographAdapter.notifyDataSetChanged();
				}
			} else if(currentTab == 4){
				if((null!=foodPosts&&position<foodPosts.size())){
					foodPosts.get(position)
					.setVisitNum(foodPosts.get(position).getVisitNum()+1);
					foodAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Clears the category keywords and closes the search bar. For tabs 1 to 4 it records the tab
	 * in currentTab, shows that category and loads it only if its list is empty. It neither hides
	 * groupLayout nor clears isGroupMode; onCancel is what leaves group mode. Values outside 1 to
	 * 8 only do the clearing.
	 */
	@Override
	public void selectTab(int tab) {
		// groupKeyword is not cleared here; openGroup clears it for tabs 5 to 8.
		focusKeyword = "";
		knowledgeKeyword = "";
		photographKeyword = "";
		foodKeyword = "";
		searchEditText.setText("");
		UiUtils.hideKeyboard(searchEditText);
		searchLayout.setVisibility(View.GONE);
		if (tab == 1) {
			currentTab = tab;
			focusLayout.setVisibility(View.VISIBLE);
			knowledgeLayout.setVisibility(View.GONE);
			photographLayout.setVisibility(View.GONE);
			foodLayout.setVisibility(View.GONE);
			searchResultLayout.setVisibility(View.GONE);
			//二次加载数据
			if (focusPosts != null && focusPosts.size() == 0) loadFocusList();
		} else if (tab == 2) {
			currentTab = tab;
			focusLayout.setVisibility(View.GONE);
			knowledgeLayout.setVisibility(View.VISIBLE);
			photographLayout.setVisibility(View.GONE);
			foodLayout.setVisibility(View.GONE);
			searchResultLayout.setVisibility(View.GONE);
			if (knowledgePosts != null && knowledgePosts.size() == 0) loadKnowledgeList();
		} else if (tab == 3) {
			currentTab = tab;
			focusLayout.setVisibility(View.GONE);
			knowledgeLayout.setVisibility(View.GONE);
			photographLayout.setVisibility(View.VISIBLE);
			foodLayout.setVisibility(View.GONE);
			searchResultLayout.setVisibility(View.GONE);
			if (photographPosts != null && photographPosts.size() == 0) loadPhotographList();
		} else if (tab == 4) {
			currentTab = tab;
			focusLayout.setVisibility(View.GONE);
			knowledgeLayout.setVisibility(View.GONE);
			photographLayout.setVisibility(View.GONE);
			foodLayout.setVisibility(View.VISIBLE);
			searchResultLayout.setVisibility(View.GONE);
			if (foodPosts != null && foodPosts.size() == 0) loadFoodList();
		} else if (tab == 5 || tab == 6 || tab == 7 || tab == 8) {
			// Values 5 to 8 all open the default group. The tab-specific part is handled in
			// resetTab.
			openGroup(defaultGroupId);
		}
	}

	/**
	 * Opening makes the bar visible before animating so the slide-in is drawn, then focuses the
	 * edit text and raises the keyboard. Closing only starts the out animation; its listener hides
	 * the bar when it ends, so the bar still reads VISIBLE until then.
	 */
	@Override
	public void toggleSearchBar() {
		if (searchLayout.getVisibility() == View.GONE) {
			searchLayout.setVisibility(View.VISIBLE);
			searchLayout.startAnimation(searchInAnimation);
			searchEditText.requestFocus();
			UiUtils.toggleKeyboardIfActive(context);
		} else {
			searchLayout.startAnimation(searchOutAnimation);
		}
	}

	/**
	 * Leaves group mode and shows the layout for currentTab, loading it if its list is empty. The
	 * four category keywords and the search text are cleared; groupPosts and groupId are kept.
	 */
	@Override
	public void onCancel() {
		isGroupMode = false;
		focusKeyword = "";
		knowledgeKeyword = "";
		photographKeyword = "";
		foodKeyword = "";
		searchEditText.setText("");
		searchLayout.setVisibility(View.GONE);
		if (currentTab == 1) {
			focusLayout.setVisibility(View.VISIBLE);
			knowledgeLayout.setVisibility(View.GONE);
			photographLayout.setVisibility(View.GONE);
			foodLayout.setVisibility(View.GONE);
			groupLayout.setVisibility(View.GONE);
			searchResultLayout.setVisibility(View.GONE);
			if (focusPosts != null && focusPosts.size() == 0) loadFocusList();
		} else if (currentTab == 2) {
			focusLayout.setVisibility(View.GONE);
			knowledgeLayout.setVisibility(View.VISIBLE);
			photographLayout.setVisibility(View.GONE);
			foodLayout.setVisibility(View.GONE);
			groupLayout.setVisibility(View.GONE);
			searchResultLayout.setVisibility(View.GONE);
			if (knowledgePosts != null && knowledgePosts.size() == 0) loadKnowledgeList();
		} else if (currentTab == 3) {
			focusLayout.setVisibility(View.GONE);
			knowledgeLayout.setVisibility(View.GONE);
			photographLayout.setVisibility(View.VISIBLE);
			foodLayout.setVisibility(View.GONE);
			groupLayout.setVisibility(View.GONE);
			searchResultLayout.setVisibility(View.GONE);
			if (photographPosts != null && photographPosts.size() == 0) loadPhotographList();
		} else if (currentTab == 4) {
			focusLayout.setVisibility(View.GONE);
			knowledgeLayout.setVisibility(View.GONE);
			photographLayout.setVisibility(View.GONE);
			foodLayout.setVisibility(View.VISIBLE);
			groupLayout.setVisibility(View.GONE);
			searchResultLayout.setVisibility(View.GONE);
			if (foodPosts != null && foodPosts.size() == 0) loadFoodList();
		} else {
			// Falls back to the focus feed when currentTab holds a value outside 1 to 4.
			focusLayout.setVisibility(View.VISIBLE);
			knowledgeLayout.setVisibility(View.GONE);
			photographLayout.setVisibility(View.GONE);
			foodLayout.setVisibility(View.GONE);
			groupLayout.setVisibility(View.GONE);
			searchResultLayout.setVisibility(View.GONE);
			if (focusPosts != null && focusPosts.size() == 0) loadFocusList();
		}
	}

	@Override
	public void onGroupSelected(int groupId) {
		openGroup(groupId);
	}

	/**
	 * Appends the next search page. fetchPage runs in doInBackground off the main thread and uses
	 * the blocking ApiClient.postSync; handlePage runs in onPostExecute on the main thread, where
	 * views and lists can be touched. The raw AsyncTask type makes params an Object array and the
	 * result an Object, cast back to ResultBO.
	 */
	private class LoadMoreSearchTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return fetchPage(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handlePage((ResultBO) result);
		}

		/**
		 * Reads isGroupMode, groupId, the keywords and searchPage at the moment it runs, so
		 * searchPage must be raised before execute is called.
		 */
		protected ResultBO fetchPage(Object... params) {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			ServiceInterface serviceInterface = null;
			if (isGroupMode) {
				serviceInterface = ServiceInterface.getPostGroup;
				paramsMap.put("group_id", groupId);
				if (!TextUtils.isEmpty(groupKeyword)) {
					paramsMap.put("keyword", groupKeyword);
				} else {
					paramsMap.put("keyword", "");
				}
				paramsMap.put("page", searchPage);
				paramsMap.put("prePage", 10);
			} else {
				serviceInterface = ServiceInterface.getNewsList;
				paramsMap.put("cid", 0);
				if (!TextUtils.isEmpty(searchKeyword)) {
					paramsMap.put("keyword", searchKeyword);
				} else {
					paramsMap.put("keyword", "");
				}
				paramsMap.put("page", searchPage);
				paramsMap.put("prePage", 10);
			}
			String encryptedParams = RequestEncoder
					.encode(serviceInterface, paramsMap);

			String rsp = ApiClient.postSync(encryptedParams,
					serviceInterface);
			return ApiHelper.fromJson(!TextUtils.isEmpty(rsp) ? RequestEncoder
					.decode(rsp) : rsp, ResultBO.class);
		}

		protected void handlePage(ResultBO result) {
			// Calls AsyncTask's own onPostExecute, which does nothing in AsyncTask itself.
			super.onPostExecute(result);
			if (result != null) {
				if (result.getResultId() == 1) {
					if (isGroupMode) {
						ShowPutianMainBO group = ApiHelper
								.fromJson(
										result.getResultData(),
										ShowPutianMainBO.class);
						if (group != null) {
							if (null != group.list
									&& group.list.size() > 0) {
								// Appended pages skip filterPosts, so local posts are merged only
								// into the first page.
								searchPosts
										.addAll(group.list);
								searchGroupAdapter.notifyDataSetChanged();
							} else {
								UiUtils.showMessage(context, "暂无数据");
							}
						} else {
							UiUtils.showMessage(context, "暂无数据");
						}
					} else {
						List<ShowPutianMainBO> leaders = ApiHelper
								.fromJsonList(
										result.getResultData(),
										new TypeToken<List<ShowPutianMainBO>>() {
										}.getType());
						if (null != leaders && leaders.size() > 0) {
							searchPosts
									.addAll(leaders);
							searchAdapter
									.notifyDataSetChanged();
						} else {
							UiUtils.showMessage(context, "暂无数据");
						}
					}
				} else if (result.getResultId() == 0) {// 未查询到结果
					// Result 0 ends paging: NO_MORE_TEXT makes both the footer tap and the scroll
					// check skip further loads until a load or refresh sets the footer back to
					// LOADING_TEXT.
					searchFooterProgress.setVisibility(View.GONE);
					searchFooterText.setText(FooterText.NO_MORE_TEXT);
				} else if (result.getResultId() == -10) {// 未登录或者登陆失效
					UiUtils.showMessage(context,
							result.getResultMsg());
					UiUtils.startIntent((Activity) context, new Intent(context,
							Login.class));
				}
			} else {
				// A null result, from a failed request or an unparsable reply, also ends paging
				// for this list.
				searchFooterProgress.setVisibility(View.GONE);
				searchFooterText.setText(FooterText.NO_MORE_TEXT);
				UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧 ");
			}
		}
	}

	/**
	 * Same structure as LoadMoreSearchTask for the group list, always on getPostGroup with
	 * groupId, groupKeyword and groupPage. It does not change the host title.
	 */
	private class LoadMoreGroupTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return fetchPage(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handlePage((ResultBO) result);
		}

		protected ResultBO fetchPage(Object... params) {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("group_id", groupId);
			if (!TextUtils.isEmpty(groupKeyword)) {
				paramsMap.put("keyword", groupKeyword);
			} else {
				paramsMap.put("keyword", "");
			}
			paramsMap.put("page", groupPage);
			paramsMap.put("prePage", 10);
			String encryptedParams = RequestEncoder
					.encode(ServiceInterface.getPostGroup,
							paramsMap);

			String rsp = ApiClient.postSync(encryptedParams,
					ServiceInterface.getPostGroup);
			return ApiHelper.fromJson(!TextUtils.isEmpty(rsp) ? RequestEncoder
					.decode(rsp) : rsp, ResultBO.class);
		}

		/**
		 * Group paging stops on result 0 or on a null result by setting NO_MORE_TEXT and hiding
		 * the footer progress.
		 */
		protected void handlePage(ResultBO result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getResultId() == 1) {
					ShowPutianMainBO group = ApiHelper
							.fromJson(result.getResultData(),
									ShowPutianMainBO.class);
					if (group != null) {
						if (null != group.list
								&& group.list.size() > 0) {
							// Pages are appended as received, without filterPosts.
							groupPosts
									.addAll(group.list);
							groupHelper
									.notifyDataSetChanged();
						} else {
							UiUtils.showMessage(context, "暂无数据");
						}
					} else {
						UiUtils.showMessage(context, "暂无数据");
					}
				} else if (result.getResultId() == 0) {// 未查询到结果
					groupFooterProgress.setVisibility(View.GONE);
					groupFooterText
							.setText(FooterText.NO_MORE_TEXT);
					groupHelper.notifyDataSetChanged();
				} else if (result.getResultId() == -10) {// 未登录或者登陆失效
					UiUtils.showMessage(context,
							result.getResultMsg());
					UiUtils.startIntent((Activity) context, new Intent(context,
							Login.class));
				}
			} else {
				groupFooterProgress.setVisibility(View.GONE);
				groupFooterText.setText(FooterText.NO_MORE_TEXT);
				groupHelper.notifyDataSetChanged();
				UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧 ");
			}
		}
	}

	/**
	 * 加载更多文章
	 */
	private class LoadMoreFoodTask extends AsyncTask {
		/**
		 * Food load-more follows the same fetch-and-append flow as the other tasks, with cid 4 and
		 * the current foodSortType, so later pages keep the selected sort order.
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			return fetchPage(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handlePage((ResultBO) result);
		}

		protected ResultBO fetchPage(Object... params) {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("cid", 4);
			if (!TextUtils.isEmpty(foodKeyword)) {
				paramsMap.put("keyword", foodKeyword);
			} else {
				paramsMap.put("keyword", "");
			}
			paramsMap.put("page", foodPage);
			paramsMap.put("prePage", 10);
			paramsMap.put("sortId", foodSortType);
			String encryptedParams = RequestEncoder
					.encode(ServiceInterface.getNewsList,
							paramsMap);

			String rsp = ApiClient.postSync(encryptedParams,
					ServiceInterface.getNewsList);
			return ApiHelper.fromJson(!TextUtils.isEmpty(rsp) ? RequestEncoder
					.decode(rsp) : rsp, ResultBO.class);
		}

		/**
		 * On result 0 or a null result the footer switches to NO_MORE_TEXT and hides its progress,
		 * which stops further food pages.
		 */
		protected void handlePage(ResultBO result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getResultId() == 1) {
					List<ShowPutianMainBO> leaders = ApiHelper
							.fromJsonList(result.getResultData(),
									new TypeToken<List<ShowPutianMainBO>>() {
									}.getType());
					if (null != leaders && leaders.size() > 0) {
						foodPosts.addAll(leaders);
						foodAdapter
								.notifyDataSetChanged();
					} else {
						UiUtils.showMessage(context, "暂无数据");
					}
				} else if (result.getResultId() == 0) {// 未查询到结果
					foodFooterProgress.setVisibility(View.GONE);
					foodFooterText.setText(FooterText.NO_MORE_TEXT);
					foodAdapter
							.notifyDataSetChanged();
				} else if (result.getResultId() == -10) {// 未登录或者登陆失效
					UiUtils.showMessage(context,
							result.getResultMsg());
					UiUtils.startIntent((Activity) context, new Intent(context,
							Login.class));
				}
			} else {
				foodFooterProgress.setVisibility(View.GONE);
				foodFooterText.setText(FooterText.NO_MORE_TEXT);
				foodAdapter.notifyDataSetChanged();
				UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧 ");
			}
		}
	}

	/**
	 * Photograph load-more with cid 3, photographSortType and photographPage.
	 */
	private class LoadMorePhotographTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return fetchPage(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handlePage((ResultBO) result);
		}

		protected ResultBO fetchPage(Object... params) {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("cid", 3);
			if (!TextUtils.isEmpty(photographKeyword)) {
				paramsMap.put("keyword", photographKeyword);
			} else {
				paramsMap.put("keyword", "");
			}
			paramsMap.put("page", photographPage);
			paramsMap.put("prePage", 10);
			paramsMap.put("sortId", photographSortType);
			String encryptedParams = RequestEncoder
					.encode(ServiceInterface.getNewsList,
							paramsMap);

			String rsp = ApiClient.postSync(encryptedParams,
					ServiceInterface.getNewsList);
			return ApiHelper.fromJson(!TextUtils.isEmpty(rsp) ? RequestEncoder
					.decode(rsp) : rsp, ResultBO.class);
		}

		protected void handlePage(ResultBO result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getResultId() == 1) {
					List<ShowPutianMainBO> leaders = ApiHelper
							.fromJsonList(result.getResultData(),
									new TypeToken<List<ShowPutianMainBO>>() {
									}.getType());
					if (null != leaders && leaders.size() > 0) {
						photographPosts.addAll(leaders);
						photographAdapter
								.notifyDataSetChanged();
					} else {
						UiUtils.showMessage(context, "暂无数据");
					}
				} else if (result.getResultId() == 0) {// 未查询到结果
					photographFooterProgress
							.setVisibility(View.GONE);
					photographFooterText
							.setText(FooterText.NO_MORE_TEXT);
					photographAdapter
							.notifyDataSetChanged();
				} else if (result.getResultId() == -10) {// 未登录或者登陆失效
					UiUtils.showMessage(context,
							result.getResultMsg());
					UiUtils.startIntent((Activity) context, new Intent(context,
							Login.class));
				}
			} else {
				photographFooterProgress.setVisibility(View.GONE);
				photographFooterText.setText(FooterText.NO_MORE_TEXT);
				photographAdapter.notifyDataSetChanged();
				UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧 ");
			}
		}
	}

	/**
	 * Knowledge load-more with cid 2, knowledgeSortType and knowledgePage.
	 */
	private class LoadMoreKnowledgeTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return fetchPage(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handlePage((ResultBO) result);
		}

		protected ResultBO fetchPage(Object... params) {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("cid", 2);
			if (!TextUtils.isEmpty(knowledgeKeyword)) {
				paramsMap.put("keyword", knowledgeKeyword);
			} else {
				paramsMap.put("keyword", "");
			}
			paramsMap.put("page", knowledgePage);
			paramsMap.put("prePage", 10);
			paramsMap.put("sortId", knowledgeSortType);
			String encryptedParams = RequestEncoder
					.encode(ServiceInterface.getNewsList,
							paramsMap);

			String rsp = ApiClient.postSync(encryptedParams,
					ServiceInterface.getNewsList);
			return ApiHelper.fromJson(!TextUtils.isEmpty(rsp) ? RequestEncoder
					.decode(rsp) : rsp, ResultBO.class);
		}

		protected void handlePage(ResultBO result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getResultId() == 1) {
					List<ShowPutianMainBO> leaders = ApiHelper
							.fromJsonList(result.getResultData(),
									new TypeToken<List<ShowPutianMainBO>>() {
									}.getType());
					if (null != leaders && leaders.size() > 0) {
						knowledgePosts.addAll(leaders);
						knowledgeAdapter
								.notifyDataSetChanged();
					} else {
						UiUtils.showMessage(context, "暂无数据");
					}
				} else if (result.getResultId() == 0) {// 未查询到结果
					knowledgeFooterProgress
							.setVisibility(View.GONE);
					knowledgeFooterText
							.setText(FooterText.NO_MORE_TEXT);
					knowledgeAdapter
							.notifyDataSetChanged();
				} else if (result.getResultId() == -10) {// 未登录或者登陆失效
					UiUtils.showMessage(context,
							result.getResultMsg());
					UiUtils.startIntent((Activity) context, new Intent(context,
							Login.class));
				}
			} else {
				knowledgeFooterProgress.setVisibility(View.GONE);
				knowledgeFooterText.setText(FooterText.NO_MORE_TEXT);
				knowledgeAdapter.notifyDataSetChanged();
				UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧 ");
			}
		}
	}

	/**
	 * Focus load-more with cid 1 and focusPage; like the other focus requests, it sends no sortId.
	 */
	private class LoadMoreFocusTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return fetchPage(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handlePage((ResultBO) result);
		}

		protected ResultBO fetchPage(Object... params) {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("cid", 1);
			if (!TextUtils.isEmpty(focusKeyword)) {
				paramsMap.put("keyword", focusKeyword);
			} else {
				paramsMap.put("keyword", "");
			}
			paramsMap.put("page", focusPage);
			paramsMap.put("prePage", 10);
			String encryptedParams = RequestEncoder
					.encode(ServiceInterface.getNewsList,
							paramsMap);

			String rsp = ApiClient.postSync(encryptedParams,
					ServiceInterface.getNewsList);
			ResultBO dataSync = ApiHelper
					.fromJson(!TextUtils.isEmpty(rsp) ? RequestEncoder
							.decode(rsp) : rsp, ResultBO.class);
			return dataSync;
		}

		protected void handlePage(ResultBO result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getResultId() == 1) {
					List<ShowPutianMainBO> leaders = ApiHelper
							.fromJsonList(result.getResultData(),
									new TypeToken<List<ShowPutianMainBO>>() {
									}.getType());
					if (null != leaders && leaders.size() > 0) {
						// Focus pages are appended as received, the same as its first page, which
						// also skips filterPosts.
						focusPosts.addAll(leaders);
						focusAdapter.notifyDataSetChanged();
					} else {
						UiUtils.showMessage(context, "暂无数据");
					}
				} else if (result.getResultId() == 0) {// 未查询到结果
					focusFooterProgress.setVisibility(View.GONE);
					focusFooterText.setText(FooterText.NO_MORE_TEXT);
					focusAdapter.notifyDataSetChanged();
				} else if (result.getResultId() == -10) {// 未登录或者登陆失效
					UiUtils.showMessage(context,
							result.getResultMsg());
					UiUtils.startIntent((Activity) context, new Intent(context,
							Login.class));
				}
			} else {
				// Null result: no more focus pages until a refresh or reload sets the footer back
				// to LOADING_TEXT.
				focusFooterProgress.setVisibility(View.GONE);
				focusFooterText.setText(FooterText.NO_MORE_TEXT);
				focusAdapter.notifyDataSetChanged();
				UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧 ");
			}
		}
	}

	/**
	 * Must be implemented by the hosting BlogFragmentActivity. It receives group load starts, group
	 * open events with their id, title changes and tab switches driven by this fragment.
	 */
	public interface HostCallback {
		/**
		 * Called at the start of openGroup, before any view changes.
		 */
		void onGroupLoading();

		/**
		 * Called by openGroup with the same id once the group request has started.
		 */
		void onGroupOpened(int groupId);

		/**
		 * Receives group_info's group_name after a group load or refresh, or an empty string when
		 * the info is missing or the load fails.
		 */
		void setTitle(String title);

		/**
		 * Called by resetTab with the category tab, 1 to 4, it has just selected.
		 */
		void onTabSelected(int position);
	}
}
