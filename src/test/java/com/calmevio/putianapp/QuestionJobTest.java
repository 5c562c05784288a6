/*
 * Exercises the question-and-answer screens end to end against the test backend: the main screen's
 * question tab with sorting, filtering and paging, the question detail with likes and favourites,
 * asking, answering, follow-ups and adopting, and the older list and ask screens. Helpers log in
 * one of two seeded users: user 1 with "123456", who answers, and user 2 with "abc123", who asks.
 * Other helpers read list rows through the wrapped adapter, using reflection where the adapter
 * hides its data, and pick sort or filter options from the tab's pop-ups. Each test builds its
 * activities with Robolectric, acts on their views, then waits on the views or the backend's
 * stored lists until the asynchronous replies arrive.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.photoalbumshow2.PhotoAlbumShowActivity;
import com.calmevio.putianapp.activity.zhiputian2.QuestionListAdapter;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianActivity;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianAnwserDetailActivityNew;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianPostQuestionActivity;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianWantAnswerActivityNew;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.ui.main.NavFragment;
import com.calmevio.putianapp.ui.main.ZhiPTFragment;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Browse, view, ask, answer, and an answer's thread with adopting. */
public class QuestionJobTest extends BackendTestBase {

	private void loginAsker() {
		loginAs("13800000002", "abc123");
	}

	private void loginAnswerer() {
		loginAs("13800000001", "123456");
	}

