package com.elvelix.widget;

import com.lorbetec.app.R;

/**
 * The animated-vector drawables FloatMusicButton shows for each MusicState, as resource ids.
 */
public final class AnimationDrawables {
    public static final int play_to_pause_animation = R.drawable.play_to_pause_animation;

    public static final int play_to_stop_animation = R.drawable.play_to_stop_animation;

    public static final int pause_to_play_animation = R.drawable.pause_to_play_animation;

    public static final int stop_to_play_animation = R.drawable.stop_to_play_animation;
}
