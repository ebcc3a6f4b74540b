/*
 * Holds the settings a YPYFragment reads, such as its tag, container id, title, type, paging and
 * cache flags. Instances are built only through the nested Builder, or rebuilt from a Parcel when
 * the fragment's state is restored. The four factory methods preset different combinations of
 * flags, and the setters then adjust single fields. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order, because the Parcel format carries no field names.
 */
package com.lorbetec.app.ypylibs.fragment;

import android.os.Parcel;
import android.os.Parcelable;

public class YPYFragmentConfigModel implements Parcelable {

    private String fragmentTag;
    private int containerId;
    private String title;
    private int type;
    private boolean allowLoadMore;
    private boolean showWhenNoData;
    private boolean allowRefresh;
    private boolean tab;
    private int numberItemPerPage;
    private int maxPage;
    private boolean allowReadCache;
    private boolean offlineData;
    private boolean getFromCacheWhenNoData;
    private boolean alwaysUpdateWhenOnline;

    /**
     * Copies every builder field; there are no setters, so the model does not change after build.
     */
    private YPYFragmentConfigModel(Builder builder) {
        fragmentTag = builder.fragmentTag;
        containerId = builder.containerId;
        title = builder.title;
        type = builder.type;
        allowLoadMore = builder.allowLoadMore;
        showWhenNoData = builder.showWhenNoData;
        allowRefresh = builder.allowRefresh;
        tab = builder.tab;
        numberItemPerPage = builder.numberItemPerPage;
        maxPage = builder.maxPage;
        allowReadCache = builder.allowReadCache;
        offlineData = builder.offlineData;
        getFromCacheWhenNoData = builder.getFromCacheWhenNoData;
        alwaysUpdateWhenOnline = builder.alwaysUpdateWhenOnline;
    }


    /**
     * Parcelable needs this static CREATOR to rebuild instances through the Parcel constructor.
     */
    public static final Creator<YPYFragmentConfigModel> CREATOR = new Creator<YPYFragmentConfigModel>() {
        @Override
        public YPYFragmentConfigModel createFromParcel(Parcel in) {
            return new YPYFragmentConfigModel(in);
        }

        @Override
        public YPYFragmentConfigModel[] newArray(int size) {
            return new YPYFragmentConfigModel[size];
        }
    };

    public String getTitle() {
        return title;
    }


    public int getContainerId() {
        return containerId;
    }

    public String getFragmentTag() {
        return fragmentTag;
    }

    public int getType() {
        return type;
    }

    public boolean isAllowReadCache() {
        return allowReadCache;
    }

    public boolean isAllowRefresh() {
        return allowRefresh;
    }

    public boolean isAlwaysUpdateWhenOnline() {
        return alwaysUpdateWhenOnline;
    }

    public boolean isGetFromCacheWhenNoData() {
        return getFromCacheWhenNoData;
    }

    public boolean isOfflineData() {
        return offlineData;
    }

    public boolean isShowWhenNoData() {
        return showWhenNoData;
    }

    public boolean isTab() {
        return tab;
    }

    @Override
    public String toString() {
        // fragmentTag, containerId and title are left out of this text.
        return "YPYFragmentConfigModel{" +
                "type=" + type +
                ", isAllowLoadMore=" + allowLoadMore +
                ", isShowWhenNoData=" + showWhenNoData +
                ", isAllowRefresh=" + allowRefresh +
                ", isTab=" + tab +
                ", numberItemPerPage=" + numberItemPerPage +
                ", maxPage=" + maxPage +
                ", isAllowReadCache=" + allowReadCache +
                ", isOfflineData=" + offlineData +
                ", isGetFromCacheWhenNoData=" + getFromCacheWhenNoData +
                ", isAlwaysUpdateWhenOnline=" + alwaysUpdateWhenOnline +

                '}';
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is string, int, string, int, four boolean bytes, two ints, then four
        // boolean bytes; the Parcel constructor reads in exactly this order.
        dest.writeString(fragmentTag);
        dest.writeInt(containerId);
        dest.writeString(title);
        dest.writeInt(type);
        // Booleans are written as 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte(allowLoadMore ? (byte) 1 : 0);
        dest.writeByte(showWhenNoData ? (byte) 1 : 0);
        dest.writeByte(allowRefresh ? (byte) 1 : 0);
        dest.writeByte(tab ? (byte) 1 : 0);
        dest.writeInt(numberItemPerPage);
        dest.writeInt(maxPage);
        dest.writeByte(allowReadCache ? (byte) 1 : 0);
        dest.writeByte(offlineData ? (byte) 1 : 0);
        dest.writeByte(getFromCacheWhenNoData ? (byte) 1 : 0);
        dest.writeByte(alwaysUpdateWhenOnline ? (byte) 1 : 0);
    }

