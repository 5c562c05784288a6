/*
 * Draws the crop overlay as a translucent black mask over everything outside a vertically centred
 * square whose side equals the view width. It leaves a sideMargin-wide masked strip at the left
 * and right edges and outlines the uncovered square in white.
 */
package com.calmevio.putianapp.cropImage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义裁剪区域
 */
public class ClipView extends View {
	/**
	 * Width in pixels of the masked strips at the left and right edges; the white outline is inset
	 * by the same amount.
	 */
	public static final int sideMargin = 5;	// 裁剪区域左右两端距离View的边缘间距
	public static final int edgeInset = 5;
	
    public ClipView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public ClipView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public ClipView(Context context){
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        Paint paint = new Paint();
        paint.setColor(0xaa000000);
        // The square starts at (height - width) / 2 and ends at (height + width) / 2; for a
        // 1080x1920 view that is 420 and 1500, so the top strip covers rows 0 to 420.
        canvas.drawRect(0, 0, viewWidth, (viewHeight - viewWidth) / 2, paint);
        // The left and right strips cover only the square's band, so the four rectangles tile the
        // mask without overlap.
        canvas.drawRect(0, (viewHeight - viewWidth) / 2, sideMargin, (viewHeight + viewWidth) / 2, paint);
        canvas.drawRect(viewWidth - sideMargin, (viewHeight - viewWidth) / 2, viewWidth, (viewHeight + viewWidth) / 2, paint);
        canvas.drawRect(0, (viewHeight + viewWidth) / 2, viewWidth, viewHeight, paint);
        
        Paint linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        canvas.drawLine(sideMargin, (viewHeight - viewWidth) / 2, viewWidth - sideMargin, (viewHeight - viewWidth) / 2, linePaint);
        canvas.drawLine(sideMargin, (viewHeight - viewWidth) / 2, sideMargin, (viewHeight + viewWidth) / 2, linePaint);
        canvas.drawLine(sideMargin, (viewHeight + viewWidth) / 2, viewWidth - sideMargin, (viewHeight + viewWidth) / 2, linePaint);
        canvas.drawLine(viewWidth - sideMargin, (viewHeight - viewWidth) / 2, viewWidth - sideMargin, (viewHeight + viewWidth) / 2, linePaint);
    }
}
