/*
 * Shows a paginated score leaderboard for one date, with a grid of recommended stores under it.
 * initView reads the screen density and the settings object passed in the Intent, then builds the
 * title bar and views, then requests page 1 through an asynchronous HTTP callback. Later pages
 * come from LoadMoreScoreTask, which posts synchronously on a worker thread and appends to the
 * same scoreList. Loading more starts when the list is scrolled to its end or the footer is
 * tapped. Both paths are gated by loadingMore and by the footer text. Picking a date resets page
 * to 1, stores queryDate, sets dateChanged so the store grid is left alone, and reloads.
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

// 博饼积分排行榜查询
public class BoBingJifenInquiryActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	private ImageView titleBackButton; // 返回按钮
	private ProgressBar titleProgressBar; // 标题栏上的进度条
	private ImageView titleNameIcon; // 标题栏图标
	private TextView titleNameText; // 标题栏标题文字
	private ImageView titleDateIcon; // 标题栏日期图标

	private LinearLayout progressLayout;
	private ScrollView scrollView;
	private LinearLayout scrollProgressLayout;
	private LinearLayout scrollNoDataLayout;
	private ImageView bobingTitleImage;
	private ImageView rankImage; // 广告图
	private TextView rankText; // 显示积分排行榜
	private Button rankTimeButton; // 积分排行榜时间
	private EmbeddedListView recordListView; // 积分记录列表
	private JifenInquiryAdapter recordAdapter;
	private View footerView; // 分页控件
	private LinearLayout footerLayout;
	private ProgressBar footerProgressBar;
	private TextView footerMoreText;
	/**
	 * Backing list shared with recordAdapter: showScoreData replaces its contents for page 1, and
	 * handleResult appends later pages to it.
	 */
	private List<BobingJifenInquiryBO> scoreList = new ArrayList<BobingJifenInquiryBO>();
	/**
	 * Page index sent with each request. Both load-more paths increment it before starting the
	 * task, and a date pick sets it back to 1.
	 */
	private int page = 1;
	private boolean loadingMore; // 分页请求进行中
	private LinearLayout mingxieLayout; // 推荐商家布局
	private GridView mingxieGridView; // 推荐商家列表
	private MingxieAdapter mingxieAdapter;
	/**
	 * Backing list for mingxieAdapter. It is filled with addAll without clearing, but only while
	 * dateChanged is false.
	 */
	private List<BobingMingxieBO> storeList = new ArrayList<BobingMingxieBO>();
	private boolean dateChanged; // 改变日期后不再重新设置推荐商家列表
	/**
	 * Set by both date buttons before opening dialog 1 and cleared on the first onDateSet, so
	 * further callbacks for the same opening do nothing.
	 */
	private boolean pickingDate;
	private DisplayMetrics displayMetrics;
	/**
	 * Reference density for the pixel margins in showScoreData: at density 2 the margins are used
	 * unscaled.
	 */
	private float baseDensity = 2f;
	private float density = 0;
	/**
	 * Formatted as yyyy-MM-dd by onDateSet. It is null until a date is picked, so the first
	 * request puts a null date_time into its parameters.
	 */
	private String queryDate; // 查询日期

	private FinalBitmap imageLoader;
	private BobingSettingInfoBO settingInfo;

	@Override
	protected void initView() {
		// density and settingInfo must be read before initTitleBar and bindViews, because both
		// methods use them; loadScoreData then needs the views those methods bind.
		setContentView(R.layout.bobing_jifeninquiry);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		density = displayMetrics.density;
		settingInfo = (BobingSettingInfoBO) getIntent().getSerializableExtra("bobingSettingInfoBO");
		initTitleBar();
		bindViews();
		loadScoreData();
	}

	/**
	 * Binds the title bar: the back icon closes the activity, and the date icon opens the same
	 * date dialog as rankTimeButton.
	 */
	private void initTitleBar() {
		titleBackButton = (ImageView) findViewById(R.id.titlebarback_iv);
		titleBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtils.closeActivity(BoBingJifenInquiryActivity.this);
			}
		});
		titleProgressBar = (ProgressBar) findViewById(R.id.titlebar_pb);
		titleNameIcon = (ImageView) findViewById(R.id.titlename_iv);
		titleNameText = (TextView) findViewById(R.id.titlename_tv);
		titleDateIcon = (ImageView) findViewById(R.id.titlebardate_iv);
		titleDateIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickingDate = true;
				showDialog(1);
			}
		});

		titleProgressBar.setVisibility(View.GONE);
		titleNameText.setVisibility(View.VISIBLE);
		// Uses settingInfo.title2 when it is present and non-empty, otherwise a fixed title.
		if (settingInfo != null && !TextUtils.isEmpty(settingInfo.title2)) {
			titleNameText.setText(settingInfo.title2);
		} else {
			titleNameText.setText("莆田首届指尖博饼大赛");
		}
	}

	/**
	 * Finds the body views, sets up the ad image and title, the date button, the leaderboard list
	 * with its paging footer, and the store grid with its click handling.
	 */
	private void bindViews() {
		imageLoader = FinalBitmap.create(this).b(R.drawable.ad_xiao).a(R.drawable.youhui_list_loding);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		scrollView = (ScrollView) findViewById(R.id.bobing_sv);
		// These two layouts are looked up inside scrollView instead of the whole window.
		scrollProgressLayout = (LinearLayout) scrollView.findViewById(R.id.scroll_progress);
		scrollNoDataLayout = (LinearLayout) scrollView.findViewById(R.id.scroll_no_data);
		bobingTitleImage = (ImageView) findViewById(R.id.bobingtitle_iv);
		rankImage = (ImageView) findViewById(R.id.rank_iv);

		// Loads the ad image only when a URL was given; otherwise the image is removed from layout
		// with GONE.
		if (settingInfo != null && !TextUtils.isEmpty(settingInfo.ad_logo_url)) {
			imageLoader.display(rankImage, settingInfo.ad_logo_url);
		} else {
			rankImage.setVisibility(View.GONE);
		}

		rankText = (TextView) findViewById(R.id.rank_tv);
		if (settingInfo != null && !TextUtils.isEmpty(settingInfo.ad_text)) {
			rankText.setText(settingInfo.ad_text + ".积分排行榜");
		} else {
			rankText.setText("积分排行榜");
		}
		rankTimeButton = (Button) findViewById(R.id.rank_time);
		rankTimeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickingDate = true;
				showDialog(1);
			}
		});

		// Today's date in the same yyyy年MM月dd日 form that onDateSet writes later. No query date is
		// set yet, though.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		Date curDate = new Date(System.currentTimeMillis());
		rankTimeButton.setText(formatter.format(curDate));

		recordListView = (EmbeddedListView) findViewById(R.id.jifen_record_lv);
		recordListView.setParentScrollView(scrollView);
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
		footerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The footer text doubles as an end-of-data flag: once it reads NO_MORE_TEXT,
				// neither tapping nor scrolling starts another request. loadingMore blocks
				// overlapping requests.
				if (!loadingMore && !footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE_TEXT)) {
					// page is incremented before the task starts because requestPage reads the
					// field, not a copy.
					page++;
					footerProgressBar.setVisibility(View.VISIBLE);
					footerMoreText.setText(FooterText.LOADING_TEXT);
					loadingMore = true;
					new BoBingJifenInquiryActivity.LoadMoreScoreTask().execute();
				}
			}
		});
		footerProgressBar = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
		// The footer stays hidden until onScrollStateChanged shows it on the first
		// scroll-triggered load, so footer taps only work after that.
		footerView.setVisibility(View.GONE);
		recordListView.addFooterView(footerView);
		recordListView.setOnScrollListener(this);
		recordAdapter = new JifenInquiryAdapter(this, scoreList);
		recordListView.setAdapter(recordAdapter);

		mingxieLayout = (LinearLayout) findViewById(R.id.mingxie_layout);
		mingxieGridView = (GridView) findViewById(R.id.mingxie_gv);
		mingxieAdapter = new MingxieAdapter(this, storeList, density);
		mingxieGridView.setAdapter(mingxieAdapter);
		mingxieGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens BoBingAdLinkActivity with the tapped store's store_id as "adLinkId".
				if (null != storeList.get(position)) {
					Intent intent = new Intent(BoBingJifenInquiryActivity.this, BoBingAdLinkActivity.class);
					intent.putExtra("adLinkId", storeList.get(position).store_id);
					UiUtils.startIntent(BoBingJifenInquiryActivity.this, intent);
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

	// 显示积分排行榜
	private void showScoreData(BobingJifenInquiryDataBO data) {
		// A null result leaves both lists unchanged.
		if (null == data) {
			return;
		}
		// A non-empty scoreData replaces the list instead of appending to it. An empty or missing
		// one clears it, so an old date's scores are not left showing.
		if (null != data.scoreData && data.scoreData.size() > 0) {
			scoreList.clear();
			scoreList.addAll(data.scoreData);
			recordAdapter.notifyDataSetChanged();
			UiUtils.fitListViewHeightLimited(recordListView);
		} else {
			scoreList.clear();
			recordAdapter.notifyDataSetChanged();
		}
		// Only the first loadScoreData call can reach this block, because the date listener sets
		// dateChanged before every later reload.
		if (!dateChanged) {
			if (null != data.storeData && data.storeData.size() > 0) {
				storeList.addAll(data.storeData);
				mingxieAdapter.notifyDataSetChanged();
				// 修改scrollView底部边距
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
				// The bottom margin grows with the number of store rows: up to 3 stores gives 246,
				// up to 6 gives 358, up to 9 gives 474. On other densities it is scaled by
				// density/2; at density 3 with 5 stores the margin is (int)(358*1.5)=537. More
				// than 9 stores keeps the existing margin.
				if (!(baseDensity == density)) {
					if (data.storeData.size() <= 3) {
						layoutParams.setMargins(0, 0, 0, (int) (246 * (density / baseDensity)));
					} else if (data.storeData.size() <= 6) {
						layoutParams.setMargins(0, 0, 0, (int) (358 * (density / baseDensity)));
					} else if (data.storeData.size() <= 9) {
						layoutParams.setMargins(0, 0, 0, (int) (474 * (density / baseDensity)));
					}
				} else {
					if (data.storeData.size() <= 3) {
						layoutParams.setMargins(0, 0, 0, 246);
					} else if (data.storeData.size() <= 6) {
						layoutParams.setMargins(0, 0, 0, 358);
					} else if (data.storeData.size() <= 9) {
						layoutParams.setMargins(0, 0, 0, 474);
					}
				}
				scrollView.setLayoutParams(layoutParams);
				mingxieLayout.setVisibility(View.VISIBLE);
			} else {
				mingxieLayout.setVisibility(View.GONE);
			}
		}
	}

	// 加载积分排行榜
	private void loadScoreData() {
		// prePage is fixed at 10 rows per request; date_time is null until a date has been picked.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("date_time", queryDate);
		params.put("page", page);
		params.put("prePage", 10);

		// The service name is passed both to the encoder and to the post call, and the response is
		// decoded before JSON parsing.
		String jsonParams = RequestEncoder.encode(ServiceInterface.getMooncakeScoreList, params);
		ApiClient.postAsync(jsonParams, ServiceInterface.getMooncakeScoreList, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String strResult) {
				super.onSuccess(strResult);
				ResultBO rs = null;
				String strRet = strResult;
				// An empty response skips decoding and goes straight to fromJson.
				if (!TextUtils.isEmpty(strRet)) {
					strRet = RequestEncoder.decode(strRet);
				}
				rs = ApiHelper.fromJson(strRet, ResultBO.class);
				if (null != rs) {
					// resultId 1 means data is present. Any other id shows the server message, and
					// -10 also sends the user to Login and closes this screen.
					if (rs.getResultId() == 1) {
						String data = rs.getResultData();
						BobingJifenInquiryDataBO dataBO = ApiHelper.fromJson(data, BobingJifenInquiryDataBO.class);
						if (null != dataBO) {
							showScoreData(dataBO);
							// On every branch the progress layouts are hidden and the list is
							// shown. Only a parsed data object also makes scrollView visible.
							progressLayout.setVisibility(View.GONE);
							scrollProgressLayout.setVisibility(View.GONE);
							recordListView.setVisibility(View.VISIBLE);
							scrollView.setVisibility(View.VISIBLE);
						} else {
							scrollProgressLayout.setVisibility(View.GONE);
							progressLayout.setVisibility(View.GONE);
							recordListView.setVisibility(View.VISIBLE);
						}
					} else {
						scrollProgressLayout.setVisibility(View.GONE);
						progressLayout.setVisibility(View.GONE);
						recordListView.setVisibility(View.VISIBLE);
						UiUtils.showMessage(BoBingJifenInquiryActivity.this, rs.getResultMsg());
						if (rs.getResultId() == -10) { // 重新登陆
							UiUtils.startIntent(BoBingJifenInquiryActivity.this, new Intent(BoBingJifenInquiryActivity.this, Login.class));
							UiUtils.closeActivity(BoBingJifenInquiryActivity.this);
						}
					}
				} else {
					scrollProgressLayout.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
					recordListView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				scrollProgressLayout.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);
				recordListView.setVisibility(View.VISIBLE);
				UiUtils.showMessage(BoBingJifenInquiryActivity.this, "网络刚才在开小差，检查后再试吧");
			}
		});
	}

	// 分页信息
	private class LoadMoreScoreTask extends AsyncTask<Object, Object, ResultBO> {
		@Override
		protected ResultBO doInBackground(Object... params) {
			return requestPage(params);
		}

		@Override
		protected void onPostExecute(ResultBO result) {
			handleResult(result);
		}

		/**
		 * Runs on the worker thread from doInBackground and reads page and queryDate as they are
		 * when it runs, so the blocking postSync does not stall the UI thread.
		 */
		protected ResultBO requestPage(Object... params) {
			ResultBO rs = null;

			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("date_time", queryDate);
			paramsMap.put("page", page);
			paramsMap.put("prePage", 10);
			String jsonParams = RequestEncoder.encode(ServiceInterface.getMooncakeScoreList, paramsMap);
			String strRet = ApiClient.postSync(jsonParams, ServiceInterface.getMooncakeScoreList);
			if (!TextUtils.isEmpty(strRet)) {
				strRet = RequestEncoder.decode(strRet);
			}
			rs = ApiHelper.fromJson(strRet, ResultBO.class);
			return rs;
		}

		/**
		 * Runs on the UI thread from onPostExecute. It clears loadingMore first so that any
		 * outcome allows the next request, unless the footer was switched to NO_MORE_TEXT.
		 */
		protected void handleResult(ResultBO rs) {
			super.onPostExecute(rs);
			loadingMore = false;
			if (null != rs) {
				if (rs.getResultId() == 1) {
					BobingJifenInquiryDataBO data = ApiHelper.fromJson(rs.getResultData(), BobingJifenInquiryDataBO.class);
					// A non-empty page is appended. An empty or unparsable page marks the end of
					// data, so later scrolls stop asking.
					if (null != data && null != data.scoreData && data.scoreData.size() > 0) {
						scoreList.addAll(data.scoreData);
						recordAdapter.notifyDataSetChanged();
					} else {
						footerProgressBar.setVisibility(View.GONE);
						footerMoreText.setText(FooterText.NO_MORE_TEXT);
						recordAdapter.notifyDataSetChanged();
					}
				} else if (rs.getResultId() == 0) {
					footerProgressBar.setVisibility(View.GONE);
					footerMoreText.setText(FooterText.NO_MORE_TEXT);
					recordAdapter.notifyDataSetChanged();
				} else if (rs.getResultId() == -10) {
					UiUtils.showMessage(BoBingJifenInquiryActivity.this, rs.getResultMsg());
					UiUtils.startIntent(BoBingJifenInquiryActivity.this, new Intent(BoBingJifenInquiryActivity.this, Login.class));
				}
			} else {
				footerProgressBar.setVisibility(View.GONE);
				footerMoreText.setText(FooterText.NO_MORE_TEXT);
				recordAdapter.notifyDataSetChanged();
				UiUtils.showMessage(BoBingJifenInquiryActivity.this, "网络刚才在开小差，检查后再试吧");
			}
		}
	}

	// 滚动到底部时加载下一页
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only once scrolling stops and the last visible position is the last adapter
		// position, which, with the footer added, is the footer row.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (!loadingMore && !footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE_TEXT)) {
					page++;
					// Shows the footer, so from here on tapping it can also load pages.
					footerView.setVisibility(View.VISIBLE);
					footerLayout.setVisibility(View.VISIBLE);
					footerProgressBar.setVisibility(View.VISIBLE);
					loadingMore = true;
					new LoadMoreScoreTask().execute();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Applies a picked date: it rejects future days, updates the button text, resets paging state
	 * and reloads page 1 for the new date.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			if (pickingDate) {
				pickingDate = false;
				// The deprecated Date constructor takes the year minus 1900 and a zero-based
				// month, so the result is local midnight of the picked day.
				Date date = new Date(year - 1900, monthOfYear, dayOfMonth, 0, 0, 0);
				Date now = new Date();
				// Midnight of today is never after now, so today is accepted and only later days
				// are rejected.
				if (date.getTime() > now.getTime()) {
					UiUtils.showMessage(BoBingJifenInquiryActivity.this, "查询日期不能超过今天");
				} else {
					// Month and day are zero-padded. Picking monthOfYear 2 and dayOfMonth 5 shows
					// "03月05日" and gives queryDate "-03-05" after the year.
					rankTimeButton.setText(new StringBuilder().append(year).append("年")
							.append(monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)).append("月")
							.append(dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth).append("日"));
					scrollProgressLayout.setVisibility(View.VISIBLE);
					recordListView.setVisibility(View.GONE);
					// The footer text is reset from NO_MORE_TEXT so the new date can page again.
					footerMoreText.setText(FooterText.LOADING_TEXT);
					footerView.setVisibility(View.GONE);
					// dateChanged keeps showScoreData from adding the stores a second time, and
					// page 1 makes the result replace the old rows.
					dateChanged = true;
					page = 1;
					queryDate = new StringBuilder().append(year).append("-")
							.append(monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)).append("-")
							.append(dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth).toString();
					loadScoreData();
				}
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only id 1 builds a dialog, starting on the current date; any other id returns null. The
		// Activity keeps the created dialog, so later showDialog(1) calls reuse it.
		switch (id) {
		case 1: {
			final Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH);
			int mDay = c.get(Calendar.DAY_OF_MONTH);
			dialog = new NoStopDatePickerDialog(this, dateSetListener, mYear, mMonth, mDay);
			break;
		}
		}
		return dialog;
	}

	/**
	 * DatePickerDialog whose onStop is empty, so the base class's stop handling is skipped when
	 * the dialog closes.
	 */
	class NoStopDatePickerDialog extends DatePickerDialog {

		public NoStopDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
			super(context, listener, year, monthOfYear, dayOfMonth);
		}

		@Override
		protected void onStop() {
		}
	}

}
