// Stand-in for Android-PickerView (no registry here serves it): the settings a builder gathers for its picker.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public final Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnOptionsSelectListener optionsSelectListener;
    public String cancelText, submitText, titleText = "";
    public int textColorCenter = 0xFF000000, textColorOut = 0xFF999999, titleColor = 0xFF000000;
    public int submitColor = 0xFF1E88E5, cancelColor = 0xFF1E88E5, titleBgColor = 0xFFF5F5F5, bgColor = 0xFFFFFFFF;
    public int titleSize = 18, subCalSize = 17, contentTextSize = 18;
    public boolean outSideCancelable = true, cyclic, centerLabel = true, dialog, restoreItem;
    public boolean[] type = {true, true, true, true, true, true};
    public String[] labels = {"", "", "", "", "", ""};
    public Calendar date, startDate, endDate;
    public boolean[] cyclics = new boolean[3];
    public int[] selectOptions = new int[3];

    public PickerOptions(Context context) {
        this.context = context;
        cancelText = context.getString(android.R.string.cancel);
        submitText = context.getString(android.R.string.ok);
    }
}
