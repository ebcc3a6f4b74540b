package unnamed;

import android.support.v4.media.session.PlaybackStateCompat;

/**
 * What a player reports to its host: each new playback state, and the prepared media that has
 * just started.
 */
public interface PlaybackStateListener {

    void onPlaybackStateChanged(PlaybackStateCompat playbackStateCompat);

    void onMediaChanged();
}
