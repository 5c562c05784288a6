/*
 * Clips every draw to a circle centred in the view; the path is rebuilt each time, so it follows
 * the current size.
 */
package com.calmevio.putianapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that shows its picture cut to a circle (avatars). */
public class CircularImage extends ImageView {

	private final Path clip = new Path();

	public CircularImage(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		clip.reset();
		// The radius is half the shorter side: a 200×120 view gets radius 60 centred at (100, 60),
		// so the left and right edges are cut away.
		clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// Saving before clipping and restoring after means the circle limits only this view's
		// content.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
