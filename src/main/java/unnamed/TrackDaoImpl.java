/*
 * Reads and writes PlayHistoryEntity rows of the track table through a RoomDatabase. Each write
 * runs inside a beginTransaction, setTransactionSuccessful, endTransaction bracket, so a statement
 * that throws ends the transaction without the success mark. Insert and update go through adapters
 * that share __bindTrack, which keeps parameters 1 to 12 in the same column order for both. Delete
 * and the play-count bump use shared statements that are acquired before the transaction and
 * released in finally. Every read goes through __queryTracks, which binds one long argument and
 * builds one entity per cursor row.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the track table, written as Room 2.1 generates it.
 */
public final class TrackDaoImpl implements TrackDao {
    /**
     * The database that every adapter, shared statement and query here is compiled against and run
     * on.
     */
    private final RoomDatabase __db;

    /**
     * Runs INSERT OR ABORT. A row whose id already exists makes the statement fail with a
     * constraint error instead of replacing the row, so insertTrack throws before it marks the
     * transaction successful.
     */
    private final androidx.room.EntityInsertionAdapter<PlayHistoryEntity> __insertionAdapterOfPlayHistoryEntity;

    /**
     * Binds 13 parameters: the 12 columns of __bindTrack, then the id again for the WHERE clause.
     */
    private final androidx.room.EntityDeletionOrUpdateAdapter<PlayHistoryEntity> __updateAdapterOfPlayHistoryEntity;

    /**
     * Shared statements are compiled once and reused. Each call must pair acquire with release so
     * the next caller can take the statement.
     */
    private final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteTrackById;

    private final androidx.room.SharedSQLiteStatement __preparedStmtOfUpdatePlayedTime;

