// Stand-in for the FloatingView library's obfuscated FloatingElement "d" (not served): what floats, from
// where, and how.
package com.ufreedom.a;

import android.view.View;

public class d {
	final View anchor;
	final View target;
	final int offsetX;
	final int offsetY;
	final FloatingTransition transition;

	d(View anchor, View target, int offsetX, int offsetY, FloatingTransition transition) {
		this.anchor = anchor;
		this.target = target;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.transition = transition;
	}
}
