/*
 * Shows a reorderable list of TrackModel rows and marks the track PlaybackManager reports as
 * current with an equalizer that animates only while playback runs. A drag starts when a row's
 * handle is touched, which is reported to a DragStartListener. The moves and swipe dismissals that
 * follow arrive through the ItemTouchAdapter methods, which edit the shared items list, notify the
 * RecyclerView and then tell the OnPlayingTrackListener. isLongPressDragEnabled reports false,
 * leaving the handle as the drag trigger.
 */
package com.lorbetec.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lorbetec.app.R;
import com.lorbetec.app.model.TrackModel;
import com.elvelix.widget.EqualizerView;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.BaseItemAdapter;
import unnamed.DragStartListener;
import unnamed.ItemTouchAdapter;
import unnamed.ItemTouchViewHolder;
import unnamed.PlaybackManager;

public class TrackListPlayAdapter extends BaseItemAdapter<TrackModel> implements ItemTouchAdapter {

    private DragStartListener dragStartListener;
    private OnPlayingTrackListener listener;

    public TrackListPlayAdapter(Context context, ArrayList<TrackModel> models) {
        super(context, models, null);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final TrackModel item = items.get(position);
        TrackHolder trackHolder = (TrackHolder) holder;
        trackHolder.mTvName.setText(item.getName());

        final String artist = item.getArtist();
        if (!TextUtils.isEmpty(artist) && !artist.equalsIgnoreCase("<unknown>")) {
            trackHolder.mTvSubName.setText(artist);
        } else {
            trackHolder.mTvSubName.setText(R.string.title_unknown_artist);
        }

        // Current and playing state are read from the PlaybackManager singleton at bind time, so a
        // row's equalizer only changes when the row is bound again.
        final boolean isCurrent = PlaybackManager.getInstance().isCurrent(item.getId());
        // Rows that are not current use GONE, so a recycled row never keeps the previous track's
        // equalizer.
        trackHolder.mEqualizerView.setVisibility(isCurrent ? View.VISIBLE : View.GONE);
        if (isCurrent) {
            if (PlaybackManager.getInstance().isPlaying()) {
                trackHolder.mEqualizerView.animateBars();
            } else {
                trackHolder.mEqualizerView.stopBars();
            }
        }

        // Fires on the first finger-down on the handle and passes the holder this lambda captured,
        // which is the row to drag; returning false leaves the touch to other handlers.
        trackHolder.mBtnDragDrop.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (dragStartListener != null) {
                    dragStartListener.onStartDrag(holder);
                }
            }
            return false;
        });

        trackHolder.mImgMenu.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMenuClick(v, item);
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
        View view = inflater.inflate(R.layout.item_playing_track, parent, false);
        return new TrackHolder(view);
    }

    @Override
    public void onItemDismiss(int position) {
        try {
            if (items != null && items.size() > 0) {
                if (position >= 0 && position < items.size()) {
                    TrackModel item = items.remove(position);
                    notifyItemRemoved(position);
                    if (listener != null) {
                        listener.onRemove(item, position);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        try {
            if (items != null && items.size() > 0) {
                Collections.swap(items, fromPosition, toPosition);
                notifyItemMoved(fromPosition, toPosition);
                if (listener != null) {
                    listener.onMove(fromPosition, toPosition);
                }
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean canDropOver(int fromPosition, int toPosition) {
        return true;
    }

    public void setDragStartListener(DragStartListener dragStartListener) {
        this.dragStartListener = dragStartListener;
    }

    public void setPlayingTrackListener(OnPlayingTrackListener playingTrackListener) {
        this.listener = playingTrackListener;
    }

    public interface OnPlayingTrackListener {

        void onMenuClick(View view, TrackModel item);

        void onRemove(TrackModel item, int position);

        void onMove(int fromPosition, int toPosition);
    }

    /**
     * The touch-helper holder callbacks are empty, so selecting or releasing a row leaves its look
     * unchanged.
     */
    public class TrackHolder extends BaseViewHolder implements ItemTouchViewHolder {

        @BindView(R.id.tv_name)
        public AppCompatTextView mTvName;
        @BindView(R.id.tv_sub_name)
        public AppCompatTextView mTvSubName;
        @BindView(R.id.btn_drag_drop)
        public AppCompatTextView mBtnDragDrop;
        @BindView(R.id.btn_menu)
        public AppCompatTextView mImgMenu;
        @BindView(R.id.song_equalizer)
        public EqualizerView mEqualizerView;
        @BindView(R.id.layout_root)
        public View mLayoutRoot;

        TrackHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void onBind() {
            super.onBind();
            mTvName.setGravity(Gravity.END);
            mTvSubName.setGravity(Gravity.END);
        }

        @Override
        public void onItemSelected() {}

        @Override
        public void onItemClear() {}
    }

}
