// Stand-in for Android-PickerView's list picker, which no registry here serves: one wheel of items.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView extends BasePickerView {
    private final NumberPicker mWheel;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        mWheel = addWheel(new NumberPicker(options.context), null);
    }

    /** Fills the wheel with the items' toString() and selects the builder's first option. */
    public void setPicker(List<?> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) names[i] = String.valueOf(items.get(i));
        mWheel.setMinValue(0);
        mWheel.setMaxValue(names.length - 1);
        mWheel.setDisplayedValues(names);
        mWheel.setValue(mOptions.selectOptions[0]);
        mWheel.setWrapSelectorWheel(mOptions.cyclics[0]);
    }

    @Override
    protected void onSubmit(View submitButton) {
        mOptions.optionsSelectListener.onOptionsSelect(mWheel.getValue(), 0, 0, submitButton);
    }
}
