package com.lorbetec.app;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.like.LikeButton;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import unnamed.FavoritesStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Favourites (the list side): the heart of a song's row puts it in the Favourites tab with a toast,
 * the list is the same after a restart, and unliking it there removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static LikeButton heartOf(Fragment fragment, String name) {
        RecyclerView list = Lists.list(fragment);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((android.widget.TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                return row.findViewById(R.id.btn_favourite);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @After
    public void tearDown() throws Exception {
        Device.settle();
    }

    @Test
    public void likedSongStaysInFavouritesAfterRestart() throws Exception {
        File music = Device.copyExampleMusic(tmp);
        MusicMainActivity main = Lists.openMainScreen(music);
        Fragment songs = main.fragments.get(0);
        Lists.waitForNames(songs, Arrays.asList("Blue Smoke", "Evening Tide", "Iron Road", "Morning Light"));

        heartOf(songs, "Iron Road").performClick();
        Lists.waitUntil("the toast", () -> main.getString(R.string.info_add_song_favorite)
                .equals(ShadowToast.getTextOfLatestToast()));
        main.mViewpager.setCurrentItem(7);
        Fragment favourites = main.fragments.get(7);
        Lists.waitForNames(favourites, Collections.singletonList("Iron Road"));

        // A restart: a new process has a new store, which reads the saved list.
        main.finish();
        Field instance = FavoritesStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MusicMainActivity again = Lists.openMainScreen(music);
        Fragment songsAgain = again.fragments.get(0);
        Lists.waitUntil("the songs", () -> Lists.names(songsAgain).size() == 4);
        assertTrue(heartOf(songsAgain, "Iron Road").isLiked());
        again.mViewpager.setCurrentItem(7);
        Fragment favouritesAgain = again.fragments.get(7);
        Lists.waitForNames(favouritesAgain, Collections.singletonList("Iron Road"));

        // Unliking it in the Favourites tab takes it out, here and in the Songs tab.
        heartOf(favouritesAgain, "Iron Road").performClick();
        Lists.waitUntil("the empty favourites", () -> Lists.emptyStateShown(favouritesAgain));
        // The other lists follow once the list is saved, off the main thread.
        Lists.waitUntil("the Songs tab's heart", () -> !heartOf(songsAgain, "Iron Road").isLiked());
        assertEquals(again.getString(R.string.info_remove_song_favorite), ShadowToast.getTextOfLatestToast());
    }
}
