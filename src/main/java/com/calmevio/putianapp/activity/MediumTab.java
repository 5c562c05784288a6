/*
 * Shows a paged list of evaluations for the relationId and commentType passed in the launching
 * Intent. initView wires the list, its footer and the listeners, then calls loadComments to fetch
 * page 1 asynchronously. Later pages come from CommentLoadTask, which starts when the footer is
 * tapped or the list settles with the footer in view. The page counter, the loadingMore flag and
 * the evaluations list backing the adapter are shared by these paths. Once the footer text reads
 * FooterText.NO_MORE, no path loads another page, and tapping a row opens EvaluationInfo for that
 * evaluation.
 */
package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import java.util.Map;

public class MediumTab extends BaseActivity implements AbsListView.OnScrollListener{
	
	private ListView listView;                              // 评论列表
	private EvaluationAdapter adapter;
	/**
	 * The adapter holds this same list object, so it is changed in place with clear and addAll
	 * followed by notifyDataSetChanged. Assigning a new list here would leave the adapter showing
	 * the old one.
	 */
	private List<EvaluationBO> evaluations = new ArrayList<EvaluationBO>();
	/**
	 * The next page to request. It starts at 1 for loadComments and is incremented before each
	 * CommentLoadTask, so after two extra loads it is 3.
	 */
	private int page = 1;
	/**
	 * Set by the scroll path when it starts a task and cleared in onPostExecute. The scroll path
	 * will not start another task while it is true.
	 */
	private boolean loadingMore;
	private View footerView;                                //上拉刷新
	private LinearLayout footerLayout;
	private TextView footerMoreText;
	private ProgressBar footerProgress;
	private LinearLayout progressLayout;
	private RelativeLayout rootLayout;
	private TextView emptyText, evaluationText;		// "暂无数据"、"共有评论..."
	private int commentScore;
	private int relationId;
	private int commentType;

