package com.lorbetec.app;

import android.app.Dialog;
import android.content.ContentUris;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.lorbetec.app.fragment.FragmentDragDropHome;
import com.lorbetec.app.model.TrackModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import unnamed.FavoritesStore;
import unnamed.PlaybackManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Ringtones: the cut button of the now-playing panel makes a ringtone of the chosen part of the
 * playing song that My ringtones lists with the ringtone art, after a restart too; it can be set as the
 * ringtone and deleted. A start past the end is refused; no ringtones shows the empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        Device.settle();
    }

    @Test
    public void cutRingtoneIsListedSetAndDeleted() throws Exception {
        MusicMainActivity main = playIronRoad(Device.copyExampleMusic(tmp));
        cut(main, "1", "2");
        Lists.waitUntil("the toast", () -> main.getString(R.string.info_ringtone_created)
                .equals(ShadowToast.getTextOfLatestToast()));
        TrackModel ringtone = main.musicStore.<TrackModel>getCachedList(12).get(0);
        assertTrue(ringtone.getPath(), ringtone.isRingtone() && new File(ringtone.getPath()).length() > 0);
        assertEquals(2000, ringtone.getDuration());

        // A restart on the same device: a new process has a new store, which reads the saved list.
        main.finish();
        Field instance = FavoritesStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MusicMainActivity again = Robolectric.buildActivity(MusicMainActivity.class).setup().get();
        Fragment ringtones = openMyRingtones(again);
        Lists.waitForNames(ringtones, Collections.singletonList("Iron Road"));
        // The row shows the listed ringtone's default art (Glide hands the view a re-decoded copy).
        TrackModel listed = again.musicStore.<TrackModel>getCachedList(12).get(0);
        assertEquals(R.drawable.ic_rect_ringtone, listed.getResImgDefault());

        Lists.tapRow(ringtones, "Iron Road", R.id.btn_menu);
        assertTrue(Lists.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                again.getString(R.string.title_set_as_ringtone)));
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(again, RingtoneManager.TYPE_RINGTONE);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ringtone.getId()), uri);
        assertEquals("audio/mp4", again.getContentResolver().getType(uri));

        Lists.tapRow(ringtones, "Iron Road", R.id.btn_menu);
        assertTrue(Lists.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                again.getString(R.string.title_delete)));
        assertTrue(Lists.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                again.getString(R.string.title_delete)));
        Lists.waitUntil("the empty list", () -> Lists.emptyStateShown(ringtones));
        Lists.waitUntil("deleted", () -> again.getString(R.string.info_deleted_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(ringtone.getPath()).exists());
    }

    @Test
    public void noRingtonesShowsEmptyStateAndAStartPastTheEndIsRefused() throws Exception {
        MusicMainActivity main = playIronRoad(Device.copyExampleMusic(tmp));
        Fragment ringtones = openMyRingtones(main);
        Lists.waitUntil("the empty state", () -> Lists.emptyStateShown(ringtones));

        cut(main, "5", "2");
        assertEquals(main.getString(R.string.info_ringtone_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(Lists.emptyStateShown(ringtones));
    }

    /** The main screen on the music, playing Iron Road (5 s) from the Songs tab. */
    private static MusicMainActivity playIronRoad(File music) throws Exception {
        PlaybackManager.getInstance().clear();
        MusicMainActivity main = Lists.openMainScreen(music);
        Fragment songs = main.fragments.get(0);
        Lists.waitForNames(songs, Arrays.asList("Blue Smoke", "Evening Tide", "Iron Road", "Morning Light"));
        Lists.tapRow(songs, "Iron Road", R.id.layout_root);
        Lists.waitUntil("Iron Road playing", () -> PlaybackManager.getInstance().getCurrentModel() != null);
        return main;
    }

    /** Presses the panel's cut button, fills the dialog with start and length (seconds) and saves. */
    private static void cut(MusicMainActivity main, String start, String length) {
        Fragment panel = main.getSupportFragmentManager().findFragmentById(R.id.fragment_drag_drop);
        for (Fragment page : panel.getChildFragmentManager().getFragments()) {
            if (page instanceof FragmentDragDropHome) {
                page.getView().findViewById(R.id.btn_cut_ringtone).performClick();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_start)).setText(start);
        ((EditText) dialog.findViewById(R.id.ed_length)).setText(length);
        assertTrue(Lists.tapText(dialog.getWindow().getDecorView(), main.getString(R.string.title_save)));
    }

    private static Fragment openMyRingtones(MusicMainActivity main) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.action_my_ringtone, 0);
        Lists.idle(300);
        return Lists.topDetail(main);
    }
}
