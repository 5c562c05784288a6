/*
 * Resolves the minimum, maximum and starting time once, at construction, from a PickerConfig; the
 * wheels then ask for their bounds by passing the values of the wheels above them. The is* tests
 * chain down from the year, so a bound applies only when every higher field equals the range end:
 * with a minimum at 10:30, getMinMinute for that day gives 30 at hour 10 and 0 at hour 11.
 */
package com.caltezo.widget.TimePickerDialog.data.source;

import com.caltezo.widget.TimePickerDialog.config.PickerConfig;
import com.caltezo.widget.TimePickerDialog.data.TimeValue;

import java.util.Calendar;

/**
 * The allowed range of each wheel, given the values of the wheels above it: only in the first
 * (last) year of the range is the month limited by the minimum (maximum) time, and so on down to
 * the minute. Months run 1-12.
 */
public class DateRangeCalculator {

    private final TimeValue min;
    private final TimeValue max;
    private final TimeValue defaultTime;

    public DateRangeCalculator(PickerConfig config) {
        long now = System.currentTimeMillis();
        min = config.minTime != null ? config.minTime : new TimeValue(now);
        // A maxTime earlier than the minimum is ignored, and the default end is used instead.
        if (config.maxTime != null && config.maxTime.millis >= min.millis) {
            max = config.maxTime;
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(min.millis);
            // The default end is 23:59 on 31 December, YEAR_COUNT years after the minimum's year;
            // seconds and milliseconds stay those of the minimum, because set leaves them
            // untouched.
            calendar.set(min.year + PickerConfig.YEAR_COUNT, Calendar.DECEMBER, 31, 23, 59);
            max = new TimeValue(calendar.getTimeInMillis());
        }
        // A null currentTime starts the wheels at now.
        long current = config.currentTime != null ? config.currentTime.millis : now;
        // The wheels start at the current time, kept inside the range.
        defaultTime = new TimeValue(Math.min(Math.max(current, min.millis), max.millis));
    }

    public TimeValue getDefaultTime() {
        return defaultTime;
    }

    public int getMinYear() {
        return min.year;
    }

    public int getMaxYear() {
        return max.year;
    }

    public int getMinMonth(int year) {
        return isMinYear(year) ? min.month : 1;
    }

    public int getMaxMonth(int year) {
        return isMaxYear(year) ? max.month : 12;
    }

    public int getMinDay(int year, int month) {
        return isMinMonth(year, month) ? min.day : 1;
    }

    public int getMaxDay(int year, int month) {
        if (isMaxMonth(year, month)) {
            return max.day;
        }
        Calendar calendar = Calendar.getInstance();
        // clear drops today's fields, so a day such as 31 cannot roll a shorter month over before
        // its length is read.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        // Calendar months count from 0 and the wheel's from 1; month 2 of a leap year gives 29.
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public int getMinHour(int year, int month, int day) {
        return isMinDay(year, month, day) ? min.hour : 0;
    }

    public int getMaxHour(int year, int month, int day) {
        return isMaxDay(year, month, day) ? max.hour : 23;
    }

    public int getMinMinute(int year, int month, int day, int hour) {
        return isMinHour(year, month, day, hour) ? min.minute : 0;
    }

    public int getMaxMinute(int year, int month, int day, int hour) {
        return isMaxHour(year, month, day, hour) ? max.minute : 59;
    }

    /**
     * The isMin* tests are public for callers; the isMax* tests below are private to this class.
     */
    public boolean isMinYear(int year) {
        return year == min.year;
    }

    public boolean isMinMonth(int year, int month) {
        return isMinYear(year) && month == min.month;
    }

    public boolean isMinDay(int year, int month, int day) {
        return isMinMonth(year, month) && day == min.day;
    }

    public boolean isMinHour(int year, int month, int day, int hour) {
        return isMinDay(year, month, day) && hour == min.hour;
    }

    private boolean isMaxYear(int year) {
        return year == max.year;
    }

    private boolean isMaxMonth(int year, int month) {
        return isMaxYear(year) && month == max.month;
    }

    private boolean isMaxDay(int year, int month, int day) {
        return isMaxMonth(year, month) && day == max.day;
    }

    private boolean isMaxHour(int year, int month, int day, int hour) {
        return isMaxDay(year, month, day) && hour == max.hour;
    }
}
