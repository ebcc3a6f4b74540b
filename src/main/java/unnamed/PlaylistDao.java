package unnamed;

import java.util.List;

/**
 * Access to the playlist table.
 */
public interface PlaylistDao {
    List<PlaylistModel> getAll();

    List<PlaylistModel> searchByName(String name);

    long insert(PlaylistModel playlist);

    int update(PlaylistModel playlist);

    int delete(PlaylistModel playlist);

    // Sets numTrack to the number of the playlist's playlist_track rows.
    void updateTrackCount(long playlistId);
}
