/*
 * Lists the tracks that MediaLibrary.getTracks returns for the current keyword, with an index bar.
 * createDataSource runs that query on the task runner and wraps the list in a result with code
 * 200. When onListLoaded reports allCached, it builds a section from the items, and the next
 * createAdapter hands that section to the TrackAdapter. The same load also copies the list into
 * the music store's cache under key 14 if that cache is empty, at most once per fragment instance.
 */
package com.lorbetec.app.fragment;

import android.view.View;

import com.lorbetec.app.R;
import com.lorbetec.app.adapter.TrackAdapter;
import com.lorbetec.app.model.SectionModel;
import com.lorbetec.app.model.TrackModel;
import com.lorbetec.app.ypylibs.model.DataResult;

import io.reactivex.Observable;

import java.util.ArrayList;

import unnamed.BaseItemAdapter;
import unnamed.MediaLibrary;

public class FragmentAllSong extends MusicListFragment<TrackModel> {
    /**
     * Built from the last allCached load; while it is null, createAdapter hides the index bar and
     * the preview.
     */
    private SectionModel section;
    /**
     * The section held by the live adapter; it is the one destroyed when a newer section replaces
     * it.
     */
    private SectionModel currentSection;
    /**
     * Set on the first cache write, so this instance never writes key 14 again, even if the cache
     * is emptied later.
     */
    private boolean cacheSaved;

    @Override
    public Observable<DataResult<TrackModel>> createDataSource() {
        return mainActivity.taskRunner.fromCallable(() -> {
            ArrayList<TrackModel> tracks = MediaLibrary.getTracks(mainActivity, false, keyword);
            DataResult<TrackModel> result = new DataResult<>(200);
            result.setItems(tracks);
            return result;
        });
    }


    @Override
    public void initData() {
        applyLayoutType(2);
        setupIndexBar(true);
    }

    @Override
    public BaseItemAdapter createAdapter(final ArrayList<com.lorbetec.app.model.TrackModel> tracks) {
        // Only one section is kept alive: an old one is destroyed before the adapter takes the
        // latest; one that is still the latest is kept.
        if (currentSection != null && currentSection != section) {
            currentSection.onDestroy();
            currentSection = null;
        }
        currentSection = section;
        TrackAdapter musicAdapter = new TrackAdapter(mainActivity, tracks, currentSection, null);
        musicAdapter.setListener(new TrackAdapter.OnTrackActionListener() {
            @Override
            public void onMenuClick(View view, TrackModel track) {
                mainActivity.showTrackOptions(track, true);
            }

            @Override
            public void onFavouriteChanged(TrackModel track, boolean favorite) {
                mainActivity.toggleFavorite(track, 8, favorite);
            }
        });
        musicAdapter.setOnItemClickListener(track -> mainActivity.playTrackList(tracks, track));
        // The index bar and preview show only once a section exists, which means only after at
        // least one allCached load.
        mRecyclerView.setIndexBarVisibility(section != null);
        mRecyclerView.setPreviewVisibility(section != null);
        return musicAdapter;
    }


    @Override
    public int getEmptyTitleRes() {
        return R.string.title_no_song;
    }

    @Override
    public void onListLoaded(ArrayList<TrackModel> items, int whatLoad, boolean allCached) {
        super.onListLoaded(items, whatLoad, allCached);
        // Partial loads leave both the section and the cache untouched.
        if (!allCached) return;
        section = mainActivity.musicStore.createSection(items);
        ArrayList<TrackModel> tracks = mainActivity.musicStore.getCachedList(14);
        // The cache is seeded only when it is empty and the new list has items. For example, 120
        // loaded tracks with nothing under key 14 are stored once; the clone keeps later adds and
        // removes on items out of the cached list.
        if ((tracks == null || tracks.size() == 0) && items != null && items.size() > 0) {
            if (!cacheSaved) {
                cacheSaved = true;
                //save cache.
                mainActivity.musicStore.putCachedList(14, (ArrayList<TrackModel>) items.clone());
            }
        }
    }
}
