/*
 * Keeps the recent search words as one JSON array string in private shared preferences, reached
 * through a single app-wide instance. add reads the list with getAll, edits it in memory and
 * writes it back. All three instance methods lock the same object, so two adds cannot overwrite
 * each other's word.
 */
package com.calmevio.putianapp.util.history;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The search words the user entered, newest first, without repeats, at most MAX_SIZE of them.
 */
public class SearchHistoryStore {

	private static final String PREFS = "SearchHistory";
	private static final String KEY = "keywords";
	private static final int MAX_SIZE = 10;

	/**
	 * Created on the first getInstance call; later calls ignore their context argument.
	 */
	private static SearchHistoryStore instance;

	private final SharedPreferences prefs;

	private SearchHistoryStore(Context context) {
		// Holds the application context, so a passed activity is not kept alive by the static
		// instance.
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized SearchHistoryStore getInstance(Context context) {
		if (instance == null) {
			instance = new SearchHistoryStore(context);
		}
		return instance;
	}

	/** Puts the word at the front of the history. */
	public synchronized void add(String keyword) {
		if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
			return;
		}
		String word = keyword.trim();
		List<String> words = getAll();
		// Removing an existing copy first keeps each word once: adding "tea" to [cake, tea] gives
		// [tea, cake].
		words.remove(word);
		words.add(0, word);
		while (words.size() > MAX_SIZE) {
			words.remove(words.size() - 1);
		}
		// commit writes synchronously, so a getAll right after sees the new list.
		prefs.edit().putString(KEY, new JSONArray(words).toString()).commit();
	}

	public synchronized List<String> getAll() {
		List<String> words = new ArrayList<String>();
		String stored = prefs.getString(KEY, "");
		if (TextUtils.isEmpty(stored)) {
			return words;
		}
		try {
			JSONArray array = new JSONArray(stored);
			for (int i = 0; i < array.length(); i++) {
				words.add(array.getString(i));
			}
		} catch (JSONException e) {
			// A stored value that is not a valid JSON array reads as an empty history, and the
			// next add overwrites it.
			words.clear();
		}
		return words;
	}

	public synchronized void clear() {
		prefs.edit().remove(KEY).commit();
	}
}