	/** The text of the latest toast (ToastUtils shows its own view). */
	private static String toast() {
		// `ToastUtils` inflates a custom layout, so the message is read from that layout's text
		// view instead of the default toast text. With no toast shown yet, this returns null.
		android.widget.Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.custom1_toast_text_msg)).getText().toString();
	}

	private static ListView list(Activity activity, int id) {
		// The pull-to-refresh wrapper holds the real ListView, and that ListView carries the
		// adapter and the item clicks.
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** The question of a row (the adapter's getItem answers null, so its list is read). */
	@SuppressWarnings("unchecked")
	private static QuestionBO row(ListView listView, int position) throws Exception {
		// The pull-to-refresh list wraps the adapter to add its header and footer, so the question
		// adapter is unwrapped before its field is read.
		Object adapter = ((android.widget.HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
		java.lang.reflect.Field field = QuestionListAdapter.class.getDeclaredField("questions");
		field.setAccessible(true);
		return ((java.util.List<QuestionBO>) field.get(adapter)).get(position);
	}

	private static int rows(ListView listView) {
		// Counts only the question rows, not the header and footer. It returns 0 until the first
		// reply has set an adapter, so waiting on it is safe from the start.
		return listView.getAdapter() == null ? 0 : ((android.widget.HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getCount();
	}

	private ZhiPTFragment openQuestionTab(MainActivity main) throws Exception {
		// The seeded backend holds three questions, so the first page of an unchanged backend has
		// 3 rows.
		return openQuestionTab(main, 3);
	}

	private ZhiPTFragment openQuestionTab(MainActivity main, int firstPage) throws Exception {
		main.findViewById(R.id.nav_item_zhipt).performClick();
		// Idling lets the fragment switch finish before the nav fragment is asked for its question
		// tab.
		shadowOf(Looper.getMainLooper()).idle();
		final ZhiPTFragment tab = ((NavFragment) main.getSupportFragmentManager().findFragmentById(R.id.fag_nav)).getZhiPTFragment();
		// The test waits for the first page to fill, because sorting or paging before the first
		// reply would race with it.
		waitFor(() -> rows(list(main, R.id.zhiputian_listview)) == firstPage);
		return tab;
	}

	/** Picks an option of the tab's sort or filter pop-up (its field sortPopup or filterPopup). */
	private static void pick(ZhiPTFragment tab, String popupField, String option) throws Exception {
		java.lang.reflect.Field field = ZhiPTFragment.class.getDeclaredField(popupField);
		field.setAccessible(true);
		// The pop-up is private to the fragment, so reflection reads it. It must already have been
		// created by the sort or filter layout click that comes before this call.
		PopupWindow popup = (PopupWindow) field.get(tab);
		ListView options = (ListView) popup.getContentView().findViewById(R.id.zhi_popu_listview);
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			// Each option row is built fresh from the adapter and its text is searched, because
			// the pop-up's ListView may not have laid out any children.
			View row = options.getAdapter().getView(i, null, options);
			if (viewWithText(row, option) != null) {
				// The click passes position i and id i together, as the pop-up's item listener
				// expects.
				options.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no option " + option);
	}

	/** Nine older open questions without reward or visits: twelve in all, two past the first page. */
	private void nineOlderQuestions() {
		// Post times are 1765000000 - id, so id 21 is the newest of the nine and id 29 the oldest.
		// In newest-first order, 29 therefore ends the list.
		for (int id = 21; id <= 29; id++) {
			backend.list("questions").add(new com.google.gson.JsonParser().parse("{\"id\": " + id + ", \"title\": \"q" + id
					+ "\", \"content\": \"\", \"userId\": 2, \"postTime\": " + (1765000000 - id)
					+ ", \"reward\": 0, \"questionState\": 0, \"visitNum\": 0, \"isAnonymous\": 0, \"pics\": [], \"favoriters\": []}"));
		}
	}

	@Test
	public void questionTabSortsFiltersAndPagesTheQuestions() throws Exception {
		nineOlderQuestions();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Three seeded plus nine added make twelve questions. A page holds ten of them, so the
		// first load shows 10 rows, with question 12 first as the newest.
		ZhiPTFragment tab = openQuestionTab(main, 10);
		final ListView listView = list(main, R.id.zhiputian_listview);
		assertEquals(12, row(listView, 0).getId());
		// The footer loads the second page, which adds the remaining two and ends with the oldest,
		// id 29.
		main.findViewById(R.id.list_footer).performClick();
		waitFor(() -> rows(listView) == 12 && row(listView, 11).getId() == 29);

		main.findViewById(R.id.sort_layout).performClick();
		pick(tab, "sortPopup", "悬赏最高");
		// After sorting by "悬赏最高", questions 13 and 11 take rows 1 and 2, which checks that the
		// list was reloaded in the new order rather than appended to.
		waitFor(() -> row(listView, 1).getId() == 13 && row(listView, 2).getId() == 11);
		main.findViewById(R.id.sort_layout).performClick();
		pick(tab, "sortPopup", "热门");
		waitFor(() -> row(listView, 0).getId() == 13);

		main.findViewById(R.id.question_state_layout).performClick();
		pick(tab, "filterPopup", "已解决");
		// Filtering on "已解决" leaves only question 13, the one seeded as solved.
		waitFor(() -> rows(listView) == 1 && row(listView, 0).getId() == 13);

		// The next page is empty: the footer says there is no more.
		main.findViewById(R.id.list_footer).performClick();
		waitFor(() -> "没有更多了".equals(((TextView) main.findViewById(R.id.listview_foot_more_tv)).getText().toString()));
		// The empty next page must leave the filtered row in place, not clear the list.
		assertEquals(1, rows(listView));
	}

	@Test
	public void questionDetailLikesAnAnswerFavouritesAndOpensAnswering() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		loginAnswerer();
		openQuestionTab(main);
		ListView listView = list(main, R.id.zhiputian_listview);
		// Position 2 of this list is question 11, as the passed `QuestionBO` confirms.
		listView.performItemClick(null, 2, 2);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ZhiPutianDetailActivityNew.class.getName(), intent.getComponent().getClassName());
		assertEquals(11, ((QuestionBO) intent.getSerializableExtra("data")).getId());

		final ZhiPutianDetailActivityNew detail = Robolectric.buildActivity(ZhiPutianDetailActivityNew.class, intent).setup().get();
		final ListView answers = (ListView) detail.findViewById(R.id.question_answer_lv);
		waitFor(() -> "莆田哪里的卤面最好吃？".equals(((TextView) detail.findViewById(R.id.question_title_tv)).getText().toString())
				&& answers.getAdapter().getCount() == 1);
		// Opening the detail records a visit, so the first stored question's visitNum reads 41.
		assertEquals(41, backend.list("questions").get(0).getAsJsonObject().get("visitNum").getAsInt());

		// The like button sits inside the row, so the row is built with `getView` and its like
		// layout is clicked directly.
		answers.getAdapter().getView(0, null, answers).findViewById(R.id.good_layout).performClick();
		waitFor(() -> backend.list("answers").get(0).getAsJsonObject().getAsJsonArray("supporters").size() == 1);

		detail.findViewById(R.id.question_fav_btn).performClick();
		waitFor(() -> "已收藏".equals(((TextView) detail.findViewById(R.id.question_fav_btn)).getText().toString()));
		// The favoriters array holds user ids, and user 1 is the logged-in answerer.
		assertEquals(1, backend.list("questions").get(0).getAsJsonObject().getAsJsonArray("favoriters").get(0).getAsInt());

		answers.performItemClick(null, 0, 0);
		Intent thread = shadowOf(detail).getNextStartedActivity();
		assertEquals(ZhiPutianAnwserDetailActivityNew.class.getName(), thread.getComponent().getClassName());
		// An answer row opens its thread with the answer id (201) as an int "data" extra, while a
		// question row passes a serialized `QuestionBO`.
		assertEquals(201, thread.getIntExtra("data", 0));
		detail.findViewById(R.id.question_answer_btn).performClick();
		Intent answer = shadowOf(detail).getNextStartedActivity();
		assertEquals(ZhiPutianWantAnswerActivityNew.class.getName(), answer.getComponent().getClassName());
		assertEquals(11, answer.getIntExtra("questionId", 0));

		detail.finish();
		assertTrue(App.questionVisited);
		// Finishing sets `App.questionVisited` and returns result code 16 to the caller.
		assertEquals(16, shadowOf(detail).getResultCode());
	}

	@Test
	public void likeWithoutLoginOpensLogin() throws Exception {
		// With no current user, liking an answer must open the login screen instead of calling the
		// backend.
		App.currentUser = null;
		QuestionBO question = new QuestionBO();
		question.setId(12);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhiPutianDetailActivityNew.class).putExtra("data", question);
		final ZhiPutianDetailActivityNew detail = Robolectric.buildActivity(ZhiPutianDetailActivityNew.class, intent).setup().get();
		final ListView answers = (ListView) detail.findViewById(R.id.question_answer_lv);
		waitFor(() -> answers.getAdapter().getCount() == 1);
		answers.getAdapter().getView(0, null, answers).findViewById(R.id.good_layout).performClick();
		assertEquals(Login.class.getName(), nextStarted(detail));
	}

	@Test
	public void askFromThePlusButtonShowsTheNewQuestionInTheTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		loginAnswerer();
		final ZhiPTFragment tab = openQuestionTab(main);
		main.findViewById(R.id.zhiputian_add_iv).performClick();
		main.findViewById(R.id.post_questionanswer_layout).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ZhiPutianPostQuestionActivity.class.getName(), intent.getComponent().getClassName());
		// The plus menu passes the default reward of 5 coins to the ask screen.
		assertEquals(5, intent.getIntExtra("defaultGold", 0));

		ZhiPutianPostQuestionActivity ask = Robolectric.buildActivity(ZhiPutianPostQuestionActivity.class, intent).setup().get();
		((EditText) ask.findViewById(R.id.ask_reward_et)).setText("500");
		((EditText) ask.findViewById(R.id.ask_title_et)).setText("木兰陂怎么去？");
		ask.findViewById(R.id.ask_post_btn).performClick();
		waitFor(() -> "惠币不足".equals(toast()));
		// The reward of 500 exceeds user 1's coins, so a toast with "惠币不足" is shown and the stored
		// count stays at the three seeded questions.
		assertEquals(3, backend.list("questions").size());

		((EditText) ask.findViewById(R.id.ask_reward_et)).setText("10");
		((EditText) ask.findViewById(R.id.ask_content_et)).setText("坐几路公交能到木兰陂？");
		java.io.File picture = java.io.File.createTempFile("ask", ".png");
		// The four bytes form only a PNG signature, enough for a file to exist and upload. The
		// path goes into the shared `SelectedPhotos` list that the ask screen reads.
		java.nio.file.Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		com.calmevio.putianapp.photoalbumshow.SelectedPhotos.paths.add(picture.getPath());
		ask.findViewById(R.id.ask_post_btn).performClick();
		waitFor(() -> ask.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
		JsonObject posted = backend.list("questions").get(3).getAsJsonObject();
		assertEquals("木兰陂怎么去？", posted.get("title").getAsString());
		assertEquals(1, posted.getAsJsonArray("pics").size());
		// User 1's balance is 110 once the question with a reward of 10 is posted.
		assertEquals("110", backend.findUser(1).get("discountCoin").getAsString());
		final ListView listView = list(main, R.id.zhiputian_listview);
		// The tab refreshes on the result, so the new question appears first among 4 rows.
		waitFor(() -> rows(listView) == 4 && row(listView, 0).getId() == posted.get("id").getAsInt());
	}

	@Test
	public void answeringReturnsResult16AndTheAnswerIsStored() throws Exception {
		loginAnswerer();
		// The answerId of -1 is passed as it is for a new answer rather than a follow-up. The same
		// intent is reused below with only the question and asker changed.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhiPutianWantAnswerActivityNew.class)
				.putExtra("questionId", 12).putExtra("answerId", -1).putExtra("questionUserId", 1);
		// The asker can't answer the own question.
		final ZhiPutianWantAnswerActivityNew own = Robolectric.buildActivity(ZhiPutianWantAnswerActivityNew.class, intent).setup().get();
		((EditText) own.findViewById(R.id.zhi_wantanswer_edittext_textcontent)).setText("我自己来答");
		// questionUserId 1 equals the logged-in user 1, so submitting is refused with a toast.
		own.findViewById(R.id.zhi_wantanswer_title_image_rightsubmit).performClick();
		waitFor(() -> "不能回答自己的问题".equals(toast()));

		intent.putExtra("questionId", 11).putExtra("questionUserId", 2);
		final ZhiPutianWantAnswerActivityNew answer = Robolectric.buildActivity(ZhiPutianWantAnswerActivityNew.class, intent).setup().get();
		((EditText) answer.findViewById(R.id.zhi_wantanswer_edittext_textcontent)).setText("荔城的也不错。");
		answer.findViewById(R.id.zhi_wantanswer_title_image_rightsubmit).performClick();
		waitFor(() -> answer.isFinishing());
		assertEquals("回答成功，+3经验值", toast());
		// Result code 16 and the new answer's id are returned so the question detail can refresh
		// its answers.
		assertEquals(16, shadowOf(answer).getResultCode());
		// Index 3 follows the three seeded answers.
		JsonObject stored = backend.list("answers").get(3).getAsJsonObject();
		assertEquals("荔城的也不错。", stored.get("content").getAsString());
		assertEquals(stored.get("answerId").getAsInt(), shadowOf(answer).getResultIntent().getIntExtra("answerId", 0));
	}

	@Test
	public void anExpiredSessionIsSentToLogin() throws Exception {
		loginAnswerer();
		// The backend rejects this key, so the answer screen must send the user to login and store
		// nothing.
		App.sessionKey = "expired";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhiPutianWantAnswerActivityNew.class)
				.putExtra("questionId", 11).putExtra("answerId", -1).putExtra("questionUserId", 2);
		final ZhiPutianWantAnswerActivityNew answer = Robolectric.buildActivity(ZhiPutianWantAnswerActivityNew.class, intent).setup().get();
		((EditText) answer.findViewById(R.id.zhi_wantanswer_edittext_textcontent)).setText("荔城的也不错。");
		answer.findViewById(R.id.zhi_wantanswer_title_image_rightsubmit).performClick();
		waitFor(() -> "请先登录".equals(toast()));
		assertEquals(Login.class.getName(), nextStarted(answer));
		assertEquals(3, backend.list("answers").size());
	}

	@Test
	public void askerFollowsUpAndAdoptsAnAnswerInItsThread() throws Exception {
		loginAsker();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhiPutianAnwserDetailActivityNew.class).putExtra("data", 201);
		final ZhiPutianAnwserDetailActivityNew thread = Robolectric.buildActivity(ZhiPutianAnwserDetailActivityNew.class, intent).setup().get();
		final ListView listView = (ListView) thread.findViewById(R.id.zhi_anwser_detail_listview);
		// The thread shows 4 rows for answer 201, and the head shows the question's content.
		waitFor(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 4);
		assertEquals("周末想去吃卤面，求推荐城厢区的老店。", ((TextView) thread.findViewById(R.id.zhi_detail_head2_text_content)).getText().toString());

		((EditText) thread.findViewById(R.id.zhi_anwser_detail_edit_msg)).setText("周日也开吗？");
		thread.findViewById(R.id.zhi_anwser_detail_btn_send).performClick();
		// A sent follow-up sets the static `needRefreshAnswers` flag so the question detail
		// reloads. The stored thread grows to 3 entries.
		waitFor(() -> ZhiPutianDetailActivityNew.needRefreshAnswers);
		assertEquals(3, backend.list("answers").get(0).getAsJsonObject().getAsJsonArray("thread").size());

		thread.findViewById(R.id.tv_accept).performClick();
		android.app.Dialog dialog = shownDialogWith("是否采纳为最佳答案！");
		assertNotNull(dialog);
		// The adopt dialog proceeds only through its "确定" button, so the button is found by its
		// text and clicked.
		viewWithText(dialog.getWindow().getDecorView(), "确定").performClick();
		waitFor(() -> App.answerAdopted);
		JsonObject question = backend.list("questions").get(0).getAsJsonObject();
		assertEquals(1, question.get("questionState").getAsInt());
		assertEquals(1, backend.list("answers").get(0).getAsJsonObject().get("isAccept").getAsInt());
		// Adopting marks the question solved and the answer accepted. It credits answerer user 1
		// to 130 coins and logs the experience entry "回答被采纳".
		assertEquals("130", backend.findUser(1).get("discountCoin").getAsString());
		assertEquals("回答被采纳", backend.list("experienceLogs").get(2).getAsJsonObject().get("elog_desc").getAsString());
	}

	@Test
	public void answerThreadPhotoButtonOpensTheAlbumForOnePicture() throws Exception {
		loginAsker();
		// A limit of 0 is the state before any album has opened. The photo button must still open
		// the album capped at one picture, which the "完成 0/1" title shows.
		App.photoPickLimit = 0; // no album opened since the app started
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhiPutianAnwserDetailActivityNew.class).putExtra("data", 201);
		ZhiPutianAnwserDetailActivityNew thread = Robolectric.buildActivity(ZhiPutianAnwserDetailActivityNew.class, intent).setup().get();
		thread.findViewById(R.id.zhi_anwser_detail_image_photo).performClick();
		Intent picker = shadowOf(thread).getNextStartedActivityForResult().intent;
		PhotoAlbumShowActivity album = Robolectric.buildActivity(PhotoAlbumShowActivity.class, picker).setup().get();
		assertEquals("完成 0/1", ((TextView) album.findViewById(R.id.right_titlebar_tv)).getText().toString());
	}

	@Test
	public void olderQuestionListShowsTheQuestionsAndStartsAsking() throws Exception {
		final ZhiPutianActivity older = Robolectric.buildActivity(ZhiPutianActivity.class).setup().get();
		waitFor(() -> rows(list(older, R.id.zhiputian_listview)) == 3);
		// The older list shows the same three questions, newest (12) first.
		assertEquals(12, row(list(older, R.id.zhiputian_listview), 0).getId());

		// The oldest list, a tab of the older blog screen, reads the plain list.
		android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		// The oldest screen is a fragment, so it is hosted in a bare `FragmentActivity` and
		// committed synchronously before its view is searched.
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new com.calmevio.putianapp.activity.zhiputian.ZhiPutianFragmentActivity()).commitNow();
		final ListView oldest = (ListView) host.findViewById(R.id.listView);
		// A plain ListView's adapter count includes footer views, so 3 questions plus the footers
		// are expected.
		waitFor(() -> oldest.getAdapter() != null && oldest.getAdapter().getCount() == 3 + oldest.getFooterViewsCount());
	}

	/** The older ask screen, opened for a question as its callers open it. */
	private static com.calmevio.putianapp.activity.PostAskOrNews olderAskScreen() {
		// "iswenda" = 2 opens the shared post screen in its question mode.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.calmevio.putianapp.activity.PostAskOrNews.class).putExtra("iswenda", 2);
		return Robolectric.buildActivity(com.calmevio.putianapp.activity.PostAskOrNews.class, intent).setup().get();
	}

	@Test
	public void olderAskAndFollowUpScreensPostToTheSameQuestions() throws Exception {
		loginAsker();
		final com.calmevio.putianapp.activity.PostAskOrNews ask = olderAskScreen();
		((EditText) ask.findViewById(R.id.edit_tv)).setText("九鲤湖几月去最好？");
		((EditText) ask.findViewById(R.id.edit_con)).setText("想看瀑布。");
		((EditText) ask.findViewById(R.id.money)).setText("5");
		ask.findViewById(R.id.post_btn_iv).performClick();
		waitFor(() -> ask.isFinishing());
		assertEquals("九鲤湖几月去最好？", backend.list("questions").get(3).getAsJsonObject().get("title").getAsString());
		// User 2's balance reads 30 after posting with a reward of 5.
		assertEquals("30", backend.findUser(2).get("discountCoin").getAsString());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.calmevio.putianapp.activity.zhiputian.ZhiPutianWantnaAnswerActivity.class)
				.putExtra("questionId", 11).putExtra("answerId", 201).putExtra("questionUserId", 2);
		final Activity followUp = Robolectric.buildActivity(com.calmevio.putianapp.activity.zhiputian.ZhiPutianWantnaAnswerActivity.class, intent).setup().get();
		// The older follow-up screen titles itself "我要追问" when given an answerId, and it returns
		// result code 16 like the newer answer screen.
		assertEquals("我要追问", ((TextView) followUp.findViewById(R.id.title_tv)).getText().toString());
		((EditText) followUp.findViewById(R.id.commit_text_et)).setText("要排队吗？");
		followUp.findViewById(R.id.commit_tv).performClick();
		waitFor(() -> followUp.isFinishing());
		assertEquals(16, shadowOf(followUp).getResultCode());
		assertEquals(3, backend.list("answers").get(0).getAsJsonObject().getAsJsonArray("thread").size());
	}

	@Test
	public void backOnAnEditedQuestionAsksBeforeDiscardingIt() throws Exception {
		loginAsker();
		final com.calmevio.putianapp.activity.PostAskOrNews ask = olderAskScreen();
		((EditText) ask.findViewById(R.id.edit_tv)).setText("九鲤湖几月去最好？");
		// A full down-and-up back press is dispatched, since the prompt on an edited form reacts
		// to the back key.
		ask.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		ask.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		assertNotNull(shownDialogWith("确定放弃此次编辑吗？"));
		// Because the title was edited, back shows the discard prompt and leaves the screen open.
		assertTrue(!ask.isFinishing());
	}

	@Test
	public void aPageStillLoadingWhenTheSortChangesDoesNotSkipTheNewOrdersNextPage() throws Exception {
		nineOlderQuestions();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ZhiPTFragment tab = openQuestionTab(main, 10);
		final ListView listView = list(main, R.id.zhiputian_listview);
		// The next page is asked for, and its reply is in before the user changes the sort.
		main.findViewById(R.id.list_footer).performClick();
		// The sleep lets the second page's reply arrive before the sort changes, which sets up the
		// case under test.
		Thread.sleep(1000);
		main.findViewById(R.id.sort_layout).performClick();
		pick(tab, "sortPopup", "悬赏最高");
		// The new sort reloads only its first page of 10, ordered by reward, so question 13 is in
		// row 1.
		waitFor(() -> rows(listView) == 10 && row(listView, 1).getId() == 13);
		// The new order's second page follows its first.
		main.findViewById(R.id.list_footer).performClick();
		// The footer must fetch page 2 of the new order. All 12 rows show only if the earlier page
		// count was reset by the sort and not carried over.
		waitFor(() -> rows(listView) == 12);
	}
}
