// Stand-in for the FloatingText library's obfuscated TranslateFloatingAnimator "d" (not served): the text
// rises by 120 px while fading out, over 800 ms.
package com.ufreedom.uikit.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class d {
	public void a(View view, final Runnable onEnd) {
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(view, "translationY", 0f, -120f),
				ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
		set.setDuration(800);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				onEnd.run();
			}
		});
		set.start();
	}
}
