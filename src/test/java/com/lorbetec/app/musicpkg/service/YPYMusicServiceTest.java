/*
 * Drives YPYMusicService through a Robolectric ServiceController with intents whose action is the
 * package name plus a suffix. Results are read from the PlaybackManager singleton, the player
 * broadcasts the shadow application records, the foreground notification and the track table.
 * setUp resets the shared queue to two ten-minute tracks. send reuses one controller for the whole
 * test, so each intent reaches the same service instance. Track loading is asynchronous, so tests
 * poll with waitFor; one test instead holds the loads on a TestScheduler until it releases them.
 */
package com.lorbetec.app.musicpkg.service;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.lorbetec.app.model.TrackModel;
import com.lorbetec.app.ypylibs.music.model.YPYMusicModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import unnamed.AppDatabaseProvider;
import unnamed.PlaybackManager;
import unnamed.PreferenceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The service side of playback and of the sleep timer, driven by the intents the
 * activity sends and checked through the broadcasts the panel listens to.
 */
@RunWith(RobolectricTestRunner.class)
public class YPYMusicServiceTest {

    private Application app;
    /**
     * Null at the start of every test, because JUnit makes a new instance for each test method;
     * the first send creates the service.
     */
    private ServiceController<YPYMusicService> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // PlaybackManager is a process-wide singleton, so the queue left by a previous test is
        // cleared before the fresh one is set.
        PlaybackManager.getInstance().clear();
        PlaybackManager.getInstance().setPlaylist(queue());
    }

    /**
     * Builds tracks 1 and 2 with paths /music/song1.mp3 and /music/song2.mp3. MediaInfo(600000, 0)
     * gives a 600000 ms duration and no preparation delay, so the shadow player can open these
     * paths that have no file behind them.
     */
    private static ArrayList<YPYMusicModel> queue() {
        ArrayList<YPYMusicModel> queue = new ArrayList<>();
        for (long id = 1; id <= 2; id++) {
            TrackModel track = new TrackModel(id, "/music/song" + id + ".mp3", "Song " + id);
            track.setArtist("Artist " + id);
            // Ten minutes each, as a device decoder would report them.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(600000, 0));
            queue.add(track);
        }
        return queue;
    }

    /**
     * Puts value as an int extra named "value" only when it is non-null. The first call builds and
     * creates the service, and later calls only swap the controller's intent. Idling the main
     * looper afterwards runs the work the command posted.
     */
    private void send(String action, Integer value) {
        Intent intent = new Intent(app, YPYMusicService.class).setAction(app.getPackageName() + action);
        if (value != null) {
            intent.putExtra("value", value.intValue());
        }
        if (controller == null) {
            controller = Robolectric.buildService(YPYMusicService.class, intent).create();
        } else {
            controller.withIntent(intent);
        }
        controller.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The track is resolved on the runner's io thread, so the main looper is run until the
     * condition holds.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives the condition ten seconds of wall time, checking it every 10 ms. Each round idles
        // the main looper so results posted from the io thread are delivered; past the deadline
        // the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Broadcast intents pile up for the whole test, so this returns every player broadcast whose
     * KEY_ACTION extra equals keyAction, oldest first.
     */
    private List<Intent> playerBroadcasts(String keyAction) {
        List<Intent> result = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((app.getPackageName() + ".action.ACTION_BROADCAST_PLAYER").equals(intent.getAction())
                    && keyAction.equals(intent.getStringExtra("KEY_ACTION"))) {
                result.add(intent);
            }
        }
        return result;
    }

    private long lastValue(String keyAction) {
        List<Intent> list = playerBroadcasts(keyAction);
        // Returns -2 when no such broadcast was sent and -1 when the latest one has no long
        // "value" extra, so neither case can pass for a real position or time.
        return list.isEmpty() ? -2 : list.get(list.size() - 1).getLongExtra("value", -1);
    }

    private boolean playing(long id) {
        YPYMusicModel current = PlaybackManager.getInstance().getCurrentModel();
        // True only when the player is playing and the current model has this id; a paused or
        // different track gives false.
        return PlaybackManager.getInstance().isPlaying() && current != null && current.getId() == id;
    }

    /** Rows of the track table for the id, read off the main thread as Room requires. */
    private int historyRows(long id) throws InterruptedException {
        AtomicInteger rows = new AtomicInteger();
        // The count is read on a fresh thread and handed back through the AtomicInteger, and join
        // makes the caller wait for the result.
        Thread reader = new Thread(() -> rows.set(AppDatabaseProvider.getInstance(app).getDatabase()
                .trackDao().getTracksById(id).size()));
        reader.start();
        reader.join();
        return rows.get();
    }

    @Test
    public void browserRootOnlyForOwnPackage() {
        // Built without the shared controller, since only onGetRoot and onStartCommand are called
        // directly: a root is returned only for the app's own package, and an unknown package gets
        // null.
        YPYMusicService service = Robolectric.buildService(YPYMusicService.class).create().get();
        assertNotNull(service.onGetRoot(app.getPackageName(), 0, null));
        assertNull(service.onGetRoot("com.example.other", 0, null));
        // Restarted by the system after it was killed, the service gets no intent.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
    }

    @Test
    public void playPauseSeekNextAndTheEndOfTheQueue() throws Exception {
        send(".action.ACTION_PLAY", null);
        waitFor(() -> playing(1));
        // One load of track 1 gives exactly one loading broadcast and one broadcast that ends it.
        assertEquals(1, playerBroadcasts(".action.ACTION_LOADING").size());
        assertEquals(1, playerBroadcasts(".action.ACTION_DIMINISH_LOADING").size());
        assertFalse(playerBroadcasts(".action.ACTION_PLAY").isEmpty());
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("Song 1", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Artist 1", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Starting a track writes its row into the track table, so track 1 has exactly one row.
        assertEquals(1, historyRows(1));

        send(".action.ACTION_TOGGLE_PLAYBACK", null);
        assertFalse(PlaybackManager.getInstance().isPlaying());
        assertFalse(playerBroadcasts(".action.ACTION_PAUSE").isEmpty());
        send(".action.ACTION_TOGGLE_PLAYBACK", null);
        assertTrue(playing(1));

        // Seeks to 120000 ms, two minutes into the ten-minute track. After 2 s of main-looper time
        // the latest position broadcast must be at or past that point.
        send(".action.UPDATE_POS", 120000);
        assertTrue(PlaybackManager.getInstance().getMediaPlayer().getCurrentPosition() >= 120000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(lastValue(".action.UPDATE_POS") >= 120000);
        // Back to the start of the track.
        send(".action.UPDATE_POS", 0);
        assertTrue(PlaybackManager.getInstance().getMediaPlayer().getCurrentPosition() < 1000);

        send(".action.ACTION_NEXT", null);
        waitFor(() -> playing(2));
        assertEquals(1, historyRows(2));
        send(".action.ACTION_PREVIOUS", null);
        waitFor(() -> playing(1));

        // Repeat off: the last track ends the queue and the service stops.
        send(".action.ACTION_NEXT", null);
        waitFor(() -> playing(2));
        // Eleven minutes of looper time run past the ten-minute track's end, so completion fires.
        // With repeat off this empties the queue, broadcasts a stop and stops the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        waitFor(() -> !playerBroadcasts(".action.ACTION_STOP").isEmpty());
        assertFalse(PlaybackManager.getInstance().hasItems());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void aStopWhileTheTrackLoadsLeavesTheNextPlayFree() throws Exception {
        // The track's load waits on the io scheduler until the test runs it.
        TestScheduler io = new TestScheduler();
        // Every io-scheduled load is routed to the TestScheduler, so the first play's load is
        // still pending when the stop arrives.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            send(".action.ACTION_PLAY", null);
            send(".action.ACTION_STOP", null);
            assertFalse(PlaybackManager.getInstance().hasItems());
            // A tap on a song starts a new queue.
            PlaybackManager.getInstance().setPlaylist(queue());
            send(".action.ACTION_PLAY", null);
            // triggerActions runs all queued loads, the one left over from the stopped play
            // included, on this separate thread. The test then expects track 1 of the new queue to
            // play all the same.
            Thread loader = new Thread(io::triggerActions);
            loader.start();
            loader.join();
            waitFor(() -> playing(1));
        } finally {
            // Restores the default schedulers even if an assertion fails, since the plugin hook is
            // global and would hold later tests' loads.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void sleepTimerCountsDownAndStopsPlaybackAndOffClearsIt() throws Exception {
        send(".action.ACTION_PLAY", null);
        waitFor(() -> playing(1));

        // Off: 0 is broadcast and nothing counts down.
        PreferenceHelper.putInt(app, "sleep_timer", 0);
        send(".action.ACTION_UPDATE_SLEEP_MODE", null);
        assertEquals(0, lastValue(".action.ACTION_UPDATE_SLEEP_MODE"));

        PreferenceHelper.putInt(app, "sleep_timer", 1);
        send(".action.ACTION_UPDATE_SLEEP_MODE", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // Setting 1 counts down from 60000 ms, so after 20 s the broadcast remaining time is 60000
        // - 20000 = 40000 and playback continues.
        assertEquals(40000, lastValue(".action.ACTION_UPDATE_SLEEP_MODE"));
        assertTrue(playing(1));

        PreferenceHelper.putInt(app, "sleep_timer", 0);
        send(".action.ACTION_UPDATE_SLEEP_MODE", null);
        assertEquals(0, lastValue(".action.ACTION_UPDATE_SLEEP_MODE"));
        // After the timer is turned off, a minute passes with no new countdown broadcast and
        // playback still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(0, lastValue(".action.ACTION_UPDATE_SLEEP_MODE"));
        assertTrue(playing(1));

        PreferenceHelper.putInt(app, "sleep_timer", 1);
        send(".action.ACTION_UPDATE_SLEEP_MODE", null);
        // A full minute runs the countdown out: the last broadcast is 0, playback stops, and the
        // service stops itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(0, lastValue(".action.ACTION_UPDATE_SLEEP_MODE"));
        assertFalse(PlaybackManager.getInstance().isPlaying());
        assertFalse(playerBroadcasts(".action.ACTION_STOP").isEmpty());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
