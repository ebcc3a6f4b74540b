package unnamed;

import android.content.Context;

import com.lorbetec.app.model.TrackModel;
import com.lorbetec.app.ypylibs.music.model.YPYMusicModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The queue rules: next and previous, repeat (0 off, 1 one, 2 all), shuffle, and the queue edits.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackManagerTest {

    private Context context;
    private PlaybackManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PlaybackManager.getInstance().clear();
        manager = PlaybackManager.getInstance();
        manager.setPlaylist(queue(1, 2, 3));
    }

    private static ArrayList<YPYMusicModel> queue(long... ids) {
        ArrayList<YPYMusicModel> list = new ArrayList<>();
        for (long id : ids) {
            list.add(track(id));
        }
        return list;
    }

    private static TrackModel track(long id) {
        return new TrackModel(id, "/music/song" + id + ".mp3", "Song " + id);
    }

    private long nextId(boolean completed) {
        YPYMusicModel next = manager.getNext(context, completed);
        return next != null ? next.getId() : -1;
    }

    @Test
    public void nextAndPreviousStepThroughTheQueueAndTheEndStops() {
        assertEquals(1, manager.getCurrentModel().getId());
        assertEquals(2, nextId(false));
        assertEquals(3, nextId(true));
        assertEquals(2, manager.getPrevious(context).getId());
        assertEquals(3, nextId(false));
        // Repeat off: nothing follows the last track.
        assertEquals(-1, nextId(true));
    }

    @Test
    public void repeatOneReplaysAFinishedTrackAndRepeatAllWraps() {
        PreferenceHelper.putInt(context, "repeat_type", 1);
        assertEquals(1, nextId(true));
        // The user's next still moves on.
        assertEquals(2, nextId(false));

        PreferenceHelper.putInt(context, "repeat_type", 2);
        assertTrue(manager.setCurrentModel(track(3)));
        assertEquals(1, nextId(true));
    }

    @Test
    public void shufflePicksWithinTheQueue() {
        PreferenceHelper.putBoolean(context, "is_Shuffle", true);
        for (int i = 0; i < 30; i++) {
            YPYMusicModel next = manager.getNext(context, false);
            assertTrue(next.getId() >= 1 && next.getId() <= 3);
            assertSame(next, manager.getPlaylist().get(manager.getCurrentIndex()));
            assertSame(next, manager.getCurrentModel());
        }
    }

    @Test
    public void queueEdits() {
        // Add to queue appends once.
        assertTrue(manager.addToQueue(track(4)));
        assertFalse(manager.addToQueue(track(4)));
        assertEquals(4, manager.size());
        assertEquals(4, manager.getPlaylist().get(3).getId());

        // Play next puts the track after the current one and the next step plays it.
        assertTrue(manager.addNext(track(5)));
        assertEquals(5, manager.getPlaylist().get(1).getId());
        assertEquals(5, nextId(false));

        // Moving rows keeps the current track current.
        manager.swap(1, 4);
        assertEquals(5, manager.getCurrentModel().getId());
        assertEquals(4, manager.getCurrentIndex());

        // Removing the current track makes the following one current; at the end, the first.
        assertTrue(manager.removeAt(4));
        assertEquals(1, manager.getCurrentModel().getId());
        assertTrue(manager.setCurrentModel(track(2)));
        assertTrue(manager.removeModel(track(2)));
        assertEquals(3, manager.getCurrentModel().getId());
        assertFalse(manager.contains(2));

        // A stopped service leaves an empty queue.
        manager.onServiceStopped();
        assertFalse(PlaybackManager.getInstance().hasItems());
        assertNull(PlaybackManager.getInstance().getCurrentModel());
    }

    @Test
    public void queueEditsKeepTheCurrentTrackWhereItIs() {
        // Play next while the second track plays: it stays current, and previous plays the new one.
        assertTrue(manager.setCurrentModel(track(2)));
        assertTrue(manager.addNext(track(4)));
        assertSame(manager.getCurrentModel(), manager.getPlaylist().get(manager.getCurrentIndex()));
        assertEquals(4, manager.getPrevious(context).getId());
        // Play next on a track further on swaps it with the current one at position 1.
        assertTrue(manager.addNext(track(3)));
        assertEquals(4, manager.getCurrentModel().getId());
        assertSame(manager.getCurrentModel(), manager.getPlaylist().get(manager.getCurrentIndex()));

        // Removing the only track leaves none current.
        manager.setPlaylist(queue(1));
        assertTrue(manager.removeAt(0));
        assertNull(manager.getCurrentModel());
    }
}
