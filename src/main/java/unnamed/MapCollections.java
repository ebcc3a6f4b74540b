/*
 * Builds Set and Collection views over a map kept in index-addressed storage, so the owning map
 * can return entrySet, keySet and values without copying. A subclass supplies the col* methods,
 * and every view reads and writes through them, so changes made through a view show in the map.
 * colGetEntry takes an offset: 0 gives the key at an index and 1 gives the value. Each view is
 * created on its first request and then reused. Iterators step by index over the size they saw
 * when created.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Entry, key and value views of an array-backed map, all reading and writing through the col*
 * methods. androidx.collection has its own, but it is package-private there.
 */
abstract class MapCollections<K, V> {
    /**
     * Each view is a live view of the map, not a snapshot.
     */
    private Set<Map.Entry<K, V>> entrySet;
    private Set<K> keySet;
    private Collection<V> values;

    protected abstract int colGetSize();

    protected abstract Object colGetEntry(int index, int offset);

    protected abstract int colIndexOfKey(Object key);

    protected abstract int colIndexOfValue(Object value);

    protected abstract Map<K, V> colGetMap();

    protected abstract void colPut(K key, V value);

    protected abstract V colSetValue(int index, V value);

    protected abstract void colRemoveAt(int index);

    protected abstract void colClear();

    /**
     * Removes each key of the collection from the map and reports whether the size changed. For
     * example, removing {a, x} from a map holding a and b drops a and returns true. Absent or
     * repeated keys change nothing.
     */
    public static <K, V> boolean removeAllHelper(Map<K, V> map, Collection<?> collection) {
        int oldSize = map.size();
        for (Object key : collection) {
            map.remove(key);
        }
        return oldSize != map.size();
    }

    public Set<Map.Entry<K, V>> getEntrySet() {
        if (entrySet == null) {
            entrySet = new AbstractSet<Map.Entry<K, V>>() {
                @Override
                public Iterator<Map.Entry<K, V>> iterator() {
                    return new IndexIterator<Map.Entry<K, V>>() {
                        @Override
                        Map.Entry<K, V> elementAt(int index) {
                            // Each step returns a new view tied to the index rather than a copy,
                            // so it reads whatever is at that index when it is asked.
                            return new EntryView(index);
                        }
                    };
                }

                @Override
                public int size() {
                    return colGetSize();
                }

                @Override
                public boolean contains(Object o) {
                    if (!(o instanceof Map.Entry)) {
                        return false;
                    }
                    Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
                    int index = colIndexOfKey(e.getKey());
                    // An entry counts as contained only when its key is present and the stored
                    // value is equal to its value, with null matching null.
                    return index >= 0 && equal(colGetEntry(index, 1), e.getValue());
                }

                @Override
                public void clear() {
                    // Calling clear on any of the three views empties the backing map.
                    colClear();
                }
            };
        }
        return entrySet;
    }

    public Set<K> getKeySet() {
        if (keySet == null) {
            keySet = new AbstractSet<K>() {
                @Override
                public Iterator<K> iterator() {
                    // Offset 0 makes this iterator return keys, and the values view uses offset 1.
                    return new OffsetIterator<K>(0);
                }

                @Override
                public int size() {
                    return colGetSize();
                }

                @Override
                public boolean contains(Object o) {
                    return colIndexOfKey(o) >= 0;
                }

                @Override
                public boolean remove(Object o) {
                    int index = colIndexOfKey(o);
                    if (index >= 0) {
                        // Removing a key removes its whole entry, value included.
                        colRemoveAt(index);
                        return true;
                    }
                    return false;
                }

                @Override
                public void clear() {
                    colClear();
                }
            };
        }
        return keySet;
    }

    public Collection<V> getValues() {
        if (values == null) {
            values = new AbstractCollection<V>() {
                @Override
                public Iterator<V> iterator() {
                    return new OffsetIterator<V>(1);
                }

                @Override
                public int size() {
                    return colGetSize();
                }

                @Override
                public boolean contains(Object o) {
                    return colIndexOfValue(o) >= 0;
                }

                @Override
                public void clear() {
                    colClear();
                }
            };
        }
        return values;
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Walks the indexes; remove drops the last returned entry and steps back over it. */
    private abstract class IndexIterator<T> implements Iterator<T> {
        /**
         * The size is read once when the iterator is made, and only remove through this iterator
         * keeps it in step with the map.
         */
        private int size = colGetSize();
        private int index;
        private boolean canRemove;

        abstract T elementAt(int index);

        @Override
        public boolean hasNext() {
            return index < size;
        }

        @Override
        public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            T element = elementAt(index);
            index++;
            canRemove = true;
            return element;
        }

        @Override
        public void remove() {
            if (!canRemove) {
                throw new IllegalStateException();
            }
            // After a removal the later entries shift down one index, so stepping back makes next
            // return the entry that followed. For example, after next returned index 2, index is
            // 3; remove deletes index 2, sets index to 2 and drops size from 5 to 4, and next then
            // reads the entry that was at 3.
            index--;
            size--;
            // A second remove without a call to next in between throws, as Iterator requires.
            canRemove = false;
            colRemoveAt(index);
        }
    }

    private final class OffsetIterator<T> extends IndexIterator<T> {
        private final int offset;

        OffsetIterator(int offset) {
            this.offset = offset;
        }

        @Override
        @SuppressWarnings("unchecked")
        T elementAt(int index) {
            // The offset picks the key (0) or the value (1) stored at the index.
            return (T) colGetEntry(index, offset);
        }
    }

    private final class EntryView implements Map.Entry<K, V> {
        private final int index;

        EntryView(int index) {
            this.index = index;
        }

        @Override
        @SuppressWarnings("unchecked")
        public K getKey() {
            return (K) colGetEntry(index, 0);
        }

        @Override
        @SuppressWarnings("unchecked")
        public V getValue() {
            return (V) colGetEntry(index, 1);
        }

        @Override
        public V setValue(V value) {
            // Writes straight into the map at this index.
            return colSetValue(index, value);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Map.Entry)) {
                return false;
            }
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
            // This entry is equal to any Map.Entry with an equal key and value, including entries
            // of other maps.
            return equal(getKey(), e.getKey()) && equal(getValue(), e.getValue());
        }

        @Override
        public int hashCode() {
            K key = getKey();
            V value = getValue();
            // The hash is the key's hash XOR the value's hash, with 0 standing for a null.
            return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
        }

        @Override
        public String toString() {
            return getKey() + "=" + getValue();
        }
    }
}