    public TrackDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPlayHistoryEntity = new androidx.room.EntityInsertionAdapter<PlayHistoryEntity>(__db) {
            @Override
            public String createQuery() {
                // The column list order must match the indexes in __bindTrack. The is_added
                // column, at position 11, is filled from getType.
                return "INSERT OR ABORT INTO `track`(`id`,`name`,`path`,`artist`,`artist_id`,`album`,`album_id`,`year`,`mime`,`lt_count`,`is_added`,`date_modified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PlayHistoryEntity value) {
                __bindTrack(stmt, value);
            }
        };
        this.__updateAdapterOfPlayHistoryEntity = new androidx.room.EntityDeletionOrUpdateAdapter<PlayHistoryEntity>(__db) {
            @Override
            public String createQuery() {
                // The SET list also rewrites id, with the same value that parameter 13 matches, so
                // the row keeps its key.
                return "UPDATE OR ABORT `track` SET `id` = ?,`name` = ?,`path` = ?,`artist` = ?,`artist_id` = ?,`album` = ?,`album_id` = ?,`year` = ?,`mime` = ?,`lt_count` = ?,`is_added` = ?,`date_modified` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PlayHistoryEntity value) {
                __bindTrack(stmt, value);
                // For an entity with id 7, parameters 1 and 13 both get 7, so only row 7 changes.
                // If no row 7 exists, nothing changes.
                stmt.bindLong(13, value.getId());
            }
        };
        this.__preparedStmtOfDeleteTrackById = new androidx.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM track WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdatePlayedTime = new androidx.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The count is raised in SQL rather than read and written back from Java, so the
                // caller passes only the time. A row with lt_count 3 ends at 4.
                final String _query = "UPDATE track SET date_modified = ?, lt_count = lt_count + 1 WHERE id = ?";
                return _query;
            }
        };
    }

    /**
     * Positions 2, 3, 4, 6 and 9 go through __bindString so a null text field becomes SQL NULL.
     * The other positions are bound as longs.
     */
    private static void __bindTrack(SupportSQLiteStatement stmt, PlayHistoryEntity value) {
        stmt.bindLong(1, value.getId());
        __bindString(stmt, 2, value.getName());
        __bindString(stmt, 3, value.getPath());
        __bindString(stmt, 4, value.getArtist());
        stmt.bindLong(5, value.getArtistId());
        __bindString(stmt, 6, value.getAlbum());
        stmt.bindLong(7, value.getAlbumId());
        stmt.bindLong(8, value.getYear());
        __bindString(stmt, 9, value.getMimeType());
        stmt.bindLong(10, value.getPlayCount());
        stmt.bindLong(11, value.getType());
        stmt.bindLong(12, value.getDateModified());
    }

    /**
     * SQLite's bindString does not accept null, so a null value is sent as SQL NULL instead.
     */
    private static void __bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public void insertTrack(PlayHistoryEntity history) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfPlayHistoryEntity.insert(history);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int updateTrack(PlayHistoryEntity history) {
        // handle returns the number of rows the UPDATE changed: 0 when no row has the entity's id,
        // 1 when one does.
        int _total = 0;
        __db.beginTransaction();
        try {
            _total += __updateAdapterOfPlayHistoryEntity.handle(history);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteTrackById(long trackid) {
        // The statement is acquired outside the try, so release happens only for a statement that
        // was actually taken.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTrackById.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, trackid);
            // A missing id deletes 0 rows without an error. The count is not returned.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteTrackById.release(_stmt);
        }
    }

    @Override
    public void updatePlayedTime(long id, long time) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePlayedTime.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // The query text puts date_modified first and id second, so time is bound to 1 and id
            // to 2.
            _stmt.bindLong(_argIndex, time);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, id);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdatePlayedTime.release(_stmt);
        }
    }

    @Override
    public List<PlayHistoryEntity> getMostPlayed(int limit) {
        // Tracks never played (count 0) are left out. Equal counts are ordered by the newest
        // date_modified. In SQLite a negative LIMIT means no limit.
        return __queryTracks("SELECT * FROM track WHERE lt_count > 0 ORDER BY lt_count DESC, date_modified DESC LIMIT ?", limit);
    }

    @Override
    public List<PlayHistoryEntity> getRecentlyAdded(int limit) {
        // A track is added when it goes into a playlist; the latest of its playlist_track rows
        // counts.
        return __queryTracks("SELECT track.* FROM track INNER JOIN playlist_track ON track.id=playlist_track.track_id GROUP BY track.id ORDER BY MAX(playlist_track.created_date) DESC LIMIT ?", limit);
    }

    @Override
    public List<PlayHistoryEntity> getRecentlyPlayed(int limit) {
        // Only tracks with a play count above 0 are listed, so a track whose date_modified changed
        // by other means but was never played does not appear.
        return __queryTracks("SELECT * FROM track WHERE lt_count > 0 ORDER BY date_modified DESC LIMIT ?", limit);
    }

    @Override
    public List<PlayHistoryEntity> getTracksById(long id) {
        // Gives an empty list when no row has this id, and at most one row if id is the table's
        // key.
        return __queryTracks("SELECT * FROM track WHERE id = ?", id);
    }

    /**
     * The 1 passed to acquire is the number of bound arguments, which is why every query here has
     * exactly one "?". Columns are looked up by name, so a query must return all twelve track
     * columns or getColumnIndexOrThrow throws; track.* in getRecentlyAdded provides them.
     */
    private List<PlayHistoryEntity> __queryTracks(String _sql, long arg) {
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, arg);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            final int _cursorIndexOfArtist = _cursor.getColumnIndexOrThrow("artist");
            final int _cursorIndexOfArtistId = _cursor.getColumnIndexOrThrow("artist_id");
            final int _cursorIndexOfAlbum = _cursor.getColumnIndexOrThrow("album");
            final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("album_id");
            final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
            final int _cursorIndexOfMime = _cursor.getColumnIndexOrThrow("mime");
            final int _cursorIndexOfLtCount = _cursor.getColumnIndexOrThrow("lt_count");
            final int _cursorIndexOfIsAdded = _cursor.getColumnIndexOrThrow("is_added");
            final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("date_modified");
            // Sizes the list to the cursor's row count so it does not grow while rows are added.
            final List<PlayHistoryEntity> _result = new ArrayList<PlayHistoryEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PlayHistoryEntity _item;
                // Five fields come through the constructor; the rest are set afterwards from the
                // same row.
                _item = new PlayHistoryEntity(_cursor.getLong(_cursorIndexOfId),_cursor.getString(_cursorIndexOfName),_cursor.getString(_cursorIndexOfPath),_cursor.getString(_cursorIndexOfArtist),_cursor.getString(_cursorIndexOfAlbum));
                _item.setArtistId(_cursor.getLong(_cursorIndexOfArtistId));
                _item.setAlbumId(_cursor.getLong(_cursorIndexOfAlbumId));
                _item.setYear(_cursor.getInt(_cursorIndexOfYear));
                _item.setMimeType(_cursor.getString(_cursorIndexOfMime));
                _item.setPlayCount(_cursor.getLong(_cursorIndexOfLtCount));
                // Reverses the binding: the is_added column goes back into setType.
                _item.setType(_cursor.getInt(_cursorIndexOfIsAdded));
                _item.setDateModified(_cursor.getLong(_cursorIndexOfDateModified));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query goes back to its pool; the statement must not
            // be used after release.
            _cursor.close();
            _statement.release();
        }
    }
}
