package com.lorbetec.app;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The group tabs: artists, albums, genres, years and folders with their counts; a tap opens the
 * group's tracks under a header; the artist menu lists the artist's albums.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTabsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        Device.settle();
    }

    @Test
    public void groupsWithCountsOpenTheirTracks() throws Exception {
        MusicMainActivity main = Lists.openMainScreen(Device.copyExampleMusic(tmp));
        String twoSongs = main.getString(R.string.format_number_songs, 2);
        String oneAlbum = main.getString(R.string.format_number_album, 1);
        // Tabs 1 to 5: artists, albums, genres, years (newest first) and folders.
        Object[][] tabs = {
                {1, Arrays.asList("Anna Rivers", "The Stone Band"), twoSongs + " - " + oneAlbum},
                {2, Arrays.asList("Daybreak", "Highway"), twoSongs},
                {3, Arrays.asList("Pop", "Rock"), twoSongs},
                {4, Arrays.asList("2020", "2018"), twoSongs},
                {5, Collections.singletonList("music"), main.getString(R.string.format_number_songs, 4)},
        };
        for (Object[] tab : tabs) {
            main.mViewpager.setCurrentItem((Integer) tab[0]);
            Fragment page = main.fragments.get((Integer) tab[0]);
            Lists.waitForNames(page, (java.util.List<String>) tab[1]);
            for (String info : Lists.texts(page, R.id.tv_sub_name)) {
                assertEquals(tab[2], info);
            }
        }

        // A tap on an artist opens its tracks, with the name and the count in the header.
        main.mViewpager.setCurrentItem(1);
        Fragment artists = main.fragments.get(1);
        Lists.tapRow(artists, "The Stone Band", R.id.card_view);
        Fragment detail = Lists.topDetail(main);
        Lists.waitForNames(detail, Arrays.asList("Blue Smoke", "Iron Road"));
        TextView header = detail.getView().findViewById(R.id.tv_header_name);
        assertEquals("The Stone Band", header.getText().toString());
        TextView count = detail.getView().findViewById(R.id.tv_header_sub_name);
        assertEquals(twoSongs, count.getText().toString());

        // Back to the tabs, then the artist's menu lists the artist's albums.
        main.onBackPressed();
        Lists.idle(200);
        assertTrue(main.detailFragments.isEmpty());
        Lists.tapRow(artists, "Anna Rivers", R.id.btn_menu);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(Lists.tapText(menu.getWindow().getDecorView(), main.getString(R.string.title_show_album_artist)));
        Lists.waitForNames(Lists.topDetail(main), Collections.singletonList("Daybreak"));
    }
}
