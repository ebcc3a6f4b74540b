/*
 * Runs music playback as a media browser service. It owns a MediaSessionCompat and a
 * LocalMusicPlayer, and turns session callbacks, media-button intents and package-prefixed start
 * actions into player calls. The player reports state changes back through PlaybackListener, which
 * updates the session, moves the service into or out of the foreground with notification 503, and
 * broadcasts action names to the app. Three handlers carry one-second chains (sleep countdown and
 * position ticks) or other delayed work, and each can be cancelled on its own. initSession in
 * onCreate must run before anything reaches the player, and the player stays null if that setup
 * throws.
 */
package com.lorbetec.app.musicpkg.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.lorbetec.app.R;
import com.lorbetec.app.ypylibs.music.model.YPYMusicModel;

import java.util.List;

import unnamed.BuildVersion;
import unnamed.IoScheduler;
import unnamed.LocalMusicPlayer;
import unnamed.MainThreadScheduler;
import unnamed.MediaNotificationManager;
import unnamed.PlaybackManager;
import unnamed.PlaybackStateListener;
import unnamed.PreferenceHelper;
import unnamed.TaskRunner;

public class YPYMusicService extends MediaBrowserServiceCompat {

    /**
     * Each handler is bound to the looper of the thread that builds the service and carries only
     * one kind of delayed work, so removeCallbacksAndMessages(null) cancels that kind without
     * touching the others.
     */
    private Handler sleepHandler = new Handler();
    private Handler positionHandler = new Handler();
    private Handler delayHandler = new Handler();
    /**
     * This stays null until initSession succeeds, which is why every use checks it first.
     */
    private LocalMusicPlayer player;
    private MediaSessionCompat mediaSession;
    private MediaNotificationManager notificationBuilder;
    private NotificationManager notificationManager;
    private TaskRunner taskRunner;
    /**
     * Milliseconds left before the sleep timer stops playback; each countdown tick lowers it by
     * 1000.
     */
    private int sleepTimeRemaining;

    /**
     * Forwards session transport controls to the player; each handler lets the superclass run
     * first.
     */
    private MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPause() {
            super.onPause();
            if (player != null) {
                player.pause();
            }
        }

