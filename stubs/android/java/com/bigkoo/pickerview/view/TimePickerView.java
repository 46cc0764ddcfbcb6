// Stand-in for Android-PickerView's date/time picker, which no registry here serves: a wheel per field
// setType turns on (month shown 1..12), kept within setRangDate; submit hands the wheels' date on.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final int[] mValues = new int[6];
    private final Wheel[] mWheels = new Wheel[6];
    private final Calendar mStart, mEnd;
    private boolean mRefreshing;

    public TimePickerView(PickerOptions options) {
        super(options);
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        mStart = options.startDate != null ? options.startDate : new GregorianCalendar(1900, 0, 1);
        mEnd = options.endDate != null ? options.endDate : new GregorianCalendar(2100, 11, 31, 23, 59, 59);
        for (int i = 0; i < 6; i++) {
            mValues[i] = date.get(FIELDS[i]);
            if (options.type[i]) mWheels[i] = addWheel(new Wheel(options.context, i), options.labels[i]);
        }
        refresh();
    }

    @Override
    protected void onSubmit(View submitButton) {
        Calendar date = Calendar.getInstance();
        date.clear();
        for (int i = 0; i < 6; i++) date.set(FIELDS[i], mValues[i]);
        mOptions.timeSelectListener.onTimeSelect(date.getTime(), submitButton);
    }

    /** Clamps each field, from year down, into the range left by the fields above it, and sets the wheels. */
    private void refresh() {
        mRefreshing = true;
        Calendar c = Calendar.getInstance();
        c.clear();
        boolean atStart = true, atEnd = true;
        for (int i = 0; i < 6; i++) {
            int field = FIELDS[i];
            int min = atStart ? mStart.get(field) : c.getActualMinimum(field);
            int max = atEnd ? mEnd.get(field) : c.getActualMaximum(field);
            mValues[i] = Math.max(min, Math.min(max, mValues[i]));
            c.set(field, mValues[i]);
            atStart &= mValues[i] == min;
            atEnd &= mValues[i] == max;
            Wheel wheel = mWheels[i];
            if (wheel == null) continue;
            int shown = field == Calendar.MONTH ? 1 : 0;
            wheel.setMinValue(0);
            wheel.setMaxValue(max + shown);
            wheel.setMinValue(min + shown);
            wheel.setValue(mValues[i] + shown);
            wheel.setWrapSelectorWheel(mOptions.cyclic);
        }
        mRefreshing = false;
    }

    /** A wheel whose change, by scrolling or by setValue, updates the wheels below it. */
    private class Wheel extends NumberPicker {
        private final int mIndex;

        Wheel(Context context, int index) {
            super(context);
            mIndex = index;
            setOnValueChangedListener((picker, oldValue, newValue) -> pick());
        }

        @Override
        public void setValue(int value) {
            super.setValue(value);
            if (!mRefreshing) pick();
        }

        private void pick() {
            mValues[mIndex] = getValue() - (FIELDS[mIndex] == Calendar.MONTH ? 1 : 0);
            refresh();
        }
    }
}
