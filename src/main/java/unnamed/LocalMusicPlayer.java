/*
 * Plays a queue of tracks through one Android MediaPlayer and reports progress to a media session
 * and a PlaybackStateListener. playTrack runs a background task that resolves the track's link,
 * records the play, loads artwork and publishes metadata. It then hands the link to startPlayback,
 * which prepares a new MediaPlayer asynchronously. When the player is prepared, its listener
 * applies equalizer, bass boost and virtualizer settings from preferences and starts playback.
 * Every state change goes through updatePlaybackState, which also stores the state that
 * getPlaybackStateAction turns into allowed transport actions, and stopPlayback cancels pending
 * loads, deactivates the session and releases the player.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lorbetec.app.R;
import com.lorbetec.app.db.AppDatabase;
import com.lorbetec.app.model.TrackModel;
import com.lorbetec.app.ypylibs.music.model.YPYMusicModel;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

/**
 * Writes the inherited fields loading, currentModel, metadata, artwork and dominantColor, and
 * calls play() and pause() for transport changes.
 */
public class LocalMusicPlayer extends BasePlayer {

    private final Context context;
    private final TaskRunner taskRunner;
    private final AppDatabase database;
    /**
     * Null until initMediaPlayer builds it and again after releaseMediaPlayer, so every method
     * that touches it checks for null first.
     */
    private MediaPlayer mediaPlayer;
    private PlaybackStateListener listener;
    private MediaSessionCompat mediaSession;
    /**
     * Last state passed to updatePlaybackState; getPlaybackStateAction reads it to pick actions,
     * and seekTo sends it again unchanged.
     */
    private int playbackState;


    public LocalMusicPlayer(Context context, MediaSessionCompat session, PlaybackStateListener listener) {
        super(context);
        // Keeps only the application context, which preferences, Glide, string lookup and the
        // database provider all use.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.mediaSession = session;
        // The runner is built with a main-thread scheduler and an IO scheduler; playTrack runs its
        // link and artwork work through it, and stopPlayback disposes it.
        this.taskRunner = new TaskRunner(MainThreadScheduler.get(), IoScheduler.get());
        database = AppDatabaseProvider.getInstance(context.getApplicationContext()).getDatabase();
    }

    private void clearPending() {
    }

    /**
     * Releases the player, then the shared PlaybackManager state that initMediaPlayer and
     * setupEqualizer handed the player and audio effects to. It leaves mediaPlayer null so the
     * next initMediaPlayer creates a fresh instance.
     */
    private void releaseMediaPlayer() {
        clearPending();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        PlaybackManager.getInstance().release();
    }

