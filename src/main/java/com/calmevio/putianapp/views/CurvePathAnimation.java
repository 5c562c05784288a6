/*
 * Drives the view from one 800 ms animator. Each frame maps the fraction t to a point on the
 * curve, a growing scale and a falling alpha, and the end listener then runs the callback.
 */
package com.calmevio.putianapp.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.ufreedom.a.FloatingTransition;

/**
 * Floating "like" icon: rises along a curve (a quadratic Bezier bending to one side), growing a
 * little and fading out, then runs onEnd.
 */
public class CurvePathAnimation extends FloatingTransition {

	private static final long DURATION = 800;

	@Override
	public void applyFloating(final View view, final Runnable onEnd) {
		final float density = view.getResources().getDisplayMetrics().density;
		final float rise = 160 * density;
		// Both distances are in dp, so the path has the same size at any screen density.
		final float bend = 60 * density;
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(DURATION);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// t is already eased by the DecelerateInterpolator, so the icon moves fast at
				// first and slows near the top.
				float t = (Float) animation.getAnimatedValue();
				// Bezier from (0,0) through control (bend,-rise/2) to (0,-rise).
				float x = 2 * (1 - t) * t * bend;
				// At t = 0.5 the icon is at x = 0.5 × bend = 30 dp and y = -rise/2 = -80 dp, with
				// scale 1.25 and alpha 0.5.
				float y = 2 * (1 - t) * t * (-rise / 2) + t * t * (-rise);
				view.setTranslationX(x);
				view.setTranslationY(y);
				float scale = 1f + 0.5f * t;
				view.setScaleX(scale);
				view.setScaleY(scale);
				view.setAlpha(1f - t);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			// Makes onEnd run at most once for this animator.
			private boolean done;

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!done) {
					done = true;
					if (onEnd != null) {
						onEnd.run();
					}
				}
			}
		});
		animator.start();
	}
}
