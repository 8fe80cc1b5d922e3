package com.ximalaya.ting.httpclient;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Set backed by ConcurrentHashMap keys, with every value the shared PRESENT marker. Null elements
 * are rejected, as ConcurrentHashMap forbids null keys. Iteration is weakly consistent and never
 * throws ConcurrentModificationException.
 */
public class ConcurrentSet<E> extends AbstractSet<E> implements Set<E> {

    private static final Object PRESENT = new Object();
    private ConcurrentHashMap<E, Object> map;

    /**
     * Creates a new empty set; backed by a {@link ConcurrentHashMap} instance.
     */
    public ConcurrentSet() {
        map = new ConcurrentHashMap<E, Object>();
    }

    /**
     * Creates a new set containing the elements in the given collection. The {@link ConcurrentHashMap} is created with a
     * capacity large enough for the elements of the given collection, but at least 16.
     *
     * @param c The collection whose elements are to be placed into this set.
     * @throws NullPointerException If the specified collection is null.
     */
    public ConcurrentSet(Collection<? extends E> c) {
        // Sizes the map so c fits under the 0.75 load factor. For example, 100 elements give 100 /
        // 0.75 = 133, plus 1 is 134; 5 elements give 7, raised to the floor of 16.
        map = new ConcurrentHashMap<E, Object>(Math.max((int) (c.size() / .75f) + 1, 16));
        addAll(c);
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public boolean contains(Object o) {
        return map.containsKey(o);
    }

    public Iterator<E> iterator() {
        return map.keySet().iterator();
    }

    public boolean add(E o) {
        // A null previous value means the element was new.
        return map.put(o, PRESENT) == null;
    }

    public boolean remove(Object o) {
        return map.remove(o) != null;
    }

    public void clear() {
        map.clear();
    }

    /**
     * Creates a copy of this set. The new set will contain references to the same objects as this set (the objects are not
     * cloned). However, adding or removing objects from either set will have no effect on the other set.
     *
     * @return A new copy of this set.
     */
    public ConcurrentSet<E> copy() {
        return new ConcurrentSet<E>(this);
    }

    /**
     * Delegates to copy() instead of super.clone(), so it never actually throws.
     */
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
