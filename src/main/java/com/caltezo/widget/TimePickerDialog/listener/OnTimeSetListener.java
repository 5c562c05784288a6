package com.caltezo.widget.TimePickerDialog.listener;

import com.caltezo.widget.TimePickerDialog.TimePickerDialog;

/**
 * Called when the user confirms the picker, with the chosen time in milliseconds.
 */
public interface OnTimeSetListener {

    void onTimeSet(TimePickerDialog timePickerView, long millseconds);
}
