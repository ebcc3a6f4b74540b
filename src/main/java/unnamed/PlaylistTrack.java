package unnamed;

/**
 * A row of playlist_track: one track in one playlist, with the time it was added.
 */
public class PlaylistTrack {
    private long playlistId;
    private long trackId;
    private long createdDate;

    public PlaylistTrack(long playlistId, long trackId) {
        this.playlistId = playlistId;
        this.trackId = trackId;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public long getTrackId() {
        return trackId;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }
}
