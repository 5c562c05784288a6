package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calmevio.putianapp.activity.discounts.DiscountPraiseActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseInfoActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseThemeActivity;
import com.calmevio.putianapp.activity.discounts.utils.TotiPotentListView;
import com.calmevio.putianapp.model.DiscountPraiseBO;
import com.calmevio.putianapp.util.GuideGallery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
}
