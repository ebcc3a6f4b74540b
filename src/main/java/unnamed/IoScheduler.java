package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The background scheduler for disk, media library and database work.
 */
public class IoScheduler {
    public static Scheduler get() {
        return Schedulers.io();
    }
}
