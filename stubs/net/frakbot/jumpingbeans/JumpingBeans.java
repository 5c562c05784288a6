// Stand-in for net.frakbot.jumpingbeans.JumpingBeans (JumpingBeans 1.x, not served): appends three
// dots to a TextView and makes them jump one after another until stopJumping().
package net.frakbot.jumpingbeans;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.SuperscriptSpan;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class JumpingBeans {

	private static final int LOOP_MS = 1300;

	private final JumpingSpan[] spans;
	private final WeakReference<TextView> textView;

	private JumpingBeans(JumpingSpan[] spans, TextView textView) {
		this.spans = spans;
		this.textView = new WeakReference<TextView>(textView);
	}

	/** Ends the animation; the dots stay, still. */
	public void stopJumping() {
		for (JumpingSpan span : spans) {
			span.stop();
		}
		TextView tv = textView.get();
		if (tv != null) {
			CharSequence text = tv.getText();
			if (text instanceof Spanned) {
				SpannableStringBuilder sb = new SpannableStringBuilder(text);
				for (JumpingSpan span : spans) {
					sb.removeSpan(span);
				}
				tv.setText(sb);
			}
		}
	}

	/**
	 * The library's Builder also has makeTextJump, setLoopDuration, setIsWave and
	 * setAnimatedDutyCycle. This stub offers only appendJumpingDots, so the dots always jump on a
	 * fixed 1300 ms loop, each started a sixth of the loop after the one before.
	 */
	public static class Builder {
		private TextView textView;

		public Builder appendJumpingDots(TextView textView) {
			this.textView = textView;
			return this;
		}

		public JumpingBeans build() {
			SpannableStringBuilder sb = new SpannableStringBuilder(textView.getText());
			int start = sb.length();
			sb.append("...");
			JumpingSpan[] spans = new JumpingSpan[3];
			for (int i = 0; i < 3; i++) {
				spans[i] = new JumpingSpan(textView, i * LOOP_MS / 6);
				sb.setSpan(spans[i], start + i, start + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			textView.setText(sb);
			return new JumpingBeans(spans, textView);
		}
	}

	/** Raises one character by an animated fraction of the text height. */
	private static final class JumpingSpan extends SuperscriptSpan implements ValueAnimator.AnimatorUpdateListener {
		private final WeakReference<TextView> textView;
		private final ValueAnimator animator;
		private int shift;

		JumpingSpan(TextView tv, int delay) {
			textView = new WeakReference<TextView>(tv);
			int height = (int) (tv.getPaint().ascent() / 2);
			animator = ValueAnimator.ofInt(0, height, 0, 0);
			animator.setDuration(LOOP_MS);
			animator.setStartDelay(delay);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.addUpdateListener(this);
			animator.start();
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			TextView tv = textView.get();
			if (tv == null) {
				stop();
				return;
			}
			shift = (Integer) animation.getAnimatedValue();
			tv.invalidate();
		}

		void stop() {
			animator.removeAllUpdateListeners();
			animator.cancel();
			shift = 0;
		}

		@Override
		public void updateDrawState(TextPaint tp) {
			tp.baselineShift += shift;
		}

		@Override
		public void updateMeasureState(TextPaint tp) {
			tp.baselineShift += shift;
		}
	}
}
