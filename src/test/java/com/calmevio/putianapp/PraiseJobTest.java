package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseExerciseActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseExerciseInfoActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseInfoActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseThemeActivity;
import com.calmevio.putianapp.activity.discounts.utils.TotiPotentListView;
import com.calmevio.putianapp.model.DiscountPraiseBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.Md5Util;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.calmevio.putianapp.util.GuideGallery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import cn.jpush.android.api.JPushInterface;

/** The word-of-mouth section: its home, activities paid in coins, a store and its screens. */
public class PraiseJobTest extends BackendTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The started activity of this class, taken from all that were started. */
	private Intent started(Class<?> type) {
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (i.getComponent().getClassName().equals(type.getName())) {
				return i;
			}
		}
		return null;
	}

	/** Logs user 1 in as the app does (doUserLogin, then App.currentUser and the session key). */
	private void login() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userName", "13800000001");
		params.put("passWord", Md5Util.md5("123456"));
		String reply = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.doUserLogin, params), ServiceInterface.doUserLogin);
		App.currentUser = ApiHelper.fromJson(ApiHelper.parseResult(reply).getResultData(), UserBO.class);
		App.cityName = App.currentUser.getSessionKey();
	}

	private JsonObject stored(String list, int index) {
		return backend.list(list).get(index).getAsJsonObject();
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		waitFor(() -> !((TextView) activity.findViewById(R.id.simple_title_tv)).getText().toString().isEmpty());
		return activity;
	}

	@Test
	public void homeListsTheStoresAndARowOpensTheStore() throws Exception {
		DiscountPraiseActivity home = Robolectric.buildActivity(DiscountPraiseActivity.class).setup().get();
		final ListView list = ((TotiPotentListView) home.findViewById(R.id.discount_tplv)).getLoadMoreListView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
		ListAdapter adapter = list.getAdapter();
		DiscountPraiseBO first = (DiscountPraiseBO) adapter.getItem(list.getHeaderViewsCount());
		assertEquals("兴化卤面馆", first.store_name);
		adapter.getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.main_layout).performClick();
		assertEquals(1, started(DiscountPraiseInfoActivity.class).getIntExtra("store_id", 0));

		final GuideGallery banner = home.findViewById(R.id.image_wall_gallery);
		waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() > 0);
		banner.performItemClick(null, 0, 0);
		assertEquals(1, started(DiscountPraiseThemeActivity.class).getIntExtra("group_id", 0));
	}

	@Test
	public void dailyActivitiesListedFromTheHomeAndAStartedOneOpensItsDetail() throws Exception {
		DiscountPraiseActivity home = Robolectric.buildActivity(DiscountPraiseActivity.class).setup().get();
		home.findViewById(R.id.tiantian_iv).performClick();
		Intent daily = started(DiscountPraiseExerciseActivity.class);
		DiscountPraiseExerciseActivity list = Robolectric.buildActivity(DiscountPraiseExerciseActivity.class, daily).setup().get();
		final ListView rows = list.findViewById(R.id.discount_exercise_lv);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + 1);
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.join_layout).performClick();
		Intent detail = started(DiscountPraiseExerciseInfoActivity.class);
		assertEquals(1, detail.getIntExtra("activity_id", 0));
		assertEquals(0, detail.getIntExtra("position", -1));
	}

	@Test
	public void joiningAStartedActivityAsksThenSpendsTheCoins() throws Exception {
		login();
		Intent intent = new Intent(app, DiscountPraiseExerciseInfoActivity.class).putExtra("activity_id", 1).putExtra("position", 0);
		DiscountPraiseExerciseInfoActivity detail = open(DiscountPraiseExerciseInfoActivity.class, intent);
		detail.findViewById(R.id.simple_action_btn).performClick();
		Dialog confirm = shownDialogWith("仅需20个惠币即可参与此活动");
		assertNotNull(confirm);
		viewWithText(confirm.getWindow().getDecorView(), "确定").performClick();
		waitFor(() -> stored("praiseActivities", 0).get("activity_storage").getAsInt() == 4);
		assertEquals("100", backend.findUser(1).get("discountCoin").getAsString());
		waitFor(() -> ((TextView) detail.findViewById(R.id.simple_extra_tv)).getText().toString().contains("已参与 4"));
	}

	@Test
	public void aNotYetStartedActivitySetsAReminderWithItsPushTagAndTellsTheList() throws Exception {
		login();
		Intent intent = new Intent(app, DiscountPraiseExerciseInfoActivity.class).putExtra("activity_id", 2).putExtra("position", 1);
		DiscountPraiseExerciseInfoActivity detail = open(DiscountPraiseExerciseInfoActivity.class, intent);
		Button action = detail.findViewById(R.id.simple_action_btn);
		assertEquals("提醒我", action.getText().toString());
		action.performClick();
		waitFor(() -> "取消提醒".equals(action.getText().toString()));
		assertTrue(stored("praiseActivities", 1).getAsJsonArray("reminders").contains(new JsonPrimitive(1)));
		assertTrue(JPushInterface.getTags(app).contains("activity_2"));
		detail.finish();
		Intent result = shadowOf(detail).getResultIntent();
		assertEquals(1111, shadowOf(detail).getResultCode());
		assertEquals(1, result.getIntExtra("wait_start_end", 0));
		assertEquals(1, result.getIntExtra("is_remind", 0));
	}

	@Test
	public void joiningNeedsMoreCoinsThanTheCostAndALoggedInUser() throws Exception {
		Intent intent = new Intent(app, DiscountPraiseExerciseInfoActivity.class).putExtra("activity_id", 1);
		DiscountPraiseExerciseInfoActivity detail = open(DiscountPraiseExerciseInfoActivity.class, intent);
		detail.findViewById(R.id.simple_action_btn).performClick();
		assertNotNull(started(Login.class));

		login();
		App.currentUser.setDiscountCoin("20");
		detail.findViewById(R.id.simple_action_btn).performClick();
		assertNotNull(viewWithText(ShadowToast.getLatestToast().getView(), "对不起，您的惠币不足"));
		assertEquals(null, shownDialogWith("仅需20个惠币即可参与此活动"));
	}
}
