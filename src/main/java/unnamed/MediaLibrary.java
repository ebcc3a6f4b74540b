/*
 * Reads the device's audio library through MediaStore content queries and turns the rows into
 * TrackModel lists and GroupModel lists for albums, artists, genres, years and folders. Public
 * getters either delegate to queryTracks, queryAlbums or queryArtists or run their own query,
 * building a SQL where clause from id arguments and a search string with single quotes doubled,
 * and a sort order from values stored through PreferenceHelper. Group lists are enriched by
 * follow-up queries per row (fillGenreInfo, setFirstAlbumFromTrack, fillAlbumTrackCount), so large
 * libraries cost one or more extra queries for each group. Favorite flags come from the
 * FavoritesStore list cached under key 8, and genre track lookups reuse the full track list cached
 * under key 14. Exceptions are printed and swallowed, so callers see null (or false) instead of an
 * error.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lorbetec.app.R;
import com.lorbetec.app.model.GroupModel;
import com.lorbetec.app.model.TrackModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Every member is static and the class keeps no fields, so each call reads MediaStore again; the
 * only reuse across calls is through the lists FavoritesStore caches.
 */
public class MediaLibrary implements AppConstants {
    /**
     * Used in each finally block; a null cursor is skipped and any exception from close is printed
     * and dropped, so cleanup never replaces the value the calling method returns.
     */
    private static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the genre's track count to the number of member rows and tries to set its first album
     * from the first member whose audio id is positive. When the member query returns no rows,
     * neither value is touched, so the count keeps whatever the model was built with.
     */
    private static void fillGenreInfo(Context context, GroupModel genreModel) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Genres.Members.getContentUri("external", genreModel.getId()),
                    new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID}, "genre_id=" + genreModel.getId(), null, null);
            if (cursor != null && cursor.getCount() > 0) {
                genreModel.setNumberTrack(cursor.getCount());
                int audioIdIndex = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.AUDIO_ID);
                while (cursor.moveToNext()) {
                    long trackId = cursor.getLong(audioIdIndex);
                    if (trackId > 0) {
                        // A null artist key makes setFirstAlbumFromTrack look the track up by id;
                        // the break then ends the scan after this single member even if its file
                        // is missing and no album gets set.
                        setFirstAlbumFromTrack(context, genreModel, null, trackId);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
    }

    /**
     * Works in two modes: with a non-empty artist key it takes the track rows whose ARTIST_ID
     * equals model.getId() and whose ARTIST_KEY matches, otherwise it takes the row whose _ID
     * equals trackId. The first album id is written to the model only when that row's file exists
     * as a regular file; otherwise the model keeps its previous value.
     */
    private static void setFirstAlbumFromTrack(Context context, GroupModel model, String artistKey, long trackId) {
        Cursor cursor = null;
        try {
            String[] projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA};
            String whereClause;
            if (!TextUtils.isEmpty(artistKey)) {
                whereClause = MediaStore.Audio.Media.ARTIST_ID + "=" + model.getId() + " and " + MediaStore.Audio.Media.ARTIST_KEY + "='" + artistKey + "'";
            } else {
                whereClause = MediaStore.Audio.Media._ID + "=" + trackId;
            }

            // The " limit 1" after "ASC" is appended to the ORDER BY text, so the provider returns
            // at most one row, the one with the lowest _ID.
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    whereClause,
                    null,
                    MediaStore.Audio.Media._ID + " ASC limit 1");
            if (cursor != null && cursor.getCount() > 0) {
                int albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int dataIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                // With at most one row this loop runs once; a missing file simply leaves
                // firstAlbumId unset.
                while (cursor.moveToNext()) {
                    long albumId = cursor.getLong(albumIdIndex);
                    String path = cursor.getString(dataIndex);
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        model.setFirstAlbumId(albumId);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
    }

    /**
     * Looks up the album row whose _ID equals the model's id and copies its NUMBER_OF_SONGS; this
     * is the album's full song count from the Albums table, not a count limited to any artist. No
     * matching row leaves the count unchanged.
     */
    private static void fillAlbumTrackCount(Context context, GroupModel albumModel) {
        Cursor cursor = null;
        try {
            String[] projection = new String[]{MediaStore.Audio.Albums.NUMBER_OF_SONGS};
            cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Albums._ID + " = " + albumModel.getId(), null, null);
            if (cursor != null && cursor.getCount() > 0) {
                int indexCount = cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);

                if (cursor.moveToNext()) {
                    long tracks = cursor.getLong(indexCount);
                    albumModel.setNumberTrack(tracks);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
    }

    /**
     * Reads composer and genre tags from the file at the track's path. Each value is set only when
     * non-empty, so tags already on the model survive a file that lacks them; the retriever is
     * released in finally even when setDataSource throws.
     */
    private static void readMetadata(TrackModel trackModel) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(trackModel.getPath());
            String composer = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER);
            if (!TextUtils.isEmpty(composer)) {
                trackModel.setComposer(composer);
            }

            String genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            if (!TextUtils.isEmpty(genre)) {
                trackModel.setMusicGenre(genre);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An album id of 0 tells queryAlbums to apply no id restriction, so only the search text
     * filters the list.
     */
    public static ArrayList<GroupModel> getAlbums(Context context, String filterStr) {
        return queryAlbums(context, filterStr, 0);
    }

    /**
     * Lists rows of the Albums table as GroupModels carrying id, display name, album art and song
     * count. The sort column comes from the "album_filter_type" preference (0 sorts by album name
     * ignoring case, 5 by song count) and the direction from "album_ascending_type", which
     * defaults to ascending.
     */
    private static ArrayList<GroupModel> queryAlbums(Context context, String filterStr, long albumId) {
        Cursor cursor = null;
        try {
            String[] projection = new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.NUMBER_OF_SONGS};
            int filterMode = PreferenceHelper.getInt(context, "album_filter_type");
            boolean ascendingSort = PreferenceHelper.getBoolean(context, "album_ascending_type", true);

            String sort = null;
            if (filterMode == 0) {
                sort = MediaStore.Audio.Albums.ALBUM + " COLLATE NOCASE";
            } else if (filterMode == 5) {
                sort = MediaStore.Audio.Albums.NUMBER_OF_SONGS;
            }

            sort += ascendingSort ? " ASC" : " DESC";
            String whereClause = null;
            // The search text is matched anywhere in the album name; doubling quotes keeps it
            // inside the SQL literal, so "Rock 'n' Roll" becomes "Rock ''n'' Roll".
            if (!TextUtils.isEmpty(filterStr)) {
                String str = filterStr.replaceAll("'", "''");
                whereClause = MediaStore.Audio.Albums.ALBUM + " like '%" + str + "%'";
            }

            // A positive album id replaces the name filter outright instead of being combined with
            // it, so the call returns that single album whatever the search text.
            if (albumId > 0) {
                whereClause = MediaStore.Audio.Albums._ID + " = " + albumId;
            }

            cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, whereClause, null, sort);
            if (cursor != null && cursor.getCount() > 0) {
                int indexId = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
                int indexAlbum = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
                int indexAlbumArt = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                int indexCount = cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);

                ArrayList<GroupModel> result = new ArrayList<>();
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(indexId);
                    String name = cursor.getString(indexAlbum);
                    String albumArt = cursor.getString(indexAlbumArt);

                    // Rows with an empty name are dropped, and the provider's "<unknown>"
                    // placeholder, in any letter case, is shown as the localized unknown-album
                    // title.
                    if (!TextUtils.isEmpty(name)) {
                        if (name.equalsIgnoreCase("<unknown>")) {
                            name = context.getString(R.string.title_unknown_album);
                        }

                        GroupModel album = new GroupModel(id, name);
                        album.setImage(albumArt);
                        long tracks = cursor.getLong(indexCount);
                        album.setNumberTrack(tracks);
                        result.add(album);
                    }
                }
                // The list can be empty when every row had an empty name; null is returned only
                // when the cursor had no rows or the query threw.
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Builds one artist's album list from the track table rather than the Albums table: the
     * "DISTINCT " prefix on the first projection column makes the query return each album id and
     * name pair once, limited to music rows of the artist and ordered by year, newest first.
     */
    public static ArrayList<GroupModel> getAlbumsByArtist(Context context, String filterString, long artistId) {
        Cursor cursor = null;
        try {
            String[] projection = new String[]{"DISTINCT " + MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM};
            String whereClause;
            if (!TextUtils.isEmpty(filterString)) {
                whereClause = MediaStore.Audio.Media.IS_MUSIC + " = 1  and " + MediaStore.Audio.Media.ARTIST_ID + " = " + artistId + " and " +
                        MediaStore.Audio.Media.ALBUM + " like '%" + filterString.replaceAll("'", "''") + "%'";
            } else {
                whereClause = MediaStore.Audio.Media.IS_MUSIC + " = 1  and " + MediaStore.Audio.Media.ARTIST_ID + " = " + artistId;
            }

            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, whereClause, null, MediaStore.Audio.Media.YEAR + " DESC");
            if (cursor != null && cursor.getCount() > 0) {
                int indexId = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int indexAlbum = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);

                ArrayList<GroupModel> result = new ArrayList<>();
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(indexId);
                    String name = cursor.getString(indexAlbum);

                    if (!TextUtils.isEmpty(name)) {
                        if (name.equalsIgnoreCase("<unknown>")) {
                            name = context.getString(R.string.title_unknown_album);
                        }

                        GroupModel album = new GroupModel(id, name);
                        // The album's own id doubles as its first album id, since the group is the
                        // album itself.
                        album.setFirstAlbumId(id);
                        result.add(album);
                        // Runs one extra query per album; it can be called after the add because
                        // the list holds the same model object.
                        fillAlbumTrackCount(context, album);
                    }
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return null;
    }

    /**
     * An artist id of 0 means no id restriction, leaving only the search text as a filter.
     */
    public static ArrayList<GroupModel> getArtists(Context context, String filterStr) {
        return queryArtists(context, filterStr, 0);
    }

    /**
     * Lists rows of the Artists table with track and album counts. The "artist_filter_type"
     * preference picks the sort column (0 name ignoring case, 5 track count, 6 album count) and
     * "artist_ascending_type", defaulting to true, the direction; a positive artist id replaces
     * the name filter as in queryAlbums.
     */
    private static ArrayList<GroupModel> queryArtists(Context context, String filterStr, long artistId) {
        Cursor cursor = null;
        try {
            String[] projection = new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.ARTIST_KEY, MediaStore.Audio.Artists.NUMBER_OF_TRACKS, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS};

            int filterMode = PreferenceHelper.getInt(context, "artist_filter_type");
            boolean ascendingSort = PreferenceHelper.getBoolean(context, "artist_ascending_type", true);

            String sort = null;
            if (filterMode == 0) {
                sort = MediaStore.Audio.Artists.ARTIST + " COLLATE NOCASE";
            } else if (filterMode == 5) {
                sort = MediaStore.Audio.Artists.NUMBER_OF_TRACKS;
            } else if (filterMode == 6) {
                sort = MediaStore.Audio.Artists.NUMBER_OF_ALBUMS;
            }

            sort += ascendingSort ? " ASC" : " DESC";
            String whereClause = null;
            if (!TextUtils.isEmpty(filterStr)) {
                String str = filterStr.replaceAll("'", "''");
                whereClause = MediaStore.Audio.Artists.ARTIST + " like '%" + str + "%'";
            }

            if (artistId > 0) {
                whereClause = MediaStore.Audio.Artists._ID + " = " + artistId;
            }

            cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projection, whereClause, null, sort);
            if (cursor != null && cursor.getCount() > 0) {
                int indexId = cursor.getColumnIndex(MediaStore.Audio.Artists._ID);
                int indexArtist = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
                int indexTrackCount = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
                int indexAlbumCount = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
                int indexArtistKey = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST_KEY);

                ArrayList<GroupModel> result = new ArrayList<>();
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(indexId);
                    String name = cursor.getString(indexArtist);
                    String artistKey = cursor.getString(indexArtistKey);

                    // Artists with an empty name are skipped, and "<unknown>" in any case becomes
                    // the localized unknown-artist title.
                    if (!TextUtils.isEmpty(name)) {
                        if (name.equalsIgnoreCase("<unknown>")) {
                            name = context.getString(R.string.title_unknown_artist);
                        }

                        GroupModel artist = new GroupModel(id, name);
                        long tracks = cursor.getLong(indexTrackCount);
                        artist.setNumberTrack(tracks);
                        long albums = cursor.getLong(indexAlbumCount);
                        artist.setNumberAlbum(albums);

                        if (!TextUtils.isEmpty(artistKey)) {
                            // One more query per artist: the artist's lowest-id track whose file
                            // exists supplies the first album id; trackId 0 is ignored because the
                            // key selects the artist mode.
                            setFirstAlbumFromTrack(context, artist, artistKey, 0);
                        }

                        result.add(artist);
                    }
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Album, artist and year arguments of 0 mean no restriction in queryTracks, so each wrapper
     * passes 0 for the filters it does not use and null for the path prefix.
     */
    public static ArrayList<TrackModel> getTracksByAlbum(Context context, long albumId, String filterStr) {
        return queryTracks(context, true, filterStr, null, albumId, 0, 0);
    }

    public static ArrayList<TrackModel> getTracksByArtist(Context context, long artistId, String filterStr) {
        return queryTracks(context, true, filterStr, null, 0, artistId, 0);
    }

    /**
     * Resolves a genre's tracks by reading its member audio ids and looking each one up in the
     * full track list cached under key 14, instead of querying the track table by genre. The
     * result keeps the member cursor's order, skips ringtones, and applies the search text only to
     * track names; it is an empty list when the genre has no members.
     */
    public static ArrayList<TrackModel> getTracksByGenre(Context context, long genreId, String filterStr) {
        Cursor cursor = null;
        try {
            ArrayList<TrackModel> result = new ArrayList<>();
            ArrayList<TrackModel> favorites = FavoritesStore.getInstance(context).getCachedList(8);
            ArrayList<TrackModel> tracks = FavoritesStore.getInstance(context).getCachedList(14);
            // A missing or empty cache is filled from a full track load with the detail-list sort
            // preferences, so later genre lookups reuse that list.
            if (tracks == null || tracks.size() == 0) {
                tracks = getTracks(context, true, null);
                FavoritesStore.getInstance(context).putCachedList(14, tracks);
            }

            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                    new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID}, "genre_id=" + genreId, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                int audioIdIndex = cursor.getColumnIndex(MediaStore.Audio.Genres.Members.AUDIO_ID);
                while (cursor.moveToNext()) {
                    long trackId = cursor.getLong(audioIdIndex);
                    // Each member id is a linear scan of the whole cached list, so the cost grows
                    // with member count times library size.
                    TrackModel trackModel = findTrackById(tracks, trackId, filterStr);
                    if (trackModel != null && !trackModel.isRingtone()) {
                        // The favorite flag is refreshed against cached list 8 for every match, so
                        // the returned tracks reflect the current favorites.
                        trackModel.setFavorite(FavoritesStore.getInstance(context).containsId(favorites, trackModel.getId()));
                        result.add(trackModel);
                    }
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return null;
    }

    public static ArrayList<TrackModel> getTracksByYear(Context context, long year, String filterStr) {
        return queryTracks(context, true, filterStr, null, 0, 0, year);
    }

    public static ArrayList<TrackModel> getTracks(Context context, boolean isDetailList, String filterStr) {
        return queryTracks(context, isDetailList, filterStr, null, 0, 0, 0);
    }

    /**
     * Core track query shared by every track getter: it builds a where clause from the ids, path
     * prefix and search text, reads the rows, and keeps only those whose file still exists. Each
     * kept row becomes a TrackModel with its favorite flag set from cached list 8, which is read
     * once before the loop.
     */
    private static ArrayList<TrackModel> queryTracks(Context context, boolean isDetailList, String filterStr, String pathFilter, long albumId, long artistId, long year) {
        Cursor cursor = null;
        try {
            ArrayList<TrackModel> favorites = FavoritesStore.getInstance(context).getCachedList(8);
            String[] projection = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ARTIST_ID,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.MIME_TYPE,
                    MediaStore.Audio.Media.YEAR,
                    MediaStore.Audio.Media.DATE_MODIFIED
            };

            // isDetailList picks which pair of preference keys sets the sort column and direction.
            // Modes 0 to 4 map to title, album, artist, duration and date modified.
            int filterMode = PreferenceHelper.getInt(context, isDetailList ? "d_track_filter_type" : "track_filter_type");
            boolean ascendingSort = PreferenceHelper.getBoolean(context, isDetailList ? "d_track_ascending_type" : "track_ascending_type", true);
            String sort = null;
            if (filterMode == 0) {
                sort = MediaStore.Audio.Media.TITLE + " COLLATE NOCASE";
            } else if (filterMode == 1) {
                sort = MediaStore.Audio.Media.ALBUM + " COLLATE NOCASE";
            } else if (filterMode == 2) {
                sort = MediaStore.Audio.Media.ARTIST + " COLLATE NOCASE";
            } else if (filterMode == 3) {
                sort = MediaStore.Audio.Media.DURATION;
            } else if (filterMode == 4) {
                sort = MediaStore.Audio.Media.DATE_MODIFIED + " COLLATE NOCASE";
            }

            sort += ascendingSort ? " ASC" : " DESC";
            // Ringtone rows are included next to music rows; each positive id is ANDed on, so
            // albumId 12 with year 1999 gives "(is_music = 1 or is_ringtone=1) and album_id=12 and
            // year=1999".
            String where = "(" + MediaStore.Audio.Media.IS_MUSIC + " = 1 or " +
                    MediaStore.Audio.Media.IS_RINGTONE + "=1)";

            if (albumId > 0) {
                where += " and " + MediaStore.Audio.Media.ALBUM_ID + "=" + albumId;
            }

            if (artistId > 0) {
                where += " and " + MediaStore.Audio.Media.ARTIST_ID + "=" + artistId;
            }

            if (year > 0) {
                where += " and " + MediaStore.Audio.Media.YEAR + "=" + year;
            }

            // The path filter matches by prefix only (no leading %), restricting results to files
            // whose stored path starts with the given directory text.
            if (!TextUtils.isEmpty(pathFilter)) {
                where += " and " + MediaStore.Audio.Media.DATA + " like '" + pathFilter.replaceAll("'", "''") + "%'";
            }

            // The search text may appear anywhere in title, artist, album, MIME type or year; the
            // path is searched too only without a path prefix, because with one the search would
            // also hit every track whose directory text contains the search word.
            if (!TextUtils.isEmpty(filterStr)) {
                String str = filterStr.replaceAll("'", "''");
                StringBuilder tempBuilder = new StringBuilder();
                tempBuilder.append(" and ( ");
                tempBuilder.append(MediaStore.Audio.Media.TITLE).append(" like '%").append(str).append("%' or ");
                tempBuilder.append(MediaStore.Audio.Media.ARTIST).append(" like '%").append(str).append("%' or ");
                tempBuilder.append(MediaStore.Audio.Media.ALBUM).append(" like '%").append(str).append("%' or ");
                tempBuilder.append(MediaStore.Audio.Media.MIME_TYPE).append(" like '%").append(str).append("%' or ");
                tempBuilder.append(MediaStore.Audio.Media.YEAR).append(" like '%").append(str).append("%'");

                if (TextUtils.isEmpty(pathFilter)) {
                    tempBuilder.append(" or ").append(MediaStore.Audio.Media.DATA).append(" like '%").append(str).append("%'");
                }

                tempBuilder.append(")");
                where += tempBuilder.toString();
            }

            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, null, sort);
            ArrayList<TrackModel> result = new ArrayList<>();
            if (cursor != null && cursor.getCount() > 0) {
                int indexArtist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int indexArtistId = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
                int indexTitle = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int indexDuration = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int indexId = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int indexData = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                int indexYear = cursor.getColumnIndex(MediaStore.Audio.Media.YEAR);
                int indexMimeType = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
                int indexAlbum = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int indexAlbumId = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int indexDateModify = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);

                while (cursor.moveToNext()) {
                    String path = cursor.getString(indexData);
                    long id = cursor.getLong(indexId);
                    String artist = cursor.getString(indexArtist);
                    String title = cursor.getString(indexTitle);
                    long duration = cursor.getLong(indexDuration);
                    File file = new File(path);
                    // Rows whose file is gone or not a regular file are skipped, and so are paths
                    // that contain "ADO" and end in ".m4a".
                    boolean isAdoM4a = path.contains("ADO") && path.endsWith(".m4a");

                    if (file.exists() && file.isFile() && !isAdoM4a) {
                        TrackModel track = new TrackModel(id, path, title);
                        track.setArtist(artist);
                        track.setArtistId(cursor.getLong(indexArtistId));
                        track.setYear(cursor.getInt(indexYear));
                        track.setDuration(duration);
                        track.setMimeType(cursor.getString(indexMimeType));
                        track.setAlbum(cursor.getString(indexAlbum));
                        track.setAlbumId(cursor.getLong(indexAlbumId));
                        // MediaStore stores DATE_MODIFIED in seconds; multiplying by 1000 gives
                        // milliseconds, so 1700000000 becomes 1700000000000.
                        track.setDateModified(cursor.getLong(indexDateModify) * 1000L);
                        track.setFavorite(FavoritesStore.getInstance(context).containsId(favorites, id));
                        result.add(track);
                    }
                }
            }
            // No matching rows gives an empty list; null is returned only when something in the
            // query or row reading threw.
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Searches tracks under a directory: dir is the path prefix and filter the search text, both
     * handled by queryTracks with the detail-list sort preferences.
     */
    public static ArrayList<TrackModel> searchTracks(Context context, String dir, String filter) {
        return queryTracks(context, true, filter, dir, 0, 0, 0);
    }

    /**
     * Groups tracks by the parent directory of their path, counting tracks per directory, and
     * sorts the groups by folder name ignoring case. Returns null when there are no tracks to
     * group.
     */
    public static ArrayList<GroupModel> getFolders(Context context, ArrayList<TrackModel> tracks, String filter) {
        try {
            // A null list loads all tracks, ringtones included, using the Songs tab's sort
            // preferences.
            if (tracks == null) {
                tracks = getTracks(context, false, null);
            }

            if (tracks != null && tracks.size() > 0) {
                ArrayList<GroupModel> result = new ArrayList<>();
                for (TrackModel trackModel : tracks) {
                    boolean foundFolder = false;
                    String dir = new File(trackModel.getPath()).getParent();

                    // With a search text, only directories whose full path contains it
                    // (case-sensitive) are kept: filter "Music" keeps "/sdcard/Music/Rock" and
                    // drops "/sdcard/Podcasts".
                    if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(filter) && dir.contains(filter)) {
                        foundFolder = true;
                    }

                    // Without a search text every track with a non-empty parent directory is
                    // counted; with one, tracks not matched above are skipped.
                    if (!foundFolder && (TextUtils.isEmpty(dir) || !TextUtils.isEmpty(filter))) {
                        continue;
                    }

                    // findFolder compares paths ignoring case, so "/a/Music" and "/a/music" fall
                    // into one group, and its linear scan makes grouping grow with tracks times
                    // folders.
                    GroupModel model = findFolder(result, dir);
                    if (model == null) {
                        // The group id is the path's int hash, so two different paths can share an
                        // id; the display name is the last path segment and the full path is
                        // stored for later matching.
                        model = new GroupModel(dir.hashCode(), new File(dir).getName());
                        model.setFolderPath(dir);
                        result.add(model);
                    }
                    model.increaseNumberTrack();
                }

                Collections.sort(result, (g1, g2) -> g1.getName().compareToIgnoreCase(g2.getName()));
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lists genres with names matching the search text; only "genre_filter_type" mode 0 sets a
     * sort column (name ignoring case). Each genre with a non-empty name then gets fillGenreInfo,
     * which runs a member query and possibly a track query, so cost grows with the genre count.
     */
    public static ArrayList<GroupModel> getGenres(Context context, String filterStr) {
        Cursor cursor = null;
        try {
            String[] projection = new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME};
            int filterMode = PreferenceHelper.getInt(context, "genre_filter_type");
            boolean ascendingSort = PreferenceHelper.getBoolean(context, "genre_ascending_type", true);
            String sort = null;
            if (filterMode == 0) {
                sort = MediaStore.Audio.Genres.NAME + " COLLATE NOCASE";
            }

            sort += ascendingSort ? " ASC" : " DESC";
            String whereClause = null;
            if (!TextUtils.isEmpty(filterStr)) {
                String str = filterStr.replaceAll("'", "''");
                whereClause = MediaStore.Audio.Genres.NAME + " like '%" + str + "%'";
            }

            cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, projection, whereClause, null, sort);
            if (cursor != null && cursor.getCount() > 0) {
                int indexId = cursor.getColumnIndex(MediaStore.Audio.Genres._ID);
                int indexName = cursor.getColumnIndex(MediaStore.Audio.Genres.NAME);

                ArrayList<GroupModel> result = new ArrayList<>();
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(indexId);
                    String name = cursor.getString(indexName);

                    if (!TextUtils.isEmpty(name)) {
                        GroupModel genre = new GroupModel(id, name);
                        fillGenreInfo(context, genre);
                        result.add(genre);
                    }
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Fills composer, genre, bit rate, sample rate and channel count from the file, but only while
     * the bit rate is still 0. A file whose format lacks a bit rate keeps 0 and is read again on
     * each call.
     */
    public static void loadBitRate(TrackModel trackModel) {
        if (trackModel.getBitRate() == 0) {
            readMetadata(trackModel);

            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(trackModel.getPath());
                // Only the first track of the container is inspected; a file with no tracks throws
                // here and the catch leaves the model's audio fields unchanged.
                MediaFormat format = extractor.getTrackFormat(0);

                if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                    trackModel.setBitRate(format.getInteger(MediaFormat.KEY_BIT_RATE));
                }

                if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                    trackModel.setSampleRate(format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                }

                if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                    trackModel.setChannel(format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    extractor.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lists distinct non-zero years from the track table, newest first, each with a track count.
     * The search text matches the year as text, so "19" matches both 1985 and 2019; returns null
     * when the query yields no rows.
     */
    public static ArrayList<GroupModel> getYears(Context context, String filterStr) {
        Cursor cursor = null;
        try {
            String[] projection = new String[]{"DISTINCT " + MediaStore.Audio.Media.YEAR};
            String whereClause;
            if (!TextUtils.isEmpty(filterStr)) {
                whereClause = MediaStore.Audio.Media.YEAR + " like '%" + filterStr.replaceAll("'", "''") + "%'";
            } else {
                whereClause = null;
            }

            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, whereClause, null, MediaStore.Audio.Media.YEAR + " DESC");
            if (cursor == null || cursor.getCount() <= 0) return null;

            int index = cursor.getColumnIndex(MediaStore.Audio.Media.YEAR);
            ArrayList<GroupModel> result = new ArrayList<>();

            while (cursor.moveToNext()) {
                // Year 0 or below means no year is set and is skipped. The year is used as both
                // the id and the display name; its count is that of the year's track list.
                long id = cursor.getInt(index);
                if (id > 0) {
                    GroupModel yearModel = new GroupModel(id, String.valueOf(id));
                    // Every year runs a full queryTracks, so its count covers only music or
                    // ringtone rows whose files exist, and can be lower than the number of rows
                    // with that year.
                    ArrayList<TrackModel> yearTracks = getTracksByYear(context, id, null);
                    yearModel.setNumberTrack(yearTracks != null ? yearTracks.size() : 0);
                    result.add(yearModel);
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Returns the first folder whose stored path equals dir ignoring case, or null for an empty
     * list; getFolders treats null as a cue to create a new group.
     */
    private static GroupModel findFolder(ArrayList<GroupModel> folders, String dir) {
        try {
            if (folders == null || folders.size() <= 0) return null;

            for (GroupModel folder : folders) {
                if (folder.getFolderPath().equalsIgnoreCase(dir)) {
                    return folder;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a cloneObject copy of the first track with the given id whose name contains
     * findTitle (case-sensitive); an empty findTitle accepts any id match. If an id match fails
     * the name test the scan continues, and null means no entry qualified.
     */
    private static TrackModel findTrackById(ArrayList<TrackModel> trackModels, long trackId, String findTitle) {
        for (TrackModel trackModel : trackModels) {
            if (trackModel.getId() == trackId) {
                if (!TextUtils.isEmpty(findTitle)) {
                    if (trackModel.getName().contains(findTitle)) {
                        return trackModel.cloneObject();
                    }
                } else {
                    return trackModel.cloneObject();
                }
            }
        }
        return null;
    }

    /**
     * Writes the model's title and artist into the track row with the same _ID. Since update never
     * returns a negative count, the result is true whenever the call completes, including when no
     * row matched, and false only when it throws.
     */
    public static boolean updateTrackInfo(Context context, TrackModel trackModel) {
        boolean result = false;
        try {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Audio.Media.TITLE, trackModel.getName());
            values.put(MediaStore.Audio.Media.ARTIST, trackModel.getArtist());

            int rows = context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    values,
                    MediaStore.Audio.Media._ID + "=" + trackModel.getId(),
                    null);
            if (rows >= 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
