// Stand-in for the FloatingView library's obfuscated FloatingBuilder "c" (not served): a(View) anchor,
// b(View) floating view, a(int)/b(int) x/y offset, a(FloatingTransition) path, a() build.
package com.ufreedom.a;

import android.view.View;

public class c_2 {
	private View anchor;
	private View target;
	private int offsetX;
	private int offsetY;
	private FloatingTransition transition;

	public c_2 a(View anchor) {
		this.anchor = anchor;
		return this;
	}

	public c_2 b(View target) {
		this.target = target;
		return this;
	}

	public c_2 a(int offsetX) {
		this.offsetX = offsetX;
		return this;
	}

	public c_2 b(int offsetY) {
		this.offsetY = offsetY;
		return this;
	}

	public c_2 a(FloatingTransition transition) {
		this.transition = transition;
		return this;
	}

	public d a() {
		return new d(anchor, target, offsetX, offsetY, transition);
	}
}
