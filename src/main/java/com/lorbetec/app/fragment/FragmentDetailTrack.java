/*
 * Shows the tracks that match one FilterTrackModel (artist, album, year, folder, genre, user
 * playlist or built-in playlist) below a header with artwork, a title, a count and a play-all
 * button. initData builds the header, and createAdapter puts it into the TrackAdapter.
 * createDataSource runs loadTracks on the task runner and wraps the list in a result with code
 * 200. After each adapter update the subtitle and the play-all button follow the item count, and
 * updateEmptyState hides the header when there are no items. The filter is saved under "ob_model"
 * and read back in restoreConfig, and the header shows its title and artwork only if the filter is
 * set when initData runs.
 */
package com.lorbetec.app.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorbetec.app.R;
import com.lorbetec.app.adapter.TrackAdapter;
import com.lorbetec.app.db.AppDatabase;
import com.lorbetec.app.model.FilterTrackModel;
import com.lorbetec.app.model.TrackModel;
import com.lorbetec.app.ypylibs.imageloader.GlideImageLoader;
import com.bumptech.glide.request.RequestOptions;
import com.lorbetec.app.ypylibs.model.AbstractModel;
import com.lorbetec.app.ypylibs.model.DataResult;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.AppDatabaseProvider;
import unnamed.BaseItemAdapter;
import unnamed.FormatUtils;
import unnamed.MediaLibrary;
import unnamed.PlayHistoryEntity;

public class FragmentDetailTrack extends MusicListFragment<TrackModel> {
    private FilterTrackModel filter;
    /**
     * One default option set shared by every header image load.
     */
    private RequestOptions imageOptions = new RequestOptions();
    /**
     * These header views are created in setupHeader; updateHeaderText uses them, so initData must
     * run before the first adapter update.
     */
    private View headerView;
    private AppCompatTextView subtitleView;
    private View playAllView;
    private Random random = new Random();

    /**
     * With a null filter the title and artwork stay as the layout defines them. Otherwise the
     * artwork is picked in this order: a URI image, then a resource image, then an icon drawn over
     * a background (both ids must be non-zero), and last the default square image.
     */
    private void setupHeader() {
        headerView = LayoutInflater.from(mainActivity).inflate(R.layout.item_header_track, null);
        AppCompatTextView nameView = headerView.findViewById(R.id.tv_header_name);
        subtitleView = headerView.findViewById(R.id.tv_header_sub_name);
        ImageView artworkView = headerView.findViewById(R.id.img_header_track);

        playAllView = headerView.findViewById(R.id.layout_ripple_play_all);
        playAllView.setOnClickListener(v -> playRandomTrack());

        if (filter != null) {
            nameView.setText(filter.getTitle());
            nameView.setSelected(true);
            // The subtitle starts empty; updateHeaderText fills it once the count is known.
            subtitleView.setText("");
            Uri artwork = filter.getImg();
            if (artwork != null) {
                GlideImageLoader.displayImage(mainActivity, artworkView, artwork, imageOptions, R.drawable.ic_circle_music_default);
            } else if (filter.getResImg() != 0) {
                GlideImageLoader.displayImage(mainActivity, artworkView, filter.getResImg(), imageOptions);
            } else if (filter.getResIconImg() != 0 && filter.getResBgImg() != 0) {
                artworkView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                artworkView.setImageResource(filter.getResIconImg());
                artworkView.setBackgroundResource(filter.getResBgImg());
            } else {
                GlideImageLoader.displayImage(mainActivity, artworkView, R.drawable.ic_rect_music_default, imageOptions);
            }
        }
    }

    /**
     * Plays the whole loaded list, starting at a random item. For example, with 5 items nextInt(5)
     * gives an index from 0 to 4. With no items it does nothing.
     */
    private void playRandomTrack() {
        if (items != null && items.size() > 0) {
            int randomIndex = random.nextInt(items.size());
            mainActivity.playTrackList(items, items.get(randomIndex));
        }
    }

