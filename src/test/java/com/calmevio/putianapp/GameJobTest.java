package com.calmevio.putianapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.Md5Util;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** The games' tests: a user logged in as the Login screen leaves it, and the backend's game state. */
public abstract class GameJobTest extends BackendTestBase {

	/** The games' sounds (dice in the bowl, the shaken tree) play as short clips. */
	@Before
	public void soundsPlay() {
		// Every sound reports a 300 ms length and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	/** Logs the seeded user in at the backend and keeps the session as Login does. */
	protected void login(String userName) {
		// All seeded users share this password.
		loginAs(userName, "123456");
	}

	protected void logout() {
		// Resets the app's static session, so screens built afterwards see a guest.
		App.currentUser = new UserBO();
		App.sessionKey = "";
	}

	/** The entries of the backend's list {@code key} whose {@code field} is {@code value}. */
	protected JsonArray entries(String key, String field, int value) {
		JsonArray out = new JsonArray();
		for (JsonElement e : backend.list(key)) {
			JsonObject o = e.getAsJsonObject();
			// Entries without the field are skipped instead of failing in getAsInt. The objects
			// returned are the backend's own, so changing one changes backend state.
			if (o.has(field) && o.get(field).getAsInt() == value) {
				out.add(o);
			}
		}
		return out;
	}

	/** Whether the latest toast (a plain one or ToastUtils' own view) holds this text. */
	protected static boolean toastShown(String text) {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return false;
		}
		String plain = ShadowToast.getTextOfLatestToast();
		// Because && binds tighter than ||, this holds when either the plain text matches or the
		// toast's custom view has a TextView holding the text.
		return plain != null && plain.contains(text) || toast.getView() != null && holds(toast.getView(), text);
	}

	/**
	 * Depth-first search for a TextView containing the text.
	 */
	private static boolean holds(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (holds(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
