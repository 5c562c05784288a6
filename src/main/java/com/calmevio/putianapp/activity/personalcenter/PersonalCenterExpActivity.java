/*
 * Shows the logged-in member's experience page. On start it checks the login held in
 * App.currentUser, posts an encoded paged request, decodes the reply and fills in the header
 * figures, level icons, rule rows and the first page of records. Later pages of the same service
 * are fetched by loadMoreExp when the list stops at its footer or the footer is tapped. The page
 * and loadingMore fields are shared between those triggers and the callbacks, so only one
 * load-more runs at a time. With no login it opens the Login screen and resumes in
 * onActivityResult.
 */
package com.calmevio.putianapp.activity.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ExperienceBO;
import com.calmevio.putianapp.model.ExperienceBO.Experience;
import com.calmevio.putianapp.model.ExperienceBO.ExperienceRule;
import com.calmevio.putianapp.model.ExperienceBO.LevelModel;
import com.calmevio.putianapp.model.ExperienceBO.MemberInfo;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人中心-经验值情况
 */
public class PersonalCenterExpActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Set to this instance in initView so the anonymous listeners and callbacks can pass it as
	 * their context.
	 */
	private Activity activity;
	private TextView expText;// 经验值文本
	private TextView disExpText;// 距离升级的文本
	private LinearLayout levelLayout;// 每一级背景布局
	private LinearLayout expRuleLayout;// 经验规则布局

	private View progressLayout;
	private View noDataLayout;
	private View headView;// 列表头部布局
	private ListView listView;
	// 经验值消费详情的适配器
	private ExpAdapter adapter;
	private View footerView;// 列表的FooterView
	private LinearLayout footerLayout;
	private TextView footerText;// 列表底部显示加载状态的文本
	private ProgressBar footerProgress;// 列表底部加载时显示的进度条

	/**
	 * Page number sent to the server; each load-more trigger increments it, and a failed load-more
	 * decrements it again.
	 */
	private int page = 1;
	/**
	 * Set just before a load-more request and cleared in both of its callbacks; both triggers
	 * check it so a second page isn't requested while one is in flight.
	 */
	private boolean loadingMore = false;// 是否正在加载下一页
	/**
	 * Backing list of ExpAdapter; showExpInfo replaces its contents and loadMoreExp appends to
	 * them.
	 */
	private List<Experience> expList = new ArrayList<Experience>();// 经验值消费记录详情集合

	@Override
	protected void initView() {
		// The content view must exist before bindViews looks up views, and bindViews must run
		// before loadExperience touches progressLayout.
		setContentView(R.layout.activity_personal_center_exp);
		this.activity = this;
		bindViews();
		loadExperience();
	}

	private void bindViews() {
		findViewById(R.id.personal_exp_title_image_leftback)
				.setOnClickListener(this);
		progressLayout = findViewById(R.id.progress_layout);
		noDataLayout = findViewById(R.id.layout_no_data);
		findViewById(R.id.no_data_text_refresh).setOnClickListener(this);
		expText = (TextView) findViewById(R.id.personal_exp_text_exp);
		disExpText = (TextView) findViewById(R.id.personal_exp_text_disexp);
		levelLayout = (LinearLayout) findViewById(R.id.personal_exp_linear_level);

		// Inflated without a parent; addRuleView later adds the rule rows to the expRuleLayout
		// inside it.
		headView = getLayoutInflater().inflate(
				R.layout.personal_exp_listview_head, null);
		expRuleLayout = (LinearLayout) headView
				.findViewById(R.id.personal_exp_linear_exprule);
		listView = (ListView) findViewById(R.id.personal_exp_listview);
		// The header sits above the records, so the ListView's positions are one ahead of expList
		// indexes.
		listView.addHeaderView(headView);
		adapter = new ExpAdapter();
		listView.setAdapter(adapter);

		footerView = LayoutInflater.from(activity).inflate(
				R.layout.list_footer, null);
		footerLayout = (LinearLayout) footerView
				.findViewById(R.id.list_footer);
		// Tapping the footer does the same as scrolling to the bottom: it advances page and
		// fetches it, unless the end was reached or a load is running.
		footerLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The footer text is the only record that the last page was reached, so a
				// NO_MORE_DATA match ends the handling in an empty branch.
				if (footerText.getText().toString().trim()
						.equals(FooterText.NO_MORE_DATA)) {
				} else if (!loadingMore) {
					page++;
					footerProgress.setVisibility(View.VISIBLE);
					footerText.setText(FooterText.LOAD_MORE);
					loadMoreExp();
				}
			}
		});
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.listview_foot_progress);
		footerText = (TextView) footerView
				.findViewById(R.id.listview_foot_more_tv);
		listView.addFooterView(footerView);
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Checked only when scrolling stops, so one gesture leads to at most one check.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断是滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {

						if (footerText.getText().toString().trim()
								.equals(FooterText.NO_MORE_DATA)) {
						} else if (!loadingMore) {
							page++;
							footerLayout.setVisibility(View.VISIBLE);
							footerProgress.setVisibility(View.VISIBLE);
							footerText.setText(FooterText.LOAD_MORE);

							loadMoreExp();
						}

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Shows the spinner, then either requests the current page with the member data, or asks for a
	 * login using request code 963.
	 */
	private void loadExperience() {
		progressLayout.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		// 如果已经登录了就请求列表内容并加载，如果没登录就跳转到登录界面
		if (App.currentUser != null && App.currentUser.getUserId() > 0) {// 已经登录了
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("page", page);
			// Both loaders use a fixed page size of 10.
			params.put("pagesize", 10);
			ApiClient.postAsync(RequestEncoder.encode(
					ServiceInterface.getExperienceRule, params),
					ServiceInterface.getExperienceRule,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							progressLayout.setVisibility(View.GONE);
							// An empty reply goes to fromJson undecoded; if that yields null, the
							// no-data layout and a network toast are shown.
							if (!TextUtils.isEmpty(content)) {
								content = RequestEncoder.decode(content);
							}
							ResultBO rb = ApiHelper.fromJson(content, ResultBO.class);
							if (rb != null) {
								// A resultId of 1 means success; any other value shows the
								// server's message.
								if (rb.getResultId() == 1) {
									ExperienceBO exp = ApiHelper.fromJson(
											rb.getResultData(),
											ExperienceBO.class);
									if (exp != null) {
										showExpInfo(exp);
									} else {
										noDataLayout.setVisibility(View.VISIBLE);
										UiUtils.showToast(
												activity,
												"网络连接不正确，请检查一下您的网络");
									}
								} else {
									UiUtils.showToast(
											PersonalCenterExpActivity.this.activity,
											rb.getResultMsg());
									// A resultId of -10 opens Login and closes this screen.
									if (rb.getResultId() == -10) {// 登录信息过期了
										Intent intent = new Intent(
												PersonalCenterExpActivity.this.activity,
												Login.class);
										UiUtils.startActivity(
												PersonalCenterExpActivity.this.activity,
												intent);
										UiUtils.closeActivity(PersonalCenterExpActivity.this.activity);
									}
								}
							} else {
								noDataLayout.setVisibility(View.VISIBLE);
								UiUtils.showToast(activity, "网络连接不正确，请检查一下您的网络");
							}
						}

						@Override
						public void onFailure(Throwable arg0, String arg1) {
							noDataLayout.setVisibility(View.VISIBLE);
							progressLayout.setVisibility(View.GONE);
							UiUtils.showToast(activity, "网络连接不正确，请检查一下您的网络");
							super.onFailure(arg0, arg1);
						}

					});
		} else {
			UiUtils.showToast(activity, "请先登录");
			Intent intent = new Intent(activity, Login.class);
			// onActivityResult matches 963 to reload once the login screen returns.
			UiUtils.startIntentForResult(activity, intent, 963);
		}
	}

	/**
	 * Fetches the page already set by the caller and appends its records; the caller must
	 * increment page and set the footer first.
	 */
	private void loadMoreExp() {
		loadingMore = true;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("page", page);
		params.put("pagesize", 10);
		ApiClient.postAsync(RequestEncoder.encode(
				ServiceInterface.getExperienceRule, params),
				ServiceInterface.getExperienceRule,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						loadingMore = false;
						footerProgress.setVisibility(View.GONE);
						if (!TextUtils.isEmpty(content)) {
							content = RequestEncoder.decode(content);
						}
						ResultBO rb = ApiHelper.fromJson(content, ResultBO.class);
						if (rb != null) {
							if (rb.getResultId() == 1) {
								ExperienceBO exp = ApiHelper.fromJson(
										rb.getResultData(), ExperienceBO.class);
								if (exp != null) {
									// Records are appended, not replaced, and the footer goes back
									// to LOAD_MORE so the next trigger can fetch again.
									expList.addAll(exp.experience_list);
									adapter.notifyDataSetChanged();
									footerText.setText(FooterText.LOAD_MORE);
								} else {
									UiUtils.showToast(activity, "网络连接不正确，请检查一下您的网络");
								}
							} else if (rb.getResultId() == 0) {// 没有数据
								// A resultId of 0 sets the footer to NO_MORE_DATA, which both
								// triggers then check to stop requesting.
								footerText.setText(FooterText.NO_MORE_DATA);
							} else {
								UiUtils.showToast(
										PersonalCenterExpActivity.this.activity,
										rb.getResultMsg());
								if (rb.getResultId() == -10) {// 登录信息过期了
									Intent intent = new Intent(
											PersonalCenterExpActivity.this.activity,
											Login.class);
									UiUtils.startActivity(
											PersonalCenterExpActivity.this.activity,
											intent);
									UiUtils.closeActivity(PersonalCenterExpActivity.this.activity);
								}
							}
						} else {
							UiUtils.showToast(activity, "网络连接不正确，请检查一下您的网络");
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						UiUtils.showToast(activity, "网络连接不正确，请检查一下您的网络");
						footerProgress.setVisibility(View.GONE);
						footerText.setText(FooterText.LOAD_MORE);
						// Rolls page back so a retry asks for the same page; for example, if page
						// 2 fails, page returns to 1 and the next trigger asks for 2 again.
						page--;
						loadingMore = false;
						super.onFailure(arg0, arg1);
					}
				});
	}

	/**
	 * Fills the header with the member's total and remaining experience, the level icons and the
	 * rule rows, and replaces the records with the first page.
	 */
	private void showExpInfo(ExperienceBO exp) {
		MemberInfo m = exp.member_info;
		expText.setText(m.member_experience + "");
		// The text reads roughly "still short of N experience to level up".
		disExpText.setText("距离升级还差" + m.experience_to_next + "经验值");
		showLevels(m.member_level, levelLayout);
		for (ExperienceRule rule : exp.experience_rule) {
			addRuleView(expRuleLayout, rule);
		}
		// Cleared before refilling so a reload doesn't keep the old records; when the first page
		// is empty, the adapter is not notified.
		expList.clear();
		if (exp.experience_list != null && exp.experience_list.size() > 0) {
			expList.addAll(exp.experience_list);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 显示各个等级
	 * 
	 * @param levels
	 * @param levelsLinearLayout
	 */
	private void showLevels(List<LevelModel> levels,
			LinearLayout levelsLinearLayout) {
		// Returns without changes when there are no levels or no layout.
		if (levels == null || levelsLinearLayout == null) {
			return;
		}
		// Old icons are removed so a reload doesn't show them twice.
		if (levelsLinearLayout.getChildCount() > 0) {
			levelsLinearLayout.removeAllViews();
		}
		for (LevelModel model : levels) {
			ImageView iv = new ImageView(activity);
			// LayoutParams take pixels, so each icon is 32 by 32 pixels whatever the screen
			// density.
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					32, 32);
			// Levels "1", "2" and "3" map to star, moon and sun; any other value still adds a
			// 32-pixel ImageView, but with no background.
			if (model.level.equals("1")) {
				iv.setBackgroundResource(R.drawable.star);
			} else if (model.level.equals("2")) {
				iv.setBackgroundResource(R.drawable.moon);
			} else if (model.level.equals("3")) {
				iv.setBackgroundResource(R.drawable.sun);
			}
			iv.setScaleType(ScaleType.CENTER);
			iv.setLayoutParams(params);
			levelsLinearLayout.addView(iv);
		}
	}

	/**
	 * 添加一条规则到规则布局中去
	 * 
	 * @param parent
	 * @param rule
	 */
	private void addRuleView(LinearLayout parent, ExperienceRule rule) {
		View ruleView = getLayoutInflater().inflate(R.layout.item_exp_rules,
				null);
		TextView getMethodText = (TextView) ruleView
				.findViewById(R.id.item_exp_rule_text_getmethod);
		TextView getExpText = (TextView) ruleView
				.findViewById(R.id.item_exp_rule_text_getexp);
		TextView maxExpText = (TextView) ruleView
				.findViewById(R.id.item_exp_rule_text_maxexp);
		// Each rule fills one inflated row: its title, the experience it gives, and its maximum.
		getMethodText.setText(rule.title);
		getExpText.setText(rule.experience + "");
		maxExpText.setText(rule.max_experience);
		parent.addView(ruleView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the login request code is handled; if the user is still not logged in, the no-data
		// layout is shown, whose refresh link calls loadExperience again.
		if (requestCode == 963) {
			if (App.currentUser != null && App.currentUser.getUserId() > 0) {
				loadExperience();
			} else {
				progressLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The back image closes the screen; the refresh link reruns the full first load.
		switch (v.getId()) {
			case R.id.personal_exp_title_image_leftback:
				UiUtils.closeActivity(activity);
				break;
			case R.id.no_data_text_refresh:
				loadExperience();
				break;
			default:
				break;
		}
	}

	/**
	 * 明细的适配器
	 */
	private final class ExpAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count comes from expList alone; the ListView adds the header and the footer
			// itself.
			return expList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// ListView takes away the header before calling the adapter, so position indexes
			// expList directly.
			Experience exp = expList.get(position);
			ExpViewHolder holder = null;
			// A fresh row is inflated only when none is recycled; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_exp_expdetail, null);
				holder = new ExpViewHolder();
				holder.expText = (TextView) convertView
						.findViewById(R.id.item_exp_expdetail_text_getexp);
				holder.methodText = (TextView) convertView
						.findViewById(R.id.item_exp_expdetail_text_getmethod);
				convertView.setTag(holder);
			} else {
				holder = (ExpViewHolder) convertView.getTag();
			}
			// An elog_method of 1 is shown as a gain and any other value as a loss; for example,
			// expnum 5 shows "+5" for method 1 and "-5" for method 2.
			if (exp.elog_method == 1) {
				holder.expText.setText("+" + exp.elog_expnum);
			} else {
				holder.expText.setText("-" + exp.elog_expnum);
			}

			holder.methodText.setText(exp.elog_desc);
			return convertView;
		}

	}

	/**
	 * Caches the row's two TextViews and is stored as the row's tag, so getView skips findViewById
	 * on reuse.
	 */
	static class ExpViewHolder {
		public TextView methodText;
		public TextView expText;
	}
}
