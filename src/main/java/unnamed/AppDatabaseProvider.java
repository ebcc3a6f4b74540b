/*
 * Opens the app's Room database once and hands it to callers. The database is built from the
 * application context, so no activity is held by the singleton. closeDatabase drops the shared
 * instance before closing, so later getInstance calls build a new provider with a new database.
 */
package unnamed;

import android.content.Context;

import androidx.room.Room;

import com.lorbetec.app.db.AppDatabase;

/**
 * Holds the app's one Room database. closeDatabase closes it and the next getInstance opens it
 * again.
 */
public class AppDatabaseProvider {
    private static AppDatabaseProvider instance;

    private final AppDatabase database;

    private AppDatabaseProvider(Context context) {
        database = Room.databaseBuilder(context, AppDatabase.class, "music_player.db").build();
    }

    public static synchronized AppDatabaseProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabaseProvider(context.getApplicationContext());
        }
        return instance;
    }

    public AppDatabase getDatabase() {
        return database;
    }

    public void closeDatabase() {
        synchronized (AppDatabaseProvider.class) {
            // Only the current instance is cleared, so closing an older provider does not discard
            // a newer one.
            if (instance == this) {
                instance = null;
            }
        }
        // The close runs outside the lock, and callers that still hold this provider's database
        // must not use it afterwards.
        database.close();
    }
}
