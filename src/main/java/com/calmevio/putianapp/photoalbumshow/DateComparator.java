/*
 * Sorts ImageBucket objects by date, newest first.
 */
package com.calmevio.putianapp.photoalbumshow;

import java.util.Comparator;

public class DateComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        ImageBucket a = (ImageBucket) lhs;
        ImageBucket b = (ImageBucket) rhs;
        // The arguments are swapped, so larger dates come first, e.g. 200 before 100.
        // Non-ImageBucket arguments throw ClassCastException.
        return Long.compare(b.date,a.date);
    }

}
