// Stand-in for the IndicatorSeekBar library's (com.warkiz.widget) SeekParams, written from the app's callers:
// what a seek bar reports while it is moved.
package com.warkiz.widget;

public class SeekParams {
    public IndicatorSeekBar seekBar;
    public int progress;
    public boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
