package com.elvelix.widget;

import com.lorbetec.app.R;

/**
 * FloatMusicButton's styleable, taken from the app's R: the attribute array and the index of its
 * mode attribute, as obtainStyledAttributes and TypedArray.getInteger take them.
 */
public final class StyleableResources {
    public static final int[] FloatMusicButton = R.styleable.FloatMusicButton;

    public static final int FloatMusicButton_mode = R.styleable.FloatMusicButton_mode;
}
