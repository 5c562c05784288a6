package com.caltezo.widget.TimePickerDialog.data;

import java.util.Calendar;

/**
 * One point in time split into the fields the wheels show. The month runs 1-12 as on the wheel.
 */
public class TimeValue {

    /**
     * Set in the default time zone when constructed. Changing them later leaves millis unchanged,
     * and range checks use millis.
     */
    public int year, month, day, hour, minute;

    public final long millis;

    public TimeValue(long millis) {
        this.millis = millis;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }
}
