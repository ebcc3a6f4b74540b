/*
 * A SimpleArrayMap that also serves as a java.util.Map. Its entry, key and value collections come
 * from one MapCollections adapter, which is built on the first request. The adapter's callbacks
 * read and write this map through size, keyAt, valueAt, indexOfKey, indexOfValue, put, setValueAt,
 * removeAt and clear.
 */
package unnamed;

import androidx.collection.SimpleArrayMap;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ArrayMap<K, V> extends SimpleArrayMap<K, V> implements Map<K, V> {
    /**
     * Null until the first entrySet, keySet or values call, then reused by every later call.
     */
    MapCollections<K, V> collections;

    /**
     * Builds the adapter once. Each callback is a one-line forward to the matching method of this
     * map, working by index or by key.
     */
    private MapCollections<K, V> getCollections() {
        if (collections == null) {
            collections = new MapCollections<K, V>() {
                @Override
                protected int colGetSize() {
                    return ArrayMap.this.size();
                }

                @Override
                protected Object colGetEntry(int index, int offset) {
                    // Offset 0 is the key and offset 1 is the value of the entry at index.
                    return offset == 0 ? ArrayMap.this.keyAt(index) : ArrayMap.this.valueAt(index);
                }

                @Override
                protected int colIndexOfKey(Object key) {
                    return ArrayMap.this.indexOfKey(key);
                }

                @Override
                protected int colIndexOfValue(Object value) {
                    return ArrayMap.this.indexOfValue(value);
                }

                @Override
                protected Map<K, V> colGetMap() {
                    return ArrayMap.this;
                }

                @Override
                protected void colPut(K key, V value) {
                    ArrayMap.this.put(key, value);
                }

                @Override
                protected V colSetValue(int index, V value) {
                    return ArrayMap.this.setValueAt(index, value);
                }

                @Override
                protected void colRemoveAt(int index) {
                    ArrayMap.this.removeAt(index);
                }

                @Override
                protected void colClear() {
                    ArrayMap.this.clear();
                }
            };
        }
        return collections;
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return getCollections().getEntrySet();
    }

    @Override
    public Set<K> keySet() {
        return getCollections().getKeySet();
    }

    @Override
    public Collection<V> values() {
        return getCollections().getValues();
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // Storage is grown once for the combined count before the loop, not step by step. When the
        // incoming map shares keys with this one, the reservation is larger than the final size: 3
        // entries plus 2 with one shared key reserves 5 but ends with 4.
        ensureCapacity(size() + map.size());
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    public boolean removeAll(Collection<?> collection) {
        // Hands this map and the collection to the static MapCollections helper and returns the
        // helper's result.
        return MapCollections.removeAllHelper(this, collection);
    }

    // SimpleArrayMap's own indexOfValue is package-private: the first index holding value, or -1.
    int indexOfValue(Object value) {
        // Linear scan in index order. For values [a, null, a], indexOfValue(a) is 0 and
        // indexOfValue(null) is 1.
        for (int i = 0; i < size(); i++) {
            Object v = valueAt(i);
            if (value == null ? v == null : value.equals(v)) {
                return i;
            }
        }
        return -1;
    }

    public ArrayMap() {
        super();
    }

    public ArrayMap(int capacity) {
        super(capacity);
    }

    public ArrayMap(SimpleArrayMap map) {
        super(map);
    }
}
