package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import android.content.Intent;
import android.widget.ListView;

import com.calmevio.putianapp.activity.DiscountInfo;
import com.calmevio.putianapp.fragment.ActivityFragment;
import com.calmevio.putianapp.fragment.AllDiscountFragment;
import com.calmevio.putianapp.model.DiscountBO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the coupon, group-buy and activity lists of TabMain, with their filters. */
public class DealListJobTest extends BackendTestBase {

	/** The user grants the lists' permissions and the phone knows where it is (荔城区). */
	static void locate() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(25.4400);
		here.setLongitude(119.0180);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
	}

	private static String title(ListView list, int row) {
		return ((DiscountBO) list.getAdapter().getItem(row)).getTitle();
	}

	@Test
	public void couponTabListsCouponsByPopularityAndOpensOne() throws Exception {
		locate();
		AllDiscountFragment screen = Robolectric.buildActivity(AllDiscountFragment.class,
				new Intent().putExtra("keyword", (String) null)).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.discont_lv);
		waitFor(() -> list.getAdapter().getCount() == 4); // 3 coupons + footer
		assertEquals("卤面馆10元代金券", title(list, 0));
		assertEquals("荔枝咖啡买一送一", title(list, 1));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(DiscountInfo.class.getName(), nextStarted(screen));
	}
}
