/*
 * Opens web pages served by the test backend. A module 10 link through AppUtils.jumpToModule
 * starts DetailWebViewActivity, which loads the URL and shows the title. The page itself is
 * fetched to show the backend serves it. The title bar's share starts ShareActivity with the link
 * and content extras. The older ShowWebViewActivity and BrowserActivity must load the same kind of
 * URL from their own extra keys.
 */
package com.calmevio.putianapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.calmevio.putianapp.activity.ShareActivity;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** A link (module 10) from the main screen opens the web page screen on a page the backend serves, and shares it. */
public class PostWebPageJobTest extends BackendTestBase {

	@Test
	public void linkOpensTheServedPageUnderItsTitleAndSharesIt() throws Exception {
		String url = ApiClient.baseUrl + "/pages/autumn_photo.html";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The arguments after the module are id 0, the page URL, the title, the share content and
		// an image URL.
		AppUtils.jumpToModule(main, 10, 0, url, "秋日摄影大赛", "来参加秋日摄影大赛", ApiClient.baseUrl + "/files/autumn.png", false);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailWebViewActivity.class.getName(), intent.getComponent().getClassName());

		DetailWebViewActivity page = Robolectric.buildActivity(DetailWebViewActivity.class, intent).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.detail_web_view)).getLastLoadedUrl());
		assertTrue(viewWithText(page.getWindow().getDecorView(), "秋日摄影大赛") != null);
		// Fetches the page over HTTP directly; the "\\A" delimiter makes Scanner return the whole
		// stream as one token.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("上传你镜头里的莆田秋色"));
		}

		// The right title bar starts sharing with the page URL as linkurl and the link's content
		// text as mContent.
		page.findViewById(R.id.right_titlebar_layout).performClick();
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(url, share.getStringExtra("linkurl"));
		assertEquals("来参加秋日摄影大赛", share.getStringExtra("mContent"));
	}

	@Test
	public void olderWebScreensLoadTheServedPage() throws Exception {
		String url = ApiClient.baseUrl + "/pages/post.html?id=101";
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.calmevio.putianapp.activity.showputian.ShowWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "图秀");
		android.app.Activity older = Robolectric.buildActivity(com.calmevio.putianapp.activity.showputian.ShowWebViewActivity.class, intent).setup().get();
		assertEquals(url, shadowOf((WebView) older.findViewById(R.id.webView)).getLastLoadedUrl());

		intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.calmevio.putianapp.ui.BrowserActivity.class);
		intent.putExtra(com.calmevio.putianapp.ui.BrowserActivity.PARAM_URL, url);
		intent.putExtra(com.calmevio.putianapp.ui.BrowserActivity.PARAM_TITLE, "图秀");
		android.app.Activity browser = Robolectric.buildActivity(com.calmevio.putianapp.ui.BrowserActivity.class, intent).setup().get();
		// Runs posted main-thread work first, so a load posted during setup has happened before
		// the URL is read.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
