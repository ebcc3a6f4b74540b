/*
 * Runs DAO calls on the database that AppDatabaseProvider opens, each inside onDisk, which posts a
 * Callable to the disk executor and blocks until it finishes. The first test covers the track
 * table's play counts and times, its list queries, update and delete. The second writes playlists
 * and their rows, closes and reopens the database, and checks that the data is still read back.
 * After that it changes, counts and deletes them. tearDown closes the database after each test
 * through the same executor.
 */
package unnamed;

import android.content.Context;

import com.lorbetec.app.db.AppDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The DAO queries on the app's real database file, run on the disk executor as the app runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Closing through onDisk means the close runs after every queued job and finishes before
        // the next test opens the database again.
        onDisk(() -> {
            AppDatabaseProvider.getInstance(context).closeDatabase();
            return null;
        });
    }

    /**
     * Runs the job on the disk executor and waits on the latch until it is done. The result and
     * any Exception the job threw come back through one-element arrays, because a lambda can only
     * write to effectively final variables. A caught Exception is rethrown on the caller's thread.
     */
    private static <T> T onDisk(Callable<T> job) throws Exception {
        final Object[] result = new Object[1];
        final Exception[] error = new Exception[1];
        CountDownLatch done = new CountDownLatch(1);
        AppExecutors.getInstance().diskIO().execute(() -> {
            try {
                result[0] = job.call();
            } catch (Exception e) {
                error[0] = e;
            }
            done.countDown();
        });
        done.await();
        if (error[0] != null) {
            throw error[0];
        }
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    /**
     * Every row shares artist 7, album 9, year 2019, mime type and type 1, so the read-back checks
     * can compare against fixed values. The play count is left at what the entity starts with.
     */
    private static PlayHistoryEntity track(long id, String name) {
        PlayHistoryEntity entity = new PlayHistoryEntity(id, name, "/music/" + name + ".mp3", "Artist", "Album");
        entity.setArtistId(7);
        entity.setAlbumId(9);
        entity.setYear(2019);
        entity.setMimeType("audio/mpeg");
        entity.setType(1);
        return entity;
    }

    private static List<Long> ids(List<PlayHistoryEntity> rows) {
        List<Long> ids = new ArrayList<>();
        for (PlayHistoryEntity row : rows) {
            ids.add(row.getId());
        }
        return ids;
    }

    @Test
    public void trackTableGivesMostPlayedAndRecentlyPlayed() throws Exception {
        onDisk(() -> {
            TrackDao dao = AppDatabaseProvider.getInstance(context).getDatabase().trackDao();
            PlayHistoryEntity a = track(1, "a");
            a.setDateModified(1000);
            dao.insertTrack(a);
            PlayHistoryEntity b = track(2, "b");
            b.setDateModified(2000);
            dao.insertTrack(b);
            PlayHistoryEntity never = track(3, "never");
            never.setPlayCount(0);
            never.setDateModified(0);
            dao.insertTrack(never);
            // a is played twice more, the last time after b.
            dao.updatePlayedTime(1, 3000);
            dao.updatePlayedTime(1, 4000);

            // Two updates bring a's count to 3, so an inserted row starts at a count of 1; each
            // updatePlayedTime adds one and replaces the modified date.
            assertEquals(3L, dao.getTracksById(1).get(0).getPlayCount());
            assertEquals(4000L, dao.getTracksById(1).get(0).getDateModified());
            // a (count 3) comes before b (count 1), and never, with count 0, is left out; by last
            // play, a (4000) is ahead of b (2000).
            assertEquals(Arrays.asList(1L, 2L), ids(dao.getMostPlayed(50)));
            assertEquals(Arrays.asList(1L, 2L), ids(dao.getRecentlyPlayed(50)));
            dao.updatePlayedTime(2, 5000);
            // Playing b at 5000 puts it ahead of a (4000), and a limit of 1 returns only the top
            // row.
            assertEquals(Arrays.asList(2L, 1L), ids(dao.getRecentlyPlayed(50)));
            assertEquals(1, dao.getRecentlyPlayed(1).size());

            PlayHistoryEntity row = dao.getTracksById(2).get(0);
            assertEquals("b", row.getName());
            assertEquals(7, row.getArtistId());
            assertEquals(9, row.getAlbumId());
            assertEquals(2019, row.getYear());
            assertEquals("audio/mpeg", row.getMimeType());
            assertEquals(1, row.getType());
            assertEquals("/music/b.mp3", row.toModel().getPath());
            row.setName("b2");
            // updateTrack returns the number of rows changed, 1 for an existing id.
            assertEquals(1, dao.updateTrack(row));
            assertEquals("b2", dao.getTracksById(2).get(0).getName());
            dao.deleteTrackById(2);
            assertTrue(dao.getTracksById(2).isEmpty());
            return null;
        });
    }

    @Test
    public void playlistsAndTheirTracksSurviveARestart() throws Exception {
        final long[] ids = new long[2];
        onDisk(() -> {
            AppDatabase db = AppDatabaseProvider.getInstance(context).getDatabase();
            db.trackDao().insertTrack(track(1, "alpha"));
            db.trackDao().insertTrack(track(2, "beta"));
            // Keeps the ids insert returns, because the playlist rows and the later checks refer
            // to them.
            ids[0] = db.playlistDao().insert(new PlaylistModel("Road", 10));
            ids[1] = db.playlistDao().insert(new PlaylistModel("Rock", 20));
            PlaylistTrack first = new PlaylistTrack(ids[0], 2);
            first.setCreatedDate(100);
            db.playlistTrackDao().insert(first);
            PlaylistTrack second = new PlaylistTrack(ids[0], 1);
            second.setCreatedDate(200);
            db.playlistTrackDao().insert(second);
            db.playlistDao().updateTrackCount(ids[0]);
            return null;
        });
        // A restart: the database is closed and opened again from its file.
        onDisk(() -> {
            AppDatabaseProvider.getInstance(context).closeDatabase();
            return null;
        });
        onDisk(() -> {
            AppDatabase db = AppDatabaseProvider.getInstance(context).getDatabase();
            List<PlaylistModel> all = db.playlistDao().getAll();
            assertEquals(2, all.size());
            assertEquals("Road", all.get(0).getName());
            assertEquals(2, all.get(0).getTrackCount());
            // Road was recounted to 2 before the restart; Rock was never recounted and reads 0.
            assertEquals(0, all.get(1).getTrackCount());
            // searchByName takes a SQL LIKE pattern, so "%ock%" matches Rock and not Road.
            assertEquals(1, db.playlistDao().searchByName("%ock%").size());

            assertEquals(2, db.playlistTrackDao().getTracksForPlaylist(ids[0]).size());
            // The pattern matches alpha, track 1, the only track of the playlist whose name
            // contains "lph".
            assertEquals(Arrays.asList(1L), ids(db.playlistTrackDao().searchInPlaylist(ids[0], "%lph%")));
            assertEquals(1, db.playlistTrackDao().findPlaylistTrack(ids[0], 2).size());
            // Recently added: the track added last comes first.
            assertEquals(Arrays.asList(1L, 2L), ids(db.trackDao().getRecentlyAdded(50)));

            PlaylistModel road = all.get(0);
            road.setName("Road trip");
            assertEquals(1, db.playlistDao().update(road));
            assertEquals("Road trip", db.playlistDao().getAll().get(0).getName());

            // deleteFromPlaylist returns the rows it removed, so a second delete of the same pair
            // gives 0.
            assertEquals(1, db.playlistTrackDao().deleteFromPlaylist(ids[0], 2));
            assertEquals(0, db.playlistTrackDao().deleteFromPlaylist(ids[0], 2));
            // The stored count is read back only after updateTrackCount recomputes it from the
            // rows that remain.
            db.playlistDao().updateTrackCount(ids[0]);
            assertEquals(1, db.playlistDao().getAll().get(0).getTrackCount());

            // The playlist's track rows are removed before the playlist, and one playlist, Rock,
            // is left.
            db.playlistTrackDao().deleteByPlaylistId(ids[0]);
            assertEquals(1, db.playlistDao().delete(road));
            assertEquals(1, db.playlistDao().getAll().size());
            return null;
        });
    }
}
