/*
 * Shows the user's prize records for a lottery, optionally filtered by a day picked in a date
 * dialog. initView reads screen metrics and the LotterySettingInfoBO extra, sets up the title bar
 * and list, then loadAwards posts an asynchronous request for the first page and showAwards
 * replaces the list contents. Further pages come from AwardLoadTask, started by scrolling to the
 * bottom or tapping the footer; it bumps the shared page counter and appends rows. The loadingMore
 * flag and the footer's "no more" text stop overlapping or further requests. Picking a date resets
 * page to 1, stores dateTime and reloads, and a -10 result code sends the user to Login.
 */
package com.calmevio.putianapp.activity.lotterytable;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.LotteryMyAwardBO;
import com.calmevio.putianapp.model.LotterySettingInfoBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 我的中奖记录页面
 */
public class LotteryMyAwardActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener
{
	/**
	 * Fields below are looked up in initView; the list and footer views exist only after bindViews
	 * has run.
	 */
	private ImageView titleBackView;
	private ProgressBar titleProgressBar;
	private TextView titleNameView;
	private ImageView searchView;
	private LinearLayout progressLayout;
	private LinearLayout noDataLayout;
	private ListView awardListView;
	private MyAwardAdapter adapter;
	private View footerView;// 列表页脚
	private LinearLayout footerLayout;// 上拉加载更多布局
	private ProgressBar footerProgressBar;// 上拉加载更多进度条
	private TextView footerMoreText;// 上拉加载更多文字

	private DisplayMetrics metrics;

	private LotterySettingInfoBO lotterySettingInfo;
	/**
	 * The adapter is built on this same list instance, so rows change only by clear/addAll on it
	 * followed by notifyDataSetChanged.
	 */
	private List<LotteryMyAwardBO> awardList = new ArrayList<LotteryMyAwardBO>();
	/**
	 * 1-based page sent with every request; both load-more triggers increment it before starting
	 * AwardLoadTask, and a date selection resets it to 1.
	 */
	private int page = 1;// 加载更多页码
	/**
	 * Set true just before an AwardLoadTask starts and cleared when its result arrives, so a
	 * second scroll or footer tap in between is ignored.
	 */
	private boolean loadingMore;// 正在加载更多
	/**
	 * Stays null until a date is picked, and is then sent as date_time in every request; for
	 * example month index 2 and day 7 give the parts "03" and "07".
	 */
	private String dateTime;// 中奖记录日期
	/**
	 * Set when the search icon is tapped and cleared on the first onDateSet, so one tap on the
	 * icon leads to at most one reload.
	 */
	private boolean waitingForDate;// 等待 加载 选择日期
	private float baseDensity = 2.0f;
	private float density = 0.0f;// 在程序开始时获取的屏幕分辨率值

