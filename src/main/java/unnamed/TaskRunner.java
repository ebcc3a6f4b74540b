package unnamed;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

/**
 * Runs work on the background scheduler and delivers its result on the main one. Every
 * subscription it makes or is given is kept until dispose.
 */
public class TaskRunner {
    private final Scheduler mainScheduler;
    private final Scheduler ioScheduler;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public TaskRunner(Scheduler mainScheduler, Scheduler ioScheduler) {
        this.mainScheduler = mainScheduler;
        this.ioScheduler = ioScheduler;
    }

    /**
     * The callable runs on the background scheduler when subscribed; its value (which must not be
     * null) arrives on the main thread.
     */
    public <T> Observable<T> fromCallable(Callable<T> callable) {
        return Observable.fromCallable(callable).subscribeOn(ioScheduler).observeOn(mainScheduler);
    }

    public <T> Disposable subscribe(Observable<T> observable, DisposableObserver<T> observer) {
        Disposable disposable = observable.subscribeWith(observer);
        add(disposable);
        return disposable;
    }

    public void add(Disposable disposable) {
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    /**
     * Cancels every running task; the runner can still be used afterwards.
     */
    public void dispose() {
        disposables.clear();
    }
}
