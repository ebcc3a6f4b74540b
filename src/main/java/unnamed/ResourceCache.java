/*
 * A memory-cache contract for Glide resources keyed by Key: put, remove, clear and trim to a size,
 * plus a listener that receives removed resources.
 */
package unnamed;

public interface ResourceCache {
    void clear();

    com.bumptech.glide.load.engine.Resource<?> put(com.bumptech.glide.load.Key key,
            com.bumptech.glide.load.engine.Resource<?> resource);

    com.bumptech.glide.load.engine.Resource<?> remove(com.bumptech.glide.load.Key key);

    void setResourceRemovedListener(ResourceRemovedListener listener);

    void trimToSize(int size);

    interface ResourceRemovedListener {
        void onResourceRemoved(com.bumptech.glide.load.engine.Resource<?> removed);
    }
}
