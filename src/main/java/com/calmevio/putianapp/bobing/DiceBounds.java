/*
 * Holds one die's on-screen box, sized from its bitmap and placed in a two-row grid of three that
 * is centred in the area.
 */
package com.calmevio.putianapp.bobing;

import android.graphics.Bitmap;

import java.util.Random;

public class DiceBounds {
    public int width;
    public int height;

    private static Random random = new Random();

    private int x;
    private int y;

    public DiceBounds(int w, int h, int margin_x, int margin_y, Bitmap bitmap, int createdCount) {
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        // 前三颗排在上一行，其余排在下一行
        if (createdCount <= 3) {
            // createdCount is 1-based. With w=600, width=100 and margin_x=20, dice 1 to 3 get
            // x=170, 270 and 370, and dice 4 to 6 reuse those columns one height lower.
            x = (w - width * 3) / 2 + margin_x + width * (createdCount - 1);
            y = (h - height * 2) / 2 + margin_y;
        } else {
            x = (w - width * 3) / 2 + margin_x + width * (createdCount - 4);
            y = (h - height * 2) / 2 + margin_y + height;
        }
    }

    public boolean isApartFrom(DiceBounds d2) {
        // Apart means separated by at least a full width horizontally or a full height vertically,
        // measured with this box's own size.
        return (Math.abs(x - d2.x) >= width || Math.abs(y - d2.y) >= height);
    }

    public int getX() {
        return x;
    }

    public void setX(int value) {
        x = value;
    }

    public int getY() {
        return y;
    }

    public void setY(int value) {
        y = value;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