    public static class Builder {
        /**
         * -1 marks a model that was built without a type.
         */
        private int type = -1;
        private boolean allowLoadMore;
        private boolean showWhenNoData;
        /**
         * Defaults to true, so the two-argument constructor leaves refresh enabled.
         */
        private boolean allowRefresh = true;
        private boolean tab;
        private int numberItemPerPage;
        private int maxPage;
        private boolean allowReadCache;
        private boolean offlineData;
        private boolean getFromCacheWhenNoData;
        private boolean alwaysUpdateWhenOnline;
        private String fragmentTag;
        /**
         * No Builder method sets this, so models built here carry 0, and YPYFragment then looks up
         * the fragment by tag.
         */
        private int containerId;
        private String title;

        /**
         * Sets only the offline and tab flags; the cache flags, load-more and the paging sizes
         * stay false or 0.
         */
        private Builder(boolean offlineData, boolean tab) {
            this.offlineData = offlineData;
            this.tab = tab;
        }

        private Builder(boolean allowReadCache, boolean getFromCacheWhenNoData, boolean allowRefresh, boolean allowLoadMore, boolean tab) {
            this.allowReadCache = allowReadCache;
            this.getFromCacheWhenNoData = getFromCacheWhenNoData;
            this.allowRefresh = allowRefresh;
            this.tab = tab;
            this.allowLoadMore = allowLoadMore;
            // Only load-more models get paging limits, for example 10 pages of 20 items; otherwise
            // both stay 0.
            if (allowLoadMore) {
                maxPage = 10;
                numberItemPerPage = 20;
            }
        }

        public static Builder createPaged(int type) {
            // Reads cache, falls back to cache when there is no data, refreshes and loads more, so
            // it gets 10 pages of 20 items; not a tab.
            Builder builder = new Builder(true, true, true, true, false);
            builder.setType(type);

            return builder;
        }

        public static Builder createSimple(int type) {
            // Offline data, not a tab, with refresh on through the field default.
            Builder builder = new Builder(true, false);
            builder.setType(type);

            return builder;
        }

        public static Builder createBasic(int type) {
            // Same as createSimple, except that tab is true.
            Builder builder = new Builder(true, true);
            builder.setType(type);
            return builder;
        }

        public static Builder createTabbed(int type) {
            // Like createPaged but marked as a tab and without load-more, so maxPage and
            // numberItemPerPage stay 0.
            Builder builder = new Builder(true, true, true, false, true);
            builder.setType(type);
            return builder;
        }

        public YPYFragmentConfigModel build() {
            return new YPYFragmentConfigModel(this);
        }

        public Builder setAllowLoadMore(boolean allowLoadMore) {
            // Turning load-more on here leaves maxPage and numberItemPerPage unchanged, because
            // only the five-argument constructor fills them.
            this.allowLoadMore = allowLoadMore;
            return this;
        }

        public Builder setAllowRefresh(boolean allowRefresh) {
            this.allowRefresh = allowRefresh;
            return this;
        }

        public Builder setAlwaysUpdateWhenOnline(boolean alwaysUpdateWhenOnline) {
            this.alwaysUpdateWhenOnline = alwaysUpdateWhenOnline;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setFragmentTag(String fragmentTag) {
            this.fragmentTag = fragmentTag;
            return this;
        }

        public Builder setShowWhenNoData(boolean showWhenNoData) {
            this.showWhenNoData = showWhenNoData;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }
    }

    /**
     * Reads fields in the order writeToParcel writes them; any change to one side must be made to
     * the other as well.
     */
    protected YPYFragmentConfigModel(Parcel in) {
        fragmentTag = in.readString();
        containerId = in.readInt();
        title = in.readString();
        type = in.readInt();
        allowLoadMore = in.readByte() != 0;
        showWhenNoData = in.readByte() != 0;
        allowRefresh = in.readByte() != 0;
        tab = in.readByte() != 0;
        numberItemPerPage = in.readInt();
        maxPage = in.readInt();
        allowReadCache = in.readByte() != 0;
        offlineData = in.readByte() != 0;
        getFromCacheWhenNoData = in.readByte() != 0;
        alwaysUpdateWhenOnline = in.readByte() != 0;
    }
}
