package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's one disk executor: database and file work runs on it in order, off the UI thread.
 */
public class AppExecutors {
    private static volatile AppExecutors instance;

    private final Executor diskIO = Executors.newSingleThreadExecutor();

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    public Executor diskIO() {
        return diskIO;
    }
}