    private void updatePlaybackState(final int state) {
        try {
            playbackState = state;
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
            stateBuilder.setActions(getPlaybackStateAction());
            // Every state is sent with position 0 and speed 1, stamped with the current
            // elapsedRealtime; the catch keeps a failing listener from propagating into the
            // caller.
            stateBuilder.setState(playbackState, 0, 1, SystemClock.elapsedRealtime());
            if (listener != null) {
                listener.onPlaybackStateChanged(stateBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bass boost and virtualizer attach to the player's audio session at priority 0. They are
     * registered only when both report strength support; otherwise both are released together.
     */
    private void applyAudioEffects() {
        try {
            final boolean isEffectEnabled = PreferenceHelper.isEqualizerEnabled(context);
            final BassBoost bassBoost = new BassBoost(0, mediaPlayer.getAudioSessionId());
            final Virtualizer virtualizer = new Virtualizer(0, mediaPlayer.getAudioSessionId());
            final boolean isSupported = bassBoost.getStrengthSupported() && virtualizer.getStrengthSupported();
            if (isSupported) {
                final short bassBoostStrength = PreferenceHelper.getBassBoostStrength(context);
                final short virtualizerStrength = PreferenceHelper.getVirtualizerStrength(context);
                // Both effects follow the same equalizer switch that setupEqualizer reads, and
                // their strengths are still set while disabled.
                bassBoost.setEnabled(isEffectEnabled);
                virtualizer.setEnabled(isEffectEnabled);
                // Saved strengths are multiplied by ten, so a stored 50 becomes 500; the short
                // cast wraps for stored values above 3276.
                bassBoost.setStrength((short) (bassBoostStrength * 10));
                virtualizer.setStrength((short) (virtualizerStrength * 10));
                PlaybackManager.getInstance().setBassBoost(bassBoost);
                PlaybackManager.getInstance().setVirtualizer(virtualizer);
            } else {
                try {
                    bassBoost.release();
                    virtualizer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saved bands are colon-separated levels applied in order from band 0. For example,
     * "300:-150:0" sets band 0 to 300, band 1 to -150 and band 2 to 0.
     */
    private void applyEqualizerBands(final Equalizer equalizer) {
        if (equalizer != null) {
            final String savedBands = PreferenceHelper.getEqualizerBands(context);
            if (!TextUtils.isEmpty(savedBands)) {
                final String[] bands = savedBands.split(":");
                if (bands.length > 0) {
                    int index = 0;
                    for (String band : bands) {
                        // A piece that does not parse as a short throws out of this method to the
                        // caller's try block.
                        final short bandLevel = Short.parseShort(band);
                        equalizer.setBandLevel((short) index, bandLevel);
                        index++;
                    }
                    // After the bands are applied, the device's preset count is written to
                    // preferences as text.
                    final short maxNumberPresets = equalizer.getNumberOfPresets();
                    PreferenceHelper.setNumberOfPresets(context, String.valueOf(maxNumberPresets));
                }
            }
        }
    }

    /**
     * Called from onNext with a link. initMediaPlayer creates a new player here because playTrack
     * already released the previous one.
     */
    private void startPlayback(final String link) {
        initMediaPlayer();
        try {
            if (mediaPlayer != null && !TextUtils.isEmpty(link)) {
                updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING);
                mediaPlayer.setDataSource(link);
                // prepareAsync returns at once; from here the prepared listener set in
                // initMediaPlayer starts playback, and the error listener reports failures.
                mediaPlayer.prepareAsync();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on an empty link, a missing player or an exception from setDataSource. ERROR is
        // reported first, then stopPlayback replaces it with STOPPED.
        updatePlaybackState(PlaybackStateCompat.STATE_ERROR);
        stopPlayback();
    }

    /**
     * The saved preset wins when it is a digit string inside the range from 0 to below the preset
     * count. For example, "3" with 10 presets uses preset 3, while "12", an empty value or a
     * device with no presets falls through to the saved bands.
     */
    private void applyEqualizerPreset(final Equalizer equalizer) {
        if (equalizer != null) {
            final String preset = PreferenceHelper.getEqualizerPreset(context);
            if (!TextUtils.isEmpty(preset) && TextUtils.isDigitsOnly(preset)) {
                final short presetIndex = Short.parseShort(preset);
                final int numberPresets = equalizer.getNumberOfPresets();
                if (numberPresets > 0 && presetIndex < numberPresets && presetIndex >= 0) {
                    try {
                        // A failing usePreset is only logged and still returns, so the saved bands
                        // are not applied in that case.
                        equalizer.usePreset(presetIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
            applyEqualizerBands(equalizer);
        }
    }

    /**
     * Blocks on Glide's get() for a 400 by 400 image, so it is called only from inside playTrack's
     * background callable. It returns null when both the artwork and the default image fail to
     * load.
     */
    private Bitmap loadArtwork(YPYMusicModel item) {
        Bitmap bitmap = null;
        try {
            final Uri uri = item.getUriArtWork();
            if (uri != null) {
                try {
                    final Drawable drawable = Glide.with(context)
                            .load(uri)
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.DATA))
                            .submit(400, 400).get();
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Falls back to the track's default image resource when the artwork URI is null, its
            // load throws, or it yields a recycled bitmap. If this second load throws, the outer
            // catch returns null.
            if (bitmap == null || bitmap.isRecycled()) {
                final Drawable drawable = Glide.with(context)
                        .load(item.getResImgDefault())
                        .apply(new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.DATA))
                        .submit(400, 400).get();
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                // dominantColor changes only when the palette finds a dominant swatch; otherwise
                // the previous colour stays.
                final Palette.Swatch swatch = Palette.from(bitmap).generate().getDominantSwatch();
                if (swatch != null) {
                    dominantColor = swatch.getRgb();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Runs inside the background callable. An existing history row only gets its played time
     * refreshed; otherwise a new entity of type 1 is inserted. Errors are logged and the callable
     * carries on to the artwork.
     */
    private void recordPlay(final TrackModel item) {
        try {
            if (database != null) {
                final List<PlayHistoryEntity> histories = database.trackDao().getTracksById(item.getId());
                if (histories != null && histories.size() > 0) {
                    // update exists
                    database.trackDao().updatePlayedTime(item.getId(), System.currentTimeMillis());
                } else {
                    // insert new
                    final PlayHistoryEntity trackEntity = item.createPlayHistoryEntity();
                    if (trackEntity != null) {
                        trackEntity.setType(1);
                        database.trackDao().insertTrack(trackEntity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skip to previous and next are always allowed, and the rest depends on the stored state. For
     * example, PLAYING yields skip previous, skip next, pause and stop. States without a case,
     * such as NONE or ERROR, allow play, pause, play/pause and stop.
     */
    private long getPlaybackStateAction() {
        long action = PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        switch (playbackState) {
            case PlaybackStateCompat.STATE_STOPPED:
                action |= PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE;
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                action |= PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_STOP;
                break;
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_CONNECTING:
                action |= PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_STOP;
                break;
            default:
                action |= PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_STOP;
                break;
        }
        return action;
    }

    /**
     * Runs from the prepared listener for each newly prepared player. The equalizer is registered
     * with PlaybackManager before applyAudioEffects sets up bass boost and virtualizer.
     */
    private void setupEqualizer() {
        try {
            if (mediaPlayer != null) {
                boolean isEffectEnabled = PreferenceHelper.isEqualizerEnabled(context);
                Equalizer equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
                equalizer.setEnabled(isEffectEnabled);
                applyEqualizerPreset(equalizer);
                PlaybackManager.getInstance().setEqualizer(equalizer);
                applyAudioEffects();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early when a player already exists. Because playTrack releases first, each track
     * gets a new player with fresh listeners.
     */
    private void initMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                return;
            }
            mediaPlayer = new MediaPlayer();
            // A partial wake lock keeps the CPU running during playback while the screen is off;
            // it needs the WAKE_LOCK permission.
            mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            //setup equalizer
            mediaPlayer.setOnPreparedListener(player -> {
                // The order is: clear the preparing flag, attach effects, publish PLAYING, call
                // play(), then tell the listener the media changed.
                PlaybackManager.getInstance().setPreparing(false);
                setupEqualizer();
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                play();

                if (listener != null) {
                    listener.onMediaChanged();
                }
            });

            mediaPlayer.setOnCompletionListener(mp -> {
                // Auto-advance passes true to getNext where playNext passes false; a null result
                // means nothing follows, so playback ends.
                YPYMusicModel track = PlaybackManager.getInstance().getNext(context, true);
                if (track != null) {
                    playTrack(track);
                } else {
                    onPlaybackEnded();
                }
            });

            mediaPlayer.setOnErrorListener((mediaPlayer, what, extra) -> {
                PlaybackManager.getInstance().setPreparing(false);
                updatePlaybackState(PlaybackStateCompat.STATE_ERROR);
                // Returning true marks the error as handled, so MediaPlayer does not call the
                // completion listener and no auto-advance happens.
                return true;
            });
            PlaybackManager.getInstance().setMediaPlayer(mediaPlayer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When PlaybackManager returns no next track, playback ends rather than leaving the old track
     * loaded.
     */
    public void playNext() {
        final YPYMusicModel track = PlaybackManager.getInstance().getNext(context, false);
        if (track != null) {
            playTrack(track);
        } else {
            onPlaybackEnded();
        }
    }

    /**
     * Same as playNext but asks PlaybackManager for the previous track; a null result ends
     * playback.
     */
    public void playPrevious() {
        final YPYMusicModel track = PlaybackManager.getInstance().getPrevious(context);
        if (track != null) {
            playTrack(track);
        } else {
            onPlaybackEnded();
        }
    }

    public void playTrack(final YPYMusicModel track) {
        try {
            // Only one track load runs at a time. A call made while loading is true is dropped
            // without a trace, and the flag clears in onComplete, onError or a stop.
            if (!loading) {
                loading = true;
                currentModel = track;
                PlaybackManager.getInstance().setPreparing(true);

                if (mediaSession != null) {
                    // Metadata is published first without artwork, so the session shows the new
                    // title at once. buildMetadata gives null for an empty queue or a negative
                    // index.
                    metadata = buildMetadata(null);
                    mediaSession.setMetadata(metadata);
                }
                // The old player is released before the new link is fetched, so nothing keeps
                // playing while the next track loads.
                releaseMediaPlayer();
                clearPending();
                // CONNECTING lets getPlaybackStateAction offer play and stop during the load.
                updatePlaybackState(PlaybackStateCompat.STATE_CONNECTING);

                if (!mediaSession.isActive()) {
                    mediaSession.setActive(true);
                }
                // The callable resolves the link, then records the play and loads artwork. An
                // empty link skips both and is passed to onNext as is.
                Observable<String> observable = taskRunner.fromCallable(() -> {
                    final String link = track.getLinkToPlay(context);
                    if (!TextUtils.isEmpty(link)) {
                        recordPlay((TrackModel) track);
                        final Bitmap bitmap = loadArtwork(track);
                        if (bitmap != null) {
                            metadata = buildMetadata(bitmap);
                            // Artwork metadata is pushed only while the session is still active,
                            // so a session deactivated during the load is not updated.
                            if (mediaSession != null && metadata != null && mediaSession.isActive()) {
                                mediaSession.setMetadata(metadata);
                            }
                            artwork = bitmap;
                        }
                    }
                    return link;
                });
                taskRunner.subscribe(observable, new DisposableObserver<String>() {
                    @Override
                    public void onNext(final String link) {
                        // A non-empty link starts preparation, and an empty one ends playback.
                        if (!TextUtils.isEmpty(link)) {
                            startPlayback(link);
                        } else {
                            onPlaybackEnded();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // loading covers only the link and artwork stage. Preparation after
                        // startPlayback is tracked by PlaybackManager's preparing flag until the
                        // prepared or error listener clears it.
                        loading = false;
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // A failure in the callable clears the flag and ends playback, with no
                        // retry.
                        loading = false;
                        onPlaybackEnded();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The position is cast to int milliseconds, so values above Integer.MAX_VALUE wrap; negative
     * positions are ignored. Sending the stored state again gives the listener a fresh update, and
     * any exception stops playback.
     */
    public void seekTo(long position) {
        try {
            if (mediaPlayer != null && position >= 0) {
                mediaPlayer.seekTo((int) position);
                updatePlaybackState(playbackState);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopPlayback();
        }
    }

    /**
     * Does nothing while no player exists.
     */
    public void togglePlayPause() {
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                play();
            } else {
                pause();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    protected void pausePlayback() {
        try {
            // Only a playing player is paused, so repeated calls do not send PAUSED again; any
            // exception stops playback.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopPlayback();
        }
    }

    @Override
    protected void resumePlayback() {
        try {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                // The session is made active again before start if something deactivated it.
                if (!mediaSession.isActive()) {
                    mediaSession.setActive(true);
                }
                mediaPlayer.start();
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopPlayback();
        }
    }

    @Override
    protected void stopPlayback() {
        // Disposing the runner drops any pending link or artwork load, so onNext cannot start
        // playback after the stop; the dropped load ends its loading state here.
        if (taskRunner != null) {
            taskRunner.dispose();
        }
        loading = false;
        if (mediaSession != null) {
            mediaSession.setActive(false);
        }
        updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
        // The database is closed on stop only when the "is_online" preference is false.
        if (!PreferenceHelper.getBoolean(context, "is_online")) {
            AppDatabaseProvider.getInstance(context.getApplicationContext()).closeDatabase();
        }
        // The player is released last, after STOPPED has been reported.
        releaseMediaPlayer();
    }

    @Override
    public void setVolume(float percent) {
        if (mediaPlayer != null) {
            // Both channels get the same value; MediaPlayer expects a gain from 0.0 to 1.0.
            mediaPlayer.setVolume(percent, percent);
        }
    }

    /**
     * Returns null when there is no current track, the queue is empty, the index is negative, or
     * building throws.
     */
    protected MediaMetadataCompat buildMetadata(Bitmap bitmap) {
        try {
            final int position = PlaybackManager.getInstance().getCurrentIndex();
            final int size = PlaybackManager.getInstance().size();
            if (currentModel != null && size > 0 && position >= 0) {
                MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
                if (bitmap != null) {
                    try {
                        if (!bitmap.isRecycled()) {
                            builder.putBitmap(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ART, bitmap);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                final Uri uri = currentModel.getUriArtWork();
                if (uri != null) {
                    builder.putString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, uri.toString());
                }
                String title = currentModel.getName();
                String artist = currentModel.getArtist();
                if (TextUtils.isEmpty(artist)) {
                    // A missing artist is shown as the app name.
                    artist = context.getString(R.string.app_name);
                }
                builder.putString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_TITLE, title);
                builder.putString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
                // The track number is PlaybackManager's current index as is, and the track count
                // is its queue size.
                builder.putLong(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, position);
                builder.putLong(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, size);
                return builder.build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns -1 while no player exists, otherwise MediaPlayer's position in milliseconds.
     */
    public long getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return -1;
    }

    /**
     * Returns -1 while no player exists, otherwise MediaPlayer's reported duration.
     */
    public long getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return -1;
    }
}
