// Stand-in for the IndicatorSeekBar library's (com.warkiz.widget) OnSeekChangeListener, written from the app's callers.
package com.warkiz.widget;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
