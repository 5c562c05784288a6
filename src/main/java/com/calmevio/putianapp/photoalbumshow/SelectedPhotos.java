/*
 * Keeps static, app-wide picker state shared by all callers: a sample count, an enabled flag, the
 * chosen bitmaps and their paths. loadSampledBitmap decodes an image downscaled by a power of two
 * so that neither side exceeds 1000 pixels.
 */
package com.calmevio.putianapp.photoalbumshow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelectedPhotos {
    public static int sampleCount = 0;
    public static boolean enabled = true;
    public static List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    public static List<String> paths = new ArrayList<String>();

    public static Bitmap loadSampledBitmap(String path)
            throws IOException {
        final int MAX_SIDE = 1000; // 最大边长
        BitmapFactory.Options options = null;
        Bitmap b = null;
        FileInputStream in = null;
        BufferedInputStream buf = null;

        // Example: for a 4000x3000 image the loop stops at factor 2 (4000>>2 is 1000 and 3000>>2
        // is 750), so inSampleSize becomes 4.
        int factor = 0;
        in = new FileInputStream(new File(path));
        buf = new BufferedInputStream(in);

        options = new BitmapFactory.Options();
        // The first pass reads only the image size into outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(buf, null, options);
        buf.close();
        in.close();
        // 每次减半，直到宽高都不超过上限
        while ((options.outWidth >> factor) > MAX_SIDE
                || (options.outHeight >> factor) > MAX_SIDE) {
            factor++;
        }

        in = new FileInputStream(new File(path));
        // A fresh stream is opened because the first one was read and closed during the size pass.
        buf = new BufferedInputStream(in);
        options.inSampleSize = (int) Math.pow(2.0D, factor);
        options.inJustDecodeBounds = false;
        // Returns null if the file cannot be decoded as an image. Errors from opening or closing
        // the file propagate as IOException.
        b = BitmapFactory.decodeStream(buf, null, options);
        buf.close();
        return b;
    }

}
