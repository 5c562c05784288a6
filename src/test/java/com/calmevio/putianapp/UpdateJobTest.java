/*
 * Checks the update dialog that MainActivity shows at startup. Accepting it starts UpdateLoading,
 * which writes the apk under external storage. Refusing it when the backend sets isUpdate to 1
 * finishes the activity, and a backend version code of 300 means no dialog is shown at all.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import com.calmevio.putianapp.activity.UpdateLoading;
import com.calmevio.putianapp.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The update check, the download of the new version, and a refused forced update. */
public class UpdateJobTest extends BackendTestBase {

	@Test
	public void updateDialogLeadsToTheDownloadOfTheNewVersion() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> shownDialogWith("更新") != null);
		viewWithText(shownDialogWith("更新").getWindow().getDecorView(), "更新").performClick();
		assertEquals(UpdateLoading.class.getName(), nextStarted(main));

		// External storage is marked mounted before UpdateLoading is built. The downloaded file is
		// then expected at a fixed path under that directory, and the test polls until it exists
		// with data.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(UpdateLoading.class).setup();
		File apk = new File(Environment.getExternalStorageDirectory(), "calmevio/download/putianapp_latest.apk");
		waitFor(() -> apk.isFile() && apk.length() > 0);
	}

	@Test
	public void refusingAForcedUpdateClosesTheApp() throws Exception {
		backend.data("version").addProperty("isUpdate", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> shownDialogWith("稍后更新") != null);
		viewWithText(shownDialogWith("稍后更新").getWindow().getDecorView(), "稍后更新").performClick();
		waitFor(main::isFinishing);
	}

	@Test
	public void noUpdateDialogWhenTheInstalledVersionIsCurrent() throws Exception {
		backend.data("version").addProperty("code", 300);
		Robolectric.buildActivity(MainActivity.class).setup();
		// the advert is shown just before the update decision in the same thread
		waitFor(() -> shownDialogWith(backend.data("pop").get("pop_text").getAsString()) != null);
		// The sleep gives the update decision time to show a dialog if it were going to, so the
		// null check is not passed merely by checking too early.
		Thread.sleep(300);
		assertNull(shownDialogWith("更新"));
	}
}