	@Override
	protected void initView() {
		// Both values fall back to 0 when the extra is absent, and both are sent with every list
		// request.
		relationId = this.getIntent().getIntExtra("relationId", 0);
		commentType = this.getIntent().getIntExtra("commentType", 0);
		this.setContentView(R.layout.common_evaluation);
		evaluationText = (TextView) findViewById(R.id.tv_evaluation);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new EvaluationAdapter( MediumTab.this,evaluations);
		footerView = LayoutInflater.from(MediumTab.this).inflate(R.layout.list_footer, null);
		footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
		// The footer is added before setAdapter, which older Android versions require for
		// addFooterView.
		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				Intent intent = new Intent(MediumTab.this,EvaluationInfo.class);
				// position indexes evaluations directly because the list has no header views. The
				// cast throws if EvaluationBO does not implement Serializable.
				intent.putExtra("evaluationBO", (Serializable) evaluations.get(position));
				UiUtils.startIntent(MediumTab.this,intent);
			}
		});
		progressLayout = (LinearLayout) this.findViewById(R.id.progress_layout);
		footerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = footerMoreText.getText().toString().trim();
				// FooterText.NO_MORE is written by CommentLoadTask on a 0 result or a missing
				// reply. After that, taps on the footer do nothing.
				if (!str.equals(FooterText.NO_MORE)) {
					// The page number is raised before the task is created, because the task
					// takes the page number when it is created.
					page++;
					loadingMore = true;
					footerProgress.setVisibility(View.VISIBLE);
					footerMoreText.setText(FooterText.LOADING);
					CommentLoadTask task = new CommentLoadTask();
					task.execute();
				}
			}
		});
		// The first request is sent last because its callback touches progressLayout,
		// evaluationText and listView, which must already be assigned.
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
	
	/**
	 * Loads the first page. It replaces the list contents only when the server returns a non-empty
	 * page; the progress layout is hidden on every reply.
	 */
	private void loadComments() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("relationId", relationId);
		params.put("commentType", commentType);
		params.put("commentScores", 0);
		params.put("page", page);                  		   // 页码
		params.put("prePage", 10);            // 每页展示的数量
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getCommentList,params), ServiceInterface.getCommentList, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				progressLayout.setVisibility(View.GONE);
				String responseStr = content;
				// Decoding is skipped for an empty reply, so fromJson then receives the raw empty
				// string.
				if (!TextUtils.isEmpty(responseStr))
					responseStr = RequestEncoder.decode(responseStr);
				EvaluationResultBO resultBO = ApiHelper.fromJson(responseStr, EvaluationResultBO.class);
				if (resultBO != null) {
					if (resultBO.getResultId() == 1) {
						// The summary line combines the count, average and point values from the
						// same reply. It is set even when the page itself turns out empty.
						evaluationText.setText("总共" + resultBO.getResultCount() + "条评价，平均得分"+ resultBO.getResultAverage() + "分，好评率"+ resultBO.getResultPoint());
						List<EvaluationBO> evaluationRules = ApiHelper.fromJsonList(resultBO.getResultData(),	new TypeToken<List<EvaluationBO>>(){}.getType());
						// An empty first page leaves the existing rows and the list's visibility
						// unchanged.
						if (evaluationRules != null&& evaluationRules.size() > 0) {
							evaluations.clear();
							evaluations.addAll(evaluationRules);
							adapter.notifyDataSetChanged();
							progressLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
					} else if (resultBO.getResultId() == 0) {
						progressLayout.setVisibility(View.GONE);
						UiUtils.showMessage(MediumTab.this, resultBO.getResultMsg());
					} else if (resultBO.getResultId() == -10) {
						UiUtils.showMessage(MediumTab.this, resultBO.getResultMsg());
						Intent loginIntent = new Intent(MediumTab.this, Login.class);
						UiUtils.startIntent(MediumTab.this, loginIntent);
						UiUtils.closeActivity(MediumTab.this);
					}
				} else {
					// A reply that cannot be parsed only shows a toast.
					UiUtils.showMessage(MediumTab.this, "网络出错，请检查...");
				}
			}
		 });
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer row, so the condition holds when the footer is the last
		// visible row. For example, with 10 evaluations the count is 11, and a load triggers when
		// the last visible position is 10.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
			String str = footerMoreText.getText().toString().trim();
			// Repeated idle events at the bottom start no new task while one is still loading.
			if (!loadingMore && !str.equals(FooterText.NO_MORE)) {
				page++;
				loadingMore = true;
				footerLayout.setVisibility(View.VISIBLE);
				footerProgress.setVisibility(View.VISIBLE);
				CommentLoadTask task = new CommentLoadTask();
				task.execute();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	private class CommentLoadTask extends AsyncTask<Object, Object, ResultBO> {

		/**
		 * The page is captured when the task object is built. A later change to page does not
		 * alter what this task requests.
		 */
		private final int taskPage = page;

		@Override
		protected ResultBO doInBackground(Object... params) {


			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("relationId", relationId);
			paramMap.put("commentType", commentType);
			paramMap.put("commentScores", 0);
			paramMap.put("page", taskPage);                  			// 页码
			paramMap.put("prePage", 10);            // 每页展示的数量

			String result = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.getCommentList,paramMap), ServiceInterface.getCommentList);
			ResultBO resultBO = ApiHelper.fromJson(result, ResultBO.class);
			return resultBO;

		}

		@Override
		protected void onPostExecute(ResultBO result) {
			super.onPostExecute(result);
			// The flag is cleared before any branch runs, so every outcome, including a null
			// reply, lets the next scroll start a load.
			loadingMore = false;
			if (result != null) {
				if (result.getResultId() == 1) {
					List<EvaluationBO> evaluationRules = ApiHelper.fromJsonList(
							result.getResultData(),
							new TypeToken<List<EvaluationBO>>() {
							}.getType());
					if (evaluationRules != null
							&& evaluationRules.size() > 0) {
						// Rows from the new page are appended after the rows already shown.
						evaluations.addAll(evaluationRules);
						adapter.notifyDataSetChanged();
					} else {
						UiUtils.showMessage(MediumTab.this,
								"暂无数据");
					}
				} else if (result.getResultId() == 0) {
					// A 0 result is treated as the end of the list, and the footer switches to
					// NO_MORE, which blocks both load paths.
					footerProgress.setVisibility(View.GONE);
					footerMoreText.setText(FooterText.NO_MORE);
					adapter.notifyDataSetChanged();
				} else if (result.getResultId() == -10) {
					UiUtils.showMessage(MediumTab.this,
							result.getResultMsg());
					Intent loginIntent = new Intent(MediumTab.this,
							Login.class);
					UiUtils.startIntent(MediumTab.this, loginIntent);
				}
			} else {
				// A missing reply also sets NO_MORE, so after a network failure no further pages
				// load on this screen.
				footerProgress.setVisibility(View.GONE);
				footerMoreText.setText(FooterText.NO_MORE);
				adapter.notifyDataSetChanged();
				UiUtils.showMessage(MediumTab.this,
						"网络刚才在开小差，检查后再试吧");
			}

		}
	}
	
}
