/*
 * Lists playlists from the app database beneath a header view built in initData. The header holds
 * three fixed history entries and a create-playlist entry. Each playlist's menu opens a bottom
 * sheet offering play all, rename and delete. Rename and delete go through PlaylistManager, whose
 * callbacks update or remove the row. Play all reads the playlist's tracks on the disk IO
 * executor, marks favourites against cached list 8, and starts playback back on the UI thread. The
 * header takes the first adapter row, so refreshItemAt shifts each position by one.
 */
package com.lorbetec.app.fragment;

import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.lorbetec.app.R;
import com.lorbetec.app.adapter.PlaylistAdapter;
import com.lorbetec.app.db.AppDatabase;
import com.lorbetec.app.model.TrackModel;
import com.lorbetec.app.ypylibs.model.AbstractModel;
import com.lorbetec.app.ypylibs.model.DataResult;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppDatabaseProvider;
import unnamed.AppExecutors;
import unnamed.BaseItemAdapter;
import unnamed.HeaderClickListener;
import unnamed.ItemCallback;
import unnamed.OptionsSheetBuilder;
import unnamed.OptionsSheetDialog;
import unnamed.PlayHistoryEntity;
import unnamed.PlaylistManager;
import unnamed.PlaylistModel;

public class FragmentPlaylists extends MusicListFragment<PlaylistModel> {

    private AppDatabase database;
    private PlaylistManager playlistManager;
    /**
     * The sheet that is currently open, kept so dismissOptions and onDestroy can close it; null
     * when none is open.
     */
    private OptionsSheetDialog optionsDialog;
    private LinearLayout headerView;

    private void addHeaders() {
        // Inflated without a parent; the view is handed to PlaylistAdapter in createAdapter, so
        // initData must run first.
        headerView = (LinearLayout) LayoutInflater.from(mainActivity).inflate(R.layout.item_header_playlist, null);
        LinearLayout hLayoutHistory = headerView.findViewById(R.id.layout_history_header);

        if (mainActivity.isRtl()) {
            ((TextView) headerView.findViewById(R.id.tv_history)).setGravity(Gravity.END);
            ((TextView) headerView.findViewById(R.id.tv_my_playlist)).setGravity(Gravity.END);
        }

        // The three history entries go into hLayoutHistory, and each passes its own id to
        // openFixedFragment: -14, -16 or -15.
        addHeaderItem(hLayoutHistory, R.color.color_most_played, R.string.title_most_played, R.drawable.ic_topchart_36dp, () -> {
            mainActivity.openFixedFragment(R.string.title_most_played, R.drawable.ic_topchart_36dp, R.drawable.circle_most_played, -14L);
        });

        addHeaderItem(hLayoutHistory, R.color.color_recent_added, R.string.title_recently_added, R.drawable.ic_recent_added_36dp, () -> {
            mainActivity.openFixedFragment(R.string.title_recently_added, R.drawable.ic_recent_added_36dp, R.drawable.circle_recently_added, -16L);
        });

        addHeaderItem(hLayoutHistory, R.color.color_recent_played, R.string.title_recently_played, R.drawable.ic_recent_played_36dp, () -> {
            mainActivity.openFixedFragment(R.string.title_recently_played, R.drawable.ic_recent_played_36dp, R.drawable.circle_recently_played, -15L);
        });

        // The create entry is added to headerView itself. A null model asks the manager for a new
        // playlist, and addItem appends whatever the callback returns.
        addHeaderItem(headerView, R.color.color_add, R.string.title_create_playlist, R.drawable.ic_added_36dp, () -> {
            editPlaylist(null, this::addItem);
        });
    }

    private void editPlaylist(PlaylistModel playlistModel, ItemCallback<PlaylistModel> callback) {
        // Before initData sets playlistManager, edit and delete requests are silently ignored.
        if (playlistManager != null) {
            playlistManager.edit(playlistModel, callback);
        }
    }

