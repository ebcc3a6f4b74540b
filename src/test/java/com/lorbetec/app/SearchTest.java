package com.lorbetec.app;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Search: a keyword narrows the current tab or the detail list on top, a keyword that matches
 * nothing shows the empty state, and closing the search restores the list, even before the results came.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        Device.settle();
    }

    @Test
    public void keywordFiltersTabAndDetailList() throws Exception {
        MusicMainActivity main = Lists.openMainScreen(Device.copyExampleMusic(tmp));
        Fragment songs = main.fragments.get(0);
        List<String> all = Arrays.asList("Blue Smoke", "Evening Tide", "Iron Road", "Morning Light");
        Lists.waitForNames(songs, all);

        main.searchWithKeyword("smoke");
        Lists.waitForNames(songs, Collections.singletonList("Blue Smoke"));
        main.searchWithKeyword("nothing like it");
        Lists.waitUntil("the empty state", () -> Lists.emptyStateShown(songs));
        main.closeSearchView();
        Lists.waitForNames(songs, all);
        // Closed before the keyword's results arrive.
        main.searchWithKeyword("smoke");
        main.closeSearchView();
        Lists.waitForNames(songs, all);

        // In the tracks of an album.
        main.mViewpager.setCurrentItem(2);
        Fragment albums = main.fragments.get(2);
        Lists.waitForNames(albums, Arrays.asList("Daybreak", "Highway"));
        Lists.tapRow(albums, "Daybreak", R.id.card_view);
        Fragment detail = Lists.topDetail(main);
        Lists.waitForNames(detail, Arrays.asList("Evening Tide", "Morning Light"));
        main.searchWithKeyword("morning");
        Lists.waitForNames(detail, Collections.singletonList("Morning Light"));
        main.closeSearchView();
        Lists.waitForNames(detail, Arrays.asList("Evening Tide", "Morning Light"));
    }
}
