/*
 * Fixed lookup tables for the app's pages and its sort-and-filter dialogs. The filter tables run
 * in parallel: filterIndexSets, filterCheckboxSets, filterLayouts, filterTypeKeys and
 * ascendingTypeKeys each hold four entries in the same order (song, artist, album, genre). One
 * index therefore picks a dialog layout, its checkboxes, their type values and both preference
 * keys together.
 */
package unnamed;

import android.net.Uri;

import com.lorbetec.app.R;
import com.lorbetec.app.fragment.FragmentAllSong;
import com.lorbetec.app.fragment.FragmentGroup;
import com.lorbetec.app.fragment.FragmentMyFavorite;
import com.lorbetec.app.fragment.FragmentPlaylists;

public interface AppConstants {
    /**
     * pageOrder and pageClassNames both have eight entries. FragmentGroup appears five times in
     * pageClassNames, so several pages share one fragment class.
     */
    int[] pageOrder = { 1, 3, 2, 4, 5, 6, 7, 8 };
    String[] pageClassNames = { FragmentAllSong.class.getName(), FragmentGroup.class.getName(),
            FragmentGroup.class.getName(), FragmentGroup.class.getName(), FragmentGroup.class.getName(),
            FragmentGroup.class.getName(), FragmentPlaylists.class.getName(),
            FragmentMyFavorite.class.getName(), };

    /**
     * Each type array pairs by position with its checkbox array of equal length. In
     * artistFilterTypes, 6 goes with cb_no_album and 5 with cb_no_song, and albumFilterTypes also
     * pairs 5 with cb_no_song.
     */
    int[] songFilterTypes = { 0, 1, 2, 3, 4 };
    int[] detailSongFilterTypes = { 0, 3, 4 };
    int[] artistFilterTypes = { 0, 6, 5 };
    int[] albumFilterTypes = { 0, 5 };
    int[] genreFilterTypes = { 0 };
    int[] songFilterCheckboxIds = {
            R.id.cb_title, R.id.cb_album, R.id.cb_artist, R.id.cb_duration, R.id.cb_date
    };
    int[] detailSongFilterCheckboxIds = { R.id.cb_title, R.id.cb_duration, R.id.cb_date };
    int[] artistFilterCheckboxIds = { R.id.cb_title, R.id.cb_no_album, R.id.cb_no_song };
    int[] albumFilterCheckboxIds = { R.id.cb_title, R.id.cb_no_song };
    int[] genreFilterCheckboxIds = { R.id.cb_title };
    int[][] filterIndexSets = { songFilterTypes, artistFilterTypes, albumFilterTypes, genreFilterTypes };
    int[][] filterCheckboxSets = {
            songFilterCheckboxIds,
            artistFilterCheckboxIds,
            albumFilterCheckboxIds,
            genreFilterCheckboxIds
    };
    int[] filterLayouts = {
            R.layout.dialog_filter_song,
            R.layout.dialog_filter_artist,
            R.layout.dialog_filter_album,
            R.layout.dialog_filter_genre
    };
    String[] filterTypeKeys = {
            "track_filter_type",
            "artist_filter_type",
            "album_filter_type",
            "genre_filter_type"
    };
    String[] ascendingTypeKeys = {
            "track_ascending_type",
            "artist_ascending_type",
            "album_ascending_type",
            "genre_ascending_type"
    };
    String[] storagePermissions = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };
    /**
     * Twenty-seven labels: the symbol first, then A to Z.
     */
    String[] alphabetIndex = {
            "&", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    };
    Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
}