    private void deletePlaylist(PlaylistModel playlistModel, ItemCallback<PlaylistModel> callback) {
        if (playlistManager != null) {
            playlistManager.delete(playlistModel, callback);
        }
    }

    private void showPlaylistOptions(final PlaylistModel playlistModel) {
        if (mainActivity != null) {
            OptionsSheetBuilder builder = new OptionsSheetBuilder(mainActivity, R.style.AppTheme_BottomSheetDialog);
            builder.setMode(Menu.NONE);
            builder.setBackgroundColor(mainActivity.getResources().getColor(R.color.dialog_bg_color));
            builder.setItemTextColor(mainActivity.getResources().getColor(R.color.dialog_color_text));
            builder.setDividerBackground(R.drawable.dialog_divider);
            builder.expandOnStart(true);
            builder.setIconTintColor(getResources().getColor(R.color.dialog_color_accent));
            builder.setItemClickListener((menuItem) -> {
                // The ids -1, -9 and -2 must match the ones passed to builder.addItem below. Any
                // other id, such as a title or divider, does nothing.
                switch (menuItem.getItemId()) {
                    case -1:
                        editPlaylist(playlistModel, (item) -> {
                            // On rename, the toast is shown first; updateOrAddItem is then called
                            // with false, and replaceItem copies the name and count into the
                            // existing row.
                            mainActivity.showToast(R.string.info_save_all_done);
                            updateOrAddItem(item, false);
                        });
                        return;
                    case -9:
                        playAllTracks(playlistModel);
                        return;
                    case -2:
                        deletePlaylist(playlistModel, this::removeItem);
                        return;
                }
            });

            builder.addTitleItem(R.string.title_options);
            builder.addDividerItem();

            // Play all is offered only when the playlist has at least one track.
            if (playlistModel.getTrackCount() > 0) {
                builder.addItem(-9, R.string.title_play_all, mainActivity.getMenuIcon(R.drawable.ic_menu_play_24dp));
            }

            builder.addItem(-1, R.string.title_rename_playlist, mainActivity.getMenuIcon(R.drawable.ic_menu_edit_24dp));
            builder.addItem(-2, R.string.title_delete_playlist, mainActivity.getMenuIcon(R.drawable.ic_menu_delete_24dp));

            optionsDialog = builder.createDialog();
            // Cancelling the sheet, by back or by an outside tap, closes it and drops the
            // reference.
            optionsDialog.setOnCancelListener((di) -> {
                dismissOptions();
            });

            optionsDialog.show();
        }
    }

    private void playAllTracks(PlaylistModel playlistModel) {
        mainActivity.showProgressDialog();

        AppExecutors.getInstance().diskIO().execute(() -> {
            final ArrayList list = new ArrayList<>();
            try {
                List<PlayHistoryEntity> tracks = database.playlistTrackDao().getTracksForPlaylist(playlistModel.getId());

                if (tracks != null && tracks.size() > 0) {
                    ArrayList favourites = mainActivity.musicStore.getCachedList(8);

                    for (PlayHistoryEntity entity : tracks) {
                        AbstractModel trackModel = entity.toModel();
                        if (trackModel != null) {
                            // Each track's favourite flag is set by looking up its id in the
                            // cached favourites list 8.
                            trackModel.setFavorite(mainActivity.musicStore.containsId(favourites, trackModel.getId()));
                            list.add(trackModel);
                        }
                    }

                    tracks.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mainActivity.runOnUiThread(() -> {
                mainActivity.dismissProgressDialog();
                // With no tracks loaded, the dialog is closed and nothing plays.
                if (list.size() > 0) {
                    mainActivity.playTrackList(list, (TrackModel) list.get(0));
                }
            });
        });
    }

    private void addHeaderItem(LinearLayout container, int colorRes, int titleRes, int iconRes, HeaderClickListener listener) {
        View itemView = LayoutInflater.from(mainActivity).inflate(R.layout.item_header, container, false);
        AppCompatImageView imgIcon = itemView.findViewById(R.id.img_icon);
        AppCompatTextView tvTitle = itemView.findViewById(R.id.tv_name);
        RelativeLayout iconLayout = itemView.findViewById(R.id.layout_icon);

        // A colorRes of 0 keeps the layout's background; an iconRes of 0 keeps its image.
        if (colorRes != 0) {
            iconLayout.setBackgroundColor(mainActivity.getResources().getColor(colorRes));
        }

        // In right-to-left layouts, the indicator switches to a left-pointing chevron and the
        // title aligns to the end.
        if (mainActivity.isRtl()) {
            ((AppCompatTextView) itemView.findViewById(R.id.img_indicator)).setText(Html.fromHtml(mainActivity.getString(R.string.icon_chevron_left)));
            tvTitle.setGravity(Gravity.END);
        }

        tvTitle.setText(titleRes);
        if (iconRes != 0) {
            imgIcon.setImageResource(iconRes);
        }

        // Only the layout_action area responds to taps; a null listener makes the tap do nothing.
        itemView.findViewById(R.id.layout_action).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick();
            }
        });

