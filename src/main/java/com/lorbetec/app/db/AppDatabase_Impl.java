/*
 * Room database implementation for three tables: playlist, track and the playlist_track join
 * table. createOpenHelper builds a RoomOpenHelper whose delegate creates and drops the tables,
 * turns foreign keys on at each open and checks the stored schema against what is expected.
 * clearAllTables deletes every row in one transaction and then compacts the file. The three DAO
 * getters each create their implementation once per database instance and share it across threads,
 * with volatile fields and a lock on this object.
 */
package com.lorbetec.app.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import unnamed.PlaylistDao;
import unnamed.PlaylistDaoImpl;
import unnamed.PlaylistTrackDao;
import unnamed.PlaylistTrackDaoImpl;
import unnamed.TrackDao;
import unnamed.TrackDaoImpl;

/**
 * The SQL in the open callback and the checks in its validateMigration method must describe the
 * same three tables. A change to one needs the same change in the other.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Null until the first playlistDao call; volatile so that a thread skipping the lock still
     * sees a fully built DAO.
     */
    private volatile PlaylistDao playlistDao;

    private volatile PlaylistTrackDao playlistTrackDao;

    private volatile TrackDao trackDao;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observers registered on these table names are told when writes change them; the names
        // must match the CREATE TABLE statements.
        return new InvalidationTracker(this, "playlist", "playlist_track", "track");
    }

    @Override
    public void clearAllTables() {
        // Rejects calls from the main thread, since the deletes and VACUUM below can take a long
        // time.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
        try {
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            super.beginTransaction();
            if (_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            _db.execSQL("DELETE FROM `playlist`");
            _db.execSQL("DELETE FROM `playlist_track`");
            _db.execSQL("DELETE FROM `track`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even if a delete fails, so the transaction ends and foreign keys come back on
            // before the exception leaves the method.
            super.endTransaction();
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // The checkpoint copies the write-ahead log into the main file before compaction; the
            // cursor is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                // VACUUM cannot run inside a transaction, so it is skipped when the caller is
                // already inside an outer one.
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // In this delegate createAllTables creates the tables, dropAllTables drops them, onOpen
        // enables foreign keys, and validateMigration checks the tables found against those
        // expected.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // AUTOINCREMENT lets SQLite assign playlist ids and never reuse one that was
                // deleted.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `playlist` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `date_created` INTEGER NOT NULL, `numTrack` INTEGER NOT NULL)");
                // With NO ACTION and foreign keys on, deleting a playlist or track that a
                // playlist_track row still points at fails, unless the check is deferred as in
                // clearAllTables.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `playlist_track` (`playlist_id` INTEGER NOT NULL, `track_id` INTEGER NOT NULL, `created_date` INTEGER NOT NULL, PRIMARY KEY(`playlist_id`, `track_id`), FOREIGN KEY(`playlist_id`) REFERENCES `playlist`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`track_id`) REFERENCES `track`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
                // This unique index repeats the primary key. validateMigration expects it by this
                // exact name.
                _db.execSQL("CREATE UNIQUE INDEX `index_playlist_track_playlist_id_track_id` ON `playlist_track` (`playlist_id`, `track_id`)");
                _db.execSQL("CREATE  INDEX `index_playlist_track_track_id` ON `playlist_track` (`track_id`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `track` (`id` INTEGER NOT NULL, `name` TEXT, `path` TEXT, `artist` TEXT, `artist_id` INTEGER NOT NULL, `album` TEXT, `album_id` INTEGER NOT NULL, `year` INTEGER NOT NULL, `mime` TEXT, `lt_count` INTEGER NOT NULL, `is_added` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // This bookkeeping table holds a single row under the fixed id 42; INSERT OR
                // REPLACE overwrites that row rather than adding another.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1c0d25604b5023a066160e2bbb1709f2\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the three entity tables are dropped, and their indices go with them;
                // room_master_table is left in place.
                _db.execSQL("DROP TABLE IF EXISTS `playlist`");
                _db.execSQL("DROP TABLE IF EXISTS `playlist_track`");
                _db.execSQL("DROP TABLE IF EXISTS `track`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Forwards creation to every registered callback in list order; a null list means
                // none were registered.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored before the invalidation tracker starts, because the
                // tracker sets itself up on this connection.
                AppDatabase_Impl.this.mDatabase = _db;
                // SQLite leaves foreign key enforcement off for each new connection, so it must be
                // turned on at every open for the playlist_track references to be checked.
                _db.execSQL("PRAGMA foreign_keys = ON");
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // The last Column argument is the column's place in the primary key, with 0
                // meaning not part of it; playlist has id alone at 1.
                final HashMap<String, TableInfo.Column> _columnsPlaylist = new HashMap<String, TableInfo.Column>(4);
                _columnsPlaylist.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsPlaylist.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsPlaylist.put("date_created", new TableInfo.Column("date_created", "INTEGER", true, 0));
                _columnsPlaylist.put("numTrack", new TableInfo.Column("numTrack", "INTEGER", true, 0));
                // The sets are empty because playlist declares no foreign keys or indices. An
                // index added in createAllTables must be added here as well.
                final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylist = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPlaylist = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPlaylist = new TableInfo("playlist", _columnsPlaylist, _foreignKeysPlaylist, _indicesPlaylist);
                final TableInfo _existingPlaylist = TableInfo.read(_db, "playlist");
                // TableInfo.read describes the table as actually found in the file. Any difference
                // in columns, types, nullability, key order, foreign keys or indices throws, and
                // the message prints both descriptions.
                if (!_infoPlaylist.equals(_existingPlaylist)) {
                    throw new IllegalStateException("Migration didn't properly handle playlist(com.lorbetec.app.db.entity.RMPlaylistModel).\n"
                            + " Expected:\n" + _infoPlaylist + "\n"
                            + " Found:\n" + _existingPlaylist);
                }
                final HashMap<String, TableInfo.Column> _columnsPlaylistTrack = new HashMap<String, TableInfo.Column>(3);
                // playlist_id at 1 and track_id at 2 encode the composite key order declared as
                // PRIMARY KEY(playlist_id, track_id).
                _columnsPlaylistTrack.put("playlist_id", new TableInfo.Column("playlist_id", "INTEGER", true, 1));
                _columnsPlaylistTrack.put("track_id", new TableInfo.Column("track_id", "INTEGER", true, 2));
                _columnsPlaylistTrack.put("created_date", new TableInfo.Column("created_date", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylistTrack = new HashSet<TableInfo.ForeignKey>(2);
                // Each expected foreign key gives the parent table, the update and delete actions,
                // then the child columns and the parent columns they match.
                _foreignKeysPlaylistTrack.add(new TableInfo.ForeignKey("playlist", "NO ACTION", "NO ACTION", Arrays.asList("playlist_id"), Arrays.asList("id")));
                _foreignKeysPlaylistTrack.add(new TableInfo.ForeignKey("track", "NO ACTION", "NO ACTION", Arrays.asList("track_id"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesPlaylistTrack = new HashSet<TableInfo.Index>(2);
                // Index names and uniqueness must match the CREATE INDEX statements exactly: true
                // for the unique composite index, false for the plain one on track_id.
                _indicesPlaylistTrack.add(new TableInfo.Index("index_playlist_track_playlist_id_track_id", true, Arrays.asList("playlist_id", "track_id")));
                _indicesPlaylistTrack.add(new TableInfo.Index("index_playlist_track_track_id", false, Arrays.asList("track_id")));
                final TableInfo _infoPlaylistTrack = new TableInfo("playlist_track", _columnsPlaylistTrack, _foreignKeysPlaylistTrack, _indicesPlaylistTrack);
                final TableInfo _existingPlaylistTrack = TableInfo.read(_db, "playlist_track");
                if (!_infoPlaylistTrack.equals(_existingPlaylistTrack)) {
                    throw new IllegalStateException("Migration didn't properly handle playlist_track(com.lorbetec.app.db.entity.RMPlaylistTrackModel).\n"
                            + " Expected:\n" + _infoPlaylistTrack + "\n"
                            + " Found:\n" + _existingPlaylistTrack);
                }
                // Twelve columns with id alone in the primary key; the TEXT columns are the only
                // ones allowed to be null.
                final HashMap<String, TableInfo.Column> _columnsTrack = new HashMap<String, TableInfo.Column>(12);
                _columnsTrack.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsTrack.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsTrack.put("path", new TableInfo.Column("path", "TEXT", false, 0));
                _columnsTrack.put("artist", new TableInfo.Column("artist", "TEXT", false, 0));
                _columnsTrack.put("artist_id", new TableInfo.Column("artist_id", "INTEGER", true, 0));
                _columnsTrack.put("album", new TableInfo.Column("album", "TEXT", false, 0));
                _columnsTrack.put("album_id", new TableInfo.Column("album_id", "INTEGER", true, 0));
                _columnsTrack.put("year", new TableInfo.Column("year", "INTEGER", true, 0));
                _columnsTrack.put("mime", new TableInfo.Column("mime", "TEXT", false, 0));
                _columnsTrack.put("lt_count", new TableInfo.Column("lt_count", "INTEGER", true, 0));
                _columnsTrack.put("is_added", new TableInfo.Column("is_added", "INTEGER", true, 0));
                _columnsTrack.put("date_modified", new TableInfo.Column("date_modified", "INTEGER", true, 0));
                // Empty because the track table declares no foreign keys or indices in
                // createAllTables.
                final HashSet<TableInfo.ForeignKey> _foreignKeysTrack = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTrack = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTrack = new TableInfo("track", _columnsTrack, _foreignKeysTrack, _indicesTrack);
                final TableInfo _existingTrack = TableInfo.read(_db, "track");
                if (!_infoTrack.equals(_existingTrack)) {
                    throw new IllegalStateException("Migration didn't properly handle track(com.lorbetec.app.db.entity.RMTrackModel).\n"
                            + " Expected:\n" + _infoTrack + "\n"
                            + " Found:\n" + _existingTrack);
                }
            }
        }, "1c0d25604b5023a066160e2bbb1709f2", "905554c50dece5061ff20cc235939780");
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        // Takes the file name and the open-helper factory from Room's configuration, so the
        // database builder decides where the file lives and which SQLite implementation opens it.
        _sqliteConfigBuilder.name(config.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public PlaylistDao playlistDao() {
        // Fast path without locking once the DAO exists. The check is repeated inside the lock, so
        // two threads arriving together still create only one instance.
        if (playlistDao != null) {
            return playlistDao;
        } else {
            synchronized(this) {
                if(playlistDao == null) {
                    playlistDao = new PlaylistDaoImpl(this);
                }
                return playlistDao;
            }
        }
    }

    @Override
    public PlaylistTrackDao playlistTrackDao() {
        if (playlistTrackDao != null) {
            return playlistTrackDao;
        } else {
            synchronized(this) {
                if(playlistTrackDao == null) {
                    // Same lazy creation as playlistDao, guarded by the same lock on this object.
                    playlistTrackDao = new PlaylistTrackDaoImpl(this);
                }
                return playlistTrackDao;
            }
        }
    }

    @Override
    public TrackDao trackDao() {
        if (trackDao != null) {
            return trackDao;
        } else {
            synchronized(this) {
                if(trackDao == null) {
                    // The last of the three lazily created DAOs; each shares this database
                    // instance and its lock.
                    trackDao = new TrackDaoImpl(this);
                }
                return trackDao;
            }
        }
    }
}
