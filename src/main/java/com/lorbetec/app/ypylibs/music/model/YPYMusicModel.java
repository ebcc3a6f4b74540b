package com.lorbetec.app.ypylibs.music.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.lorbetec.app.ypylibs.model.AbstractModel;

/**
 * A playable item: its duration in milliseconds (each subclass parcels it in its own order) and
 * what the player needs to play and show it.
 */
public abstract class YPYMusicModel extends AbstractModel {
    @SerializedName("duration")
    protected long duration;

    public YPYMusicModel(long id, String name, String image) {
        super(id, name, image);
    }

    protected YPYMusicModel(Parcel in) {
        super(in);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public abstract String getArtist();

    public abstract String getLinkToPlay(Context context);

    public abstract int getResImgDefault();

    public abstract String getShareStr(Context context);

    public abstract Uri getUriArtWork();

    public abstract YPYMusicModel cloneObject();

}