        container.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void dismissOptions() {
        try {
            if (optionsDialog != null) {
                optionsDialog.dismiss();
                optionsDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The sheet is closed before the fragment is torn down, so it does not outlive the
        // fragment.
        dismissOptions();
        super.onDestroy();
    }

    // Shift by one for the header row at the top of the list.
    @Override
    public void refreshItemAt(int position) {
        super.refreshItemAt(position + 1);
    }

    @Override
    void replaceItem(PlaylistModel item, PlaylistModel dataItem) {
        // Only the name and track count are copied; the instance already in the list stays.
        dataItem.setName(item.getName());
        dataItem.setTrackCount(item.getTrackCount());
    }

    /**
     * count is a change, not a total: a playlist holding 5 tracks with count -2 ends at 3. Only
     * the first playlist matching the id is updated. Errors are printed and swallowed.
     */
    public void updateSongCount(long id, int count) {
        try {
            if (mainActivity != null && adapter != null && items != null && items.size() > 0) {
                for (PlaylistModel model : items) {
                    if (model.getId() == id) {
                        model.setTrackCount(model.getTrackCount() + count);
                        // refreshItemAt adds 1 for the header, so the playlist at index 0
                        // refreshes adapter row 1.
                        refreshItemAt(items.indexOf(model));
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public BaseItemAdapter createAdapter(ArrayList<PlaylistModel> items) {
        PlaylistAdapter adapter = new PlaylistAdapter(mainActivity, items, headerView);
        adapter.setOnItemClickListener((PlaylistModel playlist) -> {
            mainActivity.openPlaylist(playlist);
        });

        adapter.setMenuListener((menuView, playlist) -> {
            showPlaylistOptions(playlist);
        });

        return adapter;
    }

    @Override
    public Observable<DataResult<PlaylistModel>> createDataSource() {
        return mainActivity.taskRunner.fromCallable(() -> {
            if (database != null) {
                // A non-empty keyword is wrapped in % wildcards, so "rock" becomes "%rock%".
                // Either DAO result is cast to ArrayList, which assumes the DAO returns one.
                ArrayList<PlaylistModel> playlistEntities = !TextUtils.isEmpty(keyword) ? (ArrayList<PlaylistModel>) database.playlistDao().searchByName("%" + keyword + "%") : (ArrayList<PlaylistModel>) database.playlistDao().getAll();
                DataResult<PlaylistModel> data = new DataResult<>(200);
                data.setItems(playlistEntities);
                return data;
            }
            // Before initData sets database, the callable returns null instead of a DataResult.
            return null;
        });
    }

    @Override
    public void initData() {
        applyLayoutType(2);
        // database and playlistManager must be set before addHeaders, and headerView must exist
        // before createAdapter passes it to the adapter.
        database = AppDatabaseProvider.getInstance(mainActivity.getApplicationContext()).getDatabase();
        playlistManager = mainActivity.playlistManager;
        addHeaders();
    }
}
