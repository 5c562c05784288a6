/*
 * Shows a dialog of date and time wheels pinned to the bottom of the screen and reports the chosen
 * moment as epoch milliseconds. Callers fill a PickerConfig through Builder and call build().
 * onCreateDialog inflates the layout, applies the title, button texts and toolbar colour from that
 * config, and hands the view to TimeWheelController, which owns the wheels. The confirm button
 * reads year through minute back from the controller, stores the result, passes it to the config's
 * callback and dismisses; cancel only dismisses.
 */
package com.caltezo.widget.TimePickerDialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.caltezo.R;
import com.caltezo.widget.TimePickerDialog.config.PickerConfig;
import com.caltezo.widget.TimePickerDialog.data.TimeValue;
import com.caltezo.widget.TimePickerDialog.data.Type;
import com.caltezo.widget.TimePickerDialog.listener.OnTimeSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment implements View.OnClickListener {


    /**
     * Created in createContentView and read by onConfirm; null until the dialog's content has been
     * built.
     */
    private TimeWheelController wheelController;
    PickerConfig config;

    /**
     * Epoch milliseconds of the last confirmed pick; 0 until onConfirm runs.
     */
    private long selectedTime;

    /**
     * The app makes instances only through Builder.build(). The dialog keeps the same config
     * object the builder filled, so later builder calls change it too.
     */
    private static TimePickerDialog newInstance(PickerConfig config) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.setConfig(config);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A picker the system recreates (after a rotation or a restart of the process) comes
        // without the builder's config and callback, so it closes instead of showing.
        if (config == null) {
            setShowsDialog(false);
            dismiss();
        }
        //隐藏软键盘
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateDialog, so getDialog() already has a window. On every resume the
        // window is made full width at the picker_height dimension and pinned to the bottom.
        final int dialogHeight = getResources().getDimensionPixelSize(R.dimen.picker_height);
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight);
        window.setGravity(Gravity.BOTTOM);
    }

    private void setConfig(PickerConfig config) {
        this.config = config;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Dialog_NoTitle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back or an outside touch only dismisses; the callback is reached only through onConfirm.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(createContentView());
        return dialog;
    }

    /**
     * Requires config to be set, since it reads the title, button texts and toolbar colour from
     * it.
     */
    View createContentView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.timepicker_layout,
                null);
        TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        TextView tv_finish = (TextView) v.findViewById(R.id.tv_sure);
        tv_finish.setOnClickListener(this);
        TextView tv_title = (TextView) v.findViewById(R.id.tv_title);

        View toolbarView = v.findViewById(R.id.toolbar);
        tv_title.setText(config.titleText);
        tv_cancel.setText(config.cancelText);
        tv_finish.setText(config.sureText);
        toolbarView.setBackgroundColor(config.toolbarColor);
        // The controller finds and fills the wheels inside this view, so it must be created after
        // inflation.
        wheelController = new TimeWheelController(v, config);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Only the cancel and confirm buttons register this listener; any other id does nothing.
        final int id = v.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_sure) {
            onConfirm();
        }
    }

    public long getSelectedTime() {
        // Before any confirmation this returns the current clock time instead of 0.
        return selectedTime == 0 ? System.currentTimeMillis() : selectedTime;
    }

    /**
     * Rebuilds a timestamp from the wheel values in the default time zone. clear() zeroes every
     * field first, so seconds and milliseconds end up 0. Calendar.MONTH counts from 0, hence the
     * minus one: a wheel month of 3 is stored as 2. The callback receives this fragment and runs
     * before dismiss.
     */
    void onConfirm() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, wheelController.getYear());
        calendar.set(Calendar.MONTH, wheelController.getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, wheelController.getDay());
        calendar.set(Calendar.HOUR_OF_DAY, wheelController.getHour());
        calendar.set(Calendar.MINUTE, wheelController.getMinute());
        selectedTime = calendar.getTimeInMillis();
        if (config.callback != null) {
            config.callback.onTimeSet(this, selectedTime);
        }
        dismiss();
    }

    /**
     * Fills a single PickerConfig through chained setters, each of which returns the builder
     * itself.
     */
    public static class Builder {

        PickerConfig config;

        public Builder() {
            config = new PickerConfig();
        }

        public Builder setType(Type type) {
            config.type = type;
            return this;
        }

        public Builder setToolbarColor(int toolbarColor) {
            config.toolbarColor = toolbarColor;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            config.cancelText = cancelText;
            return this;
        }

        public Builder setSureText(String sureText) {
            config.sureText = sureText;
            return this;
        }

        public Builder setTitleText(String titleText) {
            config.titleText = titleText;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            config.cancelColor = cancelColor;
            return this;
        }

        public Builder setSureColor(int sureColor) {
            config.sureColor = sureColor;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            config.titleColor = titleColor;
            return this;
        }

        public Builder setPickerColor(int pickerColor) {
            config.pickerColor = pickerColor;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            config.cyclic = cyclic;
            return this;
        }

        public Builder setMinTime(long minTime) {
            // Min, max and current times are kept as TimeValue objects built from epoch
            // milliseconds.
            config.minTime = new TimeValue(minTime);
            return this;
        }

        public Builder setMaxTime(long maxTime) {
            config.maxTime = new TimeValue(maxTime);
            return this;
        }

        public Builder setCurrentTime(long currentTime) {
            config.currentTime = new TimeValue(currentTime);
            return this;
        }

        public Builder setYearLabel(String yearLabel) {
            config.yearLabel = yearLabel;
            return this;
        }

        public Builder setMonthLabel(String monthLabel) {
            config.monthLabel = monthLabel;
            return this;
        }

        public Builder setDayLabel(String dayLabel) {
            config.dayLabel = dayLabel;
            return this;
        }

        public Builder setHourLabel(String hourLabel) {
            config.hourLabel = hourLabel;
            return this;
        }

        public Builder setMinuteLabel(String minuteLabel) {
            config.minuteLabel = minuteLabel;
            return this;
        }


        public Builder setCallback(OnTimeSetListener l) {
            // Called with the dialog and the chosen milliseconds when confirm is pressed; null
            // means confirm only dismisses.
            config.callback = l;
            return this;
        }

        public TimePickerDialog build() {
            // Each call creates a new fragment that shares this builder's config.
            return TimePickerDialog.newInstance(config);
        }

    }
}
