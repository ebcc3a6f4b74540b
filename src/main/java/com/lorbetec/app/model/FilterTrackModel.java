/*
 * Describes one filter over the track library: a title, image references, and optional artist,
 * album, genre, playlist, year and folder criteria. It moves between Android components as a
 * Parcelable, and the private Parcel constructor reads fields in exactly the order writeToParcel
 * writes them. hashCode builds a key from the title and each criterion that is set, so two filters
 * with the same criteria hash alike whatever their images are.
 */
package com.lorbetec.app.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class FilterTrackModel implements Parcelable {
    private String title;
    private Uri img;
    private long artistId;
    private long albumId;
    private long genreId;
    private long playlistId;
    private int resImg, resIconImg, resBgImg;
    private long year;
    private String folderPath;

    public FilterTrackModel() {
    }

    /**
     * Reads must mirror writeToParcel field by field: title, image string, artist, album, genre,
     * resImg, year, folder, playlist, icon, background. Reordering either side shifts every later
     * value.
     */
    private FilterTrackModel(Parcel in) {
        title = in.readString();
        String uriStr = in.readString();
        // A null string marks an absent image, so img stays null instead of being parsed.
        if (uriStr != null) img = Uri.parse(uriStr);
        artistId = in.readLong();
        albumId = in.readLong();
        genreId = in.readLong();
        resImg = in.readInt();
        year = in.readLong();
        folderPath = in.readString();
        playlistId = in.readLong();
        resIconImg = in.readInt();
        resBgImg = in.readInt();
    }

    /**
     * Lets Parcel rebuild instances through the private constructor.
     */
    public static final Creator<FilterTrackModel> CREATOR = new Creator<FilterTrackModel>() {
        @Override
        public FilterTrackModel createFromParcel(Parcel in) {
            return new FilterTrackModel(in);
        }

        @Override
        public FilterTrackModel[] newArray(int size) {
            return new FilterTrackModel[size];
        }
    };

    public long getAlbumId() {
        return albumId;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public long getGenreId() {
        return genreId;
    }

    public Uri getImg() {
        return img;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public int getResBgImg() {
        return resBgImg;
    }

    public int getResIconImg() {
        return resIconImg;
    }

    public int getResImg() {
        return resImg;
    }

    public String getTitle() {
        return title;
    }

    public long getYear() {
        return year;
    }

    /**
     * Joins the non-empty title with each positive id or year and the non-empty folder. Each part
     * gets a two-letter tag, so equal numbers in different fields give different text: title Rock
     * with genreId 5 gives Rockge5, which is hashed as a String. Ids of zero or below are skipped.
     * A filter with nothing set, or one that throws while building the text, hashes to 0.
     */
    @Override
    public int hashCode() {
        try {
            StringBuilder s = new StringBuilder();
            if (!TextUtils.isEmpty(title)) {
                s.append(title);
            }

            if (artistId > 0) {
                s.append("ar");
                s.append(artistId);
            }

            if (albumId > 0) {
                s.append("al");
                s.append(albumId);
            }

            if (genreId > 0) {
                s.append("ge");
                s.append(genreId);
            }

            if (playlistId > 0) {
                s.append("pl");
                s.append(playlistId);
            }

            if (year > 0) {
                s.append("ye");
                s.append(year);
            }

            if (!TextUtils.isEmpty(folderPath)) {
                s.append("pa");
                s.append(folderPath);
            }
            if (s.length() > 0) {
                return s.toString().hashCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setGenreId(long genreId) {
        this.genreId = genreId;
    }

    public void setImg(Uri img) {
        this.img = img;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setResBgImg(int resBgImg) {
        this.resBgImg = resBgImg;
    }

    public void setResIconImg(int resIconImg) {
        this.resIconImg = resIconImg;
    }

    public void setResImg(int resImg) {
        this.resImg = resImg;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setYear(long year) {
        this.year = year;
    }

    @Override
    public String toString() {
        return "FilterTrackModel{" +
                "title='" + title + '\'' +
                ", img=" + img +
                ", resImg=" + resImg +
                ", artistId=" + artistId +
                ", albumId=" + albumId +
                ", genreId=" + genreId +
                ", year=" + year +
                ", folderPath='" + folderPath + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // always write a slot for the image so the reader stays aligned
        dest.writeString(img != null ? img.toString() : null);
        dest.writeLong(artistId);
        dest.writeLong(albumId);
        dest.writeLong(genreId);
        dest.writeInt(resImg);
        dest.writeLong(year);
        dest.writeString(folderPath);
        // playlistId and the two extra image ids come last, after folderPath, and the constructor
        // reads them in that same position.
        dest.writeLong(playlistId);
        dest.writeInt(resIconImg);
        dest.writeInt(resBgImg);
    }
}
