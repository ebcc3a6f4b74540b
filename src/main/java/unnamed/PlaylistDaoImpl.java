/*
 * Maps PlaylistDao onto a RoomDatabase by hand. The constructor builds the insert, delete and
 * update adapters and the count statement once. Each write wraps its adapter or statement in a
 * transaction that commits only after setTransactionSuccessful is reached, so an exception makes
 * endTransaction roll the work back. Both queries hand their cursor to one shared mapper.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the playlist table, written as Room 2.1 generates it.
 */
public final class PlaylistDaoImpl implements PlaylistDao {
    private final RoomDatabase __db;

    private final androidx.room.EntityInsertionAdapter<PlaylistModel> __insertionAdapterOfPlaylistModel;

    private final androidx.room.EntityDeletionOrUpdateAdapter<PlaylistModel> __deletionAdapterOfPlaylistModel;

    private final androidx.room.EntityDeletionOrUpdateAdapter<PlaylistModel> __updateAdapterOfPlaylistModel;

    /**
     * Acquired and released around each call, so the count UPDATE is compiled once and then
     * reused.
     */
    private final androidx.room.SharedSQLiteStatement __preparedStmtOfUpdateTrackCount;

    public PlaylistDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPlaylistModel = new androidx.room.EntityInsertionAdapter<PlaylistModel>(__db) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so AUTOINCREMENT picks the new id.
                return "INSERT OR ABORT INTO `playlist`(`id`,`name`,`date_created`,`numTrack`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PlaylistModel value) {
                // With id 0, nullif leaves the choice of id to SQLite; a nonzero id is inserted as
                // given, and INSERT OR ABORT throws if that id already exists.
                stmt.bindLong(1, value.getId());
                // A null name is bound as SQL NULL instead of being passed to bindString.
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                stmt.bindLong(3, value.getDateCreated());
                stmt.bindLong(4, value.getTrackCount());
            }
        };
        this.__deletionAdapterOfPlaylistModel = new androidx.room.EntityDeletionOrUpdateAdapter<PlaylistModel>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `playlist` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PlaylistModel value) {
                // Only the id is bound, so the row is found by id whatever the model's other
                // fields hold.
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfPlaylistModel = new androidx.room.EntityDeletionOrUpdateAdapter<PlaylistModel>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `playlist` SET `id` = ?,`name` = ?,`date_created` = ?,`numTrack` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PlaylistModel value) {
                // Position 1 sets the id and position 5 matches it, both from getId, so the row
                // keeps its id; a model whose id has no row updates nothing.
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                stmt.bindLong(3, value.getDateCreated());
                stmt.bindLong(4, value.getTrackCount());
                stmt.bindLong(5, value.getId());
            }
        };
        this.__preparedStmtOfUpdateTrackCount = new androidx.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Both placeholders take the same playlist id: for a playlist with 3 link rows the
                // subquery yields 3, and that value is written into the playlist's own numTrack.
                final String _query = "UPDATE playlist SET numTrack = (SELECT COUNT(*) FROM playlist_track WHERE playlist_id = ?) WHERE id = ?";
                return _query;
            }
        };
    }

    @Override
    public long insert(PlaylistModel playlist) {
        __db.beginTransaction();
        try {
            // Returns the new row id, which PlaylistManager stores back on the model.
            long _result = __insertionAdapterOfPlaylistModel.insertAndReturnId(playlist);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int delete(PlaylistModel playlist) {
        int _total = 0;
        __db.beginTransaction();
        try {
            // handle returns the rows affected: 1 when a row had the id, 0 when none did.
            _total += __deletionAdapterOfPlaylistModel.handle(playlist);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int update(PlaylistModel playlist) {
        int _total = 0;
        __db.beginTransaction();
        try {
            _total += __updateAdapterOfPlaylistModel.handle(playlist);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateTrackCount(long playlistId) {
        // Acquired before the transaction and released in finally after it ends, so the statement
        // returns to the pool even when the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTrackCount.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, playlistId);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, playlistId);
            // The affected-row count is discarded; an id with no playlist row changes nothing.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateTrackCount.release(_stmt);
        }
    }

    @Override
    public List<PlaylistModel> getAll() {
        final String _sql = "SELECT * FROM playlist ORDER BY date_created";
        // Zero bind arguments; the pooled query is released in finally once the cursor is closed.
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            return __readPlaylists(_cursor);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<PlaylistModel> searchByName(String name) {
        // The name is used as the LIKE pattern exactly as given, so callers add any % wildcards;
        // SQLite LIKE ignores ASCII case, and a null name binds NULL, which matches no row.
        final String _sql = "SELECT * FROM playlist WHERE name LIKE ? ORDER BY date_created";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            return __readPlaylists(_cursor);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    private List<PlaylistModel> __readPlaylists(Cursor _cursor) {
        // Column indexes are looked up once per cursor; a missing column throws
        // IllegalArgumentException before any row is read.
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfDateCreated = _cursor.getColumnIndexOrThrow("date_created");
        final int _cursorIndexOfNumTrack = _cursor.getColumnIndexOrThrow("numTrack");
        final List<PlaylistModel> _result = new ArrayList<PlaylistModel>(_cursor.getCount());
        while (_cursor.moveToNext()) {
            final PlaylistModel _item;
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final long _tmpDateCreated;
            _tmpDateCreated = _cursor.getLong(_cursorIndexOfDateCreated);
            // The constructor takes only name and date; id and numTrack are filled in through
            // setters.
            _item = new PlaylistModel(_tmpName,_tmpDateCreated);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final int _tmpNumTrack;
            _tmpNumTrack = _cursor.getInt(_cursorIndexOfNumTrack);
            _item.setTrackCount(_tmpNumTrack);
            _result.add(_item);
        }
        // An empty cursor gives an empty list, not null.
        return _result;
    }
}
