/*
 * Floating action button that shows an animated play, pause or stop icon chosen by a MusicState.
 * All three constructors route through init, which stores the context and, when XML attributes are
 * given, reads the mode attribute and applies it through setMode. setMode records the state, loads
 * the matching animated drawable through the stored context, sets it as the image and starts its
 * animation.
 */
package com.elvelix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FloatMusicButton extends FloatingActionButton {

    /**
     * getState returns this default until setMode runs, even when no drawable has been set yet.
     */
    private MusicState mState = MusicState.PLAY_TO_PAUSE;
    /**
     * Assigned by init from every constructor; setMode uses it to load drawables.
     */
    private Context mContext;

    public MusicState getState() {
        return mState;
    }
    /**
     * Each constant carries the integer that the XML mode attribute stores, which init turns back
     * into a constant through fromValue.
     */
    public enum MusicState {
        PLAY_TO_PAUSE(0),
        PLAY_TO_STOP(1),
        PAUSE_TO_PLAY(2),
        STOP_TO_PLAY(3);

        private final int value;

        MusicState(int value) {
            this.value = value;
        }

        /**
         * Maps the stored integer back to a constant, for example 2 gives PAUSE_TO_PLAY; any other
         * number, such as 7, gives null, which init skips so the default state stays.
         */
        public static MusicState fromValue(int value) {
            if (value == PLAY_TO_PAUSE.value) return PLAY_TO_PAUSE;
            if (value == PAUSE_TO_PLAY.value) return PAUSE_TO_PLAY;
            if (value == PLAY_TO_STOP.value) return PLAY_TO_STOP;
            if (value == STOP_TO_PLAY.value) return STOP_TO_PLAY;
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The state is stored before loading, so getState reports it even if no drawable is found; a
     * null state makes the switch throw NullPointerException.
     */
    public void setMode(MusicState state) {
        mState = state;
        int animId = 0;
        switch (state) {
            case PLAY_TO_PAUSE : {
                animId = AnimationDrawables.play_to_pause_animation;
                break;
            }
            case PLAY_TO_STOP : {
                animId = AnimationDrawables.play_to_stop_animation;
                break;
            }
            case PAUSE_TO_PLAY : {
                animId = AnimationDrawables.pause_to_play_animation;
                break;
            }
            case STOP_TO_PLAY : {
                animId = AnimationDrawables.stop_to_play_animation;
                break;
            }
        }

        if (animId != 0) {
            Drawable drawable = ContextCompat.getDrawable(mContext, animId);
            if (drawable != null) {
                setImageDrawable(drawable);
                // Only the animated type checked for the running platform level is started; a
                // drawable of any other type is still shown, just not animated.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (drawable instanceof AnimatedVectorDrawable)
                        ((AnimatedVectorDrawable) drawable).start();
                } else {
                    if (drawable instanceof AnimatedVectorDrawableCompat)
                        ((AnimatedVectorDrawableCompat) drawable).start();
                }
            }
        }
    }

    public FloatMusicButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    public FloatMusicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public FloatMusicButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        mContext = context;
        context.getResources().getInteger(IntegerResources.play_button_animation_duration);

        // Load attributes
        if (attrs != null) {
            TypedArray a = null;
            try {
                // defStyle is passed as the default style attribute and 0 as the default style
                // resource.
                a = context.obtainStyledAttributes(attrs, StyleableResources.FloatMusicButton, defStyle, 0);
                // A missing mode attribute falls back to 0, which maps to PLAY_TO_PAUSE and still
                // calls setMode, so inflated buttons always load that animation unless another
                // mode is set.
                MusicState mode = MusicState.fromValue(a.getInteger(StyleableResources.FloatMusicButton_mode,
                        MusicState.PLAY_TO_PAUSE.value));
                if (mode != null) {
                    setMode(mode);
                }

            } catch (Exception e) {
                // Any failure while reading attributes is printed and dropped, leaving the default
                // state.
                e.printStackTrace();
            } finally {
                // The TypedArray is recycled in finally so it is returned even when reading fails.
                if (a != null) {
                    a.recycle();
                }
            }
        }
    }
}
