// Stand-in for Android-PickerView's date/time picker builder, which no registry here serves.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder extends PickerBuilder<TimePickerBuilder> {

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        super(context);
        mOptions.timeSelectListener = listener;
    }

    /** Which wheels show: year, month, day, hour, minute, second. */
    public TimePickerBuilder setType(boolean[] type) { mOptions.type = type; return this; }
    public TimePickerBuilder isCyclic(boolean cyclic) { mOptions.cyclic = cyclic; return this; }
    public TimePickerBuilder setDate(Calendar date) { mOptions.date = date; return this; }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        mOptions.startDate = startDate;
        mOptions.endDate = endDate;
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        mOptions.labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    public TimePickerBuilder isCenterLabel(boolean centerLabel) { mOptions.centerLabel = centerLabel; return this; }
    public TimePickerBuilder isDialog(boolean dialog) { mOptions.dialog = dialog; return this; }

    public TimePickerView build() { return new TimePickerView(mOptions); }
}
