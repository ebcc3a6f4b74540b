/*
 * Callbacks that MiniPlayerController makes when loading, play state, track, sleep timer, position
 * or queue change.
 */
package unnamed;

import com.lorbetec.app.ypylibs.music.model.YPYMusicModel;

/**
 * Listener interface for player-related events.
 */
public interface PlayerListener {

    void onLoadingChanged(boolean isLoading);

    void onPlayStateChanged(boolean isPlaying);

    void onTrackChanged(YPYMusicModel trackModel);

    void onSleepTimerUpdated(long remainingTime);

    void onPositionUpdated(long position);

    void onQueueChanged();
}
