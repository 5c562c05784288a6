/*
 * Shows a paged list of evaluations for one relationId and commentType, always requesting
 * commentScores 1 with prePage 10. initView wires up the list, footer and scroll listener, then
 * loadComments fetches page 1 asynchronously and replaces the list. Later pages come from
 * EvaluationPageTask, started either by scrolling to the end or by tapping the footer, and are
 * appended. The loading flag and the footer's NO_MORE text are the shared state that decides
 * whether another page may be requested, and a resultId of -10 from either request sends the user
 * to Login.
 */
package com.calmevio.putianapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.adapter.EvaluationAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.EvaluationBO;
import com.calmevio.putianapp.model.EvaluationResultBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PraiseTab extends BaseActivity implements OnScrollListener {

	private ListView listView;
	private LinearLayout progressLayout;
	private LinearLayout footerLayout;
	private View footerView;
	private ProgressBar footerProgress;
	private TextView footerMoreText;
	private EvaluationAdapter adapter;
	/**
	 * Handed to the adapter at construction and only ever changed in place (clear, addAll), never
	 * reassigned, with notifyDataSetChanged after each change.
	 */
	private List<EvaluationBO> evaluations = new ArrayList<>();
	/**
	 * Page number of the latest request; it starts at 1 for loadComments and is incremented before
	 * each EvaluationPageTask, so the first paging request asks for page 2.
	 */
	private int page = 1;
	/**
	 * True while a request is in flight; each trigger sets it and onFinish or handlePage clears
	 * it, so scrolling and footer taps cannot start overlapping requests.
	 */
	private boolean loading = false;
	private int relationId;
	private int commentType;
	private TextView evaluationText;

	@Override
	protected void initView() {
		// Both extras fall back to 0 when the starting Intent lacks them, and that 0 is sent to
		// the server unchanged.
		relationId = getIntent().getIntExtra("relationId", 0);
		commentType = getIntent().getIntExtra("commentType", 0);
		setContentView(R.layout.common_evaluation);
		evaluationText = (TextView) findViewById(R.id.tv_evaluation);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new EvaluationAdapter(this, evaluations);
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
		// The footer is added before setAdapter, because older ListView versions reject
		// addFooterView once an adapter is set.
		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PraiseTab.this, EvaluationInfo.class);
				// The cast throws ClassCastException at runtime if EvaluationBO is not
				// Serializable.
				intent.putExtra("evaluationBO", (Serializable) evaluations.get(position));
				UiUtils.startIntent(PraiseTab.this, intent);
			}
		});
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		footerLayout.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				// A footer tap loads more only when no request is running and the footer does not
				// already show NO_MORE.
				if (!loading && !footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE)) {

					// Incremented first because fetchPage reads the page field directly rather
					// than taking it as a parameter.
					page++;
					footerProgress.setVisibility(View.VISIBLE);
					footerMoreText.setText(FooterText.LOADING);
					loading = true;
					new EvaluationPageTask().execute();

				}
			}
		});
		loadComments();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void loadComments() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("relationId", relationId);
		params.put("commentType", commentType);
		params.put("commentScores", 1);
		params.put("page", page);
		params.put("prePage", 10);
		String encodeRequest = RequestEncoder.encode(ServiceInterface.getCommentList, params);
		// Set before posting, so scrolling to the end during the first load cannot start a page
		// task alongside it.
		loading = true;
		ApiClient.postAsync(encodeRequest, ServiceInterface.getCommentList, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after either success or failure, so the flag is cleared even when
				// onSuccess is never called.
				loading = false;
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				progressLayout.setVisibility(View.GONE);
				// The body is decoded only when non-empty; an empty body is passed to fromJson as
				// it is.
				if (!TextUtils.isEmpty(content)) {
					content = RequestEncoder.decode(content);
				}
				EvaluationResultBO evaluationResultBO = ApiHelper.fromJson(content, EvaluationResultBO.class);
				if (evaluationResultBO != null) {
					if (evaluationResultBO.getResultId() == 1) {
						List<EvaluationBO> list = ApiHelper.fromJsonList(evaluationResultBO.getResultData(),
								new TypeToken<List<EvaluationBO>>() {
						}.getType());
						// The summary line is set whenever resultId is 1, even if the returned
						// list turns out to be empty.
						evaluationText.setText("总共" + evaluationResultBO.getResultCount() + "条评价，平均得分"
								+ evaluationResultBO.getResultAverage() + "分，好评率" + evaluationResultBO.getResultPoint());
						if (list != null && list.size() > 0) {
							// The list is replaced rather than appended, because this call always
							// fetches page 1.
							evaluations.clear();
							evaluations.addAll(list);
							adapter.notifyDataSetChanged();
							progressLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
					} else if (evaluationResultBO.getResultId() == 0) {
						progressLayout.setVisibility(View.GONE);
						UiUtils.showMessage(PraiseTab.this, evaluationResultBO.getResultMsg());
					} else if (evaluationResultBO.getResultId() == -10) {
						UiUtils.showMessage(PraiseTab.this, evaluationResultBO.getResultMsg());
						UiUtils.startIntent(PraiseTab.this, new Intent(PraiseTab.this, Login.class));
						UiUtils.closeActivity(PraiseTab.this);
					}
				} else {
					// A null parse result is treated as a network error.
					UiUtils.showMessage(PraiseTab.this, "网络出错，请检查...");
				}
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// getCount includes the footer, so with 10 evaluations the count is 11 and paging
			// starts when position 10, the footer, is the last visible row.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				if (loading || footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE)) {
					return;
				}

				page++;
				footerLayout.setVisibility(View.VISIBLE);
				footerProgress.setVisibility(View.VISIBLE);
				loading = true;
				new EvaluationPageTask().execute();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Runs fetchPage on a worker thread and handlePage on the UI thread, appending one more page
	 * to evaluations.
	 */
	private class EvaluationPageTask extends AsyncTask<Object, Void, ResultBO> {
		@Override
		protected ResultBO doInBackground(Object... params) {
			ResultBO resultBO = fetchPage(params);
			return resultBO;
		}

		@Override
		protected void onPostExecute(ResultBO result) {
			handlePage(result);
		}

		/**
		 * Blocking call through postSync; the varargs are ignored, and relationId, commentType and
		 * page are read from the outer fields at the moment the worker runs.
		 */
		protected ResultBO fetchPage(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("relationId", relationId);
			map.put("commentType", commentType);
			map.put("commentScores", 1);
			map.put("page", page);
			map.put("prePage", 10);
			String encodeRequest = RequestEncoder.encode(ServiceInterface.getCommentList, map);
			ResultBO resultBO;
			String id = ApiClient.postSync(encodeRequest, ServiceInterface.getCommentList);
			resultBO = ApiHelper.fromJson(id, ResultBO.class);

			return resultBO;
		}

		@SuppressWarnings("unchecked")
		protected void handlePage(ResultBO result) {
			super.onPostExecute(result);
			// Cleared before the result is inspected, so after any outcome the next scroll or tap
			// may try again, with page already advanced.
			loading = false;
			if (result != null) {
				if (result.getResultId() == 1) {
					List<EvaluationBO> list = ApiHelper.fromJsonList(result.getResultData(),
							new TypeToken<List<EvaluationBO>>() {
					}.getType());
					// A successful but empty page only shows a message and leaves the footer text
					// as it is, so further requests stay allowed.
					if (list != null && list.size() > 0) {
						evaluations.addAll(list);
						adapter.notifyDataSetChanged();
					} else {
						UiUtils.showMessage(PraiseTab.this, "暂无数据");
					}
				} else if (result.getResultId() == 0) {
					footerProgress.setVisibility(View.GONE);
					footerMoreText.setText(FooterText.NO_MORE);
					adapter.notifyDataSetChanged();
				} else if (result.getResultId() == -10) {
					UiUtils.showMessage(PraiseTab.this, result.getResultMsg());
					UiUtils.startIntent(PraiseTab.this, new Intent(PraiseTab.this, Login.class));
				}
			} else {
				footerProgress.setVisibility(View.GONE);
				footerMoreText.setText(FooterText.NO_MORE);
				adapter.notifyDataSetChanged();
				UiUtils.showMessage(PraiseTab.this, "网络刚才在开小差，检查后再试吧");
			}
		}
	}
}
