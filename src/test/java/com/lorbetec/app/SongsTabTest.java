package com.lorbetec.app;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Songs tab: every track with its artist, the alphabet index bar, and the empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class SongsTabTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        Device.settle();
    }

    @Test
    public void listsEveryTrackWithArtistAndIndex() throws Exception {
        MusicMainActivity main = Lists.openMainScreen(Device.copyExampleMusic(tmp));
        Fragment songs = main.fragments.get(0);
        Lists.waitForNames(songs, Arrays.asList("Blue Smoke", "Evening Tide", "Iron Road", "Morning Light"));
        assertEquals(Arrays.asList("The Stone Band", "Anna Rivers", "The Stone Band", "Anna Rivers"),
                Lists.texts(songs, R.id.tv_sub_name));

        // The index bar holds the first letters, and a touch on a letter goes to its first song: on a
        // library of five copies of the four songs, so that the list scrolls.
        main.finish();
        File library = tmp.newFolder("library");
        for (int copy = 0; copy < 5; copy++) {
            File folder = new File(library, "copy" + copy);
            folder.mkdirs();
            for (File file : new File("examples/music").listFiles()) {
                Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
            }
        }
        main = Lists.openMainScreen(library);
        songs = main.fragments.get(0);
        Fragment page = songs;
        Lists.waitUntil("the 20 songs", () -> Lists.list(page).getAdapter() != null
                && Lists.list(page).getAdapter().getItemCount() == 20);
        RecyclerView list = Lists.list(songs);
        SectionIndexer index = (SectionIndexer) list.getAdapter();
        assertArrayEquals(new String[]{"B", "E", "I", "M"}, index.getSections());
        assertEquals(10, index.getPositionForSection(2));
        float x = list.getWidth() - 30;
        float y = list.getHeight() / 2f + 1;
        long now = SystemClock.uptimeMillis();
        assertTrue(list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0)));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Lists.idle(200);
        // The middle of the bar is between its 2nd and 3rd letter: "I", so Iron Road is on top.
        assertEquals("Iron Road", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void emptyLibraryShowsEmptyState() throws Exception {
        MusicMainActivity main = Lists.openMainScreen(tmp.newFolder("empty"));
        Fragment songs = main.fragments.get(0);
        Lists.waitUntil("the empty state", () -> Lists.emptyStateShown(songs));
        TextView info = songs.getView().findViewById(R.id.tv_info);
        assertEquals(main.getString(R.string.title_no_song), info.getText().toString());
    }
}
