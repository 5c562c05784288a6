// Stand-in for the FloatingView library's transition type (not served; its obfuscated name is not seen by
// any caller): how a floating view moves. The app's views.CurvePathAnimation extends it. (A class, not an
// interface, so that c_2.a(findViewById(..)) picks a(View) without ambiguity.)
package com.ufreedom.a;

import android.view.View;

public abstract class FloatingTransition {
	/** Animates the floating view (already placed at its start point); runs onEnd when done. */
	public abstract void applyFloating(View view, Runnable onEnd);
}
