/*
 * Shows a question with its answers and the favourite and answer actions. The detail and the
 * answers are loaded by separate async calls, repeated after the answer screen returns and on the
 * needRefreshAnswers signal in onResume. The list starts with an adapter that cannot accept
 * answers. showDetail replaces it once the asker is known, and accept rights are true only when
 * the current user is the asker. finish turns what happened here into the App flags and result 16
 * that the caller reads.
 */
package com.calmevio.putianapp.activity.zhiputian2;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.QuestionDetailBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.TieZiBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;
import com.calmevio.putianapp.widget.praiseView.ThumbsUpCountView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 问题详情: the question passed as "data" (QuestionBO) or "dataEx" (TieZiBO, id = question id),
 * loaded with QuestionGetQuestionDetail {question_id}, and its answers (AnswerGetAnswerList
 * {question_id, page, pagesize}); favourite with isFavorites {questionId}. List callers start it for
 * request 16 and read question_visitable from result 16; on return the lists read the App flags set
 * here (visited, answered, solved), and the favourites list reads App.favoriteRemoved (unfavourited).
 */
public class ZhiPutianDetailActivityNew extends BaseActivity implements View.OnClickListener {

	/** Set by ZhiPutianAnwserDetailActivityNew after a follow-up answer: reload the answers. */
	public static boolean needRefreshAnswers = false;

	private TitleBar titleBar;
	private TextView titleText;
	private TextView authorText;
	private TextView contentText;
	private TextView countText;
	private Button answerButton;
	private Button favoriteButton;
	/** An answer was posted from here (result 16 of the answer screen). */
	private boolean answered = false;
	/** App.answerAccepted (an answer adopted in this screen's list, set by AnswerListAdapter2) as it was on opening. */
	private boolean adoptedBefore;
	private ListView answerListView;
	private AnswerListAdapter2 answerAdapter;
	private final List<QuestionDetailBO.AnswerBO> answers = new ArrayList<QuestionDetailBO.AnswerBO>();
	/**
	 * Stays -1 when no extra supplies an id, and the requests are still sent with it.
	 */
	private int questionId = -1;
	/**
	 * Null until the detail loads. While it is null, finish sets no flags and no result.
	 */
	private QuestionDetailBO detail;

