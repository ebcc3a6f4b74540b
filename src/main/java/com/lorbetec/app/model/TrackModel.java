/*
 * Describes one playable audio file: path, artist, album, year, audio format details, library ids
 * and modification date, on top of YPYMusicModel's id, name and duration. Annotated fields are
 * serialized by Gson under the given keys. Transient fields are skipped by Gson and are not
 * parceled either. Share and duration text is built lazily and cached, and a track can be turned
 * into a play history record, a copy or a ringtone placeholder.
 */
package com.lorbetec.app.model;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lorbetec.app.R;
import com.lorbetec.app.ypylibs.music.model.YPYMusicModel;
import com.google.gson.annotations.SerializedName;

import unnamed.AppConstants;
import unnamed.FormatUtils;
import unnamed.PlayHistoryEntity;

public class TrackModel extends YPYMusicModel {
    /**
     * Gson reads and writes these fields under the names given in SerializedName rather than the
     * field names.
     */
    @SerializedName("artist")
    private String artist;
    @SerializedName("album")
    private String album;
    @SerializedName("year")
    private int year;
    @SerializedName("path")
    private String path;
    @SerializedName("bitrate")
    private int bitRate;
    @SerializedName("sample")
    private int sampleRate;
    @SerializedName("mime")
    private String mimeType;
    @SerializedName("album_id")
    private long albumId;
    @SerializedName("artist_id")
    private long artistId;
    @SerializedName("date")
    private long dateModified;

    /**
     * These fields are excluded from Gson output and from writeToParcel, so a parceled or
     * deserialized copy has them at their defaults.
     */
    private transient int channel;
    private transient String composer, musicGenre;
    /**
     * Caches for getStrDuration and getShareStr; null or empty means not yet built.
     */
    private transient String mStrDuration, mStrShare;

    public TrackModel(long _id, String path, String title) {
        super(_id, title, null);
        this.path = path;
    }

    /**
     * Passes id, name, path, artist and album through the constructor, and album id, artist id,
     * mime type and year through setters. Duration, bit rate and the other format fields do not
     * reach the entity.
     */
    public PlayHistoryEntity createPlayHistoryEntity() {
        PlayHistoryEntity entity = new PlayHistoryEntity(id, name, path, artist, album);
        entity.setAlbumId(albumId);
        entity.setArtistId(artistId);
        entity.setMimeType(mimeType);
        entity.setYear(year);
        return entity;
    }

    /**
     * The copy gets the current time in milliseconds as its id, a null path and the same name.
     * With a null path, isRingtone reports false for it.
     */
    public TrackModel createRingtoneModel() {
        return new TrackModel(System.currentTimeMillis(), null, name);
    }

    public String getAlbum() {
        return album;
    }

    public long getAlbumId() {
        return albumId;
    }

    @Override
    public String getArtist() {
        return artist;
    }

    public long getArtistId() {
        return artistId;
    }

    public int getBitRate() {
        return bitRate;
    }

    public int getChannel() {
        return channel;
    }

    public String getComposer() {
        return composer;
    }

    public long getDateModified() {
        return dateModified;
    }

