/*
 * Orders AlbumItem or PhotoAlbumShowBucketBO pairs by descending priority and returns 0 for any
 * other pairing. The activity applies it after the date sort, and Collections.sort is stable, so
 * buckets with equal priority keep their newest-first order.
 */
package com.calmevio.putianapp.activity.photoalbumshow2;

import android.annotation.SuppressLint;

import com.calmevio.putianapp.model.PhotoAlbumShowBucketBO;
import com.calmevio.putianapp.photoalbumshow.AlbumItem;

import java.util.Comparator;

@SuppressLint("NewApi")
public class PriorityComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        if (o1 instanceof AlbumItem && o2 instanceof AlbumItem) {
            AlbumItem i1 = (AlbumItem) o1;
            AlbumItem i2 = (AlbumItem) o2;
            // With priorities 1 and 5, compare(1-item, 5-item) is positive, so the priority-5 item
            // sorts first.
            return Integer.compare(i2.priority, i1.priority);
        } else if (o1 instanceof PhotoAlbumShowBucketBO && o2 instanceof PhotoAlbumShowBucketBO) {
            PhotoAlbumShowBucketBO i1 = (PhotoAlbumShowBucketBO) o1;
            PhotoAlbumShowBucketBO i2 = (PhotoAlbumShowBucketBO) o2;
            return Integer.compare(i2.priority, i1.priority);
        }

        return 0;
    }
}
