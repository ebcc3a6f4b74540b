package unnamed;

import java.util.List;

/**
 * Track table access. The list queries return PlayHistoryEntity, the same type the playlist join
 * maps.
 */
public interface TrackDao {
    void insertTrack(PlayHistoryEntity history);

    int updateTrack(PlayHistoryEntity history);

    void deleteTrackById(long trackid);

    List<PlayHistoryEntity> getTracksByGroup(int group);

    List<PlayHistoryEntity> getTracksByFilter(int filter);

    List<PlayHistoryEntity> getTracksByType(int typ);

    List<PlayHistoryEntity> getTracksByPlaylist(long playListId);

    void updateTrackFolder(long id, long newPath);

    void updateTrackOrder(long id, long never_played);
}