        @Override
        public void onPlay() {
            super.onPlay();
            if (player != null) {
                player.play();
            }
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            if (player != null) {
                player.playPrevious();
            }
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            if (player != null) {
                player.playNext();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            if (player != null) {
                player.stop();
            }
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            // Only key-down events for stop, pause and play are handled here, and they end here:
            // the superclass would run the same callbacks again. Every other event goes on to it.
            if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonIntent.getAction())) {
                KeyEvent ke = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // Key-up events, and keys other than the three below (such as the play/pause
                // toggle), fall through to the superclass, which turns them into the matching
                // callbacks above.
                if (ke.getAction() == KeyEvent.ACTION_DOWN) {
                    switch(ke.getKeyCode()) {
                        case KeyEvent.KEYCODE_MEDIA_STOP: {
                            if (player != null) {
                                player.stop();
                            }
                            return true;
                        }

                        case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                            if (player != null) {
                                player.pause();
                            }
                            return true;
                        }
                        case KeyEvent.KEYCODE_MEDIA_PLAY: {
                            if (player != null) {
                                player.play();
                            }
                            return true;
                        }
                    }
                }
            }
            return super.onMediaButtonEvent(mediaButtonIntent);
        }

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
            if (player != null) {
                player.seekTo(pos);
            }
        }
    };

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        //  Only our own package gets a browser root
        if (TextUtils.equals(clientPackageName, getPackageName())) {
            // The root id is the app name string, and no extras are sent.
            return new BrowserRoot(getString(R.string.app_name), null);
        }

        // A null root refuses the browser connection to any other package.
        return null;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // No media items are offered for browsing, for any parent id.
        result.sendResult(null);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        // The runner is built here and disposed in onDestroy.
        taskRunner = new TaskRunner(MainThreadScheduler.get(), IoScheduler.get());

        // The session and player are created here, so start commands that arrive after onCreate
        // find them ready.
        initSession();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (player != null) {
            // The player was built with this session, so it is stopped before the session is
            // released.
            player.stop();
        }

        if (mediaSession != null) {
            mediaSession.release();
            // Clearing the field lets the null checks in onStartCommand and initSession see that
            // no session exists.
            mediaSession = null;
        }

        if (taskRunner != null) {
            taskRunner.dispose();
        }
    }
    private void initSession() {
        try {
            // This guard keeps a repeated call from creating a second session and a second player.
            if (mediaSession == null) {
                ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);
                mediaSession = new MediaSessionCompat(getApplicationContext(), "YPYMusicService", mediaButtonReceiver, null);
                mediaSession.setCallback(sessionCallback);
                mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
                // Publishing the token makes getSessionToken non-null, and the notification
                // methods test for that before building a notification.
                setSessionToken(mediaSession.getSessionToken());

                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setClass(this, MediaButtonReceiver.class);

                // An explicit broadcast to MediaButtonReceiver, which forwards hardware button
                // presses back to this session.
                PendingIntent buttonReceiverIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);

                mediaSession.setMediaButtonReceiver(buttonReceiverIntent);

                // The player reports its state changes through the listener
                player = new LocalMusicPlayer(this, mediaSession, new PlaybackListener());
                // The notification builder reads from this player when it renders each state.
                notificationBuilder = new MediaNotificationManager(this, player);
            }
        } catch (Exception e) {
            // A failure here is only logged, which leaves player and notificationBuilder null.
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart by the system after the service was killed brings no intent.
        String action = intent != null ? intent.getAction() : null;
        // An empty or missing action does nothing, and the service is reported as
        // START_NOT_STICKY.
        if (!TextUtils.isEmpty(action)) {
            if (mediaSession != null
                    && action.equalsIgnoreCase(Intent.ACTION_MEDIA_BUTTON)) {
                // handleIntent takes the KeyEvent from the intent and dispatches it to the session
                // callback's onMediaButtonEvent. This path returns the superclass result instead
                // of START_NOT_STICKY.
                MediaButtonReceiver.handleIntent(mediaSession, intent);
                return super.onStartCommand(intent, flags, startId);
            }
            String pkgName = getPackageName();
            // App actions are the package name plus a suffix; for package a.b,
            // a.b.action.ACTION_PLAY matches the branch below. The first five are matched ignoring
            // case, while UPDATE_POS and ACTION_UPDATE_SLEEP_MODE must match exactly.
            if (action.equalsIgnoreCase(pkgName + ".action.ACTION_TOGGLE_PLAYBACK")) {
                if (player != null) {
                    player.togglePlayPause();
                }
            } else if (action.equalsIgnoreCase(pkgName + ".action.ACTION_PLAY")) {
                // Starting a track reloads the sleep timer from preferences, so each play restarts
                // the countdown from the full setting.
                updateSleepTimer();

                if (player != null) {
                    player.playTrack(PlaybackManager.getInstance().getCurrentModel());
                }
            } else if (action.equalsIgnoreCase(pkgName + ".action.ACTION_STOP")) {
                if (player != null) {
                    player.stop();
                }
            } else if (action.equalsIgnoreCase(pkgName + ".action.ACTION_NEXT")) {
                if (player != null) {
                    player.playNext();
                }
            } else if (action.equalsIgnoreCase(pkgName + ".action.ACTION_PREVIOUS")) {
                if (player != null) {
                    player.playPrevious();
                }
            } else if (action.equals(pkgName + ".action.UPDATE_POS")) {
                // If the intent has no "value" extra, -1 is passed to seekTo.
                int pos = intent.getIntExtra("value", -1);
                if (player != null) {
                    player.seekTo(pos);
                }
            } else if (action.equals(pkgName + ".action.ACTION_UPDATE_SLEEP_MODE")) {
                updateSleepTimer();
            }
        }

        // START_NOT_STICKY tells the system not to recreate the service if it is killed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task stops everything. Passing null skips showing a notification in
        // the foreground first.
        stopPlayback(null);
    }

    /**
     * Clears all pending callbacks, leaves the foreground state and stops the service.
     *
     * @param playbackState state used to show the notification first, may be null
     */
    private void stopPlayback(PlaybackStateCompat playbackState) {
        try {
            // When a state is given and isAtLeastOreo holds, the service enters the
            // foreground with notification 503 once before leaving it. That way startForeground
            // has been called even if playback ends before it ever reached the playing state.
            if (playbackState != null && getSessionToken() != null && BuildVersion.isAtLeastOreo()) {
                Notification notification = notificationBuilder.getNotification(playbackState, getSessionToken());
                startForeground(503, notification);
            }
            // All three chains are cancelled before stopping, so no sleep or position tick fires
            // afterwards.
            delayHandler.removeCallbacksAndMessages(null);
            sleepHandler.removeCallbacksAndMessages(null);
            positionHandler.removeCallbacksAndMessages(null);

            // Passing true also removes the notification.
            stopForeground(true);

            stopSelf();

            // PlaybackManager is told only after stopSelf has been requested.
            PlaybackManager.getInstance().onServiceStopped();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendAction(String action) {
        // Passing -1 attaches no value to the broadcast.
        broadcastAction(action, -1);
    }

    /**
     * Broadcasts a player action; a value of -1 means no value is attached.
     */
    private void broadcastAction(String action, long param) {
        // Every broadcast uses the same intent action. The player action name goes in KEY_ACTION
        // as a bare suffix such as .action.ACTION_PLAY, without the package prefix.
        Intent i = (new Intent(getPackageName() + ".action.ACTION_BROADCAST_PLAYER"));
        i.putExtra("KEY_ACTION", action);
        if (param != -1) {
            // The value is attached as a long extra, so a value of exactly -1 is never sent.
            i.putExtra("value", param);
        }
        sendBroadcast(i);
    }

    private void startSleepCountdown() {
        try {
            // A value of zero or less schedules nothing, which ends the chain.
            if (sleepTimeRemaining > 0) {
                // Each tick schedules the next one. With 2 minutes set, 120000 ms runs 120 ticks
                // that broadcast 119000, 118000 and so on down to 0, and then the player is
                // stopped.
                sleepHandler.postDelayed(() -> {
                    sleepTimeRemaining = sleepTimeRemaining - 1000; //  Subtract one second
                    broadcastAction(".action.ACTION_UPDATE_SLEEP_MODE", sleepTimeRemaining);

                    if (sleepTimeRemaining <= 0) {
                        if (player != null) {
                            player.stop();
                        }
                    } else {
                        startSleepCountdown();
                    }
                }, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ticks once a second while the player has a current model. The chain ends when there is no
     * model, when the position reaches the duration, or when an exception is caught.
     */
    private void startPositionUpdates() {
        positionHandler.postDelayed(() -> {
            YPYMusicModel currentModel = null;
            if (player != null) {
                currentModel = player.getCurrentModel();
            }
            if (currentModel != null) {
                try {
                    long currentPos = player.getCurrentPosition();
                    long duration = player.getDuration();

                    // The duration is written back into the current model on every tick.
                    currentModel.setDuration(duration);

                    // Listeners receive the position as a long in the "value" extra.
                    broadcastAction(".action.UPDATE_POS", currentPos);

                    if (currentPos < duration) {
                        startPositionUpdates();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 1000);
    }

    /**
     * Reads the sleep timer setting in minutes and restarts the countdown,
     * or broadcasts 0 when the timer is off.
     */
    private void updateSleepTimer() {
        try {
            // The setting is stored in minutes under the key sleep_timer.
            int min = PreferenceHelper.getInt(this, "sleep_timer");

            // Any running countdown is cancelled first, so only one chain ever runs.
            sleepHandler.removeCallbacksAndMessages(null);

            if (min > 0) {
                // Minutes are converted to milliseconds, so 15 minutes becomes 900000.
                sleepTimeRemaining = min * 60 * 1000;
                startSleepCountdown();
            } else {
                // A broadcast of 0 tells listeners that the timer is off.
                broadcastAction(".action.ACTION_UPDATE_SLEEP_MODE", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the foreground state and updates the notification for the given state.
     *
     * @param state Current playback state
     */
    private void updateNotification(PlaybackStateCompat state) {
        try {
            if (getSessionToken() != null) {
                positionHandler.removeCallbacksAndMessages(null); //  Don't need to update position while paused
                stopForeground(false);  //  Keep the notification but let it be dismissed
                Notification notification = notificationBuilder.getNotification(state, getSessionToken());
                // Using the same id 503 replaces the existing notification in place instead of
                // adding a second one.
                notificationManager.notify(503, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the notification for the given state and keeps the service in the foreground.
     *
     * @param state Current playback state
     */
    private void startForegroundNotification(PlaybackStateCompat state) {
        try {
            if (getSessionToken() != null) {
                Notification notification = notificationBuilder.getNotification(state, getSessionToken());
                // The id 503 is shared with updateNotification and stopPlayback, so every playback
                // state updates one single notification.
                startForeground(503, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives state changes from the player.
     * <p>
     * We use this to determine what changes we should broadcast back to any
     * listening activities, if we should update the notification,
     * and/or update the playback state of our media session
     */
    public class PlaybackListener implements PlaybackStateListener {

        /**
         * Only this service creates listeners; initSession hands one to the player.
         */
        PlaybackListener() {}

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackStateCompat) {
            try {
                // The session always gets the new state first. States without a case below, such
                // as STATE_NONE, stop here.
                mediaSession.setPlaybackState(playbackStateCompat);
                switch (playbackStateCompat.getState()) {
                    case PlaybackStateCompat.STATE_PLAYING: {
                        startForegroundNotification(playbackStateCompat);
                        sendAction(".action.ACTION_PLAY");
                        // A second PLAYING (after a seek) restarts the ticks rather than adding a chain.
                        positionHandler.removeCallbacksAndMessages(null);
                        startPositionUpdates();
                        break;
                    }
                    case PlaybackStateCompat.STATE_PAUSED: {
                        updateNotification(playbackStateCompat);
                        sendAction(".action.ACTION_PAUSE");
                        break;
                    }

                    case PlaybackStateCompat.STATE_CONNECTING: {
                        // Loading a new track cancels delayed work and position ticks from the
                        // previous track while keeping the service in the foreground.
                        delayHandler.removeCallbacksAndMessages(null);
                        positionHandler.removeCallbacksAndMessages(null);
                        startForegroundNotification(playbackStateCompat);
                        sendAction(".action.ACTION_LOADING");
                        break;
                    }
                    case PlaybackStateCompat.STATE_ERROR: {
                        // Passing the state lets stopPlayback show the notification in the
                        // foreground once before it tears down.
                        stopPlayback(playbackStateCompat);
                        sendAction(".action.ACTION_DIMINISH_LOADING");
                        sendAction(".action.ACTION_ERROR");

                        break;
                    }
                    case PlaybackStateCompat.STATE_STOPPED: {
                        stopPlayback(playbackStateCompat);
                        sendAction(".action.ACTION_STOP");
                        break;
                    }
                    case PlaybackStateCompat.STATE_BUFFERING: {
                        // Buffering only refreshes the foreground notification. It sends no
                        // broadcast, and any running position ticks keep going.
                        startForegroundNotification(playbackStateCompat);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onMediaChanged() {
            // A media change only sends ACTION_DIMINISH_LOADING; the new track's state arrives
            // through onPlaybackStateChanged.
            sendAction(".action.ACTION_DIMINISH_LOADING");
        }
    }
}
