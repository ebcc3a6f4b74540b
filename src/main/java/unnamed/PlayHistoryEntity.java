package unnamed;

import android.text.TextUtils;

import com.lorbetec.app.model.TrackModel;

/**
 * A row of the track table: the media info of a played or playlisted track, its play count
 * (lt_count), its type (is_added) and its last play time (date_modified). A new entity stands for
 * one play now.
 */
public class PlayHistoryEntity {
    private long id;
    private String name;
    private String path;
    private String artist;
    private long artistId;
    private String album;
    private long albumId;
    private int year;
    private String mimeType;
    private long playCount = 1;
    private int type;
    private long dateModified = System.currentTimeMillis();

    public PlayHistoryEntity(long id, String name, String path, String artist, String album) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.artist = artist;
        this.album = album;
    }

    /**
     * The track to list and play, or null when the row has no path to play.
     */
    public TrackModel toModel() {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        TrackModel trackModel = new TrackModel(id, path, name);
        trackModel.setArtist(artist);
        trackModel.setArtistId(artistId);
        trackModel.setAlbum(album);
        trackModel.setAlbumId(albumId);
        trackModel.setYear(year);
        trackModel.setMimeType(mimeType);
        return trackModel;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getArtist() {
        return artist;
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public String getAlbum() {
        return album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }
}