    @Override
    public String getLinkToPlay(Context context) {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getMusicGenre() {
        return musicGenre;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int getResImgDefault() {
        if (isRingtone()) {
            return R.drawable.ic_rect_ringtone;
        }
        return R.drawable.ic_rect_music_default;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Built once and cached in mStrShare; an empty cache counts as unbuilt. Each line after the
     * song name appears only when its value is set: positive numbers, non-empty text, and artist
     * or album names that do not contain unknown in any letter case. The file path line is always
     * last.
     */
    @Override
    public String getShareStr(Context context) {
        if (TextUtils.isEmpty(mStrShare)) {
            StringBuilder s = new StringBuilder();
            s.append(String.format(context.getString(R.string.format_song), name));
            if (duration > 0) {
                s.append("\n");
                s.append(String.format(context.getString(R.string.format_duration),
                        FormatUtils.formatTime(duration)));
            }
            // Lower-casing before contains makes Unknown and UNKNOWN equally excluded.
            if (!TextUtils.isEmpty(artist) && !artist.toLowerCase().contains("unknown")) {
                s.append("\n");
                s.append(String.format(context.getString(R.string.format_singer), artist));
            }
            if (!TextUtils.isEmpty(album) && !album.toLowerCase().contains("unknown")) {
                s.append("\n");
                s.append(String.format(context.getString(R.string.format_album), album));
            }

            if (!TextUtils.isEmpty(mimeType)) {
                s.append("\n");
                s.append(String.format(context.getString(R.string.format_type), mimeType));
            }

            if (bitRate > 0) {
                s.append("\n");
                s.append(String.format(context.getString(R.string.format_bitrate), String.valueOf(bitRate)));
            }

            if (sampleRate > 0) {
                s.append("\n");
                s.append(String.format(context.getString(R.string.format_sample_rate), String.valueOf(sampleRate)));
            }

            if (year > 0) {
                s.append("\n");
                s.append(String.format(context.getString(R.string.format_year), String.valueOf(year)));
            }

            if (!TextUtils.isEmpty(composer)) {
                s.append("\n");
                s.append(String.format(context.getString(R.string.format_composer), composer));
            }

            if (channel > 0) {
                s.append("\n");
                s.append(String.format(context.getString(R.string.format_channel), String.valueOf(channel)));
            }

            if (!TextUtils.isEmpty(musicGenre)) {
                s.append("\n");
                s.append(String.format(context.getString(R.string.format_genre), musicGenre));
            }

            s.append("\n");
            s.append(String.format(context.getString(R.string.format_file_path), path));
            mStrShare = s.toString();
        }
        return mStrShare;
    }

    /**
     * Formats duration on the first call and caches it, so a later setDuration leaves the cached
     * text unchanged.
     */
    public String getStrDuration() {
        if (TextUtils.isEmpty(mStrDuration)) {
            mStrDuration = FormatUtils.formatTime(duration);
        }
        return mStrDuration;
    }

    @Override
    public Uri getUriArtWork() {
        // A positive albumId is appended to the album art Uri as a path segment; otherwise there
        // is no artwork and null is returned.
        if (albumId > 0) {
            return ContentUris.withAppendedId(AppConstants.albumArtUri, albumId);
        }
        return null;
    }

    public int getYear() {
        return year;
    }

    /**
     * True only for a non-null path that contains ADO and ends with .m4a, for example a path
     * ending in ADO_1.m4a. Both checks are case-sensitive.
     */
    public boolean isRingtone() {
        return path != null && path.contains("ADO") && path.endsWith(".m4a");
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setMusicGenre(String musicGenre) {
        this.musicGenre = musicGenre;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Lets cloneObject carry over share text already built, and lets callers reset the cache with
     * null or an empty string so getShareStr rebuilds it.
     */
    public void setStrShare(String mStrShare) {
        this.mStrShare = mStrShare;
    }

    public void setYear(int year) {
        this.year = year;
    }

    @Override
    public String toString() {
        return "TrackModel{" +
                "artist='" + artist + '\'' +
                ", album='" + album + '\'' +
                ", year=" + year +
                ", path='" + path + '\'' +
                ", bitRate=" + bitRate +
                ", sampleRate=" + sampleRate +
                ", mimeType='" + mimeType + '\'' +
                ", albumId=" + albumId +
                ", artistId=" + artistId +
                ", dateModified=" + dateModified +
                ", channel=" + channel +
                ", composer='" + composer + '\'' +
                ", musicGenre='" + musicGenre + '\'' +
                '}';
    }

    /**
     * Written after the superclass data. The Parcel constructor reads the same eleven values in
     * the same order, duration included, so a new field must be appended to both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.artist);
        dest.writeString(this.album);
        dest.writeInt(this.year);
        dest.writeLong(this.duration);
        dest.writeString(this.path);
        dest.writeInt(this.bitRate);
        dest.writeInt(this.sampleRate);
        dest.writeString(this.mimeType);
        dest.writeLong(this.albumId);
        dest.writeLong(this.dateModified);
        dest.writeLong(this.artistId);
    }

    protected TrackModel(Parcel in) {
        super(in);
        this.artist = in.readString();
        this.album = in.readString();
        this.year = in.readInt();
        this.duration = in.readLong();
        this.path = in.readString();
        this.bitRate = in.readInt();
        this.sampleRate = in.readInt();
        this.mimeType = in.readString();
        this.albumId = in.readLong();
        this.dateModified = in.readLong();
        this.artistId = in.readLong();
    }

    public static final Parcelable.Creator<TrackModel> CREATOR = new Parcelable.Creator<TrackModel>() {
        @Override
        public TrackModel createFromParcel(Parcel source) {
            return new TrackModel(source);
        }

        @Override
        public TrackModel[] newArray(int size) {
            return new TrackModel[size];
        }
    };

    /**
     * Builds a new instance from id, path and name, then copies duration, album, artist, bit rate,
     * mime type, year, cached share text and both ids. Sample rate, modification date and the
     * transient fields start at their defaults.
     */
    @Override
    public TrackModel cloneObject() {
        TrackModel model = new TrackModel(id, path, name);
        model.setDuration(duration);
        model.setAlbum(album);
        model.setArtist(artist);
        model.setBitRate(bitRate);
        model.setMimeType(mimeType);
        model.setYear(year);
        model.setStrShare(mStrShare);
        model.setAlbumId(albumId);
        model.setArtistId(artistId);
        return model;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
