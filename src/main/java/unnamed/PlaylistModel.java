package unnamed;

/**
 * A row of the playlist table. numTrack is kept equal to the playlist's playlist_track rows.
 * Two models are equal when their ids are, so a reloaded copy finds its row in a list.
 */
public class PlaylistModel {
    private long id;
    private String name;
    private long dateCreated;
    private int numTrack;

    public PlaylistModel(String name, long dateCreated) {
        this.name = name;
        this.dateCreated = dateCreated;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public int getTrackCount() {
        return numTrack;
    }

    public void setTrackCount(int numTrack) {
        this.numTrack = numTrack;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PlaylistModel && ((PlaylistModel) obj).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
