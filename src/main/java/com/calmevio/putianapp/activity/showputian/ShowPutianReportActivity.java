/*
 * Shows a report form for a post or question whose details arrive as intent extras, and sends the
 * chosen category plus free text to the server. Tapping a row's label toggles its checkbox. Each
 * checkbox change updates a matching int flag, and checking one box unchecks the rest, so at most
 * one category is selected at a time. Submitting from the confirm button or the title bar text
 * first requires a selected category, then runs PostReportTask. That task builds the parameter map
 * in the background, posts it and parses a ResultBO, and its result handler closes the screen on
 * success or shows the server message otherwise.
 */
package com.calmevio.putianapp.activity.showputian;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.EditTextScrollView;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShowPutianReportActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private TitleBar titleBar;
	private TextView postTv;

	private ScrollView scrollView;
	private TextView tipTv;
	private TextView titleTv;

	private CheckBox lajiCb;
	private TextView lajiTv;
	/**
	 * Each *State int mirrors its checkbox: 1 while checked, 0 otherwise; checkCategorySelected
	 * reads these flags rather than the checkboxes.
	 */
	private int lajiState;

	private CheckBox seqingCb;
	private TextView seqingTv;
	private int seqingState;

	private CheckBox bushiCb;
	private TextView bushiTv;
	private int bushiState;

	private CheckBox renshenCb;
	private TextView renshenTv;
	private int renshenState;

	private CheckBox xielouCb;
	private TextView xielouTv;
	private int xielouState;

	private CheckBox mingganCb;
	private TextView mingganTv;
	private int mingganState;

	private CheckBox maochongCb;
	private TextView maochongTv;
	private int maochongState;

	private CheckBox qitaCb;
	private TextView qitaTv;
	private int qitaState;

	private EditTextScrollView contentScroll;
	private EditText contentEt;
	private Button confirmBtn;

	/**
	 * Overwritten in initView by the report_content extra, so it becomes null when that extra is
	 * absent; it is only shown in titleTv when non-empty.
	 */
	private String reportContent = "";
	private String reportSubject;
	private String reportWho = ""; // 举报哪一个人
	private int reportModule = -1; // 举报模块：1.帖子，2.提问
	/**
	 * Stays -1 when the intent has no report_type extra, and that -1 is then sent unchanged in the
	 * request.
	 */
	private int reportType = -1;
	private int relationId = -1; // 所对应的关联Id

	/**
	 * Static, so every instance of this screen submits on the same cached pool, whose idle threads
	 * are reused between reports.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool();

	@Override
	protected void initView() {
		setContentView(R.layout.show_putian_report);
		reportContent = getIntent().getStringExtra("report_content");
		// A missing int extra falls back to -1, which for reportModule means initViews leaves the
		// tip text alone.
		reportModule = getIntent().getIntExtra("report_module", -1);
		reportType = getIntent().getIntExtra("report_type", -1);
		relationId = getIntent().getIntExtra("relation_id", -1);
		reportWho = getIntent().getStringExtra("report_who");
		initTitleBar();
		initViews();
	}

	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("举报原因", this);
		titleBar.setBackButton(this);
		postTv = (TextView) findViewById(R.id.post_tv);
		postTv.setOnClickListener(this);
	}

	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		tipTv = (TextView) findViewById(R.id.tip_tv);
		titleTv = (TextView) findViewById(R.id.title_tv);

		lajiCb = (CheckBox) findViewById(R.id.laji_cb);
		lajiCb.setOnCheckedChangeListener(this);
		lajiTv = (TextView) findViewById(R.id.laji_tv);
		lajiTv.setOnClickListener(this);

		seqingCb = (CheckBox) findViewById(R.id.seqing_cb);
		seqingCb.setOnCheckedChangeListener(this);
		seqingTv = (TextView) findViewById(R.id.seqing_tv);
		seqingTv.setOnClickListener(this);

		bushiCb = (CheckBox) findViewById(R.id.bushi_cb);
		bushiCb.setOnCheckedChangeListener(this);
		bushiTv = (TextView) findViewById(R.id.bushi_tv);
		bushiTv.setOnClickListener(this);

		renshenCb = (CheckBox) findViewById(R.id.renshen_cb);
		renshenCb.setOnCheckedChangeListener(this);
		renshenTv = (TextView) findViewById(R.id.renshen_tv);
		renshenTv.setOnClickListener(this);

		xielouCb = (CheckBox) findViewById(R.id.xielou_cb);
		xielouCb.setOnCheckedChangeListener(this);
		xielouTv = (TextView) findViewById(R.id.xielou_tv);
		xielouTv.setOnClickListener(this);

		mingganCb = (CheckBox) findViewById(R.id.minggan_cb);
		mingganCb.setOnCheckedChangeListener(this);
		mingganTv = (TextView) findViewById(R.id.minggan_tv);
		mingganTv.setOnClickListener(this);

		maochongCb = (CheckBox) findViewById(R.id.maochong_cb);
		maochongCb.setOnCheckedChangeListener(this);
		maochongTv = (TextView) findViewById(R.id.maochong_tv);
		maochongTv.setOnClickListener(this);

		qitaCb = (CheckBox) findViewById(R.id.qita_cb);
		qitaCb.setOnCheckedChangeListener(this);
		qitaTv = (TextView) findViewById(R.id.qita_tv);
		qitaTv.setOnClickListener(this);

		contentScroll = (EditTextScrollView) findViewById(R.id.parent_content_sv);
		contentEt = (EditText) findViewById(R.id.content_et);
		contentScroll.setParentScrollView(scrollView, contentEt);
		contentScroll.setLimitLineCount(3);

		confirmBtn = (Button) findViewById(R.id.comfirm_btn);
		confirmBtn.setOnClickListener(this);

		if (!TextUtils.isEmpty(reportContent)) {
			titleTv.setText(reportContent);
		}
		// Only modules 1 and 2 rewrite the tip; any other value, including the -1 default, keeps
		// the layout's own text.
		if (reportModule == 1) {
			tipTv.setText("举报" + reportWho + "的帖子：");
		} else if (reportModule == 2) {
			tipTv.setText("举报" + reportWho + "的提问：");
		}
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	private void clearLastContent() {
		lastContent = null;
	}

	private String lastContent;

	@SuppressWarnings("unused")
	private boolean isContentChanged() {
		boolean isChanaged = true;
		if (lastContent != null
				&& lastContent.equals(contentEt.getText().toString().trim())) {
			isChanaged = false;
		} else {
			lastContent = contentEt.getText().toString().trim();
		}
		return isChanaged;
	}

	/**
	 * Returns false and shows a prompt only when all eight flags are 0; any single flag at 1 lets
	 * the submit go ahead.
	 */
	private boolean checkCategorySelected() {
		boolean isChecked = true;
		if (lajiState == 0 && seqingState == 0 && bushiState == 0
				&& renshenState == 0 && xielouState == 0 && mingganState == 0
				&& maochongState == 0 && qitaState == 0) {
			UiUtils.showMessage(this, "请选择一项举报分类");
			isChecked = false;
		}
		return isChecked;
	}

	// 举报内容如果有多个，用分号分开
	public String buildReportContent() {
		// Labels are appended in a fixed row order, each followed by ';'. For example, with
		// seqingCb checked and "abc" typed, the result is the seqing label text followed by
		// ";abc;".
		StringBuffer sb = new StringBuffer();
		if (lajiCb.isChecked()) {
			sb.append(lajiTv.getText().toString() + ";");
		}
		if (seqingCb.isChecked()) {
			sb.append(seqingTv.getText().toString() + ";");
		}
		if (bushiCb.isChecked()) {
			sb.append(bushiTv.getText().toString() + ";");
		}
		if (renshenCb.isChecked()) {
			sb.append(renshenTv.getText().toString() + ";");
		}
		if (xielouCb.isChecked()) {
			sb.append(xielouTv.getText().toString() + ";");
		}
		if (mingganCb.isChecked()) {
			sb.append(mingganTv.getText().toString() + ";");
		}
		if (maochongCb.isChecked()) {
			sb.append(maochongTv.getText().toString() + ";");
		}
		// “其它”不追加分类文字，输入框内容总是追加
		sb.append(contentEt.getText().toString() + ";");
		// With only qitaCb checked and "abc" typed, the result is just "abc;". With a category
		// checked and nothing typed, it ends in ";;" because the empty text still gets its own
		// separator.
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		// The confirm button and the title bar post text share one submit path.
		switch (v.getId()) {
		case R.id.comfirm_btn:
		case R.id.post_tv:
			// Nothing is sent unless a category is selected; the prompt shown otherwise comes from
			// checkCategorySelected.
			if (checkCategorySelected()) {
				// The API 11 check guards executeOnExecutor; older devices start the task with
				// execute() instead.
				if (Build.VERSION.SDK_INT < 11) {
					new PostReportTask(this, R.string.posting_data,
							R.string.posting_data_fail).execute();
				} else {
					new PostReportTask(this, R.string.posting_data,
							R.string.posting_data_fail)
							.executeOnExecutor(executor);
				}
			}
			break;
		// Each label click flips its checkbox, which then passes through onCheckedChanged exactly
		// like a direct tap on the box.
		case R.id.laji_tv:
			if (lajiCb.isChecked()) {
				lajiCb.setChecked(false);
			} else {
				lajiCb.setChecked(true);
			}
			break;
		case R.id.seqing_tv:
			if (seqingCb.isChecked()) {
				seqingCb.setChecked(false);
			} else {
				seqingCb.setChecked(true);
			}
			break;
		case R.id.bushi_tv:
			if (bushiCb.isChecked()) {
				bushiCb.setChecked(false);
			} else {
				bushiCb.setChecked(true);
			}
			break;
		case R.id.renshen_tv:
			if (renshenCb.isChecked()) {
				renshenCb.setChecked(false);
			} else {
				renshenCb.setChecked(true);
			}
			break;
		case R.id.xielou_tv:
			if (xielouCb.isChecked()) {
				xielouCb.setChecked(false);
			} else {
				xielouCb.setChecked(true);
			}
			break;
		case R.id.minggan_tv:
			if (mingganCb.isChecked()) {
				mingganCb.setChecked(false);
			} else {
				mingganCb.setChecked(true);
			}
			break;
		case R.id.maochong_tv:
			if (maochongCb.isChecked()) {
				maochongCb.setChecked(false);
			} else {
				maochongCb.setChecked(true);
			}
			break;
		case R.id.qita_tv:
			if (qitaCb.isChecked()) {
				qitaCb.setChecked(false);
			} else {
				qitaCb.setChecked(true);
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking a box sets its flag to 1 and clears every other category. Unchecking only
		// clears its own flag, so unchecking the selected box leaves no category chosen.
		if (buttonView.getId() == R.id.laji_cb) {
			if (isChecked) {
				lajiState = 1;
				resetOtherCategories(R.id.laji_cb);
			} else {
				lajiState = 0;
			}
		} else if (buttonView.getId() == R.id.seqing_cb) {
			if (isChecked) {
				seqingState = 1;
				resetOtherCategories(R.id.seqing_cb);
			} else {
				seqingState = 0;
			}
		} else if (buttonView.getId() == R.id.bushi_cb) {
			if (isChecked) {
				bushiState = 1;
				resetOtherCategories(R.id.bushi_cb);
			} else {
				bushiState = 0;
			}
		} else if (buttonView.getId() == R.id.renshen_cb) {
			if (isChecked) {
				renshenState = 1;
				resetOtherCategories(R.id.renshen_cb);
			} else {
				renshenState = 0;
			}
		} else if (buttonView.getId() == R.id.xielou_cb) {
			if (isChecked) {
				xielouState = 1;
				resetOtherCategories(R.id.xielou_cb);
			} else {
				xielouState = 0;
			}
		} else if (buttonView.getId() == R.id.minggan_cb) {
			if (isChecked) {
				mingganState = 1;
				resetOtherCategories(R.id.minggan_cb);
			} else {
				mingganState = 0;
			}
		} else if (buttonView.getId() == R.id.maochong_cb) {
			if (isChecked) {
				maochongState = 1;
				resetOtherCategories(R.id.maochong_cb);
			} else {
				maochongState = 0;
			}
		} else if (buttonView.getId() == R.id.qita_cb) {
			if (isChecked) {
				qitaState = 1;
				resetOtherCategories(R.id.qita_cb);
			} else {
				qitaState = 0;
			}
		}
	}

	/**
	 * Unchecks the seven boxes other than exceptedId and zeroes their flags. Each
	 * setChecked(false) on a box that was checked re-enters onCheckedChanged with isChecked false,
	 * which only zeroes that one flag, so the calls do not recurse further. An id outside the
	 * eight cases changes nothing.
	 */
	public void resetOtherCategories(int exceptedId) {
		switch (exceptedId) {
		case R.id.laji_cb:
			seqingCb.setChecked(false);
			bushiCb.setChecked(false);
			renshenCb.setChecked(false);
			xielouCb.setChecked(false);
			mingganCb.setChecked(false);
			maochongCb.setChecked(false);
			qitaCb.setChecked(false);
			seqingState = 0;
			bushiState = 0;
			renshenState = 0;
			xielouState = 0;
			mingganState = 0;
			maochongState = 0;
			qitaState = 0;
			break;
		case R.id.seqing_cb:
			lajiCb.setChecked(false);
			bushiCb.setChecked(false);
			renshenCb.setChecked(false);
			xielouCb.setChecked(false);
			mingganCb.setChecked(false);
			maochongCb.setChecked(false);
			qitaCb.setChecked(false);
			lajiState = 0;
			bushiState = 0;
			renshenState = 0;
			xielouState = 0;
			mingganState = 0;
			maochongState = 0;
			qitaState = 0;
			break;
		case R.id.bushi_cb:
			lajiCb.setChecked(false);
			seqingCb.setChecked(false);
			renshenCb.setChecked(false);
			xielouCb.setChecked(false);
			mingganCb.setChecked(false);
			maochongCb.setChecked(false);
			qitaCb.setChecked(false);
			lajiState = 0;
			seqingState = 0;
			renshenState = 0;
			xielouState = 0;
			mingganState = 0;
			maochongState = 0;
			qitaState = 0;
			break;
		case R.id.renshen_cb:
			lajiCb.setChecked(false);
			seqingCb.setChecked(false);
			bushiCb.setChecked(false);
			xielouCb.setChecked(false);
			mingganCb.setChecked(false);
			maochongCb.setChecked(false);
			qitaCb.setChecked(false);
			lajiState = 0;
			seqingState = 0;
			bushiState = 0;
			xielouState = 0;
			mingganState = 0;
			maochongState = 0;
			qitaState = 0;
			break;
		case R.id.xielou_cb:
			lajiCb.setChecked(false);
			seqingCb.setChecked(false);
			bushiCb.setChecked(false);
			renshenCb.setChecked(false);
			mingganCb.setChecked(false);
			maochongCb.setChecked(false);
			qitaCb.setChecked(false);
			lajiState = 0;
			seqingState = 0;
			bushiState = 0;
			renshenState = 0;
			mingganState = 0;
			maochongState = 0;
			qitaState = 0;
			break;
		case R.id.minggan_cb:
			lajiCb.setChecked(false);
			seqingCb.setChecked(false);
			bushiCb.setChecked(false);
			renshenCb.setChecked(false);
			xielouCb.setChecked(false);
			maochongCb.setChecked(false);
			qitaCb.setChecked(false);
			lajiState = 0;
			seqingState = 0;
			bushiState = 0;
			renshenState = 0;
			xielouState = 0;
			maochongState = 0;
			qitaState = 0;
			break;
		case R.id.maochong_cb:
			lajiCb.setChecked(false);
			seqingCb.setChecked(false);
			bushiCb.setChecked(false);
			renshenCb.setChecked(false);
			xielouCb.setChecked(false);
			mingganCb.setChecked(false);
			qitaCb.setChecked(false);
			lajiState = 0;
			seqingState = 0;
			bushiState = 0;
			renshenState = 0;
			xielouState = 0;
			mingganState = 0;
			qitaState = 0;
			break;
		case R.id.qita_cb:
			lajiCb.setChecked(false);
			seqingCb.setChecked(false);
			bushiCb.setChecked(false);
			renshenCb.setChecked(false);
			xielouCb.setChecked(false);
			mingganCb.setChecked(false);
			maochongCb.setChecked(false);
			lajiState = 0;
			seqingState = 0;
			bushiState = 0;
			renshenState = 0;
			xielouState = 0;
			mingganState = 0;
			maochongState = 0;
			break;
		}
	}

	/**
	 * The background step builds and posts the report, and the parsed ResultBO comes back through
	 * onResult. The constructor hands the posting and failure string resources to LoadingTask.
	 */
	private class PostReportTask extends LoadingTask {

		@Override
		public void onResult(Object result) {
			// Casts and forwards to the ResultBO overload below; a null result stays null and
			// reaches that method's null branch.
			onResult((ResultBO) result);
		}

		@Override
		protected Object doInBackground(Object... params) {
			return doRequest(params);
		}

		public PostReportTask(Context context, int postingResId, int failResId) {
			super(context, postingResId, failResId);
		}

		/**
		 * Runs from doInBackground. It reads the ids stored by initView and takes the form's
		 * current state through buildReportContent.
		 */
		protected ResultBO doRequest(Object... params) {
			HashMap<String, Object> itemParams = new HashMap<String, Object>();
			itemParams.put("report_module", reportModule);
			itemParams.put("report_type", reportType);
			itemParams.put("relation_id", relationId);
			// A missing user, or one whose id is not positive, is sent as report_userid 0.
			if (App.currentUser != null && App.currentUser.getUserId() > 0) {
				itemParams.put("report_userid", App.currentUser.getUserId());
			} else {
				itemParams.put("report_userid", 0);
			}
			itemParams.put("report_content", buildReportContent());
			// The map is encoded for the reportDynamic interface and then posted synchronously to
			// that same interface.
			String content = RequestEncoder.encode(
					ServiceInterface.reportDynamic, itemParams);
			String jsonStr = ApiClient.postSync(content,
					ServiceInterface.reportDynamic);
			// This method runs off the UI thread, so an empty response dismisses the task's
			// progress dialog through runOnUiThread. Parsing still goes ahead on the empty string.
			if (TextUtils.isEmpty(jsonStr)) {
				runOnUiThread(new Runnable() {
					public void run() {
						progressDialog.dismiss();
					}
				});
			}
			return ApiHelper.fromJson(jsonStr, ResultBO.class);
		}

		public void onResult(ResultBO result) {
			// Any non-null result clears lastContent before the success check.
			if (result != null) {
				clearLastContent();
				// A positive result id means success: show the server message, hide the keyboard
				// and close this screen.
				if (result.getResultId() > 0) {
					UiUtils.showReportSuccess(ShowPutianReportActivity.this,
							result.getResultMsg(), 0);
					UiUtils.hideKeyboard(contentEt);
					UiUtils.closeActivity(ShowPutianReportActivity.this);
				} else {
					UiUtils.showMessage(ShowPutianReportActivity.this,
							result.getResultMsg());
					// A result id of -10 also opens the Login screen after the message is shown.
					if (result.getResultId() == -10) {
						UiUtils.startIntent(ShowPutianReportActivity.this,
								new Intent(ShowPutianReportActivity.this,
										Login.class));
					}
				}
			} else {
				// A null result gets a generic busy message instead of a server message.
				UiUtils.showMessage(ShowPutianReportActivity.this, "服务器繁忙，请重试！");
			}
		}
	}

}