    /**
     * With no items, both play-all and the subtitle are hidden. Otherwise the count is formatted
     * with singular and plural strings, and categoryId 12 switches to the ringtone wording.
     */
    private void updateHeaderText() {
        int total = items != null ? items.size() : 0;
        playAllView.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
        if (total > 0) {
            String subtitle;
            if (categoryId == 12) {
                subtitle = FormatUtils.formatCount(mainActivity, total, R.string.format_ringtone, R.string.format_ringtones);
            } else {
                subtitle = FormatUtils.formatCount(mainActivity, total, R.string.format_number_song, R.string.format_number_songs);
            }
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public BaseItemAdapter createAdapter(ArrayList<TrackModel> tracks) {
        // The header becomes the adapter's first row, which is why refreshItemAt shifts positions.
        TrackAdapter adapter = new TrackAdapter(mainActivity, tracks, headerView);
        adapter.setListener(new TrackAdapter.OnTrackActionListener() {
            @Override
            public void onMenuClick(View view, TrackModel track) {
                mainActivity.showTrackMenu(track, filter, false);
            }

            @Override
            public void onFavouriteChanged(TrackModel track, boolean favorite) {
                mainActivity.toggleFavorite(track, 8, favorite);
            }
        });
        // A tap plays the list this adapter was built with, starting at the tapped track.
        adapter.setOnItemClickListener(track -> mainActivity.playTrackList(tracks, track));
        return adapter;
    }

    /**
     * Uses exactly one source: the first filter field that is set, checked in the order artist id,
     * album id, year, folder path, genre id, then playlist id. For example, a filter with album id
     * 3 and genre id 7 loads album 3 only. A null filter, a source with no rows, or any exception
     * (which is printed) gives an empty list.
     */
    private ArrayList<TrackModel> loadTracks() {
        try {
            if (filter == null) {
                return new ArrayList<>();
            }
            if (filter.getArtistId() > 0) {
                return MediaLibrary.getTracksByArtist(mainActivity, filter.getArtistId(), keyword);
            } else if (filter.getAlbumId() > 0) {
                return MediaLibrary.getTracksByAlbum(mainActivity, filter.getAlbumId(), keyword);
            } else if (filter.getYear() > 0) {
                return MediaLibrary.getTracksByYear(mainActivity, filter.getYear(), keyword);
            } else if (!TextUtils.isEmpty(filter.getFolderPath())) {
                return MediaLibrary.searchTracks(mainActivity, filter.getFolderPath(), keyword);
            } else if (filter.getGenreId() > 0) {
                return MediaLibrary.getTracksByGenre(mainActivity, filter.getGenreId(), keyword);
            } else if (filter.getPlaylistId() != 0) {
                AppDatabase trackDB = AppDatabaseProvider.getInstance(mainActivity.getApplicationContext()).getDatabase();
                List<PlayHistoryEntity> entries = null;
                if (filter.getPlaylistId() > 0) {
                    // A non-empty keyword is wrapped in % on both sides, so "rock" becomes
                    // "%rock%".
                    if (!TextUtils.isEmpty(keyword)) {
                        entries = trackDB.playlistTrackDao().searchInPlaylist(filter.getPlaylistId(), "%" + keyword + "%");
                    } else {
                        entries = trackDB.playlistTrackDao().getTracksForPlaylist(filter.getPlaylistId());
                    }
                } else if (filter.getPlaylistId() == -14) {
                    entries = trackDB.trackDao().getMostPlayed(50);
                } else if (filter.getPlaylistId() == -16) {
                    entries = trackDB.trackDao().getRecentlyAdded(50);
                } else if (filter.getPlaylistId() == -15) {
                    entries = trackDB.trackDao().getRecentlyPlayed(50);
                }

                if (entries != null && entries.size() > 0) {
                    ArrayList tracks = new ArrayList<>();
                    ArrayList<TrackModel> favorites = mainActivity.musicStore.getCachedList(8);
                    if (favorites == null) {
                        mainActivity.musicStore.loadCachedList(mainActivity, 8);
                    }
                    // Entries whose conversion returns null are dropped. Each kept model is marked
                    // favorite by checking its id against the favorites list cached under key 8.
                    for (PlayHistoryEntity entry : entries) {
                        AbstractModel model = entry.toModel();
                        if (model != null) {
                            model.setFavorite(mainActivity.musicStore.containsId(favorites, model.getId()));
                            tracks.add(model);
                        }
                    }
                    return tracks;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList<>();
    }

    @Override
    public Observable<DataResult<TrackModel>> createDataSource() {
        return mainActivity.taskRunner.fromCallable(() -> {
            ArrayList<TrackModel> tracks = loadTracks();
            DataResult<TrackModel> dataResult = new DataResult<>(200);
            dataResult.setItems(tracks);
            return dataResult;
        });
    }

    @Override
    public int getEmptyTitleRes() {
        // Uses the same categoryId 12 test as the header subtitle, so the empty text also says
        // ringtones.
        if (categoryId == 12) {
            return R.string.title_no_ringtone;
        }
        return R.string.title_no_song;
    }

    @Override
    public void initData() {
        applyLayoutType(2);
        setupHeader();
    }

    @Override
    void updateEmptyState() {
        super.updateEmptyState();
        boolean hasItem = items != null && items.size() > 0;
        if (headerView != null) {
            if (adapter != null) {
                headerView.setVisibility(hasItem ? View.VISIBLE : View.INVISIBLE);
            } else {
                headerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    void onAdapterUpdated() {
        super.onAdapterUpdated();
        updateHeaderText();
    }

    @Override
    void replaceItem(TrackModel newItem, TrackModel oldItem) {
        super.replaceItem(newItem, oldItem);
        oldItem.setName(newItem.getName());
        oldItem.setArtist(newItem.getArtist());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //keep instance state.
        if (filter != null) {
            outState.putParcelable("ob_model", filter);
        }
    }

    /**
     * Matches only user playlists (positive ids) that this fragment shows; the built-in negative
     * ids never match.
     */
    public boolean isCurrentPlaylist(long playlistId) {
        if (filter == null) {
            return false;
        }
        return playlistId > 0 && filter.getPlaylistId() == playlistId;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (adapter == null) {
            refreshList();
        }
    }

    /**
     * The base receives the position plus one for the header row, e.g. item 0 arrives as 1.
     */
    @Override
    public void refreshItemAt(int position) {
        super.refreshItemAt(position + 1);
    }

    @Override
    public void restoreConfig(Bundle restored) {
        super.restoreConfig(restored);
        if (restored != null) {
            filter = restored.getParcelable("ob_model");
        }
    }
}
