/*
 * One test drives the activity's playlist manager through its dialogs and checks each step twice:
 * through the callbacks it hands to the manager and by reading the playlist tables directly. The
 * helpers playlists and tracksOf queue a query on the disk executor and then call Device.settle,
 * so their results hold only what that query added by the time settle returns. tearDown closes the
 * database on the same executor before settling.
 */
package com.lorbetec.app;

import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorbetec.app.db.AppDatabase;
import com.lorbetec.app.model.TrackModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppDatabaseProvider;
import unnamed.AppExecutors;
import unnamed.MediaLibrary;
import unnamed.PlayHistoryEntity;
import unnamed.PlaylistModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playlists: create (an empty name refused), rename, add a song from the track menu,
 * remove it, delete; the counts follow and the playlists are in the database.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    /**
     * Set in the test; the helpers and tearDown use it to reach the database instance.
     */
    private MusicMainActivity main;

    @After
    public void tearDown() throws Exception {
        AppExecutors.getInstance().diskIO().execute(() ->
                AppDatabaseProvider.getInstance(main).closeDatabase());
        Device.settle();
    }

    /**
     * Casts the newest dialog, so it must be one of the MaterialDialogs the manager shows.
     */
    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Types the name, presses the positive button, and settles so the save and its callback run
     * before the caller checks them.
     */
    private static void enterName(String name) throws InterruptedException {
        MaterialDialog dialog = dialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Device.settle();
    }

    /**
     * Filled on the disk thread and read here only after settle.
     */
    private List<PlaylistModel> playlists() throws Exception {
        final List<PlaylistModel> result = new ArrayList<>();
        AppExecutors.getInstance().diskIO().execute(() ->
                result.addAll(AppDatabaseProvider.getInstance(main).getDatabase().playlistDao().getAll()));
        Device.settle();
        return result;
    }

    /**
     * The rows stored for one playlist id, each a PlayHistoryEntity that toModel turns back into a
     * track.
     */
    private List<PlayHistoryEntity> tracksOf(long playlistId) throws Exception {
        final List<PlayHistoryEntity> result = new ArrayList<>();
        AppExecutors.getInstance().diskIO().execute(() -> {
            AppDatabase database = AppDatabaseProvider.getInstance(main).getDatabase();
            result.addAll(database.playlistTrackDao().getTracksForPlaylist(playlistId));
        });
        Device.settle();
        return result;
    }

    @Test
    public void createRenameAddRemoveAndDelete() throws Exception {
        // Reads the example folder in place rather than a temporary copy.
        Device.useMusicFolder(new File("examples/music"));
        Device.grantStoragePermissions();
        main = Robolectric.buildActivity(MusicMainActivity.class).setup().get();
        // Runs the main-looper tasks already due without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();

        final List<PlaylistModel> created = new ArrayList<>();
        main.playlistManager.edit(null, created::add);
        // A name of only spaces is refused with the info_empty toast: the callback gets nothing
        // and no row is stored.
        enterName("  ");
        assertEquals(main.getString(R.string.info_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(created.isEmpty());
        assertTrue(playlists().isEmpty());

        main.playlistManager.edit(null, created::add);
        enterName("Road");
        assertEquals(1, created.size());
        PlaylistModel road = created.get(0);
        // A positive id shows the playlist was given a database row.
        assertTrue(road.getId() > 0);

        // Editing an existing playlist opens the same dialog with its current name filled in.
        main.playlistManager.edit(road, item -> { });
        assertEquals("Road", dialog().getInputEditText().getText().toString());
        enterName("Road trip");
        assertEquals("Road trip", playlists().get(0).getName());

        // The track menu's "add to playlist": the chooser lists the playlists.
        TrackModel track = MediaLibrary.getTracks(main, false, null).get(0);
        main.addToPlaylist(track);
        Device.settle();
        MaterialDialog chooser = dialog();
        assertEquals("Road trip", chooser.getItems().get(0).toString());
        // Clicking the chooser's first row adds the track to Road trip, the only playlist.
        chooser.getRecyclerView().getChildAt(0).performClick();
        Device.settle();
        assertEquals(main.getString(R.string.info_added_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, playlists().get(0).getTrackCount());
        List<PlayHistoryEntity> tracks = tracksOf(road.getId());
        assertEquals(1, tracks.size());
        assertEquals(track.getName(), tracks.get(0).toModel().getName());

        // Or a new playlist made from the chooser.
        main.addToPlaylist(track);
        Device.settle();
        // The chooser's positive button opens the name dialog, so Fresh is created already holding
        // the track.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Device.settle();
        enterName("Fresh");
        assertEquals(2, playlists().size());
        // Index 1 is Fresh only if getAll returns the playlists in the order they were made.
        assertEquals(1, tracksOf(playlists().get(1).getId()).size());

        final List<Boolean> removed = new ArrayList<>();
        // Removes by playlist and track id; the callback receives whether a row was removed.
        main.playlistManager.removeFromPlaylist(road.getId(), track.getId(), removed::add);
        Device.settle();
        assertEquals(true, removed.get(0));
        assertEquals(0, playlists().get(0).getTrackCount());
        assertTrue(tracksOf(road.getId()).isEmpty());

        final List<PlaylistModel> deleted = new ArrayList<>();
        main.playlistManager.delete(playlists().get(1), deleted::add);
        // Delete only takes effect after the confirmation's positive button.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Device.settle();
        assertEquals(1, deleted.size());
        assertEquals(1, playlists().size());
        assertEquals("Road trip", playlists().get(0).getName());
    }
}
