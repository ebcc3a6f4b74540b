/*
 * Room data access for the playlist_track table, which links playlists to tracks. Writes go
 * through a Room insertion adapter or one of three shared delete statements; each statement is
 * acquired, bound, run inside a transaction and released. Reads build a pooled RoomSQLiteQuery,
 * bind its arguments, map every cursor row into an object, then close the cursor and release the
 * query in finally. The two track reads join the track table and map rows to PlayHistoryEntity,
 * while findPlaylistTrack maps the link rows themselves.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the playlist_track link table. Every write runs inside a try/finally so that
 * endTransaction() runs even when the SQL throws.
 */
public final class PlaylistTrackDaoImpl implements PlaylistTrackDao {
    /**
     * The database every statement and query here runs against; the constructor binds all
     * statement objects below to it.
     */
    private final RoomDatabase __db;

    /**
     * Builds and binds the INSERT for one PlaylistTrack; only insert uses it.
     */
    private final androidx.room.EntityInsertionAdapter<PlaylistTrack> __insertionAdapterOfPlaylistTrack;

    /**
     * Each SharedSQLiteStatement reuses one compiled DELETE while that statement is not in use.
     * For that reason every acquire below is paired with a release in finally.
     */
    private final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteFromPlaylist;

    private final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteByPlaylistId;

    private final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteByTrackId;

