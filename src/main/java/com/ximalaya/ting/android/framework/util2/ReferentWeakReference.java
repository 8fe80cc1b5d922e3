package com.ximalaya.ting.android.framework.util2;

import java.lang.ref.WeakReference;

/**
 * A weak reference that equals another one holding the same object, so a set keeps one entry per
 * object. The hash is taken when created and stays the same after the object is collected.
 */
public class ReferentWeakReference<T> extends WeakReference<T> {

    private final int hash;

    public ReferentWeakReference(T referent) {
        super(referent);
        hash = System.identityHashCode(referent);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ReferentWeakReference)) {
            return false;
        }
        Object referent = get();
        return referent != null && referent == ((ReferentWeakReference<?>) o).get();
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
