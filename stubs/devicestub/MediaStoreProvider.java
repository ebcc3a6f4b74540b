// Device stand-in: the device's MediaStore content provider (authority "media") for running the app under
// Robolectric, written from the queries of unnamed.MediaLibrary. It is filled from a folder of audio files
// (setMusicFolder), read as a device's media scanner would: the tags and duration of WAV files from their
// RIFF header and LIST/INFO chunk (INAM title, IART artist, IPRD album, IGNR genre, ICRD year), the file name
// for what a file does not say. The rows sit in an in-memory SQLite table "audio"; artists, albums, genres and
// genre members are views over it, so the app's projections, selections and sort orders run as written.
package devicestub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static File musicFolder;
    private static MediaStoreProvider current;
    private SQLiteDatabase db;

    /** The folder whose audio files (and those of its sub-folders) the media library holds. */
    public static void setMusicFolder(File folder) {
        musicFolder = folder;
        if (current != null) {
            current.db = null;
        }
    }

    /** The duration in milliseconds that a device's decoder would report for the file (0 when unknown). */
    public static long getDuration(File file) {
        return readFile(file).getAsLong(MediaStore.Audio.Media.DURATION);
    }

    @Override
    public boolean onCreate() {
        current = this;
        return true;
    }

    private synchronized SQLiteDatabase db() {
        if (db == null) {
            db = SQLiteDatabase.create(null);
            // Every file counts as music, because is_music defaults to 1 and scan sets none of the
            // other kinds, whereas a device's scanner marks files in folders such as Ringtones,
            // Notifications, Alarms and Podcasts as those kinds.
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " _size INTEGER, mime_type TEXT, title TEXT, artist TEXT, artist_id INTEGER, artist_key TEXT,"
                    + " album TEXT, album_id INTEGER, album_key TEXT, genre TEXT, genre_id INTEGER, year INTEGER,"
                    + " duration INTEGER, date_added INTEGER, date_modified INTEGER, is_music INTEGER DEFAULT 1,"
                    + " is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                    + " is_podcast INTEGER DEFAULT 0)");
            db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key, COUNT(*) AS number_of_tracks,"
                    + " COUNT(DISTINCT album_id) AS number_of_albums FROM audio WHERE is_music=1 GROUP BY artist_id");
            // album_art is always null here, whereas on devices before Android 10 the albums table
            // can give a path to a cached cover.
            db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, album_key, artist, artist_id,"
                    + " NULL AS album_art, COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear"
                    + " FROM audio WHERE is_music=1 GROUP BY album_id");
            db.execSQL("CREATE VIEW genres AS SELECT genre_id AS _id, genre AS name FROM audio"
                    + " WHERE genre_id IS NOT NULL GROUP BY genre_id");
            db.execSQL("CREATE VIEW genre_members AS SELECT *, _id AS audio_id FROM audio WHERE genre_id IS NOT NULL");
            if (musicFolder != null) {
                scan(musicFolder);
            }
        }
        return db;
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
            } else if (mimeType(file) != null) {
                ContentValues row = readFile(file);
                putIds(row);
                db.insert("audio", null, row);
            }
        }
    }

    /**
     * content://media/VOLUME/audio/TABLE[/ID[/members]] gives {table, column the id selects, id}: media is the
     * audio table, artists, albums and genres their views, genres/ID/members the genre's member rows.
     */
    private static String[] target(Uri uri) {
        List<String> path = uri.getPathSegments();
        // Any other path, such as artists/ID/albums or the video and images tables, throws here,
        // though MediaStore answers it.
        if (path.size() >= 3 && path.size() <= 5 && "audio".equals(path.get(1))) {
            String id = path.size() >= 4 ? path.get(3) : null;
            switch (path.get(2)) {
                case "media":
                    return new String[]{"audio", "_id", id};
                case "artists":
                    return new String[]{"artists", "_id", id};
                case "albums":
                    return new String[]{"albums", "_id", id};
                case "genres":
                    if (path.size() == 5 && "members".equals(path.get(4))) {
                        return new String[]{"genre_members", "genre_id", id};
                    }
                    return new String[]{"genres", "_id", id};
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private static String[] audioTarget(Uri uri) {
        String[] target = target(uri);
        if (!"audio".equals(target[0])) {
            throw new UnsupportedOperationException("Read-only URI " + uri);
        }
        return target;
    }

    private static String where(String[] target, String selection) {
        if (target[2] == null) {
            return selection;
        }
        String byId = target[1] + "=?";
        return selection == null || selection.isEmpty() ? byId : byId + " AND (" + selection + ")";
    }

    private static String[] whereArgs(String[] target, String[] selectionArgs) {
        if (target[2] == null) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        args.add(target[2]);
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] target = target(uri);
        Cursor cursor = db().query(target[0], projection, where(target, selection), whereArgs(target, selectionArgs),
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** A row for a file: what the caller gives, the rest read from the file as the scanner would. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        audioTarget(uri);
        String path = values.getAsString(MediaStore.Audio.Media.DATA);
        ContentValues row = path != null ? readFile(new File(path)) : new ContentValues();
        row.putAll(values);
        db();
        putIds(row);
        long id = db.insert("audio", null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] target = audioTarget(uri);
        ContentValues row = new ContentValues(values);
        db();
        putIds(row);
        int count = db.update("audio", row, where(target, selection), whereArgs(target, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /** Deleting a row deletes its file, as on a device. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] target = audioTarget(uri);
        String where = where(target, selection);
        String[] args = whereArgs(target, selectionArgs);
        try (Cursor cursor = db().query("audio", new String[]{"_data"}, where, args, null, null, null)) {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    new File(cursor.getString(0)).delete();
                }
            }
        }
        int count = db.delete("audio", where, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String[] target = target(uri);
        if ("audio".equals(target[0]) && target[2] != null) {
            return DatabaseUtils.stringForQuery(db(), "SELECT (SELECT mime_type FROM audio WHERE _id=?)", new String[]{target[2]});
        }
        return "vnd.android.cursor.dir/audio";
    }

    /** A track's file (media/ID); anything else, album art included, has none. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        if (path.size() == 4 && "media".equals(path.get(2))) {
            try (Cursor cursor = db().query("audio", new String[]{"_data"}, "_id=?", new String[]{path.get(3)}, null, null, null)) {
                if (cursor.moveToFirst()) {
                    return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
                }
            }
        }
        return super.openFile(uri, mode);
    }

    /** Artist, album and genre names get the id (and key) that other rows with the same name have, or a new one. */
    private void putIds(ContentValues row) {
        putId(row, "artist", "artist_id", "artist_key");
        putId(row, "album", "album_id", "album_key");
        putId(row, "genre", "genre_id", null);
    }

    private void putId(ContentValues row, String nameColumn, String idColumn, String keyColumn) {
        if (!row.containsKey(nameColumn)) {
            return;
        }
        String name = row.getAsString(nameColumn);
        if (name == null || name.isEmpty()) {
            row.putNull(idColumn);
            return;
        }
        row.put(idColumn, DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT " + idColumn + " FROM audio WHERE "
                + nameColumn + "=? LIMIT 1), (SELECT IFNULL(MAX(" + idColumn + "), 0) + 1 FROM audio))", new String[]{name}));
        // The key is the trimmed, lower-cased name, unlike a device's keys, which
        // MediaStore.Audio.keyFor builds as collation keys.
        if (keyColumn != null) {
            row.put(keyColumn, name.trim().toLowerCase(Locale.ROOT));
        }
    }

    private static String mimeType(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        // Any other extension, such as .mid or .amr, is not audio here, though a device's scanner
        // takes such files.
        String extension = name.substring(name.lastIndexOf('.') + 1);
        switch (extension) {
            case "wav":
                return "audio/x-wav";
            case "mp3":
                return "audio/mpeg";
            case "m4a":
                return "audio/mp4";
            case "aac":
                return "audio/aac";
            case "ogg":
                return "audio/ogg";
            case "flac":
                return "audio/flac";
            default:
                return null;
        }
    }

    private static ContentValues readFile(File file) {
        ContentValues row = new ContentValues();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        row.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Audio.Media.SIZE, file.length());
        row.put(MediaStore.Audio.Media.MIME_TYPE, mimeType(file));
        row.put(MediaStore.Audio.Media.TITLE, dot > 0 ? name.substring(0, dot) : name);
        row.put(MediaStore.Audio.Media.ARTIST, MediaStore.UNKNOWN_STRING);
        row.put(MediaStore.Audio.Media.ALBUM, MediaStore.UNKNOWN_STRING);
        row.putNull(MediaStore.Audio.Media.GENRE);
        row.put(MediaStore.Audio.Media.DURATION, 0L);
        // The added time is the file's modified time, whereas on a device it is when the scanner
        // first added the file.
        row.put(MediaStore.Audio.Media.DATE_ADDED, file.lastModified() / 1000);
        row.put(MediaStore.Audio.Media.DATE_MODIFIED, file.lastModified() / 1000);
        // Only WAV files are read, so other formats keep their file name as title, unknown artist
        // and album, no genre and a duration of 0, whereas a device reads their tags and length.
        if ("audio/x-wav".equals(mimeType(file))) {
            readWav(file, row);
        }
        return row;
    }

    /** A WAV file's duration (data size / byte rate of its fmt chunk) and its LIST/INFO tags. */
    private static void readWav(File file, ContentValues row) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            String riff = readId(in);
            readInt(in);
            if (!"RIFF".equals(riff) || !"WAVE".equals(readId(in))) {
                return;
            }
            long byteRate = 0;
            long dataSize = 0;
            while (in.getFilePointer() + 8 <= in.length()) {
                String chunk = readId(in);
                long size = readInt(in);
                long next = Math.min(in.length(), in.getFilePointer() + size + (size & 1));
                if (chunk.equals("fmt ")) {
                    in.skipBytes(8);
                    byteRate = readInt(in);
                } else if (chunk.equals("data")) {
                    dataSize = Math.min(size, in.length() - in.getFilePointer());
                } else if (chunk.equals("LIST") && "INFO".equals(readId(in))) {
                    while (in.getFilePointer() + 8 <= next) {
                        String tag = readId(in);
                        int length = (int) readInt(in);
                        long after = in.getFilePointer() + length + (length & 1);
                        byte[] text = new byte[length];
                        in.readFully(text);
                        String value = new String(text, StandardCharsets.UTF_8).replace("\0", "").trim();
                        if (!value.isEmpty()) {
                            putTag(row, tag, value);
                        }
                        in.seek(after);
                    }
                }
                in.seek(next);
            }
            if (byteRate > 0) {
                row.put(MediaStore.Audio.Media.DURATION, dataSize * 1000 / byteRate);
            }
        } catch (IOException e) {
            // not a readable WAV: its name stands for its tags
        }
    }

    private static void putTag(ContentValues row, String tag, String value) {
        switch (tag) {
            case "INAM":
                row.put(MediaStore.Audio.Media.TITLE, value);
                break;
            case "IART":
                row.put(MediaStore.Audio.Media.ARTIST, value);
                break;
            case "IPRD":
                row.put(MediaStore.Audio.Media.ALBUM, value);
                break;
            case "IGNR":
                row.put(MediaStore.Audio.Media.GENRE, value);
                break;
            case "ICRD":
                if (value.matches("\\d{4}.*")) {
                    row.put(MediaStore.Audio.Media.YEAR, Integer.parseInt(value.substring(0, 4)));
                }
                break;
        }
    }

    private static String readId(RandomAccessFile in) throws IOException {
        byte[] id = new byte[4];
        in.readFully(id);
        return new String(id, StandardCharsets.US_ASCII);
    }

    /** A little-endian unsigned 32-bit number. */
    private static long readInt(RandomAccessFile in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return (b[0] & 0xFFL) | (b[1] & 0xFFL) << 8 | (b[2] & 0xFFL) << 16 | (b[3] & 0xFFL) << 24;
    }
}
