package unnamed;

/**
 * Receives the result of a playlist action on the UI thread.
 */
public interface ItemCallback<T> {
    void onResult(T item);
}