	@Override
	protected void initView()
	{
		setContentView(R.layout.lottery_myaward);
		metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// 获取屏幕原始分辨率密度值
		density = metrics.density;
		// The extra may be missing, leaving this null; initTitleBar then falls back to a default
		// title.
		lotterySettingInfo = (LotterySettingInfoBO) this.getIntent()
				.getSerializableExtra("lotterySettingInfoBO");
		// Order matters: the title needs lotterySettingInfo, and bindViews must create the list,
		// adapter and layouts before loadAwards' callbacks touch them.
		initTitleBar();
		bindViews();
		loadAwards();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar()
	{
		// 标题
		titleBackView = (ImageView) findViewById(R.id.titlebarback_iv);
		titleBackView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UiUtils.closeActivity(LotteryMyAwardActivity.this);
			}
		});
		titleProgressBar = (ProgressBar) findViewById(R.id.titlebar_pb);
		titleNameView = (TextView) findViewById(R.id.titlename_tv);
		searchView = (ImageView) findViewById(R.id.titlebar_search_iv);
		searchView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				waitingForDate = true;
				// Id 1 is the only id onCreateDialog handles; it builds the date picker, and the
				// Activity reuses that dialog on later taps.
				LotteryMyAwardActivity.this.showDialog(1);
			}
		});

		titleProgressBar.setVisibility(View.GONE);
		titleNameView.setVisibility(View.VISIBLE);
		if (lotterySettingInfo != null
				&& !TextUtils.isEmpty(lotterySettingInfo.title))
		{
			titleNameView.setText(lotterySettingInfo.title + "中奖记录");
		} else
		{
			titleNameView.setText("大转盘中奖记录");
		}
	}

	/**
	 * 初始化中奖记录列表及页脚
	 */
	private void bindViews()
	{
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
		awardListView = (ListView) findViewById(R.id.myaward_lv);

		footerView = LayoutInflater.from(this)
				.inflate(R.layout.list_footer, null);
		footerLayout = (LinearLayout) footerView
				.findViewById(R.id.list_footer);
		footerLayout.setOnClickListener(new View.OnClickListener() {
			// 列表尾部
			public void onClick(View v) {
				// Same guard as the scroll trigger: no new page while one is loading or once the
				// footer shows the end-of-data text.
				if (!loadingMore && !footerMoreText.getText().toString().trim()
						.equals(FooterText.NO_MORE))
				{
					page++;
					footerProgressBar.setVisibility(View.VISIBLE);
					footerMoreText.setText(FooterText.LOADING);
					loadingMore = true;
					new AwardLoadTask().execute();

				}
			}
		});
		footerProgressBar = (ProgressBar) footerView
				.findViewById(R.id.listview_foot_progress);
		footerMoreText = (TextView) footerView
				.findViewById(R.id.listview_foot_more_tv);
		// The footer stays hidden until a scroll to the bottom makes it visible.
		footerView.setVisibility(View.GONE);
		// The footer is added before setAdapter, which older ListView versions require.
		awardListView.addFooterView(footerView);
		awardListView.setOnScrollListener(this);

		adapter = new MyAwardAdapter(this, awardList);
		awardListView.setAdapter(adapter);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

		}
	}

	/**
	 * Replaces the list with a fresh first page; an empty record list shows the no-data layout
	 * instead, and a null argument changes nothing.
	 */
	private void showAwards(LotteryMyAwardBO awardData)
	{
		if (awardData != null)
		{
			awardList.clear();
			if (awardData.prize_log_list != null
					&& awardData.prize_log_list.size() > 0)
			{
				awardList.addAll(awardData.prize_log_list);
				adapter.notifyDataSetChanged();
				awardListView.setVisibility(View.VISIBLE);
			} else
			{
				noDataLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 加载中奖记录
	 */
	private void loadAwards()
	{
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("date_time", dateTime);
		paramsMap.put("page", page);
		// Page size of 10 records, sent as prePage and matched by the load-more requests.
		paramsMap.put("prePage", 10);
		ApiClient.postAsync(RequestEncoder.buildRequestParams(
				ServiceInterface.getPrizeLogList, paramsMap),
				ServiceInterface.getPrizeLogList,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response)
					{
						super.onSuccess(response);
						String responseResult = "";
						// Only non-empty responses are unicode-decoded; an empty or null body goes
						// straight to fromJson.
						if (!TextUtils.isEmpty(response))
						{
							responseResult = RequestEncoder
									.decodeUnicode(response);
						} else
						{
							responseResult = response;
						}

						ResultBO result = ApiHelper.fromJson(responseResult,
								ResultBO.class);
						if (result != null)
						{
							// Code 1 is success; any other code shows the server message, and -10
							// (not logged in) also opens Login and closes this screen.
							if (result.getResultId() == 1)
							{
								LotteryMyAwardBO awardData = ApiHelper
										.fromJson(result.getResultData(),
												LotteryMyAwardBO.class);
								if (awardData != null)
								{
									showAwards(awardData);
									progressLayout.setVisibility(View.GONE);
								} else
								{
									progressLayout.setVisibility(View.GONE);
									noDataLayout.setVisibility(View.VISIBLE);
								}
							} else
							{
								progressLayout.setVisibility(View.GONE);
								UiUtils.showMessage(LotteryMyAwardActivity.this,
										result.getResultMsg());
								if (result.getResultId() == -10)
								{// 没有登录
									UiUtils.startIntent(
											LotteryMyAwardActivity.this,
											new Intent(
													LotteryMyAwardActivity.this,
													Login.class));
									UiUtils.closeActivity(LotteryMyAwardActivity.this);
								}
							}
						} else
						{
							progressLayout.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(Throwable error, String content)
					{
						super.onFailure(error, content);
						progressLayout.setVisibility(View.GONE);
						// A date reload hides the list, so it is shown again here even though no
						// rows changed.
						awardListView.setVisibility(View.VISIBLE);
						UiUtils.showMessage(LotteryMyAwardActivity.this, "网络刚才在开小差，检查后再试吧");
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// getCount includes the footer row, so with 10 records the count is 11 and the trigger
		// fires when position 10, the footer, is the last visible one after scrolling stops.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == (view.getCount() - 1))
		{// 最后已经滚动
			if (!loadingMore && !footerMoreText.getText().toString().trim()
					.equals(FooterText.NO_MORE))
			{// 还有更多数据
				page++;
				footerView.setVisibility(View.VISIBLE);
				footerLayout.setVisibility(View.VISIBLE);
				footerProgressBar.setVisibility(View.VISIBLE);
				loadingMore = true;
				new AwardLoadTask().execute();

			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{

	}

	/**
	 * 后台执行,加载中奖记录
	 */
	private class AwardLoadTask extends AsyncTask<Object, Integer, ResultBO>
	{
		@Override
		protected ResultBO doInBackground(Object... params)
		{
			return requestAwards(params);
		}

		@Override
		protected void onPostExecute(ResultBO result)
		{
			applyResult(result);
		}

		/**
		 * 后台请求加载更多中奖记录
		 * 
		 * @param params
		 *            请求参数
		 * @return 加载更多中奖记录返回数据
		 */
		protected ResultBO requestAwards(Object... params)
		{
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("date_time", dateTime);
			// Reads page when the task runs, after the trigger has already incremented it.
			paramsMap.put("page", page);
			paramsMap.put("prePage", 10);
			String json = ApiClient.postSync(RequestEncoder
					.buildRequestParams(ServiceInterface.getPrizeLogList,
							paramsMap),
					ServiceInterface.getPrizeLogList);

			String responseJson = "";
			if (!TextUtils.isEmpty(json))
			{
				responseJson = RequestEncoder.decodeUnicode(json);
			} else
			{
				responseJson = json;
			}

			ResultBO result = ApiHelper.fromJson(responseJson, ResultBO.class);
			return result;
		}

		/**
		 * 接收后台请求加载更多中奖记录返回后的数据
		 * 
		 * @param response
		 *            加载更多中奖记录返回数据
		 */
		protected void applyResult(ResultBO response)
		{
			super.onPostExecute(response);
			// Cleared before any branch so the next scroll or tap can start another load, whatever
			// the outcome.
			loadingMore = false;
			if (response != null)
			{// 后台有响应数据
				if (response.getResultId() == 1)
				{
					LotteryMyAwardBO awardData = ApiHelper.fromJson(
							response.getResultData(), LotteryMyAwardBO.class);
					// A successful but empty page marks the end: the footer text becomes NO_MORE,
					// which blocks both triggers until a date selection sets it back to LOADING.
					if (awardData != null && awardData.prize_log_list != null
							&& awardData.prize_log_list.size() > 0)
					{
						awardList.addAll(awardData.prize_log_list);
						adapter.notifyDataSetChanged();
					} else
					{
						footerProgressBar.setVisibility(View.GONE);
						footerMoreText.setText(FooterText.NO_MORE);
						adapter.notifyDataSetChanged();
					}
				} else if (response.getResultId() == 0)
				{// 没有加载到更多
					footerProgressBar.setVisibility(View.GONE);
					footerMoreText.setText(FooterText.NO_MORE);
					adapter.notifyDataSetChanged();// 避免更改footer后，没有刷新listview
				} else if (response.getResultId() == -10)
				{// 没有登录
					UiUtils.showMessage(LotteryMyAwardActivity.this,
							response.getResultMsg());

					UiUtils.startIntent(LotteryMyAwardActivity.this,
							new Intent(LotteryMyAwardActivity.this, Login.class));
				}
			} else
			{// 后台无响应数据
				// A null result from a failed or unparsable request is treated as the end of data
				// as well, besides showing a network message.
				footerProgressBar.setVisibility(View.GONE);
				footerMoreText.setText(FooterText.NO_MORE);
				adapter.notifyDataSetChanged();// 避免更改footer后，没有刷新listview
				UiUtils.showMessage(LotteryMyAwardActivity.this, "网络刚才在开小差，检查后再试吧");
			}
		}
	}

	/**
	 * Handles the date picker result: future dates are rejected, otherwise the screen returns to
	 * its loading state and the first page for that day is requested.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth)
		{
			if (waitingForDate)
			{
				waitingForDate = false;
				// The deprecated Date constructor takes years since 1900 and a 0-based month; this
				// is midnight of the picked day, so today itself passes the check against the
				// current time.
				Date checkedDate = new Date(year - 1900, monthOfYear,
						dayOfMonth, 0, 0, 0);
				Date date = new Date();
				if (checkedDate.getTime() > date.getTime())
				{
					UiUtils.showMessage(LotteryMyAwardActivity.this, "查询日期不能超过今天");

				} else
				{
					awardListView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.VISIBLE);
					// Resetting the footer text clears any NO_MORE state, re-enabling load-more
					// for the new date.
					footerMoreText.setText(FooterText.LOADING);
					footerView.setVisibility(View.GONE);
					page = 1;// 加载更多页码
					// Builds yyyy-MM-dd by hand, zero-padding month (converted from 0-based) and
					// day below 10.
					dateTime = year + "-"
							+ ((monthOfYear + 1 < 10) ? "0" + (monthOfYear + 1)
									: (monthOfYear + 1)) + "-"
							+ ((dayOfMonth < 10) ? "0" + dayOfMonth
									: dayOfMonth);
					loadAwards();
				}
			}
		}
	};

	/**
	 * Id 1 builds the date picker opened at the current year, month and day; any other id yields
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case 1:
				// 设置日期
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				dialog = new AwardDatePickerDialog(this, dateSetListener, year,
						month, day);
				break;
		}
		return dialog;
	}

	/**
	 * Its empty onStop replaces DatePickerDialog's own, so the superclass's stop handling does not
	 * run when the dialog stops.
	 */
	class AwardDatePickerDialog extends DatePickerDialog
	{
		public AwardDatePickerDialog(Context context,
				DatePickerDialog.OnDateSetListener callBack, int year,
				int monthOfYear, int dayOfMonth)
		{
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		protected void onStop()
		{
		}
	}
}
