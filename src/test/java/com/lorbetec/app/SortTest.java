/*
 * Tests the sort dialog of the Songs tab on a throwaway copy of the example music. One test opens
 * the dialog three times through `openSortDialog`, and each step is checked in two places: the
 * value written to preferences and the order the list then shows. Finishing the activity and
 * opening a new main screen on the same folder shows that the stored choice drives both the list
 * order and the dialog's initial state.
 */
package com.lorbetec.app;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import unnamed.PreferenceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sort: the filter action opens the sort dialog of the tab; the ascending box and the choice are
 * stored under the tab's keys, the list reloads in that order, and the order stays after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class SortTest {
    /**
     * A fresh folder for each test, removed afterwards, so the copied music is never shared
     * between runs.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call opens a new dialog and returns the latest one that ShadowDialog saw. Views from an
     * earlier dialog are therefore never reused.
     */
    private static Dialog openSortDialog(MusicMainActivity main) {
        // `clickMenuItem` returns false when no menu item handled the id, so a missing filter
        // action fails the test here.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_filter));
        Lists.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @After
    public void tearDown() throws Exception {
        Device.settle();
    }

    @Test
    public void choiceAndDirectionReorderTheSongs() throws Exception {
        File music = Device.copyExampleMusic(tmp);
        MusicMainActivity main = Lists.openMainScreen(music);
        Fragment songs = main.fragments.get(0);
        Lists.waitForNames(songs, Arrays.asList("Blue Smoke", "Evening Tide", "Iron Road", "Morning Light"));

        // Descending titles.
        CheckBox ascending = openSortDialog(main).findViewById(R.id.cb_ascending);
        // Ascending is the starting state on a fresh install.
        assertTrue(ascending.isChecked());
        ascending.setChecked(false);
        // The default passed is true, so reading false proves that the checkbox actually wrote the
        // key.
        assertFalse(PreferenceHelper.getBoolean(main, "track_ascending_type", true));
        // The alphabetical order from above, reversed.
        Lists.waitForNames(songs, Arrays.asList("Morning Light", "Iron Road", "Evening Tide", "Blue Smoke"));

        // By artist, still descending.
        RadioButton byArtist = openSortDialog(main).findViewById(R.id.cb_artist);
        byArtist.performClick();
        // The artist choice is stored as 2 under this key.
        assertEquals(2, PreferenceHelper.getInt(main, "track_filter_type"));
        // Only the subtitle column is compared, so the order of the two songs within one artist is
        // not checked.
        List<String> byArtistDescending = Arrays.asList("The Stone Band", "The Stone Band", "Anna Rivers", "Anna Rivers");
        Lists.waitUntil("songs by artist", () -> byArtistDescending.equals(Lists.texts(songs, R.id.tv_sub_name)));

        // The next start keeps the order.
        main.finish();
        // The same folder is opened again; the preferences written above are still in place within
        // this test.
        MusicMainActivity again = Lists.openMainScreen(music);
        Fragment songsAgain = again.fragments.get(0);
        Lists.waitUntil("songs by artist after a restart",
                () -> byArtistDescending.equals(Lists.texts(songsAgain, R.id.tv_sub_name)));
        assertTrue(((RadioButton) openSortDialog(again).findViewById(R.id.cb_artist)).isChecked());
    }
}
