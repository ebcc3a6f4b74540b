package unnamed;

import java.util.List;

/**
 * Access to the playlist_track link table. The track lists join the track table.
 */
public interface PlaylistTrackDao {
    long insert(PlaylistTrack playlistTrack);

    int deleteFromPlaylist(long playlistId, long trackId);

    void deleteByPlaylistId(long playlistId);

    void deleteByTrackId(long trackId);

    List<PlayHistoryEntity> getTracksForPlaylist(long playlistId);

    List<PlayHistoryEntity> searchInPlaylist(long playlistId, String query);

    List<PlaylistTrack> findPlaylistTrack(long playlistId, long trackId);
}
