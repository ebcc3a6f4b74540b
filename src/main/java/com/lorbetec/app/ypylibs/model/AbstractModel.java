/*
 * Holds the fields shared by every listed item. The @SerializedName keys let Gson map them to and
 * from JSON, and the Parcel constructor and writeToParcel carry them between components.
 * Subclasses call the Parcel constructor and add their own fields.
 */
package com.lorbetec.app.ypylibs.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Base of every listed item: an id, a display name, an optional image path and a favourite mark. Two models are
 * equal when they are of the same class and have the same id.
 */
public abstract class AbstractModel implements Parcelable {
    @SerializedName("id")
    protected long id;
    @SerializedName("name")
    protected String name;
    @SerializedName("image")
    protected String image;
    @SerializedName("favorite")
    protected boolean favorite;

    /**
     * favorite is not set here, so it starts false.
     */
    public AbstractModel(long id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    /**
     * Reads long, string, string, byte, in exactly the order writeToParcel writes them; anything
     * read after super(in) must match what follows in the parcel.
     */
    protected AbstractModel(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.image = in.readString();
        // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
        this.favorite = in.readByte() != 0;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeByte(this.favorite ? (byte) 1 : (byte) 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Comparing classes rather than using instanceof keeps two different subclasses with the
        // same id unequal.
        if (obj == null || obj.getClass() != getClass()) return false;
        return id == ((AbstractModel) obj).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits so equal ids give equal hashes, as equals needs; for
        // example id 1L << 32 hashes to 1.
        return (int) (id ^ (id >>> 32));
    }
}
