/*
 * Toggles the playing song's favourite mark from the now-playing panel. `setUp` builds the main
 * screen through a controller that is kept for later recreation. It then plays two hand-made
 * tracks, so track id 1 is current. The tests click the like button or double-tap the artwork,
 * then call `waitForFavorite`. That helper polls for the matching toast and then checks three
 * places that must agree: the favourites cache, the current model's flag and, when the test asks,
 * the button. `home` looks the page up again on every call, because recreating the activity
 * replaces its fragments.
 */
package com.lorbetec.app.fragment;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.lorbetec.app.Device;
import com.lorbetec.app.MusicMainActivity;
import com.lorbetec.app.R;
import com.lorbetec.app.model.TrackModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import unnamed.PlaybackManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Favourites from the now-playing panel: its like button and a double tap on the artwork put the
 * playing song in the favourites (with a toast) and take it out again, and the mark stays after the activity
 * is recreated.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelFavoriteTest {

    /**
     * Kept so that `recreate()` can be called; `get()` afterwards returns the new activity
     * instance.
     */
    private ActivityController<MusicMainActivity> controller;

    @Before
    public void setUp() {
        PlaybackManager.getInstance().clear();
        Device.useMusicFolder(new File("examples/music"));
        Device.grantStoragePermissions();
        controller = Robolectric.buildActivity(MusicMainActivity.class).setup();
        idle();
        ArrayList<TrackModel> tracks = new ArrayList<>();
        // Ids 1 and 2 with made-up paths; `inFavorites` checks id 1, the track started below.
        for (long id = 1; id <= 2; id++) {
            tracks.add(new TrackModel(id, "/music/song" + id + ".wav", "Song " + id));
        }
        // Starting at the first track makes id 1 the current one.
        controller.get().playTrackList(tracks, tracks.get(0));
        idle();
    }

    @After
    public void tearDown() throws Exception {
        Device.settle();
    }

    @Test
    public void likeButtonToggles() {
        MusicMainActivity main = controller.get();
        FragmentDragDropHome home = home(main);
        // The first click adds the song and the second removes it; each toast tells which
        // happened.
        home.mBtnFavorite.performClick();
        waitForFavorite(main, true);
        assertEquals(main.getString(R.string.info_add_song_favorite), ShadowToast.getTextOfLatestToast());

        home.mBtnFavorite.performClick();
        waitForFavorite(main, false);
        assertEquals(main.getString(R.string.info_remove_song_favorite), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doubleTapOnTheArtworkTogglesAndStaysAfterRecreate() {
        MusicMainActivity main = controller.get();
        // The pager's first child holds the artwork of the playing song.
        doubleTap(home(main).mViewPager.getChildAt(0));
        waitForFavorite(main, true);
        assertTrue(home(main).mBtnFavorite.isLiked());

        // Recreation replaces the activity and its fragments, so `main` and `home` are fetched
        // again afterwards.
        controller.recreate();
        idle();
        main = controller.get();
        assertTrue(inFavorites(main));
        assertTrue(home(main).mBtnFavorite.isLiked());

        doubleTap(home(main).mViewPager.getChildAt(0));
        waitForFavorite(main, false);
        assertFalse(home(main).mBtnFavorite.isLiked());
    }

    /**
     * Fails the test with a clear message when the panel has no home page.
     */
    private static FragmentDragDropHome home(MusicMainActivity main) {
        Fragment panel = main.getSupportFragmentManager().findFragmentById(R.id.fragment_drag_drop);
        for (Fragment fragment : panel.getChildFragmentManager().getFragments()) {
            if (fragment instanceof FragmentDragDropHome) {
                return (FragmentDragDropHome) fragment;
            }
        }
        throw new AssertionError("no now-playing page");
    }

    private static void doubleTap(View view) {
        assertNotNull(view);
        // The taps go down at 0 and 150 ms and up at 50 and 200 ms, all at the same point. The
        // second press comes 150 ms after the first, which is within Android's usual double-tap
        // timeout.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static boolean inFavorites(MusicMainActivity main) {
        ArrayList<TrackModel> favorites = main.musicStore.getCachedList(8);
        // Id 1 is the playing track.
        return main.musicStore.containsId(favorites, 1);
    }

    /**
     * The favourites list is saved on the io thread and the lists are told on the main thread.
     */
    private static void waitForFavorite(MusicMainActivity main, boolean favorite) {
        String toast = main.getString(favorite ? R.string.info_add_song_favorite : R.string.info_remove_song_favorite);
        // Up to 500 rounds of idling plus a 10 ms sleep, about 5 seconds in total, ending early
        // once the expected toast appears. Matching the exact text keeps a toast from the previous
        // toggle from ending the wait.
        for (int i = 0; i < 500 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Fails here if the wait ran out without the toast appearing.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(favorite, inFavorites(main));
        assertEquals(favorite, PlaybackManager.getInstance().getCurrentModel().isFavorite());
    }

    private static void idle() {
        // Runs the main-thread tasks that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
