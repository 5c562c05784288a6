/*
 * Drives up to five number wheels (year, month, day, hour, minute) so that each selection stays
 * inside the limits DateRangeCalculator derives from the PickerConfig. Construction finds the
 * wheels, hides those the picker type leaves out, then sets each wheel's range and default from
 * coarse to fine. Change listeners keep that order, so moving a wheel rebuilds the ranges of every
 * finer wheel. Wheel positions are offsets from each range's minimum, and the getters turn them
 * back into calendar values by recomputing the coarser values first.
 */
package com.caltezo.widget.TimePickerDialog;

import android.content.Context;
import android.view.View;

import com.caltezo.R;
import com.caltezo.widget.TimePickerDialog.adapter.NumericWheelAdapter;
import com.caltezo.widget.TimePickerDialog.config.PickerConfig;
import com.caltezo.widget.TimePickerDialog.data.source.DateRangeCalculator;
import com.caltezo.widget.TimePickerDialog.utils.Utils;
import com.caltezo.widget.TimePickerDialog.wheel.OnWheelChangedListener;
import com.caltezo.widget.TimePickerDialog.wheel.WheelView;

import java.util.Calendar;

/**
 * 时间滚轮控制类
 */
public class TimeWheelController {

    /**
     * A wheel's current item is an offset from the lowest value its range allows, not the value
     * itself.
     */
    WheelView yearWheel;
    WheelView monthWheel;
    WheelView dayWheel;
    WheelView hourWheel;
    WheelView minuteWheel;

    /**
     * Replaced whenever a range is rebuilt, using the min and max from the calculator.
     */
    NumericWheelAdapter yearAdapter;
    NumericWheelAdapter monthAdapter;
    NumericWheelAdapter dayAdapter;
    NumericWheelAdapter hourAdapter;
    NumericWheelAdapter minuteAdapter;

    PickerConfig config;
    DateRangeCalculator calculator;
    Context context;

    public TimeWheelController(View root, PickerConfig config) {
        this.config = config;
        calculator = new DateRangeCalculator(config);
        context = root.getContext();
        // The context and calculator must be set before init, because init uses both.
        init(root);
    }

    /**
     * Order matters: each wheel's range and default depend on the wheels before it, so year has to
     * be set up before month, and so on down to minute.
     */
    public void init(View root) {
        findWheels(root);
        initYear();
        initMonth();
        initDay();
        initHour();
        initMinute();
    }

    void findWheels(View v) {
        yearWheel = (WheelView) v.findViewById(R.id.year);
        monthWheel = (WheelView) v.findViewById(R.id.month);
        dayWheel = (WheelView) v.findViewById(R.id.day);
        hourWheel = (WheelView) v.findViewById(R.id.hour);
        minuteWheel = (WheelView) v.findViewById(R.id.minute);
        // Any type not listed leaves all five wheels visible. Hidden wheels get no adapter,
        // because each update method returns early for a GONE wheel.
        switch (config.type) {
            case YEAR_MONTH_DAY:
                Utils.hideViews(hourWheel, minuteWheel);
                break;
            case YEAR_MONTH:
                Utils.hideViews(dayWheel, hourWheel, minuteWheel);
                break;
            case MONTH_DAY_HOUR_MIN:
                Utils.hideViews(yearWheel);
                break;
            case HOURS_MINS:
                Utils.hideViews(yearWheel, monthWheel, dayWheel);
                break;
            case YEAR:
                Utils.hideViews(monthWheel, dayWheel, hourWheel, minuteWheel);
                break;
        }

        //wheel
        yearWheel.addChangingListener(yearListener);
        // Registration runs coarse to fine. A year change rebuilds the month, day, hour and minute
        // ranges; a month change rebuilds day, hour and minute; a day change rebuilds hour and
        // minute; an hour change rebuilds minute. The minute wheel gets no listener because no
        // other wheel depends on it.
        yearWheel.addChangingListener(monthListener);
        yearWheel.addChangingListener(dayListener);
        yearWheel.addChangingListener(hourListener);

        monthWheel.addChangingListener(monthListener);
        monthWheel.addChangingListener(dayListener);
        monthWheel.addChangingListener(hourListener);

        dayWheel.addChangingListener(dayListener);
        dayWheel.addChangingListener(hourListener);

        hourWheel.addChangingListener(hourListener);
    }

    void initYear() {
        int minYear = calculator.getMinYear();
        int maxYear = calculator.getMaxYear();

        yearAdapter = new NumericWheelAdapter(context, minYear, maxYear, "%02d", config.yearLabel);
        yearAdapter.setConfig(config);
        yearWheel.setViewAdapter(yearAdapter);
        // Example: a min year of 2015 with a default year of 2018 selects index 3.
        yearWheel.setCurrentItem(calculator.getDefaultTime().year - minYear);
    }

    void initMonth() {
        // updateMonth installs the adapter first so that the index set below falls inside its
        // range. Example: default month 6 with min month 4 selects index 2.
        updateMonth();
        int year = getYear();
        int minMonth = calculator.getMinMonth(year);
        monthWheel.setCurrentItem(calculator.getDefaultTime().month - minMonth);
        // Wrap-around applies to the month, day, hour and minute wheels; the year wheel is never
        // made cyclic here.
        monthWheel.setCyclic(config.cyclic);
    }

    void initDay() {
        updateDay();
        int year = getYear();
        int month = getMonth();
        int minDay = calculator.getMinDay(year, month);
        dayWheel.setCurrentItem(calculator.getDefaultTime().day - minDay);
        dayWheel.setCyclic(config.cyclic);
    }

