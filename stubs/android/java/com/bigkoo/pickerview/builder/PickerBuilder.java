// Stand-in for Android-PickerView (no registry here serves it): the setters both builders share.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.configure.PickerOptions;

@SuppressWarnings("unchecked")
public abstract class PickerBuilder<B extends PickerBuilder<B>> {
    protected final PickerOptions mOptions;

    protected PickerBuilder(Context context) { mOptions = new PickerOptions(context); }

    public B setCancelText(String text) { mOptions.cancelText = text; return (B) this; }
    public B setSubmitText(String text) { mOptions.submitText = text; return (B) this; }
    public B setTitleText(String text) { mOptions.titleText = text; return (B) this; }
    public B setTextColorCenter(int color) { mOptions.textColorCenter = color; return (B) this; }
    public B setTextColorOut(int color) { mOptions.textColorOut = color; return (B) this; }
    public B setTitleColor(int color) { mOptions.titleColor = color; return (B) this; }
    public B setSubmitColor(int color) { mOptions.submitColor = color; return (B) this; }
    public B setCancelColor(int color) { mOptions.cancelColor = color; return (B) this; }
    public B setTitleBgColor(int color) { mOptions.titleBgColor = color; return (B) this; }
    public B setBgColor(int color) { mOptions.bgColor = color; return (B) this; }
    public B setTitleSize(int sp) { mOptions.titleSize = sp; return (B) this; }
    public B setSubCalSize(int sp) { mOptions.subCalSize = sp; return (B) this; }
    public B setContentTextSize(int sp) { mOptions.contentTextSize = sp; return (B) this; }
    public B setOutSideCancelable(boolean cancelable) { mOptions.outSideCancelable = cancelable; return (B) this; }
}