    /**
     * Only creates the statement objects; no SQL is compiled or run until a method first acquires
     * or executes one.
     */
    public PlaylistTrackDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPlaylistTrack = new androidx.room.EntityInsertionAdapter<PlaylistTrack>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict throw instead of replacing or skipping the
                // row, so insert gets an exception rather than an id.
                return "INSERT OR ABORT INTO `playlist_track`(`playlist_id`,`track_id`,`created_date`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PlaylistTrack entity) {
                // Placeholders are 1-based and follow the column list: playlist_id, track_id,
                // created_date.
                statement.bindLong(1, entity.getPlaylistId());
                statement.bindLong(2, entity.getTrackId());
                statement.bindLong(3, entity.getCreatedDate());
            }
        };
        this.__preparedStmtOfDeleteFromPlaylist = new androidx.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE from playlist_track where playlist_id= ? and track_id= ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByPlaylistId = new androidx.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE from playlist_track where playlist_id= ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByTrackId = new androidx.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE from playlist_track where track_id= ?";
                return _query;
            }
        };
    }

    @Override
    public long insert(PlaylistTrack playlistTrack) {
        // setTransactionSuccessful() is reached only when the insert returned normally.
        // endTransaction() in finally runs on both paths.
        __db.beginTransaction();
        try {
            // The rowid of the inserted row, as reported by the adapter.
            long _result = __insertionAdapterOfPlaylistTrack.insertAndReturnId(playlistTrack);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteFromPlaylist(long playlistId, long trackId) {
        // Acquired before the transaction begins and released after it ends, so the statement
        // returns to the shared slot only after its work is committed or rolled back.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFromPlaylist.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // Arguments bind in placeholder order: playlist_id first, track_id second.
            _stmt.bindLong(_argIndex, playlistId);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, trackId);
            // The count of rows removed, 0 when no row matches both ids.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteFromPlaylist.release(_stmt);
        }
    }

    @Override
    public void deleteByPlaylistId(long playlistId) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPlaylistId.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, playlistId);
            // The row count is discarded. Every link of the playlist is removed, while the track
            // rows stay, since only playlist_track is named.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByPlaylistId.release(_stmt);
        }
    }

    @Override
    public void deleteByTrackId(long trackId) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTrackId.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, trackId);
            // Removes the track from every playlist it is linked to; a track with no links changes
            // nothing.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByTrackId.release(_stmt);
        }
    }

    @Override
    public List<PlayHistoryEntity> getTracksForPlaylist(long playlistId) {
        // SELECT * over the join returns track and playlist_track columns together, but only the
        // twelve columns looked up below are read. With no ORDER BY, the row order is left to
        // SQLite.
        final String _sql = "SELECT * FROM track INNER JOIN playlist_track ON track.id=playlist_track.track_id WHERE playlist_track.playlist_id=?";
        // The second argument is the number of ? placeholders. The query object comes from a
        // shared pool and goes back to it in finally.
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        // The read runs without beginTransaction, unlike the writes.
        final Cursor _cursor = __db.query(_statement);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so a
            // schema change fails here before any row is read.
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
            // Sized to the row count. A playlist with no tracks yields an empty list, never null.
            final List<PlayHistoryEntity> _result = new ArrayList<PlayHistoryEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpPath;
                _tmpPath = _cursor.getString(_cursorIndexOfPath);
                final String _tmpArtist;
                _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                final String _tmpAlbum;
                _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
                final PlayHistoryEntity _item;
                // Five columns go through the constructor and the rest through setters: lt_count
                // becomes the play count and is_added becomes the type.
                _item = new PlayHistoryEntity(_tmpId,_tmpName,_tmpPath,_tmpArtist,_tmpAlbum);
                final long _tmpArtistId;
                _tmpArtistId = _cursor.getLong(_cursorIndexOfArtistId);
                _item.setArtistId(_tmpArtistId);
                final long _tmpAlbumId;
                _tmpAlbumId = _cursor.getLong(_cursorIndexOfAlbumId);
                _item.setAlbumId(_tmpAlbumId);
                final int _tmpYear;
                _tmpYear = _cursor.getInt(_cursorIndexOfYear);
                _item.setYear(_tmpYear);
                final String _tmpMime;
                _tmpMime = _cursor.getString(_cursorIndexOfMime);
                _item.setMimeType(_tmpMime);
                final long _tmpLtCount;
                _tmpLtCount = _cursor.getLong(_cursorIndexOfLtCount);
                _item.setPlayCount(_tmpLtCount);
                final int _tmpIsAdded;
                _tmpIsAdded = _cursor.getInt(_cursorIndexOfIsAdded);
                _item.setType(_tmpIsAdded);
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                _item.setDateModified(_tmpDateModified);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released back to the pool, both on success
            // and on a mapping exception.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<PlayHistoryEntity> searchInPlaylist(long playlistId, String query) {
        // The query string is bound as the LIKE pattern unchanged, so the caller supplies any
        // wildcards. "rock%" matches names starting with rock, while "rock" alone matches only
        // names equal to it, ignoring ASCII case under SQLite's default LIKE. At most 10 rows come
        // back.
        final String _sql = "SELECT * FROM track INNER JOIN playlist_track ON track.id=playlist_track.track_id WHERE playlist_track.playlist_id=? and track.name LIKE ? limit 10";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 2;
        if (query == null) {
            // A null query binds NULL, and name LIKE NULL is never true, so the result is an empty
            // list.
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, query);
        }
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
            final List<PlayHistoryEntity> _result = new ArrayList<PlayHistoryEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpPath;
                _tmpPath = _cursor.getString(_cursorIndexOfPath);
                final String _tmpArtist;
                _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                final String _tmpAlbum;
                _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
                final PlayHistoryEntity _item;
                // Same row mapping as getTracksForPlaylist; a change to one needs the same change
                // in the other.
                _item = new PlayHistoryEntity(_tmpId,_tmpName,_tmpPath,_tmpArtist,_tmpAlbum);
                final long _tmpArtistId;
                _tmpArtistId = _cursor.getLong(_cursorIndexOfArtistId);
                _item.setArtistId(_tmpArtistId);
                final long _tmpAlbumId;
                _tmpAlbumId = _cursor.getLong(_cursorIndexOfAlbumId);
                _item.setAlbumId(_tmpAlbumId);
                final int _tmpYear;
                _tmpYear = _cursor.getInt(_cursorIndexOfYear);
                _item.setYear(_tmpYear);
                final String _tmpMime;
                _tmpMime = _cursor.getString(_cursorIndexOfMime);
                _item.setMimeType(_tmpMime);
                final long _tmpLtCount;
                _tmpLtCount = _cursor.getLong(_cursorIndexOfLtCount);
                _item.setPlayCount(_tmpLtCount);
                final int _tmpIsAdded;
                _tmpIsAdded = _cursor.getInt(_cursorIndexOfIsAdded);
                _item.setType(_tmpIsAdded);
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                _item.setDateModified(_tmpDateModified);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<PlaylistTrack> findPlaylistTrack(long playlistId, long trackId) {
        // limit 1 keeps the list at zero or one link; an empty list means the pair is not linked.
        final String _sql = "SELECT * from playlist_track p WHERE playlist_id = ? and track_id= ? limit 1";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, trackId);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Only the three link columns are read; this query does not touch the track table.
            final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlist_id");
            final int _cursorIndexOfTrackId = _cursor.getColumnIndexOrThrow("track_id");
            final int _cursorIndexOfCreatedDate = _cursor.getColumnIndexOrThrow("created_date");
            final List<PlaylistTrack> _result = new ArrayList<PlaylistTrack>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PlaylistTrack _item;
                final long _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                final long _tmpTrackId;
                _tmpTrackId = _cursor.getLong(_cursorIndexOfTrackId);
                // The constructor takes both ids; created_date is set afterwards from its own
                // column.
                _item = new PlaylistTrack(_tmpPlaylistId,_tmpTrackId);
                final long _tmpCreatedDate;
                _tmpCreatedDate = _cursor.getLong(_cursorIndexOfCreatedDate);
                _item.setCreatedDate(_tmpCreatedDate);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