    void initHour() {
        updateHour();
        int year = getYear();
        int month = getMonth();
        int day = getDay();
        int minHour = calculator.getMinHour(year, month, day);
        hourWheel.setCurrentItem(calculator.getDefaultTime().hour - minHour);
        hourWheel.setCyclic(config.cyclic);
    }

    void initMinute() {
        updateMinute();
        int year = getYear();
        int month = getMonth();
        int day = getDay();
        int hour = getHour();
        int minMin = calculator.getMinMinute(year, month, day, hour);
        minuteWheel.setCurrentItem(calculator.getDefaultTime().minute - minMin);
        minuteWheel.setCyclic(config.cyclic);
    }

    void updateMonth() {
        // When the chosen year is the minimum year, the wheel jumps to its first item, the
        // earliest allowed month; otherwise the old index is kept and read against the new range.
        if (monthWheel.getVisibility() == View.GONE) {
            return;
        }
        int year = getYear();
        int minMonth = calculator.getMinMonth(year);
        int maxMonth = calculator.getMaxMonth(year);
        monthAdapter = new NumericWheelAdapter(context, minMonth, maxMonth, "%02d", config.monthLabel);
        monthAdapter.setConfig(config);
        monthWheel.setViewAdapter(monthAdapter);
        if (calculator.isMinYear(year)) {
            monthWheel.setCurrentItem(0, false);
        }
    }

    void updateDay() {
        if (dayWheel.getVisibility() == View.GONE) {
            return;
        }
        int year = getYear();
        int month = getMonth();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, c.get(Calendar.YEAR) + yearWheel.getCurrentItem());
        c.set(Calendar.MONTH, month);
        int maxDay = calculator.getMaxDay(year, month);
        int minDay = calculator.getMinDay(year, month);
        dayAdapter = new NumericWheelAdapter(context, minDay, maxDay, "%02d", config.dayLabel);
        dayAdapter.setConfig(config);
        dayWheel.setViewAdapter(dayAdapter);
        // In the minimum month the selection resets, with animation, to the earliest allowed day.
        if (calculator.isMinMonth(year, month)) {
            dayWheel.setCurrentItem(0, true);
        }
        // If the new month has fewer days than the old index allows, the selection moves to the
        // last day. Example: index 30 (day 31 when the min is 1) in a 30-day month gives lastItem
        // 30, so the index becomes 29, which is day 30.
        int lastItem = dayAdapter.getItemsCount();
        if (dayWheel.getCurrentItem() >= lastItem) {
            dayWheel.setCurrentItem(lastItem - 1, true);
        }
    }

    void updateHour() {
        if (hourWheel.getVisibility() == View.GONE) {
            return;
        }
        int year = getYear();
        int month = getMonth();
        int day = getDay();
        int minHour = calculator.getMinHour(year, month, day);
        int maxHour = calculator.getMaxHour(year, month, day);
        hourAdapter = new NumericWheelAdapter(context, minHour, maxHour, "%02d", config.hourLabel);
        hourAdapter.setConfig(config);
        hourWheel.setViewAdapter(hourAdapter);
        // On the minimum day the selection resets to the earliest allowed hour, and the same rule
        // applies to minutes in updateMinute.
        if (calculator.isMinDay(year, month, day)) {
            hourWheel.setCurrentItem(0, false);
        }
    }

    void updateMinute() {
        if (minuteWheel.getVisibility() == View.GONE) {
            return;
        }
        int year = getYear();
        int month = getMonth();
        int day = getDay();
        int hour = getHour();
        int minMinute = calculator.getMinMinute(year, month, day, hour);
        int maxMinute = calculator.getMaxMinute(year, month, day, hour);
        minuteAdapter = new NumericWheelAdapter(context, minMinute, maxMinute, "%02d", config.minuteLabel);
        minuteAdapter.setConfig(config);
        minuteWheel.setViewAdapter(minuteAdapter);
        if (calculator.isMinHour(year, month, day, hour)) {
            minuteWheel.setCurrentItem(0, false);
        }
    }

    // 年Wheel滚动监听
    OnWheelChangedListener yearListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            updateMonth();
        }
    };

    // 月Wheel滚动监听
    OnWheelChangedListener monthListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            updateDay();
        }
    };

    // 日Wheel滚动监听
    OnWheelChangedListener dayListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            updateHour();

        }
    };

    // 时-24小时Wheel滚动监听
    OnWheelChangedListener hourListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            updateMinute();
        }
    };

    public int getYear() {
        // Example: index 3 with a min year of 2015 gives 2018.
        return yearWheel.getCurrentItem() + calculator.getMinYear();
    }

    /**
     * The offset is added to the minimum month of the year currently chosen, so the same index can
     * mean a different month after the year changes.
     */
    public int getMonth() {
        int year = getYear();
        int monthOffset = monthWheel.getCurrentItem();
        int minMonth = calculator.getMinMonth(year);
        return minMonth + monthOffset;
    }

    /**
     * This getter and the two below recompute each coarser value from the wheels on every call,
     * without caching.
     */
    public int getDay() {
        int year = getYear();
        int month = getMonth();
        int dayOffset = dayWheel.getCurrentItem();
        int minDay = calculator.getMinDay(year, month);
        return minDay + dayOffset;
    }

    public int getHour() {
        int year = getYear();
        int month = getMonth();
        int day = getDay();
        int hourOffset = hourWheel.getCurrentItem();
        int minHour = calculator.getMinHour(year, month, day);
        return minHour + hourOffset;

    }

    public int getMinute() {
        int year = getYear();
        int month = getMonth();
        int day = getDay();
        int hour = getHour();
        int minuteOffset = minuteWheel.getCurrentItem();
        int minMinute = calculator.getMinMinute(year, month, day, hour);
        return minMinute + minuteOffset;

    }
}
