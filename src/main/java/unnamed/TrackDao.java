package unnamed;

import java.util.List;

/**
 * Track table access. The list queries return PlayHistoryEntity, the same type the playlist join
 * maps. lt_count is the play count, date_modified the last play, and a track's date added is the
 * created_date of its playlist_track rows.
 */
public interface TrackDao {
    void insertTrack(PlayHistoryEntity history);

    int updateTrack(PlayHistoryEntity history);

    void deleteTrackById(long trackid);

    List<PlayHistoryEntity> getMostPlayed(int limit);

    List<PlayHistoryEntity> getRecentlyAdded(int limit);

    List<PlayHistoryEntity> getRecentlyPlayed(int limit);

    List<PlayHistoryEntity> getTracksById(long id);

    // Sets the last play time and counts one more play.
    void updatePlayedTime(long id, long time);
}
