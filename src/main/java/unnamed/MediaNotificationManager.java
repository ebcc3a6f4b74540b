/*
 * Builds the system media notification for a music service. The constructor prepares fixed play,
 * pause, next and previous actions whose pending intents deliver media-button events to the
 * service. getNotification assembles a fresh notification from the playback state and session
 * token on each call. Track title, artist, colour and artwork come from the player controller,
 * with app-resource fallbacks. The notification channel is created lazily on first build, and
 * tapping the notification opens the main activity.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.lorbetec.app.MusicMainActivity;
import com.lorbetec.app.R;
import com.lorbetec.app.musicpkg.service.YPYMusicService;
import com.lorbetec.app.ypylibs.music.model.YPYMusicModel;

import java.util.Arrays;

public class MediaNotificationManager {

    private final YPYMusicService service;

    private final NotificationManager notificationManager;
    private final NotificationCompat.Action playAction;
    private final NotificationCompat.Action pauseAction;
    private final NotificationCompat.Action nextAction;
    private final NotificationCompat.Action previousAction;
    /**
     * Source of the current track, accent colour and artwork, read again on every build.
     */
    private final BasePlayer playerController;

    public MediaNotificationManager(YPYMusicService service, BasePlayer playerController) {
        this.service = service;
        this.playerController = playerController;

        this.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        // Each action wraps a media-button pending intent, so a tap reaches the media session as a
        // key event rather than calling the player directly; building them once lets every rebuilt
        // notification reuse the same objects.
        playAction = new NotificationCompat.Action(R.drawable.ic_play_arrow_white_36dp, "Play", MediaButtonReceiver.buildMediaButtonPendingIntent(this.service, PlaybackStateCompat.ACTION_PLAY));
        pauseAction = new NotificationCompat.Action(R.drawable.ic_pause_white_36dp, "Pause", MediaButtonReceiver.buildMediaButtonPendingIntent(this.service, PlaybackStateCompat.ACTION_PAUSE));
        nextAction = new NotificationCompat.Action(R.drawable.ic_skip_next_white_36dp, "Next", MediaButtonReceiver.buildMediaButtonPendingIntent(this.service, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        previousAction = new NotificationCompat.Action(R.drawable.ic_skip_previous_white_36dp, "Prev", MediaButtonReceiver.buildMediaButtonPendingIntent(this.service, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
        // Removes any notifications this app already has showing before the first one is built.
        if (notificationManager != null)
            notificationManager.cancelAll();
    }

    /**
     * Builds the media notification for the current track and playback state.
     */
    private NotificationCompat.Builder buildNotification(PlaybackStateCompat playbackState, MediaSessionCompat.Token token) {
        // The channel id is derived from the package name, so it is the same on every build and
        // createChannel only creates it once.
        final String channelId = service.getPackageName() + ".N2";
        createChannel(channelId);

        // A missing track or empty name falls back to the app name, and a missing or empty artist
        // falls back to the unknown-title string.
        final YPYMusicModel item = this.playerController.getCurrentModel();
        String trackName = service.getString(R.string.app_name);
        if (item != null && !TextUtils.isEmpty(item.getName())) {
            trackName = item.getName();
        }
        String trackArtist = service.getString(R.string.title_unknown);
        if (item != null && !TextUtils.isEmpty(item.getArtist())) {
            trackArtist = item.getArtist();
        }
        // The same stop intent serves both the cancel button and the delete intent, so dismissing
        // the notification sends a stop event.
        final PendingIntent stopIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_STOP);

        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
        // Indices refer to the order of the addAction calls below: previous, play or pause, then
        // next, where previous and next come only when the playback state advertises them.
        final int compactActions = 1 + Long.bitCount(playbackState.getActions()
                & (PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        // Example: with only next advertised, bitCount gives 1, so compactActions is 2 and the
        // copy is {0, 1}, matching play at index 0 and next at index 1; with both skips all three
        // indices are kept.
        style.setShowActionsInCompactView(Arrays.copyOf(new int[]{0, 1, 2}, compactActions));
        style.setCancelButtonIntent(stopIntent);
        style.setMediaSession(token);
        style.setShowCancelButton(true);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, channelId);
        builder.setStyle(style);
        builder.setAutoCancel(false);
        builder.setDeleteIntent(stopIntent);
        builder.setContentTitle(trackName);
        builder.setContentText(trackArtist);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        builder.setSmallIcon(R.drawable.ic_notification_24dp);
        // A zero colour from the controller means none is set, so the resource colour is used
        // instead.
        final int bgColor = this.playerController.getColor();
        if (bgColor != 0)
            builder.setColor(bgColor);
        else
            builder.setColor(service.getResources().getColor(R.color.color_noti_background));
        builder.setColorized(true);
        builder.setShowWhen(true);
        final Bitmap artwork = this.playerController.getBitmap();
        if (artwork != null) {
            try {
                // A recycled bitmap cannot be drawn, so it is skipped and the notification shows
                // no large icon.
                if(!artwork.isRecycled())
                    builder.setLargeIcon(artwork);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            builder.addAction(previousAction);
        }

        // Any state other than playing, such as paused or buffering, shows the play action.
        final boolean isPlaying = playbackState.getState() == PlaybackStateCompat.STATE_PLAYING;
        builder.addAction(isPlaying ? pauseAction : playAction);
        if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            builder.addAction(nextAction);
        }
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // Only a playing notification is ongoing; once it is not playing the user can swipe it
        // away, which fires the stop delete intent.
        builder.setOngoing(isPlaying);

        builder.setContentIntent(createContentIntent());
        return builder;
    }

    /**
     * Runs only on Oreo or later, where posting needs a channel; an existing channel with this id
     * is left unchanged, and low importance means it plays no sound.
     */
    private void createChannel(String channelId) {
        if (BuildVersion.isAtLeastOreo()) {
            try {
                if (notificationManager.getNotificationChannel(channelId) == null) {
                    String channelName = service.getPackageName() + "Channel";
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.setShowBadge(true);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates Content {@link PendingIntent}.
     *
     * @return The Content {@link PendingIntent}.
     */
    private PendingIntent createContentIntent() {
        Intent openUI = new Intent(service, MusicMainActivity.class);
        openUI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The fixed request code together with FLAG_UPDATE_CURRENT makes repeated builds reuse one
        // pending intent, updating it in place instead of adding another.
        return PendingIntent.getActivity(service.getApplicationContext(), 501, openUI,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Each call rebuilds from scratch, so it reflects the controller's track, colour and artwork
     * at that moment.
     */
    public Notification getNotification(PlaybackStateCompat playbackState, MediaSessionCompat.Token token) {
        return buildNotification(playbackState, token).build();
    }
}
