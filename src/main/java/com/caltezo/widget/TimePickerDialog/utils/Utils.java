package com.caltezo.widget.TimePickerDialog.utils;

import android.view.View;

public class Utils {

    /** Hides the given views (GONE), skipping nulls. */
    public static void hideViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
