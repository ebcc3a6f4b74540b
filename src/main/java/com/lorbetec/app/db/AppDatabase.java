/*
 * Room database with one DAO accessor per table group, implemented below.
 */
package com.lorbetec.app.db;

import androidx.room.RoomDatabase;

import unnamed.PlaylistDao;
import unnamed.PlaylistTrackDao;
import unnamed.TrackDao;

public abstract class AppDatabase extends RoomDatabase {
    public abstract PlaylistDao playlistDao();
    public abstract PlaylistTrackDao playlistTrackDao();
    public abstract TrackDao trackDao();
}
