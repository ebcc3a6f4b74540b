/*
 * Shows PlaylistModel rows with a name, a track-count line and a menu button, using one row layout
 * plus an optional header view. Each bind attaches two click handlers: one reports to the menu
 * listener, the other to the base item listener. Both read their listener at click time, so the
 * listeners may be set after binding.
 */
package com.lorbetec.app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lorbetec.app.R;

import java.util.ArrayList;

import unnamed.BaseItemAdapter;
import unnamed.FormatUtils;
import unnamed.PlaylistModel;

public class PlaylistAdapter extends BaseItemAdapter<PlaylistModel> {

    private OnPlaylistMenuClickListener menuListener;

    public PlaylistAdapter(Context context, ArrayList<PlaylistModel> models, View emptyView) {
        super(context, models, emptyView);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final PlaylistModel item = items.get(position);
        PlaylistHolder playlistHolder = (PlaylistHolder) holder;
        playlistHolder.mTvName.setText(item.getName());

        // The sub-line is built from the track count together with both a singular and a plural
        // song format resource.
        String lineSub = FormatUtils.formatCount(context, item.getTrackCount(), R.string.format_number_song, R.string.format_number_songs);
        playlistHolder.mTvSubName.setText(lineSub);

        // Handlers are replaced on every bind, so a recycled row's menu and tap always report the
        // item now in it.
        playlistHolder.mImgMenu.setOnClickListener(v -> {
            if (menuListener != null) {
                menuListener.onMenuClick(v, item);
            }
        });
        playlistHolder.mLayoutRoot.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(item);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A single layout for every playlist row; the header row (-1) is the header view.
        if (viewType == -1) return new BaseViewHolder(headerView);
        // Normal rows get a PlaylistHolder, whose fields are all required bindings, so a missing
        // view fails here rather than later in binding.
        View view = inflater.inflate(R.layout.item_playlist, parent, false);
        return new PlaylistHolder(view);
    }

    public void setMenuListener(OnPlaylistMenuClickListener listener) {
        this.menuListener = listener;
    }

    public interface OnPlaylistMenuClickListener {

        void onMenuClick(View view, PlaylistModel item);
    }

    /**
     * Holds four required views; onBind aligns both text lines to the end edge.
     */
    public class PlaylistHolder extends BaseViewHolder {

        @BindView(R.id.tv_name)
        public AppCompatTextView mTvName;
        @BindView(R.id.tv_sub_name)
        public AppCompatTextView mTvSubName;
        @BindView(R.id.btn_menu)
        public AppCompatTextView mImgMenu;
        @BindView(R.id.layout_root)
        public View mLayoutRoot;

        PlaylistHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void onBind() {
            super.onBind();
            mTvName.setGravity(Gravity.END);
            mTvSubName.setGravity(Gravity.END);
        }
    }

}
