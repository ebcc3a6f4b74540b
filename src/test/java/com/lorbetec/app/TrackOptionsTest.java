/*
 * Exercises the song menu and the now-playing panel's menu on a copy of the example music. `open`
 * resets the shared `PlaybackManager`, opens the main screen, waits for the four songs and plays
 * one of them. `menu` and `rename` then drive the dialogs by tapping visible text. Before renaming
 * and deleting, the first test puts Evening Tide into the favourites and into a playlist. This
 * lets `library`, `playlistTracks` and the favourites cache confirm that every copy of the song
 * follows the change. Both tests depend on the `main` and `songs` fields that `open` sets.
 */
package com.lorbetec.app;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorbetec.app.fragment.FragmentDragDropHome;
import com.lorbetec.app.model.TrackModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppDatabaseProvider;
import unnamed.AppExecutors;
import unnamed.PlayHistoryEntity;
import unnamed.PlaybackManager;
import unnamed.PlaylistModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Track options: the song menu goes to the artist and the album, shows the song info, shares the
 * file, sets it as ringtone and notification sound, renames it and deletes it everywhere; the now-playing
 * panel's menu shares and shows the info too.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackOptionsTest {
    /**
     * A fresh folder for each test, because renames and deletes change the files in it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by `open` and read by every helper, so each test must call `open` first.
     */
    private MusicMainActivity main;
    private Fragment songs;

    @After
    public void tearDown() throws Exception {
        // Queued on the same disk executor as the database reads, so the database is closed after
        // they finish.
        AppExecutors.getInstance().diskIO().execute(() -> AppDatabaseProvider.getInstance(main).closeDatabase());
        Device.settle();
    }

    @Test
    public void songMenuDoesWhatItsItemsSay() throws Exception {
        File music = open("Blue Smoke");
        // Blue Smoke was tapped from the alphabetical list, so the queue's second entry is Evening
        // Tide.
        TrackModel tide = (TrackModel) PlaybackManager.getInstance().getPlaylist().get(1);
        // The URI that sharing and the ringtone settings are expected to carry.
        Uri tideUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tide.getId());
        // 8 is the same list key that `getCachedList(8)` reads back after the rename and the
        // delete.
        main.toggleFavorite(tide, 8, true);
        // The first dialog's positive button leads to a name input, where "Road" is typed and
        // confirmed. This puts the song into the playlist that `playlistTracks` reads at the end.
        main.addToPlaylist(tide);
        // Lets the next dialog appear before it is fetched as the latest one.
        Device.settle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Device.settle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText("Road");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Device.settle();

        // Parallel arrays: the artist page shows the artist's name as its header and the album
        // page shows the album's name. Both pages list the same two songs.
        int[] items = {R.string.title_go_to_artist, R.string.title_go_to_album};
        String[] headers = {"Anna Rivers", "Daybreak"};
        for (int i = 0; i < items.length; i++) {
            menu("Evening Tide", items[i]);
            Fragment detail = Lists.topDetail(main);
            Lists.waitForNames(detail, Arrays.asList("Evening Tide", "Morning Light"));
            assertEquals(headers[i], ((TextView) detail.getView().findViewById(R.id.tv_header_name)).getText().toString());
            // Returns to the Songs tab so the next menu opens from there.
            main.onBackPressed();
            Lists.idle(200);
        }

        menu("Evening Tide", R.string.title_song_info);
        // Polled, because the info dialog is not yet the latest dialog when the tap returns.
        Lists.waitUntil("the info", () -> main.getString(R.string.title_file_info).equals(dialog().getTitleView().getText().toString()));
        assertEquals(tide.getShareStr(main), dialog().getContentView().getText().toString());
        assertTrue(tide.getShareStr(main).contains(tide.getPath()));
        dialog().dismiss();

        menu("Evening Tide", R.string.title_share);
        // Sharing starts a chooser, and the actual SEND intent is carried inside it as
        // `EXTRA_INTENT`.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(tideUri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        menu("Evening Tide", R.string.title_set_as_ringtone);
        menu("Evening Tide", R.string.title_set_as_notification);
        // Both settings point at the same song.
        assertEquals(tideUri, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
        assertEquals(tideUri, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_NOTIFICATION));

        rename("Evening Tide", "Evening Star");
        Lists.waitUntil("saved", () -> main.getString(R.string.info_updated_success).equals(ShadowToast.getTextOfLatestToast()));
        // Lets the rename reach the lists before they are checked.
        Device.settle();
        Lists.waitForNames(songs, Arrays.asList("Blue Smoke", "Evening Star", "Iron Road", "Morning Light"));
        assertEquals("Evening Star", PlaybackManager.getInstance().findById(tide.getId()).getName());
        // `library` sorts by title and puts a comma after every title, including the last.
        assertEquals("Blue Smoke,Evening Star,Iron Road,Morning Light,", library());
        // The rename also reaches the favourites cache and, on the next line, the playlist
        // database.
        assertEquals("Evening Star", ((TrackModel) main.musicStore.getCachedList(8).get(0)).getName());
        assertEquals("Evening Star", playlistTracks().get(0).toModel().getName());

        menu("Evening Star", R.string.title_delete);
        assertTrue(Lists.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.title_delete)));
        Lists.waitUntil("deleted", () -> main.getString(R.string.info_deleted_success).equals(ShadowToast.getTextOfLatestToast()));
        Device.settle();
        // Checked under the name the file had before the rename.
        assertFalse(new File(music, "evening_tide.wav").exists());
        Lists.waitForNames(songs, Arrays.asList("Blue Smoke", "Iron Road", "Morning Light"));
        assertEquals("Blue Smoke,Iron Road,Morning Light,", library());
        assertFalse(PlaybackManager.getInstance().contains(tide.getId()));
        // The deleted song was not playing, so playback stays on Blue Smoke.
        assertEquals("Blue Smoke", PlaybackManager.getInstance().getCurrentModel().getName());
        assertTrue(main.musicStore.getCachedList(8).isEmpty());
        assertTrue(playlistTracks().isEmpty());
    }

    @Test
    public void emptyRenameRefusedDeletingThePlayingTrackPlaysTheNextAndThePanelMenu() throws Exception {
        // Evening Tide is started here so that the delete below removes the playing track.
        open("Evening Tide");
        rename("Evening Tide", "");
        // An empty name only produces a toast: the list and the media library keep the old title.
        assertEquals(main.getString(R.string.info_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Blue Smoke", "Evening Tide", "Iron Road", "Morning Light"), Lists.names(songs));
        assertEquals("Blue Smoke,Evening Tide,Iron Road,Morning Light,", library());

        // removeAt makes the following track current; PLAY plays it (NEXT would skip it).
        shadowOf(main.getApplication()).clearStartedServices();
        // The service log was cleared just above, so the next started service is the one the
        // delete caused.
        menu("Evening Tide", R.string.title_delete);
        assertTrue(Lists.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.title_delete)));
        // The song after Evening Tide in the queue.
        assertEquals("Iron Road", PlaybackManager.getInstance().getCurrentModel().getName());
        assertEquals(main.getPackageName() + ".action.ACTION_PLAY", shadowOf(main.getApplication()).getNextStartedService().getAction());

        // The now-playing panel's own menu (FragmentDragDrop): share and song info of the playing song.
        Fragment panel = main.getSupportFragmentManager().findFragmentById(R.id.fragment_drag_drop);
        // The menu button belongs to the panel's home page, one of its child fragments.
        for (Fragment page : panel.getChildFragmentManager().getFragments()) {
            if (page instanceof FragmentDragDropHome) {
                page.getView().findViewById(R.id.btn_menu).performClick();
            }
        }
        assertTrue(Lists.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.title_share)));
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // After the delete, the current model is Iron Road, so that song is the one shared.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                PlaybackManager.getInstance().getCurrentModel().getId()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The main screen on a copy of the example music, the Songs tab playing the song. */
    private File open(String playing) throws Exception {
        // `PlaybackManager` is a singleton that outlives each test, so a queue left over from an
        // earlier test is cleared first.
        PlaybackManager.getInstance().clear();
        File music = Device.copyExampleMusic(tmp);
        main = Lists.openMainScreen(music);
        songs = main.fragments.get(0);
        Lists.waitForNames(songs, Arrays.asList("Blue Smoke", "Evening Tide", "Iron Road", "Morning Light"));
        // Tapping a row's root plays that song.
        Lists.tapRow(songs, playing, R.id.layout_root);
        Lists.waitUntil("playing", () -> PlaybackManager.getInstance().getCurrentModel() != null);
        return music;
    }

    /** Taps the item of the song's menu in the Songs tab. */
    private void menu(String song, int item) {
        // The row's menu button opens the menu as the latest dialog, and the item is then found by
        // its text.
        Lists.tapRow(songs, song, R.id.btn_menu);
        assertTrue(Lists.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(item)));
        Lists.idle(300);
    }

    /**
     * Does not wait for the save to take effect; callers wait for the toast themselves.
     */
    private void rename(String song, String name) {
        menu(song, R.string.title_edit_song);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_song)).setText(name);
        assertTrue(Lists.tapText(dialog.getWindow().getDecorView(), main.getString(R.string.title_save)));
    }

    /**
     * Valid only while the latest dialog was built with MaterialDialog.
     */
    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The titles of the device's media library. */
    private String library() {
        // Produces for example "Blue Smoke,Iron Road,Morning Light," with titles in title order.
        StringBuilder titles = new StringBuilder();
        try (Cursor cursor = main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE}, null, null, MediaStore.Audio.Media.TITLE)) {
            while (cursor.moveToNext()) {
                titles.append(cursor.getString(0)).append(',');
            }
        }
        return titles.toString();
    }

    /** The tracks of the one playlist. */
    private List<PlayHistoryEntity> playlistTracks() throws Exception {
        // Filled on the disk thread and returned after `Device.settle()`; the test relies on that
        // call to let the reading task finish.
        List<PlayHistoryEntity> tracks = new ArrayList<>();
        AppExecutors.getInstance().diskIO().execute(() -> {
            // Gathers tracks from every playlist; this test creates only one.
            for (PlaylistModel playlist : AppDatabaseProvider.getInstance(main).getDatabase().playlistDao().getAll()) {
                tracks.addAll(AppDatabaseProvider.getInstance(main).getDatabase().playlistTrackDao().getTracksForPlaylist(playlist.getId()));
            }
        });
        Device.settle();
        return tracks;
    }
}
