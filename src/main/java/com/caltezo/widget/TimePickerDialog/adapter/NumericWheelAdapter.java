/*
 * Maps a wheel index to a number and its display text, with index 0 standing for minValue; a
 * PickerConfig, when one is set, supplies the text colour.
 */
package com.caltezo.widget.TimePickerDialog.adapter;

import android.content.Context;

import com.caltezo.widget.TimePickerDialog.config.PickerConfig;

/**
 * The numbers minValue..maxValue as wheel items, each formatted with format and followed by label
 * ("%02d" and "月" give "03月").
 */
public class NumericWheelAdapter {

    private final Context context;
    private final int minValue;
    private final int maxValue;
    private final String format;
    private final String label;
    private PickerConfig config;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format, String label) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        this.label = label;
    }

    public void setConfig(PickerConfig config) {
        this.config = config;
    }

    public int getItemsCount() {
        // An inverted range gives 0 items instead of a negative count; 1..12 gives 12.
        return Math.max(0, maxValue - minValue + 1);
    }

    public CharSequence getItemText(int index) {
        // Indexes outside 0..count-1 return null.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // Index 2 with minValue 1 gives the value 3.
        int value = minValue + index;
        String text = format != null ? String.format(format, value) : Integer.toString(value);
        return label != null ? text + label : text;
    }

    public int getTextColor() {
        // Without a config the colour matches the default pickerColor in PickerConfig.
        return config != null ? config.pickerColor : 0xFF333333;
    }

    public Context getContext() {
        return context;
    }
}
