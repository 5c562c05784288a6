package com.caltezo.widget.TimePickerDialog.data;

/**
 * Which wheels the picker shows (TimeWheelController hides the others).
 */
public enum Type {
    // 五种选择模式，年月日时分，年月日，时分，月日时分，年月，年
    ALL,
    YEAR_MONTH_DAY,
    HOURS_MINS,
    MONTH_DAY_HOUR_MIN,
    YEAR_MONTH,
    YEAR
}
