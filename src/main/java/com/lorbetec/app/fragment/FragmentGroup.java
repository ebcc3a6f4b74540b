/*
 * Lists library groups picked by categoryId: artists, albums, albums of one artist, years, genres
 * or folders. The matching MediaLibrary query runs on the task runner with the current keyword.
 * Row taps and menu taps hand the group and its category to mainActivity. The empty-state title
 * and the layout also depend on categoryId, and modelId is carried across saved state under
 * "ob_model".
 */
package com.lorbetec.app.fragment;

import android.os.Bundle;

import com.lorbetec.app.R;
import com.lorbetec.app.adapter.GroupAdapter;
import com.lorbetec.app.model.GroupModel;
import com.lorbetec.app.ypylibs.model.DataResult;

import io.reactivex.Observable;

import java.util.ArrayList;

import unnamed.BaseItemAdapter;
import unnamed.MediaLibrary;

public class FragmentGroup extends MusicListFragment<GroupModel> {

    /**
     * Read only by category 17, where it is passed as the artist filter for the album query; it is
     * restored in restoreConfig.
     */
    private long modelId;

    /**
     * Any category not listed here returns null, and createDataSource passes that null to setItems
     * unchanged.
     */
    private ArrayList<GroupModel> queryModels() {
        if (categoryId == 3) {
            return MediaLibrary.getArtists(mainActivity, keyword);
        } else if (categoryId == 2) {
            return MediaLibrary.getAlbums(mainActivity, keyword);
        } else if (categoryId == 17) {
            return MediaLibrary.getAlbumsByArtist(mainActivity, keyword, modelId);
        } else if (categoryId == 5) {
            return MediaLibrary.getYears(mainActivity, keyword);
        } else if (categoryId == 4) {
            return MediaLibrary.getGenres(mainActivity, keyword);
        } else if (categoryId == 6) {
            // Folders are derived from the list musicStore caches under 14, filtered by keyword.
            ArrayList list = mainActivity.musicStore.getCachedList(14);
            return MediaLibrary.getFolders(mainActivity, list, keyword);
        }
        return null;
    }

    @Override
    public BaseItemAdapter createAdapter(ArrayList<GroupModel> items) {
        // The folder category always passes 0 and keeps the layout's image height; the others get
        // square images of the column width.
        GroupAdapter adapter = new GroupAdapter(mainActivity, items, categoryId, (categoryId == 6) ? 0 : columnWidth);
        adapter.setOnItemClickListener((GroupModel item) -> {
            mainActivity.openGroupList(categoryId, item);
        });

        adapter.setMenuListener((menuView, item) -> {
            mainActivity.showGroupMenu(item, categoryId);
        });

        return adapter;
    }

    @Override
    public Observable<DataResult<GroupModel>> createDataSource() {
        return mainActivity.taskRunner.fromCallable(() -> {
            ArrayList<GroupModel> groupModels = queryModels();
            DataResult<GroupModel> data = new DataResult<>(200);
            data.setItems(groupModels);
            return data;
        });
    }

    @Override
    public int getEmptyTitleRes() {
        if (categoryId == 3) {
            return R.string.title_no_artist;
        } else if (categoryId == 2 || categoryId == 17) {
            return R.string.title_no_album;
        } else if (categoryId == 5) {
            // Years reuse the album empty-state title.
            return R.string.title_no_album;
        } else if (categoryId == 4) {
            return R.string.title_no_genre;
        } else if (categoryId == 6) {
            return R.string.title_no_folder;
        }
        return super.getEmptyTitleRes();
    }

    @Override
    public void initData() {
        if (categoryId == 5) {
            // Years call setupLayout(3, 3, false) directly rather than go through applyLayoutType.
            setupLayout(3, 3, false);
        } else if (categoryId == 6) {
            applyLayoutType(2);
        } else {
            applyLayoutType(3);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in restoreConfig.
        outState.putLong("ob_model", modelId);
    }

    @Override
    public void restoreConfig(Bundle savedInstanceState) {
        super.restoreConfig(savedInstanceState);

        // A null bundle, as on a first start, leaves modelId at its default of 0.
        if (savedInstanceState != null) {
            modelId = savedInstanceState.getLong("ob_model");
        }
    }
}
