/*
 * Two tests start the main screen on a temporary copy of the example music, play Blue Smoke
 * through playFirstSong, and then check the mini player, the now-playing panel and the sleep timer
 * against PlaybackManager and saved preferences. Robolectric runs no service by itself, so every
 * user action that starts the music service must be followed by serve, which hands the queued
 * intents to one YPYMusicService controller and then waits on a condition. The main and service
 * fields tie these steps together within one test, and playFirstSong must run before anything else
 * reads main.
 */
package com.lorbetec.app;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvelix.widget.FloatMusicButton;
import com.lorbetec.app.musicpkg.service.YPYMusicService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

import unnamed.PlaybackManager;
import unnamed.PreferenceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playback and the sleep timer as the user meets them: a tap on a song plays it through the music
 * service, the mini player and the now-playing panel follow it, and the panel's buttons and sleep timer act on the service.
 * Robolectric runs no service by itself: the intents the activity starts are handed to one service.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackUiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The application whose shadow queues the intents passed to startService; serve drains that
     * queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until serve meets its first intent, then the same controller takes every later intent
     * in this test.
     */
    private ServiceController<YPYMusicService> service;
    /**
     * Set by playFirstSong; each test must call it first.
     */
    private MusicMainActivity main;

    @After
    public void tearDown() throws Exception {
        Device.settle();
    }

    @Test
    public void tapPlaysAndThePanelControlsTheService() throws Exception {
        View panel = playFirstSong();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_total_drag_drop).getVisibility());
        assertEquals("Blue Smoke", text(main.findViewById(R.id.tv_small_info)));
        assertEquals("The Stone Band", text(main.findViewById(R.id.tv_small_sub_info)));
        assertEquals("Blue Smoke", text(panel.findViewById(R.id.tv_drag_song)));
        assertEquals("The Stone Band", text(panel.findViewById(R.id.tv_drag_singer)));
        assertEquals(main.getString(R.string.icon_pause_circle), text(main.findViewById(R.id.btn_small_play)));
        FloatMusicButton play = panel.findViewById(R.id.fb_play);
        assertEquals(FloatMusicButton.MusicState.PLAY_TO_PAUSE, play.getState());

        play.performClick();
        // The pause click only queues an intent, so serve delivers it and then waits until the
        // manager reports not playing.
        serve(() -> !PlaybackManager.getInstance().isPlaying());
        assertEquals(FloatMusicButton.MusicState.PAUSE_TO_PLAY, play.getState());
        assertEquals(main.getString(R.string.icon_play_circle), text(main.findViewById(R.id.btn_small_play)));

        panel.findViewById(R.id.btn_next).performClick();
        // Next moves from Blue Smoke to the second song of the list, Evening Tide, and playback
        // resumes.
        serve(() -> PlaybackManager.getInstance().isPlaying());
        assertEquals("Evening Tide", PlaybackManager.getInstance().getCurrentModel().getName());
        assertEquals("Evening Tide", text(panel.findViewById(R.id.tv_drag_song)));
        assertEquals("Evening Tide", text(main.findViewById(R.id.tv_small_info)));
        // idleFor advances the main looper's clock by 2000 ms, so the panel's position text reads
        // 00:02.
        Lists.idle(2000);
        assertEquals("00:02", text(panel.findViewById(R.id.tv_current_time)));
    }

    @Test
    public void sleepTimerDialogStoresMinutesThePanelCountsDownOffClears() throws Exception {
        View panel = playFirstSong();
        panel.findViewById(R.id.btn_clock).performClick();
        // The dialog rows are formatted with format_minutes, so choosing 5 matches the text of the
        // five-minute row.
        chooseInDialog(String.format(main.getString(R.string.format_minutes), 5));
        assertEquals(5, PreferenceHelper.getInt(main, "sleep_timer"));
        TextView timer = panel.findViewById(R.id.tv_sleep_timer);
        serve(() -> timer.getVisibility() == View.VISIBLE);
        // The first reading shown is 04:59, one second below the chosen 5 minutes.
        assertEquals("04:59", text(timer));
        // Twenty steps of 1000 ms, one per tick, and the extra 100 ms lets the last tick land:
        // 04:59 minus 20 s gives 04:39.
        for (int second = 0; second < 20; second++) {
            Lists.idle(1000);
        }
        Lists.idle(100);
        assertEquals("04:39", text(timer));

        panel.findViewById(R.id.btn_clock).performClick();
        chooseInDialog(main.getString(R.string.title_off));
        assertEquals(0, PreferenceHelper.getInt(main, "sleep_timer"));
        // An always-true condition still delivers any intent the Off choice started and runs the
        // looper 200 ms (100 before and 100 after the check).
        serve(() -> true);
        assertFalse(timer.getVisibility() == View.VISIBLE);
        // Turning the timer off hides it but leaves the song playing.
        assertTrue(PlaybackManager.getInstance().isPlaying());
    }

    /** Opens the main screen, taps the first song of the Songs tab, and returns the panel's page. */
    private View playFirstSong() throws Exception {
        // The manager is a singleton, so the song from an earlier test would otherwise still be
        // current.
        PlaybackManager.getInstance().clear();
        main = Lists.openMainScreen(Device.copyExampleMusic(tmp));
        Fragment songs = main.fragments.get(0);
        Lists.waitForNames(songs, Arrays.asList("Blue Smoke", "Evening Tide", "Iron Road", "Morning Light"));
        // The tap on the row's root view is what starts playback; serve then delivers the start
        // intent.
        Lists.tapRow(songs, "Blue Smoke", R.id.layout_root);
        serve(() -> PlaybackManager.getInstance().isPlaying());
        Fragment dragDrop = main.getSupportFragmentManager().findFragmentById(R.id.fragment_drag_drop);
        return dragDrop.getView();
    }

    /** Hands the intents the app started to the music service, then runs the looper until the condition holds. */
    private void serve(Callable<Boolean> condition) throws Exception {
        // getNextStartedService removes and returns the oldest queued intent, and returns null
        // once the queue is empty.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (service == null) {
                // The first intent builds the controller and calls create once.
                service = Robolectric.buildService(YPYMusicService.class, intent).create();
            } else {
                // Later intents replace the controller's intent; create is not called again.
                service.withIntent(intent);
            }
            // Delivers the current intent to onStartCommand with flags 0 and start id 1.
            service.startCommand(0, 1);
        }
        // Fails the test if the condition is still false after about 10 s.
        Lists.waitUntil("the service", condition);
    }

    private void chooseInDialog(String choice) {
        // Lets the click that opened the dialog finish before it is looked up.
        Lists.idle(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Lists.tapText(dialog.getWindow().getDecorView(), choice));
    }

    /**
     * Throws ClassCastException when the view is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
