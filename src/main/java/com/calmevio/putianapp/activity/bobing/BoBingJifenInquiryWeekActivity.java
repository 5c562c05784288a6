/*
 * Shows a paged weekly score ranking plus a grid of store entries, both loaded from the
 * getMooncakeScoreWeekList service. initView reads screen density and an optional
 * BobingSettingInfoBO from the launching intent, builds the title bar and views, then requests
 * page 1 asynchronously; that response replaces the ranking list and, until a date has been
 * picked, fills the store grid. Later pages come from WeekScoreLoadTask, started by scrolling to
 * the list's end or tapping the footer, and are appended to the shared jifenList. Picking a date
 * from the title bar resets page to 1 and reloads the ranking; queryDate and page are read by both
 * request paths.
 */
package com.calmevio.putianapp.activity.bobing;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.BobingJifenInquiryBO;
import com.calmevio.putianapp.model.BobingJifenInquiryDataBO;
import com.calmevio.putianapp.model.BobingMingxieBO;
import com.calmevio.putianapp.model.BobingSettingInfoBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.views.EmbeddedListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Acts as its own scroll listener so the ranking list can trigger load-more when scrolling stops
 * at its end.
 */
public class BoBingJifenInquiryWeekActivity extends BaseActivity implements
		View.OnClickListener, android.widget.AbsListView.OnScrollListener {

	private FinalBitmap imageLoader;

	private LinearLayout progressLayout;

	private ScrollView contentScrollView;
	private LinearLayout scrollProgressLayout;
	private LinearLayout scrollNoDataLayout;
	private ImageView titleBackIv;
	private ProgressBar titleProgressBar;
	private ImageView titleNameIv;
	private TextView titleNameTv;
	private ImageView titleDateIv;

	/**
	 * Set once a date has been picked; from then on showScoreData leaves the store grid and the
	 * scroll view margin untouched. Nothing here sets it back to false.
	 */
	private boolean dateSelected;
	/**
	 * Set when the date icon is tapped and cleared in onDateSet, so the date callback acts at most
	 * once per tap.
	 */
	private boolean pickingDate;

	private ImageView titleImageView;
	private ImageView rankImageView;
	private TextView rankTextView;
	private Button rankTimeButton;
	private EmbeddedListView jifenRecordListView;
	private JifenInquiryAdapter2 jifenRecordAdapter;

	/**
	 * Null until a date is picked, so the first request puts a null date_time in its map;
	 * afterwards it holds the picked day as yyyy-MM-dd.
	 */
	private String queryDate;

	private View footerView;
	private LinearLayout footerLayout;
	private ProgressBar footerProgressBar;
	private TextView footerMoreTextView;

	private List<BobingJifenInquiryBO> jifenList = new ArrayList<BobingJifenInquiryBO>();
	/**
	 * One-based page number sent with each request; incremented before each load-more task and
	 * reset to 1 when a new date is picked.
	 */
	private int page = 1;
	/**
	 * Most recent load-more task; a new one starts only when this is null or FINISHED.
	 */
	private WeekScoreLoadTask loadTask;

	private LinearLayout mingxieLayout;
	private GridView mingxieGridView;
	private MingxieAdapter mingxieAdapter;

	private List<BobingMingxieBO> mingxieList = new ArrayList<BobingMingxieBO>();
	/**
	 * Density the bottom-margin constants in showScoreData are written for; at other densities
	 * they are scaled by density / baseDensity.
	 */
	private float baseDensity = 2.0f;
	private float density = 0;

	private BobingSettingInfoBO settingInfo;
	private DisplayMetrics displayMetrics;

	@Override
	protected void initView() {
		// Order matters: settingInfo must be read before initTitleBar and bindViews, which both
		// read it, and density before bindViews, which hands it to MingxieAdapter.
		setContentView(R.layout.bobing_jifeninquiryweek);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		density = displayMetrics.density;
		settingInfo = (BobingSettingInfoBO) getIntent().getSerializableExtra(
				"bobingSettingInfoBO");
		initTitleBar();
		bindViews();
		requestWeekScores();
	}

	private void initTitleBar() {

		titleBackIv = (ImageView) findViewById(R.id.titlebarback_iv);
		titleBackIv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UiUtils.closeActivity(BoBingJifenInquiryWeekActivity.this);
			}
		});
		titleProgressBar = (ProgressBar) findViewById(R.id.titlebar_pb);
		titleNameIv = (ImageView) findViewById(R.id.titlename_iv);
		titleNameTv = (TextView) findViewById(R.id.titlename_tv);
		titleDateIv = (ImageView) findViewById(R.id.titlebardate_iv);
		titleDateIv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pickingDate = true;
				// Id 1 is the only id onCreateDialog turns into a dialog.
				showDialog(1);
			}
		});
		titleProgressBar.setVisibility(View.GONE);
		titleNameTv.setVisibility(View.VISIBLE);

		// Uses the fixed default title when settingInfo is absent or its title2 is empty.
		if (settingInfo != null && !TextUtils.isEmpty(settingInfo.title2)) {
			titleNameTv.setText(settingInfo.title2);
		} else {
			titleNameTv.setText("莆田首届指尖博饼大赛");
		}

	}

	private void bindViews() {

		imageLoader = FinalBitmap.create(this)
				.b(R.drawable.ad_xiao).a(R.drawable.youhui_list_loding);

		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);

		contentScrollView = (ScrollView) findViewById(R.id.bobing_sv);
		scrollProgressLayout = (LinearLayout) contentScrollView
				.findViewById(R.id.scroll_progress);
		scrollNoDataLayout = (LinearLayout) contentScrollView
				.findViewById(R.id.scroll_no_data);

		titleImageView = (ImageView) findViewById(R.id.bobingtitle_iv);
		rankImageView = (ImageView) findViewById(R.id.rank_iv);

		// The rank logo is shown only when a logo URL is present; otherwise the view is hidden so
		// it takes no space.
		if (settingInfo != null && !TextUtils.isEmpty(settingInfo.ad_logo_url)) {
			imageLoader.display(rankImageView, settingInfo.ad_logo_url);
		} else {
			rankImageView.setVisibility(View.GONE);
		}
		rankTextView = (TextView) findViewById(R.id.rank_tv);
		if (settingInfo != null && !TextUtils.isEmpty(settingInfo.ad_text)) {
			rankTextView.setText(settingInfo.ad_text + ".积分排行榜");
		} else {
			rankTextView.setText("积分排行榜");
		}
		rankTimeButton = (Button) findViewById(R.id.rank_time);
		rankTimeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		jifenRecordListView = (EmbeddedListView) findViewById(R.id.jifen_record_lv);
		jifenRecordListView.setParentScrollView(contentScrollView);
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer,
				null);
		footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
		footerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap loads the next page only if the footer does not yet read NO_MORE_TEXT and
				// no task is running; a tap during a running load is ignored.
				if (!footerMoreTextView.getText().toString().trim()
						.equals(FooterText.NO_MORE_TEXT)
						&& (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
					page++;
					footerProgressBar.setVisibility(View.VISIBLE);
					footerMoreTextView.setText(FooterText.LOADING_TEXT);
					loadTask = new WeekScoreLoadTask();
					loadTask.execute();
				}
			}

		});
		footerProgressBar = (ProgressBar) footerView
				.findViewById(R.id.listview_foot_progress);
		footerMoreTextView = (TextView) footerView
				.findViewById(R.id.listview_foot_more_tv);

		// Stays hidden until the first scroll-triggered load shows it.
		footerView.setVisibility(View.GONE);
		jifenRecordListView.addFooterView(footerView);
		jifenRecordListView.setOnScrollListener(this);
		jifenRecordAdapter = new JifenInquiryAdapter2(this, jifenList);
		jifenRecordListView.setAdapter(jifenRecordAdapter);

		mingxieLayout = (LinearLayout) findViewById(R.id.mingxie_layout);
		mingxieGridView = (GridView) findViewById(R.id.mingxie_gv);
		mingxieAdapter = new MingxieAdapter(this, mingxieList, density);
		mingxieGridView.setAdapter(mingxieAdapter);
		mingxieGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// mingxieList is the adapter's backing list, so position indexes it
						// directly; the tapped entry's store_id is passed as adLinkId.
						if (mingxieList.get(position) != null) {
							Intent intent = new Intent(
									BoBingJifenInquiryWeekActivity.this,
									BoBingAdLinkActivity.class);
							intent.putExtra("adLinkId",
									mingxieList.get(position).store_id);
							UiUtils.startIntent(BoBingJifenInquiryWeekActivity.this, intent);
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Replaces jifenList rather than appending, because this handles page 1 of a fresh query; an
	 * empty or missing scoreData clears the list.
	 */
	private void showScoreData(BobingJifenInquiryDataBO data) {

		if (data != null) {
			if (data.scoreData != null && data.scoreData.size() > 0) {
				jifenList.clear();
				jifenList.addAll(data.scoreData);
				jifenRecordAdapter.notifyDataSetChanged();
				UiUtils.fitListViewHeightLimited(jifenRecordListView);
				// The week label comes from the first row, so a first row with weeks 3 shows 第3周.
				rankTimeButton.setText("第" + data.scoreData.get(0).weeks + "周");
			} else {
				jifenList.clear();
				jifenRecordAdapter.notifyDataSetChanged();
			}

			// The store grid is filled only on the first load; date reloads skip it, so the stores
			// are not appended a second time.
			if (!dateSelected) {
				if (data.storeData != null && data.storeData.size() > 0) {
					mingxieList.addAll(data.storeData);
					mingxieAdapter.notifyDataSetChanged();

					// The bottom margin depends on the store count: 1 to 3 stores give 246, 4 to 6
					// give 358, and 7 to 9 give 474 at density 2.0. At density 3.0, 5 stores give
					// (int)(358 * 1.5) = 537. With more than 9 stores the margin is left as it
					// was.
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentScrollView
							.getLayoutParams();
					if (data.storeData.size() <= 3) {
						layoutParams.setMargins(0, 0, 0,
								2.0f != density ? (int) (246 * (density / baseDensity))
										: 246);
					} else if (data.storeData.size() > 3
							&& data.storeData.size() <= 6) {
						layoutParams.setMargins(0, 0, 0,
								2.0f != density ? (int) (358 * (density / baseDensity))
										: 358);
					} else if (data.storeData.size() > 6
							&& data.storeData.size() <= 9) {
						layoutParams.setMargins(0, 0, 0,
								2.0f != density ? (int) (474 * (density / baseDensity))
										: 474);
					}
					contentScrollView.setLayoutParams(layoutParams);

					mingxieLayout.setVisibility(View.VISIBLE);
				} else {
					mingxieLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	private void requestWeekScores() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("date_time", queryDate);
		map.put("page", page);
		// Pages are fixed at 10 rows. The same date_time, page and prePage keys are used by
		// requestPage.
		map.put("prePage", 10);
		// Posts the encoded map asynchronously. On success the body is decoded and parsed into a
		// ResultBO; resultId 1 parses resultData and shows it, and any other id shows resultMsg.
		// Every branch hides the progress layouts and shows the list.
		ApiClient.postAsync(RequestEncoder.encode(
				ServiceInterface.getMooncakeScoreWeekList, map),
				ServiceInterface.getMooncakeScoreWeekList,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						String json = "";
						// Decoding is skipped for an empty or null body, which goes to fromJson
						// unchanged.
						if (!TextUtils.isEmpty(content))
							json = RequestEncoder.decode(content);
						else {
							json = content;
						}
						ResultBO resultBO = ApiHelper.fromJson(json,
								ResultBO.class);
						if (null != resultBO) {
							if (resultBO.getResultId() == 1) {
								BobingJifenInquiryDataBO bobingJifenInquiryDataBO = ApiHelper.fromJson(
										resultBO.getResultData(),
										BobingJifenInquiryDataBO.class);
								if (bobingJifenInquiryDataBO != null) {

									showScoreData(bobingJifenInquiryDataBO);
									progressLayout.setVisibility(View.GONE);
									scrollProgressLayout
											.setVisibility(View.GONE);
									jifenRecordListView
											.setVisibility(View.VISIBLE);
									contentScrollView.setVisibility(View.VISIBLE);
								} else {
									scrollProgressLayout
											.setVisibility(View.GONE);
									progressLayout.setVisibility(View.GONE);
									jifenRecordListView
											.setVisibility(View.VISIBLE);
								}
							} else {
								scrollProgressLayout.setVisibility(View.GONE);
								progressLayout.setVisibility(View.GONE);
								jifenRecordListView.setVisibility(View.VISIBLE);
								UiUtils.showMessage(BoBingJifenInquiryWeekActivity.this,
										resultBO.getResultMsg());
								// resultId -10 sends the user to Login and closes this screen.
								if (resultBO.getResultId() == -10) {
									UiUtils.startIntent(BoBingJifenInquiryWeekActivity.this,
											new Intent(
											BoBingJifenInquiryWeekActivity.this,
											Login.class));
									UiUtils.closeActivity(BoBingJifenInquiryWeekActivity.this);
								}
							}
						} else {
							scrollProgressLayout.setVisibility(View.GONE);
							progressLayout.setVisibility(View.GONE);
							jifenRecordListView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// On network failure the loading views are hidden and a fixed network
						// message is shown; page stays as it was.
						scrollProgressLayout.setVisibility(View.GONE);
						progressLayout.setVisibility(View.GONE);
						jifenRecordListView.setVisibility(View.VISIBLE);
						UiUtils.showMessage(BoBingJifenInquiryWeekActivity.this,
								"网络刚才在开小差，检查后再试吧");
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {

			// getCount includes the footer, so with 10 rows plus the footer the count is 11 and
			// the condition holds once position 10 is visible. The same NO_MORE_TEXT and
			// running-task checks as the footer tap apply.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& !footerMoreTextView.getText().toString().trim()
							.equals(FooterText.NO_MORE_TEXT)
					&& (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
				page++;
				footerView.setVisibility(View.VISIBLE);
				footerLayout.setVisibility(View.VISIBLE);
				footerProgressBar.setVisibility(View.VISIBLE);
				loadTask = new WeekScoreLoadTask();
				loadTask.execute();

			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		@SuppressWarnings("deprecation")
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			if (pickingDate) {
				pickingDate = false;
				// The deprecated Date constructor takes years since 1900 and a zero-based month,
				// giving local midnight of the picked day. Any day up to today passes the check
				// against now, and later days are rejected.
				Date d1 = new Date(year - 1900, monthOfYear, dayOfMonth, 0, 0,
						0);
				Date d2 = new Date();
				if (d1.getTime() > d2.getTime()) {
					UiUtils.showMessage(BoBingJifenInquiryWeekActivity.this,
							"查询日期不能超过今天");
				} else {
					// Month and day are zero-padded to two digits, so month index 2 and day 5 show
					// as 03 and 05.
					rankTimeButton.setText(year + "年"
							+ ((monthOfYear + 1) < 10 ? ("0" + (monthOfYear+1)) : (monthOfYear+1))
							+ "月" + ((dayOfMonth) < 10 ? ("0" + dayOfMonth) : (dayOfMonth))
							+ "日");

					// Puts the screen back into its loading state. Resetting the footer text away
					// from NO_MORE_TEXT lets load-more work again for the new date.
					scrollProgressLayout.setVisibility(View.VISIBLE);
					jifenRecordListView.setVisibility(View.GONE);
					footerMoreTextView.setText(FooterText.LOADING_TEXT);
					footerView.setVisibility(View.GONE);
					dateSelected = true;
					page = 1;

					// Built with the same padding as the label, giving yyyy-MM-dd.
					queryDate = year
							+ "-"
							+ ((monthOfYear + 1) < 10 ? ("0" + (monthOfYear+1)) : (monthOfYear+1))
							+ "-" + ((dayOfMonth) < 10 ? ("0" + dayOfMonth) : (dayOfMonth));

					requestWeekScores();
				}
			}

		}
	};

	@Override
	protected Dialog onCreateDialog(int index) {
		// Ids other than 1 return null. The picker starts on today's date.
		Dialog dialog = null;
		switch (index) {
		case 1:
			Calendar calendar = Calendar.getInstance();
			int y = calendar.get(Calendar.YEAR);
			int m = calendar.get(Calendar.MONTH);
			int d = calendar.get(Calendar.DAY_OF_MONTH);
			dialog = new StoppableDatePickerDialog(this, dateSetListener, y, m,
					d);
			break;
		}

		return dialog;
	}

	/**
	 * Behaves like DatePickerDialog except for onStop.
	 */
	class StoppableDatePickerDialog extends DatePickerDialog
	{
		public StoppableDatePickerDialog(Context ctx,
				OnDateSetListener dateSetListener, int year,
				int monthOfYear, int dayOfMonth) {
			super(ctx, dateSetListener, year, monthOfYear, dayOfMonth);
		}

		// Deliberately does not call super.onStop()
		@Override
		protected void onStop() {
		}
	}

	/**
	 * The request runs off the main thread, and handleResult runs on it. A new task starts only
	 * after the previous one has finished.
	 */
	private class WeekScoreLoadTask extends AsyncTask {

		@Override
		protected Object doInBackground(final Object... params) {
			// Runs the blocking postSync call off the main thread; the ResultBO it returns reaches
			// onPostExecute.
			return requestPage(params);
		}

		@Override
		protected void onPostExecute(final Object result) {
			handleResult((ResultBO) result);
		}

		/**
		 * Reads page and queryDate when the task runs, so callers must increment page before
		 * execute, as both load-more triggers do.
		 */
		protected ResultBO requestPage(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("date_time", queryDate);
			map.put("page", page);
			map.put("prePage", 10);
			String content = ApiClient.postSync(RequestEncoder.encode(
					ServiceInterface.getMooncakeScoreWeekList, map),
					ServiceInterface.getMooncakeScoreWeekList);
			String result = "";
			// As in requestWeekScores, an empty or null body skips decoding.
			if (!TextUtils.isEmpty(content))
				result = RequestEncoder.decode(content);
			else {
				result = content;
			}
			ResultBO resultBO = ApiHelper.fromJson(result,
					ResultBO.class);
			return resultBO;
		}

		/**
		 * On success it appends the page's rows. An empty page, resultId 0, or no ResultBO at all
		 * sets the footer to NO_MORE_TEXT, which blocks further loads. resultId -10 shows the
		 * message and starts Login but leaves this screen open.
		 */
		protected void handleResult(ResultBO resultBO) {
			super.onPostExecute(resultBO);

			if (null != resultBO) {
				if (resultBO.getResultId() == 1) {
					BobingJifenInquiryDataBO bobingJifenInquiryDataBO = ApiHelper
							.fromJson(resultBO.getResultData(),
									BobingJifenInquiryDataBO.class);
					if (bobingJifenInquiryDataBO != null
							&& bobingJifenInquiryDataBO.scoreData != null
							&& bobingJifenInquiryDataBO.scoreData.size() > 0) {
						// Appends rather than replaces, so rows from earlier pages stay in the
						// list.
						jifenList.addAll(bobingJifenInquiryDataBO.scoreData);
						jifenRecordAdapter.notifyDataSetChanged();
					} else {
						footerProgressBar.setVisibility(View.GONE);
						footerMoreTextView.setText(FooterText.NO_MORE_TEXT);
						jifenRecordAdapter.notifyDataSetChanged();
					}
				} else if (resultBO.getResultId() == 0) {
					footerProgressBar.setVisibility(View.GONE);
					footerMoreTextView.setText(FooterText.NO_MORE_TEXT);
					jifenRecordAdapter.notifyDataSetChanged();
				} else if (resultBO.getResultId() == -10) {
					UiUtils.showMessage(BoBingJifenInquiryWeekActivity.this,
							resultBO.getResultMsg());
					UiUtils.startIntent(BoBingJifenInquiryWeekActivity.this,
							new Intent(
							BoBingJifenInquiryWeekActivity.this,
							Login.class));
				}
			} else {
				// Runs when no ResultBO came back: loading stops with NO_MORE_TEXT and the network
				// message is shown.
				footerProgressBar.setVisibility(View.GONE);
				footerMoreTextView.setText(FooterText.NO_MORE_TEXT);
				jifenRecordAdapter.notifyDataSetChanged();
				UiUtils.showMessage(BoBingJifenInquiryWeekActivity.this,
						"网络刚才在开小差，检查后再试吧");
			}

		}
	}

}
