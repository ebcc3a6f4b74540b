/*
 * Builds the activity over the example music folder and writes play counts, last-play times and a
 * two-track playlist into the database on the disk executor. It then opens three smart lists
 * through the activity and reads the track ids each detail fragment holds. Next it selects the
 * playlists tab, opens the playlist row's menu dialog and clicks "play all". Last, it checks that
 * the playback queue holds exactly that playlist's tracks. The main field set inside the test is
 * what tearDown uses to reach the database.
 */
package com.lorbetec.app.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorbetec.app.Device;
import com.lorbetec.app.MusicMainActivity;
import com.lorbetec.app.R;
import com.lorbetec.app.db.AppDatabase;
import com.lorbetec.app.model.TrackModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppDatabaseProvider;
import unnamed.AppExecutors;
import unnamed.MediaLibrary;
import unnamed.PlayHistoryEntity;
import unnamed.PlaybackManager;
import unnamed.PlaylistModel;
import unnamed.PlaylistTrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The lists: most played, recently played and recently added show the track table's songs
 * in the order their titles say; the playlists tab lists a playlist with its count, and its
 * "play all" plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartListsTest {

    /**
     * Set only inside the test method, then read by shownIds and by tearDown, so tearDown relies
     * on the test having built the activity.
     */
    private MusicMainActivity main;

    @After
    public void tearDown() throws Exception {
        // The close is queued on the same disk executor that ran the test's writes, so it cannot
        // run ahead of them.
        AppExecutors.getInstance().diskIO().execute(() ->
                AppDatabaseProvider.getInstance(main).closeDatabase());
        Device.settle();
    }


    /**
     * Makes a track-table row from the library track, with count as its play count and lastPlay
     * stored as its modified date; the most played and recently played lists order by these two
     * values.
     */
    private static PlayHistoryEntity played(TrackModel track, long count, long lastPlay) {
        PlayHistoryEntity entity = track.createPlayHistoryEntity();
        entity.setPlayCount(count);
        entity.setDateModified(lastPlay);
        return entity;
    }

    /**
     * Opens the smart list whose id is smartListId, reads the ids from the top fragment's items,
     * then presses back so the next call starts from the same screen. The cast to
     * FragmentDetailTrack holds only if the list actually opened, and every item is expected to be
     * a TrackModel.
     */
    private List<Long> shownIds(long smartListId, int titleId) throws InterruptedException {
        main.openFixedFragment(titleId, 0, 0, smartListId);
        Device.settle();
        Fragment top = main.getSupportFragmentManager().findFragmentByTag(main.getCurrentFragmentTag());
        List<Long> ids = new ArrayList<>();
        for (Object item : ((FragmentDetailTrack) top).items) {
            ids.add(((TrackModel) item).getId());
        }
        main.onBackPressed();
        Device.settle();
        return ids;
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null when no view in the tree matches; contentEquals compares against any CharSequence,
     * styled text included.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void smartListsAndPlayAll() throws Exception {
        Device.useMusicFolder(new File("examples/music"));
        Device.grantStoragePermissions();
        main = Robolectric.buildActivity(MusicMainActivity.class).setup().get();
        Device.settle();
        // The test reads indexes 0 to 3, so the example folder must yield at least four tracks.
        final List<TrackModel> t = MediaLibrary.getTracks(main, false, null);
        final PlaylistModel playlist = new PlaylistModel("Mix", 1);
        // Room refuses queries on the main thread, so every write goes through the disk executor.
        AppExecutors.getInstance().diskIO().execute(() -> {
            AppDatabase db = AppDatabaseProvider.getInstance(main).getDatabase();
            db.trackDao().insertTrack(played(t.get(0), 1, 1000));
            db.trackDao().insertTrack(played(t.get(1), 3, 500));
            db.trackDao().insertTrack(played(t.get(2), 2, 3000));
            // Track 3 has never been played, so it stays out of the two play-based lists; it still
            // appears in recently added, being in the playlist.
            db.trackDao().insertTrack(played(t.get(3), 0, 0));
            // The id that insert returns is stored back on the model, because the playlist rows
            // and the count update below both need it.
            playlist.setId(db.playlistDao().insert(playlist));
            PlaylistTrack older = new PlaylistTrack(playlist.getId(), t.get(0).getId());
            older.setCreatedDate(100);
            db.playlistTrackDao().insert(older);
            PlaylistTrack newer = new PlaylistTrack(playlist.getId(), t.get(3).getId());
            newer.setCreatedDate(200);
            db.playlistTrackDao().insert(newer);
            // Recomputes the stored count from the two playlist rows; the playlists tab later
            // expects 2.
            db.playlistDao().updateTrackCount(playlist.getId());
        });
        Device.settle();

        long[] id = {t.get(0).getId(), t.get(1).getId(), t.get(2).getId(), t.get(3).getId()};
        // Traced from the counts 1, 3, 2, 0, most played is id1 (3), then id2 (2), then id0 (1),
        // with id3 dropped. The last-play times 1000, 500 and 3000 give recently played as id2,
        // id0, id1. Recently added lists only the two playlist tracks, with id3 (created 200)
        // ahead of id0 (created 100).
        assertEquals(Arrays.asList(id[1], id[2], id[0]), shownIds(-14, R.string.title_most_played));
        assertEquals(Arrays.asList(id[2], id[0], id[1]), shownIds(-15, R.string.title_recently_played));
        assertEquals(Arrays.asList(id[3], id[0]), shownIds(-16, R.string.title_recently_added));

        // The playlists tab lists the playlist with its count; its menu's "play all" plays it.
        main.mViewpager.setCurrentItem(6);
        Device.settle();
        FragmentPlaylists playlists = null;
        // Keeps the last FragmentPlaylists that the manager holds; the null check below fails the
        // test if the tab never built one.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentPlaylists) {
                playlists = (FragmentPlaylists) fragment;
            }
        }
        assertNotNull(playlists);
        assertEquals(1, playlists.items.size());
        assertEquals(2, playlists.items.get(0).getTrackCount());
        View row = playlists.mRecyclerView.getLayoutManager().findViewByPosition(1);
        row.findViewById(R.id.btn_menu).performClick();
        // The row menu opens as a dialog, so the "play all" label is searched for in that dialog
        // window's view tree.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((View) findText(sheet, main.getString(R.string.title_play_all)).getParent()).performClick();
        Device.settle();
        // The queue's size and its members show that "play all" queued exactly the two playlist
        // tracks and nothing else.
        assertEquals(2, PlaybackManager.getInstance().size());
        assertEquals(true, PlaybackManager.getInstance().contains(id[0]));
        assertEquals(true, PlaybackManager.getInstance().contains(id[3]));
    }
}
