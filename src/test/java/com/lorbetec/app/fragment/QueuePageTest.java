package com.lorbetec.app.fragment;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbetec.app.Device;
import com.lorbetec.app.MusicMainActivity;
import com.lorbetec.app.R;
import com.lorbetec.app.adapter.TrackListPlayAdapter;
import com.lorbetec.app.model.TrackModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import unnamed.ItemTouchCallback;
import unnamed.PlaybackManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The queue page of the now-playing panel: it lists the queue with the playing track marked,
 * a drag reorders the queue, a swipe removes a track (the playing one plays the next, the last one
 * stops), a tap plays; the track menu's "play next" and "add to queue" edit the queue.
 */
@RunWith(RobolectricTestRunner.class)
public class QueuePageTest {

    private Application app;
    private MusicMainActivity main;
    private FragmentDragDrop panel;
    private ArrayList<TrackModel> tracks;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PlaybackManager.getInstance().clear();
        Device.useMusicFolder(new File("examples/music"));
        Device.grantStoragePermissions();
        main = Robolectric.buildActivity(MusicMainActivity.class).setup().get();
        idle();
        panel = (FragmentDragDrop) main.getSupportFragmentManager().findFragmentById(R.id.fragment_drag_drop);
        tracks = new ArrayList<>();
        for (long id = 1; id <= 3; id++) {
            tracks.add(new TrackModel(id, "/music/song" + id + ".wav", "Song " + id));
        }
    }

    @After
    public void tearDown() throws Exception {
        Device.settle();
    }

    @Test
    public void listsTheQueueMarksThePlayingTrackDragsAndTaps() {
        main.playTrackList(tracks, tracks.get(0));
        assertEquals(".action.ACTION_PLAY", lastServiceAction());
        RecyclerView list = openQueuePage(3);
        assertEquals("Song 1 Song 2 Song 3", titles(list));
        assertEquals(View.VISIBLE, marker(list, 0));
        assertEquals(View.GONE, marker(list, 1));

        // A drag of the first row onto the second swaps them in the queue; the playing track keeps playing.
        ItemTouchCallback callback = new ItemTouchCallback((TrackListPlayAdapter) list.getAdapter());
        assertTrue(callback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1)));
        idle();
        assertEquals("Song 2 Song 1 Song 3", titles(list));
        assertEquals("2 1 3", queueIds());
        assertEquals(1, PlaybackManager.getInstance().getCurrentIndex());

        // A tap on another row makes it current and plays it.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layout_root).performClick();
        assertEquals(3, PlaybackManager.getInstance().getCurrentModel().getId());
        assertEquals(".action.ACTION_PLAY", lastServiceAction());
    }

    @Test
    public void removingThePlayingTrackPlaysTheNextAndRemovingTheLastStops() {
        main.playTrackList(tracks, tracks.get(0));
        RecyclerView list = openQueuePage(3);
        ItemTouchCallback callback = new ItemTouchCallback((TrackListPlayAdapter) list.getAdapter());

        callback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        idle();
        assertEquals("2 3", queueIds());
        assertEquals(2, PlaybackManager.getInstance().getCurrentModel().getId());
        assertEquals(".action.ACTION_PLAY", lastServiceAction());

        // A track that is not playing goes without touching playback.
        callback.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.END);
        idle();
        assertEquals("2", queueIds());
        assertEquals(null, shadowOf(app).getNextStartedService());

        callback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        idle();
        assertFalse(PlaybackManager.getInstance().hasItems());
        assertEquals(".action.ACTION_STOP", lastServiceAction());
    }

    @Test
    public void playNextAndAddToQueue() {
        main.playTrackList(tracks, tracks.get(0));
        // The page was shown before the queue changed: shown again, it lists the changed queue.
        openQueuePage(3);
        panel.handleBack();
        shadowOf(app).clearStartedServices();
        TrackModel fourth = new TrackModel(4, "/music/song4.wav", "Song 4");
        TrackModel fifth = new TrackModel(5, "/music/song5.wav", "Song 5");

        main.dragDropController.updateQueue(fourth, true);
        assertEquals("1 4 2 3", queueIds());
        main.dragDropController.updateQueue(fifth, false);
        assertEquals("1 4 2 3 5", queueIds());
        // The queue was playing already, so nothing new is started; a queued track is not added twice.
        assertEquals(null, shadowOf(app).getNextStartedService());
        assertTrue(PlaybackManager.getInstance().contains(5));
        main.dragDropController.updateQueue(fifth, false);
        assertEquals("1 4 2 3 5", queueIds());

        RecyclerView list = openQueuePage(5);
        assertEquals("Song 1 Song 4 Song 2 Song 3 Song 5", titles(list));
    }

    private RecyclerView openQueuePage(int rows) {
        idle();
        panel.showListPage();
        FragmentDragDropList page = null;
        for (Fragment fragment : panel.getChildFragmentManager().getFragments()) {
            if (fragment instanceof FragmentDragDropList) {
                page = (FragmentDragDropList) fragment;
            }
        }
        assertNotNull(page);
        // The page loads the queue on the io thread and shows it on the main thread.
        for (int i = 0; i < 500 && (page.adapter == null || page.adapter.getItemCount() != rows); i++) {
            idle();
            sleep();
        }
        RecyclerView list = page.mRecyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    private static String titles(RecyclerView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TrackListPlayAdapter.TrackHolder holder = (TrackListPlayAdapter.TrackHolder) list.findViewHolderForAdapterPosition(i);
            text.append(i > 0 ? " " : "").append(holder.mTvName.getText());
        }
        return text.toString();
    }

    private static int marker(RecyclerView list, int position) {
        return ((TrackListPlayAdapter.TrackHolder) list.findViewHolderForAdapterPosition(position)).mEqualizerView.getVisibility();
    }

    private static String queueIds() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < PlaybackManager.getInstance().size(); i++) {
            text.append(i > 0 ? " " : "").append(PlaybackManager.getInstance().getPlaylist().get(i).getId());
        }
        return text.toString();
    }

    /**
     * The action of the last intent sent to the music service, without the package name; the sent
     * intents are cleared.
     */
    private String lastServiceAction() {
        Intent last = null;
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            last = intent;
        }
        assertNotNull(last);
        return last.getAction().substring(app.getPackageName().length());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
