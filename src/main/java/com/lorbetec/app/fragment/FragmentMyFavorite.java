/*
 * Shows favourite tracks with a menu button and a favourite toggle on each row. A row tap plays
 * the whole list, starting from the tapped track. createDataSource returns null, and onVisible
 * calls refreshList only while no adapter exists. A renamed track updates only the name held in
 * this list.
 */
package com.lorbetec.app.fragment;

import android.view.View;

import com.lorbetec.app.R;
import com.lorbetec.app.adapter.TrackAdapter;
import com.lorbetec.app.model.TrackModel;
import com.lorbetec.app.ypylibs.model.DataResult;

import io.reactivex.Observable;

import java.util.ArrayList;

import unnamed.BaseItemAdapter;

public class FragmentMyFavorite extends MusicListFragment<TrackModel> {
    @Override
    public BaseItemAdapter createAdapter(ArrayList<TrackModel> items) {
        TrackAdapter adapter = new TrackAdapter(mainActivity, items, null);
        adapter.setListener(new TrackAdapter.OnTrackActionListener() {
            @Override
            public void onMenuClick(View view, TrackModel track) {
                mainActivity.showTrackOptions(track, false);
            }

            @Override
            public void onFavouriteChanged(TrackModel track, boolean checked) {
                // 8 is the same list id FragmentPlaylists passes to musicStore.getCachedList when
                // marking favourites.
                mainActivity.toggleFavorite(track, 8, checked);
            }
        });
        adapter.setOnItemClickListener((track) -> {
            // items is the list handed to createAdapter, captured here, so playback uses that same
            // list object.
            mainActivity.playTrackList(items, track);
        });
        return adapter;
    }

    @Override
    public Observable<DataResult<TrackModel>> createDataSource() {
        return null;
    }

    @Override
    public int getEmptyTitleRes() {
        return R.string.title_no_song_favorite;
    }

    @Override
    public int getEmptySubInfoRes() {
        return R.string.info_empty_state_favorite;
    }

    @Override
    public void initData() {
        applyLayoutType(2);
    }

    /**
     * The favourites hold copies of the tracks: a renamed track's name is copied onto its copy.
     */
    @Override
    void replaceItem(TrackModel newItem, TrackModel oldItem) {
        // Only the name is copied; every other field of the stored copy is left as it was.
        oldItem.setName(newItem.getName());
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Refreshes only when no adapter has been created yet; later visits keep the list as it
        // is.
        if (adapter == null) {
            refreshList();
        }
    }
}