	@Override
	protected void initView() {
		setContentView(R.layout.zhi_putian_detail_activity_new);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens_question_detail_title), this);
		titleText = (TextView) findViewById(R.id.question_title_tv);
		authorText = (TextView) findViewById(R.id.question_author_tv);
		contentText = (TextView) findViewById(R.id.question_content_tv);
		countText = (TextView) findViewById(R.id.question_count_tv);
		answerButton = (Button) findViewById(R.id.question_answer_btn);
		answerListView = (ListView) findViewById(R.id.question_answer_lv);
		// A provisional adapter without accept rights, so answers that arrive before the detail
		// can already be listed.
		answerAdapter = new AnswerListAdapter2(answers, this, false);
		if (App.currentUser != null) {
			answerAdapter.setCurrentUserId(App.currentUser.getUserId());
		}
		answerListView.setAdapter(answerAdapter);
		answerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ZhiPutianDetailActivityNew.this, ZhiPutianAnwserDetailActivityNew.class);
				// Positions index answers directly; no header view is added to this list, so they
				// line up.
				intent.putExtra("data", answers.get(position).answerId);
				UiUtils.startIntent(ZhiPutianDetailActivityNew.this, intent);
			}
		});
		answerButton.setOnClickListener(this);
		favoriteButton = (Button) findViewById(R.id.question_fav_btn);
		favoriteButton.setOnClickListener(this);
		// The accepted flag is remembered as it was on opening and the adopted flag is reset, so
		// finish can tell what changed during this visit.
		adoptedBefore = App.answerAccepted;
		App.answerAdopted = false;

		// data may be a QuestionBO or a plain Integer id. Anything else falls back to the TieZiBO
		// in dataEx, and without that questionId stays -1.
		java.io.Serializable data = getIntent().getSerializableExtra("data");
		if (data instanceof QuestionBO) {
			questionId = ((QuestionBO) data).getId();
		} else if (data instanceof Integer) {
			questionId = (Integer) data;
		} else {
			TieZiBO tieZi = (TieZiBO) getIntent().getSerializableExtra("dataEx");
			if (tieZi != null) {
				questionId = tieZi.id;
			}
		}
		// Reset before the first load, so a flag left over from earlier does not cause a second
		// reload in the first onResume.
		needRefreshAnswers = false;
		loadDetail();
		loadAnswers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before reloading, so each signal triggers one reload.
		if (needRefreshAnswers) {
			needRefreshAnswers = false;
			loadDetail();
			loadAnswers();
		}
	}

	private void loadDetail() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("question_id", questionId);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.QuestionGetQuestionDetail, params), ServiceInterface.QuestionGetQuestionDetail,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = ApiHelper.parseResult(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(ZhiPutianDetailActivityNew.this);
						} else if (resultBO.getResultId() == 1) {
							detail = ApiHelper.fromJson(resultBO.getResultData(), QuestionDetailBO.class);
							showDetail();
						} else if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(ZhiPutianDetailActivityNew.this, resultBO.getResultMsg());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(ZhiPutianDetailActivityNew.this);
					}
				});
	}

	private void loadAnswers() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("question_id", questionId);
		params.put("page", 1);
		// Only the first 20 answers are loaded.
		params.put("pagesize", 20);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.AnswerGetAnswerList, params), ServiceInterface.AnswerGetAnswerList,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = ApiHelper.parseResult(response);
						// Cleared before the result check, so an unparsable or failed reply shows
						// an empty list. HTTP failure has no handler here and leaves the list as
						// it was.
						answers.clear();
						if (resultBO != null && resultBO.getResultId() == 1) {
							List<QuestionDetailBO.AnswerBO> list = ApiHelper.fromJsonList(resultBO.getResultData(),
									new TypeToken<List<QuestionDetailBO.AnswerBO>>() {
									}.getType());
							if (list != null) {
								answers.addAll(list);
							}
						}
						answerAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Public wrappers that let other classes reach the base activity's loading dialog.
	 */
	public void showLoadingDialog() {
		showLoading();
	}

	public void dismissLoadingDialog() {
		dismissLoading();
	}

	/** 赞回答 zanAnswer {answerId}: on success the row shows the answer as liked, one count up. */
	public void praiseAnswer(final QuestionDetailBO.AnswerBO answer, final ThumbsUpCountView thumbsView) {
		if (!isLoggedIn()) {
			gotoLogin();
			return;
		}
		// Already-liked answers return without a request, so this method only likes and never
		// unlikes.
		if (answer.isZan == 1) {
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("answerId", answer.answerId);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.zanAnswer, params), ServiceInterface.zanAnswer,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = ApiHelper.parseResult(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(ZhiPutianDetailActivityNew.this);
						} else if (resultBO.getResultId() == 1) {
							answer.isZan = 1;
							answer.goodCount++;
							// e.g. goodCount 4 becomes 5 and the view shows it as liked.
							thumbsView.setThumbUp(true, answer.goodCount);
							answerAdapter.notifyDataSetChanged();
						} else {
							if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
								UiUtils.showMessage(ZhiPutianDetailActivityNew.this, resultBO.getResultMsg());
							}
							if (resultBO.getResultId() == -10) {
								gotoLogin();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(ZhiPutianDetailActivityNew.this);
					}
				});
	}

	private void showDetail() {
		if (detail == null) {
			return;
		}
		// The asker may accept an answer.
		boolean canAccept = App.currentUser != null && App.currentUser.getUserId() == detail.userId;
		// Rebuilt rather than updated because accept rights are a constructor argument. It wraps
		// the same answers list, so no rows are lost.
		answerAdapter = new AnswerListAdapter2(answers, this, canAccept);
		if (App.currentUser != null) {
			answerAdapter.setCurrentUserId(App.currentUser.getUserId());
		}
		answerListView.setAdapter(answerAdapter);
		titleText.setText(detail.title);
		authorText.setText(detail.userName);
		contentText.setText(detail.content);
		countText.setText(getString(R.string.screens_question_detail_counts, detail.reward, detail.visitNum, detail.replyCount));
		favoriteButton.setText(detail.is_favorites == 1 ? R.string.questions_favorited : R.string.questions_favorite);
	}

	/** 收藏 / 取消收藏 isFavorites {questionId}: the reply's is_favorites is shown. */
	private void toggleFavorite() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("questionId", questionId);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.isFavorites, params), ServiceInterface.isFavorites,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = ApiHelper.parseResult(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(ZhiPutianDetailActivityNew.this);
							return;
						}
						if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(ZhiPutianDetailActivityNew.this, resultBO.getResultMsg());
						}
						if (resultBO.getResultId() == 1 && detail != null) {
							QuestionDetailBO state = ApiHelper.fromJson(resultBO.getResultData(), QuestionDetailBO.class);
							// Takes is_favorites from the reply when it parses; otherwise the
							// cached value is negated, e.g. 1 becomes -1.
							detail.is_favorites = state != null ? state.is_favorites : -detail.is_favorites;
							// Any value other than 1 after the change counts as unfavourited for
							// the favourites list.
							App.favoriteRemoved = detail.is_favorites != 1;
							favoriteButton.setText(detail.is_favorites == 1 ? R.string.questions_favorited : R.string.questions_favorite);
						} else if (resultBO.getResultId() == -10) {
							gotoLogin();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(ZhiPutianDetailActivityNew.this);
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.question_fav_btn) {
			if (!isLoggedIn()) {
				gotoLogin();
				return;
			}
			toggleFavorite();
		} else if (v.getId() == R.id.question_answer_btn) {
			// Checks the user directly and opens Login rather than calling gotoLogin; a user id of
			// 0 or below counts as logged out.
			if (App.currentUser == null || App.currentUser.getUserId() <= 0) {
				UiUtils.startIntent(this, new Intent(this, Login.class));
				return;
			}
			Intent intent = new Intent(this, ZhiPutianWantAnswerActivityNew.class);
			intent.putExtra("questionId", questionId);
			intent.putExtra("answerId", -1);
			// -1 when the detail has not loaded yet.
			intent.putExtra("questionUserId", detail != null ? detail.userId : -1);
			UiUtils.startIntentForResult(this, intent, 16);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 16) {
			// OR-ed, so a later cancelled answer screen cannot clear an answer already posted. The
			// detail and answers reload after any result.
			answered |= resultCode == 16;
			loadDetail();
			loadAnswers();
		}
	}

	@Override
	public void finish() {
		// With no detail loaded, no flags are written and no result is set.
		if (detail != null) {
			// The lists raise the row's counts and state from these flags (ZhiPTFragment, ZhiPutianActivity).
			boolean solved = App.answerAdopted || (App.answerAccepted && !adoptedBefore);
			App.questionReplied = App.replyCountChanged = answered;
			// Exactly one of replied and visited is true: a posted answer counts as a reply,
			// otherwise the open counts as a visit.
			App.questionVisited = App.visitCountChanged = !answered;
			App.questionResolved = App.questionStateChanged = solved;
			Intent data = new Intent();
			data.putExtra("question_visitable", detail.question_visitable);
			setResult(16, data);
		}
		super.finish();
	}
}
