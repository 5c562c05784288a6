package com.caltezo.widget.TimePickerDialog.config;

import com.caltezo.widget.TimePickerDialog.data.TimeValue;
import com.caltezo.widget.TimePickerDialog.data.Type;
import com.caltezo.widget.TimePickerDialog.listener.OnTimeSetListener;

/**
 * Settings of one picker, filled by TimePickerDialog.Builder. A null minTime means "from now", a
 * null maxTime means YEAR_COUNT years after the minimum, a null currentTime means now.
 */
public class PickerConfig {

    /**
     * Used by DateRangeCalculator only when maxTime is null or earlier than the minimum.
     */
    public static final int YEAR_COUNT = 50;

    public Type type = Type.ALL;

    public int toolbarColor = 0xFF4A90E2;
    public String cancelText = "取消";
    public String sureText = "确定";
    public String titleText = "";
    public int cancelColor = 0xFFFFFFFF;
    public int sureColor = 0xFFFFFFFF;
    public int titleColor = 0xFFFFFFFF;
    /** Text colour of the wheel items. */
    public int pickerColor = 0xFF333333;

    public boolean cyclic = true;

    public TimeValue minTime;
    public TimeValue maxTime;
    public TimeValue currentTime;

    /**
     * Each label is appended to every item of its wheel; an empty label adds nothing.
     */
    public String yearLabel = "";
    public String monthLabel = "";
    public String dayLabel = "";
    public String hourLabel = "";
    public String minuteLabel = "";

    public OnTimeSetListener callback;
}
