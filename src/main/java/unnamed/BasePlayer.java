package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;

import com.lorbetec.app.ypylibs.music.model.YPYMusicModel;

/**
 * The transport and the state shown for the current track (metadata, artwork and its dominant
 * colour); subclasses drive the actual player.
 */
public abstract class BasePlayer {

    /**
     * True while a track is being resolved and loaded; further loads are dropped meanwhile.
     */
    protected boolean loading;
    protected YPYMusicModel currentModel;
    protected MediaMetadataCompat metadata;
    protected Bitmap artwork;
    /**
     * 0 until a colour is taken from the artwork.
     */
    protected int dominantColor;

    public BasePlayer(Context context) {
    }

    public void play() {
        resumePlayback();
    }

    public void pause() {
        pausePlayback();
    }

    public void stop() {
        stopPlayback();
    }

    public YPYMusicModel getCurrentModel() {
        return currentModel;
    }

    public int getColor() {
        return dominantColor;
    }

    public Bitmap getBitmap() {
        return artwork;
    }

    /**
     * Nothing is left to play: the queue has ended or the track could not be loaded.
     */
    protected void onPlaybackEnded() {
        stop();
    }

    public abstract boolean isPlaying();

    protected abstract void pausePlayback();

    protected abstract void resumePlayback();

    protected abstract void stopPlayback();

    public abstract void setVolume(float percent);
}
