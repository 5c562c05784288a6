/*
 * Orders four kinds of album objects newest first by their date field, comparing the second
 * argument's date against the first's. A pair of different or unrecognised types returns 0. Being
 * a raw Comparator, it can be passed to Collections.sort for lists of any of these types.
 */
package com.calmevio.putianapp.activity.photoalbumshow2;

import android.annotation.SuppressLint;

import com.calmevio.putianapp.model.PhotoAlbumShowBucketBO;
import com.calmevio.putianapp.model.PhotoAlbumShowItemBO;
import com.calmevio.putianapp.photoalbumshow.AlbumItem;
import com.calmevio.putianapp.photoalbumshow.ImageItem;

import java.util.Comparator;

@SuppressLint("NewApi")
public class ItemDateComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {

        if (o1 instanceof AlbumItem && o2 instanceof AlbumItem) {
            AlbumItem i1 = (AlbumItem) o1;
            AlbumItem i2 = (AlbumItem) o2;
            // The arguments are swapped for a descending order. With dates 100 and 200,
            // compare(100-item, 200-item) is positive, so the 200 item sorts first.
            return Long.compare(i2.date, i1.date);
        } else if (o1 instanceof ImageItem && o2 instanceof ImageItem) {
            ImageItem i1 = (ImageItem) o1;
            ImageItem i2 = (ImageItem) o2;
            return Long.compare(i2.date, i1.date);
        } else if (o1 instanceof PhotoAlbumShowBucketBO && o2 instanceof PhotoAlbumShowBucketBO) {
            PhotoAlbumShowBucketBO i1 = (PhotoAlbumShowBucketBO) o1;
            PhotoAlbumShowBucketBO i2 = (PhotoAlbumShowBucketBO) o2;
            return Long.compare(i2.date, i1.date);
        } else if (o1 instanceof PhotoAlbumShowItemBO && o2 instanceof PhotoAlbumShowItemBO) {
            PhotoAlbumShowItemBO i1 = (PhotoAlbumShowItemBO) o1;
            PhotoAlbumShowItemBO i2 = (PhotoAlbumShowItemBO) o2;
            return Long.compare(i2.date, i1.date);
        }
        return 0;
    }
}
