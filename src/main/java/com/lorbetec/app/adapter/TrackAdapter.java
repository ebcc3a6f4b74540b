/*
 * Lists TrackModel rows with title, artist, artwork, a menu button and a like toggle, and acts as
 * a SectionIndexer for a section index. An optional SectionModel supplies the section headers and
 * their start positions. When it is present, each holder also moves its menu and divider in from
 * the end edge by a fixed margin. Menu and favourite events go to one OnTrackActionListener and
 * taps go to the base item listener; all of them read their listener at event time.
 */
package com.lorbetec.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lorbetec.app.R;
import com.lorbetec.app.model.SectionModel;
import com.lorbetec.app.model.TrackModel;
import com.lorbetec.app.ypylibs.imageloader.GlideImageLoader;
import com.like.LikeButton;
import com.like.OnLikeListener;

import java.util.ArrayList;

import unnamed.BaseItemAdapter;

public class TrackAdapter extends BaseItemAdapter<TrackModel> implements SectionIndexer {

    /**
     * Null when the adapter is built through the three-argument constructor; every use checks for
     * that.
     */
    private final SectionModel sectionModel;
    /**
     * Read once from size_img_small as whole pixels, and applied only when sectionModel is
     * present.
     */
    private final int marginEnd;
    private OnTrackActionListener listener;

    public TrackAdapter(Context context, ArrayList<TrackModel> items, View emptyView) {
        this(context, items, null, emptyView);
    }

    public TrackAdapter(Context context, ArrayList<TrackModel> items, SectionModel sectionModel, View emptyView) {
        super(context, items, emptyView);
        this.sectionModel = sectionModel;
        marginEnd = context.getResources().getDimensionPixelOffset(R.dimen.size_img_small);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final TrackModel item = items.get(position);
        TrackHolder trackHolder = (TrackHolder) holder;
        trackHolder.mTvName.setText(item.getName());

        String artist = item.getArtist();
        // Null, empty or "<unknown>" artists fall back to the unknown-artist string; the
        // comparison ignores case, so "<UNKNOWN>" matches too.
        if (!TextUtils.isEmpty(artist) && !artist.equalsIgnoreCase("<unknown>")) {
            trackHolder.mTvSubName.setText(artist);
        } else {
            trackHolder.mTvSubName.setText(R.string.title_unknown_artist);
        }

        // With no artwork Uri, the model's own default drawable is shown instead of the generic
        // music placeholder.
        final Uri uri = item.getUriArtWork();
        if (uri != null) {
            GlideImageLoader.displayImage(context, trackHolder.mImgView, uri, R.drawable.ic_rect_music_default);
        } else {
            GlideImageLoader.displayImage(context, trackHolder.mImgView, item.getResImgDefault());
        }

        trackHolder.mImgMenu.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMenuClick(v, item);
            }
        });

        // The liked state is taken from the model on every bind, so a recycled row shows its
        // current track's favourite flag.
        trackHolder.mBtnFav.setLiked(item.isFavorite());
        // This listener only reports the change; the model's favourite flag is not updated here,
        // so the listener's owner has to store it.
        trackHolder.mBtnFav.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                if (listener != null) {
                    listener.onFavouriteChanged(item, true);
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                if (listener != null) {
                    listener.onFavouriteChanged(item, false);
                }
            }
        });

        trackHolder.mLayoutRoot.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(item);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType -1 returns the single header view instead of inflating a track row.
        if (viewType == -1) return new BaseViewHolder(headerView);
        View view = inflater.inflate(R.layout.item_track, parent, false);
        return new TrackHolder(view);
    }

    public void setListener(OnTrackActionListener listener) {
        this.listener = listener;
    }

    @Override
    public String[] getSections() {
        // With no SectionModel, the section list is empty.
        if (sectionModel != null) {
            return sectionModel.getSectionHeader();
        }

        return new String[]{};
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Maps a section index to the adapter position where it starts. With header positions [0,
        // 14, 37], section 1 returns 14, while section 3 (past the end) returns 0, as does any
        // call made without section data.
        ArrayList<Integer> sectionPos = sectionModel != null ? sectionModel.getSectionHeaderPos() : null;
        if (sectionPos != null && sectionPos.size() > 0) {
            if (sectionIndex < sectionPos.size()) {
                return sectionPos.get(sectionIndex);
            }
        }

        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    public interface OnTrackActionListener {

        void onMenuClick(View view, TrackModel item);

        void onFavouriteChanged(TrackModel item, boolean like);
    }

    public class TrackHolder extends BaseViewHolder {

        @BindView(R.id.tv_name)
        public AppCompatTextView mTvName;
        @BindView(R.id.tv_sub_name)
        public AppCompatTextView mTvSubName;
        @BindView(R.id.img_view)
        public AppCompatImageView mImgView;
        @BindView(R.id.btn_menu)
        public AppCompatTextView mImgMenu;
        @BindView(R.id.btn_favourite)
        public LikeButton mBtnFav;
        @BindView(R.id.layout_root)
        public View mLayoutRoot;
        @BindView(R.id.layout_menu)
        public View mLayoutMenu;
        @BindView(R.id.divider)
        public View mDivider;

        /**
         * Margins change only when section data exists, moving the menu and divider in from the
         * end edge; both views must be children of a RelativeLayout for the casts to work.
         */
        TrackHolder(@NonNull View itemView) {
            super(itemView);
            if (sectionModel != null) {
                RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) mLayoutMenu.getLayoutParams();
                menuParams.setMarginEnd(marginEnd);
                mLayoutMenu.setLayoutParams(menuParams);

                RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) mDivider.getLayoutParams();
                dividerParams.setMarginEnd(marginEnd);
                mDivider.setLayoutParams(dividerParams);
            }
        }

        @Override
        public void onBind() {
            super.onBind();
            mTvName.setGravity(Gravity.END);
            mTvSubName.setGravity(Gravity.END);
        }
    }

}
