package unnamed;

import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorbetec.app.MusicMainActivity;
import com.lorbetec.app.R;
import com.lorbetec.app.db.AppDatabase;
import com.lorbetec.app.model.TrackModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlist actions of the playlists tab and the track menu. Dialogs run on the UI thread, the
 * database work on the disk executor, and each callback gets its result back on the UI thread.
 * The playlist's numTrack follows every add and remove.
 */
public class PlaylistManager {
    private final MusicMainActivity activity;
    private MaterialDialog dialog;

    public PlaylistManager(MusicMainActivity activity) {
        this.activity = activity;
    }

    private AppDatabase database() {
        return AppDatabaseProvider.getInstance(activity.getApplicationContext()).getDatabase();
    }

    /**
     * Creates a playlist (playlistModel null) or renames one through a name dialog. An empty name
     * is refused with a toast.
     */
    public void edit(final PlaylistModel playlistModel, final ItemCallback<PlaylistModel> callback) {
        MaterialDialog.Builder builder = activity.createBasicDialog(playlistModel == null ? R.string.title_create_playlist
                : R.string.title_rename_playlist, R.string.title_save, R.string.title_cancel);
        builder.input("", playlistModel != null ? playlistModel.getName() : "", true, (materialDialog, input) -> {
            final String name = input.toString().trim();
            if (TextUtils.isEmpty(name)) {
                activity.showToast(R.string.info_empty);
                return;
            }
            AppExecutors.getInstance().diskIO().execute(() -> {
                final PlaylistModel result = playlistModel != null ? playlistModel : new PlaylistModel(name, System.currentTimeMillis());
                try {
                    if (playlistModel == null) {
                        result.setId(database().playlistDao().insert(result));
                    } else {
                        result.setName(name);
                        database().playlistDao().update(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                activity.runOnUiThread(() -> callback.onResult(result));
            });
        });
        dialog = builder.show();
    }

    /**
     * Deletes a playlist and its track links after a confirmation.
     */
    public void delete(final PlaylistModel playlistModel, final ItemCallback<PlaylistModel> callback) {
        String message = String.format(activity.getString(R.string.format_delete_playlist), playlistModel.getName());
        dialog = activity.createFullDialog(-1, R.string.title_confirm, R.string.title_delete, R.string.title_cancel, message,
                () -> AppExecutors.getInstance().diskIO().execute(() -> {
                    try {
                        // playlist_track rows go first: the foreign key blocks deleting a
                        // playlist that they still reference.
                        database().playlistTrackDao().deleteByPlaylistId(playlistModel.getId());
                        database().playlistDao().delete(playlistModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    activity.runOnUiThread(() -> callback.onResult(playlistModel));
                }), null).show();
    }

    /**
     * Lets the user choose a playlist for the track, or create one for it; the callback gets the
     * playlist with its new count.
     */
    public void addToPlaylist(final TrackModel trackModel, final ItemCallback<PlaylistModel> callback) {
        AppExecutors.getInstance().diskIO().execute(() -> {
            final List<PlaylistModel> playlists = database().playlistDao().getAll();
            final ArrayList<String> names = new ArrayList<>();
            for (PlaylistModel playlist : playlists) {
                names.add(playlist.getName());
            }
            activity.runOnUiThread(() -> {
                MaterialDialog.Builder builder = activity.createBasicDialog(R.string.title_add_playlist,
                        R.string.title_create_playlist, R.string.title_cancel);
                builder.items(names);
                builder.itemsCallback((materialDialog, view, position, text) ->
                        addTrack(playlists.get(position), trackModel, callback));
                builder.onPositive((materialDialog, action) ->
                        edit(null, playlist -> addTrack(playlist, trackModel, callback)));
                dialog = builder.show();
            });
        });
    }

    private void addTrack(final PlaylistModel playlistModel, final TrackModel trackModel, final ItemCallback<PlaylistModel> callback) {
        AppExecutors.getInstance().diskIO().execute(() -> {
            try {
                AppDatabase database = database();
                if (database.playlistTrackDao().findPlaylistTrack(playlistModel.getId(), trackModel.getId()).size() > 0) {
                    return;
                }
                // The link needs the track's row; a track that was never played gets one with no
                // play.
                if (database.trackDao().getTracksById(trackModel.getId()).size() == 0) {
                    PlayHistoryEntity entity = trackModel.createPlayHistoryEntity();
                    entity.setPlayCount(0);
                    entity.setDateModified(0);
                    database.trackDao().insertTrack(entity);
                }
                PlaylistTrack playlistTrack = new PlaylistTrack(playlistModel.getId(), trackModel.getId());
                playlistTrack.setCreatedDate(System.currentTimeMillis());
                database.playlistTrackDao().insert(playlistTrack);
                database.playlistDao().updateTrackCount(playlistModel.getId());
                playlistModel.setTrackCount(playlistModel.getTrackCount() + 1);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            activity.runOnUiThread(() -> {
                activity.showToast(R.string.info_added_success);
                callback.onResult(playlistModel);
            });
        });
    }

    /**
     * Takes a track out of one playlist; the callback tells whether it was there.
     */
    public void removeFromPlaylist(final long playlistId, final long trackId, final ItemCallback<Boolean> callback) {
        AppExecutors.getInstance().diskIO().execute(() -> {
            boolean removed = false;
            try {
                removed = database().playlistTrackDao().deleteFromPlaylist(playlistId, trackId) > 0;
                database().playlistDao().updateTrackCount(playlistId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final boolean isRemoved = removed;
            activity.runOnUiThread(() -> callback.onResult(isRemoved));
        });
    }

    /**
     * Writes a renamed track's name to its row. Called on the disk executor; true when the track
     * had a row.
     */
    public boolean updateTrackInPlaylists(TrackModel trackModel) {
        List<PlayHistoryEntity> tracks = database().trackDao().getTracksById(trackModel.getId());
        if (tracks.size() > 0) {
            PlayHistoryEntity entity = tracks.get(0);
            entity.setName(trackModel.getName());
            return database().trackDao().updateTrack(entity) > 0;
        }
        return false;
    }

    /**
     * Takes a deleted track out of every playlist and out of the track table. Called on the disk
     * executor.
     */
    public void removeTrackFromPlaylists(long trackId) {
        AppDatabase database = database();
        database.playlistTrackDao().deleteByTrackId(trackId);
        for (PlaylistModel playlist : database.playlistDao().getAll()) {
            database.playlistDao().updateTrackCount(playlist.getId());
        }
        database.trackDao().deleteTrackById(trackId);
    }

    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
