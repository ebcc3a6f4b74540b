/*
 * Represents a group of tracks built on AbstractModel with an id and name, plus a folder path,
 * track and album counts, and the album whose art stands for the group. It formats a summary line
 * once and caches it, and derives an artwork Uri from the first album id. It parcels its own
 * fields after the superclass data.
 */
package com.lorbetec.app.model;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorbetec.app.R;
import com.lorbetec.app.ypylibs.model.AbstractModel;

import unnamed.AppConstants;
import unnamed.FormatUtils;

public class GroupModel extends AbstractModel {
    private String folderPath;
    private long numberTrack;
    private long numberAlbum;
    private long firstAlbumId;

    private String strInfo;

    public GroupModel(long id, String name) {
        super(id, name, null);
    }

    public String getFolderPath() {
        return folderPath;
    }

    /**
     * Builds the summary once and caches it in strInfo, so setNumberTrack, setNumberAlbum or
     * increaseNumberTrack do not change a summary already built. A zero track count shows the
     * no-song text. The album count follows a dash only when positive, so 3 tracks and 0 albums
     * gives just the formatted song count.
     */
    public String getStrInfo(Context context) {
        if (strInfo == null) {
            StringBuilder s = new StringBuilder();
            if (numberTrack > 0) {
                s.append(FormatUtils.formatCount(context, numberTrack, R.string.format_number_song, R.string.format_number_songs));
            } else {
                s.append(context.getString(R.string.title_no_song));
            }

            if (numberAlbum > 0) {
                if (s.length() > 0)
                    s.append(" - ");
                s.append(FormatUtils.formatCount(context, numberAlbum, R.string.format_number_album, R.string.format_number_albums));
            }

            this.strInfo = s.toString();
        }
        return strInfo;
    }

    public Uri getUriArtWork() {
        // Only a positive id yields art: withAppendedId adds it as the last path segment of the
        // album art Uri, so id 12 gives that Uri ending in /12. Otherwise the result is null.
        if (firstAlbumId > 0) {
            return ContentUris.withAppendedId(AppConstants.albumArtUri, firstAlbumId);
        }
        return null;
    }

    public void increaseNumberTrack() {
        numberTrack += 1;
    }

    public void setFirstAlbumId(long firstAlbumId) {
        this.firstAlbumId = firstAlbumId;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setNumberAlbum(long numberAlbum) {
        this.numberAlbum = numberAlbum;
    }

    public void setNumberTrack(long numberTrack) {
        this.numberTrack = numberTrack;
    }

    @Override
    public String toString() {
        return "GroupModel{" +
                "folderPath='" + folderPath + '\'' +
                ", numberTrack=" + numberTrack +
                ", numberAlbum=" + numberAlbum +
                ", firstAlbumId=" + firstAlbumId +
                '}';
    }

    /**
     * Writes after the superclass data in the order folder, track count, first album, album count,
     * which the Parcel constructor must match. strInfo is not written and is rebuilt on demand.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.folderPath);
        dest.writeLong(this.numberTrack);
        dest.writeLong(this.firstAlbumId);
        dest.writeLong(this.numberAlbum);
    }

    protected GroupModel(Parcel in) {
        super(in);
        this.folderPath = in.readString();
        this.numberTrack = in.readLong();
        this.firstAlbumId = in.readLong();
        this.numberAlbum = in.readLong();
    }

    public static final Parcelable.Creator<GroupModel> CREATOR = new Parcelable.Creator<GroupModel>() {
        @Override
        public GroupModel createFromParcel(Parcel source) {
            return new GroupModel(source);
        }

        @Override
        public GroupModel[] newArray(int size) {
            return new GroupModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
