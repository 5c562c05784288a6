/*
 * Checks a laid-out view tree for faults a user would see and drives it by touch. faults walks the
 * visible tree depth-first, gathering each view's own faults and the order views are drawn in,
 * then tests each view that matters against every view drawn after it to find one that covers it.
 * tap and swipeLeft send MotionEvents through the root view as a finger would and then run the
 * main looper, so the screen must already be laid out. describe names a view by class and resource
 * entry name in every message and assertion.
 */
package com.calmevio.putianapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks at a screen as drawn on a 360 by 740 dp phone (tests run with native graphics): prints each shown view's
 * size and place, saves a picture under target/shots, and names the faults of the controls and texts the code
 * uses: 0 px, off the screen, covered by a later view, without a word or image, or in the colour of its background.
 * {@link #tap} touches a view where it shows, through its window, as a finger would.
 */
final class ScreenCheck {

	private ScreenCheck() {
	}

	/** The faults of this window's shown views; with print, the tree and a picture named name too. */
	static List<String> faults(View root, String name, boolean print) throws Exception {
		List<String> faults = new ArrayList<String>();
		List<View> drawn = new ArrayList<View>();
		// walk adds views in drawing order, a parent before its children and children by index, so
		// only views after i can be drawn over view i.
		walk(root, 0, drawn, faults, print);
		for (int i = 0; i < drawn.size(); i++) {
			View view = drawn.get(i);
			// Views of 0 px were already reported by walk and have nothing to cover.
			if (matters(view) && view.getWidth() > 0 && view.getHeight() > 0) {
				View cover = coverOf(view, drawn.subList(i + 1, drawn.size()));
				if (cover != null) {
					faults.add(describe(view) + " covered by " + describe(cover));
				}
			}
		}
		if (print) {
			for (String fault : faults) {
				System.out.println("  FAULT " + name + ": " + fault);
			}
			picture(root, name);
		}
		return faults;
	}

	/** Touches the view at its centre through its window; fails unless the touch reaches the view. */
	static void tap(View view) {
		int[] at = new int[2];
		// Window coordinates share the root's frame: a 100 by 40 view at (20, 300) is touched at
		// (70, 320).
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		View root = view.getRootView();
		// A point at or past the root's width or height lies outside the window, so no touch could
		// reach it.
		if (view.getWidth() == 0 || view.getHeight() == 0 || x >= root.getWidth() || y >= root.getHeight()) {
			throw new AssertionError(describe(view) + " can't be touched");
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		root.dispatchTouchEvent(down);
		View reached = touchTarget(root);
		// The touch counts when it went to the view or one of its children, or to an ancestor of
		// the view when the view itself takes no clicks and leaves them to that ancestor.
		boolean ok = reached != null && (isWithin(reached, view) || isWithin(view, reached) && !view.isClickable());
		// A missed touch ends with CANCEL rather than UP, so no click fires on the wrong view.
		MotionEvent up = MotionEvent.obtain(now, now + 50, ok ? MotionEvent.ACTION_UP : MotionEvent.ACTION_CANCEL, x, y, 0);
		root.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		if (!ok) {
			throw new AssertionError("a touch on " + describe(view) + " reached " + (reached == null ? "nothing" : describe(reached)));
		}
		// A View posts its click instead of running it on UP, so idling the main looper runs the
		// click; whatever it starts is there once tap returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Swipes a finger across the view from right to left, as to turn to the next page, and lets the page settle. */
	static void swipeLeft(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float y = at[1] + view.getHeight() / 2f;
		// The finger starts at 80 % of the width; ten MOVE steps of 6 % each, 10 ms apart, bring
		// it to 20 %, where UP lands too (0.8 − 0.6).
		float from = at[0] + view.getWidth() * 0.8f;
		View root = view.getRootView();
		long start = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int step = 1; step <= 10; step++) {
			root.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE,
					from - view.getWidth() * 0.06f * step, y, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, from - view.getWidth() * 0.6f, y, 0));
		// frames, as the screen would draw them while the page scrolls into place
		Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// 60 frames of 16 ms, about a second: each moves the looper's clock on and draws, since a
		// scroll that is settling advances as the view draws.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
			root.draw(frame);
		}
	}

	/** The view that took the last touch down: the chain of touch targets from the root to its end. */
	private static View touchTarget(View root) {
		View at = root;
		while (at instanceof ViewGroup) {
			// A ViewGroup keeps the child that took the current touch in its private
			// mFirstTouchTarget, whose child field is that child; following the chain down ends at
			// the deepest view that took the DOWN.
			Object target = ReflectionHelpers.getField(at, "mFirstTouchTarget");
			if (target == null) {
				break;
			}
			at = ReflectionHelpers.getField(target, "child");
		}
		// When no child took the touch, the root counts as the target only if it is clickable
		// itself.
		return at == root && !root.isClickable() ? null : at;
	}

	/**
	 * True when ancestor is the view itself or one of its parents; the walk stops at the first
	 * parent that is not a View.
	 */
	private static boolean isWithin(View view, View ancestor) {
		for (Object at = view; at instanceof View; at = ((View) at).getParent()) {
			if (at == ancestor) {
				return true;
			}
		}
		return false;
	}

	private static void walk(View view, int depth, List<View> drawn, List<String> faults, boolean print) {
		// A view that is invisible or gone is skipped with everything below it: it is neither
		// checked nor counted in the drawing order.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		drawn.add(view);
		String fault = faultOf(view);
		if (fault != null) {
			faults.add(describe(view) + " " + fault);
		}
		if (print) {
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < depth; i++) {
				line.append("  ");
			}
			Rect box = box(view);
			line.append(describe(view)).append(' ').append(box.toShortString());
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				String text = ((TextView) view).getText().toString().replace('\n', ' ');
				// Long texts are cut to 24 characters and an ellipsis.
				line.append(" \"").append(text.length() > 24 ? text.substring(0, 24) + "…" : text).append('"');
			}
			System.out.println(line);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				walk(group.getChildAt(i), depth + 1, drawn, faults, print);
			}
		}
	}

	/** A control or text that the code uses: something to touch, a text, or an image; a list only with items. */
	private static boolean matters(View view) {
		// An AdapterView with no items doesn't count, even when clickable, so its size and place
		// are never faults.
		if (view instanceof AdapterView && ((AdapterView<?>) view).getCount() == 0) {
			return false;
		}
		return view.isClickable() || view instanceof TextView && ((TextView) view).getText().length() > 0
				|| view instanceof ImageView && ((ImageView) view).getDrawable() != null;
	}

	private static String faultOf(View view) {
		// Views that don't matter, and views inside a 0 px parent, report nothing here.
		if (!matters(view) || insideCollapsed(view)) {
			return null;
		}
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			return "is 0 px";
		}
		Rect box = box(view);
		View root = view.getRootView();
		boolean scrolls = scrolls(view);
		// Within any scrolling parent, lying partly or wholly outside the window is normal and not
		// reported.
		if (box.left < 0 && !scrolls || box.right > root.getWidth() && !scrolls || box.top < 0 && !scrolls
				|| box.bottom > root.getHeight() && !scrolls) {
			return "is off the screen";
		}
		// A clickable Button with neither text nor background, or a clickable ImageView that has
		// an id but neither image nor background; an ImageView without an id isn't checked.
		if (view.isClickable() && view instanceof Button && ((Button) view).getText().length() == 0 && view.getBackground() == null
				|| view.isClickable() && view.getId() != View.NO_ID && view instanceof ImageView && ((ImageView) view).getDrawable() == null && view.getBackground() == null) {
			return "has no word or image";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			Integer back = backgroundColour(view);
			// Only the RGB part is compared, with alpha masked off, so text in 0x80FFFFFF on a
			// 0xFFFFFFFF background counts as the same colour.
			if (back != null && (back & 0xFFFFFF) == (((TextView) view).getCurrentTextColor() & 0xFFFFFF)) {
				return "is in the colour of its background";
			}
		}
		return null;
	}

	/** Inside a group that is 0 px itself: the fault is the group's, reported once there. */
	private static boolean insideCollapsed(View view) {
		for (ViewParent at = view.getParent(); at instanceof View; at = at.getParent()) {
			if (((View) at).getWidth() == 0 || ((View) at).getHeight() == 0) {
				return true;
			}
		}
		return false;
	}

	private static boolean scrolls(View view) {
		// Besides the framework's scroll views and AdapterViews, any parent whose simple class
		// name holds RecyclerView, Pager or Scroll, or starts with PullToRefresh, counts.
		for (ViewParent at = view.getParent(); at instanceof View; at = at.getParent()) {
			String type = at.getClass().getSimpleName();
			if (at instanceof ScrollView || at instanceof HorizontalScrollView || at instanceof AdapterView
					|| type.contains("RecyclerView") || type.contains("Pager") || type.contains("Scroll")
					|| type.startsWith("PullToRefresh")) {
				return true;
			}
		}
		return false;
	}

	private static Integer backgroundColour(View view) {
		// The nearest background up the tree decides: an opaque ColorDrawable gives its colour,
		// and any other background, such as a picture or a translucent colour, gives null, so no
		// colour check is made.
		for (Object at = view; at instanceof View; at = ((View) at).getParent()) {
			Drawable back = ((View) at).getBackground();
			if (back instanceof ColorDrawable && (((ColorDrawable) back).getColor() >>> 24) == 0xFF) {
				return ((ColorDrawable) back).getColor();
			}
			if (back != null) {
				return null;
			}
		}
		return null;
	}

	/**
	 * A later-drawn view, not its own ancestor or child, over the shown part of the view: over a text, anything
	 * drawn; over a control, a text that hides it whole or another control (not a picture, as on a video's cover)
	 * that takes the touch at its centre. A label within a control is its word, not a cover; a picture that takes
	 * no touch may lie under others.
	 */
	private static View coverOf(View view, List<View> later) {
		Rect box = new Rect();
		// false when no part of the view is on screen, and then nothing can cover it.
		if (!view.getGlobalVisibleRect(box)) {
			return null;
		}
		boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
		for (View other : later) {
			Rect over = new Rect();
			// Only other views whose visible rectangle holds the centre of this view's visible
			// rectangle are considered.
			if (isWithin(other, view) || isWithin(view, other) || !other.getGlobalVisibleRect(over)
					|| !over.contains(box.centerX(), box.centerY())) {
				continue;
			}
			boolean otherText = other instanceof TextView && ((TextView) other).getText().length() > 0;
			boolean drawn = other.getBackground() != null || otherText
					|| other instanceof ImageView && ((ImageView) other).getDrawable() != null;
			// A label is a plain, non-clickable text without a background that lies wholly inside
			// the control.
			boolean label = otherText && !other.isClickable() && other.getBackground() == null && box.contains(over);
			// For a text, anything drawn over its centre covers it. For a clickable control, the
			// cover is either a text that hides it whole and isn't its label, or another clickable
			// view that isn't an ImageView.
			if (text && drawn || !text && view.isClickable() && !label && (otherText && over.contains(box)
					|| other.isClickable() && !(other instanceof ImageView))) {
				return other;
			}
		}
		return null;
	}

	/**
	 * Window coordinates, the same frame as the root's width and height that faultOf compares them
	 * with.
	 */
	private static Rect box(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}

	/**
	 * The simple class name, plus # and the id's entry name (for example Button#login_btn), or the
	 * raw id number when no resource has that id.
	 */
	static String describe(View view) {
		String id = "";
		if (view.getId() != View.NO_ID) {
			try {
				id = "#" + view.getResources().getResourceEntryName(view.getId());
			} catch (Resources.NotFoundException e) {
				id = "#" + view.getId();
			}
		}
		return view.getClass().getSimpleName() + id;
	}

	private static void picture(View root, String name) throws Exception {
		// A view that isn't laid out yet has 0 px, and a bitmap of 0 px can't be created, so
		// nothing is saved.
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// Relative to the working directory; a picture with the same name is overwritten.
		File dir = new File("target/shots");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
