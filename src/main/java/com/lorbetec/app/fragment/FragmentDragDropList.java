/*
 * Shows the current playback queue as a reorderable list inside a parent FragmentDragDrop. Moves,
 * removals, menu taps, row taps and the back button are all forwarded to that parent, and each is
 * skipped when no parent is attached. The data source takes a snapshot of PlaybackManager's
 * playlist on the task runner. Every new adapter is hooked to one ItemTouchHelper, which is built
 * on the first adapter and later only pointed at the new one. After each adapter update, the list
 * scrolls to the current playback index.
 */
package com.lorbetec.app.fragment;

import android.text.Html;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.ItemTouchHelper;

import butterknife.BindView;

import com.lorbetec.app.R;
import com.lorbetec.app.adapter.TrackListPlayAdapter;
import com.lorbetec.app.model.TrackModel;
import com.lorbetec.app.ypylibs.model.DataResult;
import com.lorbetec.app.ypylibs.music.model.YPYMusicModel;

import io.reactivex.Observable;

import java.util.ArrayList;

import unnamed.BaseItemAdapter;
import unnamed.ItemTouchCallback;
import unnamed.PlaybackManager;

public class FragmentDragDropList extends MusicListFragment<TrackModel> {
    @BindView(R.id.btn_back)
    AppCompatTextView mBtnBack;

    /**
     * Created on the first createAdapter call and kept after that, so only one helper is ever
     * attached to mRecyclerView; later adapters are swapped into itemTouchCallback instead.
     */
    private ItemTouchHelper itemTouchHelper;
    private ItemTouchCallback itemTouchCallback;

    @Override
    public BaseItemAdapter createAdapter(ArrayList<TrackModel> items) {
        TrackListPlayAdapter adapter = new TrackListPlayAdapter(mainActivity, items);
        // Each callback looks up the parent when it fires, not when it is registered, and casts it
        // to FragmentDragDrop, so this fragment must be hosted by one; a detached fragment gets
        // null and the event is dropped.
        adapter.setPlayingTrackListener(new TrackListPlayAdapter.OnPlayingTrackListener() {
            @Override
            public void onMove(int from, int to) {
                FragmentDragDrop parentFragment = (FragmentDragDrop) getParentFragment();
                if (parentFragment != null) {
                    parentFragment.moveTrack(from, to);
                }
            }

            @Override
            public void onMenuClick(View view, TrackModel track) {
                FragmentDragDrop parentFragment = (FragmentDragDrop) getParentFragment();

                if (parentFragment != null) {
                    parentFragment.showTrackOptions(track);
                }
            }

            @Override
            public void onRemove(TrackModel track, int position) {
                FragmentDragDrop parentFragment = (FragmentDragDrop) getParentFragment();
                if (parentFragment != null) {
                    parentFragment.removeTrack(track, position);
                }
            }
        });

        // Starts a drag from a view inside the row, alongside the long-press drag turned on below;
        // the null check covers a request made while no helper exists.
        adapter.setDragStartListener(holder -> {
            if (itemTouchHelper != null) {
                itemTouchHelper.startDrag(holder);
            }
        });

        // On the first adapter, the callback and helper are built and attached to mRecyclerView,
        // so the list view must already exist by then; on later adapters, only the callback's
        // adapter is replaced, which avoids attaching a second helper.
        if (itemTouchHelper == null) {
            itemTouchCallback = new ItemTouchCallback(adapter);
            itemTouchCallback.setLongPressDragEnabled(true);
            itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
            itemTouchHelper.attachToRecyclerView(mRecyclerView);
        } else {
            itemTouchCallback.setAdapter(adapter);
        }

        // A row tap is passed to the parent, which decides whether the tapped track starts
        // playing.
        adapter.setOnItemClickListener((track) -> {
            FragmentDragDrop parentFragment = (FragmentDragDrop) getParentFragment();
            if (parentFragment != null) {
                parentFragment.playIfNotCurrent(track);
            }
        });
        return adapter;
    }

    @Override
    public Observable<DataResult<TrackModel>> createDataSource() {
        return mainActivity.taskRunner.fromCallable(() -> {
            ArrayList<YPYMusicModel> list = PlaybackManager.getInstance().getPlaylist();
            // Status 200 is set even when the playlist is null or empty; in that case setItems is
            // never called.
            DataResult<TrackModel> data = new DataResult<>(200);
            if (list != null && list.size() > 0) {
                //noinspection unchecked
                data.setItems((ArrayList<TrackModel>) list.clone());
            }
            return data;
        });
    }

    @Override
    public int getEmptyTitleRes() {
        return R.string.title_no_song;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_drag_drop_list_playing;
    }

    @Override
    public void initData() {
        // Same layout type 2 as the favourites and playlists lists.
        applyLayoutType(2);
        mBtnBack.setOnClickListener(v -> {
            FragmentDragDrop parentFragment = (FragmentDragDrop) getParentFragment();

            if (parentFragment != null) {
                parentFragment.handleBack();
            }
        });

    }

    @Override
    void onAdapterUpdated() {
        super.onAdapterUpdated();
        // post defers the scroll until the RecyclerView has handled the adapter change; with a
        // current index of 5, row 5 is scrolled into view.
        mRecyclerView.post(() -> mRecyclerView.scrollToPosition(PlaybackManager.getInstance().getCurrentIndex()));
    }

    @Override
    public void onFirstLoad() {
        try {
            // The icon string is HTML markup turned into styled text; if that fails, the error is
            // only printed and the button keeps its layout text.
            mBtnBack.setText(Html.fromHtml(mainActivity.getString(R.string.icon_chevron_right)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefreshStarted() {
        super.onRefreshStarted();
        // This reruns the scroll-to-current-track step on refresh once the load is requested and
        // the list view exists.
        if (isLoadRequested() && mRecyclerView != null) {
            onAdapterUpdated();
        }
    }
}
